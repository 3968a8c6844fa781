/*
 * Keeps a registry of configuration files that ship in the assets folder "config", copies each
 * into the app's private files directory on first use, decrypts it with AES and hands the
 * resulting stream to a caller-supplied ConfigParser. A static initializer lists the asset names
 * once, so loadConfig only accepts names found there. Each successful load records a KConfig
 * holding the parser, on-disk path and parser version. onDownloaded later routes a fetched file to
 * the matching parser and reparses it, falling back to the asset copy when parsing fails.
 */
package com.drarivik.kwifi.logic;

import android.content.Context;
import android.content.res.AssetManager;

import com.drarivik.util.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class ConfigManager {

    /**config文件的路径*/
    private static String configDir;
    
    /**assets管理*/
    private static AssetManager assets;
    
    /**config文件夹名*/
    private static String configDirName = "config";
    
    /**创建的配置模块项*/
    private static List<KConfig> configs = new LinkedList<KConfig>();
    
    /**资源文件名*/
    private static List<String> configFiles = new LinkedList<String>();
    
    static {
        // Runs on class load, so KWifiApplication must already have an instance with a context
        // when ConfigManager is first used.
        loadAssetConfigList();
    }
    
    /**
     * 获取assets中的配置文件
     */
    private synchronized static void loadAssetConfigList() {
        Context context = KWifiApplication.getInstance().getApplicationContext();
        configDir = context.getFilesDir().getAbsolutePath() + "/" + configDirName + "/";

        assets = context.getAssets();

        try {
            // An IOException from list leaves configFiles empty, after which every loadConfig call
            // returns false.
            for (String assetFile : assets.list(configDirName)) {
                configFiles.add(assetFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("KConfigMgr", "config manager init err");
        }
    }

    /**
     * 添加配置模块
     * 
     * @param filename
     *            配置文件名
     * @param parser
     *            配置文件解析器
     * @return  boolean true 成功添加配置模块/false 添加失败
     */
    public synchronized static boolean loadConfig(String filename, ConfigParser parser) {
        // Makes at most two passes: restore the copy from assets if it is missing, then decrypt
        // and parse; on a parse failure the copy is rewritten from assets and the second pass
        // retries. Example: a corrupted local copy fails the first parse, copyFromAssets replaces
        // it, and the second pass parses the fresh asset copy. If that also fails, the loop ends
        // and result stays false.
        if (null == filename || null == parser) {
            return false;
        }
        boolean result = false;
        for (String fn : configFiles) {
            if (filename.equals(fn)) {
                int times = 2;
                while (times > 0) {
                    times--;
                    File file = new File(configDir + filename);
                    // 文件不存在时从assets中复制到文件目录中
                    if (!file.exists()) {
                        if (false == copyFromAssets(filename)) {
                            return false;
                        }
                    }
                    // 解密配置文件
                    if (true == parser.parse(decryptFile("YOUR_AES_KEY_16B", file.getAbsolutePath()))) {
                        KConfig config = new KConfig(filename);
                        config.parser = parser;
                        // onDownloaded later writes downloads to this path and decrypts from it.
                        config.path = configDir + config.fileName;
                        config.version = parser.getVersion();
                        configs.add(config);
                        return true;
                    } else {
                        Logger.error("KConfigMgr", filename + " parser parse faild");
                        if (false == copyFromAssets(filename)) {
                            return false;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the shared list itself, so callers see later registrations.
     */
    public static List<KConfig> getConfigs() {
        return configs;
    }

    /**
     * Each registered config with a matching name passes the downloaded file and its own path to
     * the parser's download; on success the file is decrypted and reparsed, and if that parse
     * fails the asset copy is restored and parsed once more. The version is read back from the
     * parser even when both parses fail.
     */
    public static void onDownloaded(String filename, String path) {
        for (KConfig config : configs) {
            if (config.getFileName().equals(filename)) {
                if (true == config.parser.download(path, config.path)) {
                    Logger.info("KConfigMgr", "download ok,call update & parse:" + path + "," + config.path);
                    if (false == config.parser.parse(decryptFile("YOUR_AES_KEY_16B", config.path))) {
                        Logger.error("KConfigMgr", "parse faild");

                        if(true == copyFromAssets(config.getFileName())){
                            // 解密配置文件
                            config.parser.parse(decryptFile("YOUR_AES_KEY_16B", config.path));
                        }
                    }
                    config.version = config.parser.getVersion();
                }
            }
        }
    }
    /**
     * Deletes any existing copy, then streams the asset into a temp file in the same directory and
     * renames it to the target name, so a partly written copy never sits under the real name. If
     * the file will not delete, three attempts (times 0, 1, 2) are made before returning false.
     */
    private static boolean copyFromAssets(String filename) {
        boolean result = false;
        File file = new File(configDir + filename);
        int times = 0;

        while (true) {
            if (!file.exists()) {
                // The config subdirectory does not exist on first use, so it is created before the
                // temp file.
                file.getParentFile().mkdirs();
                File ft = null;
                try {
                    ft = File.createTempFile(filename, ".tmp",
                            file.getParentFile());

                    InputStream ins = assets.open(configDirName + "/" + filename);
                    FileOutputStream fout = new FileOutputStream(ft);
                    int len = 0;
                    byte[] buf = new byte[1024];
                    // read returns -1 at end of stream; a zero-length read also ends this loop.
                    while ((len = ins.read(buf)) > 0) {
                        fout.write(buf, 0, len);
                    }
                    fout.flush();
                    fout.close();
                    ft.renameTo(file);
                    ins.close();
                    result = true;
                    break;
                } catch (IOException e) {
                    result = false;
                    e.printStackTrace();
                    break;
                }
            } else {
                if(times > 2){
                    break;
                }
                file.delete();
                times++;
            }
        }
        return result;
    }
    
    
    /**
     * 解密文件
     * @param keyStr        密钥
     * @param assetFilePath       需要解密的文件的绝对路径
     * @return                          解密后的数据流
     */
    private static InputStream decryptFile(String keyStr,String assetFilePath) {
        // Reads the whole file into memory and picks a format by size. Up to 512 KiB the entire
        // content is a single AES/ECB/PKCS5 ciphertext fed in 4096-byte chunks. Above that, each
        // 4096-byte chunk is either AES-decrypted without padding or XORed with 0x1, depending on
        // its index. Returns a new in-memory stream, or null for an empty file, an empty result or
        // any exception.
        FileInputStream fis = null;
        ByteArrayOutputStream srcByte = null;
        ByteArrayOutputStream decryptedData = null;
        InputStream decryptFilesIn = null;
        byte[] assetFileData = null;
        try{
            fis = new FileInputStream(assetFilePath);
            srcByte = new ByteArrayOutputStream();
            
            byte[] data = new byte[4096];
            int size;
            // A zero-length read keeps the loop going; only -1 ends it.
            while((size = fis.read(data)) >= 0) {
                srcByte.write(data, 0, size);
            }
            assetFileData = srcByte.toByteArray();
            
            if(assetFileData == null || assetFileData.length == 0){
                return null;
            }

            decryptedData = new ByteArrayOutputStream(4096);    
            // The key bytes use the default charset; AES needs 16, 24 or 32 of them, otherwise
            // init throws InvalidKeyException, which is caught below and yields null.
            SecretKeySpec key = new SecretKeySpec(keyStr.getBytes(), "AES");
            
            if(assetFileData.length <= 512*1024){
                
                Logger.info("KConfigMgr", "小于1M的文件开始解密.....");
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key);
                int offset = 0;
                int len = 4096;
                // The condition reduces to offset < length. Example: a 10000-byte file gives
                // chunks of 4096, 4096 and 1808; update may hold back a partial block, which
                // doFinal flushes before stripping the padding.
                while (offset <= assetFileData.length && offset < assetFileData.length) {
                    if (offset + 4096 >= assetFileData.length) {
                        len = assetFileData.length - offset;
                    } else {
                        len = 4096;
                    }
                    
                    byte[] ect = null;
                    ect = cipher.update(assetFileData, offset, len);
                    if (ect != null) {
                        decryptedData.write(ect);
                    }
                    offset += len;
                }
                byte[] cdFinal = null;
                cdFinal = cipher.doFinal();
                if (cdFinal != null) {
                    decryptedData.write(cdFinal);
                }
            }else{
                Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, key);
                
                byte[] ect = null;
                int offset = 0;
                int len = 4096;
                // Sets how many chunks apart the AES-decrypted chunks are.
                int step = keyOffset(keyStr);
                // Counts full 4096-byte chunks, rounding down. Example: 1,000,000 bytes gives 244
                // full chunks plus a 576-byte tail, which is chunk 245 and is always XORed.
                int totaltimes = (int)(assetFileData.length/len);
                int times = 0;
                
                while (offset <= assetFileData.length && offset < assetFileData.length) {
                    if (offset + 4096 >= assetFileData.length) {
                        len = assetFileData.length - offset;
                    } else {
                        len = 4096;
                    }
                    times++;
                    // && binds tighter than ||, so AES is used for chunks 1, 1+step, 1+2*step and
                    // so on while below totaltimes, plus chunk totaltimes itself. With step 25 and
                    // totaltimes 244, that is chunks 1, 26, 51 … 226 and 244. Each doFinal resets
                    // the ECB cipher, so chunks decrypt independently.
                    if ((times-1)%step == 0 && times < totaltimes || times == totaltimes) {
                        // The first chunk and chunk totaltimes are decrypted in full; for other
                        // selected chunks only the first 512 bytes are decrypted and the remaining
                        // len-512 bytes are XORed.
                        if (times ==1 || times ==totaltimes) {
                            ect = cipher.doFinal(assetFileData, offset, len);
                            if (ect !=null) {
                                decryptedData.write(ect);
                            }
                        }else {
                            
                            ect = cipher.doFinal(assetFileData, offset, 512);
                            if (ect !=null) {
                                decryptedData.write(ect);
                            }
                            decryptedData.write(xorBytes(assetFileData, offset+512, len-512));
                        }    
                        
                    }else{
                        // XOR with 0x1 flips the lowest bit, so the same operation both encodes
                        // and decodes.
                        decryptedData.write(xorBytes(assetFileData, offset, len));
                    }
                    offset += len;
                }
            }
            
            // An empty result gives null rather than an empty stream, matching the other failure
            // returns.
            if(decryptedData.size() != 0){
                decryptFilesIn = new ByteArrayInputStream(decryptedData.toByteArray());
            }else{
                return null;
            }
                
        }catch (NoSuchAlgorithmException e) {
            Logger.debug("exception",
                    "AESUtil.decryptHugeDatas NoSuchAlgorithmException " + e.getMessage());
            return null;
        } catch (NoSuchPaddingException e) {
            Logger.debug("exception", "AESUtil.decryptHugeDatas NoSuchPaddingException " + e.getMessage());
            return null;
        } catch (InvalidKeyException e) {
            Logger.debug("exception", "AESUtil.decryptHugeDatas InvalidKeyException " + e.getMessage());
            return null;
        } catch (IOException e) {
            Logger.debug("exception", "AESUtil.decryptHugeDatas IOException " + e.getMessage());
            return null;
        } catch (Exception e) {
            Logger.debug("exception", "AESUtil.decryptHugeDatas Exception " + e.getMessage());
            return null;
        }finally{
            // 未得到解密结果时关闭所有流
            if (decryptFilesIn == null) {
                if (fis != null) {
                    try {
                        fis.close();
                        fis = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (srcByte != null) {
                    try {
                        srcByte.close();
                        srcByte = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (decryptedData != null) {
                    try {
                        decryptedData.close();
                        decryptedData = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            
        }
        // Reached only on success, where fis and decryptedData are non-null; closing a
        // ByteArrayInputStream has no effect, so the returned stream stays readable.
        try {
            fis.close();
            decryptedData.close();
            if(decryptFilesIn != null){
                decryptFilesIn.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } 
        return decryptFilesIn;
    }
    /**
     * 根据密钥获取每一段大概的偏移量 密钥中各字节相加之和对10取余再加20后作为偏移量
     * 
     * @param strKey
     *            密钥
     * @return 返回当前密钥的偏移量
     */
    private static int keyOffset(String strKey) {
        // Bytes are signed and Java's % keeps the sign, so a negative sum pushes the result down
        // to 11 and the full range is 11 to 29. Example: a byte sum of 1234 gives 4 + 20 = 24.
        int count = 0;
        byte[] b = strKey.getBytes();
        for (byte b1 : b) {
            count += b1;
        }
        return count % 10 + 20;
    }
    /**
     * 逐字节与0x1异或
     */
    private static byte[] xorBytes(byte[] bBytes, int offset, int len) {
        // Returns a new array of len bytes read from offset onward; a len of 0 gives an empty
        // array, and offset+len past the end throws ArrayIndexOutOfBoundsException.
        byte[] bRet = new byte[len];
        for (int iLoop = 0; iLoop < len; iLoop++) {
            bRet[iLoop] = (byte) (bBytes[iLoop + offset] ^ 0x1);
        }
        return bRet;
    }
}
