package com.tencent.qphone.base.remote;

import android.os.Parcel;
import android.os.Parcelable;

final class FromServiceMsgCreator implements Parcelable.Creator {
    @Override
    public FromServiceMsg createFromParcel(Parcel paramParcel) {
        return new FromServiceMsg(paramParcel);
    }

    @Override
    public FromServiceMsg[] newArray(int paramInt) {
        return new FromServiceMsg[paramInt];
    }
}
