/*
 * Builds its views once, on the first onCreateView: two adapters over the same dataList and
 * selectedMedia, attached one at a time by layoutType, then asks for the first page. Scrolling
 * down near the end, or the detail pager through refreshContent, calls onScrollNearEnd, which asks
 * the subclass for the next page unless loading is set; hideLoading clears it. The menu either
 * switches the layout and stores it in the pref, or opens select mode. In select mode the
 * adapters' toggles update the action title, and the action mode's share, download and print read
 * selectedMedia. Each item's more menu runs the same actions on a one-item map.
 */
package com.cyleto.instagramdownloader.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.adapter.HeaderFooterSpanSizeLookup;
import com.cyleto.instagramdownloader.adapter.MediaInfoAdapter;
import com.cyleto.instagramdownloader.adapter.MediaListAdapter;
import com.cyleto.instagramdownloader.adapter.MediaListAdapter2;
import com.cyleto.instagramdownloader.control.AdLoader;
import com.cyleto.instagramdownloader.control.PrintHelper;
import com.cyleto.instagramdownloader.control.ShareManager;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.cyleto.instagramdownloader.interfaces.OnItemMoreClickListener;
import com.cyleto.instagramdownloader.interfaces.ToggleListener;
import com.cyleto.instagramdownloader.interfaces.VisibilityListener;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.util.HashUtil;
import com.cyleto.instagramdownloader.util.PrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base for the paged media lists: a grid (MediaListAdapter) or a list (MediaListAdapter2) over
 * dataList, pull to refresh, the next page near the end, and a select mode whose action mode shares,
 * downloads or prints the checked items. Subclasses load the pages.
 */
public abstract class MediaListFragmentBase extends FragmentWithMediaActionModeBase {

    /**
     * Gets the picked media on download; when null, a download from the action mode only leaves
     * select mode, and one from the more menu does nothing.
     */
    protected DownloadMediaListener mediaListener;
    /**
     * Told when select mode opens and closes; may be null.
     */
    protected VisibilityListener visibilityListener;
    /**
     * Must be set before onCreateView, which hands it to AdLoader, ShareManager and both adapters.
     */
    protected BaseActivity activity;
    /**
     * The subclass points this at its page's list before the views are built.
     */
    protected List<MediaInfo> dataList = new ArrayList<>();

    protected View rootView;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    /**
     * While true, onScrollNearEnd and the first refresh in onCreateView skip their loads, and
     * setLayoutType leaves the footer shown; in this class only hideLoading clears it.
     */
    protected boolean loading = false;

    protected MediaListAdapter gridAdapter;
    protected MediaListAdapter2 listAdapter;
    protected AdLoader adLoader;
    protected ShareManager shareManager;

    /**
     * Both adapters fill this map in select mode; the actions read it.
     */
    protected HashMap<String, MediaInfo> selectedMedia = new HashMap<>();

    /**
     * The pref "feedShowType": 1 list, 2 grid of three columns, 4 grid of two.
     */
    private int layoutType = 1;

    /**
     * The layout to inflate; it must hold R.id.recyclerView and R.id.swipeRefreshLayout.
     */
    protected abstract int getLayoutId();

    /**
     * Loads the first page again.
     */
    protected abstract void onRefresh();

    /**
     * Called here only through onScrollNearEnd, so never while loading is true.
     */
    protected abstract void loadNextPage();

    /**
     * Called once the adapters exist and are attached, before the first page is asked for.
     */
    protected void configureAdapters() {
    }

    protected void copyInsUsername() {
    }

    public void onScrollNearEnd() {
        if (!loading) {
            loadNextPage();
        }
    }

    protected void hideLoading() {
        loading = false;
    }

