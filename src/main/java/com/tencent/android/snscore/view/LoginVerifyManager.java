/*
 * Shows and refreshes the verification-code dialog during login. One shared instance holds the
 * dialog and a ProgressHandler. showVerifyDialog creates the dialog when none exists; if it is not
 * showing, the call clears the input, attaches the OK, cancel and image listeners with the given
 * LoginHelper, sets the decoded code image and shows the dialog. A call made while the dialog is
 * showing only swaps in the new image and hides the progress icon. The OK and cancel listeners set
 * verifyDialog to null, so the next call builds a new dialog. setContext supplies the static
 * appContext that the cancel listener starts LoginActivity from.
 */
package com.tencent.android.snscore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.android.snscore.Domain;
import com.tencent.android.snscore.OpenSns;
import com.tencent.android.snscore.R;
import com.tencent.android.snscore.widget.CustomToast;
import com.tencent.android.snscore.widget.LoginDialog;
import com.tencent.qphone.base.util.LoginHelper;

/**
 * 验证码Dialog管理器
 */
public final class LoginVerifyManager {

    /**
     * Created when the class loads, so getInstance returns this same object.
     */
    private static LoginVerifyManager instance = new LoginVerifyManager();
    private Context context;
    static Context appContext;
    LoginDialog verifyDialog;
    private boolean hasPendingVerify;
    /**
     * One shared toast is reused, so repeated tips replace its text instead of queuing new toasts.
     */
    public static Toast toast = null;
    ProgressHandler progressHandler;

    public LoginVerifyManager() {
        context = null;
        verifyDialog = null;
        hasPendingVerify = false;
        progressHandler = null;
    }
    
    /**
     * 获取LoginVerifyManager实例
     */
    public static LoginVerifyManager getInstance() {
        if (instance == null) {
            instance = new LoginVerifyManager();
        }
        return instance;
    }

	/**
	 * 显示提示信息
	 */
	public static void showTips(String sTip) {
		// A null tip is ignored. Any exception from creating or showing the toast is caught and
		// only logged in debug builds.
		if (sTip != null) {
			try {
				if (toast != null) {
					toast.setText(sTip);
					toast.setDuration(Toast.LENGTH_SHORT);
				} else {
					toast = CustomToast.createToast(OpenSns.mContext, sTip);
				}
				toast.show();
			} catch (Exception e) {
				String log = "on showTipsMSG exception, msg:" + e.getMessage();
				if (Domain.isDebug)
					Log.e("OpenAndSdk", log);
			}
		}
	}
	
	/**
     * 设置用于跳转登录界面的Context
     */
    public final void setContext(Context context) {
        appContext = context;
        // Only the static appContext is kept; showVerifyDialog takes its own context as a
        // parameter.
        this.context = null;
    }

    /**
     * 验证码更新处理方法
     * 
     * @param gateIco
     *            验证码图片
     * @param helper
     *            登录工具类
     */
    public final void showVerifyDialog(Context context, byte gateIco[],
                                 LoginHelper helper) {
        // Limits the typed code to 16 characters.
        InputFilter inputFilter[] = new InputFilter[1];
        inputFilter[0] = new android.text.InputFilter.LengthFilter(16);
        // The dialog is built once and kept until the OK or cancel listener dismisses it and sets
        // this field to null.
        if (this.verifyDialog == null) {
            this.verifyDialog = new LoginDialog(context);
            this.verifyDialog.setBackButton((Button) this.verifyDialog.findViewById(R.id.login_verify_cancel_btn));
        }
        // A dialog that is already showing only gets its picture swapped and its progress icon
        // hidden, so typed text and listeners stay as they are.
        if (this.verifyDialog.isShowing()) {
            // 隐藏刷新框、显示验证码
            if (verifyDialog != null && verifyDialog.isShowing()) {
                ImageView verifyImage = (ImageView) verifyDialog.findViewById(R.id.login_verify_img);
                verifyImage.setVisibility(View.VISIBLE);
                ImageView progressIcon = (ImageView) verifyDialog
                        .findViewById(R.id.progress_icon);
                progressIcon.setVisibility(View.INVISIBLE);
                String log = ">>==updateVerifyDialog progress_icon visibility= " 
                	+ progressIcon.getVisibility();
                if (Domain.isDebug) {
                    Log.d("OpenAndSdk", log);
                }
                if (gateIco != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(gateIco, 0,
                                                                  gateIco.length);
                    // This branch reads the density from appContext, so setContext must have been
                    // called before.
                    float density = appContext.getResources()
                            .getDisplayMetrics().density;
                    // The target size is 400 by 160 scaled by density/3: at density 3 that is 400
                    // by 160 px, and at density 1.5 it is 200 by 80 px.
                    int width = (int) ((density * 400F) / 3F);
                    int height = (int) ((density * 160F) / 3F);
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height,
                                                       false);
                    // 缩放结果可能就是原图，此时不能回收
                    if (scaledBitmap != bitmap) {
                        bitmap.recycle();
                    }
                    verifyImage.setImageBitmap(scaledBitmap);
                }
            }
        } else {
			// A new or hidden dialog is reset: the text is cleared and limited, and the listeners
			// are rebuilt so they use the current helper.
			EditText editText = (EditText) this.verifyDialog
					.findViewById(R.id.login_verify_edittext);
			editText.setFilters(inputFilter);
			editText.setText("");
            this.verifyDialog.setTitle(R.string.sVerifyTitle);
            this.verifyDialog.findViewById(R.id.login_verify_ok_btn)
                    .setOnClickListener(new VerifyOkClickListener(this, helper));
            Button verifyCancelBtn = (Button) this.verifyDialog
                    .findViewById(R.id.login_verify_cancel_btn);
            verifyCancelBtn
                    .setOnClickListener(new VerifyCancelClickListener(this));
            this.verifyDialog.setBackButton(verifyCancelBtn);
            ImageView verifyImage = (ImageView) this.verifyDialog
                    .findViewById(R.id.login_verify_img);
            verifyImage.setVisibility(View.VISIBLE);
            ImageView progressIcon = (ImageView) this.verifyDialog
                    .findViewById(R.id.progress_icon);
            progressIcon.setVisibility(View.INVISIBLE);
            verifyImage.setOnClickListener(new VerifyImageClickListener(this,
                    verifyImage, progressIcon, helper));
            if (gateIco != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(gateIco, 0,
                                                              gateIco.length);
                // Unlike the showing branch, this one takes the density from the context argument.
                float density = context.getResources()
                        .getDisplayMetrics().density;
                int width = (int) ((density * 400F) / 3F);
                int height = (int) ((density * 160F) / 3F);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                // 缩放结果可能就是原图，此时不能回收
                if (scaledBitmap != bitmap) {
                    bitmap.recycle();
                }
                verifyImage.setImageBitmap(scaledBitmap);
            }
            this.verifyDialog.show();
        }
    }

    /**
     * 获取验证码Dialog
     * 
     * @return 验证码Dialog
     */
    public final LoginDialog getVerifyDialog() {
        // Returns null after OK or cancel has closed the dialog, until showVerifyDialog builds a
        // new one.
        return this.verifyDialog;
    }
}
