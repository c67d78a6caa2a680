/*
 * Rebuilds AppUpdateInfo objects from a Parcel through the class's Parcel constructor, and
 * allocates typed arrays when Parcelable data is unmarshalled.
 */
package com.tencent.qphone.base.remote;

import android.os.Parcel;
import android.os.Parcelable;

final class AppUpdateInfoCreator implements Parcelable.Creator {
    @Override
    public AppUpdateInfo createFromParcel(Parcel paramParcel) {
        return new AppUpdateInfo(paramParcel);
    }

    @Override
    public AppUpdateInfo[] newArray(int paramInt) {
        return new AppUpdateInfo[paramInt];
    }
}
