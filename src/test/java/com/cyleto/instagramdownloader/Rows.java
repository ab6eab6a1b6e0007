package com.cyleto.instagramdownloader;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: lays a list out so its rows are bound, and reads or finds rows by what they show.
 */
public final class Rows {
    private Rows() {
    }

    /** The text each bound row shows in the view id, top to bottom. */
    public static List<String> texts(RecyclerView list, int id) {
        int size = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 4000, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(id);
            if (view != null) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** The row at an adapter position, once the list has scrolled to it and bound it. */
    public static View at(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Wait.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row whose view id shows text, or null. */
    public static View row(RecyclerView list, int id, String text) {
        int index = texts(list, id).indexOf(text);
        for (int i = 0, rows = -1; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null && ++rows == index) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
