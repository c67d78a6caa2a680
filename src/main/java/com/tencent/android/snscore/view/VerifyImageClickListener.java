package com.tencent.android.snscore.view;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.tencent.android.snscore.Domain;
import com.tencent.android.snscore.OpenSns;
import com.tencent.qphone.base.util.LoginHelper;

class VerifyImageClickListener implements View.OnClickListener {

    VerifyImageClickListener(LoginVerifyManager manager, ImageView verifyImageView,
                             ImageView progressIconView, LoginHelper loginhelper) {
        this.owner = manager;
        verifyImage = verifyImageView;
        progressIcon = progressIconView;
        loginHelper = loginhelper;
    }

    @Override
    public final void onClick(View v) {
        /** 隐藏验证码*/
    	verifyImage.setVisibility(View.INVISIBLE);
        /** 显示刷新框*/
    	progressIcon.setVisibility(View.VISIBLE);
        // The image is hidden and the spinner shown before the request, since ProgressHandler
        // animates only while the icon is visible.
        try {
            loginHelper.referLoginVerifyCode((new StringBuilder())
                    .append(OpenSns.currUinPwd.uin).toString(), 3000);
        } catch (Exception e) {
            if (Domain.isDebug)
                Log.e("OpenAndSdk", "referLoginVerifyCode Error", e);
            // no new code is coming: the old image stays and can be tapped again
            verifyImage.setVisibility(View.VISIBLE);
            progressIcon.setVisibility(View.INVISIBLE);
        }
        // A handler keeps the dialog passed here, so a new dialog gets a new one. Message 0
        // starts or restarts its loop.
        if (owner.progressHandler == null || owner.progressHandler.dialog != owner.verifyDialog)
            owner.progressHandler = new ProgressHandler(owner.verifyDialog);
        owner.progressHandler.sendEmptyMessage(0);
    }

    final LoginVerifyManager owner;
    final ImageView verifyImage;
    final ImageView progressIcon;
    final LoginHelper loginHelper;
}
