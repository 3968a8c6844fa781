/*
 * Uploads the saved crash files, then the ANR files, each under its own name plus ".zip". A file
 * is deleted only when SampleUploader.upload returns true, so failed files stay for the next call.
 * A null listing from CrashHandler skips that directory.
 */
package com.drarivik.kwifi.logic.crash;

import com.drarivik.kwifi.utils.PrefsUtil;

import java.io.File;

/**
 * Sends the saved crash and ANR logs through SampleUploader, deleting each one that was accepted.
 */
public final class CrashUploader {

    private static CrashUploader instance;

    public static synchronized CrashUploader getInstance() {
        if (instance == null) {
            instance = new CrashUploader();
        }
        return instance;
    }

    public void upload() {
        uploadDir(PrefsUtil.getDirPath("crash_file_dir"), "crash_");
        uploadDir(PrefsUtil.getDirPath("anr_file_dir"), "anr_");
    }

    private void uploadDir(String dirPath, String prefix) {
        File[] files = CrashHandler.getInstance().listDumpFiles(dirPath, prefix);
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (SampleUploader.upload(f.getName() + ".zip", f)) {
                f.delete();
            }
        }
    }
}
