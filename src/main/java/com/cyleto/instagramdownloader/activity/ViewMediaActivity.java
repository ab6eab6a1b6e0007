/*
 * Hosts one media-list fragment chosen by the integer "type" intent extra, with "keyword" used as
 * the title and search value. Type 1 shows a user's media; if the keyword equals the view_author
 * string, the user name is first fetched by a POST request with a spinning loading image, and
 * requestCallback loads the user fragment with the returned name. Types 2, 3 and 8 pick tag,
 * user-id and liked-feed fragments directly. onPause and onResume report the activity to
 * MobclickAgent analytics.
 */
package com.cyleto.instagramdownloader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.base.BackActivityBase;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.control.InsUserNameNetworkHelper;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.util.PrefUtil;
import com.cyleto.instagramdownloader.fragments.ViewMediaOfInserFragment;
import com.cyleto.instagramdownloader.fragments.ViewMediaOfLikedFeedragment;
import com.cyleto.instagramdownloader.fragments.ViewMediaOfTagFragment;
import com.cyleto.instagramdownloader.fragments.ViewMediaOfUserFragment;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.cyleto.instagramdownloader.models.MediaDetail;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ViewMediaActivity extends BackActivityBase {
	private Fragment currentFragment = null;
	private String keyword;
	private DownloadMediaListener listener;

	private Animation loadingAnimation;
	private ImageView loadingImage;

	@Override
	public int getToolbarId() {
		return R.id.toolbar;
	}

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_viewmedia);

		
		// The linear interpolator makes the loading rotation run at constant speed instead of
		// easing in and out.
		loadingAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loading_img);
		LinearInterpolator lin = new LinearInterpolator();
		loadingAnimation.setInterpolator(lin);
		loadingImage = findViewById(R.id.imgLoading);
		
		Intent intent = getIntent();
		keyword = intent.getStringExtra("keyword");
		listener = ((MainApplication) getApplication())
				.getDownloadListener();

		Logger.log("ViewMediaActivity>>intent.getIntExtra(INTENT_KEY_TYPE, MediaType.TYPE_MEDIA_OF_USER)>>"
				+ intent.getIntExtra("type", 1));
		if (intent.getIntExtra("type",
				1) == 1) {
			// Only this branch goes to the network; any other keyword is treated as the user name
			// and loaded at once.
			if(keyword.equals(getString(R.string.view_author))){
				String currentUserName = PrefUtil
						 .getString(this, "userName", "");

				 
				 String password = PrefUtil.getString(this,
						 "password", "");
				loadingImage.setVisibility(View.VISIBLE);
				loadingImage.startAnimation(loadingAnimation);
				
				String insUserID = intent
						.getStringExtra("insUserName");
				String mediaCode = intent
						.getStringExtra("mediaCode");
				// Replies go to requestCallback, a field set when the activity is constructed, so
				// it is already non-null here.
				BaseResponseHandler<String> userNameHelper = new InsUserNameNetworkHelper(
		                   getAppContext());
				userNameHelper.setCallback(requestCallback);
				// The request carries the media owner's id and media code from the intent plus the
				// stored login name and password from preferences.
				Map<String, String> params = new HashMap<String, String>();
				params.put("act", "getInsUserName");
				params.put("userID", insUserID);
				params.put("mediaCode", mediaCode);
				params.put("userName", currentUserName);
				params.put("password", password);
				userNameHelper.requestPost(AppConfig.ApiUrls.mediaUrl, params,
						"ViewMediaActivity");
			}
			else{
			loadUserFragment(keyword);
			}
		} else {
			if (intent.getIntExtra("type", 1) == 2) {
				currentFragment = ViewMediaOfTagFragment.newInstance(this,
						listener, keyword);
			} else if (intent.getIntExtra("type",
					1) == 3) {
				// The numeric id defaults to 1 when absent and is also stored as a string in a
				// MediaDetail along with the follow flag.
				int userID = intent.getIntExtra("wpuserID", 1);
				boolean hadFollowed = intent.getBooleanExtra(
						"hadFollowed", false);
				MediaDetail mediaDetail = new MediaDetail();
				mediaDetail.setUserId("" + userID);
				mediaDetail.setFollowed(hadFollowed);
			

				currentFragment = ViewMediaOfInserFragment.newInstance(this,
						listener, userID, keyword, mediaDetail);
			} else if (intent.getIntExtra("type",
					1) == 8) {
				currentFragment = ViewMediaOfLikedFeedragment.newInstance(this,
						listener);
			}
			// A type other than 1, 2, 3 or 8 leaves currentFragment null, and the container stays
			// empty.
			if (currentFragment != null)
				replaceFragment(fragmentManager, currentFragment,
						R.id.fragment_container);
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Clearing the saved fragment state keeps the FragmentManager from restoring the old
			// fragment, so initView's choice is the only one shown.
			savedInstanceState.putParcelable("android:support:fragments", null);
		}
	    super.onCreate(savedInstanceState);
	 
	    // The title comes from the keyword extra; in the view_author case it is later replaced by
	    // the name returned from the server.
	    setTitle(keyword);
	}
	
	private void loadUserFragment(String userName) {
		currentFragment = ViewMediaOfUserFragment.create(this, listener,
				userName);
		if (currentFragment != null)
			replaceFragment(fragmentManager, currentFragment,
					R.id.fragment_container);
	}

	private ResultCallback<String> requestCallback = new ResultCallback<String>() {
		@Override
		public void onSuccess(String response, String message) {
		
			// The server's response is used both as the toolbar title and as the user name for the
			// fragment.
			getToolbar().setTitle(response);
			loadingImage.clearAnimation();
			loadingImage.setVisibility(View.GONE);
			loadUserFragment(response);
		
		
			
		}

		@Override
		public void onError(String code, String message) {
			
			loadingImage.clearAnimation();
			loadingImage.setVisibility(View.GONE);
			Toast.makeText(ViewMediaActivity.this,message,
					 Toast.LENGTH_LONG).show();
		}

		
	};
	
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
