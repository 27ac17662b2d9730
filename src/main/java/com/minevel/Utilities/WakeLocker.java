/*
 * Keeps at most one static full wake lock that turns the screen on when taken and leaves it on
 * briefly after release. Both methods synchronize on the class.
 */
package com.minevel.Utilities;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one wake lock that wakes the screen while an alarm is handled
 */
public class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	@SuppressWarnings("deprecation")
	public static synchronized void acquire(Context context) {
		// Any earlier lock is released first, so repeated acquire calls never stack locks.
		release();
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "minevel:WakeLocker");
		wakeLock.acquire();
	}

	public static synchronized void release() {
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		wakeLock = null;
	}
}
