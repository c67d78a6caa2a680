/*
 * Drives LoginHelper logins directly against the servers that StandIns.start brings up. Each
 * outcome is read from a LoginEvents queue. Every test builds a helper bound to its own listener,
 * calls login or a verify-code method, and then blocks in listener.next() until a callback has
 * produced an event. The tests cover a password login whose session and server list survive a
 * reload of stored config and accounts, a wrong password, an unreachable server and the
 * picture-code exchange.
 */
package com.tencent.android.snscore;

import com.tencent.qphone.base.kernel.AccountCenter;
import com.tencent.qphone.base.kernel.GlobalManagerImpl;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.LoginHelper;
import com.tencent.qphone.base.util.MD5;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KernelLoginTest {
    /**
     * JUnit 4 creates a new test instance for each test method, so each test reads from its own
     * empty event queue.
     */
    final LoginEvents listener = new LoginEvents();

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    private LoginHelper helper() {
        return new LoginHelper(BaseApplication.getContext(), OpenSns.getInstance().getLoginType(), listener);
    }

    @Test
    public void passwordLoginGivesASessionAndIsKeptAcrossARestart() throws Exception {
        // The password is passed to login as its MD5 bytes, not as text.
        helper().login("10001", MD5.toMD5Byte("secret1"), 15000);
        Object[] event = listener.next();
        assertEquals("succ", event[0]);
        SimpleAccount account = (SimpleAccount) event[1];
        assertEquals("10001", account.getUin());
        assertEquals(24, account.getSid().length());
        // The SSO list reaches the config store some time after the success event, so the test
        // polls for up to 5 s. The stored value is the endpoint followed by a semicolon.
        assertTrue(StandIns.waitFor(() -> (StandIns.sso.endpoint() + ";").equals(
                GlobalManagerImpl.getConfigStore().getConfig(GlobalManagerImpl.SSO_LIST_KEY)), 5000));

        // Reloading the config store and then the accounts from storage acts as a restart. The
        // account must still be logged in with the same sid.
        GlobalManagerImpl.getConfigStore().loadConfig(BaseApplication.getContext(), false);
        AccountCenter.loadAccounts();
        assertTrue(AccountCenter.isAccountLoggedIn("10001"));
        assertEquals(account.getSid(), AccountCenter.getSimpleAccount("10001").getSid());
    }

    @Test
    public void wrongPasswordGivesTheServersTip() throws Exception {
        helper().login("10001", MD5.toMD5Byte("guess"), 15000);
        Object[] event = listener.next();
        assertEquals("pass", event[0]);
        assertEquals("Wrong password, please try again", event[1]);
    }

    @Test
    public void aServerThatCannotBeReachedEndsInASendError() throws Exception {
        // Binding port 0 gets a free port. Closing the socket at once leaves nothing listening
        // there, so connections to that port are refused.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        java.util.ArrayList down = new java.util.ArrayList();
        down.add(com.tencent.qphone.base.util.EndpointKey.fromString("socket://127.0.0.1:" + closed.getLocalPort()));
        java.util.ArrayList up = new java.util.ArrayList();
        up.add(com.tencent.qphone.base.util.EndpointKey.fromString(StandIns.sso.endpoint()));
        // Only the dead endpoint is left in the server list. The finally block puts the working
        // one back so that later tests in this class still connect.
        GlobalManagerImpl.getNetConnWrapper().resetServers(down);
        try {
            helper().login("10001", MD5.toMD5Byte("secret1"), 3000);
            Object[] event = listener.next();
            // Either a send error or a timeout is accepted as the failure event.
            assertTrue(event[0].equals("senderror") || event[0].equals("timeout"));
        } finally {
            GlobalManagerImpl.getNetConnWrapper().resetServers(up);
        }
    }

    @Test
    public void pictureCodeAccountLogsInWithTheRightCodeAndRefreshBringsANewPicture() throws Exception {
        LoginHelper helper = helper();
        helper.login("10002", MD5.toMD5Byte("secret2"), 15000);
        Object[] first = listener.next();
        assertEquals("code", first[0]);
        // Asking for a fresh picture yields another code event, and its bytes must differ from the
        // first picture's.
        helper.referLoginVerifyCode("10002", 15000);
        Object[] refreshed = listener.next();
        assertEquals("code", refreshed[0]);
        assertFalse(java.util.Arrays.equals((byte[]) first[1], (byte[]) refreshed[1]));
        // A wrong code yields yet another code event. The same helper then succeeds with the right
        // one.
        helper.sendLoginVerifyCode("10002", "WRONG", 15000);
        assertEquals("code", listener.next()[0]);
        helper.sendLoginVerifyCode("10002", "abcd", 15000);
        Object[] event = listener.next();
        assertEquals("succ", event[0]);
        assertEquals("10002", ((SimpleAccount) event[1]).getUin());
    }
}
