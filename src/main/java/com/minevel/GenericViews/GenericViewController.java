/*
 * A base screen that fetches an XML description of one resource through DataSource, parses it in
 * dataLoaded into a config map and lists of items, buttons and actions, and then builds itself in
 * configureView. That build covers purchase and favorites filtering, orientation, background, tab
 * bar, toolbar, navigation bar and ads, and ends with the subclass child from initializeChild and
 * configureChild. initialize must run first, because it creates the layouts that every later step
 * adds to. firstRun lets only the first configureView build the layout; a refresh only refilters
 * the data and reconfigures the child. Most public methods take string arguments and perform one
 * scripted action each, and shared state lives in static GlobalSettings fields.
 */
package com.minevel.GenericViews;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.minevel.AdManager.AdManager;
import com.minevel.Dolphin.R;
import com.minevel.LocalContentSources.LocalContentSource;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.DataSourceDelegate;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Utilities.XMLGetter;
import com.minevel.Views.CustomMenu;
import com.minevel.Views.CustomMenuItem;
import com.minevel.Views.HudManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.FrameLayout;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.ImageUtilities;
import com.minevel.Utilities.ObjectSerializer;
import com.minevel.Utilities.SecuredStorage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import android.app.NotificationManager;
import android.graphics.Typeface;
import android.location.Criteria;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import com.minevel.Utilities.MusicService;
import static android.util.TypedValue.COMPLEX_UNIT_SP;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.view.MotionEvent;
import android.widget.ImageView.ScaleType;
import com.minevel.Utilities.ImageManager.ImageRequest;
import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.content.ActivityNotFoundException;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import com.minevel.Utilities.AudioManager;
import com.minevel.Utilities.VideoPlayer;
import com.minevel.Utilities.VimeoPlayer;
import com.flurry.android.FlurryAgent;
import java.text.DecimalFormat;
import java.util.List;
import org.json.JSONArray;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Looper;
import com.minevel.LocalContentSources.LCSNotifications.LocalNotification;
import com.minevel.LocalPushNotifications.AlarmReceiver;
import com.minevel.UserManager.SocialLoginDialog;
import com.minevel.UserManager.SocialShareDialog;
import com.minevel.UserManager.UserManagerAdapter;
import com.minevel.Views.MenuDialog;
import com.minevel.Views.SearchDialog;
import com.minevel.Views.StoreWindow;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import net.robotmedia.billing.BillingController;

public abstract class GenericViewController extends RelativeLayout implements DataSourceDelegate, CustomMenu.OnMenuItemSelectedListener {
    /**
     * Settings of this view, taken from the first cfg entry of the parsed XML with configModifiers
     * laid over it; values are read as strings through getVarValueString and its siblings, and
     * flags are compared against "yes" and "no".
     */
    public HashMap<String,Object>configs=null;
    /**
     * When non-null, each entry is copied into configs after every parse in dataLoaded, so these
     * values win over the ones sent in the XML.
     */
    HashMap<String,Object>configModifiers=null;
    /**
     * Filled only by the Intent constructor: the serialized extra is stored under the single key
     * "data", and the same map is sent with the first load and with every refresh.
     */
    HashMap<String,Object>attachedRequestData=null;
    /**
     * Second choice for favc_k_t_a_t_i_, used only when the XML supplied no ef entry.
     */
    HashMap<String,Object>parentElement=null;
    HashMap<String,Object>passedData=null;
    /**
     * Item dictionaries from the e wrapper or from a local content source. Each gets a
     * listPosition equal to its index at load time, and configureView removes filtered items
     * afterwards, so positions can skip: items 0, 1 and 2 with item 1 removed leave positions 0
     * and 2.
     */
    public ArrayList<HashMap<String, Object>> elements;
    /**
     * Other wrappers of the parsed XML: la actions run once on the first configure, b holds the
     * buttons, s the sections, me the entries for menu_, et the templates handed to the local
     * content source, and age the groups run by pag_.
     */
    ArrayList<HashMap<String, Object>> actions,buttons,sections,menuElements,elementTemplate,actionGroups;
    /**
     * Split out of buttons on the first configure by their p value; after that navBarButtons is
     * always a list, while toolBarButtons exists only when buttons is non-empty.
     */
    ArrayList<HashMap<String,Object>>toolBarButtons=null,navBarButtons=null;
    /**
     * paramXml is the resource name requested from DataSource; avi identifies this view in
     * GlobalSettings.activeViews and comes from configs or, when absent, from the creation time in
     * milliseconds.
     */
    public String paramXml,avi;
    /**
     * Local content source created when lcst is set; it receives this view as delegate and is
     * dropped after setElementsAndContinue.
     */
    LocalContentSource cs;
    /**
     * True until the end of the first configureView; it gates every one-time step such as building
     * the layouts, running la actions and placing the child view.
     */
    public boolean firstRun=true;
    /**
     * shouldLoadElements becomes true when configs has a non-empty lcst and is not reset
     * afterwards; locationRequestData asks DataSource to send the device location with requests.
     */
    boolean shouldLoadElements=false,locationRequestData=false;
    /**
     * Location accuracy for requests, coarse unless the Intent supplies a locationRequestAccuracy
     * string.
     */
    int locationRequestAccuracy=Criteria.ACCURACY_COARSE;
    /**
     * First ef entry of the parsed XML, preferred by favc_k_t_a_t_i_ over parentElement.
     */
    HashMap<String,Object>elementFavorite;
    /**
     * View returned by initializeChild; placed in mainLayout on the first configure or by
     * setElementsAndContinue.
     */
    View childView;
    public MainActivity parentActivity;
    RelativeLayout mainLayout;
    /**
     * navigationBarLayout is the bar itself, mainNavigationBarLayout the full-size holder of the
     * logo and the three button groups, and centerNavigation the area between the left and right
     * groups.
     */
    RelativeLayout navigationBarLayout,mainNavigationBarLayout,centerNavigation;
    /**
     * Button groups: ln buttons go to leftNavigation, rn buttons and the music indicator to
     * rightNavigation, and tn buttons to centerInCenterNavigation.
     */
    LinearLayout leftNavigation,rightNavigation,centerInCenterNavigation;
    /**
     * navigationBarImage is rebuilt by viewRotated from nbi or nbil.
     */
    ImageView navigationBarImage,splashScreen;
    TextView navigationBarTitle;
    /**
     * Set when this view is embedded in a widget; relayoutGeneric then sizes the frame,
     * orientation rules are skipped, and the default background is transparent.
     */
    public WidgetViewController widgetParent=null;
    /**
     * The view on top of the activity's viewStack at construction, that is the one being covered;
     * null when the stack was empty.
     */
    public GenericViewController parent;
    ImageView navigationBarLogo;
    public RelativeLayout backgroundLayout;
    VideoView vv;
    /**
     * Index into elements of the chosen item, or -1 for none; actions that work on the selection
     * check it first.
     */
    public int selectedItem=-1;
    boolean networkError;
    /**
     * Frame of an embedded widget in reference-screen units, scaled by relayoutGeneric.
     */
    int height,width=0,x,y,page=0;
    /**
     * alpha is the widget opacity applied by relayoutGeneric; currentAlpha is the child view
     * opacity and the start value for the next setalpha_d_ animation.
     */
    float alpha,currentAlpha=1;
    /**
     * Image display flags read by subclasses, set on every configure from ia, ifi and iasync.
     */
    public boolean imageFadeIn,imageShowActivity,imageAsync;
    public String imageContentMode;
    View titleBarSeparator;
    Uri uri;
    String parentAvi=null;
    /**
     * When true the view leaves the tab bar, toolbar and navigation bar alone, and pop and poptr
     * go to the activity instead of the widget.
     */
    boolean ignoreNavigationConfigs=false;
    /**
     * Either flag adds a Cancel button that runs closeModal, unless hmcb holds something other
     * than "no".
     */
    public boolean isModal=false,modalStack=false;
    CustomMenu mMenu=null;
    /**
     * Parallel to toolBarButtons: item i has menu id i+1, and MenuItemSelectedEvent, addDisable
     * and the swap methods rely on this to reach the matching button.
     */
    ArrayList<CustomMenuItem>toolBarMenuItems=null;
    /**
     * Time in milliseconds of the last enterBackground, or -1 before the first one; exitBackground
     * measures the time away from it for the auto refresh.
     */
    long latestBackgroundEntry=-1;
    Location foundLocation=null;
    /**
     * From the Intent; a menu-bar child gets no navigation bar and no toolbar menu, and its first
     * load shows no HUD.
     */
    boolean menuBarChild=false;
    int adsHeight=0;
    /**
     * Created on the first configure only when ad is "yes" and both global ad keys are non-empty;
     * paused and resumed together with the view.
     */
    public AdManager adManager=null;
    /**
     * Start from the global defaults and are replaced from paa and laa in configureView and
     * onResume, or by allowo_.
     */
    public boolean portraitAllowed=GlobalSettings.portraitAllowed;
    public boolean landscapeAllowed=GlobalSettings.landscapeAllowed;
    /**
     * Action built from the first ga entry, or null when the XML has none.
     */
    public ActionManager.Action genericAction;

