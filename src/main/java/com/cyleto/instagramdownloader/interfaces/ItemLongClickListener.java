/*
 * Long-click callback for an item; the boolean return reports whether the click was handled.
 */
package com.cyleto.instagramdownloader.interfaces;

import android.view.View;

public interface ItemLongClickListener {
    public boolean onItemLongClick(View view, int position);
}
