/*
 * Provides a fixed set of named barcode format constants, each one shared instance, plus a lookup
 * from a name back to its instance. Every constructor call registers the new instance in a static
 * name table, so the static block must create that table before it builds any constant. valueOf
 * resolves names through that table, so a format obtained by name is the same object as the
 * constant and can be compared by reference.
 */
package com.google.zxing;

import java.util.Hashtable;

public final class BarcodeFormat {
    /**
     * Filled only by the constructor; keys are the exact names, so lookups are case-sensitive.
     */
    private static final Hashtable FORMATS_BY_NAME;
    public static final BarcodeFormat QR_CODE;
    public static final BarcodeFormat DATA_MATRIX;
    public static final BarcodeFormat UPC_E;
    public static final BarcodeFormat UPC_A;
    public static final BarcodeFormat EAN_8;
    public static final BarcodeFormat EAN_13;
    public static final BarcodeFormat UPC_EAN_EXTENSION;
    public static final BarcodeFormat CODE_128;
    public static final BarcodeFormat CODE_39;
    public static final BarcodeFormat CODE_93;
    public static final BarcodeFormat CODABAR;
    public static final BarcodeFormat ITF;
    public static final BarcodeFormat RSS14;
    public static final BarcodeFormat PDF417;
    public static final BarcodeFormat RSS_EXPANDED;
    private final String name;

    /**
     * Private, so the instances built in the static block are the only ones; a repeated name would
     * replace the earlier table entry.
     */
    private BarcodeFormat(String name) {
        this.name = name;
        FORMATS_BY_NAME.put(name, this);
    }

    /**
     * Null, empty and unregistered names all throw IllegalArgumentException with no message; for
     * example "EAN_13" returns the EAN_13 constant, while "ean_13" throws.
     */
    public static BarcodeFormat valueOf(String name) {
        if (name != null && name.length() != 0) {
            BarcodeFormat format = (BarcodeFormat) FORMATS_BY_NAME.get(name);
            if (format == null) {
                throw new IllegalArgumentException();
            } else {
                return format;
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    public final String getName() {
        return name;
    }

    public final String toString() {
        return name;
    }

    static {
        // Must run first, because each constructor below writes into this table.
        FORMATS_BY_NAME = new Hashtable();
        QR_CODE = new BarcodeFormat("QR_CODE");
        DATA_MATRIX = new BarcodeFormat("DATA_MATRIX");
        UPC_E = new BarcodeFormat("UPC_E");
        UPC_A = new BarcodeFormat("UPC_A");
        EAN_8 = new BarcodeFormat("EAN_8");
        EAN_13 = new BarcodeFormat("EAN_13");
        UPC_EAN_EXTENSION = new BarcodeFormat("UPC_EAN_EXTENSION");
        CODE_128 = new BarcodeFormat("CODE_128");
        CODE_39 = new BarcodeFormat("CODE_39");
        CODE_93 = new BarcodeFormat("CODE_93");
        CODABAR = new BarcodeFormat("CODABAR");
        ITF = new BarcodeFormat("ITF");
        RSS14 = new BarcodeFormat("RSS14");
        PDF417 = new BarcodeFormat("PDF417");
        RSS_EXPANDED = new BarcodeFormat("RSS_EXPANDED");
    }
}
