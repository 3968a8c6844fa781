/*
 * Logs into a captive Wi-Fi portal through one process-wide instance. login fetches the given
 * redirect address. If the page shows the network is already reachable, it returns at once, or
 * logs in again when a different account is given and a login URL is known. Otherwise it extracts
 * the portal login URL from the page, following a Refresh link first if there is one.
 * loginWithRetry calls sendLogin up to three times; sendLogin parses the portal's ResponseCode
 * and, on code 50, saves the LogoffURL to preferences, while the URLs, account and codes stay in
 * instance fields across calls.
 */
package com.dallario.wifi.api.session;

import android.content.Context;
import android.util.Log;

import com.dallario.wifi.AppUtils;
import com.dallario.wifi.CUtils;
import com.dallario.wifi.FileLogger;
import com.dallario.wifi.LogListener;

import java.net.URI;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * portal 认证登录
 */
public final class PortalLoginManager {

	private static PortalLoginManager instance = new PortalLoginManager();

	/**
	 * loggedInAccount is set only after a successful login; loginUrl keeps the last parsed portal
	 * address and is cleared when the probe gets a non-200 status.
	 */
	private String loggedInAccount;
	private String loginUrl;
	private String logoutUrl;

	/**
	 * responseCode is reset at the start of each login and each attempt, while lastResponseCode
	 * lasts for one whole loginWithRetry run.
	 */
	private String responseCode = "";
	private String lastResponseCode = "";
	private LogListener logListener;

	private PortalLoginManager() {
	}

	/**
	 * Messages are dropped while no listener is set; otherwise they go to the listener, logcat and
	 * the file logger.
	 */
	private void log(String msg) {
		if (logListener != null) {
			logListener.onLog(msg);
			Log.d("DKF", msg);
			FileLogger.getInstance().onLog(msg);
		}
	}

	public static PortalLoginManager getInstance() {
		return instance;
	}

	public void setLogListener(LogListener logListener) {
		this.logListener = logListener;
	}

	/**
	 * Restores the logout URL that sendLogin saved under this preference key.
	 */
	public void loadLogoutUrl(Context context) {
		logoutUrl = AppUtils.getPref(context, "com.dallario.wifi.portal_logout_url");
	}

	public String getResponseCode() {
		return responseCode;
	}

	/**
	 * 返回 1 成功，0 失败，3 请求异常
	 */
	public synchronized int login(Context context , String redirectLocation, String account, String password) {
		// Cleared so that getResponseCode does not report an earlier code when this call returns
		// early.
		responseCode = "";
		if (AppUtils.isEmpty(account) || AppUtils.isEmpty(password)) {
			return 0;
		}

		//从重定向地址中提取login地址、loginUrl
		String portalFirstAddress = "";
		HttpGet getMethod = new HttpGet(redirectLocation);
		getMethod.addHeader("User-Agent","CDMA+WLAN");
		HttpClient client = HttpClientFactory.createClient();
		client.getParams().setIntParameter("http.connection.timeout", 10000);
		client.getParams().setIntParameter("http.socket.timeout", 10000);
		try {
			log("try to connect baidu");
			HttpResponse httpResponse = client.execute(getMethod);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			log("connect baidu, response code = " + statusCode);
			if (statusCode == HttpStatus.SC_OK) {
				String httpContent = EntityUtils.toString(httpResponse.getEntity());
				httpContent = httpContent.replaceAll("\n", "");
				httpContent = httpContent.replaceAll("\t", "");
				log("first access baidu return: " + httpContent);
				if (httpContent.contains("baidu")) {
					log("access baidu success");
					//与最后成功登录账号（手机号或者固话）不相同时，重新登录
					if (loggedInAccount != null && loggedInAccount.equals(account) || loginUrl == null) {
						return 1;
					}
					loginWithRetry(context,account, password);
					return 1;
				} else {
					log("connect baidu, response code = " + statusCode);
					Pattern pt = Pattern.compile("(.*Refresh.*)(<a href=\")([^\"]*)(\">)(.*)");
					Matcher mt = pt.matcher(httpContent);
					if (mt.find()) {
						MatchResult mr = mt.toMatchResult();
						portalFirstAddress = mr.group(3);
						log("get redirect url: " + portalFirstAddress);
						getMethod.setURI(URI.create(portalFirstAddress));
						getMethod.addHeader("User-Agent","CDMA+WLAN");
						HttpResponse moreResponse = client.execute(getMethod);
						log("response getStatusCode: " + moreResponse.getStatusLine().getStatusCode());
						if (moreResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							httpContent = EntityUtils.toString(moreResponse.getEntity());
							log("get redirect content: " + httpContent);
						} else {
							log("get redirect content failed " + httpContent);
							return 0;
						}
					}
					// Prefers a LoginURL element, turning &amp; entities back into & so the query
					// string is usable.
					pt = Pattern.compile("(.*)(<LoginURL>)(.*)(</LoginURL>)(.*)");
					mt = pt.matcher(httpContent);
					if (mt.find()) {
						loginUrl = mt.toMatchResult().group(3).replace("&amp;", "&");
						log("get last login url: " + loginUrl);
					} else {
						// 登录地址嵌在页面脚本中：取 ct10000 之前最后一个等号后的部分，拼接 ct10000 起到引号为止的部分
						Pattern pt2 = Pattern.compile("(ct10000.*)");
						Matcher mt2 = pt2.matcher(httpContent);
						if(mt2.find()){
							int i=httpContent.indexOf("ct10000");
							if(i==-1){
								log("get login url error ");
								return 0;
							}
							String head=httpContent.substring(0,i);
							String tail=httpContent.substring(i,httpContent.length());
							head=head.substring(head.lastIndexOf("=")+1,head.length());
							if(head.startsWith("\"") || head.startsWith("'")){
								head=head.substring(1);
							}
							tail=tail.split("\"")[0];
							if(tail.indexOf("'")!=-1){
								tail=tail.split("'")[0];
							}
							loginUrl=head+tail;
							log("get last login url: " + loginUrl);
						}else{
							return 0;
						}
					}
					if (loginUrl != null) {
						boolean loggedIn = loginWithRetry(context,account, password);
						return  loggedIn?1:0;
					}
					return 0;
				}
			} else {
				log("server response error, return code = " + statusCode);
				loginUrl = null;
				return 0;
			}
		} catch (Exception e) {
			log(e.toString());
			return 3;
		} finally {
			getMethod.abort();
		}
	}

