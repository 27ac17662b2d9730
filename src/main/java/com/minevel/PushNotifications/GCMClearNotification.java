/*
 * Runs when a push notification is dismissed: it erases the payload and serialized smart action
 * kept in the GlobalSettings preferences, and closes any in-app push alert still showing, nulling
 * the reference afterwards.
 */
package com.minevel.PushNotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.minevel.Main.GlobalSettings;

public class GCMClearNotification extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = context.getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE);
		prefs.edit().remove("PushNotificationPayload").remove("PushNotificationSmartAction").commit();
		
		if (GlobalSettings.pushNotificationAlert != null) {
			GlobalSettings.pushNotificationAlert.cancel();
			GlobalSettings.pushNotificationAlert = null;
		}
	}

}
