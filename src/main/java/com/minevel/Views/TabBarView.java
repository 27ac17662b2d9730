/*
 * Builds a horizontally scrolling tab bar from a list of tab maps and moves it from screen to
 * screen. The constructor loads each tab's icon and appends one inflated tab view per element in
 * list order, so child i of the linear layout corresponds to element i of tabBarElements; the
 * click handler, badge updates and intent tagging all index both by that position. setCurrentView
 * pins the bar to the bottom of a screen's background layout and stores a launch Intent on each
 * tab as a tag. Clicking an unselected tab rewrites the "selected" flags, restyles the tabs and
 * replaces the current activity with that tab's screen, while clicking the selected tab calls
 * poptr on the parent activity.
 */
package com.minevel.Views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevel.Dolphin.R;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.GenericViews.WidgetViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.ImageUtilities;
import com.minevel.Utilities.UtilitiesClass;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

/**
 * The Class TabBarView.
 */
public class TabBarView {
	
	/** The tabBarConfigs. */
	public HashMap<String, Object> tabBarConfigs = null;
	
	/** The tabBarElements. */
	public ArrayList<HashMap<String, Object>> tabBarElements = null;
	
	/** The tab bar horizontal scroll view. */
	public HorizontalScrollView tabBarhsv;
	
	/** The tab bar linear layout. */
	public LinearLayout tabBarlinearLayout;
	
	/** The current view. */
	public GenericViewController currentView;
	
	/** The img tab width. */
	int imgTabWidth;
	
	/** The img tab height. */
	int imgTabHeight;
	
	/** The scroll fading edge. */
	int scrollFadingEdge;

