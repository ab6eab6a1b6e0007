package com.cyleto.instagramdownloader.activity;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cyleto.instagramdownloader.ContentProvider.InserContract;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.adapter.SearchInserAdapter;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.base.BackActivityBase;
import com.cyleto.instagramdownloader.models.MediaItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * My idols: the idols saved in the local database, newest first. A row opens the idol's posts;
 * removing one deletes its row, and the list follows the database. Started with no extras.
 */
public class MyInserActivity extends BackActivityBase {
    private final List<MediaItem> items = new ArrayList<>();
    private SearchInserAdapter adapter;

    private final ContentObserver observer = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            loadInsers();
        }
    };

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_inser_list);
        setTitle(R.string.main_fragment_myinsser);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchInserAdapter(this, items, ((MainApplication) getApplication()).getDownloadListener());
        recyclerView.setAdapter(adapter);

        loadInsers();
        getContentResolver().registerContentObserver(InserContract.CONTENT_URI, true, observer);
    }

    /**
     * Reads every saved idol back into the slots SearchInserAdapter stored it from.
     */
    private void loadInsers() {
        items.clear();
        Cursor c = getContentResolver().query(InserContract.CONTENT_URI, null, null, null, InserContract.SORT_ORDER);
        if (c != null) {
            while (c.moveToNext()) {
                MediaItem item = new MediaItem();
                item.setUserId(c.getInt(c.getColumnIndex(InserContract.COLUMN_USER_ID)));
                item.setFullName(c.getString(c.getColumnIndex(InserContract.COLUMN_FULL_NAME)));
                item.setUserName(c.getString(c.getColumnIndex(InserContract.COLUMN_USER_NAME)));
                item.setAvatarUrl(c.getString(c.getColumnIndex(InserContract.COLUMN_AVATAR_URL)));
                item.setFollowingCount(c.getInt(c.getColumnIndex(InserContract.COLUMN_FOLLOWS)));
                item.setFollowerCount(c.getInt(c.getColumnIndex(InserContract.COLUMN_FOLLOWED_BY)));
                item.setMediaCount(c.getInt(c.getColumnIndex(InserContract.COLUMN_MEDIA_COUNT)));
                item.setLastPostTime(c.getString(c.getColumnIndex(InserContract.COLUMN_LAST_POST_TIME)));
                item.setNicknamePinyin(c.getString(c.getColumnIndex(InserContract.COLUMN_AUTHOR)));
                items.add(item);
            }
            c.close();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
