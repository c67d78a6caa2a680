/*
 * Passes encryption and decryption straight through to TeaCipher and adds no behaviour of its own.
 */
package com.tencent.qphone.base.util;

/**
 * The kernel's public face of TeaCipher.
 */
public class Cryptor extends TeaCipher {
    @Override
    public byte[] encrypt(byte[] data, byte[] key) {
        return super.encrypt(data, key);
    }

    @Override
    public byte[] decrypt(byte[] data, byte[] key) {
        return super.decrypt(data, key);
    }
}
