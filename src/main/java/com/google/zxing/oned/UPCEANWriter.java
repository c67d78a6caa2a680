/*
 * Turns the 0/1 module array returned by a subclass's encode(String) into a BitMatrix of the
 * requested size. The public encode methods validate the input. renderBitMatrix then scales each
 * module to a whole number of pixels, centres the code horizontally and draws every 1 as a
 * full-height bar. fillPattern is a helper for writing run-length bar patterns into such a module
 * array.
 */
package com.google.zxing.oned;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public abstract class UPCEANWriter implements Writer {
    public abstract byte[] encode(String contents);

    /**
     * Writes runs of alternating colour starting at pos and returns how many entries it wrote; for
     * example, pattern {1, 1, 2} starting with colour 1 writes 1, 0, 1, 1 and returns 4. Any
     * startColor other than 0 or 1 throws.
     */
    protected static int fillPattern(byte[] output, int pos, int[] pattern, int startColor) {
        if (startColor == 0 || startColor == 1) {
            int numAdded = 0;
            byte color = (byte) startColor;
            for (int i = 0; i < pattern.length; i++) {
                for (int j = 0; j < pattern[i]; j++) {
                    output[pos] = color;
                    pos++;
                    numAdded++;
                }
                color ^= 1;
            }
            return numAdded;
        }
        throw new IllegalArgumentException("startColor must be either 0 or 1, but got: " + startColor);
    }

    private static BitMatrix renderBitMatrix(byte[] code, int width, int height) {
        int inputWidth = code.length;
        // Adds margin equal to twice the start/end pattern length. With a 95-module code and a
        // 3-entry pattern, fullWidth is 101, so width 300 gives multiple 2 and leftPadding (300 -
        // 190) / 2 = 55.
        int fullWidth = (UPCEANReader.START_END_PATTERN.length << 1) + inputWidth;
        int outputWidth = Math.max(width, fullWidth);
        // A requested size below the minimum is raised to it, so a 0 x 0 request yields one pixel
        // row that is fullWidth columns wide, with multiple 1.
        int outputHeight = Math.max(1, height);
        int multiple = outputWidth / fullWidth;
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        int inputX = 0;
        int outputX = leftPadding;
        while (inputX < inputWidth) {
            if (code[inputX] == 1) {
                output.setRegion(outputX, 0, multiple, outputHeight);
            }
            inputX++;
            outputX += multiple;
        }
        return output;
    }

    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        return encode(contents, format, width, height, null);
    }

    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Hashtable hints) {
        if (contents == null || contents.length() == 0) {
            throw new IllegalArgumentException("Found empty contents");
        } else if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
        } else {
            return renderBitMatrix(encode(contents), width, height);
        }
    }
}
