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

public abstract class GenericViewController extends RelativeLayout implements DataSourceDelegate, CustomMenu.OnMenuItemSelectedListener {
    public HashMap<String,Object>configs=null;
    HashMap<String,Object>configModifiers=null;
    HashMap<String,Object>attachedRequestData=null;
    HashMap<String,Object>parentElement=null;
    HashMap<String,Object>passedData=null;
    public ArrayList<HashMap<String, Object>> elements;
    ArrayList<HashMap<String, Object>> actions,buttons,sections,menuElements,elementTemplate,actionGroups;
    ArrayList<HashMap<String,Object>>toolBarButtons=null,navBarButtons=null;
    public String paramXml,avi;
    LocalContentSource cs;
    public boolean firstRun=true;
    boolean shouldLoadElements=false,locationRequestData=false;
    int locationRequestAccuracy=2;
    HashMap<String,Object>elementFavorite;
    View childView;
    public MainActivity parentActivity;
    RelativeLayout mainLayout;
    RelativeLayout navigationBarLayout,mainNavigationBarLayout,centerNavigation;
    LinearLayout leftNavigation,rightNavigation,centerInCenterNavigation;
    ImageView navigationBarImage,splashScreen;
    TextView navigationBarTitle;
    public WidgetViewController widgetParent=null;
    public GenericViewController parent;
    ImageView navigationBarLogo;
    public RelativeLayout backgroundLayout;
    VideoView vv;
    public int selectedItem=-1;
    boolean networkError;
    int height,width=0,x,y,page=0;
    float alpha,currentAlpha=1;
    public boolean imageFadeIn,imageShowActivity,imageAsync;
    public String imageContentMode;
    View titleBarSeparator;
    Uri uri;
    String parentAvi=null;
    boolean ignoreNavigationConfigs=false;
    public boolean isModal=false,modalStack=false;
    CustomMenu mMenu=null;
    ArrayList<CustomMenuItem>toolBarMenuItems=null;
    long latestBackgroundEntry=-1;
    Location foundLocation=null;
    boolean menuBarChild=false;
    int adsHeight=0;
    public AdManager adManager=null;
    public boolean portraitAllowed=GlobalSettings.portraitAllowed;
    public boolean landscapeAllowed=GlobalSettings.landscapeAllowed;
    public ActionManager.Action genericAction;

