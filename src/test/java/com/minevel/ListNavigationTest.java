package com.minevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.minevel.Dolphin.R;
import com.minevel.Main.MainActivity;
import com.minevel.Views.PullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ListNavigationTest extends AppTestCase {
	/**
	 * A list page whose only row, "Inner row", shows that a pushed or modal copy of this file has
	 * loaded.
	 */
	static final String ITEM = "<par><cfg><vt>l</vt><title>Item</title></cfg><s><sn>Inside</sn></s><e><n>Inner row</n></e></par>";

	@Test
	public void listShowsRowsAndTapPushesDetailThenBackReturns() {
		// Every text asserted below comes from this file: the title, the tht header, the section
		// name, and the first row's name and d detail.
		backend.files.put("/list.xml", "<par><cfg><title>Shop</title><ls>g</ls><tht>Top picks</tht><dr>yes</dr></cfg>"
				+ "<s><sn>Fruit</sn></s><e><n>Apple</n><d>Red</d><a>p:</a><pr>item.xml</pr></e><e><n>Pear</n></e></par>");
		backend.files.put("/item.xml", ITEM);
		MainActivity activity = open("l", "list.xml");
		View screen = activity.getWindow().getDecorView();
		waitFor(() -> texts(screen).contains("Pear"));
		List<String> shown = texts(screen);
		assertTrue(shown.toString(), shown.containsAll(List.of("Shop", "Top picks", "Fruit", "Apple", "Red", "Pull to refresh...")));
		View list = find(screen, "Apple");
		while (!(list instanceof PullToRefreshListView)) list = (View) list.getParent();
		long t = SystemClock.uptimeMillis();
		// Each step is {action, y} at x 5, all with one timestamp. The drag from y 10 to 400 runs
		// far enough down to trigger a refresh.
		for (float[] step : new float[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 20 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } })
			list.onTouchEvent(MotionEvent.obtain(t, t, (int) step[0], 5, step[1], 0));
		// A refresh fetches list.xml a second time, so a second GET and a "Last updated: " label
		// together show that it completed.
		waitFor(() -> backend.requests.stream().filter("GET /list.xml"::equals).count() == 2
				&& texts(screen).stream().anyMatch(x -> x.startsWith("Last updated: ")));
		touch(find(screen, "Apple"));
		waitFor(() -> texts(screen).contains("Inner row"));
		// The p: action pushed item.xml on top of the root, so the stack holds two views until
		// back pops it.
		assertEquals(2, activity.viewStack.size());
		activity.onBackPressed();
		waitFor(() -> texts(screen).contains("Apple"));
		assertEquals(1, activity.viewStack.size());
	}

	@Test
	public void movesBetweenViewsByModalReplaceRootAndRefresh() {
		// The three rows cover m: (modal), p: (push), and a p: to a file the backend doesn't
		// serve.
		backend.files.put("/nav.xml", "<par><cfg><title>Nav</title></cfg><s><sn>Go</sn></s><e><n>Modal</n><a>m:</a><pr>item.xml</pr></e>"
				+ "<e><n>Push</n><a>p:</a><pr>deep.xml</pr></e><e><n>Broken</n><a>p:</a><pr>missing.xml</pr></e></par>");
		backend.files.put("/item.xml", ITEM);
		backend.files.put("/deep.xml", "<par><cfg><vt>l</vt><title>Deep</title></cfg><s><sn>D</sn></s><e><n>Swap</n><a>r:</a><pr>other.xml</pr></e></par>");
		backend.files.put("/other.xml", "<par><cfg><vt>l</vt><title>Other</title></cfg><s><sn>O</sn></s>"
				+ "<e><n>Reload</n><a>refresh</a></e><e><n>Root</n><a>poptr</a></e></par>");
		MainActivity activity = open("l", "nav.xml");
		waitFor(() -> texts(screen(activity)).contains("Modal"));
		touch(find(screen(activity), "Modal"));
		// A modal page carries a Cancel button and counts as a second entry on the view stack.
		waitFor(() -> texts(screen(activity)).contains("Cancel"));
		assertEquals(2, activity.viewStack.size());
		touch(find(screen(activity), "Cancel"));
		waitFor(() -> texts(screen(activity)).contains("Push"));
		assertEquals(1, activity.viewStack.size());
		touch(find(screen(activity), "Push"));
		waitFor(() -> texts(screen(activity)).contains("Swap"));
		// r: replaces deep.xml with other.xml, so the stack stays at two.
		touch(find(screen(activity), "Swap"));
		waitFor(() -> texts(screen(activity)).contains("Reload"));
		assertEquals(2, activity.viewStack.size());
		touch(find(screen(activity), "Reload"));
		// refresh reloads the current file, which shows up as a second GET of other.xml.
		waitFor(() -> backend.requests.stream().filter("GET /other.xml"::equals).count() == 2);
		touch(find(screen(activity), "Root"));
		waitFor(() -> texts(screen(activity)).contains("Broken"));
		assertEquals(1, activity.viewStack.size());
		// missing.xml isn't in backend.files, so the push fails with a toast and the stack stays
		// at one.
		touch(find(screen(activity), "Broken"));
		waitFor(() -> "Network error!".equals(ShadowToast.getTextOfLatestToast()));
		// Back on the root view asks whether to exit instead of popping.
		activity.onBackPressed();
		assertEquals("Exit the application?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void poptrInsideModalShowsTheModalRootAndCancelStillClosesIt() {
		backend.files.put("/nav.xml", "<par><cfg><title>Nav</title></cfg><s><sn>Go</sn></s><e><n>Modal</n><a>m:</a><pr>cabin.xml</pr></e></par>");
		backend.files.put("/cabin.xml", "<par><cfg><vt>l</vt><title>Cabin</title></cfg><s><sn>C</sn></s><e><n>Deeper</n><a>p:</a><pr>deck.xml</pr></e></par>");
		backend.files.put("/deck.xml", "<par><cfg><vt>l</vt><title>Deck</title></cfg><s><sn>D</sn></s><e><n>Root</n><a>poptr</a></e></par>");
		MainActivity activity = open("l", "nav.xml");
		waitFor(() -> texts(screen(activity)).contains("Modal"));
		touch(find(screen(activity), "Modal"));
		waitFor(() -> texts(screen(activity)).contains("Deeper"));
		touch(find(screen(activity), "Deeper"));
		waitFor(() -> texts(screen(activity)).contains("Root"));
		touch(find(screen(activity), "Root"));
		// poptr inside a modal returns to the modal's first page ("Deeper"), not the app root, so
		// the stack still holds two.
		waitFor(() -> texts(screen(activity)).contains("Deeper"));
		assertEquals(2, activity.viewStack.size());
		touch(find(screen(activity), "Cancel"));
		waitFor(() -> texts(screen(activity)).contains("Modal"));
		assertEquals(1, activity.viewStack.size());
	}

	@Test
	public void launchMenuGroupConfirmDelayAndDefaultActionsRun() {
		// la runs on launch, menu: 0 opens the first m menu, pag: 0 runs every entry of the first
		// ag group, ga serves rows with no a, conf asks first, and del delays.
		backend.files.put("/acts.xml", "<par><cfg><title>Acts</title></cfg><la><a>alert:</a><pr>Welcome in</pr></la>"
				+ "<m><me><t>One</t><a>alert:</a><pr>Picked one</pr></me><me><t>Two</t><a>alert:</a><pr>Picked two</pr></me></m>"
				+ "<ag><age><a>alert:</a><pr>G1</pr></age><age><a>alert:</a><pr>G2</pr></age></ag><ga><a>alert:</a><pr>Default</pr></ga>"
				+ "<s><sn>All</sn></s><e><n>Menu</n><a>menu:</a><pr>0</pr></e><e><n>Group</n><a>pag:</a><pr>0</pr></e>"
				+ "<e><n>Sure</n><a>alert:</a><pr>Confirmed</pr><conf>Really?</conf></e>"
				+ "<e><n>Later</n><a>alert:</a><pr>Delayed</pr><del>2</del></e><e><n>Plain</n></e></par>");
		MainActivity activity = open("l", "acts.xml");
		waitFor(() -> alerts().contains("Welcome in"));
		touch(find(screen(activity), "Menu"));
		Dialog menu = ShadowDialog.getLatestDialog();
		find(menu.getWindow().getDecorView(), "Two").performClick();
		idle();
		assertTrue(alerts().contains("Picked two"));
		// Only the tapped menu entry's action runs.
		assertTrue(!alerts().contains("Picked one"));
		touch(find(screen(activity), "Group"));
		assertTrue(alerts().containsAll(List.of("G1", "G2")));
		touch(find(screen(activity), "Sure"));
		assertTrue(alerts().contains("Really?") && !alerts().contains("Confirmed"));
		// The confirmed action runs only after the dialog's positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(alerts().contains("Confirmed"));
		touch(find(screen(activity), "Later"));
		assertTrue(!alerts().contains("Delayed"));
		// del 2 delays the alert by two seconds, so advancing 2000 ms fires it.
		advance(2000);
		assertTrue(alerts().contains("Delayed"));
		// Plain has no a, so the ga default action runs.
		touch(find(screen(activity), "Plain"));
		assertTrue(alerts().contains("Default"));
	}

	@Test
	public void multiSelectRunsActionOncePerSelectedRow() {
		// After tsel, taps mark rows instead of running them. execsel runs each marked row's
		// sa/spr once, in row order, and execasel runs it for every row.
		backend.files.put("/sel.xml", "<par><cfg><title>Pick</title></cfg><s><sn>All</sn></s>"
				+ "<e><n>A</n><sa>alert:</sa><spr>Did A</spr></e><e><n>B</n><a>alert:</a><pr>Tapped B</pr><sa>alert:</sa><spr>Did B</spr></e><e><n>C</n><sa>alert:</sa><spr>Did C</spr></e>"
				+ "<b><p>rn</p><t>Select</t><a>tsel</a></b><b><p>ln</p><t>Run</t><a>execsel</a></b><b><p>t</p><t>Every</t><a>execasel</a></b></par>");
		MainActivity activity = open("l", "sel.xml");
		waitFor(() -> texts(screen(activity)).contains("C"));
		touch(find(screen(activity), "Select"));
		touch(find(screen(activity), "A"));
		touch(find(screen(activity), "C"));
		touch(find(screen(activity), "Run"));
		assertEquals(List.of("Did A", "Did C"), alerts());
		touch(find(screen(activity), "Every"));
		// The two alerts from Run plus three from Every make five, in row order.
		assertEquals(List.of("Did A", "Did C", "Did A", "Did B", "Did C"), alerts());
		touch(find(screen(activity), "B"));
		// By now a tap runs B's own a/pr, not its sa, giving the sixth alert.
		assertEquals("Tapped B", alerts().get(5));
	}

	@Test
	public void pushedFileWithoutCfgOrLaunchActionsLeavesTheListOpen() {
		backend.files.put("/nav.xml", "<par><cfg><title>Nav</title></cfg><s><sn>Go</sn></s><e><n>Nowhere</n><a>p:</a><pr>bare.xml</pr></e></par>");
		// bare.xml has no cfg and no launch action, so the push is dropped and the list stays
		// open.
		backend.files.put("/bare.xml", "<par><e><n>Lost</n></e></par>");
		MainActivity activity = open("l", "nav.xml");
		waitFor(() -> texts(screen(activity)).contains("Nowhere"));
		touch(find(screen(activity), "Nowhere"));
		waitFor(() -> backend.requests.contains("GET /bare.xml"));
		idle();
		assertEquals(1, activity.viewStack.size());
		assertTrue(texts(screen(activity)).contains("Nowhere"));
	}

	@Test
	public void draggingPastTheSectionIndexJumpsToTheLastSection() {
		// si yes turns on the section index. Thirty rows under A keep the Z section off screen.
		StringBuilder xml = new StringBuilder("<par><cfg><title>Index</title><si>yes</si></cfg><s><sn>A</sn><ssc>A</ssc></s>");
		for (int i = 0; i < 30; i++) xml.append("<e><n>Ant ").append(i).append("</n></e>");
		backend.files.put("/index.xml", xml.append("<s><sn>Z</sn><ssc>Z</ssc></s><e><n>Zebra</n></e></par>").toString());
		MainActivity activity = open("l", "index.xml");
		waitFor(() -> activity.findViewById(R.id.sectionIndex) != null && activity.findViewById(R.id.sectionIndex).getHeight() > 0);
		View index = activity.findViewById(R.id.sectionIndex);
		long t = SystemClock.uptimeMillis();
		index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Drag 40 px below the index's bottom edge. The position must clamp to the last entry, Z,
		// and scroll Zebra into view.
		index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, index.getHeight() + 40, 0));
		index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, index.getHeight() + 40, 0));
		idle();
		assertTrue(texts(screen(activity)).toString(), texts(screen(activity)).contains("Zebra"));
	}

	@Test
	public void indexFlagOtherThanYesShowsTheListWithoutIndex() {
		// Only the exact value "yes" turns on the index, so "true" leaves none.
		backend.files.put("/flag.xml", "<par><cfg><title>Flag</title><si>true</si></cfg><s><sn>A</sn><ssc>A</ssc></s><e><n>Ant</n></e></par>");
		MainActivity activity = open("l", "flag.xml");
		waitFor(() -> texts(screen(activity)).contains("Ant"));
		idle();
		assertEquals(null, activity.findViewById(R.id.sectionIndex));
	}

	@Test
	public void groupedListWithAlternateCellImageShowsAndTapsItsOddRows() {
		// aci gives odd rows of a grouped list another cell image. "Two" is the second row, so it
		// takes that image and must still handle taps.
		backend.files.put("/alt.xml", "<par><cfg><title>Alt</title><ls>g</ls><aci>alt.png</aci></cfg>"
				+ "<e><n>One</n></e><e><n>Two</n><a>alert:</a><pr>Two tapped</pr></e></par>");
		MainActivity activity = open("l", "alt.xml");
		waitFor(() -> texts(screen(activity)).contains("Two"));
		touch(find(screen(activity), "Two"));
		assertEquals("Two tapped", alertMessage());
	}

	@Test
	public void viewWithoutCfgShowsParseError() {
		backend.files.put("/bad.xml", "<par><e><n>Lost</n></e></par>");
		open("l", "bad.xml");
		// As the root view, a file without cfg gives a toast that names the file.
		waitFor(() -> "Error parsing file for bad.xml".equals(ShadowToast.getTextOfLatestToast()));
	}

}
