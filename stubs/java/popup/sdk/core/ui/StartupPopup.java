/*
 * Stand-in for the start-up popup ad SDK (outside code that cannot be had here).
 * It shows nothing; it only lets KStartupActivity's call run.
 */
package popup.sdk.core.ui;

public final class StartupPopup {
	public static void show(android.app.Activity a) {}
}
