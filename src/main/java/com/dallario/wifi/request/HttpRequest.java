/*
 * The base of every request. Subclasses supply the path, host, signature and their own parameters,
 * and buildParams and buildUrl assemble these into form fields and a URL. buildParams puts the
 * shared fields first, signs the same requestTime string it sends, and then appends the subclass
 * parameters. A static log listener, shared with HttpRequestWorker, receives each path that
 * buildUrl builds.
 */
package com.dallario.wifi.request;

import android.text.format.DateFormat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.dallario.wifi.AppConfig;
import com.dallario.wifi.FileLogger;
import com.dallario.wifi.LogListener;

public abstract class HttpRequest {
    protected AppConfig config;

    protected HttpRequest(AppConfig config) {
        this.config = config;
    }

    protected final ArrayList<NameValuePair> buildParams() {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        String comKey = config.getComKey();
        String applCode = config.getAppKey();
        // The request time is computed once and passed to sign, so the sent requestTime and the
        // signed timestamp always match.
        String requestTime = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();
        params.add(new BasicNameValuePair("compCode", comKey));
        params.add(new BasicNameValuePair("applCode", applCode));
        params.add(new BasicNameValuePair("requestTime", requestTime));
        params.add(new BasicNameValuePair("packName", config.getPackageName()));
        String sign = sign(requestTime);
        // A subclass that returns null from sign gets no signature field at all.
        if(sign != null) {
        	params.add(new BasicNameValuePair("signature", sign));
        }
        // Subclass fields come after the common ones, in the order addParams adds them.
        addParams(params);
        return params;
    }
    
    protected abstract void addParams(ArrayList<NameValuePair> params);
    
    protected abstract String sign(String dateTime);

    protected final String buildUrl() {
        String path = getPath();

        // Logging happens only when a listener is set, and then the path also goes to logcat and
        // the file logger.
        if(logListener != null) {
        	logListener.onLog(path);
        	Log.d("DKF", path);
        	FileLogger.getInstance().onLog(path);
        }

        return "http://" + getHost() + getPath();
    }

    /**
     * The listener is static, so one listener serves every request instance.
     */
    private static LogListener logListener;

    /**
     * Sets the listener that gets the request paths and the request workers' log lines.
     */
    public static void setLogListener(LogListener listener) {
        logListener = listener;
        HttpRequestWorker.logListener = listener;
    }

    public abstract String getPath();

    protected abstract String getHost();
}
