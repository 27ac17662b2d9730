/*
 * Lays out a screen from a list of element maps, placing each one as a nested view controller, an
 * image or a label inside one RelativeLayout held by a vertical or horizontal scroll widget.
 * initializeChild builds the containers, configureChild turns each element's position keys into
 * pixels and calls addWidget for each element, and relayout copies frames back onto the children
 * whenever geometry changes. The views list and the inherited elements list are matched by index,
 * so every step from a view to its element map goes through views.indexOf. Command methods ending
 * in an underscore edit element maps and then call relayout, while push, pop, poptr and replace
 * change the view shown in one slot using a per-slot back stack.
 */
package com.minevel.GenericViews;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.HorizontalScrollViewWidget;
import com.minevel.Views.ScrollViewWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class WidgetViewController extends GenericViewController{

	/**
	 * Pixel rectangle resolved from an element map; the owning controller reads its
	 * package-private fields directly.
	 */
	public static class FrameElement {
		int x;
		int y;
		int width;
		int height;
		
		public FrameElement(int _x,int _y,int _width,int _height) {
			x = _x;
			y = _y;
			width = _width;
			height = _height;
		}
	}
	
	/**
	 * Holds every child view and is wrapped by the scroll widget from initializeChild; percentages
	 * are resolved against its current width and height.
	 */
	public RelativeLayout bucket;
	/**
	 * Current top view of each slot, in the same order as elements, so index i in one list names
	 * the same slot in the other.
	 */
	ArrayList<ViewGroup> views;
	/**
	 * One stack per slot: entry 0 is the view that addWidget created, and the last entry is the
	 * one currently in bucket and views.
	 */
	ArrayList<ArrayList<ViewGroup>> backstackViews;
	/**
	 * For each element index, the indices of elements whose y is placed under that element's
	 * bottom; addWidget fills it and repositionWidgetsForParentAtIndex reads it.
	 */
	ArrayList<ArrayList<Integer>> dependencies;
	
	public ScrollViewWidget scrollView = null;
	public HorizontalScrollViewWidget hScrollView = null;
	
	/**
	 * When true, getSize and getAlphaForElement first try keys with an extra "o" in front, such as
	 * "ox" or "opadlalpha".
	 */
	boolean initialPlace = false;
	boolean nav = false;
	
	/**
	 * Counter behind the "w"+n widgetID written into each element that produced a view; it counts
	 * views added, not element positions.
	 */
	int childNo = 0;
	
	boolean scaleVertically = true;
	public boolean pagination = false;
	
	public WidgetViewController(MainActivity parentActivity,Intent _intent) {
		super(parentActivity,_intent);

	}
	
	/**
	 * Detaches every child from this controller and from GlobalSettings.activeViews, then empties
	 * and nulls the lists and containers. Methods that touch views, bucket or dependencies meet
	 * null until initializeChild runs again.
	 */
	public void removeViews() {
		if (views != null && views.size() > 0) {
			for (ViewGroup oneView : views) {
				// A nested controller is unlinked from this parent and dropped from the active
				// list by its avi; primitives are only removed from bucket.
				if (oneView instanceof GenericViewController) {
					((GenericViewController)oneView).widgetParent = null;
					GlobalSettings.activeViews.remove(((GenericViewController)oneView).avi);
				}
				
				bucket.removeView(oneView);
			}
			
			views.clear();
			views = null;
		}
		
		if (dependencies != null) {
			dependencies.clear();
			dependencies = null;
		}
		
		if (bucket != null) {
			bucket.removeAllViews();
			bucket = null;
		}
		
		if (scrollView != null) {
			scrollView.removeAllViews();
			scrollView = null;
		}
		
		if (hScrollView != null) {
			hScrollView.removeAllViews();
			hScrollView = null;
		}
	}
	
	/**
	 * Resolves one size key to whole pixels. The value may be a number or a percentage of
	 * containerSize, and a missing or blank value counts as 0. Example: "25%" against a container
	 * 480 wide gives 0.25*480 = 120, and "12.6" gives 13. A value that isn't numeric makes
	 * Float.parseFloat throw NumberFormatException.
	 */
	public int getSize(String queryString,HashMap<String,Object> hash,float containerSize,boolean relativeToWidth) {
		String baseResult = null;
		
		// During initial placement the "o" variant wins if it is present; when it is absent, the
		// plain key is read with "0" as the fallback.
		if (initialPlace) {
			baseResult = getVarValueString(hash, hash, "o"+queryString, null);
		}
		
		if (baseResult == null) {
			baseResult = getVarValueString(hash, hash, queryString, "0");
		}
	
		if (baseResult.trim().length() == 0) {
			baseResult = "0";
		}
			
		// The percent sign is stripped, and the remaining number is taken as a fraction of the
		// container and rounded.
		if (baseResult.contains("%")) {
			float calc = Float.parseFloat(baseResult.replace("%",""))/100.0f;
			calc *= containerSize;
			baseResult = ""+Math.round(calc);
		} else {
			baseResult = ""+Math.round(Float.parseFloat(baseResult));
		}
		
		// The rounded text is parsed once more, so the method hands back an int even though the
		// intermediate step is a string.
		return Math.round(Float.parseFloat(baseResult));
	}
	
	/**
	 * Builds the frame from keys chosen by device class and orientation: no prefix for phone
	 * portrait, "l" for phone landscape, "pad" for tablet portrait and "padl" for tablet
	 * landscape, giving keys such as "padlx" and "padlh". x and w are measured against bucket's
	 * width and y and h against its height; until bucket has been laid out those sizes are 0, so
	 * percentages come out as 0.
	 */
	public FrameElement getFrameForElement(HashMap<String,Object> hash) {
		String pref = "";
		
		if (GlobalSettings.deviceIsTablet == true) {
			pref = "pad";
		}
		
		if (GlobalSettings.currentOrientationIsLandscape == true) {
			pref += "l";
		}
		
		return new FrameElement(getSize(pref+"x",hash,bucket.getWidth(),true),
				getSize(pref+"y",hash,bucket.getHeight(),false),
				getSize(pref+"w",hash,bucket.getWidth(),true),
				getSize(pref+"h",hash,bucket.getHeight(),false));
	}
	
	/**
	 * Alpha comes from the same prefixed keys and falls back to 1.0 when no key is set. Only the
	 * presence of a key is checked, so a non-numeric value throws when it is parsed.
	 */
	public float getAlphaForElement(HashMap<String,Object> hash) {
		String pref = "";
		
		if (GlobalSettings.deviceIsTablet == true) {
			pref = "pad";
		}
		
		if (GlobalSettings.currentOrientationIsLandscape == true) {
			pref += "l";
		}
		
		if (initialPlace == true && hash.get("o"+pref+"alpha") != null) {
			return Float.parseFloat(getString(hash, "o"+pref+"alpha"));
		} else if (hash.get(pref+"alpha") != null) {
			return Float.parseFloat(getString(hash, pref+"alpha"));
		} else {
			return 1.0f;
		}
	}
	
	/**
	 * Reports the laid-out height of the inherited background layout; a parent widget's
	 * widgetSizeChanged reads this to size this widget's slot.
	 */
	@Override
	public int contentHeight() {
		return backgroundLayout.getHeight();
	}
	
	@Override
	public View initializeChild() {
		views = new ArrayList<ViewGroup>();
		backstackViews = new ArrayList<ArrayList<ViewGroup>>();
		bucket = new RelativeLayout(parentActivity);
		
		bucket.setId(R.id.widgetID);
		
		dependencies = new ArrayList<ArrayList<Integer>>();
		
		nav = getVarValueString(configs,configs,"nav","no").equals("yes");
		scaleVertically = getVarValueString(configs,configs,"sv","yes").equals("yes");;
		
		// "scrolld" defaults to "y", so scrolling is vertical unless the config holds some other
		// value.
		if (getVarValueString(configs, configs, "scrolld", "y").equals("y")) {
			scrollView = new ScrollViewWidget(parentActivity,widgetParent);
			scrollView.addView(bucket);
			return scrollView;
		}
		else {
			// Horizontal scrolling takes this widget's height, or the display width while height
			// is still 0, plus the paging flag read from "pg".
			hScrollView = new HorizontalScrollViewWidget(
					parentActivity,
					widgetParent,
					height != 0 ? height : parentActivity.display.getWidth(),
					getVarValueString(configs, configs, "pg", "no").equals("yes"));
			hScrollView.addView(bucket);
			return hScrollView;
		}
	}
	

	/**
	 * Drops a slot's view and back stack by avi. The avi must match a current view; otherwise
	 * indexOf gives -1 and remove throws IndexOutOfBoundsException.
	 */
	public void removeWidget(String aviParameter) {
		int pos = views.indexOf(getViewForId(aviParameter));
		backstackViews.remove(pos);
		views.remove(pos);
	}

	/**
	 * Finds the element whose "ahid" equals the given value. When nothing matches it returns 0, so
	 * callers act on the first slot instead of failing.
	 */
	public int indexOfWidgetForAvi(String aviParameter) {
		
		for (HashMap<String,Object> oneElement : elements) {
			if (getVarValueString(oneElement, oneElement, "ahid", "").equals(aviParameter)) {
				return elements.indexOf(oneElement);
			}
		}
		
		return 0;
	}
	
	/**
	 * Turns one element map into a view and adds it to bucket, to views and to a new one-entry
	 * back stack. It also records the element's "ahy" dependency and grows this widget's width and
	 * height to cover the view. A nested controller is chosen when both "vt" and "px" are set,
	 * ahead of "type"; otherwise "type" must be "image" or "label", and any other element adds
	 * nothing.
	 */
	public void addWidget(HashMap<String,Object> element) {
		
		ViewGroup theView = null;
		FrameElement theRect = null;
		
		if (element.get("vt") != null && element.get("px") != null) {
			
			theRect = getFrameForElement(element);
			
			// The controller class comes from "vt", and its parameter XML travels in the Intent
			// extra "paramXml".
			GenericViewController controller = UtilitiesClass.getViewControllerOfType
					(parentActivity, 
					getString(element, "vt"), 
					new Intent().putExtra("paramXml", getString(element, "px")));
			
			if (getVarValueString(element, element, "nav","no").equals("no")) {
				controller.ignoreNavigationConfigs = true;
			}
			
			controller.widgetParent = this;
			
			// "data" gives the child a request map of its own; "master" instead hands it this
			// controller's own map object, so parent and child share one instance.
			if (element.get("data") != null) {
				controller.attachedRequestData = new HashMap<String, Object>();
				controller.attachedRequestData.put("data",getString(element, "data"));
			} else if (getVarValueString(element,element,"master","no").equals("yes")) {
				controller.attachedRequestData = attachedRequestData;
			}
			
			if (getVarValueString(element,element,"loc","no").equals("yes")) {
				controller.locationRequestData = true;
			}
			
			String loca = getVarValueString(element, element, "loca", null);
			if (loca != null) {
				controller.locationRequestAccuracy = UtilitiesClass.getAccuracy(loca);
			}
						
			// Geometry and alpha must be in place before initialize(); if they were set after the
			// call, initialize would run with the fields' previous values.
			controller.x = theRect.x;
			controller.y = theRect.y;
			controller.width = theRect.width;
			controller.height = theRect.height;
			controller.alpha = getAlphaForElement(element);
			controller.initialize();
			
			theView = controller;
			
		} else if (getVarValueString(element,element,"type","empty").equals("image")) {
			theRect = getFrameForElement(element);
			ImagePrimitive primitive = new ImagePrimitive(element,getVarValueString(element, element, "avi", ""),this);
			primitive.x = theRect.x;
			primitive.y = theRect.y;
			primitive.width = theRect.width;
			primitive.height = theRect.height;
			primitive.alpha = getAlphaForElement(element);
			primitive.initialize();

			theView = primitive;
		} else if (getVarValueString(element,element,"type","empty").equals("label")) {
			theRect = getFrameForElement(element);
			LabelPrimitive primitive = new LabelPrimitive(element,getVarValueString(element, element, "avi", ""),this);
			primitive.x = theRect.x;
			primitive.y = theRect.y;
			primitive.width = theRect.width;
			primitive.height = theRect.height;
			primitive.alpha = getAlphaForElement(element);
			primitive.initialize();

			theView = primitive;
		}
		
		if (theView != null) {
			// With "ahy" set, this element follows the bottom of another one: the element whose
			// "ahid" equals "ahyrel", or else the element just before it. Example: element 3 with
			// no "ahyrel" adds 3 to dependencies.get(2). The first element with no "ahyrel" has
			// nothing above it and is skipped. dependencies must already hold one list per
			// element, which configureChild sets up.
			if (getVarValueString(element, element, "ahy", "no").equals("yes")) {
				int pos = elements.indexOf(element);
				if (pos > 0 || element.get("ahyrel") != null) {
					if (element.get("ahyrel") != null) {
						pos = indexOfWidgetForAvi(getString(element, "ahyrel"));
					} else {
						pos--;
					}
					dependencies.get(pos).add(elements.indexOf(element));
				}
			}
			
			// Width and height only grow: x=10 with w=100 raises a width of 80 to 110, and a
			// smaller right edge leaves it alone.
			if (theRect.x+theRect.width > width) {
				width = theRect.x+theRect.width;
			}
			
			if (theRect.y+theRect.height > height) {
				height = theRect.y+theRect.height;
			}
			
			// The resolved frame is stored under unprefixed keys; push, replace and
			// widgetSizeChanged later read "x", "y", "w" and "h" from here.
			element.put("x", theRect.x);
			element.put("y", theRect.y);
			element.put("w", theRect.width);
			element.put("h", theRect.height);
			
			element.put("widgetID", "w"+childNo);
			
			bucket.addView(theView);
			views.add(theView);
			ArrayList<ViewGroup> stackArray = new ArrayList<ViewGroup>();
			stackArray.add(theView);
			backstackViews.add(stackArray);
			
			childNo++;
		}
		
	}
	
	@Override
	public void configureChild() {
		
		bucket.removeAllViews();
		views.clear();
		
		backstackViews.clear();
		
		dependencies.clear();
		
		if (elements != null && elements.size() > 0) {
			
			String pref = "";
			
			if (GlobalSettings.deviceIsTablet == true) {
				pref = "pad";
			}
			
			if (GlobalSettings.currentOrientationIsLandscape == true) {
				pref += "l";
			}
			
			for (HashMap<String,Object> oneWidget : elements) {
				// The pixel values overwrite the prefixed keys, so a percentage is turned into
				// pixels once, against the size bucket has at this moment.
				oneWidget.put(pref+"x", getSize(pref+"x",oneWidget,bucket.getWidth(),true));
				oneWidget.put(pref+"y", getSize(pref+"y",oneWidget,bucket.getHeight(),false));
				oneWidget.put(pref+"w", getSize(pref+"w",oneWidget,bucket.getWidth(),true));
				oneWidget.put(pref+"h", getSize(pref+"h",oneWidget,bucket.getHeight(),false));
			}

			// These lists must exist before any addWidget call, because an element may register
			// under an earlier or a later element.
			for (int i=0;i<elements.size();i++) {
				dependencies.add(new ArrayList<Integer>());
			}
			
			for (HashMap<String,Object> oneElement : elements) {
				addWidget(oneElement);
			}
		}

		// Posted to bucket, so relayout runs later on the UI thread, when bucket may have a real
		// size, rather than inside this call.
		bucket.post(new Runnable() {
			
			@Override
			public void run() {
				relayout();
			}
		});
	}
	
	/**
	 * Called by a child when its content height changes. For an element with "ah" set, it stores
	 * the child's content height plus "ahe" as the element's height for both orientations. It
	 * grows this widget when the child's bottom passes its height, moves dependent elements down
	 * and relays everything. An Integer.MAX_VALUE result from contentHeight is treated as no
	 * usable height and changes nothing.
	 */
	public void widgetSizeChanged(ViewGroup view) {
		
		if (views.indexOf(view) != -1) {
			HashMap<String,Object> myElement = elements.get(views.indexOf(view));	
			
			int childHeight = 0;
			
			if (view instanceof GenericViewController) {
				childHeight = ((GenericViewController)view).contentHeight();
			} else if (view instanceof LabelPrimitive) {
				childHeight = ((LabelPrimitive)view).contentHeight();
			}
			
			if (getVarValueString(myElement, myElement, "ah", "no").equals("yes")) {
				if (childHeight != Integer.MAX_VALUE) {
					childHeight += getVarValueInteger(myElement, myElement, "ahe", 0);	
					int tempHeight = getVarValueInteger(myElement, myElement, "y", 0)+childHeight;
					
					
					if (GlobalSettings.deviceIsTablet) {
						myElement.put("padh", childHeight);
						myElement.put("padlh", childHeight);
					} else {
						myElement.put("h", childHeight);
						myElement.put("lh", childHeight);
					}
					
					if (tempHeight > height ) {
						UtilitiesClass.DebugLog("debugg paramxml: "+paramXml);
						UtilitiesClass.DebugLog("debugg height of widget: "+height);
						UtilitiesClass.DebugLog("debugg real height of widget: "+backgroundLayout.getHeight());
						
						// The background height is the new bottom scaled by display height over a
						// constant picked by orientation and device class, in integer arithmetic.
						// Example: a phone in portrait with bottom 500 and display height 800
						// gives 500*800/480 = 833.
						backgroundLayout.getLayoutParams().height = Math.round(
								tempHeight * parentActivity.display.getHeight() / 
								(GlobalSettings.currentOrientationIsLandscape ? 							
										(GlobalSettings.deviceIsTablet ? 768 : 320) : 
										(GlobalSettings.deviceIsTablet ? 1024 : 480)));
						
						height = tempHeight;
					}
					
					// Runs before relayout, so dependents already carry their new y when the
					// frames are recomputed.
					repositionWidgetsForParentAtIndex(elements.indexOf(myElement));
					
					relayout();
				}
			}
		}
	}
	
	/**
	 * Sets the y of each "ahy" element listed under pos to this element's bottom plus that
	 * element's own offset, then recurses so whole chains move together. Example on a phone: y 20,
	 * h 100 and "yof" 8 give the dependent a y of 128, and "ly" is set the same way from "ly" and
	 * "lh". Returns true when pos has any dependents listed.
	 */
	public boolean repositionWidgetsForParentAtIndex(int pos) {
		HashMap<String,Object> myElement = elements.get(pos);	
		
		int bottom;
		int landscapeBottom;
		
		if (GlobalSettings.deviceIsTablet) {
			bottom = getVarValueInteger(myElement, myElement, "pady", 0)+getVarValueInteger(myElement, myElement, "padh", 0);
			landscapeBottom = getVarValueInteger(myElement, myElement, "padly", 0)+getVarValueInteger(myElement, myElement, "padlh", 0);
		} else {
			bottom = getVarValueInteger(myElement, myElement, "y", 0)+getVarValueInteger(myElement, myElement, "h", 0);
			landscapeBottom = getVarValueInteger(myElement, myElement, "ly", 0)+getVarValueInteger(myElement, myElement, "lh", 0);
		}
		
		ArrayList<Integer> dep = dependencies.get(pos);
		
		if (dep.size() != 0) {
			for (int dependendIndex : dep) {
				// An element can be listed under itself, for example element 0 whose "ahyrel"
				// matches no "ahid" and so falls back to index 0. Skipping it stops recursion on
				// the same index.
				if (dependendIndex == pos) {
					continue;
				}
				
				HashMap<String,Object> dependendElement = elements.get(dependendIndex);
				
				if (getVarValueString(dependendElement, dependendElement, "ahy", "no").equals("yes")) {
					if (GlobalSettings.deviceIsTablet) {
						dependendElement.put("pady", bottom+getVarValueInteger(dependendElement, dependendElement, "padyof", 0));
						dependendElement.put("padly", landscapeBottom+getVarValueInteger(dependendElement, dependendElement, "padlyof", 0));
					} else {
						dependendElement.put("y", bottom+getVarValueInteger(dependendElement, dependendElement, "yof", 0));
						dependendElement.put("ly", landscapeBottom+getVarValueInteger(dependendElement, dependendElement, "lyof", 0));
					}
					
					repositionWidgetsForParentAtIndex(dependendIndex);
				}
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * Command that moves one view. Arguments are the avi, then x, y, w and h, then optionally lx,
	 * ly, lw and lh, then the "pad" group, then the "padl" group, with an optional duration after
	 * any group; "same" keeps the current value. Example: ["hdr", "same", "40", "same", "same",
	 * "0.3"] sets y to "40" with duration 0.3.
	 */
	public void ref_(ArrayList<String> arguments) {
		if (arguments.size() < 5) {
			UtilitiesClass.DebugLog("Insufficient arguments");
			return;
		}
		
		ViewGroup view = getViewForId(arguments.get(0));
		
		if (view == null) {
			UtilitiesClass.DebugLog("View not found");
			return;
		}
		
		HashMap<String,Object> oneElement = elements.get(views.indexOf(view));
		
		if (!arguments.get(1).equals("same")) {
			oneElement.put("x", arguments.get(1));
		}
		
		if (!arguments.get(2).equals("same")) {
			oneElement.put("y", arguments.get(2));
		}
		
		if (!arguments.get(3).equals("same")) {
			oneElement.put("w", arguments.get(3));
		}
		
		if (!arguments.get(4).equals("same")) {
			oneElement.put("h", arguments.get(4));
		}
		
		// A duration counts only right after a complete group: sizes 6, 10, 14 and 18 carry one,
		// while sizes 7 and 8 apply just the first group.
		float duration = 0.0f;
		
		if (arguments.size() == 6) {
			duration = Float.parseFloat(arguments.get(5));
		} else if (arguments.size() >= 9) {
			if (!arguments.get(5).equals("same")) {
				oneElement.put("lx", arguments.get(5));
			}
			
			if (!arguments.get(6).equals("same")) {
				oneElement.put("ly", arguments.get(6));
			}
			
			if (!arguments.get(7).equals("same")) {
				oneElement.put("lw", arguments.get(7));
			}
			
			if (!arguments.get(8).equals("same")) {
				oneElement.put("lh", arguments.get(8));
			}
			
			if (arguments.size() == 10) {
				duration = Float.parseFloat(arguments.get(9));
			} else if (arguments.size() >= 13) {
				if (!arguments.get(9).equals("same")) {
					oneElement.put("padx", arguments.get(9));
				}
				
				if (!arguments.get(10).equals("same")) {
					oneElement.put("pady", arguments.get(10));
				}
				
				if (!arguments.get(11).equals("same")) {
					oneElement.put("padw", arguments.get(11));
				}
				
				if (!arguments.get(12).equals("same")) {
					oneElement.put("padh", arguments.get(12));
				}
				
				if (arguments.size() == 14) {
					duration = Float.parseFloat(arguments.get(13));
				} else if (arguments.size() >= 17) {
					if (!arguments.get(13).equals("same")) {
						oneElement.put("padlx", arguments.get(13));
					}
					
					if (!arguments.get(14).equals("same")) {
						oneElement.put("padly", arguments.get(14));
					}
					
					if (!arguments.get(15).equals("same")) {
						oneElement.put("padlw", arguments.get(15));
					}
					
					if (!arguments.get(16).equals("same")) {
						oneElement.put("padlh", arguments.get(16));
					}
					
					if (arguments.size() == 18) {
						duration = Float.parseFloat(arguments.get(17));
					}
				}
			}
		}
		
		// The duration is passed on to relayout as text.
		relayout(String.valueOf(duration));
	}
	
	/**
	 * Resolves the avi to the view's index and hands over to reaa_, changing the caller's list in
	 * place.
	 */
	public void rea_(ArrayList<String> arguments) {
		if (arguments.size() < 5) {
			UtilitiesClass.DebugLog("Insufficient arguments");
			return;
		}
		
		ViewGroup view = getViewForId(arguments.get(0));
		
		if (view == null) {
			UtilitiesClass.DebugLog("View not found");
			return;
		}
		
		arguments.remove(0);
		arguments.add(0,String.valueOf(views.indexOf(view)));
		
		reaa_(arguments);
	}
	
	/**
	 * Sets alpha, lalpha, padalpha and padlalpha on the element at the given index, skipping any
	 * "same", with an optional sixth argument as the duration. Needs at least five arguments and a
	 * numeric index.
	 */
	public void reaa_(ArrayList<String> arguments) {
		HashMap<String,Object> hash = elements.get(Integer.parseInt(arguments.get(0)));
		
		if (!arguments.get(1).equals("same")) {
			hash.put("alpha", arguments.get(1));
		}
		
		if (!arguments.get(2).equals("same")) {
			hash.put("lalpha", arguments.get(2));
		}
		
		if (!arguments.get(3).equals("same")) {
			hash.put("padalpha", arguments.get(3));
		}
		
		if (!arguments.get(4).equals("same")) {
			hash.put("padlalpha", arguments.get(4));
		}
		
		float duration = 0.0f;
		
		if (arguments.size() == 6) {
			duration = Float.parseFloat(arguments.get(5));
		}
		
		relayout(String.valueOf(duration));
		
	}
	
	/**
	 * Flips a property between two sets of values across its key variants. Arguments are the avi,
	 * the property, the first set, the second set and an optional duration. A set holds one value
	 * (plain key), two (adds "l"), three (adds "pad") or four (adds "padl"). If the current values
	 * match the first set, the second set is written; otherwise the first. Example: ["menu", "x",
	 * "0", "200"] sets x to "200" when it holds "0", and to "0" otherwise.
	 */
	public void toggle_(ArrayList<String> arguments) {
		if (arguments.size() < 4) {
			UtilitiesClass.DebugLog("Insufficient arguments");
			return;
		}
		
		ViewGroup view = getViewForId(arguments.get(0));
		
		if (view == null) {
			UtilitiesClass.DebugLog("View not found");
			return;
		}
		
		String prop = arguments.get(1);
		
		HashMap<String,Object> hash = elements.get(views.indexOf(view));
		
		boolean shouldMove = false;
		
		// Matching uses equals on the stored object, so a stored value counts only when it equals
		// the argument String, and a "same" entry matches anything. In the plain form the property
		// must be present, because equals is called on it directly.
		if ((arguments.size() == 4 || arguments.size() == 5) && hash.get(prop).equals(arguments.get(2))) {
			shouldMove = true;
		} else if ((arguments.size() == 6 || arguments.size() == 7) && 
				(arguments.get(2).equals("same") || hash.get(prop).equals(arguments.get(2))) &&
				(arguments.get(3).equals("same") || hash.get("l"+prop).equals(arguments.get(3)))){
			shouldMove = true;
		} else if ((arguments.size() == 8 || arguments.size() == 9) && 
				(arguments.get(2).equals("same") || hash.get(prop).equals(arguments.get(2))) &&
				(arguments.get(3).equals("same") || hash.get("l"+prop).equals(arguments.get(3))) &&
				(arguments.get(4).equals("same") || hash.get("pad"+prop).equals(arguments.get(4)))){
			shouldMove = true;
		} else if ((arguments.size() == 10 || arguments.size() == 11) && 
				(arguments.get(2).equals("same") || hash.get(prop).equals(arguments.get(2))) &&
				(arguments.get(3).equals("same") || hash.get("l"+prop).equals(arguments.get(3))) &&
				(arguments.get(4).equals("same") || hash.get("pad"+prop).equals(arguments.get(4))) &&
				(arguments.get(5).equals("same") || hash.get("padl"+prop).equals(arguments.get(5)))){
			shouldMove = true;
		}

		if (shouldMove) {
			if (arguments.size() == 4 || arguments.size() == 5) {
				hash.put(prop, arguments.get(3));
			} else if (arguments.size() == 6 || arguments.size() == 7) {
				if (!arguments.get(4).equals("same")) {
					hash.put(prop,arguments.get(4));
				}
				
				if (!arguments.get(5).equals("same")) {
					hash.put("l"+prop,arguments.get(5));
				}
			} else if (arguments.size() == 8 || arguments.size() == 9) {
				if (!arguments.get(5).equals("same")) {
					hash.put(prop,arguments.get(5));
				}
				
				if (!arguments.get(6).equals("same")) {
					hash.put("l"+prop,arguments.get(6));
				}

				if (!arguments.get(7).equals("same")) {
					hash.put("pad"+prop,arguments.get(7));
				}
			} else {
				if (!arguments.get(6).equals("same")) {
					hash.put(prop,arguments.get(6));
				}
				
				if (!arguments.get(7).equals("same")) {
					hash.put("l"+prop,arguments.get(7));
				}

				if (!arguments.get(8).equals("same")) {
					hash.put("pad"+prop,arguments.get(8));
				}

				if (!arguments.get(9).equals("same")) {
					hash.put("padl"+prop,arguments.get(9));
				}
			}
		} else {
			if (arguments.size() == 4 || arguments.size() == 5) {
				hash.put(prop,arguments.get(2));
			} else if (arguments.size() == 6 || arguments.size() == 7) {
				if (!arguments.get(2).equals("same")) {
					hash.put(prop,arguments.get(2));
				}
				
				if (!arguments.get(3).equals("same")) {
					hash.put("l"+prop,arguments.get(3));
				}
			} else if (arguments.size() == 8 || arguments.size() == 9) {
				if (!arguments.get(2).equals("same")) {
					hash.put(prop,arguments.get(2));
				}
				
				if (!arguments.get(3).equals("same")) {
					hash.put("l"+prop,arguments.get(3));
				}
				
				if (!arguments.get(4).equals("same")) {
					hash.put("pad"+prop,arguments.get(4));
				}
			} else {
				if (!arguments.get(2).equals("same")) {
					hash.put(prop,arguments.get(2));
				}
				
				if (!arguments.get(3).equals("same")) {
					hash.put("l"+prop,arguments.get(3));
				}
				
				if (!arguments.get(4).equals("same")) {
					hash.put("pad"+prop,arguments.get(4));
				}

				if (!arguments.get(5).equals("same")) {
					hash.put("padl"+prop,arguments.get(5));
				}
			}
		}
		
		float duration = 0.0f;
		
		// The duration is the last argument on the odd sizes 5, 7, 9 and 11.
		if (arguments.size() == 5) {
			duration = Float.parseFloat(arguments.get(4));
		} else if (arguments.size() == 7) {
			duration = Float.parseFloat(arguments.get(6));
		} else if (arguments.size() == 9) {
			duration = Float.parseFloat(arguments.get(8));
		} else if (arguments.size() == 11) {
			duration = Float.parseFloat(arguments.get(10));
		}
		
		relayout(String.valueOf(duration));
	}

	/**
	 * Toggles an image or label primitive found by avi; any other view is only logged. arguments
	 * must not be empty.
	 */
	public void tws_(ArrayList<String> arguments) {
		
		ViewGroup view = getViewForId(arguments.get(0));
		
		if (view instanceof ImagePrimitive || view instanceof LabelPrimitive) {
			
			if (view instanceof ImagePrimitive) {
				((ImagePrimitive)view).toggle();
			} else if (view instanceof LabelPrimitive) {
				((LabelPrimitive)view).toggle();
			}
			
		} else {
			UtilitiesClass.DebugLog("Only images and labels are toggleable!");
		}
	}
	
	/**
	 * Linear search over views for the first controller, image or label whose avi equals id;
	 * returns null when none does.
	 */
	public ViewGroup getViewForId(String id) {
		if (views.size() > 0) {
			for (ViewGroup view : views) {
				if ((view instanceof GenericViewController && 
					((GenericViewController)view).avi.equals(id)) ||
					(view instanceof ImagePrimitive &&
					((ImagePrimitive)view).avi.equals(id)) ||
					(view instanceof LabelPrimitive &&
					((LabelPrimitive)view).avi.equals(id))) {
					return view;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Recomputes one child's frame and alpha from its element map and applies them to the view. An
	 * all-zero frame leaves the view untouched. When the child's bottom passes this widget's
	 * height, the height grows and a parent widget is told through widgetSizeChanged; this is how
	 * growth travels up through nested widgets, while width growth notifies no one.
	 */
	public void relayout(ViewGroup view,HashMap<String,Object> hash,String duration) {
		
		FrameElement theRect = getFrameForElement(hash);
		
		if (theRect.x != 0 || theRect.y != 0 || theRect.width != 0 || theRect.height != 0) {
			
			if (view instanceof GenericViewController) {
				((GenericViewController)view).x = theRect.x;
				((GenericViewController)view).y = theRect.y;
				((GenericViewController)view).width = theRect.width;
				((GenericViewController)view).height = theRect.height;
				((GenericViewController)view).alpha = getAlphaForElement(hash);
				((GenericViewController)view).relayoutGeneric();
			} else if (view instanceof ImagePrimitive) {
				((ImagePrimitive)view).x = theRect.x;
				((ImagePrimitive)view).y = theRect.y;
				((ImagePrimitive)view).width = theRect.width;
				((ImagePrimitive)view).height = theRect.height;
				((ImagePrimitive)view).alpha = getAlphaForElement(hash);
				((ImagePrimitive)view).relayoutImagePrimitive();
			} else if (view instanceof LabelPrimitive) {
				((LabelPrimitive)view).x = theRect.x;
				((LabelPrimitive)view).y = theRect.y;
				((LabelPrimitive)view).width = theRect.width;
				((LabelPrimitive)view).height = theRect.height;
				((LabelPrimitive)view).alpha = getAlphaForElement(hash);
				((LabelPrimitive)view).relayoutLabelPrimitive();
			}
			
			if (theRect.x+theRect.width > width) {
				width = theRect.x+theRect.width;
			}
			
			if (theRect.y+theRect.height > height) {
				height = theRect.y+theRect.height;
				if (widgetParent != null) {
					widgetParent.widgetSizeChanged(this);
				}
			}
			
		}
	}
	
	public void relayoutWithExclude(ViewGroup exceptView) {
		if (elements != null && elements.size() > 0 &&
				views.size() > 0) {
			for (int i=0;i<elements.size();i++) {
				if (views.indexOf(exceptView) == -1) {
					relayout(views.get(i),elements.get(i),"0");
				}
			}
		}
	}
	
	/**
	 * Walks elements by index and takes the view at the same index, so views must be at least as
	 * long as elements.
	 */
	public void relayout(String duration) {
		for (int i=0;i<elements.size();i++) {
			relayout(views.get(i),elements.get(i),duration);
		}
	}
	
	/**
	 * Relays everything with duration "0", and skips when either list is null or empty, as happens
	 * after removeViews.
	 */
	public void relayout() {
		
		if (elements != null && elements.size() > 0 &&
				views != null && views.size() > 0) {
			relayout("0");
		}
	}
	
	/**
	 * Works like rpa_ but is addressed by avi: the first argument is replaced in place by the
	 * view's index.
	 */
	public void rps_(ArrayList<String> arguments) {
		
		if (arguments.size() < 3) {
			UtilitiesClass.DebugLog("rps_ Insufficient arguments");
			return;
		}
		
		ViewGroup view = getViewForId(arguments.get(0));
		
		if (view == null) {
			UtilitiesClass.DebugLog("No view found!");
			return;
		}
		
		arguments.remove(0);
		
		arguments.add(0,String.valueOf(views.indexOf(view)));
		
		rpa_(arguments);
	}
	
	/**
	 * Applies rpa_ to each element whose "key" value, split on "::", contains the first argument.
	 * The key is read before the loop because each match overwrites the first argument with that
	 * element's index. An element that lists the same key twice is updated twice.
	 */
	public void rpsk_(ArrayList<String> arguments) {
		
		if (arguments.size() < 3) {
			UtilitiesClass.DebugLog("rpsk_ Insufficient arguments");
			return;
		}
		
		String key = arguments.get(0);
		
		for (HashMap<String,Object> element : elements) {
			if (element.get("key") != null) {
				String[] client_keys = getString(element, "key").split("::");
				
				for (String client_key : client_keys) {
					if (client_key.equals(key)) {
						arguments.remove(0);
						arguments.add(0,String.valueOf(elements.indexOf(element)));
						rpa_(arguments);
					}
				}
			}
		}
	}
	
	/**
	 * Sets properties on an image or label and then calls replaceImage. Arguments are an index
	 * followed by value-and-key pairs with the value first; (size-1)/2 pairs are read, so a
	 * trailing unpaired value is ignored. Under "pr" each "__" becomes "::", and under "a" each
	 * "_" becomes ":". Example: ["2", "big.png", "img"] stores "big.png" under "img" for element
	 * 2.
	 */
	public void rpa_(ArrayList<String> arguments) {
		
		if (arguments.size() < 3) {
			UtilitiesClass.DebugLog("rpa_ Insufficient arguments");
			return;
		}
		
		int pos = Integer.parseInt(arguments.get(0));
		ViewGroup view = null;
		
		if (views != null && views.size() > pos) {
			view = views.get(pos);
		}
		
		if (view == null) {
			UtilitiesClass.DebugLog("No view found!");
			return;
		}
		
		if (view instanceof ImagePrimitive || view instanceof LabelPrimitive) {
			HashMap<String,Object> hash = elements.get(views.indexOf(view));
			
			for (int i=0;i<(arguments.size()-1)/2;i++) {
				String key = arguments.get(i*2+2);
				String value = arguments.get(i*2+1);
				if (key.equals("pr")) {
					value = value.replace("__", "::");
				} else if (key.equals("a")) {
					value = value.replace("_",":");
				}
				UtilitiesClass.DebugLog("Setting value "+value+" for property "+key);
				hash.put(key, value);
			}
			
			if (view instanceof ImagePrimitive) {
				((ImagePrimitive)view).replaceImage();
			} else {
				((LabelPrimitive)view).replaceImage();
			}
			
		} else {
			UtilitiesClass.DebugLog("Perform this action on image or label!");
		}
	}
	
	/**
	 * Shows the previous view in a slot. The top of the slot's back stack is removed, and the
	 * entry below it takes that place in bucket at the same child index and in views at the slot
	 * index. The slot is found by "ahid", falling back to 0, and a stack holding only its first
	 * entry is left alone.
	 */
	public void pop(String aviParameter) {
		ArrayList<ViewGroup> backstackArray = backstackViews.get(indexOfWidgetForAvi(aviParameter));
		
		if (backstackArray.size() > 1) {
			ViewGroup oldTop = backstackArray.remove(backstackArray.size()-1);
			int index = bucket.indexOfChild(oldTop);
			ViewGroup newTop = backstackArray.get(backstackArray.size()-1);
			
			bucket.removeView(oldTop);
			bucket.addView(newTop, index);
			views.remove(oldTop);
			views.add(indexOfWidgetForAvi(aviParameter),newTop);
			
			relayout();
		}
	}
	
	/**
	 * Returns a slot to the first entry of its back stack and drops every entry above it.
	 */
	public void poptr(String aviParameter) {
		ArrayList<ViewGroup> backstackArray = backstackViews.get(indexOfWidgetForAvi(aviParameter));
		
		if (backstackArray.size() > 1) {
			ViewGroup oldTop = backstackArray.get(backstackArray.size()-1);
			int index = bucket.indexOfChild(oldTop);
			ViewGroup newTop = backstackArray.get(0);
			
			backstackArray.clear();
			backstackArray.add(newTop);

			bucket.removeView(oldTop);
			bucket.addView(newTop, index);
			views.remove(oldTop);
			views.add(indexOfWidgetForAvi(aviParameter),newTop);
			
			relayout();
		}
	}
	
	/**
	 * Puts a controller on top of a slot's back stack. The controller gets the slot's stored
	 * frame, this widget as its parent, and a back button titled with the previous top's "title"
	 * config ("Back" when unset) whose action is "pop". The previous top must be a
	 * GenericViewController, or the cast throws ClassCastException.
	 */
	public void push(GenericViewController controller,String forceAvi,String aviParameter) {
		
		HashMap<String,Object> oldInfo = elements.get(indexOfWidgetForAvi(aviParameter));

		if (getVarValueString(oldInfo, oldInfo, "nav", "no").equals("no")) {
			controller.ignoreNavigationConfigs = true;
		}
		
		controller.widgetParent = this;
		
		controller.x = getInteger(oldInfo,"x");
		controller.y = getInteger(oldInfo,"y");
		controller.width = getInteger(oldInfo,"w");
		controller.height = getInteger(oldInfo,"h");
		
		ArrayList<ViewGroup> backstackArray =
				backstackViews.get(indexOfWidgetForAvi(aviParameter));
		
		GenericViewController oldTop =
				(GenericViewController) 
				backstackArray.get(backstackArray.size()-1);

		if (controller.buttons == null) {
			controller.buttons = new ArrayList<HashMap<String, Object>>();
		}
		
		HashMap<String,Object> back = new HashMap<String, Object>();
		back.put("t", getVarValueString(oldTop.configs,oldTop.configs,"title","Back"));
		back.put("p", "ln");
		back.put("br", "yes");
		back.put("a", "pop");
		
		controller.buttons.add(back);
		
		// The view leaving bucket is found by avi through the views list, while the slot index
		// comes from "ahid" in elements, so both must point at the same slot.
		ViewGroup oldTopView = getViewForId(aviParameter);
		int index = bucket.indexOfChild(oldTopView);
		
		bucket.removeView(oldTopView);
		bucket.addView(controller, index);
		backstackArray.add(controller);
	
		views.remove(oldTopView);
		// Removing first and then inserting at the slot index keeps views in the same order as
		// elements.
		views.add(indexOfWidgetForAvi(aviParameter),controller);
		
		relayout();
	}

	/**
	 * Makes the controller the only entry of a slot. A deeper back stack is first cut down to its
	 * first entry, and that entry is then swapped out in bucket, in the stack and in views.
	 */
	public void replace(GenericViewController controller,String forceAvi,String aviParameter) {
		
		HashMap<String,Object> oldInfo = elements.get(indexOfWidgetForAvi(aviParameter));
		
		if (getVarValueString(oldInfo, oldInfo, "nav", "no").equals("no")) {
			controller.ignoreNavigationConfigs = true;
		}
		
		controller.widgetParent = this;
		
		controller.x = getInteger(oldInfo,"x");
		controller.y = getInteger(oldInfo,"y");
		controller.width = getInteger(oldInfo,"w");
		controller.height = getInteger(oldInfo,"h");
		
		if (backstackViews.get(indexOfWidgetForAvi(aviParameter)).size() > 1) {
			poptr(aviParameter);
		}

		ViewGroup oldTopView = getViewForId(aviParameter);
		int index = bucket.indexOfChild(oldTopView);
		
		bucket.removeView(oldTopView);
		bucket.addView(controller, index);
		
		ArrayList<ViewGroup> backstackArray =
				backstackViews.get(indexOfWidgetForAvi(aviParameter));
		backstackArray.remove(backstackArray.size()-1);
		backstackArray.add(controller);
		
		views.remove(oldTopView);
		views.add(indexOfWidgetForAvi(aviParameter),controller);
		
		relayout();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The base class handles the change first; relayout then recomputes frames so that keys
		// for the current orientation flag take effect.
		super.onConfigurationChanged(newConfig);
		
		//Orientation update
		relayout();
	}
	
	// keeps the outermost scroll widget from stealing a gesture that a child view handles
	public void holdScroll(boolean hold) {
		// Starts at this widget and follows widgetParent up to the widget that has no parent.
		WidgetViewController root = this;
		while (root.widgetParent != null)
			root = root.widgetParent;
		// initializeChild creates only one scroll widget per controller, so at most one branch
		// runs, and both flags get the same value.
		if (root.hScrollView != null) {
			root.hScrollView.shouldDispatch = hold;
			root.hScrollView.permanentDispatch = hold;
		} else if (root.scrollView != null) {
			root.scrollView.shouldDispatch = hold;
			root.scrollView.permanentDispatch = hold;
		}
	}
}