    /**
     * The detail pager asks for more through the application's CallbackHolder.
     */
    @Override
    protected void refreshContent() {
        onScrollNearEnd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before onCreateView builds the views, so the first layout already follows the saved
        // choice; 1, the list, when unset.
        layoutType = PrefUtil.getInt(getContext(), "feedShowType", 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the view built the first time, with its adapters and data, and don't
        // refresh again.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            recyclerView = rootView.findViewById(R.id.recyclerView);
            refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    MediaListFragmentBase.this.onRefresh();
                }
            });
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    // A GridLayoutManager is a LinearLayoutManager, so this cast holds in both
                    // layouts.
                    MediaInfoAdapter adapter = (MediaInfoAdapter) view.getAdapter();
                    int last = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
                    // Only a downward scroll counts. With 30 items and a threshold of 5, the next
                    // page is asked for once position 24 is visible.
                    if (dy > 0 && last >= adapter.getItemCount() - 1 - adapter.getLoadMoreThreshold()) {
                        onScrollNearEnd();
                    }
                }
            });
            adLoader = new AdLoader(activity);
            shareManager = new ShareManager(activity, new ShareManager.ShareCallback() {
                @Override
                public void onComplete() {
                    exitSelectMode();
                }
            });
            // Both adapters read the same dataList and write into the same selectedMedia, so a
            // change of layout keeps the items and the selection.
            gridAdapter = new MediaListAdapter(activity, dataList, eventListener, moreClickListener, refreshListener);
            listAdapter = new MediaListAdapter2(activity, recyclerView, dataList, eventListener, moreClickListener);
            gridAdapter.setMediaMap(selectedMedia);
            listAdapter.setMediaMap(selectedMedia);
            gridAdapter.setActionListener(toggleListener);
            listAdapter.setActionListener(toggleListener);
            // The loading footer is set once; subclasses then only show or hide it.
            gridAdapter.showLoadingFooter();
            listAdapter.showLoadingFooter();
            // The adapter is attached here, before configureAdapters runs, as that hook's comment
            // promises.
            applyLayoutType();
            configureAdapters();
            if (!loading) {
                onRefresh();
            }
        }
        return rootView;
    }

    /**
     * Switches between the list and the grid; the views take it at once when they exist.
     */
    protected void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
        if (recyclerView != null) {
            applyLayoutType();
            // Only the shown adapter's footer follows the loads.
            if (!loading) {
                ((MediaInfoAdapter) recyclerView.getAdapter()).hideFooter();
            }
        }
    }

    private void applyLayoutType() {
        if (layoutType == 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(listAdapter);
        } else {
            // 4 gives two columns; 2, and any value other than 1 or 4, gives three.
            GridLayoutManager layoutManager = new GridLayoutManager(activity, layoutType == 4 ? 2 : 3);
            layoutManager.setSpanSizeLookup(new HeaderFooterSpanSizeLookup(gridAdapter, layoutManager));
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(gridAdapter);
        }
    }

    /**
     * Checks the menu's show-type item that matches the current layout.
     */
    protected void configureMenu(Menu menu) {
        // Any layoutType other than 1 or 4 checks the three-column item, matching applyLayoutType.
        int checkedId = layoutType == 1 ? R.id.action_showtype_list
                : layoutType == 4 ? R.id.action_showtype_grid_2 : R.id.action_showtype_grid_3;
        MenuItem item = menu.findItem(checkedId);
        if (item != null) {
            item.setChecked(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_select) {
            enterSelectMode();
            return true;
        }
        if (id == R.id.action_showtype_list || id == R.id.action_showtype_grid_2 || id == R.id.action_showtype_grid_3) {
            // The three-column item stores 2, so the pref, applyLayoutType and configureMenu
            // agree: list 1, two columns 4, three columns 2.
            int type = id == R.id.action_showtype_list ? 1 : id == R.id.action_showtype_grid_2 ? 4 : 2;
            PrefUtil.setInt(getContext(), "feedShowType", type);
            item.setChecked(true);
            setLayoutType(type);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void enterSelectMode() {
        startActionMode();
        // Both adapters take the mode, but only the attached one is redrawn here; the other binds
        // its rows again when setLayoutType attaches it.
        gridAdapter.setSelectMode(true);
        listAdapter.setSelectMode(true);
        recyclerView.getAdapter().notifyDataSetChanged();
        // Puts the current count in the title at once, before any item is toggled.
        onSelectionChanged();
        if (visibilityListener != null) {
            visibilityListener.onShow();
        }
    }

    /**
     * Leaving select mode clears the selection.
     */
    protected void exitSelectMode() {
        finishActionMode(true);
        clearSelectMode();
    }

    private void clearSelectMode() {
        gridAdapter.setSelectMode(false);
        listAdapter.setSelectMode(false);
        recyclerView.getAdapter().notifyDataSetChanged();
        if (visibilityListener != null) {
            visibilityListener.onHide();
        }
    }

    @Override
    public void onSelectionChanged() {
        // With three items picked, "3" is formatted into the media_select_count string.
        setActionTitle(String.format(getString(R.string.media_select_count), "" + selectedMedia.size()));
    }

    @Override
    public void onActionModeDestroyed() {
        clearSelectMode();
    }

    @Override
    public void onShare() {
        // With isLocalFile false, ShareManager shares a url that is already a file on the device
        // as it is, and finds or downloads any other in its download folder.
        shareManager.shareAfterPermission(selectedMedia.size(), selectedMedia, recyclerView, false);
    }

    @Override
    public void onDownload() {
        if (mediaListener != null) {
            // The listener gets a copy, so later changes to selectedMedia don't reach the map it
            // was given.
            mediaListener.onMediaLoaded(new HashMap<>(selectedMedia));
        }
        // Select mode ends whether or not a listener took the media.
        exitSelectMode();
    }

    @Override
    public void onPrint() {
        // Select mode ends only when the print is confirmed.
        PrintHelper.printSelectedImages(activity, selectedMedia.size(), selectedMedia, recyclerView, new PrintHelper.Callback() {
            @Override
            public void onConfirm() {
                exitSelectMode();
            }
        });
    }

    /**
     * Each check or uncheck in either adapter refreshes the count in the title; the position is
     * not used.
     */
    private ToggleListener toggleListener = new ToggleListener() {
        @Override
        public void onStateChanged(boolean on, int position) {
            onSelectionChanged();
        }
    };

    private MediaInfoAdapter.OnEventListener eventListener = new MediaInfoAdapter.OnEventListener() {
        @Override
        public void onEvent() {
            // An adapter event opens select mode the same way the menu's select item does.
            enterSelectMode();
        }
    };

    /**
     * One item's more menu: the same actions for that item alone.
     */
    private OnItemMoreClickListener moreClickListener = new OnItemMoreClickListener() {
        @Override
        public void onItemMoreClick(ClickType type, int position) {
            MediaInfo info = dataList.get(position);
            HashMap<String, MediaInfo> map = new HashMap<>();
            // A one-item map keyed by the hash of the url, in the same shape as selectedMedia.
            map.put(HashUtil.hash(info.getUrl()), info);
            if (type == ClickType.SHARE) {
                // The one item is shared as a selection of one; select mode is left untouched.
                shareManager.shareAfterPermission(1, map, recyclerView, false);
            } else if (type == ClickType.DOWNLOAD) {
                if (mediaListener != null) {
                    mediaListener.onMediaLoaded(map);
                }
            } else if (type == ClickType.PRINT) {
                // No callback, so a confirmed print leaves select mode as it is.
                PrintHelper.printSelectedImages(activity, 1, map, recyclerView, null);
            }
        }
    };
}
