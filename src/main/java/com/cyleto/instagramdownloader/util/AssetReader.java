/*
 * Reads a whole text file from the app's assets into one String, joining its lines with no
 * separator, and returns null on any failure.
 */
package com.cyleto.instagramdownloader.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * 读取资源文件
 */
public class AssetReader {

    public static String readAssetText(Context ctx, String filename) {

        return readAssetText(ctx, filename, "");
    }

    public static String readAssetText(Context ctx, String filename, String charset) {
        try {
            String str = "";
            InputStreamReader inputreader;
            // An empty charset selects the platform default. A null charset throws here and so
            // also yields null.
            if (charset.equals("")) {
                inputreader = new InputStreamReader(ctx.getResources().getAssets().open(filename));
            } else {
                inputreader = new InputStreamReader(ctx.getResources().getAssets().open(filename), charset);
            }
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;

            //分行读取
            int i = 0;
            LineNumberReader lineNumberReader = new LineNumberReader(buffreader);
            while ((line = lineNumberReader.readLine()) != null) {
                // readLine drops line endings, so "a\nb" comes back as "ab".
                str += line;
                i++;
            }
            lineNumberReader.close();
            buffreader.close();
            return str;

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("readAssetTxt erro>>>>"+e.toString());
            return null;
        }
    }

}
