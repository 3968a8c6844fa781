/*
 * A single-method callback that hands over a RawResponse.
 */
package com.dallario.wifi.request;

public interface ResponseCallback {
	void onResponse(RawResponse response);
}
