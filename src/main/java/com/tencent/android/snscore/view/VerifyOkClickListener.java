package com.tencent.android.snscore.view;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.tencent.android.snscore.Domain;
import com.tencent.android.snscore.OpenSns;
import com.tencent.android.snscore.R;
import com.tencent.qphone.base.util.LoginHelper;

class VerifyOkClickListener implements View.OnClickListener {

    VerifyOkClickListener(LoginVerifyManager manager, LoginHelper loginhelper) {
        this.owner = manager;
        helper = loginhelper;
    }

    @Override
    public final void onClick(View v) {
        // The field is looked up before the dialog is dismissed and nulled; its text is read
        // afterwards from the same view object.
        EditText editText = (EditText) owner.verifyDialog.findViewById(R.id.login_verify_edittext);
        owner.verifyDialog.dismiss();
        // Nulling the field makes the next showVerifyDialog build a fresh dialog.
        owner.verifyDialog = null;
        OpenSns.verifyState = 1;
        try {
            // The uin is sent as a string. A failure is logged in debug builds and returns to the
            // login screen; nothing is retried.
            helper.sendLoginVerifyCode((new StringBuilder())
                    .append(OpenSns.currUinPwd.uin).toString(), editText.getText().toString(), 3000);
        } catch (Exception e) {
            if (Domain.isDebug)
                Log.e("OpenAndSdk", "sendLoginVerifyCode Error", e);
            // nothing was sent: back to the login screen instead of waiting
            LoginVerifyManager.appContext.startActivity(new Intent(LoginVerifyManager.appContext,
                    LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            ((Activity) LoginVerifyManager.appContext).finish();
        }
    }

    final LoginVerifyManager owner;
    final LoginHelper helper;
}
