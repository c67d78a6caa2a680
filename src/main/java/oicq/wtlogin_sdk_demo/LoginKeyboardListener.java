package oicq.wtlogin_sdk_demo;

import com.tencent.android.snscore.view.KeyboardChangeListener;

final class LoginKeyboardListener
implements KeyboardChangeListener
{
	final Login owner;
	
	LoginKeyboardListener(Login paramLogin)
	{
		this.owner = paramLogin;
	}
	
	@Override
	public final void onKeyboardChanged()
	{
		this.owner.hideAccountList();
	}
}
