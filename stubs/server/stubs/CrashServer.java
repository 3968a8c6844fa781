/*
 * Stand-in for the crash servers (CrashHandler, SampleUploader): dump.example GET
 * /dump/publicnet/querydumpkey.php (the dump key with its CRC "calc" over the URL and YOUR_CALC_SALT;
 * status only) and upload.example:8080 multipart POST /uploadsample (timestamp, checker = CRC32 of
 * timestamp + YOUR_CHECKSUM_SALT, file = a zip). An upload is stored and answered "0" when the
 * checker fits and the zip opens; otherwise, or while refusing (tests: setRefusing), it answers "1".
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class CrashServer implements StubServer.Area {
	/** One accepted upload: the file name and the zip's entries (name to text). */
	public static final class Upload {
		public final String fileName;
		public final Map<String, String> entries;

		Upload(String fileName, Map<String, String> entries) {
			this.fileName = fileName;
			this.entries = entries;
		}
	}

	/** The dump keys received with a valid calc. */
	public final List<String> dumpKeys = new ArrayList<String>();
	public final List<Upload> uploads = new ArrayList<Upload>();
	private volatile boolean refusing;

	public void setRefusing(boolean refusing) {
		this.refusing = refusing;
	}

	@Override
	public boolean handle(StubServer.Request r) throws IOException {
		if (r.host.equals("dump.example") && r.path.equals("/dump/publicnet/querydumpkey.php")) {
			String query = r.query == null ? "" : r.query;
			int calc = query.lastIndexOf("&calc=");
			String signed = "http://dump.example" + r.path + "?" + (calc < 0 ? query : query.substring(0, calc))
					+ "&calc=YOUR_CALC_SALT";
			if (calc < 0 || !query.substring(calc + 6).equals(Long.toString(crc(signed)))) {
				r.reply(403, "");
				return true;
			}
			synchronized (this) {
				dumpKeys.add(query.replaceFirst("(^|.*&)dumpkey=([^&]*).*", "$2"));
			}
			r.reply(200, "0");
			return true;
		}
		if (!r.host.equals("upload.example") || !r.path.equals("/uploadsample")) {
			return false;
		}
		Map<String, String> fields = new LinkedHashMap<String, String>();
		String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + (type == null ? "" : type.replaceFirst(".*boundary=", ""));
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		String fileName = null;
		byte[] zip = null;
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0 || !part.contains("name=\"")) {
				continue;
			}
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			String name = headers.replaceFirst("(?s).*name=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=\"")) {
				fileName = headers.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
				zip = value.getBytes(StandardCharsets.ISO_8859_1);
			} else {
				fields.put(name, value);
			}
		}
		String timestamp = fields.get("timestamp");
		Map<String, String> entries = unzip(zip);
		boolean ok = !refusing && timestamp != null && entries != null && !entries.isEmpty()
				&& String.valueOf(crc(timestamp + "YOUR_CHECKSUM_SALT")).equals(fields.get("checker"));
		if (ok) {
			synchronized (this) {
				uploads.add(new Upload(fileName, entries));
			}
		}
		r.reply(200, ok ? "0\n" : "1\n");
		return true;
	}

	private static long crc(String text) {
		CRC32 crc = new CRC32();
		crc.update(text.getBytes(StandardCharsets.UTF_8));
		return crc.getValue();
	}

	private static Map<String, String> unzip(byte[] zip) {
		if (zip == null) {
			return null;
		}
		Map<String, String> entries = new LinkedHashMap<String, String>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				entries.put(e.getName(), new String(StubServer.readAll(in), StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			return null;
		}
		return entries;
	}
}
