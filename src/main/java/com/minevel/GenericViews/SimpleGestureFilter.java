/*
 * Feeds touch events to a GestureDetector and turns flings that qualify into SWIPE_LEFT or
 * SWIPE_RIGHT callbacks. The thresholds are converted from dp to px once, at construction, using
 * the screen density.
 */
package com.minevel.GenericViews;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Detects horizontal swipes in the touch events it is given and reports them to a listener.
 * It never consumes an event.
 */
public class SimpleGestureFilter {

	public static final int SWIPE_LEFT = 1;
	public static final int SWIPE_RIGHT = 2;

	// thresholds in dp and dp per second
	private static final float MIN_DISTANCE_DP = 80;
	/**
	 * Example: at density 2.0, a swipe must cover 160 px and move at 200 px per second.
	 */
	private static final float MIN_VELOCITY_DP = 100;

	public interface SimpleGestureListener {
		void onSwipe(int direction);
	}

	private final GestureDetector detector;
	private final SimpleGestureListener listener;
	private final float minDistance;
	private final float minVelocity;

	public SimpleGestureFilter(Activity activity, SimpleGestureListener listener) {
		this.listener = listener;
		float density = activity.getResources().getDisplayMetrics().density;
		minDistance = MIN_DISTANCE_DP * density;
		minVelocity = MIN_VELOCITY_DP * density;
		detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return handleFling(e1, e2, velocityX);
			}
		});
		// With long press off, a finger held still before swiping does not stop the fling from
		// being reported.
		detector.setIsLongpressEnabled(false);
	}

	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		// Returns false so the caller still handles every event itself.
		return false;
	}

	private boolean handleFling(MotionEvent start, MotionEvent end, float velocityX) {
		// The detector can pass a null start event when it never saw the down.
		if (start == null || end == null || listener == null)
			return false;
		float dx = end.getX() - start.getX();
		float dy = end.getY() - start.getY();
		// mostly horizontal, far and fast enough
		if (Math.abs(dx) < minDistance || Math.abs(dy) * 2 > Math.abs(dx) || Math.abs(velocityX) < minVelocity)
			return false;
		// Example at density 2.0: dx -200 and dy 60 pass, since 200 >= 160 and 120 <= 200, and
		// report SWIPE_LEFT given enough speed. dy 120 would fail, because 240 > 200.
		listener.onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
		return true;
	}
}