	/**
	 * Instantiates a new tab bar view.
	 *
	 * @param activity the activity
	 * @param tabBarConfigs the tab bar configs
	 * @param tabBarElements the list of tab bar elements
	 */
	public TabBarView(final Activity activity, HashMap<String, Object> tabBarConfigs, ArrayList<HashMap<String, Object>> tabBarElements ){
		
		// scale must run first because the fading edge length used just below and the icon sizes
		// used by createTabView come from it.
		scale();
		
		this.tabBarConfigs = tabBarConfigs;
		this.tabBarElements = tabBarElements;
		
		tabBarhsv = new HorizontalScrollView(activity);
		tabBarhsv.setId(R.id.tabbar_layout);
		tabBarhsv.setHorizontalScrollBarEnabled(false);
		tabBarhsv.setFadingEdgeLength(scrollFadingEdge);
		tabBarhsv.setBackgroundColor(0xA8A8A899);
		
		tabBarlinearLayout = new LinearLayout(activity);
		tabBarlinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		tabBarlinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tabBarlinearLayout.setBackgroundResource(R.drawable.tab_bg_unselected);

        tabBarhsv.addView(tabBarlinearLayout);
        
        for (int i = 0; i < tabBarElements.size(); i++) {
        	
        	HashMap<String, Object> currentTab = tabBarElements.get(i);
        	// Starts as an empty soft reference so that when loading is interrupted or fails,
        	// setupTab still receives a reference whose get() returns null and the tab is built
        	// without an icon.
        	SoftReference<Bitmap> image = new SoftReference<Bitmap>(null);
        	
        	try {
        		// The icon name is taken from key "i"; calling get() on the task waits for its
        		// result, so construction blocks until every icon has loaded or failed.
        		image = new ImageUtilities().new imageNamed().execute(activity, new ImageManager.ImageRequest(currentTab.get("i").toString())).get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
        	// The title comes from "tt", "selected" defaults to "false", and a missing "badgeText"
        	// yields null, which leaves the badge hidden.
        	setupTab(activity, 
        			(String)currentTab.get("tt"),//title
        			image, //image
        			GenericViewController.getVarValueString(currentTab, currentTab, "selected", "false"),//selected 
        			GenericViewController.getVarValueString(currentTab, currentTab, "badgeText", null)); //title badge
		}
	}
	
	/**
	 * Sets the current view.
	 *
	 * @param currentView the new current view
	 */
	public void setCurrentView(GenericViewController currentView){
		
		 // A view can have only one parent, so the bar is removed from the previous screen first;
		 // adding it while still attached would throw IllegalStateException. Tab intents are
		 // cleared at the same time because they were built with the old screen's activity.
		 if (this.currentView != null){
			 
			 this.currentView.backgroundLayout.removeView(tabBarhsv);
			 this.currentView = null;
			 setActivityForTabs(null);
			 
		 }
		 
		 this.currentView = currentView;
		 
         RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
         lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         tabBarhsv.setLayoutParams(lp);
         this.currentView.backgroundLayout.addView(tabBarhsv);
		
         // The intents are rebuilt with the new screen's activity, which is needed before any tab
         // click can launch a screen.
         setActivityForTabs(this.currentView.parentActivity);
         
	}
	
	/**
	 * Setup tab action.
	 *
	 * @param activity the activity
	 * @param text the text
	 * @param image the image
	 * @param selected the selected
	 * @param badgeText the badge text
	 */
	private void setupTab(final Activity activity, String text, final SoftReference<Bitmap> image,  String selected, final String badgeText) {
		
		final View view = createTabView(activity,text, image.get(), selected, badgeText);
		view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	// The tab's position is looked up when the click happens, and it indexes
            	// tabBarElements; a missing or non-"true" flag counts as unselected.
            	String sameTabSelected = (String)tabBarElements.get(tabBarlinearLayout.indexOfChild(view)).get("selected");
            	
            	if (sameTabSelected == null || !sameTabSelected.equals("true")){
            		
            		// Every element flag is reset and every tab restyled before the clicked tab is
            		// marked, so exactly one tab ends up selected.
            		for (int i = 0; i < tabBarElements.size(); i++) {
            			
            			tabBarElements.get(i).put("selected","false");
            			selectedTab(tabBarlinearLayout.getChildAt(i), false);

            		}
            		
            		tabBarElements.get(tabBarlinearLayout.indexOfChild(view)).put("selected","true");
            		selectedTab(view, true);
            		
            		// Before switching screens, the global current view is cleared, widget views
            		// are removed and pending image work is dropped.
            		GlobalSettings.currentView = null;
            		
            		if (currentView instanceof WidgetViewController){
            			
            			((WidgetViewController)currentView).removeViews();
            			
            		}
            		
            		GlobalSettings.imageManager.photosQueue.CleanAll();
            		
            		currentView.parentActivity.clearStack();
            		// The Intent comes from the tag set by setActivityForTabs. Calling
            		// overridePendingTransition(0, 0) right after startActivity suppresses the
            		// transition, and finish removes the old screen so tabs replace each other
            		// instead of stacking.
            		currentView.parentActivity.startActivity((Intent) view.getTag(R.id.listItem));
            		currentView.parentActivity.overridePendingTransition(0, 0);
            		currentView.parentActivity.finish();
            
            	}else{
            		
            		currentView.parentActivity.poptr();
            		
            	}
            	
            }
        });
		// Tabs are appended in call order, which keeps child positions aligned with
		// tabBarElements.
		tabBarlinearLayout.addView(view);
	}
	
	/**
	 * Crete the tab structure.
	 *
	 * @param context the context
	 * @param text the text
	 * @param image the image
	 * @param selected the selected
	 * @param badgeText the badge text
	 * @return the view
	 */
	private View createTabView(Context context, String text, Bitmap image,  String selected, String badgeText) {
		
	    View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
	    LinearLayout ll = (LinearLayout) view.findViewById(R.id.tabsLayout);
	    ImageView iv = (ImageView) view.findViewById(R.id.tabsImage);
	    TextView tv = (TextView) view.findViewById(R.id.tabsText);
	 
	 	// The icon gets half of each scaled size; with mainWidth 480 and a ratio of 1.5,
	 	// imgTabWidth is 96 and imgTabHeight 66, so the icon is 48 by 33 px.
	 	iv.getLayoutParams().height = imgTabHeight / 2;
		iv.getLayoutParams().width = imgTabWidth / 2;
		iv.setImageBitmap(image);
	 	
	    // selected must not be null, which is why the constructor passes the default "false".
	    // Unselected tabs keep the layout's default styling here.
	    if (selected.equals("true")){
	    	
	    	iv.setColorFilter(null);
	    	// LightingColorFilter multiplies each channel and then adds a value; multiplying by
	    	// white keeps the icon's colors and adding 0x39A3D7 tints it.
	    	iv.setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0x0039A3D7));
	 	    ll.setBackgroundResource(R.drawable.tab_bg_selected);
	 	    tv.setTextColor(0xFFFFFFFF);
	 	    
	    }
	    
	 	tv.setText(text);
	 	
	 	if (badgeText != null){
	 		
	 		TextView badgetv = (TextView) view.findViewById(R.id.badgeText);
	 		badgetv.setText(badgeText);
	 		badgetv.setVisibility(View.VISIBLE);
	 		
	 	}
	 	
	 	return view;
	
	}
	
	/**
	 * Selected tab.
	 *
	 * @param view the view
	 * @param selected the selected
	 */
	 public void selectedTab(View view, boolean selected){
	 	
	 	// Called for every tab on each click; it fully restyles a tab either way, so its previous
	 	// look does not matter.
	 	LinearLayout ll = (LinearLayout) view.findViewById(R.id.tabsLayout);
	    ImageView iv = (ImageView) view.findViewById(R.id.tabsImage);
	    TextView tv = (TextView) view.findViewById(R.id.tabsText);
	 	
	    if (selected){
	    	
	    	iv.setColorFilter(null);
	    	iv.setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0x0039A3D7));
	    	ll.setBackgroundResource(R.drawable.tab_bg_selected);
	    	tv.setTextColor(0xFFFFFFFF);
	 	    
	    }else{
	    	
	    	iv.setColorFilter(null);
	    	// Multiplying by zero wipes the icon's colors, and adding 0x999999 then paints every
	    	// visible pixel the same gray.
	    	iv.setColorFilter(new LightingColorFilter(0x00000000, 0x00999999));
	    	ll.setBackgroundResource(R.drawable.tab_bg_unselected);
	    	tv.setTextColor(0xFFA3A3A3);
	    	
	    }
	 	
	 }
	 
	 /**
 	 * Scale.
 	 */
 	public void scale(){
 		
 		// For example, mainWidth 480 gives imgTabWidth 96.
 		imgTabWidth = GlobalSettings.mainWidth / 5;
 		imgTabHeight = (int)(44 * GlobalSettings.ratioForImages);
 		
 		// Orientation & Size
 		
 		if (GlobalSettings.mainWidth >= 480 && GlobalSettings.mainHeight >= 800 || GlobalSettings.mainWidth >= 800 && GlobalSettings.mainHeight >= 480){
 			
 			// The tiers are checked from largest to smallest and accept either orientation: at
 			// least 480x800 gives 20, at least 320x480 gives 15, and at least 240x320 gives 10. A
 			// smaller screen keeps the field's current value, which is 0 on first use.
 			scrollFadingEdge = 20;
 	
 		}else if (GlobalSettings.mainWidth >= 320 && GlobalSettings.mainHeight >= 480 || GlobalSettings.mainWidth >= 480 && GlobalSettings.mainHeight >= 320){
 			
 			scrollFadingEdge = 15;
 			
 		}else if (GlobalSettings.mainWidth >= 240 && GlobalSettings.mainHeight >= 320 || GlobalSettings.mainWidth >= 320 && GlobalSettings.mainHeight >= 240){

 			scrollFadingEdge = 10;
 			
 		}
 		
 	}
 	
 	/**
 	 * Fits the tab widths to the display.
 	 *
 	 * @param disp the display
 	 */
 	public void fitTabs(Display disp){
 		
 		// Phones fit at most 5 tabs across the display and tablets 8; fewer tabs share the full
 		// width. On a 480 px phone, 3 tabs get 160 px each and 7 tabs get 96 px each with the rest
 		// reached by scrolling; integer division drops any remainder, and the child-count check
 		// avoids division by zero.
 		int tabWidth = 0;
 		
 		if (tabBarlinearLayout != null){
 			
 			if (tabBarlinearLayout.getChildCount() != 0){
 				
 				if (!GlobalSettings.deviceIsTablet){
 					
 					if (tabBarlinearLayout.getChildCount() > 5){
 					
 						tabWidth = disp.getWidth() / 5;
 					
 					}else{
 						
 						tabWidth = disp.getWidth() / tabBarlinearLayout.getChildCount();
 						
 					}

 				}else{
 					
 					if (tabBarlinearLayout.getChildCount() > 8){
 						
 						tabWidth = disp.getWidth() / 8;
 						
 					}else{
 						
 						tabWidth = disp.getWidth() / tabBarlinearLayout.getChildCount();
 						
 					}
 					
 				}
 				
 				for (int i = 0; i < tabBarlinearLayout.getChildCount(); i++){
 					
 					tabBarlinearLayout.getChildAt(i).getLayoutParams().width = tabWidth;
 					
 				}

 			}
 			
 		}
 		
 	}
 	
 	/**
 	 * Sets the activity for tabs.
 	 *
 	 * @param parentActivity the new activity for tabs
 	 */
 	public void setActivityForTabs(Activity parentActivity){
 		
 		// Loops over the elements but tags children by the same index, so the two counts must
 		// match. A null activity clears every tag, leaving no Intent that refers to the old
 		// screen.
 		for (int i = 0; i < tabBarElements.size(); i++) {
        	
        	HashMap<String, Object> currentTab = tabBarElements.get(i);
        	
        	if (parentActivity != null){
        		
    			String viewType;
    			
    			if (GlobalSettings.deviceIsTablet){
    				
    				// On tablets a non-empty "padvt" view type overrides "vt"; phones always use
    				// "vt".
    				if (!"".equals(UtilitiesClass.grabValue(currentTab, "padvt"))){

    					viewType =  UtilitiesClass.grabValue(currentTab, "padvt");
    					
    	    		}else{
    	    			
    	    			viewType = UtilitiesClass.grabValue(currentTab, "vt");
    	    			
    	    		}
    				
    			}else{
    				
    				viewType = UtilitiesClass.grabValue(currentTab, "vt");
    				
    			}
    			
    			String paramXml = UtilitiesClass.grabValue(currentTab, "px");
    			
    			Intent intent = new Intent(parentActivity, MainActivity.class);
    	    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	    	intent.putExtra("viewType", viewType);
    	    	intent.putExtra("paramXml", paramXml);
    	    	// The raw map entry is tested for null, so "attachedRequestData" is added only
    	    	// when the tab defines "data".
    	    	if (currentTab.get("data") != null){
					intent.putExtra("attachedRequestData", UtilitiesClass.grabValue(currentTab, "data"));
				}
    	    	tabBarlinearLayout.getChildAt(i).setTag(R.id.listItem,intent);
    			
        	}else{
        		
        		tabBarlinearLayout.getChildAt(i).setTag(R.id.listItem, null);
        		
        	}
 			
 		}
 		
 	}
 	 
 	/**
 	 * Update (or delete) badge texts.
 	 */
 	public void updateBadgeText(){
 		
 		// Badge values are read again from the element maps; a null value sets the badge to GONE,
 		// so it takes no space, and any non-null value shows it.
 		for (int i = 0; i < tabBarElements.size(); i++) {
        	
        	HashMap<String, Object> currentTab = tabBarElements.get(i);
        	
        	String badgeText = GenericViewController.getVarValueString(currentTab, currentTab, "badgeText", null);
 			
        	if (badgeText != null){
	    		
	 			TextView badgetv = (TextView) tabBarlinearLayout.getChildAt(i).findViewById(R.id.badgeText);
	 	 		badgetv.setText(badgeText);
	 	 		badgetv.setVisibility(View.VISIBLE);
	 	 		
	 		}else{
	 			
	 			TextView badgetv = (TextView) tabBarlinearLayout.getChildAt(i).findViewById(R.id.badgeText);
	 	 		badgetv.setText(badgeText);
	 	 		badgetv.setVisibility(View.GONE);
	 			
	 		}
        	
 		}
 		
 	}
 	
 	 /**
 	 * Change tabbar visibility.
 	 *
 	 * @param visibility the visibility
 	 */
 	public void setVisibility(int visibility){
     	
     	tabBarhsv.setVisibility(visibility);
     	
     }

}