    // opens Google Maps directions from the found coordinates to the destination in msg.obj
    private Handler directionsHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the two-item list built in dirl_l_: index 0 holds that method's string
            // arguments and index 1 the coordinates found on the worker thread.
            HudManager.hideHud();
            ArrayList<String> args=(ArrayList<String>)((ArrayList)msg.obj).get(0);
            UtilitiesClass.Coordinates coords=(UtilitiesClass.Coordinates)((ArrayList)msg.obj).get(1);
            // Origin is the found position, and the destination is args 0 and 1 read as latitude
            // and longitude. This runs on the looper of the thread that constructed the Handler,
            // not on the worker thread.
            Intent intent=new Intent("android.intent.action.VIEW", Uri.parse("http://maps.google.com/maps?saddr="+coords.getLatitude()+","+coords.getLongitude()+"&daddr="+args.get(0)+","+args.get(1)));
            parentActivity.startActivity(intent);
        }
    };


    /**
     * Only sets up the layout: parentActivity stays null and the view is not registered as
     * current, so methods that use parentActivity need one of the other constructors.
     */
    public GenericViewController(Context context) {
        super(context);
    }

    /**
     * Registers itself as GlobalSettings.currentView and records the covered view; paramXml and
     * the request options stay at their defaults, so callers such as surl_ set configs directly
     * before initialize.
     */
    public GenericViewController(MainActivity activity) {
        super(activity);
        parentActivity=activity;
        GlobalSettings.currentView=this;

        // A size of at least one means a view is already shown, and its top entry becomes parent.
        if(parentActivity.viewStack.size()-1>=0) {
            parent =parentActivity.viewStack.get(parentActivity.viewStack.size()-1);
        }
        else parent=null;
    }

    /**
     * Reads the request settings from Intent extras: paramXml, attached request data, the location
     * flag and accuracy, and menuBarChild.
     */
    public GenericViewController(MainActivity activity,Intent intent) {
        super(activity);
        parentActivity=activity;
        paramXml=intent.getStringExtra("paramXml");
        // The extra is wrapped under the key "data" rather than merged, so request data built here
        // always has exactly that one key.
        if(intent.getSerializableExtra("attachedRequestData")!=null) {
            attachedRequestData=new HashMap<String, Object>();
            attachedRequestData.put("data", intent.getSerializableExtra("attachedRequestData"));
        }
        locationRequestData=intent.getBooleanExtra("locationRequestData",false);
        // Mapped through UtilitiesClass.getAccuracy only when the extra exists; otherwise the
        // coarse default stays.
        if(intent.getStringExtra("locationRequestAccuracy")!=null) locationRequestAccuracy=UtilitiesClass.getAccuracy(intent.getStringExtra("locationRequestAccuracy"));
        menuBarChild=intent.getBooleanExtra("menuBarChild",false);
        // Registered as current before any load starts, so GlobalSettings.currentView already
        // points here while the request runs.
        GlobalSettings.currentView=this;

        if(parentActivity.viewStack.size()-1>=0) {
            parent =parentActivity.viewStack.get(parentActivity.viewStack.size()-1);
        }
        else parent=null;
    }
    // scales the widget frame from the reference screen size (320x480 / 768x1024) to the display
    public void relayoutGeneric() {
        // backgroundLayout exists only after initialize, and only embedded widgets have a frame to
        // scale, so either one missing ends the call.
        if(backgroundLayout==null)return;
      if(widgetParent==null)return;


       // Posted to the view's message queue so the new size is applied on the UI thread after
       // pending layout work.
       backgroundLayout.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams;
                // With scaleVertically, widths and x scale by display width, and heights and y by
                // display height, against the reference size for the current orientation and
                // device kind. For example, on a portrait phone with a 640x960 display, a height
                // of 100 becomes 100*960/480=200.
                if(widgetParent.scaleVertically) {
                    layoutParams= new RelativeLayout.LayoutParams(Math.round((width*parentActivity.display.getWidth())/(GlobalSettings.currentOrientationIsLandscape?(GlobalSettings.deviceIsTablet?1024:480):(GlobalSettings.deviceIsTablet?768:320))), Math.round((height*parentActivity.display.getHeight())/(GlobalSettings.currentOrientationIsLandscape?(GlobalSettings.deviceIsTablet?768:320):(GlobalSettings.deviceIsTablet?1024:480))));
                    layoutParams.leftMargin=Math.round((x*parentActivity.display.getWidth())/(GlobalSettings.currentOrientationIsLandscape?(GlobalSettings.deviceIsTablet?1024:480):(GlobalSettings.deviceIsTablet?768:320)));
                    layoutParams.topMargin=Math.round((y*parentActivity.display.getHeight())/(GlobalSettings.currentOrientationIsLandscape?(GlobalSettings.deviceIsTablet?768:320):(GlobalSettings.deviceIsTablet?1024:480)));
                }
                else  {
                    // Otherwise all four values scale by the width ratio, keeping the frame's
                    // aspect: on a portrait phone 640 pixels wide, a 100x50 frame becomes 200x100.
                    // The divisions are integer divisions done before Math.round.
                    layoutParams = new RelativeLayout.LayoutParams(Math.round((width * parentActivity.display.getWidth()) / (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 1024 : 480) : (GlobalSettings.deviceIsTablet ? 768 : 320))), Math.round((height * parentActivity.display.getWidth() / (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 1024 : 480) : (GlobalSettings.deviceIsTablet ? 768 : 320)))));
                    layoutParams.leftMargin = Math.round((x * parentActivity.display.getWidth()) / (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 1024 : 480) : (GlobalSettings.deviceIsTablet ? 768 : 320)));
                    layoutParams.topMargin = Math.round((y * parentActivity.display.getWidth()) / (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 1024 : 480) : (GlobalSettings.deviceIsTablet ? 768 : 320)));
                }
                backgroundLayout.setLayoutParams(layoutParams);

                // A zero-length animation from 0 to alpha with fillAfter applies the widget
                // opacity at once and keeps it after the animation ends.
                AlphaAnimation animation = new AlphaAnimation(0,alpha);
                animation.setDuration(0);
                animation.setFillAfter(true);

                backgroundLayout.startAnimation(animation);

            }});


    }
    public void initialize() {
        // The push prompt runs at most once per process, and only when apn or test mode is on:
        // pushRequested is set before anything else.
        if(((GlobalSettings.apn||GlobalSettings.testMode)&&!GlobalSettings.pushRequested)) {
            GlobalSettings.pushRequested=true;
            // The stored value decides: "false" or missing asks the user, and anything else only
            // re-checks the existing registration.
            if(GlobalSettings.sharedPreferences.getString("pushNotificationsActivated","false").equals("false")) {
                AlertDialog alertDialog = new AlertDialog.Builder(
                        parentActivity).create();

                // The question names the app, or a fixed name in test mode, and is passed through
                // localizedString.
                alertDialog.setMessage(localizedString("Receive Push Notifications from")+  " "+(GlobalSettings.testMode?" Catalyst":GlobalSettings.appName)+" ?");

                alertDialog.setButton(localizedString("Yes"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Yes only registers; this listener does not store the preference
                                // flag itself.
                                UtilitiesClass.registerAPN(parentActivity);


                            }


                        });
                alertDialog.setButton2(localizedString("No"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                UtilitiesClass.unregisterAPN(parentActivity);
                                // No unregisters and then stores "true" through pidsaved, so later
                                // launches check the registration instead of asking again.
                                pidsaved(null);


                            }
                        });


                alertDialog.show();
            }
            else {

                // Already answered: only re-checks the registration.
                UtilitiesClass.checkRegisteredAPN(parentActivity);
            }
        }
        // The installdone xAction is posted on every initialize until installsaved stores its
        // preference flag; it is skipped in test mode and when preferences are not ready.
        if (GlobalSettings.sharedPreferences!=null&&!GlobalSettings.sharedPreferences.getBoolean("installsaved", false)&&!GlobalSettings.testMode) {

            HashMap<String,Object>xAction=new HashMap<String,Object>();
            xAction.put("act","installdone");




            GlobalSettings.xActionManager.postXActionWithData(xAction,this,false);
        }

        // backgroundLayout is the root child of this view and mainLayout the transparent holder
        // for the navigation bar and child view; both must exist before configureView or
        // networkUnavailable add to them.
        backgroundLayout = new RelativeLayout(parentActivity);
        backgroundLayout.setId(R.id.layout_main);
        backgroundLayout.setBackgroundColor(Color.BLACK);
        mainLayout=new RelativeLayout(parentActivity);
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mainLayout.setBackgroundColor(Color.TRANSPARENT);
        // Widgets get their scaled frame; other views fill the parent.
        if (widgetParent!=null) relayoutGeneric();
        else backgroundLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(backgroundLayout);



        // Only the first initialize loads. With configs already set, as surl_ does, configureView
        // runs without a request; otherwise DataSource reports back through dataLoaded or failed.
        if (firstRun) {
            if (configs == null) {
                DataSource.DataRequest request=new DataSource.DataRequest();
                request.resource=paramXml;
                // The HUD is hidden while the app is starting and for menu-bar children.
                if(GlobalSettings.startApp||menuBarChild) request.showHud=false;
                request.forceRefresh=false;
                // Request data precedence: the Intent's attached data, else a client entry when
                // GlobalSettings.isIML is set, else nothing.
                if (attachedRequestData != null)
                    request.data = attachedRequestData;
                else if (GlobalSettings.isIML) {
                    request.data = new HashMap<String, Object>();
                    request.data.put("client", "minevel");
                }
                request.sendLocation=locationRequestData;
                request.accuracy=locationRequestAccuracy;
                new DataSource(this, request);
            } else configureView();
        }
    }

    /**
     * Hook run at the end of configureView and setElementsAndContinue; empty here, so subclasses
     * put their redraw of the elements in an override.
     */
    public void refreshElements()
    {

    }
    /**
     * Default for subclasses that do not measure their content: an unbounded height.
     */
    public int contentHeight() {
        return Integer.MAX_VALUE;}


    @Override
    public void dataLoaded(String XMLContents) {
        // Null or empty text is ignored without any message; a document that cannot be parsed, or
        // one without a cfg entry, shows a toast and sets networkError.
        if(XMLContents!=null&&XMLContents.length()!=0) {
            XMLGetter xmlParser = new XMLGetter();
            // The list names the wrappers that are read back below with getWrapper.
            HashMap<String, Object> receivedPars = xmlParser.XMLParse(XMLContents, new ArrayList<String>(Arrays.asList("e", "b", "cfg", "la","ga", "s", "et","ef","me","age")));
            if (receivedPars != null) {
                UtilitiesClass.DebugLog("Interpreted received data: " + receivedPars.toString());
                // A non-empty cfg wrapper marks a valid document, and the stored lists are
                // replaced only in that case.
                if (UtilitiesClass.getWrapper(receivedPars, "cfg") != null && UtilitiesClass.getWrapper(receivedPars, "cfg").size() != 0) {
                    networkError=false;
                    elements = UtilitiesClass.getWrapper(receivedPars, "e");
                    // Positions are stamped before configureView filters the list, so they keep
                    // the XML order.
                    if(elements!=null)for(int i=0;i<elements.size();i++) {
                        elements.get(i).put("listPosition",i);
                    }
                    buttons = UtilitiesClass.getWrapper(receivedPars, "b");

                    configs = UtilitiesClass.getWrapper(receivedPars, "cfg").get(0);
                    actions = UtilitiesClass.getWrapper(receivedPars, "la");
                    // Cleared when ga is absent so that a refresh does not keep an action from an
                    // earlier load.
                    if(UtilitiesClass.getWrapper(receivedPars,"ga")!=null&& UtilitiesClass.getWrapper(receivedPars, "ga").size()>0)
                        genericAction = (new ActionManager()).actionFromDictionary(UtilitiesClass.getWrapper(receivedPars, "ga").get(0));
                    else genericAction=null;
                    sections = UtilitiesClass.getWrapper(receivedPars, "s");
                    menuElements = UtilitiesClass.getWrapper(receivedPars, "me");
                    actionGroups = UtilitiesClass.getWrapper(receivedPars, "age");
                    elementTemplate = UtilitiesClass.getWrapper(receivedPars, "et");

                    if(UtilitiesClass.getWrapper(receivedPars,"ef")!=null&&UtilitiesClass.getWrapper(receivedPars, "ef").size()>0)elementFavorite = UtilitiesClass.getWrapper(receivedPars, "ef").get(0);
                    else elementFavorite=null;
                    // A non-empty lcst hands element loading over to a local content source in
                    // configureView.
                    if (!getVarValueString(configs, configs, "lcst", "").equals("")) {
                        shouldLoadElements = true;
                    }
                    // Modifiers are applied after the cfg entry is taken, so they override XML
                    // values on this load and on every later one.
                    if (configModifiers != null) for (Map.Entry<String, Object> entry : configModifiers.entrySet()) {
                        configs.put(entry.getKey(), entry.getValue());
                    }
                    // Called for the first load and for refreshes alike; firstRun decides how much
                    // gets rebuilt.
                    configureView();
                } else {
                    Toast.makeText(parentActivity, "Error parsing file for " + paramXml, Toast.LENGTH_LONG).show();

                    networkError=true;
                }
            }
            else { Toast.makeText(parentActivity, "Error parsing file for " + paramXml, Toast.LENGTH_LONG).show();}
        }
    }

	
	
	public void configureView(){
		// Entries to drop are gathered first and removed after each loop, since removing from a
		// list during a for-each over it throws ConcurrentModificationException.
		ArrayList<HashMap<String, Object>> toRemove = new ArrayList<HashMap<String,Object>>();
		
		if(buttons != null){
			for(HashMap<String, Object> button: buttons){
				// nprod lists product ids separated by "::", and the button goes only when every
				// id is non-empty and has a secured bundle. For "a::b" with only a bought, 1 of 2
				// count and the button stays; an empty id never counts, so "a::" keeps it.
				if (button.get("nprod") != null) {
					// If the product is purchased, we remove the button/element
					String[] prods;
					int cont = 0;
					String temp = getString(button, "nprod");
					// split with limit -1 keeps trailing empty strings, so "a::" yields two ids.
					if (temp.contains("::")) {
						prods = getString(button,
								"nprod").split("::", -1);
					} else {
						prods = new String[1];
						prods[0] = temp;
					}
					for (String prod : prods) {
						if (prod.length() > 0
								&& SecuredStorage.getSecuredBundle(prod) != null) {
							cont++;
						}
					}
					if (cont == prods.length) {
						toRemove.add(button);
					}
				}else if (button.get("prod") != null) {
					// If the product is not purchased, we remove the button/element
					String[] prods;
					int cont = 0;
					// prod is the reverse: the button goes when every listed id is non-empty and
					// has no secured bundle, so owning any one listed product keeps it.
					String temp = getString(button, "prod");
					if (temp.contains("::")) {
						prods = getString(button,
								"prod").split("::", -1);
					} else {
						prods = new String[1];
						prods[0] = temp;
					}
					for (String prod : prods) {
						if (prod.length() > 0
								&& SecuredStorage.getSecuredBundle(prod) == null) {
							cont++;
						}
					}
					if (cont == prods.length) {
						toRemove.add(button);
					}
				}
				// nfavcat drops the button when any listed category has a stored favorite; a
				// button matching several categories is added more than once, which removeAll
				// handles.
				if (button.get("nfavcat") != null) {
					String[] cats;
					String temp = getString(button, "nfavcat");
					if (temp.contains("::")) {
						cats = getString(button,
								"nfavcat").split("::", -1);
					} else {
						cats = new String[1];
						cats[0] = temp;
					}
					for (String cat : cats) {
						// Favorites live in shared preferences as a serialized list under
						// "appc_favs" plus the category. A missing key yields a serialized empty
						// list, and an IOException leaves favs null, which counts as no favorites.
						String categoryName = "appc_favs" + cat;
						ArrayList<HashMap<String, Object>> favs = null;
						try {
						favs = (ArrayList<HashMap<String, Object>>) ObjectSerializer
								.deserialize(GlobalSettings.sharedPreferences
										.getString(
												categoryName,
												ObjectSerializer.serialize(new ArrayList<String>())));
						} catch (IOException e) {
						}
						if (favs != null && favs.size() > 0) {
							toRemove.add(button);
						}
					}
				}else if (button.get("favcat") != null) {
					// favcat keeps the button only when at least one listed category has a stored
					// favorite.
					boolean hasItems = false;
					String[] cats;
					String temp = getString(button, "favcat");
					if (temp.contains("::")) {
						cats = getString(button,
								"favcat").split("::", -1);
					} else {
						cats = new String[1];
						cats[0] = temp;
					}
					for (String cat : cats) {
						String categoryName = "appc_favs" + cat;
						ArrayList<HashMap<String, Object>> favs = null;
						try {
						favs = (ArrayList<HashMap<String, Object>>) ObjectSerializer
								.deserialize(GlobalSettings.sharedPreferences
										.getString(
												categoryName,
												ObjectSerializer.serialize(new ArrayList<String>())));
						} catch (IOException e) {
						}
						if (favs != null && favs.size() > 0) {
							hasItems = true;
						}
					}
					if (!hasItems) {
						toRemove.add(button);
					}
				}
			}
			// Removal happens after the loop, and toRemove is cleared so the element pass starts
			// empty.
			buttons.removeAll(toRemove);
			toRemove.clear();
		}
		// Elements follow the same four rules as buttons.
		if(elements != null){
			for(HashMap<String, Object> element: elements){
				if (element.get("nprod") != null) {
					// If the product is purchased, we remove the button/element
					String[] prods;
					int cont = 0;
					String temp = getString(element, "nprod");
					if (temp.contains("::")) {
						prods = getString(element,
								"nprod").split("::", -1);
					} else {
						prods = new String[1];
						prods[0] = temp;
					}
					for (String prod : prods) {
						if (prod.length() > 0
								&& SecuredStorage.getSecuredBundle(prod) != null) {
							cont++;
						}
					}
					if (cont == prods.length) {
						toRemove.add(element);
					}
				}else if (element.get("prod") != null) {
					// If the product is not purchased, we remove the button/element
					String[] prods;
					int cont = 0;
					String temp = getString(element, "prod");
					if (temp.contains("::")) {
						prods = getString(element,
								"prod").split("::", -1);
					} else {
						prods = new String[1];
						prods[0] = temp;
					}
					for (String prod : prods) {
						if (prod.length() > 0
								&& SecuredStorage.getSecuredBundle(prod) == null) {
							cont++;
						}
					}
					if (cont == prods.length) {
						toRemove.add(element);
					}
				}
				if (element.get("nfavcat") != null) {
					String[] cats;
					String temp = getString(element, "nfavcat");
					if (temp.contains("::")) {
						cats = getString(element,
								"nfavcat").split("::", -1);
					} else {
						cats = new String[1];
						cats[0] = temp;
					}
					for (String cat : cats) {
						String categoryName = "appc_favs" + cat;
						ArrayList<HashMap<String, Object>> favs = null;
						try {
						favs = (ArrayList<HashMap<String, Object>>) ObjectSerializer
								.deserialize(GlobalSettings.sharedPreferences
										.getString(
												categoryName,
												ObjectSerializer.serialize(new ArrayList<String>())));
						} catch (IOException e) {
						}
						if (favs != null && favs.size() > 0) {
							toRemove.add(element);
						}
					}
				}else if (element.get("favcat") != null) {
					boolean hasItems = false;
					String[] cats;
					String temp = getString(element, "favcat");
					if (temp.contains("::")) {
						cats = getString(element,
								"favcat").split("::", -1);
					} else {
						cats = new String[1];
						cats[0] = temp;
					}
					for (String cat : cats) {
						String categoryName = "appc_favs" + cat;
						ArrayList<HashMap<String, Object>> favs = null;
						try {
						favs = (ArrayList<HashMap<String, Object>>) ObjectSerializer
								.deserialize(GlobalSettings.sharedPreferences
										.getString(
												categoryName,
												ObjectSerializer.serialize(new ArrayList<String>())));
						} catch (IOException e) {
						}
						if (favs != null && favs.size() > 0) {
							hasItems = true;
						}
					}
					if (!hasItems) {
						toRemove.add(element);
					}
				}
			}
			elements.removeAll(toRemove);
			toRemove.clear();
		}
		// The view id is fixed on the first configure; a generated one is written back into
		// configs so later readers such as search see it.
		if(firstRun){
			if(configs.get("avi") != null){
				avi = configs.get("avi").toString();
			} else {
				avi = String.valueOf(System.currentTimeMillis());
				configs.put("avi", avi);
			}
			// Registers the view by avi; a second view with the same avi replaces the first in
			// this map.
			GlobalSettings.activeViews.put(avi, this);
		}

		// Modal views get a Cancel button in the left group (p "ln") with the bordered style; hmcb
		// other than "no" suppresses it.
		if ((isModal || this.modalStack) && getVarValueString(this.configs, this.configs, "hmcb", "no").equals("no")) {
			HashMap<String, Object> buttonClose = new HashMap<String, Object>();
			buttonClose.put("a", "closeModal");
			buttonClose.put("p", "ln");
			buttonClose.put("t", localizedString("Cancel"));
			buttonClose.put("br", "yes");
			if(buttons == null){
				buttons = new ArrayList<HashMap<String,Object>>();
			}
			buttons.add(buttonClose);
		}

		// Tablets first replace settings with their pad-prefixed variants, so every read below
		// sees the tablet values.
		if(GlobalSettings.deviceIsTablet)
			replacePadSettings();
		
		// Orientation rules apply only to full-screen views; paa and laa default to the global
		// settings.
		if(this.widgetParent == null){
			if (getVarValueString(this.configs, this.configs, "paa",
					GlobalSettings.portraitAllowed ? "yes" : "no").equals("yes")) {
				portraitAllowed = true;
			} else {
				portraitAllowed = false;
			}
			if (getVarValueString(this.configs, this.configs, "laa",
					GlobalSettings.landscapeAllowed ? "yes" : "no").equals("yes")) {
				landscapeAllowed = true;
			} else {
				landscapeAllowed = false;
			}
			
			// Forbidding both would leave no orientation, so portrait is forced.
			if (!landscapeAllowed && !portraitAllowed){
				portraitAllowed = true;
			}
			
			// Allowing both lets the sensor choose and derives the landscape flag from the
			// display; for example an 800x480 display, with height 480 below width 800, counts as
			// landscape.
			if(portraitAllowed && landscapeAllowed){
				this.parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				if (this.parentActivity.display.getHeight() < this.parentActivity.display
						.getWidth()) {
					GlobalSettings.currentOrientationIsLandscape = true;
				} else {
					GlobalSettings.currentOrientationIsLandscape = false;
				}
			} else if(!portraitAllowed){
				GlobalSettings.currentOrientationIsLandscape = true;
				this.parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if(portraitAllowed && !landscapeAllowed) {
				GlobalSettings.currentOrientationIsLandscape = false;
				this.parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		
		
		// Suffix stored globally: "@2x" when ImageUtilities.hasRetina is true, otherwise "@ipad"
		// on tablets, otherwise empty.
		GlobalSettings.urlSuffix = (ImageUtilities.hasRetina() ? "@2x" : ((GlobalSettings.deviceIsTablet) ? "@ipad" : ""));
		
		// Background color precedence: bc, then clear "yes" for transparent, then white for
		// full-screen views and transparent for widgets.
		if(configs.get("bc") != null){
			backgroundLayout.setBackgroundColor(UtilitiesClass.getColorFromString(configs.get("bc").toString()));
		} else {
			if(getVarValueString(configs, configs, "clear", "no").equals("yes")){
				backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
			} else {
				if(this.widgetParent == null)
					backgroundLayout.setBackgroundColor(Color.WHITE);
				else 
					backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		
		if(firstRun){
			
			// The subclass builds its view once; it gets the fixed childView id and is placed
			// later, either further down here or by setElementsAndContinue.
			childView = initializeChild();
			
			if(childView != null){
				childView.setId(R.id.childView);
			}
				
			
			
			// la actions run once, in XML order, before the background and bars are built.
			if(actions != null){
				for(HashMap<String, Object> action : actions){
					ActionManager newAction = new ActionManager();
					newAction.performAction(newAction.actionFromDictionary(action), this);
				}
			}
			
			//set the background image or video
			if(configs.get("bv") != null){
				//First we make sure the background color stays clear
				backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
				// The cover, in the bc color or a fixed default, hides the VideoView until it is
				// prepared and is removed in onPrepared.
				final FrameLayout cover = new FrameLayout(this.parentActivity);
				cover.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				cover.setBackgroundColor(UtilitiesClass.getColorFromString(configs.get("bc") != null ? configs.get("bc").toString() : "ffffff"));
				vv = new VideoView(this.parentActivity);
				
				// A value starting with http plays directly; any other value names an asset that
				// is copied once into the app's files directory and played from there.
				if (configs.get("bv").toString().startsWith("http")) {
					uri = Uri.parse(configs.get("bv").toString());
					vv.setVideoURI(uri);
				}else{
					String videofile = GlobalSettings.dataDir + "/files/" + configs.get("bv");
					if (!new File(videofile).exists()) {
						try {
							(new File(GlobalSettings.dataDir + "/files/")).mkdirs();
							File video = new File(videofile);
							// If the target's canonical path lies outside the files directory, the
							// exception is caught below and the video is skipped with a toast.
							String basePath = new File(GlobalSettings.dataDir + "/files/").getCanonicalPath() + File.separator;
							if (!video.getCanonicalPath().startsWith(basePath)) {
								throw new IOException("Invalid video path");
							}
							InputStream myInput = this.parentActivity.getAssets().open(configs.get("bv").toString());
							OutputStream myOutput = new FileOutputStream(videofile);
							byte[] buffer = new byte[1024];
							int length;
							// Copies in 1024-byte chunks until read returns 0 or -1.
							while ((length = myInput.read(buffer))>0){
								myOutput.write(buffer, 0, length);
							}
							myOutput.flush();
							myOutput.close();
							myInput.close();  
							buffer = null;
							// Makes the copy readable by every user, not only the owner, before it
							// is handed to the VideoView.
							video.setReadable(true, false);
							uri = Uri.parse(videofile);
							vv.setVideoURI(uri);
						} catch (Exception e) {
							UtilitiesClass.DebugLog("ERROR: Could not copy the video");
							Toast.makeText(this.parentActivity, "Video not found", Toast.LENGTH_SHORT).show();
						}	
					} else {
						uri = Uri.parse(videofile);
						vv.setVideoURI(uri);
					}
				}
				
				vv.setHorizontalScrollBarEnabled(false);
				vv.setVerticalScrollBarEnabled(false);
				vv.setClickable(false);
				
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		        lp.addRule(RelativeLayout.CENTER_VERTICAL);
		        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		        
		        vv.setLayoutParams(lp);
		        vv.start();
		        vv.setOnPreparedListener(new OnPreparedListener(){
					@Override
					public void onPrepared(MediaPlayer mp) {
						backgroundLayout.removeView(cover);
					}
		        });
		        // Seeking to 0 and starting again on completion makes the background video loop.
		        vv.setOnCompletionListener(new OnCompletionListener(){
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.seekTo(0);
						mp.start();
					}
		        });
		        // The cover is added after the video so it is drawn above it.
		        backgroundLayout.addView(vv);
		        backgroundLayout.addView(cover);
				
				
			} else if(configs.get("bi") != null){
				// bi shows an image at display size: the ImageView is added at once and handed to
				// ImageManager together with the content mode bim, which defaults to "afl".
				ImageView imageView = new ImageView(this.parentActivity);
				imageView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest();
				imgreq.width = this.parentActivity.display.getWidth();
				imgreq.height = this.parentActivity.display.getHeight();
				imgreq.activity = false;
				imgreq.url = configs.get("bi").toString();
				imgreq.backgroundLayout = backgroundLayout;
				imgreq.imageView = imageView;
				imgreq.contentMode = getVarValueString(this.configs, this.configs, "bim", "afl");
				GlobalSettings.imageManager.getImage(this.parentActivity, imgreq, true);
				backgroundLayout.addView(imageView);
			}
			
			//Configure tabbar
			if(GlobalSettings.tabBarView != null && !ignoreNavigationConfigs){
				// The tab bar is global; this view becomes its current one, and tbv decides its
				// visibility, visible by default.
				GlobalSettings.tabBarView.setCurrentView(this);
				GlobalSettings.tabBarView.fitTabs(this.parentActivity.display);
				if(getVarValueString(this.configs, this.configs, "tbv", "yes").equals("no")){
					GlobalSettings.tabBarView.setVisibility(View.GONE);
				} else {
					GlobalSettings.tabBarView.setVisibility(View.VISIBLE);
				}
			}
			
			//Create the menu bar
			
			navBarButtons = new ArrayList<HashMap<String,Object>>();
			// navBarButtons was created even without buttons, so addNavigationbarButtons always
			// has a list to walk.
			if(buttons != null && buttons.size() > 0){
				
				toolBarButtons = new ArrayList<HashMap<String,Object>>();
				for (int i = 0; i < buttons.size(); i++) {
					HashMap<String, Object> tempButton = buttons.get(i);
					// Every button starts enabled; touch handlers compare this string, and
					// addDisable and removeDisable flip it.
					tempButton.put("enabled", "true");
					if(tempButton.get("p") != null){
						// A p of ln, tn or rn sends a button to the navigation bar and p "t" sends
						// it to the toolbar. A button titled "PRO" goes to the navigation bar
						// whatever its p, and any other p is ignored.
						if(tempButton.get("p").equals("ln") || tempButton.get("p").equals("tn") || tempButton.get("p").equals("rn") ||  getVarValueString(tempButton, tempButton, "t", "").equals("PRO") ){
							navBarButtons.add(tempButton);
						} else if(tempButton.get("p").equals("t")){
							toolBarButtons.add(tempButton);
						}
					}
				}
				
				if(!ignoreNavigationConfigs && !menuBarChild){
					//Make the menubar
					if(!getVarValueString(this.configs, this.configs, "nbtt", "empty").equals("empty")){
						// The toolbar menu color is nbtt when given, else nbt with a fixed
						// default.
						mMenu = new CustomMenu(this.parentActivity, this, this.parentActivity.getLayoutInflater(), UtilitiesClass.getColorFromString(getString(configs, "nbtt")));
					} else {
						mMenu = new CustomMenu(this.parentActivity, this, this.parentActivity.getLayoutInflater(), UtilitiesClass.getColorFromString(getVarValueString(this.configs, this.configs, "nbt", "6e85a2")));
					}
					loadMenuItems();
					mMenu.fitItems(this.parentActivity.display);
					backgroundLayout.addView(mMenu.getToolbar());
					RelativeLayout.LayoutParams lp = mMenu.getToolbarLayoutParams();
					// The toolbar sits above the tab bar; alignWithParent makes it align with the
					// parent's bottom when no tab bar is present.
					lp.addRule(RelativeLayout.ABOVE, R.id.tabbar_layout);
					lp.alignWithParent = true;
					mMenu.setToolbarLayoutParams(lp);
					// tlv defaults to "no", so the toolbar is built but hidden unless asked for.
					if(getVarValueString(this.configs, this.configs, "tlv", "no").equals("no")){
						mMenu.setVisible(false);
					}
				}
			}
			
			// mainLayout stops above the toolbar when there is one, else above the tab bar.
			if(mMenu != null || GlobalSettings.tabBarView != null ){
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
				if(mMenu != null){
					lp.addRule(RelativeLayout.ABOVE, R.id.toolbar_layout);
				} else {
					lp.addRule(RelativeLayout.ABOVE, R.id.tabbar_layout);
				}
				mainLayout.setLayoutParams(lp);
			}
			
			//Show navigation bar for top menu, or the default back button
			if(getVarValueString(this.configs, this.configs, "nbv", "yes").equals("yes") && !menuBarChild && !ignoreNavigationConfigs){
				
				// The navigation bar is built when nbv is "yes", the default, and the view is
				// neither a menu-bar child nor ignoring navigation settings.
				navigationBarLayout = new RelativeLayout(this.parentActivity);
				navigationBarLayout.setId(R.id.myTitleBarLayout);
				
				mainNavigationBarLayout = new RelativeLayout(this.parentActivity);
				mainNavigationBarLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				
				// nbl is a logo image shown in the bar; its presence also suppresses the plain
				// title.
				if(configs.get("nbl") != null){
					navigationBarLogo = new ImageView(this.parentActivity);
					ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest();
					imgreq.url = getString(this.configs, "nbl");
					imgreq.activity = false;
					imgreq.fadein = false;
					imgreq.backgroundColor = UtilitiesClass.getColorFromString(getVarValueString(this.configs, this.configs, "bc", "ffffff"));
					imgreq.imageView = navigationBarLogo;
					imgreq.contentMode = getVarValueString(this.configs, this.configs, "nblcm", "aft");
					GlobalSettings.imageManager.getImage(this.parentActivity, imgreq, false);
					
					if(configs.get("nblw") != null){
						// nblw is scaled by ratioForImages. With nbla "c" on a 480-pixel display,
						// a scaled width of 150 gives a left margin of (480-150)/2=165, "r" gives
						// 330, and any other value aligns left. Without nbla, nblx sets the
						// margin, and without either the logo is centered.
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getVarValueIntegerRatio(this.configs, this.configs, "nblw", LayoutParams.FILL_PARENT), LayoutParams.FILL_PARENT);
						if (this.configs.get("nbla") != null) {
							String align = getVarValueString(this.configs,
									this.configs, "nbla", "c");
							if (align.equals("r")) {
								params.setMargins(
										this.parentActivity.display.getWidth()
												- getVarValueIntegerRatio(this.configs,
														this.configs, "nblw",
														LayoutParams.FILL_PARENT),
										0, 0, 0);
							} else if (align.equals("c")) {
								params.setMargins((this.parentActivity.display.getWidth() - getVarValueIntegerRatio(this.configs, this.configs, "nblw", LayoutParams.FILL_PARENT))/2,0, 0, 0);
							} else {
								params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							}
						} else if (configs.get("nblx") != null) {
							params.setMargins(
									getVarValueIntegerRatio(this.configs,
											this.configs, "nblx", -1), 0, 0, 0);
						} else {
							params.addRule(RelativeLayout.CENTER_IN_PARENT);
						}
						navigationBarLogo.setLayoutParams(params);
					} else {
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
						params.addRule(RelativeLayout.CENTER_IN_PARENT);
						navigationBarLogo.setLayoutParams(params);
					}
					
					mainNavigationBarLayout.addView(navigationBarLogo);
				}
				
				// viewRotated must run before the buttons are added: it gives navigationBarLayout
				// the layout params whose height addNavigationbarButtons reads for every button
				// size.
				viewRotated();
				
				// Left group: a horizontal row aligned to the left edge with a 5-pixel margin.
				leftNavigation = new LinearLayout(this.parentActivity);
				leftNavigation.setOrientation(LinearLayout.HORIZONTAL);
				leftNavigation.setId(R.id.leftNavigation);
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				param.addRule(RelativeLayout.CENTER_VERTICAL);
				param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				param.setMargins(5, 0, 0, 0);
				leftNavigation.setLayoutParams(param);
				
				// The center area spans the gap between the left and right groups and holds either
				// the tn buttons or the title.
				centerNavigation = new RelativeLayout(this.parentActivity);
				centerNavigation.setId(R.id.centerNavigation);
		        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(
		        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				param1.addRule(RelativeLayout.CENTER_IN_PARENT);
				param1.addRule(RelativeLayout.RIGHT_OF, R.id.leftNavigation);
				param1.addRule(RelativeLayout.LEFT_OF, R.id.rightNavigation);
				centerNavigation.setLayoutParams(param1);
									
				// Right group: a horizontal row aligned to the right edge with a 5-pixel margin.
				rightNavigation = new LinearLayout(this.parentActivity);
				rightNavigation.setOrientation(LinearLayout.HORIZONTAL);
				rightNavigation.setId(R.id.rightNavigation);
				RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        param2.addRule(RelativeLayout.CENTER_VERTICAL);
		        param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				param2.setMargins(0, 0, 5, 0);
				rightNavigation.setLayoutParams(param2);
				
				// Centered row inside the center area that receives the tn buttons.
				centerInCenterNavigation = new LinearLayout(this.parentActivity);
				centerInCenterNavigation.setOrientation(LinearLayout.HORIZONTAL);
				RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				param3.addRule(RelativeLayout.CENTER_IN_PARENT);
				centerInCenterNavigation.setLayoutParams(param3);
				
				centerNavigation.addView(centerInCenterNavigation);
				
				mainNavigationBarLayout.addView(leftNavigation);
				mainNavigationBarLayout.addView(centerNavigation);
				mainNavigationBarLayout.addView(rightNavigation);
				
				// Fills the three groups from navBarButtons and may add the music indicator.
				addNavigationbarButtons();
				
				// nbtl "yes" makes the bar translucent: the nbt color is cut to six characters and
				// "cc" is appended, so "112233ff" becomes "112233cc".
				if(getVarValueString(this.configs, this.configs, "nbtl", "no").equals("yes")){
					String transpColor = getVarValueString(this.configs, this.configs, "nbt", "6e85a2");
					if(transpColor.length() > 6){
						transpColor = transpColor.substring(0, 6);
					}
					transpColor = transpColor + "cc";
					navigationBarLayout.setBackgroundColor(UtilitiesClass.getColorFromString(transpColor));
				}else{
					navigationBarLayout.setBackgroundColor(UtilitiesClass.getColorFromString(getVarValueString(this.configs, this.configs, "nbt", "6e85a2")));
				}
				
				// The empty center row is removed; a title is added only when there is no logo and
				// either title is set or sld is "yes".
				if(centerInCenterNavigation.getChildCount() == 0){
					centerNavigation.removeView(centerInCenterNavigation);
					if (configs.get("nbl") == null
							&& (this.configs.get("title") != null || getVarValueString(
									this.configs,
									this.configs,
									"sld",
									"no").equals("yes"))) {
						
						navigationBarTitle = new TextView(this.parentActivity);
						navigationBarTitle.setId(R.id.navigationBarTitle);
						// The title text goes through localization; font nbf, size nbs in sp
						// (default 13), color nbtc and alignment nba (default "c") all come from
						// configs.
						navigationBarTitle.setText(getVarValueLocalizedString(
								this.configs, this.configs, "title", ""));
						navigationBarTitle.setMaxLines(1);
						navigationBarTitle.setEllipsize(TextUtils.TruncateAt.END);
						navigationBarTitle
								.setTypeface(UtilitiesClass.fontNamed(
										this.parentActivity,
										getVarValueString(
												this.configs,
												this.configs,
												"nbf",
												"defaultBold")));
						navigationBarTitle.setTextSize(
								TypedValue.COMPLEX_UNIT_SP, getVarValueInteger(
										this.configs, this.configs, "nbs",
										13));
						navigationBarTitle.setTextColor(
								UtilitiesClass
										.getColorFromString(getVarValueString(
												this.configs,
												this.configs,
												"nbtc",
												"ffffff")));
						
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						params.addRule(UtilitiesClass.getAlignmentList(getVarValueString(this.configs, this.configs, "nba", "c")));
						navigationBarTitle.setLayoutParams(params);
						navigationBarTitle.setPadding(10, 0, 10, 0);
						
						centerNavigation.addView(navigationBarTitle);
					}
				}
				
				// One-pixel black line along the bottom of the bar.
				titleBarSeparator = new View(this.parentActivity);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				titleBarSeparator.setLayoutParams(params);
				titleBarSeparator.setBackgroundColor(Color.BLACK);
				
				// The button holder goes in before the separator; viewRotated later adds the
				// background image and brings these two back in front of it.
				navigationBarLayout.addView(mainNavigationBarLayout); 
				
				navigationBarLayout.addView(titleBarSeparator);
				
				mainLayout.addView(navigationBarLayout);
				
			}
			
			// mainLayout is attached only once the bars exist.
			backgroundLayout.addView(mainLayout);
		} 
		
		// These flags are re-read on every configure, so a refresh can change them.
		if(getVarValueString(this.configs, this.configs, "ia", "yes").equals("no")){
			imageShowActivity = false;
		}else{
			imageShowActivity = true;
		}
		
		if(getVarValueString(this.configs, this.configs, "ifi", "yes").equals("no")){
			imageFadeIn = false;
		}else{
			imageFadeIn = true;
		}
		
		if(getVarValueString(this.configs, this.configs, "iasync", "no").equals("no")){
			imageAsync = false;
		}else{
			imageAsync = true;
		}
		
		// icm defaults to "aft".
		imageContentMode = configs.get("icm") != null ? configs.get("icm").toString() : "aft";
		
		// Either the child is configured now from the XML elements, or a local content source
		// fetches elements and later calls setElementsAndContinue, which configures and places the
		// child instead.
		if(!shouldLoadElements) {
			configureChild();
		} else { // LOCAL ELEMENT CONTENT SOURCE
			// The source type comes from lcst; lcs, lcspr, the templates, configs and the current
			// elements are handed over before retrieve.
			cs = UtilitiesClass.getLocalCSOfType(getString(this.configs, "lcst"));
			cs.delegate = this;
			cs.source = getVarValueString(this.configs, this.configs, "lcs", "");
			cs.params = getVarValueString(this.configs, this.configs, "lcspr", "");
			cs.templ = elementTemplate;
			cs.configs = this.configs;
			cs.elements = elements;
			cs.retrieve();
		}
		
		// Ads need ad "yes" plus non-empty global keys. AdManager receives the position adp
		// (default bottom), ads and adr with defaults 1 and 30, and the toolbar and tab bar flags.
		if(childView != null && firstRun){
			if(getVarValueString(this.configs, this.configs, "ad", "no").equals("yes") && !GlobalSettings.adk.equals("") && !GlobalSettings.adn.equals(""))
				this.adManager = new AdManager(this.parentActivity, backgroundLayout, mainLayout, getVarValueString(this.configs, this.configs, "adp", "bottom"), getVarValueInteger(this.configs, this.configs, "ads", 1), getVarValueInteger(this.configs, this.configs, "adr", 30), (getVarValueString(this.configs, this.configs, "tlv", "no").equals("yes") ? true : false),(getVarValueString(this.configs, this.configs, "tbv", "no").equals("yes") ? true : false));
			
			// Transparent so the background color, image or video shows through.
			childView.setBackgroundColor(Color.TRANSPARENT);
			// With a local content source, setElementsAndContinue places the child, so it is not
			// added here.
			if(firstRun && !shouldLoadElements){
				
				// Translucent bar: the child fills the layout behind the bar, and the bar is
				// brought to the front so it stays visible over it.
				if(getVarValueString(this.configs, this.configs, "nbtl", "no").equals("yes")){
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
					childView.setLayoutParams(params);
					mainLayout.addView(childView);
					//If the navigationBarLayout is not null, we bring it to the front.
					if(navigationBarLayout != null){
						navigationBarLayout.bringToFront();
					}
				} else {
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					
					// Otherwise the child starts below a top ad banner if there is one, else below
					// the navigation bar, else at the top.
					if (this.adManager != null
							&& getVarValueString(this.configs, this.configs,
									"adp", "bottom").equals("top")) {

						params.addRule(RelativeLayout.BELOW, R.id.adwhirl_layout);

					} else if (navigationBarLayout != null) {

						params.addRule(RelativeLayout.BELOW, R.id.myTitleBarLayout);

					}

					childView.setLayoutParams(params);
					mainLayout.addView(childView);
				}				
				// oa sets a starting opacity, applied instantly and kept in currentAlpha for later
				// setalpha_d_ calls.
				if(getVarValueString(this.configs, this.configs, "oa", null) != null){
					currentAlpha = Float.valueOf(getString(this.configs, "oa"));
					AlphaAnimation aa = new AlphaAnimation(0,currentAlpha);
					aa.setDuration(0);
					aa.setFillAfter(true);
					childView.startAnimation(aa);
				}
			}
		}
		
		// Subclasses redraw their elements now that the child is configured.
		refreshElements();
		
		// At app start the splash screen is removed once the first view is ready.
		if(GlobalSettings.startApp)
			this.parentActivity.hideSplashScreen();
		
		// Cleared last, so every check above saw the first-run state.
		firstRun = false;
		trackAnalytics();
	}

	/**
	 * Reloads the same resource, bypassing any cache, with the same attached data and location
	 * settings; dataLoaded then runs configureView with firstRun false.
	 */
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

		new DataSource(this, dataRequest);
	}

	/**
	 * Records the background time, hides the soft keyboard, stops the background video and stops
	 * map location updates.
	 */
	public void onPause() {
		enterBackground();
		if(childView != null) {
			InputMethodManager mgr = (InputMethodManager) childView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(childView.getWindowToken(), 0);
		}
		if(vv != null) {
			// stopPlayback releases the player, which is why onResume sets the URI again before
			// start.
			vv.stopPlayback();
		}
		// Map views stop location updates while hidden; onResume restarts them for the current
		// view.
		if(this instanceof MapViewController) {
			((MapViewController)this).stopRequestLocation();
		}
	}

	public void onResume() {
		// Restarts the background video from the stored uri.
		if(vv != null) {
			vv.setVideoURI(uri);
			vv.start();
		}

		// Becomes current again and refreshes the landscape flag from the display, since the
		// orientation may have changed while the view was hidden.
		GlobalSettings.currentView = this;
		if(parentActivity.display.getHeight() < parentActivity.display.getWidth()) {
			GlobalSettings.currentOrientationIsLandscape = true;
		} else {
			GlobalSettings.currentOrientationIsLandscape = false;
		}

		if(navigationBarLayout != null) {
			// While music is loading, playing or paused the bar buttons are rebuilt;
			// addNavigationbarButtons adds the indicator only while loading or playing.
			if(GlobalSettings.mediaController.mState == MusicService.State.Loading
			 || GlobalSettings.mediaController.mState == MusicService.State.Playing
			 || GlobalSettings.mediaController.mState == MusicService.State.Paused) {
				toggleEQWButton();
			}
		}

		// Restores the shared tab bar to this view's settings, which another view may have
		// changed.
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
		// Both values are read once per resume and removed after use, so each is handled one time.
		final String pushNotificationSmartAction = GlobalSettings.sharedPreferences.getString("PushNotificationSmartAction", null);

		//if theres a payload or smart action, cancel the notification
		if(pushNotificationPayload != null || pushNotificationSmartAction != null) {
			NotificationManager notificationManager = (NotificationManager) parentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			// Any shown notification with this fixed id is cancelled when either value is present.
			notificationManager.cancel(R.layout.custom_notification);
		}
		
		//pop dialog for payload
		if(pushNotificationPayload != null) {
			AlertDialog alertDialog = new AlertDialog.Builder(parentActivity).create();
			alertDialog.setMessage(pushNotificationPayload);
			alertDialog.setTitle("Notification");
			
			// With a payload, the smart action waits until the user taps OK. The payload is
			// removed as soon as the dialog shows, the smart action only after the tap.
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(pushNotificationSmartAction != null) {
						//perform smart action if pushed
						ActionManager actionManager;
						try {
							actionManager = new ActionManager();
							// The action was stored serialized; a failure to read it is ignored,
							// and the stored value is still removed.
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
			// Without a payload the smart action runs at once.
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
			// The same orientation rules as configureView are applied again, since the requested
			// orientation belongs to the whole activity and another view may have changed it.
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
			// Resizes the bar and reloads its background image for the current orientation.
			viewRotated();
		}
	}

	/**
	 * For tablets, each key containing "pad" is copied to the key without its first three
	 * characters, overriding the phone value; for example "padnbt" becomes "nbt". This runs over
	 * configs, elements and buttons.
	 */
	public void replacePadSettings() {
		if(configs != null) {
			// Iterates over a copy, because putting into the map being iterated would throw
			// ConcurrentModificationException.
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
	@Override
	public void failed() {
		// A DataSource failure marks the network error and shows the offline screen.
		networkError = true;
		networkUnavailable();
	}

	/**
	 * Only a view that never loaded gets the offline screen, an image and two lines of black text
	 * in a scrolling white column; later failures leave the existing content.
	 */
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
			iv.setImageBitmap(ImageUtilities.getLocal(parentActivity, new ImageManager.ImageRequest("clock.png")).get());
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
			// configureView never ran, so mainLayout is attached here instead.
			backgroundLayout.addView(mainLayout);
			
			// The tab bar is shown and fitted so the user can leave the failed view.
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

	/**
	 * Looks text up in hash, then in configs, then falls back to default_value; when both are the
	 * same map it is checked once. Values come back through toString, so an element without tc and
	 * configs with tc "ff0000" returns "ff0000". The maps are compared by reference, and each must
	 * be non-null when consulted.
	 */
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
	
	/**
	 * Returns the input itself when there is no locale table or no entry for it.
	 */
	public static String localizedString(String string) {
		String result = string;
		if(GlobalSettings.localeStrings != null && GlobalSettings.localeStrings.get(string) != null) {
			result = GlobalSettings.localeStrings.get(string).toString();
		}
		return result;
	}
	
	/**
	 * Same lookup as getVarValueString; the found value or the default is then passed through
	 * localizedString.
	 */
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
	/**
	 * Same lookup, then split on "::". split without a limit drops trailing empty strings, so
	 * "a::b::" gives [a, b], and a null default with no value gives null.
	 */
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
	
	/**
	 * Same as getVarArrayString, with each piece localized.
	 */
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

	/**
	 * Same lookup order; the value is parsed as a float and rounded, so "12.6" gives 13.
	 * Non-numeric text throws NumberFormatException.
	 */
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
	
	/**
	 * Same lookup order with a plain float parse.
	 */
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
	
	/**
	 * Integer lookup scaled by GlobalSettings.ratioForImages and rounded, so 44 at ratio 1.5 gives
	 * 66; the default value is scaled too.
	 */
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
	
	/**
	 * The boolean only selects this overload; the ratio is chosen from
	 * GlobalSettings.currentOrientationIsLandscape.
	 */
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
	
	/**
	 * Scales a plain value by ratioForImages, so 10 at 1.5 gives 15.
	 */
	public static int getIntegerRatio(int value) {
		return Math.round((float)value * GlobalSettings.ratioForImages);
	}
	
	/**
	 * Picks the landscape ratio by the global orientation flag, not by checkLandscape.
	 */
	public static int getIntegerRatio(int value, boolean checkLandscape) {
		if(GlobalSettings.currentOrientationIsLandscape) {
			return Math.round((float)value * GlobalSettings.ratioForImagesLandscape);
		} else {
			return Math.round((float)value * GlobalSettings.ratioForImages);
		}
	}
	
	/**
	 * The key must be present, since a missing one throws NullPointerException; this is why
	 * callers check get(text) first.
	 */
	public static String getString(HashMap<String, Object> hash, String text) {
		return hash.get(text).toString();
	}
	/**
	 * Accepts decimal text and rounds it, so "3.5" gives 4.
	 */
	public static int getInteger(HashMap<String, Object> hash, String text) {
		return Math.round(Float.parseFloat(hash.get(text).toString()));
	}

	public static float getFloat(HashMap<String, Object> hash, String text) {
		return Float.parseFloat(hash.get(text).toString());
	}

	/**
	 * Returns the owning activity, which is null only for views built with the plain Context
	 * constructor.
	 */
	public Object grabParent() {
		if (parentActivity != null)
			return parentActivity;
		else
			return null;
	}

    // Add buttons to the navigation bar, its left, center and right groups.
    public void addNavigationbarButtons() {
        // Requires navBarButtons and navigationBarLayout's layout params, both set up by
        // configureView before this is called.
        for (int i = 0; i < navBarButtons.size(); i++) {
            final HashMap<String, Object> tempButton = navBarButtons.get(i);

            if (tempButton.get("p") != null) {
                RelativeLayout buttonLayout = null;
                // A button titled "PRO" can be in this list with p "t"; this check keeps such
                // buttons out of the bar.
                if (!tempButton.get("p").toString().equals("t")) {
                    // Icon buttons (i) get an ImageView and text buttons (t) a TextView; a button
                    // with neither gets no view.
                    if (tempButton.get("i") != null) {
                        buttonLayout = new RelativeLayout(parentActivity);
                        // create the button
                        ImageView button = new ImageView(parentActivity);
                        // The fixed id lets the toggle, swap and disable code find the icon inside
                        // the wrapper.
                        button.setId(android.R.id.icon);
                        // layout params for the button
                        LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (navigationBarLayout.getLayoutParams().height * 0.6));
                        param.addRule(RelativeLayout.CENTER_IN_PARENT);
                        button.setLayoutParams(param);
                        button.setMinimumHeight((int) (navigationBarLayout.getLayoutParams().height * 0.6));
                        button.setMinimumWidth((int) (navigationBarLayout.getLayoutParams().height * 0.6));
                        button.setScaleType(ScaleType.FIT_XY);
                        GlobalSettings.imageManager.getImage(parentActivity, new ImageRequest(tempButton.get("i").toString(), button, true), false);
                        // add the button to its layout
                        buttonLayout.addView(button);
                        // Tagged twice: the touch handlers read the R.id.listItem tag to build the
                        // action, and the plain tag is what findViewWithTag matches in toggleb_,
                        // addDisable and the swap methods.
                        buttonLayout.setTag(R.id.listItem, tempButton);
                        buttonLayout.setTag(tempButton);
                        // groupedType marks a segmented button; mom and sel decide whether it
                        // springs back and whether it acts.
                        if (tempButton.get("groupedType") != null) {
                            String groupedType = getString(tempButton, "groupedType");
                            final String mom = (String) tempButton.get("mom");
                            final int tempButtonColor;
                            // The base color is tc, else the bar color nbt.
                            // ContrastBrightnessColor gives a contrasting color, and
                            // CompareBrightnessColor orders the pair so the gradient always runs
                            // the same way.
                            if (tempButton.get("tc") != null)
                                tempButtonColor = UtilitiesClass.getColorFromString(tempButton.get("tc").toString());
                            else
                                tempButtonColor = UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "nbt", "6e85a2"));
                            final int tempAlternateButtonColor = UtilitiesClass.ContrastBrightnessColor(tempButtonColor);
                            final int buttonColor;
                            final int alternateButtonColor;
                            if (UtilitiesClass.CompareBrightnessColor(tempButtonColor, tempAlternateButtonColor)) {
                                buttonColor = tempButtonColor;
                                alternateButtonColor = tempAlternateButtonColor;
                            } else {
                                buttonColor = tempAlternateButtonColor;
                                alternateButtonColor = tempButtonColor;
                            }
                            GradientDrawable background;
                            // sel "yes" reverses the gradient, so the button starts in its pressed
                            // look.
                            if (getVarValueString(tempButton, tempButton, "sel", "no").equals("yes")) {
                                background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{alternateButtonColor, buttonColor});
                            } else {
                                background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{buttonColor, alternateButtonColor});
                            }
                            // Corner radii run top-left, top-right, bottom-right, bottom-left as
                            // x,y pairs: single rounds all four, first the left two and last the
                            // right two; any other type keeps square corners.
                            if (groupedType.equals("single"))
                                background.setCornerRadii(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f});
                            else if (groupedType.equals("first"))
                                background.setCornerRadii(new float[]{5.0f, 5.0f, 0.0f, 0.0f, 0.0f, 0.0f, 5.0f, 5.0f});
                            else if (groupedType.equals("last"))
                                background.setCornerRadii(new float[]{0.0f, 0.0f, 5.0f, 5.0f, 5.0f, 5.0f, 0.0f, 0.0f});
                            background.setStroke(2, Color.BLACK);
                            buttonLayout.setPadding(10, 0, 10, 0);
                            buttonLayout.setBackgroundDrawable(background);
                            final RelativeLayout butLayTemp = buttonLayout;
                            // The handler returns true to consume every event, so the wrapper
                            // receives the whole gesture; a button whose enabled is not "true"
                            // ignores both down and up.
                            buttonLayout.setOnTouchListener(new OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    switch (event.getAction()) {
                                        case MotionEvent.ACTION_DOWN:
                                            // Pressed look: the reversed gradient with the same
                                            // corners.
                                            if (((String) tempButton.get("enabled")).equals("true")) {
                                                GradientDrawable background = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{alternateButtonColor, buttonColor});
                                                if (groupedType.equals("single"))
                                                    background.setCornerRadii(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f});
                                                else if (groupedType.equals("first"))
                                                    background.setCornerRadii(new float[]{5.0f, 5.0f, 0.0f, 0.0f, 0.0f, 0.0f, 5.0f, 5.0f});
                                                else if (groupedType.equals("last"))
                                                    background.setCornerRadii(new float[]{0.0f, 0.0f, 5.0f, 5.0f, 5.0f, 5.0f, 0.0f, 0.0f});
                                                background.setStroke(2, Color.BLACK);
                                                butLayTemp.setBackgroundDrawable(background);
                                            }
                                            break;
                                        case MotionEvent.ACTION_UP:
                                            if (((String) tempButton.get("enabled")).equals("true")) {
                                                // On release the normal look returns only when mom
                                                // is missing or "yes"; otherwise the button keeps
                                                // the pressed look.
                                                if (mom == null || mom.equals("yes")) {
                                                    GradientDrawable background = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{buttonColor, alternateButtonColor});

                                                    if (groupedType.equals("single"))
                                                        background.setCornerRadii(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f});
                                                    else if (groupedType.equals("first"))
                                                        background.setCornerRadii(new float[]{5.0f, 5.0f, 0.0f, 0.0f, 0.0f, 0.0f, 5.0f, 5.0f});
                                                    else if (groupedType.equals("last"))
                                                        background.setCornerRadii(new float[]{0.0f, 0.0f, 5.0f, 5.0f, 5.0f, 5.0f, 0.0f, 0.0f});
                                                    background.setStroke(2, Color.BLACK);
                                                    butLayTemp.setBackgroundDrawable(background);
                                                }
                                                // The action runs when mom is missing or sel is
                                                // "no", so a selected segment with mom set does
                                                // nothing.
                                                if (mom == null || getVarValueString(tempButton, tempButton, "sel", "no").equals("no")) {
                                                    ActionManager newAction = new ActionManager();
                                                    // The action is built from the button dictionary
                                                    // stored in the listItem tag.
                                                    newAction.performAction(newAction.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)), GenericViewController.this);
                                                }
                                            }
                                            break;
                                    }
                                    return true;
                                }
                            });
                        } else {
                            // br "yes" gives a bordered, fully rounded button with pressed
                            // feedback and toggle behavior.
                            if (getVarValueString(tempButton, tempButton, "br", "no").equals("yes")) {
                                final int tempButtonColor;
                                if (tempButton.get("tc") != null)
                                    tempButtonColor = UtilitiesClass.getColorFromString(tempButton.get("tc").toString());
                                else
                                    tempButtonColor = UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "nbt", "6e85a2"));
                                final int tempAlternateButtonColor = UtilitiesClass.ContrastBrightnessColor(tempButtonColor);
                                final int buttonColor;
                                final int alternateButtonColor;
                                if (UtilitiesClass.CompareBrightnessColor(tempButtonColor, tempAlternateButtonColor)) {
                                    buttonColor = tempButtonColor;
                                    alternateButtonColor = tempAlternateButtonColor;
                                } else {
                                    buttonColor = tempAlternateButtonColor;
                                    alternateButtonColor = tempButtonColor;
                                }
                                GradientDrawable background = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{buttonColor, alternateButtonColor});
                                background.setCornerRadii(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f});
                                background.setStroke(2, Color.BLACK);
                                buttonLayout.setPadding(10, 0, 10, 0);
                                buttonLayout.setBackgroundDrawable(background);
                                final RelativeLayout butLayTemp = buttonLayout;
                                buttonLayout.setOnTouchListener(new OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        switch (event.getAction()) {
                                            case (MotionEvent.ACTION_DOWN):
                                                if (((String) tempButton.get("enabled")).equals("true")) {
                                                    GradientDrawable background = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{alternateButtonColor, buttonColor});
                                                    background.setCornerRadii(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f});
                                                    background.setStroke(2, Color.BLACK);
                                                    butLayTemp.setBackgroundDrawable(background);
                                                }
                                                break;
                                            case (MotionEvent.ACTION_UP):
                                                if (((String) tempButton.get("enabled")).equals("true")) {
                                                    // Toggle rule: when off, a button with an "a" action
                                                    // switches on and shows ai and t, and without "a" it
                                                    // stays off. When on, a button with "aa" switches
                                                    // off and shows i and at, and without "aa" it stays
                                                    // on. With both set, a first tap turns on and a
                                                    // second turns off.
                                                    if (getVarValueString(tempButton, tempButton, "toggled", "false").equals("false")) {
                                                        if (tempButton.get("a") != null) {
                                                            if (butLayTemp.findViewById(android.R.id.icon) != null && tempButton.get("ai") != null) {
                                                                GlobalSettings.imageManager.getImage(parentActivity, new ImageRequest(tempButton.get("ai").toString(), (ImageView) butLayTemp.findViewById(android.R.id.icon), true), false);

                                                            }
                                                            if (butLayTemp.findViewById(android.R.id.text1) != null && tempButton.get("t") != null) {
                                                                ((TextView) butLayTemp.findViewById(android.R.id.text1)).setText(tempButton.get("t").toString());
                                                            }
                                                            tempButton.put("toggled", "true");
                                                        } else
                                                            tempButton.put("toggled", "false");
                                                    } else {
                                                        if (tempButton.get("aa") != null) {
                                                            if (butLayTemp.findViewById(android.R.id.icon) != null && tempButton.get("i") != null) {
                                                                GlobalSettings.imageManager.getImage(parentActivity, new ImageRequest(tempButton.get("i").toString(), (ImageView) butLayTemp.findViewById(android.R.id.icon), true), false);
                                                            }
                                                            if (butLayTemp.findViewById(android.R.id.text1) != null && tempButton.get("at") != null) {
                                                                ((TextView) butLayTemp.findViewById(android.R.id.text1)).setText(tempButton.get("at").toString());
                                                            }
                                                            tempButton.put("toggled", "false");
                                                        } else
                                                            tempButton.put("toggled", "true");
                                                    }
                                                    // After release the unpressed gradient is restored
                                                    // before the action runs.
                                                    GradientDrawable background = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{buttonColor, alternateButtonColor});
                                                    background.setCornerRadii(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f});
                                                    background.setStroke(2, Color.BLACK);
                                                    butLayTemp.setBackgroundDrawable(background);
                                                    ActionManager newAction = new ActionManager();
                                                    // The new state picks the action: the main one when
                                                    // on, the alternative built with prefix "a" when
                                                    // off.
                                                    if (getString(tempButton, "toggled").equals("true")) {
                                                        newAction.performAction(newAction.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)), GenericViewController.this);
                                                    } else {
                                                        newAction.performAction(newAction.alternativeActionFromDictionaryWithPrefix((HashMap<String, Object>) v.getTag(R.id.listItem), "a"), GenericViewController.this);
                                                    }

                                                }
                                                break;
                                        }
                                        return true;
                                    }
                                });
                            } else {
                                // Plain icon buttons give no pressed feedback and react only on
                                // release, with the same toggle rule.
                                final RelativeLayout butLayTemp = buttonLayout;
                                buttonLayout.setOnTouchListener(new OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        switch (event.getAction()) {
                                            case (MotionEvent.ACTION_UP):
                                                if (((String) tempButton.get("enabled")).equals("true")) {
                                                    if (getVarValueString(tempButton, tempButton, "toggled", "false").equals("false")) {
                                                        if (tempButton.get("a") != null) {
                                                            if (butLayTemp.findViewById(android.R.id.icon) != null && tempButton.get("ai") != null) {
                                                                GlobalSettings.imageManager.getImage(parentActivity, new ImageRequest(tempButton.get("ai").toString(), (ImageView) butLayTemp.findViewById(android.R.id.icon), true), false);
                                                            }
                                                            if (butLayTemp.findViewById(android.R.id.text1) != null && tempButton.get("t") != null) {
                                                                ((TextView) butLayTemp.findViewById(android.R.id.text1)).setText(tempButton.get("t").toString());
                                                            }
                                                            tempButton.put("toggled", "true");
                                                        } else
                                                            tempButton.put("toggled", "false");
                                                    } else {
                                                        if (tempButton.get("aa") != null) {
                                                            if (butLayTemp.findViewById(android.R.id.icon) != null && tempButton.get("i") != null) {
                                                                GlobalSettings.imageManager.getImage(parentActivity, new ImageRequest(tempButton.get("i").toString(), (ImageView) butLayTemp.findViewById(android.R.id.icon), true), false);
                                                            }
                                                            if (butLayTemp.findViewById(android.R.id.text1) != null && tempButton.get("at") != null) {
                                                                ((TextView) butLayTemp.findViewById(android.R.id.text1)).setText(tempButton.get("at").toString());
                                                            }
                                                            tempButton.put("toggled", "false");
                                                        } else
                                                            tempButton.put("toggled", "true");
                                                    }
                                                    ActionManager newAction = new ActionManager();
                                                    if (getString(tempButton, "toggled").equals("true")) {
                                                        newAction.performAction(newAction.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)), GenericViewController.this);
                                                    } else {
                                                        newAction.performAction(newAction.alternativeActionFromDictionaryWithPrefix((HashMap<String, Object>) v.getTag(R.id.listItem), "a"), GenericViewController.this);
                                                    }
                                                }
                                                break;
                                        }
                                        return true;
                                    }
                                });
                            }
                        }
                    } else if (tempButton.get("t") != null) {
                        // Text buttons show white 14 sp text centered in a wrapper 60% of the bar
                        // height.
                        buttonLayout = new RelativeLayout(parentActivity);
                        // create the button layout
                        LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (navigationBarLayout.getLayoutParams().height * 0.6));
                        param.addRule(RelativeLayout.CENTER_IN_PARENT);
                        buttonLayout.setLayoutParams(param);
                        // create the button
                        TextView button = new TextView(parentActivity);
                        // text1 lets the toggle, swap and disable code find the label.
                        button.setId(android.R.id.text1);
                        LayoutParams param1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        param1.addRule(RelativeLayout.CENTER_IN_PARENT);
                        button.setLayoutParams(param1);
                        button.setText(getVarValueLocalizedString(tempButton, tempButton, "t", ""));
                        button.setTextSize(COMPLEX_UNIT_SP, 14);
                        button.setTextColor(UtilitiesClass.getColorFromString("ffffff"));
                        button.setGravity(Gravity.CENTER);
                        buttonLayout.addView(button);
                        buttonLayout.setTag(R.id.listItem, tempButton);
                        buttonLayout.setTag(tempButton);
                        // Grouped text buttons use the same colors, corners and mom and sel rules
                        // as grouped icon buttons.
                        if (tempButton.get("groupedType") != null) {
                            String groupedType = getString(tempButton, "groupedType");
                            final String mom = (String) tempButton.get("mom");
                            final int tempButtonColor;
                            if (tempButton.get("tc") != null)
                                tempButtonColor = UtilitiesClass.getColorFromString(tempButton.get("tc").toString());
                            else
                                tempButtonColor = UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "nbt", "6e85a2"));
                            final int tempAlternateButtonColor = UtilitiesClass.ContrastBrightnessColor(tempButtonColor);
                            final int buttonColor;
                            final int alternateButtonColor;
                            if (UtilitiesClass.CompareBrightnessColor(tempButtonColor, tempAlternateButtonColor)) {
                                buttonColor = tempButtonColor;
                                alternateButtonColor = tempAlternateButtonColor;
                            } else {
                                buttonColor = tempAlternateButtonColor;
                                alternateButtonColor = tempButtonColor;
                            }
                            GradientDrawable background;
                            if (getVarValueString(tempButton, tempButton, "sel", "no").equals("yes")) {
                                background = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{alternateButtonColor, buttonColor});
                            } else {
                                background = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{buttonColor, alternateButtonColor});
                            }
                            if (groupedType.equals("single"))
                                background.setCornerRadii(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f});
                            else if (groupedType.equals("first"))
                                background.setCornerRadii(new float[]{5.0f, 5.0f, 0.0f, 0.0f, 0.0f, 0.0f, 5.0f, 5.0f});
                            else if (groupedType.equals("last"))
                                background.setCornerRadii(new float[]{0.0f, 0.0f, 5.0f, 5.0f, 5.0f, 5.0f, 0.0f, 0.0f});
                            background.setStroke(2, Color.BLACK);
                            buttonLayout.setPadding(10, 0, 10, 0);
                            buttonLayout.setBackgroundDrawable(background);
                            final RelativeLayout butLayTemp = buttonLayout;
                            buttonLayout.setOnTouchListener(new OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    switch (event.getAction()) {
                                        case (MotionEvent.ACTION_DOWN):
                                            if (((String) tempButton.get("enabled")).equals("true")) {
                                                GradientDrawable background = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{alternateButtonColor, buttonColor});
                                                if (groupedType.equals("single"))
                                                    background.setCornerRadii(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f});
                                                else if (groupedType.equals("first"))
                                                    background.setCornerRadii(new float[]{5.0f, 5.0f, 0.0f, 0.0f, 0.0f, 0.0f, 5.0f, 5.0f});
                                                else if (groupedType.equals("last"))
                                                    background.setCornerRadii(new float[]{0.0f, 0.0f, 5.0f, 5.0f, 5.0f, 5.0f, 0.0f, 0.0f});
                                                background.setStroke(2, Color.BLACK);
                                                butLayTemp.setBackgroundDrawable(background);
                                            }
                                            break;
                                        case (MotionEvent.ACTION_UP):
                                            if (((String) tempButton.get("enabled")).equals("true")) {
                                                if (mom == null || mom.equals("yes")) {
                                                    GradientDrawable background = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{buttonColor, alternateButtonColor});
                                                    if (groupedType.equals("single"))
                                                        background.setCornerRadii(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f});
                                                    else if (groupedType.equals("first"))
                                                        background.setCornerRadii(new float[]{5.0f, 5.0f, 0.0f, 0.0f, 0.0f, 0.0f, 5.0f, 5.0f});
                                                    else if (groupedType.equals("last"))
                                                        background.setCornerRadii(new float[]{0.0f, 0.0f, 5.0f, 5.0f, 5.0f, 5.0f, 0.0f, 0.0f});
                                                    background.setStroke(2, Color.BLACK);
                                                    butLayTemp.setBackgroundDrawable(background);
                                                }
                                                if (mom == null || getVarValueString(tempButton, tempButton, "sel", "no").equals("no")) {
                                                    ActionManager newAction = new ActionManager();
                                                    newAction.performAction(newAction.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)), GenericViewController.this);
                                                }
                                            }
                                            break;
                                    }
                                    return true;
                                }
                            });
                        } else {
                            // Bordered text buttons toggle like icon ones but change only the
                            // label: at when switching on, t when switching off.
                            if (getVarValueString(tempButton, tempButton, "br", "no").equals("yes")) {
                                final int tempButtonColor;
                                if (tempButton.get("tc") != null)
                                    tempButtonColor = UtilitiesClass.getColorFromString(tempButton.get("tc").toString());
                                else
                                    tempButtonColor = UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "nbt", "6e85a2"));
                                final int tempAlternateButtonColor = UtilitiesClass.ContrastBrightnessColor(tempButtonColor);
                                final int buttonColor;
                                final int alternateButtonColor;
                                if (UtilitiesClass.CompareBrightnessColor(tempButtonColor, tempAlternateButtonColor)) {
                                    buttonColor = tempButtonColor;
                                    alternateButtonColor = tempAlternateButtonColor;
                                } else {
                                    buttonColor = tempAlternateButtonColor;
                                    alternateButtonColor = tempButtonColor;
                                }
                                GradientDrawable background = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{buttonColor, alternateButtonColor});
                                background.setCornerRadii(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f});
                                background.setStroke(2, Color.BLACK);
                                buttonLayout.setPadding(10, 0, 10, 0);
                                buttonLayout.setBackgroundDrawable(background);
                                final RelativeLayout butLayTemp = buttonLayout;
                                buttonLayout.setOnTouchListener(new OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        switch (event.getAction()) {
                                            case (MotionEvent.ACTION_DOWN):
                                                if (((String) tempButton.get("enabled")).equals("true")) {
                                                    GradientDrawable background = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{alternateButtonColor, buttonColor});
                                                    background.setCornerRadii(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f});
                                                    background.setStroke(2, Color.BLACK);
                                                    butLayTemp.setBackgroundDrawable(background);
                                                }
                                                break;
                                            case (MotionEvent.ACTION_UP):
                                                if (((String) tempButton.get("enabled")).equals("true")) {
                                                    if (getVarValueString(tempButton, tempButton, "toggled", "false").equals("false")) {
                                                        if (tempButton.get("a") != null) {
                                                            if (butLayTemp.findViewById(android.R.id.text1) != null && tempButton.get("at") != null) {
                                                                ((TextView) butLayTemp.findViewById(android.R.id.text1)).setText(tempButton.get("at").toString());
                                                            }
                                                            tempButton.put("toggled", "true");
                                                        } else
                                                            tempButton.put("toggled", "false");
                                                    } else {
                                                        if (tempButton.get("aa") != null) {
                                                            if (butLayTemp.findViewById(android.R.id.text1) != null && tempButton.get("t") != null) {
                                                                ((TextView) butLayTemp.findViewById(android.R.id.text1)).setText(tempButton.get("t").toString());
                                                            }
                                                            tempButton.put("toggled", "false");
                                                        } else
                                                            tempButton.put("toggled", "true");
                                                    }
                                                    GradientDrawable background = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{buttonColor, alternateButtonColor});
                                                    background.setCornerRadii(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f});
                                                    background.setStroke(2, Color.BLACK);
                                                    butLayTemp.setBackgroundDrawable(background);
                                                    ActionManager newAction = new ActionManager();
                                                    if (getString(tempButton, "toggled").equals("true")) {
                                                        newAction.performAction(newAction.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)), GenericViewController.this);
                                                    } else {
                                                        newAction.performAction(newAction.alternativeActionFromDictionaryWithPrefix((HashMap<String, Object>) v.getTag(R.id.listItem), "a"), GenericViewController.this);
                                                    }
                                                }
                                                break;
                                        }
                                        return true;
                                    }
                                });
                            } else {
                                // Plain text buttons react on release only, with no pressed look
                                // and the same toggle rule.
                                final RelativeLayout butLayTemp = buttonLayout;
                                buttonLayout.setOnTouchListener(new OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        switch (event.getAction()) {
                                            case (MotionEvent.ACTION_UP):
                                                if (((String) tempButton.get("enabled")).equals("true")) {
                                                    if (getVarValueString(tempButton, tempButton, "toggled", "false").equals("false")) {
                                                        if (tempButton.get("a") != null) {
                                                            if (butLayTemp.findViewById(android.R.id.text1) != null && tempButton.get("at") != null) {
                                                                ((TextView) butLayTemp.findViewById(android.R.id.text1)).setText(tempButton.get("at").toString());
                                                            }
                                                            tempButton.put("toggled", "true");
                                                        } else
                                                            tempButton.put("toggled", "false");
                                                    } else {
                                                        if (tempButton.get("aa") != null) {
                                                            if (butLayTemp.findViewById(android.R.id.text1) != null && tempButton.get("t") != null) {
                                                                ((TextView) butLayTemp.findViewById(android.R.id.text1)).setText(tempButton.get("t").toString());
                                                            }
                                                            tempButton.put("toggled", "false");
                                                        } else
                                                            tempButton.put("toggled", "true");
                                                    }
                                                    ActionManager newAction = new ActionManager();
                                                    if (getString(tempButton, "toggled").equals("true")) {
                                                        newAction.performAction(newAction.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)), GenericViewController.this);
                                                    } else {
                                                        newAction.performAction(newAction.alternativeActionFromDictionaryWithPrefix((HashMap<String, Object>) v.getTag(R.id.listItem), "a"), GenericViewController.this);
                                                    }
                                                }
                                                break;
                                        }
                                        return true;
                                    }
                                });
                            }
                        }
                    }
                    // Each placed button gets a fresh id stored back under buttonID, 10-pixel side
                    // padding and, for icon buttons only, side margins of pd; the p value picks
                    // the group.
                    if (buttonLayout != null) {
                        if (tempButton.get("p").toString().equals("ln")) {
                            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (navigationBarLayout.getLayoutParams().height * 0.6));
                            tempButton.put("buttonID", UtilitiesClass.generateResourceID());
                            buttonLayout.setPadding(10, 0, 10, 0);
                            buttonLayout.setId(getInteger(tempButton, "buttonID"));
                            if (tempButton.get("i") != null) {
                                params.setMargins(getVarValueInteger(tempButton, tempButton, "pd", 0), 0, getVarValueInteger(tempButton, tempButton, "pd", 0), 0);
                            }
                            params.addRule(RelativeLayout.CENTER_VERTICAL);
                            buttonLayout.setLayoutParams(params);
                            leftNavigation.addView(buttonLayout);
                        } else if (tempButton.get("p").toString().equals("tn")) {
                            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (navigationBarLayout.getLayoutParams().height * 0.6));
                            tempButton.put("buttonID", UtilitiesClass.generateResourceID());
                            buttonLayout.setPadding(10, 0, 10, 0);
                            buttonLayout.setId(getInteger(tempButton, "buttonID"));
                            if (tempButton.get("i") != null) {
                                params.setMargins(getVarValueInteger(tempButton, tempButton, "pd", 0), 0, getVarValueInteger(tempButton, tempButton, "pd", 0), 0);
                            }
                            params.addRule(RelativeLayout.CENTER_VERTICAL);
                            buttonLayout.setLayoutParams(params);
                            centerInCenterNavigation.addView(buttonLayout);
                        } else if (tempButton.get("p").toString().equals("rn")) {
                            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (navigationBarLayout.getLayoutParams().height * 0.6));
                            tempButton.put("buttonID", UtilitiesClass.generateResourceID());
                            buttonLayout.setPadding(10, 0, 10, 0);
                            buttonLayout.setId(getInteger(tempButton, "buttonID"));
                            if (tempButton.get("i") != null) {
                                params.setMargins(getVarValueInteger(tempButton, tempButton, "pd", 0), 0, getVarValueInteger(tempButton, tempButton, "pd", 0), 0);
                            }
                            params.addRule(RelativeLayout.CENTER_VERTICAL);
                            buttonLayout.setLayoutParams(params);
                            rightNavigation.addView(buttonLayout);
                        }
                    }
                }
            }
        }
        // animated indicator on the right while music is loading or playing
        if (GlobalSettings.mediaController.mState == MusicService.State.Loading || GlobalSettings.mediaController.mState == MusicService.State.Playing) {
            // The indicator is added only when a bar exists.
            if (navigationBarLayout != null) {
                final HashMap<String, Object> tempButton = new HashMap<String, Object>();
                // Its dictionary's action name is "tmp", the same name as the method here that
                // opens the audio manager dialog.
                tempButton.put("a", "tmp");
                tempButton.put("p", "rn");
                RelativeLayout buttonLayout = new RelativeLayout(parentActivity);
                // create the button layout
                LayoutParams param2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                param2.addRule(RelativeLayout.CENTER_VERTICAL);
                param2.setMargins(10, 0, 10, 0);
                buttonLayout.setLayoutParams(param2);
                ImageView eqw = new ImageView(parentActivity);
                eqw.setBackgroundResource(R.drawable.eqw);
                final AnimationDrawable anim = (AnimationDrawable) eqw.getBackground();
                // Started in a posted runnable so the frame animation begins after the view is
                // attached.
                eqw.post(new Runnable() {
                    @Override
                    public void run() {
                        anim.start();
                    }
                });
                eqw.setId(android.R.id.icon);
                LayoutParams param = new LayoutParams((int) (navigationBarLayout.getLayoutParams().height * 0.6), (int) (navigationBarLayout.getLayoutParams().height * 0.6));
                param.addRule(RelativeLayout.CENTER_IN_PARENT);
                eqw.setLayoutParams(param);
                eqw.setPadding(5, 5, 5, 5);
                buttonLayout.addView(eqw);
                TextView eqwLabel = new TextView(parentActivity);
                LayoutParams labelParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                labelParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                eqwLabel.setLayoutParams(labelParam);
                eqwLabel.setText("Music");
                eqwLabel.setTextColor(Color.WHITE);
                buttonLayout.addView(eqwLabel);
                eqw.setTag(R.id.listItem, tempButton);
                // Only the image reacts to touch, and releasing it runs the stored action.
                eqw.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                break;
                            case MotionEvent.ACTION_UP:
                                ActionManager newAction = new ActionManager();
                                newAction.performAction(newAction.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)), GenericViewController.this);
                                break;
                        }
                        return true;
                    }
                });
                rightNavigation.addView(buttonLayout);
                // A 5-pixel spacer after the indicator in the right group.
                View separator = new View(parentActivity);
                separator.setLayoutParams(new RelativeLayout.LayoutParams(5, RelativeLayout.LayoutParams.MATCH_PARENT));
                rightNavigation.addView(separator);
            }
        }
    }


	
    /**
     * Ends the view: pauses it, releases the background image when the first background child is
     * an ImageView with a drawable, then drops the layouts, parent, widget and generic action and
     * removes all children. backgroundLayout is null afterwards, so the view cannot be configured
     * again.
     */
    public void onStop(){
    	onPause();
    	childView=null;
        if(backgroundLayout.getChildAt(0) instanceof ImageView)
        	if(backgroundLayout.getChildAt(0).getBackground()!=null){
        		// Clearing the drawable callback and the bitmap lets the image memory go once the
        		// view is gone.
        		backgroundLayout.getChildAt(0).getBackground().setCallback(null);
        		backgroundLayout.getChildAt(0).setBackgroundDrawable(null);
        		((ImageView)backgroundLayout.getChildAt(0)).setImageBitmap(null);
        		backgroundLayout.removeAllViews();
    		}

    	backgroundLayout=null;
    	vv=null;
    	mainLayout=null;
    	parent=null;

    	widgetParent=null;
    	genericAction=null;
    	removeAllViews();
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
        // Refreshes the landscape flag from the display, redraws the bar, resizes a visible audio
        // manager, runs the port- or land-prefixed action from configs when one exists, and refits
        // the tab bar and toolbar.
        super.onConfigurationChanged(newConfig);
		if(parentActivity.display.getHeight()<parentActivity.display.getWidth()){
			GlobalSettings.currentOrientationIsLandscape=true;
		}else{
			GlobalSettings.currentOrientationIsLandscape=false;
		}
		
		// This function will arrange the UI for the new orientation.
		if(navigationBarLayout!=null){
			viewRotated();
		}
		
		if(GlobalSettings.audioManager!=null){
			if(GlobalSettings.audioManager.isShowing())
				GlobalSettings.audioManager.resizeFit();
		}
		if(!GlobalSettings.currentOrientationIsLandscape){
			ActionManager newAction = new ActionManager();
			
			// configs may hold an alternative action under the "port" prefix; null means there is
			// none.
			ActionManager.Action portraitAction = newAction.alternativeActionFromDictionaryWithPrefix(configs, "port");
			
			if(portraitAction!=null)
				newAction.performAction(portraitAction, this);
			
		}else{
			ActionManager newAction = new ActionManager();
			
			ActionManager.Action landscapeAction = newAction.alternativeActionFromDictionaryWithPrefix(configs, "land");
			
			if(landscapeAction!=null)
				newAction.performAction(landscapeAction, this);
			
		}

		if(GlobalSettings.tabBarView!=null){
			GlobalSettings.tabBarView.fitTabs(parentActivity.display);
		}
		if(mMenu!=null)
			mMenu.fitItems(parentActivity.display);
	}

	/**
	 * Sets the bar height for the orientation, then on a later pass of the queue swaps the
	 * background image: nbi in portrait, nbil in landscape, or a cleared image when the matching
	 * key is missing.
	 */
	public void viewRotated(){
		// If the orientatin changes, re-arrange the UI items.
		int height;
		if(GlobalSettings.currentOrientationIsLandscape){
			// The height is 38 units in landscape and 44 in portrait, scaled and truncated, so at
			// ratio 1.5 it is 57 or 66 pixels.
			height=(int) (38*GlobalSettings.ratioForImages);
		}else{
			height=(int) (44*GlobalSettings.ratioForImages);
		}
		navigationBarLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, height));
		// Posted so the new height is in place before the image request uses it.
		navigationBarLayout.post(new Runnable() {
			public void run() {
				// Get the background image that is set for the navigation bar in portrait.
				// Or set the navigation title bar image in landscape.
				
						if(!GlobalSettings.currentOrientationIsLandscape && configs.get("nbi")!=null){
							// The old image is removed and its drawable callback and bitmap
							// cleared before a new one is made, so repeated rotations do not pile
							// up images.
							if(navigationBarImage!=null){
								navigationBarLayout.removeView(navigationBarImage);
								if(navigationBarImage.getBackground()!=null){
									navigationBarImage.getBackground().setCallback(null);
									navigationBarImage.setBackgroundDrawable(null);
								}
								navigationBarImage.setImageBitmap(null);
								navigationBarImage=null;
							}
							navigationBarImage = new ImageView(parentActivity);
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
							params.addRule(RelativeLayout.CENTER_IN_PARENT);
							navigationBarImage.setLayoutParams(params);

							
							// request parameters to set the background scale mode
							ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest();
							if(GlobalSettings.currentOrientationIsLandscape){
								imgreq.height=(int) (38*GlobalSettings.ratioForImages);
								imgreq.width=parentActivity.display.getWidth();
							}else{
								imgreq.height=(int) (44*GlobalSettings.ratioForImages);
								imgreq.width=parentActivity.display.getWidth();
							}
							imgreq.url=getString(configs, "nbi");
							imgreq.activity=false;
							imgreq.fadein=false;
							imgreq.backgroundLayout=navigationBarLayout;
							imgreq.backgroundColor=UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "bc", "ffffff"));
							imgreq.imageView=navigationBarImage;
							// A non-zero nbic is passed as a left cap for stretching; otherwise
							// the image uses content mode "stf".
							if(getVarValueInteger(configs, configs, "nbic", 0)!=0){
								imgreq.leftCap=getVarValueInteger(configs, configs, "nbic", 0);
								imgreq.topCap=0;
							}else{
								imgreq.contentMode="stf";
							}
							GlobalSettings.imageManager.getImage(parentActivity, imgreq, true);
							if(getVarValueString(configs, configs, "nbtl", "no").equals("yes")){
								// Translucent bars draw the image at 190 of 255 opacity.
								navigationBarImage.setAlpha(190);
							}
							// The image is added last, so the holder and separator are brought
							// back in front of it, then the whole bar in front of the content.
							navigationBarLayout.addView(navigationBarImage);
							navigationBarLayout.bringChildToFront(mainNavigationBarLayout);
							navigationBarLayout.bringChildToFront(titleBarSeparator);
							navigationBarLayout.bringToFront();
						}else if(GlobalSettings.currentOrientationIsLandscape && configs.get("nbil")!=null){
							if(navigationBarImage!=null){
								navigationBarLayout.removeView(navigationBarImage);
								if(navigationBarImage.getBackground()!=null){
									navigationBarImage.getBackground().setCallback(null);
									navigationBarImage.setBackgroundDrawable(null);
								}
								navigationBarImage.setImageBitmap(null);
								navigationBarImage=null;
							}
							navigationBarImage = new ImageView(parentActivity);
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
							params.addRule(RelativeLayout.CENTER_IN_PARENT);
							navigationBarImage.setLayoutParams(params);

							
							// request parameters to set the background scale mode
							ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest();
							if(GlobalSettings.currentOrientationIsLandscape){
								imgreq.height=(int) (38*GlobalSettings.ratioForImages);
								imgreq.width=parentActivity.display.getWidth();
							}else{
								imgreq.height=(int) (44*GlobalSettings.ratioForImages);
								imgreq.width=parentActivity.display.getWidth();
							}
							imgreq.url=getString(configs, "nbil");
							imgreq.activity=false;
							imgreq.fadein=false;
							imgreq.backgroundLayout=navigationBarLayout;
							imgreq.backgroundColor=UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "bc", "ffffff"));
							imgreq.imageView=navigationBarImage;
							if(getVarValueInteger(configs, configs, "nbilc", 0)!=0){
								imgreq.leftCap=getVarValueInteger(configs, configs, "nbilc", 0);
								imgreq.topCap=0;
							}else{
								imgreq.contentMode="stf";
							}
							GlobalSettings.imageManager.getImage(parentActivity, imgreq, true);
							if(getVarValueString(configs, configs, "nbtl", "no").equals("yes")){
								navigationBarImage.setAlpha(190);
							}
							navigationBarLayout.addView(navigationBarImage);
							navigationBarLayout.bringChildToFront(mainNavigationBarLayout);
							navigationBarLayout.bringChildToFront(titleBarSeparator);
							navigationBarLayout.bringToFront();
						}else{
							// No image for this orientation: the old bitmap is cleared, but the
							// view stays in the bar.
							if(navigationBarImage!=null)
								navigationBarImage.setImageBitmap(null);
							navigationBarLayout.bringToFront();
						}
			}
		});
	}
	
	/**
	 * Loads the toolbar items.
	 */
	private void loadMenuItems(){
		// One menu item per toolbar button, in list order; item i gets id i+1, which
		// MenuItemSelectedEvent turns back into an index. Requires toolBarButtons, which
		// configureView creates before calling this.
		toolBarMenuItems = new ArrayList<CustomMenuItem>();
		for(int i=0; i<toolBarButtons.size(); i++){
			HashMap<String, Object> tempButton = toolBarButtons.get(i);
			
			CustomMenuItem cmi=new CustomMenuItem();
			cmi.setCaption(getVarValueLocalizedString(tempButton, tempButton, "t", ""));
			cmi.setImageLink(getVarValueString(tempButton, tempButton, "i", null));
			cmi.setBordered(getVarValueString(tempButton, tempButton, "br", "no"));
			// The item color is the button's tc, else the bar color nbt with a fixed default.
			cmi.setBackgroundColor(getVarValueString(tempButton,tempButton,"tc", getVarValueString(configs,configs,"nbt","6e85a2")));
			cmi.setId(i+1);
			toolBarMenuItems.add(cmi);
		}
		mMenu.setMenuItems(toolBarMenuItems);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.minevel.Views.CustomMenu.OnMenuItemSelectedListener#MenuItemSelectedEvent(com.minevel.Views.CustomMenuItem)
	 */
	@Override
	public void MenuItemSelectedEvent(CustomMenuItem selection){
		// Handle toolbar selections.
		
		ActionManager newAction = new ActionManager();
		// Menu ids start at 1, so id-1 is the index into toolBarButtons.
		newAction.performAction(newAction.actionFromDictionary(toolBarButtons.get(selection.getId()-1)), this);
	}
    
    
    /**
     * Toggle a button's state. Meaning that if the button is toggled on and the function is called, it
     * will un-toggle.  Same in reverse.
     * @param array Parameters passed to function.
     */
	public void toggleb_(ArrayList<String> array){
		// args 0 is an index into buttons, the full list from the XML; an index past the end only
		// logs.
		if(Integer.parseInt(array.get(0))>buttons.size()-1){
			UtilitiesClass.DebugLog("Invalid button index!");
		}else{
			HashMap<String, Object> tempButton = buttons.get(Integer.parseInt(array.get(0)));
			// Only ungrouped buttons with an alternate icon ai are toggled; for any other button
			// nothing happens.
			if(tempButton.get("groupedType")==null && tempButton.get("ai")!=null){
				// buttonID is the ID used by Android to locate the button on screen.
					// Only run if it is not a grouped button.
					RelativeLayout butLayTemp;


					
					// Found through the plain tag set in addNavigationbarButtons, which holds this
					// same dictionary.
					butLayTemp = (RelativeLayout)navigationBarLayout.findViewWithTag(tempButton);
					// Unlike a tap, this flips the state unconditionally: on shows ai and at, off
					// shows i and t.
					if(getVarValueString(tempButton, tempButton, "toggled", "false").equals("false")){
						// Toggle it ON.
						if(butLayTemp.findViewById(android.R.id.icon)!=null){
							if(tempButton.get("ai")!=null)
								GlobalSettings.imageManager.getImage(parentActivity, new ImageManager.ImageRequest(tempButton.get("ai").toString(),(ImageView)butLayTemp.findViewById(android.R.id.icon),true), false);
						}
						if(butLayTemp.findViewById(android.R.id.text1)!=null){
							if(tempButton.get("at")!=null)
								((TextView)butLayTemp.findViewById(android.R.id.text1)).setText(tempButton.get("at").toString());
						}
						tempButton.put("toggled","true");
						
					}else{
						// Toggle it OFF.
						if(butLayTemp.findViewById(android.R.id.icon)!=null){
							if(tempButton.get("i")!=null)
								GlobalSettings.imageManager.getImage(parentActivity, new ImageManager.ImageRequest(tempButton.get("i").toString(),(ImageView)butLayTemp.findViewById(android.R.id.icon),true), false);

						}
						if(butLayTemp.findViewById(android.R.id.text1)!=null){
							if(tempButton.get("t")!=null)
								((TextView)butLayTemp.findViewById(android.R.id.text1)).setText(tempButton.get("t").toString());
						}
						tempButton.put("toggled","false");
					}
					// Bordered buttons get their unpressed gradient back.
					if(getVarValueString(tempButton, tempButton, "br","no").equals("yes")){
						int tempButtonColor;
						if(tempButton.get("tc")!=null)
							tempButtonColor=UtilitiesClass.getColorFromString(tempButton.get("tc").toString());
						else
							tempButtonColor=UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "nbt", "6e85a2"));
						int alternateButtonColor,buttonColor;
						int tempAlternateButtonColor=UtilitiesClass.ContrastBrightnessColor(tempButtonColor);
						if(UtilitiesClass.CompareBrightnessColor(tempButtonColor, tempAlternateButtonColor)){
							alternateButtonColor=tempAlternateButtonColor;
							buttonColor=tempButtonColor;
						}else{
							alternateButtonColor=tempButtonColor;
							buttonColor=tempAlternateButtonColor;
						}
						GradientDrawable background2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
								new int[]{buttonColor,alternateButtonColor});
						background2.setCornerRadii(new float[] { 5, 5, 5, 5, 5, 5, 5, 5 });
						background2.setStroke(2, Color.BLACK);

						butLayTemp.setBackgroundDrawable(background2);
					}

				
				
				// Runs the main action when the button is now on and the "a"-prefixed alternative
				// when off, as a tap would.
				ActionManager newAction = new ActionManager();
				if(getString(tempButton,"toggled").equals("true")){
					// toggled ON
					newAction.performAction(newAction.actionFromDictionary(tempButton), this);
					
				}else{
					// toggle OFF
					newAction.performAction(newAction.alternativeActionFromDictionaryWithPrefix(tempButton, "a"), this);
				}
				

			}
		}
	}
    
    /**
     * Set the toggle state of a button.
     * @param array Parameters passed to function.
     */
	public void setb_ts_(ArrayList<String> array){
		// args 1 is the wanted state, "1" for on and "0" for off; toggleb_ runs only when it
		// differs, so a button already on is left alone by "1".
		if(Integer.parseInt(array.get(0))>buttons.size()-1){
			UtilitiesClass.DebugLog("Invalid button index!");
		}else{
			HashMap<String, Object> tempButton = buttons.get(Integer.parseInt(array.get(0)));
			if((getVarValueString(tempButton, tempButton, "toggled","false").equals("true") && array.get(1).equals("0")) || (getVarValueString(tempButton, tempButton, "toggled","false").equals("false") && array.get(1).equals("1"))){
				// needs to toggle
				toggleb_(array);
			}
		}
	}
	
	/**
	 * This function will disable (fade) a button.
	 * @param buttonName The name of the button to disable.
	 */
	public void addDisable(String buttonName){
		RelativeLayout button;

		
		// Toolbar matches are found by their a value; the parallel menu item is disabled and
		// redrawn.
		if(toolBarButtons!=null && toolBarMenuItems!=null){
			for(int i=0; i<toolBarButtons.size(); i++){
				HashMap<String, Object> tempButton = toolBarButtons.get(i);
				if(getVarValueString(tempButton,tempButton,"a","").equals(buttonName)){
					// Found correct button.
					toolBarMenuItems.get(i).addDisable();
					mMenu.refreshToolbarButton(i);
				}
			}
		}
		
		// Navigation buttons are searched for in the left, center and right groups by their
		// dictionary tag.
		if(navBarButtons!=null){
			for(int i=0; i<navBarButtons.size(); i++){
				HashMap<String, Object> tempButton = navBarButtons.get(i);
				if(getVarValueString(tempButton,tempButton,"a","").equals(buttonName)){
					// Found correct button.
					
					if(leftNavigation.findViewWithTag(tempButton)!=null)
						button=(RelativeLayout) leftNavigation.findViewWithTag(tempButton);
					else if(centerInCenterNavigation.findViewWithTag(tempButton)!=null)
						button=(RelativeLayout) centerInCenterNavigation.findViewWithTag(tempButton);
					else
						button=(RelativeLayout) rightNavigation.findViewWithTag(tempButton);
					
					// LightingColorFilter(0, 0x999999) multiplies every channel by zero and adds
					// 0x99, so the icon becomes a flat gray shape.
					if(button.findViewById(android.R.id.icon)!=null){
						((ImageView)button.findViewById(android.R.id.icon)).setColorFilter(null);
						((ImageView)button.findViewById(android.R.id.icon)).setColorFilter(new LightingColorFilter(0,0x999999));
					}
					if(button.findViewById(android.R.id.text1)!=null){
						((TextView)button.findViewById(android.R.id.text1)).setTextColor(Color.GRAY);
					}
					// Touch handlers check this string, so the button stops reacting.
					tempButton.put("enabled", "false");
				}
			}
		}
	}
	
	/**
	 * This function is the companion to "addDisable".  This function will re-enable disabled button.
	 * @param buttonName The name of the button to enable.
	 */
	public void removeDisable(String buttonName){
		RelativeLayout button;
		
		if(toolBarButtons!=null && toolBarMenuItems!=null){
			for(int i=0; i<toolBarButtons.size(); i++){
				HashMap<String, Object> tempButton = toolBarButtons.get(i);
				if(getVarValueString(tempButton,tempButton,"a","").equals(buttonName)){
					// Found correct button.
					toolBarMenuItems.get(i).removeDisable();
					mMenu.refreshToolbarButton(i);
				}
			}
		}
		
		if(navBarButtons!=null){
			for(int i=0; i<navBarButtons.size(); i++){
				HashMap<String, Object> tempButton = navBarButtons.get(i);
				if(getVarValueString(tempButton,tempButton,"a","").equals(buttonName)){
					// Found correct button.
					if(leftNavigation.findViewWithTag(tempButton)!=null)
						button=(RelativeLayout) leftNavigation.findViewWithTag(tempButton);
					else if(centerInCenterNavigation.findViewWithTag(tempButton)!=null)
						button=(RelativeLayout) centerInCenterNavigation.findViewWithTag(tempButton);
					else
						button=(RelativeLayout) rightNavigation.findViewWithTag(tempButton);
					
					
					// A transparent SRC_ATOP filter leaves the icon's colors as they are.
					if(button.findViewById(android.R.id.icon)!=null){
						((ImageView)button.findViewById(android.R.id.icon)).setColorFilter(null);
						((ImageView)button.findViewById(android.R.id.icon)).setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
					}
					// The text returns to the bar text color nbtc.
					if(button.findViewById(android.R.id.text1)!=null){
						((TextView)button.findViewById(android.R.id.text1)).setTextColor(UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "nbtc", "ffffff")));
					}
					tempButton.put("enabled", "true");
				}
			}
		}
	}

