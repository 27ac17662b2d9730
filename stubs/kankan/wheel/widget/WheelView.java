// Small working replacement for the android-wheel library (kankan.wheel.widget): a wheel picker drawn with Paint.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Vertical wheel showing the adapter's items, the current one centred and highlighted.
 * A drag or fling turns the wheel; a tap above or below the centre moves to the tapped item.
 */
public class WheelView extends View {

	/**
	 * Fixed at five rows here; the library's WheelView lets setVisibleItems change this count.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final float DEFAULT_TEXT_SIZE_SP = 18;
	private static final int SNAP_DURATION = 250;
	private static final int BACKGROUND_COLOR = 0xFFF2F2F2;
	private static final int HIGHLIGHT_COLOR = 0xFFC8DCF0;
	private static final int TEXT_COLOR = 0xFF777777;
	private static final int SELECTED_TEXT_COLOR = 0xFF000000;

	private WheelViewAdapter adapter;
	// index of the item at the centre; fractional while the wheel moves
	private float position;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private float downY;
	private float downPosition;
	private boolean dragging;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		maxFlingVelocity = config.getScaledMaximumFlingVelocity();
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		adapter = viewAdapter;
		scroller.forceFinished(true);
		position = clamp(Math.round(position));
		requestLayout();
		invalidate();
	}

	/**
	 * An out-of-range index is clamped to the nearest item here, so 9 with 5 items shows item 4;
	 * the library's WheelView leaves the wheel unchanged for such an index.
	 */
	public void setCurrentItem(int index) {
		scroller.forceFinished(true);
		position = clamp(index);
		invalidate();
	}

	/** The item the wheel shows, or settles on while it still moves */
	public int getCurrentItem() {
		if (!scroller.isFinished())
			return clamp(Math.round((float) scroller.getFinalY() / getItemHeight()));
		return centreItem();
	}

	private int centreItem() {
		return clamp(Math.round(position));
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int clamp(int index) {
		return Math.max(0, Math.min(index, getCount() - 1));
	}

	private float getTextSize() {
		if (adapter instanceof ArrayWheelAdapter)
			return ((ArrayWheelAdapter<?>) adapter).getTextSizePx();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP, getResources().getDisplayMetrics());
	}

	private int getItemHeight() {
		return Math.max(1, Math.round(getTextSize() * 2));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(getTextSize());
		float textWidth = 0;
		for (int i = 0; i < getCount(); i++) {
			CharSequence text = adapter.getItemText(i);
			if (text != null)
				textWidth = Math.max(textWidth, paint.measureText(text, 0, text.length()));
		}
		int width = (int) Math.ceil(textWidth) + 2 * getItemHeight() + getPaddingLeft() + getPaddingRight();
		int height = VISIBLE_ITEMS * getItemHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	private float getCentreY() {
		return (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
	}

	/**
	 * Only the adapter's getItemText strings are drawn here, in fixed colours; the library's
	 * WheelView lays out the item View each adapter returns from getItem and shades the top and
	 * bottom edges.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = getItemHeight();
		float centreX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
		float centreY = getCentreY();

		paint.setColor(BACKGROUND_COLOR);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(HIGHLIGHT_COLOR);
		canvas.drawRect(0, centreY - itemHeight / 2f, getWidth(), centreY + itemHeight / 2f, paint);

		paint.setTextSize(getTextSize());
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
		int current = centreItem();
		int range = getHeight() / itemHeight / 2 + 2;
		for (int i = Math.max(0, current - range); i <= current + range && i < getCount(); i++) {
			CharSequence text = adapter.getItemText(i);
			if (text == null)
				continue;
			paint.setColor(i == current ? SELECTED_TEXT_COLOR : TEXT_COLOR);
			paint.setFakeBoldText(i == current);
			canvas.drawText(text, 0, text.length(), centreX, centreY + (i - position) * itemHeight + baselineShift, paint);
		}
		paint.setFakeBoldText(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getCount() == 0)
			return false;
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
		int itemHeight = getItemHeight();

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			downY = event.getY();
			downPosition = position;
			dragging = false;
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			if (Math.abs(dy) > touchSlop)
				dragging = true;
			if (dragging) {
				position = Math.max(0, Math.min(downPosition - dy / itemHeight, getCount() - 1));
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				float velocity = velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity)
					fling(-velocity);
				else
					scrollToItem(centreItem());
			} else {
				int offset = Math.round((event.getY() - getCentreY()) / itemHeight);
				scrollToItem(clamp(centreItem() + offset));
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			scrollToItem(centreItem());
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	private void fling(float velocity) {
		int itemHeight = getItemHeight();
		scroller.fling(0, Math.round(position * itemHeight), 0, Math.round(velocity), 0, 0, 0, (getCount() - 1) * itemHeight);
		scroller.setFinalY(clamp(Math.round((float) scroller.getFinalY() / itemHeight)) * itemHeight);
		invalidate();
	}

	private void scrollToItem(int index) {
		int itemHeight = getItemHeight();
		int startY = Math.round(position * itemHeight);
		scroller.startScroll(0, startY, 0, index * itemHeight - startY, SNAP_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			position = (float) scroller.getCurrY() / getItemHeight();
			if (scroller.isFinished())
				position = clamp(Math.round(position));
			invalidate();
		}
	}
}
