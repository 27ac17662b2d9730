// Stand-in for the Google Analytics (v1) tracker: no network; the session account and page views are kept in memory.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	/** The account of the running session; null when no session runs. */
	public String account;
	/** Every tracked page view, oldest first. */
	public final List<String> pageViews = Collections.synchronizedList(new ArrayList<String>());

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void startNewSession(String accountId, int dispatchPeriodSeconds, Context context) {
		account = accountId;
	}

	public void trackPageView(String pageUrl) {
		pageViews.add(pageUrl);
	}

	public void stopSession() {
		account = null;
	}
}
