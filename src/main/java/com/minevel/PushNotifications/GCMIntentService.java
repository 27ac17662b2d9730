/*
 * Receives GCM callbacks for the app. On registration it sends the device ID to the server through
 * the shared action manager. On a message it turns the optional JSON "action" extra into a smart
 * action and posts a system notification. createNotification branches on
 * GlobalSettings.currentView. With a view set, tapping the notification opens the current
 * activity, and a GenericViewController also gets an in-app alert whose OK button runs the smart
 * action. Without a view, the payload and serialized action go into the GlobalSettings shared
 * preferences, where GCMClearNotification erases them if the notification is dismissed.
 */
package com.minevel.PushNotifications;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.minevel.Dolphin.R;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.Main;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ObjectSerializer;
import com.minevel.Utilities.UtilitiesClass;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class GCMIntentService extends GCMBaseIntentService {
	
	/**
	 * GlobalSettings.senderID is read when the service is constructed, so it must already be set
	 * by then.
	 */
	public GCMIntentService() {
        super(GlobalSettings.senderID);
    }
	
	@Override
	protected void onRegistered(Context context, String registrationId) {
		UtilitiesClass.DebugLog("GCM: Registration Receiver called");
		
		// Registration is reported only while a view exists, because the post is sent through the
		// current view; otherwise nothing is recorded, not even the server flag.
		if (GlobalSettings.currentView != null)
		{	
			UtilitiesClass.DebugLog("GCM: Received registration ID = "+registrationId);
			
			// Sets the flag in the GCM library's store that the server has this ID; onUnregistered
			// clears the same flag.
			GCMRegistrar.setRegisteredOnServer(context, true);
			
			HashMap<String, Object> xAction = new HashMap<String, Object>();
			xAction.put("act", "pushid");
			xAction.put("pushid", registrationId);
			GlobalSettings.xActionManager.postXActionWithData(xAction, GlobalSettings.currentView, false);
			
			// Reset the registration intent
			GlobalSettings.registerAPNIntent = null;
		}
		
	}
	
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		UtilitiesClass.DebugLog("GCM: Device unregistered");
		
		if (GCMRegistrar.isRegisteredOnServer(context)) {
            GCMRegistrar.setRegisteredOnServer(context, false);
        }
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		String action = intent.getAction();
		UtilitiesClass.DebugLog("GCM: Message Receiver called");
		// Only GCM RECEIVE intents are handled; any other action produces no notification.
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			
			String payload = intent.getStringExtra("payload");
			UtilitiesClass.DebugLog("C2DM: Received message = " + payload);
			UtilitiesClass.DebugLog("C2DM: Received action = " + intent.getStringExtra("action"));
			
			// The "action" extra is read as a JSON array whose first four elements map by position
			// to keys a, pr, l and lp. For example, ["open","5"] gives a=open and pr=5, and l and
			// lp are left out; elements after the fourth are ignored. Text that does not parse as
			// JSON falls back to a plain notification with no smart action.
			if (intent.getStringExtra("action") != null) {
				try{
					JSONArray mJSONArray= new JSONArray(intent.getStringExtra("action"));
					
					if (mJSONArray.length()>0)
					{
						HashMap<String, Object> dict = new HashMap<String, Object>();
						
						dict.put("a", mJSONArray.getString(0));
						
						if(mJSONArray.length()>1)
							dict.put("pr", mJSONArray.getString(1));
						
						if(mJSONArray.length()>2)
							dict.put("l", mJSONArray.getString(2));
						
						if(mJSONArray.length()>3)
							dict.put("lp", mJSONArray.getString(3));
						
						// ActionManager turns the dictionary into an Action, which
						// createNotification either attaches to the alert's OK button or
						// serializes into preferences.
						ActionManager.Action act = (new ActionManager()).actionFromDictionary(dict);
						this.createNotification(context, payload, act);
					}
					
					
				}
				catch(JSONException e) {
					// send just a notification, we don't have the smart action available then	
					this.createNotification(context, payload, null);
				}
			} else {
				// send just a notification, we don't have the smart action available then	
				this.createNotification(context, payload, null);
			}
		}
	}
	
	@Override
	protected void onError(Context context, String errorId) {
		// Errors are only logged; there is no retry and no notice to the user.
		UtilitiesClass.DebugLog("C2DM: Received errorId = " + errorId);
	}
	
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		UtilitiesClass.DebugLog("C2DM: Received recoverable errorId = " + errorId);
		// The GCM base class decides whether the library retries.
		return super.onRecoverableError(context, errorId);
	}
	
	/**
	 * Posts under the fixed ID R.layout.custom_notification, so each new push replaces the
	 * previous notification instead of stacking. payload serves as both ticker and body text, and
	 * smartAction may be null.
	 */
	public void createNotification(Context context, final String payload, final ActionManager.Action smartAction) {
		
		if (GlobalSettings.currentView != null) {
			final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			int icon = R.drawable.icon;
			long when = System.currentTimeMillis();
			
			final Notification notification = new Notification(icon, payload, when);
			// Auto-cancel removes the notification when it is tapped; dismissing it instead fires
			// the delete intent to GCMClearNotification.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			
			notification.defaults = Notification.DEFAULT_ALL;
			
			Intent intentToFire = new Intent(context, GCMClearNotification.class);
			PendingIntent deleteIntent = PendingIntent.getBroadcast(context, R.layout.custom_notification, intentToFire, 0);
			
			notification.deleteIntent = deleteIntent;
		
			Intent notificationIntent;
			// A tap reopens the activity hosting the current view when it is a
			// GenericViewController, otherwise Main. SINGLE_TOP reuses that activity if it is
			// already on top.
			if (GlobalSettings.currentView instanceof GenericViewController) {
				notificationIntent = new Intent (context, ((GenericViewController) GlobalSettings.currentView).parentActivity.getClass());
			} else {
				notificationIntent = new Intent(context, Main.class);
			}
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context, R.layout.custom_notification, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			SharedPreferences prefs = context.getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE);
			// The title comes from the appName preference, or is empty if that was never stored.
			notification.setLatestEventInfo(context, prefs.getString("appName", ""), payload, contentIntent);
			
			notificationManager.notify(R.layout.custom_notification, notification);
			
			// If application is running show an alert
			if (GlobalSettings.currentView instanceof GenericViewController) {
				((GenericViewController) GlobalSettings.currentView).parentActivity.runOnUiThread(new Runnable() {
					public void run() {
						AlertDialog alert = new AlertDialog.Builder(((GenericViewController) GlobalSettings.currentView).parentActivity).create();
						alert.setMessage(payload);
						alert.setTitle("Notification");
						
						// OK also clears the system notification, so the same push is not shown
						// twice. It then runs the smart action against whatever view is current at
						// click time.
						alert.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								notificationManager.cancel(R.layout.custom_notification);
								GlobalSettings.pushNotificationAlert = null;
								if (smartAction != null) {
									(new ActionManager()).performAction(smartAction, GlobalSettings.currentView);
								}
							}
						});
						
						// Dismissing with back clears the notification and the alert reference but
						// skips the smart action.
						alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								notificationManager.cancel(R.layout.custom_notification);
								GlobalSettings.pushNotificationAlert = null;								
							}
						});
						
						alert.show();
						
						// Kept globally so GCMClearNotification can close this alert when the
						// notification is dismissed from the shade.
						GlobalSettings.pushNotificationAlert = alert;
					}
				});
			}
		} else {
			// If we are not running the application then save in shared preferences the received payload and smart action if any
			final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			int icon = R.drawable.icon;
			long when = System.currentTimeMillis();
			
			final Notification notification = new Notification(icon, payload, when);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			
			notification.defaults = Notification.DEFAULT_ALL;
			
			Intent intentToFire = new Intent(context, GCMClearNotification.class);
			PendingIntent deleteIntent = PendingIntent.getBroadcast(context, R.layout.custom_notification, intentToFire, 0);
			
			notification.deleteIntent = deleteIntent;
			SharedPreferences prefs = context.getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE);
			// The payload is stored even when there is no smart action; commit writes
			// synchronously before the notification is posted.
			prefs.edit().putString("PushNotificationPayload", payload).commit();
			
			if (smartAction != null) {
				try {
					// ObjectSerializer turns the action into a string; on IOException only the
					// payload is kept.
					prefs.edit().putString("PushNotificationSmartAction", ObjectSerializer.serialize(smartAction)).commit();
				} catch (IOException e) {
					
				}
			}
			
			// No activity is known yet, so the package's launcher intent is used.
			Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// A unique action string built from the current time makes each launch intent
			// distinct, so FLAG_UPDATE_CURRENT does not match it with an older pending intent.
			notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
			
			PendingIntent contentIntent = PendingIntent.getActivity(context, R.layout.custom_notification, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			notification.setLatestEventInfo(context, prefs.getString("appName", ""), payload, contentIntent);
			notificationManager.notify(R.layout.custom_notification, notification);
		}
	}

}
