package com.drarivik.kwifi.logic;

import android.graphics.Bitmap;

public interface PageStore {
	public int insertRecord(String key, String localUrl, String servUrl);
	public int updateRecord(String key, String localUrl, String servUrl);
	public Boolean contains(String key);
	public int count();
	public Bitmap getBitmap();
}
