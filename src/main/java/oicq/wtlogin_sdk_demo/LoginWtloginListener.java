/*
 * Receives the login manager's ticket callbacks for Login. Success passes the signature and
 * account to onLoginSuccess. With a password, ret 2 plus picture data opens CodePage for a typed
 * check. A result of -1000 shows a network alert, and any other code shows the manager's last
 * error message; both close the spinner.
 */
package oicq.wtlogin_sdk_demo;

import android.content.Intent;
import android.os.Bundle;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginListener;

final class LoginWtloginListener
extends WtloginListener
{
	final Login owner;
	
	LoginWtloginListener(Login owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void OnGetStWithPasswd(String account, long appid, int sigFlags, long sigMap, String passwd, WUserSigInfo sig, int ret)
	{
		if (ret == 2)
		{
			byte[] bytesPicture = Login.wtloginManager.GetPictureData(account);
			// When ret is 2 but no picture data comes back, nothing is done and the spinner stays
			// open.
			if (bytesPicture != null)
			{
				Intent intent = new Intent();
				intent.setClass(this.owner, CodePage.class);
				Bundle bundle = new Bundle();
				bundle.putByteArray("CODE", bytesPicture);
				bundle.putString("ACCOUNT", account);
				intent.putExtras(bundle);
				// Request code 2 lets Login match the result coming back from CodePage.
				this.owner.startActivityForResult(intent, 2);
				this.owner.dismissLoadingDialog();
			}
		}
		else if (ret == 0)
		{
			this.owner.onLoginSuccess(sig, account);
		} else	if (ret == -1000)
		{
			Login.showAlertDialog(this.owner, "是不是网络不通啊？");
			this.owner.dismissLoadingDialog();
		}
		
		else { 
			Login.showAlertDialog(this.owner, Login.wtloginManager.GetLastErrMsg());
			this.owner.dismissLoadingDialog();
		}
	}
	
	  @Override
	  public final void OnGetStWithoutPasswd(String uin, long dwSrcAppid, long dwDstAppid, int sigFlags, long dwMainSigMap, WUserSigInfo userSig, int result)
	{
		// Same handling as the password callback, but without the picture-check case.
		if (result == 0)
		{
			this.owner.onLoginSuccess(userSig, uin);
		} else if (result == -1000)
		{
			Login.showAlertDialog(this.owner, "是不是网络不通啊？");
			this.owner.dismissLoadingDialog();
		} else
		{
			
			Login.showAlertDialog(this.owner, Login.wtloginManager.GetLastErrMsg());
			this.owner.dismissLoadingDialog();
		}
	}
}
