package com.drarivik.common.kinfoc;

import java.io.File;

/**
 * File helpers.
 */
public final class FileUtil
{
	/**
	 * Deletes the directory (or file) at the path with all its content.
	 */
	public static boolean deleteDirectory(String path)
	{
		File dir = new File(path);
		File[] children = dir.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				deleteDirectory(child.getAbsolutePath());
			}
		}
		return dir.delete();
	}
}
