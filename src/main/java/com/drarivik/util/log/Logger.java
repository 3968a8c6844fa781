/*
 * Static logger that can send each message to the Android system log and append it to run.log in a
 * log directory on external storage, with print and write switched separately per level.
 * loadConfig installs a default tag whitelist and then, when a setting.xml exists in the same
 * directory, replaces the whitelist and level switches with values parsed by LogConfigHandler.
 * Every file write goes through writeLog, which filters by tag and serializes appends.
 */
package com.drarivik.util.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public abstract class Logger {
	/**
	 * Shared across threads but used only inside the synchronized writeLog, so no two formats run
	 * at once.
	 */
	static private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

	/**
	 * Null or empty means every tag is written to the file; otherwise only listed tags are. It has
	 * no effect on system log printing.
	 */
	private static Set<String> tagWhitelist;

	/**
	 * 日志打印开关配置
	 */
	private static boolean verbosePrint = false;
	private static boolean verboseWrite = false;

	private static boolean infoPrint = false;
	private static boolean infoWrite = true;

	private static boolean debugPrint = false;
	private static boolean debugWrite = true;

	private static boolean warnPrint = false;
	private static boolean warnWrite = true;

	private static boolean errorPrint = false;
	private static boolean errorWrite = true;

	public static void debug(String tag, String msg) {
		if (debugPrint) {
			Log.d(tag, " " + msg);
		}
		if (debugWrite) {
			writeLog("d", tag, msg);
		}
	}

	/**
	 * Prints only the exception's string form to the system log, but writes its full stack trace
	 * to the file, both under the error level switches.
	 */
	public static void logException(String tag, Throwable e) {
		if (errorPrint) {
			Log.i(tag, " " + e);
		}
		if (errorWrite) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			writeLog("e", tag, sw.toString());
		}
	}

	public static void info(String tag, String msg) {
		if (infoPrint) {
			Log.i(tag, " " + msg);
		}
		if (infoWrite) {
			writeLog("i", tag, msg);
		}
	}

	public static void warn(String tag, String msg) {
		if (warnPrint) {
			Log.w(tag, " " + msg);
		}
		if (warnWrite) {
			writeLog("w", tag, msg);
		}

	}

	public static void error(String tag, String msg) {
		if (errorPrint) {
			Log.e(tag, " " + msg);
		}
		if (errorWrite) {
			writeLog("e", tag, msg);
		}
	}

	private static synchronized void writeLog(String type, String name, String text) {
		// Filtering happens before any file work, so a tag outside a non-empty whitelist costs no
		// disk access.
		if (tagWhitelist != null && !tagWhitelist.isEmpty()
				&& !tagWhitelist.contains(name))
			return;

		FileOutputStream out = null;
		PrintWriter writer = null;

		try {
			String sdcardDir = null;
			String sdStatus = Environment.getExternalStorageState();
			// Without mounted external storage, or if the directory cannot be created, the message
			// is dropped.
			if (Environment.MEDIA_MOUNTED.equals(sdStatus)) {
				sdcardDir = Environment.getExternalStorageDirectory()
						+ "/LB_WIFI/Log";
			}
			File file = null;

			if (sdcardDir == null) {
				file = null;
			} else {
				File destDir = new File(sdcardDir);

				if (!destDir.exists()) {

					Log.i("Log", "fileDir is no exists!");

					if (!destDir.mkdirs()) {

						file = null;
					} else {

						file = new File(sdcardDir, "run.log");
					}
				} else {

					file = new File(sdcardDir, "run.log");
				}
			}

			if (file == null) {
				return;
			}

			// Opened in append mode on every call, so entries accumulate across calls and runs.
			out = new FileOutputStream(file, true);
			writer = new PrintWriter(out);

			Date date = new Date();

			String now = dateFormat.format(date);
			// For example, info with tag Net and text up writes the timestamp, then " Info:>>Net<<
			// up" and a carriage return before the line separator; an unknown type letter writes
			// nothing.
			if (type.equals("e")) {
				writer.println(now + " Error:>>" + name + "<<  " + text + "\r");
			} else if (type.equals("d")) {
				writer.println(now + " Debug:>>" + name + "<<  " + text + "\r");
			} else if (type.equals("i")) {
				writer.println(now + " Info:>>" + name + "<<   " + text + "\r");
			} else if (type.equals("w")) {
				writer.println(now + " Warning:>>" + name + "<<   " + text
						+ "\r");
			} else if (type.equals("v")) {
				writer.println(now + " Verbose:>>" + name + "<<   " + text
						+ "\r");
			} else if (type.equals("f")) {
				writer.println(now + " File:>>" + name + "<<   " + text + "\r");
			}
			writer.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void loadConfig() {

		// Defaults are set first, so they remain in force when no setting.xml is found or parsing
		// fails before the whitelist is replaced.
		tagWhitelist = new HashSet<String>();
		tagWhitelist.add("KNetworkInfo"); // 网络状体
		tagWhitelist.add("KWiFiInternet"); // WIFI下互联网可用性
		tagWhitelist.add("KInternetCheck");// 联网检测
		tagWhitelist.add("KInternetCheckThread");// 联网检测
		tagWhitelist.add("KSecurityInfo");
		tagWhitelist.add("WifiListOperation");// WiFi列表管理
		tagWhitelist.add("ChinaNet");
		tagWhitelist.add("KSecurityMgr");// 安全策略管理
		tagWhitelist.add("install"); // 安装包

		// setting.xml 可覆盖标签白名单与各级别开关
		String configPath = null;
		String sdStatus = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdStatus)) {
			configPath = Environment.getExternalStorageDirectory()
					+ "/LB_WIFI/Log/setting.xml";
		}

		FileInputStream fis = null;
		try {
			if ((configPath != null) && (new File(configPath)).exists()) {
				fis = new FileInputStream(configPath);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser parser = spf.newSAXParser();
				LogConfigHandler configHandler = new LogConfigHandler();
				parser.parse(fis, configHandler);

				List<LogFilter> items = configHandler.getFilters();
				// Replaces the default set entirely; a file with no logtag element yields null,
				// which lets every tag through.
				tagWhitelist = configHandler.getTagNames();

				// Only filters named debug, info, warn, error or verbose change switches; other
				// names are ignored and levels not listed keep their current values.
				for (LogFilter item : items) {
					if (item.getTag().equals("debug")) {
						debugPrint = item.getPrint();
						debugWrite = item.getWrite();
					} else if (item.getTag().equals("info")) {
						infoPrint = item.getPrint();
						infoWrite = item.getWrite();
					} else if (item.getTag().equals("warn")) {
						warnPrint = item.getPrint();
						warnWrite = item.getWrite();
					} else if (item.getTag().equals("error")) {
						errorPrint = item.getPrint();
						errorWrite = item.getWrite();
					} else if (item.getTag().equals("verbose")) {
						verbosePrint = item.getPrint();
						verboseWrite = item.getWrite();
					}
				}
			}

		} catch (FileNotFoundException e) {
			// Failures go through logException under tag KLog, which writeLog drops unless KLog is
			// on the current whitelist.
			Logger.logException("KLog", e);
		} catch (ParserConfigurationException e) {
			Logger.logException("KLog", e);
		} catch (SAXException e) {
			Logger.logException("KLog", e);
		} catch (IOException e) {
			Logger.logException("KLog", e);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
