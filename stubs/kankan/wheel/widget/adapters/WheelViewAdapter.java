// Small working replacement for the android-wheel library (kankan.wheel.widget): the items a WheelView shows.
package kankan.wheel.widget.adapters;

/**
 * Source of the items of a WheelView
 */
public interface WheelViewAdapter {

	int getItemsCount();

	CharSequence getItemText(int index);
}
