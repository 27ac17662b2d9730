/*
 * Pages horizontally through adapter items, showing a page by scrolling the view itself. mLoaded
 * maps adapter index to child. fillBuffer adds missing pages from the adapter, reusing views from
 * mRecycled, and drops the rest. Touches pass from onInterceptTouchEvent to onTouchEvent: a mostly
 * horizontal move beyond the touch slop starts a drag limited to one page either way. On release,
 * the target page is picked from position and speed. snapToScreen animates with a Scroller driven
 * by a posted runnable, and settle then commits the new index and notifies the listener.
 */
package com.minevel.Views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.minevel.GenericViews.WidgetViewController;

import java.util.LinkedList;

/**
 * Horizontal pager showing one adapter item per page. Only the current page and its
 * direct neighbours are kept as children; page i sits at x = i * width.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * With 1 on each side, at most three pages are loaded, plus one kept page while a snap
	 * animation runs.
	 */
	private static final int SIDE_BUFFER = 1;
	/**
	 * Converted to px in the constructor. A release faster than this turns the page in the
	 * direction of the fling.
	 */
	private static final int SNAP_VELOCITY = 500; // dp per second

	/** Adapter index of the page currently shown */
	public int mCurrentAdapterIndex = 0;

	private Adapter mAdapter;
	private WidgetViewController widgetParent;
	private ViewSwitchListener mViewSwitchListener;
	/**
	 * Loaded children keyed by adapter index. Only indices near the current page, or an
	 * animation's start page, are present.
	 */
	private final SparseArray<View> mLoaded = new SparseArray<View>();
	/**
	 * Views taken out of the layout, handed back to the adapter as convertView when a page is
	 * loaded.
	 */
	private final LinkedList<View> mRecycled = new LinkedList<View>();
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMaxVelocity;
	private final int mSnapVelocity;
	private float mLastX, mLastY, mDownX, mDownY;
	private boolean mDragging = false;
	/**
	 * Target index of a running snap, or -1 when none runs. settle uses it to tell whether there
	 * is anything to commit.
	 */
	private int mNextIndex = -1;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Any data change rebuilds the pages around the clamped current index.
			reload();
		}

		@Override
		public void onInvalidated() {
			reload();
		}
	};

	private final Runnable mAnimator = new Runnable() {
		@Override
		public void run() {
			// Steps the scroll about every 16 ms until the Scroller finishes, then settles on the
			// target page.
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postDelayed(this, 16);
			} else {
				settle();
			}
		}
	};

	/**
	 * Callback fired each time the pager settles on a page.
	 */
	public interface ViewSwitchListener {
		/**
		 * @param view the view of the page now shown
		 * @param position its adapter index
		 */
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context, WidgetViewController parent) {
		super(context);
		widgetParent = parent;
		mScroller = new Scroller(context);
		ViewConfiguration conf = ViewConfiguration.get(context);
		mTouchSlop = conf.getScaledTouchSlop();
		mMaxVelocity = conf.getScaledMaximumFlingVelocity();
		// Example: at density 3.0, the snap velocity is 1500 px per second.
		mSnapVelocity = (int) (SNAP_VELOCITY * context.getResources().getDisplayMetrics().density);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mViewSwitchListener = listener;
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	/**
	 * Set the adapter and show the page at the given index
	 */
	public void setAdapter(Adapter adapter, int initial) {
		// Unregistering first keeps the previous adapter's changes from reloading this view.
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		// Any running snap is settled before all children and both caches are dropped.
		stopAnimation();
		removeAllViewsInLayout();
		mLoaded.clear();
		mRecycled.clear();
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mObserver);
		setSelection(initial);
	}

	/**
	 * Number of pages
	 */
	public int getViewsCount() {
		return (mAdapter == null) ? 0 : mAdapter.getCount();
	}

	@Override
	public View getSelectedView() {
		return mLoaded.get(mCurrentAdapterIndex);
	}

	/**
	 * Jump to a page without animation
	 */
	@Override
	public void setSelection(int position) {
		stopAnimation();
		int count = getViewsCount();
		// With no pages, the children are recycled and the index resets to 0. Nothing is reported.
		if (count == 0) {
			mCurrentAdapterIndex = 0;
			recycleAll();
			return;
		}
		// Out-of-range positions are clamped; 9 with 4 pages shows page 3.
		mCurrentAdapterIndex = clamp(position, 0, count - 1);
		fillBuffer(mCurrentAdapterIndex, -1);
		// Before the first layout the width is 0, so this scrolls to 0. onLayout scrolls to the
		// right page once the view is sized.
		scrollTo(mCurrentAdapterIndex * getWidth(), 0);
		requestLayout();
		notifySwitched();
	}

	/**
	 * Animate to a page
	 */
	public void snapToScreen(int position) {
		int count = getViewsCount();
		if (count == 0)
			return;
		int w = getWidth();
		// Before it has a width, the view jumps to the page instead of animating.
		if (w == 0) {
			setSelection(position);
			return;
		}
		removeCallbacks(mAnimator);
		// A running snap is cut short without settling, and the new target replaces it.
		mScroller.forceFinished(true);
		mNextIndex = clamp(position, 0, count - 1);
		// The current page is kept while animating, even when it lies outside the target's
		// neighbours.
		fillBuffer(mNextIndex, mCurrentAdapterIndex);
		int dx = mNextIndex * w - getScrollX();
		// The duration grows with distance and is capped. With w 1000, dx 500 gives 100 + 200 =
		// 300 ms, a full page gives 500 ms, and anything past 1.5 pages gets 700 ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(100 + Math.abs(dx) * 400 / w, 700));
		post(mAnimator);
	}

	private void settle() {
		// With no snap pending there is nothing to commit, so repeated calls do nothing.
		if (mNextIndex == -1)
			return;
		mCurrentAdapterIndex = mNextIndex;
		mNextIndex = -1;
		scrollTo(mCurrentAdapterIndex * getWidth(), 0);
		// Refilling without a kept page drops the page left behind and loads the new neighbours.
		fillBuffer(mCurrentAdapterIndex, -1);
		notifySwitched();
	}

	/** Stop any running animation, landing on its target page */
	private void stopAnimation() {
		removeCallbacks(mAnimator);
		// abortAnimation jumps the scroller to its end, and settle then lands on the target.
		if (!mScroller.isFinished())
			mScroller.abortAnimation();
		settle();
	}

	private void notifySwitched() {
		View view = mLoaded.get(mCurrentAdapterIndex);
		if (mViewSwitchListener != null && view != null)
			mViewSwitchListener.onSwitched(view, mCurrentAdapterIndex);
	}

	/**
	 * Recycles every child and rebuilds from the adapter. With no pages, the index stays as it
	 * was. Unlike setSelection, it does not notify the listener.
	 */
	private void reload() {
		stopAnimation();
		recycleAll();
		int count = getViewsCount();
		if (count > 0) {
			mCurrentAdapterIndex = clamp(mCurrentAdapterIndex, 0, count - 1);
			fillBuffer(mCurrentAdapterIndex, -1);
		}
		scrollTo(mCurrentAdapterIndex * getWidth(), 0);
		requestLayout();
		invalidate();
	}

	private void recycleAll() {
		for (int i = 0; i < mLoaded.size(); i++)
			recycle(mLoaded.valueAt(i));
		mLoaded.clear();
	}

	private void recycle(View v) {
		removeViewInLayout(v);
		mRecycled.add(v);
	}

	/**
	 * Load the pages around center (and keep), drop the others
	 */
	private void fillBuffer(int center, int keep) {
		int count = getViewsCount();
		// Example: with 5 pages, center 0 loads pages 0 to 1 and center 4 loads 3 to 4.
		int from = Math.max(0, center - SIDE_BUFFER);
		int to = Math.min(count - 1, center + SIDE_BUFFER);
		// Walks backward, because removeAt shifts the entries after i.
		for (int i = mLoaded.size() - 1; i >= 0; i--) {
			int index = mLoaded.keyAt(i);
			if ((index < from || index > to) && index != keep) {
				recycle(mLoaded.valueAt(i));
				mLoaded.removeAt(i);
			}
		}
		for (int i = from; i <= to; i++) {
			if (mLoaded.get(i) == null) {
				// poll gives null when no view is waiting, and the adapter then builds a new one.
				View child = mAdapter.getView(i, mRecycled.poll(), this);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp == null)
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// Adds the child without requesting a layout, so pages can be added during touch
				// handling or layout. The child is then measured and placed by hand.
				addViewInLayout(child, -1, lp, true);
				mLoaded.put(i, child);
				// Before the first layout, onLayout places the child instead.
				if (getWidth() > 0)
					placeChild(child, i, getWidth(), getHeight());
			}
		}
		invalidate();
	}

	private void placeChild(View child, int index, int w, int h) {
		child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		child.layout(index * w, 0, index * w + w, h);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		for (int i = 0; i < mLoaded.size(); i++)
			mLoaded.valueAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		// A size change during a snap would leave the Scroller aiming at old pixel offsets, so the
		// snap is finished first.
		if (changed && mNextIndex != -1)
			stopAnimation();
		for (int i = 0; i < mLoaded.size(); i++) {
			View child = mLoaded.valueAt(i);
			int index = mLoaded.keyAt(i);
			// Example: with w 1000, page 2 spans x 2000 to 3000.
			child.layout(index * w, 0, index * w + w, h);
		}
		// Re-syncs the scroll after a resize, except while dragging or animating, which control
		// the scroll then.
		if (mNextIndex == -1 && !mDragging)
			scrollTo(mCurrentAdapterIndex * w, 0);
	}

	/** Keep the outermost scroll widget from stealing the gesture */
	private void holdParent(boolean hold) {
		if (widgetParent != null)
			widgetParent.holdScroll(hold);
	}

	private void track(MotionEvent ev) {
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
	}

	private void down(MotionEvent ev) {
		mDownX = mLastX = ev.getX();
		mDownY = mLastY = ev.getY();
		mDragging = false;
		if (mNextIndex != -1)
			stopAnimation();
		// Takes the gesture from the outer scroll widget at once. checkDrag gives it back if the
		// move turns out vertical.
		holdParent(true);
	}

	/** Decide on a MOVE whether a horizontal drag starts; returns mDragging */
	private boolean checkDrag(MotionEvent ev) {
		if (mDragging)
			return true;
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		// A drag starts once the move passes the slop and is wider than tall. A move that turns
		// mostly vertical first releases the outer scroll instead.
		if (dx > mTouchSlop && dx > dy) {
			mDragging = true;
			mLastX = ev.getX();
			holdParent(true);
			// Also stops ancestors from intercepting for the rest of the gesture.
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
		} else if (dy > mTouchSlop && dy > dx) {
			holdParent(false);
		}
		return mDragging;
	}

	private void release(boolean cancelled) {
		if (mDragging) {
			int w = getWidth();
			// Without a fast enough release, the page holding the middle of the screen wins. With
			// w 1000, scrollX 1400 gives (1400 + 500) / 1000 = 1, and scrollX 1600 gives 2.
			int target = (getScrollX() + w / 2) / w;
			if (!cancelled && mVelocityTracker != null) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
				float v = mVelocityTracker.getXVelocity();
				// A positive x velocity is a finger moving right, which goes to the page left of
				// the scroll position, and a negative one goes forward. With scrollX 1200 and w
				// 1000, v 2000 px/s above the snap velocity gives page 1, and v -2000 gives page
				// 2.
				if (v > mSnapVelocity)
					target = getScrollX() / w;
				else if (v < -mSnapVelocity)
					target = getScrollX() / w + 1;
			}
			// The target is never more than one page from the current one.
			snapToScreen(clamp(target, mCurrentAdapterIndex - 1, mCurrentAdapterIndex + 1));
		}
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		holdParent(false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getViewsCount() == 0)
			return false;
		track(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			return checkDrag(ev);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Reached only while no drag is claimed, so this recycles the tracker and frees the
			// outer scroll without snapping.
			release(true);
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no pages or no width there is no page to move to, so the touch is declined.
		if (getViewsCount() == 0 || getWidth() == 0)
			return false;
		track(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!checkDrag(ev))
				break;
			int w = getWidth();
			// Drag range is one page either way, limited to pages that exist. At index 0 of 3
			// pages with w 1000, the range is 0 to 1000.
			int min = Math.max(0, (mCurrentAdapterIndex - 1) * w);
			int max = Math.min((getViewsCount() - 1) * w, (mCurrentAdapterIndex + 1) * w);
			// mLastX - x turns a leftward finger move into a rightward scroll.
			int x = clamp(getScrollX() + (int) (mLastX - ev.getX()), min, max);
			mLastX = ev.getX();
			scrollTo(x, 0);
			break;
		case MotionEvent.ACTION_UP:
			release(false);
			break;
		case MotionEvent.ACTION_CANCEL:
			release(true);
			break;
		default:
			break;
		}
		// Returning true keeps the rest of the gesture coming here.
		return true;
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
