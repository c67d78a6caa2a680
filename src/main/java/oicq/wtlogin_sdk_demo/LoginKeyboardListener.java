/*
 * Hides Login's account drop-down list each time the keyboard changes.
 */
package oicq.wtlogin_sdk_demo;

import com.tencent.android.snscore.view.KeyboardChangeListener;

final class LoginKeyboardListener
implements KeyboardChangeListener
{
	final Login owner;
	
	LoginKeyboardListener(Login owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onKeyboardChanged()
	{
		this.owner.hideAccountList();
	}
}
