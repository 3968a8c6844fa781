/*
 * Stand-in for the carrier hotspot's servers, which cannot be had here: the card manager (AppConfig's
 * card_manager_server, tests: card.example), the heartbeat server (heartbeat_server, tests: heartbeat.example)
 * and the hotspot portal (redirect_name_server, tests: http://portal.example) with its WISPr login.
 * The card server issues a temporary account per open request while it has cards; status and heartbeat
 * accept the card codes it issued. The portal probe page gives the WISPr LoginURL until a client has logged
 * in, then the page the probe looks for; the login lets in only accounts the card server issued.
 */
package stubs;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class CarrierServer implements StubServer.Area {
	/** Each request received, as "<servlet name> <form>" or "<portal path>[?query] <form>", for tests to read. */
	public final List<String> received = new ArrayList<String>();
	/** Cards left to issue; an open request past the last one is refused. */
	public volatile int cardsLeft = Integer.MAX_VALUE;

	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Set<String> cardCodes = new HashSet<String>();
	private final Set<String> online = new HashSet<String>();
	private final Random random = new Random();

	@Override
	public synchronized boolean handle(StubServer.Request r) throws IOException {
		String client = r.exchange.getRemoteAddress().getAddress().getHostAddress();
		boolean card = r.host.equals("card.example") && r.path.startsWith("/cardmanage/service/foreign/");
		boolean heartbeat = r.host.equals("heartbeat.example") && r.path.equals("/heartbeat/service/foreign/AccountHeartBeatServlet");
		if (card || heartbeat) {
			String name = r.path.substring(r.path.lastIndexOf('/') + 1);
			Map<String, String> form = form(r.text());
			received.add(name + " " + r.text());
			if (form.get("compCode") == null || form.get("applCode") == null) {
				r.reply(200, "{\"statusCode\":\"0001\",\"statusMessage\":\"unknown application\"}");
			} else if (name.equals("AccountOpenServlet")) {
				if (cardsLeft <= 0) {
					r.reply(200, "{\"statusCode\":\"0005\",\"statusMessage\":\"no card left\"}");
					return true;
				}
				cardsLeft--;
				String cardCode = "C" + (cardCodes.size() + 1);
				String account = "wlan" + (10000000 + random.nextInt(90000000));
				String password = String.valueOf(100000 + random.nextInt(900000));
				cardCodes.add(cardCode);
				passwords.put(account, password);
				r.reply(200, "{\"statusCode\":\"0000\",\"accountCardCode\":\"" + account + "\",\"accountCardPwd\":\"" + password
						+ "\",\"accountLeftTime\":120,\"cardType\":1,\"cardCode\":\"" + cardCode + "\"}");
			} else if (name.equals("AccountStatusServlet") || name.equals("AccountHeartBeatServlet")) {
				r.reply(200, cardCodes.contains(form.get("cardCode")) ? "{\"statusCode\":\"0000\"}"
						: "{\"statusCode\":\"0011\",\"statusMessage\":\"unknown card\"}");
			} else {
				return false;
			}
			return true;
		}
		if (!r.host.equals("portal.example")) {
			return false;
		}
		received.add(r.path + (r.query == null ? "" : "?" + r.query) + " " + r.text());
		if (r.path.equals("/wispr/login")) {
			Map<String, String> query = form(r.query);
			Map<String, String> form = form(r.text());
			String password = passwords.get(form.get("UserName"));
			int code;
			if (!"hotspot".equals(query.get("wlanacname"))) {
				code = 255;
			} else if (password != null && password.equals(form.get("Password"))) {
				code = 50;
				online.add(client);
			} else {
				code = 100;
			}
			r.reply(200, "<WISPAccessGatewayParam>\n<AuthenticationReply>\n<MessageType>120</MessageType>\n<ResponseCode>" + code
					+ "</ResponseCode>\n" + (code == 50 ? "<LogoffURL>http://portal.example/wispr/logoff</LogoffURL>\n" : "")
					+ "</AuthenticationReply>\n</WISPAccessGatewayParam>\n");
		} else if (r.path.equals("/wispr/logoff")) {
			online.remove(client);
			r.reply(200, "<WISPAccessGatewayParam>\n<LogoffReply>\n<MessageType>130</MessageType>\n<ResponseCode>150</ResponseCode>\n"
					+ "</LogoffReply>\n</WISPAccessGatewayParam>\n");
		} else if (online.contains(client)) {
			r.reply(200, "<html><head><title>www.baidu.com</title></head><body>online</body></html>\n");
		} else {
			r.reply(200, "<html><head><title>Hotspot</title></head><body>Please log in.\n<!--\n"
					+ "<WISPAccessGatewayParam><Redirect><AccessProcedure>1.0</AccessProcedure>\n"
					+ "<LoginURL>http://portal.example/wispr/login?wlanuserip=" + client + "&amp;wlanacname=hotspot</LoginURL>\n"
					+ "<MessageType>100</MessageType><ResponseCode>0</ResponseCode></Redirect></WISPAccessGatewayParam>\n"
					+ "-->\n</body></html>\n");
		}
		return true;
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (text != null && text.length() > 0) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}
}
