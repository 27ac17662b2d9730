package com.minevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevel.Dolphin.R;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ObjectSerializer;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 30 and 32: screen behaviour, toggle and swap buttons; ads. */
public class ScreenAdsTest extends AppTestCase {

	@Test
	public void allowoLocksLandscapeAndAllowsleepKeepsTheScreenOn() {
		backend.files.put("/screen.xml", "<par><cfg><title>Screen</title></cfg><s><sn>S</sn></s>"
				+ "<e><n>Land</n><a>allowo:</a><pr>l</pr></e><e><n>Awake</n><a>allowsleep:</a><pr>no</pr></e></par>");
		// Waiting for the last row makes sure every row, Land included, is shown.
		MainActivity activity = shown("screen.xml", "Awake");
		touch(row(activity, "Land"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		touch(row(activity, "Awake"));
		assertTrue(keptOn(activity.getWindow().getDecorView()));
	}

	@Test
	public void togglebShowsTheToggledTextAndTheNextTapRunsTheAlternativeAction() {
		backend.files.put("/toggle.xml", "<par><cfg><title>Toggle</title></cfg><s><sn>S</sn></s>"
				+ "<e><n>Flip</n><a>toggleb:</a><pr>0</pr></e>"
				+ "<b><p>rn</p><t>Play</t><at>Stop</at><ai>star.png</ai><a>alert:</a><pr>Playing</pr><aa>alert:</aa><apr>Stopped</apr></b><b><p>ln</p><t>Other</t><at>Else</at></b></par>");
		MainActivity activity = shown("toggle.xml", "Flip");
		touch(row(activity, "Flip"));
		assertEquals("Playing", shownMessage());
		assertTrue(texts(activity.getWindow().getDecorView()).contains("Other")); // the other bar button is left alone
		View button = find(activity.getWindow().getDecorView(), "Stop");
		// The label is touched through its parent, the view that takes the touch.
		touch((View) button.getParent());
		assertEquals("Stopped", shownMessage());
		// The second tap turns the label back to its first text.
		assertEquals("Play", ((TextView) button).getText().toString());
	}

	@Test
	public void slideshowButtonIsSwappedByToggleSwap() {
		backend.files.put("/gallery.xml", "<par><cfg><title>Gallery</title></cfg><e><i>star.png</i></e><e><i>clock.png</i></e>"
				+ "<b><p>rn</p><t>Show</t><t2>Halt</t2><a>slideshow</a></b></par>");
		MainActivity activity = shown("p", "gallery.xml", "Show");
		View button = find(activity.getWindow().getDecorView(), "Show");
		touch((View) button.getParent());
		assertEquals("Halt", ((TextView) button).getText().toString());
		touch((View) button.getParent());
		assertEquals("Show", ((TextView) button).getText().toString());
	}

	@Test
	public void toolbarIconIsFetchedWhileTheScreenKeepsRunning() throws Exception {
		byte[] png = RuntimeEnvironment.getApplication().getAssets().open("star.png").readAllBytes();
		AtomicBoolean screenWaited = new AtomicBoolean();
		// The context matches by prefix, so only the exact path gets the icon and any other path a
		// 404.
		backend.server.createContext("/icon.png", exchange -> {
			boolean icon = exchange.getRequestURI().getPath().equals("/icon.png");
			// If the main thread were blocked waiting for the icon, this task could not run and
			// the 3 second wait would time out and set the flag.
			if (icon) { // answers once the main thread has run a task posted to it
				CountDownLatch ran = new CountDownLatch(1);
				new Handler(Looper.getMainLooper()).post(ran::countDown);
				try { screenWaited.set(!ran.await(3, TimeUnit.SECONDS)); } catch (InterruptedException e) { throw new RuntimeException(e); }
			}
			// A length of -1 sends headers with no body.
			exchange.sendResponseHeaders(icon ? 200 : 404, icon ? png.length : -1);
			if (icon) exchange.getResponseBody().write(png);
			exchange.close();
		});
		backend.files.put("/tools.xml", "<par><cfg><title>Tools</title><tlv>yes</tlv></cfg><s><sn>S</sn></s><e><n>Row</n></e>"
				+ "<b><p>t</p><t>Go</t><i>" + backend.url("/icon.png") + "</i></b></par>");
		MainActivity activity = shown("tools.xml", "Row");
		ImageView icon = (ImageView) find(activity.getWindow().getDecorView(), v -> v.getId() == R.id.custom_menu_item_icon);
		waitFor(() -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap() != null);
		assertFalse(screenWaited.get());
	}

	@Test
	public void adStripIsReservedAboveOrBelowTheContent() throws Exception {
		HashMap<String, Object> params = new HashMap<>();
		params.put("alfb", "no");
		params.put("altw", "no");
		params.put("andadk", "key");
		params.put("adn", "net");
		RuntimeEnvironment.getApplication().getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE).edit()
				.putString("appc_params", ObjectSerializer.serialize(params)).commit();
		for (String adp : new String[] { "top", "bottom" }) {
			backend.files.put("/ad" + adp + ".xml", "<par><cfg><title>Ads</title><ad>yes</ad><adp>" + adp + "</adp></cfg><s><sn>S</sn></s><e><n>Row</n></e></par>");
			MainActivity activity = shown("ad" + adp + ".xml", "Row");
			View strip = activity.findViewById(R.id.adwhirl_layout);
			// The list holding the row stands for the content area.
			View content = (View) row(activity, "Row").getParent();
			int[] s = new int[2], c = new int[2];
			strip.getLocationInWindow(s);
			content.getLocationInWindow(c);
			assertTrue(strip.getHeight() > 0);
			// For top, the strip's bottom edge meets the content's top, as a 50 px strip at y 0
			// puts the content at y 50. For bottom, the content's bottom meets the strip's top.
			if (adp.equals("top")) assertEquals(s[1] + strip.getHeight(), c[1]);
			else assertEquals(s[1], c[1] + content.getHeight());
		}
	}

	private MainActivity shown(String px, String text) {
		return shown("l", px, text);
	}

	private MainActivity shown(String vt, String px, String text) {
		MainActivity activity = open(vt, px);
		waitFor(() -> find(activity.getWindow().getDecorView(), text) != null);
		return activity;
	}

	/**
	 * The flag may sit on any view in the tree, so every child is searched, depth first.
	 */
	private static boolean keptOn(View v) {
		if (v.getKeepScreenOn()) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (keptOn(((ViewGroup) v).getChildAt(i))) return true;
		return false;
	}

	private static String shownMessage() {
		// Idling first lets the action's alert get posted before its message is read.
		idle();
		return alertMessage();
	}

}
