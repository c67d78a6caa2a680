package com.tencent.android.snscore;

import android.app.Application;

public class LoginApplication extends Application {
    public void onCreate() {
        super.onCreate();
        AppState.application = this;
    }
}
