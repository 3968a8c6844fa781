/*
 * Stand-in for the invite (activation) code server. It always refuses: no code is ever accepted.
 */
package stubs;

import java.io.IOException;

final class InviteServer implements StubServer.Area {
	@Override
	public boolean handle(StubServer.Request r) throws IOException {
		if (!r.host.equals("wifi.company.example") || !r.path.startsWith("/appointment/")) {
			return false;
		}
		r.reply(200, "{\"code\":\"0\"}");
		return true;
	}
}
