package com.cyleto.instagramdownloader.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager with swipe paging off by default. setNoScroll(false) restores normal dragging.
 */
public class NoScrollViewPager extends ViewPager {
    private boolean noScroll = true;
    
	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollViewPager(Context context) {
		super(context);
	}

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y); 
    }
    
    @Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);// set current item
	}
    
    /**
     * item: position of page<br>
     * smoothScroll: true, scroll slowly (default)<br>
     * fasle, remove slowly scroll and will invoke <b>public void onPageScrolled(int position, float offset, int offsetPixels)</b>
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
    	super.setCurrentItem(item, smoothScroll);
    }
    
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }
    
    /**
     * While noScroll is true, touches are neither intercepted nor consumed. They reach children
     * and parents, and setCurrentItem still changes pages.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return noScroll ? false : super.onInterceptTouchEvent(ev);
    }
 
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return noScroll ? false : super.onTouchEvent(ev);
    }
}
