package com.google.zxing.oned;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitArray;

import java.util.Hashtable;

final class UPCEANExtensionSupport {
    private static final int[] CHECK_DIGIT_PARITIES = new int[]{24, 20, 18, 17, 12, 6, 3, 10, 9, 5};
    private static final int[] EXTENSION_START_PATTERN = new int[]{1, 1, 2};
    private final int[] counters = new int[4];
    private final StringBuffer resultBuilder = new StringBuffer();

    final Result decodeRow(int rowNumber, BitArray row, int rowOffset) throws NotFoundException {
        int[] extensionStartRange = UPCEANReader.findGuardPattern(row, rowOffset, false, EXTENSION_START_PATTERN);
        StringBuffer result = this.resultBuilder;
        result.setLength(0);
        int[] counters = this.counters;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        int end = row.getSize();
        int rowOffset2 = extensionStartRange[1];
        int lgPatternFound = 0;
        for (int x = 0; x < 5 && rowOffset2 < end; x++) {
            int bestMatch = UPCEANReader.decodeDigit(row, counters, rowOffset2, UPCEANReader.L_AND_G_PATTERNS);
            result.append((char) ((bestMatch % 10) + 48));
            for (int i : counters) {
                rowOffset2 += i;
            }
            if (bestMatch >= 10) {
                lgPatternFound |= 1 << (4 - x);
            }
            if (x != 4) {
                // Skip the separator between two digits
                while (rowOffset2 < end && !row.get(rowOffset2)) {
                    rowOffset2++;
                }
                while (rowOffset2 < end && row.get(rowOffset2)) {
                    rowOffset2++;
                }
            }
        }
        if (result.length() == 5) {
            for (int check = 0; check < 10; check++) {
                if (lgPatternFound == CHECK_DIGIT_PARITIES[check]) {
                    String stringResult = result.toString();
                    int length = stringResult.length();
                    int j = length - 2;
                    int x2 = 0;
                    while (j >= 0) {
                        x2 += stringResult.charAt(j) - 48;
                        j -= 2;
                    }
                    x2 *= 3;
                    j = length - 1;
                    int length2 = x2;
                    while (j >= 0) {
                        length2 += stringResult.charAt(j) - 48;
                        j -= 2;
                    }
                    if (length2 * 3 % 10 != check) {
                        break;
                    }
                    ResultPoint[] resultPoints = new ResultPoint[]{new ResultPoint(((float) (extensionStartRange[0] + extensionStartRange[1])) / 2.0f, (float) rowNumber), new ResultPoint((float) rowOffset2, (float) rowNumber)};
                    Result extensionResult = new Result(result.toString(), null, resultPoints, BarcodeFormat.UPC_EAN_EXTENSION);
                    stringResult = result.toString();
                    Object option = null;
                    Object obj = null;
                    switch (stringResult.length()) {
                        case 2:
                            obj = ResultMetadataType.ISSUE_NUMBER;
                            option = Integer.valueOf(stringResult);
                            break;
                        case 5:
                            obj = ResultMetadataType.SUGGESTED_PRICE;
                            parsePrice:
                            {
                                String suffix = null;
                                switch (stringResult.charAt(0)) {
                                    case '0':
                                        suffix = "\u62e2";
                                        break;
                                    case '5':
                                        suffix = "$";
                                        break;
                                    case '9':
                                        if ("99991".equals(stringResult)) {
                                            option = "0.00";
                                            break parsePrice;
                                        }
                                        if ("99990".equals(stringResult)) {
                                            option = "Used";
                                            break parsePrice;
                                        }
                                        suffix = "";
                                        break;
                                    default:
                                        suffix = "";
                                        break;
                                }
                                int i2 = Integer.parseInt(stringResult.substring(1));
                                StringBuilder stringBuilder = new StringBuilder(String.valueOf(suffix));
                                option = stringBuilder.append(i2 / 100).append('.').append(i2 % 100 < 10 ? "0" : "").append(i2 % 100).toString();
                            }
                            break;
                        default:
                            break;
                    }
                    Hashtable hashtable = null;
                    if (option != null) {
                        hashtable = new Hashtable(1);
                        hashtable.put(obj, option);
                    }
                    if (hashtable != null) {
                        extensionResult.putAllMetadata(hashtable);
                    }
                    return extensionResult;
                }
            }
            throw NotFoundException.getNotFoundInstance();
        }
        throw NotFoundException.getNotFoundInstance();
    }
}
