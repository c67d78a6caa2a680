package com.qq.taf.jce;

/**
 * Stand-in for the outside library's hex helper.
 */
public class HexUtil {
    public static String bytes2HexStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
