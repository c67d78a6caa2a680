package standin;

import KQQConfig.GetServerListResp;
import KQQConfig.GrayUinCheckReq;
import KQQConfig.GrayUinCheckResp;
import KQQConfig.SignatureReq;
import KQQConfig.SignatureResp;
import QQService.SvcMsgPush;
import QQService.SvcReqPush;
import QQService.SvcReqRegister;
import QQService.SvcRespGet;
import Security.AuthandGetKeyParas;
import Security.AuthandGetKeyResult;
import Security.RequestAuth;
import Security.RequestHeader;
import Security.RequestVerifyPic;
import Security.RespondAuth;
import Security.RespondHeader;
import Security.RespondRefreshVPic;
import Security.RespondVerifyPic;

import com.qq.jce.wup.UniPacket;
import com.tencent.qphone.base.BaseConstants;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.util.CodecWarpper;
import com.tencent.qphone.base.util.Cryptor;
import com.tencent.qphone.base.util.MD5;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SSO sign-in server, on 127.0.0.1. It speaks CodecWarpper's frames with
 * UniPacket bodies and answers from an accounts file, one account a line:
 * uin,password[,name[,picture code[,gray]]] (gray "1" puts the uin on the gray list).
 * Commands: ConfigService.ClientReq (this server as the server list), login.auth (password
 * check inside A1, picture code, name to number), StatSvc.register / StatSvc.get /
 * PushService.push (push registrations and pushes), GrayUinPro.Check, the signature check, a
 * guarded command that asks for a picture code, and any other command echoed back.
 */
public class SsoServer {
    /** Session ids issued at login, to the uin, for the OpenAPI stand-in. */
    public static final Map<String, String> issuedSids = new ConcurrentHashMap<String, String>();
    /** Client keys issued at a login that asked for one, in hex, by uin. */
    public static final Map<String, String> issuedKeys = new ConcurrentHashMap<String, String>();
    /** The command this server guards with a picture code. */
    public static final String GUARDED_CMD = "GuardedSvc.echo";
    /** The placeholder key the client encrypts AuthandGetKeyParas with. */
    private static final byte[] GET_KEY_KEY = "REPLACE_WITH_KEY".getBytes();

    private final ServerSocket serverSocket;
    private final Map<String, String[]> accounts = new HashMap<String, String[]>();
    private final Map<String, Pending> pending = new ConcurrentHashMap<String, Pending>();
    private final Map<String, Long> pushMasks = new ConcurrentHashMap<String, Long>();
    private final Map<String, OutputStream> connections = new ConcurrentHashMap<String, OutputStream>();
    private final List<String> received = new ArrayList<String>();
    /** Lower-case MD5 of each trusted app signature's chars string, as the client sends them. */
    private final List<String> knownSignatures = new ArrayList<String>();
    private final SecureRandom random = new SecureRandom();
    private int pushSeq = 100000;
    private int serial;

    /** A picture code asked for: the sid sent with it, and what passing it completes. */
    private static final class Pending {
        String sid;
        String code;
        byte[] hash;
        int subCmd;
        /** The guarded command's own body, answered once its code passes. */
        byte[] body;
    }

