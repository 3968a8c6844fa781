/*
 * Encrypts and decrypts bytes with DES in CBC mode and PKCS5 padding through the "BC" provider,
 * with one fixed IV for both directions. encrypt uses a built-in key, and decrypt takes the key
 * bytes as an argument, so undoing encrypt requires passing those same bytes. encryptToHex
 * encrypts a string and renders the result as uppercase hex. On failure, both byte-level methods
 * print the exception and return null.
 */
package com.drarivik.kwifi.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * @desc : 字符串转化为加密的16进制数值
 */
public final class DesCipher {
	/**
	 * The IV is 8 bytes, the DES block size, and it never changes, so the same plaintext under the
	 * same key always gives the same ciphertext.
	 */
	private static final byte[] DES_IV = {0x12, 0x34, 0x56, 0x78, (byte)0x90, (byte)0xab, (byte)0xcd, (byte)0xef};
	private static String cipherTransformation = "DES/CBC/PKCS5Padding";

	/**
	 * 加密
	 * @param datasource
	 *            byte[]
	 * @return byte[]
	 */
	public static byte[] encrypt(byte[] datasource) {
		try {
			// The key placeholder is not hex; its bytes are the key (DESKeySpec takes the first 8).
			DESKeySpec desKey = new DESKeySpec("DES_KEY_HEX_PLACEHOLDER".getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(desKey);
			IvParameterSpec iv = new IvParameterSpec(DES_IV);
			// If no provider is registered under "BC", this throws, and the method returns null.
			Cipher cipher = Cipher.getInstance(cipherTransformation, "BC");
			cipher.init(Cipher.ENCRYPT_MODE, securekey, iv);
			return cipher.doFinal(datasource);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解密
	 *
	 * @param src
	 *            byte[]
	 * @param password
	 *            byte[]
	 * @return byte[]
	 */
	public static byte[] decrypt(byte[] src, byte[] password) {
		IvParameterSpec iv = new IvParameterSpec(DES_IV);
		try {
			// DESKeySpec uses the first 8 bytes and throws on shorter arrays, which also ends in
			// null.
			DESKeySpec desKey = new DESKeySpec(password);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(desKey);

			Cipher cipher = Cipher.getInstance(cipherTransformation, "BC");
			cipher.init(Cipher.DECRYPT_MODE, securekey, iv);
			return cipher.doFinal(src);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 加密字符串并转为16进制表示
	 */
	public static String encryptToHex(String data) {
		// Null or empty input comes back as is, without encryption.
		if (data == null || data.length() == 0) {
			return data;
		}

		final String hexArray = "0123456789ABCDEF";
		try {
			byte[] enc  = encrypt(data.getBytes());
			// A failed encryption gives an empty string instead of the input.
			if (enc == null) {
				return "";
			} else {
				StringBuffer sb = new StringBuffer(enc.length * 2);
				for (int i = 0; i < enc.length; i++) {
					sb.append(hexArray.charAt(enc[i] >> 4 & 0x0F))
							.append(hexArray.charAt(enc[i] & 0x0F));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			// pass
		}
		// Reached only if something in the try throws; the unencrypted input is then returned.
		return data;
	}
}
