/*
 * Decodes a five-digit supplemental code that follows a UPC/EAN symbol on one row of bits,
 * starting from a given offset. decodeRow finds the extension start guard and reads five digits
 * with UPCEANReader's digit matcher, recording which digits matched the second half of the pattern
 * table. It then requires that parity mask and a weighted checksum to agree. A successful read
 * becomes a Result tagged UPC_EAN_EXTENSION, and its text is also turned into a price string
 * stored as metadata. The counters and text buffer are reused by each instance, so calls on one
 * instance must not overlap.
 */
package com.google.zxing.oned;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitArray;

import java.util.Hashtable;

final class UPCEANExtensionSupport {
    /**
     * Indexed by check digit: the parity bit mask built from the five digits must equal the entry
     * at the checksum's value; the entries are all distinct, so at most one can match.
     */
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
        int position = extensionStartRange[1];
        int lgPatternFound = 0;
        // Stops early if the row runs out, leaving fewer than five characters, which the length
        // test below rejects.
        for (int x = 0; x < 5 && position < end; x++) {
            // Match indices 10 to 19 come from the second pattern set, and bestMatch % 10 gives
            // the digit in either case; the counters then hold the widths just read, so their sum
            // moves position past the digit.
            int bestMatch = UPCEANReader.decodeDigit(row, counters, position, UPCEANReader.L_AND_G_PATTERNS);
            result.append((char) ('0' + bestMatch % 10));
            for (int i : counters) {
                position += i;
            }
            if (bestMatch >= 10) {
                // Digit x sets bit 4 - x, so the first digit is the high bit; for example, if only
                // digits 0 and 1 come from the second set, the mask is 16 + 8 = 24.
                lgPatternFound |= 1 << (4 - x);
            }
            if (x != 4) {
                // Skip the separator between two digits
                while (position < end && !row.get(position)) {
                    position++;
                }
                while (position < end && row.get(position)) {
                    position++;
                }
            }
        }
        if (result.length() == 5) {
            for (int check = 0; check < 10; check++) {
                if (lgPatternFound == CHECK_DIGIT_PARITIES[check]) {
                    String stringResult = result.toString();
                    int length = stringResult.length();
                    // Weighted checksum: the digits at indices 3 and 1 are summed and tripled, the
                    // digits at indices 4, 2 and 0 are added, and the total is tripled again mod
                    // 10. For "12345": (4 + 2) * 3 = 18, plus 5 + 3 + 1 gives 27, times 3 is 81,
                    // so the check is 1 and the mask must equal 20.
                    int j = length - 2;
                    int checksum = 0;
                    while (j >= 0) {
                        checksum += stringResult.charAt(j) - '0';
                        j -= 2;
                    }
                    checksum *= 3;
                    j = length - 1;
                    while (j >= 0) {
                        checksum += stringResult.charAt(j) - '0';
                        j -= 2;
                    }
                    if (checksum * 3 % 10 != check) {
                        // Leaves the search loop, so a checksum mismatch falls through to the
                        // not-found throw below.
                        break;
                    }
                    // The first point is the middle of the start guard; the second is where the
                    // last digit ended.
                    ResultPoint[] resultPoints = new ResultPoint[]{new ResultPoint((extensionStartRange[0] + extensionStartRange[1]) / 2.0f, rowNumber), new ResultPoint(position, rowNumber)};
                    Result extensionResult = new Result(result.toString(), null, resultPoints, BarcodeFormat.UPC_EAN_EXTENSION);
                    ResultMetadataType type = null;
                    Object value = null;
                    switch (stringResult.length()) {
                        case 2:
                            type = ResultMetadataType.ISSUE_NUMBER;
                            value = Integer.valueOf(stringResult);
                            break;
                        case 5:
                            type = ResultMetadataType.SUGGESTED_PRICE;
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
                                        // Two fixed five-digit values map to fixed strings instead
                                        // of an amount.
                                        if ("99991".equals(stringResult)) {
                                            value = "0.00";
                                            break parsePrice;
                                        }
                                        if ("99990".equals(stringResult)) {
                                            value = "Used";
                                            break parsePrice;
                                        }
                                        suffix = "";
                                        break;
                                    default:
                                        suffix = "";
                                        break;
                                }
                                // The last four digits are an amount in hundredths. For "51234"
                                // the amount 1234 becomes "$12.34"; for "50905" the amount 905
                                // becomes "$9.05", because a remainder below 10 gets a leading
                                // zero.
                                int rawAmount = Integer.parseInt(stringResult.substring(1));
                                value = new StringBuilder(suffix).append(rawAmount / 100).append('.').append(rawAmount % 100 < 10 ? "0" : "").append(rawAmount % 100).toString();
                            }
                            break;
                        default:
                            break;
                    }
                    if (value != null) {
                        Hashtable metadata = new Hashtable(1);
                        metadata.put(type, value);
                        extensionResult.putAllMetadata(metadata);
                    }
                    return extensionResult;
                }
            }
            throw NotFoundException.getNotFoundInstance();
        }
        throw NotFoundException.getNotFoundInstance();
    }
}
