package com.minevel.Utilities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.minevel.Dolphin.R;
import com.minevel.GenericViews.CodescanViewController;
import com.minevel.GenericViews.CoverFlowController;
import com.minevel.GenericViews.FavouritesViewController;
import com.minevel.GenericViews.FormViewController;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.GenericViews.LayerViewController;
import com.minevel.GenericViews.ListViewController;
import com.minevel.GenericViews.MapViewController;
import com.minevel.GenericViews.MenuBarController;
import com.minevel.GenericViews.PhotoGalleryViewController;
import com.minevel.GenericViews.WebViewController;
import com.minevel.GenericViews.WidgetViewController;
import com.minevel.LocalContentSources.LCSFavorites;
import com.minevel.LocalContentSources.LCSNotifications;
import com.minevel.LocalContentSources.LocalContentSource;
import com.minevel.LocalPushNotifications.AlarmReceiver;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Main.Test;
import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Class - UtilitiesClass
 * 
 *         This is a class with methods that are called throughout the program.
 *         They are a set of utility methods that can be used by anyone.
 */
public class UtilitiesClass {

	/**
	 * Public Constructor - Creates object of class UtilitiesClass
	 */
	public UtilitiesClass() {
	}

	/**
	 * ================== GPS Methods ==============================
	 */
	static volatile Location foundLocation = null;

	/**
	 * Public Method - getGPS is called to get the user location
	 * 
	 * @param a
	 *            activity used to reach the location service
	 * @param option
	 *            criteria accuracy
	 */
	public static Coordinates getGPS(Activity a, int option) {

		// Grab Location Manager
		LocationManager manager = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);

		Criteria criter = new Criteria();
		criter.setAccuracy(option);

		// Get the user's location
		String bestProv = manager.getBestProvider(criter, true);
		Coordinates coords;

