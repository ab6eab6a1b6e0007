/*
 * Shows the application's shared media list as swipeable full-screen pages, starting at the index
 * passed in the launching intent. initView reads the list, the download listener and a refresh
 * callback holder from MainApplication, then attaches a FragmentStatePagerAdapter that builds one
 * fragment per list entry. Each page change records currentPosition and rebuilds the options menu,
 * so download and share always act on the visible entry. When the adapter builds the last page it
 * asks the refresh holder for more data, and the holder's result callback redraws every page.
 * onDestroy clears the list and holder on the application object.
 */
package com.cyleto.instagramdownloader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.base.BackActivityBase;
import com.cyleto.instagramdownloader.base.ViewDetailFragmentBase;
import com.cyleto.instagramdownloader.control.ShareManager;
import com.cyleto.instagramdownloader.util.HashUtil;
import com.cyleto.instagramdownloader.fragments.ViewADDetailFragment;
import com.cyleto.instagramdownloader.fragments.ViewMediaDetailFlipperFragment;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.cyleto.instagramdownloader.interfaces.ResultListener;
import com.cyleto.instagramdownloader.listener.CallbackHolder;
import com.cyleto.instagramdownloader.models.MediaInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewDetailViewpageActivity extends BackActivityBase {

	/**
	 * Obtained from MainApplication in initView, not copied, so entries appended there show up
	 * here after notifyDataSetChanged.
	 */
	private List<MediaInfo> mediaList;

	private DownloadMediaListener listener;
	private ViewPager viewPager;
	private ViewDetailPagerAdapter pagerAdapter;
	private ShareManager shareHelper;

    private CallbackHolder refreshListener;
	protected HashMap<String, MediaInfo> mediaMap = new HashMap<String, MediaInfo>();

	private final List<ViewDetailFragmentBase> fragments = new ArrayList<ViewDetailFragmentBase>();
	private final List<String> fragmentKeys = new ArrayList<String>();

    private int childPosition =0;
	private boolean isLocalFile;

	boolean[] flags = new boolean[] { false, false, false };

	/**
	 * Index of the visible page; menu visibility and the download and share actions read the entry
	 * at this index.
	 */
	private int currentPosition = 0;

	private int mediaType = 4;


	@Override
	public int getToolbarId() {
		return R.id.toolbar;
	}



	@Override
	public void initView() {
		super.initView();

		mediaList = ((MainApplication) getApplication()).getMediaList();
        refreshListener = ((MainApplication) getApplication()).getRefreshListener();
        // The holder may be absent, in which case reaching the last page only shows a toast and
        // nothing reloads.
        if(refreshListener!=null){
            refreshListener.setListener(new ResultListener() {
                @Override
                public void onResult(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        Toast.makeText(ViewDetailViewpageActivity.this, result,
                                Toast.LENGTH_LONG).show();
                    }
                    // Because getItemPosition returns POSITION_NONE, this rebuilds every page from
                    // the now-updated mediaList.
                    pagerAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String result) {

                    Toast.makeText(ViewDetailViewpageActivity.this, result,
                            Toast.LENGTH_LONG).show();

                }
            });
        }



		
		shareHelper = new ShareManager(this,null);
		listener =  ((MainApplication) getApplication()).getDownloadListener();
		setContentView(R.layout.activity_view_detail_viewpage);


		Intent intent = getIntent();

		isLocalFile = intent.getBooleanExtra("isLocalFile",
				false);
        mediaType=intent.getIntExtra("type",
                4);
        childPosition=intent.getIntExtra("theChildPosition",
                0);
        currentPosition = intent.getIntExtra("theFirstPosition", 0);

		// A negative start index from the intent is clamped to the first page.
		if (currentPosition < 0)
			currentPosition = 0;
		viewPager = findViewById(R.id.viewpager);

		pagerAdapter = new ViewDetailPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentPosition);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				// Forces onCreateOptionsMenu to run again so item visibility matches the newly
				// selected entry.
				supportInvalidateOptionsMenu();


			}
		});



        if (pagerAdapter!=null)  pagerAdapter.notifyDataSetChanged();
	}

	public void nextPage() {
		// No upper bound check here; ViewPager clamps an index past the last page to the last
		// page.
		viewPager.setCurrentItem(currentPosition + 1, true);
	}

	public void previousPage() {
		if (currentPosition > 0)
			viewPager.setCurrentItem(currentPosition - 1, true);
	}

	@Override
	protected void onCreate(Bundle state) {
		// Removing the saved fragment state stops the support FragmentManager from restoring old
		// pager fragments, so pages are always rebuilt by the adapter.
		if (state != null) {
			state.putParcelable("android:support:fragments", null);
		}
		super.onCreate(state);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_view_detail,
				menu);

		MenuItem download = menu.findItem(R.id.action_download);
		MenuItem share = menu.findItem(R.id.action_share);




        // Share is shown only when getIsVideo() is 0; the checks below run in order and may hide
        // it again.
        if (this.mediaList.get(currentPosition).getIsVideo() == 0) {
            share.setVisible(true);

        } else {
            share.setVisible(false);

        }


		if (this.isLocalFile) {
			download.setVisible(false);
		} else {
			download.setVisible(true);
		}
		// Type 7 and entries with itemType above 0 hide both actions whatever the earlier checks
		// set.
		if (this.mediaType==7) {
			download.setVisible(false);
			share.setVisible(false);

		}


        if(this.mediaList.get(currentPosition).getItemType()>0){
            download.setVisible(false);
            share.setVisible(false);
        }


		
		
		
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        ((MainApplication) getApplication())
                .setMediaList(null);
        ((MainApplication) getApplication())
                .setRefreshListener(null);
        try {
            if (pagerAdapter!= null) pagerAdapter.notifyDataSetChanged();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_download:
			if (listener != null) {

				// The map is reused across clicks, so it is cleared first and then holds exactly
				// one entry, keyed by the hash of the current entry's URL.
				mediaMap.clear();
				mediaMap.put(HashUtil.hash(this.mediaList.get(currentPosition)
						.getUrl()), this.mediaList.get(currentPosition));
				listener.onMediaLoaded(mediaMap);
				

			}
			break;
		case R.id.action_share:
				mediaMap.clear();
				mediaMap.put(HashUtil.hash(this.mediaList.get(currentPosition)
                        .getUrl()), this.mediaList.get(currentPosition));
                shareHelper.share(1, mediaMap,viewPager);
                
                break;

		}

		return super.onOptionsItemSelected(item);
	}

	private class ViewDetailPagerAdapter extends FragmentStatePagerAdapter {

		public ViewDetailPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return (mediaList != null) ? mediaList.size() : 0;
		}

		@Override
		public Fragment getItem(int page) {
            // Runs when the last entry's page is built; e.g. with 10 entries, building page 9
            // triggers refreshListener.reset().
            if( page >= (mediaList.size() -1)) {
                //We are at the end of the list
                if (refreshListener!=null) {
                    Toast.makeText(ViewDetailViewpageActivity.this, "加载下一页",
                            Toast.LENGTH_LONG).show();
                    refreshListener.reset();
                }
                else{
                    Toast.makeText(ViewDetailViewpageActivity.this, "已经是最后一个",
                            Toast.LENGTH_LONG).show();
                }
            }

            // Entries with itemType above 0 get a different fragment type, which receives no
            // local-file flag or child position.
            if(mediaList.get(page).getItemType()>0){
                return ViewADDetailFragment.newInstance(
                        ViewDetailViewpageActivity.this, mediaList, page,mediaType);
            }
            else{
                return ViewMediaDetailFlipperFragment.newInstance(
                        ViewDetailViewpageActivity.this, mediaList, page,
                        isLocalFile,mediaType, childPosition);
            }

		}

		@Override
		public int getItemPosition(final Object object) {

			// Marks every existing page as stale, so notifyDataSetChanged destroys and recreates
			// all fragments instead of keeping the old ones.
			return  POSITION_NONE;
		}

	}

}
