/*
 * Dialog button handler that only closes the dialog it was pressed in.
 */
package oicq.wtlogin_sdk_demo;

import android.content.DialogInterface;

final class DismissClickListener
implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
