/*
 * Runs the login UI end to end under Robolectric. A "login" request broadcast opens LoginActivity,
 * and the test fills the fields and clicks. The flow then moves through LoginProcessActivity to a
 * result Intent, which StandIns.listen collects on StandIns.CALLBACK. The static helpers chain:
 * loginScreen uses follow to build the activity the app just started, and loginAs, verifyDialog
 * and updateDialog build on loginScreen. PayProxyTest also uses follow. Answers arrive on other
 * threads, so every wait is a poll with a timeout.
 */
package com.tencent.android.snscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.TextView;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.android.snscore.account.AccountStore;
import com.tencent.android.snscore.view.LoginActivity;
import com.tencent.android.snscore.view.LoginProcessActivity;
import com.tencent.android.snscore.widget.LoginDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    /** The app's singletons outlive a test's application; bind them to this one. */
    @Before
    public void freshApplication() {
        OpenSns.getInstance().resetInstance();
    }

    /** The activity the app started last, created and resumed. */
    static <T extends Activity> T follow(Class<T> type) throws Exception {
        // getNextStartedActivity removes the intent from the shadow's queue. Each started activity
        // is therefore followed once, and a later call sees the next one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The activity is built from the very intent the app sent, and setup() takes it through
        // create, start and resume.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static LoginActivity loginScreen() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(StandIns.request("login"));
        // The condition is never true, so this only waits 100 ms for the broadcast to be handled
        // and the activity to start. The result is ignored.
        StandIns.waitFor(() -> false, 100);
        LoginActivity screen = follow(LoginActivity.class);
        // A second 100 ms pause runs after the screen is up and before the test reads or types
        // into it.
        StandIns.waitFor(() -> false, 100);
        return screen;
    }

    static void type(Activity screen, String account, String password) {
        ((EditText) screen.findViewById(R.id.login_edit_account)).setText(account);
        ((EditText) screen.findViewById(R.id.login_edit_pwd)).setText(password);
    }

    @Test
    public void aPlayerLogsInAndTheGameGetsItsToken() throws Exception {
        List<Intent> results = StandIns.listen(StandIns.CALLBACK);
        // Counts the reports that exist before the login, so the check below looks only at reports
        // sent after it.
        int reports = StandIns.openApi.reports().size();
        LoginActivity screen = loginScreen();
        type(screen, "10001", "secret1");
        ((CheckBox) screen.findViewById(R.id.login_cb_savepwd)).setChecked(true);
        screen.findViewById(R.id.login_button).performClick();
        LoginProcessActivity process = follow(LoginProcessActivity.class);
        // The result Intent comes back asynchronously; up to 15 s is allowed.
        assertTrue(StandIns.waitFor(() -> !results.isEmpty(), 15000));
        Intent result = results.get(0);
        // Every successful login in these tests carries result 4. The token is 32 characters long.
        assertEquals(4, result.getIntExtra("result", 0));
        assertEquals("10001", result.getStringExtra("oid"));
        assertEquals(32, result.getStringExtra("token").length());
        assertNotNull(result.getStringExtra("tokenSecret"));
        assertNotNull(result.getStringExtra("openkey"));
        assertEquals("127.0.0.1", result.getStringExtra("proxy_ip"));
        assertTrue(process.isFinishing());
        // Joins only the reports added since the snapshot and waits up to 5 s for the token
        // success report.
        assertTrue(StandIns.waitFor(() -> String.join(" ", StandIns.openApi.reports().subList(reports,
                StandIns.openApi.reports().size())).contains("login_gettoken_succ"), 5000));
        // Save-password was checked, so reloading the store from storage shows whether the account
        // was written.
        AccountStore.getInstance().loadAccounts();
        assertNotNull(AccountStore.getInstance().findAccount(10001L));
    }

    @Test
    public void theLoginScreenChecksItsFieldsAndTheNetwork() throws Exception {
        LoginActivity screen = loginScreen();
        type(screen, "", "");
        screen.findViewById(R.id.login_button).performClick();
        // An empty account and password are rejected first, with their own toast.
        assertEquals(screen.getString(R.string.account_pas_empty), ShadowToast.getTextOfLatestToast());
        type(screen, "1234", "secret1");
        screen.findViewById(R.id.login_button).performClick();
        // The account "1234" fails the account check even when a password is given.
        assertEquals(screen.getString(R.string.account_invalid), ShadowToast.getTextOfLatestToast());
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, even valid input is refused.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(screen, "10001", "secret1");
        screen.findViewById(R.id.login_button).performClick();
        assertEquals(screen.getString(R.string.net_empty), ShadowToast.getTextOfLatestToast());
        // loginScreen already took the LoginActivity intent, so null here means none of the three
        // clicks started an activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndOkGoesBackToTheLoginScreen() throws Exception {
        LoginActivity screen = loginScreen();
        type(screen, "10001", "guess");
        screen.findViewById(R.id.login_button).performClick();
        LoginProcessActivity process = follow(LoginProcessActivity.class);
        // The error appears in a LoginDialog, and the wait requires the dialog to be both created
        // and showing.
        assertTrue(StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog
                && ShadowDialog.getLatestDialog().isShowing(), 15000));
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Wrong password, please try again",
                ((TextView) error.findViewById(R.id.qq_dialog_msg_id)).getText().toString());
        // OK reopens LoginActivity and finishes the process screen.
        error.findViewById(R.id.qq_dialog_ok_btn_id).performClick();
        follow(LoginActivity.class);
        assertTrue(process.isFinishing());
    }

    @Test
    public void aFailedTokenRequestSendsMinus1() throws Exception {
        List<Intent> results = StandIns.listen(StandIns.CALLBACK);
        // The consumerKey is replaced with "otherkey". The test expects this login to end in
        // result -1 and the erro_get_token toast.
        RuntimeEnvironment.getApplication().sendBroadcast(StandIns.request("login").putExtra("consumerKey", "otherkey"));
        StandIns.waitFor(() -> false, 100);
        LoginActivity screen = follow(LoginActivity.class);
        StandIns.waitFor(() -> false, 100);
        type(screen, "10001", "secret1");
        screen.findViewById(R.id.login_button).performClick();
        follow(LoginProcessActivity.class);
        assertTrue(StandIns.waitFor(() -> !results.isEmpty(), 15000));
        assertEquals(-1, results.get(0).getIntExtra("result", 0));
        assertEquals(screen.getString(R.string.erro_get_token), ShadowToast.getTextOfLatestToast());
    }

    /** Logs in with a picture-code account and waits for the verify dialog. */
    static Dialog verifyDialog(String account, String password) throws Exception {
        LoginActivity screen = loginScreen();
        type(screen, account, password);
        screen.findViewById(R.id.login_button).performClick();
        follow(LoginProcessActivity.class);
        return shownVerifyDialog(null);
    }

    static Dialog shownVerifyDialog(Dialog old) throws Exception {
        // Passing the old dialog makes the wait skip it, so a redisplay after a wrong code counts
        // only once a new dialog is shown. The picture view identifies a dialog as the verify
        // dialog. Passing null accepts the first such dialog that appears.
        assertTrue(StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != old
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.login_verify_img) != null, 15000));
        return ShadowDialog.getLatestDialog();
    }

    static Object picture(Dialog dialog) {
        // Returns the Bitmap object itself, so callers compare by identity to tell that a new
        // picture was set.
        return ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.login_verify_img)).getDrawable()).getBitmap();
    }

    @Test
    public void aPictureCodeAccountLogsInWithTheRightCodeAfterAWrongOneAndARefresh() throws Exception {
        List<Intent> results = StandIns.listen(StandIns.CALLBACK);
        Dialog dialog = verifyDialog("10002", "secret2");
        Object first = picture(dialog);
        // Tapping the picture asks for a new one. The wait ends when a different Bitmap object is
        // set.
        dialog.findViewById(R.id.login_verify_img).performClick();
        assertTrue(StandIns.waitFor(() -> picture(dialog) != first, 15000));

        ((EditText) dialog.findViewById(R.id.login_verify_edittext)).setText("WRONG");
        dialog.findViewById(R.id.login_verify_ok_btn).performClick();
        // A wrong code brings up a new verify dialog together with the sVerityError toast.
        Dialog again = shownVerifyDialog(dialog);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sVerityError),
                ShadowToast.getTextOfLatestToast());

        ((EditText) again.findViewById(R.id.login_verify_edittext)).setText("abcd");
        again.findViewById(R.id.login_verify_ok_btn).performClick();
        assertTrue(StandIns.waitFor(() -> !results.isEmpty(), 15000));
        assertEquals(4, results.get(0).getIntExtra("result", 0));
        assertEquals("10002", results.get(0).getStringExtra("oid"));
    }

    @Test
    public void cancelOnThePictureCodeGoesBackToTheLoginScreen() throws Exception {
        Dialog dialog = verifyDialog("10002", "secret2");
        dialog.findViewById(R.id.login_verify_cancel_btn).performClick();
        follow(LoginActivity.class);
        // Cancel also dismisses the dialog.
        assertTrue(!dialog.isShowing());
    }

    /** A whole login from the screen; the token result the game gets. */
    static Intent loginAs(String account, String password, boolean save) throws Exception {
        // Each call gets a fresh list, so results.get(0) is this login's result.
        List<Intent> results = StandIns.listen(StandIns.CALLBACK);
        LoginActivity screen = loginScreen();
        // With a null account, the fields keep what the screen filled in, which is the last saved
        // account.
        if (account != null) {
            type(screen, account, password);
        }
        ((CheckBox) screen.findViewById(R.id.login_cb_savepwd)).setChecked(save);
        screen.findViewById(R.id.login_button).performClick();
        follow(LoginProcessActivity.class);
        assertTrue(StandIns.waitFor(() -> !results.isEmpty(), 15000));
        return results.get(0);
    }

    static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    /** Opens the saved-account list and returns its rows and dividers. */
    static ViewGroup accountList(Activity screen) throws Exception {
        screen.findViewById(R.id.acc_list_button).performClick();
        StandIns.waitFor(() -> false, 100);
        // The 100 ms pause lets the list dialog show. The first child of its content view holds
        // the rows, with a divider between rows.
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void savedAccountsFillTheScreenLogInWithTheStoredPasswordAndCanBePickedOrDeleted() throws Exception {
        // Two saved logins are made, and the later one, 10003, is the account the screen fills in
        // first.
        assertEquals(4, loginAs("10001", "secret1", true).getIntExtra("result", 0));
        assertEquals(4, loginAs("10003", "secret3", true).getIntExtra("result", 0));

        LoginActivity screen = loginScreen();
        assertEquals("10003", text(screen, R.id.login_edit_account));
        // A saved password appears masked as six asterisks, and loginAs with null logs in with it.
        assertEquals("******", text(screen, R.id.login_edit_pwd));
        assertEquals(4, loginAs(null, null, true).getIntExtra("result", 0));

        screen = loginScreen();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.acc_list_button).getVisibility());
        ViewGroup list = accountList(screen);
        // Two accounts give three children: row, divider, row. Index 2 is the older account,
        // 10001.
        assertEquals(3, list.getChildCount());
        list.getChildAt(2).performClick();
        assertEquals("10001", text(screen, R.id.login_edit_account));
        assertEquals("******", text(screen, R.id.login_edit_pwd));

        list = accountList(screen);
        ((ViewGroup) list.getChildAt(2)).getChildAt(1).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("10001", ((TextView) confirm.findViewById(R.id.del_confirm_view_uin)).getText().toString());
        confirm.findViewById(R.id.clear_account_confirm_btn).performClick();
        assertNull(AccountStore.getInstance().findAccount(10001L));
        // After the deletion, the screen falls back to the remaining account.
        assertEquals("10003", text(screen, R.id.login_edit_account));
    }

    @Test
    public void deletingTheTopAccountKeepsRowsFirstAndUncheckingSaveForgetsThePassword() throws Exception {
        loginAs("10001", "secret1", true);
        loginAs("10003", "secret3", true);
        LoginActivity screen = loginScreen();
        ViewGroup list = accountList(screen);
        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.clear_account_confirm_btn).performClick();
        // Deleting the first row also removes the divider, so one child is left, and it is a row.
        assertEquals(1, list.getChildCount());
        assertTrue(list.getChildAt(0) instanceof ViewGroup);
        assertEquals("10001", text(screen, R.id.login_edit_account));

        // The box was checked by the saved login, so this click unchecks it. Reloading the store
        // shows that the password bytes are gone.
        screen.findViewById(R.id.login_cb_savepwd).performClick();
        AccountStore.getInstance().loadAccounts();
        assertNull(AccountStore.getInstance().findAccount(10001L).passwordBytes);
    }

    @Test
    public void afterAnAutoLoginTheNextLoginRequestIsSilent() throws Exception {
        List<Intent> results = StandIns.listen(StandIns.CALLBACK);
        LoginActivity screen = loginScreen();
        type(screen, "10001", "secret1");
        // Clicking auto login also checks save password.
        screen.findViewById(R.id.login_cb_auto).performClick();
        assertTrue(((CheckBox) screen.findViewById(R.id.login_cb_savepwd)).isChecked());
        screen.findViewById(R.id.login_button).performClick();
        follow(LoginProcessActivity.class);
        assertTrue(StandIns.waitFor(() -> !results.isEmpty(), 15000));

        // Sending back the token and secret from the first result must log in again without any
        // screen.
        RuntimeEnvironment.getApplication().sendBroadcast(StandIns.request("login")
                .putExtra("token", results.get(0).getStringExtra("token"))
                .putExtra("tokenSecret", results.get(0).getStringExtra("tokenSecret")));
        assertTrue(StandIns.waitFor(() -> results.size() > 1, 15000));
        assertEquals(4, results.get(1).getIntExtra("result", 0));
        assertEquals("10001", results.get(1).getStringExtra("oid"));
        // Earlier activity intents were taken by follow, so null means the second request started
        // no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void backOnTheLoginScreenSends8000() throws Exception {
        List<Intent> results = StandIns.listen(StandIns.CALLBACK);
        LoginActivity screen = loginScreen();
        // The back key goes straight to onKeyDown. The game then receives 8000 and the screen
        // finishes.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(StandIns.waitFor(() -> !results.isEmpty(), 2000));
        assertEquals(8000, results.get(0).getIntExtra("result", 0));
        assertTrue(screen.isFinishing());
    }

    /** A login that the stand-in answers with an update; the update dialog. */
    static AlertDialog updateDialog(String mode) throws Exception {
        // The offer is set before the login and cleared in finally, so no later login sees an
        // update even if the wait fails.
        StandIns.openApi.offerUpdate(mode);
        try {
            LoginActivity screen = loginScreen();
            type(screen, "10001", "secret1");
            screen.findViewById(R.id.login_button).performClick();
            follow(LoginProcessActivity.class);
            assertTrue(StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 15000));
        } finally {
            StandIns.openApi.offerUpdate(null);
        }
        // Read after the finally block, so the offer is already cleared when the dialog is
        // returned.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void anUpdateShowsItsSizeAndConfirmDownloadsItForTheInstaller() throws Exception {
        // External storage is set to mounted before the update is offered and downloaded.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        AlertDialog dialog = updateDialog("option");
        // The message ends with the update size.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("Size: 4K"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandIns.waitFor(() -> {
            // peek leaves the intent queued, so the wait can keep polling, and
            // getNextStartedActivity then takes it.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        }, 15000));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent points at the downloaded file, whose bytes must equal the update
        // file StandIns.openApi offered.
        assertArrayEquals(StandIns.openApi.updateFile(),
                java.nio.file.Files.readAllBytes(new java.io.File(install.getData().getPath()).toPath()));
    }

    @Test
    public void cancellingAMustUpdateSends8000AndAnOptionalOrUnmarkedOneTheToken() throws Exception {
        List<Intent> results = StandIns.listen(StandIns.CALLBACK);
        // Cancelling a "must" update gives 8000, while "option" and an empty mode give result 4.
        // Each result is checked at the next index of the same list.
        updateDialog("must").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(StandIns.waitFor(() -> !results.isEmpty(), 2000));
        assertEquals(8000, results.get(0).getIntExtra("result", 0));

        updateDialog("option").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(StandIns.waitFor(() -> results.size() > 1, 2000));
        assertEquals(4, results.get(1).getIntExtra("result", 0));

        updateDialog("").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(StandIns.waitFor(() -> results.size() > 2, 2000));
        assertEquals(4, results.get(2).getIntExtra("result", 0));
    }
}
