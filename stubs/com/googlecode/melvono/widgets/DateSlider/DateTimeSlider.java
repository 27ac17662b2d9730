// Small working replacement for the DateSlider library (com.googlecode.melvono.widgets.DateSlider): picks a date and a time of day.
package com.googlecode.melvono.widgets.DateSlider;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Date and time picker dialog: a DatePicker above a TimePicker
 */
public class DateTimeSlider extends DateSlider {

	private DatePicker datePicker;
	private TimePicker timePicker;

	public DateTimeSlider(Context context, DateSlider.OnDateSetListener listener, Calendar initialTime, HashMap<String, Object> listItem) {
		super(context, listener, initialTime, listItem);
	}

	@Override
	protected View createPickers(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		datePicker = new DatePicker(context);
		datePicker.init(initialTime.get(Calendar.YEAR), initialTime.get(Calendar.MONTH), initialTime.get(Calendar.DAY_OF_MONTH), null);
		layout.addView(datePicker);

		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
		timePicker.setCurrentHour(initialTime.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(initialTime.get(Calendar.MINUTE));
		layout.addView(timePicker);
		return layout;
	}

	@Override
	protected Calendar getPickedTime() {
		Calendar picked = (Calendar) initialTime.clone();
		picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
		picked.set(Calendar.MILLISECOND, 0);
		return picked;
	}
}
