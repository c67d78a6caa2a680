/*
 * Turns LoginActionListener callbacks into arrays on a blocking queue, each tagged by kind. A test
 * thread can then wait for whichever outcome a login produced.
 */
package com.tencent.android.snscore;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.util.LoginActionListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;

/** Records how each login ends: {"succ", account}, {"pass", tip}, {"code", picture} ... */
final class LoginEvents extends LoginActionListener {
    /**
     * The queue is unbounded and thread-safe, so a callback on any thread can add to it without
     * blocking.
     */
    final BlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

    Object[] next() throws InterruptedException {
        // Waits at most 20 s. A null from poll fails the test with "no login result".
        Object[] event = events.poll(20, TimeUnit.SECONDS);
        assertNotNull("no login result", event);
        return event;
    }

    public void onLoginSucc(SimpleAccount account) {
        events.add(new Object[] {"succ", account});
    }

    public void onLoginFailed(String uin, int code, String msg) {
        // Only the code is kept; the message is dropped.
        events.add(new Object[] {"failed", code});
    }

    public void onLoginPassError(String uin, String tip) {
        events.add(new Object[] {"pass", tip});
    }

    public void onLoginRecvVerifyCode(String uin, byte[] pic, String tips) {
        events.add(new Object[] {"code", pic});
    }

    /**
     * Adds nothing, so a token change never shows up in next().
     */
    public void onChangeTokenSucc(FromServiceMsg msg) {
    }

    public void onLoginTimeout(String uin) {
        // A one-element array with no uin or payload.
        events.add(new Object[] {"timeout"});
    }

    public void onSendLoginMsgError(String uin, int code, String msg) {
        events.add(new Object[] {"senderror", code});
    }
}