    /** signatures: the chars strings (Signature.toCharsString) of the apps whose signature check passes. */
    public SsoServer(String accountsFile, String... signatures) throws IOException {
        try (BufferedReader in = new BufferedReader(new FileReader(accountsFile))) {
            for (String line; (line = in.readLine()) != null;) {
                String[] f = Arrays.copyOf(line.trim().split(",", -1), 5);
                if (f[0].length() > 0 && !f[0].startsWith("#")) {
                    accounts.put(f[0], f);
                }
            }
        }
        for (String signature : signatures) {
            knownSignatures.add(MD5.toMD5(signature).toLowerCase());
        }
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "SsoServer");
        accept.setDaemon(true);
        accept.start();
    }

    /** "socket://127.0.0.1:port", as the client's server list writes it. */
    public String endpoint() {
        return "socket://127.0.0.1:" + serverSocket.getLocalPort();
    }

    public void close() throws IOException {
        serverSocket.close();
        for (OutputStream out : connections.values()) {
            out.close();
        }
    }

    /** Commands received so far, in order. */
    public synchronized List<String> received() {
        return new ArrayList<String>(received);
    }

    public long pushMask(String uin) {
        Long mask = pushMasks.get(uin);
        return mask == null ? 0L : mask;
    }

    /** Sends a push (SvcReqPush) to the uin's connection when it registered that push id. */
    public boolean push(String uin, long pushId, byte[] payload) throws IOException {
        OutputStream out = connections.get(uin);
        if (out == null || (pushMask(uin) & pushId) == 0) {
            return false;
        }
        SvcMsgPush msg = new SvcMsgPush();
        msg.vMsg = payload;
        SvcReqPush req = new SvcReqPush();
        req.mpMsgPush.put(pushId, msg);
        UniPacket wup = packet("PushSvc", "SvcReqPush");
        wup.put("SvcReqPush", req);
        synchronized (out) {
            out.write(CodecWarpper.encodeFrame(++pushSeq, "StatSvc.get", uin, 0, 1000, 0, "", wup.encode()));
            out.flush();
        }
        return true;
    }

    /** Closes the uin's connection, as a server drops an idle one. */
    public void drop(String uin) throws IOException {
        connections.remove(uin).close();
    }

    /** Sends a message of the command to the uin's connection, answering no request. */
    public boolean send(String uin, String cmd, byte[] body) throws IOException {
        OutputStream out = connections.get(uin);
        if (out == null) {
            return false;
        }
        synchronized (out) {
            out.write(CodecWarpper.encodeFrame(++pushSeq, cmd, uin, 0, 1000, 0, "", body));
            out.flush();
        }
        return true;
    }

    private void acceptLoop() {
        try {
            while (true) {
                final Socket socket = serverSocket.accept();
                Thread reader = new Thread(new Runnable() {
                    public void run() {
                        serve(socket);
                    }
                }, "SsoServer-conn");
                reader.setDaemon(true);
                reader.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                int length = in.readInt();
                byte[] frame = new byte[length];
                frame[0] = (byte) (length >>> 24);
                frame[1] = (byte) (length >>> 16);
                frame[2] = (byte) (length >>> 8);
                frame[3] = (byte) length;
                in.readFully(frame, 4, length - 4);
                FromServiceMsg request = CodecWarpper.decodeFrame(frame);
                if (!"0".equals(request.getUin())) {
                    connections.put(request.getUin(), out);
                }
                synchronized (this) {
                    received.add(request.getServiceCmd());
                }
                byte[] reply = handle(request);
                if (reply != null) {
                    synchronized (out) {
                        out.write(reply);
                        out.flush();
                    }
                }
            }
        } catch (EOFException e) {
            // client closed
        } catch (IOException e) {
            // connection lost
        }
    }

    private byte[] handle(FromServiceMsg request) throws IOException {
        String cmd = request.getServiceCmd();
        UniPacket wup = new UniPacket();
        try {
            wup.decode(request.getWupBuffer());
        } catch (RuntimeException e) {
            // not a packet: only echoed
        }
        if (cmd.equals("ConfigService.ClientReq")) {
            GetServerListResp resp = new GetServerListResp();
            resp.vServerList = new ArrayList(Arrays.asList(endpoint()));
            resp.iLastTime = (int) (System.currentTimeMillis() / 1000);
            UniPacket out = packet("KQQ.ConfigService.ConfigServantObj", "ClientRes");
            out.put("GetServerListResp", resp);
            return reply(request, out);
        } else if (cmd.equals("login.auth")) {
            return reply(request, login(wup));
        } else if (cmd.equals("StatSvc.register")) {
            SvcReqRegister reg = wup.getByClass("SvcReqRegister", new SvcReqRegister());
            pushMasks.put(String.valueOf(reg.lUin), reg.lBid);
            return reply(request, packet("PushSvc", "SvcRespRegister"));
        } else if (cmd.equals("StatSvc.get")) {
            SvcRespGet resp = new SvcRespGet();
            resp.iInterval = 180;
            UniPacket out = packet("PushSvc", "SvcRespGet");
            out.put("SvcRespGet", resp);
            return reply(request, out);
        } else if (cmd.equals("PushService.push")) {
            return null;
        } else if (cmd.equals("GrayUinPro.Check")) {
            GrayUinCheckReq req = wup.getByClass("req", new GrayUinCheckReq());
            String[] account = accounts.get(req.uin);
            GrayUinCheckResp resp = new GrayUinCheckResp();
            // 1: not on the gray list
            resp.status = account != null && "1".equals(account[4]) ? 0 : 1;
            UniPacket out = packet("KQQ.ConfigService.ConfigServantObj", "ClientRes");
            out.put("res", resp);
            return reply(request, out);
        } else if (cmd.equals(BaseConstants.CMD_REQ_CHECKSIGNATURE)) {
            SignatureReq req = wup.getByClass("req", new SignatureReq());
            SignatureResp resp = new SignatureResp();
            resp.status = req.signatures != null && knownSignatures.containsAll(req.signatures) ? 1 : 0;
            UniPacket out = packet("t", "t");
            out.put("res", resp);
            return reply(request, out);
        } else if (cmd.startsWith(GUARDED_CMD)) {
            return guarded(request, wup);
        }
        return CodecWarpper.encodeFrame(request.getRequestId(), cmd, request.getUin(), request.getAppId(), 1000, 0, "",
                request.getWupBuffer());
    }

    /** The guarded command answers only after its picture code, asked with business code -10000. */
    private byte[] guarded(FromServiceMsg request, UniPacket wup) {
        String uin = request.getUin();
        String key = uin + "/" + GUARDED_CMD;
        Pending p = pending.get(key);
        if (request.getServiceCmd().endsWith(".__verify") && p != null) {
            RequestVerifyPic verify = wup.getByClass("RequestVerifyPic", new RequestVerifyPic());
            if (p.sid.equals(verify.vpic_sid) && p.code.equalsIgnoreCase(verify.vpic_code)) {
                pending.remove(key);
                return CodecWarpper.encodeFrame(request.getRequestId(), request.getServiceCmd(), uin,
                        request.getAppId(), 1000, 0, "", p.body);
            }
        }
        if (p == null) {
            p = new Pending();
            p.code = picture(accounts.get(uin));
            pending.put(key, p);
        }
        if (request.getServiceCmd().equals(GUARDED_CMD)) {
            p.body = request.getWupBuffer();
        }
        p.sid = newId(12);
        RequestHeader reqHeader = wup.getByClass("RequestHeader", new RequestHeader());
        RespondHeader header = header(reqHeader == null ? 0 : reqHeader.requestID, uin, 0, 0);
        UniPacket out = packet("test", "cmdstr");
        out.setRequestId(header.requestID);
        RespondAuth auth = new RespondAuth();
        auth.vpic_sid = p.sid;
        auth.vpic_bin = CodePicture.render(p.code, ++serial);
        auth.vpic_tips = "Enter the code in the picture";
        out.put("RespondHeader", header);
        out.put("RespondAuth", auth);
        return CodecWarpper.encodeFrame(request.getRequestId(), request.getServiceCmd(), uin, request.getAppId(), 2002,
                -10000, "picture code needed", out.encode());
    }

    private UniPacket login(UniPacket wup) {
        RequestHeader req = wup.getByClass("RequestHeader", new RequestHeader());
        UniPacket out = packet("test", "cmdstr");
        out.setRequestId(req.requestID);
        if (req.cmd == 8 || req.cmd == 10) {
            String uin = "0";
            for (String[] account : accounts.values()) {
                if (account[0].equals(req.uin) || req.uin.equals(account[2])) {
                    uin = account[0];
                }
            }
            out.put("RespondHeader", header(req.requestID, uin, req.cmd, 0));
            return out;
        }
        String[] account = accounts.get(req.uin);
        if (account == null) {
            return fail(out, req, 1, "Account " + req.uin + " does not exist");
        }
        if (req.cmd == 0 || req.cmd == 12) {
            RequestAuth auth = wup.getByClass("RequestAuth", new RequestAuth());
            byte[] hash = authHash(account);
            if (!passwordMatches(auth.A1, hash, account)) {
                return fail(out, req, 203, "Wrong password, please try again");
            }
            byte[] key = null;
            if (req.cmd == 12) {
                AuthandGetKeyParas paras = wup.getByClass("AuthandGetKeyParas", new AuthandGetKeyParas());
                if (!Arrays.equals(new Cryptor().decrypt(paras.Paras, GET_KEY_KEY), MD5.toMD5Byte(account[1]))) {
                    return fail(out, req, 203, "Wrong password, please try again");
                }
                key = randomBytes(16);
                issuedKeys.put(req.uin, com.qq.taf.jce.HexUtil.bytes2HexStr(key));
            }
            if (account[3] != null && account[3].length() > 0) {
                Pending p = new Pending();
                p.code = account[3];
                p.hash = hash;
                p.subCmd = req.cmd;
                return askPicture(out, req, p, 0);
            }
            return success(out, req, req.cmd, hash, key);
        }
        Pending p = pending.get(req.uin);
        if (p == null) {
            return fail(out, req, 1, "No picture code was asked for " + req.uin);
        }
        if (req.cmd == 1) {
            RequestVerifyPic verify = wup.getByClass("RequestVerifyPic", new RequestVerifyPic());
            if (p.sid.equals(verify.vpic_sid) && p.code.equalsIgnoreCase(verify.vpic_code)) {
                pending.remove(req.uin);
                return success(out, req, 1, p.hash, null);
            }
            return askPicture(out, req, p, 1);
        }
        return askPicture(out, req, p, 2);
    }

    /** Result 101 with a new picture, as the reply to an auth (0), a wrong code (1) or a refresh (2). */
    private UniPacket askPicture(UniPacket out, RequestHeader req, Pending p, int cmd) {
        p.sid = newId(12);
        pending.put(req.uin, p);
        byte[] pic = CodePicture.render(p.code, ++serial);
        out.put("RespondHeader", header(req.requestID, req.uin, cmd, 101));
        if (cmd == 1) {
            RespondVerifyPic verify = new RespondVerifyPic();
            verify.vpic_sid = p.sid;
            verify.vpic_bin = pic;
            out.put("RespondVerifyPic", verify);
        } else if (cmd == 2) {
            RespondRefreshVPic refresh = new RespondRefreshVPic();
            refresh.vpic_sid = p.sid;
            refresh.vpic_bin = pic;
            refresh.vpic_tips = "Enter the code in the picture";
            out.put("RespondRefreshVPic", refresh);
        } else {
            RespondAuth auth = new RespondAuth();
            auth.vpic_sid = p.sid;
            auth.vpic_bin = pic;
            auth.vpic_tips = "Enter the code in the picture";
            out.put("RespondAuth", auth);
        }
        return out;
    }

    /**
     * D1 = TEA(d0 + session key, password hash); A3 = TEA(session key, st key and sid, d0);
     * with a key asked for, AuthandGetKeyResult = TEA(key, d0).
     */
    private UniPacket success(UniPacket out, RequestHeader req, int cmd, byte[] hash, byte[] key) {
        Cryptor cryptor = new Cryptor();
        byte[] d0 = randomBytes(16);
        byte[] session = randomBytes(16);
        String sid = newId(24);
        issuedSids.put(sid, req.uin);
        try {
            ByteArrayOutputStream a3 = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(a3);
            dos.writeInt(session.length + 4);
            dos.write(session);
            dos.writeInt(16);
            dos.write(randomBytes(16));
            dos.write(sid.getBytes("US-ASCII"));
            RespondHeader header = header(req.requestID, req.uin, cmd, 0);
            byte[] d1 = new byte[32];
            System.arraycopy(d0, 0, d1, 0, 16);
            System.arraycopy(session, 0, d1, 16, 16);
            header.D1 = cryptor.encrypt(d1, hash);
            header.A3 = cryptor.encrypt(a3.toByteArray(), d0);
            header.sidLen = sid.length();
            out.put("RespondHeader", header);
            if (key != null) {
                AuthandGetKeyResult result = new AuthandGetKeyResult();
                result.KeyType = 0;
                result.KeyValue = cryptor.encrypt(key, d0);
                out.put("AuthandGetKeyResult", result);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private UniPacket fail(UniPacket out, RequestHeader req, int result, String tips) {
        out.put("RespondHeader", header(req.requestID, req.uin, req.cmd, result));
        RespondAuth auth = new RespondAuth();
        auth.vpic_tips = tips;
        out.put("RespondAuth", auth);
        return out;
    }

    /** MD5 of the password's MD5, four zero bytes and the uin as 4 bytes, as the client makes it. */
    private static byte[] authHash(String[] account) {
        byte[] unit = new byte[24];
        System.arraycopy(MD5.toMD5Byte(account[1]), 0, unit, 0, 16);
        long uin = Long.parseLong(account[0]);
        unit[20] = (byte) (uin >> 24);
        unit[21] = (byte) (uin >> 16);
        unit[22] = (byte) (uin >> 8);
        unit[23] = (byte) uin;
        return MD5.toMD5Byte(unit);
    }

    /** A1 opens with the hash and holds the uin and the password's MD5. */
    private static boolean passwordMatches(byte[] a1, byte[] hash, String[] account) {
        byte[] plain = a1 == null ? null : new Cryptor().decrypt(a1, hash);
        if (plain == null) {
            return false;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(plain));
            in.skipBytes(2 + 4 + 4 + 4 + 4);
            long uin = in.readLong();
            in.skipBytes(4 + 4 + 1);
            byte[] md5 = new byte[16];
            in.readFully(md5);
            return uin == Long.parseLong(account[0]) && Arrays.equals(md5, MD5.toMD5Byte(account[1]));
        } catch (IOException e) {
            return false;
        }
    }

    private String picture(String[] account) {
        return account != null && account[3] != null && account[3].length() > 0 ? account[3] : newId(4);
    }

    private RespondHeader header(int requestId, String uin, int cmd, int result) {
        RespondHeader header = new RespondHeader();
        header.requestID = requestId;
        header.uin = uin;
        header.cmd = cmd;
        header.result = result;
        header.svrSeqNo = ++serial;
        return header;
    }

    private static UniPacket packet(String servant, String func) {
        UniPacket out = new UniPacket();
        out.setServantName(servant);
        out.setFuncName(func);
        return out;
    }

    private static byte[] reply(FromServiceMsg request, UniPacket body) {
        return CodecWarpper.encodeFrame(request.getRequestId(), request.getServiceCmd(), request.getUin(),
                request.getAppId(), 1000, 0, "", body.encode());
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private String newId(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(Integer.toHexString(random.nextInt(16)).toUpperCase());
        }
        return sb.toString();
    }
}
