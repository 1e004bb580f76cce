/*
 * Stores one object per file under the app's cache directory with Java serialization, reads it
 * back and deletes it. Each file is addressed by a path relative to getCacheDir(). Errors never
 * reach the caller: saving only prints them, and loading logs them and returns null, so a caller
 * can't tell a missing file from an unreadable one.
 */
package com.quadanex.cleanrobot.util;

import android.content.Context;

import com.dorrorix.util.RobotLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectCacheUtil {
    private static final String logTag = "m";

    /**
     * The object and everything it references must be Serializable. Otherwise writeObject throws,
     * the exception is only printed, and the file is left empty or partly written.
     */
    public static void saveObject(Object object, Context context, String filePath) {
        ObjectOutputStream outputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // filePath may name a subfolder, but missing parent folders are not created here, so
            // createNewFile then throws and nothing is saved.
            File cacheDir = new File(context.getCacheDir().getAbsolutePath() + "/" + filePath);
            if (!cacheDir.exists()) {
                cacheDir.createNewFile();
            }
            RobotLog.info(logTag, "serializ cacheDir = " + cacheDir.getPath());
            // FileOutputStream opens without append, so an existing file is overwritten from the
            // start.
            fileOutputStream = new FileOutputStream(cacheDir);

            outputStream = new ObjectOutputStream(fileOutputStream);
            outputStream.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the file doesn't exist or when reading fails, for example when the stored
     * class no longer matches the one on the classpath. The caller must cast the result.
     */
    public static Object loadObject(Context context, String filePath) {
        ObjectInputStream objectInputStream = null;
        FileInputStream fileInputStream = null;
        Object object = null;
        try {
            File cacheDir = new File(context.getCacheDir().getAbsolutePath() + "/" + filePath);
            if (cacheDir.exists()) {
                RobotLog.info(logTag,"derializObject cacheDir filePath = " + cacheDir.getPath());
                fileInputStream = new FileInputStream(cacheDir);
                objectInputStream = new ObjectInputStream(fileInputStream);
                object = objectInputStream.readObject();

            }
        } catch (Exception e) {
            RobotLog.logErrorWithException(logTag, "derializObject Exception", e);
        } finally {
            try {
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    public static void deleteCacheFile(Context context, String filePath) {
        File cacheDir = new File(context.getCacheDir().getAbsolutePath() + "/" + filePath);
        if (cacheDir.exists()) {
            // The result of delete() is not checked; the next log line shows whether the file
            // still exists.
            cacheDir.delete();
            RobotLog.info(logTag,"deletePlanFile: shanchu success");
        }
        RobotLog.info(logTag,"deletePlanFile: cacheDir.exists()     "+cacheDir.exists());
    }
}
