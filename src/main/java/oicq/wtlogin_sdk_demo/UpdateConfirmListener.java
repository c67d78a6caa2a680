/*
 * When an update is accepted, opens the owner's download url, already stripped of its size part,
 * then reports the acceptance with the update_yes code and tag.
 */
package oicq.wtlogin_sdk_demo;

import android.content.DialogInterface;

import com.tencent.android.snscore.SnsClient;
import com.tencent.android.snscore.common.CommConfig;
import com.tencent.android.snscore.common.SnsUtils;

final class UpdateConfirmListener
	implements DialogInterface.OnClickListener
	{
		final Login owner;
		
		UpdateConfirmListener(Login owner)
		{
			this.owner = owner;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			SnsUtils.openUrl(this.owner, this.owner.downloadUrl);
			
			SnsClient.getInstance().reportInfo("update", CommConfig.gReportMapCode.get("update_yes") + "&update_yes");
		}
	}
