package com.cyleto.instagramdownloader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Test helper: whether some TextView in a view tree shows a text (a snackbar's, a header's, ...).
 */
public final class ViewText {
    private ViewText() {
    }

    public static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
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
