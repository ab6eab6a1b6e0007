package com.cyleto.instagramdownloader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Test helper: whether a view tree shows a text (a snackbar's, say).
 */
public final class ViewText {
    private ViewText() {
    }

    public static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
