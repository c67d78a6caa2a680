/*
 * Gives the refresh text on CodePage press feedback: the focus color on touch down and blue again
 * on touch up, only for the refresh view.
 */
package oicq.wtlogin_sdk_demo;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.android.snscore.R;

final class CodePageTouchListener
implements View.OnTouchListener
{
	final CodePage page;
	
	CodePageTouchListener(CodePage page)
	{
		this.page = page;
	}
	
	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		int id = view.getId();
		switch (event.getAction())
		{
		default: 
			break;
		case MotionEvent.ACTION_UP: 
			if (id == R.id.refresh) {
				this.page.refreshText.setTextColor(this.page.getResources().getColor(R.color.blue));
			}
			break;
		case MotionEvent.ACTION_DOWN: 
			if (id == R.id.refresh) {
				this.page.refreshText.setTextColor(this.page.getResources().getColor(R.color.textFocus));
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the click listener on the same view
		// still gets its click.
		return false;
	}
}
