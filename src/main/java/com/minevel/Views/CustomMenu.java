package com.minevel.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevel.Dolphin.R;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.ImageUtilities;
import com.minevel.Utilities.UtilitiesClass;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

//this class performs the task for toolbar

public class CustomMenu{

	private OnMenuItemSelectedListener mListener = null;
	private Context mContext = null;
	private LayoutInflater mLayoutInflater = null;
	private ArrayList<CustomMenuItem> mMenuItems;
	private ArrayList<View> mMenuItemsViews;
	private LinearLayout menuLayout;
	private RelativeLayout toolbarLayout;  // Toolbar Layout
	private View mView;
	private int height;
	private int backgroundColor;

	/**
	 * The toolbar container fills the parent's width and is the ratio-scaled 44 units tall. The
	 * inflated custom_menu view is its only child.
	 */
	public CustomMenu(Context context, OnMenuItemSelectedListener listener, LayoutInflater inflater, int backgroundColor) {
		toolbarLayout = new RelativeLayout(context);
		mListener = listener;
		mMenuItems = new ArrayList<CustomMenuItem>();
		mMenuItemsViews = new ArrayList<View>();
		mContext = context;
		mLayoutInflater = inflater;
		this.backgroundColor=backgroundColor;
		mView = mLayoutInflater.inflate(R.layout.custom_menu,null);
		menuLayout = (LinearLayout) mView.findViewById(R.id.custom_menu_layout);		
		// The same scaled height is used as the minimum height of every item view.
		height = GenericViewController.getIntegerRatio(44);
		mView.setBackgroundColor(this.backgroundColor);
		toolbarLayout.setId(R.id.toolbar_layout);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, height);		
		toolbarLayout.setLayoutParams(lp); // Add Toolbar  Layout Params on the Basis of height 
		toolbarLayout.addView(mView);//**  create the layout of CustomMenu with the help of View
	}

	// Function to set Menu Items (toobar olbutton) to the Custom menu layout on the basis with system array of objects 
	public synchronized void setMenuItems(ArrayList<CustomMenuItem> pItems) {
		mMenuItems = pItems;
		addElements();
	}

	//Function to add the menu items view(menu_buttons)on the basis of number of Toolbar buttons
	/* This Functio will fill the toobar buttons on basis of available index value 
	 * 
	 * */
	public synchronized void addElements() {
		final int itemCount = mMenuItems.size();
		mMenuItemsViews.clear();
		menuLayout.removeAllViews();
		// An empty list leaves the toolbar with no buttons.
		if ( itemCount >= 1 ) {	

			for ( int i = 0; i < itemCount; i++ ) {
				final  CustomMenuItem cmi = mMenuItems.get(i);
				final  View itemLayout = mLayoutInflater.inflate(R.layout.custom_menu_item, null);
				mMenuItemsViews.add(itemLayout);
				itemLayout.setMinimumHeight(height);
				final TextView tv = (TextView) itemLayout.findViewById(R.id.custom_menu_item_caption);
				final ImageView iv = (ImageView) itemLayout.findViewById(R.id.custom_menu_item_icon);
				// With no image link the item shows only its caption and the icon is removed from
				// layout.
				if(cmi.getImageLink()==null) {
					tv.setText(cmi.getCaption()); //get the caption from custom menu  items
					iv.setVisibility(View.GONE);
				}
				else {
					// The image loads asynchronously. The caption stays hidden unless the loaded
					// bitmap turns out null, in which case it falls back to the text.
					new ImageUtilities().new imageNamed() {
						@Override
						protected void onPostExecute(SoftReference<Bitmap> image) {
							iv.setImageBitmap(image.get());
							if (image.get() == null) {
								tv.setText(cmi.getCaption());
								tv.setVisibility(View.VISIBLE);
							}
						}
					}.execute(mContext,new ImageManager.ImageRequest(cmi.getImageLink()));
					tv.setVisibility(View.GONE);		
				}

				// Initial disabled look: gray text and an icon multiplied by light gray.
				// refreshToolbar applies the same rules later.
				if (cmi.getDisableState()) {
					tv.setTextColor(Color.GRAY);
					iv.setColorFilter(null);
					iv.setColorFilter(Color.LTGRAY,android.graphics.PorterDuff.Mode.MULTIPLY);
				}
				else {
					tv.setTextColor(Color.WHITE);
					iv.setColorFilter(null);

				}

				
				int tempButtonColor=0;
				int tempAlternateButtonColor=0;
				
				final int buttonColor;
				final int alternateButtonColor;
				
				// Only bordered items get a drawn button shape and a pressed gradient. The other
				// items use icon tinting alone.
				if (cmi.getBordered()) {



					tempButtonColor = UtilitiesClass.getColorFromString(cmi.getBackgroundColor());
					tempAlternateButtonColor = UtilitiesClass.ContrastBrightnessColor(tempButtonColor);

					// Which colour sits on top depends on CompareBrightnessColor. The pressed
					// state below always reverses the pair.
					if (UtilitiesClass.CompareBrightnessColor(tempButtonColor, tempAlternateButtonColor)) {
						                                   //Check which is having high brightness
						buttonColor = tempButtonColor;
						alternateButtonColor = tempAlternateButtonColor;
					}
					else {	
						buttonColor = tempAlternateButtonColor;
						alternateButtonColor = tempButtonColor;
					}

					// The gradient runs top to bottom with a 2px black stroke. The eight radii are
					// x,y pairs giving 5 on each of the four corners.
					GradientDrawable buttonShape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] {buttonColor,alternateButtonColor});
					buttonShape.setCornerRadii(new float[] { 5, 5, 5, 5,5, 5, 5, 5 });
					buttonShape.setStroke(2,Color.BLACK);

					// The shape goes behind whichever view is visible: the icon when there is a
					// link, otherwise the caption.
					if (cmi.getImageLink() != null) {
						iv.setPadding(10, 10, 10, 10);
						iv.setBackgroundDrawable(buttonShape);
					}
					else {
						tv.setPadding(10, 10, 10, 10);
						tv.setBackgroundDrawable(buttonShape);
					}

					// The disable state is read at touch time, so addDisable or removeDisable
					// after building takes effect without a rebuild.
					itemLayout.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {

							if (event.getAction() == MotionEvent.ACTION_DOWN) {	

								if (!cmi.getDisableState()) {

									GradientDrawable buttonShape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] {alternateButtonColor,buttonColor});
									buttonShape.setCornerRadii(new float[] { 5, 5, 5, 5,5, 5, 5, 5 });
									buttonShape.setStroke(2,Color.BLACK);

									if (cmi.getImageLink() != null) {
										iv.setBackgroundDrawable(buttonShape);
									}		        		
									else {
										tv.setBackgroundDrawable(buttonShape);
									}
								}
							}		        	
							else if (event.getAction() == MotionEvent.ACTION_UP) {
								if (!cmi.getDisableState()) {

									GradientDrawable buttonShapeBack = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] {buttonColor,alternateButtonColor});
									buttonShapeBack.setCornerRadii(new float[] { 5, 5, 5, 5,5, 5, 5, 5 });
									buttonShapeBack.setStroke(2,Color.BLACK);

									if (cmi.getImageLink() != null) {		        			
										iv.setBackgroundDrawable(buttonShapeBack);
									}		        		
									else {

										tv.setBackgroundDrawable(buttonShapeBack);
									}
									//to notify anyone that a menu item is selected
									mListener.MenuItemSelectedEvent(cmi);
								}
							}
							// The event is not consumed, so the item view's own touch handling
							// still runs.
							return false;
						}
					});		

				}

				else {

					// For plain items, pressing tints the icon and releasing clears the tint and
					// notifies the listener.
					itemLayout.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								if (!cmi.getDisableState()) {
									iv.setColorFilter(null);
									iv.setColorFilter(Color.LTGRAY,android.graphics.PorterDuff.Mode.MULTIPLY);
								}
							}		        	
							else if (event.getAction() == MotionEvent.ACTION_UP) {
								if (!cmi.getDisableState()) {
									iv.setColorFilter(null);

									//to notoify anyone which is selected
									mListener.MenuItemSelectedEvent(cmi);
								}
							}
							return false;
						}
					});		

				}

				// Views are added in list order, matching their index in mMenuItemsViews.
				menuLayout.addView(itemLayout);
			}
		}
	}

	/**
	 *  Refreshes the colors of every toolbar button according to its disable state
	 */
	public void refreshToolbar() {
		final int itemCount = mMenuItems.size();

		for ( int i = 0; i < itemCount; i++ ) {
			View itemLayout = mMenuItemsViews.get(i);
			final TextView tv = (TextView) itemLayout.findViewById(R.id.custom_menu_item_caption);
			final ImageView iv = (ImageView) itemLayout.findViewById(R.id.custom_menu_item_icon);

			if (mMenuItems.get(i).getDisableState()) {
				tv.setTextColor(Color.GRAY);
				iv.setColorFilter(null);
				iv.setColorFilter(Color.LTGRAY,android.graphics.PorterDuff.Mode.MULTIPLY);
			}
			else {
				tv.setTextColor(Color.WHITE);
				iv.setColorFilter(null);
			}
		}

	}
	/**
	 * Refreshes the colors of the toolbar button at the given index according to its disable state
	 * @param index
	 */
	public void refreshToolbarButton(int index) {
		View itemLayout = mMenuItemsViews.get(index);
		final TextView tv = (TextView) itemLayout.findViewById(R.id.custom_menu_item_caption);
		final ImageView iv = (ImageView) itemLayout.findViewById(R.id.custom_menu_item_icon);

		if (mMenuItems.get(index).getDisableState()) {
			tv.setTextColor(Color.GRAY);
			iv.setColorFilter(null);
			iv.setColorFilter(Color.LTGRAY,android.graphics.PorterDuff.Mode.MULTIPLY);
		}
		else {
			tv.setTextColor(Color.WHITE);
			iv.setColorFilter(null);
		}

	}

	/* This is Toolbar getter Method*/
	public RelativeLayout getToolbar() {  // return the relative layout which contains the toolbar view
		return toolbarLayout;
	}
	/* This is Toolbar Layout Parameters  Method*/
	public RelativeLayout.LayoutParams  getToolbarLayoutParams() { 
		return (RelativeLayout.LayoutParams) toolbarLayout.getLayoutParams();
	}

	/* This is Toolbar Layout Parameters setter  Method*/

	public void setToolbarLayoutParams(RelativeLayout.LayoutParams toolbar) { 
		toolbarLayout.setLayoutParams(toolbar);
	}
	/* This function Toggles the Toolbar: if it is VISIBLE it will get GONE  and vice versa
	 *   * Method*/

	public synchronized void toggle() {  
		if ( toolbarLayout.getVisibility() == View.VISIBLE) {
			toolbarLayout.setVisibility(View.GONE);
		}
		else {
			toolbarLayout.setVisibility(View.VISIBLE);
		}

	}

	/* This function shows or hides the Toolbar  Method*/
	public synchronized void setVisible(boolean visible) {  
		if ( visible ) {
			toolbarLayout.setVisibility(View.VISIBLE);
		}
		else {

			toolbarLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * @param display
	 * Spreads the toolbar items evenly across the display width
	 */
	public void fitItems(Display display) {
		if (menuLayout==null || menuLayout.getChildCount()==0) return;

		int tabWidth = 0;
		if (!GlobalSettings.deviceIsTablet) {
			if (menuLayout.getChildCount()>5)
				tabWidth = display.getWidth()/5;
			else	

				tabWidth = display.getWidth()/menuLayout.getChildCount();
		}
		else {
			if (menuLayout.getChildCount()>8)
				tabWidth = display.getWidth()/8;
			else	

				tabWidth = display.getWidth()/menuLayout.getChildCount();
		}
		for (int i=0; i<menuLayout.getChildCount(); i++) {
			// The existing params object is changed in place; no layout request is made here.
			menuLayout.getChildAt(i).getLayoutParams().width = tabWidth;
		}	
	} 

	/**
	 * Called when an enabled item receives its touch release.
	 */
	public interface OnMenuItemSelectedListener {

		public void MenuItemSelectedEvent(CustomMenuItem pSelection);

	}
}
