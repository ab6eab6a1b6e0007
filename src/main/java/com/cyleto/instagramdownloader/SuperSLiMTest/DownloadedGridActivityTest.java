/*
 * Lists the jpg files in the app's image download folder on storage as a grid and lets the user
 * pick several of them to share. initViews fills mediaList through scanDirectory, newest first,
 * then gives the list, the shared selectedMedia map and selectionListener to MediaGridAdapter.
 * enterSelectionMode and exitSelectionMode switch together the count label, the two menu items and
 * the adapter's mode. The menu, a back press, the back key and the share callback call these two
 * methods. Both methods use the menu items stored in onCreateOptionsMenu, so they rely on the menu
 * already having been created.
 */
package com.cyleto.instagramdownloader.SuperSLiMTest;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.adapter.MediaInfoAdapter;
import com.cyleto.instagramdownloader.adapter.MediaGridAdapter;
import com.cyleto.instagramdownloader.base.BackActivityBase;
import com.cyleto.instagramdownloader.control.ShareManager;
import com.cyleto.instagramdownloader.util.StoragePathUtil;
import com.cyleto.instagramdownloader.util.DateUtil;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.interfaces.ToggleListener;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.tonicartos.superslim.LayoutManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Grid of downloaded images with a multi-select mode for sharing.
 */
public class DownloadedGridActivityTest extends BackActivityBase {

    private GridLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    protected MediaGridAdapter adapter;
    /**
     * The activity never writes to this map itself; it only hands it to the adapter and to the
     * share manager.
     */
    protected HashMap<String, MediaInfo> selectedMedia = new HashMap<>();
    protected List<MediaInfo> mediaList;
    /**
     * Counted up and down by selectionListener and set back to 0 only in exitSelectionMode; the
     * share action passes it along with selectedMedia.
     */
    private int selectedCount = 0;
    private ShareManager shareController;
    private TextView pathTipView;
    private TextView selectCountView;
    private MenuItem selectMenuItem;
    private MenuItem shareMenuItem;
    /**
     * Once sharing completes, the grid drops back to normal mode and the count is reset.
     */
    private ShareManager.ShareCallback shareListener = new ShareManager.ShareCallback() {
        @Override
        public void onComplete() {
            exitSelectionMode();
        }
    };

    private ToggleListener selectionListener = new ToggleListener() {
        @Override
        public void onStateChanged(boolean selected, int position) {
            // Each toggle moves the count by one and redraws the label; three selections and then
            // one deselection show 2.
            if (selected)
                selectedCount++;
            else
                selectedCount--;
            selectCountView.setText(String.format(getString(R.string.media_select_count), selectedCount + ""));
        }
    };

