// Small working replacement for the android-wheel library (kankan.wheel.widget): wheel items taken from an array.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;

/**
 * Wheel adapter showing the items of an array as text
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private static final int DEFAULT_TEXT_SIZE = 18;

	private final Context context;
	private final T[] items;
	private int textSize = DEFAULT_TEXT_SIZE;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	/** Text size in sp */
	public void setTextSize(int sp) {
		textSize = sp;
	}

	/** Text size in px, for the WheelView drawing the items */
	public float getTextSizePx() {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics());
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount())
			return null;
		T item = items[index];
		return item == null ? "" : item.toString();
	}
}
