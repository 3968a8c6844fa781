/*
 * Stand-in for the sign-in service of the account screens (AccountClient, CaptchaTokenHelper), which
 * cannot be had here: account.example /login and /register (multipart forms, reply {"code":N}: 1 = ok,
 * else the codes ServerErrorMessages names), verify.example /key/ + /img/ (a picture captcha: a token,
 * then a small PNG showing its 4 digits) and /mkey/ (sends an SMS code to a phone), and the password
 * reset pages (account.example/forget, i.company.example/forget) as plain HTML. It keeps registered
 * phones and passwords in memory. From the third failed login of an account on, a login needs the
 * captcha (-12 without one, -45 with a wrong one). The SMS codes "sent" are kept in sms, standing in
 * for the phone's inbox.
 */
package stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class AccountServer implements StubServer.Area {
	/** Failed logins after which the captcha is needed. */
	static final int CAPTCHA_AFTER = 3;

	/** Registered accounts: phone to password. */
	public final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	/** Last SMS code sent to each phone. */
	public final Map<String, String> sms = new ConcurrentHashMap<String, String>();
	/** Captcha text of each token handed out by /key/. */
	public final Map<String, String> captchas = new ConcurrentHashMap<String, String>();

	private final Map<String, String> smsTokens = new HashMap<String, String>();
	private final Map<String, Integer> failures = new HashMap<String, Integer>();
	private final Random random = new Random();
	private int lastTid = 5000;

	@Override
	public synchronized boolean handle(StubServer.Request r) throws IOException {
		Map<String, String> q = query(r.query);
		if (r.host.equals("verify.example") && r.path.equals("/key/")) {
			if (!"PRODUCT_ID".equals(q.get("pid"))) {
				r.reply(200, "{\"code\":\"0\"}");
				return true;
			}
			String tid = String.valueOf(++lastTid);
			captchas.put(tid, digits());
			r.reply(200, "{\"code\":\"1\",\"tid\":\"" + tid + "\"}");
		} else if (r.host.equals("verify.example") && r.path.equals("/img/")) {
			String text = captchas.get(q.get("tid"));
			if (text == null) {
				r.reply(404, "");
			} else {
				r.reply(200, picture(text), "image/png");
			}
		} else if (r.host.equals("verify.example") && r.path.equals("/mkey/")) {
			String phone = q.get("mid");
			if (!"PRODUCT_ID".equals(q.get("pid")) || phone == null || !phone.matches("1\\d{10}")) {
				r.reply(200, "{\"code\":\"0\"}");
				return true;
			}
			String tid = String.valueOf(++lastTid);
			sms.put(phone, digits());
			smsTokens.put(tid, phone);
			r.reply(200, "{\"code\":\"1\",\"tid\":\"" + tid + "\"}");
		} else if (r.host.equals("account.example") && r.path.equals("/login")) {
			r.reply(200, "{\"code\":" + login(r) + "}");
		} else if (r.host.equals("account.example") && r.path.equals("/register")) {
			r.reply(200, "{\"code\":" + register(r) + "}");
		} else if ((r.host.equals("account.example") || r.host.equals("i.company.example")) && r.path.equals("/forget")) {
			String page = "<html><body><h3>找回密码</h3><form method=\"post\">手机号 <input name=\"phone\"/>"
					+ " <input type=\"submit\" value=\"发送重置短信\"/></form></body></html>";
			r.reply(200, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
		} else {
			return false;
		}
		return true;
	}

	private int login(StubServer.Request r) {
		String account = ShareServer.field(r, "account");
		String password = ShareServer.field(r, "password");
		String captcha = ShareServer.field(r, "captcha");
		int failed = failures.containsKey(account) ? failures.get(account) : 0;
		if (failed >= CAPTCHA_AFTER) {
			if (captcha == null) {
				return -12;
			}
			// A captcha is good for one try.
			String want = captchas.remove(String.valueOf(ShareServer.field(r, "tid")));
			if (!captcha.equalsIgnoreCase(want)) {
				return -45;
			}
		}
		String known = accounts.get(account);
		if (known == null || !known.equals(password)) {
			failures.put(account, ++failed);
			return failed >= CAPTCHA_AFTER ? -12 : known == null ? -4 : -5;
		}
		failures.remove(account);
		return 1;
	}

	private int register(StubServer.Request r) {
		String phone = ShareServer.field(r, "phone");
		String code = ShareServer.field(r, "code");
		if (phone == null || !phone.equals(smsTokens.get(ShareServer.field(r, "tid"))) || code == null
				|| !code.equals(sms.get(phone))) {
			return -45;
		}
		if (accounts.containsKey(phone)) {
			return -43;
		}
		accounts.put(phone, ShareServer.field(r, "password"));
		sms.remove(phone);
		return 1;
	}

	private String digits() {
		return String.valueOf(1000 + random.nextInt(9000));
	}

	/** Segments a..g of each digit, as bits 0..6. */
	private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

	/** A 64x24 PNG showing text's digits as seven-segment figures, dark on white. */
	private static byte[] picture(String text) throws IOException {
		BufferedImage image = new BufferedImage(64, 24, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 24; y++) {
				image.setRGB(x, y, 0xffffff);
			}
		}
		// Segment rectangles inside a 10x18 cell: x, y, width, height.
		int[][] rects = {{2, 1, 6, 2}, {8, 2, 2, 7}, {8, 10, 2, 7}, {2, 16, 6, 2}, {0, 10, 2, 7}, {0, 2, 2, 7}, {2, 8, 6, 2}};
		for (int i = 0; i < text.length(); i++) {
			int bits = SEGMENTS[text.charAt(i) - '0'];
			for (int s = 0; s < 7; s++) {
				if ((bits & (1 << s)) != 0) {
					for (int x = 0; x < rects[s][2]; x++) {
						for (int y = 0; y < rects[s][3]; y++) {
							image.setRGB(4 + i * 15 + rects[s][0] + x, 3 + rects[s][1] + y, 0x203040);
						}
					}
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}
}
