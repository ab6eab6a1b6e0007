/*
 * Slides a floating action button down out of view when content scrolls down and brings it back
 * when content scrolls up. A CoordinatorLayout forwards nested scroll events to it, and the scroll
 * handler picks hide or show from the consumed vertical distance and the button's visibility. The
 * animating flag, set by the hide animation's listener, stops a second hide from starting while
 * one is running.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    private static final Interpolator interpolator = new FastOutSlowInInterpolator();
    private boolean animating = false;

    /**
     * This (Context, AttributeSet) form is the one CoordinatorLayout calls to create a behavior
     * named in layout XML; both arguments go unused.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(final CoordinatorLayout coordinatorLayout,
                                       final FloatingActionButton child,
                                       final View directTargetChild,
                                       final View target, final int nestedScrollAxes) {
        // Accepting every vertical nested scroll is what makes onNestedScroll receive the list's
        // scrolls; other axes fall back to the default.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild,
                target, nestedScrollAxes);
    }


    @Override
    public void onNestedScroll(final CoordinatorLayout coordinatorLayout,
                               final FloatingActionButton child, final View target, final int dxConsumed,
                               final int dyConsumed, final int dxUnconsumed, final int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed);

        // Only consumed distance counts, so overscroll at the ends neither hides nor shows. During
        // a hide the button is still visible, so an upward scroll shows it only after a finished
        // hide has made it invisible.
        if (dyConsumed > 0 && !animating && child.getVisibility() == View.VISIBLE) {
            // User scrolled down and the FAB is currently visible -> hide the FAB
            hideButton(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            // User scrolled up and the FAB is currently not visible -> show the FAB
            showButton(child);
        }
    }


    /**
     * Visibility is set first so the slide back to translationY 0 can be seen; setListener(null)
     * drops the hide listener so its end callback doesn't make the button invisible again. Before
     * ICE_CREAM_SANDWICH the button just reappears without animation.
     */
    private void showButton(FloatingActionButton child) {
        child.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ViewCompat.animate(child).translationY(0)
                    .setInterpolator(interpolator).withLayer()
                    .setListener(null)
                    .start();
        }
    }

    /**
     * Returns 0 when the layout params carry no margins.
     */
    private int getBottomMargin(View v) {
        int bottomMargin = 0;
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            bottomMargin = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return bottomMargin;
    }


    private void hideButton(final FloatingActionButton child) {
        // Below ICE_CREAM_SANDWICH nothing happens, so the button never hides there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Example: a 56 tall button with a bottom margin of 16 slides down 72.
            int distanceToScroll = child.getHeight() + getBottomMargin(child);
            ViewCompat.animate(child).translationY(distanceToScroll)
                    .setInterpolator(interpolator).withLayer()
                    .setListener(new ViewPropertyAnimatorListener() {
                        public void onAnimationStart(View view) {
                            animating = true;
                        }

                        public void onAnimationCancel(View view) {
                            animating = false;
                        }

                        // Only a finished hide makes the view invisible; a cancelled one leaves it
                        // visible and partly moved, and clears the flag so a later downward scroll
                        // can hide it again.
                        public void onAnimationEnd(View view) {
                            animating = false;
                            view.setVisibility(View.INVISIBLE);
                        }
                    }).start();
        }
    }
}
