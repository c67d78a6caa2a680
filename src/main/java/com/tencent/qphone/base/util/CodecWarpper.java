/*
 * Packs requests into length-prefixed frames and rebuilds replies from a byte stream that may
 * split or join frames. encodeFrame and decodeFrame are static and mirror each other. onReceData
 * keeps unconsumed bytes in pending between calls, and init or onConnClose clear that buffer.
 * Subclasses supply onResponse for each decoded FromServiceMsg and onInvalidData when the stream
 * can't be framed; maxPackageSize bounds both directions.
 */
package com.tencent.qphone.base.util;

import android.content.Context;

import com.tencent.qphone.base.remote.FromServiceMsg;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SSO codec. One frame, either way:
 * int length (whole frame), int sso seq, UTF command, UTF uin, int app id, int result code,
 * int business code, UTF text (the IMEI in a request, the failure message in a reply),
 * int body length, body (a UniPacket).
 * Bytes read from the connection are split into frames, and each decoded reply goes to
 * onResponse.
 */
public abstract class CodecWarpper {
    /**
     * Static, so setMaxPackageSize changes the limit for encoding and for every instance's reader.
     */
    static int maxPackageSize = 1024 * 1024;
    static final ConcurrentHashMap accountKeys = new ConcurrentHashMap();
    final HashSet simpleHeadUins = new HashSet();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public static void setAccountKey(String uin, byte[] keyB, byte[] keyC, byte[] d1, byte[] keyE, byte[] authHash,
            byte[] keyG, byte[] keyH, byte[] keyK, byte[] keyI) {
        // Stored by uin with keyB at index 0 through keyI at index 8; a later call for the same
        // uin replaces the set, and a null uin throws because ConcurrentHashMap takes no null
        // keys.
        accountKeys.put(uin, new byte[][] {keyB, keyC, d1, keyE, authHash, keyG, keyH, keyK, keyI});
    }

    public static void removeAccountKey(String uin) {
        accountKeys.remove(uin);
    }

    public static void setMaxPackageSize(int size) {
        maxPackageSize = size;
    }

    /** Null when the request cannot be packed. */
    public static byte[] encodeRequest(int ssoSeq, String imei, String cmd, int appId, int appId2, String uin,
            byte type, byte[] wup) {
        byte[] frame = encodeFrame(ssoSeq, cmd, uin, appId, 0, 0, imei, wup);
        // A frame exactly maxPackageSize long is still returned; one byte longer gives null.
        return frame.length > maxPackageSize ? null : frame;
    }

    public static byte[] encodeFrame(int ssoSeq, String cmd, String uin, int appId, int resultCode,
            int businessCode, String text, byte[] body) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Placeholder length, patched big-endian below; with cmd "a", an empty uin and text,
            // and a 2-byte body, the frame is 33 bytes, so bytes 0 to 3 become 0, 0, 0, 33.
            out.writeInt(0);
            out.writeInt(ssoSeq);
            // writeUTF adds a 2-byte length before each string and throws past 65535 encoded
            // bytes; that IOException surfaces as IllegalStateException.
            out.writeUTF(cmd == null ? "" : cmd);
            out.writeUTF(uin == null ? "" : uin);
            out.writeInt(appId);
            out.writeInt(resultCode);
            out.writeInt(businessCode);
            out.writeUTF(text == null ? "" : text);
            out.writeInt(body == null ? 0 : body.length);
            if (body != null) {
                out.write(body);
            }
            byte[] frame = bytes.toByteArray();
            int length = frame.length;
            frame[0] = (byte) (length >>> 24);
            frame[1] = (byte) (length >>> 16);
            frame[2] = (byte) (length >>> 8);
            frame[3] = (byte) length;
            return frame;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One whole frame as a message: its seq is the request id, and the text is the failure
     * message.
     */
    public static FromServiceMsg decodeFrame(byte[] frame) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame));
        // The length field is skipped because onReceData has already cut the frame to size.
        in.readInt();
        int seq = in.readInt();
        String cmd = in.readUTF();
        String uin = in.readUTF();
        int appId = in.readInt();
        int resultCode = in.readInt();
        int businessCode = in.readInt();
        String text = in.readUTF();
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        FromServiceMsg msg = new FromServiceMsg(appId, seq, uin, cmd);
        // The codes become resultCode and businessFailCode, so isSuccess follows the frame's
        // result code.
        msg.setBusinessFail(resultCode, businessCode, text);
        msg.putWupBuffer(body);
        return msg;
    }

    public void init(Context context) {
        synchronized (pending) {
            pending.reset();
        }
    }

    public void setUseSimpleHead(String uin, boolean useSimpleHead) {
        if (useSimpleHead) {
            simpleHeadUins.add(uin);
        } else {
            simpleHeadUins.remove(uin);
        }
    }

    public void onReceData(byte[] data) {
        synchronized (pending) {
            // New bytes are appended to whatever an earlier call left, and the whole buffer is
            // scanned from its start.
            pending.write(data, 0, data.length);
            byte[] all = pending.toByteArray();
            int pos = 0;
            while (all.length - pos >= 4) {
                int length = ((all[pos] & 0xff) << 24) | ((all[pos + 1] & 0xff) << 16) | ((all[pos + 2] & 0xff) << 8)
                        | (all[pos + 3] & 0xff);
                // A length below 4 can't cover its own field, and one over the limit is refused;
                // either way every buffered byte is dropped.
                if (length < 4 || length > maxPackageSize) {
                    pending.reset();
                    onInvalidData(length);
                    return;
                }
                // An incomplete frame waits for more data: 40 buffered bytes holding a 33-byte
                // frame dispatch that frame, then 7 bytes whose length says 31 stop here and are
                // kept.
                if (all.length - pos < length) {
                    break;
                }
                byte[] frame = new byte[length];
                System.arraycopy(all, pos, frame, 0, length);
                pos += length;
                try {
                    // onResponse runs under the buffer lock, so frames arrive in stream order and
                    // other calls wait.
                    onResponse(decodeFrame(frame));
                } catch (IOException e) {
                    pending.reset();
                    onInvalidData(length);
                    return;
                }
            }
            pending.reset();
            pending.write(all, pos, all.length - pos);
        }
    }

    public void onConnClose() {
        synchronized (pending) {
            // Drops bytes of the closed connection so they aren't joined to the next connection's
            // data.
            pending.reset();
        }
    }

    public abstract void onResponse(Object response);

    public abstract void onInvalidSign();

    public abstract void onInvalidData(int dataSize);
}
