/*
 * Lists downloaded jpg files as a three-column grid and lets the user select several of them and
 * share them. On setup it scans one storage folder, newest first. Each matching file becomes a
 * MediaInfo whose single item points at the file, and the list goes to GridMediaAdapter together
 * with the selectedMedia map that the adapter fills. Selection mode is driven from the menu:
 * showSelectMode and hideSelectMode swap the select and share items and set the adapter's mode,
 * while selectionListener keeps selectedCount and the counter text in step. Both methods use the
 * menu items, so they rely on onCreateOptionsMenu having run.
 */
package com.cyleto.instagramdownloader.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.adapter.GridMediaAdapter;
import com.cyleto.instagramdownloader.adapter.MediaInfoAdapter;
import com.cyleto.instagramdownloader.base.BackActivityBase;
import com.cyleto.instagramdownloader.control.ShareManager;
import com.cyleto.instagramdownloader.interfaces.ToggleListener;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.models.MediaInfoItem;
import com.cyleto.instagramdownloader.util.DateUtil;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.util.StoragePathUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DownloadedGridActivity extends BackActivityBase {

    protected RecyclerView recyclerView;
    protected GridMediaAdapter adapter;
    protected List<MediaInfo> mediaList;
    private GridLayoutManager layoutManager;
    private TextView txtSelectCount, txtPathTip;
    private ShareManager shareController;

    private MenuItem selectMenuItem, shareMenuItem;

    private int selectedCount = 0;
    protected HashMap<String, MediaInfo> selectedMedia = new HashMap<>();

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Sorts files newest first: compareByTime returns 1 when file1 is newer, which places file
     * after it. For example, file at 2000 and file1 at 3000 give a diff of 1000 and a result of 1,
     * so file1 comes first.
     */
    static class FileTimeComparator implements Comparator {
        /**
         * 比较两文件最后修改时间
         *
         * @param file
         * @param file1
         * @return 如果 file 修改得比 file1 早，返回 1；
         * 如果两文件修改时间相同，返回 0；
         * 如果 file 修改得比 file1 晚，返回 -1。
         */
        public int compareByTime(File file, File file1) {
            long diff = file1.lastModified() - file.lastModified();
            if (diff > 0)
                return 1;
            else if (diff == 0)
                return 0;
            else
                return -1;
        }

        @Override
        public int compare(Object o, Object o1) {
            return compareByTime((File) o, (File) o1);
        }

        @Override
        public boolean equals(Object obj) {
            return true;
        }
    }

    /**
     * 扫描sd卡上的文件列表
     *
     * @param path:           文件目录
     * @param fileExName:     要扫描的文件的扩展名
     * @param includeSubDirs: 是否包括子目录
     */
    public void scanFiles(String path, String fileExName, boolean includeSubDirs) {
        // A path that doesn't exist shows a long toast instead of scanning. Results are appended
        // to mediaList, which must already exist. Recursion appends to the same list, so the
        // ordering holds within each folder, not across folders.
        if (StoragePathUtil.exists(path)) {
            File[] files = new File(path).listFiles();
            // listFiles() returns null for a folder that can't be read: nothing to list then.
            if (files == null)
                return;
            // 文件排序：按最后修改时间排序
            Arrays.sort(files, new FileTimeComparator());
            Logger.log("files.length>>>>>" + files.length);
            for (int i = 0; i < files.length; i++) {
                Logger.log("files.i>>>>>" + i);

                File f = files[i];
                if (f.isFile()) {
                    // Compares the last fileExName.length() characters of the path,
                    // case-sensitively and without a dot. So "a.jpg" matches and "a.JPG" does not.
                    if (f.getPath().substring(f.getPath().length() - fileExName.length())
                            .equals(fileExName)) {
                        Logger.log("f.getPath()>>>>>" + f.getPath());
                        MediaInfo mediaInfo = new MediaInfo();
                        // 文件最后修改时间
                        long time = f.lastModified();
                        // lastModified gives 0 when the time can't be read, and then both date
                        // texts are left empty.
                        if (time <= 0) {
                            mediaInfo.setDate("");
                            mediaInfo.setRelativeTime("");
                        } else {
                            // DateUtil takes seconds, so for example 1500000000000 ms is passed as
                            // 1500000000.
                            mediaInfo.setDate(DateUtil.formatTimestamp(time / 1000));
                            // 取相对时间的提示
                            mediaInfo.setRelativeTime(DateUtil.formatRelativeTime(time / 1000));
                        }
                        // Local files carry no likes or comments, so both counts are set to -1.
                        mediaInfo.setLikesCount(-1);
                        mediaInfo.setCommentsCount(-1);
                        // The local path serves as both the thumbnail and the URL.
                        mediaInfo.setThumbnailUrl(f.getPath());
                        mediaInfo.setUrl(f.getPath());
                        // GridMediaAdapter shows, selects and opens the first item's file.
                        MediaInfoItem item = new MediaInfoItem();
                        item.setDisplayUrl(f.getPath());
                        mediaInfo.getItems().add(item);
                        mediaList.add(mediaInfo);
                    }
                } else if (f.isDirectory()
                        && f.getPath().indexOf("/.") == -1 && includeSubDirs) {
                    // Subfolders are entered only when includeSubDirs is set and the path contains
                    // no "/.", so hidden folders and everything beneath them are skipped.
                    scanFiles(f.getPath(), fileExName, includeSubDirs);
                }
            }
        } else {
            Toast.makeText(this, "请检查是否有内置存储空间或外置SD卡", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_downloaded);

        shareController = new ShareManager(this, shareListener);
        txtPathTip = findViewById(R.id.txtPathTip);
        txtSelectCount = findViewById(R.id.txtSelectCount);

        // The list has to exist before scanFiles fills it; only the top level of the download
        // folder is scanned.
        mediaList = new ArrayList<MediaInfo>();
        // 默认获取jpg
        scanFiles(StoragePathUtil.getSdFolderPath(this, "insDownloader/img/instagramDownload/"), "jpg", false);

        recyclerView = findViewById(R.id.recyclerView);

        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new GridMediaAdapter(this, mediaList);

        // 传入selectedMedia的引用，适配器中的选择结果会同步到这里
        adapter.setMediaMap(selectedMedia);
        adapter.setActionListener(selectionListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * After sharing completes, selection mode is left, which also resets selectedCount to 0.
     */
    private ShareManager.ShareCallback shareListener = new ShareManager.ShareCallback() {
        @Override
        public void onComplete() {
            hideSelectMode();
        }
    };

    private ToggleListener selectionListener = new ToggleListener() {
        @Override
        public void onStateChanged(boolean selected, int position) {
            // The count follows toggle events rather than the size of selectedMedia. For example,
            // two selects and one deselect give 1.
            if (selected) {
                selectedCount++;
            } else {
                selectedCount--;
            }

            txtSelectCount.setText(String.format(getString(R.string.media_select_count), selectedCount + ""));
        }
    };

    /**
     * Resets the count and redraws every cell with the adapter out of selection mode;
     * selectedMedia itself is not cleared here.
     */
    private void hideSelectMode() {
        selectedCount = 0;
        txtSelectCount.setVisibility(View.GONE);
        selectMenuItem.setVisible(true);
        shareMenuItem.setVisible(false);
        adapter.setSelectMode(false);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Shows the current count, which is 0 right after hideSelectMode.
     */
    private void showSelectMode() {
        txtSelectCount.setVisibility(View.VISIBLE);
        txtSelectCount.setText(String.format(getString(R.string.media_select_count), selectedCount + ""));
        selectMenuItem.setVisible(false);
        shareMenuItem.setVisible(true);
        adapter.setSelectMode(true);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean handleBackPress() {

        // Returns false when the press only leaves selection mode, and true when selection mode is
        // off.
        if (((MediaInfoAdapter) recyclerView.getAdapter()).isSelectMode()) {
            // cancel select mode
            hideSelectMode();
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_downloaded, menu);
        selectMenuItem = menu.findItem(R.id.action_select);
        shareMenuItem = menu.findItem(R.id.action_share);

        // The menu can be created again while selection mode is on, so item visibility is rebuilt
        // from the adapter's state. In the normal case this also resets the count.
        if (((MediaInfoAdapter) recyclerView.getAdapter()).isSelectMode())
            showSelectMode();
        else
            hideSelectMode();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 选择模式下按返回键退出选择模式
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && ((MediaInfoAdapter) recyclerView.getAdapter())
                .isSelectMode()) {
            hideSelectMode();
            // Returning false without calling super keeps this back key from the default handling.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_select:
                showSelectMode();
                break;
            case R.id.action_share:
                // ShareManager gets the count and the same map the adapter fills; when it reports
                // completion, shareListener leaves selection mode.
                shareController.shareAfterPermission(selectedCount, selectedMedia, recyclerView, true);
                break;
        }


        // Both handled items still fall through to super.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // MobclickAgent gets pause and page end, with the class name as the page name; onResume
        // reports the matching start.
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getClass().getName());
    }
}
