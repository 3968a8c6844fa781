/*
 * Stand-in for the start-up overlay ad SDK (outside code that cannot be had here).
 * It shows nothing; it only lets KStartupActivity's call run.
 */
package overlay.sdk.core.ui;

public final class StartupOverlay {
	public static void show(android.app.Activity a) {}
}
