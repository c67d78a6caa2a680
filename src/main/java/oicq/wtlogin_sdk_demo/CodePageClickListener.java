/*
 * Handles clicks on CodePage. The refresh view asks the shared login manager for a new picture for
 * the page's account. The code button submits the typed text as the answer to the picture check.
 */
package oicq.wtlogin_sdk_demo;

import android.view.View;

import com.tencent.android.snscore.R;

import oicq.wlogin_sdk.request.WUserSigInfo;

final class CodePageClickListener
implements View.OnClickListener
{
	final CodePage page;
	
	CodePageClickListener(CodePage page)
	{
		this.page = page;
	}
	
	@Override
	public final void onClick(View view)
	{
		switch (view.getId())
		{
	case R.id.refresh: 
		Login.wtloginManager.RefreshPictureData(this.page.account, 0);
        break;
      case R.id.btnCode:
          WUserSigInfo userSigInfo = new WUserSigInfo();
          String code = this.page.codeInput.getText().toString();
          // The typed text is passed as bytes in the platform default charset, together with a
          // new, empty WUserSigInfo.
          Login.wtloginManager.CheckPictureAndGetSt(this.page.account, code.getBytes(), userSigInfo, 0);
          break;
      }
	}
}
