/*
 * Callback for an item's overflow actions: share, download or print.
 */
package com.cyleto.instagramdownloader.interfaces;

public interface OnItemMoreClickListener {
    public static enum ClickType {SHARE, DOWNLOAD, PRINT}

    public void onItemMoreClick(ClickType type, int position);
}
