package oicq.wtlogin_sdk_demo;

import com.tencent.android.snscore.view.ViewAction;

final class KeyboardChangeListener
implements ViewAction
{
	final Login owner;
	
	KeyboardChangeListener(Login paramLogin)
	{
		this.owner = paramLogin;
	}
	
	@Override
	public final void perform()
	{
		this.owner.hideAccountList();
	}
}
