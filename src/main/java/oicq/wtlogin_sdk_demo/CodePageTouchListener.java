package oicq.wtlogin_sdk_demo;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.android.snscore.R;

final class CodePageTouchListener
implements View.OnTouchListener
{
	final CodePage page;
	
	CodePageTouchListener(CodePage paramLogin)
	{
		this.page = paramLogin;
	}
	
	@Override
	public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
	{
		int i = paramView.getId();
		switch (paramMotionEvent.getAction())
		{
		default: 
			break;
		case 1: 
			if (i == R.id.refresh) {
				this.page.refreshText.setTextColor(this.page.getResources().getColor(R.color.blue));
			}
			break;
		case 0: 
			if (i == R.id.refresh) {
				this.page.refreshText.setTextColor(this.page.getResources().getColor(R.color.textFocus));
			}
			break;
		}
		return false;
	}
}
