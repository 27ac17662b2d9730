/*
 * Handles a fired alarm. It posts a status-bar notification that reopens Main and then, depending
 * on whether a view is on screen, either shows a dialog over it or starts AlarmManagerAlert. It
 * then removes the fired entry from its stored list. A wake lock is held from the start of
 * onReceive to its end, so the device stays awake while this runs. The list is chosen by uid: the
 * local reminders id selects "appc_localreminders", and any other uid selects "appc_notifs".
 */
package com.minevel.LocalPushNotifications;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.minevel.Dolphin.R;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.LocalContentSources.LCSNotifications;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.Main;
import com.minevel.Utilities.ObjectSerializer;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Utilities.WakeLocker;
import com.minevel.Views.AlarmManagerAlert;

import java.io.IOException;
import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final NotificationManager notificationManager;

		Bundle bundle = intent.getExtras();
		// AlarmSetter sets these extras: the notification body and its uid string.
		final String message = bundle.getString("alarm_message");
		final String uid = bundle.getString("uid");

		WakeLocker.acquire(context);

		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A non-null currentView means the app is showing a screen, so the alert can be a dialog
		// on that screen's activity.
		if (GlobalSettings.currentView != null) {
			Notification notification = new Notification(R.drawable.icon, message, System.currentTimeMillis());
			// Auto-cancel removes the notification once it is tapped; DEFAULT_ALL adds the default
			// sound, vibration and lights.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_ALL;

			Intent newIntent = new Intent(context, Main.class);
			newIntent.setAction(Intent.ACTION_MAIN);
			newIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			// FLAG_UPDATE_CURRENT reuses the pending intent with request code 112 and refreshes
			// its data.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 112, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(context, context.getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE).getString("appName", ""), message, contentIntent);
			// Every alarm uses notification id 112, so a new one replaces any that is still shown.
			notificationManager.notify(112, notification);

			AlertDialog alertDialog = new AlertDialog.Builder(((GenericViewController) GlobalSettings.currentView).parentActivity).create();
			alertDialog.setMessage(message);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Dismissing the dialog also clears the status-bar notification.
					notificationManager.cancel(112);
				}
			});
			alertDialog.show();
		} else {
			Notification notification = new Notification(R.drawable.icon, message, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_ALL;

			Intent newIntent = new Intent(context, Main.class);
			newIntent.setAction(Intent.ACTION_MAIN);
			newIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			PendingIntent contentIntent = PendingIntent.getActivity(context, 112, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(context, context.getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE).getString("appName", ""), message, contentIntent);
			notificationManager.notify(112, notification);

			Intent startAlert = new Intent(context, AlarmManagerAlert.class);
			startAlert.putExtra("alarm_message", message);
			// NEW_TASK is required to start an activity from a receiver's context.
			startAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(startAlert);
		}

		String kindOf;
		// R.id.localreminders is compared in its decimal string form.
		if (uid.equals(R.id.localreminders+"")) {
			kindOf = "appc_localreminders";
		} else {
			kindOf = "appc_notifs";
		}

		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE);
			ArrayList<LCSNotifications.LocalNotification> elements = (ArrayList<LCSNotifications.LocalNotification>) ObjectSerializer
					.deserialize(sharedPreferences.getString(kindOf, null));
			if (elements != null) {
				for (LCSNotifications.LocalNotification aNotif : elements) {
					if (aNotif.uid.equals(uid)) {
						// Breaking right after the removal ends the for-each loop before the
						// changed list is iterated again, which would throw
						// ConcurrentModificationException.
						elements.remove(aNotif);

						// Only persist when a notification was actually removed
						try {
							sharedPreferences.edit().putString(kindOf, ObjectSerializer.serialize(elements)).commit();
						} catch (IOException e) {
						}
						break;
					}
				}
			}
		} catch (IOException e) {
			UtilitiesClass.DebugLog("Notifications Parsed Elements Error: " + e.getMessage());
		}

		// This pairs with the acquire at the top and runs after both branches and the list update.
		WakeLocker.release();
	}
}
