package com.minevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.UtilitiesClass;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import kankan.wheel.widget.WheelView;
import org.jraf.android.backport.switchwidget.Switch;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class FormTest extends AppTestCase {
	/**
	 * Name is required. Send and Send here both post to submit.xml, through pv: and plv:
	 * respectively.
	 */
	static final String FORM = "<par><cfg><vt>fr</vt><title>Sign up</title><gid>signup</gid></cfg>"
			+ "<e><type>tf</type><key>name</key><title>Name</title><req>yes</req></e>"
			+ "<e><type>p</type><key>size</key><title>Size</title><titles>Small::Large</titles><values>s::l</values></e>"
			+ "<e><type>dp</type><key>day</key><title>Day</title></e>"
			+ "<e><type>ts</type><key>news</key><title>News</title><dv>0</dv></e>"
			+ "<e><type>b</type><title>Send</title><a>pv:</a><pr>submit.xml</pr></e>"
			+ "<e><type>b</type><title>Send here</title><a>plv:</a><pr>submit.xml</pr></e></par>";
	static final String REPLY = "<par><cfg><vt>l</vt><title>Thanks</title></cfg><s><sn>Result</sn></s><e><n>Saved 42</n></e></par>";
	/**
	 * These are fields the app adds to every post. They are removed before comparing, so only the
	 * form's own values remain.
	 */
	static final Set<String> COMMON = new HashSet<>(Arrays.asList("appId", "ver", "udid", "timestamp", "timezone", "platform", "locale", "device", "os", "udata"));

	@Test
	public void filledFormIsPostedAndTheReplyShown() {
		MainActivity activity = openForm(FORM);
		((EditText) find(row(activity, "Name"), v -> v instanceof EditText)).setText("Ann");

		// The picker dialog's wheel index 1 is the second title, Large, which is posted as its
		// value l.
		tap(row(activity, "Size"));
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.first)).setCurrentItem(1);
		picker.findViewById(R.id.selectButton).performClick();
		idle();
		assertTrue(texts(row(activity, "Size")).contains("Large"));

		tap(row(activity, "Day"));
		Dialog date = ShadowDialog.getLatestDialog();
		((DatePicker) find(date.getWindow().getDecorView(), v -> v instanceof DatePicker)).updateDate(2030, 0, 15);
		find(date.getWindow().getDecorView(), v -> v instanceof Button && ((Button) v).getText().toString().equals("OK")).performClick();
		idle();

		// The switch starts at its dv of 0, and turning it on posts "1".
		find(row(activity, "News"), v -> v instanceof Switch).performClick();
		tap(row(activity, "Send"));
		View screen = activity.getWindow().getDecorView();
		waitFor(() -> texts(screen).contains("Saved 42"));

		assertTrue(backend.requests.contains("POST /submit.xml"));
		Map<String, String> sent = backend.posts.get(backend.requests.indexOf("POST /submit.xml"));
		// keySet() is a view of the map, so removeAll drops those entries from the map itself.
		sent.keySet().removeAll(COMMON);
		assertEquals(Map.of("name", "Ann", "size", "l", "day", "Jan 15, 2030", "news", "1"), sent);
	}

	@Test
	public void emptyRequiredFieldStopsTheSubmit() {
		MainActivity activity = openForm(FORM);
		// Name is still empty here, so validation must stop the submit before any request is made.
		tap(row(activity, "Send here"));
		idle();
		assertEquals("Please enter all required data!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(backend.requests.contains("POST /submit.xml"));

		// filled in, plv: (push with location) validates and posts
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// A last known GPS location is set before the second try, which sends with location.
		shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		((EditText) find(row(activity, "Name"), v -> v instanceof EditText)).setText("Ann");
		tap(row(activity, "Send here"));
		View screen = activity.getWindow().getDecorView();
		waitFor(() -> texts(screen).contains("Saved 42"));
		assertEquals("Ann", backend.posts.get(backend.requests.indexOf("POST /submit.xml")).get("name"));
	}

	@Test
	public void galleryImageIsStoredAndShown() throws Exception {
		MainActivity activity = openForm("<par><cfg><vt>fr</vt><gid>photo</gid></cfg><e><type>i</type><key>pic</key><title>Photo</title></e></par>");
		pickImage(activity, "Photo");

		// The picked image is written to the files directory under its key. The stored form value
		// becomes the literal marker &A-IMG&, not the image data.
		assertTrue(new File(activity.getFilesDir(), "pic").length() > 0);
		assertEquals("&A-IMG&", UtilitiesClass.getDataFromGID("photo", "pic", ""));
		ImageView shown = (ImageView) find(row(activity, "Photo"), v -> v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable);
		assertNotNull(shown);
	}

	@Test
	public void fieldsAfterAnImageArePostedBeforeTheClosingBoundary() throws Exception {
		AtomicReference<String> body = new AtomicReference<>();
		backend.server.createContext("/send.xml", exchange -> {
			// ISO-8859-1 maps each byte to exactly one char, so the binary image part cannot break
			// the decode or shift the search below.
			body.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
			byte[] reply = REPLY.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		// the request iterates the img field before name
		MainActivity activity = openForm("<par><cfg><vt>fr</vt><gid>photo</gid></cfg><e><type>i</type><key>img</key><title>Photo</title></e>"
				+ "<e><type>tf</type><key>name</key><title>Name</title></e><e><type>b</type><title>Send</title><a>pv:</a><pr>send.xml</pr></e></par>");
		pickImage(activity, "Photo");
		((EditText) find(row(activity, "Name"), v -> v instanceof EditText)).setText("Ann");
		tap(row(activity, "Send"));
		waitFor(() -> texts(screen(activity)).contains("Saved 42"));
		// Only the text before the closing boundary is searched. A field written after
		// --boundary-- would not be found.
		String read = body.get().substring(0, body.get().indexOf("--" + GlobalSettings.boundary + "--"));
		// The image part comes first, and the name part must still follow it before the close.
		assertTrue(read, read.contains("name=\"img\"; filename=\"img.jpg\"") && read.contains("name=\"name\"\r\n\r\nAnn\r\n"));
	}

	@Test
	public void formWithoutFieldsOpensAndKeepsOneHeaderOnRefresh() {
		backend.files.put("/later.xml", "<par><cfg><vt>fr</vt><title>Soon</title><tht>Fields come later</tht></cfg>"
				+ "<b><p>rn</p><t>Reload</t><a>refresh</a></b></par>");
		MainActivity activity = open("fr", "later.xml");
		touch(find(screen(activity), "Reload"));
		// Waits for the second fetch of later.xml. The count then checks that the refresh did not
		// duplicate the header text.
		waitFor(() -> backend.requests.stream().filter("GET /later.xml"::equals).count() == 2);
		assertEquals(1, texts(screen(activity)).stream().filter("Fields come later"::equals).count());
	}

	/** Picks an 8x8 image from the gallery for the image row titled title. */
	static void pickImage(MainActivity activity, String title) throws Exception {
		tap(row(activity, title));
		Dialog picker = ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.loadImage).performClick();
		// Robolectric records the started-for-result intent instead of opening a gallery.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		File image = new File(activity.getCacheDir(), "g.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			// An 8x8 PNG is a real image that the app can decode from the path the cursor returns.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri uri = Uri.parse("content://gallery.test/images/7");
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] {{image.getPath()}});
		// The content resolver returns this cursor for uri, and its DATA column points at the PNG
		// file.
		shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
	}

	@Test
	public void galleryPickWhoseProviderFindsNoRowStoresNothing() {
		MainActivity activity = openForm("<par><cfg><vt>fr</vt><gid>photo</gid></cfg><e><type>i</type><key>pic</key><title>Photo</title></e></par>");
		tap(row(activity, "Photo"));
		ShadowDialog.getLatestDialog().findViewById(R.id.loadImage).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		Uri uri = Uri.parse("content://gallery.test/images/8");
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		// An empty cursor has no row, so no path can be read. Nothing may be stored, and the form
		// value stays empty.
		cursor.setResults(new Object[0][]);
		shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		idle();

		assertFalse(new File(activity.getFilesDir(), "pic").exists());
		assertEquals("", UtilitiesClass.getDataFromGID("photo", "pic", ""));
	}

	@Test
	public void secureFieldWithoutAutocorrectStaysMasked() {
		MainActivity activity = openForm("<par><cfg><vt>fr</vt><gid>login</gid></cfg><e><type>tf</type><key>pin</key><title>PIN</title><sec>1</sec><act>no</act></e></par>");
		EditText pin = (EditText) find(row(activity, "PIN"), v -> v instanceof EditText);
		assertTrue(pin.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	MainActivity openForm(String xml) {
		backend.files.put("/form.xml", xml);
		backend.files.put("/submit.xml", REPLY);
		MainActivity activity = open("fr", "form.xml");
		// The form XML loads asynchronously, so this waits until the ListView has rows before any
		// lookup.
		waitFor(() -> find(activity.getWindow().getDecorView(), v -> v instanceof ListView && ((ListView) v).getChildCount() > 0) != null);
		return activity;
	}

	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP at point 1,1 with the same time make a tap inside the view.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
