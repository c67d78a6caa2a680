/*
 * Application that publishes itself as SnsClient.appContext at startup and reports Domain.msfAppid
 * as its app id.
 */
package com.tencent.android.snscore;

import com.tencent.qphone.base.util.BaseApplication;

public class LoginApplication extends BaseApplication {
    public void onCreate() {
        super.onCreate();
        SnsClient.appContext = this;
    }

    @Override
    public int getAppid() {
        return Domain.msfAppid;
    }
}
