/*
 * Computes MD5 digests as 32-character lowercase hex strings, either of a file or of a stream, so
 * that AssetCopier can compare the two with equals. md5OfFile returns null for a path that is not
 * a file or after a logged read error. md5OfStream returns an empty string for null and closes the
 * stream it was given.
 */
package com.drarivik.common.kinfoc;

import com.drarivik.util.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {
	protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String md5OfFile(File f) throws IOException {
		if (!f.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len = 0;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(f);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
		} catch (Exception e) {
			Logger.logException("Md5Util", e);
			return null;
		} finally {
			if (in != null)
				in.close();
		}
		// Signum 1 makes the digest read as a positive number; padded to 32 digits like md5OfStream.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		// Signum 1 keeps a digest with a high first bit positive, and %032x restores leading zeros
		// that BigInteger would drop.
		return String.format("%032x", bigInt);
	}

	public static String md5OfStream(InputStream is) throws NoSuchAlgorithmException, IOException {
		if (is == null)
			return "";
		
		byte buffer[] = new byte[1024];
		int len = 0;
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		while ((len = is.read(buffer)) > 0) {
			md5.update(buffer, 0, len);
		}
		byte[] mds = md5.digest();
		int nLen = mds.length;
		StringBuffer sb = new StringBuffer(2 * nLen);
		for (int i = 0; i < nLen; i++) {
			byte b = mds[i];
			// Masking before the shift removes byte sign extension: for b = 0xA5 (-91), (b & 0xf0)
			// >> 4 is 10, giving 'a', and b & 0xf is 5, giving '5'.
			char c0 = hexDigits[(b & 0xf0) >> 4];
			char c1 = hexDigits[b & 0xf];
			sb.append(c0);
			sb.append(c1);
		}
		
		String retStr = sb.toString();
		is.close();
		
		return retStr;
	}
}
