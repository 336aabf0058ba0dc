/*
 * Clears and measures the app's internal and external cache directories through FileUtilsKt's
 * deleteFile and getFolderSize. The external methods act only while external storage is mounted.
 * Otherwise clearing does nothing and the size comes back as 0.
 */
package com.prilelor.utils.data;

import android.content.Context;
import android.os.Environment;

import com.prilelor.utils.FileUtilsKt;

import java.io.File;

public class DataCacheManager {
    public static void clearInternalCache(Context ctx) {
        clearDirectory(ctx.getCacheDir());
    }

    public static void clearExternalCache(Context ctx) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            clearDirectory(ctx.getExternalCacheDir());
    }

    public static void clearDirectory(File dir) {
        FileUtilsKt.deleteFile(dir);
    }

    public static long getInternalCacheSize(Context ctx) {
        return FileUtilsKt.getFolderSize(ctx.getCacheDir());
    }

    public static long getExternalCacheSize(Context ctx) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return FileUtilsKt.getFolderSize(ctx.getExternalCacheDir());
        }
        return 0;
    }
}
