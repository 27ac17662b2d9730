package com.minevel.GenericViews;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.DataSourceDelegate;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.CustomMenu;
import com.minevel.Views.CustomMenuItem;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class GenericViewController extends RelativeLayout implements DataSourceDelegate, CustomMenu.OnMenuItemSelectedListener{

	public HashMap<String, Object> configs = null;
    public WidgetViewController widgetParent= null;
    int width=0;
    int height;
    RelativeLayout mainLayout;
    public RelativeLayout backgroundLayout;
    RelativeLayout navigationBarLayout;
    LinearLayout leftNavigation;
    LinearLayout centerInCenterNavigation;
    LinearLayout rightNavigation;
    RelativeLayout mainNavigationBarLayout;
    ArrayList<HashMap<String, Object>> toolBarButtons = null;
    ArrayList<HashMap<String, Object>> navBarButtons  = null;
    CustomMenu mMenu = null;
    ArrayList<CustomMenuItem> toolBarMenuItems = null;
    public ActionManager.Action genericAction;
    ImageView navigationBarImage;
    View titleBarSeparator;
    VideoView vv;
    
	public MainActivity parentActivity;

	public GenericViewController parent;

	ArrayList<HashMap<String, Object>> buttons;
	View childView;


	
    public void onStop(){
    	onPause();
    	childView=null;
        if(backgroundLayout.getChildAt(0) instanceof ImageView)
        	if(backgroundLayout.getChildAt(0).getBackground()!=null){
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
			
			ActionManager.Action porta = newAction.alternativeActionFromDictionaryWithPrefix(configs, "port");
			
			if(porta!=null)
				newAction.performAction(porta, this);
			
		}else{
			ActionManager newAction = new ActionManager();
			
			ActionManager.Action landa = newAction.alternativeActionFromDictionaryWithPrefix(configs, "land");
			
			if(landa!=null)
				newAction.performAction(landa, this);
			
		}

		if(GlobalSettings.tabBarView!=null){
			GlobalSettings.tabBarView.fitTabs(parentActivity.display);
		}
		if(mMenu!=null)
			mMenu.fitItems(parentActivity.display);
	}

	public void viewRotated(){
		// If the orientatin changes, re-arrange the UI items.
		int height;
		if(GlobalSettings.currentOrientationIsLandscape){
			height=(int) (38*GlobalSettings.ratioForImages);
		}else{
			height=(int) (44*GlobalSettings.ratioForImages);
		}
		navigationBarLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, height));
		navigationBarLayout.post(new Runnable() {
			public void run() {
				// Get the background image that is set for the navigation bar in portrait.
				// Or set the navigation title bar image in landscape.
				
						if(!GlobalSettings.currentOrientationIsLandscape && configs.get("nbi")!=null){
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
							if(getVarValueInteger(configs, configs, "nbic", 0)!=0){
								imgreq.leftCap=getVarValueInteger(configs, configs, "nbic", 0);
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
		toolBarMenuItems = new ArrayList<CustomMenuItem>();
		for(int i=0; i<toolBarButtons.size(); i++){
			HashMap<String, Object> tempButton = toolBarButtons.get(i);
			
			CustomMenuItem cmi=new CustomMenuItem();
			cmi.setCaption(getVarValueLocalizedString(tempButton, tempButton, "t", ""));
			cmi.setImageLink(getVarValueString(tempButton, tempButton, "i", null));
			cmi.setBordered(getVarValueString(tempButton, tempButton, "br", "no"));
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
		newAction.performAction(newAction.actionFromDictionary(toolBarButtons.get(selection.getId()-1)), this);
	}
    
    
    /**
     * Toggle a button's state. Meaning that if the button is toggled on and the function is called, it
     * will un-toggle.  Same in reverse.
     * @param array Parameters passed to function.
     */
	public void toggleb_(ArrayList<String> array){
		if(Integer.parseInt(array.get(0))>buttons.size()-1){
			UtilitiesClass.DebugLog("Invalid button index!");
		}else{
			HashMap<String, Object> tempButton = buttons.get(Integer.parseInt(array.get(0)));
			if(tempButton.get("groupedType")==null && tempButton.get("ai")!=null){
				// buttonID is the ID used by Android to locate the button on screen.
					// Only run if it is not a grouped button.
					RelativeLayout butLayTemp;


					
					butLayTemp = (RelativeLayout)navigationBarLayout.findViewById(getInteger(tempButton,"buttonID"));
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
					
					if(button.findViewById(android.R.id.icon)!=null){
						((ImageView)button.findViewById(android.R.id.icon)).setColorFilter(null);
						((ImageView)button.findViewById(android.R.id.icon)).setColorFilter(new LightingColorFilter(0,0x999999));
					}
					if(button.findViewById(android.R.id.text1)!=null){
						((TextView)button.findViewById(android.R.id.text1)).setTextColor(Color.GRAY);
					}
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
					
					
					if(button.findViewById(android.R.id.icon)!=null){
						((ImageView)button.findViewById(android.R.id.icon)).setColorFilter(null);
						((ImageView)button.findViewById(android.R.id.icon)).setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
					}
					if(button.findViewById(android.R.id.text1)!=null){
						((TextView)button.findViewById(android.R.id.text1)).setTextColor(UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "nbtc", "ffffff")));
					}
					tempButton.put("enabled", "true");
				}
			}
		}
	}
	
}
