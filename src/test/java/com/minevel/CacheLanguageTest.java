package com.minevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Jobs 27 and 28: data and image caching, offline fallback, roa refresh; language. */
public class CacheLanguageTest extends AppTestCase {

	@Test
	public void viewIsCachedWithinCtAndServedFromCacheWhenServerIsDown() {
		backend.files.put("/c.xml", "<par><cfg><title>Cached</title></cfg><s><sn>S</sn></s><e><n>Kept row</n></e></par>");
		shows(start("c.xml"), "Kept row");
		shows(start("c.xml"), "Kept row");
		assertEquals(1, Collections.frequency(backend.requests, "GET /c.xml"));

		GlobalSettings.myDbHelper.getWritableDatabase().execSQL("UPDATE datacache SET date = datetime('now', '-1 hours')");
		backend.server.stop(0);
		shows(start("c.xml"), "Kept row");
	}

	@Test
	public void roaViewIsRefetchedWhenResumedAfterCt() throws Exception {
		backend.files.put("/roa.xml", "<par><cfg><title>Fresh</title><roa>yes</roa><ct>0</ct></cfg><s><sn>S</sn></s><e><n>Row</n></e></par>");
		ActivityController<MainActivity> c = launch("l", "roa.xml");
		shows(c.get(), "Row");
		c.pause().stop();
		Thread.sleep(5);
		c.restart().start().resume();
		waitFor(() -> Collections.frequency(backend.requests, "GET /roa.xml") == 2);
	}

	@Test
	public void imageLoadedOnceComesFromDiskCacheTheSecondTimeUnlessNocache() throws Exception {
		AtomicInteger hits = new AtomicInteger();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		backend.server.createContext("/pic.png", exchange -> {
			boolean exact = exchange.getRequestURI().getPath().equals("/pic.png");
			if (exact) hits.incrementAndGet();
			exchange.sendResponseHeaders(exact ? 200 : 404, exact ? png.size() : -1);
			if (exact) exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		backend.files.put("/pics.xml", "<par><cfg><title>Pics</title></cfg><s><sn>S</sn></s><e><n>Pic</n><i>" + backend.url("/pic.png") + "</i></e></par>");
		MainActivity first = start("pics.xml");
		waitFor(() -> logo(first) != null);
		int fetched = hits.get();
		assertTrue(fetched > 0);

		MainActivity second = start("pics.xml");
		waitFor(() -> logo(second) != null);
		assertEquals(fetched, hits.get());

		backend.files.put("/fresh.xml", "<par><cfg><title>Pics</title></cfg><s><sn>S</sn></s><e><n>Pic</n><i>NOCACHE:" + backend.url("/pic.png") + "</i></e></par>");
		MainActivity third = start("fresh.xml");
		waitFor(() -> logo(third) != null);
		assertTrue(hits.get() > fetched);
	}

	@Test
	public void setlSwitchesTheStringsOfNewlyOpenedViews() {
		backend.files.put("/lang.xml", "<par><cfg><title>Settings</title></cfg><s><sn>S</sn></s>"
				+ "<e><n>French</n><a>setl:</a><pr>fr</pr></e><e><n>Open</n><a>p:</a><pr>next.xml</pr></e></par>");
		backend.files.put("/next.xml", "<par><cfg><vt>l</vt><title>Settings</title></cfg><s><sn>S</sn></s><e><n>Inner</n></e></par>");
		MainActivity activity = start("lang.xml");
		shows(activity, "French");
		assertTrue(texts(activity.getWindow().getDecorView()).contains("Settings"));
		touch(row(activity, "French"));
		assertEquals("fr", GlobalSettings.sharedPreferences.getString("appc_locale", null));
		touch(row(activity, "Open"));
		shows(activity, "Inner");
		assertTrue(texts(activity.getWindow().getDecorView()).contains("Réglages"));
		assertFalse(texts(activity.getWindow().getDecorView()).contains("Settings"));
	}

	@Test
	public void viewCachedInOneLanguageIsFetchedAgainAfterSetl() {
		backend.files.put("/c.xml", "<par><cfg><title>News</title></cfg><s><sn>S</sn></s><e><n>Row</n></e></par>");
		backend.files.put("/lang.xml", "<par><cfg><title>Settings</title></cfg><s><sn>S</sn></s><e><n>French</n><a>setl:</a><pr>fr</pr></e></par>");
		shows(start("c.xml"), "Row");
		MainActivity settings = start("lang.xml");
		shows(settings, "French");
		touch(row(settings, "French"));
		backend.files.put("/c.xml", "<par><cfg><title>News</title></cfg><s><sn>S</sn></s><e><n>Rangée</n></e></par>");
		shows(start("c.xml"), "Rangée");
	}

	private MainActivity start(String px) {
		return open("l", px);
	}

	private static void shows(MainActivity activity, String text) {
		waitFor(() -> texts(activity.getWindow().getDecorView()).contains(text));
	}

	private static Bitmap logo(MainActivity activity) {
		ImageView logo = row(activity, "Pic").findViewById(R.id.imgViewLogo);
		return logo.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) logo.getDrawable()).getBitmap() : null;
	}

}
