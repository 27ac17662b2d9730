package com.minevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;

import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ObjectSerializer;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 14: favourites and cart, from a list to the favourites view and the backend. */
public class FavouritesTest extends AppTestCase {
	/**
	 * This row is appended to every shop page and closes the par element. Tapping it opens
	 * favs.xml through p:.
	 */
	private static final String OPEN = "<e><n>Open</n><a>p:</a><pr>favs.xml</pr></e></par>";

	private static View touch(MainActivity a, String text, boolean up) {
		// The row is looked up in GlobalSettings.currentView, so the touch reaches the screen now
		// on top and not a screen kept behind it.
		View screen = ((View) GlobalSettings.currentView);
		waitFor(() -> listItem(screen, text) != null);
		View r = listItem(screen, text);
		// Dialogs are cleared so that alertMessage() reports only what this touch raises.
		ShadowAlertDialog.reset();
		r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Without the UP the finger stays down, which lets longPress wait for the delete prompt.
		if (up) r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		return r;
	}

	private static void longPress(MainActivity a, String text, int button) {
		View r = touch(a, text, false);
		waitFor(() -> alertMessage() != null);
		assertEquals("Delete entry?", alertMessage());
		// The dialog is answered while the finger is still down, and the release comes afterwards.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	@Test
	public void addsFromListListsThroughTemplateAndDeletesOnlyWhenConfirmed() {
		backend.files.put("/shop.xml", "<par><cfg><title>Shop</title></cfg><s><sn>Items</sn></s>"
				+ "<e><n>Apple</n><d>Red</d><itm>1</itm><a>favel</a></e><e><n>Pear</n><a>p:</a><pr>pear.xml</pr></e>" + OPEN);
		backend.files.put("/pear.xml", "<par><cfg><vt>w</vt><title>Pear</title><show>html</show><jquery>no</jquery></cfg>"
				+ "<e><d>Green</d><itm>2</itm><content>About pears</content></e><b><p>rn</p><t>Star</t><a>fav</a></b></par>");
		backend.files.put("/favs.xml", "<par><cfg><vt>fv</vt><title>Saved</title><lcst>favs</lcst></cfg>"
				+ "<et><n>[n] ([d])</n></et></par>");
		MainActivity a = open("l", "shop.xml");
		touch(a, "Apple", true);
		assertEquals("Item added to favorites!", alertMessage());
		touch(a, "Pear", true);
		touch(a, "Star", true);
		assertEquals("Item added to favorites!", alertMessage());
		// A second Star on the same item reports a duplicate and adds no second entry.
		touch(a, "Star", true);
		assertEquals("Item already in your favorites list!", alertMessage());
		a.onBackPressed();
		touch(a, "Open", true);
		View screen = a.getWindow().getDecorView();
		waitFor(() -> texts(screen).contains("Pear (Green)"));
		assertTrue(texts(screen).contains("Apple (Red)"));

		// Negative leaves the entry in place; the entry goes only after the positive answer.
		longPress(a, "Apple (Red)", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(texts(screen).contains("Apple (Red)"));
		longPress(a, "Apple (Red)", DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> !texts(screen).contains("Apple (Red)"));
		assertTrue(texts(screen).contains("Pear (Green)"));
	}

	@Test
	public void touchCancelledByScrollingAsksNoDelete() throws Exception {
		backend.files.put("/shop.xml", "<par><cfg><title>Shop</title></cfg><s><sn>Items</sn></s><e><n>Apple</n><itm>1</itm><a>favel</a></e>" + OPEN);
		backend.files.put("/favs.xml", "<par><cfg><vt>fv</vt><title>Saved</title><lcst>favs</lcst></cfg><et><n>[n]</n></et></par>");
		MainActivity a = open("l", "shop.xml");
		touch(a, "Apple", true);
		touch(a, "Open", true);
		View r = touch(a, "Apple", false);
		// CANCEL ends the touch the way a scroll does.
		r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		// The 700 ms wait gives any long-press prompt still pending time to appear, so a null
		// message means none was scheduled.
		Thread.sleep(700);
		idle();
		assertEquals(null, alertMessage());
	}

	@Test
	public void cartRaisesQuantityListsItAndIsSentToTheServer() {
		backend.files.put("/shop.xml", "<par><cfg><title>Shop</title></cfg><s><sn>Items</sn></s>"
				+ "<e><n>Apple</n><itm>1</itm><qt>1</qt><a>favel:c:k:t:a:t:i:</a><pr>0::cart::k::t::0::0::1</pr></e>"
				+ "<e><n>Send</n><a>sendfav:</a><pr>order.xml::cart</pr></e>" + OPEN);
		backend.files.put("/favs.xml", "<par><cfg><vt>fv</vt><title>Cart</title><lcst>favs</lcst><lcspr>cart</lcspr></cfg>"
				+ "<et><n>[n] x[qt]</n></et></par>");
		backend.files.put("/order.xml", "<par><la><a>alert:</a><pr>Order sent</pr></la></par>");
		MainActivity a = open("l", "shop.xml");
		touch(a, "Apple", true);
		// The second tap on Apple raises its quantity to 2; it does not add another entry, as the
		// posted cart and the "Apple x2" row confirm.
		touch(a, "Apple", true);
		touch(a, "Send", true);
		waitFor(() -> "Order sent".equals(alertMessage()));
		// posts is indexed in step with requests, so the request's position finds its form fields.
		int i = backend.requests.indexOf("POST /order.xml");
		assertTrue(backend.requests.toString(), i >= 0);
		String cart = backend.posts.get(i).get("cart");
		assertTrue(cart, cart.contains("\"n\":\"Apple\"") && cart.contains("\"qt\":\"2\""));
		touch(a, "Open", true);
		View screen = a.getWindow().getDecorView();
		waitFor(() -> texts(screen).contains("Apple x2"));
	}

	@Test
	public void deleteUnderACategoryHeaderRemovesThePressedEntryOfThatCategory() throws Exception {
		backend.files.put("/shop.xml", "<par><cfg><title>Shop</title></cfg><s><sn>Items</sn></s>"
				+ "<e><n>Olive oil</n><itm>1</itm><qt>1</qt><a>favel:c:</a><pr>0::basket</pr></e><e><n>Sea salt</n><itm>2</itm><qt>4</qt><a>favel:c:</a><pr>1::basket</pr></e>" + OPEN);
		backend.files.put("/favs.xml", "<par><cfg><vt>fv</vt><title>Basket</title><lcst>favs</lcst><lcspr>basket</lcspr></cfg>"
				+ "<et><type>catheader_basket</type><n>In your basket</n></et><et><n>[n] x[qt]</n></et></par>");
		MainActivity a = open("l", "shop.xml");
		touch(a, "Olive oil", true);
		touch(a, "Sea salt", true);
		touch(a, "Open", true);
		View screen = a.getWindow().getDecorView();
		waitFor(() -> texts(screen).contains("Sea salt x4"));
		assertTrue(texts(screen).contains("In your basket"));
		// The category header takes the first row, so the pressed row's list position is one past
		// Olive oil's index in the basket.
		longPress(a, "Olive oil x1", DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> !texts(screen).contains("Olive oil x1"));
		assertTrue(texts(screen).contains("Sea salt x4"));
		// The basket is stored in shared preferences as a serialised list under the key asserted
		// here. The list must keep only Sea salt.
		List<HashMap<String, Object>> basket = (List<HashMap<String, Object>>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString("appc_favsbasket", null));
		assertEquals(1, basket.size());
		assertEquals("Sea salt", basket.get(0).get("n"));
	}
}
