/*
 * Gives the register and find-password texts on Login press feedback: the focus color on touch
 * down and white on touch up. Other views are ignored.
 */
package oicq.wtlogin_sdk_demo;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.android.snscore.R;

final class LoginTouchListener
implements View.OnTouchListener
{
	final Login owner;
	
	LoginTouchListener(Login owner)
	{
		this.owner = owner;
	}
	
  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    int id = view.getId();
    switch (event.getAction())
    {
    case MotionEvent.ACTION_UP: 
      if (id == R.id.reg) {
          owner.registerText.setTextColor(owner.getResources().getColor(R.color.white));
      } else if (id == R.id.findPswd) {
          owner.findPasswordText.setTextColor(owner.getResources().getColor(R.color.white));
      }
      break;
    case MotionEvent.ACTION_DOWN: 
      if (id == R.id.reg)
      {
        owner.registerText.setTextColor(owner.getResources().getColor(R.color.textFocus));
      }
      else if (id == R.id.findPswd)
      {
        owner.findPasswordText.setTextColor(owner.getResources().getColor(R.color.textFocus));
      }
      break;
    }
    // Returning false leaves the event unconsumed, so the views still get their normal click
    // handling.
    return false;
  }
}
