package com.tencent.qphone.base.remote;

import android.os.Parcel;
import android.os.Parcelable;

final class SimpleAccountCreator implements Parcelable.Creator {
    @Override
    public SimpleAccount createFromParcel(Parcel paramParcel) {
        return new SimpleAccount(paramParcel);
    }

    @Override
    public SimpleAccount[] newArray(int paramInt) {
        return new SimpleAccount[paramInt];
    }
}
