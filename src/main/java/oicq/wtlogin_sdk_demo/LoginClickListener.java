/*
 * Handles the Login screen's account-list toggle and its login button. A login press checks that
 * the account and password are not blank and shows a single reused spinner dialog. It then starts
 * a ticket request through the shared login manager, using a saved password signature, a
 * passwordless request or the typed password.
 */
package oicq.wtlogin_sdk_demo;

import android.app.ProgressDialog;
import android.view.View;

import com.tencent.android.snscore.R;

import oicq.wlogin_sdk.request.WUserSigInfo;

final class LoginClickListener
implements View.OnClickListener
{
	final Login owner;
	
  LoginClickListener(Login owner)
  {
	  this.owner = owner;
  }
  
  @Override
  public final void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.acc_list_button: 
      // A null accountPopup is taken to mean the list is hidden, so a press opens it; otherwise
      // the press closes it.
      if (this.owner.accountPopup == null) {
      	this.owner.showAccountList();
          return;
      }
      this.owner.hideAccountList();
      break;
      
    case R.id.login: 
      String loginAccount = this.owner.accountInput.getText().toString();
      String loginPassword = this.owner.passwordInput.getText().toString();
      // trim makes an entry of only spaces count as empty.
      if ("".equals(loginAccount.trim()))
      {
    	  Login.showAlertDialog(this.owner, "您都还没有输帐号!");
        return;
      }
      if ("".equals(loginPassword.trim()))
      {
        Login.showAlertDialog(this.owner, "不输密码不给登录!");
        return;
      }
       // The dialog is built once and kept on the owner, so later presses reuse it.
       if (this.owner.loadingDialog == null)
       {
    	   this.owner.loadingDialog = new ProgressDialog(this.owner);
    	   this.owner.loadingDialog.setMessage(this.owner.getString(R.string.login_loading));
    	   this.owner.loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
       }
      
       // Checking isShowing keeps repeated taps from showing the dialog again.
       if(!this.owner.loadingDialog.isShowing()) {
    	   this.owner.loadingDialog.show();
       }
      
      WUserSigInfo sigInfo = new WUserSigInfo();
      
      if (Login.wtloginManager.IsNeedLoginWithPasswd(loginAccount, Login.appId))
      {
        sigInfo._userPasswdSig = Login.wtloginManager.GetA1ByAccount(loginAccount, Login.appId);
        if (sigInfo._userPasswdSig != null){
      	Login.wtloginManager.GetStWithPasswd(loginAccount, Login.appId, "", sigInfo, 0); // the saved signature replaces the password
        } else
        	Login.wtloginManager.GetStWithPasswd(loginAccount,
        			Login.appId, loginPassword, sigInfo, 0);
      } else{
      	
      	// the placeholder password means the saved login is reused
      	if(loginPassword.equals("123456")){
      		// Here the same appId is passed as both the source and the target app.
      		Login.wtloginManager.GetStWithoutPasswd(loginAccount,
      				Login.appId, Login.appId, sigInfo, 0);
      	} else {
      		Login.wtloginManager.GetStWithPasswd(loginAccount,
      				Login.appId,
      			 	loginPassword,
                      sigInfo, 0);
      	}
        
      }
    }
    return;
  }
}
