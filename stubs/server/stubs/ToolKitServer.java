/*
 * Stand-in for the PC tool kit companion: a program on a PC that serves the tool pages on port 8735
 * and carries out their commands on that machine. Here it only serves plain pages:
 * toolbox.example:8735 /tool/ (sections home, poweroff, download, upload) and /app/ (yaokong), and
 * free-wifi.example:8735 /. POST /tool/ takes a multipart upload (field "file"), stores it and
 * answers 200. The router companion check (a TCP connect to <gateway>:8735) reaches this same port.
 */
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class ToolKitServer implements StubServer.Area {
	/** The files uploaded, in order, as "name:content" (content read as UTF-8). */
	public final List<String> uploads = new ArrayList<String>();

	@Override
	public boolean handle(StubServer.Request r) throws IOException {
		if (r.exchange.getLocalAddress().getPort() != 8735
				|| !(r.host.equals("toolbox.example") || r.host.equals("free-wifi.example"))) {
			return false;
		}
		if (r.host.equals("free-wifi.example") && r.path.equals("/")) {
			page(r, "免费WiFi", "<p>已连接电脑端免费WiFi</p>");
		} else if (r.host.equals("toolbox.example") && r.path.equals("/tool/") && r.method().equals("POST")) {
			String file = filePart(r);
			if (file == null) {
				r.reply(400, "");
				return true;
			}
			synchronized (uploads) {
				uploads.add(file);
			}
			r.reply(200, "ok");
		} else if (r.host.equals("toolbox.example") && r.path.equals("/tool/")) {
			page(r, "工具箱", "<div id=\"home\">工具箱</div><div id=\"poweroff\">遥控关机与关屏</div>"
					+ "<div id=\"download\">隔空传物</div><div id=\"upload\">传图到电脑</div>");
		} else if (r.host.equals("toolbox.example") && r.path.equals("/app/")) {
			page(r, "局域网游戏", "<div id=\"yaokong\">遥控电脑</div>");
		} else {
			r.reply(404, "");
		}
		return true;
	}

	private static void page(StubServer.Request r, String title, String body) throws IOException {
		r.reply(200, ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
				+ "</body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}

	/** The part named "file" of a multipart body, as "filename:content"; null when there is none. */
	private static String filePart(StubServer.Request r) {
		String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/form-data; boundary=")) {
			return null;
		}
		String boundary = "--" + type.substring("multipart/form-data; boundary=".length());
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split(Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0 || !part.contains("name=\"file\"")) {
				continue;
			}
			String head = part.substring(0, end);
			int n = head.indexOf("filename=\"");
			String name = n < 0 ? "" : head.substring(n + 10, head.indexOf('"', n + 10));
			String content = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			return name + ":" + new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		}
		return null;
	}
}
