package com.waynell.videolist.visibility.scroll;

import com.waynell.videolist.visibility.items.ListItem;

/**
 * Stand-in for VideoListPlayer's ItemsProvider (com.waynell.videolist, not served by a registry):
 * hands the visibility tracker the row at a position, or null when it is not laid out.
 */
public interface ItemsProvider {
    ListItem getListItem(int position);

    int listItemSize();
}
