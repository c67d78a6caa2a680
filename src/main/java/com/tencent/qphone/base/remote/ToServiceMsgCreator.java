package com.tencent.qphone.base.remote;

import android.os.Parcel;
import android.os.Parcelable;

final class ToServiceMsgCreator implements Parcelable.Creator {
    @Override
    public ToServiceMsg createFromParcel(Parcel paramParcel) {
        return new ToServiceMsg(paramParcel);
    }

    @Override
    public ToServiceMsg[] newArray(int paramInt) {
        return new ToServiceMsg[paramInt];
    }
}
