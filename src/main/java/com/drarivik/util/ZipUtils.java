/*
 * Packs a list of files into one zip archive, each stored as a top-level entry named after the
 * file, so directory paths are dropped.
 */
package com.drarivik.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {

	public static boolean zipFiles(File[] srcFiles, File zipFile) {
		int bufLen = 1024;
		byte[] buf = new byte[bufLen];
		boolean isOK = false;
		ZipOutputStream out = null;
		FileInputStream in = null;

		try {
			out = new ZipOutputStream(new FileOutputStream(
					zipFile));

			// 压缩文件
			for (File file : srcFiles) {
				// Missing sources are skipped silently; two sources with the same name make
				// putNextEntry throw, and the method then returns false.
				if (file.exists()) {
					in = new FileInputStream(file);
					out.putNextEntry(new ZipEntry(file.getName()));

					int len;
					while ((len = in.read(buf, 0, bufLen)) > 0) {
						out.write(buf, 0, len);
					}
					in.close();
				}
			}

			out.flush();
			out.close();
			// Reached only after every entry is written and the stream closed; any IO failure
			// leaves the result false.
			isOK = true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
		return isOK;
	}
}
