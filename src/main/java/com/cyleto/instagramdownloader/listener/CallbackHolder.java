package com.cyleto.instagramdownloader.listener;

/**
 * Lets a detail screen ask the list it was opened from for more.
 */
public abstract class CallbackHolder {

    public abstract void reset();
}
