/*
 * Reports an on/off change together with the position of the item.
 */
package com.cyleto.instagramdownloader.interfaces;

public interface ToggleListener {
    void onStateChanged(boolean on, int position);
}
