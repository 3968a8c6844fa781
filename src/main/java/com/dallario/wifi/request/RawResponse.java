/*
 * Holds a reply's HTTP status and raw body bytes, which same-package code sets. getBody decodes
 * the bytes as UTF-8 and returns null when no data was set.
 */
package com.dallario.wifi.request;

public final class RawResponse {
	protected int statusCode;
	protected byte[] data;
	
	public final int getStatusCode() {
		return statusCode;
	}
	
	final void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	public final String getBody() {
		String body = null;
		try {
			// A null data array throws here, and the catch turns that into a null body.
			body = new String(data, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return body;
	}
	
	final void setData(byte[] data) {
		this.data = data;
	}
}
