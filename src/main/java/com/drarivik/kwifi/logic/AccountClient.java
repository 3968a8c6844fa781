package com.drarivik.kwifi.logic;

import android.graphics.Bitmap;

import com.drarivik.kwifi.utils.CaptchaTokenHelper;
import com.drarivik.kwifi.utils.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account login, registration, SMS code and captcha. The network calls block and belong on a
 * worker thread.
 */
public final class AccountClient implements PageStore {

    /** Multipart POST account, password (+ tid, captcha once asked for); reply JSON {"code":N}, 1 = ok, else a ServerErrorMessages code (-12 captcha needed, -45 bad captcha). */
    private static final String LOGIN_URL = "http://account.example/login";
    /** Multipart POST phone, password, tid (the SMS token), code; reply JSON {"code":N}, 1 = ok, else a ServerErrorMessages code. */
    private static final String REGISTER_URL = "http://account.example/register";

    private final CaptchaTokenHelper tokenHelper = new CaptchaTokenHelper();
    private volatile int failedLogins = 0;

    /**
     * Registers phone with password, using the SMS code sent by requestSmsCode(phone).
     */
    @Override
    public int register(String phone, String password, String code) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("tid", String.valueOf(tokenHelper.getMobileTid()));
        params.put("code", code);
        return postForCode(REGISTER_URL, params);
    }

    /**
     * Logs in. A null captcha sends none; otherwise it goes with the tid of the last getCaptcha.
     */
    @Override
    public int login(String account, String password, String captcha) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("password", password);
        if (captcha != null) {
            params.put("tid", String.valueOf(tokenHelper.getTid()));
            params.put("captcha", captcha);
        }
        int code = postForCode(LOGIN_URL, params);
        if (code != 1 && code != -999) {
            failedLogins++;
        }
        return code;
    }

    /**
     * Asks for an SMS code to phone; true when the server accepted the request.
     */
    @Override
    public Boolean requestSmsCode(String phone) {
        return tokenHelper.requestMobileToken(phone);
    }

    /**
     * Logins the server refused so far; no I/O.
     */
    @Override
    public int getFailedLogins() {
        return failedLogins;
    }

    /**
     * A new captcha image, or null on failure.
     */
    @Override
    public Bitmap getCaptcha() {
        return tokenHelper.fetchCaptchaBitmap();
    }

    /**
     * -999 when no reply came, -1 (unknown error) when the reply has no numeric code.
     */
    private static int postForCode(String url, Map<String, String> params) {
        String reply = HttpUtil.post(url, params, null);
        if (reply == null) {
            return -999;
        }
        try {
            return new JSONObject(reply).getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
