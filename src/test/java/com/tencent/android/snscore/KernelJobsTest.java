/*
 * Runs the kernel end to end under Robolectric against the servers StandIns starts once per class.
 * The tests cover replies and timeouts, suspension, reconnection, pushes, picture codes, gray
 * mode, signature checks, stored accounts, login, network broadcasts and the sync service. Tests
 * call the kernel's static entry points and wait on blocking queues filled by listeners, so
 * results arriving on other threads are read in order with a time limit. Kernel and server state
 * is shared across tests, so a test that changes gray mode, the running flag or the network puts
 * it back, either in a finally block or at its end.
 */
package com.tencent.android.snscore;

import KQQConfig.SignatureResp;
import QQService.SvcMsgPush;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.qq.jce.wup.UniPacket;
import com.qq.taf.jce.JceStruct;
import com.tencent.qphone.base.BaseConstants;
import com.tencent.qphone.base.kernel.AccountCenter;
import com.tencent.qphone.base.kernel.GlobalManager;
import com.tencent.qphone.base.kernel.GlobalManagerImpl;
import com.tencent.qphone.base.kernel.PushCenter;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;
import com.tencent.qphone.base.remote.IBaseService;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.BusinessActionListener;
import com.tencent.qphone.base.util.LoginHelper;
import com.tencent.qphone.base.sync.SyncService;
import com.tencent.qphone.base.util.MD5;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric supplies the Android framework and creates TestApplication as the app, so the
 * kernel's callbacks land in its overrides.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KernelJobsTest.TestApplication.class)
public class KernelJobsTest {
    /** The app, in gray mode when asked, recording the network callbacks. */
    public static class TestApplication extends LoginApplication {
        /**
         * volatile so a value a test sets is seen by any thread that later calls isGrayMode.
         */
        static volatile boolean grayMode;
        /**
         * A copy-on-write list, so callbacks can add entries while a test reads them, kept in
         * arrival order.
         */
        static final List<String> net = new CopyOnWriteArrayList<String>();

        @Override
        public boolean isGrayMode() {
            return grayMode;
        }

        @Override
        public void onNetNone2Wifi() {
            net.add("none2wifi");
        }

        @Override
        public void onNetWifi2None() {
            net.add("wifi2none");
        }

        /**
         * Counts onConnClose calls; tests compare it before and after a step to tell whether a
         * close was reported.
         */
        static final AtomicInteger closes = new AtomicInteger();

        @Override
        public void onConnClose() {
            closes.incrementAndGet();
        }
    }

    /** Records every message and business call a listener gets. */
    static class Messages extends BusinessActionListener {
        /**
         * Each entry is a tag ("msg", "resp", "code" or "timeout") followed by the call's
         * arguments. For a code entry, [1] is verifySeq, [2] wupRequestId, [3] sid, [4] svrSeqNo
         * and [5] the picture.
         */
        final BlockingQueue<Object[]> got = new LinkedBlockingQueue<Object[]>();

        Object[] next() throws InterruptedException {
            // Waits up to 20 seconds and fails the test with "no answer" instead of returning
            // null.
            Object[] event = got.poll(20, TimeUnit.SECONDS);
            assertNotNull("no answer", event);
            return event;
        }

        public void onActionResult(FromServiceMsg msg) {
            got.add(new Object[] {"msg", msg});
        }

        public void onRecvBusinResp(ToServiceMsg request, FromServiceMsg response) {
            got.add(new Object[] {"resp", response});
        }

        public void onRecvBusinCode(int verifySeq, int wupRequestId, String sid, int svrSeqNo, byte[] pic,
                String tips) {
            got.add(new Object[] {"code", verifySeq, wupRequestId, sid, svrSeqNo, pic});
        }

        public void onRecvBusinCodeTimeout(FromServiceMsg msg) {
            got.add(new Object[] {"timeout", msg});
        }

        /**
         * Left empty, so a no-login call never appears in got.
         */
        public void onUserNoLogin(String uin, ToServiceMsg request, FromServiceMsg response) {
        }
    }

    /** Plain messages only, as a BaseActionListener gets them. */
    static class Plain extends BaseActionListener {
        final BlockingQueue<FromServiceMsg> got = new LinkedBlockingQueue<FromServiceMsg>();

