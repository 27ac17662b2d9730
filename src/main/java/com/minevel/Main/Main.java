/*
 * Launch activity that reads the bundled main.xml configuration into GlobalSettings, shows an
 * optional splash image, obtains shared parameters and then opens the first screen before
 * finishing itself. onCreate resets and creates the process-wide GlobalSettings objects and then
 * calls loadMain, which parses the cfg and e elements, derives scaling, orientation and status-bar
 * settings, and builds the Intent for either TabBarViewController or MainActivity. Shared
 * parameters come either from a request that hands this activity to DataSource or from a
 * serialized copy in shared preferences. Both paths end in configureStuff, which sets up social
 * login, analytics, colors and reminders and only then starts the stored Intent. failed replaces
 * the screen with a network-unavailable message.
 */
package com.minevel.Main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minevel.Dolphin.R;
import com.minevel.GenericViews.DataSource;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.GenericViews.TabBarViewController;
import com.minevel.UserManager.FacebookUserManagerAdapter;
import com.minevel.UserManager.TwitterUserManagerAdapter;
import com.minevel.UserManager.UserManager;
import com.minevel.UserManager.UserManagerAdapter;
import com.minevel.Utilities.MinevelSession;
import com.minevel.Utilities.DataBaseHelper;
import com.minevel.Utilities.DataSourceDelegate;
import com.minevel.Utilities.DeviceUUID;
import com.jakewharton.disklrucache.DiskLruCache;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.ImageUtilities;
import com.minevel.Utilities.MusicService;
import com.minevel.Utilities.ObjectSerializer;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Utilities.XMLGetter;
import com.minevel.Utilities.xActionManager;
import com.facebook.android.Facebook;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.twitter.android.Twitter;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * Acts as the DataSourceDelegate for the parameter requests it starts, so dataLoaded and failed
 * are overridden here.
 */