    /**
     * Hides the select item and shows the share item, then rebinds every row so the adapter draws
     * it in select mode.
     */
    private void enterSelectionMode() {
        selectCountView.setVisibility(View.VISIBLE);
        selectCountView.setText(String.format(getString(R.string.media_select_count), selectedCount + ""));

        selectMenuItem.setVisible(false);
        shareMenuItem.setVisible(true);

        adapter.setSelectMode(true);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Resets the count before hiding the label, so the next entry into selection mode starts from
     * 0.
     */
    private void exitSelectionMode() {
        selectedCount = 0;
        selectCountView.setVisibility(View.GONE);

        selectMenuItem.setVisible(true);
        shareMenuItem.setVisible(false);
        adapter.setSelectMode(false);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Appends to mediaList, so initViews must create the list first; each directory's files are
     * added newest first. Subdirectories are scanned only when expand is true, and the recursive
     * call always passes true.
     */
    public void scanDirectory(String directory, final String extension, final boolean expand) {
        if (!StoragePathUtil.exists(directory)) {
            Toast.makeText(this, "请检查是否有内置存储空间或外置SD卡", Toast.LENGTH_LONG).show();
            return;
        }

        File f = new File(directory);
        File[] files = f.listFiles();
        // listFiles() returns null for a missing or unreadable directory
        if (files == null) {
            return;
        }

        // Sorting before the loop puts the newest file at the front of each directory's run of
        // items.
        Arrays.sort(files, new ModifiedTimeComparator());
        Logger.log("files.length>>>>>" + files.length);
        for (int i = 0; i < files.length; i++) {
            Logger.log("files.i>>>>>" + i);
            f = files[i];
            if (f.isFile()) {
                // Compares the path's last extension.length characters, so with "jpg" a path such
                // as "/x/a.jpg" matches.
                if (f.getPath().substring(f.getPath().length() - extension.length()).equals(extension)) {
                    Logger.log("f.getPath()>>>>>" + f.getPath());

                    MediaInfo item = new MediaInfo();
                    // A value of 0 or below means the time could not be read.
                    long last_modify = f.lastModified();
                    // lastModified() gives 0 when the time can't be read, and such files get a
                    // blank relative time. Other times are passed in seconds, e.g. 1500000000123 ms
                    // becomes 1500000000.
                    if (last_modify <= 0) {
                        item.setRelativeTime("");
                    } else {
                        item.setRelativeTime(DateUtil.formatRelativeTime(last_modify / 1000));
                    }

                    // The date string is formatted in the device's default time zone, so a time of
                    // 0 gives the epoch date.
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    long i_time = f.lastModified();
                    System.out.println(i_time);
                    Date d = new Date(i_time);
                    item.setDate(format.format(d));
                    System.out.println(format.format(d));

                    item.setLikesCount(-1);
                    item.setCommentsCount(-1);

                    // The local path is stored as both the file path and the URL.
                    item.setFilePath(f.getPath());
                    item.setUrl(f.getPath());
                    mediaList.add(item);
                }
            } else if (f.isDirectory() && f.getPath().indexOf("/.") == -1 && expand) {
                scanDirectory(f.getPath(), extension, true);
            }
        }
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_downloaded);

        shareController = new ShareManager(this, this.shareListener);
        pathTipView = findViewById(R.id.txtPathTip);
        selectCountView = findViewById(R.id.txtSelectCount);

        // The list must exist before scanDirectory runs, because the scan appends to it.
        mediaList = new ArrayList<MediaInfo>();
        String sdFolderPath = StoragePathUtil.getSdFolderPath(DownloadedGridActivityTest.this, "insDownloader/img/instagramDownload/");
        // expand false reads only the top level of the download folder.
        scanDirectory(sdFolderPath, "jpg", false);
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(new LayoutManager(this));
        adapter = new MediaGridAdapter(this, mediaList);
        // The map and the listener are set before the adapter is attached to the RecyclerView.
        adapter.setMediaMap(selectedMedia);
        adapter.setActionListener(selectionListener);

        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns false when the press only left selection mode and true otherwise.
     */
    @Override
    public boolean handleBackPress() {
        MediaInfoAdapter adt = (MediaInfoAdapter) recyclerView.getAdapter();

        if (adt.isSelectMode()) {
            exitSelectionMode();
            return false;
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_downloaded, menu);
        this.selectMenuItem = menu.findItem(R.id.action_select);
        this.shareMenuItem = menu.findItem(R.id.action_share);

        // When the menu is rebuilt, this restores the item visibility that matches the adapter's
        // current mode.
        MediaInfoAdapter adt = (MediaInfoAdapter) recyclerView.getAdapter();
        if (adt.isSelectMode()) {
            enterSelectionMode();
        } else {
            exitSelectionMode();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MediaInfoAdapter adt = (MediaInfoAdapter) recyclerView.getAdapter();

        // In selection mode, the back key leaves the mode here and is not passed on to the
        // superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && adt.isSelectMode()) {
            exitSelectionMode();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select:
                enterSelectionMode();
                break;

            case R.id.action_share:
                shareController.shareAfterPermission(selectedCount, selectedMedia, recyclerView, true);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page and session that onResume started, named by the class name.
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    /**
     * Orders files newest first by last-modified time.
     */
    static class ModifiedTimeComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            return compareByModified((File) o1, (File) o2);
        }

        /**
         * Subtracts file1's time from file2's, so the newer file sorts first: times 100 and 200
         * give a diff of 100, which returns 1 and puts file2 ahead. Mapping the sign to -1, 0 or 1
         * avoids narrowing a long difference to an int.
         */
        public int compareByModified(File file1, File file2) {
            long diff = file2.lastModified() - file1.lastModified();
            if (diff > 0)
                return 1;
            else if (diff == 0)
                return 0;
            else
                return -1;
        }

        @Override
        public boolean equals(Object o) {
            return true;
        }
    }
}
