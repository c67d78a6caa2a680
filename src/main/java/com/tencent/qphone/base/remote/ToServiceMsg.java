/*
 * Describes one outgoing request: target service, uin, command, UniPacket body and delivery
 * settings, plus the listener that should get the reply. As a Parcelable it crosses processes.
 * writeToParcel and the Parcel constructor share one field order, ending with the listener's
 * binder, so the receiving side can call the listener back.
 */
package com.tencent.qphone.base.remote;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request to the SSO server or to another app's kernel service. An empty service name sends
 * it through this process's own queue.
 */
public class ToServiceMsg implements Parcelable {
    public static final Parcelable.Creator<ToServiceMsg> CREATOR = new ToServiceMsgCreator();

    /**
     * Sent as its binder; on the receiving side it becomes a proxy when the listener lives in
     * another process.
     */
    public IBaseActionListener actionListener;
    public Bundle extraData = new Bundle();
    public String serviceCmd;
    public String serviceName;
    public String uin;
    private int appId;
    private int requestId;
    /**
     * Stays -1 until setRequestSsoSeq gives the request its sso seq.
     */
    private int requestSsoSeq = -1;
    /**
     * Reply timeout in milliseconds; 30 seconds unless setTimeout changes it.
     */
    private long timeout = 30000L;
    private boolean needCallback = true;
    /**
     * Stays 0 unless the four-argument constructor sets it; it is written to the Parcel but left
     * out of toString.
     */
    private byte type;
    private byte[] wupBuffer;

    public ToServiceMsg(String serviceName, String uin, String serviceCmd) {
        this.serviceName = serviceName;
        this.uin = uin;
        this.serviceCmd = serviceCmd;
    }

    public ToServiceMsg(String serviceName, String uin, byte type, String serviceCmd) {
        this(serviceName, uin, serviceCmd);
        this.type = type;
    }

    /**
     * A received message keeps the appId, ids and timeout the sender set, because nothing is
     * recomputed here.
     */
    public ToServiceMsg(Parcel in) {
        serviceName = in.readString();
        uin = in.readString();
        serviceCmd = in.readString();
        appId = in.readInt();
        requestId = in.readInt();
        requestSsoSeq = in.readInt();
        timeout = in.readLong();
        needCallback = in.readInt() != 0;
        type = in.readByte();
        wupBuffer = in.createByteArray();
        extraData = in.readBundle(getClass().getClassLoader());
        // Stub.asInterface returns the local object in the same process and a proxy otherwise; the
        // null binder written for a missing listener comes back as null.
        actionListener = IBaseActionListener.Stub.asInterface(in.readStrongBinder());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(serviceName);
        out.writeString(uin);
        out.writeString(serviceCmd);
        out.writeInt(appId);
        out.writeInt(requestId);
        out.writeInt(requestSsoSeq);
        out.writeLong(timeout);
        out.writeInt(needCallback ? 1 : 0);
        out.writeByte(type);
        out.writeByteArray(wupBuffer);
        out.writeBundle(extraData);
        out.writeStrongBinder(actionListener == null ? null : actionListener.asBinder());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getDestServiceId() {
        return serviceName;
    }

    public Bundle getExtraData() {
        return extraData;
    }

    public int getRequestId() {
        return requestId;
    }

    public int getRequestSsoSeq() {
        return requestSsoSeq;
    }

    public void setRequestSsoSeq(int requestSsoSeq) {
        this.requestSsoSeq = requestSsoSeq;
    }

    public String getServiceCmd() {
        return serviceCmd;
    }

    public String getUin() {
        return uin;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public byte[] getWupBuffer() {
        return wupBuffer;
    }

    public void putWupBuffer(byte[] wupBuffer) {
        this.wupBuffer = wupBuffer;
    }

    public boolean isNeedCallback() {
        return needCallback;
    }

    public void setNeedCallback(boolean needCallback) {
        this.needCallback = needCallback;
    }

    @Override
    public String toString() {
        return "ToServiceMsg seq:" + requestSsoSeq + " appId:" + appId + " uin:" + uin + " cmd:" + serviceCmd
                + " service:" + serviceName + " timeout:" + timeout;
    }
}
