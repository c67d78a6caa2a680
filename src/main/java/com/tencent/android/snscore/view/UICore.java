/*
 * Shows the app's toasts, alert dialogs, an ongoing "running in background" notification and the
 * login verify-code dialog. One shared instance keeps the context given to setCurContext, the
 * background-run flag, the verify dialog and its spinner handler. updateVerifyDialog and
 * cancelVerfyDialog read the static context, so setCurContext must be called first, with an
 * Activity. The verify dialog's buttons call LoginHelper to send or refresh the code.
 * updateVerifyDialog swaps in a new image while the dialog is showing, and VerifyProgressHandle
 * spins the progress icon by re-posting itself every 100 ms until the icon is hidden or the dialog
 * closes.
 */
package com.tencent.android.snscore.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.android.snscore.OpenSns;
import com.tencent.android.snscore.R;
import com.tencent.android.snscore.common.ComUtil;
import com.tencent.android.snscore.common.Logger;
import com.tencent.android.snscore.widget.QqDialog;
import com.tencent.android.snscore.widget.CustomToast;
import com.tencent.qphone.base.util.LoginHelper;

public class UICore {
	/**
	 * Created when the class loads, so getInstance returns this same object on every call.
	 */
	private static UICore ins = new UICore();//单例的实现
	/**
	 * The same id is used to post and to cancel, so cancelInBackground removes exactly the
	 * notification goToBackground posted.
	 */
	private static final int NOTIFICATION_BACKRUN_ID = 0x01;
	/**
	 * One toast is reused, so a new message replaces the text of the one on screen instead of
	 * queueing another toast.
	 */
	public static Toast toast = null;
	
	
	/**
	 * True while the background notification is posted; it stops a second post and makes cancel a
	 * no-op when nothing is posted.
	 */
	private boolean mIsBackRun = false;
	/**
	 * Static and shared across callers; the last setCurContext wins.
	 */
	private static Context context;
	private Context preContext;
	
	
	
	static public UICore getInstance(){
		if(ins == null){
			ins = new UICore();
		}
		return ins;
	}
	/**
	 * The cancel path casts this context to Activity, so pass an Activity here.
	 */
	public void setCurContext(Context ctx){
		
		context = ctx;
		preContext = null;
	}
	
