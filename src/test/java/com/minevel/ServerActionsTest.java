package com.minevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;
import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ObjectSerializer;
import com.minevel.Views.HudManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 21 and 33: server search, server actions and telemetry, analytics. */
public class ServerActionsTest extends AppTestCase {
	/**
	 * A list with one row and a Search bar button, whose action opens the search dialog.
	 */
	private static final String FIND = "<par><cfg><title>Find</title></cfg><s><sn>Animals</sn></s><e><n>Dogs</n></e>"
			+ "<b><p>rn</p><t>Search</t><a>search</a></b></par>";
	private final Application app = RuntimeEnvironment.getApplication();

	private int posted(String act) {
		int n = 0;
		// Requests may still be arriving while the posts are counted, so the backend is locked.
		synchronized (backend) {
			for (Map<String, String> p : backend.posts) if (act.equals(p.get("act"))) n++;
		}
		return n;
	}

	/** Touches Search, types the query in the search dialog and sends it. */
	private MainActivity search(String query) {
		app.getSharedPreferences("GlobalSettings", 0).edit().putBoolean("installsaved", true).commit();
		backend.files.put("/find.xml", FIND);
		MainActivity activity = open("l", "find.xml");
		View screen = activity.getWindow().getDecorView();
		waitFor(() -> texts(screen).contains("Dogs"));
		touch(screen, "Search");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.searchText)).setText(query);
		dialog.findViewById(R.id.searchButton).performClick();
		// The search post is sent off the test thread; this waits until the server has it.
		waitFor(() -> backend.xaction("search") != null);
		return activity;
	}

	@Test
	public void searchSendsTheQueryAndTheReplyPushesTheResults() {
		backend.files.put("/x", "<par><as><a>p:</a><pr>results.xml</pr></as></par>");
		backend.files.put("/results.xml", "<par><cfg><vt>l</vt><title>Results</title></cfg><s><sn>Found</sn></s>"
				+ "<e><n>Tabby</n></e><e><n>Siamese</n></e></par>");
		MainActivity activity = search("cats");
		Map<String, String> sent = backend.xaction("search");
		// The query goes as sch, with the file of the view that sent it.
		assertEquals("cats", sent.get("sch"));
		assertEquals("find.xml", sent.get("xmlname"));
		waitFor(() -> texts(activity.getWindow().getDecorView()).contains("Siamese"));
		assertTrue(texts(activity.getWindow().getDecorView()).contains("Tabby"));
		// The results view is pushed on top of the search view.
		assertEquals(2, activity.viewStack.size());
	}

	@Test
	public void searchWhoseReplyCannotBeHadRunsNothingAndTheViewStays() {
		// No /x reply is set, so the search gets no answer and the test waits for the progress
		// display to close.
		MainActivity activity = search("cats");
		waitFor(() -> !HudManager.isDisplayed());
		assertEquals(1, activity.viewStack.size());
		assertTrue(texts(activity.getWindow().getDecorView()).contains("Dogs"));
	}

	@Test
	public void startReportsInstallOnceAndLaunchAndAnalyticsOnStop() {
		backend.files.put("/x", "<par><as><a>installsaved</a></as></par>");
		Intent intent = startMain();
		GlobalSettings.xUrl = backend.url("/x");
		GlobalSettings.spli = "clock.png";
		GlobalSettings.startApp = true;
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// The /x reply installsaved marks the install as reported in the preferences.
		waitFor(() -> backend.xaction("launchdone") != null && GlobalSettings.sharedPreferences.getBoolean("installsaved", false));
		first.pause().stop();
		waitFor(() -> backend.xaction("analytics") != null);
		assertNotNull(backend.xaction("analytics").get("session_start"));
		Robolectric.buildActivity(MainActivity.class, intent).setup().pause().stop();
		// Each stop posts analytics, but the install was reported only on the first start.
		waitFor(() -> posted("analytics") == 2);
		assertEquals(1, posted("installdone"));
	}

	@Test
	public void analyticsPostListsTheViewedPages() {
		backend.files.put("/news.xml", "<par><cfg><title>News</title><avi>news</avi></cfg><s><sn>Today</sn></s><e><n>One</n></e></par>");
		launch("l", "news.xml").pause().stop();
		waitFor(() -> backend.xaction("analytics") != null);
		// pages is a JSON array of the avi names of the views seen.
		assertEquals("[\"news\"]", backend.xaction("analytics").get("pages"));
	}

	@Test
	public void eachXActionReplyRunsOnTheViewThatPostedIt() {
		backend.files.put("/x", "<par><as><a>refresh</a></as></par>");
		backend.files.put("/dash.xml", "<par><cfg><title>Dash</title></cfg>"
				+ "<e><vt>l</vt><px>a.xml</px><x>0</x><y>0</y><w>320</w><h>200</h></e>"
				+ "<e><vt>l</vt><px>b.xml</px><x>0</x><y>200</y><w>320</w><h>200</h></e></par>");
		backend.files.put("/a.xml", "<par><cfg><title>A</title></cfg><s><sn>S</sn></s><e><n>Row A</n></e></par>");
		backend.files.put("/b.xml", "<par><cfg><title>B</title></cfg><s><sn>S</sn></s><e><n>Row B</n></e></par>");
		// Each list fetches its file once; a second fetch of a.xml shows the refresh ran on A.
		open("wd", "dash.xml"); // both lists post installdone as they start; the reply to A's refreshes A
		waitFor(() -> Collections.frequency(backend.requests, "GET /a.xml") > 1);
	}

	@Test
	public void flurryRecordsThePageViewOfAnOpenedViewAndMihaiActPostsCustomAct() throws Exception {
		HashMap<String, Object> params = new HashMap<>();
		params.put("alfb", "no");
		params.put("altw", "no");
		params.put("flurry", "K1");
		app.getSharedPreferences("GlobalSettings", 0).edit().putString("appc_params", ObjectSerializer.serialize(params)).commit();
		// The recorded calls are static and outlive earlier tests.
		FlurryAgent.calls.clear();
		backend.files.put("/news.xml", "<par><cfg><title>News</title></cfg><s><sn>Today</sn></s><e><n>One</n></e><la><a>mihaiAct</a></la></par>");
		open("l", "news.xml");
		waitFor(() -> backend.xaction("customAct") != null);
		assertTrue(FlurryAgent.calls.contains("onStartSession:K1"));
		// The page view is recorded before the event named after the view title.
		assertTrue(FlurryAgent.calls.indexOf("logEvent:News") > FlurryAgent.calls.indexOf("onPageView"));
	}
}
