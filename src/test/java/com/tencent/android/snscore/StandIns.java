package com.tencent.android.snscore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.tencent.qphone.base.kernel.NetConnWrapper;

import oicq.wlogin_sdk.request.WtloginManager;

import org.robolectric.RuntimeEnvironment;

import standin.OpenApiServer;
import standin.SsoServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in servers on 127.0.0.1, started once per test JVM before the application, and the
 * settings that point the app at them; plus the game's side: its broadcasts and a wait that
 * keeps the main looper running.
 */
public final class StandIns {
    /**
     * Must equal the key OpenApiServer is built with below, because request() sends it as the
     * game's consumerKey.
     */
    public static final String CONSUMER_KEY = "gamekey";
    public static final String CONSUMER_SECRET = "gamesecret";
    /**
     * Sent as the request's callbackaction, and the action the tests listen on for results.
     */
    public static final String CALLBACK = "com.example.game.LOGIN_RESULT";
    /** A game's app signature (its chars string) that the SSO stand-in trusts. */
    public static final String GAME_SIGNATURE = "3082019a30820103a003020102";
    /**
     * Still null until start() runs, which is why start() uses it as its already-started flag.
     */
    public static SsoServer sso;
    public static OpenApiServer openApi;

    /** Starts the servers; call it from @BeforeClass, before the application starts. */
    public static synchronized void start() throws IOException {
        // Each test class calls start() from @BeforeClass, so later calls in the same JVM return
        // at once and the first servers and properties stay in place.
        if (sso != null) {
            return;
        }
        sso = new SsoServer(write("sso", "10001,secret1,alice@example.com\n10002,secret2,,ABCD\n10003,secret3,,,1\n"),
                GAME_SIGNATURE);
        openApi = new OpenApiServer(CONSUMER_KEY);
        System.setProperty(NetConnWrapper.SERVER_PROPERTY, sso.endpoint());
        System.setProperty(Domain.SERVER_PROPERTY, openApi.baseUrl());
        // The tests log in with the first two fields of a line as account and password, for
        // example 20001 with pass1.
        System.setProperty(WtloginManager.ACCOUNTS_PROPERTY,
                write("wtlogin", "20001,pass1,20001,Bob\n20002,pass2,20002,Carol,XYZW\n"));
    }

    private static String write(String name, String text) throws IOException {
        // The file is removed when the JVM exits; only its path is returned, for the servers or
        // properties to read.
        File file = File.createTempFile(name, ".accounts");
        file.deleteOnExit();
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
        return file.getPath();
    }

    /** Runs the main looper until the condition holds, at most timeoutMs. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.call();
    }

    /** The broadcasts the game receives on the action. */
    public static List<Intent> listen(String action) {
        // A copy-on-write list, so a test can read or iterate it while the receiver is adding to
        // it.
        final List<Intent> received = new CopyOnWriteArrayList<Intent>();
        // The receiver is never unregistered and keeps adding every matching broadcast to this
        // list.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action), Context.RECEIVER_EXPORTED);
        return received;
    }

    /** The game's request to the receiver. */
    public static Intent request(String requestId) {
        Intent intent = new Intent(OpenSns.APP_RECEIVER_ACTION);
        intent.putExtra("requestId", requestId);
        intent.putExtra("appid", "1001");
        intent.putExtra("consumerKey", CONSUMER_KEY);
        intent.putExtra("consumerSecret", CONSUMER_SECRET);
        intent.putExtra("callbackaction", CALLBACK);
        intent.putExtra("loginPlatformId", "2");
        intent.putExtra("sdkVersionCode", "15");
        return intent;
    }
}
