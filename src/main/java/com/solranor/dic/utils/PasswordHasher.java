/*
 * Encodes the password as UTF-8, digests it and writes each of the 16 digest bytes as two
 * lowercase hex digits, giving a 32-character string.
 */
package com.solranor.dic.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 登录密码只以摘要发送: MD5 的小写十六进制.
 */
public class PasswordHasher {

    public static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x formats a Byte as unsigned, so -1 becomes "ff" and 10 becomes "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