public void addSwap(String identifier) {
	// Toolbar buttons whose a matches take caption t2 and image i2.
	if (toolBarButtons != null && toolBarMenuItems != null) {
	for (int index = 0; index < toolBarButtons.size(); index++) {
		HashMap<String, Object> tempButton = toolBarButtons.get(index);
		CustomMenuItem cmi = toolBarMenuItems.get(index);
		if (getVarValueString(tempButton, tempButton, "a", "").equals(identifier)) {
			cmi.setCaption(getVarValueString(tempButton, tempButton, "t2", ""));
			cmi.setImageLink(getVarValueString(tempButton, tempButton, "i2", null));
		}
		cmi.addSwap();
	}
	}
	
	// Navigation buttons whose a matches show i2 and t2, the latter not localized, and are marked
	// swapped; navBarButtons must exist.
	for (int index = 0; index < navBarButtons.size(); index++) {
		HashMap<String, Object> tempButton = navBarButtons.get(index);
		if (getVarValueString(tempButton, tempButton, "a", "").equals(identifier)) {
			RelativeLayout button;
			
			if (leftNavigation.findViewWithTag(tempButton) != null) {
				button = (RelativeLayout)leftNavigation.findViewWithTag(tempButton);
			} else if (centerInCenterNavigation.findViewWithTag(tempButton) != null) {
				button = (RelativeLayout)centerInCenterNavigation.findViewWithTag(tempButton);
			} else {
				button = (RelativeLayout)rightNavigation.findViewWithTag(tempButton);
			}
			
			if (null != button.findViewById(android.R.id.icon) 
					&& null != tempButton.get("i2")) {
				GlobalSettings.imageManager.getImage(parentActivity, new ImageManager.ImageRequest(
		        					tempButton.get("i2").toString(),
		        					(ImageView)button.findViewById(android.R.id.icon),
		        					true
		        					), false
		        );
			}


			if (null != button.findViewById(android.R.id.text1) 
					&& null != tempButton.get("t2")) {

				 ((TextView)button.findViewById(android.R.id.text1)).setText(tempButton.get("t2").toString());
			}
			
			tempButton.put("swapped", "true");
		}
	}
}

