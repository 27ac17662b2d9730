package com.minevel.GenericViews;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.minevel.AdManager.AdManager;
import com.minevel.Dolphin.R;
import com.minevel.LocalContentSources.LocalContentSource;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.AudioManager;
import com.minevel.Utilities.DataSourceDelegate;
import com.minevel.Utilities.ObjectSerializer;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Utilities.VideoPlayer;
import com.minevel.Utilities.VimeoPlayer;
import com.minevel.Views.CustomMenu;
import com.flurry.android.FlurryAgent;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public abstract class GenericViewController extends RelativeLayout implements DataSourceDelegate, CustomMenu.OnMenuItemSelectedListener  {

	public HashMap<String, Object> configs =  null; 
	public String avi;
	public ArrayList<HashMap<String, Object>> elements;
	LocalContentSource cs;
	public MainActivity parentActivity; 
	RelativeLayout navigationBarLayout;
	HashMap<String, Object> parentElement =  null; 
	public boolean firstRun = true;
	public int selectedItem = -1; 
	float currentAlpha = (float) 1.0; 
    ArrayList<HashMap<String, Object>> sections;
    View childView;
	RelativeLayout mainLayout; 
    HashMap<String, Object> elementFavorite; 
	long latestBackgroundEntry = -1; 
	public AdManager adManager = null; 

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
		AlphaAnimation aa = new AlphaAnimation(currentAlpha, Float.valueOf(params.get(0)));
		aa.setDuration((int) (Float.valueOf(params.get(1)) * 1000));
		aa.setFillAfter(true);
		childView.startAnimation(aa);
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
        if(getVarValueString(configs, configs, "logpv", "yes").equals("yes")) {
    		GlobalSettings.currentSession.addPages(avi);
        	if(GlobalSettings.analytics != null && configs.get("title") != null) {
        		if(GlobalSettings.analytics.equals("flurry")) {
        			FlurryAgent.onPageView();
        			FlurryAgent.logEvent(configs.get("title").toString());
        		} 
        		else if(GlobalSettings.analytics.equals("google")) {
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
		String categoryName = "appc_favs" + category;
		
		ArrayList<HashMap<String, Object>> favs = new ArrayList<HashMap<String,Object>>(); 
		try {
			favs = (ArrayList<HashMap<String, Object>>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString(categoryName, ObjectSerializer.serialize(new ArrayList<HashMap<String, Object>>())));
		} 
		catch (IOException e) {}	

		//Check if we're trying to add something that we already have in our favorites list. 
		boolean alreadyFavd =  false; 
		int favIndex = 0; 
		for (HashMap<String, Object> fv : favs) {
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
				favs.remove(favIndex); 
				try {
					GlobalSettings.sharedPreferences.edit().putString(categoryName, ObjectSerializer.serialize(favs)).commit();
				} 
				catch (IOException e) { } 
			}
		}
		else { // Add the new item to saved preferences
			element.put("appc_favs_key", key);
			element.put("appc_favs_type", type);
			favs.add(element); 
			try {

				GlobalSettings.sharedPreferences.edit().putString(categoryName, ObjectSerializer.serialize(favs)).commit();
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
		if(elements.size() < Integer.parseInt(params.get(0))+1) {
			UtilitiesClass.DebugLog("Index exceeds number of elements"); 
		}
		else {
			addElementToFavorites(elements.get(Integer.parseInt(params.get(0))),params.get(1),params.get(2),params.get(3),params.get(4).equals("1"),params.get(5).equals("1"),params.get(6).equals("1")); 
		}
	}

	public void favac_k_t_a_t_i_(ArrayList<String> params) { //category key type alert toggle increment
		for(HashMap<String, Object> element : elements) {
			addElementToFavorites(element,params.get(0),params.get(1),params.get(2),params.get(3).equals("1"),params.get(4).equals("1"),params.get(5).equals("1")); 
		}
	} 

	public void favc_k_t_a_t_i_(ArrayList<String> params) { //category key type alert toggle increment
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
		favc_k_t_a_t_i_(new ArrayList<String>(Arrays.asList(params.get(0), "", "", params.get(1), "0","0"))); 
	}

	public void favc_(ArrayList<String> params) {
		favc_k_t_a_t_i_(new ArrayList<String>(Arrays.asList(params.get(0), "", "", "1", "0","0"))); 
	}

	public void fav(ArrayList<String> params) {
		favc_k_t_a_t_i_(new ArrayList<String>(Arrays.asList("", "", "", "1", "0","0"))); 
	}

	/**
	 * Uses this.elements 
	 * @param params
	 */
    public void favpac_k_pt_t_lt_a_t_i_(ArrayList<String> params) { 
    	favc_k_t_a_t_i_(new ArrayList<String>(Arrays.asList(params.get(0), params.get(1),params.get(2),params.get(5),params.get(6),params.get(7)))); 
    	for(HashMap<String, Object> element : elements) {
        	addElementToFavorites(element,params.get(0),params.get(1),(elements.indexOf(element) == elements.size()-1) ? params.get(4) : params.get(3),params.get(5).equals("1") ,params.get(6).equals("1") ,params.get(7).equals("1")); 
    	}
    } 

    public void favel_c_a_(ArrayList<String> params) { 
    	favel_c_k_t_a_t_i_(new ArrayList<String>(Arrays.asList(params.get(0), params.get(1),"","",params.get(2),"0","0"))); 
    } 

    public void favel_c_(ArrayList<String> params) { 
    	favel_c_k_t_a_t_i_(new ArrayList<String>(Arrays.asList(params.get(0), params.get(1),"","","1","0","0"))); 
    }

    public void favel_(ArrayList<String> params) { 
    	favel_c_k_t_a_t_i_(new ArrayList<String>(Arrays.asList(params.get(0), "","","","1","0","0"))); 
    }

    public void favel(ArrayList<String> params) { 
    	if(selectedItem == -1) {
    		UtilitiesClass.DebugLog("No currently selected element!"); 
    	}
    	else {
        	favel_(new ArrayList<String>(Arrays.asList(String.valueOf(selectedItem)))); 
    	}
    }
    
	public void fav_n_c_k_t_a_t_i_(ArrayList<String> params) {
		HashMap<String,Object> element = new HashMap<String, Object>();
		element.put("n", params.get(1));
		element.put("itm", params.get(0));
		addElementToFavorites(element,params.get(2),params.get(3),params.get(4),params.get(5).equals("1"),params.get(6).equals("1"),params.get(7).equals("1"));
	}

	//Service methods for decrementing and removing items
	@SuppressWarnings("unchecked")
	public void decrementFavsWithItm_key_withValue(String itm, String key, float value ) {
		UtilitiesClass.DebugLog("Decrementing items with itm:" + itm + " key:" + key + " value:"+value);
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
				ArrayList<HashMap<String, Object>> temp = new ArrayList<HashMap<String,Object>>();
				temp.addAll(favs);
				for(HashMap<String, Object> fv : temp) {
					if(fv.get("itm").equals(itm) && fv.get("appc_favs_key").equals(key)) {
						if(fv.get("qt") != null) {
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
		String categoryName = "appc_favs" + params.get(2);
		ArrayList<HashMap<String, Object>> favs = new ArrayList<HashMap<String,Object>>(); 
		try {
			favs = (ArrayList<HashMap<String, Object>>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString(categoryName, ObjectSerializer.serialize(new ArrayList<HashMap<String, Object>>())));
		} 
		catch (IOException e) {}	
		ArrayList<HashMap<String, Object>> temp = new ArrayList<HashMap<String,Object>>();
		temp.addAll(favs);
		for(HashMap<String, Object> fv : temp) {
			if(((fv.get("itm").equals(params.get(0)) || params.get(0).equals("any"))) && ((fv.get("appc_favs_key").equals(params.get(1)) || params.get(1).equals("any")))) {
				favs.remove(fv); // Remove it from the favorite list

				//Decrementing if needed... find the item (we got a new version)
				if(!params.get(3).equals("")) {
					float qt = 0;
					try {
						qt = getVarValueFloat(fv, fv, "qt", 0);
					}
					catch(Exception e) {}
					decrementFavsWithItm_key_withValue(fv.get("itm").toString(), params.get(3), qt);
				}
			}
		}

		try {
			GlobalSettings.sharedPreferences.edit().putString(categoryName, ObjectSerializer.serialize(favs)).commit();
		} 
		catch (IOException e) { } 
	}

	public void rfav_c_(ArrayList<String> params) {
		rfav_k_c_dk_(new ArrayList<String>(Arrays.asList(params.get(0), "any", params.get(1),"")));
	}

	public void rfavk_c_(ArrayList<String> params) {
		rfav_k_c_dk_(new ArrayList<String>(Arrays.asList("any", params.get(0), params.get(1),""))); 
	}

	public void rfav_(ArrayList<String> params) {
		rfav_k_c_dk_(new ArrayList<String>(Arrays.asList(params.get(0), "any", "","")));
	}

	public void rfavc_(ArrayList<String> params) {
		rfav_k_c_dk_(new ArrayList<String>(Arrays.asList("any", "any", params.get(0),"")));
	}

	/**
	 * Sends the favorites of the given categories to a navigator request.
	 * @param params The first is the resource path to go to, the others are the categories
	 */
	@SuppressWarnings("unchecked")
	public void sendfav_(ArrayList<String> params) {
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
}
