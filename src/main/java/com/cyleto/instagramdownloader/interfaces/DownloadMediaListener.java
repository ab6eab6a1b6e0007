/*
 * Delivers loaded media keyed by string; it extends Serializable so that an implementation can be
 * stored as a serializable extra.
 */
package com.cyleto.instagramdownloader.interfaces;

import com.cyleto.instagramdownloader.models.MediaInfo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Download Media Listener
 */
public interface DownloadMediaListener extends Serializable {

    public void onMediaLoaded(HashMap<String, MediaInfo> data);

}
