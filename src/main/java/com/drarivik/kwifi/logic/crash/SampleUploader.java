/*
 * Uploads a log file as a zip to a fixed HTTP endpoint. packWithInfo writes a small text file of
 * app and device details next to the log, zips both under the given name and deletes the text
 * file. upload then posts a multipart form with a timestamp in seconds, a CRC32 checker of that
 * timestamp plus a salt, and the zip. It treats a first reply line of "0" as success and deletes
 * the zip once the request has ended.
 */
package com.drarivik.kwifi.logic.crash;

import android.os.Build;

import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.logic.UserInfo;
import com.drarivik.kwifi.utils.WifiHelper;
import com.drarivik.util.ZipUtils;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.CRC32;

public final class SampleUploader {

    private static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6',
                    '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Returns true only when packing succeeded, the POST completed, and the server's first reply
     * line trims to "0"; any exception leaves it false.
     */
    public static boolean upload(String fileName, File log) {
        boolean sendOK = false;
        File result = packWithInfo(fileName, log);
        if (result != null && result.isFile()) {

            // Seconds since the epoch; the same value is sent as the timestamp field and is
            // checksummed, so both fields must be built from this one variable.
            long curTime = System.currentTimeMillis() / 1000;
            String checkable = String.valueOf(curTime) + "YOUR_CHECKSUM_SALT";
            CRC32 crc32 = new CRC32();
            byte[] data = checkable.getBytes();
            crc32.update(data);
            // Unsigned CRC32 of the timestamp digits followed by the salt, sent in decimal as the
            // checker field.
            long checksum = crc32.getValue();
            HttpURLConnection connection = null;
            FileInputStream fileInputStream = null;
            try {
                String url = "http://upload.example:8080/uploadsample";
                // Separates the form parts; under multipart rules this sequence must not occur
                // inside the zip bytes.
                String boundary = "XYZ_Backmaster";

                int bytesRead, bufferSize;
                byte[] buffer;

                URL urlAddr = new URL(url);

                connection = (HttpURLConnection) urlAddr.openConnection();
                connection.setConnectTimeout(10 * 1000);
                connection.setReadTimeout(10 * 1000);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                connection.setRequestProperty("User-Agent",
                                "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322;");

                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                StringBuilder sb = new StringBuilder();

                // first field, timestamp
                String fieldName = "timestamp";
                // For a timestamp of 1234 this part reads --XYZ_Backmaster, CRLF, the
                // Content-Disposition line, a blank line, 1234, CRLF.
                sb.append(String.format("--%s\r\n", boundary));
                sb.append(String.format("Content-Disposition: form-data; name=\"%s\"", fieldName));
                sb.append(String.format("\r\n\r\n%s\r\n", curTime));

                // second field, checker
                fieldName = "checker";
                sb.append(String.format("--%s\r\n", boundary));
                sb.append(String.format("Content-Disposition: form-data; name=\"%s\"", fieldName));
                sb.append(String.format("\r\n\r\n%s\r\n", checksum));
                dos.writeBytes(sb.toString());
                dos.flush();

                // third field, file
                fieldName = "file";
                sb = new StringBuilder();
                sb.append(String.format("--%s\r\n", boundary));
                // The filename the server sees is the fileName argument, which is also the zip's
                // name on disk.
                sb.append(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\""
                                + "\r\n", fieldName, fileName));
                sb.append(String.format("Content-Type: %s\r\n", "application/octet-stream"));
                sb.append("\r\n");
                dos.writeBytes(sb.toString());
                dos.flush();

                fileInputStream = new FileInputStream(result);

                bufferSize = 1024;
                buffer = new byte[bufferSize];

                // Copies the zip in 1024-byte reads until read returns -1 at end of file; each
                // chunk is flushed as it is written.
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    dos.write(buffer, 0, bytesRead);
                    dos.flush();
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }

                fileInputStream.close();
                // CRLF ends the file part; the boundary followed by -- then closes the whole form.
                dos.writeBytes("" + "\r\n");
                dos.writeBytes(String.format("--%s--\r\n\r\n", boundary));
                dos.flush();
                dos.writeBytes("");
                dos.flush();
                dos.close();

                // Reading the response is what completes the request, so this call can block for
                // up to the 10 s read timeout.
                DataInputStream inStream = new DataInputStream(connection.getInputStream());
                String reply = inStream.readLine();
                inStream.close();
                if (reply != null && reply.trim().equals("0")) {
                    sendOK = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Releases the connection, and the file when a failed write left it open.
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // Deletes the zip whether or not the upload succeeded; the original log is left in
            // place.
            result.delete();
        }

        return sendOK;
    }

    /**
     * Writes other_info.txt beside the log, zips the log and that file into <log
     * directory>/<logName>, and deletes the info file; returns the zip only when zipping reports
     * success, otherwise null.
     */
    private static File packWithInfo(String logName, File log) {
        File zipFile = null;
        boolean zipOK = false;

        if (log != null && log.exists()) {
            zipFile = new File(log.getParent() + "/" + logName);
            // Removes any zip left under the same name so that the new archive is not mixed with
            // an old one.
            zipFile.delete();

            File infoFile = new File(log.getParent() + "/other_info.txt");
            infoFile.delete();

            BufferedWriter bw = null;
            try {
                String version = String.valueOf(WifiHelper.getVersionCode(KWifiApplication.getInstance()));
                String uuid = UserInfo.getUuid();
                String channelCode = WifiHelper.getChannelId(KWifiApplication.getInstance());

                bw = new BufferedWriter(new FileWriter(infoFile));
                bw.write("appVerCode = " + version + "\r\n");
                bw.write("channelCode = " + channelCode + "\r\n");
                bw.write("androidOsVer = " + Build.VERSION.RELEASE + "\r\n");
                bw.write("phoneModle = " + Build.MODEL + "\r\n");

                // A failure while writing the uuid or date lines is ignored, so the archive is
                // still built with the earlier lines.
                try {
                    bw.write("uuid = " + uuid + "\r\n");
                    String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    bw.write("date = " + time + "\r\n");
                } catch (Exception e) {
                }

                bw.close();

                zipOK = ZipUtils.zipFiles(new File[] {
                                log, infoFile
                }, zipFile);
                infoFile.delete();
            } catch (Exception e1) {
                try {
                    if (bw != null) {
                        bw.close();
                    }
                } catch (IOException e2) {
                }
                infoFile.delete();
            }
        }

        return (zipOK ? zipFile : null);
    }

}
