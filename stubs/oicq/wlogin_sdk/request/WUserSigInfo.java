package oicq.wlogin_sdk.request;

/**
 * Stand-in for the login SDK's ticket holder.
 */
public class WUserSigInfo {
    public byte[] _userPasswdSig;
    public byte[] _userSt_Key;
    public byte[] _userStSig;
    public byte[] _sKey;
    public byte[] _vkey;
}
