/*
 * Lists downloaded images or videos from a fixed storage folder in a selectable grid, and lets the
 * user share a selection or copy the folder path. newInstance sets mediaType, where 1 means jpg
 * images and 2 means mp4 videos. onCreateView builds the view once, wires the adapter to the
 * shared selectedMedia map and the selection listener, and then starts LoadMediaTask. That task
 * scans the folder on a worker thread into mediaList and hands the list to the adapter on the main
 * thread. enterSelectMode and exitSelectMode switch the UI in and out of select mode and need the
 * menu items captured in onCreateOptionsMenu; selectedCount follows each toggle and is reset on
 * exit, which also runs after a share completes.
 */
package com.cyleto.instagramdownloader.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.adapter.MediaGridAdapter;
import com.cyleto.instagramdownloader.adapter.MediaInfoAdapter;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.base.BaseFragment;
import com.cyleto.instagramdownloader.control.ShareManager;
import com.cyleto.instagramdownloader.util.StoragePathUtil;
import com.cyleto.instagramdownloader.util.DateUtil;
import com.cyleto.instagramdownloader.interfaces.ToggleListener;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.models.MediaInfoItem;
import com.tonicartos.superslim.LayoutManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Used to display downloaded media.
 */
public class DownloadedFragment extends BaseFragment {

    /**
     * Cached so that onCreateView inflates the layout and starts loading only the first time it
     * runs for this instance.
     */
    protected View rootView;
    protected RecyclerView recyclerView;
    protected MediaGridAdapter adapter;
    /**
     * Created in newInstance and appended to by scanFiles; the adapter is handed this same list
     * after loading.
     */
    protected List<MediaInfo> mediaList;

    private TextView selectCountView;
    private MenuItem selectItem;
    private MenuItem shareItem;
    private ShareManager shareHelper;
    /**
     * 1 selects the image folder and the "jpg" suffix, 2 selects the video folder and the "mp4"
     * suffix; it also decides which menu items exitSelectMode shows.
     */
    private int mediaType = 1;
    /**
     * Text shown before displayPath in the path dialog; only displayPath is copied to the
     * clipboard.
     */
    private String pathLabel = "";
    private String displayPath = "";
    /**
     * Number of currently marked items, kept by selectionListener and passed to the share manager.
     */
    private int selectedCount = 0;
    protected View loadingView;

    /**
     * Handed to the adapter through setMediaMap, so the adapter's marks end up here, and the share
     * action reads them from here.
     */
    protected HashMap<String, MediaInfo> selectedMedia = new HashMap<>();

    private ShareManager.ShareCallback shareListener = new ShareManager.ShareCallback() {

        @Override
        public void onComplete() {
            exitSelectMode();
        }
    };

    private ToggleListener selectionListener = new ToggleListener() {

        @Override
        public void onStateChanged(boolean marked, int position) {
            // One step per toggle, so the label follows the marks: marking three items and
            // unmarking one leaves the count at 2.
            if (marked)
                selectedCount++;
            else
                selectedCount--;

            selectCountView.setText(String.format(getString(R.string.media_select_count), "" + selectedCount));
        }
    };

    public DownloadedFragment() {

    }

    /**
     * Use this instead of the bare constructor, because this is where mediaList is created and
     * mediaType is stored.
     */
    public static DownloadedFragment newInstance(BaseActivity baseActivity, int mediaType) {
        DownloadedFragment fragment = new DownloadedFragment();
        fragment.mediaList = new ArrayList<>();
        fragment.mediaType = mediaType;
        return fragment;
    }

