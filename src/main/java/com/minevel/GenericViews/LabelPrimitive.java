/*
 * Builds a labelled tile from an element dictionary: a full-size background ImageView, with a
 * LabelTextView layered above it, on the same reference-unit grid. The caller constructs it and
 * then calls initialize. initialize sets up taps and the favorites-based toggled state, reads the
 * auto-width and auto-height flags, then calls replaceImage. replaceImage styles the text and
 * sizes it from the controller's frame. When a size is automatic, it reports the measured size
 * back into the element and to the controller through widgetSizeChanged. Layout and the image
 * request are posted to the image view's queue, so they run after the text parameters are applied.
 */
package com.minevel.GenericViews;

import android.util.TypedValue;
import android.view.Gravity;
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
import com.minevel.Views.LabelTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class LabelPrimitive extends RelativeLayout
{
	public ImageView imageView;
	public LabelTextView textView;
	/**
	 * Stored in reference units, not pixels, and the auto-size callback rewrites them.
	 */
	int x, y, width, height;
	float alpha = 1f;
	
	/**
	 * Selects "aa", "ai" and "an" instead of "a", "i" and "n".
	 */
	boolean toggled = false;
	public HashMap<String, Object> element;
	public String avi;
	public WidgetViewController wvc;
	
	public LabelPrimitive(HashMap<String, Object> baseElement, String baseIdentifier, WidgetViewController wvcSource) {
		super(wvcSource.parentActivity);
		
		element = baseElement;
		avi = baseIdentifier;
		wvc = wvcSource;
	}
	
	/**
	 * Read from "aw" and "ah" being "yes". They must be set before replaceImage runs because they
	 * choose the text sizing mode.
	 */
	boolean aw = false, ah = false;
	/**
	 * Read from "lnp", "rnp", "tnp" and "bnp". They are applied directly as text margins and are
	 * also added to the measured size in reference units.
	 */
	int leftPadding, rightPadding, topPadding, bottomPadding;
	
	public void initialize() {
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setBackgroundColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(element, element, "bc", "transparent")));
		
		imageView = new ImageView(wvc.parentActivity);
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		addView(imageView);

		if (GenericViewController.getVarValueString(element, element, "bc", null) != null)
			imageView.setBackgroundColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(element, element, "bc", null)));
		// The tap handling matches ImagePrimitive: it is installed only when "a" resolves, and it
		// runs the alternative action while toggled. It flips the state after every tap.
		if (GenericViewController.getVarValueString(element, element, "a", null) != null) {
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (toggled && element.get("aa") != null) {
			            ActionManager.Action touchAction = new ActionManager().alternativeActionFromDictionaryWithPrefix(element, "a");
						new ActionManager().performAction(touchAction, wvc);
					} else if (element.get("a") != null) {
			            ActionManager.Action touchAction = new ActionManager().actionFromDictionary(element);
						new ActionManager().performAction(touchAction, wvc);
		            }
					toggle();
		        }
		    });
		}

		//selected using favorite category
		if (element.get("afavcat") != null) {
			// Sets toggled when a stored favorite has a matching "itm" and a matching or missing
			// "appc_favs_key". An absent key reads as an empty list.
			String keyName = "appc_favs" + GenericViewController.getString(element, "afavcat");
            
	        ArrayList<HashMap<String, Object>> myList;
	        try {
				myList = (ArrayList<HashMap<String, Object>>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString(keyName, ObjectSerializer.serialize(new ArrayList<HashMap<String, Object>>())));
	            
		        for (HashMap<String, Object> h: myList)
		  	       	if (GenericViewController.getVarValueString(h, h, "itm", "").equals(GenericViewController.getVarValueString(element, element, "afavitm", "")))
		  	       		if (GenericViewController.getVarValueString(h, h, "appc_favs_key", "").equals(GenericViewController.getVarValueString(element, element, "afavkey", "")) || h.get("appc_favs_key") == null)
		  	       			toggled = true;
			} catch (IOException e) {
				myList = new ArrayList<HashMap<String, Object>>();
			}
		}
		
		// Added after the image view, so the text draws above the background.
		textView = new LabelTextView(wvc.parentActivity);
		addView(textView);
		
		aw = GenericViewController.getVarValueString(element, element, "aw", "no").equals("yes");
		ah = GenericViewController.getVarValueString(element, element, "ah", "no").equals("yes");
		
		// The text view and the flags must exist by this point, because replaceImage uses both.
		replaceImage();
	}
	
	public void relayoutLabelPrimitive() {
		this.post(new Runnable() {
			public void run() {
				LayoutParams itemParams;

				if (wvc.scaleVertically) {
					// Same scaling as ImagePrimitive. Example on a portrait tablet with a
					// 1536-pixel-wide display: x = 100 gives a left margin of 100*1536/768 = 200
					// px.
					itemParams = new LayoutParams(Math.round(width * wvc.parentActivity.display.getWidth() / (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 1024 : 480) : (GlobalSettings.deviceIsTablet ? 768 : 320))), Math.round(height * wvc.parentActivity.display.getHeight() / (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 768 : 320) : (GlobalSettings.deviceIsTablet ? 1024 : 480))));
					itemParams.leftMargin = Math.round(x * wvc.parentActivity.display.getWidth() / (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 1024 : 480) : (GlobalSettings.deviceIsTablet ? 768 : 320)));
					itemParams.topMargin = Math.round(y * wvc.parentActivity.display.getHeight() / (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 768 : 320) : (GlobalSettings.deviceIsTablet ? 1024 : 480)));
				} else {
					itemParams = new LayoutParams(Math.round(width * wvc.parentActivity.display.getWidth() / (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 1024 : 480) : (GlobalSettings.deviceIsTablet ? 768 : 320))), Math.round(height * wvc.parentActivity.display.getWidth() / (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 1024 : 480) : (GlobalSettings.deviceIsTablet ? 768 : 320))));
					itemParams.leftMargin = Math.round(x * wvc.parentActivity.display.getWidth() / (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 1024 : 480) : (GlobalSettings.deviceIsTablet ? 768 : 320)));
					itemParams.topMargin = Math.round(y * wvc.parentActivity.display.getWidth() / (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 1024 : 480) : (GlobalSettings.deviceIsTablet ? 768 : 320)));
				}
				
				setLayoutParams(itemParams);
				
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
		else
			imageUrl = GenericViewController.getVarValueString(element, element, "i", null);
		
		// The controller's frame decides whether anything is drawn.
		WidgetViewController.FrameElement f = wvc.getFrameForElement(element);

		// When the frame has zero width and zero height, nothing is drawn: no text, no layout and
		// no image request.
		if (f.width != 0 || f.height != 0) {
			// Converts the frame width to pixels. Example on a portrait phone with a
			// 640-pixel-wide display: 160 becomes 320.
			f.width = Math.round(f.width * wvc.parentActivity.display.getWidth() / (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 1024 : 480) : (GlobalSettings.deviceIsTablet ? 768 : 320)));
			f.height = Math.round(height * wvc.parentActivity.display.getHeight() / (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 768 : 320) : (GlobalSettings.deviceIsTablet ? 1024 : 480)));
			
			String nString = "";
			//selected
			if (toggled && element.get("an") != null)
				nString = GenericViewController.getString(element, "an");
			else
				nString = GenericViewController.getVarValueString(element, element, "n", "");

			textView.setText(nString);
			
			// Lines are limited only when "nl" is nonzero.
			if (GenericViewController.getVarValueInteger(element, element, "nl", 0) != 0)
				textView.setMaxLines(GenericViewController.getInteger(element, "nl"));
			
			textView.setTypeface(UtilitiesClass.fontNamed(wvc.parentActivity, GenericViewController.getVarValueString(element, element, "nf", "default")));
			// The text size is in scaled pixels and defaults to 13.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, GenericViewController.getVarValueInteger(element, element, "ns", 13));
			textView.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(element, element, "nc", "000000")));
			// Horizontal alignment comes from "na", and the text is always centered vertically.
			textView.setGravity(UtilitiesClass.getTextAlignment(GenericViewController.getVarValueString(element, element, "na", "l")) | Gravity.CENTER_VERTICAL);
			
			leftPadding = GenericViewController.getVarValueInteger(element, element, "lnp", 0);
	        rightPadding = GenericViewController.getVarValueInteger(element, element, "rnp", 0);
	        topPadding = GenericViewController.getVarValueInteger(element, element, "tnp", 0);
	        bottomPadding = GenericViewController.getVarValueInteger(element, element, "bnp", 0);

            LayoutParams textViewParms = null;
			
			// With no auto flags, the text uses the fixed pixel frame. Both flags wrap both axes.
			// Auto-width alone wraps the width at a fixed height and forces a single line.
			// Auto-height alone wraps the height at a fixed width.
			if (!aw && !ah) // static dimensions
				textViewParms = new LayoutParams(f.width, f.height);
			else { // WRAP_CONTENT
				if (aw && ah)
					textViewParms = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// Single line of text
				else if (aw) {
					textViewParms = new LayoutParams(LayoutParams.WRAP_CONTENT, f.height);
                    textView.setSingleLine(true);
				}
                else if (ah)
					textViewParms = new LayoutParams(f.width, LayoutParams.WRAP_CONTENT);
				//Set height & width on text calculation
			    textView.setOnDimensions(new LabelTextView.onDimensions(){
			    	@Override
			    	public void onDimensionsChanged(int w, int h) {
			    		if (aw) {
			    			// Example on a portrait phone with a 640-pixel-wide display: a
			    			// measured w of 200 gives 200*320/640 = 100. getIntegerRatio(4) and
			    			// both horizontal paddings are then added.
			    			width = Math.round(w * (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 1024 : 480) : (GlobalSettings.deviceIsTablet ? 768 : 320)) / wvc.parentActivity.display.getWidth()) + GenericViewController.getIntegerRatio(4) + leftPadding + rightPadding;
			    			element.put("w", width);
			    			wvc.widgetSizeChanged(LabelPrimitive.this);
			    		}
			    		if (ah) {
			    			height = Math.round(h * (GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 768 : 320) : (GlobalSettings.deviceIsTablet ? 1024 : 480)) / wvc.parentActivity.display.getHeight()) + GenericViewController.getIntegerRatio(4) + topPadding + bottomPadding;
			    			// Writing "w" and "h" into the element lets the controller read the
			    			// new size. With both flags set, widgetSizeChanged runs once for each
			    			// axis.
			    			element.put("h", height);
			    			wvc.widgetSizeChanged(LabelPrimitive.this);
			    		}
					}
			    });
			}
			
			// Every branch above assigns the params, so they are not null here.
			textViewParms.setMargins(leftPadding, topPadding, rightPadding, bottomPadding);
			textView.setLayoutParams(textViewParms);
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			// A final copy is needed for the anonymous Runnable to read the URL.
			final String imageUrl2 = imageUrl;
			// Deferred so that relayout and the image request run after the text layout params
			// above are in place.
			imageView.post(new Runnable() {
				public void run() {
					relayoutLabelPrimitive();

					if (imageUrl2 != null) {
						ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest();
						imgreq.width = width;
						imgreq.height = height;
						imgreq.url = imageUrl2;
						// Marks the request as coming from a label tile.
						imgreq.labelPrimitive = true;
						imgreq.backgroundLayout = LabelPrimitive.this;
						imgreq.imageView = imageView;
						
						// Both caps must be nonzero to be used; otherwise "icm" supplies the
						// content mode.
						if (GenericViewController.getVarValueInteger(element, element, "ilc", 0) != 0 && GenericViewController.getVarValueInteger(element, element, "itc", 0) != 0) {
							// use the element's left and top caps
							imgreq.leftCap = GenericViewController.getVarValueInteger(element, element, "ilc", 0);
							imgreq.topCap = GenericViewController.getVarValueInteger(element, element, "itc", 0);
						} else
							imgreq.contentMode = GenericViewController.getVarValueString(element, element, "icm", "aft");
						
						GlobalSettings.imageManager.getImage(wvc.parentActivity, imgreq, wvc.imageAsync);
					}
				}
			});
		}
	}
	
	/**
	 * Returned in reference units, and it can change after the text measures itself.
	 */
	public int contentHeight() {
		return height;
	}
	
	public void toggle() {
		toggled = !toggled;
		// Also rebuilds when "an" exists, because the label text depends on the toggled state even
		// without alternate images.
		if ((element.get("i") != null && element.get("ai") != null) || element.get("an") != null)
			replaceImage();
	}
}
