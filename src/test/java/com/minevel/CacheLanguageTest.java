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
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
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
	public void barIconTakesItsToggledImageWhileTheFirstIsStillLoadingOrQueued() throws Exception {
		CountDownLatch slow = new CountDownLatch(1);
		Map<String, byte[]> pngs = Map.of("/img/i0.png", png(4, 8), "/img/i1.png", png(4, 8), "/img/a0.png", png(8, 4), "/img/a1.png", png(8, 4));
		backend.server.createContext("/img/", exchange -> {
			byte[] png = pngs.get(exchange.getRequestURI().getPath());
			if (exchange.getRequestURI().getPath().equals("/img/i0.png"))
				try { slow.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { throw new RuntimeException(e); }
			exchange.sendResponseHeaders(png == null ? 404 : 200, png == null ? -1 : png.length);
			if (png != null) exchange.getResponseBody().write(png);
			exchange.close();
		});
		backend.files.put("/bar.xml", "<par><cfg><title>Bar</title></cfg><s><sn>S</sn></s>"
				+ "<e><n>Flip left</n><a>toggleb:</a><pr>0</pr></e><e><n>Flip right</n><a>toggleb:</a><pr>1</pr></e>"
				+ "<b><p>ln</p><i>" + backend.url("/img/i0.png") + "</i><ai>" + backend.url("/img/a0.png") + "</ai></b>"
				+ "<b><p>rn</p><i>" + backend.url("/img/i1.png") + "</i><ai>" + backend.url("/img/a1.png") + "</ai></b></par>");
		MainActivity activity = start("bar.xml");
		shows(activity, "Flip right");
		touch(row(activity, "Flip left")); // i0 is loading
		touch(row(activity, "Flip right")); // i1 waits behind it
		slow.countDown();
		waitFor(() -> wide(activity, "i0") && wide(activity, "i1"));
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

	private static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		return png.toByteArray();
	}

	/** Whether the icon of the bar button whose first image is /img/name.png shows a wide (toggled) image. */
	private static boolean wide(MainActivity activity, String name) {
		ImageView icon = find(activity.getWindow().getDecorView(), v -> v.getTag(R.id.listItem) instanceof Map
				&& String.valueOf(((Map<?, ?>) v.getTag(R.id.listItem)).get("i")).endsWith("/img/" + name + ".png")).findViewById(android.R.id.icon);
		Bitmap shown = icon.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) icon.getDrawable()).getBitmap() : null;
		return shown != null && shown.getWidth() > shown.getHeight();
	}

	private static Bitmap logo(MainActivity activity) {
		ImageView logo = row(activity, "Pic").findViewById(R.id.imgViewLogo);
		return logo.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) logo.getDrawable()).getBitmap() : null;
	}

}
