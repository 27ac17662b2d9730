/*
 * Renders a list of key/value maps as ListView rows. Each row comes from one recycled listitem
 * layout whose logo, texts, detail block, badge, accessory and background are shown, sized and
 * styled from the item's values, with the shared configs map as fallback. getView separates
 * section rows (items holding "elementsCount") from content rows and requests images through
 * GlobalSettings.imageManager. It also leaves the item map and its resting colour on the row, so
 * touch listeners attached once at inflation act on whatever item the row shows now. Touches
 * highlight rows, toggle positions in the controller's selectedCells, or run the item's action
 * through ActionManager. On the favourites screen a background thread times a held press and,
 * through the favDel handler, offers to delete that entry from the list kept in shared
 * preferences; the long-press flags are adapter-wide volatile fields shared by all rows and those
 * threads.
 */
package com.minevel.GenericViews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ImageManager.ImageRequest;
import com.minevel.Utilities.ImageUtilities;
import com.minevel.Utilities.ObjectSerializer;
import com.minevel.Utilities.UtilitiesClass;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter over itemList in which each position is one HashMap; the map's keys decide whether the
 * row is a section row and which parts of the row are shown. The lists and configs are held by
 * reference, as given, and replaced only through updateAdapter.
 */
public class ListViewCustomAdapter extends BaseAdapter 
{
	LayoutInflater inflater;
	/**
	 * Owning controller. It supplies parentActivity, the ListView whose divider height is
	 * subtracted from fixed cell heights, the image options, the selection state (selectable,
	 * uniquelySelectable, selectedCells, selectedItem) and genericAction, which is passed to every
	 * performAction call.
	 */
	ListViewController listView;
	ArrayList<HashMap<String, Object>> itemList;
	/**
	 * Positions of rows that must not be clickable. Only whether a key exists is tested; the
	 * mapped value is never read here.
	 */
	HashMap<Integer, Integer> sectionPositions;
	/**
	 * Second look-up source for most item values. Calls pass the item map first and configs
	 * second, so configs acts as the default. List-wide settings such as "ls", "scc" and "bc" are
	 * read from configs alone.
	 */
	HashMap<String, Object> configs;
	Activity activity;
	/**
	 * Handed unchanged to every imageManager.getImage call as its last argument.
	 */
	boolean imageAsync;
	/**
	 * Shared scratch for layout params under construction. Each step builds it, applies it and
	 * sets it back to null. The runnable posted for a non-zero "avo" writes it as well, so no step
	 * may rely on its value after applying it.
	 */
	RelativeLayout.LayoutParams relativeLayoutParams;
	int badgeWidth;
	int accessoryWidth;

