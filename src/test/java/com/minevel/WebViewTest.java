package com.minevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minevel.Dolphin.R;
import com.minevel.Main.MainActivity;
import com.minevel.UserManager.SocialShareDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 24: web page and HTML article; call, SMS, e-mail, browser, directions. */
public class WebViewTest extends AppTestCase {
	/**
	 * Both elements open art.xml with p:. The first element's content holds an action link whose
	 * message is URL-encoded.
	 */
	static final String LIST = "<par><cfg><title>News</title></cfg><s><sn>All</sn></s>"
			+ "<e><n>First</n><a>p:</a><pr>art.xml</pr><content><![CDATA[<p>One <a href='minevel-act://alert?Hello%20there'>hi</a></p>]]></content></e>"
			+ "<e><n>Second</n><a>p:</a><pr>art.xml</pr><content><![CDATA[<p>Two</p>]]></content></e></par>";
	/**
	 * ARTICLE has no e of its own: the page shows the title and content of the list element that
	 * opened it.
	 */
	static final String ARTICLE = "<par><cfg><vt>w</vt><title>Article</title><show>html</show><showt>yes</showt><jquery>no</jquery><sw>yes</sw></cfg></par>";

	@Test
	public void articleFromListShowsContentRunsLinksSwipesAndOpensPagesInApp() {
		backend.files.put("/list.xml", LIST);
		backend.files.put("/art.xml", ARTICLE);
		MainActivity activity = open("l", "list.xml");
		View screen = activity.getWindow().getDecorView();
		waitFor(() -> texts(screen).contains("Second"));
		touch(row(screen, "First"));
		waitFor(() -> lastWebView(screen) != null && texts(screen).contains("Article"));
		WebView web = lastWebView(screen);
		// The article is loaded as data with a base URL, not by URL, so the HTML is read from the
		// shadow.
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<h1 class='appc-title'>First</h1>") && html.contains("<p>One <a href="));

		// The link goes straight to the client, as a tap in the page would, and %20 is decoded
		// before the alert shows.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "minevel-act://alert?Hello%20there");
		idle();
		assertEquals("Hello there", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// A leftward swipe on one row, 300 to 60, so 240 px in 60 ms, moves to the next element,
		// Second.
		long t = 1000;
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 200, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 60, 200, 0));
		idle();
		// Read again from the tree, since the last WebView in tree order is the one shown after
		// the swipe.
		WebView next = lastWebView(screen);
		assertTrue(shadowOf(next).getLastLoadDataWithBaseURL().data.contains("<p>Two</p>"));

