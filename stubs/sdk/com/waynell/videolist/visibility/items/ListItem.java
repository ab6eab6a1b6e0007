package com.waynell.videolist.visibility.items;

import android.view.View;

/**
 * Stand-in for VideoListPlayer's ListItem (com.waynell.videolist, not served by a registry): a list
 * row that is told when it becomes the active (most visible) row and when it stops being it.
 */
public interface ListItem {
    void setActive(View newActiveView, int newActiveViewPosition);

    void deactivate(View currentView, int position);
}
