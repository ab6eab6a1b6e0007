/*
 * A base fragment that animates a drawable flying from one screen point to another. onCreate lays
 * a transparent full-screen FrameLayout over the window's decor view. startFlight places a 90dp
 * ImageView copy at the start point and runs a rotate, scale and move together. When every running
 * set has ended, a handler message empties the overlay; animating and pendingAnimations keep the
 * clearing and new flights in step.
 */
package com.cyleto.instagramdownloader.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyleto.instagramdownloader.base.BaseFragment;

public class WithAnimFragmentBase extends BaseFragment {

	private int animDuration = 1000;//ms
	private int pendingAnimations = 0;
	private boolean animating = false;
	private FrameLayout container;

	/**
	 * Message 0 is sent when the last flight ends; it removes all flown views and clears the
	 * animating flag.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					try {
						container.removeAllViews();
					} catch (Exception e) {

					}
					animating = false;
					break;
				}
			}
		}
	};

	private int dpToPx(Context c, float sizeInDp) {
		// Rounds to the nearest pixel: density 2.0 and 90dp give 180.5, cast to 180.
		int x = (int) (c.getResources().getDisplayMetrics().density * sizeInDp + 0.5f);
		return x;
	}

	/**
	 * xy are pixel offsets from the overlay's top-left corner, applied as left and top margins of
	 * a 90dp square.
	 */
	private View placeView(ViewGroup container, View siv, int[] xy) {
		int left = xy[0];
		int top = xy[1];

		container.addView(siv);

		FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
				dpToPx(getContext(), 90),
				dpToPx(getContext(), 90));
		llp.leftMargin = left;
		llp.topMargin = top;
		siv.setPadding(5, 5, 5, 5);


		siv.setLayoutParams(llp);
		return siv;
	}

	private FrameLayout createOverlay() {
		ViewGroup content = (ViewGroup) getActivity().getWindow()
				.getDecorView();
		FrameLayout frameLayout = new FrameLayout(getContext());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		frameLayout.setLayoutParams(layoutParams);
		frameLayout.setBackgroundResource(android.R.color.transparent);
		content.addView(frameLayout);
		return frameLayout;
	}

	private void flyToTarget(Drawable drawableFrom, int[] from, int[] to) {
		// Shrinks from 1.5 times to nothing around a pivot at 10% of the view's width and height.
		Animation scaleAnimation = new ScaleAnimation(1.5f, 0.0f, 1.5f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF,
				0.1f);
		scaleAnimation.setDuration(animDuration);
		scaleAnimation.setFillAfter(true);

		ImageView siv = new ImageView(getContext());
		siv.setImageDrawable(drawableFrom);

		siv = (ImageView) placeView(container, siv, from);
		siv.setAlpha(0.6f);

		// Offsets are relative to the start point: from (100, 200) to (300, 50) gives (200, -150).
		float toXDelta = to[0] - from[0];
		float toYDelta = to[1] - from[1];

		Animation translateAnimation = new TranslateAnimation(0, toXDelta,// x
				0, toYDelta);// y

		// half a turn around the view's centre
		RotateAnimation rotate = new RotateAnimation(0, +180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate.setDuration(animDuration);

		translateAnimation.setDuration(animDuration);

		// true makes the three animations share one interpolator, so they run in step.
		AnimationSet as = new AnimationSet(true);

		as.setFillAfter(true);
		as.addAnimation(rotate);
		as.addAnimation(scaleAnimation);
		as.addAnimation(translateAnimation);

		as.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				// Counts sets that have started; each end subtracts one.
				pendingAnimations++;
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				pendingAnimations--;
				// Only when the count returns to zero are all flights over, so the overlay is
				// cleared once for the whole batch.
				if (pendingAnimations == 0) {
					animating = true;
					handler.sendEmptyMessage(0);
				}
			}
		});

		siv.startAnimation(as);
	}

	/**
	 * If a finished batch is waiting to be cleared (animating is true), the overlay is emptied
	 * first and then the new flight starts; animating is set to true afterwards in every case.
	 */
	protected void startFlight(Drawable drawableFrom, int[] from, int[] to) {
		if (!animating) {
			flyToTarget(drawableFrom, from, to);
			return;
		}
		try {

			container.removeAllViews();
			animating = false;
			flyToTarget(drawableFrom, from, to);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			animating = true;

		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The overlay needs the activity's window, which is available by onCreate.
		container = createOverlay();

	}

	@Override
	public void onLowMemory() {
		// Empties the overlay to free the views before the superclass handles low memory.
		animating = true;
		try {
			container.removeAllViews();

		} catch (Exception e) {
			e.printStackTrace();
		}
		animating = false;
		super.onLowMemory();
	}

}
