package com.minevel.GenericViews;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.UtilitiesClass;

import java.util.ArrayList;
import java.util.HashMap;

public class FavouritesViewController extends ListViewController {

	public FavouritesViewController(MainActivity act, Intent i) {
		super(act, i);
	}
	
	@Override
	public void configureChild(){

			// Without XML config a fresh map is made with a "Favorites" title and "lcst" set to
			// "favs"; otherwise the existing configs are kept.
			if (paramXml == null)
			{
				configs = new HashMap<String, Object>();
				configs.put("title", "Favorites");
				configs.put("lcst", "favs");
			}
			
			if (GlobalSettings.deviceIsTablet)
				replacePadSettings();
			
			// Set after the defaults and the tablet replacement, so these two values override
			// whatever the configs held.
			configs.put("roa", "yes");
			configs.put("ct", "0");
			
			// A null element list is treated as empty and so gets the placeholder.
			if (elements == null)
				elements = new ArrayList<HashMap<String,Object>>();
			
			// empty list: hide it and show a placeholder image with a message
			if (elements.size() == 0)
			{
				// INVISIBLE keeps the list's layout space while hiding it.
				childView.setVisibility(View.INVISIBLE);
				
				RelativeLayout background = new RelativeLayout(parentActivity);
				
				ImageView noFavsImg = new ImageView(parentActivity);
				noFavsImg.setId(R.id.ImageView);
				
				// The image is a square of 200 scaled by ratioForImages, e.g. a ratio of 1.5 gives
				// 300 by 300 pixels.
				RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams((int) (GlobalSettings.ratioForImages * 200.0F), (int) (GlobalSettings.ratioForImages * 200.0F));
				imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				
				noFavsImg.setLayoutParams(imgParams);
				// The filter keeps each channel and adds 0x66 to it, lightening the image.
				noFavsImg.setColorFilter(new LightingColorFilter(Color.WHITE, 0x666666));
				
				// ImageManager fetches the "favi" image (star.png by default) and places it into
				// noFavsImg inside the background layout.
				ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest();
				imgreq.url = getVarValueString(configs, configs, "favi", "star.png");
				imgreq.contentMode = "aft";
				imgreq.backgroundLayout = background;
				imgreq.backgroundColor = UtilitiesClass.getColorFromString( getVarValueString(configs, configs, "bc", "ffffff"));
				imgreq.imageView = noFavsImg;
				
				GlobalSettings.imageManager.getImageAndPlace(parentActivity, imgreq);
				
				TextView noFavsTxt = new TextView(parentActivity);
				
				RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				txtParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				// Placing the text below R.id.ImageView relies on the id set on the image above.
				txtParams.addRule(RelativeLayout.BELOW, R.id.ImageView);
				
				noFavsTxt.setLayoutParams(txtParams);
				
				noFavsTxt.setMaxLines(1);
				noFavsTxt.setTypeface(UtilitiesClass.fontNamed(parentActivity, getVarValueString(configs, configs, "favf", "default")));
				noFavsTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, getVarValueInteger(configs, configs, "favs", 13));
				noFavsTxt.setTextColor(UtilitiesClass.getColorFromString( getVarValueString(configs, configs, "favc", "666666")));
				noFavsTxt.setBackgroundColor(UtilitiesClass.getColorFromString( getVarValueString(configs, configs, "favbc", "FFFFFF00")));
				noFavsTxt.setText(getVarValueLocalizedString(configs, configs, "nofav", "No favourites yet"));
				
				background.addView(noFavsImg);
				background.addView(noFavsTxt);
				
				// With "nbtl" set to yes the placeholder covers the whole layout and the
				// navigation bar is brought back in front; otherwise it starts below the title
				// bar.
				if (getVarValueString(configs, configs, "nbtl", "no").equals("yes"))
				{
					RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
					background.setLayoutParams(backgroundParams);
					
					mainLayout.addView(background);
					navigationBarLayout.bringToFront();
				}
				
				else
				{
					RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
					backgroundParams.addRule(RelativeLayout.BELOW, R.id.myTitleBarLayout);
					background.setLayoutParams(backgroundParams);
					mainLayout.addView(background);
				}
			}
		
		// Runs in both cases, so the list itself is still configured even when it is empty.
		super.configureChild();
	}
	
	@Override
	public void refreshElements(){
		
		// onIdleScroll runs on the UI thread 2000 ms after each refresh request.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.onIdleScroll();
			}
			
		}, 2000);
	}
}