	/**
	 * 提示消息
	 * @param msg
	 */
	public static void showTipsMSG(final String msg)
	{
		// A null message shows nothing.
		if (null != msg) 
		{
			try {
				// Reuse resets text and duration. The first toast is built from OpenSns.mContext,
				// not from the caller's context.
				if (null != toast) {	
					toast.setText(msg);
					toast.setDuration(Toast.LENGTH_SHORT);
				} else {
					toast = CustomToast.createToast(OpenSns.mContext, msg);
				}
				toast.show();

			} catch(Exception e) {
				Logger.error("on showTipsMSG exception, msg:"+e.getMessage());
			}
		}
	}
	
	
	private QqDialog verifyDialog;
	private VerifyProgressHandle progressHandle;
	public QqDialog getVerifydialog() {
		return verifyDialog;
	}
	/**
	 * 暂时应用退到后台
	 * @param mActivity
	 */
	public void goToBackground(Activity mActivity){
		if (mActivity == null) {
			return;
		}
		
		// Calls made while the flag is already set post nothing, so at most one notification
		// exists.
		if (mIsBackRun == false){
			Resources res = mActivity.getResources();
			Notification notification = new Notification(R.drawable.icon, 
					res.getString(R.string.notification_ticker), 
					System.currentTimeMillis());
			
			// The notification reuses the activity's own launch intent, so tapping it opens that
			// activity again.
			Intent intent = mActivity.getIntent();
			intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			PendingIntent contentIntent = PendingIntent.getActivity(mActivity, 0, intent, 0);
			// An ongoing notification cannot be swiped away, so only cancelInBackground removes
			// it.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.setLatestEventInfo(mActivity, 
					res.getString(R.string.notification_title), 
					res.getString(R.string.notification_content),
					contentIntent);
			NotificationManager mNotificationManager = (NotificationManager) mActivity
								.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(NOTIFICATION_BACKRUN_ID, notification);
			mIsBackRun = true;
		}	
		
	}
	
	/**
	 * 将应用从后台拿回前台运行
	 * @param mActivity
	 */
	public void cancelInBackground(Activity mActivity){
		// When nothing was posted this does nothing and never touches the activity.
		if (mIsBackRun == true){
			NotificationManager mNotificationManager = (NotificationManager) mActivity
									.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(NOTIFICATION_BACKRUN_ID);
			mIsBackRun = false;		
		}
	}
	
	/**
	 * 系统提示框函数
	 * @param context
	 * @param strTitle
	 * @param strMessage
	 * @param strPositive
	 * @param posListener
	 * @param strNegative
	 * @param negListener
	 */
	public static void showAlertDialog(final Context context, final String strTitle, 
								final String strMessage, final String strPositive, 
								final View.OnClickListener posListener, final String strNegative,
								final View.OnClickListener negListener) {
		try {
			QqDialog alertDialog = new QqDialog(context, strTitle, 0, strMessage, strPositive, strNegative);
		
			// Listeners are attached after show(); any exception is logged and no dialog is
			// reported to the caller.
			alertDialog.show();
			alertDialog.setOkListener(posListener);
			alertDialog.setCancelListener(negListener);
		} catch (Exception e) {
			Logger.error("on showAlertDialog excepton,msg:"+e.getMessage());
		}
	}
	
	
	public static void showDestroyOtherAppDialog(final Context context,final Handler handler){
		try {
			OpenSns qqHome = OpenSns.getInstance();
			String curAppName = qqHome.getCurAppName();
			// The current app name from OpenSns is put into the formatted message.
			String msg = String.format(context.getString(R.string.app_running_dialog_msg),curAppName);
			
			new AlertDialog.Builder(context)
			 .setIcon(android.R.drawable.ic_dialog_alert)
			 .setTitle(R.string.app_running_dialog_title)
			 .setMessage(msg)
			 .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {//退出按钮
			     @Override
			     public void onClick(DialogInterface dialog, int i) {
			    	// Confirming sends the destroy action first and then message 0 to the caller's
			    	// handler. The negative button only closes the dialog.
			    	ComUtil.sendAppDetroyAction(); 
			    	handler.sendEmptyMessage(0);
			     }
			 })
			 .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			 	 public void onClick(DialogInterface dialog, int i) {
			 	}
			 })
			 .show(); 
		} catch(Exception e) {
			Logger.error("on showDestroyOtherAppDialog,Msg:"+e.getMessage());
		}
	}
	
	
	/**
	 * 返回取消更新弹出框
	 * @param context
	 * @param handler
	 */
	public void showUpdateCancelDialog(final Context context, final Handler handler) {
		try {
			final QqDialog errorDialog = new QqDialog(context,  
					context.getString(R.string.app_name), 1,context.getString(R.string.dialog_exit_message),
					context.getString(R.string.ok),context.getString(R.string.cancel));
			errorDialog.show();
			
			/* 确认 */
			errorDialog.setOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The caller's handler receives message 25 only on confirm; cancel just
					// dismisses.
					handler.sendEmptyMessage(25);
					errorDialog.dismiss();
				}

			});
			/* 取消 */
			errorDialog.setCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					errorDialog.dismiss();
				}

			});
		} catch (Exception e) {
		    Logger.error("on showUpdateCancelDialog,msg:"+e.getMessage());
		}
	}
	
	/**
	 * 文件下载出错,并显示错误提示,显示后执行finish
	 * @param message
	 */
	public void showFileDownloadErrorAndFinish(final Context context,String message) {
		try {
			final QqDialog sdCardErrorDialog = new QqDialog(context,  
					context.getResources().getString(R.string.app_name), 1,message,
					context.getResources().getString(R.string.ok),null);
			// The OK button is registered as the back-equivalent button.
			Button reback = (Button) sdCardErrorDialog.findViewById(R.id.qq_dialog_ok_btn_id);
			sdCardErrorDialog.setBackEquivalentBtn(reback);
			sdCardErrorDialog.setOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Activity) context).finish();
					sdCardErrorDialog.dismiss();
				}
			});
			sdCardErrorDialog.show();
		} catch (Exception e) {
			Logger.error("on showFileDownloadErrorAndFinish exception, msg:"+e.getMessage());
		}
	}
	
	/** 应用消息 */
	public void showMessageDialog(final Context context,String title){
		try {
			final QqDialog msgDialog = new QqDialog(context,  
					context.getResources().getString(R.string.app_name), 1,title,
					context.getResources().getString(R.string.ok),null);
			// The OK button is registered as the back-equivalent button; OK only dismisses.
			Button reback = (Button) msgDialog.findViewById(R.id.qq_dialog_ok_btn_id);
			msgDialog.setBackEquivalentBtn(reback);
			msgDialog.setOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					msgDialog.dismiss();
				}
			});
			msgDialog.show();
		} catch (Exception e) {
			Logger.error("on showMessageDialog, msg:"+e.getMessage());
		}
	}
	/**
	 * 验证码对话框
	 * @param bmpdata 验证码图片数据
	 */
	public void showVerifyDialog(final Context context,final byte[] bmpdata,final LoginHelper loginHelper) {
		InputFilter[] filters = new InputFilter[1];
        // The typed code is limited to 16 characters.
        filters[0] = new InputFilter.LengthFilter(16); // Max number of length of characters

        // The dialog is built lazily and kept until OK or cancel sets the field to null, so the
        // next call builds a fresh one.
        if(verifyDialog == null){
        	verifyDialog = new QqDialog(context, R.layout.login_verify_code_view, R.id.login_verify_edittext);
        	verifyDialog.setBackEquivalentBtn((Button)verifyDialog.findViewById(R.id.login_verify_cancel_btn));
        }
        
        // If the dialog is already up, only the image is refreshed and no listeners are rewired.
        if(verifyDialog.isShowing()){
        	updateVerifyDialog(bmpdata);
        }
        else {
        	EditText et = (EditText) verifyDialog.findViewById(R.id.login_verify_edittext);
        	et.setFilters(filters);
        	et.setText("");
        	verifyDialog.setTitle(R.string.sVerifyTitle);
        	verifyDialog.findViewById(R.id.login_verify_ok_btn).setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
        			EditText et = (EditText) verifyDialog.findViewById(R.id.login_verify_edittext);
        			verifyDialog.dismiss();
        			// The field is cleared before the send, so a new showVerifyDialog call during
        			// the send builds a new dialog.
        			verifyDialog = null;
        			
        			// 	 设置验证码上传标记
        			OpenSns.verifyState = 1;
        			try {
        				// The local et is read after dismiss; it still holds the typed text.
        				loginHelper.sendLoginVerifyCode(String.valueOf(OpenSns.currUinPwd.uin), et.getText().toString(), 3000);
					} catch (Exception e) {
						Logger.error("OpenAndSdk", "sendLoginVerifyCode Error", e);
						// nothing was sent: back to the login screen instead of waiting
						cancelVerfyDialog();
					}
        		}
        	});
        	Button cancelBtn = (Button) verifyDialog.findViewById(R.id.login_verify_cancel_btn);
        	cancelBtn.setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
        			// Cancel drops the dialog and goes back to the login screen through
        			// cancelVerfyDialog.
        			verifyDialog.dismiss();
        			verifyDialog = null;
        			cancelVerfyDialog();
        		}
        	});
        	verifyDialog.setBackEquivalentBtn(cancelBtn);

        	final ImageView verifyImage = ((ImageView)verifyDialog.findViewById(R.id.login_verify_img));
        	verifyImage.setVisibility(View.VISIBLE);
        	final ImageView progressView = ((ImageView)verifyDialog.findViewById(R.id.progress_icon));
        	progressView.setVisibility(View.INVISIBLE);
        	verifyImage.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			// The image is hidden and the spinner shown while a new code is requested;
        			// updateVerifyDialog flips them back.
        			verifyImage.setVisibility(View.INVISIBLE);
        			progressView.setVisibility(View.VISIBLE);
        			try {
        				loginHelper.referLoginVerifyCode(String.valueOf(OpenSns.currUinPwd.uin), 3000);
					} catch (Exception e) {
						Logger.error("OpenAndSdk", "referLoginVerifyCode Error", e);
						// no new code is coming: the old image stays and can be tapped again
						verifyImage.setVisibility(View.VISIBLE);
						progressView.setVisibility(View.INVISIBLE);
					}
        			if(progressHandle == null || progressHandle.mDialog != UICore.this.verifyDialog) {
        				// A handler keeps the dialog it was built with, so a new dialog gets a new one.
        				progressHandle = new VerifyProgressHandle(UICore.this.verifyDialog);
        			}
        			// Starts the spinner loop; the handler clears pending message 0 first, so
        			// repeated taps do not stack loops.
        			progressHandle.sendEmptyMessage(0);
        		}
        	});
        	if(bmpdata != null){
        		Bitmap bitmap = BitmapFactory.decodeByteArray(bmpdata, 0, bmpdata.length);
        		
        		float densityDpi =context.getResources().getDisplayMetrics().density;
        		// The image is sized in dp as 400/3 by 160/3. At density 1.5 that is (int)200.0 =
        		// 200 by (int)80.0 = 80; at density 2.0 it is 266 by 106 after truncation.
        		int w = (int)(densityDpi * 400 / 3);
        		int h = (int)(densityDpi * 160 / 3);
        		
        		// Passing false turns off bilinear filtering while scaling.
        		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
        		
        		// The decoded original is recycled once the scaled copy exists; only the copy is
        		// shown. A picture already at that size comes back as the same object and stays.
        		if (scaledBitmap != bitmap) {
        			bitmap.recycle();
        		}
        		
        		verifyImage.setImageBitmap(scaledBitmap);
        	}

        	verifyDialog.show();

        }

	}
	/**
	 * 更新验证码对话框
	 * @param bmpdata
	 */
	public void updateVerifyDialog(final byte[] bmpdata){
        // An image that arrives after the dialog is closed or cleared is dropped.
        if(verifyDialog == null || !verifyDialog.isShowing())
            return;
		final ImageView verifyImage = ((ImageView)verifyDialog.findViewById(R.id.login_verify_img));
    	verifyImage.setVisibility(View.VISIBLE);
       	final ImageView progressView = ((ImageView)verifyDialog.findViewById(R.id.progress_icon));
    	// Hiding the progress icon also ends the handler loop at its next tick, which resets the
    	// level to 0.
    	progressView.setVisibility(View.INVISIBLE);
    	Logger.debug("OpenAndSdk", ">>==updateVerifyDialog progress_icon visibility= " + progressView.getVisibility());
        if (bmpdata != null)
        {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bmpdata, 0, bmpdata.length);
            
            // Unlike showVerifyDialog, this uses the static context from setCurContext.
            float densityDpi =context.getResources().getDisplayMetrics().density;
            int w = (int)(densityDpi * 400 / 3);
            int h = (int)(densityDpi * 160 / 3);
            
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
            
            if (scaledBitmap != bitmap) {
                bitmap.recycle();
            }
            
            verifyImage.setImageBitmap(scaledBitmap);
        }
    }


	
	private void cancelVerfyDialog() {
		Intent intent = new Intent(context, LoginActivity.class);
		// CLEAR_TOP removes activities above LoginActivity if it is already in the task; the
		// current context is then finished as an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		((Activity) context).finish();
		
	}
	/**
	 * Spins the progress icon by raising its background drawable's level in steps and re-posting
	 * message 0 to itself.
	 */
	private static class VerifyProgressHandle extends Handler {
		private QqDialog mDialog = null;
		/**
		 * Kept across ticks so the animation continues where it was; reset to 0 when the loop
		 * stops.
		 */
		private int level = 0;
		/**
		 * Drawable levels run from 0 to 10000.
		 */
		private static final float MAX_LEVEL = 10000; //must be synced with the android sdk				

		public VerifyProgressHandle(QqDialog dlg) {
			mDialog = dlg;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Clearing queued message 0 keeps one loop running even when several starts were sent.
			removeMessages(0);
			if (mDialog == null) {
				return;
			}
			// With steps of 500 every 100 ms, a full cycle takes 20 ticks, about 2 seconds. 10000
			// is kept because the test is strict; the next tick gives 10500 - 10000 = 500.
			level += 500;
			if (level > MAX_LEVEL) {
				level -= MAX_LEVEL;
			}
			ImageView process = (ImageView) (mDialog.findViewById(R.id.progress_icon));
			 Logger.debug("OpenAndSdk", "progress_icon visibility= " + process.getVisibility());
			// The loop goes on only while the dialog shows and the icon is visible; otherwise it
			// stops without re-posting.
			if (mDialog.isShowing() && process.getVisibility() == View.VISIBLE) {
				Logger.debug("OpenAndSdk",  "progress_icon running, level = " + level);
				process.getBackground().setLevel(level);
				sendEmptyMessageDelayed(0, 100);
			} else {
				level = 0;
			}
		}
	}
}
