package com.minevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.minevel.GenericViews.ImagePrimitive;
import com.minevel.GenericViews.LabelPrimitive;
import com.minevel.GenericViews.ListViewController;
import com.minevel.Main.MainActivity;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DashboardTest extends AppTestCase {

	/** Whether the widget sits at frame x, y, w, h of the 320x480 base, scaled to the display. */
	static void assertFrame(MainActivity activity, View v, int x, int y, int w, int h) {
		// The frame is read from the RelativeLayout margins and size, so the widget must be a
		// direct child of a RelativeLayout.
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
		int dw = activity.display.getWidth(), dh = activity.display.getHeight();
		// Integer division scales the base frame to the display. For example, x = 10 on a 640-wide
		// display gives 10 * 640 / 320 = 20. The app must round down the same way or this fails.
		assertArrayEquals(new int[] {x * dw / 320, y * dh / 480, w * dw / 320, h * dh / 480}, new int[] {p.leftMargin, p.topMargin, p.width, p.height});
	}

	/** The alpha the widget's fill-after animation leaves it at. */
	static float alpha(View v) {
		// The animation is sampled at the current uptime, which gives the alpha it holds right
		// now.
		Transformation t = new Transformation();
		v.getAnimation().getTransformation(SystemClock.uptimeMillis(), t);
		return t.getAlpha();
	}

	@Test
	public void dashboardPlacesWidgetsAndTheImageTogglesTheLabel() {
		// Each tap on the image runs toggle:, which flips lbl's alpha between 1 and 0. The third
		// element embeds a list loaded from inner.xml.
		backend.files.put("/dash.xml", "<par><cfg><title>Dash</title></cfg>"
				+ "<e><type>image</type><avi>pic</avi><i>clock.png</i><x>10</x><y>20</y><w>100</w><h>50</h>"
				+ "<a>toggle:</a><pr>lbl::alpha::1::0</pr></e>"
				+ "<e><type>label</type><avi>lbl</avi><n>Hello label</n><x>120</x><y>20</y><w>180</w><h>30</h><alpha>1</alpha></e>"
				+ "<e><vt>l</vt><px>inner.xml</px><x>0</x><y>100</y><w>320</w><h>240</h></e></par>");
		backend.files.put("/inner.xml", "<par><cfg><title>Inner</title></cfg><s><sn>Part</sn></s><e><n>Row one</n></e></par>");
		MainActivity activity = open("wd", "dash.xml");
		View screen = activity.getWindow().getDecorView();
		// This waits for both texts because the embedded list's row arrives by a separate fetch of
		// inner.xml.
		waitFor(() -> texts(screen).contains("Row one") && texts(screen).contains("Hello label"));
		ImagePrimitive image = find(screen, ImagePrimitive.class);
		LabelPrimitive label = find(screen, LabelPrimitive.class);
		ListViewController list = find(screen, ListViewController.class);
		assertFrame(activity, image, 10, 20, 100, 50);
		assertFrame(activity, label, 120, 20, 180, 30);
		// The embedded list's frame is set on its first child, not on the controller.
		assertFrame(activity, list.getChildAt(0), 0, 100, 320, 240);
		assertEquals(1f, alpha(label), 0f);
		image.imageView.performClick();
		idle();
		assertEquals(0f, alpha(label), 0f);
		// A second tap must bring alpha back to 1, which shows that toggle: alternates and does
		// not just set 0.
		image.imageView.performClick();
		idle();
		assertEquals(1f, alpha(label), 0f);
	}

	@Test
	public void menuBarSwapsToTheTappedSegment() {
		backend.files.put("/mb.xml", "<par><cfg><title>Menu</title></cfg><e><n>First</n><vt>l</vt><px>one.xml</px></e>"
				+ "<e><n>Second</n><vt>l</vt><px>two.xml</px></e></par>");
		backend.files.put("/one.xml", "<par><cfg><title>One</title></cfg><s><sn>A</sn></s><e><n>Row one</n></e></par>");
		backend.files.put("/two.xml", "<par><cfg><title>Two</title></cfg><s><sn>B</sn></s><e><n>Row two</n></e></par>");
		View screen = open("mb", "mb.xml").getWindow().getDecorView();
		waitFor(() -> texts(screen).contains("Row one"));
		// The segment title is a text view, so the touch goes to its parent, the segment itself.
		View segment = (View) find(screen, "Second").getParent();
		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP with the same event time make a tap.
		segment.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		segment.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		waitFor(() -> texts(screen).contains("Row two"));
		// The tapped segment replaces the first one's rows; it is not stacked on top of them.
		assertFalse(texts(screen).contains("Row one"));
	}

	@Test
	public void widgetCommandsAndTapsReachALabel() {
		// This is the shared opening of three 20x20 image widgets at y 400. Each one adds its
		// action name, the closing </a>, its arguments, an avi and an x, so tap() can find it by
		// avi.
		String image = "<e><type>image</type><i>clock.png</i><w>20</w><h>20</h><y>400</y><a>";
		backend.files.put("/dash.xml", "<par><cfg><title>Dash</title></cfg>"
				+ "<e><type>label</type><avi>lbl</avi><n>Off</n><an>On</an><a>alert:</a><pr>Tapped</pr>"
				+ "<x>120</x><y>20</y><w>180</w><h>30</h><alpha>1</alpha><padlalpha>1</padlalpha></e>"
				+ image + "rps:</a><pr>lbl::Changed::an</pr><avi>i1</avi><x>0</x></e>"
				+ image + "toggle:</a><pr>lbl::alpha::1::same::same::1::0::same::same::0</pr><avi>i2</avi><x>30</x></e>"
				+ image + "ref:</a><pr>lbl::10::60::100::30</pr><avi>i3</avi><x>60</x></e></par>");
		MainActivity activity = open("wd", "dash.xml");
		View screen = activity.getWindow().getDecorView();
		waitFor(() -> texts(screen).contains("Off"));
		LabelPrimitive label = find(screen, LabelPrimitive.class);
		label.imageView.performClick();
		idle();
		assertTrue(texts(screen).contains("On")); // the alternate text shows once tapped
		tap(screen, "i1");
		assertTrue(texts(screen).contains("Changed")); // rps: sets a label's key
		tap(screen, "i2");
		assertEquals(0f, alpha(label), 0f); // toggle: with ten arguments
		tap(screen, "i3");
		assertFrame(activity, label, 10, 60, 100, 30); // ref: with five arguments
	}

	/** Taps the image widget with that avi. */
	static void tap(View screen, String avi) {
		((ImagePrimitive) find(screen, v -> v instanceof ImagePrimitive && avi.equals(((ImagePrimitive) v).avi))).imageView.performClick();
		idle();
	}

	@Test
	public void menuBarShowsWhileItsBarImageLoads() throws Exception {
		byte[] png = RuntimeEnvironment.getApplication().getAssets().open("clock.png").readAllBytes();
		AtomicBoolean uiFree = new AtomicBoolean();
		// The bar image response is held until the main looper runs a posted task, or for at most
		// 2 seconds. uiFree records whether the main looper ran the task in that time.
		backend.server.createContext("/bar.png", exchange -> {
			CountDownLatch ran = new CountDownLatch(1);
			new Handler(Looper.getMainLooper()).post(ran::countDown); // runs only if the UI thread is not waiting for this image
			try { uiFree.set(ran.await(2, TimeUnit.SECONDS)); } catch (InterruptedException e) { throw new RuntimeException(e); }
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		backend.files.put("/mb.xml", "<par><cfg><title>Menu</title><mbbi>" + backend.url("/bar.png") + "</mbbi></cfg>"
				+ "<e><n>First</n><vt>l</vt><px>one.xml</px></e></par>");
		backend.files.put("/one.xml", "<par><cfg><title>One</title></cfg><s><sn>A</sn></s><e><n>Row one</n></e></par>");
		View screen = open("mb", "mb.xml").getWindow().getDecorView();
		HorizontalScrollView bar = find(screen, HorizontalScrollView.class);
		// A BitmapDrawable background shows the image arrived and was applied to the bar.
		waitFor(() -> bar.getBackground() instanceof BitmapDrawable);
		assertTrue("the UI thread waited for the bar image", uiFree.get());
	}

	@Test
	public void menuBarRefreshShowsTheSegmentOnce() {
		backend.files.put("/mb.xml", "<par><cfg><title>Menu</title></cfg><e><n>First</n><vt>l</vt><px>one.xml</px></e>"
				+ "<b><p>rn</p><t>Reload</t><a>refresh</a></b></par>");
		backend.files.put("/one.xml", "<par><cfg><title>One</title></cfg><s><sn>A</sn></s><e><n>Row one</n></e></par>");
		View screen = open("mb", "mb.xml").getWindow().getDecorView();
		waitFor(() -> texts(screen).contains("Row one"));
		touch(screen, "Reload");
		// The reload must fetch mb.xml a second time. The count below then checks that the
		// segment's row is not added twice.
		waitFor(() -> Collections.frequency(backend.requests, "GET /mb.xml") == 2 && texts(screen).contains("Row one"));
		assertEquals(1, Collections.frequency(texts(screen), "Row one"));
	}

	MainActivity openLayer() {
		backend.files.put("/layer.xml", "<par><cfg><title>AR</title><layer>mylayer</layer></cfg></par>");
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Camera and location are declared present before the layer screen opens.
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
		MainActivity activity = open("lr", "layer.xml");
		WebView web = find(activity.getWindow().getDecorView(), WebView.class);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("minevel-act://startListening"));
		// Robolectric's WebView runs no page script, so the page's minevel-act URL is handed to
		// the client directly.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "minevel-act://startListening");
		idle();
		return activity;
	}

	@Test
	public void layerViewStartsLayar() {
		// Once the page asks to start listening, the app must launch a view intent for the
		// configured layer.
		Intent started = shadowOf(openLayer()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("layar://mylayer", started.getDataString());
	}

	@Test
	public void layerViewWithoutLayarAsksToInstallIt() {
		// With checkActivities on, starting an activity that nothing resolves throws, so the app
		// takes its path for Layar not being installed.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		openLayer();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Install the Layar application", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("You have to install the Layar application", ShadowToast.getTextOfLatestToast());
	}
}
