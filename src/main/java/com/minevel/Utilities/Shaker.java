/*
 * Listens to the accelerometer and measures how far the size of the acceleration exceeds 1 g. A
 * reading above the threshold records its time and, if no shake is in progress, reports a start.
 * The start also schedules a check on the main looper, which keeps rescheduling itself until gap
 * ms pass with no new strong reading and then reports the stop. close unregisters the sensor and
 * cancels the pending check.
 */
package com.minevel.Utilities;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Watches the accelerometer and reports when the device starts and stops being shaken
 */
public class Shaker {

	public interface Callback {
		void shakingStarted();
		void shakingStopped();
	}

	private final SensorManager sensorManager;
	private final double threshold;
	private final long gap;
	private final Callback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean shaking = false;
	private boolean closed = false;
	/**
	 * Uptime of the last strong reading. stopCheck reads it to decide whether the quiet period is
	 * over.
	 */
	private long lastShake = 0;

	private final SensorEventListener listener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			checkShake(event.values[0], event.values[1], event.values[2]);
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	// Reports the end of shaking once gap ms have passed without a strong reading
	private final Runnable stopCheck = new Runnable() {
		public void run() {
			long quiet = SystemClock.uptimeMillis() - lastShake;
			if (quiet < gap) {
				// Waits out the rest of the gap. With gap 500 and the last shake 200 ms ago, it
				// runs again 300 ms later.
				handler.postDelayed(this, gap - quiet);
			} else {
				shaking = false;
				callback.shakingStopped();
			}
		}
	};

	public Shaker(Context context, double threshold, long gapMillis, Callback callback) {
		this.threshold = threshold;
		this.gap = gapMillis;
		this.callback = callback;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// With no sensor service or no accelerometer, nothing registers and no callback ever
		// fires.
		Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null)
			sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_UI);
	}

	private void checkShake(float x, float y, float z) {
		// After close, any reading that still arrives is ignored.
		if (closed)
			return;
		// Force in g beyond gravity. A device at rest reads about 9.81 m/s² and gives about 0; a
		// reading of 24.5 m/s² gives about 1.5.
		double force = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH - 1;
		if (force <= threshold)
			return;
		lastShake = SystemClock.uptimeMillis();
		if (!shaking) {
			shaking = true;
			callback.shakingStarted();
			// Scheduled once per shake. Further strong readings only move lastShake.
			handler.postDelayed(stopCheck, gap);
		}
	}

	public void close() {
		closed = true;
		if (sensorManager != null)
			sensorManager.unregisterListener(listener);
		// Cancelling the pending check means shakingStopped is not called after close.
		handler.removeCallbacks(stopCheck);
		shaking = false;
	}
}
