// Stand-in for the robotmedia in-app billing library's AbstractBillingObserver: the four callbacks the app implements.
package net.robotmedia.billing.helper;

import android.app.Activity;

import net.robotmedia.billing.BillingRequest;

public abstract class AbstractBillingObserver {

	protected Activity activity;

	public AbstractBillingObserver(Activity activity) {
		this.activity = activity;
	}

	public abstract void onBillingChecked(boolean supported);

	public abstract void onSubscriptionChecked(boolean supported);

	public abstract void onPurchaseStateChangedCustom(String signature, String signedData);

	public abstract void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response);
}
