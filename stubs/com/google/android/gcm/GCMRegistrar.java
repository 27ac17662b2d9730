// Stand-in for the GCM client library's GCMRegistrar: no Google services, no network; state lives in its own SharedPreferences file.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public final class GCMRegistrar {

	private static final String PREFS = "gcm_standin";
	private static final String KEY_REG_ID = "regId";
	private static final String KEY_SENDER_IDS = "senderIds";
	private static final String KEY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	/** The stored registration id, or "" (never null). */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	/** Records the sender ids only; an id arrives only through a REGISTRATION intent. */
	public static void register(Context context, String... senderIds) {
		StringBuilder ids = new StringBuilder();
		if (senderIds != null) {
			for (String id : senderIds) {
				if (ids.length() > 0) {
					ids.append(',');
				}
				ids.append(id);
			}
		}
		prefs(context).edit().putString(KEY_SENDER_IDS, ids.toString()).commit();
	}

	public static void unregister(Context context) {
		setRegistrationId(context, "");
	}

	public static void onDestroy(Context context) {
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(KEY_ON_SERVER, false);
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(KEY_REG_ID, regId == null ? "" : regId).commit();
	}
}
