/*
 * Delivers a string result, or an error string in its place.
 */
package com.cyleto.instagramdownloader.interfaces;

public interface ResultListener {
    void onResult(String result);

    void onError(String error);
}