/**
 * Undoes addSwap: the localized t and the icon i come back, and swapped is set to "false".
 */
public void removeSwap(String identifier) {
	
	if (toolBarButtons != null && toolBarMenuItems != null) {
		for (int index = 0; index < toolBarButtons.size(); index++) {
			HashMap<String, Object> tempButton = toolBarButtons.get(index);
			CustomMenuItem cmi = toolBarMenuItems.get(index);
			if (getVarValueString(tempButton, tempButton, "a", "").equals(identifier)) {
				cmi.setCaption(getVarValueLocalizedString(tempButton, tempButton, "t", ""));
				cmi.setImageLink(getVarValueString(tempButton, tempButton, "i", null));
			}
			cmi.removeSwap();
		}
	}
	
	for (int index = 0; index < navBarButtons.size(); index++) {
		HashMap<String, Object> tempButton = navBarButtons.get(index);
		if (getVarValueString(tempButton, tempButton, "a", "").equals(identifier)) {
			RelativeLayout button;
			
			if (leftNavigation.findViewWithTag(tempButton) != null) {
				button = (RelativeLayout)leftNavigation.findViewWithTag(tempButton);
			} else if (centerInCenterNavigation.findViewWithTag(tempButton) != null) {
				button = (RelativeLayout)centerInCenterNavigation.findViewWithTag(tempButton);
			} else {
				button = (RelativeLayout)rightNavigation.findViewWithTag(tempButton);
			}
			
			if (null != button.findViewById(android.R.id.icon) 
					&& null != tempButton.get("i")) {
				GlobalSettings.imageManager.getImage(parentActivity, new ImageManager.ImageRequest(
		        					tempButton.get("i").toString(),
		        					(ImageView)button.findViewById(android.R.id.icon),
		        					true
		        					), false
		        );
			}


			if (null != button.findViewById(android.R.id.text1) 
					&& null != tempButton.get("t")) {

				 ((TextView)button.findViewById(android.R.id.text1)).setText(getVarValueLocalizedString(tempButton, tempButton, "t", ""));
			}
			
			tempButton.put("swapped", "false");
		}
	}	
}

