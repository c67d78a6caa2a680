/*
 * Works like the login result handler, but with no update, or when an update is declined, it
 * forwards the parsed result through sendLoginResult. A what of 1 or 3 sends the failure
 * broadcast. A what of 2 parses the result string and stores the url and mode on the owner.
 */
package oicq.wtlogin_sdk_demo;

import android.os.Handler;
import android.os.Message;

import com.tencent.android.snscore.R;
import com.tencent.android.snscore.ParamStore;
import com.tencent.android.snscore.common.SnsUtils;

final class LoginTokenHandler
	extends Handler
{
	final Login owner;
	
	public LoginTokenHandler(Login owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		// Any other what value is ignored.
		default: 
			return;
		case 3: 
		case 1: 
			this.owner.sendFailBroadcast();
			break;
		case 2: 
			ParamStore loginResult = SnsUtils.parseLoginResult((String) msg.obj);
			this.owner.dismissLoadingDialog();
			
			this.owner.downloadUrl = loginResult.getValue("durl");
			
			this.owner.updateMode = loginResult.getValue("update_mode");
			// The update is offered only when the url is non-empty and contains "apk" or "APK".
			if ((SnsUtils.isEmpty(this.owner.downloadUrl)) || ((!this.owner.downloadUrl.contains("apk")) && (!this.owner.downloadUrl.contains("APK"))))
			{
				this.owner.sendLoginResult(loginResult);
			}
			else
			{
				// the download url may carry the package size after '&'
				String[] parts = this.owner.downloadUrl.split("&");
				
				if (parts != null)
				{
					// For example, "x.apk&3M" gives the url "x.apk" and the size "3M", which is
					// appended to the dialog message.
					this.owner.downloadUrl = parts[0];
					if (parts.length > 1) {
						this.owner.downloadSize = parts[1];
					}
				}
				// Passing false makes a declined update forward the parsed loginResult.
				SnsUtils.createDialog(this.owner, this.owner.getString(R.string.download_logger_title), this.owner.getString(R.string.download_logger_msg) + this.owner.downloadSize, this.owner.getString(R.string.download_logger_confirm), new UpdateConfirmListener(this.owner), this.owner.getString(R.string.download_logger_cancel), new UpdateCancelListener(this.owner, false, loginResult));
			}
		}
	}
}
