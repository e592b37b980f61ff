/*
 * Measures and deletes files under a cache directory tree. Size counting and age-based clearing
 * both walk the tree recursively through File.list. clearTheCache removes the single top-level
 * entry whose name is the MD5 key that FileKeyUtil derives from a URL. Only files are deleted, and
 * directories are kept even when they end up empty.
 */
package com.torsazo.wenwen.core.util;

import java.io.File;
import java.util.Calendar;

public class CacheUtil {

    public static long getAllCacheSize(File cacheRoot) {
        return getFileLength(cacheRoot);
    }

    /**
     * Returns 0 for a null or missing path; an existing path must be a directory, because
     * File.list returns null for a plain file.
     */
    private static long getFileLength(File f) {
        long size = 0;
        if (f == null || !f.exists()) {
            return size;
        }
        String[] str = f.list();
        int i = 0;
        File item;
        while (i < str.length) {
            item = new File(f, str[i]);
            if (item.isDirectory()) {
                size += getFileLength(item);
            } else {
                size += item.length();
            }
            i++;
        }
        return size;
    }

    public static void clearTheCache(String url, File cacheRoot) {
        // The entry is looked up only directly in cacheRoot, never in its subfolders.
        File file = new File(cacheRoot, FileKeyUtil.md5(url));
        if (file.exists()) {
            file.delete();
        }
    }

    public static void clearAllCache(File cacheRoot) {
        // With 0, the cutoff is the current time, so every file modified up to now is deleted.
        clearAllFileInAFolderBefore(cacheRoot, 0);
    }

    /**
     * Keeps files modified within the last cacheInDays days; note the argument order is the
     * reverse of the helper it calls.
     */
    public static void clearAllCacheBefore(long cacheInDays, File cacheRoot) {
        clearAllFileInAFolderBefore(cacheRoot, cacheInDays);
    }

    private static void clearAllFileInAFolderBefore(File f, long cacheInDays) {
        if (f == null || !f.exists()) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // The cutoff is now minus cacheInDays days in milliseconds, e.g. 7 gives now minus
        // 604,800,000 ms; it is recomputed in each subfolder, so deeper folders use a slightly
        // later cutoff.
        long cacheTime = calendar.getTimeInMillis() - cacheInDays * 24L * 60L * 60L * 1000L;
        String[] str = f.list();
        int i = 0;
        File item;
        while (i < str.length) {
            item = new File(f, str[i]);
            if (item.isDirectory()) {
                clearAllFileInAFolderBefore(item, cacheInDays);
            } else {
                long lastUpdateTime = item.lastModified();
                // Both times are in whole milliseconds: a file written in the cutoff's millisecond
                // is included, or one saved just before a clear could stay.
                if (lastUpdateTime <= cacheTime) {
                    item.delete();
                }
            }
            i++;
        }

    }

}
