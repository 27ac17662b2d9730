/*
 * Builds a horizontally scrolling tab bar above a frame that holds the selected tab's view
 * controller. initializeChild creates the bar, an optional background image, optional left and
 * right scroll indicators, the button container and the frame. configureChild then turns each
 * entry of elements into an Intent and a button, and shows the controller for index selected. A
 * tap calls setSelected, which restyles the old and new buttons and swaps the controller in the
 * frame. The shown controller is stored in GlobalSettings.currentView, and its avi is removed from
 * GlobalSettings.activeViews when it is replaced.
 */
package com.minevel.GenericViews;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ImageManager.ImageRequest;
import com.minevel.Utilities.ImageUtilities;
import com.minevel.Utilities.ImageUtilities.imageNamed;
import com.minevel.Utilities.UtilitiesClass;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class MenuBarController extends GenericViewController {

	LinearLayout linearLayout;
	RelativeLayout mainMenuBar;
	RelativeLayout buttonsContainer;
	/**
	 * Holds one Intent per tab at the same index as its button, and is rebuilt on each
	 * configureChild.
	 */
	ArrayList<Intent> menuBarElements;
	FrameLayout mainFrame;
	HorizontalScrollView hsv;
	ImageView leftIndicator = null;
	ImageView rightIndicator = null;
	/**
	 * Content width minus visible width, set in the runnable posted by configureChild. While it is
	 * zero or negative the bar cannot scroll and the indicators are not updated on touch.
	 */
	int maxScroll;
	/**
	 * Index of the highlighted tab; it indexes both buttonsContainer's children and
	 * menuBarElements.
	 */
	int selected = 0;
	/**
	 * View id of the last button added, used to chain buttons and place the trailing spacer; it
	 * stays -1 until a button exists.
	 */
	int lastElem = -1;
	int menuBarHeight;
	/**
	 * Image URLs for unselected (mbui) and selected (mbsi) buttons; when one is null, buttons in
	 * that state get no image.
	 */
	String mbui;
	String mbsi;
	int scrollFadingEdge;
	
	public MenuBarController(MainActivity activity, Intent intent) {
		super(activity, intent);
	}
	
	@Override
	public View initializeChild() {
		// create base linear layout
		linearLayout = new LinearLayout(this.parentActivity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams( android.view.ViewGroup.LayoutParams.MATCH_PARENT,
			android.view.ViewGroup.LayoutParams.MATCH_PARENT ) );
		
		mainMenuBar = new RelativeLayout(this.parentActivity);
		hsv = new HorizontalScrollView(this.parentActivity);
		hsv.setHorizontalScrollBarEnabled(false);
		hsv.setFadingEdgeLength(scrollFadingEdge);
		hsv.setBackgroundColor(UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "mbbc", "e1e5e8")));
		// Height comes from "mbh", or getIntegerRatio(44) when that is absent; the bar and both
		// indicator images share it so they line up.
		menuBarHeight = getVarValueInteger(configs, configs, "mbh", getIntegerRatio(44));
		hsv.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
			menuBarHeight));
		
		mainMenuBar.addView(hsv);
		
		// The "mbbi" image loads asynchronously and replaces the background colour only if the
		// soft reference still holds a bitmap.
		if(configs.get("mbbi") != null) {
			imageNamed named = (new ImageUtilities()).new imageNamed() {
				@Override
				protected void onPostExecute(SoftReference<Bitmap> img) {
					if(img.get() != null) {
						hsv.setBackgroundDrawable(new BitmapDrawable(img.get()));
					}
				}
			};
			named.execute(parentActivity, new ImageRequest(configs.get("mbbi").toString()));
		}
		
		if(configs.get("lsi") != null) {
			// The indicator starts hidden and pinned to the left edge; the touch listener and the
			// posted measuring runnable later toggle it.
			leftIndicator = new ImageView(this.parentActivity);
			leftIndicator.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, menuBarHeight);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			leftIndicator.setLayoutParams(params);
			leftIndicator.setScaleType(ScaleType.FIT_CENTER);
			imageNamed named = (new ImageUtilities()).new imageNamed() {
				@Override
				protected void onPostExecute(SoftReference<Bitmap> img) {
					leftIndicator.setImageBitmap( img.get() );
				}
			};
			named.execute(parentActivity, new ImageRequest(configs.get("lsi").toString()));
			mainMenuBar.addView(leftIndicator);
		}
		
		if(configs.get("rsi") != null) {
			rightIndicator = new ImageView(this.parentActivity);
			rightIndicator.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, menuBarHeight);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rightIndicator.setLayoutParams(params);
			rightIndicator.setScaleType(ScaleType.FIT_CENTER);
			imageNamed named = (new ImageUtilities()).new imageNamed() {
				@Override
				protected void onPostExecute(SoftReference<Bitmap> img) {
					rightIndicator.setImageBitmap( img.get() );
				}
			};
			named.execute(parentActivity, new ImageRequest(configs.get("rsi").toString()));
			mainMenuBar.addView(rightIndicator);
		}
		
		// create container for buttons
		buttonsContainer = new RelativeLayout(this.parentActivity);
		// Wrap-content width lets the container's measured width reflect all buttons, which the
		// overflow check and maxScroll use.
		buttonsContainer.setLayoutParams( new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
			android.view.ViewGroup.LayoutParams.MATCH_PARENT ) );
		buttonsContainer.setPadding(getVarValueInteger(configs, configs, "bp", 0), 0, 0, 0);
		hsv.addView(buttonsContainer);
		
		// create container for individual view controllers
		mainFrame = new FrameLayout(this.parentActivity);
		mainFrame.setLayoutParams(new RelativeLayout.LayoutParams( android.view.ViewGroup.LayoutParams.MATCH_PARENT,
			android.view.ViewGroup.LayoutParams.MATCH_PARENT ) );
		mainFrame.setId(R.id.menuBarElement);
		
		linearLayout.addView(mainMenuBar);
		linearLayout.addView(mainFrame);
		
		this.mbui = (String) configs.get("mbui");
		this.mbsi = (String) configs.get("mbsi");
		
		// The indicators follow the scroll position read when each touch event arrives. Example:
		// with 600 px of content in a 320 px bar, maxScroll is 280. At 0 the left indicator hides,
		// at 100 both show (only when both exist), and at 280 the right one hides. Returning false
		// leaves scrolling to hsv.
		hsv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(maxScroll > 0) {
					if(hsv.getScrollX() == 0 && leftIndicator != null) {
						leftIndicator.setVisibility(View.GONE);
					} else if(hsv.getScrollX() < maxScroll && leftIndicator != null && rightIndicator != null) {
						leftIndicator.setVisibility(View.VISIBLE);
						rightIndicator.setVisibility(View.VISIBLE);
					} else if(hsv.getScrollX() == maxScroll && rightIndicator != null) {
						rightIndicator.setVisibility(View.GONE);
					}
				}
				return false;
			}
		});
		
		return linearLayout;
	}
	
	@Override
	public void configureChild() {
		// Buttons and the child controller are rebuilt only when elements is set; the measuring
		// runnable below is posted either way.
		if(this.elements != null) {
			if(buttonsContainer.getChildCount() > 0) {
				// Clearing old buttons keeps repeated configureChild calls from adding duplicate
				// rows.
				buttonsContainer.removeAllViews();
			}
			menuBarElements = new ArrayList<Intent>();
			for(int i=0 ; i<elements.size() ;  i++) {
				HashMap<String, Object> currentTab = elements.get(i);
				String paramXml = UtilitiesClass.grabValue(currentTab, "px");
				String viewType = UtilitiesClass.grabValue(currentTab, "vt");
				
				// Each tab's Intent carries "vt" as viewType and "px" as paramXml. It adds "data"
				// when present, location flags when "loc" is "yes" (accuracy "loca", default "4"),
				// and marks itself as a menu bar child.
				Intent intent = new Intent(parentActivity, MainActivity.class);
				intent.putExtra("viewType", viewType);
				intent.putExtra("paramXml", paramXml);
				if(currentTab.get("data") != null) {
					String attachedData = UtilitiesClass.grabValue(currentTab, "data");
					intent.putExtra("attachedRequestData", attachedData);  
				}
				if(getVarValueString(currentTab, currentTab, "loc", "no").equals("yes")) {
					intent.putExtra("locationRequestData", true);
					intent.putExtra("locationRequestAccuracy", getVarValueString(currentTab, currentTab, "loca", "4"));
				}
				intent.putExtra("menuBarChild", true);
				
				menuBarElements.add(intent);
				
				RelativeLayout buttonLayout =  new RelativeLayout( parentActivity );
				// The id is R.id.menuBarID plus the tab index; the touch handler subtracts
				// R.id.menuBarID to get the index back.
				buttonLayout.setId(R.id.menuBarID + i);
				
				RelativeLayout.LayoutParams params =
					new RelativeLayout.LayoutParams( android.view.ViewGroup.LayoutParams.WRAP_CONTENT ,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT );
				// Each button after the first sits RIGHT_OF the previous id to form a row. The i >
				// 0 check keeps the first button from chaining to the last id of an earlier
				// configure run.
				if(i > 0 && lastElem != -1)
					params.addRule(RelativeLayout.RIGHT_OF, lastElem);
				params.setMargins(10, 0, 10, 0);

				buttonLayout.setLayoutParams(params);

				// The selected tab requests mbsi with the "mbsilc" left cap and the others request
				// mbui with "mbuilc". When the URL for a state is null, the ImageView is still
				// added but nothing is requested.
				if(mbui != null || mbsi != null) {
					final ImageView buttonImg = new ImageView( parentActivity );
					buttonImg.setId(android.R.id.icon);
					if(i == selected) {
						if(mbsi != null) {
							ImageRequest imgreq = new ImageRequest();
							imgreq.url = mbsi;
							imgreq.activity = false;
							imgreq.fadein = false;
							imgreq.backgroundLayout = buttonLayout;
							imgreq.backgroundColor = UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "bc", "ffffff"));
							imgreq.imageView = buttonImg;
							imgreq.leftCap = getVarValueInteger(configs, configs, "mbsilc", 0);
							
							GlobalSettings.imageManager.getImage(parentActivity, imgreq, true);
						}
					} else {
						if(mbui != null) {
							ImageRequest imgreq = new ImageRequest();
							imgreq.url = mbui;
							imgreq.activity = false;
							imgreq.fadein = false;
							imgreq.backgroundLayout = buttonLayout;
							imgreq.backgroundColor = UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "bc", "ffffff"));
							imgreq.imageView = buttonImg;
							imgreq.leftCap = getVarValueInteger(configs, configs, "mbuilc", 0);
							
							GlobalSettings.imageManager.getImage(parentActivity, imgreq, true);
						}
					}

					buttonLayout.addView( buttonImg );
				}

				TextView buttonTxt = new TextView( parentActivity );
				buttonTxt.setId(android.R.id.text1);

				RelativeLayout.LayoutParams params1 =
					new RelativeLayout.LayoutParams( android.view.ViewGroup.LayoutParams.MATCH_PARENT ,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT );
				params1.addRule( RelativeLayout.CENTER_IN_PARENT );

				buttonTxt.setLayoutParams(params1);
				// set text
				buttonTxt.setText( getVarValueString(currentTab, currentTab, "n", "") );

				// fetch constant text settings
				buttonTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, getVarValueInteger(configs, configs, "mbfs", 14));
				
				// Selected buttons use the "mbsc" colour and "mbssc" shadow; the others use "mbuc"
				// and "mbusc".
				if(i == selected) {
					buttonTxt.setTextColor(UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "mbsc", "ffffff")));
					buttonTxt.setShadowLayer( 6, 6, 6, UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "mbssc", "ffffff")) );
				} else {
					buttonTxt.setTextColor(UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "mbuc", "4e565c")));
					buttonTxt.setShadowLayer( 6, 6, 6, UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "mbusc", "ffffff")) );
				}
				
				buttonTxt.setGravity(Gravity.CENTER);
				buttonTxt.setPadding(10, 0, 10, 0);
				buttonLayout.addView(buttonTxt);
				
				buttonLayout.setTag(R.id.listItem, currentTab);
				
				// Returning true on ACTION_DOWN is what lets the view receive the following
				// ACTION_UP, and only ACTION_UP changes the selection.
				buttonLayout.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								break;
							case MotionEvent.ACTION_UP:
								setSelected(v.getId() - R.id.menuBarID);
								break;
							case MotionEvent.ACTION_CANCEL:
								break;
							default:
								break;
						}
						return true;
					}
				});
				
				buttonsContainer.addView(buttonLayout);
				lastElem = R.id.menuBarID + i;
			}
			// A 10 px spacer after the last button adds room at the end of the scrollable row.
			View separator = new View(parentActivity);
			RelativeLayout.LayoutParams params1 =
				new RelativeLayout.LayoutParams( 10 , android.view.ViewGroup.LayoutParams.MATCH_PARENT );
			params1.addRule(RelativeLayout.RIGHT_OF, lastElem);
			separator.setLayoutParams(params1);
			buttonsContainer.addView(separator);
			
			// The selected index carries over from any earlier run. If the frame already shows a
			// controller, its avi leaves activeViews before the frame is cleared.
			Intent intent = menuBarElements.get(selected);
			if(mainFrame.getChildCount() > 0) {
				GlobalSettings.activeViews.remove(((GenericViewController) mainFrame.getChildAt(0)).avi);
				mainFrame.removeAllViews();
			}
			
			GlobalSettings.currentView =
				UtilitiesClass.getViewControllerOfType(parentActivity, intent.getStringExtra("viewType"), intent);
			((GenericViewController) GlobalSettings.currentView).initialize();
			mainFrame.addView(((GenericViewController) GlobalSettings.currentView));
		}
		// Posting defers the check until after layout, when measured widths are known. Content
		// wider than the bar shows the right indicator; otherwise both are hidden when both exist.
		hsv.post(new Runnable() {
		    @Override
		    public void run() {
				if(hsv.getChildAt(0).getMeasuredWidth() > hsv.getWidth() && rightIndicator != null)
					rightIndicator.setVisibility(View.VISIBLE);
				else {
					if(leftIndicator != null && rightIndicator != null) {
						leftIndicator.setVisibility(View.GONE);
						rightIndicator.setVisibility(View.GONE);
					}
				}
				maxScroll = hsv.getChildAt(0).getMeasuredWidth() - hsv.getWidth();
		    }
		});
	}
	
	public void setSelected(int i) {
		// Reselecting the current tab does nothing. Otherwise the photo queue is cleared first,
		// then the old button is restyled as unselected and the new one as selected, and the
		// frame's controller is replaced.
		if(selected != i) {
			GlobalSettings.imageManager.photosQueue.CleanAll();
			RelativeLayout buttonLayout = (RelativeLayout) buttonsContainer.getChildAt(selected);
			TextView buttonTxt = (TextView) buttonLayout.findViewById(android.R.id.text1);
			buttonTxt.setTextColor(UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "mbuc", "4e565c")));	
			buttonTxt.setShadowLayer( 6, 6, 6, UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "mbusc", "ffffff")) );
			
			// Any TableLayout at child index 0 is removed before the background image is requested
			// again.
			if( buttonLayout.getChildAt(0) instanceof TableLayout ) {
				buttonLayout.removeViewAt(0);
			}
			
			if(mbui != null) {
				ImageRequest imgreq = new ImageRequest();
				imgreq.url = mbui;
				// These requests set loadOnlyLocal, unlike the ones in configureChild.
				imgreq.loadOnlyLocal = true;
				imgreq.backgroundLayout = buttonLayout;
				imgreq.backgroundColor = UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "bc", "ffffff"));
				imgreq.imageView = (ImageView) buttonLayout.findViewById(android.R.id.icon);
				imgreq.leftCap = getVarValueInteger(configs, configs, "mbuilc", 0);
				
				GlobalSettings.imageManager.getImage(parentActivity, imgreq, false);
			}
			
			// selected must change before the second button lookup and the menuBarElements lookup,
			// which both read it.
			selected  = i;
			
			buttonLayout = (RelativeLayout) buttonsContainer.getChildAt(selected);
			buttonTxt = (TextView) buttonLayout.findViewById(android.R.id.text1);
			buttonTxt.setTextColor(UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "mbsc", "ffffff")));	
			buttonTxt.setShadowLayer( 6, 6, 6, UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "mbssc", "ffffff")) );
			
			if( buttonLayout.getChildAt(0) instanceof TableLayout ) {
				buttonLayout.removeViewAt(0);
			}
			
			if(mbsi != null) {
				ImageRequest imgreq = new ImageRequest();
				imgreq.url = mbsi;
				imgreq.loadOnlyLocal = true;
				imgreq.backgroundLayout = buttonLayout;
				imgreq.backgroundColor = UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "bc", "ffffff"));
				imgreq.imageView = (ImageView) buttonLayout.findViewById(android.R.id.icon);
				imgreq.leftCap = getVarValueInteger(configs, configs, "mbsilc", 0);
				
				GlobalSettings.imageManager.getImage(parentActivity, imgreq, false);
			}
			
			Intent intent = menuBarElements.get(selected);
			
			// The outgoing controller's avi is dropped from activeViews before currentView points
			// at the new tab's controller.
			GlobalSettings.activeViews.remove(((GenericViewController) GlobalSettings.currentView).avi);
			GlobalSettings.currentView =
				UtilitiesClass.getViewControllerOfType(parentActivity, intent.getStringExtra("viewType"), intent);
			((GenericViewController) GlobalSettings.currentView).initialize();
			mainFrame.removeAllViews();
			mainFrame.addView(((GenericViewController) GlobalSettings.currentView));
		}
	}
}
