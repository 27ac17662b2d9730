package com.minevel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.Main;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.MusicService;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as a user does, against a backend on 127.0.0.1 that the test controls. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	private static Map<Field, Object> initialSettings;
	protected Backend backend;

	@Before
	public void resetApp() throws Exception {
		if (initialSettings == null) {
			initialSettings = new HashMap<>();
			for (Field f : GlobalSettings.class.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()))
					initialSettings.put(f, f.get(null));
		}
		for (Map.Entry<Field, Object> e : initialSettings.entrySet())
			e.getKey().set(null, e.getValue());
		backend = new Backend();
	}

	@After
	public void stopBackend() {
		backend.server.stop(0);
	}

	/** Runs the launcher on the shipped main.xml, does the host's part for the music service, returns the intent Main sends. */
	protected Intent startMain() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Intent music = shadowOf(main).getNextStartedService();
		if (music != null) Robolectric.buildService(MusicService.class, music).create().startCommand(0, 1);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	/** MainActivity with the intent Main sends, opening view type vt from px, with durl and xurl on the test's backend. */
	protected MainActivity open(String vt, String px) {
		return launch(vt, px).get();
	}

	/** Like open, keeping the activity's controller. */
	protected ActivityController<MainActivity> launch(String vt, String px) {
		Intent intent = startMain();
		GlobalSettings.dispatchUrl = backend.url("/");
		GlobalSettings.xUrl = backend.url("/x");
		intent.putExtra("viewType", vt).putExtra("paramXml", px);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle();
		return controller;
	}

	/** Runs the main looper until idle and the app's AsyncTasks it queued have finished and delivered (at most 5 s). */
	protected static void idle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 5000;
		boolean ran = true;
		while (ran && System.currentTimeMillis() < end) {
			main.idle();
			AtomicBoolean queuedDone = new AtomicBoolean();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> queuedDone.set(true));
			ran = false;
			while (!queuedDone.get() && System.currentTimeMillis() < end) {
				if (!main.isIdle()) { ran = true; main.idle(); }
				try { Thread.sleep(1); } catch (InterruptedException e) { throw new RuntimeException(e); }
			}
			ran |= !main.isIdle();
		}
		main.idle();
	}

	/** Lets background tasks finish and the main looper run until the condition holds (at most 5 s). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	protected static void advance(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** The shown texts of the visible views under root, in order. */
	protected static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		if (root.getVisibility() != View.VISIBLE) return out;
		if (root instanceof TextView && ((TextView) root).getText().length() > 0) out.add(((TextView) root).getText().toString());
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
		return out;
	}

	/** The activity's decor view: everything it shows. */
	protected static View screen(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** The first view under root, depth first, that p accepts, or null. */
	protected static View find(View root, Predicate<View> p) {
		if (p.test(root)) return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), p);
				if (found != null) return found;
			}
		return null;
	}

	/** The first TextView under root showing exactly text, or null. */
	protected static View find(View root, String text) {
		return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	/** The first view under root of that class, or null. */
	protected static <T extends View> T find(View root, Class<T> type) {
		return type.cast(find(root, type::isInstance));
	}

	/** The list row holding the text (shown in a TextView, not typed in an EditText). */
	protected static View row(Activity activity, String text) {
		View v = find(screen(activity), t -> t instanceof TextView && !(t instanceof EditText) && ((TextView) t).getText().toString().equals(text));
		while (!(v.getParent() instanceof AbsListView)) v = (View) v.getParent();
		return v;
	}

	/** The view tagged as a list item (a row or bar button) under root whose shown texts include text, or null. */
	protected static View listItem(View root, String text) {
		if (root.getTag(R.id.listItem) != null && texts(root).contains(text)) return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View r = listItem(((ViewGroup) root).getChildAt(i), text);
				if (r != null) return r;
			}
		return null;
	}

	/** Touches DOWN and UP on the nearest view from v up that listens to touches, as a finger does on rows and bar buttons; then idle(). */
	protected static void touch(View v) {
		while (shadowOf(v).getOnTouchListener() == null) v = (View) v.getParent();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/** touch on the text shown under root. */
	protected static void touch(View root, String text) {
		touch(find(root, text));
	}

	/** The messages of the alert dialogs (not the loading HUD) shown so far, in order. */
	protected static List<String> alerts() {
		List<String> out = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) out.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
		return out;
	}

	/** The message of the latest alert dialog, or null if none was shown. */
	protected static String alertMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** The app's backend: serves XML by path and records what it is sent. */
	protected static class Backend {
		final HttpServer server;
		public final Map<String, String> files = new HashMap<>();
		public final List<String> requests = new ArrayList<>();
		public final List<Map<String, String>> posts = new ArrayList<>();

		Backend() throws Exception {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				String path = exchange.getRequestURI().getPath();
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				in.transferTo(body);
				Map<String, String> fields = new HashMap<>();
				Matcher m = Pattern.compile("name=\"([^\"]+)\"[^\\r]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*?)\\r\\n--", Pattern.DOTALL)
						.matcher(body.toString(StandardCharsets.UTF_8));
				while (m.find()) fields.put(m.group(1), m.group(2));
				synchronized (this) {
					requests.add(exchange.getRequestMethod() + " " + path);
					posts.add(fields);
				}
				String reply = files.get(path);
				byte[] bytes = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			});
			server.start();
		}

		public String url(String path) {
			return "http://127.0.0.1:" + server.getAddress().getPort() + path;
		}

		/** The fields of the first xAction posted with act=act, or null. */
		public synchronized Map<String, String> xaction(String act) {
			for (Map<String, String> p : posts)
				if (act.equals(p.get("act"))) return p;
			return null;
		}
	}
}
