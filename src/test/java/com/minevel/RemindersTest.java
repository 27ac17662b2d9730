package com.minevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;

import com.minevel.LocalPushNotifications.AlarmReceiver;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ObjectSerializer;
import com.minevel.Utilities.XMLGetter;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 15: local reminders from a row's date and from the params, listed, fired and cancelled. */
public class RemindersTest extends AppTestCase {
	/**
	 * The zone is changed in a test, and setDefault(null) restores the JVM's original default for
	 * later tests.
	 */
	@After
	public void systemZone() {
		TimeZone.setDefault(null);
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/** Touches (DOWN, UP) the list row of the top view showing text. */
	private static void touch(String text) {
		// Rows are looked up in the view currently on top.
		View screen = (View) GlobalSettings.currentView;
		waitFor(() -> listItem(screen, text) != null);
		View r = listItem(screen, text);
		// A full DOWN/UP pair at 0,0, because rows react to touches, not to performClick.
		r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	@Test
	public void rowReminderIsScheduledListedCancelledAndFires() throws Exception {
		// The trigger below shows the row date is read as UTC. 10:00:00 minus pr 5 minutes is
		// 09:55:00 UTC, while read in Tokyo time it would be 00:55 UTC.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		backend.files.put("/events.xml", "<par><cfg><title>Events</title></cfg><s><sn>Soon</sn></s>"
				+ "<e><n>Concert</n><dt>2030-01-01 10:00:00</dt><a>spn:</a><pr>5</pr></e>"
				+ "<e><n>Reminders</n><a>p:</a><pr>notifs.xml</pr></e></par>");
		// The reminders list fills [n], [d] and [uid] per saved reminder, formats dates with
		// lcspr, and rpn: cancels by uid.
		backend.files.put("/notifs.xml", "<par><cfg><vt>l</vt><title>Scheduled</title><lcst>notifs</lcst><lcspr>yyyy-MM-dd</lcspr></cfg>"
				+ "<et><n>[n]</n><d>[d]</d><a>rpn:</a><pr>[uid]</pr></et></par>");
		MainActivity a = open("l", "events.xml");
		touch("Concert");
		List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
		assertEquals(1, set.size());
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		assertEquals(utc.parse("2030-01-01 09:55:00").getTime(), set.get(0).getTriggerAtMs());
		assertEquals(AlarmManager.RTC_WAKEUP, set.get(0).getType());
		assertEquals(AlarmReceiver.class.getName(), shadowOf(set.get(0).operation).getSavedIntent().getComponent().getClassName());

		touch("Reminders");
		View screen = a.getWindow().getDecorView();
		// The date appears in lcspr format, which also means the reminder was saved.
		waitFor(() -> texts(screen).contains("2030-01-01"));
		// This touch is on the reminders list, so rpn: cancels the alarm.
		touch("Concert");
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		// Back to the events view; the time advance lets it come up before Concert is touched
		// again to reschedule.
		a.onBackPressed();
		advance(1000);
		touch("Concert");
		alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
		idle();
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// The reminder notification is posted under id 112, with the row name as ticker and alert.
		assertEquals("Concert", shadowOf(nm).getNotification(112).tickerText);
		assertEquals("Concert", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void paramsRemindersAreSetAtStartAndReplacedOnTheNextStart() throws Exception {
		// params saved by an earlier start, as Main.dataLoaded keeps them
		Object params = ((List<?>) new XMLGetter().XMLParse("<par><cfg><alfb>no</alfb><altw>no</altw>"
				+ "<lrn>Drink water::Stretch</lrn><lrd>1::3</lrd></cfg></par>", new ArrayList<>(Arrays.asList("cfg"))).get("cfg")).get(0);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("GlobalSettings", 0);
		prefs.edit().putString("appc_params", ObjectSerializer.serialize((Serializable) params)).commit();
		// Each start schedules one alarm per name in lrn.
		startMain();
		assertEquals(2, alarms().getScheduledAlarms().size());
		startMain();
		List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
		// Still two after a second start, so the earlier alarms are replaced, not added to.
		assertEquals(2, set.size());
		long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
		for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
			String text = shadowOf(alarm.operation).getSavedIntent().getStringExtra("alarm_message");
			// lrd pairs with lrn by position: Drink water fires 1 day from now and Stretch 3 days,
			// within a minute.
			long expected = now + (text.equals("Stretch") ? 3 : 1) * day;
			assertTrue(text + " at " + alarm.getTriggerAtMs(), Math.abs(alarm.getTriggerAtMs() - expected) < 60000);
		}
		assertEquals(2, ((ArrayList<?>) ObjectSerializer.deserialize(prefs.getString("appc_localreminders", null))).size());
		// Reminders from the params are kept apart from row reminders.
		assertNull(prefs.getString("appc_notifs", null));
	}
}
