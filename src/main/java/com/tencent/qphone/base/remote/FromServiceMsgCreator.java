/*
 * Rebuilds FromServiceMsg instances from a Parcel through the class's Parcel constructor, and
 * sizes arrays for the Parcelable framework.
 */
package com.tencent.qphone.base.remote;

import android.os.Parcel;
import android.os.Parcelable;

final class FromServiceMsgCreator implements Parcelable.Creator {
    @Override
    public FromServiceMsg createFromParcel(Parcel source) {
        return new FromServiceMsg(source);
    }

    @Override
    public FromServiceMsg[] newArray(int size) {
        return new FromServiceMsg[size];
    }
}
