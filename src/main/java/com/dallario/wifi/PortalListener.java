package com.dallario.wifi;

/**
 * Portal account events from PortalManager. Called off the UI thread.
 */
public interface PortalListener {
	void onOpenAccountSuccess();

	void onOpenAccountFailed();

	void onLoginRejected();

	void onLoginSuccess();

	void onHeartbeatSuccess();

	void onHeartbeatFailed();
}
