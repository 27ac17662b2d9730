/*
 * Reschedules every stored "appc_notifs" entry with the alarm service, so AlarmReceiver fires at
 * each entry's fireDate; local reminders are not read here.
 */
package com.minevel.LocalPushNotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minevel.LocalContentSources.LCSNotifications;
import com.minevel.Utilities.ObjectSerializer;
import com.minevel.Utilities.UtilitiesClass;

import java.io.IOException;
import java.util.ArrayList;

public class AlarmSetter extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			ArrayList<LCSNotifications.LocalNotification> elements = (ArrayList<LCSNotifications.LocalNotification>) ObjectSerializer.deserialize(context.getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE).getString("appc_notifs", null));
			if (elements != null) {
				for (LCSNotifications.LocalNotification aNotif : elements) {
					Intent newIntent = new Intent(context, AlarmReceiver.class);
					newIntent.putExtra("alarm_message", aNotif.alertBody);
					newIntent.putExtra("uid", aNotif.uid);

					// The uid parsed as an int ("42" gives 42) is the request code, so each uid
					// gets its own alarm, and a later run with FLAG_UPDATE_CURRENT replaces that
					// alarm instead of adding a second one.
					PendingIntent sender = PendingIntent.getBroadcast(context, Integer.parseInt(aNotif.uid), newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					// RTC_WAKEUP takes wall-clock epoch milliseconds and wakes the device; a time
					// already past fires at once.
					am.set(AlarmManager.RTC_WAKEUP, aNotif.fireDate, sender);
				}
			}
		} catch (IOException e) {
			UtilitiesClass.DebugLog("Notifications Parsed Elements Error: " + e.getMessage());
		}
	}

}
