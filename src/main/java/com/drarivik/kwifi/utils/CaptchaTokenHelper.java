/*
 * Talks to a verification server over HTTP and keeps the ids it hands back. fetchCaptchaBitmap
 * first requests a key for the fixed device id, stores the returned tid when the JSON reply's code
 * is "1", then loads the captcha image for that tid through BitmapLoader. requestMobileToken does
 * the same key exchange for a mobile number and stores mobileTid instead. The getters return the
 * last stored ids, so getTid is meaningful only after a successful fetchCaptchaBitmap and
 * getMobileTid only after requestMobileToken returned true; a failed call leaves the earlier value
 * in place.
 */
package com.drarivik.kwifi.utils;

import android.graphics.Bitmap;

import com.drarivik.kwifi.utils.http.HttpUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Token信息类.
 *
 */
public final class CaptchaTokenHelper {

    /**
     * 设备id.
     */
    private String deviceId = "1111111";

    /**
     * tid.
     */
    private String tid;

    /**
     * 手机tid.
     */
    private String mobileTid;

    /**
     * 获取验证码.
     * @return 验证码
     */
    public Bitmap fetchCaptchaBitmap() {
        String url = String.format(Locale.getDefault(),
                "http://verify.example/key/?pid=PRODUCT_ID&did=%s", deviceId);
        String token = HttpUtil.fetch(url);
        if (token == null) {
            return null;
        }

        boolean isOk = false;
        try {
            JSONObject json = new JSONObject(token);
            // A reply without a code or tid field throws JSONException, which is printed and
            // leaves isOk false, so the method ends by returning null.
            if (json.getString("code").equals("1")) {
                tid = json.getString("tid");
                isOk = true;
            } else {
                isOk = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (isOk) {
            // The millisecond timestamp makes each image URL differ between calls, even for the
            // same tid.
            long timeTick = System.currentTimeMillis();
            String imageUrl = String.format(Locale.getDefault(),
                    "http://verify.example/img/?tid=%s&ts=%d", tid, timeTick);
            return BitmapLoader.loadBitmap(imageUrl);
        }

        return null;
    }

    /**
     * 手机tid.
     * @param mobile 手机
     * @return 手机tid是否获取成功 
     */
    public boolean requestMobileToken(String mobile) {
        boolean isOk = false;
        String url = String.format(Locale.getDefault(),
                "http://verify.example/mkey/?pid=PRODUCT_ID&uuid=%s&mid=%s", deviceId, mobile);
        String token = HttpUtil.fetch(url);
        if (token == null) {
            return false;
        }

        try {
            JSONObject json = new JSONObject(token);
            // A code other than "1" or malformed JSON makes the method return false.
            if (json.getString("code").equals("1")) {
                mobileTid = json.getString("tid");
                isOk = true;
            } else {
                isOk = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isOk;
    }

    /**
     * 获取tid.
     * @return tid
     */
    public String getTid() {
        return tid;
    }

    /**
     * 获取手机tid.
     * @return 手机tid
     */
    public String getMobileTid() {
        return mobileTid;
    }
}
