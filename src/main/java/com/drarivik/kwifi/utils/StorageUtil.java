package com.drarivik.kwifi.utils;

import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

/**
 * 
 *获取系统信息的工具类.
 */
public final class StorageUtil {
    
    /**
     * 是否内置卡.
     */
    public static boolean emulatedStorage = false;
    static {
        // isExternalStorageEmulated needs API 11. On older versions, or when storage is not
        // emulated, the flag stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (Environment.isExternalStorageEmulated()) {
                emulatedStorage = isEmulatedStorage();
            }
        }

    }
    
    /**
     * 获取空间的总大小和可用大小
     * 
     * @param file 所在分区的文件
     * @return 空间信息，失败时为null
     */
    public static SpaceInfo getStorageSpace(File file) {
        // Returns null only if StatFs cannot be built for the path. The multiplications are done
        // in long, so large volumes do not overflow.
        SpaceInfo result = new SpaceInfo();
        StatFs stat;
        try {
            stat = new StatFs(file.getPath());
        } catch (Exception e) {
            return null;
        }
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
        result.totalBytes = blockSize * totalBlocks;
        result.availableBytes = blockSize * availableBlocks;

        return result;
    }

    /**
     * 判断是否为内置SD.
     * @return 是否为内置SD
     */
    private static boolean isEmulatedStorage() {
        // Defaults to true, and it also stays true if the mounts file cannot be read. Only an ext
        // filesystem on a /dev/block device, mounted under /storage_int or /data/media, makes it
        // false.
        boolean emulatedStorage = true;

        final String mountsPath = "/proc/self/mounts";
        final String phyFs = "/dev/block";
        final String dataMedia = "/data/media";
        final String internalStorage = "/storage_int";
        File mountsFile = new File(mountsPath);
        if (mountsFile.exists() && !mountsFile.isDirectory()) {
            BufferedReader reader = null;
            try {
                String line = null;
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(
                                mountsFile)));
                while ((line = reader.readLine()) != null) {
                    // Mount lines read "device mountpoint fstype options ...", and lines with
                    // fewer than four fields are skipped.
                    String[] fields = line.split(" ");
                    if (fields != null && fields.length > 3) {
                        String mountPoint = fields[1];
                        String fsInfo = fields[2];
                        if (fsInfo.startsWith("ext")
                                && mountPoint.startsWith(internalStorage)
                                && fields[0].startsWith(phyFs)) {

                            emulatedStorage = false;
                            break;
                        } else if (fsInfo.startsWith("ext")
                                && mountPoint.startsWith(dataMedia)
                                && fields[0].startsWith(phyFs)) {

                            // 块设备上的ext分区挂载在/data/media下，同样视为非模拟存储
                            emulatedStorage = false;
                            break;
                        }
                    }
                }

            } catch (Exception e) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        return emulatedStorage;
    }
    
    
    /**
     * 获取内存信息
     */
    public static String getMemoryInfoString() {
        String info = "";
        Debug.MemoryInfo mi = new Debug.MemoryInfo();
        Debug.getMemoryInfo(mi);
        StringBuffer sb = new StringBuffer(128);

        //reflect mi.otherStats
        //getTotalPss/dalvikPss/nativePss/otherPss/maxMemory/otherStats[] 
        try {
            // otherStats is read by reflection; if that fails, its segment is empty and the rest
            // of the string is still built.
            Field f = mi.getClass().getDeclaredField("otherStats");
            f.setAccessible(true);
            int[] otherStats = (int[]) f.get(mi);
            if (null != otherStats && otherStats.length > 0) {
                for (int i = 0; i < otherStats.length; i++) {
                    sb.append(otherStats[i]);
                    if (i < otherStats.length - 1) {
                        sb.append(',');
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Format: total/dalvik/native/other Pss in kB, then maxMemory in bytes, then the
        // otherStats values separated by commas.
        info = mi.getTotalPss() 
            + "/" + mi.dalvikPss 
            + "/" + mi.nativePss 
            + "/" + mi.otherPss 
            + "/" + Runtime.getRuntime().maxMemory()
            + "/" + sb.toString();

        return info;
    }
}
