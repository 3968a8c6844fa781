/*
 * The public form-encoded base that the account requests extend, because FormRequest itself is
 * package-private.
 */
package com.dallario.wifi.request;

import com.dallario.wifi.AppConfig;

public abstract class BaseRequest extends FormRequest {
	protected BaseRequest(AppConfig config) {
		super(config);
	}
}
