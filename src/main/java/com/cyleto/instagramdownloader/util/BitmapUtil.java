/*
 * Decodes drawable resources and shrinks a bitmap until its JPEG encoding at quality 85 fits in
 * 32768 bytes.
 */
package com.cyleto.instagramdownloader.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    public static Bitmap decodeBitmapResource(Context context, int resource){
        Resources res = context.getResources();
        // BitmapFactory returns null when the resource cannot be decoded as an image.
        return BitmapFactory.decodeResource(res, resource);
    }

    public static byte[] compressToLimit(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);

        // 得到缩放比例
        float scale = (float) Math.sqrt(32768f / baos.toByteArray().length);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // 保存缩放后的图片
        baos.reset();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);

        // 仍超过32768字节时继续缩小
        while (baos.toByteArray().length > 32768) {
            System.out.println(baos.toByteArray().length);
            // Each pass keeps about 81% of the area, repeating until the output fits.
            matrix.setScale(0.9f, 0.9f);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        }

        return baos.toByteArray();
    }

}