/**
 * Toolbar items use their own swap state, while navigation buttons use the swapped key, "false"
 * when missing, to choose between the t and i pair and the t2 and i2 pair.
 */
public void toggleSwap(String identifier) {
	
	if (toolBarButtons != null && toolBarMenuItems != null) {
		for (int index = 0; index < toolBarButtons.size(); index++) {
			HashMap<String, Object> tempButton = toolBarButtons.get(index);
			CustomMenuItem cmi = toolBarMenuItems.get(index);
			if (getVarValueString(tempButton, tempButton, "a", "").equals(identifier)) {
				if (cmi.getSwapState()) {
					cmi.setCaption(getVarValueLocalizedString(tempButton, tempButton, "t", ""));
					cmi.setImageLink(getVarValueString(tempButton, tempButton, "i", null));
					cmi.removeSwap();
				} else {
					cmi.setCaption(getVarValueLocalizedString(tempButton, tempButton, "t2", ""));
					cmi.setImageLink(getVarValueString(tempButton, tempButton, "i2", null));
					cmi.addSwap();
				}
			}
		}
	}
	
	for (int index = 0; index < navBarButtons.size(); index++) {
		HashMap<String, Object> tempButton = navBarButtons.get(index);
		if (getVarValueString(tempButton, tempButton, "a", "").equals(identifier)) {
			RelativeLayout button;
			
			if (leftNavigation.findViewWithTag(tempButton) != null) {
				button = (RelativeLayout)leftNavigation.findViewWithTag(tempButton);
			} else if (centerInCenterNavigation.findViewWithTag(tempButton) != null) {
				button = (RelativeLayout)centerInCenterNavigation.findViewWithTag(tempButton);
			} else {
				button = (RelativeLayout)rightNavigation.findViewWithTag(tempButton);
			}
			
			if (getVarValueString(tempButton, tempButton, "swapped", "false").equals("false")) {
				if (null != button.findViewById(android.R.id.icon) 
						&& null != tempButton.get("i2")) {
					GlobalSettings.imageManager.getImage(parentActivity, new ImageManager.ImageRequest(
			        					tempButton.get("i2").toString(),
			        					(ImageView)button.findViewById(android.R.id.icon),
			        					true
			        					), false
			        );
				}


				if (null != button.findViewById(android.R.id.text1) 
						&& null != tempButton.get("t2")) {

					 ((TextView)button.findViewById(android.R.id.text1)).setText(tempButton.get("t2").toString());
				}
				
				tempButton.put("swapped", "true");
			} else {
				
				if (null != button.findViewById(android.R.id.icon) 
						&& null != tempButton.get("i")) {
					GlobalSettings.imageManager.getImage(parentActivity, new ImageManager.ImageRequest(
			        					tempButton.get("i").toString(),
			        					(ImageView)button.findViewById(android.R.id.icon),
			        					true
			        					), false
			        );
				}


				if (null != button.findViewById(android.R.id.text1) 
						&& null != tempButton.get("t")) {

					 ((TextView)button.findViewById(android.R.id.text1)).setText(getVarValueLocalizedString(tempButton, tempButton, "t", ""));
				}
				
				tempButton.put("swapped", "false");
			}
		}
	}		
}

