/*
 * Builds a tappable image tile from an element dictionary and places it on a reference-sized grid
 * scaled to the real display. The caller constructs it and then calls initialize. initialize adds
 * a full-size ImageView, installs the tap handler and checks the stored favorites to set the
 * starting toggled state, then requests the image. Each tap runs the element's action or its
 * alternative action and then flips toggled. When the element defines both a default and a
 * selected image, a tap also re-requests the image. Layout is posted, so it uses the x, y, width
 * and height values held when the posted runnable runs.
 */
package com.minevel.GenericViews;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.ObjectSerializer;
import com.minevel.Utilities.UtilitiesClass;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ImagePrimitive extends RelativeLayout
{
	/**
	 * Position and size are in reference units, not pixels: 320x480 on phones and 768x1024 on
	 * tablets, with the axes swapped in landscape. relayoutImagePrimitive scales them to pixels.
	 */
	int x, y, width, height;
	float alpha = 1f;
	
	/**
	 * True means the "selected" state: the tap runs the alternative action and replaceImage picks
	 * "ai" instead of "i".
	 */
	boolean toggled = false;
	public ImageView imageView;
	public HashMap<String, Object> element;
	public String avi;
	public WidgetViewController wvc;
	
	public ImagePrimitive(HashMap<String, Object> baseElement, String baseIdentifier, WidgetViewController wvcSource) {
		super(wvcSource.parentActivity);
		
		element = baseElement;
		avi = baseIdentifier;
		wvc = wvcSource;
	}

	public void initialize() {
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Without a "bc" value the tile stays transparent.
		setBackgroundColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(element, element, "bc", "transparent")));
		
		imageView = new ImageView(wvc.parentActivity);
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(imageView);
		// This only queues the layout pass, so the coordinates may still be set before it runs.
		relayoutImagePrimitive();
		
		if (GenericViewController.getVarValueString(element, element, "bc", null) != null)
			imageView.setBackgroundColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(element, element, "bc", null)));

		// No listener is attached unless "a" resolves, so an element with only "aa" never reacts
		// to taps.
		if (GenericViewController.getVarValueString(element, element, "a", null) != null) {
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The alternative action is used only while toggled; otherwise the plain
					// action is used, or nothing when "a" is absent from the raw map.
					if (toggled && element.get("aa") != null) {
						ActionManager.Action touchAction = new ActionManager().alternativeActionFromDictionaryWithPrefix(element, "a");
						new ActionManager().performAction(touchAction, wvc);
					} else if (element.get("a") != null) {
						ActionManager.Action touchAction = new ActionManager().actionFromDictionary(element);
						new ActionManager().performAction(touchAction, wvc);
		            }
					// The state flips after every tap, including taps where no action ran.
					toggle();
		        }
		    });
		}

		//selected using favorite category
		if (element.get("afavcat") != null) {
			// Favorites for each category are stored under their own preferences key, made from
			// the fixed prefix plus the "afavcat" value.
			String keyName = "appc_favs" + GenericViewController.getString(element, "afavcat");
            
	        ArrayList<HashMap<String, Object>> myList;
	        try {
				// When the key is absent, the default is a serialized empty list, so the loop
				// below does nothing and toggled stays false.
				myList = (ArrayList<HashMap<String, Object>>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString(keyName, ObjectSerializer.serialize(new ArrayList<HashMap<String, Object>>())));
	            
		        // An entry marks the tile selected when its "itm" equals "afavitm" and its
		        // "appc_favs_key" either equals "afavkey" or is missing.
		        for (HashMap<String, Object> h: myList)
		  	       	if (GenericViewController.getVarValueString(h, h, "itm", "").equals(GenericViewController.getVarValueString(element, element, "afavitm", "")))
		  	       		if (GenericViewController.getVarValueString(h, h, "appc_favs_key", "").equals(GenericViewController.getVarValueString(element, element, "afavkey", "")) || h.get("appc_favs_key") == null)
		  	       			toggled = true;
			} catch (IOException e) {
				myList = new ArrayList<HashMap<String, Object>>();
			}
		}
		
		// This must run after the favorites check so that a favorited tile loads its selected
		// image at once.
		replaceImage();
	}
	
	public void relayoutImagePrimitive() {
		this.post(new Runnable() {
			public void run() {
				LayoutParams itemParams;

				if (wvc.scaleVertically) {
					// Width and left margin are scaled by display width, while height and top
					// margin are scaled by display height. Example on a portrait phone with a
					// 640-pixel-wide display: a width of 100 becomes 100*640/320 = 200 px. The
					// division is done on ints, so fractions are dropped before Math.round.
					itemParams = new LayoutParams(Math.round(width * wvc.parentActivity.display.getWidth() / (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 1024 : 480) : (GlobalSettings.deviceIsTablet ? 768 : 320))), Math.round(height * wvc.parentActivity.display.getHeight() / (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 768 : 320) : (GlobalSettings.deviceIsTablet ? 1024 : 480))));
					itemParams.leftMargin = Math.round(x * wvc.parentActivity.display.getWidth() / (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 1024 : 480) : (GlobalSettings.deviceIsTablet ? 768 : 320)));
					itemParams.topMargin = Math.round(y * wvc.parentActivity.display.getHeight() / (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 768 : 320) : (GlobalSettings.deviceIsTablet ? 1024 : 480)));
				} else {
					// Without vertical scaling, every value uses the width ratio, which keeps the
					// aspect ratio.
					itemParams = new LayoutParams(Math.round(width * wvc.parentActivity.display.getWidth() / (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 1024 : 480) : (GlobalSettings.deviceIsTablet ? 768 : 320))), Math.round(height * wvc.parentActivity.display.getWidth() / (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 1024 : 480) : (GlobalSettings.deviceIsTablet ? 768 : 320))));
					itemParams.leftMargin = Math.round(x * wvc.parentActivity.display.getWidth() / (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 1024 : 480) : (GlobalSettings.deviceIsTablet ? 768 : 320)));
					itemParams.topMargin = Math.round(y * wvc.parentActivity.display.getWidth() / (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 1024 : 480) : (GlobalSettings.deviceIsTablet ? 768 : 320)));
				}
				
				setLayoutParams(itemParams);
				
				// A zero-length animation with fill-after applies the alpha at once and keeps it
				// afterwards.
				AlphaAnimation loadAlpha = new AlphaAnimation(0f, alpha);
				loadAlpha.setDuration(0);
				loadAlpha.setFillAfter(true);
				startAnimation(loadAlpha);
			}
		});
	}
	
	public void replaceImage() {
		String imageUrl = null;
		
		//selected
		if (toggled && element.get("ai") != null)
			imageUrl = GenericViewController.getString(element, "ai");
		else // default
			imageUrl = GenericViewController.getVarValueString(element, element, "i", null);
		
		// With no URL, no request is made and whatever the view already shows stays in place.
		if (imageUrl != null) {
			ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest();
			imgreq.width = width;
			imgreq.height = height;
			imgreq.url = imageUrl;
			imgreq.backgroundLayout = ImagePrimitive.this;
			imgreq.imageView = imageView;
			
			// Caps are used only when both are nonzero; otherwise the content mode from "icm"
			// applies.
			if (GenericViewController.getVarValueInteger(element, element, "ilc", 0) != 0 && GenericViewController.getVarValueInteger(element, element, "itc", 0) != 0) {
				// use the element's left and top caps
				imgreq.leftCap = GenericViewController.getVarValueInteger(element, element, "ilc", 0);
				imgreq.topCap = GenericViewController.getVarValueInteger(element, element, "itc", 0);
			} else
				imgreq.contentMode = GenericViewController.getVarValueString(element, element, "icm", "aft");
			
			// The request carries the reference-unit size, not pixels, and loads through the
			// controller's async handle.
			GlobalSettings.imageManager.getImage(wvc.parentActivity, imgreq, wvc.imageAsync);
		}
	}
	
	/**
	 * Returned in reference units.
	 */
	public int contentHeight() {
		return height;
	}
	
	public void toggle() {
		toggled = !toggled;
		// The image is swapped only when both the "i" and "ai" keys are present in the raw map.
		if (element.get("i") != null && element.get("ai") != null)
			replaceImage();
	}
}
