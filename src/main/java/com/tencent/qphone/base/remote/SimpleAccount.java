/*
 * Holds an account's uin, sid, login flag and a string-to-string attribute map that travels as one
 * encoded string. The constructor parses that string by the same '&' and '=' rules that
 * toStoreString writes. The Parcel form is just the three fields plus toStoreString, so the
 * attributes survive a trip between processes.
 */
package com.tencent.qphone.base.remote;

import android.os.Parcel;
import android.os.Parcelable;
import android.net.Uri;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * What callers see of a logged-in account: uin, session id, login state and named attributes.
 */
public class SimpleAccount implements Parcelable {
    public static final Parcelable.Creator CREATOR = new SimpleAccountCreator();

    private String uin;
    private String sid;
    private boolean logined;
    private HashMap attributes = new HashMap();

    public SimpleAccount(String uin, String sid, boolean logined, String storeString) {
        this.uin = uin;
        this.sid = sid;
        this.logined = logined;
        if (storeString != null && storeString.length() > 0) {
            for (String pair : storeString.split("&")) {
                int eq = pair.indexOf('=');
                // Pairs without '=' or with an empty key are skipped, and a repeated key keeps its
                // last value.
                if (eq > 0) {
                    attributes.put(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
                }
            }
        }
    }

    public SimpleAccount(Parcel in) {
        // Java evaluates these arguments left to right, so the reads match the order writeToParcel
        // writes in.
        this(in.readString(), in.readString(), in.readInt() != 0, in.readString());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uin);
        out.writeString(sid);
        out.writeInt(logined ? 1 : 0);
        out.writeString(toStoreString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUin() {
        return uin;
    }

    public String getSid() {
        return sid;
    }

    public boolean isLogined() {
        return logined;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getAttribute(String key) {
        return (String) attributes.get(key);
    }

    /**
     * The attributes as "key=value" pairs joined by '&', each part URL-encoded.
     */
    public String toStoreString() {
        StringBuilder sb = new StringBuilder();
        for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            if (sb.length() > 0) {
                sb.append('&');
            }
            // HashMap order is not fixed, so the text may differ between calls while still parsing
            // back to the same map; the pair "a b" = "x&y" is written as a%20b=x%26y.
            sb.append(Uri.encode((String) entry.getKey())).append('=').append(Uri.encode((String) entry.getValue()));
        }
        return sb.toString();
    }
}
