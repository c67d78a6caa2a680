/*
 * Returns fresh random bytes from one shared SecureRandom; a length of 0 gives an empty array, and
 * a negative length throws NegativeArraySizeException.
 */
package com.tencent.qphone.base.kernel;

import java.security.SecureRandom;

public class RandomBytes {
    private static final SecureRandom random = new SecureRandom();

    public static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }
}
