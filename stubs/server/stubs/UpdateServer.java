/*
 * Stand-in for the update server (update.example, KUpdateManager). GET /kwifi/update.xml describes the
 * published release (version code, title, description lines, package URL and the package's MD5);
 * GET /kwifi/<file>.apk serves the package. Nothing published answers 404. Tests publish a release
 * through StubServer.area(UpdateServer.class); corrupt() makes the served package differ from its MD5.
 */
package stubs;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

public final class UpdateServer implements StubServer.Area {
	private volatile int versionCode;
	private volatile String title;
	private volatile List<String> lines;
	private volatile byte[] apk;
	private volatile boolean corrupt;

	/** Publishes a release whose package is the given bytes. */
	public void publish(int versionCode, String title, byte[] apk, String... lines) {
		this.versionCode = versionCode;
		this.title = title;
		this.lines = Arrays.asList(lines);
		this.apk = apk;
		this.corrupt = false;
	}

	/** From now on the package arrives damaged: one byte differs from the published one. */
	public void corrupt() {
		corrupt = true;
	}

	@Override
	public boolean handle(StubServer.Request r) throws IOException {
		if (!r.host.equals("update.example")) {
			return false;
		}
		byte[] pkg = apk;
		String file = "kwifi_" + versionCode + ".apk";
		if (pkg == null) {
			r.reply(404, "");
		} else if (r.path.equals("/kwifi/update.xml")) {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><update><versionCode>")
					.append(versionCode).append("</versionCode><title>").append(title).append("</title><describes>");
			for (String line : lines) {
				xml.append("<describe>").append(line).append("</describe>");
			}
			xml.append("</describes><url>http://update.example/kwifi/").append(file).append("</url><md5>")
					.append(md5(pkg)).append("</md5></update>");
			r.reply(200, xml.toString().getBytes("UTF-8"), "text/xml; charset=utf-8");
		} else if (r.path.equals("/kwifi/" + file)) {
			byte[] sent = pkg.clone();
			if (corrupt) {
				sent[sent.length - 1] ^= 1;
			}
			r.reply(200, sent, "application/vnd.android.package-archive");
		} else {
			r.reply(404, "");
		}
		return true;
	}

	static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
