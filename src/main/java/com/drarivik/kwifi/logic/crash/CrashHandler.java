/*
 * Installs itself as the process-wide uncaught exception handler and as the ANR listener, writes a
 * text report for each event, and then tears the process down. On a crash, uncaughtException
 * derives a dump key and saveCrashLog writes device info, the logcat tail, the message and the
 * stack trace to a rotated file. The report URL is then signed with a CRC32 and passed to
 * KCrashReportService, a feedback activity is started, and restartProcess kills the process. ANRs
 * take the shorter path through handleAnr and saveAnrLog. init must run first, since it fills the
 * version, uuid, channel and context that every later step reads.
 */
package com.drarivik.kwifi.logic.crash;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.drarivik.kwifi.activity.KCrashFeedbackActivity;
import com.drarivik.kwifi.interfaces.KWiFiActions;
import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.logic.UserInfo;
import com.drarivik.kwifi.services.KCrashReportService;
import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.kwifi.utils.SpaceInfo;
import com.drarivik.kwifi.utils.StorageUtil;
import com.drarivik.kwifi.utils.WifiHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.zip.CRC32;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Lazily created by the synchronized getInstance, so concurrent first calls still share one
     * instance.
     */
    private static CrashHandler instance = null;
    private final String tag = "KWifiCrashHandler";
    private final String dumpUrl = "http://dump.example/dump/publicnet/querydumpkey.php";
    private final String logcatFileName = "/logcat.log";
    private final String productId = "YOUR_PRODUCT_ID";
    /**
     * Rotation limit per file prefix, counting the file about to be created: cleanOldAndCreate
     * keeps maxDumpFiles - 1 old files.
     */
    private final int maxDumpFiles = 3;
    private final int maxLogLines = 300;
    private String appVersion;
    /**
     * Stays "0" until a crash; uncaughtException overwrites it before saveCrashLog reads it for
     * both the file name and the file body.
     */
    private String dumpKey = "0";
    /**
     * Gates copyLogToDumpDir; nothing in this class assigns it after initialization.
     */
    private boolean dumpEnabled = true;
    private String uuid = "0";
    private String channel = "0";
    private Context context;
    /**
     * Handler that was installed before init; used only when the crash report could not be saved.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler() {
    }

    public synchronized static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Fills the identity fields that reports and URLs read, then installs this object for uncaught
     * exceptions and ANRs.
     */
    public final void init(Context context) {
        this.appVersion = String.valueOf(WifiHelper.getVersionCode(context));
        this.uuid = UserInfo.getUuid();
        this.channel = WifiHelper.getChannelId(context);
        this.context = context;
        // Read before replacing the handler; if read after, it would point back to this object and
        // the fallback in uncaughtException would call itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // ANR callbacks are routed to handleAnr with the package name and error time as reported.
        AnrMonitor.getInstance().setListener(new AnrListener() {
            @Override
            public final void onAnr(String packageName, long errorTime) {
                handleAnr(packageName, errorTime);
            }
        });
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {

        try {
            this.dumpKey = DumpKeyGenerator.generate(throwable);
        } catch (Exception e) {
            // Fallback key so that the file name and the query string still get a value when key
            // generation throws.
            this.dumpKey = "1000";
        }
        // Any later reporting depends on this result; a false result hands the throwable to the
        // previous handler instead.
        boolean writeText = this.saveCrashLog(throwable);

        if (writeText) {
            String dumpkey = this.dumpKey;
            String mdlFileName = "com.drarivik.kwifi";
            String mdlVer = String.valueOf(Build.VERSION.SDK_INT);
            String procName = "com.drarivik.kwifi";
            String procVer = this.appVersion;
            String uuid = this.uuid;
            String productVer = this.channel;
            String md5Ver = "1.6";
            String upflag = "0";
            StringBuilder sb = new StringBuilder();
            // Query order: ver, upflag, dumpkey, prod_id, mdl_file_name, mdl_ver (SDK level),
            // proc_name, proc_ver (version code), uuid, product_ver (channel).
            sb.append(this.dumpUrl).append("?ver=").append(md5Ver)
                    .append("&upflag=").append(upflag).append("&dumpkey=")
                    .append(dumpkey).append("&prod_id=").append(productId)
                    .append("&mdl_file_name=").append(mdlFileName)
                    .append("&mdl_ver=").append(mdlVer).append("&proc_name=")
                    .append(procName).append("&proc_ver=").append(procVer)
                    .append("&uuid=").append(uuid).append("&product_ver=")
                    .append(productVer);
            String info = sb.toString();
            // info is a separate string with the salt appended; sb is unchanged, so the salt takes
            // part in the checksum but is not in the sent URL.
            info += "&calc=" + "YOUR_CALC_SALT";
            CRC32 crc32 = new CRC32();
            crc32.update(info.getBytes());
            // CRC32 values are unsigned 32-bit numbers held in a long, so the decimal string
            // ranges from 0 to 4294967295 and is never negative.
            long crc = crc32.getValue();

            // The sent URL ends with calc set to the checksum digits, where the checksummed string
            // had the salt.
            String href = sb.append("&calc=").append(Long.toString(crc)).toString();
            KCrashReportService.startReport(href);
            KCrashReportService.startUpload();

            Intent feedback = new Intent(context, KCrashFeedbackActivity.class);
            // Required because the stored context is not guaranteed to be an activity, and
            // starting an activity from a non-activity context needs a new task.
            feedback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            feedback.putExtra(KCrashFeedbackActivity.crashLogExtraKey, stackTraceToString(throwable));
            feedback.putExtra(KCrashFeedbackActivity.dumpKeyExtraKey, this.dumpKey);
            context.startActivity(feedback);

            // Runs after the feedback activity is launched and the report service is started, so
            // both requests are issued before the kill.
            this.restartProcess();
        } else if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            this.restartProcess();
        }
    }

    /**
     * Creates a rotated file named crash_<version>_<dumpKey>_<yyyyMMdd_HHmmss>.txt and writes five
     * labelled sections in order, then copies the result to the external dump directory.
     */
    private boolean saveCrashLog(Throwable ex) {
        FileOutputStream ops = null;
        // Starts true, so when the directory path is empty or the file cannot be created, nothing
        // is written and true is still returned.
        boolean success = true;
        String dirPath = prepareDir("crash_file_dir");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String time = format.format(new Date());
        String logPath = null;
        if (dirPath != null && dirPath.length() != 0) {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            logPath = dirPath + "/crash_" + this.appVersion + "_" + this.dumpKey + "_" + time + ".txt";
            // createNewFile fails when the name already exists, for example a second crash with
            // the same key in the same second; logPath then becomes null and writing is skipped.
            if (!cleanOldAndCreate(dirPath, "crash_", logPath)) {
                logPath = null;
            }
        }

        if (logPath != null) {

            try {
                File file = new File(logPath);
                ops = new FileOutputStream(file);
                ops.write("----information---\n".getBytes());
                String infoText = buildDeviceInfo();
                if (infoText != null) {
                    ops.write(infoText.getBytes());
                }

                ops.write("----start to dump logcat---\n".getBytes());
                // Logcat text, or an empty string when capturing it fails.
                infoText = readLogcat();

                if (infoText != null) {
                    ops.write(infoText.getBytes());
                }

                ops.write("----start to dump getLocalizedMsg---\n".getBytes());
                infoText = ex.getLocalizedMessage();
                if (infoText != null) {
                    ops.write(infoText.getBytes());
                }

                ops.write("----start to dump StackTrace---\n".getBytes());
                infoText = stackTraceToString(ex);
                if (infoText != null) {
                    ops.write(infoText.getBytes());
                }

                ops.write("----dumpkey---\n".getBytes());
                if (this.dumpKey != null) {
                    ops.write(this.dumpKey.getBytes());
                }

            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            } finally {
                try {
                    if (ops != null) {
                        ops.close();
                    }
                    copyLogToDumpDir("crash_", logPath);
                } catch (IOException e2) {
                    e2.printStackTrace();
                    success = false;
                }
            }
        }

        return success;
    }

    /**
     * The process is restarted only when the ANR file was saved; otherwise the method simply
     * returns and the app keeps running.
     */
    public final void handleAnr(String packageName, long errorTime) {
        boolean writeText = this.saveAnrLog(packageName, errorTime);

        if (writeText) {
            KCrashReportService.startUpload();
            this.restartProcess();
        }
    }

    /**
     * Mirrors saveCrashLog with the prefix "anr_" and errorTime in place of the dump key, writing
     * only the device info, the package name and the error time.
     */
    private boolean saveAnrLog(String packageName, long errorTime) {
        boolean success = false;
        FileOutputStream ops = null;
        String dirPath = prepareDir("anr_file_dir");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String time = format.format(new Date());
        String logPath = null;
        if (dirPath != null && dirPath.length() != 0) {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            logPath = dirPath + "/anr_" + this.appVersion + "_" + errorTime + "_" + time + ".txt";
            if (!cleanOldAndCreate(dirPath, "anr_", logPath)) {
                logPath = null;
            }
        }

        if (logPath != null) {

            try {
                File file = new File(logPath);
                ops = new FileOutputStream(file);
                ops.write("----information---\n".getBytes());
                String infoText = buildDeviceInfo();
                if (infoText != null) {
                    ops.write(infoText.getBytes());
                }

                ops.write("----start to dump anr---\n".getBytes());
                if (packageName != null) {
                    ops.write(packageName.getBytes());
                }

                ops.write("----anrkey---\n".getBytes());
                infoText = String.valueOf(errorTime);
                if (infoText != null) {
                    ops.write(infoText.getBytes());
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (ops != null) {
                        ops.close();
                    }
                    copyLogToDumpDir("anr_", logPath);
                    // Set once close succeeds, so an exception during the writes above still
                    // yields true.
                    success = true;
                } catch (IOException e2) {
                    e2.printStackTrace();
                    success = false;
                }
            }
        }

        return success;
    }

    /**
     * Resolves the directory for the given preference key through PrefsUtil and creates it if
     * absent; callers still check for an empty path.
     */
    private static String prepareDir(final String dirKey) {
        String path = PrefsUtil.getDirPath(dirKey);
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * Deletes older files with the same prefix so that, including the new one, at most
     * maxDumpFiles remain, then creates currName and returns whether it was newly created.
     */
    private boolean cleanOldAndCreate(String dirPath, final String prefix, String currName) {
        File dir = new File(dirPath);
        String[] files = dir.list(new FilenameFilter() {
            @Override
            public final boolean accept(File dir, String filename) {
                return filename.startsWith(prefix);
            }
        });
        if (files != null && files.length != 0) {
            // sort names in descending order
            Arrays.sort(files, new Comparator() {
                public final int compare(Object objectA, Object objectB) {
                    String a = (String) objectA;
                    String b = (String) objectB;
                    return b.compareTo(a);
                }
            });
            // keep the first files, remove the rest
            if (files.length > maxDumpFiles - 1) {
                // Example with maxDumpFiles 3 and five names sorted as e,d,c,b,a: deletion starts
                // at index 2, removing c, b and a, and the new file makes three.
                for (int i = (maxDumpFiles - 1); i < files.length; i++) {
                    String path = dirPath + "/" + files[i];
                    File oldFile = new File(path);
                    oldFile.delete();
                }
            }
        }
        // create the new log file
        boolean bOK = false;
        File newFile = new File(currName);
        try {
            // Returns false when the file already exists, which makes the caller skip writing the
            // report.
            bOK = newFile.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
            bOK = false;
        }
        return bOK;
    }

    /**
     * Builds key=value lines, one per line, with app identity, build properties (each with
     * "unknown" as the second argument), locale, channel, memory and data-partition space; several
     * keys are written with empty values.
     */
    private String buildDeviceInfo() {
        String space = "";
        SpaceInfo storageSpace = StorageUtil.getStorageSpace(Environment.getDataDirectory());
        if (storageSpace != null) {
            // Formatted as available/total bytes of the data directory; left empty when no
            // SpaceInfo is returned.
            space = storageSpace.availableBytes + "/" + storageSpace.totalBytes;
        }

        StringBuilder builder = new StringBuilder();

        builder.append("-----infromation----\n");
        builder.append("me=").append(this.appVersion).append("\n");
        builder.append("codeme=").append(this.appVersion).append("\n");
        builder.append("appflags=").append("\n");
        builder.append("debug=").append("\n");

        builder.append("imei=").append(this.uuid).append("\n");
        builder.append("aid=").append(this.uuid).append("\n");

        builder.append("board=").append(SystemPropertyReader.get("ro.product.board", "unknown")).append("\n");
        builder.append("bootloader=").append(SystemPropertyReader.get("ro.bootloader", "unknown")).append("\n");
        builder.append("brand=").append(SystemPropertyReader.get("ro.product.brand", "unknown")).append("\n");
        builder.append("cpu_abi=").append(SystemPropertyReader.get("ro.product.cpu.abi", "unknown")).append("\n");
        builder.append("cpu_abi2=").append(SystemPropertyReader.get("ro.product.cpu.abi2", "unknown")).append("\n");
        builder.append("device=").append(SystemPropertyReader.get("ro.product.device", "unknown")).append("\n");
        builder.append("display=").append(SystemPropertyReader.get("ro.build.display.id", "unknown")).append("\n");
        builder.append("fingerprint=").append(SystemPropertyReader.get("ro.build.fingerprint", "unknown")).append("\n");
        builder.append("hardware=").append(SystemPropertyReader.get("ro.hardware", "unknown")).append("\n");
        builder.append("host=").append(SystemPropertyReader.get("ro.build.host", "unknown")).append("\n");
        builder.append("id=").append(SystemPropertyReader.get("ro.build.id", "unknown")).append("\n");
        builder.append("manufacturer=").append(SystemPropertyReader.get("ro.product.manufacturer", "unknown")).append("\n");
        builder.append("model=").append(SystemPropertyReader.get("ro.product.model", "unknown")).append("\n");
        builder.append("product=").append(SystemPropertyReader.get("ro.product.name", "unknown")).append("\n");
        builder.append("radio=").append(SystemPropertyReader.get("gsm.version.baseband", "unknown")).append("\n");
        builder.append("tags=").append(SystemPropertyReader.get("ro.build.tags", "unknown")).append("\n");
        builder.append("type=").append(SystemPropertyReader.get("ro.build.type", "unknown")).append("\n");
        builder.append("user=").append(SystemPropertyReader.get("ro.build.user", "unknown")).append("\n");

        builder.append("codename=").append(SystemPropertyReader.get("ro.build.version.codename", "unknown")).append("\n");
        builder.append("incremental=").append(SystemPropertyReader.get("ro.build.version.incremental", "unknown")).append("\n");
        builder.append("release=").append(SystemPropertyReader.get("ro.build.version.release", "unknown")).append("\n");
        builder.append("sdk=").append(SystemPropertyReader.get("ro.build.version.sdk", "unknown")).append("\n");
        builder.append("language=").append(Locale.getDefault().getLanguage()).append("\n");
        builder.append("channel=").append(this.channel).append("\n");

        builder.append("actnumber=").append("\n");
        builder.append("foregact=").append("\n");
        builder.append("meminfo=").append(StorageUtil.getMemoryInfoString()).append("\n");

        builder.append("nativefd=").append("\n");
        builder.append("runtime=").append("\n");
        builder.append("Launcher=").append("\n");
        builder.append("Root=").append("\n");
        builder.append("storage=").append(space).append("\n");

        builder.append("procname=").append("com.drarivik.kwifi");

        return builder.toString();
    }

    /**
     * printStackTrace already prints the "Caused by" chain, so each cause appears both inside the
     * first trace and again as its own trace, followed by CRLF.
     */
    private static String stackTraceToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            printWriter.append("\r\n");
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        return result;
    }

    /**
     * Dumps the current logcat buffer into a temporary file with an external logcat process, keeps
     * a sliding window of its last lines, deletes the file, and returns the lines, each prefixed
     * with a tab.
     */
    private static String readLogcat() {
        StringBuilder builder = new StringBuilder();
        ArrayList<String> mergedLines = new ArrayList<String>();

        try {
            String appLogDir = prepareDir("tmp_dir") + "/logcat.log";
            File logcat = new File(appLogDir);
            if (logcat.exists()) {
                // Removes a previous dump so that the file read below holds only this run's
                // output.
                logcat.delete();
            }
            try {
                String command = "logcat -d -f " + logcat.getAbsolutePath();
                Process sh = Runtime.getRuntime().exec(command);
                // Waits for the process to exit so that the file is complete before it is read.
                sh.waitFor();
                sh.destroy();
            } catch (IOException e1) {
            }

            BufferedReader bufferedReader = new BufferedReader(new FileReader(logcat));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                // Window check: at size 301, the oldest line is dropped before the add, so the
                // window holds at most 301 lines.
                if (mergedLines.size() > 300) {
                    mergedLines.remove(0);
                }
                mergedLines.add(line);
            }
            bufferedReader.close();
            logcat.delete();

            for (String log : mergedLines) {
                builder.append("\t" + log + "\n");
            }
        } catch (Throwable t) {
        }

        return builder.toString();
    }

    /**
     * Copies the report to <external storage>/LB_WIFI/Dump/<prefix>log.txt; there is one such file
     * per prefix, replaced on each call.
     */
    private void copyLogToDumpDir(String dumpNamePrefix, String path) {
        if (this.dumpEnabled) {
            String cacheDir = Environment.getExternalStorageDirectory() + "/LB_WIFI/Dump/";

            File dir = new File(cacheDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            cacheDir += dumpNamePrefix + "log.txt";
            File dumpFile = new File(cacheDir);

            try {
                if (dumpFile.exists()) {
                    dumpFile.delete();
                }
                dumpFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // copyFile catches its own errors, so a failed copy does not affect the caller's
            // success flag.
            copyFile(path, cacheDir);
        }
    }

    /**
     * Streams the source into the destination in 1444-byte chunks; does nothing when the source is
     * missing and only prints errors.
     */
    private static void copyFile(String srcFile, String dstFile) {
        try {
            File f = new File(srcFile);
            if (f.exists()) {
                InputStream is = new FileInputStream(srcFile);
                FileOutputStream fos = new FileOutputStream(dstFile);
                byte[] buffer = new byte[1444];

                while (true) {
                    int count = is.read(buffer);
                    if (count == -1) {
                        break;
                    }
                    fos.write(buffer, 0, count);
                }

                is.close();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the files with the given prefix sorted by name in descending order, or null when the
     * directory is missing or holds no match.
     */
    public final File[] listDumpFiles(String dirPath, final String prefix) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            return null;
        }
        String[] files = dir.list(new FilenameFilter() {
            @Override
            public final boolean accept(File dir, String filename) {
                return filename.startsWith(prefix);
            }
        });
        if (files != null && files.length != 0) {
            Arrays.sort(files, new Comparator() {
                public final int compare(Object objectA, Object objectB) {
                    String a = (String) objectA;
                    String b = (String) objectB;
                    return b.compareTo(a);
                }
            });
            File[] dumpFiles = new File[files.length];
            for (int i = 0; i < files.length; i++) {
                String path = dirPath + "/" + files[i];
                File file = new File(path);
                dumpFiles[i] = file;
            }
            return dumpFiles;
        }
        return null;
    }

    /**
     * Broadcasts SYSTEM_EXIT, finishes all activities, pauses 1.5 s, then kills its own process;
     * System.exit(10) is reached only if the kill has not already ended the process.
     */
    private void restartProcess() {

        Intent intent = new Intent(KWiFiActions.SYSTEM_EXIT);
        context.sendBroadcast(intent);

        try {
            KWifiApplication.getInstance().finishAllActivities();
            Thread.sleep(1500);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
