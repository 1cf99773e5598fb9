/*
 * Writes one object to a file with Java serialization and reads it back, printing the stack trace
 * of any failure instead of throwing it. Each method opens a file stream wrapped in an object
 * stream and closes both in its finally block through the nested helper, which skips nulls and
 * logs close errors.
 */
package com.bellator.arlepai.UserInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class StreamUtil {
    /*
       序列化 localFile：文件路径 需要序列化的对象
    */
    public static void saveObject(String localFile, Object saveObject) {
        ObjectOutputStream oos = null;
        FileOutputStream fos = null;
        try {
            File file = new File(localFile);
            // Opening the output stream truncates an existing file before anything is written.
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(saveObject);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.close(oos);
            CloseUtils.close(fos);
        }
    }

    /*
    反序列化 localFile：文件路径
 */
    public static Object restoreObject(String localFile) {
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        Object res = null;
        File file = new File(localFile);
        // A missing file returns null without logging; a read or class failure also returns null
        // after printing the trace, so callers see the same null in both cases.
        if(!file.exists()) return res;

        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            res = ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.close(fis);
            CloseUtils.close(ois);
        }
        return res;
    }

    /**
     * Closes any Closeable, ignoring null, so the finally blocks can pass streams that were never
     * opened.
     */
    static class CloseUtils {
        public static void close(Closeable io) {
            if (io != null) {
                try {
                    io.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