/**
 * GenericViewController.getElement: used to fetch particular element of the view elements
 * @param index - the index of the element to be fetched
 * @return the element's dictionary, or null if the index is out of range
 */
public HashMap<String, Object> getElement(int index) 
{
    // Indexes outside 0..size-1 give null; elements must be non-null.
    if (index < 0 || index > elements.size() - 1) {
        return null;
    } else {
		return elements.get(index);
	}
}

/**
 * GenericViewController.shouldStartNavigation: is used to check if the navigation can be started.
 * Meant to be overridden by subclasses.
 * @return returns true if the navigation can be started, false otherwise
 */
public boolean shouldStartNavigation()
{
    // Consulted by navigateWithArguments only when configs has validate "yes".
    return true;
}

/**
 * GenericViewController.passData: is used to pass custom data from and to script
 * Meant to be overridden by subclasses.
 * @return the custom data, null by default
 */
public HashMap<String, Object> passData()
{
    return null;
}

/***** NAVIGATION ******/

public void setNavigationBarTitle(String title) {
	// The title view exists only when the bar was built without a logo or center buttons;
	// otherwise this does nothing.
	if (navigationBarTitle != null) {
		navigationBarTitle.setText(title);
	}
}

/**
 * With validate "yes", a subclass can veto the navigation through shouldStartNavigation.
 */
public void navigateWithArguments(ArrayList<String> args, boolean sendLocation, int mode) {
	if (getVarValueString(configs, configs, "validate", "no").equals("yes") && !shouldStartNavigation()) {
        return;
    }
    
    String resource = null;
    HashMap<String, Object> data = null;
    String animation = null;
    String accuracy = "1";
    // Arguments by position: 0 resource, 1 data string, 2 form id, 3 animation, 4 accuracy; an
    // empty list only logs.
    if (args.size() == 0) {
    	UtilitiesClass.DebugLog("No navigation URL given!");
        return;
    } else {
        resource = args.get(0);
	    data = new HashMap<String, Object>();
	    // A non-null second argument is sent under the key "data".
	    if (args.size() > 1) { //data type override
	    	if (null != args.get(1)) {
	    		data.put("data", args.get(1));
	    	}
	    }
	    
	    // Form values from the id in args 2, or else from the view's gid, are merged into the
	    // data.
	    if (args.size() > 2 && null != args.get(2)) { //form override
	    	data.putAll(UtilitiesClass.dataForForm(parentActivity, args.get(2)));
	    } else if (configs.get("gid") != null){
	    	data.putAll(UtilitiesClass.dataForForm(parentActivity, getString(configs, "gid")));
	    }
	    
	    //add the "iml" indication to the data
	    if (GlobalSettings.isIML) {
	    	data.put("client", "minevel");
	    }
	    
	    // An empty map becomes null, so no data is sent: ["page.xml"] without gid or isIML sends
	    // no data, no animation and accuracy "1".
	    if (data.size() == 0) {
	    	data = null;
	    }
	    
	    if (args.size() > 3) {
	    	animation = args.get(3);
		}
	    
	    if (args.size() > 4 && null != args.get(4)) {
	    	accuracy = args.get(4);
	    }
    }

    NavigatorController nav = new NavigatorController(parentActivity);

    DataSource.DataRequest request = new DataSource.DataRequest();

    request.resource = resource;
    request.data = data;
    request.sendLocation = sendLocation;
    // The accuracy string, "1" by default, is mapped through UtilitiesClass.getAccuracy.
    request.accuracy = UtilitiesClass.getAccuracy(accuracy);

    nav.animation = animation;
    nav.request = request;
    nav.delegate = this;
    // The new view takes over this view's modal state.
    nav.isModal = isModal;
    
    // mode picks push, modal or replace; any other value builds the navigator but does nothing
    // with it.
    switch (mode) {
	case NavigatorController.kAPSNavigationTypePush:
		nav.navigate();
		break;
	case NavigatorController.kAPSNavigationTypeModal:
		nav.modal();
		break;

	case NavigatorController.kAPSNavigationTypeReplace:
		nav.replace();
		break;
	default:
		break;
    }
}

/**
 * GenericViewController.closeModal: is used to close a modal window.
 * @param args
 */
public void closeModal(ArrayList<String> args) 
{
    parentActivity.closeModal();
}

/**
 * GenericViewController.alert_: called to alert a message
 * @param args - contains the message to be alerted
 */
public void alert_(ArrayList<String> args) {
	AlertDialog alertDialog = new AlertDialog.Builder(parentActivity).create(); 
	// The message is localized, and Ok only dismisses the dialog.
	alertDialog.setMessage(localizedString(args.get(0)));
	
	alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int id) {
		   }
		});
	alertDialog.show();
} 

/**
 * GenericViewController.s_d_: pushes the resource if an element is selected
 * @param args - contains parameters to be passed with the push
 */
public void s_d_(ArrayList<String> args)
{
	// Nothing happens without a selection; the args go unchanged to p_.
	if ( selectedItem >= 0) {
        p_(args);
    }
}

/**
 * GenericViewController.s_: pushes the resource if an element is selected
 * @param args - contains parameters to be passed with the push
 */
public void s_(ArrayList<String> args)
{
    s_d_(args);
}

/**
 * GenericViewController.p_: navigates to the resource passed by the parameter list
 * @param args - contains the resource to be navigated to
 */
public void p_(ArrayList<String> args) {
    // Push without a location request.
    navigateWithArguments(args, false, NavigatorController.kAPSNavigationTypePush);
}

/**
 * GenericViewController.pl_: navigates to the resource passed by the parameter list with a location request
 * @param args - contains the resource to be navigated to
 */
public void pl_(ArrayList<String> args)
{
    navigateWithArguments(args, true, NavigatorController.kAPSNavigationTypePush);
}

/**
 * GenericViewController.p_a_: navigates to the resource passed by the parameter list
 * @param args - contains the resource to be navigated to
 */
public void p_a_(ArrayList<String> args)
{
	// Forwards only the resource: the null slots leave data, form and animation empty, and the
	// extra slot added when more args exist is also null.
	ArrayList<String> params = new ArrayList<String>();
	params.add(args.get(0));
	params.add(null);
	params.add(null);
	if (args.size() > 1) {
		params.add(null);
	}
	
    navigateWithArguments(params, false, NavigatorController.kAPSNavigationTypePush);
}

/**
 * GenericViewController.r_: replaces the current view with the resource passed by the parameter list
 * @param args - contains the resource to be navigated to
 */
public void r_(ArrayList<String> args) {
    navigateWithArguments(args, false, NavigatorController.kAPSNavigationTypeReplace);
}

/**
 * GenericViewController.rl_: replaces the current view with the resource passed by the parameter list, with a location request
 * @param args - contains the resource to be navigated to
 */
public void rl_(ArrayList<String> args) {
    navigateWithArguments(args, true, NavigatorController.kAPSNavigationTypeReplace);
}

/**
 * GenericViewController.m_: shows the resource passed as a modal
 * @param args - contains the resource to be navigated to
 */
public void m_(ArrayList<String> args)
{
    navigateWithArguments(args, false, NavigatorController.kAPSNavigationTypeModal);
}

/**
 * GenericViewController.ml_: shows the resource passed as a modal, with a location request
 * @param args - contains the resource to be navigated to
 */
public void ml_(ArrayList<String> args) {
    navigateWithArguments(args, true, NavigatorController.kAPSNavigationTypeModal);
}

/**
 * GenericViewController.refresh: refreshes the current window data
 * @param args
 */
public void refresh(ArrayList<String> args)
{
        // Like refresh(boolean), but showHud keeps the DataRequest default.
        DataSource.DataRequest dataRequest = new DataSource.DataRequest();
        
        dataRequest.resource = paramXml;
        dataRequest.forceRefresh = true;

        if (attachedRequestData != null) {
        	dataRequest.data = attachedRequestData;
        }
        
        dataRequest.sendLocation = locationRequestData;	
        dataRequest.accuracy = locationRequestAccuracy;

        new DataSource(this, dataRequest);
}

/**
 * GenericViewController.pidsaved: sets a marker signalizing that user has enabled notifications
 * @param args
 */
public void pidsaved(ArrayList<String> args) {
	// The same preference that initialize checks before showing the push prompt.
	GlobalSettings.sharedPreferences.edit().putString("pushNotificationsActivated", "true").commit();
}

/**
 * GenericViewController.installsaved: sets a marker signalizing that user has confirmed the app installation
 * @param args
 */
public void installsaved(ArrayList<String> args) {
	// Stops initialize from posting installdone on later launches.
	GlobalSettings.sharedPreferences.edit().putBoolean("installsaved", true).commit();
}

/**
 * GenericViewController.url_: opens the URL
 * @param args - contains the URL passed as string
 */
public void url_(ArrayList<String> args) {
	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(args.get(0)));
	// FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET removes the launched activity when the task is reset, so
	// returning from the launcher brings back the app rather than the browser.
	browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	parentActivity.startActivity(browserIntent);    
}

/**
 * GenericViewController.surl_: shows the URL in the in-app browser
 * @param args
 */
public void surl_(ArrayList<String> args) {
	// Copies this view's configs without avi, so the new view generates its own id instead of
	// replacing this one in activeViews.
	HashMap<String, Object> viewConfigs = new HashMap<String, Object>();
	viewConfigs.putAll(configs);
	viewConfigs.remove("avi");
	viewConfigs.put("title", "Profile");
	viewConfigs.put("rtitle", "yes");
	viewConfigs.put("show", "url");
	viewConfigs.put("tlv", "yes");
	// A single element holding the URL.
	ArrayList<HashMap<String,Object>> viewElements = new ArrayList<HashMap<String,Object>>();
	HashMap<String,Object> temp = new HashMap<String, Object>();
	temp.put("url", args.get(0));
	viewElements.add(temp);
	
	// Three bordered toolbar buttons (p "t") with the actions b, f and r.
	ArrayList<HashMap<String, Object>> viewButtons = new ArrayList<HashMap<String, Object>>();
	HashMap<String, Object> btn = new  HashMap<String, Object>();
	btn.put("a", "b");
	btn.put("p","t");
	btn.put("t", "Back");
	btn.put("br","yes");
	viewButtons.add(btn);
	HashMap<String, Object> btn1 = new HashMap<String, Object>();
	btn1.put("a", "f");
	btn1.put("p","t");
	btn1.put("t", "Forward");
	btn1.put("br","yes");
	viewButtons.add(btn1);
	HashMap<String, Object> btn2 = new HashMap<String, Object>();
	btn2.put("a", "r");
	btn2.put("p","t");
	btn2.put("t", "Reload");
	btn2.put("br","yes");
	viewButtons.add(btn2);
	
	WebViewController profileView = new WebViewController(parentActivity);
	profileView.configs = viewConfigs;
	profileView.elements = viewElements;
	profileView.buttons = viewButtons;
	// configs are set before initialize, so it configures directly without a network request.
	profileView.initialize();
	
    parentActivity.push(profileView);
}

/**
 * GenericViewController.sms_b_: shows the SMS dialog with the body passed
 * @param args - first parameter is a number, second parameter is the message body
 */
public void sms_b_(ArrayList<String> args)
{
    // args 1 is the body, attached only when non-empty.
    String body = args.get(1);

    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+ args.get(0))); 
    if (body != null && body.length() > 0) {
    	smsIntent.putExtra("sms_body", body); 
    }
    
    smsIntent.putExtra("compose_mode", true);
    smsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    parentActivity.startActivity(smsIntent);
}

/**
 * GenericViewController.sms_: shows the SMS dialog with the message
 * @param args - first parameter is a phone number
 */
public void sms_(ArrayList<String> args)
{
    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+ args.get(0))); 
    smsIntent.putExtra("compose_mode", true);
    smsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    parentActivity.startActivity(smsIntent);
}

/**
 * GenericViewController.e_t_b_: shows the E-Mail dialog with a subject and body
 * @param args - first parameter is a recipient address, the second is a subject and the third is the body
 */
