/*
 * Keeps a zoom factor and a translation and applies them to the canvas around the normal ImageView
 * drawing. A ScaleGestureDetector drives pinch zoom, and a GestureDetector handles panning, single
 * taps and double taps; onTouchEvent feeds both. Each pan and zoom clamps the translation so the
 * zoomed content covers the view. Changing the image, the scale type or the size resets to
 * unzoomed. While zoomed or pinching, the parent is told not to intercept, unless a sideways pan
 * has hit an edge.
 */
package com.minevel.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom, pan while zoomed and double-tap zoom.
 * The zoom is applied on top of whatever the scale type draws, so every ScaleType works.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2.5f;

	/**
	 * 1 means unzoomed and is the only value at which onDraw skips the transform. zoomBy keeps it
	 * between 1 and MAX_ZOOM.
	 */
	private float zoom = 1f;
	/**
	 * Offset of the scaled content in px, kept between width*(1 - zoom) and 0.
	 */
	private float transX = 0;
	private float transY = 0;
	/**
	 * Set when the last mostly sideways pan could not move, so onTouchEvent lets the parent
	 * intercept again.
	 */
	private boolean atEdge = false;
	/**
	 * Whether the parent was last told not to intercept, so the request is sent only when it
	 * changes.
	 */
	private boolean holding = false;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Confirmed only after the double-tap window passes, so a click fires only when no
				// second tap follows.
				performClick();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (zoom > 1f)
					resetZoom();
				else
					zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Panning happens only when zoomed and not during a pinch, so the two gestures
				// don't both move the translation.
				if (zoom <= 1f || scaleDetector.isInProgress())
					return false;
				float oldX = transX;
				transX -= distanceX;
				transY -= distanceY;
				clampPan();
				// Dragging sideways against an edge hands the gesture back to the pager
				atEdge = Math.abs(distanceX) > Math.abs(distanceY) && oldX == transX;
				invalidate();
				return true;
			}
		});
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		// The factor is taken after clamping, so at MAX_ZOOM a further pinch gives f = 1 and moves
		// nothing.
		float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
		float f = newZoom / zoom;
		// Keeps the content under the focus in place. Zooming from 1 to 2 at focusX 100 with
		// transX 0 gives transX = 100 - 100*2 = -100, so content point 100 lands at -100 + 100*2 =
		// 100.
		transX = focusX - (focusX - transX) * f;
		transY = focusY - (focusY - transY) * f;
		zoom = newZoom;
		clampPan();
		invalidate();
	}

	private void clampPan() {
		// Example: width 400 at zoom 2 allows transX from -400 to 0, so the scaled content always
		// spans the view's width.
		transX = Math.max(getWidth() * (1f - zoom), Math.min(0f, transX));
		transY = Math.max(getHeight() * (1f - zoom), Math.min(0f, transY));
	}

	private void resetZoom() {
		zoom = 1f;
		transX = 0;
		transY = 0;
		invalidate();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetZoom();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetZoom();
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		super.setScaleType(scaleType);
		resetZoom();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetZoom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// Each new gesture starts fresh, clearing the edge and hold state from the last one.
		if (action == MotionEvent.ACTION_DOWN) {
			atEdge = false;
			holding = false;
		}
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		// While zoomed or pinching, keep the pager from taking horizontal drags
		boolean hold = (zoom > 1f && !atEdge) || ev.getPointerCount() > 1 || scaleDetector.isInProgress();
		ViewParent parent = getParent();
		// Only changes are sent, and never on UP or CANCEL, because the parent clears the request
		// itself when a gesture ends.
		if (parent != null && hold != holding && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
			parent.requestDisallowInterceptTouchEvent(hold);
			holding = hold;
		}
		// Always consumes the event, so both detectors see the whole gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (zoom == 1f) {
			super.onDraw(canvas);
			return;
		}
		// Translating and then scaling maps content point c to transX + c*zoom, the same mapping
		// zoomBy and clampPan assume.
		int save = canvas.save();
		canvas.translate(transX, transY);
		canvas.scale(zoom, zoom);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