    /**
     * Uses selectItem and shareItem, so it may only run after onCreateOptionsMenu has captured
     * them; the full refresh redraws every item in its selectable state.
     */
    private void enterSelectMode() {
        selectCountView.setVisibility(View.VISIBLE);
        selectCountView.setText(String.format(getString(R.string.media_select_count), "" + selectedCount));
        selectItem.setVisible(false);
        shareItem.setVisible(true);
        adapter.setSelectMode(true);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * For images this restores the select item and turns off the adapter's select mode. For videos
     * it hides both menu items and leaves the adapter unchanged. Any other type only resets the
     * count and hides the counter.
     */
    private void exitSelectMode() {
        selectedCount = 0;
        selectCountView.setVisibility(View.GONE);
        if (mediaType == 1) {
            selectItem.setVisible(true);
            shareItem.setVisible(false);
            adapter.setSelectMode(false);
            recyclerView.getAdapter().notifyDataSetChanged();
        } else if (mediaType == 2) {
            selectItem.setVisible(false);
            shareItem.setVisible(false);
        }
    }

    /**
     * Sorts files by last modified time, newest first.
     */
    static class ModifiedTimeComparator implements Comparator<File> {
        /**
         * Returns the sign of the difference rather than casting the long to int. Newer files
         * therefore sort first: with times 2000 and 5000 the diff is 3000, which returns 1, so
         * file goes after newFile.
         */
        public int compare(File file, File newFile) {
            long diff = newFile.lastModified() - file.lastModified();
            if (diff > 0)
                return 1;
            else if (diff == 0)
                return 0;
            else
                return -1;
        }

        public boolean equals(Object obj) {
            return true;
        }

    }

    /**
     * Adds one MediaInfo to mediaList for each file in path whose name ends with filetype, newest
     * first within each directory. With includeSubDir it recurses into subdirectories whose paths
     * have no "/." part. It runs on the loading thread, which is why the missing-path message is
     * posted to the main looper. It adds nothing if the path is missing or cannot be listed.
     */
    public void scanFiles(String path, String filetype, boolean includeSubDir, int type) {
        /* if the path does not exist */
        if (!StoragePathUtil.exists(path)) {
            // A toast can only be shown from the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), "请检查是否有内置存储空间或外置SD卡", Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        // listFiles returns null when the path is not a directory or cannot be read; the method
        // then returns without adding anything.
        File[] subFiles = new File(path).listFiles();
        if (subFiles != null)
            Arrays.sort(subFiles, new ModifiedTimeComparator());
        else
            return;
        for (int i = 0; i < subFiles.length; i++) {
            File subFile = subFiles[i];

            if (subFile.isFile()) {
                String filePath = subFile.getPath();
                // A plain case-sensitive comparison of the last characters: "a.jpg" matches "jpg",
                // but "A.JPG" does not.
                String fileSuffix = filePath.substring(filePath.length() - filetype.length());
                if (fileSuffix.equals(filetype)) {
                    MediaInfo info = new MediaInfo();
                    long t = subFile.lastModified();
                    // lastModified returns 0 when the time cannot be read; the relative time is
                    // then left empty.
                    if (t <= 0) {
                        info.setRelativeTime("");
                    } else {
                        // lastModified is in milliseconds and is divided by 1000 before
                        // formatting.
                        info.setRelativeTime(DateUtil.formatRelativeTime(t / 1000));
                    }

                    // A day-level date string in the default locale and time zone, built from the
                    // same timestamp.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    String dateString = formatter.format(new Date(subFile.lastModified()));
                    info.setDate(dateString);
                    // Every entry built from a local file gets -1 for both counts.
                    info.setCommentsCount(-1);
                    info.setLikesCount(-1);
                    info.setFilePath(subFile.getPath());

                    // Type 2 stores the path as the video URL and type 1 as the image URL; any
                    // other type sets neither.
                    if (type == 2) {
                        info.setIsVideo(1);
                        info.setVideoUrl(subFile.getPath());
                    } else if (type == 1) {
                        info.setIsVideo(0);
                        info.setUrl(subFile.getPath());
                    }

                    // Each file becomes a post with a single item whose display URL, video URL and
                    // shortcode are all the file path, so the path also acts as the item's key.
                    List<MediaInfoItem> mediaInfoItemList = new ArrayList<>();
                    MediaInfoItem item = new MediaInfoItem();
                    item.setDisplayUrl(subFile.getPath());
                    item.setVideoUrl(subFile.getPath());
                    item.setShortcode(subFile.getPath());

                    if (type == 2) {
                        item.setIsVideo(1);
                    } else if (type == 1) {
                        item.setIsVideo(0);
                    }

                    mediaInfoItemList.add(item);

                    info.setItems(mediaInfoItemList);

                    mediaList.add(info);
                }
            } else if (includeSubDir) {
                // Skips hidden directories and anything below one. Recursion appends to the same
                // mediaList, so files are ordered per directory, not across the whole tree.
                if (subFile.isDirectory() && subFile.getPath().indexOf("/.") == -1)
                    scanFiles(subFiles[i].getPath(), filetype, includeSubDir, type);
            }
        }
    }

    /**
     * @return  是否响应键盘的BACK事件
     * */
    public boolean handleBack() {
        // Returns false when back was consumed by leaving select mode, and true when the caller
        // should handle back as usual.
        boolean b;
        if (((MediaInfoAdapter) recyclerView.getAdapter()).isSelectMode()) {
            exitSelectMode();
            b = false;
        } else {
            b = true;
        }
        return b;
    }

    /**
     * @return false:有键盘事件被处理掉，不再继续向下传递；true:或者没事件被处理，或者处理了但是还要继续向下传递
     * */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Same rule as handleBack for the BACK key; every other key returns true, so it passes on.
        boolean b;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(((MediaInfoAdapter)recyclerView.getAdapter()).isSelectMode()) {
                exitSelectMode();
                b = false;
            } else {
                b = true;
            }
        } else {
            b = true;
        }
        return b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 通过此设置告诉 Android 本 Fragment 需要添加一些菜单选项
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getActivity() == null) {
            return;
        }
        // Both menu items are captured before the mode is applied. Reading the adapter here needs
        // recyclerView, so onCreateView must already have run.
        getActivity().getMenuInflater().inflate(R.menu.menu_downloaded, menu);
        selectItem = menu.findItem(R.id.action_select);
        shareItem = menu.findItem(R.id.action_share);
        // Reapplies the current mode so that a recreated menu matches the adapter's state.
        if (((MediaInfoAdapter) recyclerView.getAdapter()).isSelectMode())
            enterSelectMode();
        else
            exitSelectMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_downloaded, container, false);

            shareHelper = new ShareManager(getActivity(), shareListener);
            loadingView = rootView.findViewById(R.id.vLoading);
            selectCountView = rootView.findViewById(R.id.txtSelectCount);
            recyclerView = rootView.findViewById(R.id.recyclerView);

            // A sectioned layout manager; showLoaded clears the adapter's sections before setting
            // new data.
            recyclerView.setLayoutManager(new LayoutManager(getActivity()));
            adapter = new MediaGridAdapter((BaseActivity) getActivity(), mediaList);
            adapter.setMediaMap(selectedMedia);
            adapter.setActionListener(selectionListener);
            recyclerView.setAdapter(adapter);

            // displayPath is built from the same relative folders that doLoad scans, so the dialog
            // shows the folder that was actually listed.
            if (mediaType == 1) {
                pathLabel = getString(R.string.img_download_pic_path);
                displayPath = StoragePathUtil.getSdFolderPath(getActivity(),"insDownloader/img/instagramDownload/") ;
                new LoadMediaTask().execute(1);

            } else if (mediaType == 2) {
                pathLabel = getString(R.string.img_download_video_path);
                displayPath = StoragePathUtil.getSdFolderPath(getActivity(),"insDownloader/img/instagramDownloadVideo/") ;
                new LoadMediaTask().execute(2);
            }
        }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_path:
                // The dialog shows pathLabel + displayPath, but the copy button copies only
                // displayPath.
                new AlertDialog.Builder(getActivity())
                        .setTitle(getActivity().getResources().getString(R.string.tip))
                        .setMessage(pathLabel + displayPath)
                        .setNegativeButton(getActivity().getString(R.string.ok), null)
                        .setPositiveButton("复制路径", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData mClipData = ClipData.newPlainText("路径", displayPath);
                                cm.setPrimaryClip(mClipData);
                                Toast.makeText(getActivity(), "已经复制了路径", Toast.LENGTH_LONG).show();
                            }
                        })
                        .show();
                break;

            case R.id.action_select:
                enterSelectMode();
                break;

            case R.id.action_share:
                // The count and the map come from the selection state; when sharing completes,
                // shareListener leaves select mode.
                shareHelper.shareAfterPermission(selectedCount, selectedMedia, recyclerView, true);
                break;
            default:
                break;
        }

        // Returns the superclass result even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * onPreExecute shows the loading view and clears the adapter on the main thread.
     * doInBackground fills mediaList through scanFiles, and onPostExecute pushes that list to the
     * adapter and hides the loading view.
     */
    private class LoadMediaTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * 执行线程任务前的操作
         */
        @Override
        protected void onPreExecute() {
            loadingView.setVisibility(View.VISIBLE);
            adapter.clearData();
        }

        /**
         * 运行在子线程中，不能进行UI操作
         */
        @Override
        protected Integer doInBackground(Integer... integers) {
            return doLoad(integers);
        }

        /**
         * 运行在UI线程中，可以进行UI操作
         */
        @Override
        protected void onPostExecute(Integer integers) {
            showLoaded(integers);
        }

        protected Integer doLoad(Integer... integers) {
            // The task argument picks the folder and suffix; subdirectories are not scanned in
            // either case.
            if (integers[0] == 1) {
                scanFiles(StoragePathUtil.getSdFolderPath(getActivity(),"insDownloader/img/instagramDownload/"),
                        "jpg", false, 1);
            } else if (integers[0] == 2) {
                scanFiles(StoragePathUtil.getSdFolderPath(getActivity(),"insDownloader/img/instagramDownloadVideo/"),
                        "mp4", false, 2);
            }
            return 1;
        }

        protected void showLoaded(Integer result) {
            // Sections are cleared before setData so they are rebuilt from the new list.
            adapter.clearSections();
            adapter.setData(mediaList);
            adapter.notifyDataSetChanged();
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics session and page timing; onPause ends both with the same class
        // name.
        MobclickAgent.onResume(getActivity());
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

}
