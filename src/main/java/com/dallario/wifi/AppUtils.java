/*
 * Static helpers shared by the config and the requests. They provide an MD5 hex digest used to
 * build request signatures, and a thin layer over one private SharedPreferences file where
 * AppConfig keeps its persisted values.
 */
package com.dallario.wifi;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class AppUtils {

	/**
	 * Hashes the UTF-8 bytes of s into 32 uppercase hex characters, and returns an empty string if
	 * MD5 or UTF-8 is unavailable. A null s throws out of this method.
	 */
	public static String md5(String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest
					.getInstance("MD5");
			digest.reset();
			digest.update(s.getBytes("UTF-8"));
			byte[] messageDigest = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Each single-digit byte is zero-padded to keep two characters per byte: 0x0A
				// becomes "0a", then "0A".
				if (Integer.toHexString(0xFF & messageDigest[i]).length() == 1) {
					hexString.append("0").append(
							Integer.toHexString(0xFF & messageDigest[i]));
				} else {
					hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
				}
			}
			return hexString.toString().toUpperCase(Locale.getDefault());
		} catch (NoSuchAlgorithmException e) {
			return "";
		} catch (UnsupportedEncodingException e) {
		}
		return "";
	}

	public static void setPref(Context context, String key, String value) {
		if (value != null) {
			// commit writes synchronously and finishes before this method returns.
			context.getSharedPreferences("chinanet_wifi", Context.MODE_PRIVATE).edit().putString(key, value).commit();
		} else {
			// A null value removes the key, so getPref afterwards returns null rather than a
			// stored string.
			context.getSharedPreferences("chinanet_wifi", Context.MODE_PRIVATE).edit().remove(key).commit();
		}
	}

	public static String getPref(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences("chinanet_wifi", Context.MODE_PRIVATE);
		// Returns null when the key was never stored or has been removed.
		return pref.getString(key, null);
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