	private boolean loginWithRetry(Context context , String account, String pwd) {

		lastResponseCode = "";
		boolean loggedIn = false;
		int retryTimes = 0;
		// Retries only while no ResponseCode has been parsed. Once any code is read, even a
		// failure code, the loop stops, so only network or parse failures lead to further
		// attempts, up to three calls in all.
		while (retryTimes < 3 && !loggedIn) {
			retryTimes++;
			loggedIn = sendLogin(context , loginUrl, account, pwd);
			if (lastResponseCode.length() != 0) {
				break;
			}
		}

		if (loggedIn) {
			// Remembered so that a later login with the same account can skip the portal when
			// already online.
			loggedInAccount = account;
		}
		return loggedIn;
	}

	/**
	 * 向 portal 发送登录请求，响应码为 50 时登录成功
	 */
	private boolean sendLogin(Context context, String url, String accountCode, String password) {

		boolean loggedIn = false;
		responseCode = "";
		if (AppUtils.isEmpty(url) || AppUtils.isEmpty(accountCode) || AppUtils.isEmpty(password)) {
			return loggedIn;
		}

		try {
			String ua = "CDMA+WLAN";

			CUtils cUtils = CUtils.getInstance();
			String result = cUtils.decryptAndSend(url, accountCode, password, ua);

			log("portal function login url: " + url + "; login accountCode: " + accountCode + "; return string: " + result);

			if (result != null && result.length() > 0) {
				// The ResponseCode text decides the outcome. On success the LogoffURL, if present,
				// is kept in the field and in preferences so loadLogoutUrl can restore it later.
				Pattern pt = Pattern.compile("(.*)(<ResponseCode>)(.*)(</ResponseCode>)(.*)");
				Matcher mt = pt.matcher(result);
				if (mt.find()) {
					MatchResult mr = mt.toMatchResult();
					responseCode = mr.group(3);
					lastResponseCode = responseCode;

					if ("50".equals(responseCode)) {
						pt = Pattern.compile("(.*)(<LogoffURL>)(.*)(</LogoffURL>)(.*)");
						mt = pt.matcher(result);
						if (mt.find()) {
							mr = mt.toMatchResult();
							logoutUrl = mr.group(3);
							AppUtils.setPref(context, "com.dallario.wifi.portal_logout_url", logoutUrl);
						}
						return true;
					}
				}

				if ("100".equals(lastResponseCode)) {
					responseCode = "100";
				}
			}

		} catch (Exception e) {
			log(e.toString());
		}

		return loggedIn;
	}
}
