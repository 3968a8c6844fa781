package com.drarivik.common.kinfoc;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies one asset to a file path, skipping the copy when the existing file already holds
 * identical bytes.
 */
public final class AssetCopier
{
	public static boolean copyAssetToFile(Context context, String assetFileName, String destFileName)
	{
		if (context == null || destFileName == null || assetFileName == null)
			return false;

		AssetManager am;
		try
		{
			am = context.getAssets();
			File destF = new File(destFileName);
			// A file with the same MD5 as the asset counts as already copied; any other file or
			// directory at the path is removed first.
			if (destF.exists())
			{
				if (destF.isFile())
				{
					String destF_Md5 = Md5Util.md5OfFile(destF);
					InputStream assetIs = null;
					try {
						assetIs = am.open(assetFileName);
					} catch (IOException e) {
						// Without the asset there is nothing to compare or copy; the file stays.
						return false;
					}
					String assetIs_Md5 = Md5Util.md5OfStream(assetIs);
					if (destF_Md5.equals(assetIs_Md5))
					{
						if (assetIs != null)
							assetIs.close();
						return true;
					}

					if (assetIs != null)
						assetIs.close();

					destF.delete();
				}
				else
				{
					FileUtil.deleteDirectory(destFileName);
				}
			}
		}
		catch (Exception ex)
		{
			return false;
		}

		InputStream is = null;
		FileOutputStream fos = null;
		try
		{
			is = am.open(assetFileName);
			fos = new FileOutputStream(destFileName);
		}
		catch (IOException e1)
		{
			closeQuietly(is);
			return false;
		}

		boolean success = true;

		try
		{
			byte[] buffer = new byte[4096];
			int n;
			// The loop stops at the first read that returns zero or less.
			while ((n = is.read(buffer)) > 0)
			{
				fos.write(buffer, 0, n);
			}
			is.close();
			fos.flush();
			fos.close();
		}
		catch (Exception e)
		{
			success = false;
			closeQuietly(is);
			closeQuietly(fos);
		}

		return success;
	}

	private static void closeQuietly(java.io.Closeable c)
	{
		if (c == null)
			return;
		try
		{
			c.close();
		}
		catch (IOException e)
		{
		}
	}
}
