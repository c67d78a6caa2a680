/*
 * Receives the SDK's picture-code results for CodePage. A refreshed picture is decoded into its
 * image view, and a failed refresh or a finished check closes the page. The return code becomes
 * the activity result, and the account goes in the ACCOUNT extra.
 */
package oicq.wtlogin_sdk_demo;

import android.content.Intent;
import android.graphics.BitmapFactory;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginListener;

/**
 * The picture check's results: a new picture is shown; a passed check hands the tickets to Login
 * and returns the SDK's code with the account.
 */
final class CodeWtloginListener
extends WtloginListener
{
	final CodePage page;

	CodeWtloginListener(CodePage page)
	{
		this.page = page;
	}

	@Override
	public final void OnRefreshPictureData(String account, byte[] picture, int ret)
	{
		if (ret == 0)
		{
			showPicture(picture);
		}
		else
		{
			finishWith(ret, account);
		}
	}

	@Override
	public final void OnCheckPictureAndGetSt(String account, byte[] code, WUserSigInfo sig, int ret)
	{
		// Return 2 keeps the page open: the input is cleared, the SDK's current picture is shown,
		// and its last error message pops up.
		if (ret == 2)
		{
			this.page.codeInput.setText("");
			showPicture(Login.wtloginManager.GetPictureData(account));
			Login.showAlertDialog(this.page, Login.wtloginManager.GetLastErrMsg());
			return;
		}
		if (ret == 0)
		{
			// The tickets are stored only on success; any other code still closes the page.
			Login.pendingSigInfo = sig;
		}
		finishWith(ret, account);
	}

	private void showPicture(byte[] picture)
	{
		this.page.codeImage.setImageBitmap(BitmapFactory.decodeByteArray(picture, 0, picture.length));
	}

	private void finishWith(int ret, String account)
	{
		Intent intent = new Intent();
		intent.putExtra("ACCOUNT", account);
		this.page.setResult(ret, intent);
		this.page.finish();
	}
}
