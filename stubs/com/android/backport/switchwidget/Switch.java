// Small working replacement for the android-switch-backport library (com.android.backport.switchwidget): the platform Switch.
package com.android.backport.switchwidget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * On/off switch; the platform widget does everything the callers need
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context) {
		super(context);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Switch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
