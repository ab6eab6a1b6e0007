/*
 * A ViewFlipper that tracks the current and previous page indexes itself, wrapping at both ends.
 * It reports each move to one PageSelectedListener. It can auto-advance every 5000 ms through a
 * self-reposting Runnable on its own Handler, but only while the run flag is true. Touch dispatch
 * asks the parent not to intercept unless passTouchToParent is set.
 */
package com.cyleto.instagramdownloader.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

public class MyViewFlipper extends ViewFlipper {

    /**
     * Kept in step only by showNext and showPrevious. setDisplayedChild leaves these fields alone,
     * so callers set them directly.
     */
    private int curPosition = 0;
    private int lastPosition = 0;
    private PageSelectedListener pageListener = null;
    private boolean passTouchToParent = false;
    private boolean run = false;
    private Handler handler = new Handler();
    /**
     * Shows the next page and reposts itself after 5000 ms. Once run is false, the next tick
     * returns without reposting, which ends the loop.
     */
    private Runnable r = new Runnable() {
        @Override
        public void run() {
            if (run == false)
                return;
            MyViewFlipper.this.showNext();
            handler.postDelayed(r, 5000);
        }
    };


    public MyViewFlipper(Context context) {
        super(context);
    }

    public MyViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears only the positions and any pending tick. The run flag and listener are kept.
     */
    public void reset() {
        this.curPosition = 0;
        this.lastPosition = 0;
        handler.removeCallbacks(r);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With passTouchToParent false, the parent is told not to intercept. The method always
        // returns true, so the event counts as handled whatever the children do.
        this.getParent().requestDisallowInterceptTouchEvent(!passTouchToParent);
        super.dispatchTouchEvent(ev);
        return true;
    }

    public int getCurPosition() {
        return curPosition;
    }

    /**
     * Returns the flipper's own Handler, the same one the auto-advance Runnable is posted to.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public Runnable getRunnable() {
        return r;
    }

    @Override
    protected void onDetachedFromWindow() {
        // If the parent's detach throws IllegalArgumentException, the exception is caught and
        // stopFlipping is called instead.
        try {
            super.onDetachedFromWindow();
            run = false;
        } catch (IllegalArgumentException e) {
            stopFlipping();
        }
    }

    public void setCurPosition(int curPosition) {
        this.curPosition = curPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public void setPassTouchEventToParent(boolean pass) {
        this.passTouchToParent = pass;
    }

    public void setRun(boolean flag) {
        this.run = flag;
    }

    public void setOnPageSelectedListener(PageSelectedListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void showNext() {
        super.showNext();
        // curPosition wraps as the base class does. With 3 children, 2 is followed by 0.
        lastPosition = curPosition;
        curPosition = curPosition + 1;
        if (curPosition >= this.getChildCount()) {
            curPosition = 0;
        }
        if (pageListener != null) {
            pageListener.onPageSelected(curPosition, lastPosition);
        }

    }

    @Override
    public void showPrevious() {
        super.showPrevious();
        // Wraps the other way. With 3 children, 0 is followed by 2.
        lastPosition = curPosition;
        curPosition = curPosition - 1;
        if (curPosition < 0)
            curPosition = this.getChildCount() - 1;
        if (pageListener != null) {
            pageListener.onPageSelected(curPosition, lastPosition);
        }

    }

    /**
     * Does not call the base class's flipping. It announces the current page with the last child
     * as the previous one, then schedules the first tick in 5000 ms. For example, with 4 children
     * at page 0, the listener gets (0, 3). Pages advance only if setRun(true) was called.
     */
    @Override
    public void startFlipping() {
        if (pageListener != null) {
            pageListener.onPageSelected(curPosition, this.getChildCount() - 1);
        }
        handler.postDelayed(r, 5000);
    }

    public interface PageSelectedListener {
        void onPageSelected(int curPage, int lastPage);
    }

}
