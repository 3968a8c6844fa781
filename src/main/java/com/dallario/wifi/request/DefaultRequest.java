/*
 * A request base with no AppConfig: config stays null, so buildParams cannot run for these
 * requests.
 */
package com.dallario.wifi.request;

public abstract class DefaultRequest extends HttpRequest {

	protected DefaultRequest() {
		super(null);
	}
}
