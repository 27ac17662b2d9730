/*
 * Routes GCM library broadcasts to this package's GCMIntentService, which handles registration and
 * messages.
 */
package com.minevel.PushNotifications;

import android.content.Context;

public class GCMBroadcastReceiver extends com.google.android.gcm.GCMBroadcastReceiver {
	
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "com.minevel.PushNotifications.GCMIntentService";
	}
}
