package com.minevel.GenericViews;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;
import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.DataSourceDelegate;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.ImageUtilities;
import com.minevel.Utilities.MusicService;
import com.minevel.Utilities.ObjectSerializer;
import com.minevel.Views.CustomMenu;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public abstract class GenericViewController extends RelativeLayout implements DataSourceDelegate, CustomMenu.OnMenuItemSelectedListener {
	
	// Key-value configuration of this view
	public HashMap<String, Object> configs = null;

	// Parent activity
	public MainActivity parentActivity;

	// XML file name
	public String paramXml;

	// The layout that contains the background image of the GenericViewController
	public RelativeLayout backgroundLayout;

	// All of the elements that should be drawn for the given GenericViewController
	public ArrayList< HashMap<String, Object> > elements;

	ArrayList< HashMap<String, Object> > buttons;
	View childView;
	RelativeLayout mainLayout;
	RelativeLayout navigationBarLayout;
	ImageView splashScreen;
	Uri uri;
	VideoView vv;

	// A set of parameters that get sent with the data request
	HashMap<String, Object> attachedRequestData = null;

	// First time being seen
	public boolean firstRun = true;

	// Location data to be sent with request
	boolean locationRequestData = false;
	int locationRequestAccuracy = Criteria.ACCURACY_MEDIUM;

	// If this is a subview
	public WidgetViewController widgetParent = null;

	// When set, the tab bar is left untouched
	boolean ignoreNavigationConfigs = false;
	
	CustomMenu mMenu = null;

	// Desired visual orientation of the view on screen
	public boolean portraitAllowed = GlobalSettings.portraitAllowed;
	public boolean landscapeAllowed = GlobalSettings.landscapeAllowed;

	public void refresh(boolean button) {
		DataSource.DataRequest dataRequest = new DataSource.DataRequest();
		dataRequest.resource = paramXml;
		if(button == false)
			dataRequest.showHud = false;   // the hud is only shown for button-triggered refreshes
		dataRequest.forceRefresh = true;
		if(attachedRequestData != null)
			dataRequest.data = attachedRequestData;
		dataRequest.sendLocation = locationRequestData;
		dataRequest.accuracy = locationRequestAccuracy;

		DataSource table = new DataSource(this, dataRequest);
	}

	public void onPause() {
		enterBackground();
		if(childView != null) {
			InputMethodManager mgr = (InputMethodManager) childView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(childView.getWindowToken(), 0);
		}
		if(vv != null) {
			vv.stopPlayback();
		}
		if(GlobalSettings.currentView instanceof MapViewController) {
			((MapViewController)GlobalSettings.currentView).stopRequestLocation();
		}
	}

	public void onResume() {
		if(vv != null) {
			vv.setVideoURI(uri);
			vv.start();
		}

		GlobalSettings.currentView = this;
		if(parentActivity.display.getHeight() < parentActivity.display.getWidth()) {
			GlobalSettings.currentOrientationIsLandscape = true;
		} else {
			GlobalSettings.currentOrientationIsLandscape = false;
		}

		if(navigationBarLayout != null) {
			if(GlobalSettings.mediaController.mState == MusicService.State.Loading
			 || GlobalSettings.mediaController.mState == MusicService.State.Playing
			 || GlobalSettings.mediaController.mState == MusicService.State.Paused) {
				toggleEQWButton();
			}
		}

		if(GlobalSettings.tabBarView != null
		 && configs != null
		 && ignoreNavigationConfigs == false) {
			GlobalSettings.tabBarView.setCurrentView(this);
			if(getVarValueString(configs, configs, "tbv", "yes").equals("yes")) {
				GlobalSettings.tabBarView.setVisibility(View.VISIBLE);
			} else {
				GlobalSettings.tabBarView.setVisibility(View.GONE);
			}
		}

		if(GlobalSettings.currentView instanceof MapViewController) {
			((MapViewController)GlobalSettings.currentView).startRequestLocation();
		}

		//PUSH
		String pushNotificationPayload = GlobalSettings.sharedPreferences.getString("PushNotificationPayload", null);
		final String pushNotificationSmartAction = GlobalSettings.sharedPreferences.getString("PushNotificationSmartAction", null);

		//if theres a payload or smart action, cancel the notification
		if(pushNotificationPayload != null || pushNotificationSmartAction != null) {
			NotificationManager notificationManager = (NotificationManager) parentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(R.layout.custom_notification);
		}
		
		//pop dialog for payload
		if(pushNotificationPayload != null) {
			AlertDialog alertDialog = new AlertDialog.Builder(parentActivity).create();
			alertDialog.setMessage(pushNotificationPayload);
			alertDialog.setTitle("Notification");
			
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(pushNotificationSmartAction != null) {
						//perform smart action if pushed
						ActionManager actionManager;
						try {
							actionManager = new ActionManager();
							actionManager.performAction((ActionManager.Action)ObjectSerializer.deserialize(pushNotificationSmartAction), GenericViewController.this);
						}
						catch (IOException e) {}
						GlobalSettings.sharedPreferences.edit().remove("PushNotificationSmartAction").commit();
					}
				}
			});
			alertDialog.show();
			GlobalSettings.sharedPreferences.edit().remove("PushNotificationPayload").commit();
		}

		//pick up smart action if payload not set
		else {
			if(pushNotificationSmartAction != null) {
				ActionManager actionManager;
				try {
					actionManager = new ActionManager();
					actionManager.performAction((ActionManager.Action)ObjectSerializer.deserialize(pushNotificationSmartAction), GenericViewController.this);
				}
				catch (IOException e) {}
				GlobalSettings.sharedPreferences.edit().remove("PushNotificationSmartAction").commit();
			}
		}
		//END PUSH
		
		if(configs != null)
			exitBackground();

		//CHECK ROT ////////////////////////////////////////////////////////
		if(widgetParent == null && configs != null) {
			if(getVarValueString(configs, configs, "paa", (GlobalSettings.portraitAllowed)? "yes" : "no").equals("yes")) {
				portraitAllowed = true;
			} else {
				portraitAllowed = false;
			}
			if(getVarValueString(configs, configs, "laa", (GlobalSettings.landscapeAllowed)? "yes" : "no").equals("yes")) {
				landscapeAllowed = true;
			} else {
				landscapeAllowed = false;
			}

			if(landscapeAllowed == false && portraitAllowed == false) {
				portraitAllowed = true; //fallback
			}

			if(portraitAllowed && landscapeAllowed) {
				parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

				if(parentActivity.display.getHeight() < parentActivity.display.getWidth()) {
					GlobalSettings.currentOrientationIsLandscape = true;
				} else {
					GlobalSettings.currentOrientationIsLandscape = false;
				}

			} else if(portraitAllowed == false) {
				GlobalSettings.currentOrientationIsLandscape = true;
				parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			} else if(landscapeAllowed == false) {
				GlobalSettings.currentOrientationIsLandscape = false;
				parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		//END CHECK///////////////////////////////////////////////////////
		
		if(navigationBarLayout != null) {
			viewRotated();
		}
	}

	public void replacePadSettings() {
		if(configs != null) {
			HashMap<String, Object> cfgTemp = new HashMap<String, Object>(configs);
			for(String key : cfgTemp.keySet()) {
				if(key.contains("pad")) {
					configs.put(key.substring(3, key.length()), cfgTemp.get(key));
				}
			}
		}
		if(elements != null) {
			for(HashMap<String, Object> element : elements) {
				HashMap<String, Object> elementTemp = new HashMap<String, Object>(element);
				for(String key : elementTemp.keySet()) {
					if(key.contains("pad")) {
						element.put(key.substring(3, key.length()), elementTemp.get(key));
					}
				}
			}
		}
		if(buttons != null) {
			for(HashMap<String, Object> button : buttons) {
				HashMap<String, Object> buttonTemp = new HashMap<String, Object>(button);
				for(String key : buttonTemp.keySet()) {
					if(key.contains("pad")) {
						button.put(key.substring(3, key.length()), buttonTemp.get(key));
					}
				}
			}
		}
	}

	boolean networkError;
	@Override
	public void failed() {
		networkError = true;
		networkUnavailable();
	}

	public void networkUnavailable() {

		if(firstRun) {
			if(GlobalSettings.startApp) {
				parentActivity.hideSplashScreen();
			}

			ScrollView sv = new ScrollView(parentActivity);
			sv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			sv.setFillViewport(true);

			LinearLayout ll = new LinearLayout(parentActivity);
			ll.setBackgroundColor(Color.WHITE);
			ll.setOrientation(LinearLayout.VERTICAL);
			ImageView iv = new ImageView(parentActivity);
			new ImageUtilities();
			iv.setImageBitmap((Bitmap) ImageUtilities.getLocal(parentActivity, new ImageManager.ImageRequest("clock.png")).get());
			TextView tv1 = new TextView(parentActivity);
			tv1.setText("Network unavailable");
			tv1.setGravity(Gravity.CENTER_HORIZONTAL);
			tv1.setTypeface(Typeface.DEFAULT_BOLD);
			tv1.setTextColor(Color.BLACK);
			TextView tv2 = new TextView(parentActivity);
			tv2.setText("Please connect to the internet");
			tv2.setGravity(Gravity.CENTER_HORIZONTAL);
			tv2.setTextColor(Color.BLACK);

			ll.addView(iv);
			ll.addView(tv1);
			ll.addView(tv2);
			sv.addView(ll);
			backgroundLayout.addView(mainLayout);
			
			if(GlobalSettings.tabBarView != null && ignoreNavigationConfigs == false) {
				GlobalSettings.tabBarView.setCurrentView(this);

				GlobalSettings.tabBarView.fitTabs(parentActivity.display);
				GlobalSettings.tabBarView.setVisibility(View.VISIBLE);
			}

			if(mMenu != null) {
				mMenu.fitItems(parentActivity.display);
			}

			mainLayout.addView(sv);

			if(splashScreen != null) splashScreen.bringToFront();
		}
	}

	public static String getVarValueString(HashMap<String, Object> hash, HashMap<String, Object> configs, String text, String default_value) {
		String result = null;
		if(hash != configs) {
			if(hash.get(text) != null)
				result = getString(hash, text);
			else if (configs.get(text) != null)
				result = getString(configs, text);
			else
				result = default_value;
		} else {
			if(configs.get(text) != null)
				result = getString(configs, text);
			else
				result = default_value;
		}
		return result;
	}
	
	public static String localizedString(String string) {
		String result = string;
		if(GlobalSettings.localeStrings != null && GlobalSettings.localeStrings.get(string) != null) {
			result = GlobalSettings.localeStrings.get(string).toString();
		}
		return result;
	}
	
	public static String getVarValueLocalizedString(HashMap<String, Object> hash, HashMap<String, Object> configs, String text, String default_value) {
		String result = null;
		if(hash != configs) {
			if(hash.get(text) != null)
				result = getString(hash, text);
			else if (configs.get(text) != null)
				result = getString(configs, text);
			else
				result = default_value;
		} else {
			if(configs.get(text) != null)
				result = getString(configs, text);
			else
				result = default_value;
		}
		return localizedString(result);
	}
	public static ArrayList<String> getVarArrayString(HashMap<String, Object> hash, HashMap<String, Object> configs, String text, String default_value) {
		String result = null;
		if(hash != configs) {
			if(hash.get(text) != null)
				result = getString(hash, text);
			else if (configs.get(text) != null)
				result = getString(configs, text);
			else
				result = default_value;
		} else {
			if(configs.get(text) != null)
				result = getString(configs, text);
			else
				result = default_value;
		}
		
		ArrayList<String> resultsArray = null;
		if(result != null) {
			resultsArray = new ArrayList<String>(Arrays.asList(result.split("::")));
		}
		return resultsArray;
	}
	
	public static ArrayList<String> getVarArrayLocalizedString(HashMap<String, Object> hash, HashMap<String, Object> configs, String text, String default_value) {
		String result = null;
		if(hash != configs) {
			if(hash.get(text) != null)
				result = getString(hash, text);
			else if (configs.get(text) != null)
				result = getString(configs, text);
			else
				result = default_value;
		} else {
			if(configs.get(text) != null)
				result = getString(configs, text);
			else
				result = default_value;
		}
		
		ArrayList<String> resultsArray = null;
		if(result != null) {
			String[] array = result.split("::");

			for(int i = 0; i < array.length; i++) {
				array[i] = localizedString(array[i]);
			}

			resultsArray = new ArrayList<String>(Arrays.asList(array));
		}

		return resultsArray;
	}

	public static int getVarValueInteger(HashMap<String, Object> hash, HashMap<String, Object> configs, String text, int default_value) {
		int result = 0;
		if(hash != configs) {
			if(hash.get(text) != null)
				result = getInteger(hash, text);
			else if (configs.get(text) != null)
				result = getInteger(configs, text);
			else
				result = default_value;
		} else {
			if(configs.get(text) != null)
				result = getInteger(configs, text);
			else
				result = default_value;
		}
		return result;
	}
	
	public static float getVarValueFloat(HashMap<String, Object> hash, HashMap<String, Object> configs, String text, float default_value) {
		float result = 0;
		if(hash != configs) {
			if(hash.get(text) != null)
				result = getFloat(hash, text);
			else if (configs.get(text) != null)
				result = getFloat(configs, text);
			else
				result = default_value;
		} else {
			if(configs.get(text) != null)
				result = getFloat(configs, text);
			else
				result = default_value;
		}
		return result;
	}
	
	public static int getVarValueIntegerRatio(HashMap<String, Object> hash, HashMap<String, Object> configs, String text, int default_value) {
		int result = 0;
		if(hash != configs) {
			if(hash.get(text) != null)
				result = getInteger(hash, text);
			else if (configs.get(text) != null)
				result = getInteger(configs, text);
			else
				result = default_value;
		} else {
			if(configs.get(text) != null)
				result = getInteger(configs, text);
			else
				result = default_value;
		}
		
		return Math.round((float)result * GlobalSettings.ratioForImages);
	}
	
	public static int getVarValueIntegerRatio(HashMap<String, Object> hash, HashMap<String, Object> configs, String text, int default_value, boolean checkLandscape) {
		int result = 0;
		if(hash != configs) {
			if(hash.get(text) != null)
				result = getInteger(hash, text);
			else if (configs.get(text) != null)
				result = getInteger(configs, text);
			else
				result = default_value;
		} else {
			if(configs.get(text) != null)
				result = getInteger(configs, text);
			else
				result = default_value;
		}
		
		if(GlobalSettings.currentOrientationIsLandscape) {
			result = Math.round((float)result * GlobalSettings.ratioForImagesLandscape);
		} else {
			result = Math.round((float)result * GlobalSettings.ratioForImages);
		}
		
		return result;
	}
	
	public static int getIntegerRatio(int value) {
		return Math.round((float)value * GlobalSettings.ratioForImages);
	}
	
	public static int getIntegerRatio(int value, boolean checkLandscape) {
		if(GlobalSettings.currentOrientationIsLandscape) {
			return Math.round((float)value * GlobalSettings.ratioForImagesLandscape);
		} else {
			return Math.round((float)value * GlobalSettings.ratioForImages);
		}
	}
	
	public static String getString(HashMap<String, Object> hash, String text) {
		return hash.get(text).toString();
	}
	public static int getInteger(HashMap<String, Object> hash, String text) {
		return Math.round(Float.parseFloat(hash.get(text).toString()));
	}

	public static float getFloat(HashMap<String, Object> hash, String text) {
		return Float.parseFloat(hash.get(text).toString());
	}

	public Object grabParent() {
		if (parentActivity != null)
			return (Object) parentActivity;
		else
			return null;
	}


}
