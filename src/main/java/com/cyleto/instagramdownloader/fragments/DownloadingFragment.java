/*
 * Shows the download queue in a three-column grid and starts and tracks each download. newInstance
 * loads stored records and their ids from MediaDatabase into downloadItems and downloadingCodes.
 * addToDownloads appends a record for each new item, stores it, and starts a MediaDownloader whose
 * listener reports back by list position. The callbacks write a status text into the record's
 * title and refresh the adapter, and the stored record is deleted on success or cancel.
 * downloadingCodes keeps the same shortcode from being queued twice until its item is deleted
 * through the adapter.
 */
package com.cyleto.instagramdownloader.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.DownloadedTabActivity;
import com.cyleto.instagramdownloader.activity.MainActivity;
import com.cyleto.instagramdownloader.adapter.DownloadAdapter;
import com.cyleto.instagramdownloader.base.BaseFragment;
import com.cyleto.instagramdownloader.control.QqContactSnackbar;
import com.cyleto.instagramdownloader.control.MediaDownloader;
import com.cyleto.instagramdownloader.control.MediaDatabase;
import com.cyleto.instagramdownloader.util.StoragePathUtil;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.interfaces.DownloadListener;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.models.MediaInfoItem;
import com.cyleto.instagramdownloader.models.MediaRecord;
import com.cyleto.instagramdownloader.view.RecyclerViewWithEmptyView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 正在下载
 */
public class DownloadingFragment extends BaseFragment {

    /**
     * Cached so that the layout and adapter are created only on the first onCreateView.
     */
    protected View rootView;
    protected RecyclerViewWithEmptyView recyclerView;
    protected DownloadAdapter adapter;
    /**
     * Positions reported by the downloader index into this list, so an entry must keep its index
     * while its download runs.
     */
    protected List<MediaRecord> downloadItems;
    private MainActivity activity;
    /**
     * Shortcodes that are stored or queued; addToDownloads skips any item whose shortcode is
     * already here.
     */
    private List<String> downloadingCodes = new ArrayList<>();
    private TextView emptyView;
    private GridLayoutManager layoutManager;
    /**
     * Counts retries across all downloads: the sixth retry, which pushes it past 5, shows the
     * contact snackbar and resets it to 0.
     */
    private int failCount = 0;

    public DownloadingFragment() {

    }

    /**
     * Set only in newInstance; the listener uses it for the toast and for string resources.
     */
    private Context context;

