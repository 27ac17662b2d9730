// Small working replacement for the DateSlider library (com.googlecode.melvono.widgets.DateSlider): a date picker dialog built in code.
package com.googlecode.melvono.widgets.DateSlider;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Dialog holding the pickers a subclass builds, with OK and Cancel buttons
 */
public abstract class DateSlider extends Dialog {

	public interface OnDateSetListener {
		void onDateSet(DateSlider view, Calendar selectedDate);
	}

	protected final Calendar initialTime;
	private final OnDateSetListener listener;
	private final HashMap<String, Object> listItem;

	protected DateSlider(Context context, OnDateSetListener listener, Calendar initialTime, HashMap<String, Object> listItem) {
		super(context);
		this.listener = listener;
		this.initialTime = initialTime != null ? (Calendar) initialTime.clone() : Calendar.getInstance();
		this.listItem = listItem;
	}

	public HashMap<String, Object> getListItem() {
		return listItem;
	}

	/** Builds the picker views, set from initialTime */
	protected abstract View createPickers(Context context);

	/** The date and time the pickers show now */
	protected abstract Calendar getPickedTime();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(createPickers(context));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancel = new Button(context);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.onDateSet(DateSlider.this, getPickedTime());
				dismiss();
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);

		ScrollView scroll = new ScrollView(context);
		scroll.addView(layout);
		setContentView(scroll);
	}
}
