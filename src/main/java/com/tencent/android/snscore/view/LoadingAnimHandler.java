/*
 * Animates the logining image by raising its background drawable level each tick and reposting
 * itself every 100 ms while the frame is shown; once hidden, the loop stops for good.
 */
package com.tencent.android.snscore.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.android.snscore.R;

final class LoadingAnimHandler extends Handler{
    private int progress = 0;
    private View animView = null;
    
    public LoadingAnimHandler(View loginFrame) {
    	animView = loginFrame;
	}
    
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(this.animView == null )
			return ;
		// Steps of 500 wrap past the maximum level 10000, e.g. 10000 to 10500 to 500, so one cycle
		// is 20 ticks.
		progress = progress + 500;
		if(progress > 10000){
			progress -= 10000;
		}
		if(this.animView.isShown()){
			View img = (this.animView).findViewById(R.id.logining_anim_imgview);
			img.getBackground().setLevel(progress);
			this.sendEmptyMessageDelayed(0, 100);
		}
	}
}