public class Main extends Activity implements DataSourceDelegate {
	/**
	 * Built in loadMain and launched in configureStuff, so loadMain must run before configureStuff
	 * or there is nothing to start.
	 */
	private Intent intent;
	/**
	 * Default display, read in onCreate for the screen size and again in loadMain to tell
	 * landscape (height below width) from portrait.
	 */
	private Display display;
	/**
	 * Only non-null when the config names a splash image; finish uses it to release the image.
	 */
	private ImageView splashScreen;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Close any alertDialogs that are currently open if opened from the local notification or push notification
		if (GlobalSettings.alarmManagerAlert != null){
			// Dismisses the dialog and finishes its activity before dropping the reference, so the
			// launch does not leave a stale alert on screen.
			GlobalSettings.alarmManagerAlert.alertDialog.dismiss();
			GlobalSettings.alarmManagerAlert.finish();
			GlobalSettings.alarmManagerAlert = null;
		}
		// Create dictionary to hold all active views
		GlobalSettings.activeViews = new HashMap<>();
		// Get shared preferences.
		GlobalSettings.sharedPreferences = this.getSharedPreferences("GlobalSettings", MODE_PRIVATE);
		// Is debug mode?
		GlobalSettings.DEBUG = GlobalSettings.sharedPreferences.getBoolean("debug", false);
		// Create the ImageManager
		GlobalSettings.imageManager = new ImageManager();
		// Create the ActionManager
		GlobalSettings.xActionManager = new xActionManager();
		// Create the MinevelSession
		GlobalSettings.currentSession = new MinevelSession();
		// Start MusicService if not started
		if (GlobalSettings.mediaController == null){
			GlobalSettings.musicServiceIntent = new Intent(this, MusicService.class);
			startService(GlobalSettings.musicServiceIntent);
		}else{
			// If music is playing or loading, display the controller again
			if (GlobalSettings.mediaController.mState == MusicService.State.Loading || GlobalSettings.mediaController.mState == MusicService.State.Playing){
				GlobalSettings.mediaController.updateNotification(GlobalSettings.mediaController.artist, GlobalSettings.mediaController.song, GlobalSettings.mediaController.mState.name());
			}
		}// Determine if device supports Multitouch
		GlobalSettings.hasMultitouch = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
		// Open the DiskCache
		try{
			// Opens the disk cache in the app cache directory with app version 1, one value per
			// entry and a 20971520-byte (20 MiB) size limit.
			GlobalSettings.diskCache = DiskLruCache.open(this.getCacheDir(), 1, 1, 20971520);
        }catch(IOException x){
        	// On failure the error is only logged and diskCache keeps whatever value it had, so
        	// later users of the cache must cope with it being unset.
        	UtilitiesClass.DebugLog("Memory Cache Error: "+x);
        }
		// Get the package name
		GlobalSettings.packageName = this.getPackageName();
		// Parent of the files directory, which is the app's private data directory.
		GlobalSettings.dataDir = this.getFilesDir().getParent();
		// Create a DataBase
		if (GlobalSettings.myDbHelper == null)
			GlobalSettings.myDbHelper = new DataBaseHelper(this);
		// Device identifier produced by DeviceUUID and stored for the rest of the process.
		GlobalSettings.audid = DeviceUUID.generateOpenUDID(this);
		// Get Display info
		display = getWindowManager().getDefaultDisplay();
		GlobalSettings.mainWidth = display.getWidth();
		GlobalSettings.mainHeight = display.getHeight();
		// Determine if device is a tablet
		GlobalSettings.deviceIsTablet = getResources().getBoolean(R.bool.isTablet);
		// isTestMode always returns false, so loadMain is always called from here and its
		// test-mode branches do not run on this path.
		GlobalSettings.testMode = isTestMode();
		if (!GlobalSettings.testMode)
			loadMain(null);
	}
	private boolean isTestMode(){
		return false;
	}
	/**
	 * In test mode xmlContents names the config file to read; otherwise the argument is ignored
	 * and main.xml is used.
	 */
	private void loadMain(String xmlContents){
		String cxmlContents;
		XMLGetter xG = new XMLGetter();
		if (GlobalSettings.testMode)
			cxmlContents = new String(xG.FileGrab(this, xmlContents));
		else
			cxmlContents = new String(xG.FileGrab(this, "main.xml"));
		// Only cfg (app settings) and e (entry screen) elements are collected; the first of each
		// is used below.
		ArrayList <String> tagArray = new ArrayList <String> (Arrays.asList("cfg", "e"));
		HashMap<String, Object> configElements = xG.XMLParse(cxmlContents, tagArray);
		xG.cleanup();
		HashMap<String, Object> info = null;
		HashMap<String, Object> ele = null;
		info = (HashMap<String,Object>)UtilitiesClass.getWrapper(configElements, "cfg").get(0);
		ele = (HashMap<String,Object>) UtilitiesClass.getWrapper(configElements, "e").get(0);
		GlobalSettings.currentView = null;
		// apn defaults to "yes", so the flag is true unless the config sets another value.
		GlobalSettings.apn = GenericViewController.getVarValueString(info, info, "apn", "yes").equals("yes");
		//Set appId
		GlobalSettings.appId = UtilitiesClass.grabValue(info, 	"id");
		// Set the User API endpoint
		GlobalSettings.userApiEndpoint = UtilitiesClass.grabValue(info, "uapi");
		// Set the Comments API endpoint
		GlobalSettings.commentsApiEndpoint = UtilitiesClass.grabValue(info, "capi");
		//Set appName
		GlobalSettings.appName = UtilitiesClass.grabValue(info, "name");
		// appName and, below, xUrl are also written to shared preferences so they can be read from
		// preferences as well as from GlobalSettings.
		GlobalSettings.sharedPreferences.edit().putString("appName", GlobalSettings.appName).commit();
		//Set appUrl
		GlobalSettings.appUrl = UtilitiesClass.grabValue(info, "andurl");
		//Set version
		GlobalSettings.appVersion = GenericViewController.getVarValueString(info, info, "ver", "1");
		//Set appDescription
		GlobalSettings.appDescription = UtilitiesClass.grabValue(info, "desc");
		//Set imageSentinel
		GlobalSettings.imageSentinel = UtilitiesClass.grabValue(info, "isent");
		//Set remoteSentinel
		GlobalSettings.remoteSentinel = UtilitiesClass.grabValue(info, "rsent");
		//Determine whether to run IML based application
		GlobalSettings.isIML = GenericViewController.getVarValueString(info, info, "isiml", "no").equals("yes");
		//general dispatch url
		GlobalSettings.dispatchUrl = UtilitiesClass.grabValue(info, "durl");
		//general x-Url
		GlobalSettings.xUrl = UtilitiesClass.grabValue(info, "xurl");
		GlobalSettings.sharedPreferences.edit().putString("xUrl", GlobalSettings.xUrl).commit();
		//cacheTimeout
		GlobalSettings.cacheTimeout = !UtilitiesClass.grabValue(info, "ct").equals("") ? Integer.parseInt(UtilitiesClass.grabValue(info, "ct")) : 10;
		//splashTimeout
		GlobalSettings.splashTimeout = !UtilitiesClass.grabValue(info, "t").equals("") ? Integer.parseInt(UtilitiesClass.grabValue(info, "t")): 0;
		//set language
		String lang;
		// Language priority: a saved appc_locale preference, then the config's locale, then the
		// device language.
		if (GlobalSettings.sharedPreferences.getString("appc_locale", null) != null)
			lang = GlobalSettings.sharedPreferences.getString("appc_locale", null);
		else if (!UtilitiesClass.grabValue(info, "locale").equals(""))
			lang = UtilitiesClass.grabValue(info, "locale");
		else
			lang = Locale.getDefault().getLanguage();
		UtilitiesClass.setLanguage(lang, this);
		//if the config disables tablet layouts, treat the device as a phone
		if (GlobalSettings.deviceIsTablet && UtilitiesClass.grabValue(info, "andpad").equals("no"))
			GlobalSettings.deviceIsTablet = false;
		// Scale factor from the shorter screen side against 320 (phone) or 768 (tablet); a 480x800
		// phone gives 480/320 = 1.5 and an 800x1280 tablet gives 800/768 ≈ 1.04. It uses
		// deviceIsTablet after the andpad override above.
		GlobalSettings.ratioForImages = (float)(GlobalSettings.mainWidth < GlobalSettings.mainHeight ? GlobalSettings.mainWidth : GlobalSettings.mainHeight)/ (GlobalSettings.deviceIsTablet ? 768.0f : 320.0f);
		// Same idea for landscape, using the longer side against 480 or 1024; the 480x800 phone
		// gives 800/480 ≈ 1.67 and the 800x1280 tablet 1280/1024 = 1.25.
		GlobalSettings.ratioForImagesLandscape = (float)(GlobalSettings.mainWidth > GlobalSettings.mainHeight ? GlobalSettings.mainWidth : GlobalSettings.mainHeight)/ (GlobalSettings.deviceIsTablet? 1024.0f : 480.0f);
		//set if portrait allowed
		String paa;
		// On tablets padpaa replaces paa only when it is non-empty; padlaa below works the same
		// way for landscape.
		if (GlobalSettings.deviceIsTablet && !(UtilitiesClass.grabValue(info, "padpaa").equals("")))
			paa = UtilitiesClass.grabValue(info, "padpaa");
		else
			paa = UtilitiesClass.grabValue(info, "paa");
		if (paa.equals("yes"))
			GlobalSettings.portraitAllowed = true;
		else
			GlobalSettings.portraitAllowed = false;
		//set if landscape Allowed
		String laa;
		if (GlobalSettings.deviceIsTablet && !(UtilitiesClass.grabValue(info, "padlaa").equals("")))
			laa = UtilitiesClass.grabValue(info, "padlaa");
		else
			laa = UtilitiesClass.grabValue(info, "laa");
		if (laa.equals("yes"))
			GlobalSettings.landscapeAllowed = true;
		else
			GlobalSettings.landscapeAllowed = false;
		// If neither orientation is set, set default to portrait
		if (!GlobalSettings.landscapeAllowed && !GlobalSettings.portraitAllowed)
			GlobalSettings.portraitAllowed = true;
		//Set Orientation
		if (GlobalSettings.portraitAllowed && GlobalSettings.landscapeAllowed){
			// With both orientations allowed the system chooses, and the current orientation is
			// read from the display size.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			if (display.getHeight() < display.getWidth())
				GlobalSettings.currentOrientationIsLandscape = true;
			else
				GlobalSettings.currentOrientationIsLandscape = false;
		}else if (GlobalSettings.portraitAllowed == false){
			// Only landscape is allowed here, because the check above guarantees at least one
			// orientation is true.
			GlobalSettings.currentOrientationIsLandscape = true;
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else if (GlobalSettings.portraitAllowed == true && GlobalSettings.landscapeAllowed == false){
			GlobalSettings.currentOrientationIsLandscape = false;
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		//Set statusBar
		if (!UtilitiesClass.grabValue(info, "sb").equals("yes"))
			GlobalSettings.statusBar = false;
		else{
			// sbb is only read when the status bar is enabled; otherwise blackStatusBar keeps its
			// previous value.
			if (UtilitiesClass.grabValue(info, "sbb").equals("yes"))
				GlobalSettings.blackStatusBar = true;
			else
				GlobalSettings.blackStatusBar = false;
			GlobalSettings.statusBar = true;
		}
		//set splash image
		String splashImage = "";
		// Tablets pick padsplil in landscape and padspli in portrait; phones always use spli.
		if (GlobalSettings.deviceIsTablet)
			if (display.getHeight() < display.getWidth())
				splashImage = UtilitiesClass.grabValue(info, "padsplil");
			else
				splashImage = UtilitiesClass.grabValue(info, "padspli");
		else
			splashImage = UtilitiesClass.grabValue(info, "spli");
		GlobalSettings.spli = splashImage;
		// The app goes through the splash path only when a splash image is configured.
		GlobalSettings.startApp = !GlobalSettings.spli.equals("") ? true: false;
		if (GlobalSettings.startApp){
			splashScreen = new ImageView(this);
			splashScreen.setBackgroundColor(Color.BLACK);
			splashScreen.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			try {
				// Waits on get() for the image task to finish, so the splash bitmap is ready
				// before it is shown. An interruption or task failure only prints the trace and
				// leaves the black background.
				SoftReference<Bitmap> sBitmap = new ImageUtilities().new imageNamed().execute(this, new ImageManager.ImageRequest(GlobalSettings.spli)).get();
				splashScreen.setImageBitmap(sBitmap.get());
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			this.setContentView(splashScreen);
		}
		//Whether the app starts in tabBar based mode
		if(UtilitiesClass.grabValue(ele, "vt").equals("t")){
			intent = new Intent(Main.this, TabBarViewController.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("paramXml", UtilitiesClass.grabValue(ele, "px"));
		}else{
			String vt;
			String paramXml = UtilitiesClass.grabValue(ele, "px");
			// Tablets use padvt when it is non-empty; otherwise vt is passed as the view type.
			if (!UtilitiesClass.grabValue(ele, "padvt").equals("") && GlobalSettings.deviceIsTablet)
				vt = UtilitiesClass.grabValue(ele, "padvt");
			else
				vt = UtilitiesClass.grabValue(ele, "vt");
			intent = new Intent(Main.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("viewType", vt);
			intent.putExtra("paramXml", paramXml);
		}
		// In test mode the cached parameters are dropped so they are not reused from an earlier
		// run.
		if (GlobalSettings.testMode)
			GlobalSettings.sharedPreferences.edit().remove("appc_params").commit();
		// Online with an rpars resource: always fetch fresh parameters. Otherwise fetch pars only
		// when nothing is cached, else reuse the cached copy.
		if (UtilitiesClass.internetConnected(this) && !UtilitiesClass.grabValue(info, "rpars").equals("")){
			DataSource.DataRequest dataRequest = new DataSource.DataRequest();
			dataRequest.showHud = false;
			dataRequest.resource = UtilitiesClass.grabValue(info, "rpars");
			// The request is given this activity, which is the DataSourceDelegate whose dataLoaded
			// or failed methods continue the launch.
			DataSource ds = new DataSource(this, dataRequest);
		}else if (GlobalSettings.sharedPreferences.getString("appc_params", null) == null){
			DataSource.DataRequest dataRequest = new DataSource.DataRequest();
			dataRequest.showHud = false;
			dataRequest.resource = UtilitiesClass.grabValue(info, "pars");
			DataSource ds = new DataSource(this, dataRequest);
		}else{
			try {
				// If deserializing throws IOException, only the trace is printed and
				// configureStuff is not reached from here.
				GlobalSettings.shareParams = (HashMap<String, Object>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString("appc_params", null));
				configureStuff();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
	@Override
	public void dataLoaded(String xmlString) {
		XMLGetter xG = new XMLGetter();
		ArrayList <String> tagArray = new ArrayList <String> (Arrays.asList("cfg"));
		HashMap<String, Object> configElements = xG.XMLParse(xmlString, tagArray);
		GlobalSettings.shareParams = (HashMap<String, Object>) UtilitiesClass.getWrapper(configElements, "cfg").get(0);
		try {
			GlobalSettings.sharedPreferences.edit().putString("appc_params", ObjectSerializer.serialize(GlobalSettings.shareParams)).commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
		configureStuff();
	}
	/**
	 * Must run after loadMain has built intent; it ends by launching that intent and finishing
	 * this activity.
	 */
	public void configureStuff(){
		GlobalSettings.userManager = new UserManager();
		// alfb defaults to "yes", so Facebook support is on unless the parameters set another
		// value.
		if (GenericViewController.getVarValueString(GlobalSettings.shareParams, GlobalSettings.shareParams, "alfb", "yes").equals("yes")){
			GlobalSettings.userManager.registerUserAdapter("FacebookUserManagerAdapter");
			GlobalSettings.userManager.facebook = new Facebook(GenericViewController.getString(GlobalSettings.shareParams, "fid"));
			String access_token = GlobalSettings.sharedPreferences.getString("FBAccessTokenKey", null);
			String expirationDate = GlobalSettings.sharedPreferences.getString("FBExpirationDateKey", null);
			// A stored session is restored only when both the token and its expiration are saved;
			// with neither, the adapter stays logged out.
			if (access_token != null && expirationDate != null){
            	GlobalSettings.userManager.facebook.setAccessToken(access_token);
            	GlobalSettings.userManager.facebook.setAccessExpiresIn(expirationDate);
	            if(GlobalSettings.userManager.facebook.isSessionValid()) {
	            	// Marks the first FacebookUserManagerAdapter in the adapter list as logged in;
	            	// the invalid-session branch calls login on that adapter instead.
	            	for (UserManagerAdapter adp : GlobalSettings.userManager.adapters){
	            		if (adp instanceof FacebookUserManagerAdapter){
	            			adp.isLogged = true;
	            			break;
	            		}
	            	}
	            }else{
	            	for (UserManagerAdapter adp : GlobalSettings.userManager.adapters){
	            		if (adp instanceof FacebookUserManagerAdapter){
	            			adp.login();
	            			break;
	            		}
	            	}
	            }
            }
		}
		if (GenericViewController.getVarValueString(GlobalSettings.shareParams, GlobalSettings.shareParams, "altw", "yes").equals("yes")){
			GlobalSettings.userManager.registerUserAdapter("TwitterUserManagerAdapter");
			GlobalSettings.userManager.twitter = new Twitter(GenericViewController.getString(GlobalSettings.shareParams, "tk"), GenericViewController.getString(GlobalSettings.shareParams, "ts"));
			String secret = GlobalSettings.sharedPreferences.getString("TWSecretTokenKey", null);
			String access_token = GlobalSettings.sharedPreferences.getString("TWAccessTokenKey", null);
            // The stored token and secret are applied even when absent; hasAccessToken then
            // decides whether the Twitter adapter is marked as logged in.
            GlobalSettings.userManager.twitter.setAccessToken(access_token, secret);
            if(GlobalSettings.userManager.twitter.hasAccessToken()) {
            	GlobalSettings.userManager.twitter.setConfiguration();
            	for (UserManagerAdapter adp : GlobalSettings.userManager.adapters){
            		if (adp instanceof TwitterUserManagerAdapter){
            			adp.isLogged = true;
            			break;
            		}
            	}
            } 
		}
		// Flurry takes precedence over Google Analytics; with neither key, analytics is set to
		// null.
		if (!UtilitiesClass.grabValue(GlobalSettings.shareParams, "flurry").equals("")){
			GlobalSettings.FlurryCode = UtilitiesClass.grabValue(GlobalSettings.shareParams, "flurry");
			FlurryAgent.setLogEvents(true);
			if (GlobalSettings.sharedPreferences.getString("lastUserData", null) != null){
				HashMap<String, String> dict = new HashMap<String, String>();
				try {
					// Restores the last saved user data to set Flurry's age and gender; gender
					// "male" maps to 1, any other value to 0. An IOException is ignored and the
					// session still starts.
					dict = (HashMap<String, String>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString("lastUserData", ObjectSerializer.serialize(new ArrayList<Object>())));
					if (dict.size() != 0){
						if (dict.get("age") != null)
							FlurryAgent.setAge(Integer.parseInt(dict.get("age")));
						if (dict.get("gender") != null)
							FlurryAgent.setGender(dict.get("gender").equals("male") ? (byte) 1 : (byte) 0);
					}
				} catch (IOException e) {
				}
			}
			FlurryAgent.onStartSession(this, GlobalSettings.FlurryCode);
			GlobalSettings.analytics = "flurry";
		}else if (!UtilitiesClass.grabValue(GlobalSettings.shareParams, "gan").equals("")){
			GlobalSettings.googleTracker = GoogleAnalyticsTracker.getInstance();
			GlobalSettings.googleTracker.startNewSession(UtilitiesClass.grabValue(GlobalSettings.shareParams, "gan"), 10, this);
			GlobalSettings.analytics = "google";
		}else{
			GlobalSettings.analytics = null;
		}
		//mpc
		GlobalSettings.mpc = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(GlobalSettings.shareParams, GlobalSettings.shareParams, "mpc", "666666E6"));
		//mppc
		GlobalSettings.mppc = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(GlobalSettings.shareParams, GlobalSettings.shareParams, "mppc", "333333E6"));
		//mbak
		GlobalSettings.mbak = GenericViewController.getVarValueString(GlobalSettings.shareParams, GlobalSettings.shareParams, "mbak", "");
		//adk
		GlobalSettings.adk = GenericViewController.getVarValueString(GlobalSettings.shareParams, GlobalSettings.shareParams, "andadk", "");
		//adn
		if (!GlobalSettings.deviceIsTablet)
			GlobalSettings.adn = GenericViewController.getVarValueString(GlobalSettings.shareParams, GlobalSettings.shareParams, "adn", "");
		else
			GlobalSettings.adn = GenericViewController.getVarValueString(GlobalSettings.shareParams, GlobalSettings.shareParams, "padadn", "");
		//local reminders
		UtilitiesClass.removeLocalReminder(this);
		// Existing reminders are removed first, then the reminders from the lrn and lrd arrays are
		// added.
		UtilitiesClass.addLocalReminder(this, GenericViewController.getVarArrayString(GlobalSettings.shareParams, GlobalSettings.shareParams, "lrn", null), GenericViewController.getVarArrayString(GlobalSettings.shareParams, GlobalSettings.shareParams, "lrd", null));
		startActivity(intent);
		// Passing 0 for both animations suppresses the transition into the first screen.
		overridePendingTransition(0,0);
		finish();
	}
	@Override
	public void finish(){
		// The splash image is cleared one second after finishing rather than immediately,
		// releasing the drawable callback and bitmap held by the splash view.
		super.finish();
		if (splashScreen != null){
			splashScreen.postDelayed(new Runnable() { 
				public void run() {
					if (splashScreen.getBackground() != null) {
						splashScreen.getBackground().setCallback(null);
						splashScreen.setBackgroundDrawable(null);
					} 
					splashScreen.setImageBitmap(null);
				}
			}, 1000);
		}
	}
	@Override
    public void failed() {
    	// Clearing startApp marks the launch as stopped because the parameters could not be
    	// loaded.
    	GlobalSettings.startApp = false;
        ScrollView sv = new ScrollView(Main.this);
		sv.setFillViewport(true);
        LinearLayout ll = new LinearLayout(Main.this);
        ll.setBackgroundColor(Color.WHITE);
        ll.setOrientation(LinearLayout.VERTICAL);
        ImageView iv = new ImageView(Main.this);
        iv.setImageBitmap(ImageUtilities.getBitmapFromAssets(Main.this, new ImageManager.ImageRequest("clock.png")).get());
        TextView tv1 = new TextView(Main.this);
        tv1.setText("Network unavailable");
        tv1.setGravity(Gravity.CENTER_HORIZONTAL);
        tv1.setTypeface(Typeface.DEFAULT_BOLD);
        tv1.setTextColor(Color.BLACK);
        TextView tv2 = new TextView(Main.this);
        tv2.setText("Please connect to the internet");
        tv2.setGravity(Gravity.CENTER_HORIZONTAL);
        tv2.setTextColor(Color.BLACK);
        ll.addView(iv);
        ll.addView(tv1);
        ll.addView(tv2);
		sv.addView(ll);
        Animation myFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeoutanimation);
        myFadeOutAnimation.setAnimationListener(new Animation.AnimationListener(){
            public void onAnimationEnd(Animation animation) {
            	Main.this.setContentView(sv);
            	UtilitiesClass.statusBar(Main.this,GlobalSettings.statusBar);
            }
            public void onAnimationRepeat(Animation animation) {            
            }
            public void onAnimationStart(Animation animation) {
            }
        });
        setContentView(sv);
        // The fade-out plays on the message view; when it ends the same view is set again and the
        // configured status-bar setting is applied.
        sv.startAnimation(myFadeOutAnimation);
    }
	@Override
	public void onBackPressed (){
		// Kills the whole process rather than only closing the activity, which also discards every
		// static GlobalSettings value.
		android.os.Process.killProcess(android.os.Process.myPid()); 
	}
}
