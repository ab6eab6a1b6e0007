/*
 * Callback pair notified when something is shown or hidden.
 */
package com.cyleto.instagramdownloader.interfaces;

public interface VisibilityListener {
    void onShow();
    void onHide();
}
