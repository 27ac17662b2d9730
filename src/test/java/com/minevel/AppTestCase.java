package com.minevel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		Intent intent = startMain();
		GlobalSettings.dispatchUrl = backend.url("/");
		GlobalSettings.xUrl = backend.url("/x");
		intent.putExtra("viewType", vt).putExtra("paramXml", px);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return activity;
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