	/**
	 * The controller's parentActivity must already be set, since it is read here and immediately
	 * used to obtain the LayoutInflater service.
	 */
	public ListViewCustomAdapter(ListViewController listViewController, ArrayList<HashMap<String, Object>> itemList, HashMap<Integer, Integer> sectionPositions, HashMap<String, Object> configs, boolean imageAsync)
	{
		super();
		this.listView = listViewController;
		this.itemList = itemList;
		this.sectionPositions = sectionPositions;
		this.configs = configs;
		this.activity = listViewController.parentActivity;
		this.imageAsync = imageAsync;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the data and settings by reference without calling notifyDataSetChanged, so visible
	 * rows keep their old content until the caller triggers a redraw. Touch listeners read configs
	 * through this adapter, so they see the new map on their next touch.
	 */
	public void updateAdapter(ArrayList<HashMap<String, Object>> itemList, HashMap<Integer, Integer> sectionPositions, HashMap<String, Object> configs)
	{
		this.itemList = itemList;
		this.sectionPositions = sectionPositions;
		this.configs = configs;
	}
	
	/**
	 * Reporting false makes the ListView consult isEnabled for each position, which is how the
	 * positions in sectionPositions become unclickable.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) 
	{
		// A separator which was found on this position so return false
		// Otherwise we will do the base class implementation..
		if(sectionPositions != null)
		{
			// Any key present for the position disables the row, whatever its value. With keys 0
			// and 7, rows 0 and 7 are disabled and all others fall back to BaseAdapter.
			if(sectionPositions.get(position) != null)
			{
				return(false);
			}
			else
			{
				return(super.isEnabled(position));
			}
		}
		else
		{
			return(super.isEnabled(position));
		}
	}

	/**
	 * itemList must not be null; an empty list yields zero rows and getView is not called.
	 */
	@Override
	public int getCount() 
	{
		// Return the size of the item list
		return(itemList.size());
	}

	@Override
	public Object getItem(int position) 
	{
		// Just return the dictionary so we can make decisions based on it
		return(itemList.get(position));
	}

	/**
	 * Every row reports id 0, so ids do not tell rows apart.
	 */
	@Override
	public long getItemId(int position) 
	{
		return 0;
	}
	/**
	 * Raised by a timing thread once a press has lasted about half a second. The next ACTION_UP
	 * sees it, skips the tap action and lowers it; ACTION_CANCEL lowers it too. It lives on the
	 * adapter, so every row and accessory shares it.
	 */
	private volatile boolean longPress = false;
	/**
	 * True while a finger is held on a row or accessory on the favourites screen. ACTION_UP and
	 * ACTION_CANCEL clear it, and isLongPressDetected stops waiting as soon as it reads false.
	 */
	private volatile boolean isPotentialLongPress;
	

	/**
	 * Recycles or inflates a row, then restyles every part from the item at position. First
	 * inflation caches the children in a ViewHolder and attaches the touch listeners once; later
	 * calls reuse both. For that reason every field a previous item may have changed (visibility,
	 * sizes, margins, tags, backgrounds, content description) is set again here. In "g" mode of
	 * "ls", a cell with groupedType also gets side padding on its parent, scaled from 40 on
	 * tablets or 10 otherwise, plus "sectionIndexPadding" on the right and 20 at the bottom for
	 * "single" and "last". Outside "g" mode that padding is zeroed.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;

		accessoryWidth = 0;
		badgeWidth = 0;		

		// Check if we have already inflated view before else we need to construct it!
		if(convertView == null)
		{
			// Optimization - getting View references only once
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.listitem, null);

			holder.mainLayout = (RelativeLayout)convertView.findViewById(R.id.mainRelativeLayout);
			holder.mainBackgroundImage = (ImageView)convertView.findViewById(R.id.mainBackgroundImage);
			holder.imgViewLogo = (ImageView)convertView.findViewById(R.id.imgViewLogo);
			holder.txtViewLogo = (TextView)convertView.findViewById(R.id.txtViewLogo);
			holder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.contentRelativeLayout);
			holder.txtViewName = (TextView)convertView.findViewById(R.id.txtViewName);
			holder.txtViewSubtitle = (TextView)convertView.findViewById(R.id.txtViewSubtitle);
			holder.txtViewDescription = (TextView)convertView.findViewById(R.id.txtViewDescription);
			holder.detailLayout = (RelativeLayout)convertView.findViewById(R.id.contentSecondaryRelativeLayout);
			holder.imgViewDetailLogo = (ImageView)convertView.findViewById(R.id.imgViewDetailLogo);
			holder.txtViewDetailName = (TextView)convertView.findViewById(R.id.txtViewDetailName);
			holder.txtViewDetailDescription = (TextView)convertView.findViewById(R.id.txtViewDetailDescription);		
			holder.badgeLayout = (RelativeLayout)convertView.findViewById(R.id.badgeRelativeLayout);
			holder.txtViewBadge = (TextView)convertView.findViewById(R.id.txtViewBadge);
			holder.accessoryLayout = (RelativeLayout)convertView.findViewById(R.id.accessoryRelativeLayout);
			holder.imgViewAccessory = (ImageView)convertView.findViewById(R.id.imgViewAccessory);
			holder.txtViewAccessory = (TextView)convertView.findViewById(R.id.txtViewAccessory);
			
			// Each holder owns one ActionManager and one GradientDrawable; the drawable is
			// recoloured in place on every press instead of being created per touch.
			holder.newAction = new ActionManager();
			holder.background = new GradientDrawable();

			// sets the ViewHolder to tag
			convertView.setTag(holder);
			// Final alias so the anonymous listeners can reach this row's holder. The holder stays
			// with the view through recycling, so the listeners stay valid while the item shown
			// changes; they find the current item through the listItem tag set later in getView.
			final ViewHolder capturedHolder = holder;
			
			// Listener for selecting accessories in cell
			holder.accessoryLayout.setOnTouchListener(new View.OnTouchListener() 
			{
				// Accessory touch handler. It returns true for every event, so touches on the
				// accessory are consumed here and do not reach the row's own listener.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction())
					{
						// Finger down touch
						case MotionEvent.ACTION_DOWN:
							
							// set image color filter
							capturedHolder.imgViewAccessory.setColorFilter(null);
							// Press feedback. The multiply term keeps each colour as it is and the
							// add term raises the RGB channels, lightening the accessory while it
							// is held. The filter is cleared first so filters do not pile up.
							capturedHolder.imgViewAccessory.setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0x00CCCCCC));
							
							// Long-press deletion is armed only while GlobalSettings.currentView
							// is a FavouritesViewController; elsewhere a press is a plain tap.
							if (GlobalSettings.currentView instanceof FavouritesViewController) {

								// A separate thread waits in isLongPressDetected so the touch
								// thread is not blocked. If the finger is still down after the
								// wait, it raises longPress and sends favDel the row's name text
								// and listPosition; favDel shows the delete dialog on its own
								// thread.
								Thread thread = new Thread(new Runnable() {
									public void run() {
										if (isLongPressDetected()) {
											longPress = true;
											// message to delete
											Message msg = favDel.obtainMessage();
											// The listItem tag is read when the wait ends, so it
											// names whichever item the view shows at that moment.
											msg.obj = new String[]{capturedHolder.txtViewName.getText().toString(), GenericViewController.getString((HashMap<String, Object>) v.getTag(R.id.listItem), "listPosition")};
											favDel.sendMessage(msg);
										}
									}
								});
								// Raised before start so the thread's first check cannot read a
								// stale false.
								isPotentialLongPress = true;
								thread.start();
							}
		
							// Returning here skips the shared filter clear at the end, so the
							// lightened accessory stays while the finger is down.
							return(true);
						// Finger up touch
						case MotionEvent.ACTION_UP:
							
							// clear color filter
							capturedHolder.imgViewAccessory.setColorFilter(null);
							
							// The long press already led to the delete dialog, so the tap action
							// is suppressed; break still reaches the filter clear below.
							if(longPress) { // don't open the cell
								longPress = false;
								break;
							}

							
							// Clearing this also makes a still-waiting timing thread give up at
							// its next 10 ms check. The tap then stores the item's listPosition in
							// selectedItem and runs the item's alternative action, built from keys
							// with the "a" prefix.
							isPotentialLongPress = false;
							// Set the selected item so we can use this later on if we need to
							listView.selectedItem = GenericViewController.getInteger((HashMap<String, Object>)v.getTag(R.id.listItem), "listPosition");
							
							// Do the alternative action, we get it from a tag
							capturedHolder.newAction.performAction(capturedHolder.newAction.alternativeActionFromDictionaryWithPrefix((HashMap<String, Object>)v.getTag(R.id.listItem), "a"), listView, listView.genericAction);	
							break;							
						// Touch taken away, e.g. the list starts scrolling
						case MotionEvent.ACTION_CANCEL:
							// The gesture was taken away, for example by scrolling. Both flags
							// drop, so a pending wait ends with false and the next tap is not
							// suppressed.
							longPress = false;
							isPotentialLongPress = false;
							break;
					}
					
					// clear color filter
					capturedHolder.imgViewAccessory.setColorFilter(null);

					// Reached by ACTION_UP, ACTION_CANCEL and every other action such as
					// ACTION_MOVE, so any move while pressing removes the accessory highlight.
					return(true);				
				}

			});

			// Listener for selecting cells
			convertView.setOnTouchListener(new View.OnTouchListener() 
			{

				// Row touch handler. It treats the content description as state set by getView:
				// "separator" marks rows that ignore touches, and any other value is the colour
				// string of the row's resting background, used to restore it after the press
				// highlight.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction())
					{
						// Finger down touch						
						case MotionEvent.ACTION_DOWN:
							// The press highlight uses "scc" from configs. In "g" mode with a
							// groupedType tag, it reuses the holder's drawable so the highlight
							// keeps the cell's rounded corners and separator stroke; otherwise a
							// flat colour is set.
							if(v.getContentDescription().equals("separator") == false)
							{
								if(GenericViewController.getVarValueString(configs, configs, "ls", "p").equals("g") && v.getTag(R.id.groupedType) != null)
								{
									capturedHolder.background.setColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(configs, configs, "scc", "0000fe88")));
									capturedHolder.background.setCornerRadii(getGroupedCornerType(v.getTag(R.id.groupedType).toString()));
									capturedHolder.background.setStroke(
											1, getCellSeparatorColor());
									capturedHolder.mainLayout.setBackgroundDrawable(capturedHolder.background);

								}
								else
								{
									capturedHolder.mainLayout.setBackgroundColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(configs, configs, "scc", "0000fe88")));
								}
								
								// Same long-press arming as the accessory handler: only on the
								// favourites screen, and both handlers share the same flags.
								if (GlobalSettings.currentView instanceof FavouritesViewController) {

									Thread thread = new Thread(new Runnable() {
										public void run() {
											if (isLongPressDetected()) {
												longPress = true;
												// message to delete
												Message msg = favDel.obtainMessage();
												msg.obj = new String[]{capturedHolder.txtViewName.getText().toString(), GenericViewController.getString((HashMap<String, Object>) v.getTag(R.id.listItem), "listPosition")};
												favDel.sendMessage(msg);
											}
										}
									});
									isPotentialLongPress = true;
									thread.start();
								return(true);
								}
							}
							// The event is consumed whether or not the row is a separator.
							return(true);
						// Finger up touch
						case MotionEvent.ACTION_UP:
							// Restores the resting background from the content description before
							// deciding what the tap does.
							if(v.getContentDescription().equals("separator") == false)
							{
								
								if(GenericViewController.getVarValueString(configs, configs, "ls", "p").equals("g") && v.getTag(R.id.groupedType) != null)
								{								
									capturedHolder.background.setColor(UtilitiesClass.getColorFromString(v.getContentDescription().toString()));
									capturedHolder.background.setCornerRadii(getGroupedCornerType(v.getTag(R.id.groupedType).toString()));
									capturedHolder.background.setStroke(
											1, getCellSeparatorColor());
									capturedHolder.mainLayout.setBackgroundDrawable(capturedHolder.background);
								}
								else
								{
									capturedHolder.mainLayout.setBackgroundColor(UtilitiesClass.getColorFromString(v.getContentDescription().toString()));
								}

								// A long press already showed the delete dialog, so neither
								// selection nor action runs; break still leads to the background
								// restore below.
								if(longPress) { // don't open the cell
									longPress = false;
									break;
								}
								
								isPotentialLongPress = false;
								
								// Set the selected item so we can use this later on if we need to
								listView.selectedItem = GenericViewController.getInteger((HashMap<String, Object>)v.getTag(R.id.listItem), "listPosition");							
								
								
								// Selectable lists toggle membership instead of running an action,
								// and addAction records whether the item was absent before any
								// clearing. With uniquelySelectable and selectedCells {2}, tapping
								// 5 clears and adds, giving {5}; tapping 5 again clears and
								// removes, giving {}. Without it, {2} and a tap on 5 give {2,5}.
								if(listView.selectable)
								{
									boolean addAction = true;
									if(listView.selectedCells.contains(listView.selectedItem))
									{
										addAction = false;
									}
									// Clear the selection if we need to
									if(listView.uniquelySelectable)
									{
										listView.selectedCells.clear();
									}		
									// Add the selection if needed
									if(!addAction)
									{
										// The Integer cast makes this remove(Object), so the value
										// is removed rather than the element at that index.
										listView.selectedCells.remove((Integer)listView.selectedItem);
									}
									else
									{
										listView.selectedCells.add((Integer)listView.selectedItem);
									}

									// Redraws rows so getView can swap the "si"/"asi" and
									// "sai"/"asai" images to match the new selection.
									notifyDataSetChanged();
								}
								else
								{
									// Do the action, we get it from a tag and it will be a non alternative action
									capturedHolder.newAction.performAction(capturedHolder.newAction.actionFromDictionary((HashMap<String, Object>)v.getTag(R.id.listItem)), listView, listView.genericAction);								
								}
							}

							break;						
						// Touch taken away, e.g. the list starts scrolling
						case MotionEvent.ACTION_CANCEL:
							// Scrolling or another cancel drops both flags, so a pending wait ends
							// with false.
							longPress = false;
							isPotentialLongPress = false;
							break;
						}
					
					// Reached for ACTION_UP, ACTION_CANCEL and all other actions. Restoring here
					// means any finger movement, including the start of a scroll, removes the
					// press highlight at once; ACTION_DOWN returned earlier, so its highlight
					// remains.
					if(v.getContentDescription().equals("separator") == false)
					{
						if(GenericViewController.getVarValueString(configs, configs, "ls", "p").equals("g") && v.getTag(R.id.groupedType) != null)
						{	
							capturedHolder.background.setColor(UtilitiesClass.getColorFromString(v.getContentDescription().toString()));
							capturedHolder.background.setCornerRadii(getGroupedCornerType(v.getTag(R.id.groupedType).toString()));
							capturedHolder.background.setStroke(
									1, getCellSeparatorColor());
							capturedHolder.mainLayout.setBackgroundDrawable(capturedHolder.background);
						}
						else
						{
							capturedHolder.mainLayout.setBackgroundColor(UtilitiesClass.getColorFromString(v.getContentDescription().toString()));
						}
					}
					return(true);
				}
			});
			
		}
		else
		{
			// Optimization - get view holder so we don't have to set the references again
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// Remove the flags from the view before we set everything because the view is being reused
			
		holder.imgViewLogo.setTag(R.id.imageProcessed, "0");
		// Recycled views keep these tags from the previous item, so the imageProcessed tag of each
		// image-bearing view is set back to "0" before restyling.
		holder.imgViewDetailLogo.setTag(R.id.imageProcessed, "0");
		holder.imgViewAccessory.setTag(R.id.imageProcessed, "0");
		holder.mainBackgroundImage.setTag(R.id.imageProcessed, "0");
		holder.mainLayout.setTag(R.id.imageProcessed, "0");

		// Get the current hashmap of values
		HashMap<String, Object> listItem = itemList.get(position);

		// Is it a separator?
		if(listItem.get("elementsCount") != null)
		{
			// Make sure we set a description so we don't need to go through all this mess
			convertView.setContentDescription("separator");
			
			// Remove anything that might hold images like custom cells or accessories
			if(holder.mainLayout.findViewById(R.id.tableImage) != null)
			{
				// Section rows are items that carry "elementsCount". They get the content
				// description "separator", which the row touch handler checks, and lose any child
				// with id tableImage that an earlier use of this view may have added.
				holder.mainLayout.removeView(holder.mainLayout.findViewById(R.id.tableImage));
			}
			
			//// This is the actual separator part NOT the index value
			//
			// Do this only if we need to support Section Name
			if(listItem.get("sn") != null)
			{
				// Rows with "sn" show the section title in txtViewName; rows without it become a
				// plain divider further down.
				holder.txtViewName.setVisibility(View.VISIBLE);
				holder.txtViewName.setText(GenericViewController.getVarValueLocalizedString(listItem, listItem, "sn", ""));

				// Use the custom section styles only if they are enabled
				if(GenericViewController.getVarValueString(configs, configs, "scs", "no").equals("no") == false)
				{
					// With custom section styles ("scs" not "no"), an "sh" other than -1 fixes the
					// row height through the ratio look-up; otherwise the row wraps its content.
					if(GenericViewController.getVarValueInteger(listItem, configs, "sh", -1) != -1)
					{
						holder.mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, GenericViewController.getVarValueIntegerRatio(listItem, configs, "sh", -1)));
					}
					else
					{
						holder.mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					}

					holder.txtViewName.setTypeface(UtilitiesClass.fontNamed(activity, GenericViewController.getVarValueString(listItem, configs, "sf", "defaultBold")));
					holder.txtViewName.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "sc", "ffffff")));				
					// Size in sp from "ss", 16 by default.
					holder.txtViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, GenericViewController.getVarValueInteger(listItem, configs, "ss", 16));

					relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);


					// We need to add rules for centering and alignment
					relativeLayoutParams.addRule(UtilitiesClass.getAlignmentList(GenericViewController.getVarValueString(listItem, configs, "sal", "l")));
					// Left margin 5 and top margin "stp". Content rows later reset txtViewName's
					// margins to 0, since the same view serves both kinds of row.
					relativeLayoutParams.setMargins(5, GenericViewController.getVarValueInteger(listItem, configs, "stp", 0), 0, 0);
					
					
					holder.txtViewName.setLayoutParams(relativeLayoutParams);
					relativeLayoutParams = null;
					
					// Set the section background color, with a default if none is configured
					holder.mainLayout.setBackgroundColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "sbc", "888888")));
				}
				else
				{
					// Without custom styles the title falls back to bold 16 sp, left aligned with
					// a 5 px left margin.
					holder.txtViewName.setTypeface(Typeface.DEFAULT_BOLD);
					holder.txtViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

					relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);


					// We need to add rules for centering and alignment
					relativeLayoutParams.addRule(UtilitiesClass.getAlignmentList("l"));
					relativeLayoutParams.setMargins(5, 0, 0, 0);
					holder.txtViewName.setLayoutParams(relativeLayoutParams);
					relativeLayoutParams = null;
					holder.mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));	

					// Colors depend on the list style
					if(GenericViewController.getVarValueString(configs, configs, "ls", "p").equals("g") == false)
					{
						// Colours depend on "ls": white text on gray unless it is "g", in which
						// case gray text on a transparent row.
						holder.txtViewName.setTextColor(Color.WHITE);
						holder.mainLayout.setBackgroundColor(Color.GRAY);
					}
					else
					{
						holder.txtViewName.setTextColor(Color.GRAY);
						holder.mainLayout.setBackgroundColor(Color.TRANSPARENT);
					}
				}


				// Set the defaults for the rest of the section views
				holder.txtViewName.setMaxLines(1);

				// A recycled content row may have made these visible, so every part other than the
				// title is hidden.
				holder.imgViewLogo.setVisibility(View.GONE);
				holder.txtViewLogo.setVisibility(View.GONE);
				holder.txtViewSubtitle.setVisibility(View.GONE);
				holder.txtViewDescription.setVisibility(View.GONE);
				holder.imgViewDetailLogo.setVisibility(View.GONE);
				holder.txtViewDetailName.setVisibility(View.GONE);
				holder.txtViewDetailDescription.setVisibility(View.GONE);
				holder.detailLayout.setVisibility(View.GONE);
				holder.txtViewBadge.setVisibility(View.GONE);
				holder.txtViewAccessory.setVisibility(View.GONE);
				holder.imgViewAccessory.setVisibility(View.GONE);
				holder.mainBackgroundImage.setVisibility(View.GONE);
			}
			else
			{
				// Untitled section row. Outside "g" mode it is a 1 px line in the cell separator
				// colour; in "g" mode it has height 0 and takes no space.
				if(GenericViewController.getVarValueString(configs, configs, "ls", "p").equals("g") == false)
				{
					holder.mainLayout.setBackgroundColor(getCellSeparatorColor());
					holder.mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
				}
				else
				{
					holder.mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
				}
				// Every part is hidden, including the title, leaving only the main layout's
				// background as the line.
				holder.imgViewLogo.setVisibility(View.GONE);
				holder.txtViewLogo.setVisibility(View.GONE);
				holder.txtViewName.setVisibility(View.GONE);
				holder.txtViewSubtitle.setVisibility(View.GONE);
				holder.txtViewDescription.setVisibility(View.GONE);
				holder.imgViewDetailLogo.setVisibility(View.GONE);
				holder.txtViewDetailName.setVisibility(View.GONE);
				holder.txtViewDetailDescription.setVisibility(View.GONE);
				holder.detailLayout.setVisibility(View.GONE);
				holder.txtViewBadge.setVisibility(View.GONE);
				holder.txtViewAccessory.setVisibility(View.GONE);
				holder.imgViewAccessory.setVisibility(View.GONE);
				holder.mainBackgroundImage.setVisibility(View.GONE);
			}


		}
		else
		{

			// This was NOT a separator

			// Set the size of the cell if requested
			if(GenericViewController.getVarValueInteger(listItem, configs, "ch", -1) != -1)
			{
				// Fixed height is the scaled "ch" value minus the ListView divider height, so row
				// plus divider add up to the configured height; "ch" scaling to 88 with a 1 px
				// divider gives 87. Margins "clm"/"crm" and padding "clp", "cp" (top and bottom)
				// and "crp" also go through the ratio look-up.
				RelativeLayout.LayoutParams cellParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, GenericViewController.getVarValueIntegerRatio(listItem, configs, "ch", -1)-listView.listView.getDividerHeight());
				cellParams.leftMargin = GenericViewController.getVarValueIntegerRatio(listItem, configs, "clm", 0);
				cellParams.rightMargin = GenericViewController.getVarValueIntegerRatio(listItem, configs, "crm", 0);

				holder.mainLayout.setLayoutParams(cellParams);
				holder.mainLayout.setPadding(GenericViewController.getVarValueIntegerRatio(listItem, configs, "clp", 0), GenericViewController.getVarValueIntegerRatio(listItem, configs, "cp", 0), 
						GenericViewController.getVarValueIntegerRatio(listItem, configs, "crp", 0), GenericViewController.getVarValueIntegerRatio(listItem, configs, "cp", 0));
			}
			else
			{
				RelativeLayout.LayoutParams cellParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				cellParams.leftMargin = GenericViewController.getVarValueIntegerRatio(listItem, configs, "clm", 0);
				cellParams.rightMargin = GenericViewController.getVarValueIntegerRatio(listItem, configs, "crm", 0);

				holder.mainLayout.setLayoutParams(cellParams);
				// Without "ch" the row wraps its content but is at least 60 or 44 px tall, chosen
				// by ImageUtilities.hasRetina().
				holder.mainLayout.setMinimumHeight(ImageUtilities.hasRetina() ?  60 : 44 );
				holder.mainLayout.setPadding(GenericViewController.getVarValueIntegerRatio(listItem, configs, "clp", 0), GenericViewController.getVarValueIntegerRatio(listItem, configs, "cp", 0), 
						GenericViewController.getVarValueIntegerRatio(listItem, configs, "crp", 0), GenericViewController.getVarValueIntegerRatio(listItem, configs, "cp", 0));
			}
			
			
			// STAGE 1 - Image setup in the cell
			
			// Stage 1.1 - Main logos
			
			cleanImage(holder.imgViewLogo);
			
			// Check for selectable images
			if(listView.selectable && (GenericViewController.getVarValueString(listItem, configs, "si", null) != null))
			{			
				// Selectable lists with an "si" image: the logo uses "asi" when the item's
				// listPosition is in selectedCells and "asi" exists, otherwise "si".
				// notifyDataSetChanged in the row handler re-runs this after each toggle.
				String selectableImage;
				if(listView.selectedCells.contains(GenericViewController.getVarValueInteger(listItem, listItem, "listPosition", 0)) && (GenericViewController.getVarValueString(listItem, configs, "asi", null) != null))
				{
					selectableImage = GenericViewController.getVarValueString(listItem, configs, "asi", null);
				}
				else
				{
					selectableImage = GenericViewController.getVarValueString(listItem, configs, "si", null);
				}
				
				// Any view with id android.R.id.progress left in the logo container is removed
				// before a new request is issued for this item.
				if(((RelativeLayout)convertView.findViewById(R.id.logoRelativeLayout)).findViewById(android.R.id.progress) != null)
				{
					((RelativeLayout)convertView.findViewById(R.id.logoRelativeLayout)).removeView(((RelativeLayout)convertView.findViewById(R.id.logoRelativeLayout)).findViewById(android.R.id.progress));
				}
				
				// The text overlay is hidden because the selectable image takes the logo slot
				// alone.
				holder.imgViewLogo.setVisibility(View.VISIBLE);
				holder.txtViewLogo.setVisibility(View.GONE);

				// Be sure to get the correct params for centering and put this in 1 var
				relativeLayoutParams = (RelativeLayout.LayoutParams)holder.imgViewLogo.getLayoutParams();
				// Add left and top margins
				relativeLayoutParams.leftMargin = GenericViewController.getVarValueIntegerRatio(listItem, configs, "silp", 0, true);
				// Margins and size come from "silp" (its look-up called with an extra true
				// argument), "sitp", "sish" and "sisw", the size defaulting to 50 before scaling.
				// The params object is the view's own, so it is changed in place and
				// setLayoutParams below requests the new layout.
				relativeLayoutParams.topMargin = GenericViewController.getVarValueIntegerRatio(listItem, configs, "sitp", 0);
				// Add height to layout and width
				relativeLayoutParams.height = GenericViewController.getVarValueIntegerRatio(listItem, configs, "sish", 50);
				relativeLayoutParams.width = GenericViewController.getVarValueIntegerRatio(listItem, configs, "sisw", 50);
				// Centre the image in the cell if no offset for top is given!
				if(relativeLayoutParams.topMargin == 0)
				{
					// Only when "sitp" gives 0 does "siva" place the image: "c" centres it
					// vertically, "b" aligns it to the bottom, and any other value adds no rule.
					String siva = GenericViewController.getVarValueString(listItem, configs, "siva", "c");
					if(siva.equals("c"))
					{
						relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
					}
					else if(siva.equals("b"))
					{
						relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					}
				}			

				holder.imgViewLogo.setLayoutParams(relativeLayoutParams);
				relativeLayoutParams = null;
				
				UtilitiesClass.DebugLog("selectableImage: " + selectableImage);

				// Every image request follows this shape: the url, the scaled size, and this code
				// sets exactly one of loadOnlyLocal or loadOnlyRemote, depending on
				// imageManager.checkIfImageLocal. containerHeight and containerWidth are read back
				// from the params just set, so they equal the size above.
				ImageRequest imgreq = new ImageRequest();
				imgreq.url = selectableImage;
				imgreq.height = GenericViewController.getVarValueIntegerRatio(listItem, configs, "sish", 50);
				imgreq.width = GenericViewController.getVarValueIntegerRatio(listItem, configs, "sisw", 50);
				if(GlobalSettings.imageManager.checkIfImageLocal(activity, selectableImage) == true)
				{
					imgreq.loadOnlyLocal = true;
				}
				else
				{
					imgreq.loadOnlyRemote = true;
				}
				imgreq.activity = listView.imageShowActivity;
				imgreq.fadein = listView.imageFadeIn;
				imgreq.contentMode = GenericViewController.getVarValueString(listItem, configs, "sicm", listView.imageContentMode);
				imgreq.radius = GenericViewController.getVarValueInteger(listItem, configs, "sicr", 0);
				imgreq.backgroundLayout = (RelativeLayout)convertView.findViewById(R.id.logoRelativeLayout);
				// The background colour is the list-wide "bc" from configs, "ffffff" by default,
				// not a per-item value.
				imgreq.backgroundColor =  UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(configs, configs, "bc", "ffffff"));
				imgreq.imageView = holder.imgViewLogo;
				imgreq.containerHeight = holder.imgViewLogo.getLayoutParams().height;
				imgreq.containerWidth = holder.imgViewLogo.getLayoutParams().width;
				imgreq.onIdleListener = true;
				GlobalSettings.imageManager.getImage(activity, imgreq, imageAsync );
				
				
				imgreq = null;
			} 
			// Check for normal images
			else if(GenericViewController.getVarValueString(listItem, configs, "i", null) != null)
			{
				
				// Plain logo from "i": same clean-up and request as the selectable case, with its
				// own keys "ilp", "itp", "ish", "isw", "iva", "icm" and "icr".
				if(((RelativeLayout)convertView.findViewById(R.id.logoRelativeLayout)).findViewById(android.R.id.progress) != null)
				{
					((RelativeLayout)convertView.findViewById(R.id.logoRelativeLayout)).removeView(((RelativeLayout)convertView.findViewById(R.id.logoRelativeLayout)).findViewById(android.R.id.progress));
				}
				
				holder.imgViewLogo.setVisibility(View.VISIBLE);

				// Be sure to get the correct params for centering and put this in 1 var
				relativeLayoutParams = (RelativeLayout.LayoutParams)holder.imgViewLogo.getLayoutParams();
				// Add left and top margins
				relativeLayoutParams.leftMargin = GenericViewController.getVarValueIntegerRatio(listItem, configs, "ilp", 0, true);
				relativeLayoutParams.topMargin = GenericViewController.getVarValueIntegerRatio(listItem, configs, "itp", 0);
				// Add height to layout and width
				relativeLayoutParams.height = GenericViewController.getVarValueIntegerRatio(listItem, configs, "ish", 50);
				relativeLayoutParams.width = GenericViewController.getVarValueIntegerRatio(listItem, configs, "isw", 50);

				// Centre the image in the cell if no offset for top is given!
				if(relativeLayoutParams.topMargin == 0)
				{
					String iva = GenericViewController.getVarValueString(listItem, configs, "iva", "c");
					if(iva.equals("c"))
					{
						relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
					}
					else if(iva.equals("b"))
					{
						relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					}
				}					

				// Set the layout
				holder.imgViewLogo.setLayoutParams(relativeLayoutParams);
				relativeLayoutParams = null;

				// Text over the image, if defined
				if(listItem.get("it") != null)
				{
					// Text drawn over the logo from "it". "itl" limits its lines (default 2); 0
					// skips setMaxLines, so the view keeps the limit it already had.
					holder.txtViewLogo.setVisibility(View.VISIBLE);
					holder.txtViewLogo.setText(listItem.get("it").toString());
					
					if(GenericViewController.getVarValueInteger(listItem, configs, "itl", 2) != 0)
					{
						holder.txtViewLogo.setMaxLines(GenericViewController.getVarValueInteger(listItem, configs, "itl", 2));
					}

					holder.txtViewLogo.setTypeface(UtilitiesClass.fontNamed(activity, GenericViewController.getVarValueString(listItem, configs, "itf", "default")));
					holder.txtViewLogo.setTextSize(TypedValue.COMPLEX_UNIT_SP, GenericViewController.getVarValueInteger(listItem, configs, "its", 10));
					holder.txtViewLogo.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "itc", "000000")));								

					// Text alignment: "l" left, "r" right, otherwise centered
					String ita = GenericViewController.getVarValueString(listItem, configs, "ita", "c");
					// Overlay alignment from "ita": "l" only centres vertically, leaving the text
					// at the container's left; "r" does the same and then pads it right; anything
					// else centres it both ways.
					if(ita.equals("l"))
					{
						relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

						holder.txtViewLogo.setLayoutParams(relativeLayoutParams);
						relativeLayoutParams = null;
					}
					else if(ita.equals("r"))
					{
						relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

						holder.txtViewLogo.setLayoutParams(relativeLayoutParams);
						relativeLayoutParams = null;

						// Widths are only known after layout, so set the padding in a posted runnable
						final RelativeLayout backgroundLayout = (RelativeLayout)convertView.findViewById(R.id.logoRelativeLayout);
						// Captured copies for the runnable, which runs after this getView call has
						// returned.
						final ViewHolder capturedHolder = holder;
						// Widths are known only after layout, so the padding is set in a runnable
						// posted to the view. Left padding = container width minus text width: a
						// 100 px container and 40 px text give 60, pushing the text to the right
						// edge.
						holder.txtViewLogo.post(new Runnable()  {
							public void run() {
								capturedHolder.txtViewLogo.setPadding(backgroundLayout.getWidth() - capturedHolder.txtViewLogo.getWidth(), 0, 0, 0);
							}
						});
						
					}
					else
					{
						relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

						holder.txtViewLogo.setLayoutParams(relativeLayoutParams);
						relativeLayoutParams = null;
					}
				}
				else
				{
					holder.txtViewLogo.setVisibility(View.GONE);
				}

				ImageRequest imgreq = new ImageRequest();
				imgreq.url = GenericViewController.getVarValueString(listItem, configs, "i", null);
				imgreq.height = GenericViewController.getVarValueIntegerRatio(listItem, configs, "ish", 50);
				imgreq.width = GenericViewController.getVarValueIntegerRatio(listItem, configs, "isw", 50);
				if(GlobalSettings.imageManager.checkIfImageLocal(activity, imgreq.url) == true)
				{
					imgreq.loadOnlyLocal = true;
				}
				else
				{
					imgreq.loadOnlyRemote = true;
				}
				imgreq.activity = listView.imageShowActivity;
				imgreq.fadein = listView.imageFadeIn;
				imgreq.contentMode = GenericViewController.getVarValueString(listItem, configs, "icm", listView.imageContentMode);
				imgreq.radius = GenericViewController.getVarValueInteger(listItem, configs, "icr", 0);
				imgreq.backgroundLayout = (RelativeLayout)convertView.findViewById(R.id.logoRelativeLayout);
				imgreq.backgroundColor =  UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(configs, configs, "bc", "ffffff"));
				imgreq.imageView = holder.imgViewLogo;
				imgreq.containerHeight = holder.imgViewLogo.getLayoutParams().height;
				imgreq.containerWidth = holder.imgViewLogo.getLayoutParams().width;
				imgreq.onIdleListener = true;
				GlobalSettings.imageManager.getImage(activity, imgreq, imageAsync );
				
				imgreq = null;
			
			}
			else
			{
				// No logo: zero size as well as GONE, so the slot takes no room in the row.
				holder.imgViewLogo.getLayoutParams().height = 0;
				holder.imgViewLogo.getLayoutParams().width = 0;
				holder.imgViewLogo.setVisibility(View.GONE);
				holder.txtViewLogo.setVisibility(View.GONE);

			}

			
			
			// STAGE 2 - Name tag in the cell
			
			if(listItem.get("n") != null)
			{

				// Name from "n", localized through getVarValueLocalizedString. "nl" sets max lines
				// (default 1; 0 leaves the current limit), and "nf", "ns" (sp, default 13) and
				// "nc" set font, size and colour.
				holder.txtViewName.setVisibility(View.VISIBLE);
				holder.txtViewName.setText(GenericViewController.getVarValueLocalizedString(listItem, listItem, "n", ""));
				
				if(GenericViewController.getVarValueInteger(listItem, configs, "nl", 1) != 0)
				{
					holder.txtViewName.setMaxLines(GenericViewController.getVarValueInteger(listItem, configs, "nl", 1));
				}

				holder.txtViewName.setTypeface(UtilitiesClass.fontNamed(activity, GenericViewController.getVarValueString(listItem, configs, "nf", "default")));
				
				holder.txtViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, GenericViewController.getVarValueInteger(listItem, configs, "ns", 13));

				holder.txtViewName.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "nc", "000000")));				
				relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				// Alignment rule from "na" through UtilitiesClass.getAlignmentList, default "l".
				relativeLayoutParams.addRule(UtilitiesClass.getAlignmentList(GenericViewController.getVarValueString(listItem, configs, "na", "l")));
				
				// Zero margins undo the 5 px and "stp" margins a section row may have set on this
				// recycled text view.
				relativeLayoutParams.setMargins(0, 0, 0, 0);
				holder.txtViewName.setLayoutParams(relativeLayoutParams);
				relativeLayoutParams = null;
				
			}
			else
			{				
				holder.txtViewName.setVisibility(View.GONE);
			}
			
			
			
			// STAGE 3 - Subtitle in the cell
			
			if(listItem.get("n2") != null)
			{

				// Subtitle from "n2", shown as its toString without localization and placed below
				// txtViewName.
				holder.txtViewSubtitle.setVisibility(View.VISIBLE);
				holder.txtViewSubtitle.setText(listItem.get("n2").toString());

				
				// Zero from "n2l" skips setMaxLines; the default is 1.
				if(GenericViewController.getVarValueInteger(listItem, configs, "n2l", 1) != 0)
				{
					holder.txtViewSubtitle.setMaxLines(GenericViewController.getVarValueInteger(listItem, configs, "n2l", 1));
				}

				holder.txtViewSubtitle.setTypeface(UtilitiesClass.fontNamed(activity, GenericViewController.getVarValueString(listItem, configs, "n2f", "default")));
				
				holder.txtViewSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, GenericViewController.getVarValueInteger(listItem, configs, "n2s", 10));

				holder.txtViewSubtitle.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "n2c", "000000")));

				relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				relativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.txtViewName);
				relativeLayoutParams.addRule(UtilitiesClass.getAlignmentList(GenericViewController.getVarValueString(listItem, configs, "n2a", "l")));
				holder.txtViewSubtitle.setLayoutParams(relativeLayoutParams);
				relativeLayoutParams = null;
			}
			else
			{
				holder.txtViewSubtitle.setVisibility(View.GONE);
			}
			
			
			
			// STAGE 4 - Description
			
			if(listItem.get("d") != null)
			{

				// Description from "d", placed below the subtitle. Its alignment key is "d2a",
				// default "l", and its line limit "dl" defaults to 2.
				holder.txtViewDescription.setVisibility(View.VISIBLE);
				holder.txtViewDescription.setText(listItem.get("d").toString());
				
				if(GenericViewController.getVarValueInteger(listItem, configs, "dl", 2) != 0)
				{
					holder.txtViewDescription.setMaxLines(GenericViewController.getVarValueInteger(listItem, configs, "dl", 2));
				}

				holder.txtViewDescription.setTypeface(UtilitiesClass.fontNamed(activity, GenericViewController.getVarValueString(listItem, configs, "df", "default")));
				
				holder.txtViewDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, GenericViewController.getVarValueInteger(listItem, configs, "ds", 12));

				holder.txtViewDescription.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "dc", "000000")));

				relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				relativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.txtViewSubtitle);

				relativeLayoutParams.addRule(UtilitiesClass.getAlignmentList(GenericViewController.getVarValueString(listItem, configs, "d2a", "l")));
				holder.txtViewDescription.setLayoutParams(relativeLayoutParams);
				relativeLayoutParams = null;

			}
			else
			{
				holder.txtViewDescription.setVisibility(View.GONE);
			}
			
			
			
			// STAGE 5 - Setup detail view in the cell
			
			// Reset all the vars for the detail view before we add the content
			
			cleanImage(holder.imgViewDetailLogo);
			
			// Start off by checking if we have a detailImageName and add it before anything else than handle background etc..
			if(listItem.get("dvi") != null)
			{
				// Detail image from "dvi": top padding "dvitp", size "dvish"/"dvisw" (default 20
				// before scaling). Its request borrows the logo's "icm" and "icr" keys and uses
				// contentSecondaryLogoRelativeLayout as its background container.
				holder.imgViewDetailLogo.setVisibility(View.VISIBLE);
				holder.imgViewDetailLogo.setPadding(0, GenericViewController.getVarValueInteger(listItem, configs, "dvitp", 0), 0, 0);
				holder.imgViewDetailLogo.getLayoutParams().height = GenericViewController.getVarValueIntegerRatio(listItem, configs, "dvish", 20);
				holder.imgViewDetailLogo.getLayoutParams().width = GenericViewController.getVarValueIntegerRatio(listItem, configs, "dvisw", 20);

				ImageRequest imgreq = new ImageRequest();
				imgreq.url = listItem.get("dvi").toString();
				imgreq.height = GenericViewController.getVarValueIntegerRatio(listItem, configs, "dvish", 20);
				imgreq.width = GenericViewController.getVarValueIntegerRatio(listItem, configs, "dvisw", 20);
				if(GlobalSettings.imageManager.checkIfImageLocal(activity, imgreq.url) == true)
				{
					imgreq.loadOnlyLocal = true;
				}
				else
				{
					imgreq.loadOnlyRemote = true;
				}
				imgreq.activity = listView.imageShowActivity;
				imgreq.fadein = listView.imageFadeIn;
				imgreq.contentMode = GenericViewController.getVarValueString(listItem, configs, "icm", listView.imageContentMode);
				imgreq.radius = GenericViewController.getVarValueInteger(listItem, configs, "icr", 0);
				imgreq.backgroundLayout = (RelativeLayout)convertView.findViewById(R.id.contentSecondaryLogoRelativeLayout);
				imgreq.backgroundColor =  UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(configs, configs, "bc", "ffffff"));
				imgreq.imageView = holder.imgViewDetailLogo;
				imgreq.containerHeight = holder.imgViewDetailLogo.getLayoutParams().height;
				imgreq.containerWidth = holder.imgViewDetailLogo.getLayoutParams().width;
				imgreq.onIdleListener = true;
				GlobalSettings.imageManager.getImage(activity, imgreq, imageAsync );

			}
			else
			{

				// Without "dvi" the detail image is hidden, sized 0 and unpadded, so it leaves no
				// space.
				holder.imgViewDetailLogo.setVisibility(View.GONE);
				holder.imgViewDetailLogo.getLayoutParams().height = 0;
				holder.imgViewDetailLogo.getLayoutParams().width = 0;
				holder.imgViewDetailLogo.setPadding(0, 0, 0, 0);
			}



			// Add the detailName to the layout
			if(listItem.get("dvn") != null)
			{
				// Detail name from "dvn", styled by "dvnl" (default 1; 0 skips), "dvnf", "dvns"
				// (default 10 sp), "dvnc" and "dvna".
				holder.txtViewDetailName.setVisibility(View.VISIBLE);
				holder.txtViewDetailName.setText(listItem.get("dvn").toString());
				
				if(GenericViewController.getVarValueInteger(listItem, configs, "dvnl", 1) != 0)
				{
					holder.txtViewDetailName.setMaxLines(GenericViewController.getVarValueInteger(listItem, configs, "dvnl", 1));
				}
				
				
				holder.txtViewDetailName.setTypeface(UtilitiesClass.fontNamed(activity, GenericViewController.getVarValueString(listItem, configs, "dvnf", "default")));
				
				holder.txtViewDetailName.setTextSize(TypedValue.COMPLEX_UNIT_SP, GenericViewController.getVarValueInteger(listItem, configs, "dvns", 10));

				holder.txtViewDetailName.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "dvnc", "000000")));
				
				relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				
				relativeLayoutParams.addRule(UtilitiesClass.getAlignmentList(GenericViewController.getVarValueString(listItem, configs, "dvna", "l")));
				
				holder.txtViewDetailName.setLayoutParams(relativeLayoutParams);
				relativeLayoutParams = null;
			}
			else
			{
				holder.txtViewDetailName.setVisibility(View.GONE);
			}

			// Add the detailDescription to the layout
			if(listItem.get("dvd") != null)
			{
				// Detail description from "dvd", placed below the detail name and styled by the
				// matching "dvd" keys.
				holder.txtViewDetailDescription.setVisibility(View.VISIBLE);
				holder.txtViewDetailDescription.setText(listItem.get("dvd").toString());
				
				if(GenericViewController.getVarValueInteger(listItem, configs, "dvdl", 1) != 0)
				{
					holder.txtViewDetailDescription.setMaxLines(GenericViewController.getVarValueInteger(listItem, configs, "dvdl", 1));
				}
				
				holder.txtViewDetailDescription.setTypeface(UtilitiesClass.fontNamed(activity, GenericViewController.getVarValueString(listItem, configs, "dvdf", "default")));
				
				holder.txtViewDetailDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, GenericViewController.getVarValueInteger(listItem, configs, "dvds", 10));

				holder.txtViewDetailDescription.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "dvdc", "000000")));

				relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				relativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.txtViewDetailName);
				
				relativeLayoutParams.addRule(UtilitiesClass.getAlignmentList(GenericViewController.getVarValueString(listItem, configs, "dvda", "l")));
				
				holder.txtViewDetailDescription.setLayoutParams(relativeLayoutParams);
				relativeLayoutParams = null;
			}
			else
			{
				holder.txtViewDetailDescription.setVisibility(View.GONE);
			}


			// Now we can set the position of the whole layout and maybe add border and background
			if(listItem.get("dvi") == null && listItem.get("dvn") == null && listItem.get("dvd") == null)
			{
				// With none of "dvi", "dvn" and "dvd", the whole detail block is hidden.
				holder.detailLayout.setVisibility(View.GONE);				
			}
			else
			{
				// Detail background. "dvbc" and "dvr" together give a rectangle in that colour
				// with corners rounded by a path effect of 2 x "dvr" (5 becomes 10). "dvr" alone
				// gives the same shape, transparent, and "dvbc" alone a flat colour. With neither,
				// no background is set in this step.
				if(GenericViewController.getVarValueString(listItem, configs, "dvbc", null) != null && GenericViewController.getVarValueString(listItem, configs, "dvr", null) != null)
				{
					// Background color and radius set
				    ShapeDrawable sd = new ShapeDrawable(new RectShape());
				    sd.getPaint().setColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "dvbc", "transparent")));
				    sd.getPaint().setPathEffect(new CornerPathEffect(GenericViewController.getVarValueInteger(listItem, configs, "dvr", 0)*2));
				    holder.detailLayout.setBackgroundDrawable(sd);
				}
				else if(GenericViewController.getVarValueString(listItem, configs, "dvr", null) != null)
				{
					// Only corner radius set
				    ShapeDrawable sd = new ShapeDrawable(new RectShape());
				    sd.getPaint().setColor(Color.TRANSPARENT);
				    sd.getPaint().setPathEffect(new CornerPathEffect(GenericViewController.getVarValueInteger(listItem, configs, "dvr", 0)*2));
				    holder.detailLayout.setBackgroundDrawable(sd);
				}
				else if(GenericViewController.getVarValueString(listItem, configs, "dvbc", null) != null)
				{
					// Only background color set so set this to detail layout
					holder.detailLayout.setBackgroundColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "dvbc", "transparent")));
				}

				// Set the size
				
				if(GenericViewController.getVarValueString(configs, configs, "ls", "p").equals("g"))
				{
					// In "g" mode this replaces the row padding set earlier: no side padding, top
					// "cp" and bottom "cp"+2, read without scaling, so "cp" 4 gives 4 and 6.
					holder.mainLayout.setPadding(0, GenericViewController.getVarValueInteger(listItem, configs, "cp", 0) , 0, GenericViewController.getVarValueInteger(listItem, configs, "cp", 0) + 2);
				}
				// Detail block padding: left "dvsp", top "dvtp", both scaled.
				holder.detailLayout.setPadding(GenericViewController.getVarValueIntegerRatio(listItem, configs, "dvsp", 0), GenericViewController.getVarValueIntegerRatio(listItem, configs, "dvtp", 0), 0, 0);
				holder.detailLayout.setVisibility(View.VISIBLE);
			}
			


			// Center display of details if description is empty
			if(listItem.get("dvn") != null && listItem.get("dvd") == null)
			{
				// Only a name: new params replace the alignment set above so the name is centred
				// vertically.
				relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				holder.txtViewDetailName.setLayoutParams(relativeLayoutParams);
				relativeLayoutParams = null;
			}

			// Center display of details if name is empty
			if(listItem.get("dvn") == null && listItem.get("dvd") != null)
			{
				// Only a description: new params drop the BELOW rule and centre it vertically.
				relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				holder.txtViewDetailDescription.setLayoutParams(relativeLayoutParams);
				relativeLayoutParams = null;
			}



			// STAGE 5 - Setup Badge view in the cell


			// Is there a badge text?
			if(listItem.get("bdg") != null)
			{
				// Badge from "bdg". Its background is a rectangle in colour "bdgc" (default
				// "transparent") with 8 px side padding and corners rounded by a 10 px path
				// effect.
				holder.txtViewBadge.setVisibility(View.VISIBLE);
				holder.txtViewBadge.setText(listItem.get("bdg").toString());

				holder.txtViewBadge.setTypeface(UtilitiesClass.fontNamed(activity, GenericViewController.getVarValueString(listItem, configs, "bdgf", "default")));
				
				holder.txtViewBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, GenericViewController.getVarValueInteger(listItem, configs, "bdgs", 12));

				holder.txtViewBadge.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "bdgsc", "000000")));

				ShapeDrawable sd = new ShapeDrawable(new RectShape());
				sd.getPaint().setColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "bdgc", "transparent")));
				sd.setPadding(8, 0, 8, 0);
				sd.getPaint().setPathEffect(new CornerPathEffect(10));
				
				// On SDK versions above 11, the badge layout is drawn in a software layer before
				// the shape is set.
				if (Build.VERSION.SDK_INT > 11)
					holder.badgeLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				
		        holder.badgeLayout.setBackgroundDrawable(sd);

			}
			else
			{
				holder.txtViewBadge.setVisibility(View.GONE);
			}



			// STAGE 6 - Setup accessory view in the cell

			// Selection images take precedence over any other accessory

			cleanImage(holder.imgViewAccessory);
			
			// Check for selectable images
			if(listView.selectable && (GenericViewController.getVarValueString(listItem, configs, "sai", null) != null))
			{				
				// Selectable accessory from "sai", or from "asai" when the item is selected and
				// "asai" exists. It takes precedence over "ai", "aa" and "a".
				String accessorySelectableImage;
				if(listView.selectedCells.contains(GenericViewController.getVarValueInteger(listItem, listItem, "listPosition", 0)) && (GenericViewController.getVarValueString(listItem, configs, "asai", null) != null))
				{
					accessorySelectableImage = GenericViewController.getVarValueString(listItem, configs, "asai", null);
				}
				else
				{
					accessorySelectableImage = GenericViewController.getVarValueString(listItem, configs, "sai", null);
				}
				
				holder.imgViewAccessory.setVisibility(View.VISIBLE);
				holder.txtViewAccessory.setVisibility(View.GONE);

				// Now we can adjust height and width of the accessory view
				holder.imgViewAccessory.getLayoutParams().height = GenericViewController.getVarValueIntegerRatio(listItem, configs, "saish", 20);
				// The view is sized from "saish"/"saisw", while the request's height and width
				// below come from "aish"/"aisw"; containerHeight and containerWidth follow the
				// view's params.
				holder.imgViewAccessory.getLayoutParams().width = GenericViewController.getVarValueIntegerRatio(listItem, configs, "saisw", 20);

				// The accessory is placed at the parent's right edge, centred, 5 px in from the
				// right.
				relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);				
				relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				relativeLayoutParams.rightMargin = 5;
				holder.accessoryLayout.setLayoutParams(relativeLayoutParams);
				relativeLayoutParams = null;

				ImageRequest imgreq = new ImageRequest();
				imgreq.url = accessorySelectableImage;
				imgreq.height = GenericViewController.getVarValueIntegerRatio(listItem, configs, "aish", 20);
				imgreq.width = GenericViewController.getVarValueIntegerRatio(listItem, configs, "aisw", 20);
				if(GlobalSettings.imageManager.checkIfImageLocal(activity, accessorySelectableImage) == true)
				{
					imgreq.loadOnlyLocal = true;
				}
				else
				{
					imgreq.loadOnlyRemote = true;
				}
				imgreq.activity = listView.imageShowActivity;
				imgreq.fadein = listView.imageFadeIn;
				imgreq.contentMode = GenericViewController.getVarValueString(listItem, configs, "icm", listView.imageContentMode);
				imgreq.radius = GenericViewController.getVarValueInteger(listItem, configs, "icr", 0);
				imgreq.backgroundLayout = (RelativeLayout)convertView.findViewById(R.id.accessoryRelativeLayout);
				imgreq.backgroundColor =  UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(configs, configs, "bc", "ffffff"));
				imgreq.imageView = holder.imgViewAccessory;
				imgreq.containerHeight = holder.imgViewAccessory.getLayoutParams().height;
				imgreq.containerWidth = holder.imgViewAccessory.getLayoutParams().width;
				imgreq.onIdleListener = true;
				GlobalSettings.imageManager.getImage(activity, imgreq, imageAsync );
			}
			// Run some ifs to check for different possible images for accessory view
			else if(GenericViewController.getVarValueString(listItem, configs, "ai", null) != null)
			{
				// Accessory image from "ai". A non-zero "avo" places it with a vertical offset
				// once layout is done; otherwise it is right-aligned and centred like the
				// selectable one.
				holder.imgViewAccessory.setVisibility(View.VISIBLE);

				// Now we can adjust height and width of the accessory view
				holder.imgViewAccessory.getLayoutParams().height = GenericViewController.getVarValueIntegerRatio(listItem, configs, "aish", 20);
				holder.imgViewAccessory.getLayoutParams().width = GenericViewController.getVarValueIntegerRatio(listItem, configs, "aisw", 20);

				// With a vertical offset the position is calculated after layout, otherwise the accessory is centered
				if(GenericViewController.getVarValueIntegerRatio(listItem, configs, "avo", 0) != 0)
				{
					// Need fix as holder is being changed constantly
					final ViewHolder capturedHolder = holder;
					// Posted so it runs after the current layout pass. topMargin = half the main
					// layout's height param + "avo" - half of "aish"; height 88, "avo" 10 and
					// "aish" 20 give 44 + 10 - 10 = 44. The height param is a pixel count only
					// when "ch" fixed it.
					holder.mainLayout.post(new Runnable()  {
						public void run() {
							// Add to the layout
							relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

							relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							relativeLayoutParams.rightMargin = 5;						
							// height of layout
							relativeLayoutParams.topMargin =  (capturedHolder.mainLayout.getLayoutParams().height/2)+ GenericViewController.getVarValueIntegerRatio(listItem, configs, "avo", 0)- GenericViewController.getVarValueIntegerRatio(listItem, configs, "aish", 20)/2;
							capturedHolder.accessoryLayout.setLayoutParams(relativeLayoutParams);
							relativeLayoutParams = null;
						}
					});	
				}
				else
				{
					relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

					relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);				
					relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					relativeLayoutParams.rightMargin = 5;
					holder.accessoryLayout.setLayoutParams(relativeLayoutParams);
					relativeLayoutParams = null;
				}

				// Check if there is text in this section
				if(listItem.get("at") != null)
				{
					// Accessory text from "at", styled by "atl" (default 1; 0 skips), "atf", "ats"
					// (default 10 sp), "atc" and alignment "ata" (default "c").
					holder.txtViewAccessory.setVisibility(View.VISIBLE);
					holder.txtViewAccessory.setText(listItem.get("at").toString());
					
					if(GenericViewController.getVarValueInteger(listItem, configs, "atl", 1) != 0)
					{
						holder.txtViewAccessory.setMaxLines(GenericViewController.getVarValueInteger(listItem, configs, "atl", 1));
					}
					
					holder.txtViewAccessory.setTypeface(UtilitiesClass.fontNamed(activity, GenericViewController.getVarValueString(listItem, configs, "atf", "default")));
					
					holder.txtViewAccessory.setTextSize(TypedValue.COMPLEX_UNIT_SP, GenericViewController.getVarValueInteger(listItem, configs, "ats", 10));

					holder.txtViewAccessory.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "atc", "000000")));

					relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

					relativeLayoutParams.addRule(UtilitiesClass.getAlignmentList(GenericViewController.getVarValueString(listItem, configs, "ata", "c")));
					holder.txtViewAccessory.setLayoutParams(relativeLayoutParams);
					relativeLayoutParams = null;
				}
				else
				{
					holder.txtViewAccessory.setVisibility(View.GONE);
				}

				ImageRequest imgreq = new ImageRequest();
				imgreq.url = GenericViewController.getVarValueString(listItem, configs, "ai", null);
				imgreq.height = GenericViewController.getVarValueIntegerRatio(listItem, configs, "aish", 20);
				imgreq.width = GenericViewController.getVarValueIntegerRatio(listItem, configs, "aisw", 20);
				if(GlobalSettings.imageManager.checkIfImageLocal(activity, imgreq.url) == true)
				{
					imgreq.loadOnlyLocal = true;
				}
				else
				{
					imgreq.loadOnlyRemote = true;
				}
				imgreq.activity = listView.imageShowActivity;
				imgreq.fadein = listView.imageFadeIn;
				imgreq.contentMode = GenericViewController.getVarValueString(listItem, configs, "icm", listView.imageContentMode);
				imgreq.radius = GenericViewController.getVarValueInteger(listItem, configs, "icr", 0);
				imgreq.backgroundLayout = (RelativeLayout)convertView.findViewById(R.id.accessoryRelativeLayout);
				imgreq.backgroundColor =  UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(configs, configs, "bc", "ffffff"));
				imgreq.imageView = holder.imgViewAccessory;
				imgreq.containerHeight = holder.imgViewAccessory.getLayoutParams().height;
				imgreq.containerWidth = holder.imgViewAccessory.getLayoutParams().width;
				imgreq.onIdleListener = true;
				GlobalSettings.imageManager.getImage(activity, imgreq, imageAsync );

			}
			else if(listItem.get("aa") != null)
			{
				// With "aa" the accessory shows "UITableNextButton.png", loaded only locally with
				// activity and fadein off.
				holder.imgViewAccessory.setVisibility(View.VISIBLE);

				holder.imgViewAccessory.getLayoutParams().height = GenericViewController.getVarValueIntegerRatio(listItem, configs, "aish", 20);
				holder.imgViewAccessory.getLayoutParams().width = GenericViewController.getVarValueIntegerRatio(listItem, configs, "aisw", 20);
				
				ImageRequest imgreq = new ImageRequest();
				imgreq.height = GenericViewController.getVarValueIntegerRatio(listItem, configs, "aish", 20);
				imgreq.width = GenericViewController.getVarValueIntegerRatio(listItem, configs, "aisw", 20);
				imgreq.url = "UITableNextButton.png";
				imgreq.activity = false;
				imgreq.fadein = false;
				imgreq.backgroundLayout = (RelativeLayout)convertView.findViewById(R.id.accessoryRelativeLayout);
				imgreq.imageView = holder.imgViewAccessory;
				imgreq.containerHeight = holder.imgViewAccessory.getLayoutParams().height;
				imgreq.containerWidth = holder.imgViewAccessory.getLayoutParams().width;
				imgreq.loadOnlyLocal = true;
				imgreq.onIdleListener = true;
				GlobalSettings.imageManager.getImage(activity, imgreq, imageAsync );
				imgreq = null;
				
			}
			// Default check for automatically setting the accessory image as arrow to the right
			else if(listItem.get("a") != null)
			{
				// Otherwise a non-null "a" gets "UITableNext.png" the same way.
				holder.imgViewAccessory.setVisibility(View.VISIBLE);

				holder.imgViewAccessory.getLayoutParams().height = GenericViewController.getVarValueIntegerRatio(listItem, configs, "aish", 20);
				holder.imgViewAccessory.getLayoutParams().width = GenericViewController.getVarValueIntegerRatio(listItem, configs, "aisw", 20);
				
				ImageRequest imgreq = new ImageRequest();
				imgreq.height = GenericViewController.getVarValueIntegerRatio(listItem, configs, "aish", 20);
				imgreq.width = GenericViewController.getVarValueIntegerRatio(listItem, configs, "aisw", 20);
				imgreq.url = "UITableNext.png";
				imgreq.activity = false;
				imgreq.fadein = false;
				imgreq.backgroundLayout = (RelativeLayout)convertView.findViewById(R.id.accessoryRelativeLayout);
				imgreq.imageView = holder.imgViewAccessory;
				imgreq.containerHeight = holder.imgViewAccessory.getLayoutParams().height;
				imgreq.containerWidth = holder.imgViewAccessory.getLayoutParams().width;
				imgreq.loadOnlyLocal = true;
				imgreq.onIdleListener = true;
				GlobalSettings.imageManager.getImage(activity, imgreq, imageAsync );
				imgreq = null;
			}
			else
			{
				// No accessory
				holder.imgViewAccessory.setVisibility(View.GONE);
				// No accessory: image and text hidden, image sized 0.
				holder.txtViewAccessory.setVisibility(View.GONE);

				holder.imgViewAccessory.getLayoutParams().height = 0;
				holder.imgViewAccessory.getLayoutParams().width = 0;
			}

			// First we need to check for badge presence and then calc it's position
			if(listItem.get("sectionIndexPadding") != null)
			{
				// Compensate for grouped styles
				if(GenericViewController.getVarValueString(configs, configs, "ls", "p").equals("g") == false)
				{

				// Here we need to move the accessory view to the left so the indexTitles don't show over that
				if(	(holder.txtViewBadge.getVisibility() == View.VISIBLE && holder.imgViewAccessory.getVisibility() == View.VISIBLE) || holder.imgViewAccessory.getVisibility() == View.VISIBLE)
				{

					// Should be centered vertically!
					relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// When "sectionIndexPadding" is set and "ls" is not "g", a visible accessory
					// is moved in by that padding plus 5, so 20 gives a right margin of 25.
					relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);				
					relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					relativeLayoutParams.setMargins(0, 0, GenericViewController.getInteger(listItem, "sectionIndexPadding") + 5, 0);
					holder.accessoryLayout.setLayoutParams(relativeLayoutParams);
					relativeLayoutParams = null;
				}
				// badge will take the badge layout width as it comes first
				else if(holder.txtViewBadge.getVisibility() == View.VISIBLE)
				{
					// With a badge but no visible accessory, the badge sits left of the accessory
					// layout with the same right margin.
					relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					relativeLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.accessoryRelativeLayout);				
					relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					relativeLayoutParams.setMargins(0, 0, GenericViewController.getInteger(listItem, "sectionIndexPadding") + 5, 0);
					holder.badgeLayout.setLayoutParams(relativeLayoutParams);
					relativeLayoutParams = null;	
				}
				}
			}

			// STAGE FINISH

			//// Set the cell background

			cleanImage(holder.mainBackgroundImage);
			
			// Check for alt cell background from ALT configs

			// If there is aci we draw it on odd cells, else we will try to draw normal images on all cells
			if(GenericViewController.getVarValueInteger(listItem, listItem, "listPosition", 0) % 2 != 0 && GenericViewController.getVarValueString(listItem, configs, "aci", "empty").equals("empty") == false)
			{

				// Odd listPosition values with an "aci" other than "empty" get the alternate
				// background; even ones, and odd ones without "aci", take the "ci" branch. A
				// TableLayout at child 0 is removed before the image is loaded.
				if(GenericViewController.getVarValueString(listItem, configs, "aci", "empty").equals("empty") == false)
				{
					if (holder.mainLayout.getChildAt(0) instanceof TableLayout) {
						holder.mainLayout.removeViewAt(0);
					}
				
					// Load the background image for the cell
					holder.mainBackgroundImage.setVisibility(View.VISIBLE);
					
					ImageRequest imgreq = new ImageRequest();
					imgreq.url = GenericViewController.getVarValueString(listItem, configs, "aci", "empty");
					if(GlobalSettings.imageManager.checkIfImageLocal(activity, imgreq.url) == true)
					{
						imgreq.loadOnlyLocal = true;
					}
					else
					{
						imgreq.loadOnlyRemote = true;
					}
					imgreq.activity = false;
					imgreq.fadein = false;
					imgreq.backgroundLayout = holder.mainLayout;
					imgreq.backgroundColor =  UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(configs, configs, "bc", "ffffff"));
					imgreq.imageView = holder.mainBackgroundImage;
					if(GenericViewController.getVarValueInteger(listItem, configs, "acilcw", 0) != 0 && GenericViewController.getVarValueInteger(listItem, configs, "acitcw", 0) != 0 )
					{
						// Cap widths are used only when both "acilcw" and "acitcw" are non-zero;
						// otherwise the image is fitted by content mode "acicm", default "stf".
						imgreq.leftCap = GenericViewController.getVarValueInteger(listItem, configs, "acilcw", 0);
						imgreq.topCap = GenericViewController.getVarValueInteger(listItem, configs, "acitcw", 0);
					}
					else
					{
						imgreq.contentMode = GenericViewController.getVarValueString(listItem, configs, "acicm", "stf");
					}
					imgreq.onIdleListener = true;
					GlobalSettings.imageManager.getImage(activity, imgreq, imageAsync );
				
				}
				else
				{
					// No background image so remove any views
					holder.mainBackgroundImage.setVisibility(View.GONE);		

					if (holder.mainLayout.getChildAt(0) instanceof TableLayout) {
						holder.mainLayout.removeViewAt(0);
					}							
				}

				// Tagging the item on both the row and the accessory is what lets the listeners
				// attached at inflation act on the item now shown.
				convertView.setTag(R.id.listItem, listItem);
				holder.accessoryLayout.setTag(R.id.listItem, listItem);
				if(GenericViewController.getVarValueString(configs, configs, "ls", "p").equals("g") && listItem.get("groupedType") != null)
				{
					// Set border corner for cell from tag
					GradientDrawable background = new GradientDrawable();
					// Alternate colour "acc", falling back to "cc" and then "transparent". The
					// drawable adds the corners from groupedType and the separator stroke.
					background.setColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "acc", GenericViewController.getVarValueString(listItem, configs, "cc", "transparent"))));
					background.setCornerRadii(getGroupedCornerType(listItem.get("groupedType").toString()));
					background.setStroke(
							1, getCellSeparatorColor());
					holder.mainLayout.setBackgroundDrawable(background);
					// The row handler reads this groupedType tag to rebuild the shape for the
					// press highlight.
					convertView.setTag(R.id.groupedType, listItem.get("groupedType"));
				}
				else
				{
					// Outside that case "acc" is read from configs only, with the item's "cc" as
					// fallback.
					holder.mainLayout.setBackgroundColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(configs, configs, "acc", GenericViewController.getVarValueString(listItem, configs, "cc", "transparent"))));
				}
				// The resting colour string that the row handler restores on release.
				convertView.setContentDescription(GenericViewController.getVarValueString(listItem, configs, "acc", GenericViewController.getVarValueString(listItem, configs, "cc", "transparent")) );
			}
			else
			{
				// If this is true we need to add a background image for the cell
				if(GenericViewController.getVarValueString(listItem, configs, "ci", "empty").equals("empty") == false)
				{

					if (holder.mainLayout.getChildAt(0) instanceof TableLayout) {
						holder.mainLayout.removeViewAt(0);
					}
				
					// Load the background image for the cell
					holder.mainBackgroundImage.setVisibility(View.VISIBLE);
					
					ImageRequest imgreq = new ImageRequest();
					imgreq.url = GenericViewController.getVarValueString(listItem, configs, "ci", "empty");
					if(GlobalSettings.imageManager.checkIfImageLocal(activity, imgreq.url) == true)
					{
						imgreq.loadOnlyLocal = true;
					}
					else
					{
						imgreq.loadOnlyRemote = true;
					}
					imgreq.activity = false;
					imgreq.fadein = false;
					imgreq.backgroundLayout = holder.mainLayout;
					imgreq.backgroundColor =  UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(configs, configs, "bc", "ffffff"));
					imgreq.imageView = holder.mainBackgroundImage;
					// Same cap rule for normal cells: both "cilcw" and "citcw" non-zero, else
					// content mode "cicm", default "stf".
					if(GenericViewController.getVarValueInteger(listItem, configs, "cilcw", 0) != 0 && GenericViewController.getVarValueInteger(listItem, configs, "citcw", 0) != 0 )
					{
						imgreq.leftCap = GenericViewController.getVarValueInteger(listItem, configs, "cilcw", 0);
						imgreq.topCap = GenericViewController.getVarValueInteger(listItem, configs, "citcw", 0);
					}
					else
					{
						imgreq.contentMode = GenericViewController.getVarValueString(listItem, configs, "cicm", "stf");
					}
					imgreq.onIdleListener = true;
					GlobalSettings.imageManager.getImage(activity, imgreq, imageAsync );
				}
				else
				{
					// No background image so remove any views
					holder.mainBackgroundImage.setVisibility(View.GONE);				
					if (holder.mainLayout.getChildAt(0) instanceof TableLayout) {
						holder.mainLayout.removeViewAt(0);
					}				
				}

				convertView.setTag(R.id.listItem, listItem);
				holder.accessoryLayout.setTag(R.id.listItem, listItem);
				if(GenericViewController.getVarValueString(configs, configs, "ls", "p").equals("g"))
				{	
					
					// In "g" mode a row without groupedType is drawn transparent and marked
					// "separator", so touches on it are ignored.
					if(listItem.get("groupedType") != null)
					{
						// Set border corner for cell from tag
						GradientDrawable background = new GradientDrawable();
						background.setColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "cc", "transparent")));
						background.setCornerRadii(getGroupedCornerType(listItem.get("groupedType").toString()));
						background.setStroke(
								1, getCellSeparatorColor());
						holder.mainLayout.setBackgroundDrawable(background);
						convertView.setTag(R.id.groupedType, listItem.get("groupedType"));
						
						// Stores "cc" so the row handler can restore it after the press highlight.
						convertView.setContentDescription(GenericViewController.getVarValueString(listItem, configs, "cc", "transparent") );
					}
					else
					{
						holder.mainLayout.setBackgroundColor(Color.TRANSPARENT);
						convertView.setContentDescription("separator");						
					}


				}
				else
				{
					// Outside "g" mode the row is a flat "cc" colour, default "transparent", also
					// stored as the content description for the touch restore.
					holder.mainLayout.setBackgroundColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "cc", "transparent")));
					convertView.setContentDescription(GenericViewController.getVarValueString(listItem, configs, "cc", "transparent") );
				}


			}
										
		}


		// Check if style is grouped
		if(GenericViewController.getVarValueString(configs, configs, "ls", "p").equals("g"))
		{
			// Only grouped cells, not section rows, get the side padding
			if(listItem.get("elementsCount") == null && listItem.get("groupedType") != null)
			{
				// Check out cell type
				if(!listItem.get("groupedType").equals("single") && !listItem.get("groupedType").equals("last"))
				{
					((RelativeLayout)holder.mainLayout.getParent()).setPadding(GenericViewController.getIntegerRatio(GlobalSettings.deviceIsTablet ? 40 : 10 , true), 0, GenericViewController.getIntegerRatio(GlobalSettings.deviceIsTablet ? 40 : 10 , true)+ GenericViewController.getVarValueIntegerRatio(listItem, listItem, "sectionIndexPadding", 0), 0);
				}
				else
				{
					((RelativeLayout)holder.mainLayout.getParent()).setPadding(GenericViewController.getIntegerRatio(GlobalSettings.deviceIsTablet ? 40 : 10 , true), 0, GenericViewController.getIntegerRatio(GlobalSettings.deviceIsTablet ? 40 : 10 , true)+ GenericViewController.getVarValueIntegerRatio(listItem, listItem, "sectionIndexPadding", 0), 20);
				}


			}
		}
		else
		{
			((RelativeLayout)holder.mainLayout.getParent()).setPadding(0, 0, 0, 0);
		}


		// Check the size of main content layout and find badge size
		int centerLayout = 0;

		// Makes room for the badge: the content layout's right margin becomes "centerLayout" plus
		// the measured width of the badge text. "centerLayout" 0 and badge text 18 px wide give
		// 18; without "bdg" only "centerLayout" counts.
		Rect bounds = new Rect();

		holder.txtViewBadge.getPaint().getTextBounds(holder.txtViewBadge.getText().toString(), 0, holder.txtViewBadge.getText().length(), bounds);

		// The view's own params object is changed in place, without a setLayoutParams call.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.contentLayout.getLayoutParams();
		
		centerLayout = GenericViewController.getVarValueInteger(listItem, configs, "centerLayout", 0);
		
		layoutParams.rightMargin = centerLayout + (listItem.get("bdg") != null ? bounds.width() : 0);

		bounds.setEmpty();

		return convertView;
	}
	
	/**
	 * Corner radii for GradientDrawable.setCornerRadii, as x/y pairs for top-left, top-right,
	 * bottom-right and bottom-left. "first" rounds the top pair, "middle" none, "last" the bottom
	 * pair, and any other string, "single" included, all four, each with radius 10.
	 */
	public float[] getGroupedCornerType(String type)
	{
		return type.equals("first") ? new float[]{10,10,10,10,0,0,0,0} : 
			type.equals("middle") ? new float[]{0,0,0,0,0,0,0,0} : 
				type.equals("last") ? new float[]{0,0,0,0,10,10,10,10} :
					new float[]{10,10,10,10,10,10,10,10};
	}
	

	/**
	 * Cell separator colour: "csc" from configs when present, otherwise
	 * UtilitiesClass.ContrastColor of the background "bc" (default "ffffff").
	 */
	public int getCellSeparatorColor()
	{
		return configs.get("csc") != null ? UtilitiesClass.getColorFromString(configs.get("csc").toString()) : UtilitiesClass.ContrastColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(configs, configs, "bc", "ffffff")));
		
	}
	
	
	/**
	 * Created with the adapter through the no-argument Handler constructor, so messages sent from
	 * the timing threads are handled on the Looper of the thread that built the adapter, where the
	 * dialog is shown. msg.obj carries the row name and its listPosition as strings.
	 */
	final Handler favDel = new Handler() {
		public void handleMessage(Message msg) {
			
			final String[] content = (String[]) msg.obj;
			
			// "Yes" removes the entry; "No" only closes the dialog.
			AlertDialog alertDialog = new AlertDialog.Builder(listView.parentActivity).create();
			alertDialog.setMessage(GenericViewController.localizedString("Delete entry?"));
			
			alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// remove the entry at its list position, from the category the view shows
					String categoryName = "appc_favs" + GenericViewController.getVarValueString(listView.configs, listView.configs, "lcspr", "");
					// The favourites list is stored as a serialized ArrayList under "appc_favs"
					// plus the "lcspr" setting read from the controller's configs.
					try {
						ArrayList<HashMap<String, Object>> parsedElements = (ArrayList<HashMap<String, Object>>) ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString(categoryName, null));
						// a category header is a row of the view but not an entry of the stored list
						int position = Integer.parseInt(content[1]);
						// Turns the row position into an index in the stored list by subtracting
						// each row, from 0 up to and including the position, whose "type" starts
						// with "catheader_". Row 5 with headers at rows 0 and 3 gives index 3.
						for (int i = Integer.parseInt(content[1]); i >= 0; i--)
							if (GenericViewController.getVarValueString(listView.elements.get(i), listView.elements.get(i), "type", "").startsWith("catheader_"))
								position--;
						// After removal the list is serialized back and committed, and the current
						// view refreshes so the row disappears.
						parsedElements.remove(position);
						// save the favourites list to preference
						GlobalSettings.sharedPreferences.edit().putString(categoryName, ObjectSerializer.serialize(parsedElements)).commit();
						((GenericViewController)GlobalSettings.currentView).refresh(true);
					} catch (IOException e) {
					}
				}
			});
			alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					}});
			
			
			alertDialog.show();
		}
	};
	

	
	/**
	 * Blocks for about half a second while the touch stays down, used from a background thread.
	 * 
	 * @return boolean True if long press detected, false otherwise
	 */
	public boolean isLongPressDetected() {
		// Polls 50 times at 10 ms, about half a second plus scheduling delay. It returns false as
		// soon as the press flag drops or the sleep is interrupted, and true if the flag stays
		// raised throughout. Every exit lowers the flag, so one press yields at most one true.
		for (int i = 0; i < 50; i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				isPotentialLongPress = false;
				return false;
			}
			if (!isPotentialLongPress) {
				isPotentialLongPress = false;
				return false;
			}
		}
		isPotentialLongPress = false;

		return true;
	}

	public void cleanImage(ImageView clean)
	{
		// Drop the old background and bitmap before the view is reused
		if(clean.getBackground() != null)
		{
			// Clearing the callback stops the old drawable from invalidating this view once the
			// view shows another item.
			clean.getBackground().setCallback(null);
			clean.setBackgroundDrawable(null);
		}
		// Clears the bitmap so a recycled row does not show the previous item's image while the
		// new request runs.
		clean.setImageBitmap(null);
	}


	/**
	 * Holds the row's child views so getView looks them up once per inflation; it is stored as the
	 * view's tag. It also owns the per-row ActionManager and the GradientDrawable reused for press
	 * highlights in "g" mode.
	 */
	public static class ViewHolder { 
		FrameLayout mainFrameLayout = null;
		RelativeLayout mainLayout = null;
		ImageView mainBackgroundImage = null;
		ImageView imgViewLogo = null;
		TextView txtViewLogo = null;
		RelativeLayout contentLayout = null;
		TextView txtViewName = null;
		TextView txtViewSubtitle = null;
		TextView txtViewDescription = null;
		RelativeLayout detailLayout = null;
		ImageView imgViewDetailLogo = null;
		TextView txtViewDetailName = null;
		TextView txtViewDetailDescription = null;
		RelativeLayout badgeLayout = null;
		TextView txtViewBadge = null;
		RelativeLayout accessoryLayout = null;
		ImageView imgViewAccessory = null;
		TextView txtViewAccessory = null;
		ActionManager newAction;
		GradientDrawable background;
		} 

}
