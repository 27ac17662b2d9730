// Stand-in for the Flurry analytics SDK: no network; every call is only recorded in FlurryAgent.calls.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FlurryAgent {

	/** Every call, oldest first, as "method" or "method:argument". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private FlurryAgent() {
	}

	public static void setLogEvents(boolean logEvents) {
		calls.add("setLogEvents:" + logEvents);
	}

	public static void setAge(int age) {
		calls.add("setAge:" + age);
	}

	public static void setGender(byte gender) {
		calls.add("setGender:" + gender);
	}

	public static void onStartSession(Context context, String apiKey) {
		calls.add("onStartSession:" + apiKey);
	}

	public static void onEndSession(Context context) {
		calls.add("onEndSession");
	}

	public static void onPageView() {
		calls.add("onPageView");
	}

	public static void logEvent(String eventId) {
		calls.add("logEvent:" + eventId);
	}
}