        public void onActionResult(FromServiceMsg msg) {
            got.add(msg);
        }
    }

    @BeforeClass
    public static void servers() throws Exception {
        // Starts the servers once for the whole class; every test relies on them already running.
        StandIns.start();
    }

    /**
     * Encodes the same echo packet on every call, so a test can compare a reply's WUP buffer byte
     * for byte with a fresh packet().
     */
    static byte[] packet() {
        UniPacket wup = new UniPacket();
        wup.setServantName("test");
        wup.setFuncName("echo");
        wup.put("text", "hello");
        return wup.encode();
    }

    /**
     * Builds a request with the app id, a new sequence from the shared factory, the echo packet,
     * the timeout in milliseconds and the listener. Callers pass it to send or sendSync.
     */
    static ToServiceMsg message(String uin, String cmd, long timeout, BaseActionListener listener) {
        ToServiceMsg msg = new ToServiceMsg("", uin, cmd);
        msg.setAppId(GlobalManager.getAppid());
        msg.setRequestSsoSeq(GlobalManager.getSeqFactory().incrementAndGet());
        msg.putWupBuffer(packet());
        msg.setTimeout(timeout);
        msg.actionListener = listener;
        return msg;
    }

    @Test
    public void aRequestGetsItsReplyOrTimesOutAndASuspendedKernelSendsNothing() throws Exception {
        Plain listener = new Plain();
        // EchoSvc.hello is echoed: the listener must get result 1000 and exactly the packet that
        // was sent.
        GlobalManagerImpl.send(message("10001", "EchoSvc.hello", 15000, listener));
        FromServiceMsg reply = listener.got.poll(20, TimeUnit.SECONDS);
        assertEquals(1000, reply.getResultCode());
        assertArrayEquals(packet(), reply.getWupBuffer());

        // This request gets a 1000 ms timeout and is expected to go unanswered in that time, so
        // the kernel's own message with code 1002 must arrive.
        GlobalManagerImpl.send(message("10001", "PushService.push", 1000, listener));
        assertEquals(1002, listener.got.poll(20, TimeUnit.SECONDS).getResultCode());

        // With miniSdkRunning cleared, send must return -1 and sendSync must return code 2009
        // instead of sending. The finally block restores the flag so later tests are not left
        // suspended.
        GlobalManagerImpl.miniSdkRunning.set(false);
        try {
            assertEquals(-1, GlobalManagerImpl.send(message("10001", "EchoSvc.hello", 15000, listener)));
            assertEquals(2009, GlobalManagerImpl.sendSync(message("10001", "EchoSvc.hello", 15000, listener))
                    .getResultCode());
        } finally {
            GlobalManagerImpl.miniSdkRunning.set(true);
        }

        // Closing an already closed connection must not report a second onConnClose. The next send
        // must still get 1000 over a new connection.
        GlobalManagerImpl.getNetConnWrapper().closeConn();
        int closes = TestApplication.closes.get();
        GlobalManagerImpl.getNetConnWrapper().closeConn();
        assertEquals(closes, TestApplication.closes.get());
        GlobalManagerImpl.send(message("10001", "EchoSvc.hello", 15000, listener));
        assertEquals(1000, listener.got.poll(20, TimeUnit.SECONDS).getResultCode());

        // the server drops the connection: the kernel sees it closed and connects again
        int open = TestApplication.closes.get();
        // The close count is read before the server drops this uin, so the wait below succeeds
        // only when the kernel reports a new close. A send afterwards must still be answered.
        StandIns.sso.drop("10001");
        // assertTrue requires the condition to hold within 5000 ms.
        assertTrue(StandIns.waitFor(() -> TestApplication.closes.get() > open, 5000));
        GlobalManagerImpl.send(message("10001", "EchoSvc.hello", 15000, listener));
        assertEquals(1000, listener.got.poll(20, TimeUnit.SECONDS).getResultCode());
    }

