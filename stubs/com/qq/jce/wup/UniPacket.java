package com.qq.jce.wup;

import com.qq.taf.jce.JceStruct;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the outside request packet: servant, function, request id and named values,
 * encoded with JceStruct's tagged format.
 */
public class UniPacket {
    private String servantName = "";
    private String funcName = "";
    private int requestId;
    private String encodeName = "UTF-8";
    private HashMap values = new HashMap();

    public UniPacket() {
    }

    /**
     * The flag is ignored in this stub; in the public library true switches the packet to version
     * 3 encoding.
     */
    public UniPacket(boolean useVersion3) {
    }

    public void setServantName(String servantName) {
        this.servantName = servantName;
    }

    public String getServantName() {
        return servantName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public String getFuncName() {
        return funcName;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }

    /**
     * Stored but never read here, since encode always writes UTF-8; the public UniPacket encodes
     * its strings with this charset.
     */
    public void setEncodeName(String encodeName) {
        this.encodeName = encodeName;
    }

    public <T> void put(String name, T value) {
        values.put(name, value);
    }

    public Object get(String name) {
        return values.get(name);
    }

    /** The value under name, or null when there is none. */
    public <T> T getByClass(String name, T prototype) {
        Object value = values.get(name);
        if (value != null && !prototype.getClass().isInstance(value)) {
            throw new ObjectCreateException(new ClassCastException(name + " is " + value.getClass()));
        }
        return (T) value;
    }

    public Set getKeySet() {
        return values.keySet();
    }

    public byte[] encode() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(servantName);
            out.writeUTF(funcName);
            out.writeInt(requestId);
            out.writeInt(values.size());
            for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                out.writeUTF((String) e.getKey());
                JceStruct.writeValue(out, e.getValue());
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void decode(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            servantName = in.readUTF();
            funcName = in.readUTF();
            requestId = in.readInt();
            values.clear();
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                String name = in.readUTF();
                values.put(name, JceStruct.readValue(in));
            }
        } catch (IOException e) {
            throw new ObjectCreateException(e);
        }
    }
}
