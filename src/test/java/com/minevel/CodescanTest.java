package com.minevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;

import com.minevel.Main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 9: scan a QR code and act on it. */
public class CodescanTest extends AppTestCase {
	/** The device's contacts provider: records what is inserted. */
	public static class Contacts extends ContentProvider {
		static final List<ContentValues> rows = new ArrayList<>();
		@Override public boolean onCreate() { return true; }
		@Override public Uri insert(Uri uri, ContentValues values) { rows.add(values); return ContentUris.withAppendedId(uri, rows.size()); }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	MainActivity activity;
	View screen;

	@Before
	public void openList() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.camera", true);
		backend.files.put("/list.xml", "<par><cfg><title>Home</title></cfg><s><sn>Tools</sn></s>"
				+ "<e><n>Scan</n><a>p:</a><pr>scan.xml</pr></e><e><n>Look</n><a>p:</a><pr>look.xml</pr></e></par>");
		backend.files.put("/scan.xml", "<par><cfg><vt>cs</vt><title>Scanner</title><as>yes</as></cfg></par>");
		backend.files.put("/look.xml", "<par><cfg><vt>cs</vt><title>Look</title><ap>no</ap></cfg></par>");
		activity = open("l", "list.xml");
		screen = activity.getWindow().getDecorView();
		waitFor(() -> texts(screen).contains("Scan"));
		while (shadowOf(activity).getNextStartedActivityForResult() != null) ; // Main's start of MainActivity
	}

	/** Opens the auto-starting scan view from the list and hands the scanner's answer back as Android would. */
	void scan(String text) {
		touch(WebViewTest.row(screen, "Scan"));
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scanner.intent.getAction());
		assertEquals("QR_CODE_MODE", scanner.intent.getStringExtra("SCAN_MODE"));
		assertEquals(120, scanner.requestCode);
		shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
		idle();
		assertTrue(texts(screen).contains("Home"));
	}

	@Test
	public void scannedCodesActThenTheViewPops() {
		Contacts.rows.clear();
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		scan("MECARD:N:Doe,John;TEL:5551234;EMAIL:john@doe.example;;");
		assertEquals("Contact added", ShadowToast.getTextOfLatestToast());
		assertTrue(Contacts.rows.stream().anyMatch(v -> "John Doe".equals(v.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME))));
		assertTrue(Contacts.rows.stream().anyMatch(v -> "5551234".equals(v.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER))));

		scan("tel:5550000");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550000", dial.getDataString());

		scan("minevel-act://alert?Scanned%20it");
		assertEquals("Scanned it", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void cancelledScanDoesNothingAndTheViewStays() {
		touch(WebViewTest.row(screen, "Look"));
		waitFor(() -> texts(screen).contains("Look") && !texts(screen).contains("Scan"));
		assertNull(shadowOf(activity).peekNextStartedActivityForResult());
		WebView page = WebViewTest.lastWebView(screen);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "minevel-act://startListening");
		idle();
		IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_CANCELED, null);
		idle();
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; )
			assertEquals(scanner.intent, next);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(texts(screen).contains("Look"));
		assertFalse(texts(screen).contains("Scan"));
	}

	@Test
	public void actionLinksOnAnotherSitesPageRunNothing() {
		touch(WebViewTest.row(screen, "Look"));
		waitFor(() -> texts(screen).contains("Look") && !texts(screen).contains("Scan"));
		WebView page = WebViewTest.lastWebView(screen);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://example.com/page.html");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "minevel-act://startListening");
		idle();
		assertNull(shadowOf(activity).peekNextStartedActivityForResult());
	}
}
