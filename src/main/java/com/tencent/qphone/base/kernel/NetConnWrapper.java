/*
 * Owns the single TCP connection to the server, kept in static fields shared by every instance:
 * the socket, its streams, the connected flag and the server list. connect tries the listed
 * servers in order until one opens. connectTo then starts a ReadThread that polls the input stream
 * and passes each chunk to onReceData, while sendData writes frames and wakes that reader. Replies
 * arrive through onResponse and are handed to the callback thread pool as ResponseTask jobs.
 * closeConn tears everything down in a fixed order, advances the server index and may restart push
 * registration.
 */
package com.tencent.qphone.base.kernel;

import com.tencent.qphone.base.BaseConstants;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.CodecWarpper;
import com.tencent.qphone.base.util.EndpointKey;
import com.tencent.qphone.base.util.QLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class NetConnWrapper extends CodecWarpper {
    /**
     * ResponseTask tests these same values as literals: -12003, 210 and -10001, -10003, -10004,
     * -10005 log the account out; 302 closes the connection; -10008 turns the simple head off and
     * sends the request again.
     */
    public static final int CODE_210 = 210;
    public static final int CODE_ERR_10001 = -10001;
    public static final int CODE_ERR_10003 = -10003;
    public static final int CODE_ERR_10004 = -10004;
    public static final int CODE_ERR_10005 = -10005;
    public static final int CODE_ERR_10006 = -10006;
    public static final int CODE_ERR_10008 = -10008;
    public static final int CODE_NO_SESSION = -12003;
    public static final int CODE_REDIRECT_302 = 302;
    public static final String TAG = "NetConnWrapper";
    static ArrayList defaultServers = new ArrayList();
    static AtomicBoolean connected = new AtomicBoolean();
    static OutputStream outputStream = null;
    static BufferedInputStream inputStream = null;
    static String localAddress = null;
    static String remoteKey = "";
    static Socket socket;
    static ArrayList serverList = new ArrayList();
    /**
     * Index read by getCurrentServer; raised after each failed connect and each close, and wrapped
     * back to 0 there.
     */
    static int serverIndex = 0;
    /**
     * The reader waits on this for at most 500 ms when no bytes are buffered; sendData and
     * closeConn notify it to wake the reader early.
     */
    static Object readLock = new Object();
    /**
     * Stays -1 until the reader first refreshes the network status.
     */
    static long lastNetCheckTime = -1;
    static AtomicInteger seqCounter = new AtomicInteger();
    ReadThread readThread;
    /**
     * Byte totals for this instance, kept across reconnects.
     */
    long receivedBytes = 0;
    long sentBytes = 0;
    HashSet simpleHeadAccounts = new HashSet();
    /**
     * Endpoint used instead of serverList when BaseApplication.validateMode is set;
     * SERVER_PROPERTY overrides its built-in value.
     */
    EndpointKey defaultEndpoint = EndpointKey.fromString(System.getProperty(SERVER_PROPERTY, "socket://203.0.113.10:14000"));
    /** A setting that replaces the default servers with this one, e.g. "socket://127.0.0.1:14000". */
    public static final String SERVER_PROPERTY = "snscore.sso.server";

    static {
        // With SERVER_PROPERTY set, that one server replaces all three built-in ones.
        if (System.getProperty(SERVER_PROPERTY) != null) {
            defaultServers.add(EndpointKey.fromString(System.getProperty(SERVER_PROPERTY)));
        } else {
        defaultServers.add(EndpointKey.fromString("socket://203.0.113.11:14000"));
        defaultServers.add(EndpointKey.fromString("socket://203.0.113.12:14000"));
        defaultServers.add(EndpointKey.fromString("socket://203.0.113.13:14000"));
        }
        serverList.addAll(defaultServers);
    }

    public static void addServers(ArrayList array) {
        Iterator iterator = array.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            EndpointKey localEndpointKey = (EndpointKey) iterator.next();
            // Only socket endpoints not already listed are kept, and each is put at the front, so
            // the input [A, B] yields [B, A, then the old list].
            if (!localEndpointKey.getProtocol().equals(EndpointKey.HTTP_PROTOCOL) && localEndpointKey
                .getProtocol().equals(EndpointKey.SOCKET_PROTOCOL) && !serverList
                .contains(localEndpointKey)) {
                serverList.add(0, localEndpointKey);
            }
        }
    }

    public static synchronized EndpointKey getCurrentServer() {
        // Wraps past the end: with three servers an index of 3 returns the first. On an empty
        // list, get(0) throws IndexOutOfBoundsException.
        if (serverIndex > serverList.size() - 1) {
            serverIndex = 0;
        }
        return (EndpointKey) serverList.get(serverIndex);
    }

    public void resetServers(ArrayList array) {
        // The built-in servers are not put back; closing the connection makes the next send
        // reconnect through the new list.
        serverList.clear();
        addServers(array);
        closeConn();
    }

    public synchronized boolean connect(int time) {
        boolean succ = false;
        // An open connection counts as success and leaves the list untouched.
        if (!connected.get()) {
            if (!BaseApplication.validateMode) {
                // Always starts at the head of serverList and tries each entry until one opens;
                // serverIndex is raised for each failure but does not choose where this loop
                // starts.
                Iterator key = serverList.iterator();
                while (key.hasNext()) {
                    EndpointKey endpointKey = (EndpointKey) key.next();
                    try {
                        connectTo(time, endpointKey);
                        succ = true;
                        break;
                    } catch (Exception e) {
                        QLog.e(TAG, e.toString(), e);
                        serverIndex += 1;
                    }
                }
            } else {
                try {
                    connectTo(time, this.defaultEndpoint);
                    succ = true;
                } catch (Exception e) {
                    QLog.e(TAG, e.toString(), e);
                    serverIndex += 1;
                }
            }
        } else {
            succ = true;
        }

        return succ;
    }

    private void connectTo(int conTimeout, EndpointKey endpointKey)
        throws SocketException, IOException {
        InetSocketAddress localInetSocketAddress = new InetSocketAddress(endpointKey.getHost(),
            endpointKey.getPort());
        // The same timeout bounds both the connect and each later blocking read.
        socket = new Socket();
        socket.setSoTimeout(conTimeout);
        socket.setTcpNoDelay(true);
        socket.setKeepAlive(true);
        QLog.d(TAG, "try conn " + endpointKey);
        socket.connect(localInetSocketAddress, conTimeout);
        localAddress = socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort();
        remoteKey = endpointKey.toString();
        outputStream = socket.getOutputStream();
        inputStream = new BufferedInputStream(socket.getInputStream());
        // ReadThread copies socket and inputStream when it is constructed, so both must be set
        // before this line.
        this.readThread = new ReadThread();
        this.readThread.start();
        // Set only after the reader has started; a failure earlier leaves connected false, and
        // connect moves on to the next server.
        connected.set(true);
        QLog.d(TAG, "conn " + endpointKey + " succ");
        BaseApplication.getApplicationHelperCallbacker()
            .onConnOpened(endpointKey.toString(), localAddress);
    }

    /**
     * Does nothing if no socket is open: never opened, or closed already. The reader is told to
     * stop and woken from readLock before its input stream is closed.
     */
    public synchronized void closeConn() {
        if (socket == null) {
            QLog.d(TAG, "socket also closed, return.");
        } else {
            QLog.d(TAG, "try " + socket + " close");
            localAddress = null;
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
            }
            if (this.readThread != null) {
                // Clearing running and then notifying wakes the reader from its 500 ms wait, so it
                // sees running false and leaves its loop without waiting out the rest.
                this.readThread.running = false;
            }
            synchronized (readLock) {
                readLock.notify();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            this.readThread = null;
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException localIOException1) {
                }
                // a second close finds no socket and returns at once
                socket = null;
            }
            connected.set(false);
            // Moves getCurrentServer to the next server after every close.
            serverIndex += 1;
            QLog.d(TAG, "close socket finished");

            // Turns the simple head off for every recorded account but keeps them in the set.
            this.resetSimpleHeads();
            // With a push id mask and push uin still recorded, a new thread sends the push
            // registration again.
            if ((PushCenter.pushIdMask != 0L) && (PushCenter.pushUin != null) && (
                PushCenter.pushUin.length() != 0)) {
                QLog.d(TAG, "found pushInfo queryPushId:" + PushCenter.pushIdMask
                    + " pushUin:" + PushCenter.pushUin + ", try reopen conn");
                new PushRegisterThread(this).start();
            }
            BaseApplication.getApplicationHelperCallbacker().onConnClose();
            try {
                onConnClose();
            } catch (Exception localException) {
                QLog.e(TAG, "onConnClose ", localException);
            }
        }
    }

    public boolean sendData(String serviceCmd, int seq, byte[] buff, int cTimeout)
        throws Exception {
        // Opens the connection if needed; if that fails, connected stays false and the method
        // returns false without writing.
        connect(cTimeout);
        try {
            if (connected.get()) {
                outputStream.write(buff);
                sentBytes += buff.length;

                outputStream.flush();
                // Wakes the reader so it checks for the reply now rather than after its 500 ms
                // wait.
                synchronized (readLock) {
                    readLock.notify();
                }
                QLog.d(TAG, "send msg " + serviceCmd + " seq:" + seq + " at " + remoteKey
                    + " succ. bytes:" + buff.length + " all:" + sentBytes);

                return true;
            }
            return false;
        } catch (Exception e) {
            closeConn();
            throw e;
        }
    }

    /**
     * Records the account so that resetSimpleHeads can turn it off again on close.
     */
    synchronized void setSimpleHead(String uin, boolean useSimpleHead) {
        if (useSimpleHead) {
            this.simpleHeadAccounts.add(uin);
        } else {
            this.simpleHeadAccounts.remove(uin);
        }
        this.setUseSimpleHead(uin, useSimpleHead);
    }

    synchronized void resetSimpleHeads() {
        Iterator iterator = this.simpleHeadAccounts.iterator();
        while (iterator.hasNext()) {
            String uin = (String) iterator.next();
            this.setUseSimpleHead(uin, false);
        }
    }

    @Override
    public void onResponse(Object response) {
        if (response != null) {
            FromServiceMsg msg = (FromServiceMsg) response;
            SimpleAccount account = AccountCenter.getSimpleAccount(msg.getUin());
            if (!this.simpleHeadAccounts.contains(msg.getUin())
                && account != null
                && account.isLogined()
                && msg.isSuccess()
                || !this.simpleHeadAccounts.contains(msg.getUin())) {
            }
        }
        // Every response, null included, is run as a ResponseTask on the callback pool, so
        // listeners run on pool threads rather than on the caller's thread.
        GlobalManagerImpl.getApplication().getCallbackerThreadPool()
            .submit(new ResponseTask(this, response));
    }

    @Override
    public void onInvalidSign() {
        GlobalManager.getHelperCallbacker().onInvalidSign();
    }

    @Override
    public void onInvalidData(int dataSize) {
        // Data that cannot be decoded closes the connection.
        QLog.d(TAG, "found inVaildData, size is " + dataSize + ", try to closeConn");
        closeConn();

    }

    /**
     * One reader per connection; it ends when running is cleared or its stream fails.
     */
    class ReadThread extends Thread {
        boolean running = true;
        /**
         * Starts at construction, so the idle limit counts from the connect until the first read.
         */
        long lastReadTime = System.currentTimeMillis();
        /** This reader's own connection, so it never reads one opened after its own has closed. */
        final Socket readSocket = socket;
        final BufferedInputStream in = inputStream;

        /** Waits at most 1 ms for a byte, which stays unread; true at the end of the stream. */
        boolean atEndOfStream() throws IOException {
            // The normal timeout is put back in finally, so the 1 ms limit never applies to other
            // reads.
            int timeout = readSocket.getSoTimeout();
            readSocket.setSoTimeout(1);
            in.mark(1);
            try {
                if (in.read() < 0) {
                    return true;
                }
                in.reset();
            } catch (java.net.SocketTimeoutException e) {
                // nothing to read: the connection is open
            } finally {
                readSocket.setSoTimeout(timeout);
            }
            return false;
        }

        @Override
        public void run() {
            for (; running; ) {
                byte[] buff = null;
                try {
                    int available = 0;
                    // Polls available() instead of blocking in read, so closeConn can stop the
                    // loop by clearing running and notifying readLock.
                    while ((running) && (in != null)) {
                        available = in.available();
                        if (available != 0) {
                            break;
                        }
                        synchronized (NetConnWrapper.readLock) {
                            NetConnWrapper.readLock.wait(500L);
                        }
                        // available stays 0 once the server has closed the connection, so the end
                        // of the stream is looked for with a read.
                        if (running && atEndOfStream()) {
                            NetConnWrapper.this.closeConn();
                        }
                        // A waitDataIntervTime of -1 turns the idle limit off; otherwise, with
                        // 60000, no bytes for over a minute closes the connection.
                        if ((-1L != BaseConstants.waitDataIntervTime) && (
                            System.currentTimeMillis() - this.lastReadTime > BaseConstants.waitDataIntervTime)) {
                            NetConnWrapper.this.closeConn();
                        }
                    }
                    if (!running) {
                        break;
                    }
                    // The buffer is sized to what available() reported, and only the readLen bytes
                    // actually read are passed on.
                    buff = new byte[available];
                    int readLen = in.read(buff);
                    if (readLen > 0) {
                        this.lastReadTime = System.currentTimeMillis();
                        byte[] data = new byte[readLen];
                        System.arraycopy(buff, 0, data, 0, readLen);

                        NetConnWrapper.this.receivedBytes += data.length;
                        QLog.d(NetConnWrapper.TAG,
                               "read bytes:" + data.length + " all:" + NetConnWrapper.this.receivedBytes);
                        NetConnWrapper.this.onReceData(data);

                        // While the network is marked unavailable, incoming data triggers a fresh
                        // status read at most every 3000 ms: data 2000 ms after the last check is
                        // skipped, and data after 3500 ms triggers a refresh.
                        if (!NetConnInfoCenter.isAvailable() &&
                            ((NetConnWrapper.lastNetCheckTime == -1L)
                                || (System.currentTimeMillis() - NetConnWrapper.lastNetCheckTime > 3000L))) {
                            NetConnWrapper.lastNetCheckTime = System.currentTimeMillis();
                            NetConnInfoCenter.refreshNetStatus(BaseApplication.getContext());
                        }
                    }
                } catch (Throwable e) {
                    // A failed stream ends this reader, and closes the connection while it is still
                    // this reader's; closeConn does nothing once already closed.
                    QLog.e(TAG, e.toString(), e);
                    running = false;
                    if (readSocket == socket) {
                        NetConnWrapper.this.closeConn();
                    }
                }
            }
        }
    }
}
