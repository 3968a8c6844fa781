/*
 * Lazily created single instance whose class load pulls in the native library descurl and which
 * exposes one native call.
 */
package com.dallario.wifi;

public class CUtils {
	static {
		System.loadLibrary("descurl");
	}
	
	private static CUtils instance;
	
	public native String decryptAndSend(String loginUrl, String account, String password, String userAgent);
	
	public static CUtils getInstance() {
		if(instance == null){
			instance = new CUtils();
		}
		
		return instance;
	}
}
