package com.minevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.minevel.Dolphin.R;
import com.minevel.GenericViews.TabBarViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the tab bar activity over files served by backend; each tab is shown by a MainActivity
 * started with that tab's px file.
 */
public class TabBarTest extends AppTestCase {
	@Test
	public void tabsShowTitlesOpenTheirViewsAndCountBadges() {
		// Both tabs share an icon and vt and differ only in title and px, so find() tells them
		// apart by title.
		backend.files.put("/tabs.xml", "<par><cfg><mtitle>Shop</mtitle></cfg><tab><i>star.png</i><tt>First</tt><vt>l</vt><px>one.xml</px></tab>"
				+ "<tab><i>star.png</i><tt>Second</tt><vt>l</vt><px>two.xml</px></tab></par>");
		backend.files.put("/one.xml", "<par><cfg><title>One</title></cfg><s><sn>S</sn></s><e><n>In one</n></e></par>");
		// The asserts below fit pr as amount::tab, with tabs counted from 0. Raise adds 2 to
		// Second's badge, Lower takes 1 off (2 - 1 = 1), and Clear hides it.
		backend.files.put("/two.xml", "<par><cfg><title>Two</title></cfg><s><sn>S</sn></s><e><n>Raise</n><a>itc:i:</a><pr>2::1</pr></e>"
				+ "<e><n>Lower</n><a>dtc:i:</a><pr>1::1</pr></e><e><n>Clear</n><a>ctci:</a><pr>1</pr></e><e><n>More</n><a>p:</a><pr>more.xml</pr></e></par>");
		backend.files.put("/more.xml", "<par><cfg><vt>l</vt><title>More</title></cfg><s><sn>S</sn></s><e><n>Deeper</n></e></par>");
		Activity tabs = startTabBar("tabs.xml");
		// Nothing shows until the tab bar has started the first tab's activity.
		waitFor(() -> shadowOf(tabs).peekNextStartedActivity() != null);
		// Robolectric does not launch a started activity itself, so it is built here from the
		// intent the tab bar sent.
		MainActivity first = Robolectric.buildActivity(MainActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
		waitFor(() -> texts(screen(first)).contains("In one"));
		// The tab titles are drawn inside each MainActivity screen, not only by the tab bar
		// activity.
		assertTrue(texts(screen(first)).containsAll(List.of("First", "Second")));
		click(find(screen(first), "Second"));
		// Choosing another tab starts a fresh MainActivity instead of changing the views in first.
		MainActivity second = Robolectric.buildActivity(MainActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
		View screen = screen(second);
		waitFor(() -> texts(screen).contains("Raise"));
		// One badge view is kept for all the asserts, so the count must change in that same view.
		TextView badge = tab(find(screen, "Second")).findViewById(R.id.badgeText);
		touch(find(screen, "Raise"));
		assertEquals("2", badge.getText().toString());
		touch(find(screen, "Lower"));
		assertEquals("1", badge.getText().toString());
		// At 1 the badge is still shown; only Clear hides it.
		assertEquals(View.VISIBLE, badge.getVisibility());
		touch(find(screen, "Clear"));
		assertEquals(View.GONE, badge.getVisibility());
		touch(find(screen, "More"));
		waitFor(() -> texts(screen).contains("Deeper"));
		// Choosing the tab already shown goes back to its first page: viewStack holds one entry,
		// not the two it had after More.
		click(find(screen, "Second"));
		waitFor(() -> texts(screen).contains("Raise"));
		assertEquals(1, second.viewStack.size());
	}

	@Test
	public void tabFileWithUnclosedTagsShowsError() {
		backend.files.put("/bad.xml", "<par><cfg><mtitle>Shop</mtitle></cfg><tab><i>star.png</i><tt>First</tt></par>");
		startTabBar("bad.xml");
		// The tab element is never closed, so no tab is built and a toast names the cause.
		waitFor(() -> "Error parsing file, perhaps unclosed tags!".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Main's start, then the tab bar activity with the intent Main sends for a main.xml whose first element has vt t. */
	Activity startTabBar(String px) {
		startMain();
		// px names are read from dispatchUrl: backend.url("/") plus tabs.xml is the /tabs.xml key
		// put into backend.files.
		GlobalSettings.dispatchUrl = backend.url("/");
		// paramXml carries the file name, not the file's text.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabBarViewController.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("paramXml", px);
		return Robolectric.buildActivity(TabBarViewController.class, intent).setup().get();
	}

	/** The tab holding view v: the nearest view that answers clicks. */
	static View tab(View v) {
		while (shadowOf(v).getOnClickListener() == null) v = (View) v.getParent();
		// Reached only when a listener was found; a v with no clickable ancestor makes the climb
		// fail before this.
		return v;
	}

	static void click(View v) {
		// Titles are plain text views, so the click goes to the tab that holds them.
		tab(v).performClick();
		idle();
	}
}
