/*
 * Holds process-wide state as public static fields that any class can read or assign, so values
 * set once, such as sharedPreferences, shareParams and currentSession, are seen everywhere in the
 * process. BaseActivity relies on several of them when it navigates, resumes and exits. Fields
 * without an initializer start as null, false or zero until other code assigns them. onCreate only
 * sets up the billing controller.
 */
package com.minevel.Main;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.minevel.GenericViews.CodescanViewController;
import com.minevel.GenericViews.FormViewCustomAdapter;
import com.minevel.UserManager.UserManager;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.MinevelSession;
import com.minevel.Utilities.AudioManager;
import com.minevel.Utilities.DataBaseHelper;
import com.jakewharton.disklrucache.DiskLruCache;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.MusicService;
import com.minevel.Utilities.xActionManager;
import com.minevel.Views.AlarmManagerAlert;
import com.minevel.Views.TabBarView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.HashMap;

import net.robotmedia.billing.BillingController;

/** A generic Application class. **/
public class GlobalSettings extends Application{ 
	
	/** The "developer mode" flag **/
	public static boolean DEBUG = true;
	/** Reference to sharedPreferences **/
	public static SharedPreferences sharedPreferences;
	/** The filename that is used to store persistent data of this application in sharedPreferences **/
	public static final String PREFS_FILE="GlobalSettings";
	
	public static HashMap<String, Object> localeStrings;
	/** Object that maps every view to its ViewController instance, using view's avi as key **/ 
	public static HashMap<String, Object> activeViews;
	/**
	 * BaseActivity.onResume reads the "lrn" and "lrd" entries from this map and passes them to the
	 * local reminder each time the activity returns after being stopped.
	 */
	public static HashMap<String, Object> shareParams;
	
	public static int mainWidth;
	public static int mainHeight;
	public static int mppc;
	public static int mpc;
	public static float ratioForImages;
	public static float ratioForImagesLandscape;
	/**
	 * Typed as BaseActivity, so holders of this reference can call its stack methods such as push,
	 * modal, replace and closeModal directly.
	 */
	public static BaseActivity mainActivity;
	public static boolean currentOrientationIsLandscape;
	public static boolean deviceIsTablet;
	public static boolean hasMultitouch;
	public static boolean isIML;
	public static boolean landscapeAllowed;
	public static boolean portraitAllowed;
	public static boolean blackStatusBar;
	public static boolean statusBar;
	
	public static FormViewCustomAdapter imagePickerAdapter;
	public static CodescanViewController codeScanActivity;
	
	public static String appId;
	public static String appName;
	public static String appDescription;
	public static String appVersion;
	public static String packageName;
	public static String dataDir;
	
	public static String boundary = "0xKhTmLbOuNdArY";
	public static String analytics;
	public static String FlurryCode;
	public static int cacheTimeout;
	/**
	 * May be null; BaseActivity checks for null before it calls doOnResume or doxActionOnExit on
	 * it.
	 */
	public static MinevelSession currentSession;
	/**
	 * Typed as Object; BaseActivity resets it to null whenever the back key pops a view and when
	 * the user confirms exit.
	 */
	public static Object currentView;
	
	public static xActionManager xActionManager;	
	public static GoogleAnalyticsTracker googleTracker = null;
	
	public static String userApiEndpoint;
	public static String commentsApiEndpoint;
	public static int splashTimeout;
	
	public static String locale =  null;
	public static String spli;
	public static String urlSuffix = "";
	
	public static DiskLruCache diskCache;
	public static ImageManager imageManager;
	public static UserManager userManager;
	public static TabBarView tabBarView = null;
	
	public static String senderID = "YOUR_SENDER_ID";
	public static Intent registerAPNIntent = null;
	/**
	 * On confirmed exit, push registration is stopped only when this is true and the
	 * "pushNotificationsActivated" preference reads "false", which is also the default when the
	 * key is absent.
	 */
	public static boolean apn;
	
	public static AlarmManagerAlert alarmManagerAlert = null;
	public static boolean pushRequested = false;
	public static AlertDialog pushNotificationAlert = null;
	
	/**
	 * On confirmed exit, BaseActivity reads its mState: unless it is Loading or Playing, the
	 * service is stopped and the process is killed; otherwise only its notification is updated,
	 * unless testMode is set.
	 */
	public static MusicService mediaController;
	public static Intent musicServiceIntent;
	public static boolean startApp;
	public static AudioManager audioManager;
	
	public static String audid;
	public static String adn;
	public static String adk;
	public static String imageSentinel;
	public static String remoteSentinel;
	public static String mbak;
	
	public static String xUrl;
	public static String appUrl;
	public static String dispatchUrl;
	
	public static DataBaseHelper myDbHelper;
	
	public static ActionManager.Action storeAction = null;
	
	public static boolean directBuy = false;
	public static boolean billingEnabled = false;
	public static boolean subscriptionBillingEnabled = false;

	/**
	 * When true, confirmed exit stops the music service and kills the process even while audio is
	 * loading or playing.
	 */
	public static boolean testMode;

	@Override
	public void onCreate(){
		super.onCreate();
		
		BillingController.setDebug(true);
		// Set in Application.onCreate, which runs before any Activity of this process is created.
		BillingController.setConfiguration(new BillingController.IConfiguration() {

            @Override
            public byte[] getObfuscationSalt() {
                /* Placeholder salt */
                return new byte[] {
                		(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0, (byte)0,(byte)0,(byte)0 };
            }

            @Override
            public String getPublicKey() {
                String value ="YOUR_BASE64_ENCODED_PUBLIC_KEY";
                return value;
            }
        });		
		
	}
	
	
	 
}
