package com.minevel;

import static com.minevel.FormTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minevel.Main.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

public class MapLocationTest extends AppTestCase {
	static final String PAGE = "<par><cfg><vt>l</vt><title>Page</title></cfg><s><sn>S</sn></s><e><n>Inside B</n></e></par>";

	@Test
	public void mapShowsPinsRunsTheirActionAndFollowsTheUser() {
		// Longitudes 25 < 26 < 27 put West, North and East left to right. Latitudes 46 > 45 > 44
		// put North highest and East lowest.
		backend.files.put("/map.xml", "<par><cfg><title>Map</title></cfg>"
				+ "<e><n>West</n><lat>45.0</lat><long>25.0</long></e>"
				+ "<e><n>North</n><lat>46.0</lat><long>26.0</long><a>p:</a><pr>page.xml</pr></e>"
				+ "<e><n>East</n><lat>44.0</lat><long>27.0</long></e></par>");
		backend.files.put("/page.xml", PAGE);
		MainActivity activity = open("m", "map.xml");
		View screen = activity.getWindow().getDecorView();
		// Margins read {0, 0} until the pins exist and are placed, so the wait polls until East's
		// left margin is positive.
		waitFor(() -> margins(screen, "East")[0] > 0);
		FrameLayout map = (FrameLayout) pin(screen, "East").getParent();
		// Three pins and no user marker yet. The fix at 45.5, 26.5 later adds a fourth child.
		assertEquals(3, map.getChildCount());
		assertTrue(margins(screen, "West")[0] < margins(screen, "North")[0] && margins(screen, "North")[0] < margins(screen, "East")[0]);
		assertTrue(margins(screen, "North")[1] < margins(screen, "West")[1] && margins(screen, "West")[1] < margins(screen, "East")[1]);

		ShadowLocationManager locations = shadowOf(locationManager());
		pin(screen, "North").performClick();
		waitFor(() -> texts(screen).contains("Inside B"));
		assertTrue(locations.getLocationUpdateListeners().isEmpty()); // the covered map is paused

		// back on the map, it follows the user's location
		activity.onBackPressed();
		advance(2000); // the popped page's slide-out ends and it stops
		assertFalse(locations.getLocationUpdateListeners().isEmpty());
		locations.simulateLocation(at(45.5, 26.5));
		idle();
		assertEquals(4, map.getChildCount());
	}

	@Test
	public void pushedMapAsksForLocation() {
		backend.files.put("/maps.xml", "<par><cfg><title>Maps</title></cfg><s><sn>S</sn></s><e><n>Beach</n><a>p:</a><pr>beachmap.xml</pr></e></par>");
		backend.files.put("/beachmap.xml", "<par><cfg><vt>m</vt><title>Beach</title></cfg><e><n>Kiosk</n><lat>45.0</lat><long>25.0</long></e></par>");
		MainActivity activity = open("l", "maps.xml");
		waitFor(() -> texts(screen(activity)).contains("Beach"));
		// A map pushed as a page (vt m) starts location updates as soon as it shows.
		touch(row(activity, "Beach"));
		waitFor(() -> pin(screen(activity), "Kiosk") != null);
		assertFalse(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void plSendsTheDeviceLocationAndPushesTheReply() {
		Location here = at(44.4268, 26.1025);
		// With a last known GPS fix, pl: sends that fix right away.
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		assertSent(here, tapNearMe());
	}

	@Test
	public void plWaitsForAFixWhenThereIsNoLastKnownLocation() throws Exception {
		ShadowLocationManager locations = shadowOf(locationManager());
		// With no last known fix, the provider must be enabled so pl: can register for updates.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MainActivity activity = tapNearMe();
		shadowOf(Looper.getMainLooper()).idle(); // runs the action, which waits for a fix in the background
		// Poll up to 200 × 10 ms, about 2 s, for the background listener, since simulateLocation
		// only reaches registered listeners.
		for (int i = 0; i < 200 && locations.getLocationUpdateListeners().isEmpty(); i++) Thread.sleep(10);
		Location here = at(44.43, 26.1);
		locations.simulateLocation(here);
		assertSent(here, activity);
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE);
	}

	/** Opens a list whose row asks for pl: near.xml and taps it. */
	MainActivity tapNearMe() {
		backend.files.put("/places.xml", "<par><cfg><title>Places</title></cfg><s><sn>S</sn></s><e><n>Near me</n><a>pl:</a><pr>near.xml</pr></e></par>");
		backend.files.put("/near.xml", "<par><cfg><vt>l</vt><title>Nearby</title></cfg><s><sn>S</sn></s><e><n>Cafe 100 m</n></e></par>");
		MainActivity activity = open("l", "places.xml");
		waitFor(() -> texts(screen(activity)).contains("Near me"));
		tap(row(activity, "Near me"));
		return activity;
	}

	/** The reply is pushed, and the request carried here's latitude and longitude. */
	void assertSent(Location here, MainActivity activity) {
		waitFor(() -> texts(screen(activity)).contains("Cafe 100 m"));
		// posts lines up with requests, so the POST's index in requests picks its form fields.
		Map<String, String> sent = backend.posts.get(backend.requests.indexOf("POST /near.xml"));
		// Delta 0: the coordinates must arrive exactly as the fix gave them.
		assertEquals(here.getLatitude(), Double.parseDouble(sent.get("lat")), 0);
		assertEquals(here.getLongitude(), Double.parseDouble(sent.get("long")), 0);
	}

	static Location at(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		return l;
	}

	static View pin(View screen, String name) {
		return find(screen, p -> p instanceof TextView && ((TextView) p).getText().toString().equals(name));
	}

	static int[] margins(View screen, String name) {
		View v = pin(screen, name);
		// {0, 0} for a pin not yet shown lets waits poll before the map is built.
		if (v == null) return new int[] {0, 0};
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
		return new int[] {lp.leftMargin, lp.topMargin};
	}
}
