package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.android.snscore.crypto.TeaCipher;

import oicq.wlogin_sdk.request.WtloginManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the OpenAPI server (an OAuth sign-in service), on 127.0.0.1. Requests must carry
 * an OAuth Authorization header with a consumer key it knows, but for the login SDK's, whose
 * tickets are their credential. It answers from what it is sent and what it has issued:
 * GET /invitation/callback swaps a sid the SSO stand-in issued for a token;
 * GET /invitation/vkey and /invitation/stlogin do the same for the login SDK stand-in's vkey or
 * base login string; POST /oauth/connect gives open_id&amp;oid for a token it issued (401
 * otherwise); GET /payment/payproxy/{appid} is a page linking to the go_url it was sent;
 * POST /game/smartrp/@me/@self/@app records a report; GET /download/QQGameEngine.apk is the
 * update file. An update can be offered with offerUpdate.
 */
public class OpenApiServer {
    private final HttpServer server;
    private final List<String> consumerKeys;
    /** token to {consumer key, open_id, oid}. */
    private final Map<String, String[]> tokens = new ConcurrentHashMap<String, String[]>();
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private final SecureRandom random = new SecureRandom();
    private final byte[] apk = new byte[4096];
    private volatile String durl;
    private volatile String updateMode;

    public OpenApiServer(String... consumerKeys) throws IOException {
        this.consumerKeys = java.util.Arrays.asList(consumerKeys);
        random.nextBytes(apk);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, e.toString());
                }
            }
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void close() {
        server.stop(0);
    }

    /** The reports received, each as its JSON body. */
    public List<String> reports() {
        return new ArrayList<String>(reports);
    }

    /**
     * Makes token answers carry durl (the update file with its size after '&') and update_mode
     * ("must" or "option"; "" leaves the field out); null offers none.
     */
    public void offerUpdate(String mode) {
        durl = mode == null ? null : baseUrl() + "/download/QQGameEngine.apk&" + apk.length / 1024 + "K";
        updateMode = mode;
    }

    public byte[] updateFile() {
        return apk.clone();
    }

    /** Issues a token for a game's consumer key, as an earlier login would have. */
    public String[] issueToken(String consumerKey, String uin) {
        String token = newId(32);
        String secret = newId(32);
        tokens.put(token, new String[] {consumerKey, openId(uin), uin});
        return new String[] {token, secret};
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        Map<String, String> oauth = parse(header(exchange));
        String consumerKey = oauth.get("oauth_consumer_key");
        if (path.startsWith("/download/")) {
            exchange.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
            return;
        }
        // the login SDK's tickets are their own credential
        if (path.equals("/invitation/vkey")) {
            String uin = WtloginManager.issuedVKeys.get(String.valueOf(query.get("vkey")));
            sendToken(exchange, String.valueOf(consumerKey), uin != null && uin.equals(query.get("uin")) ? uin : null);
            return;
        } else if (path.equals("/invitation/stlogin")) {
            sendToken(exchange, String.valueOf(consumerKey), stLoginUin(query));
            return;
        }
        if (consumerKey == null || !consumerKeys.contains(consumerKey)) {
            send(exchange, 401, "unknown consumer");
            return;
        }
        if (path.equals("/invitation/callback")) {
            String uin = SsoServer.issuedSids.get(String.valueOf(query.get("sid")));
            sendToken(exchange, consumerKey, uin);
        } else if (path.equals("/oauth/connect")) {
            String[] issued = tokens.get(String.valueOf(oauth.get("oauth_token")));
            if (issued == null || !issued[0].equals(consumerKey)) {
                send(exchange, 401, "unknown token");
                return;
            }
            send(exchange, 200, issued[1] + "&" + issued[2] + (durl == null ? "" : "&" + durl));
        } else if (path.startsWith("/payment/payproxy/")) {
            if (!tokens.containsKey(String.valueOf(oauth.get("oauth_token")))) {
                send(exchange, 401, "unknown token");
                return;
            }
            // the client encodes go_url twice
            String goUrl = URLDecoder.decode(query.get("go_url"), "UTF-8");
            String appid = path.substring("/payment/payproxy/".length());
            send(exchange, 200, "<html><body><h1>Pay for app " + appid + "</h1><a id=\"back\" href=\"" + goUrl
                    + "\">Back to the game</a></body></html>");
        } else if (path.equals("/game/smartrp/@me/@self/@app")) {
            reports.add(body(exchange));
            send(exchange, 200, "ok");
        } else {
            send(exchange, 404, "not found");
        }
    }

    /** The uin inside a base login string whose st the login SDK stand-in issued. */
    private String stLoginUin(Map<String, String> query) {
        byte[] stKey = WtloginManager.issuedSt.get(String.valueOf(query.get("st")));
        if (stKey == null || query.get("os") == null) {
            return null;
        }
        byte[] plain = new TeaCipher(stKey).decrypt(query.get("os"));
        return plain == null ? null : parse(new String(plain, StandardCharsets.UTF_8)).get("uin");
    }

    private void sendToken(HttpExchange exchange, String consumerKey, String uin) throws IOException {
        if (uin == null) {
            send(exchange, 401, "unknown session");
            return;
        }
        String[] token = issueToken(consumerKey, uin);
        Map<String, String> result = new HashMap<String, String>();
        result.put("oauth_token", token[0]);
        result.put("oauth_token_secret", token[1]);
        result.put("open_id", openId(uin));
        result.put("oid", uin);
        result.put("openkey", newId(16));
        result.put("proxy_ip", "127.0.0.1");
        if (durl != null) {
            result.put("durl", durl);
            if (!updateMode.isEmpty()) {
                result.put("update_mode", updateMode);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : result.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        send(exchange, 200, sb.toString());
    }

    private static String header(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("OAuth ")) {
            return "";
        }
        return auth.substring(6).replace("\"", "").replace(", ", "&").replace(",", "&");
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> map = new HashMap<String, String>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    try {
                        map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    } catch (IOException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            }
        }
        return map;
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String openId(String uin) {
        return com.tencent.qphone.base.util.MD5.toMD5("open:" + uin);
    }

    private String newId(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }
}
