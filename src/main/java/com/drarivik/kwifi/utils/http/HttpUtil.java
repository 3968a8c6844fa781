/*
 * Sends HTTP requests and returns the response body as a string, or null on any failure. post
 * retries postMultipart up to three times. postMultipart builds a multipart/form-data body from
 * text fields and computes its exact byte length first, so the connection can stream with a fixed
 * length; it then writes the body and hands the open connection to readResponse. readResponse
 * accepts only HTTP 200 and rejects bodies containing "<html>"; when a key is given, it XORs the
 * body with that key. fetch sends a plain request with a browser-like user agent and reads the
 * reply with no key.
 */
package com.drarivik.kwifi.utils.http;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public final class HttpUtil {

    /**
     * Separator between multipart parts; the Content-Type header names the same constant, so the
     * body and the header always agree.
     */
    private static final String BOUNDARY = "----------------------------7d92221b604bc";
    private static final String TWO_HYPHENS = "--";
    private static final String LINE_END = "\r\n";
    /**
     * Timeouts in milliseconds; fetch sets only the connect timeout.
     */
    private static final int INTERNAL_CONNECTTIMEOUT = 2000;
    private static final int INTERNAL_READTIMEOUT = 5000;
    
    /** 
     * POST表单
     */
    public static String post(String urlStr, Map<String, String> textParams, String key) {
        String val = null;
        // postMultipart returns null both on an exception and on a non-200 reply, so either one
        // triggers a retry. For example, two failures followed by a success make three calls and
        // two 300 ms pauses.
        int tryCount = 3;
        while (tryCount > 0) {
            val = postMultipart(urlStr, textParams, null, key);
            if (val != null) {
                break;
            }
            tryCount--;
            try {
                // The pause also runs after the third failed attempt, just before the loop test
                // ends the loop.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Keeps the interrupt for the caller and stops retrying.
                Thread.currentThread().interrupt();
                break;
            }
        }
        return val;
    }
    
    /**
     * Returns the body of urlStr via readResponse with no key, or null on an I/O error or a
     * non-200 status.
     */
    public static String fetch(String urlStr) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-agent", "Mozilla/5.0 (Windows; U; Windows NT 6.0; zh-TW; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 GTB5 (.NET CLR 3.5.30729)");// user-agent
            conn.setRequestProperty("Accept", "text/html");
            conn.setRequestProperty("Accept-Charset", "utf-8");
            conn.setDoInput(true);
            conn.setDoOutput(true);// 是否输入参数
            conn.setConnectTimeout(INTERNAL_CONNECTTIMEOUT);
            conn.connect();// 真正发给服务器
            // With doOutput set, getting the output stream makes HttpURLConnection send the
            // request as a POST with an empty body; the flush pushes it out before the response is
            // read.
            conn.getOutputStream().flush();
            return readResponse(conn, null);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The connection is released whether or not reading succeeded; readResponse has
            // already copied the body into a string by then.
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception x) {
                    x.printStackTrace();
                }
            }
        }
    }
    
    private static String postMultipart(String urlStr, Map<String, String> textParams,
            FormFile[] files, String key) {
        HttpURLConnection conn = null;
        DataOutputStream stream = null;
        String resultStr = null;
        
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            
            conn.setConnectTimeout(INTERNAL_CONNECTTIMEOUT);
            conn.setReadTimeout(INTERNAL_READTIMEOUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data" + "; boundary=" + BOUNDARY);
            
            // 计算内容长度，省得写入文件占用内存
            StringBuilder sb = new StringBuilder();
            // Each entry becomes one part: "--", BOUNDARY, CRLF, a Content-Disposition line naming
            // the key, an empty line, the value, then CRLF. A null map gives a body made only of
            // the closing delimiter.
            if (textParams != null) {
                Set<Map.Entry<String, String>> entries = textParams.entrySet();
                for (Map.Entry<String, String> entry : entries) {// 构建表单字段内容
                    sb.append(TWO_HYPHENS);
                    sb.append(BOUNDARY);
                    sb.append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n");
                    sb.append(entry.getValue());
                    sb.append(LINE_END);
                }
            }
            
            // Counts bytes of the default-charset encoding, the same getBytes call used to write
            // the body, so the declared length matches what is sent. Counting chars would
            // undercount non-ASCII values, where one char is several bytes.
            int contentLength = sb.toString().getBytes().length;
            contentLength += computeFormLength(null);
            // The closing delimiter is the boundary wrapped in "--" on both sides, followed by
            // CRLF.
            byte[] endData = (TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END).getBytes();
            contentLength += endData.length;
            
            // Fixed-length streaming sends the body without buffering it; HttpURLConnection fails
            // the request if the bytes written do not total contentLength exactly.
            conn.setFixedLengthStreamingMode(contentLength);
            stream = new DataOutputStream(conn.getOutputStream());
            stream.write(sb.toString().getBytes());
            writeFormParts(stream, null);
            stream.write(endData);
            stream.flush();
            
            // Any exception above is logged and leaves resultStr null, which post treats as a
            // failed attempt.
            resultStr = readResponse(conn, key);
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception x) {
                    x.printStackTrace();
                }
            }
        }
        return resultStr;
    }
    
    /**
     * Adds up the same bytes that writeFormParts emits for each file part: header bytes, then the
     * data length (in-memory data or the file's size on disk), then the trailing CRLF. A null
     * array gives 0.
     */
    private static int computeFormLength(FormFile[] files) {
        int formLength = 0;
        if (files == null) {
            return formLength;
        }
        StringBuilder split = new StringBuilder();
        for (FormFile formFile : files) {
            split.delete(0, split.length());
            split.append(TWO_HYPHENS);
            split.append(BOUNDARY);
            split.append(LINE_END);
            split.append("Content-Disposition: form-data;" + "name=\"" + formFile.getName()
                    + "\";filename=\"" + formFile.getFileName() + "\"\r\n");
            split.append("Content-Type: " + formFile.getContentType() + "\r\n\r\n");
            formLength += split.toString().getBytes().length;
            // In-memory data takes precedence over the file path, the same rule writeFormParts
            // follows, so the counted and written lengths agree.
            byte[] fileData = formFile.getData();
            if (fileData != null) {
                formLength += fileData.length;
            } else {
                File file = new File(formFile.getFilePath());
                formLength += file.length();
            }
            formLength += LINE_END.getBytes().length;
        }
        return formLength;
    }
    
    /**
     * Writes each file part in the layout computeFormLength counted. When a part has no in-memory
     * data, the file is copied from disk in 1024-byte chunks.
     */
    private static void writeFormParts(DataOutputStream stream, FormFile[] files) throws IOException {
        if (files == null) {
            return;
        }
        
        StringBuilder split = new StringBuilder();
        byte[] buffer = new byte[1024];
        for (FormFile formFile : files) {// 发送文件数据
            split.delete(0, split.length());
            split.append(TWO_HYPHENS);
            split.append(BOUNDARY);
            split.append(LINE_END);
            split.append("Content-Disposition: form-data;" + "name=\"" + formFile.getName()
                    + "\";filename=\"" + formFile.getFileName() + "\"\r\n");
            split.append("Content-Type: " + formFile.getContentType() + "\r\n\r\n");
            stream.write(split.toString().getBytes());
            
            byte[] fileData = formFile.getData();
            if (fileData != null) {
                stream.write(fileData, 0, fileData.length);
            } else {
                FileInputStream fStream = new FileInputStream(formFile.getFilePath());
                try {
                    int len = 0;
                    while ((len = fStream.read(buffer)) > 0) {
                        stream.write(buffer, 0, len);
                        stream.flush();
                    }
                } finally {
                    // Closing in finally releases the file even when writing to the connection
                    // throws.
                    fStream.close();
                }
            }
            
            stream.write(LINE_END.getBytes());
        }
    }
    
    /**
     * Returns null for a non-200 status, for a body containing "<html>", or on an I/O error while
     * reading. Otherwise it returns the body, XOR-decoded when key is non-null.
     */
    private static String readResponse(HttpURLConnection conn,  String key) {
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder sb = new StringBuilder();
        InputStream stream = null;
        String result = null;
        try {
            stream = conn.getInputStream();
            int ch;
            // Each byte is appended as a char of the same value (0 to 255), with no charset
            // decoding, so xorWithKey works on the raw byte values.
            while ((ch = stream.read()) != -1) {
                sb.append((char)ch);
            }
            // A body holding the literal "<html>" is dropped and null is returned; the check runs
            // before decoding.
            if (!sb.toString().contains("<html>")) {
                if (key != null) {
                    xorWithKey(sb, key);
                }
                result = sb.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * XORs each char in place with the key char at the same index modulo the key length. For
     * example, with key "ab", index 3 uses key[1], 'b'. An empty key makes the modulo throw
     * ArithmeticException once the body is non-empty.
     */
    private static void xorWithKey(StringBuilder sb, String key) {
        int keyLength = key.length();
        for (int i = 0; i < sb.length(); ++i) {
            char ch = (char) (sb.charAt(i) ^ key.charAt(i % keyLength));
            sb.setCharAt(i, ch);
        }
    }
}
