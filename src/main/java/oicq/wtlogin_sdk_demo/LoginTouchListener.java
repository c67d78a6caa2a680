package oicq.wtlogin_sdk_demo;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.android.snscore.R;

final class LoginTouchListener
implements View.OnTouchListener
{
	final Login owner;
	
	LoginTouchListener(Login paramLogin)
	{
		this.owner = paramLogin;
	}
	
  @Override
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    int i = paramView.getId();
    switch (paramMotionEvent.getAction())
    {
    case 1: 
      if (i == R.id.reg) {
          owner.registerText.setTextColor(owner.getResources().getColor(R.color.white));
      } else if (i == R.id.findPswd) {
          owner.findPasswordText.setTextColor(owner.getResources().getColor(R.color.white));
      }
      break;
    case 0: 
      if (i == R.id.reg)
      {
        owner.registerText.setTextColor(owner.getResources().getColor(R.color.textFocus));
      }
      else if (i == R.id.findPswd)
      {
        owner.findPasswordText.setTextColor(owner.getResources().getColor(R.color.textFocus));
      }
      break;
    }
    return false;
  }
}
