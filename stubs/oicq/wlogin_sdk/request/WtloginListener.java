package oicq.wlogin_sdk.request;

/**
 * Stand-in for the login SDK's callbacks; each does nothing unless overridden. ret 0 is success,
 * 2 asks for a picture code, -1000 means the network failed, anything else is an error whose
 * text GetLastErrMsg gives.
 */
public class WtloginListener {
    public void OnGetStWithPasswd(String account, long appid, int sigFlags, long sigMap, String passwd,
            WUserSigInfo sig, int ret) {
    }

    public void OnGetStWithoutPasswd(String account, long srcAppid, long dstAppid, int sigFlags, long sigMap,
            WUserSigInfo sig, int ret) {
    }

    public void OnRefreshPictureData(String account, byte[] picture, int ret) {
    }

    public void OnCheckPictureAndGetSt(String account, byte[] code, WUserSigInfo sig, int ret) {
    }
}
