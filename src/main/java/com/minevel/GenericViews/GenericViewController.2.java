package com.minevel.GenericViews;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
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
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.ImageUtilities;
import com.minevel.Utilities.ObjectSerializer;
import com.minevel.Utilities.SecuredStorage;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.CustomMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class GenericViewController extends RelativeLayout implements DataSourceDelegate, CustomMenu.OnMenuItemSelectedListener  {
	
	ArrayList<HashMap<String, Object>> actions;
	public String avi;
	public MainActivity parentActivity;
	
	public RelativeLayout backgroundLayout;
	ArrayList<HashMap<String, Object>> buttons;
	RelativeLayout mainLayout;
	RelativeLayout navigationBarLayout;
	ImageView navigationBarLogo;
	TextView navigationBarTitle;
	RelativeLayout mainNavigationBarLayout;
	LinearLayout rightNavigation;
	LinearLayout leftNavigation;
	RelativeLayout centerNavigation;
	LinearLayout centerInCenterNavigation;
	View titleBarSeparator;
	View childView;
	LocalContentSource cs;
	public HashMap<String, Object> configs = null;
	public boolean firstRun = true;
	public boolean imageAsync;
	public boolean imageShowActivity;
	public ArrayList<HashMap<String, Object>>elements;
	boolean shouldLoadElements = false;
	public String imageContentMode;
	public boolean imageFadeIn;
	public WidgetViewController widgetParent = null;
	ArrayList<HashMap<String, Object>> elementTemplate;
	VideoView vv;
	Uri uri;
	boolean ignoreNavigationConfigs = false;
	float currentAlpha = 1.0F;
	int width = 0;
	int height;
	ArrayList<HashMap<String, Object>> toolBarButtons = null;
	ArrayList<HashMap<String, Object>> navBarButtons = null;
	public boolean isModal = false;
	public boolean modalStack = false;
	CustomMenu mMenu = null;
	boolean menuBarChild = false;
	public AdManager adManager = null;
	public boolean portraitAllowed = GlobalSettings.portraitAllowed;
	public boolean landscapeAllowed = GlobalSettings.landscapeAllowed;
	
	
	public void configureView(){
		ArrayList<HashMap<String, Object>> toRemove = new ArrayList<HashMap<String,Object>>();
		
		if(buttons != null){
			for(HashMap<String, Object> button: buttons){
				if (button.get("nprod") != null) {
					// If the product is purchased, we remove the button/element
					String[] prods;
					int cont = 0;
					String temp = getString(button, "nprod");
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
			buttons.removeAll(toRemove);
			toRemove.clear();
		}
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
		if(firstRun){
			if(configs.get("avi") != null){
				avi = configs.get("avi").toString();
			} else {
				avi = String.valueOf(System.currentTimeMillis());
				configs.put("avi", avi);
			}
			GlobalSettings.activeViews.put(avi, this);
		}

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

		if(GlobalSettings.deviceIsTablet)
			replacePadSettings();
		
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
			
			if (!landscapeAllowed && !portraitAllowed){
				portraitAllowed = true;
			}
			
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
		
		
		GlobalSettings.urlSuffix = (ImageUtilities.hasRetina() ? "@2x" : ((GlobalSettings.deviceIsTablet) ? "@ipad" : ""));
		
		if(configs.get("bc") != null){
			backgroundLayout.setBackgroundColor(UtilitiesClass.getColorFromString(configs.get("bc").toString()));
		} else {
			if(getVarValueString(configs, configs, "clear", "no").equals("yes")){
				backgroundLayout.setBackgroundColor(0);
			} else {
				if(this.widgetParent == null)
					backgroundLayout.setBackgroundColor(Color.WHITE);
				else 
					backgroundLayout.setBackgroundColor(0);
			}
		}
		
		if(firstRun){
			
			childView = initializeChild();
			
			if(childView != null){
				childView.setId(R.id.childView);
			}
				
			
			
			if(actions != null){
				for(HashMap<String, Object> action : actions){
					ActionManager newAction = new ActionManager();
					newAction.performAction(newAction.actionFromDictionary(action), this);
				}
			}
			
			//set the background image or video
			if(configs.get("bv") != null){
				//First we make sure the background color stays clear
				backgroundLayout.setBackgroundColor(0);
				final FrameLayout cover = new FrameLayout(this.parentActivity);
				cover.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				cover.setBackgroundColor(UtilitiesClass.getColorFromString(configs.get("bc") != null ? configs.get("bc").toString() : "ffffff"));
				vv = new VideoView(this.parentActivity);
				
				if (configs.get("bv").toString().startsWith("http")) {
					uri = Uri.parse(configs.get("bv").toString());
					vv.setVideoURI(uri);
				}else{
					String videofile = "/data/data/" + GlobalSettings.packageName + "/files/" + configs.get("bv");
					if (!new File(videofile).exists()) {
						try {
							(new File("/data/data/" + GlobalSettings.packageName + "/files/")).mkdirs();
							File video = new File(videofile);
							String basePath = new File("/data/data/" + GlobalSettings.packageName + "/files/").getCanonicalPath() + File.separator;
							if (!video.getCanonicalPath().startsWith(basePath)) {
								throw new IOException("Invalid video path");
							}
							InputStream myInput = this.parentActivity.getAssets().open(configs.get("bv").toString());
							OutputStream myOutput = new FileOutputStream(videofile);
							byte[] buffer = new byte[1024];
							int length;
							while ((length = myInput.read(buffer))>0){
								myOutput.write(buffer, 0, length);
							}
							myOutput.flush();
							myOutput.close();
							myInput.close();  
							buffer = null;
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
		        vv.setOnCompletionListener(new OnCompletionListener(){
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.seekTo(0);
						mp.start();
					}
		        });
		        backgroundLayout.addView(vv);
		        backgroundLayout.addView(cover);
				
				
			} else if(configs.get("bi") != null){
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
			if(buttons != null && buttons.size() > 0){
				
				toolBarButtons = new ArrayList<HashMap<String,Object>>();
				for (int i = 0; i < buttons.size(); i++) {
					HashMap<String, Object> tempButton = buttons.get(i);
					tempButton.put("enabled", "true");
					if(tempButton.get("p") != null){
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
						mMenu = new CustomMenu(this.parentActivity, this, this.parentActivity.getLayoutInflater(), UtilitiesClass.getColorFromString(getString(configs, "nbtt")));
					} else {
						mMenu = new CustomMenu(this.parentActivity, this, this.parentActivity.getLayoutInflater(), UtilitiesClass.getColorFromString(getVarValueString(this.configs, this.configs, "nbt", "6e85a2")));
					}
					loadMenuItems();
					mMenu.fitItems(this.parentActivity.display);
					backgroundLayout.addView(mMenu.getToolbar());
					RelativeLayout.LayoutParams lp = mMenu.getToolbarLayoutParams();
					lp.addRule(RelativeLayout.ABOVE, R.id.tabbar_layout);
					lp.alignWithParent = true;
					mMenu.setToolbarLayoutParams(lp);
					if(getVarValueString(this.configs, this.configs, "tlv", "no").equals("no")){
						mMenu.setVisible(false);
					}
				}
			}
			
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
				
				navigationBarLayout = new RelativeLayout(this.parentActivity);
				navigationBarLayout.setId(R.id.myTitleBarLayout);
				
				mainNavigationBarLayout = new RelativeLayout(this.parentActivity);
				mainNavigationBarLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				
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
				
				viewRotated();
				
				leftNavigation = new LinearLayout(this.parentActivity);
				leftNavigation.setOrientation(LinearLayout.HORIZONTAL);
				leftNavigation.setId(R.id.leftNavigation);
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				param.addRule(RelativeLayout.CENTER_VERTICAL);
				param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				param.setMargins(5, 0, 0, 0);
				leftNavigation.setLayoutParams(param);
				
				centerNavigation = new RelativeLayout(this.parentActivity);
				centerNavigation.setId(R.id.centerNavigation);
		        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(
		        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				param1.addRule(RelativeLayout.CENTER_IN_PARENT);
				param1.addRule(RelativeLayout.RIGHT_OF, R.id.leftNavigation);
				param1.addRule(RelativeLayout.LEFT_OF, R.id.rightNavigation);
				centerNavigation.setLayoutParams(param1);
									
				rightNavigation = new LinearLayout(this.parentActivity);
				rightNavigation.setOrientation(LinearLayout.HORIZONTAL);
				rightNavigation.setId(R.id.rightNavigation);
				RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        param2.addRule(RelativeLayout.CENTER_VERTICAL);
		        param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				param2.setMargins(0, 0, 5, 0);
				rightNavigation.setLayoutParams(param2);
				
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
				
				addNavigationbarButtons();
				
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
				
				titleBarSeparator = new View(this.parentActivity);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				titleBarSeparator.setLayoutParams(params);
				titleBarSeparator.setBackgroundColor(Color.BLACK);
				
				navigationBarLayout.addView(mainNavigationBarLayout); 
				
				navigationBarLayout.addView(titleBarSeparator);
				
				mainLayout.addView(navigationBarLayout);
				
			}
			
			backgroundLayout.addView(mainLayout);
		} 
		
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
		
		imageContentMode = configs.get("icm") != null ? configs.get("icm").toString() : "aft";
		
		if(!shouldLoadElements) {
			configureChild();
		} else { // LOCAL ELEMENT CONTENT SOURCE
			cs = UtilitiesClass.getLocalCSOfType(getString(this.configs, "lcst"));
			cs.delegate = this;
			cs.source = getVarValueString(this.configs, this.configs, "lcs", "");
			cs.params = getVarValueString(this.configs, this.configs, "lcspr", "");
			cs.templ = elementTemplate;
			cs.configs = this.configs;
			cs.elements = elements;
			cs.retrieve();
		}
		
		if(childView != null && firstRun){
			if(getVarValueString(this.configs, this.configs, "ad", "no").equals("yes") && !GlobalSettings.adk.equals("") && !GlobalSettings.adn.equals(""))
				this.adManager = new AdManager(this.parentActivity, backgroundLayout, mainLayout, getVarValueString(this.configs, this.configs, "adp", "bottom"), getVarValueInteger(this.configs, this.configs, "ads", 1), getVarValueInteger(this.configs, this.configs, "adr", 30), (getVarValueString(this.configs, this.configs, "tlv", "no").equals("yes") ? true : false),(getVarValueString(this.configs, this.configs, "tbv", "no").equals("yes") ? true : false));
			
			childView.setBackgroundColor(0);
			if(firstRun && !shouldLoadElements){
				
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
				if(getVarValueString(this.configs, this.configs, "oa", null) != null){
					currentAlpha = Float.valueOf(getString(this.configs, "oa"));
					AlphaAnimation aa = new AlphaAnimation(0,currentAlpha);
					aa.setDuration(0);
					aa.setFillAfter(true);
					childView.startAnimation(aa);
				}
			}
		}
		
		refreshElements();
		
		if(GlobalSettings.startApp)
			this.parentActivity.hideSplashScreen();
		
		firstRun = false;
		trackAnalytics();
	}

}