public void e_t_b_(ArrayList<String> args)
{
    // The message/rfc822 type asks for apps that send mail; when none can take the chooser intent
    // a toast is shown.
    Intent i = new Intent(Intent.ACTION_SEND);
    i.setType("message/rfc822");
    i.putExtra(Intent.EXTRA_EMAIL, new String[]{args.get(0) });
    i.putExtra(Intent.EXTRA_SUBJECT, args.get(1));
    i.putExtra(Intent.EXTRA_TEXT, args.get(2));
        
    try {
    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    	parentActivity.startActivity(Intent.createChooser(i, "Send mail..."));
    } catch (ActivityNotFoundException ex) {
    	Toast.makeText(parentActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
    }
}
    	
/**
 * GenericViewController.e_t_: shows the E-Mail dialog with a subject
 * @param args - first parameter is a recipient address, the second is a subject
 */
public void e_t_(ArrayList<String> args)
{
    Intent i = new Intent(Intent.ACTION_SEND);
    i.setType("message/rfc822");
    i.putExtra(Intent.EXTRA_EMAIL, new String[]{ args.get(0) });
    i.putExtra(Intent.EXTRA_SUBJECT, args.get(1));
        
    try {
    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    	parentActivity.startActivity(Intent.createChooser(i, "Send mail..."));
    } catch (ActivityNotFoundException ex) {
    	Toast.makeText(parentActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
    }
}

/**
 * GenericViewController.e_: shows the E-Mail dialog
 * @param args - contains the recipient address 
 */
public void e_(ArrayList<String> args)
{
    Intent i = new Intent(Intent.ACTION_SEND);
    i.setType("message/rfc822");
    i.putExtra(Intent.EXTRA_EMAIL, new String[]{ args.get(0) });
        
    try {
    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    	parentActivity.startActivity(Intent.createChooser(i, "Send mail..."));
    } catch (ActivityNotFoundException ex) {
    	Toast.makeText(parentActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
    }
}

/**
 * GenericViewController.call_: opens the dialer with the phone number, ready to be called
 * @param args - contains the phone number to be called
 */
public void call_(ArrayList<String> args)
{
    // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
    Intent callIntent = new Intent(Intent.ACTION_DIAL);
    callIntent.setData(Uri.fromParts("tel", args.get(0), null));
    callIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    parentActivity.startActivity(callIntent);
}

/**
 * GenericViewController.pop: initiates a pop for the parent widget or the parent activity
 * @param args - contains the parameters to be passed with the pop
 */
public void pop(ArrayList<String> args) {
	// A widget pops this view from its own stack by avi; otherwise the activity goes back when its
	// stack is non-empty.
	if (widgetParent != null && !ignoreNavigationConfigs) {
		widgetParent.pop(avi);
	} else if (parentActivity.viewStack != null && parentActivity.viewStack.size() > 0) {
		parentActivity.onBackPressed();
	}
}

/**
 * GenericViewController.poptr: initiates a poptr for the parent widget or the parent activity
 * @param args - contains the parameters to be passed with the poptr
 */
public void poptr(ArrayList<String> args) {
	if (widgetParent != null && !ignoreNavigationConfigs) {
		widgetParent.poptr(avi);
	} else if (parentActivity.viewStack != null && parentActivity.viewStack.size() > 0) {
		parentActivity.poptr();
	}
}

/**
 * GenericViewController.toggleEQWButton: rebuilds the navigation bar buttons
 */
public void toggleEQWButton() 
{
	// Clears the left and right groups, and the center one only when a logo replaces the title,
	// then re-adds every navigation button and, when music is active, the indicator.
	if (navigationBarLayout != null) {
		leftNavigation.removeAllViews();

	}
	if (configs.get("nbl") != null && configs.get("title") == null) {
		centerInCenterNavigation.removeAllViews();
	}

	rightNavigation.removeAllViews();
	if (navBarButtons != null) {

    	addNavigationbarButtons();
	}

	mainNavigationBarLayout.postInvalidate();
}

/**
 * GenericViewController.mpaaq: appends all the elements to the song queue
 * @param args
 */
public void mpaaq(ArrayList<String> args)
{
    // Adds all elements to the music queue; the second argument is false here and true in mpraq.
    GlobalSettings.mediaController.addSongs(elements, false);
}

/**
 * GenericViewController.mpaa: appends all the elements to the song queue and finishes
 * @param args
 */
public void mpaa(ArrayList<String> args)
{
    // The variants without the q suffix also open the audio manager through tmp.
    mpaaq(args);
    tmp(null);
}

/**
 * GenericViewController.mpraq: replaces the current song queue with the tracks
 * @param args
 */
public void mpraq(ArrayList<String> args)
{
	GlobalSettings.mediaController.addSongs(elements, true);
}

/**
 * GenericViewController.mpra: replaces the current song queue with the tracks and finish
 * @param args
 */
public void mpra(ArrayList<String> args) 
{
    mpraq(args);
    tmp(null);
}

/**
 * GenericViewController.mprpq: replaces the current song queue with the tracks and plays the selected one
 * @param args
 */
public void mprpq(ArrayList<String> args)
{
    // Then plays the selected element's index in the new queue.
    mpraq(args);

    if (selectedItem >= 0) {
        GlobalSettings.mediaController.playSong(selectedItem);
    }
}

/**
 * GenericViewController.mprp: replaces the current song queue with the tracks, finishes and plays the selected one
 * @param args
 */
public void mprp(ArrayList<String> args)
{
    mpra(args);
    
    if (selectedItem >= 0) {
    	GlobalSettings.mediaController.playSong(selectedItem);
    }
}

/**
 * GenericViewController.apq: adds the selected song to the queue
 * @param args
 */
public void apq(ArrayList<String> args)
{
    if (selectedItem >= 0) {
        // Adds only the selected element.
        GlobalSettings.mediaController.addSong(this.elements.get(selectedItem));
    }
}

/**
 * GenericViewController.ap: adds the selected song to the queue and finishes
 * @param args
 */
public void ap(ArrayList<String> args)
{
    apq(args);
    tmp(null);
}

/**
 * GenericViewController.anp: adds the selected song to the queue, finishes and plays the last song
 * @param args
 */
public void anp(ArrayList<String> args)
{
	ap(args);
	// Then plays the last queued song, the one just added.
	GlobalSettings.mediaController.playLast();
}

/**
 * GenericViewController.anpq: adds the selected song to the queue and plays the last song
 * @param args
 */
public void anpq(ArrayList<String> args)
{
	apq(args);
	GlobalSettings.mediaController.playLast();
}

/**
 * GenericViewController.apq_: adds the item from index passed to the queue
 * @param args
 */
public void apq_(ArrayList<String> args)
{
    // args 0 is an element index; an index at or past the end is ignored.
    int index = Integer.parseInt(args.get(0));

    if (this.elements.size() > index) {
        GlobalSettings.mediaController.addSong(this.elements.get(index));
    }
}

/**
 * GenericViewController.ap_: adds the item from index passed to the queue and finishes
 * @param args
 */
public void ap_(ArrayList<String> args)
{
    apq_(args);
    tmp(null);
}

/**
 * GenericViewController.anp_: adds the item from index passed to the queue, finishes and plays the last song
 * @param args
 */
public void anp_(ArrayList<String> args)
{
	ap_(args);
	GlobalSettings.mediaController.playLast();
}

/**
 * GenericViewController.anpq_: adds the item from index passed to the queue and plays the last song
 * @param args
 */
public void anpq_(ArrayList<String> args)
{
	apq_(args);
	GlobalSettings.mediaController.playLast();
}

/**
 * GenericViewController.amq_d_m_i_l_: adds the song dictionary, built from arguments passed
 * @param args
 */
public void amq_d_m_i_l_(ArrayList<String> args) 
{
	// Builds a song from five positional args, n, d, m, i and itms, with itms empty when args 4 is
	// null.
	HashMap<String, Object> song = new HashMap<String, Object>();
	song.put("n", args.get(0));
	song.put("d", args.get(1));
	song.put("m", args.get(2));
	song.put("i", args.get(3));
	song.put("itms", (args.get(4) != null? args.get(4) : ""));
    
    GlobalSettings.mediaController.addSong(song);
}

/**
 * GenericViewController.am_d_m_i_l_: adds the song dictionary, built from arguments passed and finishes
 * @param args
 */
public void am_d_m_i_l_(ArrayList<String> args)
{
    amq_d_m_i_l_(args);
    tmp(null);
} 

	// Audio Manager
	
	public void amnpq_d_m_i_l_(ArrayList<String> params) {
		amq_d_m_i_l_(params);
		GlobalSettings.mediaController.playLast();
	}
	
	public void amnp_d_m_i_l_(ArrayList<String> params) {
		am_d_m_i_l_(params);
		GlobalSettings.mediaController.playLast();
	}

	public void tmp(ArrayList<String> params) {
		// Replaces any open audio manager with a new one sized to the display.
		if(GlobalSettings.audioManager != null) {
			GlobalSettings.audioManager.dismiss();
			GlobalSettings.audioManager = null; 
		}
		GlobalSettings.audioManager = new AudioManager(parentActivity, parentActivity.display); 
		GlobalSettings.audioManager.show();
		
	}

	public void prev(ArrayList<String> params) {
		GlobalSettings.mediaController.playPrevious();
	}

	public void next(ArrayList<String> params) {
		GlobalSettings.mediaController.playNext();
	}

	public void mpclr(ArrayList<String> params) {
		GlobalSettings.mediaController.removeAllSongs();
	}

	public void play(ArrayList<String> params) {
		GlobalSettings.mediaController.togglePlay();
	}

	public void setalpha_d_(ArrayList<String> params) {
		// params 0 is the target opacity and params 1 the duration in seconds, so ["0.5","0.3"]
		// fades from currentAlpha to 0.5 in 300 ms; fillAfter keeps the result.
		AlphaAnimation aa = new AlphaAnimation(currentAlpha, Float.valueOf(params.get(0)));
		aa.setDuration((int) (Float.valueOf(params.get(1)) * 1000));
		aa.setFillAfter(true);
		childView.startAnimation(aa);
		// Stored so the next animation starts from here.
		currentAlpha = Float.valueOf(params.get(0)); 
	}
	

	/**
	 * Callback fresh from the datasources. Proceeds with configuring the view, showing the elements and all, according to the received data.
	 * @param newElements
	 * @param newSections
	 */	
	public void setElementsAndContinue(ArrayList<HashMap<String, Object>> newElements,ArrayList<HashMap<String, Object>> newSections) {
		elements = newElements; //Receive all elements from callback

		if(elements != null) {
			for(int i = 0; i < elements.size(); i++) {
				elements.get(i).put("listPosition", i); //Make element aware of "fake" position in list (as they are not necessarily the same as in the XML)
			}
		}
		UtilitiesClass.DebugLog("Set new elements from LCS: " + elements.toString()); 

		if(newSections != null) {
			sections = newSections; //Save the sections if available
		} 
		else {
			sections = new ArrayList<HashMap<String,Object>>();
			HashMap<String,Object> temp = new HashMap<String, Object>();
			temp.put("elementsCount", elements.size()); //Just making it live up to the "similarity" to Navigator sections
			sections.add(temp);
		}
		configureChild(); //Child is configured here to make sure its data is ready 
		childView.setVisibility(View.VISIBLE); //Now that there is no more overlap, make it visible

		//Adding child view to the main layout; its layout params depend on the view having "nbtl"
		if(this.firstRun) { //First time running, need to place views			
			if(getVarValueString(configs, configs, "nbtl", "no").equals("yes")) {
				//Put content in just one row; 
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, (float) (1));
				childView.setLayoutParams(params);
				childView.setId(R.id.childView);
				mainLayout.addView(childView);
				if(navigationBarLayout != null) {
					navigationBarLayout.bringToFront();
				}
			}
			else {
				// Otherwise the child goes below a top ad or the navigation bar, as in
				// configureView.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				if(adManager != null && getVarValueString(configs, configs, "adp", "bottom").equals("top")) {
					params.addRule(RelativeLayout.BELOW, R.id.adwhirl_layout);
				}
				else if(navigationBarLayout != null) {
					params.addRule(RelativeLayout.BELOW, R.id.myTitleBarLayout);
				}
				childView.setLayoutParams(params);
				childView.setId(R.id.childView);
				mainLayout.addView(childView);
			}
		}
		
		refreshElements(); //We've received the new elements, refresh!
		cs = null; //Clear the used data source
	}

	/**
	 * Plays the video (YouTube or Vimeo) specified in the params (just the first one is recognized)
	 * @param params
	 */
	public void pv_(ArrayList<String> params) {
		String video_path = params.get(0);
		// Links containing youtube use their v parameter, with a leading "-" removed, and open in
		// an app that handles vnd.youtube when one exists; otherwise VideoPlayer gets a link from
		// UtilitiesClass.parseYouTube.
		if(video_path.contains("youtube")) {
			Uri data = Uri.parse(video_path);
			String videoID = data.getQueryParameter("v");
			if(videoID.startsWith("-")) {
				videoID = videoID.substring(1);
			}
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:"+videoID));
			List<ResolveInfo> list = parentActivity.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
			if (list.size() == 0) {
				i = new Intent(parentActivity, VideoPlayer.class);
				 i.putExtra("videoLink", UtilitiesClass.parseYouTube("http://gdata.youtube.com/feeds/api/videos?q="+videoID+"&fields=entry(media:group(media:content))"));
			} 
			parentActivity.startActivity(i);
		} 
		else if (video_path.contains("vimeo")) {
			// Links containing vimeo go to VimeoPlayer, and all others go to VideoPlayer
			// unchanged.
			Intent i = new Intent(parentActivity, VimeoPlayer.class);
			i.putExtra("videoLink", video_path);
			parentActivity.startActivity(i);
		} 
		else {
			Intent i = new Intent(parentActivity, VideoPlayer.class);
			i.putExtra("videoLink", video_path);
			parentActivity.startActivity(i);
		}
	}

	/**
	 * Subclasses can override this method to prevent views from auto-refreshing. 
	 * @return
	 */
	public boolean shouldAutorefresh() {
		// Checked by exitBackground before an automatic refresh.
		return true; 
	}

	/**
	 * Additional processing required when the application is entering background is done here (as much as it can be done)
	 */
	public void enterBackground() {
		latestBackgroundEntry = System.currentTimeMillis(); //Save the time when the application entered background 
		if(adManager != null) { //If the ad manager is currently show, pause it
			adManager.pauseAds();
		}
	}

	/**
	 * Similar to enterBackground: here the refresh may be called if the timeout has expired.
	 */
	public void exitBackground() {
		//Refresh timeout handling
		if(latestBackgroundEntry != -1)  {
			// Refreshes when the minutes away exceed ct (default GlobalSettings.cacheTimeout), roa
			// is "yes" and the device is online; 960000 ms away is 16 minutes, above a ct of 15.
			// Page views are tracked again only after a real background period.
			if(shouldAutorefresh() && (System.currentTimeMillis() - latestBackgroundEntry)/(60 * 1000F) > getVarValueInteger(configs, configs, "ct", GlobalSettings.cacheTimeout) && getVarValueString(configs, configs, "roa", "no").equals("yes") && UtilitiesClass.internetConnected(parentActivity)) {
				refresh(true); 
			}
			
			//Analytics handling
			trackAnalytics();
		}
		if(adManager != null) {
			adManager.resumeAds();
		}
	}

	/**
	 * Sends information to Flurry and Google Analytics if appropriate (mostly depending on the "logpv" parameter)
	 */
	public void trackAnalytics() {		
        // logpv defaults to "yes"; the page is always added to the session by avi, but the
        // analytics calls also need a title.
        if(getVarValueString(configs, configs, "logpv", "yes").equals("yes")) {
    		GlobalSettings.currentSession.addPages(avi);
        	if(GlobalSettings.analytics != null && configs.get("title") != null) {
        		if(GlobalSettings.analytics.equals("flurry")) {
        			FlurryAgent.onPageView();
        			FlurryAgent.logEvent(configs.get("title").toString());
        		} 
        		else if(GlobalSettings.analytics.equals("google")) {
        			// Uri.parse followed by concatenation gives "/" followed by the title text.
        			GlobalSettings.googleTracker.trackPageView("/" + Uri.parse(configs.get("title").toString()));
        		}
        	}
        }		
	}

	/**
	 * Analytics signals get received here; nothing is done with them.
	 * @param params
	 */
	public void analyticsReceived(ArrayList<String> params) {
	}


	// FAVORITES

	@SuppressWarnings("unchecked")
	public void addElementToFavorites(HashMap<String, Object> element, String category, String key, String type, boolean alert, boolean toggle, boolean increment) {
		//We need the category for the favorites key. If we haven't received it as parameter let's take it from the item itself
		if(category == null) { 
			category = getVarValueString(element, element, "cat", ""); 
		}
		// Stored under "appc_favs" plus the category, so an empty category uses the key
		// "appc_favs" itself.
		String categoryName = "appc_favs" + category;
		
		ArrayList<HashMap<String, Object>> favs = new ArrayList<HashMap<String,Object>>(); 
		try {
			// A missing key deserializes to an empty list; if reading fails, favs stays the empty
			// list made above.
			favs = (ArrayList<HashMap<String, Object>>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString(categoryName, ObjectSerializer.serialize(new ArrayList<HashMap<String, Object>>())));
		} 
		catch (IOException e) {}	

		//Check if we're trying to add something that we already have in our favorites list. 
		boolean alreadyFavd =  false; 
		int favIndex = 0; 
		for (HashMap<String, Object> fv : favs) {
			// A match needs the same itm and either the same favorites key or a stored entry with
			// no key.
			if(getVarValueString(fv,fv, "itm", "").equals(getVarValueString(element, element, "itm", "")) && (getVarValueString(fv, fv, "appc_favs_key", "").equals(key) || getVarValueString(fv, fv, "appc_favs_key", "").equals(""))  ) {
				favIndex = favs.indexOf(fv); 
				alreadyFavd = true;
				break; 
			}
		}

		if(alreadyFavd) { //If we previously favorited this element, an alert can be shown (if requested). 
			if(alert) {
				ArrayList<String> alertString = new ArrayList<String>();
				alertString.add(getVarValueLocalizedString(configs, configs, "favat", "Item already in your favorites list!")); 
				alert_(alertString);
			}
			//If we haven't received the increment, we just don't do anything. But if we have received it (and the element actually has quantity to begin with), let's increment the quantity
			if(increment && !getVarValueString(element, element, "qt", "").equals("")) {
				HashMap<String, Object> fv = favs.get(favIndex);
				float newValue = 0; 
				try {
					// Quantities are summed and written with qtdec decimal places: qtdec 2 gives
					// the pattern "#.##", so 1.5 plus 2.25 gives "3.75", while qtdec 0 gives "#"
					// and rounds it to "4".
					newValue = getVarValueFloat(fv, fv, "qt", 0) + getVarValueFloat(element, element, "qt", 0);
				} 
				catch(Exception e) {}

				String format = "#";
				if(getVarValueInteger(element, element, "qtdec", 0) > 0) {
					format += ".";
					for(int i = 0; i < getVarValueInteger(element, element, "qtdec", 0); i++) {
						format += "#";
					}
				}
				fv.put("qt", new DecimalFormat(format).format(newValue));
				
				try {
					GlobalSettings.sharedPreferences.edit().putString(categoryName, ObjectSerializer.serialize(favs)).commit();
				} 
				catch (IOException e) { }
			}
			else if(toggle) {
				// With toggle, adding an item already stored removes it instead.
				favs.remove(favIndex); 
				try {
					GlobalSettings.sharedPreferences.edit().putString(categoryName, ObjectSerializer.serialize(favs)).commit();
				} 
				catch (IOException e) { } 
			}
		}
		else { // Add the new item to saved preferences
			// The key and type are stamped on the caller's own map before it is stored.
			element.put("appc_favs_key", key);
			element.put("appc_favs_type", type);
			favs.add(element); 
			try {

				GlobalSettings.sharedPreferences.edit().putString(categoryName, ObjectSerializer.serialize(favs)).commit();
				// The confirmation appears only after the save succeeded.
				if(alert) {
					ArrayList<String> alertString = new ArrayList<String>();
					alertString.add(getVarValueLocalizedString(configs, configs, "favt", "Item added to favorites!")); 
					alert_(alertString);
				}
			} 
			catch (IOException e) { }
		}


	}

	/**
	 * Adds an element from the view to favorites. 
	 * @param params index category key type alert toggle increment
	 */
	public void favel_c_k_t_a_t_i_(ArrayList<String> params) { 
		// params: element index, category, key, type, then "1" flags for alert, toggle and
		// increment; an index past the end only logs.
		if(elements.size() < Integer.parseInt(params.get(0))+1) {
			UtilitiesClass.DebugLog("Index exceeds number of elements"); 
		}
		else {
			addElementToFavorites(elements.get(Integer.parseInt(params.get(0))),params.get(1),params.get(2),params.get(3),params.get(4).equals("1"),params.get(5).equals("1"),params.get(6).equals("1")); 
		}
	}

	public void favac_k_t_a_t_i_(ArrayList<String> params) { //category key type alert toggle increment
		// Applies the same call to every element.
		for(HashMap<String, Object> element : elements) {
			addElementToFavorites(element,params.get(0),params.get(1),params.get(2),params.get(3).equals("1"),params.get(4).equals("1"),params.get(5).equals("1")); 
		}
	} 

	public void favc_k_t_a_t_i_(ArrayList<String> params) { //category key type alert toggle increment
		// elementFavorite from the XML is preferred, and parentElement is used only when it is
		// absent.
		if(parentElement == null && elementFavorite == null) {
			UtilitiesClass.DebugLog("Nothing to add to favorites!"); 
		}
		else {
			if(elementFavorite != null) {
				addElementToFavorites(elementFavorite,params.get(0),params.get(1),params.get(2),params.get(3).equals("1"),params.get(4).equals("1"),params.get(5).equals("1"));
			}
			else {
				addElementToFavorites(parentElement,params.get(0),params.get(1),params.get(2),params.get(3).equals("1"),params.get(4).equals("1"),params.get(5).equals("1"));
			}
		}
	}

	// Some variations on favorites adds
	
	public void favc_a_(ArrayList<String> params) {
		// Fills the six positions with an empty key and type and no toggle or increment; params 1
		// is the alert flag.
		favc_k_t_a_t_i_(new ArrayList<String>(Arrays.asList(params.get(0), "", "", params.get(1), "0","0"))); 
	}

	public void favc_(ArrayList<String> params) {
		// Alert is always on.
		favc_k_t_a_t_i_(new ArrayList<String>(Arrays.asList(params.get(0), "", "", "1", "0","0"))); 
	}

	public void fav(ArrayList<String> params) {
		// An empty category means the item's own cat.
		favc_k_t_a_t_i_(new ArrayList<String>(Arrays.asList("", "", "", "1", "0","0"))); 
	}

	/**
	 * Uses this.elements 
	 * @param params
	 */
    public void favpac_k_pt_t_lt_a_t_i_(ArrayList<String> params) { 
    	// First saves the view's favorite with params 0, 1 and 2 and the flags 5 to 7, then every
    	// element with type params 3, except the last element, which gets params 4.
    	favc_k_t_a_t_i_(new ArrayList<String>(Arrays.asList(params.get(0), params.get(1),params.get(2),params.get(5),params.get(6),params.get(7)))); 
    	for(HashMap<String, Object> element : elements) {
        	addElementToFavorites(element,params.get(0),params.get(1),(elements.indexOf(element) == elements.size()-1) ? params.get(4) : params.get(3),params.get(5).equals("1") ,params.get(6).equals("1") ,params.get(7).equals("1")); 
    	}
    } 

    public void favel_c_a_(ArrayList<String> params) { 
    	// The alert flag comes from params 2, with no key or type.
    	favel_c_k_t_a_t_i_(new ArrayList<String>(Arrays.asList(params.get(0), params.get(1),"","",params.get(2),"0","0"))); 
    } 

    public void favel_c_(ArrayList<String> params) { 
    	favel_c_k_t_a_t_i_(new ArrayList<String>(Arrays.asList(params.get(0), params.get(1),"","","1","0","0"))); 
    }

    public void favel_(ArrayList<String> params) { 
    	favel_c_k_t_a_t_i_(new ArrayList<String>(Arrays.asList(params.get(0), "","","","1","0","0"))); 
    }

    public void favel(ArrayList<String> params) { 
    	// Uses the current selection as the index.
    	if(selectedItem == -1) {
    		UtilitiesClass.DebugLog("No currently selected element!"); 
    	}
    	else {
        	favel_(new ArrayList<String>(Arrays.asList(String.valueOf(selectedItem)))); 
    	}
    }
    
	public void fav_n_c_k_t_a_t_i_(ArrayList<String> params) {
		// Builds a minimal element with params 0 as itm and params 1 as n; the rest are the usual
		// six settings.
		HashMap<String,Object> element = new HashMap<String, Object>();
		element.put("n", params.get(1));
		element.put("itm", params.get(0));
		addElementToFavorites(element,params.get(2),params.get(3),params.get(4),params.get(5).equals("1"),params.get(6).equals("1"),params.get(7).equals("1"));
	}

	//Service methods for decrementing and removing items
	@SuppressWarnings("unchecked")
	public void decrementFavsWithItm_key_withValue(String itm, String key, float value ) {
		UtilitiesClass.DebugLog("Decrementing items with itm:" + itm + " key:" + key + " value:"+value);
		// Scans every preference whose key contains "appc_favs", so all categories are searched.
		Map<String,?> keys = GlobalSettings.sharedPreferences.getAll();

		for(Map.Entry<String,?> entry : keys.entrySet()){
			String categoryName = entry.getKey();
			if(categoryName.contains("appc_favs")) {
				UtilitiesClass.DebugLog("Searching in category " + categoryName.replace("appc_favs", "")); 
				ArrayList<HashMap<String, Object>> favs = new ArrayList<HashMap<String,Object>>(); 
				try {
					favs = (ArrayList<HashMap<String, Object>>) ObjectSerializer.deserialize(entry.getValue().toString());
				} 
				catch (IOException e) {}	
				// Iterates a copy so entries can be removed from favs during the loop.
				ArrayList<HashMap<String, Object>> temp = new ArrayList<HashMap<String,Object>>();
				temp.addAll(favs);
				for(HashMap<String, Object> fv : temp) {
					// A match needs both the same itm and the same favorites key.
					if(fv.get("itm").equals(itm) && fv.get("appc_favs_key").equals(key)) {
						if(fv.get("qt") != null) {
							// Subtracts value from qt: "3" minus 1 leaves "2", while a value of 3
							// or more removes the entry.
							float newQt = 0 - value; 
							try { 
								newQt = Float.parseFloat(fv.get("qt") != null ? fv.get("qt").toString() : "0" ) - value;
							} 
							catch(Exception e) {}

							if(newQt <= 0) {
								UtilitiesClass.DebugLog("Found! Removing...");
								favs.remove(fv); // Remove it from the favorite list once this item has reached 0 quantity	
							}
							else {
								String format = "#";
								// Written back with qtdec decimal places, as in
								// addElementToFavorites.
								if(getVarValueInteger(fv, fv, "qtdec", 0) > 0) {
									format += ".";
									for(int i = 0; i < getVarValueInteger(fv, fv, "qtdec", 0); i++) {
										format += "#";
									}
								}
								fv.put("qt", new DecimalFormat(format).format(newQt));
								UtilitiesClass.DebugLog("Found! Decrementing...");
							}

						}
						else {
							favs.remove(fv); // Have to remove it from the shared prefs instead from our copy
							UtilitiesClass.DebugLog("Found with no quantity! Removing...");
						}		
						try {
							// Each match saves the whole category list at once.
							GlobalSettings.sharedPreferences.edit().putString(categoryName, ObjectSerializer.serialize(favs)).commit();
						} 
						catch (IOException e) { } 
					}
				}
			} 
		}

	} 


	/**
	 * Remove elements by itm, key or category. Params: itm, key, category, decrement key (specify the key that is wanted to be given to decremented items). 
	 * @param params 
	 */
	@SuppressWarnings("unchecked")
	public void rfav_k_c_dk_(ArrayList<String> params) {
		// params: itm or "any", key or "any", category, and a decrement key; an empty decrement
		// key skips decrementing.
		String categoryName = "appc_favs" + params.get(2);
		ArrayList<HashMap<String, Object>> favs = new ArrayList<HashMap<String,Object>>(); 
		try {
			favs = (ArrayList<HashMap<String, Object>>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString(categoryName, ObjectSerializer.serialize(new ArrayList<HashMap<String, Object>>())));
		} 
		catch (IOException e) {}	
		ArrayList<HashMap<String, Object>> temp = new ArrayList<HashMap<String,Object>>();
		temp.addAll(favs);
		for(HashMap<String, Object> fv : temp) {
			// Both itm and key must match, each unless given as "any".
			if(((fv.get("itm").equals(params.get(0)) || params.get(0).equals("any"))) && ((fv.get("appc_favs_key").equals(params.get(1)) || params.get(1).equals("any")))) {
				favs.remove(fv); // Remove it from the favorite list

				//Decrementing if needed... find the item (we got a new version)
				if(!params.get(3).equals("")) {
					float qt = 0;
					try {
						qt = getVarValueFloat(fv, fv, "qt", 0);
					}
					catch(Exception e) {}
					// The removed quantity is taken off entries with the same itm under the
					// decrement key in every category.
					decrementFavsWithItm_key_withValue(fv.get("itm").toString(), params.get(3), qt);
				}
			}
		}

		try {
			// The category's list, without the removed entries, is saved at the end.
			GlobalSettings.sharedPreferences.edit().putString(categoryName, ObjectSerializer.serialize(favs)).commit();
		} 
		catch (IOException e) { } 
	}

	public void rfav_c_(ArrayList<String> params) {
		// Removes one itm under any key from a category.
		rfav_k_c_dk_(new ArrayList<String>(Arrays.asList(params.get(0), "any", params.get(1),"")));
	}

	public void rfavk_c_(ArrayList<String> params) {
		// Removes every entry with the given key from a category.
		rfav_k_c_dk_(new ArrayList<String>(Arrays.asList("any", params.get(0), params.get(1),""))); 
	}

	public void rfav_(ArrayList<String> params) {
		// An empty category selects the "appc_favs" list.
		rfav_k_c_dk_(new ArrayList<String>(Arrays.asList(params.get(0), "any", "","")));
	}

	public void rfavc_(ArrayList<String> params) {
		// Empties a whole category.
		rfav_k_c_dk_(new ArrayList<String>(Arrays.asList("any", "any", params.get(0),"")));
	}

	/**
	 * Sends the favorites of the given categories to a navigator request.
	 * @param params The first is the resource path to go to, the others are the categories
	 */
	@SuppressWarnings("unchecked")
	public void sendfav_(ArrayList<String> params) {
		// params 0 is the resource and each later param a category; non-empty categories are sent
		// as JSON text keyed by the category name in a pushed request.
		if(params.size() >= 2) {
			HashMap<String, Object> data = new HashMap<String, Object>(); 
			for(int i = 1; i < params.size(); i++) {
				ArrayList<HashMap<String, Object>> favs = new ArrayList<HashMap<String,Object>>(); 
				try {
					favs = (ArrayList<HashMap<String, Object>>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString("appc_favs"+params.get(i), ObjectSerializer.serialize(new ArrayList<HashMap<String, Object>>())));
				} 
				catch (IOException e) {}
				if(favs.size() > 0) {
					JSONArray mJSONArray = new JSONArray(Arrays.asList(favs));
					data.put(params.get(i), mJSONArray.toString());
				}
			}
			NavigatorController nav = new NavigatorController(parentActivity); 
			DataSource.DataRequest request = new DataSource.DataRequest();
			request.resource = params.get(0);
			request.data = data;
			nav.delegate = this; 
			nav.request = request; 
			nav.navigate();
		}
		else {
			UtilitiesClass.DebugLog("At least two parameters required!");
		}
	}

	/**
	 * Toggle a selected favorite
	 */
	public void tfavtselt_at_r_(ArrayList<String> params) {
		if(selectedItem == -1) {
			UtilitiesClass.DebugLog("No selected item!"); 
		}
		else {
			// Builds the toggle from the selected element: its itm, its favorites key or "any",
			// and its cat, followed by params 0 to 2 as type, alternate type and refresh flag.
			HashMap<String, Object> element = elements.get(selectedItem);
			tfavt_k_c_t_at_r_(new ArrayList<String>(Arrays.asList(
					getString(element,"itm"),
					getVarValueString(element, element, "appc_favs_key", "any"),
					getVarValueString(element,element, "cat", ""),
					params.get(0),
					params.get(1),
					params.get(2)
					)));
		}
	}

	public void tfavtselc_t_at_r_(ArrayList<String> params) {
		if(selectedItem == -1) {
			UtilitiesClass.DebugLog("No selected item!"); 
		}
		else {
			// Same, but the category comes from params 0.
			HashMap<String, Object> element = elements.get(selectedItem);
			tfavt_k_c_t_at_r_(new ArrayList<String>(Arrays.asList(
					getString(element,"itm"),
					getVarValueString(element,element, "appc_favs_key", "any"),
					params.get(0),
					params.get(1),
					params.get(2),
					params.get(3)
					)));
		}
	}

	// Actions
	//////////

	// Favorites
	public void tfavt_k_c_t_at_r_(ArrayList<String> args) {
		// args: itm or "any", key or "any", category, type, alternate type, refresh flag.
		String categoryName = "appc_favs" + args.get(2);

		ArrayList<HashMap<String, Object>> favs;
		try {
			favs = (ArrayList<HashMap<String, Object>>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString(categoryName,
					ObjectSerializer.serialize(new ArrayList<HashMap<String, Object>>())));
		} catch (IOException e) {
			favs = new ArrayList<HashMap<String, Object>>();
		}

		for (HashMap<String, Object> fv : favs) {
			if (fv.get("itm").equals(args.get(0)) || args.get(0).equals("any")) {
				if (fv.get("appc_favs_key").equals(args.get(1)) || args.get(1).equals("any")) {
					// Swaps the type: an entry holding args 3 gets args 4, and any other gets args
					// 3. With "a" and "b", "a" becomes "b", and a second call finds "b" and sets
					// "a".
					if (fv.get("appc_favs_type").equals(args.get(3))) {
						fv.put("appc_favs_type", args.get(4));
					} else {
						fv.put("appc_favs_type", args.get(3));
					}
				}
			}
		}

		try {
			GlobalSettings.sharedPreferences.edit().putString(categoryName, ObjectSerializer.serialize(favs)).commit();
		} catch (IOException e) {
		}

		// A "1" refreshes the view without the HUD.
		if (args.get(5).equals("1"))
			refresh(false);
	}

	// Location
	///////
	public void dirl_l_(final ArrayList<String> args) {
		// Shows the HUD, then looks up the position on a background thread and hands the args and
		// coordinates to directionsHandler, which hides the HUD.
		HudManager.showHud(parentActivity);

		Thread eventThread = new Thread() {
			public void run() {
				// Gives the worker thread a Looper, which code on that thread that needs one
				// requires.
				Looper.prepare();

				UtilitiesClass.Coordinates coords = UtilitiesClass.getGPS(parentActivity, Criteria.ACCURACY_COARSE);

				Message msg = Message.obtain();

				ArrayList<Object> toSend = new ArrayList<Object>();
				toSend.add(args);
				toSend.add(coords);

				msg.obj = toSend;
				// sendMessage moves the result back to the handler's thread.
				directionsHandler.sendMessage(msg);
			}
		};
		eventThread.start();
	}

	// Local notifications
	////////////////////////
	public void spn_d_b_(ArrayList<String> args) {
		// args: message text, a date in the pattern "yyyy-MM-dd HH:mm:ss", and the minutes before
		// that date at which to fire.
		Intent intent = new Intent(parentActivity, AlarmReceiver.class);
		intent.putExtra("alarm_message", args.get(0));

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdf.parse(args.get(1));

			Calendar cal = Calendar.getInstance();

			cal.setTime(date);
			// The parsed time is shifted by UtilitiesClass.getTimezone hours and then moved
			// earlier by args 2 minutes, so "5" fires five minutes before.
			cal.add(Calendar.HOUR_OF_DAY, UtilitiesClass.getTimezone());
			// The current time cast to int serves as request code and uid; rpn_ rebuilds the
			// PendingIntent with the same code to cancel it.
			int reqCode = (int) System.currentTimeMillis();

			cal.add(Calendar.MINUTE, -Integer.parseInt(args.get(2)));
			intent.putExtra("uid", "" + reqCode);

			// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
			// code.
			PendingIntent sender = PendingIntent.getBroadcast(parentActivity, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager am = (AlarmManager) parentActivity.getSystemService(Context.ALARM_SERVICE);

			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);

			// The notification is also kept in a serialized list under "appc_notifs" so rpn_ can
			// find it.
			ArrayList<LocalNotification> notifs;
			try {
				notifs = (ArrayList<LocalNotification>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString("appc_notifs",
						ObjectSerializer.serialize(new ArrayList<LocalNotification>())));
			} catch (IOException e) {
				notifs = new ArrayList<LocalNotification>();
			}
			LocalNotification temp = new LocalNotification();
			temp.alertBody = args.get(0);
			temp.fireDate = cal.getTimeInMillis();
			temp.finalDate = date;
			temp.uid = "" + reqCode;

			notifs.add(temp);

			try {
				GlobalSettings.sharedPreferences.edit().putString("appc_notifs", ObjectSerializer.serialize(notifs)).commit();
			} catch (IOException e) {
			}
		} catch (ParseException e) {
			// A date in another format only logs, and no alarm is set.
			UtilitiesClass.DebugLog("Cannot set local push notification: " + e);
		}

	}

	public void rpn_(ArrayList<String> args) {

		try {
			// Finds the stored notification by uid, cancels its alarm with an equal PendingIntent
			// (same receiver, same request code), and saves the list without it.
			ArrayList<LocalNotification> notifications = (ArrayList<LocalNotification>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString(
					"appc_notifs", null));
			if (notifications != null) {
				for (LocalNotification aNotif : notifications) {
					if (aNotif.uid.equals(args.get(0))) {
						Intent intent = new Intent(parentActivity, AlarmReceiver.class);
						intent.putExtra("alarm_message", aNotif.alertBody);

						PendingIntent sender = PendingIntent.getBroadcast(parentActivity, Integer.parseInt(aNotif.uid), intent,
								PendingIntent.FLAG_UPDATE_CURRENT);

						AlarmManager am = (AlarmManager) parentActivity.getSystemService(Context.ALARM_SERVICE);
						am.cancel(sender);

						// The removal inside the for-each is followed at once by break, so the
						// iterator is not used again.
						notifications.remove(aNotif);
						try {
							GlobalSettings.sharedPreferences.edit().putString("appc_notifs", ObjectSerializer.serialize(notifications)).commit();
						} catch (IOException e) {
						}
						break;
					}
				}
			}
		} catch (IOException e) {
			UtilitiesClass.DebugLog("Notifications Parsed Elements Error: " + e.getMessage());
		}
	}

	public void spn_(ArrayList<String> args) {
		// Needs a selection; the element's n is the message, dt the date, and args 0 the minutes
		// of lead.
		if (selectedItem >= 0) {
			HashMap<String, Object> current = elements.get(selectedItem);

			if (current.get("dt") == null) {
				ArrayList<String> alert = new ArrayList<String>();
				alert.add("No date associated with item");
				alert_(alert);

			} else {
				ArrayList<String> arg = new ArrayList<String>();
				arg.add("" + current.get("n"));
				arg.add("" + current.get("dt"));
				arg.add(args.get(0));
				spn_d_b_(arg);
			}
		}
	}

	public void spn(ArrayList<String> args) {
		ArrayList<String> arg = new ArrayList<String>();
		// Five minutes of lead.
		arg.add("5");
		spn_(arg);
	}

	// IN-APP Purchases

	public void sswt_i_d_t_(ArrayList<String> args) {
		// args 3 is a type number where 2 and 4 mean subscription. Direct purchases use
		// GlobalSettings.storeAction.product, and a subscription is requested only when
		// subscription billing is enabled.
		if (GlobalSettings.billingEnabled) {
			if (GlobalSettings.directBuy) {
				int type = Integer.parseInt(args.get(3));
				boolean subscription = false;

				if (type == 2 || type == 4) {
					subscription = true;
				}

				if (subscription && GlobalSettings.subscriptionBillingEnabled) {
					BillingController.requestPurchase(parentActivity, GlobalSettings.storeAction.product, true, true);
				} else if (!subscription) {
					BillingController.requestPurchase(parentActivity, GlobalSettings.storeAction.product, true, false);
				}
			} else {
				// Without direct buy, a store window is shown with the same args.
				StoreWindow sw = new StoreWindow(parentActivity, args);
				sw.show();
			}
		} else {
			ArrayList<String> alert = new ArrayList<String>();
			alert.add("Cannot make purchases on this device!");
			alert_(alert);
		}

	}

	public void activateProduct_uses_until_receipt_(ArrayList<String> args) {
		String product = args.get(0);
		String uses = args.get(1);
		String until = args.get(2);

		// The stored bundle is what configureView's prod and nprod checks look for, so gated
		// buttons change on the next configure.
		SecuredStorage.putSecuredBundle(product, "uses", uses);
		SecuredStorage.putSecuredBundle(product, "until", until);

		// A purchase waiting in storeAction runs once on its target and is cleared.
		if (GlobalSettings.storeAction != null) {
			new ActionManager().performAction(GlobalSettings.storeAction, GlobalSettings.storeAction.target);
			GlobalSettings.storeAction = null;
		}
		BillingController.confirmPurchases(parentActivity);
	}

	public void deactivateProduct_(ArrayList<String> args) {
		// Removing the bundle makes prod-gated buttons disappear on the next configure.
		SecuredStorage.removeSecuredBundle(args.get(0));
		BillingController.confirmPurchases(parentActivity);
	}

	// User Manager
	/////////////////
	public void login(ArrayList<String> args) {
		SocialLoginDialog soc = new SocialLoginDialog(parentActivity);
		soc.show();
	}

	public void li_(ArrayList<String> args) {
		// Only the first adapter whose uidName equals args 0 is used.
		for (UserManagerAdapter adapter : GlobalSettings.userManager.adapters) {
			if (adapter.uidName().equals(args.get(0))) {
				adapter.login();
				break;
			}
		}
	}

	public void lo_(ArrayList<String> args) {
		for (UserManagerAdapter adapter : GlobalSettings.userManager.adapters) {
			if (adapter.uidName().equals(args.get(0))) {
				adapter.logout();
				break;
			}
		}
	}

	public void tl_(ArrayList<String> args) {
		for (UserManagerAdapter adapter : GlobalSettings.userManager.adapters) {
			if (adapter.uidName().equals(args.get(0))) {
				// Flips between login and logout according to the adapter's isLogged.
				if (adapter.isLogged) {
					adapter.logout();
				} else {
					adapter.login();
				}
				break;
			}
		}
	}

	public void sud_k_(ArrayList<String> args) {
		// The arguments are passed in reverse order, args 1 first and then args 0.
		GlobalSettings.userManager.setUserInfo(args.get(1), args.get(0));

	}

	public void setUserInfo_forKey_(ArrayList<String> args) {
		sud_k_(args);
	}

	public void share_t_u_i_s_(ArrayList<String> args) {
		HashMap<String, Object> shareItem = new HashMap<String, Object>();
		// args: title, text, URL and image, with the provider in args 4; the share goes through
		// the user manager's login.
		shareItem.put("provider", args.get(4));
		shareItem.put("title", args.get(0));
		shareItem.put("text", args.get(1));
		shareItem.put("url", args.get(2));
		shareItem.put("itemimage", args.get(3));

		GlobalSettings.userManager.loginAndExecuteShare(shareItem);
	}

	public void share_t_u_(ArrayList<String> args) {
		HashMap<String, Object> shareItem = new HashMap<String, Object>();
		// No provider and no image; a SocialShareDialog is shown instead.
		shareItem.put("provider", null);
		shareItem.put("title", args.get(0));
		shareItem.put("text", args.get(1));
		shareItem.put("url", args.get(2));
		shareItem.put("itemimage", null);

		new SocialShareDialog(parentActivity, shareItem).show();
	}

	public void share_t_u_i_(ArrayList<String> args) {
		HashMap<String, Object> shareItem = new HashMap<String, Object>();
		shareItem.put("provider", null);
		shareItem.put("title", args.get(0));
		shareItem.put("text", args.get(1));
		shareItem.put("url", args.get(2));
		shareItem.put("itemimage", args.get(3));

		new SocialShareDialog(parentActivity, shareItem).show();
	}

	// Search
	public void search(ArrayList<String> args) {
		// The xAction carries this view's avi and resource name.
		HashMap<String, Object> xAction = new HashMap<String, Object>();
		xAction.put("act", "search");
		xAction.put("avi", configs.get("avi"));
		xAction.put("xmlname", paramXml);
		SearchDialog searchDialog = new SearchDialog(parentActivity, xAction);
		searchDialog.show();
	}

	public void advsearch(ArrayList<String> args) {
		HashMap<String, Object> xAction = new HashMap<String, Object>();
		xAction.put("act", "advsearch");
		xAction.put("avi", configs.get("avi"));
		xAction.put("xmlname", paramXml);
		SearchDialog searchDialog = new SearchDialog(parentActivity, xAction);
		searchDialog.show();
	}

	// Database and Storage
	public void s_k_gid_(ArrayList<String> args) {
		// The arguments reach putDataToGID in reverse order: args 2, 1, 0.
		UtilitiesClass.putDataToGID(args.get(2), args.get(1), args.get(0));
	}

	// Other

	public void menu_(ArrayList<String> args) {
		// Collects the me entries whose mid equals args 0 and that have a t; the dialog shows
		// whenever menuElements exists, even with no matching entries.
		String mid = args.get(0);
		ArrayList<HashMap<String, Object>> menuOptions = null;

		if (menuElements != null) {
			menuOptions = new ArrayList<HashMap<String, Object>>();
			for (HashMap<String, Object> element : menuElements) {
				if (getVarValueString(element, element, "mid", "empty").equals(mid)) {
					if (!getVarValueString(element, element, "t", "empty").equals("empty")) {
						menuOptions.add(element);
					}
				}
			}
		}

		if (menuOptions != null) {
			MenuDialog md = new MenuDialog(parentActivity, this, menuOptions);
			md.show();
		}

	}

	public void setl_(ArrayList<String> args) {
		UtilitiesClass.DebugLog("Setting locale " + args.get(0));
		UtilitiesClass.setLanguage(args.get(0), parentActivity);
	}

	public void setlgid_(ArrayList<String> args) {
		// Every form entry whose key contains "appc_locale" sets the language.
		HashMap<String, Object> data = UtilitiesClass.dataForForm(parentActivity, args.get(0));

		for (Map.Entry<String, Object> entry : data.entrySet()) {
			if (entry.getKey().contains("appc_locale")) {
				setl_(new ArrayList<String>(Arrays.asList(new String[] { entry.getValue().toString() })));
			}
		}
	}

	/**
	 * Builds the subclass's content view once, on the first configure; configureView places it
	 * only when non-null.
	 */
	public abstract View initializeChild();

	/**
	 * Fills the child from elements and configs; runs on every configure, or after a local content
	 * source delivers.
	 */
	public abstract void configureChild();

	public void pag_(ArrayList<String> args) {
		ActionManager manager = new ActionManager();

		// Every age entry whose agid equals args 0 runs, in list order; actionGroups must exist.
		for (HashMap<String, Object> action : actionGroups) {
			if (getVarValueString(action, action, "agid", "").equals(args.get(0))) {
				manager.performAction(manager.actionFromDictionary(action), this);
			}
		}
	}

	public void synctcfav_(ArrayList<String> args) {
		// args 0 is a tab index and the rest are category names; the badge shows the favorites
		// total and is hidden at 0. An argument containing "key:" sets a type filter for itself
		// and every later argument.
		if (args.size() < 2) {
			UtilitiesClass.DebugLog("Insufficient arguments");
		} else {
			if (GlobalSettings.tabBarView != null) {
				int index = Integer.parseInt(args.get(0));

				int total = 0;

				String countOnlyType = null;

				for (int i = 1; i < args.size(); i++) {
					if (args.get(i).contains("key:")) {
						countOnlyType = args.get(i).replace("key:", "");
					}

					ArrayList<HashMap<String, Object>> favs;
					try {
						favs = (ArrayList<HashMap<String, Object>>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString("appc_favs"
								+ args.get(i), ObjectSerializer.serialize(new ArrayList<HashMap<String, Object>>())));
					} catch (IOException e) {
						favs = new ArrayList<HashMap<String, Object>>();
					}

					if (countOnlyType == null) {
						total += favs.size();
					} else {
						for (HashMap<String, Object> map : favs) {
							if (getString(map, "appc_favs_type").equals(countOnlyType)) {
								total += 1;
							}
						}
					}
				}

				// The badge is the badgeText view inside the tab at that index.
				TextView tabItem = (TextView) GlobalSettings.tabBarView.tabBarlinearLayout.getChildAt(index).findViewById(R.id.badgeText);

				if (total == 0) {
					tabItem.setText(null);
					tabItem.setVisibility(View.GONE);
					// badgeText in tabBarElements is kept in step with the visible badge.
					GlobalSettings.tabBarView.tabBarElements.get(index).put("badgeText", null);
				} else {
					tabItem.setText("" + total);
					tabItem.setVisibility(View.VISIBLE);
					GlobalSettings.tabBarView.tabBarElements.get(index).put("badgeText", "" + total);
				}

				GlobalSettings.tabBarView.updateBadgeText();
			}
		}
	}

	public void itc_i_(ArrayList<String> args) {
		if (GlobalSettings.tabBarView != null) {
			TextView tabItem = (TextView) GlobalSettings.tabBarView.tabBarlinearLayout.getChildAt(Integer.parseInt(args.get(1))).findViewById(R.id.badgeText);

			int badgeCount;

			// A cleared badge holds empty text
			if (tabItem.getText() == null || tabItem.getText().length() == 0) {
				badgeCount = 0;
			} else {
				badgeCount = Integer.parseInt(tabItem.getText().toString());
			}

			// args 0 is added to the badge of tab args 1, so a badge of "3" plus "2" shows "5".
			badgeCount += Integer.parseInt(args.get(0));

			tabItem.setText("" + badgeCount);
			GlobalSettings.tabBarView.tabBarElements.get(Integer.parseInt(args.get(1))).put("badgeText", "" + badgeCount);
			tabItem.setVisibility(View.VISIBLE);
			GlobalSettings.tabBarView.updateBadgeText();
		}
	}

	public void dtc_i_(ArrayList<String> args) {
		if (GlobalSettings.tabBarView != null) {
			TextView tabItem = (TextView) GlobalSettings.tabBarView.tabBarlinearLayout.getChildAt(Integer.parseInt(args.get(1))).findViewById(R.id.badgeText);

			int badgeCount;

			// A cleared badge holds empty text
			if (tabItem.getText() == null || tabItem.getText().length() == 0) {
				badgeCount = 0;
			} else {
				badgeCount = Integer.parseInt(tabItem.getText().toString());
			}

			// Counts at or below zero hide the badge and clear its stored text.
			badgeCount -= Integer.parseInt(args.get(0));

			if (badgeCount <= 0) {
				tabItem.setText(null);
				tabItem.setVisibility(View.GONE);
				GlobalSettings.tabBarView.tabBarElements.get(Integer.parseInt(args.get(1))).put("badgeText", null);
			} else {
				tabItem.setText("" + badgeCount);
				tabItem.setVisibility(View.VISIBLE);
				GlobalSettings.tabBarView.tabBarElements.get(Integer.parseInt(args.get(1))).put("badgeText", "" + badgeCount);
			}

			GlobalSettings.tabBarView.updateBadgeText();
		}
	}

	public void ctci_(ArrayList<String> args) {
		if (GlobalSettings.tabBarView != null) {
			TextView tabItem = (TextView) GlobalSettings.tabBarView.tabBarlinearLayout.getChildAt(Integer.parseInt(args.get(0))).findViewById(R.id.badgeText);
			// Clears and hides the badge of tab args 0.
			tabItem.setText(null);
			tabItem.setVisibility(View.GONE);
			GlobalSettings.tabBarView.tabBarElements.get(Integer.parseInt(args.get(0))).put("badgeText", null);
			GlobalSettings.tabBarView.updateBadgeText();
		}
	}

	public void ss_k_(ArrayList<String> args) {
		// Stores args 0 under the key args 1 in the "datastore" bundle.
		SecuredStorage.putSecuredBundle("datastore", args.get(1), args.get(0));
	}

	public void rs_(ArrayList<String> args) {
		SecuredStorage.removeSecuredBundleKey("datastore", args.get(0));
	}

	// Allow Orientation

	public void allowo_(ArrayList<String> args) {
		// Widgets keep their host's orientation; "p", "l" and "pl" set portrait, landscape or
		// both, and other values change nothing.
		if (widgetParent == null) {
			// Portrait
			if (args.get(0).equals("p")) {
				portraitAllowed = true;
				landscapeAllowed = false;
				GlobalSettings.currentOrientationIsLandscape = false;
				parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			// Landscape
			else if (args.get(0).equals("l")) {
				portraitAllowed = false;
				landscapeAllowed = true;
				GlobalSettings.currentOrientationIsLandscape = true;
				parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}

			// Both
			else if (args.get(0).equals("pl")) {
				portraitAllowed = true;
				landscapeAllowed = true;

				parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

				// Under sensor control the landscape flag follows the display shape.
				if (parentActivity.display.getHeight() < parentActivity.display.getWidth()) {
					GlobalSettings.currentOrientationIsLandscape = true;
				} else {
					GlobalSettings.currentOrientationIsLandscape = false;
				}
			}
		}
	}

	// Set menu visible
	public void tlv_(ArrayList<String> args) {
		// Needs the toolbar menu built by configureView.
		if (args.get(0).equals("yes")) {
			mMenu.setVisible(true);
		} else {
			mMenu.setVisible(false);
		}
	}

	// Allow Sleep
	public void allowsleep_(ArrayList<String> args) {
		// "yes" clears keep-screen-on; anything else keeps the screen awake while the child is
		// shown.
		if (args.get(0).equals("yes")) {
			childView.setKeepScreenOn(false);
		} else {
			childView.setKeepScreenOn(true);
		}
	}

	public void dropads_(ArrayList<String> args) {
		// Records the ad-free purchase in secured storage and shows args 0 as an alert.
		SecuredStorage.putSecuredBundle("dropads", "purchased", "yes");
		alert_(args);
	}
	
	public void mihaiAct(ArrayList<String> args) {
		// Posts a customAct xAction on behalf of GlobalSettings.currentView, which need not be
		// this view.
		HashMap<String, Object> xAction = new HashMap<String, Object>();
		xAction.put("act", "customAct");
		GlobalSettings.xActionManager.postXActionWithData(xAction, GlobalSettings.currentView, false);
	}
}