    @Test
    public void pushesReachTheRegisteredIdAndCommandListenersAndUnregisteringKeepsTheOtherIds() throws Exception {
        Plain listener = new Plain();
        // Registering ids 1 and 4 for one uin must reach the server as the combined mask 5 (1 |
        // 4), and the server must also have received StatSvc.get.
        PushCenter.registerPush("10001", 1L, 0, listener);
        PushCenter.registerPush("10001", 4L, 0, listener);
        assertTrue(StandIns.waitFor(() -> StandIns.sso.pushMask("10001") == 5L
                && StandIns.sso.received().contains("StatSvc.get"), 10000));
        // The server pushes to id 4. The listener must get it as baseSdk.Msf.PushResp, with pushId
        // and the encoded SvcMsgPush in extraData.
        assertTrue(StandIns.sso.push("10001", 4L, "news".getBytes()));
        FromServiceMsg push = listener.got.poll(20, TimeUnit.SECONDS);
        assertEquals("baseSdk.Msf.PushResp", push.getServiceCmd());
        assertEquals(4L, push.extraData.getLong("pushId"));
        assertArrayEquals("news".getBytes(), ((SvcMsgPush) JceStruct.fromByteArray(
                push.extraData.getByteArray("pushMsgs"))).vMsg);
        // After the push is delivered, the server must also have received PushService.push from
        // the kernel.
        assertTrue(StandIns.waitFor(() -> StandIns.sso.received().contains("PushService.push"), 5000));

        // Unregistering id 4 twice must leave mask 1. The repeat changes nothing, and a 300 ms
        // pause then confirms the mask stays at 1.
        PushCenter.unregisterUinPush("10001", 4L);
        PushCenter.unregisterUinPush("10001", 4L);
        assertTrue(StandIns.waitFor(() -> StandIns.sso.pushMask("10001") == 1L, 5000));
        // A condition that never holds turns waitFor into a fixed 300 ms pause.
        StandIns.waitFor(() -> false, 300);
        assertEquals(1L, StandIns.sso.pushMask("10001"));
        PushCenter.unregisterUinPush("10001", 1L);

        // A command listener gets a message the server sends under that command. After
        // unregistering, the same message must reach no listener within one second.
        PushCenter.registerCmdListener("Notice.msg", listener);
        StandIns.sso.send("10001", "Notice.msg", packet());
        assertEquals("Notice.msg", listener.got.poll(20, TimeUnit.SECONDS).getServiceCmd());
        PushCenter.unregisterCmdListener("Notice.msg");
        StandIns.sso.send("10001", "Notice.msg", packet());
        assertNull(listener.got.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void aGuardedCommandAsksForAPictureCodeAndAnswersWithTheOriginalCommand() throws Exception {
        Messages listener = new Messages();
        // The test expects the server to answer this command with a picture-code challenge rather
        // than a reply.
        String cmd = standin.SsoServer.GUARDED_CMD;
        GlobalManagerImpl.sendRequest(GlobalManager.getSeqFactory().incrementAndGet(), GlobalManager.getAppid(),
                (byte) 0, "10002", cmd, packet(), 15000, listener);
        Object[] code = listener.next();
        assertEquals("code", code[0]);
        // The refresh reuses verifySeq, wupRequestId and svrSeqNo from the first challenge
        // (code[1], code[2], code[4]) and must yield a different picture.
        GlobalManagerImpl.sendReferVerifyCode(cmd, "10002", GlobalManager.getAppid(), (Integer) code[1],
                (Integer) code[2], (Integer) code[4], 15000, listener);
        Object[] refreshed = listener.next();
        assertEquals("code", refreshed[0]);
        assertFalse(java.util.Arrays.equals((byte[]) code[5], (byte[]) refreshed[5]));
        // the server's verify timeout for a code: the original command is named again
        FromServiceMsg late = new FromServiceMsg(GlobalManager.getAppid(), -1, "10002", cmd + ".__refresh");
        // The late message names cmd with ".__refresh" appended and carries the refreshed
        // challenge's verifySeq as its sequence.
        late.setRequestSsoSeq((Integer) refreshed[1]);
        // handleTimeout must report the timeout to the listener under the original command, not
        // the refresh name.
        GlobalManagerImpl.handleTimeout(late, listener);
        assertEquals(cmd, ((FromServiceMsg) listener.next()[1]).getServiceCmd());

        // The wrong answer must bring a new challenge, and the next submit must use that
        // challenge's numbers and sid. The accepted answer must return the guarded command's own
        // successful reply, carrying the sent packet.
        GlobalManagerImpl.sendSubmitVerifyCode(cmd, "10002", GlobalManager.getAppid(), (Integer) refreshed[1],
                (Integer) refreshed[2], (String) refreshed[3], "WRONG", (Integer) refreshed[4], 15000, listener);
        Object[] again = listener.next();
        assertEquals("code", again[0]);
        GlobalManagerImpl.sendSubmitVerifyCode(cmd, "10002", GlobalManager.getAppid(), (Integer) again[1],
                (Integer) again[2], (String) again[3], "ABCD", (Integer) again[4], 15000, listener);
        Object[] resp = listener.next();
        assertEquals("resp", resp[0]);
        assertEquals(cmd, ((FromServiceMsg) resp[1]).getServiceCmd());
        assertTrue(((FromServiceMsg) resp[1]).isSuccess());
        assertArrayEquals(packet(), ((FromServiceMsg) resp[1]).getWupBuffer());
    }

    @Test
    public void inGrayModeAListedAccountPassesAndAnotherGets2008() throws Exception {
        // Set before any send and cleared in finally, because the flag is static and would
        // otherwise carry into other tests.
        TestApplication.grayMode = true;
        try {
            Plain listener = new Plain();
            GlobalManagerImpl.send(message("10003", "EchoSvc.hello", 15000, listener));
            assertEquals(1000, listener.got.poll(20, TimeUnit.SECONDS).getResultCode());
            GlobalManagerImpl.send(message("10001", "EchoSvc.hello", 15000, listener));
            // This first answer for 10001 is taken off the queue but not asserted.
            listener.got.poll(20, TimeUnit.SECONDS);
            // The server must have seen GrayUinPro.Check at least twice, and then a 300 ms pause
            // passes. After that, 10003 must still get 1000 and 10001 must get 2008.
            assertTrue(StandIns.waitFor(() -> StandIns.sso.received().stream()
                    .filter("GrayUinPro.Check"::equals).count() >= 2, 5000));
            StandIns.waitFor(() -> false, 300);
            GlobalManagerImpl.send(message("10003", "EchoSvc.hello", 15000, listener));
            assertEquals(1000, listener.got.poll(20, TimeUnit.SECONDS).getResultCode());
            GlobalManagerImpl.send(message("10001", "EchoSvc.hello", 15000, listener));
            assertEquals(2008, listener.got.poll(20, TimeUnit.SECONDS).getResultCode());
        } finally {
            TestApplication.grayMode = false;
        }
    }

    @Test
    public void theSignatureCheckAnswersTheServersStatus() throws Exception {
        Messages listener = new Messages();
        // Sends the signature check twice: once with the lower-case hex MD5 of GAME_SIGNATURE, and
        // once with a value the server does not know.
        GlobalManagerImpl.requestSignatureCheck(GlobalManager.getAppid(), 1, new String[] {MD5.toMD5(StandIns.GAME_SIGNATURE).toLowerCase()}, listener);
        GlobalManagerImpl.requestSignatureCheck(GlobalManager.getAppid(), 1, new String[] {"OTHER"}, listener);
        int[] statuses = new int[2];
        // Replies may come back in either order, so each status is decoded from the "res" field of
        // a reply's WUP packet, and the pair is sorted before comparing it with 0 and 1.
        for (int i = 0; i < 2; i++) {
            FromServiceMsg resp = (FromServiceMsg) listener.next()[1];
            assertEquals(BaseConstants.CMD_REQ_CHECKSIGNATURE, resp.getServiceCmd());
            UniPacket wup = new UniPacket();
            wup.decode(resp.getWupBuffer());
            statuses[i] = wup.getByClass("res", new SignatureResp()).status;
        }
        java.util.Arrays.sort(statuses);
        assertArrayEquals(new int[] {0, 1}, statuses);
    }

    @Test
    public void accountsAreKeptInTheConfigStoreAcrossARestart() throws Exception {
        LoginEvents events = new LoginEvents();
        // events.next() yields the login's outcome; here it is a success whose second element is
        // the SimpleAccount.
        new LoginHelper(BaseApplication.getContext(), 0, events).login("10001", MD5.toMD5Byte("secret1"), 15000);
        SimpleAccount account = (SimpleAccount) events.next()[1];
        account.setAttribute("nick", "Alice");
        AccountCenter.updateAccount(account);
        AccountCenter.setMainAccount("10001");
        // After the reload, the account list, the stored attribute and the main account must all
        // come back.
        restart();
        assertTrue(((List<?>) AccountCenter.getAccountList()).stream()
                .anyMatch(a -> ((SimpleAccount) a).getUin().equals("10001")));
        assertEquals("Alice", AccountCenter.getSimpleAccount("10001").getAttribute("nick"));
        assertEquals("10001", AccountCenter.getMainAccount().getUin());

        // Logout, clearing the main account and deletion are each checked after their own restart,
        // so each must be written to the store by itself.
        AccountCenter.logoutAccount("10001");
        AccountCenter.clearMainAccount();
        restart();
        assertFalse(AccountCenter.isAccountLoggedIn("10001"));
        assertNull(AccountCenter.getMainAccount());
        AccountCenter.deleteAccount("10001");
        restart();
        assertNull(AccountCenter.getSimpleAccount("10001"));
    }

    /**
     * Loads the config store before the accounts, which the test expects to be rebuilt from it.
     */
    static void restart() {
        GlobalManagerImpl.getConfigStore().loadConfig(BaseApplication.getContext(), false);
        AccountCenter.loadAccounts();
    }

    @Test
    public void loginByNameFindsTheNumberAndLoginWithAKeyReturnsTheKey() throws Exception {
        LoginEvents events = new LoginEvents();
        // A uin with '@' takes LoginHelper's name path. The success event must carry the number
        // 10001 that the server resolved for this name.
        new LoginHelper(BaseApplication.getContext(), 0, events).login("alice@example.com", MD5.toMD5Byte("secret1"), 15000);
        Object[] event = events.next();
        assertEquals("succ", event[0]);
        assertEquals("10001", ((SimpleAccount) event[1]).getUin());
        // An unknown name must end in a failure with code 1001, which events reports as {"failed",
        // 1001}.
        new LoginHelper(BaseApplication.getContext(), 0, events).login("nobody@example.com", MD5.toMD5Byte("x"), 15000);
        assertArrayEquals(new Object[] {"failed", 1001}, events.next());

        // With LOGIN_TYPE_GET_KEY, the account must hold under KEY_TYPE.CKEY exactly the key that
        // the server recorded in issuedKeys for 10003.
        new LoginHelper(BaseApplication.getContext(), LoginHelper.LOGIN_TYPE_GET_KEY, events)
                .login("10003", MD5.toMD5Byte("secret3"), 15000);
        SimpleAccount keyed = (SimpleAccount) events.next()[1];
        assertEquals(standin.SsoServer.issuedKeys.get("10003"), keyed.getAttribute("KEY_TYPE.CKEY"));
    }

    @Test
    public void aNetworkChangeReachesTheCallbacker() throws Exception {
        TestApplication.net.clear();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo none = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        // a device names the network type
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ReflectionHelpers.setField(none, "mTypeName", "WIFI");
        // Sent as none, wifi, none. The recorded callbacks must begin with none2wifi and then
        // include wifi2none.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra("networkInfo", none));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra("networkInfo", wifi));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra("networkInfo", none));
        assertTrue(StandIns.waitFor(() -> TestApplication.net.contains("wifi2none"), 5000));
        assertEquals("none2wifi", TestApplication.net.get(0));
        // back on wifi, as the tests after this one expect
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra("networkInfo", wifi));
        // lastIndexOf > 0 requires a second none2wifi after the first, which shows the final
        // broadcast took effect.
        assertTrue(StandIns.waitFor(() -> TestApplication.net.lastIndexOf("none2wifi") > 0, 5000));
    }

    @Test
    public void anotherAppsSyncBroadcastFetchesTheAccountFromItsService() throws Exception {
        LoginEvents events = new LoginEvents();
        // A successful login must make the kernel broadcast the sync intent naming the uin and
        // this app's sync service.
        new LoginHelper(BaseApplication.getContext(), 0, events).login("10001", MD5.toMD5Byte("secret1"), 15000);
        assertEquals("succ", events.next()[0]);
        assertTrue(StandIns.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .stream().anyMatch(i -> "com.tencent.msf.intent.account.sync".equals(i.getAction())), 5000));
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.tencent.msf.intent.account.sync".equals(i.getAction())).findFirst().get();
        assertEquals("10001", sync.getStringExtra("uin"));
        assertEquals(BaseApplication.getSyncServiceName(), sync.getStringExtra("service"));

        // the OS binds the service the broadcast names; the broadcast comes from another app
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SyncService.class),
                fromAnotherProcess(Robolectric.buildService(SyncService.class).create().get().onBind(null)));
        // The account's stored head is removed first, so its reappearance in the config store
        // shows the account was fetched again through the bound service.
        GlobalManagerImpl.getConfigStore().removeConfig(AccountCenter.accountHeadKeyPrefix + "10001");
        // The copy of the intent adds another package name, so the broadcast reads as a report
        // from another app.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(sync).putExtra("package", "com.example.other"));
        assertTrue(StandIns.waitFor(() -> GlobalManagerImpl.getConfigStore()
                .getConfig(AccountCenter.accountHeadKeyPrefix + "10001") != null, 10000));
    }

    /** A binder from another process: no local interface, so each call goes through a parcel. */
    static IBinder fromAnotherProcess(IBinder binder) {
        // onTransact hands each parcel unchanged to the wrapped binder, which unmarshals it as it
        // would a call from outside.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return binder.transact(code, data, reply, flags);
            }
        };
    }

    /**
     * Counts the signature-check requests the server has received so far; tests compare the count
     * before and after to see whether a check was sent.
     */
    static long signatureChecks() {
        return StandIns.sso.received().stream().filter(BaseConstants.CMD_REQ_CHECKSIGNATURE::equals).count();
    }

    /** An app of its own uid and package, with one signature. */
    static int installApp(int uid, String signature) {
        // Installs a package named after the uid and maps the uid to it, so looking up a calling
        // uid finds this package and its one signature.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.app" + uid;
        info.signatures = new Signature[] {new Signature(signature)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(uid, info.packageName);
        return uid;
    }

    @Test
    public void theSyncServiceAnswersAnotherAppOnceTheServerKnowsItsSignature() throws Exception {
        LoginEvents events = new LoginEvents();
        new LoginHelper(BaseApplication.getContext(), 0, events).login("10001", MD5.toMD5Byte("secret1"), 15000);
        assertEquals("succ", events.next()[0]);
        // The service's binder is used in-process here, while the listener is wrapped by
        // fromAnotherProcess, so each answer travels back as a real transaction.
        IBaseService service = IBaseService.Stub.asInterface(Robolectric.buildService(SyncService.class).create().get()
                .onBind(new Intent("com.tencent.msf.intent.account.sync")));
        Plain listener = new Plain();
        int unknown = installApp(50001, "3082010a0282010100");
        int known = installApp(50002, StandIns.GAME_SIGNATURE);
        long checks = signatureChecks();
        // The unknown app calls twice and the known app once. Setting the calling uid before each
        // call makes the service see a different caller.
        for (int uid : new int[] {unknown, unknown, known}) {
            ShadowBinder.setCallingUid(uid);
            ToServiceMsg request = new ToServiceMsg("", "10001", "cmd_sync_syncuser");
            request.actionListener = IBaseActionListener.Stub.asInterface(fromAnotherProcess(listener));
            service.sendToServiceMsg(request);
            if (uid == unknown) {
                // no account for it, and once refused it is not checked again
                assertNull(listener.got.poll(1, TimeUnit.SECONDS));
                assertEquals(checks + 1, signatureChecks());
            }
        }
        // The known app's answer must carry the account under cmd_sync_syncuser, and exactly one
        // more check must have been sent for it, two in all since the loop began.
        FromServiceMsg answer = listener.got.poll(20, TimeUnit.SECONDS);
        assertNotNull(answer.getAttribute("cmd_sync_syncuser"));
        assertEquals(checks + 2, signatureChecks());
    }
}
