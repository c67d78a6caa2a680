/*
 * Sends request broadcasts straight to the app and reads the answers collected from
 * StandIns.CALLBACK. Simple requests go through send, which allows a short window for the answer.
 * The auto-login tests set Tencent's context and auto-login flag before broadcasting, and they
 * wait longer. An issued token logs in silently and is reported, while an unknown token falls back
 * to opening LoginActivity.
 */
package com.tencent.android.snscore;

import android.content.Intent;

import com.tencent.android.snscore.view.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    /**
     * Listens before broadcasting so that an immediate answer is not missed. Waits at most 300 ms
     * and returns the list as it is.
     */
    private List<Intent> send(Intent request) throws Exception {
        List<Intent> results = StandIns.listen(StandIns.CALLBACK);
        RuntimeEnvironment.getApplication().sendBroadcast(request);
        StandIns.waitFor(() -> !results.isEmpty(), 300);
        return results;
    }

    @Test
    public void checkEnvironmentAnswersTheLoggerVersion() throws Exception {
        List<Intent> results = send(StandIns.request("checkEnvironment"));
        assertEquals(10, results.get(0).getIntExtra("result", 0));
        assertEquals("1.5", results.get(0).getStringExtra("loggerVersionCode"));
    }

    @Test
    public void anUnknownRequestAnswersMinus9002() throws Exception {
        // A request name the receiver does not handle, answered with -9002.
        List<Intent> results = send(StandIns.request("connect"));
        assertEquals(-9002, results.get(0).getIntExtra("result", 0));
    }

    @Test
    public void destroyLoggerKillsTheProcess() throws Exception {
        send(StandIns.request("destroyLogger"));
        // ShadowProcess records the kill instead of ending the test run.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void autoLoginWithAnIssuedTokenAnswersTheOpenIdAndReports() throws Exception {
        String[] token = StandIns.openApi.issueToken(StandIns.CONSUMER_KEY, "10001");
        Intent request = StandIns.request("login").putExtra("token", token[0]).putExtra("tokenSecret", token[1]);
        // Tencent is given this test's application, and auto login is switched on, before the
        // request goes out.
        Tencent.mContext = RuntimeEnvironment.getApplication();
        Tencent.getInstance().setAutoLogin(true);
        // Counts the reports before the request. The first new report must be the connect success.
        int reports = StandIns.openApi.reports().size();
        List<Intent> results = StandIns.listen(StandIns.CALLBACK);
        RuntimeEnvironment.getApplication().sendBroadcast(request);
        assertTrue(StandIns.waitFor(() -> !results.isEmpty(), 10000));
        assertEquals(4, results.get(0).getIntExtra("result", 0));
        assertEquals("10001", results.get(0).getStringExtra("oid"));
        // The open id is 32 characters long.
        assertEquals(32, results.get(0).getStringExtra("open_id").length());
        assertTrue(StandIns.waitFor(() -> StandIns.openApi.reports().size() > reports
                && StandIns.openApi.reports().get(reports).contains("login_connect_succ"), 10000));
    }

    @Test
    public void autoLoginWithAnUnknownTokenOpensTheLoginScreen() throws Exception {
        Intent request = StandIns.request("login").putExtra("token", "unknown").putExtra("tokenSecret", "x");
        Tencent.mContext = RuntimeEnvironment.getApplication();
        Tencent.getInstance().setAutoLogin(true);
        RuntimeEnvironment.getApplication().sendBroadcast(request);
        assertTrue(StandIns.waitFor(() -> {
            // Peeks rather than takes, so the wait can keep polling until LoginActivity is
            // started.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        }, 10000));
    }
}
