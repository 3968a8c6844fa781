/*
 * Stand-in for the internet probe server (the app's probe_server setting, tests: probe.example).
 * GET /abc answers exactly "0\n" when the network is online. Behind a captive portal every request
 * is redirected to the portal's login page (served here at /login). Offline, requests are dropped
 * unanswered. Tests set the mode through StubServer.area(ProbeServer.class), and can have a number of
 * requests dropped first (an uplink that comes up a moment after joining).
 */
package stubs;

import java.io.IOException;

public final class ProbeServer implements StubServer.Area {
	/** What the network behind the probe looks like. */
	public enum Mode { ONLINE, PORTAL, OFFLINE }

	private volatile Mode mode = Mode.ONLINE;
	private int dropped;

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/** The next n requests go unanswered; later ones are answered as the mode says. */
	public synchronized void drop(int n) {
		dropped = n;
	}

	private synchronized boolean dropping() {
		if (dropped == 0) {
			return false;
		}
		dropped--;
		return true;
	}

	@Override
	public boolean handle(StubServer.Request r) throws IOException {
		if (!r.host.equals("probe.example")) {
			return false;
		}
		if (mode == Mode.OFFLINE || dropping()) {
			r.exchange.close();
		} else if (mode == Mode.PORTAL && r.path.equals("/login")) {
			r.reply(200, "<html><body><form method=\"post\">portal login</form></body></html>");
		} else if (mode == Mode.PORTAL) {
			r.exchange.getResponseHeaders().set("Location", "http://probe.example/login");
			r.reply(302, "");
		} else if (r.path.equals("/abc")) {
			r.reply(200, "0\n");
		} else {
			r.reply(404, "");
		}
		return true;
	}
}
