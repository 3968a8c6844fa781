/*
 * Copies an asset out of the APK to a file path, and skips the copy when the existing file already
 * has the asset's MD5. The check step hashes both with Md5Util, then deletes a differing file or
 * calls FileUtil.deleteDirectory on a directory in the way. The copy step then streams the asset
 * out in 4 KB chunks. Null arguments, an asset that cannot be opened and I/O failures all return
 * false.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
			File destFile = new File(destFileName);
			if (destFile.exists())
			{
				if (destFile.isFile())
				{
					// If hashing fails, md5OfFile returns null, the equals call below throws into
					// the outer catch, and the method returns false.
					String destMd5 = Md5Util.md5OfFile(destFile);
					InputStream assetStream = null;
					try {
						assetStream = am.open(assetFileName);
					} catch (IOException e) {
						// Without the asset there is nothing to compare or copy; the file stays.
						return false;
					}
					String assetMd5 = Md5Util.md5OfStream(assetStream);
					// Both hashes are 32 lowercase hex digits, so identical content compares equal
					// as strings.
					if (destMd5.equals(assetMd5))
					{
						if (assetStream != null)
							assetStream.close();
						return true;
					}

					if (assetStream != null)
						assetStream.close();

					destFile.delete();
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
