/*
 * Rebuilds ToServiceMsg instances from a Parcel through the class's Parcel constructor, and sizes
 * arrays for the Parcelable framework.
 */
package com.tencent.qphone.base.remote;

import android.os.Parcel;
import android.os.Parcelable;

final class ToServiceMsgCreator implements Parcelable.Creator {
    @Override
    public ToServiceMsg createFromParcel(Parcel source) {
        return new ToServiceMsg(source);
    }

    @Override
    public ToServiceMsg[] newArray(int size) {
        return new ToServiceMsg[size];
    }
}
