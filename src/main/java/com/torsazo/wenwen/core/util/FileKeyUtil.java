/*
 * Turns any key into a fixed-length, filesystem-friendly file name by hashing it.
 */
package com.torsazo.wenwen.core.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names of cache files.
 */
public class FileKeyUtil {

    /**
     * The MD5 of the UTF-8 bytes of key, as 32 lowercase hex digits.
     */
    public static String md5(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking makes the signed byte non-negative, so byte -1 prints "ff". %02x pads,
                // so 10 prints "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java requires MD5 and UTF-8 on every platform, so both checked exceptions are
            // rethrown unchecked.
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
