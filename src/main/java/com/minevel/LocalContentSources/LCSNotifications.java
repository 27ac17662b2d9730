/*
 * Turns stored notifications into display entries holding a body, two formatted dates and a uid,
 * then passes them to the base class respond() for template filling.
 */
package com.minevel.LocalContentSources;

import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ObjectSerializer;
import com.minevel.Utilities.UtilitiesClass;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class LCSNotifications extends LocalContentSource {
	@Override
	public void retrieve() {
		replaceables = new String[] {"n", "d", "df", "uid"};

		ArrayList<LocalNotification> elements;
		try {
			elements = (ArrayList<LocalNotification>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString("appc_notifs", null));
			SimpleDateFormat dateFormat;
			if (elements != null) {
				for (LocalNotification aNotif : elements) {
					// Entries without a finalDate are skipped.
					if (aNotif.finalDate != null){
						// A non-empty params is used as the SimpleDateFormat pattern for both
						// dates, so "HH:mm" would show only the time; otherwise day-month-year is
						// used.
						if (this.params != null && !this.params.equals(""))
							dateFormat = new SimpleDateFormat(this.params);
						else
							dateFormat = new SimpleDateFormat("dd-MM-yyyy");

						String d = dateFormat.format(aNotif.finalDate);
						// fireDate is a Long, and DateFormat.format treats a Number as epoch
						// milliseconds.
						String df = dateFormat.format(aNotif.fireDate);
						// respond() sets parsedElements to null after each run, so a reused
						// instance needs a fresh list here.
						if (parsedElements == null)
							parsedElements = new ArrayList<HashMap<String,Object>>();
						HashMap<String,Object> temp = new HashMap<String, Object>();
						temp.put("n", aNotif.alertBody);
						temp.put("d", d);
						temp.put("df", df);
						temp.put("uid", aNotif.uid);
						parsedElements.add(temp);
					}
				}
			}
		} catch (IOException e) {
			UtilitiesClass.DebugLog("Notifications Parsed Elements Error: " + e.getMessage());
		}

		super.respond();
	}

	/**
	 * Serializable so the list can be stored in preferences through ObjectSerializer; fireDate is
	 * the alarm time in epoch milliseconds, and AlarmSetter parses uid as an int.
	 */
	public static class LocalNotification implements Serializable {
		public String alertBody;
		public Date finalDate;
		public Long fireDate;
		public String uid;
	}
}
