package com.minevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.minevel.Dolphin.R;
import com.minevel.Main.MainActivity;
import com.minevel.Views.StoreWindow;

import java.util.Collections;
import java.util.Map;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PurchaseTest extends AppTestCase {
	private MainActivity view(String buttons) {
		// The prod row shows only while pro1 is active and the nprod row only while it isn't.
		// Before any purchase, only "Ads" is visible.
		backend.files.put("/shop.xml", "<par><cfg><title>Shop</title></cfg>" + buttons
				+ "<s><sn>S</sn></s><e><n>Extra</n><prod>pro1</prod></e><e><n>Ads</n><nprod>pro1</nprod></e></par>");
		MainActivity activity = open("l", "shop.xml");
		// Waits until startup has reported installdone before the test starts acting.
		waitFor(() -> backend.xaction("installdone") != null);
		return activity;
	}

	/** How often an alert (not the loading HUD) with that message has been shown. */
	private static int alerts(String message) {
		return Collections.frequency(alerts(), message);
	}

	private int count(String act) {
		synchronized (backend) {
			return (int) backend.posts.stream().filter(p -> act.equals(p.get("act"))).count();
		}
	}

	@Test
	public void lockedActionRunsOnlyAfterPurchaseIsActivated() {
		// Starts from a fresh BillingController so a purchase from another test doesn't carry
		// over.
		BillingController.resetForTest();
		BillingController.setTestAnswers(true, false, BillingRequest.ResponseCode.RESULT_OK);
		MainActivity activity = view("<b><p>rn</p><t>Pro</t><a>alert:</a><pr>Pro content</pr><aprod>pro1</aprod><proda>alert:</proda><prodpr>Locked</prodpr></b>"
				+ "<b><p>rn</p><t>Lock</t><a>deactivateProduct:</a><pr>pro1</pr></b>");
		View screen = activity.getWindow().getDecorView();
		assertTrue(texts(screen).contains("Ads"));
		assertFalse(texts(screen).contains("Extra"));
		// Served at /x, this reply opens a StoreWindow titled "Pro pack".
		String store = "<par><as><a>sswt:i:d:t:</a><pr>Pro pack::star.png::Unlock all::1</pr></as></par>";
		backend.files.put("/x", store);
		touch(screen, "Pro");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof StoreWindow);
		assertEquals("pro1", backend.xaction("getproduct").get("product"));
		Dialog window = ShadowDialog.getLatestDialog();
		assertTrue(texts(window.getWindow().getDecorView()).contains("Pro pack"));
		// While pro1 is locked, the tap runs proda/prodpr instead of a/pr and asks getproduct for
		// pro1.
		assertEquals(0, alerts("Pro content"));
		assertEquals(1, alerts("Locked"));

		window.findViewById(R.id.BuyButton).performClick();
		// After the purchase, the reply activates pro1, and the held action then runs once.
		backend.files.put("/x", "<par><as><a>activateProduct:uses:until:receipt:</a><pr>pro1::2::2099-01-01::r</pr></as></par>");
		BillingController.testPurchaseStateChanged("sig", "signed");
		waitFor(() -> alerts("Pro content") == 1);
		// checkreceipt carries the signature and signed data passed to the purchase callback.
		Map<String, String> receipt = backend.xaction("checkreceipt");
		assertEquals("pro1", receipt.get("product"));
		assertEquals("sig", receipt.get("signature"));
		assertEquals("signed", receipt.get("signedData"));

		backend.files.put("/x", store);
		touch(screen, "Lock");
		touch(screen, "Pro");
		// After deactivateProduct, a tap fetches the product again and opens a new StoreWindow,
		// and the action doesn't run a second time.
		waitFor(() -> count("getproduct") == 2 && ShadowDialog.getLatestDialog() != window && ShadowDialog.getLatestDialog() instanceof StoreWindow);
		assertEquals(1, alerts("Pro content"));
	}

	@Test
	public void storedKeyUnlocksAction() {
		// Gold runs its a only when the stored key level equals gold, and otherwise runs rsa. Save
		// stores gold under level.
		MainActivity activity = view("<b><p>rn</p><t>Gold</t><a>alert:</a><pr>Gold content</pr><rsk>level</rsk><rsv>gold</rsv><rsa>alert:</rsa><rspr>Need gold</rspr></b>"
				+ "<b><p>rn</p><t>Save</t><a>ss:k:</a><pr>gold::level</pr></b>");
		View screen = activity.getWindow().getDecorView();
		touch(screen, "Gold");
		waitFor(() -> alerts("Need gold") == 1);
		assertEquals(0, alerts("Gold content"));
		touch(screen, "Save");
		touch(screen, "Gold");
		waitFor(() -> alerts("Gold content") == 1);
	}
}