    // opens Google Maps directions from the found coordinates to the destination in msg.obj
    private Handler dirll=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            HudManager.hideHud();
            ArrayList<String> args=(ArrayList<String>)((ArrayList)msg.obj).get(0);
            UtilitiesClass.Coordinates coords=(UtilitiesClass.Coordinates)((ArrayList)msg.obj).get(1);
            Intent intent=new Intent("android.intent.action.VIEW", Uri.parse("http://maps.google.com/maps?saddr="+coords.getLatitude()+","+coords.getLongitude()+"&daddr="+args.get(0)+","+args.get(1)));
            parentActivity.startActivity(intent);
        }
    };


    public GenericViewController(Context context) {
        super(context);
    }

    public GenericViewController(MainActivity activity) {
        super(activity);
        parentActivity=activity;
        GlobalSettings.currentView=this;

        if(parentActivity.viewStack.size()-1>=0) {
            parent =parentActivity.viewStack.get(parentActivity.viewStack.size()-1);
        }
        else parent=null;
    }

    public GenericViewController(MainActivity activity,Intent intent) {
        super(activity);
        parentActivity=activity;
        paramXml=intent.getStringExtra("paramXml");
        if(intent.getSerializableExtra("attachedRequestData")!=null) {
            attachedRequestData=new HashMap<String, Object>();
            attachedRequestData.put("data", intent.getSerializableExtra("attachedRequestData"));
        }
        locationRequestData=intent.getBooleanExtra("locationRequestData",false);
        if(intent.getStringExtra("locationRequestAccuracy")!=null) locationRequestAccuracy=UtilitiesClass.getAccuracy(intent.getStringExtra("locationRequestAccuracy"));
        menuBarChild=intent.getBooleanExtra("menuBarChild",false);
        GlobalSettings.currentView=this;

        if(parentActivity.viewStack.size()-1>=0) {
            parent =parentActivity.viewStack.get(parentActivity.viewStack.size()-1);
        }
        else parent=null;
    }
    // scales the widget frame from the reference screen size (320x480 / 768x1024) to the display
    public void relayoutGeneric() {
        if(backgroundLayout==null)return;
      if(widgetParent==null)return;


       backgroundLayout.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams;
                if(widgetParent.scaleVertically) {
                    layoutParams= new RelativeLayout.LayoutParams(Math.round((width*parentActivity.display.getWidth())/(GlobalSettings.currentOrientationIsLandscape?(GlobalSettings.deviceIsTablet?1024:480):(GlobalSettings.deviceIsTablet?768:320))), Math.round((height*parentActivity.display.getHeight())/(GlobalSettings.currentOrientationIsLandscape?(GlobalSettings.deviceIsTablet?768:320):(GlobalSettings.deviceIsTablet?1024:480))));
                    layoutParams.leftMargin=Math.round((x*parentActivity.display.getWidth())/(GlobalSettings.currentOrientationIsLandscape?(GlobalSettings.deviceIsTablet?1024:480):(GlobalSettings.deviceIsTablet?768:320)));
                    layoutParams.topMargin=Math.round((y*parentActivity.display.getHeight())/(GlobalSettings.currentOrientationIsLandscape?(GlobalSettings.deviceIsTablet?768:320):(GlobalSettings.deviceIsTablet?1024:480)));
                }
                else  {
                    layoutParams = new RelativeLayout.LayoutParams(Math.round((width * parentActivity.display.getWidth()) / (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 1024 : 480) : (GlobalSettings.deviceIsTablet ? 768 : 320))), Math.round((height * parentActivity.display.getWidth() / (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 1024 : 480) : (GlobalSettings.deviceIsTablet ? 768 : 320)))));
                    layoutParams.leftMargin = Math.round((x * parentActivity.display.getWidth()) / (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 1024 : 480) : (GlobalSettings.deviceIsTablet ? 768 : 320)));
                    layoutParams.topMargin = Math.round((y * parentActivity.display.getWidth()) / (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 1024 : 480) : (GlobalSettings.deviceIsTablet ? 768 : 320)));
                }
                backgroundLayout.setLayoutParams(layoutParams);
                float f = alpha;

                AlphaAnimation animation = new AlphaAnimation(0,f);
                animation.setDuration(0);
                animation.setFillAfter(true);

                backgroundLayout.startAnimation(animation);

            }});


    }
    public void initialize() {
        if(((GlobalSettings.apn||GlobalSettings.testMode)&&!GlobalSettings.pushRequested)) {
            GlobalSettings.pushRequested=true;
            if(GlobalSettings.sharedPreferences.getString("pushNotificationsActivated","false").equals("false")) {
                AlertDialog alertDialog = new AlertDialog.Builder(
                        parentActivity).create();

                alertDialog.setMessage(localizedString("Receive Push Notifications from")+  " "+(GlobalSettings.testMode?" Catalyst":GlobalSettings.appName)+" ?");

                alertDialog.setButton(localizedString("Yes"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                UtilitiesClass.registerAPN(parentActivity);


                            }


                        });
                alertDialog.setButton2(localizedString("No"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                UtilitiesClass.unregisterAPN(parentActivity);
                                pidsaved(null);


                            }
                        });


                alertDialog.show();
            }
            else {

                UtilitiesClass.checkRegisteredAPN(parentActivity);
            }
        }
        if (GlobalSettings.sharedPreferences!=null&&!GlobalSettings.sharedPreferences.getBoolean("installsaved", false)&&!GlobalSettings.testMode) {

            HashMap<String,Object>xAction=new HashMap<String,Object>();
            xAction.put("act","installdone");




            GlobalSettings.xActionManager.postXActionWithData(xAction,this,false);
        }

        backgroundLayout = new RelativeLayout(parentActivity);
        backgroundLayout.setId(R.id.layout_main);
        backgroundLayout.setBackgroundColor(Color.BLACK);
        mainLayout=new RelativeLayout(parentActivity);
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mainLayout.setBackgroundColor(0x00000000);
        if (widgetParent!=null) relayoutGeneric();
        else backgroundLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(backgroundLayout);



        if (firstRun) {
            if (configs == null) {
                DataSource.DataRequest request=new DataSource.DataRequest();
                request.resource=paramXml;
                if(GlobalSettings.startApp||menuBarChild) request.showHud=false;
                request.forceRefresh=false;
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

    public void refreshElements()
    {

    }
    public int contentHeight() {
        return Integer.MAX_VALUE;}


    @Override
    public void dataLoaded(String XMLContents) {
        if(XMLContents!=null&&XMLContents.length()!=0) {
            XMLGetter xmlParser = new XMLGetter();
            HashMap<String, Object> receivedPars = xmlParser.XMLParse(XMLContents, new ArrayList<String>(Arrays.asList("e", "b", "cfg", "la","ga", "s", "et","ef","me","age")));
            if (receivedPars != null) {
                UtilitiesClass.DebugLog("Interpreted received data: " + receivedPars.toString());
                if (UtilitiesClass.getWrapper(receivedPars, "cfg") != null && UtilitiesClass.getWrapper(receivedPars, "cfg").size() != 0) {
                    networkError=false;
                    elements = UtilitiesClass.getWrapper(receivedPars, "e");
                    if(elements!=null)for(int i=0;i<elements.size();i++) {
                        elements.get(i).put("listPosition",i);
                    }
                    buttons = UtilitiesClass.getWrapper(receivedPars, "b");

                    configs = UtilitiesClass.getWrapper(receivedPars, "cfg").get(0);
                    actions = UtilitiesClass.getWrapper(receivedPars, "la");
                    if(UtilitiesClass.getWrapper(receivedPars,"ga")!=null&& UtilitiesClass.getWrapper(receivedPars, "ga").size()>0)
                        genericAction = (new ActionManager()).actionFromDictionary(UtilitiesClass.getWrapper(receivedPars, "ga").get(0));
                    else genericAction=null;
                    sections = UtilitiesClass.getWrapper(receivedPars, "s");
                    menuElements = UtilitiesClass.getWrapper(receivedPars, "me");
                    actionGroups = UtilitiesClass.getWrapper(receivedPars, "age");
                    elementTemplate = UtilitiesClass.getWrapper(receivedPars, "et");

                    if(UtilitiesClass.getWrapper(receivedPars,"ef")!=null&&UtilitiesClass.getWrapper(receivedPars, "ef").size()>0)elementFavorite = UtilitiesClass.getWrapper(receivedPars, "ef").get(0);
                    else elementFavorite=null;
                    if (!getVarValueString(configs, configs, "lcst", "").equals("")) {
                        shouldLoadElements = true;
                    }
                    if (configModifiers != null) for (Map.Entry<String, Object> entry : configModifiers.entrySet()) {
                        configs.put(entry.getKey(), entry.getValue());
                    }
                    configureView();
                } else {
                    Toast.makeText(parentActivity, "Error parsing file for " + paramXml, Toast.LENGTH_LONG).show();

                    networkError=true;
                }
            }
            else { Toast.makeText(parentActivity, "Error parsing file for " + paramXml, Toast.LENGTH_LONG).show();}
        }
    }



}
