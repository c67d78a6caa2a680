/*
 * A test class run by hand: it builds one game request from system properties, plays it through
 * the app and prints what came back instead of asserting anything. The request is either broadcast
 * to the receiver, after which the activity it starts is built with next(), or handed straight to
 * the SDK's Login screen. The run then optionally types credentials and a picture code, runs the
 * main looper for -Dwait seconds (5 by default), and prints the broadcasts, any pay page HTML, a
 * showing dialog, whether the process was killed, and the activity in front.
 */
package com.tencent.android.snscore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.tencent.android.snscore.view.LoginActivity;
import com.tencent.android.snscore.view.LoginProcessActivity;
import com.tencent.android.snscore.view.PayProxyActivity;

import oicq.wtlogin_sdk_demo.Login;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app in Robolectric and plays the game. It starts the stand-ins,
 * sends the receiver the request -DrequestId=... with the extras -Dextras=k=v,k=v (a number
 * after "int:" is an int extra; token=issued sends a token the stand-in issued), or opens the launcher screen for -DrequestId=launcher (as the icon does without extras); then it
 * prints each broadcast that comes back and the activity in front. -Dtype=account,password types
 * into a login screen and presses login; -Dcode=... answers a picture code.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** Before the application starts, so it connects to the stand-ins. */
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void start() throws Exception {
        System.out.println("SSO stand-in " + StandIns.sso.endpoint() + ", OpenAPI stand-in " + StandIns.openApi.baseUrl());
        // Without -DrequestId the request is "checkEnvironment".
        String requestId = System.getProperty("requestId", "checkEnvironment");
        Intent request = new Intent(OpenSns.APP_RECEIVER_ACTION).putExtra("requestId", requestId);
        // Each pair is split at its first '=', so a value may contain '=' but never ','. For
        // example -Dextras=appid=1001,sdkType=int:1 adds appid as the string "1001" and sdkType as
        // the int 1. An empty property splits to a single empty string, and a pair with no '=' or
        // an empty key is skipped.
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                if (value.equals("issued")) {
                    // a token the OpenAPI stand-in issued, as a game keeps it from an earlier login
                    String[] token = StandIns.openApi.issueToken(request.getStringExtra("consumerKey"), "10001");
                    request.putExtra("token", token[0]).putExtra("tokenSecret", token[1]);
                } else if (value.startsWith("int:")) {
                    request.putExtra(pair.substring(0, eq), Integer.parseInt(value.substring(4)));
                } else {
                    request.putExtra(pair.substring(0, eq), value);
                }
            }
        }
        String callback = request.getStringExtra("callbackaction");
        // Registered before anything is sent, so no reply can arrive unheard; without a
        // callbackaction extra the default action is used.
        final List<Intent> results = StandIns.listen(callback == null ? StandIns.CALLBACK : callback);
        Activity front;
        // This path skips the receiver and builds Login directly; with extras the request is
        // reused with its requestId overwritten to "login".
        if (requestId.equals("launcher")) {
            // without extras as the app's icon starts it, with them as a game's login request
            Intent start = System.getProperty("extras", "").isEmpty()
                    ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    : request.putExtra("requestId", "login");
            // setClass gives both kinds of intent the Login component to build.
            front = Robolectric.buildActivity(Login.class, start.setClass(RuntimeEnvironment.getApplication(),
                    Login.class)).setup().get();
        } else {
            RuntimeEnvironment.getApplication().sendBroadcast(request);
            // Runs the looper for 2 s so the receiver handles the request and can start its
            // activity before next() looks for it.
            StandIns.waitFor(() -> false, 2000);
            front = next();
        }
        // Only a value with exactly one comma gives two parts, for example -Dtype=20001,pass1; an
        // absent property gives one empty part and nothing is typed.
        String[] typed = System.getProperty("type", "").split(",");
        if (front != null && typed.length == 2) {
            print("activity in front", front);
            // The SDK's Login screen and the app's own login screen use different view ids, so
            // each id is picked by the screen type.
            boolean sdkScreen = front instanceof Login;
            ((EditText) front.findViewById(sdkScreen ? R.id.name : R.id.login_edit_account)).setText(typed[0]);
            ((EditText) front.findViewById(sdkScreen ? R.id.pswd : R.id.login_edit_pwd)).setText(typed[1]);
            front.findViewById(sdkScreen ? R.id.login : R.id.login_button).performClick();
            // Runs the looper for 3 s so the press is handled; the app's screen may start another
            // activity meanwhile, which then becomes front.
            StandIns.waitFor(() -> false, 3000);
            if (!sdkScreen) {
                front = next();
            }
            // Up to 15 s, ending early once a broadcast has arrived or any dialog has been shown.
            StandIns.waitFor(() -> !results.isEmpty() || ShadowDialog.getLatestDialog() != null, 15000);
        }
        String code = System.getProperty("code");
        if (code != null) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The code is typed only into a dialog that has the picture-code field; any other
            // latest dialog is left alone and the code goes unused.
            if (dialog != null && dialog.findViewById(R.id.login_verify_edittext) != null) {
                System.out.println("picture code dialog, typing " + code);
                ((EditText) dialog.findViewById(R.id.login_verify_edittext)).setText(code);
                dialog.findViewById(R.id.login_verify_ok_btn).performClick();
            }
        }
        // -Dwait is in seconds, so the default "5" runs the looper for 5000 ms before the results
        // are printed.
        StandIns.waitFor(() -> false, Long.parseLong(System.getProperty("wait", "5")) * 1000);
        for (Intent result : results) {
            System.out.println("broadcast " + result.getAction() + " " + result.getExtras());
        }
        if (front instanceof PayProxyActivity) {
            WebView web = front.findViewById(R.id.webView);
            // Reports the HTML the pay activity last passed to loadDataWithBaseURL; nothing is
            // printed if it loaded none.
            if (shadowOf(web).getLastLoadDataWithBaseURL() != null) {
                System.out.println("pay page: " + shadowOf(web).getLastLoadDataWithBaseURL().data);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog showing: " + dialog);
        }
        // Shows whether the app killed its own process during the run.
        if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
            System.out.println("process killed");
        }
        print("activity in front", front);
    }

    /** The activity the app started last, created; null when none. */
    private static Activity next() throws Exception {
        // Takes the intent off Robolectric's queue of started activities, so each call reads the
        // next one only once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        String name = next.getComponent().getClassName();
        // Only these three activities are built; any other class, or an intent without a
        // component, gives null.
        Class<? extends Activity> type = name.equals(LoginActivity.class.getName()) ? LoginActivity.class
                : name.equals(LoginProcessActivity.class.getName()) ? LoginProcessActivity.class
                : name.equals(PayProxyActivity.class.getName()) ? PayProxyActivity.class : null;
        return type == null ? null : Robolectric.buildActivity(type, next).setup().get();
    }

    private static void print(String what, Activity activity) {
        // A finishing activity counts as none, so a screen that closed itself is not reported as
        // being in front.
        System.out.println(what + ": " + (activity == null || activity.isFinishing() ? "none"
                : activity.getClass().getName()));
    }
}
