package com.qq.taf.jce;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside struct library: a struct is its public fields, written with a type
 * tag each (null, int, long, byte, short, boolean, string, bytes, list, map, struct by class
 * name).
 */
public abstract class JceStruct {
    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            writeValue(new DataOutputStream(bytes), this);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object fromByteArray(byte[] data) throws IOException {
        return readValue(new DataInputStream(new ByteArrayInputStream(data)));
    }

    public static void writeValue(DataOutputStream out, Object v) throws IOException {
        if (v == null) {
            out.writeByte(0);
        } else if (v instanceof Integer) {
            out.writeByte(1);
            out.writeInt((Integer) v);
        } else if (v instanceof Long) {
            out.writeByte(2);
            out.writeLong((Long) v);
        } else if (v instanceof Byte) {
            out.writeByte(3);
            out.writeByte((Byte) v);
        } else if (v instanceof Short) {
            out.writeByte(4);
            out.writeShort((Short) v);
        } else if (v instanceof Boolean) {
            out.writeByte(5);
            out.writeBoolean((Boolean) v);
        } else if (v instanceof String) {
            out.writeByte(6);
            byte[] b = ((String) v).getBytes("UTF-8");
            out.writeInt(b.length);
            out.write(b);
        } else if (v instanceof byte[]) {
            out.writeByte(7);
            out.writeInt(((byte[]) v).length);
            out.write((byte[]) v);
        } else if (v instanceof List) {
            out.writeByte(8);
            out.writeInt(((List) v).size());
            for (Object o : (List) v) {
                writeValue(out, o);
            }
        } else if (v instanceof Map) {
            out.writeByte(9);
            out.writeInt(((Map) v).size());
            for (Iterator it = ((Map) v).entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                writeValue(out, e.getKey());
                writeValue(out, e.getValue());
            }
        } else if (v instanceof JceStruct) {
            // Here a struct is written by reflection over its public non-static fields, keyed by
            // class and field name; the public JceStruct has each subclass implement writeTo and
            // readFrom with numbered tags, so these bytes do not follow the library's wire format.
            out.writeByte(10);
            out.writeUTF(v.getClass().getName());
            List<Field> fields = fields(v.getClass());
            out.writeInt(fields.size());
            for (Field f : fields) {
                out.writeUTF(f.getName());
                try {
                    writeValue(out, f.get(v));
                } catch (IllegalAccessException e) {
                    throw new IOException(e);
                }
            }
        } else {
            throw new IOException("cannot write " + v.getClass());
        }
    }

    public static Object readValue(DataInputStream in) throws IOException {
        int tag = in.readByte();
        switch (tag) {
            case 0:
                return null;
            case 1:
                return in.readInt();
            case 2:
                return in.readLong();
            case 3:
                return in.readByte();
            case 4:
                return in.readShort();
            case 5:
                return in.readBoolean();
            case 6: {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                return new String(b, "UTF-8");
            }
            case 7: {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                return b;
            }
            case 8: {
                int n = in.readInt();
                ArrayList list = new ArrayList();
                for (int i = 0; i < n; i++) {
                    list.add(readValue(in));
                }
                return list;
            }
            case 9: {
                int n = in.readInt();
                HashMap map = new HashMap();
                for (int i = 0; i < n; i++) {
                    Object k = readValue(in);
                    map.put(k, readValue(in));
                }
                return map;
            }
            case 10: {
                String name = in.readUTF();
                try {
                    Object struct = Class.forName(name).getDeclaredConstructor().newInstance();
                    int n = in.readInt();
                    for (int i = 0; i < n; i++) {
                        Field f = struct.getClass().getField(in.readUTF());
                        f.set(struct, readValue(in));
                    }
                    return struct;
                } catch (ReflectiveOperationException e) {
                    throw new IOException(e);
                }
            }
            default:
                throw new IOException("bad tag " + tag);
        }
    }

    private static List<Field> fields(Class c) {
        List<Field> list = new ArrayList<Field>();
        for (Field f : c.getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                list.add(f);
            }
        }
        return list;
    }
}
