/*
 * Builds the store folder path from Context.getFilesDir with no trailing separator; this method
 * does not create the "loginsdk" folder itself.
 */
package com.tencent.qphone.base.kernel;

import android.content.Context;

public class StorePath {
    /** The folder under the app's private files that holds the kernel's config store. */
    public static String getRootPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/loginsdk";
    }
}
