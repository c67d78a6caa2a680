package com.tencent.android.snscore;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.android.snscore.account.AccountStore;

import oicq.wlogin_sdk.request.WtloginManager;
import oicq.wtlogin_sdk_demo.CodePage;
import oicq.wtlogin_sdk_demo.Login;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WtloginScreenTest {
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    /**
     * Builds Login as a game's login request would; sdkType selects the kind of result the tests
     * expect, 0 giving result 4 with a token and 1 giving result 11 with a base login string.
     */
    static Login loginScreen(int sdkType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Login.class)
                .putExtra("requestId", "login").putExtra("appid", "1001")
                .putExtra("callbackaction", StandIns.CALLBACK).putExtra("sdkType", sdkType);
        return Robolectric.buildActivity(Login.class, intent).setup().get();
    }

    static void login(Login screen, String account, String password) {
        // Forgets earlier dialogs first, so alert() can only find one shown after this press.
        ShadowAlertDialog.reset();
        ((EditText) screen.findViewById(R.id.name)).setText(account);
        ((EditText) screen.findViewById(R.id.pswd)).setText(password);
        screen.findViewById(R.id.login).performClick();
    }

    /**
     * Waits up to 15 s for a showing alert that is not a ProgressDialog, because a ProgressDialog
     * is itself an AlertDialog and would otherwise be read while the login is still running. The
     * assert fails the test if none shows up in time.
     */
    static String alert() throws Exception {
        assertTrue(StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 15000));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theLauncherOpensLoginWhichLogsInWithoutAGamesRequest() throws Exception {
        // Clears login info an earlier test may have left on the shared client, so this login
        // starts from none.
        SnsClient.getInstance().loginInfo = null;
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Asks the package manager which activity the manifest gives the launcher intent, and
        // requires the first match to be Login.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(Login.class.getName(), found.get(0).activityInfo.name);
        Login screen = Robolectric.buildActivity(Login.class, main.setClassName(RuntimeEnvironment.getApplication(),
                found.get(0).activityInfo.name)).setup().get();
        login(screen, "20001", "pass1");
        // With no game request there is nothing to broadcast, so success is shown only by the
        // screen finishing.
        assertTrue(StandIns.waitFor(screen::isFinishing, 15000));
    }

    @Test
    public void aRefusedTokenSwapSendsMinusOneToTheGame() throws Exception {
        List<Intent> results = StandIns.listen(StandIns.CALLBACK);
        login(loginScreen(0), "20001", "pass1");
        // the SDK's answer is still queued: the OpenAPI stand-in forgets the vkey before the swap
        WtloginManager.issuedVKeys.clear();
        assertTrue(StandIns.waitFor(() -> !results.isEmpty(), 15000));
        // getIntExtra defaults to 0, so a result broadcast without a result extra fails here
        // rather than passing.
        assertEquals(-1, results.get(0).getIntExtra("result", 0));
    }

    @Test
    public void aKnownAccountGetsTheTokenAndIsOfferedNextTime() throws Exception {
        List<Intent> results = StandIns.listen(StandIns.CALLBACK);
        Login screen = loginScreen(0);
        login(screen, "20001", "pass1");
        assertTrue(StandIns.waitFor(() -> !results.isEmpty(), 15000));
        // sdkType 0 answers with result 4, the account as oid and a token.
        assertEquals(4, results.get(0).getIntExtra("result", 0));
        assertEquals("20001", results.get(0).getStringExtra("oid"));
        assertNotNull(results.get(0).getStringExtra("token"));
        assertTrue(screen.isFinishing());

        // A second screen is prefilled from the stored account: the account is filled in and the
        // password field holds "123456" rather than the real password.
        Login next = loginScreen(0);
        assertEquals("20001", ((EditText) next.findViewById(R.id.name)).getText().toString());
        assertEquals("123456", ((EditText) next.findViewById(R.id.pswd)).getText().toString());
        assertEquals("20001", AccountStore.getAccounts()[0]);
    }

    @Test
    public void otherSdkTypesGetTheBaseLoginString() throws Exception {
        List<Intent> results = StandIns.listen(StandIns.CALLBACK);
        login(loginScreen(1), "20001", "pass1");
        assertTrue(StandIns.waitFor(() -> !results.isEmpty(), 15000));
        // sdkType 1 answers with result 11, and its base_loginstr must carry the os, st and md5uin
        // parameters.
        assertEquals(11, results.get(0).getIntExtra("result", 0));
        String base = results.get(0).getStringExtra("base_loginstr");
        assertTrue(base.contains("os=") && base.contains("st=") && base.contains("md5uin="));
    }

    @Test
    public void aWrongPasswordShowsTheSdksErrorText() throws Exception {
        login(loginScreen(0), "20001", "wrong");
        assertEquals("Wrong password for 20001", alert());
    }

    @Test
    public void aPictureCodeAccountPassesOnCodePage() throws Exception {
        List<Intent> results = StandIns.listen(StandIns.CALLBACK);
        Login screen = loginScreen(0);
        login(screen, "20002", "pass2");
        // Runs the looper briefly so the SDK's picture-code answer arrives and Login starts
        // CodePage for a result, carrying the image bytes in the CODE extra.
        StandIns.waitFor(() -> false, 200);
        Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CodePage.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getByteArrayExtra("CODE"));
        ActivityController<CodePage> controller = Robolectric.buildActivity(CodePage.class, next).setup();
        CodePage page = controller.get();
        ImageView code = page.findViewById(R.id.code);
        // The drawable is compared by identity, so the wait below ends only once the refresh has
        // set a new image.
        Object first = code.getDrawable();
        page.findViewById(R.id.refresh).performClick();
        assertTrue(StandIns.waitFor(() -> code.getDrawable() != first, 5000));
        ((EditText) page.findViewById(R.id.inputCode)).setText("abcd");
        page.findViewById(R.id.btnCode).performClick();
        // A wrong code keeps the page open and shows an alert; the second, correct code then
        // finishes it.
        assertEquals("Wrong picture code", alert());
        ((EditText) page.findViewById(R.id.inputCode)).setText("xyzw");
        page.findViewById(R.id.btnCode).performClick();
        StandIns.waitFor(() -> page.isFinishing(), 5000);
        // Robolectric does not deliver results between activities by itself, so CodePage's result
        // code and intent are handed to Login by hand before the token result can arrive.
        shadowOf(screen).receiveResult(next, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(StandIns.waitFor(() -> !results.isEmpty(), 15000));
        assertEquals(4, results.get(0).getIntExtra("result", 0));
        assertEquals("20002", results.get(0).getStringExtra("oid"));
    }

    @Test
    public void anUnreachableSdkServerShowsTheNetworkDialog() throws Exception {
        String accounts = System.getProperty(WtloginManager.ACCOUNTS_PROPERTY);
        // With this property cleared the login fails with the network alert text asserted below;
        // the finally block puts the accounts file path back for later tests.
        System.clearProperty(WtloginManager.ACCOUNTS_PROPERTY);
        try {
            login(loginScreen(0), "20001", "pass1");
            assertEquals("\u662f\u4e0d\u662f\u7f51\u7edc\u4e0d\u901a\u554a\uff1f", alert());
        } finally {
            System.setProperty(WtloginManager.ACCOUNTS_PROPERTY, accounts);
        }
    }

    @Test
    public void anUpdateShowsTheUpdateDialog() throws Exception {
        StandIns.openApi.offerUpdate("option");
        try {
            login(loginScreen(0), "20001", "pass1");
            assertTrue(alert().endsWith("4K"));
        } finally {
            StandIns.openApi.offerUpdate(null);
        }
    }

    @Test
    public void cancellingAnUpdateWithoutAModeSendsTheToken() throws Exception {
        List<Intent> results = StandIns.listen(StandIns.CALLBACK);
        // The offer is withdrawn in finally before the button is pressed, but the update alert
        // that is already showing stays on screen.
        StandIns.openApi.offerUpdate("");
        try {
            login(loginScreen(0), "20001", "pass1");
            alert();
        } finally {
            StandIns.openApi.offerUpdate(null);
        }
        // Pressing the alert's negative button must still send result 4 to the game within 2 s.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(StandIns.waitFor(() -> !results.isEmpty(), 2000));
        assertEquals(4, results.get(0).getIntExtra("result", 0));
    }
}
