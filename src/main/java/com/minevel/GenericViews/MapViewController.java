/*
 * Shows every element with valid "lat" and "long" values as a red labelled pin on a FrameLayout. A
 * blue square for the user's position is added once a location fix arrives. layoutPins places pins
 * and marker through their margins: longitude is used as is, latitude goes through the Mercator
 * formula, and the bounding box of all points is scaled to fit the view minus a margin.
 * initializeChild must run before configureChild, since it sets mapView and starts location
 * updates. A size change, configureChild and each location fix all rerun layoutPins, and tapping a
 * pin runs its element's action.
 */
package com.minevel.GenericViews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minevel.Dolphin.R;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ActionManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * View type "m": one pin per element with "lat"/"long", placed on @id/mapView.
 * @id/mapView is a plain FrameLayout standing in for the map renderer (no tiles):
 * pins are positioned by projecting their coordinates onto it, fitted to their bounds.
 */
public class MapViewController extends GenericViewController {

	/**
	 * Null until initializeChild. layoutPins returns early while it is null or not yet sized.
	 */
	FrameLayout mapView;
	/**
	 * Pins in elements order. Each carries its element under the listItem tag, and layoutPins
	 * reads coordinates from that tag.
	 */
	ArrayList<TextView> pins = new ArrayList<TextView>();
	/**
	 * Created on the first location fix, then only moved.
	 */
	View userMarker;
	Location userLocation;
	LocationManager locationManager;
	/**
	 * Set once at least one provider accepted the listener. It blocks a second registration and
	 * makes stopRequestLocation do nothing otherwise.
	 */
	boolean requestingLocation = false;

	LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			userLocation = location;
			// The marker is added only once; later fixes only rerun the layout.
			if (mapView != null && userMarker == null) {
				userMarker = new View(parentActivity);
				userMarker.setBackgroundColor(Color.BLUE);
				int size = getIntegerRatio(12);
				userMarker.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT));
				mapView.addView(userMarker);
			}
			layoutPins();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onProviderDisabled(String provider) {}
	};

	public MapViewController(MainActivity act, Intent i) {
		super(act, i);
	}

	@Override
	public View initializeChild() {
		View root = LayoutInflater.from(parentActivity).inflate(R.layout.map, null);
		mapView = (FrameLayout) root.findViewById(R.id.mapView);
		mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Only a change in size reruns layoutPins. The call is posted so that it runs
				// after the current layout pass, because placing pins sets their layout params and
				// requests another layout.
				if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
					v.post(new Runnable() {
						public void run() {
							layoutPins();
						}
					});
				}
			}
		});
		startRequestLocation();
		return root;
	}

	@Override
	public void configureChild() {
		// Old pins are removed first, so repeated calls do not stack duplicates.
		for (TextView pin : pins)
			mapView.removeView(pin);
		pins.clear();

		if (elements != null) {
			for (HashMap<String, Object> element : elements) {
				// An element missing either coordinate, or holding one that coordinate rejects,
				// gets no pin.
				if (coordinate(element, "lat") == null || coordinate(element, "long") == null)
					continue;

				TextView pin = new TextView(parentActivity);
				pin.setText(getVarValueLocalizedString(element, element, "n", ""));
				pin.setTextColor(Color.WHITE);
				pin.setBackgroundColor(Color.RED);
				pin.setPadding(6, 4, 6, 4);
				pin.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
				pin.setTag(R.id.listItem, element);
				pin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The element comes from the tag set above, so each pin acts on its own
						// element.
						HashMap<String, Object> item = (HashMap<String, Object>) v.getTag(R.id.listItem);
						selectedItem = getVarValueInteger(item, item, "listPosition", selectedItem);
						ActionManager action = new ActionManager();
						action.performAction(action.actionFromDictionary(item), MapViewController.this, genericAction);
					}
				});
				mapView.addView(pin);
				pins.add(pin);
			}
		}
		layoutPins();
	}

	// places pins and the user's marker, fitting their bounds into the map view (Mercator projection)
	void layoutPins() {
		// With no size there is nothing to fit to. The layout listener reruns this once the view
		// is sized.
		if (mapView == null || mapView.getWidth() == 0 || mapView.getHeight() == 0)
			return;

		// The bounds start inverted so that the first point sets them. With no pins and no marker,
		// minX stays above maxX and the method returns below.
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (TextView pin : pins) {
			HashMap<String, Object> e = (HashMap<String, Object>) pin.getTag(R.id.listItem);
			double x = coordinate(e, "long"), y = mercator(coordinate(e, "lat"));
			minX = Math.min(minX, x); maxX = Math.max(maxX, x);
			minY = Math.min(minY, y); maxY = Math.max(maxY, y);
		}
		if (userLocation != null && userMarker != null) {
			double x = userLocation.getLongitude(), y = mercator(userLocation.getLatitude());
			minX = Math.min(minX, x); maxX = Math.max(maxX, x);
			minY = Math.min(minY, y); maxY = Math.max(maxY, y);
		}
		if (minX > maxX)
			return;

		// Keeps points clear of the edges. For a 1000 by 800 px view and a margin m, points must
		// fit into (1000 - 2m) by (800 - 2m), and never less than 1 px.
		int margin = getIntegerRatio(30);
		int w = Math.max(1, mapView.getWidth() - 2 * margin);
		int h = Math.max(1, mapView.getHeight() - 2 * margin);
		double spanX = maxX - minX, spanY = maxY - minY;
		double scale = 0;
		// The smaller axis ratio keeps the aspect, and a zero span leaves the other axis to
		// decide. For spans of 0.02 by 0.01 fitted into 880 by 680 px, the scale is min(44000,
		// 68000) = 44000 px per unit. One point, or several at the same place, leaves scale 0 and
		// puts everything at the view's centre.
		if (spanX > 0 || spanY > 0)
			scale = Math.min(spanX > 0 ? w / spanX : Double.MAX_VALUE, spanY > 0 ? h / spanY : Double.MAX_VALUE);
		double centerX = (minX + maxX) / 2, centerY = (minY + maxY) / 2;

		for (TextView pin : pins) {
			HashMap<String, Object> e = (HashMap<String, Object>) pin.getTag(R.id.listItem);
			int px = (int) Math.round(mapView.getWidth() / 2.0 + (coordinate(e, "long") - centerX) * scale);
			// Screen y grows downward, so a larger Mercator y, further north, is subtracted.
			int py = (int) Math.round(mapView.getHeight() / 2.0 - (mercator(coordinate(e, "lat")) - centerY) * scale);
			// The pin is measured unconstrained so its size is known before its first layout. Its
			// bottom centre is then set on the point.
			pin.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			place(pin, px - pin.getMeasuredWidth() / 2, py - pin.getMeasuredHeight());
		}
		if (userLocation != null && userMarker != null) {
			int px = (int) Math.round(mapView.getWidth() / 2.0 + (userLocation.getLongitude() - centerX) * scale);
			int py = (int) Math.round(mapView.getHeight() / 2.0 - (mercator(userLocation.getLatitude()) - centerY) * scale);
			int size = userMarker.getLayoutParams().width;
			// The marker is centred on the point using its fixed layout width.
			place(userMarker, px - size / 2, py - size / 2);
		}
	}

	void place(View v, int left, int top) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
		params.leftMargin = left;
		params.topMargin = top;
		v.setLayoutParams(params);
	}

	/**
	 * Parses the value's toString as a double. It returns null for NaN, infinities, latitudes
	 * beyond 85 degrees and longitudes beyond 180, so "91" as lat gives null. The 85 degree limit
	 * keeps mercator away from its pole, where tan diverges.
	 */
	static Double coordinate(HashMap<String, Object> element, String key) {
		Object value = element.get(key);
		if (value == null)
			return null;
		try {
			double d = Double.parseDouble(value.toString().trim());
			if (Double.isNaN(d) || Double.isInfinite(d))
				return null;
			if (key.equals("lat") ? Math.abs(d) > 85 : Math.abs(d) > 180)
				return null;
			return d;
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	/**
	 * Mercator y in radians: 0 at the equator, about 0.881 at 45 degrees, and growing without
	 * bound toward the poles.
	 */
	static double mercator(double latitude) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}

	public void startRequestLocation() {
		if (requestingLocation)
			return;
		locationManager = (LocationManager) parentActivity.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null)
			return;
		// Registers on every enabled provider with a minimum time of 0 ms and a minimum distance
		// of 0 m, delivering on the main looper. A provider that throws, for lack of permission or
		// because it is unknown, is skipped.
		for (String provider : locationManager.getProviders(true)) {
			try {
				locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
				requestingLocation = true;
			} catch (SecurityException ex) {
			} catch (IllegalArgumentException ex) {
			}
		}
	}

	public void stopRequestLocation() {
		if (!requestingLocation)
			return;
		// Removing the listener ends its updates from every provider at once.
		locationManager.removeUpdates(locationListener);
		requestingLocation = false;
	}
}
