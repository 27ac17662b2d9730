/*
 * Creates an empty view as a banner strip that is 50 dp tall per unit of adSize. It places the
 * strip under the title bar inside the main layout, or above the toolbar inside the background
 * layout. stop detaches the strip and zeroes its height.
 */
package com.minevel.AdManager;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.minevel.Dolphin.R;
import com.minevel.Main.MainActivity;

/**
 * Reserves the banner strip of a view. The ad network itself is a stand-in:
 * no request is made and nothing is loaded into the strip.
 */
public class AdManager {

	public int height;
	View strip;
	boolean paused = false;

	public AdManager(MainActivity activity, RelativeLayout backgroundLayout, RelativeLayout mainLayout, String position, int adSize, int refreshSeconds, boolean toolbarVisible, boolean tabbarVisible) {
		// Height in px. For example, adSize 1 on a screen of density 2.0 is 50 dp, rounded to 100
		// px. stop resets it to 0.
		height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize * 50, activity.getResources().getDisplayMetrics()));

		strip = new View(activity);
		// The id lets the main layout's ABOVE rule, in the bottom case, refer to this strip.
		strip.setId(R.id.adwhirl_layout);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		if ("top".equals(position)) {
			params.addRule(RelativeLayout.BELOW, R.id.myTitleBarLayout);
			params.alignWithParent = true;
		} else {
			// At the bottom, the strip sits above the toolbar and the main layout is pushed above
			// the strip. alignWithParent makes the parent's edge the anchor when the named anchor
			// cannot be found.
			params.addRule(RelativeLayout.ABOVE, R.id.toolbar_layout);
			params.alignWithParent = true;
			((RelativeLayout.LayoutParams) mainLayout.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.adwhirl_layout);
		}
		strip.setLayoutParams(params);
		("top".equals(position) ? mainLayout : backgroundLayout).addView(strip);
	}

	public void pauseAds() {
		paused = true;
	}

	public void resumeAds() {
		paused = false;
	}

	public void stop() {
		// Detaches the strip from whichever layout it was added to. A second call finds strip null
		// and only resets height again.
		if (strip != null && strip.getParent() != null)
			((ViewGroup) strip.getParent()).removeView(strip);
		strip = null;
		height = 0;
	}
}
