package oicq.wlogin_sdk.tools;

/**
 * Stand-in for the login SDK's MD5 helper: lower-case hex.
 */
public class MD5 {
    public static String toMD5(String text) {
        return com.tencent.qphone.base.util.MD5.toMD5(text).toLowerCase();
    }
}
