/*
 * Stand-in for the speed-test file server (files.example, SpeedTester and assets/speedtest.xml).
 * GET /speedtest/FDFD1EF75569104A8DB823E08D06C21C.dat and /speedtest/backup.dat answer a file of
 * random bytes whose size tests set. The body is written from a thread of its own, so slow
 * readers do not hold up the other areas; a reader that stops early just ends its download.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public final class SpeedFileServer implements StubServer.Area {
	private volatile int size = 1 << 20;
	/** Bytes written out, over all downloads. */
	public final AtomicLong sent = new AtomicLong();

	/** The size in bytes of the file served from now on. */
	public void setSize(int bytes) {
		size = bytes;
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
		new Random().nextBytes(data);
		r.exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		r.exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
		new Thread("speed file") {
			@Override
			public void run() {
				OutputStream out = r.exchange.getResponseBody();
				try {
					for (int off = 0; off < data.length; off += 8192) {
						int n = Math.min(8192, data.length - off);
						out.write(data, off, n);
						sent.addAndGet(n);
					}
					out.close();
				} catch (IOException e) {
					// the reader stopped
				} finally {
					r.exchange.close();
				}
			}
		}.start();
		return true;
	}
}
