/*
 * Parses an integer string, returning 0 for null, malformed or overflowing input.
 */
package com.drarivik.kwifi.utils;

public final class SafeParser {

	public static int parseIntSafe(String str) {
		int res = 0;
		try {
			res = Integer.valueOf(str);
		} catch (Exception e) {
		}
		return res;
	}

}
