/*
 * Measures and empties the app's internal and external cache directories: getTotalCacheSize sums
 * both trees and formats the byte count, and clearAllCache empties both.
 */
package com.bellator.arlepai.Common;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/** Size and clearing of the app's cache folders (internal and external). */
public class CleanMessageUtil {

    public static String getTotalCacheSize(Context context) {
        // getExternalCacheDir can be null when external storage is unavailable, and getFolderSize
        // and deleteDir both treat null as empty.
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        // listFiles returns null for an unreadable directory, which then counts as zero bytes.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children) size += getFolderSize(child);
        return size;
    }

    /** Empties dir, keeping dir itself. */
    private static void deleteDir(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) deleteDir(child);
            // Children are emptied before the delete because File.delete fails on a non-empty
            // directory. A failed delete is ignored.
            child.delete();
        }
    }

    /** Under 1 KB is "0K"; above, the largest unit with two decimals, e.g. "12.50KB". */
    public static String getFormatSize(double size) {
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024;
        if (value < 1) return "0K";
        int unit = 0;
        // For example, 5368709120 bytes is 5242880 KB, then 5120 MB, then 5 GB, giving "5.00GB".
        // The unit stops at TB however large the size.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}
