package com.cyleto.instagramdownloader.listener;

import com.cyleto.instagramdownloader.interfaces.ResultListener;

/**
 * Lets a detail screen ask the list it was opened from for more: the detail screen sets its
 * listener and calls reset; the list loads its next page and reports to the listener.
 */
public abstract class CallbackHolder {
    private ResultListener statusListener;

    public abstract void reset();

    public void setListener(ResultListener listener) {
        this.statusListener = listener;
    }

    public ResultListener getStatusListener() {
        return statusListener;
    }
}
