/*
 * Marks its subclasses' bodies as URL-encoded form data through getContentType, and otherwise only
 * passes the config up.
 */
package com.dallario.wifi.request;

import com.dallario.wifi.AppConfig;

abstract class FormRequest extends HttpRequest {

	protected FormRequest(AppConfig config) {
		super(config);
	}
	
	public String getContentType() {
		return "application/x-www-form-urlencoded";
	}
}
