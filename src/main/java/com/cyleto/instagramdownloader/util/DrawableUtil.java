/*
 * Applies a colour state list as a tint through the support library's DrawableCompat.
 */
package com.cyleto.instagramdownloader.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public class DrawableUtil {

    /**
     * 为Drawable上色
     *
     * @param drawable   源Drawable
     * @param colorState 颜色状态
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colorState) {
        // Callers should use the returned drawable, since wrap may return a different object, and
        // that object carries the tint.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(drawable, colorState);
        return drawable;
    }

}
