/*
 * Rebuilds SimpleAccount instances from a Parcel through the class's Parcel constructor, and sizes
 * arrays for the Parcelable framework.
 */
package com.tencent.qphone.base.remote;

import android.os.Parcel;
import android.os.Parcelable;

final class SimpleAccountCreator implements Parcelable.Creator {
    @Override
    public SimpleAccount createFromParcel(Parcel source) {
        return new SimpleAccount(source);
    }

    @Override
    public SimpleAccount[] newArray(int size) {
        return new SimpleAccount[size];
    }
}
