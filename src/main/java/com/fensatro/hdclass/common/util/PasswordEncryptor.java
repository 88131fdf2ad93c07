package com.fensatro.hdclass.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Passwords go to the cloud service only as the lower-case hex MD5 of their UTF-8 bytes.
 */
public class PasswordEncryptor {

    public static String encrypt(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StringUtils.UTF8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
