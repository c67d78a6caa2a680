/*
 * Carries one reply or push from the SSO codec or from a service back to listeners, and crosses
 * processes as a Parcelable. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must change together. Success depends only on resultCode.
 * setBusinessFail sets resultCode, the business code and the text together, and wupBuffer holds
 * the raw UniPacket body for the listener to decode.
 */
package com.tencent.qphone.base.remote;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * A reply or push. resultCode 1000 means success; otherwise resultCode and businessFailCode say
 * what failed.
 */
public class FromServiceMsg implements Parcelable {
    public static final Parcelable.Creator<FromServiceMsg> CREATOR = new FromServiceMsgCreator();

    public int appId;
    public Bundle extraData = new Bundle();
    /**
     * Starts at the success value, so a message that nothing marks as failed counts as a success.
     */
    public int resultCode = 1000;
    public String serviceCmd;
    public String uin;
    private int requestId;
    private int requestSsoSeq;
    private int businessFailCode;
    private String businessFailMsg = "";
    private byte[] wupBuffer;
    /**
     * Written with writeMap, so its values must be types a Parcel can write.
     */
    private HashMap attributes = new HashMap();

    public FromServiceMsg(int appId, int requestId, String uin, String serviceCmd) {
        this.appId = appId;
        this.requestId = requestId;
        // The request id doubles as the sso seq until setRequestSsoSeq changes it;
        // CodecWarpper.decodeFrame relies on this to put the frame's seq into both.
        this.requestSsoSeq = requestId;
        this.uin = uin;
        this.serviceCmd = serviceCmd;
    }

    public FromServiceMsg(String uin, String serviceCmd) {
        this(0, 0, uin, serviceCmd);
    }

    public FromServiceMsg(Parcel in) {
        appId = in.readInt();
        resultCode = in.readInt();
        serviceCmd = in.readString();
        uin = in.readString();
        requestId = in.readInt();
        requestSsoSeq = in.readInt();
        businessFailCode = in.readInt();
        businessFailMsg = in.readString();
        wupBuffer = in.createByteArray();
        // This class's loader lets the Bundle and the map rebuild any custom Parcelable values
        // they hold.
        extraData = in.readBundle(getClass().getClassLoader());
        attributes = in.readHashMap(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(appId);
        out.writeInt(resultCode);
        out.writeString(serviceCmd);
        out.writeString(uin);
        out.writeInt(requestId);
        out.writeInt(requestSsoSeq);
        out.writeInt(businessFailCode);
        out.writeString(businessFailMsg);
        out.writeByteArray(wupBuffer);
        out.writeBundle(extraData);
        out.writeMap(attributes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isSuccess() {
        return resultCode == 1000;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setMsgResult(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setMsgSuccess() {
        resultCode = 1000;
    }

    public void setBusinessFail(int code) {
        // One code goes into both resultCode and businessFailCode, and the current message is
        // kept; code 5, for example, makes isSuccess false and getBusinessFailCode return 5.
        setBusinessFail(code, code, businessFailMsg);
    }

    /**
     * A resultCode of 1000 still counts as success, whatever businessCode says.
     */
    public void setBusinessFail(int resultCode, int businessCode, String msg) {
        this.resultCode = resultCode;
        this.businessFailCode = businessCode;
        this.businessFailMsg = msg;
    }

    public int getBusinessFailCode() {
        return businessFailCode;
    }

    public String getBusinessFailMsg() {
        return businessFailMsg;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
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

    public void setServiceCmd(String serviceCmd) {
        this.serviceCmd = serviceCmd;
    }

    public String getUin() {
        return uin;
    }

    public int getAppId() {
        return appId;
    }

    public byte[] getWupBuffer() {
        return wupBuffer;
    }

    public void putWupBuffer(byte[] wupBuffer) {
        this.wupBuffer = wupBuffer;
    }

    public void addAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    @Override
    public String toString() {
        return "FromServiceMsg seq:" + requestSsoSeq + " uin:" + uin + " cmd:" + serviceCmd + " code:" + resultCode
                + " businessCode:" + businessFailCode + " msg:" + businessFailMsg;
    }
}
