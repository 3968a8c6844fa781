/*
 * Declares account operations: registering, logging in, requesting an SMS code, counting failed
 * logins and fetching a captcha image.
 */
package com.drarivik.kwifi.logic;

import android.graphics.Bitmap;

public interface PageStore {
	public int register(String phone, String password, String code);
	public int login(String account, String password, String captcha);
	public Boolean requestSmsCode(String phone);
	public int getFailedLogins();
	public Bitmap getCaptcha();
}
