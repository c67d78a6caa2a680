/*
 * Opens the pay page through a "payproxy" request broadcast that carries a token, then checks what
 * the page shows. One test follows a token issued for 10001 to the server's HTML in the WebView.
 * There the back key moves back in the WebView, and the page's special link finishes the page and
 * kills the process. The other test checks the error dialog titles for an unknown token and for a
 * server address that refuses connections.
 */
package com.tencent.android.snscore;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.tencent.android.snscore.view.PayProxyActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayProxyTest {
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    static PayProxyActivity payPage(String token) throws Exception {
        // The secret is fixed; only the token varies between tests.
        RuntimeEnvironment.getApplication().sendBroadcast(StandIns.request("payproxy")
                .putExtra("token", token).putExtra("tokenSecret", "secret"));
        StandIns.waitFor(() -> false, 100);
        return LoginScreenTest.follow(PayProxyActivity.class);
    }

    static String dialogTitle(PayProxyActivity page) throws Exception {
        // Waits up to 15 s for any alert dialog, so an old dialog must be cleared with
        // ShadowAlertDialog.reset() before the next call.
        assertTrue(StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void thePayPageShowsTheServersPageAndItsLinkClosesIt() throws Exception {
        // issueToken returns the token at index 0; the secret it also returns is not needed here.
        String token = StandIns.openApi.issueToken(StandIns.CONSUMER_KEY, "10001")[0];
        PayProxyActivity page = payPage(token);
        WebView web = page.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        assertTrue(StandIns.waitFor(() -> shadow.getLastLoadDataWithBaseURL() != null, 15000));
        String html = shadow.getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Pay for app 1001"));
        assertTrue(html.contains("href=\"http://www.qq.com?cbtt=snscband\""));
        // With history available, back must call goBack exactly once and keep the page open.
        shadow.setCanGoBack(true);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(!page.isFinishing());
        // The page's WebViewClient takes over loading of this link, finishing the activity and
        // killing the process.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.qq.com?cbtt=snscband"));
        assertTrue(page.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void anUnknownTokenShowsTheAuthorizeErrorAndNoServerTheNetworkError() throws Exception {
        PayProxyActivity page = payPage("unknown");
        assertEquals(page.getString(R.string.authorize_error_title), dialogTitle(page));

        String url = System.getProperty(Domain.SERVER_PROPERTY);
        // A port freed by closing its socket makes the server address unreachable. The old
        // property value is restored in finally.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        System.setProperty(Domain.SERVER_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        try {
            // Clears the authorize-error dialog so that dialogTitle waits for the new one.
            ShadowAlertDialog.reset();
            page = payPage("unknown");
            assertEquals(page.getString(R.string.error_network_cannotconnect_title), dialogTitle(page));
        } finally {
            System.setProperty(Domain.SERVER_PROPERTY, url);
        }
    }
}
