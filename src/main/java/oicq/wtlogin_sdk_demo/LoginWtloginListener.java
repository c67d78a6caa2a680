package oicq.wtlogin_sdk_demo;

import android.content.Intent;
import android.os.Bundle;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginListener;

final class LoginWtloginListener
extends WtloginListener
{
	final Login owner;
	
	LoginWtloginListener(Login paramLogin)
	{
		this.owner = paramLogin;
	}
	
	@Override
	public final void OnGetStWithPasswd(String paramString1, long paramLong1, int paramInt, long paramLong2, String paramString2, WUserSigInfo paramWUserSigInfo, int paramInt2)
	{
		int i = paramInt2;
		if (i == 2)
		{
			byte[] bytesPicture = Login.wtloginManager.GetPictureData(paramString1);
			if (bytesPicture != null)
			{
				Intent localIntent = new Intent();
				localIntent.setClass(this.owner, CodePage.class);
				Bundle localBundle = new Bundle();
				localBundle.putByteArray("CODE", bytesPicture);
				localBundle.putString("ACCOUNT", paramString1);
				localIntent.putExtras(localBundle);
				this.owner.startActivityForResult(localIntent, 2);
				this.owner.dismissLoadingDialog();
			}
		}
		else if (i == 0)
		{
			this.owner.onLoginSuccess(paramWUserSigInfo, paramString1);
		} else	if (i == -1000)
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
		int result2 = result;
		if (result2 == 0)
		{
			this.owner.onLoginSuccess(userSig, uin);
		} else if (result2 == -1000)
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
