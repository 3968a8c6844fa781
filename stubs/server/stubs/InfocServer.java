/*
 * Stand-in for the usage-report collector (infoc.example, KInfocReporter). POST /report takes text
 * lines, one report each ("table=<table>&<key>=<value>..."), stores them and answers 200.
 */
package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class InfocServer implements StubServer.Area {
	/** Every report line received, in order. */
	public final List<String> lines = new ArrayList<String>();

	@Override
	public boolean handle(StubServer.Request r) throws IOException {
		if (!r.host.equals("infoc.example")) {
			return false;
		}
		if (!r.method().equals("POST") || !r.path.equals("/report")) {
			r.reply(404, "");
			return true;
		}
		synchronized (lines) {
			for (String line : r.text().split("\n")) {
				if (!line.isEmpty()) {
					lines.add(line);
				}
			}
		}
		r.reply(200, "");
		return true;
	}

	/** The lines received for one table. */
	public List<String> table(String table) {
		List<String> out = new ArrayList<String>();
		synchronized (lines) {
			for (String line : lines) {
				if (line.startsWith("table=" + table + "&") || line.equals("table=" + table)) {
					out.add(line);
				}
			}
		}
		return out;
	}
}
