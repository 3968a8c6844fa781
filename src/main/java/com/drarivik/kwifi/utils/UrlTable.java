/*
 * Maps a fixed set of tool names to their web addresses by exact string match, returning null when
 * the name is absent or null.
 */
package com.drarivik.kwifi.utils;

import android.text.TextUtils;

public final class UrlTable {

	private static final String[][] entries = {
		{"遥控电脑", "http://toolbox.example:8735/app/#yaokong"},
		{"隔空传物", "http://toolbox.example:8735/tool/#download"},
		{"传图到电脑", "http://toolbox.example:8735/tool/#upload"},
		{"遥控关机与关屏", "http://toolbox.example:8735/tool/#poweroff"}
	};
	
	/**
	 * The search is a linear scan in table order, and the first match wins.
	 */
	public static String findUrlByName(String text) {
		for (int i = 0; i < entries.length; i++) {
			if (TextUtils.equals(text, entries[i][0])) {
				return entries[i][1];
			}
		}
		return null;
	}
}
