/*
 * Drives a swipeable pager of photo and video pages held in a MyViewFlipper, with a row of dot
 * indicators below it. bindMedia builds one lazy page view per media item and rebuilds one
 * indicator per page. Touches on the flipper go through a GestureDetector: horizontal flings move
 * between pages, or fire the first-page or last-page listener at either end. Taps and long presses
 * are forwarded to optional listeners. Page changes keep the indicators in step and are then
 * passed on to an optional page listener.
 */
package com.cyleto.instagramdownloader.view;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.models.MediaInfoItem;
import com.cyleto.instagramdownloader.view.playvideo.PlayVideoView;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerController implements GestureDetector.OnGestureListener, View.OnTouchListener, com.waynell.videolist.visibility.items.ListItem {

	private Activity activity;
	
	private MyViewFlipper viewFlipper;
	
	private FrameLayout contentContainer;
	private FrameLayout indexContainer;
	private LinearLayout indexLayout;
	/**
	 * Rebuilt by refreshIndicators so that index i matches flipper child i. The page-selection
	 * callback relies on this when it indexes the list by page number.
	 */
	private List<ImageView> indicators = new ArrayList<ImageView>(); // indicate the page
	private List<ImageView> pageViews = new ArrayList<ImageView>();
	
    private MyViewFlipper.PageSelectedListener pageListener = null;
    
    private GestureDetector mGestureDetector;
    
    private FirstPageListener firstPageListener;
    private LastPageListener lastPageListener;
    private TapListener tapListener;
    private LongPressListener longPressListener;
    
    /**
     * Handed to each PlayVideoView when bindMedia runs. Changing it later affects only the next
     * bind.
     */
    private boolean scrollEnabled = true;
    

    /**
     * Looks up its views by id under rootView, so that layout must contain flContainer, flIndex,
     * llIndex and viewFlipper.
     */
    public ImagePagerController(Activity activity, View rootView) {
		this.activity = activity;
		contentContainer = rootView.findViewById(R.id.flContainer);
		indexContainer = rootView.findViewById(R.id.flIndex);
		indexLayout = rootView.findViewById(R.id.llIndex);
		
		viewFlipper = rootView.findViewById(R.id.viewFlipper);
		viewFlipper.setOnPageSelectedListener(new MyViewFlipper.PageSelectedListener() {
			
			@Override
			public void onPageSelected(int curPage, int lastPage) {
				// The list is empty when nothing is bound. Otherwise it holds exactly one entry
				// per child, so curPage and lastPage are valid indexes.
				if (indicators != null && indicators.size() > 0) {
					indicators.get(curPage).setSelected(true);
					indicators.get(lastPage).setSelected(false);
				}
				if (pageListener != null) {
					pageListener.onPageSelected(curPage, lastPage);
				}
			}
		});
		
		// Left-push animations are the default. onFling swaps in right-push ones only for a
		// backward move and then restores these.
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this.activity,R.anim.push_left_in));  
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this.activity,R.anim.push_left_out)); 
		
        // Fed by onTouch, so the fling and tap callbacks below fire only for touches on the
        // flipper.
        mGestureDetector = new GestureDetector(this.activity, this);
        viewFlipper.setOnTouchListener(this);
        viewFlipper.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (longPressListener != null) {
					longPressListener.onLongPressed();
				}
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
        
	}
	
	/**
	 * Builds one indicator per flipper child and marks the first as selected. The row is hidden
	 * when there are fewer than two pages. For example, a single photo gives one unselected
	 * indicator and no visible row.
	 */
	private void refreshIndicators() {
		indexLayout.removeAllViews();
		indicators.clear();
		for (int i = 0; i < viewFlipper.getChildCount(); i++) {
			ImageView mIndicator = new ImageView(this.activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 5, 5, 5);
			mIndicator.setLayoutParams(params); 
			mIndicator.setBackgroundResource(R.drawable.ratio_img_style); 
			indicators.add(mIndicator);
			indexLayout.addView(mIndicator);
        }
		if (indicators.size() > 1) {
			indicators.get(0).setSelected(true);
		}
		if (indicators.size() < 2) {
			indexLayout.setVisibility(View.GONE);
		}else{
			indexLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public MyViewFlipper getViewFlipper() {
		return viewFlipper;
	}
	
	/**
	 * bottom margin in pixels
	 */
	public void setIndexBottomMargin(int bottomMargin) {
		// Builds fresh layout params that copy only the current left, top and right margins,
		// replace the bottom margin and pin the row to the bottom. Any other settings of the old
		// params are dropped.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(((FrameLayout.LayoutParams)indexContainer.getLayoutParams()).leftMargin, ((FrameLayout.LayoutParams)indexContainer.getLayoutParams()).topMargin, ((FrameLayout.LayoutParams)indexContainer.getLayoutParams()).rightMargin, bottomMargin);
		params.gravity = Gravity.BOTTOM;
		indexContainer.setLayoutParams(params);
	}

	/**
	 * An empty ListItem hook, so the deactivate calls in onFling have no effect here.
	 */
	@Override
	public void setActive(View container, int position) {
	}

	@Override
	public void deactivate(View container, int position) {
	}
	
	public void setPageListener(MyViewFlipper.PageSelectedListener listener) {
        this.pageListener = listener;
    }
	
	public void setFirstPageListener(FirstPageListener firstPageListener) {
		this.firstPageListener = firstPageListener;
	}
	
	public void setTapListener(TapListener tapListener) {
		this.tapListener= tapListener;
	}
	
	public void setLongPressListener(LongPressListener longPressListener) {
		this.longPressListener= longPressListener;
	}
	
	public void setLastPageListener(LastPageListener lastPageListener) {
		this.lastPageListener = lastPageListener;
	}
	public void setScrollEnabled(boolean scrollEnabled) {
		this.scrollEnabled = scrollEnabled;
	}
	
	/**
	 * Clears the old pages and stops any auto-advance. It resets the flipper's positions to 0 and
	 * then adds one page per item. An item whose getIsVideo() is 1 becomes a PlayVideoView and any
	 * other becomes a PhotoItemView. Each page's view is created through LazyView.getView as it is
	 * added. A null list leaves the flipper empty with the indicator row hidden. The method always
	 * returns true.
	 */
	public boolean bindMedia(List<MediaInfoItem> mediaItems, int startPage) {
		pageViews.clear();
		viewFlipper.removeAllViews();
		viewFlipper.stopFlipping();
		// Zeroes both tracked positions and removes any pending auto-advance post, so that onFling
		// starts counting from page 0.
		viewFlipper.reset();
		
		if (mediaItems != null) {
			List<LazyView> views = new ArrayList<LazyView>();
			for (int i = 0; i < mediaItems.size(); i++) {
				MediaInfoItem media = mediaItems.get(i);
				
				LazyView viewItem = null;
				// type 1 is a video item
				if (media.getIsVideo() == 1) {
					viewItem = new PlayVideoView(activity, media, scrollEnabled);
					Logger.log(" ((PlayVideoViewTest) viewItem).setNotPlayVideo(notPlayVideo)>>>" + scrollEnabled);
				}else {
					viewItem = new PhotoItemView(activity, media);
				}
				views.add(viewItem);
				View view = viewItem.getView();
				viewFlipper.addView(view);
			}
		}
		refreshIndicators();
		return true;
	}
	
	/**
	 * Sets the shown child and both tracked positions to pos without notifying the page listener.
	 * Indicator 0, which refreshIndicators pre-selected, is turned off first. For example, with 3
	 * pages and pos 2, indicator 0 goes off and indicator 2 comes on. With pos 5 no indicator
	 * stays selected.
	 */
	public void setCurrentPage(int pos) {
		viewFlipper.setDisplayedChild(pos);
		viewFlipper.setCurPosition(pos);
		viewFlipper.setLastPosition(pos);
		
		if (indicators != null && indicators.size() > 0) {
			indicators.get(0).setSelected(false); //change default
			if (indicators.size() > pos) {
				indicators.get(pos).setSelected(true);
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Uses only horizontal distance, with a 50-pixel threshold; velocities are ignored. For
	 * example, if e1.x is 300 and e2.x is 200, the difference of 100 means a left slide and the
	 * next page shows. At either end the edge listener fires instead and the fling is reported as
	 * not handled.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    boolean handled = false;
		// left slide
        if (e1.getX() - e2.getX() > 50) {
        	// Tests the tracked position rather than the displayed child, which is why
        	// setCurrentPage updates both.
        	if (viewFlipper.getCurPosition() == viewFlipper.getChildCount() - 1) {
        		if (lastPageListener != null) {
        			lastPageListener.onLastPageSwipe();
				}
      		}else {
      			deactivate(null, -1);
      			viewFlipper.showNext();
              	handled = true;
			}
        }
        // right slide
        else if (e2.getX() - e1.getX() > 50) {
        	
        	if (viewFlipper.getCurPosition() == 0) {
        		if (firstPageListener != null) {
        			firstPageListener.onFirstPageSwipe();
				}
      		}else{
      			// Switches to right-push animations so a backward move slides the other way. The
      			// default ones are restored right after showPrevious.
      			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(activity,R.anim.push_right_in));
      			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity,R.anim.push_right_out));
      			deactivate(null, -1);
      			viewFlipper.showPrevious();
      			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(activity,R.anim.push_left_in));    
      			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity,R.anim.push_left_out)); 
      			handled = true;
      			
			}
        }
		return handled;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Reports the tracked current page and leaves the tap unconsumed.
		if (tapListener != null) {
			tapListener.onTap(viewFlipper.getCurPosition());
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    // Every touch on the flipper goes to the gesture detector, and its result decides whether
	    // the touch counts as consumed.
	    return mGestureDetector.onTouchEvent(event);
	}
	
	// interfaces
	
	public interface FirstPageListener {
	    void onFirstPageSwipe();
	}
	
	public interface TapListener {
	    void onTap(int curPage);
	}
	
	public interface LongPressListener {
	    void onLongPressed();
	}
	
	public interface LastPageListener {
	    void onLastPageSwipe();
	}

	
}
