// Stand-in for the robotmedia in-app billing library's BillingController: no Google Play; always unpaid / unsupported unless a test says otherwise.
package net.robotmedia.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.helper.AbstractBillingObserver;

public class BillingController {

	public interface IConfiguration {
		byte[] getObfuscationSalt();
		String getPublicKey();
	}

	private static boolean debug;
	private static IConfiguration configuration;
	private static final List<AbstractBillingObserver> observers = new ArrayList<AbstractBillingObserver>();

	private static boolean billingSupported;
	private static boolean subscriptionSupported;
	private static BillingRequest.ResponseCode purchaseAnswer = BillingRequest.ResponseCode.RESULT_BILLING_UNAVAILABLE;

	private BillingController() {
	}

	// ---- test hooks ----

	/** Test hook: the answers the checks and purchase requests give from now on. */
	public static synchronized void setTestAnswers(boolean billing, boolean subscription, BillingRequest.ResponseCode purchase) {
		billingSupported = billing;
		subscriptionSupported = subscription;
		purchaseAnswer = purchase;
	}

	/** Test hook: tells every observer that a purchase changed state. */
	public static void testPurchaseStateChanged(String signature, String signedData) {
		for (AbstractBillingObserver o : observersCopy()) {
			o.onPurchaseStateChangedCustom(signature, signedData);
		}
	}

	/** Test hook: back to unpaid / unsupported, no observers, no configuration. */
	public static synchronized void resetForTest() {
		billingSupported = false;
		subscriptionSupported = false;
		purchaseAnswer = BillingRequest.ResponseCode.RESULT_BILLING_UNAVAILABLE;
		observers.clear();
		configuration = null;
		debug = false;
	}

	// ---- library members ----

	public static synchronized void setDebug(boolean value) {
		debug = value;
	}

	public static synchronized void setConfiguration(IConfiguration config) {
		configuration = config;
	}

	public static synchronized void registerObserver(AbstractBillingObserver observer) {
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public static synchronized void unregisterObserver(AbstractBillingObserver observer) {
		observers.remove(observer);
	}

	public static void checkBillingSupported(Context context) {
		boolean supported;
		synchronized (BillingController.class) {
			supported = billingSupported;
		}
		for (AbstractBillingObserver o : observersCopy()) {
			o.onBillingChecked(supported);
		}
	}

	public static void checkSubscriptionSupported(Context context) {
		boolean supported;
		synchronized (BillingController.class) {
			supported = subscriptionSupported;
		}
		for (AbstractBillingObserver o : observersCopy()) {
			o.onSubscriptionChecked(supported);
		}
	}

	public static void requestPurchase(Context context, String itemId, boolean confirm, boolean subscription) {
		BillingRequest.ResponseCode answer;
		synchronized (BillingController.class) {
			answer = purchaseAnswer;
		}
		for (AbstractBillingObserver o : observersCopy()) {
			o.onRequestPurchaseResponse(itemId, answer);
		}
	}

	public static void restoreTransactions(Context context) {
	}

	public static void confirmPurchases(Context context) {
	}

	private static synchronized List<AbstractBillingObserver> observersCopy() {
		return new ArrayList<AbstractBillingObserver>(observers);
	}
}
