/*
 * Callback that receives the path of the chosen item.
 */
package com.cyleto.instagramdownloader.interfaces;

public interface SelectionListener {
    void onSelected(String path);
}
