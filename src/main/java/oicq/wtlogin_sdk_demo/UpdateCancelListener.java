/*
 * Handles declining an update offer. When the update mode is "must", it reports the refusal, shows
 * a toast and stops, so login does not go on. Otherwise it forwards either the base login result
 * or the stored parsed result, as chosen by the flag from the handler that built it.
 */
package oicq.wtlogin_sdk_demo;

import android.content.DialogInterface;

import com.tencent.android.snscore.R;
import com.tencent.android.snscore.ParamStore;
import com.tencent.android.snscore.SnsClient;
import com.tencent.android.snscore.common.CommConfig;
import com.tencent.android.snscore.common.SnsUtils;

final class UpdateCancelListener
	implements DialogInterface.OnClickListener
	{
		final Login owner;
		
	    // true: broadcast the login string, false: broadcast the token result
	    private final boolean useLoginString;
	    private final ParamStore loginResult;
	    
	    UpdateCancelListener(Login owner, boolean useLoginString, ParamStore loginResult)
	    {
	    	this.owner = owner;
	        this.useLoginString = useLoginString;
	        this.loginResult = loginResult;
	    }
		
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// equalsIgnoreCase also accepts "MUST" and returns false when updateMode is null.
			if ("must".equalsIgnoreCase(this.owner.updateMode))
		        {
			          // The report value is the code mapped for "update_no" followed by
			          // "&update_no".
			          SnsClient.getInstance().reportInfo("update", CommConfig.gReportMapCode.get("update_no") + "&update_no");
			          SnsUtils.showToast(this.owner, this.owner.getString(R.string.download_must_update));
			          return;
			        }
			        
			    	if(!useLoginString) {
			    		this.owner.sendLoginResult(this.loginResult);
			    	} else {
			    	    this.owner.sendBaseLoginResult();
			    	}
		}
	}
