package com.drarivik.common.kinfoc;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.drarivik.common.receiver.ConnectionChangedReceiver;
import com.drarivik.common.receiver.OnConnectionChangedListener;
import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.util.NetworkUtils;
import com.drarivik.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Usage reports. Each report is kept as a line in files/kinfoc/pending.txt and sent when the
 * network is up. The setting participate_experience (off until the user turns it on) decides what
 * is kept: with it off only the feedback the user sends is kept.
 */
public final class KInfocReporter
{
	/** POST text/plain UTF-8, one report a line: "table=<table>&<key>=<value>&..." URL-encoded; reply 200 = stored (body ignored), else kept for the next flush. */
	private static final String REPORT_URL = "http://infoc.example/report";

	/** Feedback the user sends from the feedback screen; kept whatever the setting. */
	private static final String FEEDBACK_TABLE = "mwifi_feedback";

	private static final String PENDING_FILE = "pending.txt";
	private static final String SENDING_PREFIX = "sending_";

	private static final Object lock = new Object();
	private static final Object sendLock = new Object();
	private static Context appContext;
	private static File reportDir;
	private static boolean started;

	/**
	 * Sets up the report folder; later calls do nothing.
	 */
	public static synchronized void init(Context context)
	{
		if (reportDir != null)
			return;
		appContext = context.getApplicationContext();
		reportDir = new File(appContext.getFilesDir(), "kinfoc");
		reportDir.mkdirs();
	}

	/**
	 * Sends the kept reports now and whenever the connection changes.
	 */
	public static synchronized void start(Context context)
	{
		init(context);
		if (started)
			return;
		started = true;
		appContext.registerReceiver(new ConnectionChangedReceiver(),
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		ConnectionChangedReceiver.addListener(new OnConnectionChangedListener()
		{
			@Override
			public void onConnectionChanged()
			{
				flush(appContext);
			}
		});
		flush(appContext);
	}

	/**
	 * Sends the kept reports on a worker thread if the network is up.
	 */
	public static void flush(Context context)
	{
		init(context);
		if (!NetworkUtils.isNetworkAvailable(context))
			return;
		new Thread("KInfocFlush")
		{
			@Override
			public void run()
			{
				sendPending();
			}
		}.start();
	}

	/**
	 * Keeps one report for the table; sendNow also flushes at once. Reports made before init in
	 * this process, and usage reports while the user does not take part, are dropped.
	 */
	public static void report(Map<String, String> data, String table, boolean sendNow)
	{
		if (reportDir == null || !(isParticipating() || FEEDBACK_TABLE.equals(table)))
			return;
		StringBuilder line = new StringBuilder("table=").append(encode(table));
		for (Map.Entry<String, String> entry : data.entrySet())
		{
			line.append('&').append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
		line.append('\n');
		synchronized (lock)
		{
			try
			{
				// Several processes append here; a flush renames the file before sending it.
				FileOutputStream out = new FileOutputStream(new File(reportDir, PENDING_FILE), true);
				out.write(line.toString().getBytes("UTF-8"));
				out.close();
			}
			catch (Exception e)
			{
				Logger.error("KInfocReporter", "keep report err:" + e.getMessage());
			}
		}
		if (sendNow)
			flush(appContext);
	}

	/**
	 * Channel id of this build; builds carry none, so it is the default "0".
	 */
	public static String getChannel(Context context)
	{
		return "0";
	}

	private static boolean isParticipating()
	{
		return PrefsUtil.getBoolean2("participate_experience");
	}

	private static String encode(String text)
	{
		try
		{
			return URLEncoder.encode(text == null ? "" : text, "UTF-8");
		}
		catch (Exception e)
		{
			return "";
		}
	}

	private static void sendPending()
	{
		// One flush at a time; report() only waits for the rename, not for the network.
		synchronized (sendLock)
		{
			File[] files;
			synchronized (lock)
			{
				File pending = new File(reportDir, PENDING_FILE);
				if (pending.exists())
					pending.renameTo(new File(reportDir, SENDING_PREFIX + System.currentTimeMillis() + "_" + android.os.Process.myPid()));
				files = reportDir.listFiles();
			}
			if (files == null)
				return;
			for (File file : files)
			{
				if (file.getName().startsWith(SENDING_PREFIX) && post(file))
					file.delete();
			}
		}
	}

	private static boolean post(File file)
	{
		HttpURLConnection conn = null;
		try
		{
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				body.write(buf, 0, n);
			in.close();

			conn = (HttpURLConnection) new URL(REPORT_URL).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.size());
			OutputStream out = conn.getOutputStream();
			body.writeTo(out);
			out.close();
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		}
		catch (Exception e)
		{
			Logger.error("KInfocReporter", "send err:" + e.getMessage());
			return false;
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
	}
}
