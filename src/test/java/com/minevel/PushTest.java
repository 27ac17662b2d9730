package com.minevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.PushNotifications.GCMIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 16: push opt-in, GCM registration, messages shown as notification and alert. */
public class PushTest extends AppTestCase {
	/**
	 * Shared by every helper here, so broadcasts, started services and notifications all go
	 * through one application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the app as with main.xml's apn=yes, on the test's backend. */
	private void startWithApn() {
		Intent intent = startMain();
		// Set after startMain and before the activity is built, so the activity starts with push
		// enabled and posts to this test's backend.
		GlobalSettings.apn = true;
		GlobalSettings.xUrl = backend.url("/x");
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle();
	}

	/** GCM's part: the intent reaches the app's receiver, which starts the app's service. */
	private void gcmDelivers(Intent intent) {
		// Limiting the broadcast to this package means only the app's own receiver gets it.
		app.sendBroadcast(intent.setPackage(app.getPackageName()));
		idle();
		// The receiver's service start is only recorded, so it is built and its onHandleIntent run
		// here with the same intent.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, service).create().get().onHandleIntent(service);
		idle();
	}

	/** The shown alert with that message, or null. */
	private static AlertDialog alert(String message) {
		// Shown dialogs include ones already dismissed, hence the isShowing check; String.valueOf
		// keeps a null message from throwing.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				return (AlertDialog) d;
		return null;
	}

	private Intent message() {
		// The payload is the text shown; the action is a JSON array that becomes an alert reading
		// Thanks once OK is pressed.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", "Hi").putExtra("action", "[\"alert:\",\"Thanks\"]");
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void acceptingThePromptRegistersAndPostsThePushId() {
		app.getSharedPreferences("GlobalSettings", 0).edit().putBoolean("installsaved", true).commit();
		backend.files.put("/x", "<par><as><a>pidsaved</a></as></par>");
		startWithApn();
		alert("Receive Push Notifications from Demo ?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		gcmDelivers(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
		// Registration finishes off the test thread, and the flag is kept as the string "true",
		// not a boolean.
		waitFor(() -> "true".equals(GlobalSettings.sharedPreferences.getString("pushNotificationsActivated", "false")));
		assertEquals("reg-42", backend.xaction("pushid").get("pushid"));
		assertEquals("reg-42", GCMRegistrar.getRegistrationId(app));
	}

	@Test
	public void decliningThePromptRegistersNothing() {
		startWithApn();
		alert("Receive Push Notifications from Demo ?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Declining posts no push id, so the install report is the sign that the start has
		// finished.
		waitFor(() -> backend.xaction("installdone") != null);
		assertFalse(GCMRegistrar.isRegistered(app));
		// Nothing was handed over for registration.
		assertEquals("", app.getSharedPreferences("gcm_standin", 0).getString("senderIds", ""));
		assertNull(backend.xaction("pushid"));
	}

	@Test
	public void messageWithTheAppOpenShowsNotificationAndAlertWhoseOkRunsTheAction() {
		open("l", "home.xml");
		gcmDelivers(message());
		// The layout id doubles as the notification id.
		assertEquals("Hi", shadowOf(notifications()).getNotification(R.layout.custom_notification).tickerText.toString());
		alert("Hi").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNotNull(alert("Thanks"));
		// Answering the alert also removes the notification.
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void messageWithNoViewUpIsShownWhenTheViewResumes() {
		gcmDelivers(message());
		assertEquals("Hi", shadowOf(notifications()).getNotification(R.layout.custom_notification).tickerText.toString());
		open("l", "home.xml");
		// Showing the waiting alert on resume removes the notification.
		assertEquals(0, shadowOf(notifications()).size());
		alert("Hi").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNotNull(alert("Thanks"));
	}
}
