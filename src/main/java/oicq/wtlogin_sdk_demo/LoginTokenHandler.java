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
	
	public LoginTokenHandler(Login paramLogin)
	{
		this.owner = paramLogin;
	}
	
	@Override
	public final void handleMessage(Message paramMessage)
	{
		switch (paramMessage.what)
		{
		default: 
			return;
		case 3: 
		case 1: 
			this.owner.sendFailBroadcast();
			break;
		case 2: 
			ParamStore localParamStore = SnsUtils.parseLoginResult((String)paramMessage.obj);
			this.owner.dismissLoadingDialog();
			
			this.owner.downloadUrl = ((String)localParamStore.getValue("durl"));
			
			this.owner.updateMode = ((String)localParamStore.getValue("update_mode"));
			if ((SnsUtils.isEmpty(this.owner.downloadUrl)) || ((!this.owner.downloadUrl.contains("apk")) && (!this.owner.downloadUrl.contains("APK"))))
			{
				this.owner.sendLoginResult(localParamStore);
			}
			else
			{
				// the download url may carry the package size after '&'
				String[] arrayOfString = this.owner.downloadUrl.split("&");
				
				if (arrayOfString != null)
				{
					this.owner.downloadUrl = arrayOfString[0];
					if (arrayOfString.length > 1) {
						this.owner.downloadSize = arrayOfString[1];
					}
				}
				SnsUtils.createDialog(this.owner, this.owner.getString(R.string.download_logger_title), this.owner.getString(R.string.download_logger_msg) + this.owner.downloadSize, this.owner.getString(R.string.download_logger_confirm), new UpdateConfirmListener(this.owner), this.owner.getString(R.string.download_logger_cancel), new UpdateCancelListener(this.owner, false, localParamStore));
			}
		}
	}
}
