/*
 * Reads and writes whole strings in files in the app's internal storage, converting with the
 * platform default charset.
 */
package com.cyleto.instagramdownloader.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileStorage {

    /**
     * Returns null on any IOException, including a missing file.
     */
    public static String readFile(Context context, String filename) {
        try {
            FileInputStream in = context.openFileInput(filename);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            byte[] data = out.toByteArray();
            return new String(data);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static boolean writeFile(Context context, String filename, String data) {
        // MODE_PRIVATE replaces any existing content rather than appending to it.
        return writeFile(context, filename, data, Context.MODE_PRIVATE);
    }

    /**
     * mode goes straight to openFileOutput, so MODE_APPEND adds to the file. Returns false if
     * opening or writing fails.
     */
    public static boolean writeFile(Context context, String filename, String data, int mode) {
        FileOutputStream out;
        try {
            out = context.openFileOutput(filename, mode);
            out.write(data.getBytes());
            out.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

}
