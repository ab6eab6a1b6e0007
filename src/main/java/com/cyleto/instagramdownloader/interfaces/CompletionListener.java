/*
 * Callback for a single completion event with no result.
 */
package com.cyleto.instagramdownloader.interfaces;

public interface CompletionListener {
    void onDone();
}
