/*
 * Downloads an image with an HTTP GET and decodes it into a Bitmap. loadBitmap gets the stream
 * from openStream, decodes it and closes the stream afterwards. openStream returns null for a
 * malformed URL, an I/O failure or any status other than 200.
 */
package com.drarivik.kwifi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * @desc : 根据URL获取网络bitmap
 */
public final class BitmapLoader {

    public static Bitmap loadBitmap(String url) {

        InputStream stream = openStream(url);
        try {
            // A null stream from openStream gives a null bitmap.
            return BitmapFactory.decodeStream(stream);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
	 * 打开指定的url资源的输入流．
	 */
	private static InputStream openStream(String url) {

		InputStream stream = null;
		try {
			URL urlObj = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlObj
					.openConnection();
			// 设置允许读取数据
			conn.setDoInput(true);
			// Only a 2-second connect timeout is set; reading the body has no timeout here.
			conn.setConnectTimeout(2 * 1000);
			conn.setRequestMethod("GET");
			// 获取请求成功
			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
				stream = conn.getInputStream();
			} else {
				conn.disconnect();
			}

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return stream;
	}
}
