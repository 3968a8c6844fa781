package com.drarivik.kwifi.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * 获取md5值的工具类.
 * 
 */
public final class Md5Util {

    /**
     * 将二进制数组转换成字符串.
     * @param md 二进制数组
     * @return 字符串
     */
    private static String toHex(byte[] md) {
        final char hexDigits[] = {
                '0', '1', '2', '3', '4', '5', '6', '7','8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };

        int j = md.length;
        char str[] = new char[j * 2];
        int k = 0;
        for (int i = 0; i < j; i++) {
            byte value = md[i];
            // The byte is sign-extended to int before >>>, and & 0xf keeps each index in 0..15.
            // Example: byte 0xA5 gives "a5".
            str[k++] = hexDigits[value >>> 4 & 0xf];
            str[k++] = hexDigits[value & 0xf];
        }
        return new String(str);
    }

    /**
     * 获取文件md5值.
     * @param file 文件
     * @return 文件md5值
     */
    public static String getFileMd5(File file) {
        // Returns null on any error, including a missing file.
        String md5 = null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            DigestInputStream digestStream = new DigestInputStream(in,
                MessageDigest.getInstance("MD5"));
            byte[] buffer = new byte[1024];
            // Reading feeds the digest; the loop ends when read returns -1 at end of file.
            while (digestStream.read(buffer) > 0)
                ;
            md5 = toHex(digestStream.getMessageDigest().digest());
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        return md5;
    }

    /**
     * 获取字符串md5值.
     * @param str 字符串
     * @return 字符串md5值
     */
    public static String getStringMd5(String str) {
        String md5 = null;
        try {
            // getBytes uses the default charset (UTF-8 on Android), so non-ASCII text hashes as
            // its UTF-8 bytes.
            byte[] bytes = str.getBytes();
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(bytes);
            md5 = toHex(messagedigest.digest());
        } catch (Exception e) {
        }

        return md5;
    }
}
