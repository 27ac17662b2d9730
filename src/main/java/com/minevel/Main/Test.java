/*
 * Shows the intent's "viewType" extra as centered text in a single TextView, with no extra
 * configuration, so a controller can be displayed without other content.
 */
package com.minevel.Main;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.minevel.GenericViews.GenericViewController;

public class Test extends GenericViewController {
	String viewType;
	
	public Test(MainActivity activity, Intent intent) {
		super(activity, intent);	
		viewType = intent.getStringExtra("viewType");
	}

	@Override
	public View initializeChild() {
		TextView tv = new TextView(this.parentActivity);
		tv.setText(viewType);
		tv.setGravity(Gravity.CENTER);
		
		return tv;
	}

	@Override
	public void configureChild() {
	
	}
}
