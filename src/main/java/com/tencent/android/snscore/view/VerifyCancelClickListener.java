/*
 * Cancels verification. It dismisses the manager's dialog and sets it to null, so the next
 * showVerifyDialog builds a new one, then starts LoginActivity with CLEAR_TOP from appContext and
 * finishes that context, which must be an Activity.
 */
package com.tencent.android.snscore.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class VerifyCancelClickListener implements View.OnClickListener {

    VerifyCancelClickListener(LoginVerifyManager manager) {
        owner = manager;
    }

    @Override
    public final void onClick(View v) {
        owner.verifyDialog.dismiss();
        owner.verifyDialog = null;
        // 返回登录界面
        Intent intent = new Intent(LoginVerifyManager.appContext, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        LoginVerifyManager.appContext.startActivity(intent);
        ((Activity) LoginVerifyManager.appContext).finish();
    }

    final LoginVerifyManager owner;
}