    /**
     * Fills both lists from the database before any view exists, so stored records appear as soon
     * as the adapter is built.
     */
    public static DownloadingFragment newInstance(Context context, MainActivity mainActivity) {
        DownloadingFragment fragment = new DownloadingFragment();
        fragment.context = context;
        fragment.downloadItems = new ArrayList<>();
        MediaDatabase.loadMedia(context, fragment.downloadItems, fragment.downloadingCodes);
        fragment.activity = mainActivity;
        return fragment;
    }

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onStart() {
            Toast.makeText(context, "请检查是否有内置存储空间或外置SD卡", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onProgress(int pos, double progress) {
            // Two decimals and a percent sign: a progress of 42.5 is shown as "42.50%".
            setItemStatus(pos, String.format("%.2f", progress) + "%");
        }

        @Override
        public void onSuccess(int pos, String filePath, String id, String owner_id) {
            // On success the status text is updated and the stored record is deleted; the entry
            // stays in the list.
            setItemStatus(pos, context.getResources().getString(R.string.grid_item_file_exits));
            MediaDatabase.deleteMedia(activity, downloadItems.get(pos).getId());
        }

        @Override
        public void onFailure(int pos, String filePath, String id, String owner_id) {
            setItemStatus(pos, context.getResources().getString(R.string.grid_item_mediadownload_ing));
        }

        @Override
        public void onCancel(int pos, String filePath, String id, String owner_id) {
            // Cancel deletes only the stored record; the list entry and its title are left as they
            // are.
            MediaDatabase.deleteMedia(activity, downloadItems.get(pos).getId());
        }

        @Override
        public void onRetry(int pos, String filePath, String id, String owner_id) {
            setItemStatus(pos, context.getResources().getString(R.string.grid_item_mediadownload_fail));
            failCount++;
            // The activity check guards the snackbar, which needs the activity's snackbar view.
            if (failCount > 5 && activity != null) {
                QqContactSnackbar.showQqSnackbar(activity, activity.getSnackbarView());
                failCount = 0;
            }
        }
    };

    /**
     * The record's title doubles as its status text. Before onCreateView the adapter is null, and
     * only the list is updated.
     */
    private void setItemStatus(int pos, String s) {
        downloadItems.get(pos).setTitle(s);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * A new downloader for each call; position is the record's index in downloadItems, and it is
     * echoed back in every callback.
     */
    public void startDownload(String id, int position, String url, String filePath, String fileName, String owner_id) {
        MediaDownloader mediaDownloader = new MediaDownloader();
        mediaDownloader.download(activity, id, position, url, filePath, fileName, owner_id, downloadListener);
    }

    private boolean started = false;


    /**
     * A null map is ignored and posts without items are skipped. Each item is keyed by its
     * shortcode, and only unseen ones become records, which are stored with their index in the
     * post and downloaded at once.
     */
    public void addToDownloads(HashMap<String, MediaInfo> selectedMedia) {
        Logger.log("addDownloadList>>>" + selectedMedia);
        if (selectedMedia == null)
            return ;

        String filePath;
        String fileName;
        for (Map.Entry<String,MediaInfo> entry : selectedMedia.entrySet()) {
            if(entry.getValue().getItems() == null) {
                continue;
            }
            for (int i = 0 ; i < entry.getValue().getItems().size() ; ++i) {
                MediaInfoItem mediaInfoItem = entry.getValue().getItems().get(i);
                String id = mediaInfoItem.getShortcode();
                Logger.log("mDownloadListCodes.contains(entry.getValue().getCode())>>>" + downloadingCodes.contains(id));
                if (!downloadingCodes.contains(id)) {
                    MediaRecord e = new MediaRecord();

                    e.setPosition(i);
                    e.setMedia(entry.getValue());
                    e.setId(id);
                    e.setTitle("");
                    // Stores the item's index within its post together with the whole post.
                    MediaDatabase.insertMedia(activity, i, entry.getValue());

                    downloadingCodes.add(id);
                    downloadItems.add(e);
                    Logger.log("mediaInfoItem.getDisplay_url()>>>"+mediaInfoItem.getDisplayUrl());
                    Logger.log("mediaInfoItem.getVideo_url()>>>"+mediaInfoItem.getVideoUrl());
                    if (downloadItems != null && downloadItems.size() > 0) {
                        // An item with isVideo 1 downloads its video URL into the video folder as
                        // .mp4. Any other item downloads its display URL into the image folder as
                        // .jpg.
                        if (mediaInfoItem.getIsVideo() == 1) {
                            filePath = StoragePathUtil.getSdFolderPath(activity,"insDownloader/img/instagramDownloadVideo/") ;
                            fileName = MediaDownloader.buildFileName(entry.getValue().getUserName(), id, entry.getValue().getOwnerId(), ".mp4");
                            // size() - 1 right after the add is the index of the record just
                            // appended, which the callbacks use to find it.
                            startDownload(mediaInfoItem.getShortcode(), downloadItems.size() - 1, mediaInfoItem.getVideoUrl(), filePath, fileName, entry.getValue().getOwnerId());
                        } else {
                            filePath = StoragePathUtil.getSdFolderPath(activity,"insDownloader/img/instagramDownload/") ;
                            fileName = MediaDownloader.buildFileName(entry.getValue().getUserName(), id, entry.getValue().getOwnerId(), ".jpg");
                            startDownload(mediaInfoItem.getShortcode(), downloadItems.size() - 1, mediaInfoItem.getDisplayUrl(), filePath, fileName, entry.getValue().getOwnerId());
                        }
                    }
                }
            }
        }

        // A single refresh after all new items are added, if the view exists.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getActivity() == null) {
            return;
        }
        getActivity().getMenuInflater().inflate(R.menu.menu_dowloading, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_downloading, container, false);

            recyclerView = rootView.findViewById(R.id.recyclerView);
            emptyView = rootView.findViewById(R.id.txtEmpty);
            layoutManager = new GridLayoutManager(getContext(), 3);
            recyclerView.setLayoutManager(layoutManager);
            // The empty view is shown when the list has no entries.
            recyclerView.setEmptyView(emptyView);
            adapter = new DownloadAdapter(activity, downloadItems, this);
            adapter.setOnItemDeleteListener(new DownloadAdapter.OnItemDeleteListener() {
                @Override
                public void onDelete(int position) {
                    // Removing the shortcode lets the item be queued again. The stored record is
                    // deleted, but the list entry stays with its selection flag cleared.
                    downloadingCodes.remove(downloadItems.get(position).getId());
                    downloadItems.get(position).setSelected(false);
                    adapter.notifyDataSetChanged();
                    MediaDatabase.deleteMedia(activity, downloadItems.get(position).getId());
                }
            });

            recyclerView.setAdapter(adapter);

        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Opens the activity that lists finished downloads.
            case R.id.action_dowloaded_list:
                Intent it = new Intent(getContext(), DownloadedTabActivity.class);
                getContext().startActivity(it);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing only; onPause ends it with the same class name.
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

}
