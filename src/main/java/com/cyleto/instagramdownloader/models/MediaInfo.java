package com.cyleto.instagramdownloader.models;

import java.io.Serializable;

/**
 * One post (photo, video or album) as the app passes it between screens.
 */
public class MediaInfo implements Serializable {
}
