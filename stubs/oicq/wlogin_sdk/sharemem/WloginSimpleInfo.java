package oicq.wlogin_sdk.sharemem;

/**
 * Stand-in for the login SDK's basic user info.
 */
public class WloginSimpleInfo {
    public long _uin;
    public byte[] _nick = new byte[0];
}
