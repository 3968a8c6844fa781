/*
 * Measures download speed with three DownloadThreads that write their byte counts and samples
 * straight into this object's package fields. The constructor loads server lists from the
 * speedtest.xml asset. startTest resets the counters and starts the threads, and stopTest or the
 * end of any download stream sets stopped to end them. The getters read the latest sample and the
 * running average, and the next startTest overwrites them.
 */
package com.drarivik.kwifi.logic.internet;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class SpeedTester {
    private final String tag = "KDownloader";
    private final String configFile = "speedtest.xml";
    private final String defaultUrl = "http://files.example/speedtest/FDFD1EF75569104A8DB823E08D06C21C.dat";
    private final int threadNum = 3;
    private Context context;

    /**
     * Raised once by each thread that opens its stream.
     */
    int activeThreads;
    boolean hasData;
    long totalTime;
    long totalBytes;
    int peakSpeed;
    int currentSpeed;
    long lastTime;
    long lastBytes;
    /** Bytes read by all threads since startTest; samples compare it with lastBytes. */
    long readBytes;
    boolean stopped;
    boolean finished;

    private List<String> downloadUrls;
    private List<String> pingUrls;
    
    public SpeedTester(Context ctx) {
        stopped = false;
        hasData = false;
        finished = false;

        peakSpeed = 0;
        currentSpeed = 0;

        totalTime = 0;
        totalBytes = 0;
        lastTime = 0;
        lastBytes = 0;

        context = ctx;
        loadServers();
    }

    public final void startTest(boolean check) {
        peakSpeed = 0;
        currentSpeed = 0;

        totalTime = 0;
        totalBytes = 0;
        // Setting lastTime to now makes the first sample come at least one second after startTest.
        lastTime = (new Date()).getTime();
        lastBytes = 0;
        readBytes = 0;
        activeThreads = 0;

        stopped = false;
        // Each thread picks its primary URL at random from the first config list and its backup
        // from the second, using defaultUrl when a list is empty; two threads may pick the same
        // URL.
        for(int i = 0; i < threadNum; i++) {
            String url = null;
            String backUrl = null;
            int urlCount = downloadUrls.size();
            if(urlCount > 0) {
                Random r = new Random();
                int j = r.nextInt(urlCount);
                url = downloadUrls.get(j);
            } else {
                url = defaultUrl;
            }
            urlCount = pingUrls.size();
            if(urlCount > 0) {
                Random r = new Random();
                int j = r.nextInt(urlCount);
                backUrl = pingUrls.get(j);
            } else {
                backUrl = defaultUrl;
            }
            (new DownloadThread(this, url, backUrl, check)).start();
        }
    }

    public final void stopTest() {
        stopped = true;
    }

    public final int getCurrentSpeed() {
        return currentSpeed;
    }

    /**
     * Example: 3000000 bytes over 6000 ms give 500000 bytes per second; before the first
     * one-second sample totalTime is 0 and the result is 0.
     */
    public final int getAverageSpeed() {
        int ret = 0;
        if(totalTime != 0) {
            ret = (int)(totalBytes * 1000 / totalTime);
        }
        return ret;
    }

    /**
     * The first class element lists download items and the second lists backup items, each url
     * attribute taken as it is. Parse and I/O errors are swallowed, so the lists keep whatever was
     * added before the error, and startTest falls back to defaultUrl for an empty list.
     */
    private void loadServers() {
        Document  configDoc;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        downloadUrls = new ArrayList<String>();
        pingUrls = new ArrayList<String>();

        try
        {
            DocumentBuilder configBuilder = factory.newDocumentBuilder();

            configDoc = configBuilder.parse(context.getAssets().open(configFile));
            Element root = configDoc.getDocumentElement();
            NodeList classList = root.getElementsByTagName("class");
            Element downloadClass = (Element) classList.item(0);
            NodeList downloadList = downloadClass.getElementsByTagName("item");
            for(int i = 0; i < downloadList.getLength(); i++) {
                Element server = (Element) downloadList.item(i);
                String url = server.getAttribute("url");
                downloadUrls.add(url);
            }
            Element pingClass = (Element) classList.item(1);
            NodeList pingList = pingClass.getElementsByTagName("item");
            for(int i = 0; i < pingList.getLength(); i++) {
                Element server = (Element) pingList.item(i);
                String url = server.getAttribute("url");
                pingUrls.add(url);
            }
        } catch (SAXException | IOException | ParserConfigurationException e) {
        }
    }
}
