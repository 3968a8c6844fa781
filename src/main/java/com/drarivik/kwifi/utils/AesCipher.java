/*
 * Encrypts and decrypts strings with AES-128 in CBC mode, producing uppercase hex text. encrypt
 * derives the key from the static key string through generateKey, draws a random 16-byte IV, and
 * hex-encodes the IV followed by the ciphertext. decrypt parses that hex, uses the first 16 bytes
 * as the IV and decrypts the rest. A round trip only matches when both sides use the same key
 * string and the same default charset for getBytes and new String.
 */
package com.drarivik.kwifi.utils;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * @desc : Aes加密工具
 */
public final class AesCipher {

    /**
     * The key is hashed before use, so any length works; changing it makes everything encrypted
     * earlier undecryptable.
     */
    private static String key = "YOUR_AES_KEY_16B";

    /**
     * 加密
     */
    public static String encrypt(String content) {
        try {
            byte[] keyBytes = generateKey(key.getBytes());
            byte[] enc = content.getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

            // A fresh random IV for each value is stored in front of the ciphertext.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
            enc = cipher.doFinal(enc);
            // The result is 32 hex characters for the IV plus 2 per ciphertext byte; a 5-byte
            // input pads to one 16-byte block, giving 64 characters.
            content = toHex(iv) + toHex(enc);
        } catch (Exception e) {
            // Any failure gives null instead of an exception.
            content = null;
        }
        return content;
    }

    /**
     * 解密
     */
    public static String decrypt(String content) {
        try {
            byte[] keyBytes = generateKey(key.getBytes());
            // Each pair of hex characters becomes one byte, and a trailing odd character is
            // dropped; input shorter than 32 characters cannot supply an IV and fails.
            byte[] enc = new byte[content.length() / 2];
            for (int i = 0; i < enc.length; i++) {
                enc[i] = Integer.valueOf(content.substring(2 * i, 2 * i + 2), 16).byteValue();
            }

            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(enc, 0, 16));
            enc = cipher.doFinal(enc, 16, enc.length - 16);

            content = new String(enc);
        } catch (Exception e) {
        }
        // On failure the input is returned unchanged, unlike encrypt, which returns null.
        return content;
    }

    /**
     * 产生密钥，加密和解密都需要使用
     */
    private static byte[] generateKey(byte[] seed) throws Exception {
        // The first 128 bits of the seed's SHA-256, the same key on every platform.
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);
    }

    /**
     * 将byte数组转化成16进制的简易方法
     *
     * @param bytes 需要转换的 byte数组
     */
    private static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // The shift sign-extends negative bytes, and the mask keeps only the high nibble, so
            // (byte)0xAB becomes "AB".
            sb.append("0123456789ABCDEF".charAt(bytes[i] >> 4 & 0x0F))
                .append("0123456789ABCDEF".charAt(bytes[i] & 0x0F));
        }
        return sb.toString();
    }
}
