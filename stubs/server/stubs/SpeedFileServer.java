/*
 * Stand-in for the speed-test file server (files.example, SpeedTester and assets/speedtest.xml).
 * GET /speedtest/FDFD1EF75569104A8DB823E08D06C21C.dat and /speedtest/backup.dat answer a file of
 * random bytes whose size tests set, at a rate per download they may limit, as a real line does.
 * The body is written from a thread of its own, so slow readers do not hold up the other areas; a
 * reader that stops early just ends its download.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

public final class SpeedFileServer implements StubServer.Area {
	private volatile int size = 1 << 20;
	private volatile int rate;

	/** The size in bytes of the file served from now on. */
	public void setSize(int bytes) {
		size = bytes;
	}

	/** The most bytes per second each download gets from now on; 0 = as fast as the reader takes them. */
	public void setRate(int bytesPerSecond) {
		rate = bytesPerSecond;
	}

	@Override
	public boolean handle(final StubServer.Request r) throws IOException {
		if (!r.host.equals("files.example")) {
			return false;
		}
		if (!r.method().equals("GET") || !(r.path.equals("/speedtest/FDFD1EF75569104A8DB823E08D06C21C.dat")
				|| r.path.equals("/speedtest/backup.dat"))) {
			r.reply(404, "");
			return true;
		}
		final byte[] data = new byte[size];
		final int perSecond = rate;
		new Random().nextBytes(data);
		r.exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		r.exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
		new Thread("speed file") {
			@Override
			public void run() {
				OutputStream out = r.exchange.getResponseBody();
				long start = System.currentTimeMillis();
				try {
					for (int off = 0; off < data.length; off += 4096) {
						int n = Math.min(4096, data.length - off);
						out.write(data, off, n);
						out.flush();
						long due = perSecond > 0 ? start + (off + n) * 1000L / perSecond : 0;
						Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
					}
					out.close();
				} catch (IOException | InterruptedException e) {
					// the reader stopped
				} finally {
					r.exchange.close();
				}
			}
		}.start();
		return true;
	}
}
