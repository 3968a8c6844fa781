/*
 * Buffers log lines in memory, each prefixed with a bracketed timestamp, and appends them as a
 * batch to an hourly-named text file under logDirectory. The flush runs once the buffer holds
 * maxBufferSize entries. onLog is the only entry point, writeFile does the append, and getInstance
 * hands out the single shared instance.
 */
package com.dallario.wifi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class FileLogger implements LogListener {
	public static String logDirectory = "/sdcard/dkf_wifi_log";
	static int maxBufferSize = 100;

	private static FileLogger instance;
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	private ArrayList<String> buffer = new ArrayList<String>();

	private FileLogger() {

	}

	public static synchronized FileLogger getInstance() {
		if (instance == null) {
			instance = new FileLogger();
		}
		return instance;
	}

	@Override
	public final void onLog(String log) {
		// The flush runs before the new line is added, so a batch holds exactly maxBufferSize
		// (100) older lines, joined with CRLF, and the current line starts the next buffer.
		if (buffer.size() >= maxBufferSize) {
			StringBuffer sb = new StringBuffer();
			for (String string : buffer) {
				sb.append(string).append("\r\n");
			}
			byte[] data = sb.toString().getBytes();
			// The buffer is replaced before writing, so a failed write loses that batch rather
			// than retrying it.
			buffer = new ArrayList<String>();
			File directory = new File(logDirectory);

			try {
				if (!directory.exists()) {
					directory.mkdirs();
				}
				long newtime = System.currentTimeMillis();
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy_MM_dd_HH", Locale.ENGLISH);
				// One file per hour: every flush during hour 14 of a day appends to that day's
				// yyyy_MM_dd_14.txt.
				String filename = formatter.format(new Date(newtime)) + ".txt";
				writeFile(new File(directory, filename), data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		StringBuffer buf = new StringBuffer();
		buf.append('[').append(dateFormat.format(new Date(System.currentTimeMillis()))).append(']')
				.append(log);
		buffer.add(buf.toString());
	}

	private static boolean writeFile(File file, byte[] data) {
		FileOutputStream fos = null;
		boolean result = true;
		try {
			// Append mode keeps earlier batches of the same hour; any IOException makes the result
			// false.
			fos = new FileOutputStream(file, true);
			fos.write(data);
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
