/*
 * Runs the client side of a message pipeline. init sets up the network wrapper, the config store,
 * the accounts and a device id, then starts one send thread and one timeout thread. Requests are
 * either queued or handed straight to BaseServiceProxyFactory. The send thread encodes each queued
 * request with CodecWarpper and retries NetConnWrapper.sendData until it succeeds or the request's
 * timeout, counted from when it was queued, runs out. Requests that want a callback are tracked in
 * sentMsgs, which the timeout thread polls. onResponse routes replies and uses pendingCmds to map
 * picture-verification steps back to their original command.
 */
package com.tencent.qphone.base.kernel;

import KQQConfig.GetServerListReq;
import KQQConfig.GrayUinCheckReq;
import KQQConfig.SignatureReq;

import Security.RequestHeader;
import Security.RequestRefreshVPic;
import Security.RequestVerifyPic;
import Security.RespondAuth;
import Security.RespondHeader;
import Security.RespondRefreshVPic;
import Security.RespondVerifyPic;

import android.content.Context;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.qq.jce.wup.UniPacket;
import com.tencent.msf.boot.config.NativeConfigStore;
import com.tencent.qphone.base.BaseConstants;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.BaseServiceProxyFactory;
import com.tencent.qphone.base.util.BusinessActionListener;
import com.tencent.qphone.base.util.CodecWarpper;
import com.tencent.qphone.base.util.EndpointKey;
import com.tencent.qphone.base.util.HelperCallbacker;
import com.tencent.qphone.base.util.QLog;
import com.tencent.qphone.base.util.ResponseFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class GlobalManagerImpl {

    public static final int APP_ID = 153;

    static final String LOG_TAG = "GlobalManagerImpl";

    private static final String EXTRA_ADD_SEND_QUEUE_TIME = "__extraAddSendQueueTime";
    private static final String GRAY_UIN_CHECK_CMD = "GrayUinPro.Check";
    private static final int MAX_RETRY = 4;
    public static final String RES_DIR = "res";

    /**
     * Set by init. SendThread passes it as both app-id arguments of CodecWarpper.encodeRequest,
     * and requestServerConfig stamps it on config requests.
     */
    static int appId;
    static BaseApplication application;
    static AtomicBoolean initialized = new AtomicBoolean();

    /**
     * Epoch milliseconds of the last server-list request, where 0 means none yet; 0 makes
     * SendThread request a list before its next send. init restores it from SSO_CHECK_TIME_KEY,
     * and requestServerConfig persists it there.
     */
    static long lastConfigCheckTime = 0;

    /**
     * One listener shared by every config request that requestServerConfig queues.
     */
    private static ConfigCheckListener configCheckListener = new ConfigCheckListener();
    static NativeConfigStore configStore = null;
    static HelperCallbacker callbacker;
    static AtomicBoolean ready = new AtomicBoolean(true);

    static NetConnWrapper netConnWrapper;

    // key=seq,value=cmd
    private static ConcurrentHashMap pendingCmds = new ConcurrentHashMap();

    // key=seq,value=msg
    static ConcurrentHashMap sentMsgs = new ConcurrentHashMap();

    /**
     * Holds at most 1000 messages. enqueue uses offer, so a full queue throws instead of blocking
     * the caller; SendThread is the only consumer.
     */
    private static LinkedBlockingQueue sendQueue = new LinkedBlockingQueue(1000);
    static SendThread sendThread = new SendThread();

    /**
     * Passed to NetConnWrapper.sendData on every send attempt.
     */
    public static int maxSendAttempts = 10000;
    /**
     * Lock for the handshake with TimeoutThread: it waits here while sentMsgs is empty, and
     * enqueue notifies it only when sendWaiting shows it is waiting.
     */
    static Object monitor = new Object();
    /**
     * True only while TimeoutThread is parked in monitor.wait. Both threads read and write it
     * under monitor.
     */
    static AtomicBoolean sendWaiting = new AtomicBoolean();
    static TimeoutDetector timeoutChecker = new TimeoutDetector();
    static AtomicInteger counter = new AtomicInteger();
    /**
     * Starts at a random value from 0 to 999. requestServerConfig, checkGrayUin and
     * deliverVerifyCode each take the next value with incrementAndGet, so their seqs stay distinct
     * within the process until the int wraps.
     */
    public static final AtomicInteger seqCounter = new AtomicInteger(new Random().nextInt(1000));

    public static final String SSO_TIME_KEY = "__loginSdk_ssotime";
    public static final String SSO_CHECK_TIME_KEY = "__loginSdk_checkssotime";
    public static final String SSO_LIST_KEY = "__loginSdk_ssolist";

    public static final String REQ_KEY = "req";

    public static final int DEFAULT_VALUE = 1;

    static TimeoutThread timeoutThread = new TimeoutThread();

    private static String imei;

    /**
     * Handler that TimeoutThread passes to checkTimeouts on every pass.
     */
    static TimeoutHandler timeoutCallback = new MsgTimeoutHandler();

    /**
     * Gate checked by send, dispatchMsg and sendSync. While it is false, send returns -1 and
     * queues nothing, and sendSync answers at once with result 2009.
     */
    public static AtomicBoolean miniSdkRunning = new AtomicBoolean(true);

    public static void init(BaseApplication application, int appId, HelperCallbacker callbacker) {
        QLog.d(LOG_TAG, "try init 153 LoginSdk");

        netConnWrapper = new NetConnWrapper();
        QLog.d(LOG_TAG, "try netConnWrapper init");
        netConnWrapper.init(application);

        PushCenter.registerScreenReceiver(application);

        // The store must be loaded before the SSO check time and the server list are read back
        // below.
        configStore = new NativeConfigStore(application);
        configStore.setSaveRootPath(StorePath.getRootPath(application));
        QLog.d(LOG_TAG, "try store init");
        configStore.loadConfig(application, false);

        QLog.d(LOG_TAG, "try userAccount init");
        AccountCenter.loadAccounts();
        AccountCenter.registerSyncReceiver();

        // These statics are assigned only after the store and accounts are ready. The threads
        // started below read application and appId.
        GlobalManagerImpl.application = application;
        GlobalManagerImpl.appId = appId;
        GlobalManagerImpl.callbacker = callbacker;

        NetConnWrapper.setMaxPackageSize(application.getMaxPackageSize());

        // A second init (a new application in the same process) keeps the running threads.
        if (!initialized.get()) {
            NetConnInfoCenter.startNotifyThread();

            sendThread.start();

            timeoutThread.start();
        }

        // A missing or empty saved time becomes 0, so the send thread asks for a fresh server list
        // before its first send.
        String lastCheckTimeStr = configStore.getConfig(SSO_CHECK_TIME_KEY);
        if (lastCheckTimeStr == null || lastCheckTimeStr.length() == 0)
            lastCheckTimeStr = "0";
        lastConfigCheckTime = Long.parseLong(lastCheckTimeStr);

        String servers = configStore.getConfig(SSO_LIST_KEY);
        if (servers == null || servers.length() == 0)
            servers = "";

        // Saved servers are endpoint strings separated by ';', and empty pieces are skipped. For
        // example, "a;;b" yields two endpoints and an empty setting yields none.
        String[] ipItems = servers.split(";");

        ArrayList list = new ArrayList();
        for (String ipItem : ipItems) {
            if (ipItem.length() > 0) {
                list.add(EndpointKey.fromString(ipItem));
            }
        }

        NetConnWrapper.addServers(list);

        TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);

        // getDeviceId can throw, for example without phone-state permission. That case, and a null
        // or empty id, both fall back to a random 15-digit id.
        try {
            setImei(tm.getDeviceId());
        } catch (Exception e) {
            QLog.e(LOG_TAG, e.toString(), e);
            setImei(generateImei());
        }

        if ((imei == null) || (imei.length() == 0)) {
            setImei(generateImei());
        }

        NetConnInfoCenter.registerNetReceiver();

        // Set last, so send keeps throwing until every step above has run.
        initialized.set(true);

        QLog.d(LOG_TAG, "init 153 LoginSdk finished.");
    }

    /**
     * Builds a 15-character string of random decimal digits, using a new Random per digit. init
     * uses it when the device id cannot be read.
     */
    public static String generateImei() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 15; i++) {
            sb.append(new Random().nextInt(10));
        }

        return sb.toString();
    }

    /**
     * On success, a command ending in .__verify goes through deliverResponse so its pending
     * original command is restored. Otherwise a BusinessActionListener gets onRecvBusinResp and
     * any other listener gets onRecvFromMsg.
     */
    public static void onResponse(ToServiceMsg toMsg, FromServiceMsg fromMsg) {
        if (fromMsg.isSuccess()) {
            if (toMsg.serviceCmd.endsWith(".__verify")) {
                deliverResponse(toMsg, fromMsg, toMsg.actionListener);
            } else if (toMsg.actionListener instanceof BusinessActionListener) {
                ((BusinessActionListener) toMsg.actionListener).onRecvBusinResp(toMsg, fromMsg);
            } else {
                try {
                    toMsg.actionListener.onRecvFromMsg(fromMsg);
                } catch (RemoteException localRemoteException) {
                    QLog.e(LOG_TAG, localRemoteException.toString(), localRemoteException);
                }
            }
        } else {
            // On failure, business code -10000 becomes a verification prompt via deliverVerifyCode
            // and -10007 goes to handleTimeout. Every other code reaches onRecvFromMsg unchanged.
            int businessCode = fromMsg.getBusinessFailCode();

            if (businessCode == -10000) {
                deliverVerifyCode(toMsg, fromMsg, toMsg.actionListener);
            } else if (businessCode == -10007) {
                handleTimeout(fromMsg, toMsg.actionListener);
            } else {
                try {
                    toMsg.actionListener.onRecvFromMsg(fromMsg);
                } catch (RemoteException e) {
                    QLog.e(LOG_TAG, e.toString(), e);
                }
            }
        }
    }

    public static void deliverResponse(ToServiceMsg request, FromServiceMsg response,
            IBaseActionListener origin) {
        // Removes the original command from pendingCmds by the reply's SSO seq and writes it onto
        // the reply, so a verify reply reaches the listener under the command that first asked for
        // the code. Once removed, the entry no longer exists for any later reply with the same
        // seq.
        response.setServiceCmd((String) pendingCmds.remove(Integer.valueOf(response
                .getRequestSsoSeq())));

        if ((origin instanceof BusinessActionListener)) {
            BusinessActionListener listener = (BusinessActionListener) origin;

            listener.onRecvBusinResp(request, response);
        } else {
            try {
                origin.onRecvFromMsg(response);
            } catch (RemoteException localRemoteException) {
                QLog.e(LOG_TAG, localRemoteException.toString(), localRemoteException);
            }
        }
    }

    /**
     * Turns a failure reply into a verification prompt under a fresh seq. Example: the reply to
     * "X" asks for a code, vSeq becomes, say, 501, and pendingCmds maps 501 to "X". The caller
     * passes 501 as verifySeq to sendSubmitVerifyCode, which sends "X.__verify" with SSO seq 501.
     * A reply under that seq then lets deliverResponse restore "X".
     */
    public static void deliverVerifyCode(ToServiceMsg toMsg, FromServiceMsg fromMsg,
            IBaseActionListener origin) {
        FromServiceMsg newMsg = buildVerifyResponse(fromMsg);

        int vSeq = seqCounter.incrementAndGet();

        // a code asked again after a wrong or refreshed one still maps to the original command
        pendingCmds.put(vSeq, toMsg.serviceCmd.replaceFirst("\\.__(verify|refresh)$", ""));

        // Business listeners get the prompt's fields unpacked from extraData. Any other listener
        // gets the whole built message, with its SSO seq replaced by vSeq.
        if ((origin instanceof BusinessActionListener)) {
            BusinessActionListener listener = (BusinessActionListener) origin;

            listener.onRecvBusinCode(vSeq, newMsg.extraData.getInt("wupRequestId"),
                    newMsg.extraData.getString("verifySid"),
                    newMsg.extraData.getInt("verifyAppSeq"), newMsg.extraData.getByteArray("pic"),
                    newMsg.extraData.getString("notestr"));
        } else {
            try {
                newMsg.setRequestSsoSeq(vSeq);
                origin.onRecvFromMsg(newMsg);
            } catch (RemoteException e) {
                QLog.e(LOG_TAG, e.toString(), e);
            }
        }
    }

    public static void handleTimeout(FromServiceMsg msg, IBaseActionListener origin) {
        // The original command is restored only while the seq is still pending; for an unknown seq
        // the message keeps the command it arrived with.
        if (pendingCmds.containsKey(Integer.valueOf(msg.getRequestSsoSeq()))) {
            msg.setServiceCmd((String) pendingCmds.remove(Integer.valueOf(msg.getRequestSsoSeq())));
        }

        if ((origin instanceof BusinessActionListener)) {
            BusinessActionListener listener = (BusinessActionListener) origin;
            listener.onRecvBusinCodeTimeout(msg);
        } else {
            try {
                origin.onRecvFromMsg(msg);
            } catch (RemoteException localRemoteException) {
                QLog.e(LOG_TAG, localRemoteException.toString(), localRemoteException);
            }
        }
    }

    /**
     * Decodes the reply's WUP buffer and copies the picture challenge into extraData. Header cmd 1
     * reads RespondVerifyPic, 0 reads RespondAuth and 2 reads RespondRefreshVPic. Each of these
     * sets business fail 2002 and stores the picture, and 0 and 2 also store the tip text. Any
     * other cmd sets no fail code, stores no picture, and leaves sid null and verifyAppSeq 0.
     */
    public static FromServiceMsg buildVerifyResponse(FromServiceMsg oldMsg) {
        FromServiceMsg newMsg = new FromServiceMsg(oldMsg.getAppId(), oldMsg.getRequestId(),
                oldMsg.getUin(), oldMsg.getServiceCmd());
        newMsg.setRequestSsoSeq(oldMsg.getRequestSsoSeq());

        UniPacket wup = new UniPacket();
        wup.setEncodeName("UTF-8");
        wup.decode(oldMsg.getWupBuffer());

        RespondHeader header = wup.getByClass("RespondHeader",
                new RespondHeader());
        int cmd = header.cmd;
        String sid = null;
        byte[] pic = null;
        String notestr = null;
        int wupSeqNo = 0;
        int wupRequestId = header.requestID;

        switch (cmd) {
            case 1:
                RespondVerifyPic verifyPic = wup.getByClass("RespondVerifyPic",
                        new RespondVerifyPic());
                sid = verifyPic.vpic_sid;
                pic = verifyPic.vpic_bin;
                wupSeqNo = header.getSvrSeqNo();
                newMsg.setBusinessFail(2002);
                newMsg.extraData.putByteArray("pic", pic);
                break;
            case 0:
                RespondAuth ra = wup.getByClass("RespondAuth", new RespondAuth());
                sid = ra.vpic_sid;
                pic = ra.vpic_bin;
                wupSeqNo = header.getSvrSeqNo();
                newMsg.setBusinessFail(2002);
                newMsg.extraData.putByteArray("pic", pic);
                newMsg.extraData.putString("notestr", ra.vpic_tips);
                break;
            case 2:
                RespondRefreshVPic rr = wup.getByClass("RespondRefreshVPic",
                        new RespondRefreshVPic());
                sid = rr.vpic_sid;
                pic = rr.vpic_bin;
                wupSeqNo = header.getSvrSeqNo();
                newMsg.setBusinessFail(2002);
                newMsg.extraData.putByteArray("pic", pic);
                newMsg.extraData.putString("notestr", rr.vpic_tips);
        }

        // deliverVerifyCode reads these three keys back for business listeners. wupRequestId comes
        // from the header whatever the cmd.
        newMsg.extraData.putInt("verifyAppSeq", wupSeqNo);
        newMsg.extraData.putString("verifySid", sid);
        newMsg.extraData.putInt("wupRequestId", wupRequestId);
        QLog.d(LOG_TAG, "rece businessVerifyCode seq:" + newMsg.getRequestSsoSeq() + " uin:"
                + newMsg.getUin() + " cmd:" + newMsg.getServiceCmd() + " seqNo:" + wupSeqNo
                + " sid:" + sid + " wupSeq:" + wupRequestId);

        return newMsg;
    }

    public static NetConnWrapper getNetConnWrapper() {
        return netConnWrapper;
    }

    public static BaseApplication getApplication() {
        return application;
    }

    public static int getAppId() {
        return appId;
    }

    public static HelperCallbacker getCallbacker() {
        return callbacker;
    }

    /**
     * Returns the queued message's SSO seq. It returns -1 when the SDK is suspended, or when the
     * message has a destination service id and goes to dispatchMsg instead of the queue.
     */
    public static int send(ToServiceMsg msg) throws Exception {
        int property = -1;
        if (!initialized.get()) {
            throw new RuntimeException("must init GlobalManager at fitst");
        }

        if (!miniSdkRunning.get()) {
            QLog.e(LOG_TAG, "mini sdk is suspended. " + msg + " skipped.");
            return property;
        }

        if (msg.getDestServiceId().equals("")) {
            enqueue(msg);
            property = msg.getRequestSsoSeq();
        } else {
            dispatchMsg(msg);
        }

        return property;
    }

    /**
     * Sends outside the queue, so no enqueue time, tracking or send retries apply. While
     * suspended, the message is dropped with only a log line.
     */
    public static void dispatchMsg(ToServiceMsg msg) throws RemoteException {
        if (!miniSdkRunning.get()) {
            QLog.e(LOG_TAG, "mini sdk is suspended.");
            return;
        }

        BaseServiceProxyFactory.sendToService(msg);
    }

    /**
     * While suspended, returns a reply built from the request with result 2009 and sends nothing.
     * Otherwise returns whatever BaseServiceProxyFactory.sendSync gives back.
     */
    public static FromServiceMsg sendSync(ToServiceMsg msg) throws RemoteException {
        FromServiceMsg result = null;

        if (!miniSdkRunning.get()) {
            QLog.e(LOG_TAG, "mini sdk is suspended.");
            result = new FromServiceMsg(msg.getAppId(), msg.getRequestSsoSeq(), msg.getUin(),
                    msg.getServiceCmd());
            result.setMsgResult(2009);

        } else {
            result = BaseServiceProxyFactory.sendSync(msg);
        }

        return result;
    }

    /**
     * Same as the full form with needRsp true, so enqueue tracks the message for a callback and a
     * timeout.
     */
    public static int sendRequest(int appId, int reqId, byte destType, String domain, String uin,
            byte[] body, long timeout, IBaseActionListener listener) throws Exception {
        return sendRequest(appId, reqId, destType, domain, uin, body, timeout, listener, true);
    }

    /**
     * The first int is stored as the SSO seq and the second as the app id. needRsp decides whether
     * enqueue tracks the message in sentMsgs and the timeout detector.
     */
    public static int sendRequest(int appId, int reqId, byte destType, String domain, String uin,
            byte[] body, long timeout, IBaseActionListener listener, boolean needRsp)
            throws Exception {
        ToServiceMsg msg = new ToServiceMsg("", domain, destType, uin);
        msg.setRequestSsoSeq(appId);
        msg.setAppId(reqId);
        msg.putWupBuffer(body);
        msg.setTimeout(timeout);
        msg.actionListener = listener;
        msg.setNeedCallback(needRsp);

        return send(msg);
    }

    /**
     * Queues a server-list request for uin that uses the shared configCheckListener. The check
     * time is stamped and persisted right after queueing, so later messages do not trigger another
     * request within 12 hours, even before a reply arrives.
     */
    private static void requestServerConfig(String uin, int timeout) throws Exception {
        byte[] body = buildConfigRequest(uin);

        ToServiceMsg msg = new ToServiceMsg("", uin, (byte) 0, "ConfigService.ClientReq");

        msg.setRequestSsoSeq(seqCounter.incrementAndGet());
        msg.setAppId(appId);
        msg.putWupBuffer(body);
        msg.setTimeout(timeout);
        msg.actionListener = configCheckListener;

        enqueue(msg);

        lastConfigCheckTime = System.currentTimeMillis();
        configStore.setConfig(SSO_CHECK_TIME_KEY, String.valueOf(lastConfigCheckTime));
    }

    /**
     * Packs a GetServerListReq for one uin with iCmdType 4. iLastTime is the saved SSO_TIME_KEY
     * value, or 0 when none is stored.
     */
    private static byte[] buildConfigRequest(String uin) {
        UniPacket wup = new UniPacket();
        wup.setRequestId(0);
        wup.setServantName("KQQ.ConfigService.ConfigServantObj");
        wup.setFuncName("ClientReq");
        wup.put("iCmdType", 4);

        GetServerListReq req = new GetServerListReq();

        ArrayList uinList = new ArrayList();
        uinList.add(uin);

        req.vUin = uinList;

        String lastSsoGetTimeStr = configStore.getConfig(SSO_TIME_KEY);

        if (lastSsoGetTimeStr == null || lastSsoGetTimeStr.length() == 0)
            lastSsoGetTimeStr = "0";

        req.iLastTime = Integer.parseInt(lastSsoGetTimeStr);

        wup.put("GetServerListReq", req);

        byte[] body = wup.encode();
        return body;
    }

    private static void enqueue(ToServiceMsg msg) throws RuntimeException {
        // SendThread measures the retry deadline from this time, so time spent waiting in the
        // queue counts against the message's timeout.
        msg.extraData.putLong("__extraAddSendQueueTime", System.currentTimeMillis());

        // Only messages that want a callback are tracked by sso seq and given a timeout.
        // Fire-and-forget messages are queued but never tracked. Tracking comes before the
        // queue, so a reply that arrives at once still finds its request.
        if (msg.isNeedCallback()) {
            QLog.d(LOG_TAG, "add " + msg + " to send");
            sentMsgs.put(msg.getRequestSsoSeq(), msg);
            timeoutChecker.addDelay(msg, msg.getTimeout());
            // Wakes TimeoutThread if it parked because sentMsgs was empty. The check runs under
            // monitor, so a wait that has not started yet will instead see the map already holding
            // this message.
            synchronized (monitor) {
                if (sendWaiting.get()) {
                    monitor.notify();
                }
            }
        } else {
            QLog.d(LOG_TAG, "found not need callbacker msg " + msg + " ");
        }
        // offer does not block: with 1000 messages waiting it fails, and the caller gets a
        // RuntimeException.
        if (!sendQueue.offer(msg)) {
            throw new RuntimeException("send queue is full!");
        }
    }

    /**
     * Package-level entry to the queue that skips the init and suspension checks in send.
     */
    static void submit(ToServiceMsg msg) {
        enqueue(msg);
    }

    /**
     * Sends at most one gray-mode check per uin per process: uinSet remembers each uin already
     * asked about, and uin "0" is never checked. checkGrayUin runs on the send thread, which is
     * the only writer of uinSet here.
     */
    private static void checkGrayUin(String uin, int appId) {
        if ((uin.equals("0")) || (uinSet.contains(uin))) {
            return;
        }

        uinSet.add(uin);

        UniPacket wup = new UniPacket();
        // The WUP request id and the SSO seq each take a separate value from seqCounter.
        wup.setRequestId(seqCounter.incrementAndGet());
        wup.setServantName("KQQ.ConfigService.ConfigServantObj");
        wup.setFuncName("ClientReq");

        GrayUinCheckReq req = new GrayUinCheckReq();
        req.appid = appId;
        req.uin = uin;

        wup.put("req", req);

        byte[] body = wup.encode();

        GrayCheckListener listener = new GrayCheckListener(uin, appId);
        ToServiceMsg msg = new ToServiceMsg("", uin, "GrayUinPro.Check");
        msg.setAppId(getApplication().getAppid());
        msg.setRequestSsoSeq(seqCounter.incrementAndGet());
        msg.putWupBuffer(body);
        msg.setTimeout(30000L);
        msg.actionListener = listener;

        // Lands behind the message the send thread is handling now, so the check goes out after
        // it.
        enqueue(msg);
        QLog.d(LOG_TAG, "...role send gray check for " + uin + " use " + appId + " to:" + msg);
    }

    /**
     * Returns null when the seq is not tracked, for example for a fire-and-forget message or one
     * already removed.
     */
    public static ToServiceMsg removeSentMsg(int seq) {
        QLog.d(LOG_TAG, "remove sended msg " + seq);
        return (ToServiceMsg) sentMsgs.remove(Integer.valueOf(seq));
    }

    static HashSet uinSet = new HashSet();
    static HashSet grayCheckedUins = new HashSet();

    private static void setImei(String imei) {
        GlobalManagerImpl.imei = imei;
    }

    public static String getImei() {
        return imei;
    }

    /**
     * Drops the pending command for a verify seq, so a later reply under that seq gets no command
     * restored.
     */
    public static void removePending(int cmdId) {
        pendingCmds.remove(cmdId);
    }

    /**
     * The single consumer of sendQueue. For each message it may first queue a server-list request,
     * then encode the message, queue a gray check in gray mode, and retry sending until success or
     * timeout. Encode failure reports 1007, and timeout or any thrown error reports 1009. In each
     * of those cases the message is removed from sentMsgs.
     */
    static class SendThread extends Thread {
        public void run() {
            while (true)
                try {
                    // take blocks until a message is available.
                    ToServiceMsg request = (ToServiceMsg) sendQueue.take();

                    if (request != null) {
                        try {
                            long s = request.extraData.getLong("__extraAddSendQueueTime");
                            // refresh the server list at most every 12 hours
                            if ((lastConfigCheckTime == 0L)
                                    || (System.currentTimeMillis() - lastConfigCheckTime > 43200000L)) {
                                try {
                                    GlobalManagerImpl.requestServerConfig(request.uin, 60000);
                                } catch (Exception e) {
                                    QLog.e(GlobalManagerImpl.LOG_TAG, e.toString(), e);
                                }
                            }

                            byte[] buf = null;
                            long dataSize = 0L;
                            // A message without a WUP buffer is sent as an empty array without
                            // encoding. Only a null result from encodeRequest counts as an encode
                            // error.
                            if (request.getWupBuffer() != null) {
                                dataSize = request.getWupBuffer().length;
                                buf = CodecWarpper.encodeRequest(request.getRequestSsoSeq(),
                                        GlobalManager.getImei(), request.serviceCmd, appId,
                                        appId, request.getUin(), (byte) 0, request.getWupBuffer());
                            } else {
                                buf = new byte[0];
                            }

                            if (buf == null) {
                                // ResponseListener gets onSendMsgError with 1007, and any other
                                // listener gets an error reply carrying 1007. The message is then
                                // removed from sentMsgs and the loop moves on without sending.
                                if ((request.actionListener instanceof ResponseListener)) {
                                    ((ResponseListener) request.actionListener).onSendMsgError(
                                            request, 1007);
                                } else {
                                    FromServiceMsg response = ResponseFactory.createErrorResponse(
                                            request, 1007, 1007, "组包错误", null);
                                    try {
                                        request.actionListener.onRecvFromMsg(response);
                                    } catch (RemoteException e) {
                                        QLog.e(GlobalManagerImpl.LOG_TAG, e.toString(), e);
                                    }

                                }

                                GlobalManagerImpl.removeSentMsg(request.getRequestSsoSeq());
                                continue;
                            } else {
                                QLog.d("NetConnWrapper", "encode msg " + buf.length
                                        + " data size: " + dataSize);

                                if ((getApplication().isGrayMode())
                                        && (!request.uin.equals("0"))) {
                                    checkGrayUin(request.uin, request.getAppId());
                                }

                                boolean sended = false;
                                while (!sended) {
                                    // Example: with a 30000 ms timeout and 5000 ms spent in the
                                    // queue, about 25000 ms of attempts remain. Attempts are
                                    // separated by BaseConstants.reSendIntrevTime.
                                    if (System.currentTimeMillis() - s > request.getTimeout()) {
                                        GlobalManagerImpl.removeSentMsg(request.getRequestSsoSeq());
                                        if ((request.actionListener instanceof ResponseListener)) {
                                            ((ResponseListener) request.actionListener)
                                                    .onSendMsgError(request, 1009);
                                        } else {
                                            FromServiceMsg response = ResponseFactory.createErrorResponse(
                                                    request, 1009, 1009, "发送超时", "发送错误");
                                            try {
                                                request.actionListener.onRecvFromMsg(response);
                                            } catch (RemoteException e) {
                                                QLog.e(GlobalManagerImpl.LOG_TAG, e.toString(), e);
                                            }
                                        }
                                        break;
                                    }

                                    sended = getNetConnWrapper().sendData(request.getServiceCmd(),
                                            request.getRequestSsoSeq(), buf, maxSendAttempts);

                                    if (!sended)
                                        try {
                                            Thread.sleep(BaseConstants.reSendIntrevTime);
                                        } catch (Exception e) {
                                            QLog.e(GlobalManagerImpl.LOG_TAG, e.toString(), e);
                                        }
                                }
                            }
                        } catch (Throwable e) {
                            // An error while handling one message is reported to that message's
                            // listener as 1009 and the message is untracked; the loop then goes on
                            // with the next message.
                            QLog.e(GlobalManagerImpl.LOG_TAG, e.toString(), e);

                            GlobalManagerImpl.removeSentMsg(request.getRequestSsoSeq());
                            if ((request.actionListener instanceof ResponseListener)) {
                                ((ResponseListener) request.actionListener).onSendMsgError(request,
                                        1009);
                            } else {
                                FromServiceMsg response = ResponseFactory.createErrorResponse(
                                        request, 1009, 1009, "发送错误", e.toString());
                                try {
                                    request.actionListener.onRecvFromMsg(response);
                                } catch (RemoteException remoteException) {
                                    QLog.e(GlobalManagerImpl.LOG_TAG, remoteException.toString(),
                                            remoteException);
                                }
                            }
                        }
                    }
                    // Short pause between messages. The outer catch keeps the thread alive after
                    // any throwable, including an interrupt of this sleep.
                    Thread.sleep(10L);
                } catch (Throwable t) {
                    QLog.e(GlobalManagerImpl.LOG_TAG, t.toString(), t);
                }
        }
    }

    /**
     * While any message is tracked, checks for timeouts every 500 ms. When sentMsgs is empty, it
     * parks on monitor until enqueue notifies it.
     */
    static class TimeoutThread extends Thread {
        public void run() {
            while (true) {
                synchronized (GlobalManagerImpl.monitor) {
                    if (GlobalManagerImpl.sentMsgs.size() == 0) {
                        GlobalManagerImpl.sendWaiting.set(true);
                        try {
                            GlobalManagerImpl.monitor.wait();
                        } catch (InterruptedException e) {
                            QLog.e(GlobalManagerImpl.LOG_TAG, e.toString(), e);
                        }
                        GlobalManagerImpl.sendWaiting.set(false);
                    }
                }
                GlobalManagerImpl.timeoutChecker.checkTimeouts(timeoutCallback);
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    QLog.e(GlobalManagerImpl.LOG_TAG, e.toString(), e);
                }
            }
        }
    }

    /**
     * Queues a signature check listing the given package names and, when the account list is
     * non-null, every saved account's uin; lcidd fills lcid. The seq comes from GlobalManager's
     * seq factory, not seqCounter, and is returned whatever send returned.
     */
    public static int requestSignatureCheck(int appId, int lcidd, String[] pkgName,
            BusinessActionListener listener) throws Exception {
        ToServiceMsg checkSignatureMsg = new ToServiceMsg("", "0",
                BaseConstants.CMD_REQ_CHECKSIGNATURE);
        checkSignatureMsg.actionListener = listener;

        SignatureReq signatureReq = new SignatureReq();

        signatureReq.signatures = new ArrayList();

        for (int i = 0; i < pkgName.length; i++) {
            String pg = pkgName[i];
            signatureReq.signatures.add(pg);
        }

        ArrayList userAccount = AccountCenter.getAccountList();

        if (userAccount != null) {
            signatureReq.uins = new ArrayList();

            Iterator localIterator = userAccount.iterator();

            while (localIterator.hasNext()) {
                SimpleAccount element = (SimpleAccount) localIterator.next();
                signatureReq.uins.add(element.getUin());
            }
        }

        signatureReq.base = 1;
        signatureReq.lcid = lcidd;

        UniPacket wup = new UniPacket();
        wup.setServantName("t");
        wup.setFuncName("t");
        wup.put("req", signatureReq);

        checkSignatureMsg.putWupBuffer(wup.encode());

        checkSignatureMsg.setRequestSsoSeq(GlobalManager.getSeqFactory().incrementAndGet());
        checkSignatureMsg.setAppId(appId);
        checkSignatureMsg.setTimeout(60000L);

        send(checkSignatureMsg);

        return checkSignatureMsg.getRequestSsoSeq();
    }

    /**
     * Submits a typed picture code. The .__verify suffix makes onResponse send a successful reply
     * through deliverResponse. verifySeq, the seq that deliverVerifyCode handed out, becomes the
     * SSO seq that deliverResponse looks up in pendingCmds.
     */
    public static int sendSubmitVerifyCode(String cmd, String uin, int Appid, int verifySeq,
            int wupSeq, String sid, String authCode, int wupUin, long timeout,
            IBaseActionListener listener) throws Exception {
        String verifyCmd = cmd + ".__verify";

        UniPacket vpkt = new UniPacket();
        vpkt.setServantName("test");
        vpkt.setFuncName("cmdstr");
        RequestHeader header = new RequestHeader(1, 1, wupSeq, wupUin, uin, Appid,
                String.valueOf(Appid), "123", 0);

        RequestVerifyPic rvp = new RequestVerifyPic(sid, authCode);
        vpkt.put("RequestHeader", header);
        vpkt.put("RequestVerifyPic", rvp);
        vpkt.setRequestId(wupSeq);

        byte[] body = vpkt.encode();
        QLog.d(LOG_TAG, "sendSubmitVerifyCodeBuf seq:" + verifySeq + " uin:" + uin + " cmd:" + cmd
                + " seqNo:" + wupUin + " sid:" + sid + " wupSeq:" + wupSeq);

        return sendRequest(verifySeq, Appid, (byte) 0, uin, verifyCmd, body, timeout, listener);
    }

    /**
     * Asks for a new picture under the .__refresh suffix. A successful reply under that suffix
     * does not match the .__verify check in onResponse. A new prompt has the suffix stripped in
     * deliverVerifyCode, so pendingCmds keeps the original command.
     */
    public static int sendReferVerifyCode(String cmd, String uin, int Appid, int verifySeq,
            int wupSeq, int wupUin, long timeout, IBaseActionListener listener) throws Exception {
        String verifyCmd = cmd + ".__refresh";

        UniPacket vpkt = new UniPacket();
        vpkt.setServantName("test");
        vpkt.setFuncName("cmdstr");
        RequestHeader header = new RequestHeader(1, 2, wupSeq, wupUin, uin, Appid,
                String.valueOf(Appid), "123", 0);

        RequestRefreshVPic rvp = new RequestRefreshVPic(1, 0);
        vpkt.put("RequestHeader", header);
        vpkt.put("RequestRefreshVPic", rvp);
        vpkt.setRequestId(wupSeq);

        byte[] body = vpkt.encode();
        QLog.d(LOG_TAG, "sendReferVerifyCodeBuf seq:" + verifySeq + " uin:" + uin + " cmd:" + cmd
                + " seqNo:" + wupUin);

        return sendRequest(verifySeq, Appid, (byte) 0, uin, verifyCmd, body, timeout, listener);
    }

    public static NativeConfigStore getConfigStore() {
        return configStore;
    }

}