		String page = backend.url("/page.html");
		// surl opens the given address in the app's own browser, which has Profile, Back, Forward
		// and Reload buttons.
		shadowOf(next).getWebViewClient().shouldOverrideUrlLoading(next, "minevel-act://surl?" + page);
		waitFor(() -> page.equals(shadowOf(lastWebView(screen)).getLastLoadedUrl()));
		assertTrue(texts(screen).containsAll(List.of("Profile", "Back", "Forward", "Reload")));
	}

	@Test
	public void actionLinksRunFromTheAppsServerButNotFromOtherSites() {
		backend.files.put("/art.xml", "<par><cfg><title>Article</title><show>html</show><jquery>no</jquery></cfg><e><content>Hi</content></e></par>");
		WebView web = find(screen(open("w", "art.xml")), WebView.class);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Each action link is judged by the page loaded before it. This page from the app's server
		// lets the next alert through.
		client.shouldOverrideUrlLoading(web, backend.url("/page.html"));
		client.shouldOverrideUrlLoading(web, "minevel-act://alert?From%20our%20server");
		// example.com is not named by art.xml, so the alert after it is refused.
		client.shouldOverrideUrlLoading(web, "http://example.com/page.html");
		client.shouldOverrideUrlLoading(web, "minevel-act://alert?From%20elsewhere");
		backend.files.put("/site.xml", "<par><cfg><title>Site</title></cfg><e><url>http://example.com/start.html</url></e></par>");
		web = find(screen(open("w", "site.xml")), WebView.class);
		// Here example.com is the host of the element's own url, so the same host may now run
		// actions.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/page.html");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "minevel-act://alert?From%20the%20named%20site");
		idle();
		assertEquals(List.of("From our server", "From the named site"), alerts());
	}

	@Test
	public void shareBeforeThePageLoadsOffersTheNetworks() {
		backend.files.put("/page.xml", "<par><cfg><title>Web</title></cfg><e><n>Page</n><url><![CDATA[<p>Hi</p>]]></url></e>"
				+ "<b><p>rn</p><t>Share</t><a>share</a></b></par>");
		MainActivity activity = open("w", "page.xml");
		// There is no wait for the page before the touch: sharing must offer the networks with
		// nothing loaded yet.
		touch(find(screen(activity), "Share"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof SocialShareDialog);
	}

	@Test
	public void pageAndDirectionsRunTogetherLeaveNoLoadingHudShown() {
		// Visit's pag: runs both actions in ag: map.xml opens in the app, and dirl:l: starts a
		// directions activity.
		backend.files.put("/place.xml", "<par><cfg><title>Place</title></cfg><ag><age><a>p:</a><pr>map.xml</pr></age><age><a>dirl:l:</a><pr>45.1::25.2</pr></age></ag>"
				+ "<s><sn>S</sn></s><e><n>Visit</n><a>pag:</a><pr>0</pr></e></par>");
		backend.files.put("/map.xml", "<par><cfg><vt>l</vt><title>Map</title></cfg><s><sn>S</sn></s><e><n>Here</n></e></par>");
		// dirl:l: needs a last known location as its start point.
		shadowOf(MapLocationTest.locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, MapLocationTest.at(44.4, 26.1));
		MainActivity activity = open("l", "place.xml");
		waitFor(() -> texts(screen(activity)).contains("Visit"));
		touch(row(activity, "Visit"));
		waitFor(() -> texts(screen(activity)).contains("Here") && shadowOf(activity).peekNextStartedActivity() != null);
		// Both actions run together, and no loading dialog may be left showing once both are done.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog && d.isShowing());
	}

	@Test
	public void contactActionsHandTheFieldsToSystemApps() {
		// pr fields are split at ::. The letters after the first colon of a name the extra fields
		// that follow: b is a body, t a subject.
		String[][] rows = { { "call:", "123" }, { "sms:", "123" }, { "sms:b:", "123::hi" }, { "e:", "a@b.c" },
				{ "e:t:", "a@b.c::S" }, { "e:t:b:", "a@b.c::S::B" }, { "url:", "http://127.0.0.1/x" }, { "dirl:l:", "45.1::25.2" } };
		StringBuilder xml = new StringBuilder("<par><cfg><title>Contact</title></cfg><s><sn>Us</sn></s>");
		for (String[] r : rows)
			xml.append("<e><n>").append(r[0]).append("</n><a>").append(r[0]).append("</a><pr>").append(r[1]).append("</pr></e>");
		backend.files.put("/contact.xml", xml + "</par>");
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(44.4);
		here.setLongitude(26.1);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// Both providers are set, so whichever one is asked gives 44.4,26.1 as saddr.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		MainActivity activity = open("l", "contact.xml");
		View screen = activity.getWindow().getDecorView();
		waitFor(() -> texts(screen).contains("dirl:l:"));
		List<Intent> started = new ArrayList<>();
		for (String[] r : rows) {
			touch(row(screen, r[0]));
			waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
			// Taking the intent off the queue makes the next wait see only the next row's intent.
			started.add(shadowOf(activity).getNextStartedActivity());
		}
		assertIntent(started.get(0), Intent.ACTION_DIAL, "tel:123");
		assertIntent(started.get(1), Intent.ACTION_SENDTO, "smsto:123");
		assertIntent(started.get(2), Intent.ACTION_SENDTO, "smsto:123");
		assertEquals("hi", started.get(2).getStringExtra("sms_body"));
		// Rows 3 to 5 are the three e: forms, each sent through a chooser. Only e:t: and e:t:b:
		// set a subject, and only e:t:b: sets a body.
		for (int i = 3; i < 6; i++) {
			Intent mail = started.get(i).getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_CHOOSER, started.get(i).getAction());
			assertEquals("message/rfc822", mail.getType());
			assertArrayEquals(new String[] { "a@b.c" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
			assertEquals(i > 3 ? "S" : null, mail.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals(i > 4 ? "B" : null, mail.getStringExtra(Intent.EXTRA_TEXT));
		}
		assertIntent(started.get(6), Intent.ACTION_VIEW, "http://127.0.0.1/x");
		// The last known location becomes saddr, and pr's two fields become daddr.
		assertIntent(started.get(7), Intent.ACTION_VIEW, "http://maps.google.com/maps?saddr=44.4,26.1&daddr=45.1,25.2");

		// With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException
		// for an intent nothing resolves. e: answers that with a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		touch(row(screen, "e:"));
		idle();
		assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
	}

	static void assertIntent(Intent intent, String action, String data) {
		assertEquals(action, intent.getAction());
		assertEquals(data, intent.getDataString());
	}

	/** The list row whose element has name n. */
	@SuppressWarnings("unchecked")
	static View row(View root, String n) {
		// Rows carry their element's map as tag listItem. The search is depth-first and returns
		// the first match, or null.
		Object item = root.getTag(R.id.listItem);
		if (item instanceof Map && n.equals(((Map<String, Object>) item).get("n"))) return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = row(((ViewGroup) root).getChildAt(i), n);
				if (found != null) return found;
			}
		return null;
	}

	static WebView lastWebView(View root) {
		// Later matches replace earlier ones, so the last WebView in tree order wins; null when
		// there is none.
		WebView last = root instanceof WebView ? (WebView) root : null;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				WebView found = lastWebView(((ViewGroup) root).getChildAt(i));
				if (found != null) last = found;
			}
		return last;
	}
}