		// If there is a provider and a location
		if (bestProv != null) {

			Location loca = manager.getLastKnownLocation(bestProv);

			// It is null; Get last known signal
			if (loca == null) {
				coords = getNewGPSSignal(manager, criter);
			}
			// If location is available display the latitude and longitude
			else {
				coords = new Coordinates(loca.getLatitude(), loca.getLongitude());
			}
		} else {
			// No enabled provider matched the criteria, so a provider-by-provider lookup is tried
			// instead.
			coords = getNewGPSSignal(manager, criter);
		}
		return coords;
	}

	/**
	 * 
	 * getNewGPSSignal Gets a new GPS signal and forces the update process
	 * 
	 * @param manager
	 *            location manager
	 * @param crit
	 *            criteria for the best provider
	 */
	public static Coordinates getNewGPSSignal(LocationManager manager, Criteria crit) {

		// Try the last known location of each enabled provider, last one first
		String bestProv;
		Coordinates coords;
		List<String> providers = manager.getProviders(true);
		Location loca = null;
		// Goes through the enabled providers from last to first and stops at the first one with a
		// cached location.
		for (int p = providers.size() - 1; p >= 0; p--) {
			loca = manager.getLastKnownLocation(providers.get(p));
			if (loca != null)
				break;
		}

		// We have a location - use it
		if (loca != null) {

			coords = new Coordinates(loca.getLatitude(), loca.getLongitude());

		}

		// Still no location - request a new location
		else {

			// Reset the newest location
			foundLocation = null;

			// Create the listener for the location
			LocationListener listener = new LocationListener() {

				/**
				 * 
				 * onLocationChanged Called when the location changes
				 * 
				 * @param location
				 *            the new location
				 */
				@Override
				public void onLocationChanged(Location location) {

					foundLocation = location;
				}

				/**
				 * 
				 * onProviderDisabled Called when the provider is disabled
				 * 
				 * @param provider
				 *            provider name
				 */
				@Override
				public void onProviderDisabled(String provider) {

				}

				/**
				 * 
				 * onProviderEnabled Called when the provider is enabled
				 * 
				 * @param provider
				 *            provider name
				 */
				@Override
				public void onProviderEnabled(String provider) {

				}

				/**
				 * 
				 * onStatusChanged Called when the status changes
				 * 
				 * @param provider
				 *            provider name
				 * @param status
				 *            provider status
				 * @param extras
				 *            extra status information
				 */
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {

				}
			};

			// Get the best provider
			bestProv = manager.getBestProvider(crit, true);
			if (bestProv != null) {

				// Request a new update
				manager.requestLocationUpdates(bestProv, 0, 0, listener, Looper.getMainLooper());

				// Wait for a new signal for at most 5 seconds
				Long timer = Calendar.getInstance().getTimeInMillis();
				// Polls until a fix arrives or 5000 ms pass. Both exits call removeUpdates, so the
				// listener never stays registered. foundLocation is volatile, so a write from the
				// listener is seen here.
				while (true) {

					// If we have passed 5 seconds, stop listening and break out
					if (Calendar.getInstance().getTimeInMillis() - timer >= 5000) {
						manager.removeUpdates(listener);
						break;
					}

					// Check to see if we have found a location
					if (foundLocation != null) {

						manager.removeUpdates(listener);
						break;
					}
				}
			}

			// Return with the latest information
			if (foundLocation != null) {

				// Grab the coordinates
				coords = new Coordinates(foundLocation.getLatitude(), foundLocation.getLongitude());
			}

			// Create empty coordinates
			else {
				// With no enabled provider or no fix within the wait, (0, 0) is returned instead
				// of null.
				coords = new Coordinates(0.0, 0.0);
			}
		}
		return coords;
	}

	public static int getAccuracy(String input) {
		int output = Criteria.ACCURACY_FINE;

		// Only the codes "0", "1" and "2" map to fine. Any other string, including empty, maps to
		// coarse.
		if (input.equals("0") || input.equals("1") || input.equals("2"))
			output = Criteria.ACCURACY_FINE;
		else
			output = Criteria.ACCURACY_COARSE;

		return output;
	}

	/**
	 * 
	 * getVertHorizAccuracy Gets the vertical and horizontal accuracy
	 * 
	 * @param input
	 *            accuracy code
	 */
	public static int getVertHorizAccuracy(String input) {
		int output = 0;
		// ACCURACY_LOW, MEDIUM and HIGH exist only above FROYO. Older devices get 0. "5" is low,
		// "3" or "4" medium, anything else high.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			if (input.equals("5"))
				output = Criteria.ACCURACY_LOW;
			else if (input.equals("3") || input.equals("4"))
				output = Criteria.ACCURACY_MEDIUM;
			else
				output = Criteria.ACCURACY_HIGH;
		}
		return output;
	}

	/**
	 * Coordinates
	 * 
	 * This is the object that stores the coordinates of the device.
	 */
	public static class Coordinates {

		double latitude;
		double longitude;

		/**
		 * Public Constructor - Creates object of type Coordinates
		 * 
		 * @param lat
		 *            latitude
		 * @param longi
		 *            longitude
		 */
		public Coordinates(Double lat, Double longi) {

			latitude = lat;
			longitude = longi;
		}

		/**
		 * 
		 * getLatitude Used to grab the latitude value
		 */
		public double getLatitude() {
			return latitude;
		}

		/**
		 * 
		 * getLongitude Used to grab the longitude value
		 */
		public double getLongitude() {
			return longitude;
		}
	}

	/**
	 * =================== End GPS Methods ==========================
	 */

	/**
	 * ================== Data Parsing Methods =======================
	 */
	/**
	 * 
	 * internetConnected Checks whether the mobile or the WiFi network is
	 * connected
	 * 
	 * @param context
	 *            context used to reach the connectivity service
	 */
	public static boolean internetConnected(Context context) {

		boolean status = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = null;

		if (connectivityManager != null) {
			networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			// Wi-Fi is checked only when mobile data is absent or not connected.
			if ((networkInfo == null) || ((networkInfo != null) && (!networkInfo.isConnected()))) {
				networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			}
		}

		if (networkInfo != null) {
			status = networkInfo.isConnected();
		}

		return status;
	}

	public static boolean isConnectedToWIFI(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = null;
		if (connectivityManager != null) {
			networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		}
		return (networkInfo == null) ? false : networkInfo.isConnected();

	}

	/**
	 * 
	 * getWrapper Returns the list stored under the given key
	 * 
	 * @param source
	 *            parsed contents
	 * @param seek
	 *            wrapper key
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<HashMap<String, Object>> getWrapper(HashMap<String, Object> source, String seek) {

		// Returns null when the key is absent. The unchecked cast fails at first use if the stored
		// value is some other type.
		return (ArrayList<HashMap<String, Object>>) source.get(seek);
	}

	/**
	 * 
	 * grabValue Returns the string stored under the given key, or an empty
	 * string
	 * 
	 * @param parent
	 *            parsed contents
	 * @param element
	 *            key
	 */
	public static String grabValue(HashMap<String, Object> parent, String element) {

		// A missing key yields an empty string. A non-String value throws ClassCastException.
		String parsed = (String) parent.get(element);
		if (parsed == null)
			parsed = "";
		return parsed;
	}

	/**
	 * ================== End Data Parsing Methods ===================== *
	 * ================== Image Methods =======================
	 */

	/**
	 * 
	 * getLocalImage Used to grab local images from the phone
	 * 
	 * @param path
	 *            file path
	 */
	public static byte[] getLocalImage(String path) {
		// The path must point to a decodable image, since decodeFile returns null otherwise. The
		// image is re-encoded as JPEG at quality 90.
		Bitmap mainImage = BitmapFactory.decodeFile(path);

		// Convert the image into an array of bytes
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		mainImage.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		return stream.toByteArray();
	}

	/**
	 * ============================= Life Cycle Methods
	 * =============================
	 */
	/**
	 * 
	 * statusBar Method that is used to show or hide the status bar
	 * 
	 * @param act
	 *            activity
	 * @param show
	 *            true forces the status bar to show
	 */
	public static void statusBar(Activity act, boolean show) {
		if (show) {
			// One flag is cleared before the other is added, so the window never holds both at
			// once.
			act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public static void statusBar(Dialog d, boolean show) {
		if (show) {
			d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			d.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			d.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public static void hideTitleBar(LinearLayout al, boolean hide) {
		if (hide) {
			al.setVisibility(View.GONE);
		} else {
			al.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * stopAnalytics Ends the current analytics session
	 * 
	 * @param act
	 *            activity
	 */
	public static void stopAnalytics(Activity act) {

		// If analytics have been enabled
		if (GlobalSettings.analytics != null) {

			// If the analytics method is using Flurry
			if (GlobalSettings.analytics.equals("flurry")) {

				FlurryAgent.onEndSession(act);
			}

			// If the analytics method is using Google
			else if (GlobalSettings.analytics.equals("google")) {

				GlobalSettings.googleTracker.stopSession();
			}
		}
	}

	/**
	 * ============================ End Life Cycle Methods
	 * ============================ *
	 * ============================= Styling Methods
	 * ============================
	 */
	/**
	 * 
	 * getColorFromString This method translates a color coded in HTML Hex
	 * format into Android Color
	 * 
	 * @param color
	 *            hex color
	 */
	public static int getColorFromString(String color) {

		int toReturn = Color.BLACK;

		// Do not set color, return transparent
		if (color.equals("transparent"))
			toReturn = Color.TRANSPARENT;
		else if (color.length() < 6)
			toReturn = Color.BLACK;
		else if (color.length() > 6) {

			// Set the color with the alpha first
			String reColored = "#" + color.substring(6, 8) + color.substring(0, 6);
			toReturn = Color.parseColor(reColored);
		} else {
			String finColor = "#" + color;
			toReturn = Color.parseColor(finColor);
		}

		return toReturn;
	}

	/**
	 * 
	 * ContrastColor This method creates the contrast color
	 * 
	 * @param toMakeContrast
	 *            background color
	 */
	public static int ContrastColor(int toMakeContrast) {

		// Create the contrast color
		int contrastCol = Color.argb(192, 255, 255, 255);

		// Perceived luminance
		double yiq = (Color.red(toMakeContrast) * 0.299) + (Color.green(toMakeContrast) * 0.587)
				+ (Color.blue(toMakeContrast) * 0.114);

		// Bright backgrounds get a dark contrast color
		if (1 - (yiq / 255) < 0.5)
			contrastCol = Color.argb(192, 0, 0, 0);

		return contrastCol;
	}

	/**
	 * 
	 * darkerColor This method creates a darker color based off the input
	 * 
	 * @param toMakeDark
	 *            original color
	 */
	public static int darkerColor(int toMakeDark) {

		// Original Color converted to HSV
		float[] hsv = new float[3];
		Color.colorToHSV(toMakeDark, hsv);

		// Brightness of the original
		hsv[2] *= 0.5f;

		// Darker version of passed in color
		return Color.HSVToColor(hsv);
	}

	/**
	 * 
	 * ContrastBrightnessColor This method creates a edge color that contrasts
	 * based off the brightness val
	 * 
	 * @param toMakeContrast
	 *            original color
	 */
	public static int ContrastBrightnessColor(int toMakeContrast) {

		// Original Color converted to HSV
		float[] hsv = new float[3];
		Color.colorToHSV(toMakeContrast, hsv);

		// Brightness of the original
		if (hsv[2] == 0)
			hsv[2] = .5f;
		else
			hsv[2] *= .5f / hsv[2];

		// Brightness Contrasting version of passed in color
		return Color.HSVToColor(hsv);
	}

	/**
	 * 
	 * CompareBrightnessColor This method checks for which color is brighter
	 * 
	 * @param comparison1
	 *            first color
	 * @param comparison2
	 *            second color
	 */
	public static boolean CompareBrightnessColor(int comparison1, int comparison2) {

		// Original Color converted to HSV
		float[] hsv1 = new float[3];
		float[] hsv2 = new float[3];
		Color.colorToHSV(comparison1, hsv1);
		Color.colorToHSV(comparison2, hsv2);

		return hsv1[2] > hsv2[2];
	}

	/**
	 * ========================== End Styling Methods
	 * =========================== *
	 * ============================= Internal Methods
	 * =============================
	 */

	/**
	 * 
	 * DebugLog This method prints out information to the log DEBUG only
	 * 
	 * @param info
	 *            message
	 */
	public static void DebugLog(String info) {
		// Messages are logged under appName only when DEBUG is on.
		if (GlobalSettings.DEBUG)
			Log.d(GlobalSettings.appName, info);
	}

	// Used to generate new viewcontrollers
	public static GenericViewController getViewControllerOfType(MainActivity ma, String viewType, Intent data) {

		GenericViewController toReturn;
		// "l" and "split" both produce a list controller.
		if (viewType.equals("l"))
			toReturn = new ListViewController(ma, data);
		else if (viewType.equals("split"))
			toReturn = new ListViewController(ma, data);
		else if (viewType.equals("w"))
			toReturn = new WebViewController(ma, data);
		else if (viewType.equals("fv"))
			toReturn = new FavouritesViewController(ma, data);
		else if (viewType.equals("cs"))
			toReturn = new CodescanViewController(ma, data);
		else if (viewType.equals("c"))
			toReturn = new CoverFlowController(ma, data);
		else if (viewType.equals("p"))
			toReturn = new PhotoGalleryViewController(ma, data);
		else if (viewType.equals("m"))
			toReturn = new MapViewController(ma, data);
		else if (viewType.equals("mb"))
			toReturn = new MenuBarController(ma, data);
		else if (viewType.equals("lr"))
			toReturn = new LayerViewController(ma, data);
		else if (viewType.equals("wd"))
			toReturn = new WidgetViewController(ma, data);
		else if (viewType.equals("fr"))
			toReturn = new FormViewController(ma, data);
		else {
			// Unknown types go to Test with the requested type put in the intent's extras.
			data.putExtra("viewType", viewType);
			toReturn = new Test(ma, data);
		}
		return toReturn;
	}

	// Used to generate new localcontentsources
	public static LocalContentSource getLocalCSOfType(String lcsType) {

		LocalContentSource toReturn;
		if (lcsType.equals("favs"))
			toReturn = new LCSFavorites();
		else if (lcsType.equals("notifs"))
			toReturn = new LCSNotifications();
		else
			toReturn = null;

		return toReturn;
	}

	/**
	 * 
	 * fontNamed This method creates a typeface based off a string input
	 * 
	 * @param act
	 *            activity
	 * @param font
	 *            font name
	 */
	public static Typeface fontNamed(Activity act, String font) {
		Typeface typeface;

		if (font.equals("default"))
			typeface = Typeface.DEFAULT;
		else if (font.equals("defaultBold"))
			typeface = Typeface.DEFAULT_BOLD;
		else if (font.toLowerCase().contains("bold"))
			typeface = Typeface.DEFAULT_BOLD;
		else
			typeface = Typeface.DEFAULT;

		return typeface;
	}

	/**
	 * 
	 * getAlignmentList This method grabs Alignment for a list row
	 * 
	 * @param dir
	 *            alignment code
	 */
	public static int getAlignmentList(String dir) {
		int toReturn = RelativeLayout.ALIGN_PARENT_LEFT;

		if (dir.equals("l"))
			toReturn = RelativeLayout.ALIGN_PARENT_LEFT;
		else if (dir.equals("c"))
			toReturn = RelativeLayout.CENTER_IN_PARENT;
		else if (dir.equals("r"))
			toReturn = RelativeLayout.ALIGN_PARENT_RIGHT;

		return toReturn;
	}

	/**
	 * 
	 * getAlignmentGrid This method grabs Alignment for a grid row
	 * 
	 * @param dir
	 *            alignment code
	 */
	public static int getAlignmentGrid(String dir) {
		int toReturn = RelativeLayout.ALIGN_PARENT_LEFT;

		if (dir.equals("l"))
			toReturn = RelativeLayout.ALIGN_PARENT_LEFT;
		else if (dir.equals("c"))
			toReturn = RelativeLayout.CENTER_HORIZONTAL;
		else if (dir.equals("r"))
			toReturn = RelativeLayout.ALIGN_PARENT_RIGHT;

		return toReturn;
	}

	/**
	 * 
	 * getTextAlignment This method grabs Alignment for text
	 * 
	 * @param dir
	 *            alignment code
	 */
	public static int getTextAlignment(String dir) {
		int toReturn = Gravity.LEFT;

		if (dir.equals("l"))
			toReturn = Gravity.LEFT;
		else if (dir.equals("c"))
			toReturn = Gravity.CENTER_HORIZONTAL;
		else
			toReturn = Gravity.RIGHT;

		return toReturn;
	}

	/**
	 * ============================ End Internal Methods ============================
	 * *
	 * ============================= Push Notifications =============================
	 */
	/**
	 * 
	 * registerAPN This method registers the device for PN
	 * 
	 */
	public static void registerAPN(Activity act) {

		// Device and manifest checks run before any register call. An empty registration ID means
		// none is stored yet.
		GCMRegistrar.checkDevice(act);
		GCMRegistrar.checkManifest(act);
		final String regId = GCMRegistrar.getRegistrationId(act);
		if (regId.equals("")) {
			GCMRegistrar.register(act, GlobalSettings.senderID);
		}
	}

	public static void checkRegisteredAPN(Activity act) {
		GCMRegistrar.checkDevice(act);
		GCMRegistrar.checkManifest(act);
		// This checks the registrar's registered state rather than the stored ID.
		if (!GCMRegistrar.isRegistered(act)) {
			GCMRegistrar.register(act, GlobalSettings.senderID);
		}
	}

	static AsyncTask<Void, Void, Void> PNRegisterTask = null;

	/**
	 * 
	 * stopRegisterAPN This method cancels a pending PN registration and
	 * releases the GCM registrar
	 * 
	 */
	public static void stopRegisterAPN(Activity act) {
		if (PNRegisterTask != null)
			PNRegisterTask.cancel(true);

		// Exceptions from onDestroy are ignored so that teardown always completes.
		try {
			GCMRegistrar.onDestroy(act);
		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * unregisterAPN This method unregisters the device for PN
	 * 
	 */
	public static void unregisterAPN(Activity act) {

		GCMRegistrar.unregister(act);
	}

	/**
	 * =========================== End Push Notifications ===========================
	 * *
	 * ============================= YouTube ============================
	 */

	/**
	 * 
	 * parseYouTube This method gets the RTSP link for YouTube
	 * 
	 * @param content
	 *            feed link
	 */
	public static String parseYouTube(String content) {

		String toReturn = null;
		String source = getYouTubeXML(content);

		try {
			int first = source.indexOf("rtsp");
			String sub = source.substring(first);
			int start = sub.indexOf("rtsp");
			int end = sub.indexOf("'");
			toReturn = sub.substring(start, end);
		} catch (Exception ex) {
			toReturn = null;
		}
		return toReturn;
	}

	/**
	 * 
	 * getYouTubeXML This method gets the XML from YouTube
	 * 
	 * @param rssurl
	 *            feed url
	 */
	public static String getYouTubeXML(String rssurl) {

		ByteArrayOutputStream content = null;

		// Try to get the XML data
		try {

			URL url = new URL(rssurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			// Connect and read each time out after 30 s.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);

			// Connect
			conn.connect();

			InputStream input = conn.getInputStream();

			// Store the data into the content string
			content = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int bytesRead = 0;
			while ((bytesRead = input.read(buffer)) != -1) {
				content.write(buffer, 0, bytesRead);
			}

		} catch (Exception ex) {
		}

		// A failure before reading starts returns null. A failure mid-read returns the bytes read
		// so far. Bytes are decoded with the platform default charset.
		return content == null ? null : content.toString();
	}

	/**
	 * 
	 * trustAllCerts Installs a default SSL socket factory that checks
	 * certificates against the platform's trusted authorities
	 * 
	 */
	public static void trustAllCerts() {
		// Install a socket factory using the platform's default trust managers
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			// Null key and trust managers select the platform defaults. The factory applies
			// process-wide to later HttpsURLConnection instances. On error the existing default
			// stays in place.
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * getTimezone This method gets the UTC offset in hours (int only)
	 * 
	 */
	public static int getTimezone() {
		TimeZone now = TimeZone.getDefault();
		Date nowDate = new Date();
		// Integer division truncates toward zero, so a +5:30 offset (19800000 ms) gives 5 and
		// -3:30 gives -3. getOffset at the current time includes daylight saving in force now.
		return ((now.getOffset(nowDate.getTime()) / 1000) / 60 / 60);
	}

	@SuppressWarnings("unchecked")
	public static void putDataToGID(String gid, String key, String value) {

		HashMap<String, Object> customAttributes;
		try {
			// Each gid key in preferences holds one serialized HashMap. A missing gid starts from
			// an empty map.
			customAttributes = (HashMap<String, Object>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences
					.getString(gid, ObjectSerializer.serialize(new HashMap<String, Object>())));

			customAttributes.put(key, value);

			GlobalSettings.sharedPreferences.edit()
					.putString(gid, ObjectSerializer.serialize(customAttributes)).commit();

		} catch (IOException e) {

		}
	}

	@SuppressWarnings("unchecked")
	public static String getDataFromGID(String gid, String key, String defvalue) {
		HashMap<String, Object> customAttributes;
		String result;
		try {
			customAttributes = (HashMap<String, Object>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences
					.getString(gid, ObjectSerializer.serialize(new HashMap<String, Object>())));
			result = (String) customAttributes.get(key);
			// An empty stored string counts as missing and yields defvalue.
			if (result == null || result.length() <= 0) {
				result = defvalue;
			}
			return result;
		} catch (IOException e) {
			result = defvalue;
			return result;
		}
	}

	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> dataForForm(Activity act, String gid) {

		HashMap<String, Object> customAttributes;
		try {
			customAttributes = (HashMap<String, Object>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences
					.getString(gid, ObjectSerializer.serialize(new HashMap<String, Object>())));
			// Replacing the value of an existing key is not a structural change, so put is allowed
			// while iterating entrySet.
			for (Map.Entry<String, Object> entry : customAttributes.entrySet()) {
				// Image placeholders are replaced by the stored file's bytes
				if (entry.getValue().equals("&A-IMG&")) {
					int count;

					byte data[] = new byte[1024];

					InputStream input = new BufferedInputStream(new FileInputStream(act.getFilesDir() + "/" + entry.getKey()));
					ByteArrayOutputStream output = new ByteArrayOutputStream();

					try {

						while ((count = input.read(data, 0, 1024)) != -1) {
							output.write(data, 0, count);
						}

						output.flush();
					}

					finally {
						try {
							output.close();
						} catch (IOException ignored) {
						}

						try {
							input.close();
						} catch (IOException ignored) {
						}
					}
					byte[] content = output.toByteArray();
					customAttributes.put(entry.getKey(), content);

				}

			}
			return customAttributes;
		} catch (IOException e) {
			customAttributes = new HashMap<String, Object>();
		}

		return customAttributes;

	}

	@SuppressWarnings("unchecked")
	public static void removeLocalReminder(Context context) {
		ArrayList<LCSNotifications.LocalNotification> elements;
		try {

			elements = (ArrayList<LCSNotifications.LocalNotification>) ObjectSerializer
					.deserialize(GlobalSettings.sharedPreferences.getString("appc_localreminders", null));
			if (elements != null)
				if (!elements.isEmpty()) {
					// Each cancelled entry is removed through the iterator and the shortened list
					// is saved at once, so the stored list ends empty.
					for (Iterator<LCSNotifications.LocalNotification> it = elements.iterator(); it.hasNext();) {
						LCSNotifications.LocalNotification aNotif = it.next();
						// The intent and request code must match those built in addLocalReminder,
						// or cancel will not find the alarm. Extras play no part in that match.
						Intent i = new Intent(context, AlarmReceiver.class);
						i.putExtra("alarm_message", aNotif.alertBody);

						PendingIntent sender = PendingIntent.getBroadcast(context, Integer.parseInt(aNotif.uid), i,
								PendingIntent.FLAG_UPDATE_CURRENT);

						// Get the AlarmManager service
						AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						am.cancel(sender);

						it.remove();

						try {
							GlobalSettings.sharedPreferences.edit()
									.putString("appc_localreminders", ObjectSerializer.serialize(elements)).commit();
						} catch (IOException e) {
						}

					}
				}
		} catch (IOException e) {
			DebugLog("Notifications Parsed Elements Error: " + e.getMessage());
		}

	}

	@SuppressWarnings("unchecked")
	public static void addLocalReminder(Context context, ArrayList<String> lrn, ArrayList<String> lrd) {
		// lrn holds messages and lrd holds delays in days, as parallel lists. Null or unequal
		// lists schedule nothing.
		if (lrn == null || lrd == null)
			return;
		if (lrn.size() != lrd.size())
			return;
		for (int j = 0; j < lrn.size(); j++) {

			String alarm_message = lrn.get(j);
			// A non-numeric delay throws NumberFormatException here, leaving earlier indices
			// scheduled.
			int alarm_delay = Integer.parseInt(lrd.get(j));

			// Which PN (based on local ID interval)
			Intent i = new Intent(context, AlarmReceiver.class);
			i.putExtra("alarm_message", alarm_message);

			// Add the fire date
			Calendar cal = Calendar.getInstance();
			// A delay of 3 fires three days from now at the current time of day.
			cal.add(Calendar.DAY_OF_YEAR, alarm_delay);

			// Local PN id
			int uid = R.id.localreminders + j;

			i.putExtra("uid", uid + "");

			PendingIntent sender = PendingIntent.getBroadcast(context, uid, i, PendingIntent.FLAG_UPDATE_CURRENT);

			// Get the AlarmManager service
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			// RTC_WAKEUP wakes the device at the wall-clock time.
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);

			ArrayList<LCSNotifications.LocalNotification> elements;
			try {

				elements = (ArrayList<LCSNotifications.LocalNotification>) ObjectSerializer
						.deserialize(GlobalSettings.sharedPreferences.getString("appc_localreminders",
								ObjectSerializer.serialize(new ArrayList<LCSNotifications.LocalNotification>())));

			} catch (IOException e) {

				// Unreadable stored data is replaced by a fresh list, so earlier entries are
				// dropped at the next save.
				elements = new ArrayList<LCSNotifications.LocalNotification>();
			}

			LCSNotifications.LocalNotification notification = new LCSNotifications.LocalNotification();
			notification.alertBody = alarm_message;
			notification.fireDate = cal.getTimeInMillis();
			notification.uid = uid + "";
			elements.add(notification);

			try {
				GlobalSettings.sharedPreferences.edit().putString("appc_localreminders", ObjectSerializer.serialize(elements))
						.commit();
			} catch (IOException e) {
			}

		}
	}

	/**
	 * ============================= Localization =============================
	 */

	private class loadLang extends AsyncTask<Object, Void, Void> {

		protected Void doInBackground(Object... params) {
			XMLGetter xmlGrab = new XMLGetter();
			// params[0] is the language code and params[1] the Context.
			byte[] gottenLang = xmlGrab.FileGrab((Context) params[1], ((String) params[0]) + ".xml");
			xmlGrab.cleanup();

			if (gottenLang != null) {

				String XMLContents = new String(gottenLang);
				HashMap<String, Object> languageStrings = new HashMap<String, Object>();

				ArrayList<HashMap<String, Object>> definitions = getWrapper(xmlGrab.XMLParse(XMLContents,
						new ArrayList<String>(Arrays.asList(new String[] { "lang" }))), "lang");

				// Set language
				for (HashMap<String, Object> def : definitions) {

					// Make sure we have key and value before assigning
					if (def.get("string") != null && def.get("value") != null) {
						languageStrings.put(def.get("string").toString(), def.get("value").toString());
					}
				}

				// Setup localizedStrings
				GlobalSettings.localeStrings = languageStrings;
			} else {

				// No language file found
				GlobalSettings.localeStrings = null;
			}

			// The locale is stored and set even when no language file was found. In that case
			// localeStrings stays null.
			GlobalSettings.sharedPreferences.edit().putString("appc_locale", (String) params[0]).commit();
			GlobalSettings.locale = (String) params[0];
			return null;
		}
	}

	public static void setLanguage(String language, Context context) {
		try {

			UtilitiesClass utilities = new UtilitiesClass();
			// loadLang is a non-static inner class, so it needs an instance. get() blocks the
			// caller until the background work finishes. Arguments must be in the order language,
			// context.
			utilities.new loadLang().execute(language, context).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	// Generate a resource ID from the current time
	public static int generateResourceID() {

		// Grab the current time in milliseconds
		String currentTime = new StringBuilder().append(System.currentTimeMillis()).toString();

		int toReturn;
		// The last 9 digits of the current millis never exceed 999999999, below Integer.MAX_VALUE,
		// so parseInt cannot overflow. For example 1234567890123 gives 567890123. Values repeat
		// every 10^9 ms, and two calls within the same ms return the same ID.
		if (currentTime.length() > 9)
			toReturn = Integer.parseInt(currentTime.substring(currentTime.length() - 9, currentTime.length()));
		else
			toReturn = Integer.parseInt(currentTime);

		return toReturn;
	}

	/**
	 * ========================== End Localization =========================== *
	 * 
	 */
}
