/*
 * Shows a configurable form as a pull-to-refresh list whose rows are grouped into sections.
 * configureChild wraps the element maps with "g" separator entries, tags each row with its place
 * in its group ("first", "middle", "last", "single") and builds an optional header of image, text
 * or blank space. It then hands the flattened list to FormViewCustomAdapter, and when embedded in
 * a widget it measures the total height for contentHeight. initializeChild must run first because
 * configureChild uses formView. The idle-scroll listener loads remote cell backgrounds only for
 * rows on screen, and the navigation actions run only once all required fields have values.
 */
package com.minevel.GenericViews;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ImageManager.ImageRequest;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class FormViewController extends GenericViewController {

	/**
	 * Group id under which entered field values are stored; shouldStartNavigation reads required
	 * values back through it.
	 */
	String gid;
	PullToRefreshListView formView = null;
	FormViewCustomAdapter formViewCustomAdapter = null;
	RelativeLayout headerContainer = null;
	
	/**
	 * Flattened rows given to the adapter, separators included; these are the same map objects as
	 * in elements, so the "groupedType" tags written here also show up in elements.
	 */
	ArrayList<HashMap<String, Object>> elementsSections = null;
	HashMap<Integer, Integer> sectionPositions = null;
	
	/**
	 * Total measured pixel height, set by the posted measuring task and read by contentHeight; it
	 * stays 0 until that task runs.
	 */
	int listHeight = 0;
	/**
	 * Grouping state while scanning elements: -1 means no group is open, 0 means the next row
	 * opens a group, 1 means the scan is inside a group.
	 */
	int groupedType = -1;
	/**
	 * Offset added to the child index when mapping an adapter position to a list child view.
	 */
	int firstIteminList = 0;
	/**
	 * Visible range from the first idle event that had more than one row; later events compare
	 * against it to tell the scroll direction.
	 */
	int currentFirst = -1;
	int currentLast =-1;
	int oldFirst = -1;
	int oldLast = -1;
	
	public FormViewController(MainActivity activity,Intent parentIntent) {
		super(activity, parentIntent);
	}

	@Override
	public View initializeChild() {
		
		formView = new PullToRefreshListView(parentActivity,widgetParent,false);
		
		// A config "lsd" of "yes" disables the whole list, so it takes no touch or scroll input.
		if(configs.get("lsd")!=null&&configs.get("lsd").equals("yes"))
		{
			formView.setEnabled(false);
		}
		
		formView.setFocusable(true);
		formView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		formView.setOnIdleScrollListener(new PullToRefreshListView.OnIdleScrollListener() {
			
			@Override
			public void onIdle(int firstVisibleItem,int lastVisibleItem) {
				// When only one position is visible, nothing is loaded.
				if(firstVisibleItem!=lastVisibleItem)
				{
					if(currentFirst == -1 && currentLast == -1)
					{
						currentFirst = firstVisibleItem;
						currentLast = lastVisibleItem;
					}
					
					// Position 0 is the refresh row only when the list is refreshable, so "at the
					// top" means first index 1 in that case and 0 otherwise.
					if(formView.isRefreshable()&&firstVisibleItem==1||(!formView.isRefreshable()&&firstVisibleItem==0)) //pull-to-refresh
					{
						if(!formView.isRefreshable()&&firstVisibleItem==0&&currentFirst==firstVisibleItem&&currentLast==lastVisibleItem&&lastVisibleItem<elementsSections.size())
						{
							// The loop below excludes lastVisibleItem, so bumping it by one also
							// covers the partly visible last row.
							lastVisibleItem++;
						}
					}
					else if(currentFirst<firstVisibleItem&&currentLast<=lastVisibleItem)
					{
						if((formView.isRefreshable()&&firstVisibleItem>1)||(!formView.isRefreshable()&&firstVisibleItem>0))
						{
							if(lastVisibleItem<elementsSections.size()-1)
							{
								lastVisibleItem++;
							}
						}
					}
					else if(currentFirst>=firstVisibleItem&&currentLast>lastVisibleItem)
					{
						if((formView.isRefreshable()&&firstVisibleItem>1)||(!formView.isRefreshable()&&firstVisibleItem>0))
						{
							if(lastVisibleItem<elementsSections.size()-1)
							{
								lastVisibleItem++;
							}
						}
					}
					
					
					// Pending photo requests are pruned first, so only the rows handled below are
					// queued.
					GlobalSettings.imageManager.photosQueue.CleanOnIdle();
					
					// Clamping to size lets the exclusive loop reach the final row; e.g. 5
					// sections with last=4 gives last=5 and i runs 0..4.
					if(lastVisibleItem>=elementsSections.size()-1)
					{
						lastVisibleItem = elementsSections.size();
					}
					
					if(firstVisibleItem == -1 || lastVisibleItem == -1)
						return;
					
					
					UtilitiesClass.DebugLog("FIRST: "+firstVisibleItem+"; LAST: "+lastVisibleItem);
					
					
					for(int i=firstVisibleItem;i<lastVisibleItem;i++)
					{
						HashMap<String, Object> cellItemContents = elementsSections.get(i);
						View cell;
						
						// For layout style "g" with no header configured, child 0 is taken as an
						// extra leading view, so rows are shifted by one.
						if(GenericViewController.getVarValueString(configs, configs, "ls", "p").equals("g"))
						{
							if(configs.get("thi")==null&&configs.get("tht")==null&&configs.get("thh")==null)
							{
								cell = formView.getChildAt(i - firstVisibleItem + firstIteminList +1);
							}
							else
							{
								cell = formView.getChildAt(i - firstVisibleItem + firstIteminList);
							}
						}
						else
						{
							cell = formView.getChildAt(i - firstVisibleItem + firstIteminList);
						}
							
						
						// Rows without a recycled cell or without mainRelativeLayout are skipped,
						// and so are cells whose layout starts with a TableLayout.
						if(cell==null || cell.findViewById(R.id.mainRelativeLayout)==null||(((RelativeLayout)cell.findViewById(R.id.mainRelativeLayout)).getChildAt(0) instanceof TableLayout))
						{

						}
						else
						{
							// Section entries carry "elementsCount"; only plain rows get a
							// background image.
							if(cellItemContents.get("elementsCount")==null)
							{					
							
								// A row's "ci" value, or the config default, is its background
								// image URL; "empty" means it has none.
								if(!GenericViewController.getVarValueString(cellItemContents, configs, "ci", "empty").equals("empty"))
								{
									String imgurl = GenericViewController.getVarValueString(cellItemContents, configs, "ci", "empty");
									
									// The "1" tag on the image or layout marks a cell that already
									// got its background, so scrolling back does not request it
									// again.
									if(!checkImageProcessed(cell,R.id.mainBackgroundImage)&&!checkLayoutPatchProcessed(cell,R.id.mainRelativeLayout))
									{
										ImageRequest imgreq = new ImageRequest();
										imgreq.url = imgurl;
										imgreq.loadOnlyRemote = true;
										imgreq.activity = false;
										imgreq.fadein = false;
										imgreq.backgroundLayout = (RelativeLayout)cell.findViewById(R.id.mainRelativeLayout);
										imgreq.backgroundColor = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(configs, configs, "bc", "ffffff"));
										imgreq.imageView = (ImageView) cell.findViewById(R.id.mainBackgroundImage);
										imgreq.imageView.setVisibility(View.VISIBLE);
										
										// Both cap widths must be nonzero to draw the image as a
										// stretchable patch; otherwise it is scaled with content
										// mode "stf".
										if(GenericViewController.getVarValueInteger(cellItemContents, configs, "cilcw", 0)!=0&&GenericViewController.getVarValueInteger(cellItemContents, configs, "citcw", 0)!=0)
										{
											imgreq.leftCap = GenericViewController.getVarValueInteger(cellItemContents, configs, "cilcw", 0);
											imgreq.topCap = GenericViewController.getVarValueInteger(cellItemContents, configs, "citcw", 0);
										}
										else
										{
											imgreq.contentMode = "stf";
										
											if(((RelativeLayout)cell.findViewById(R.id.mainRelativeLayout)).getChildAt(0) instanceof TableLayout)
											{
												((RelativeLayout)cell.findViewById(R.id.mainRelativeLayout)).removeViewAt(0);
											}
										}
										
										// The row position and the onIdleListener flag go with the
										// request so the callback can match the result to this
										// row.
										imgreq.position = i;
										imgreq.onIdleListener = true;
												
										GlobalSettings.imageManager.getImage(parentActivity,imgreq,imageAsync);
									}
								}
							}
						}
					}
				}
			}
		});
		
		return formView;
	}

	@Override
	public void configureChild() {
		
		// Loaded before shouldStartNavigation can look up stored values by group id.
		gid = GenericViewController.getVarValueString(configs, configs, "gid", "default");

		if(elements==null)
		{
			elements = new ArrayList<HashMap<String,Object>>();
		}
		
		// Lists of two or more rows always begin and end with a "g" separator; the end element was
		// read before the insert at index 0, so that check still sees the original last entry.
		if(elements.size()>0&&elements.size()!=1)
		{
			HashMap<String, Object> firstElement = elements.get(0);
			HashMap<String, Object> lastElement = elements.get(elements.size()-1);
			
			if(!GenericViewController.getVarValueString(firstElement, firstElement, "type", "empty").equals("g"))
			{
				HashMap<String, Object> newElement = new HashMap<String, Object>();
				newElement.put("type", "g");
				
				elements.add(0, newElement);
			}
			
			if(!GenericViewController.getVarValueString(lastElement, lastElement, "type", "empty").equals("g"))
			{
				HashMap<String, Object> newElement = new HashMap<String, Object>();
				newElement.put("type", "g");
				
				elements.add(newElement);
			}
		}
		
		// A lone element is marked "single" and gets no separators.
		if(elements.size()==1)
		{
			HashMap<String, Object> firstElement = elements.get(0);
			firstElement.put("groupedType", "single");
		}
		
		elementsSections = new ArrayList<HashMap<String,Object>>();
		if(elements.size()>0)
			elementsSections.add(elements.get(0));
		
		// mark each element with its position inside its group ("g" elements separate groups)
		for(int i=1;i<elements.size();i++)
		{
			HashMap<String, Object> element = elements.get(i);
			
			if(groupedType == -1)
			{
				groupedType = 0;
			}
			
			if(!GenericViewController.getVarValueString(element, element, "type", "empty").equals("g"))
			{
				// Once wrapped, the final element is a separator, so in practice each plain row
				// has a next element to check.
				if(i+1<elements.size())
				{
					HashMap<String, Object> nextElement = elements.get(i+1);
					
					if(GenericViewController.getVarValueString(nextElement, nextElement, "type", "empty").equals("g"))
					{
						
						if(i-1>=0)
						{
							HashMap<String, Object> previousElement = elements.get(i-1);
							
							if(GenericViewController.getVarValueString(previousElement, previousElement, "type", "empty").equals("g"))
							{
								element.put("groupedType", "single");
								elementsSections.add(element);
								// Resetting to -1 makes the next iteration set 0 again, so the row
								// after the following separator opens a new group.
								groupedType = -1;
							}
							else
							{
								element.put("groupedType", "last");
								elementsSections.add(element);
								groupedType = -1;
							}
						}
					}
					else
					{
						if(groupedType == 0)
						{
							element.put("groupedType", "first");
							elementsSections.add(element);
							
							groupedType = 1;
						}
						else if(groupedType == 1)
						{
							element.put("groupedType", "middle");
							elementsSections.add(element);
						}
					}
				}
				else
				{
					if(GenericViewController.getVarValueString(element, element, "type", "empty").equals("g"))
					{
						element.put("groupedType", "single");
						elementsSections.add(element);
						groupedType = -1;
					}
				}	
			}
			else
			{
				elementsSections.add(element);
			}
		}
		
		// Dividers are turned off, leaving row backgrounds to show the grouping.
		formView.setDividerHeight(0);
		
		//setting header
		
		if(configs.get("thi")!=null)
		{		
			if(headerContainer!=null)
			{
				// The old header is removed before a new one is added, so reconfiguring, e.g.
				// after a refresh, does not stack headers.
				formView.removeHeaderView(headerContainer);
			}
			
			headerContainer = new RelativeLayout(parentActivity);
			headerContainer.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			if(configs.get("thh")!=null)
			{
				if(!GlobalSettings.deviceIsTablet)
				{
					// On phones the configured height is scaled by ratioForImages; on tablets it
					// is used as given.
					headerContainer.getLayoutParams().height = (int)(GenericViewController.getInteger(configs, "thh")*GlobalSettings.ratioForImages);
				}
				else
				{
					headerContainer.getLayoutParams().height = GenericViewController.getInteger(configs, "thh");
				}
			}
			
			if(configs.get("thbc")!=null)
			{
				headerContainer.setBackgroundColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(configs, configs, "thbc", "000000")));
			}
			
			ImageView headImage = new ImageView(parentActivity);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams)new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			headImage.setLayoutParams(lp);
			
			ImageRequest imgreq = new ImageRequest();
			
			imgreq.url = configs.get("thi").toString();
			// Content mode defaults to "aft"; the background color comes from "thbc" if set, else
			// from the view color "bc".
			imgreq.contentMode = GenericViewController.getVarValueString(configs, configs, "thicm", "aft");
			
			imgreq.backgroundLayout = headerContainer;
			imgreq.imageView = headImage;
			
			if(configs.get("thbc")!=null)
			{
				imgreq.backgroundColor = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(configs, configs, "thbc", "ffffff"));
			}
			else
			{
				imgreq.backgroundColor = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(configs, configs, "bc", "ffffff"));
			}
			
			
			GlobalSettings.imageManager.getImage(parentActivity,imgreq,imageAsync);
			
			headerContainer.addView(headImage);
			
			formView.addHeaderView(headerContainer);
		}	
		else if(configs.get("tht")!=null)
		{
			if(headerContainer!=null)
			{
				formView.removeHeaderView(headerContainer);
			}
			
			headerContainer = new RelativeLayout(parentActivity);
			headerContainer.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			if(configs.get("thh")!=null)
			{
				if(!GlobalSettings.deviceIsTablet)
				{
					headerContainer.getLayoutParams().height = (int)(GenericViewController.getInteger(configs, "thh")*GlobalSettings.ratioForImages);
				}
				else
				{
					headerContainer.getLayoutParams().height = GenericViewController.getInteger(configs, "thh");
				}
			}
			
			headerContainer.setBackgroundColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(configs, configs, "thbc", "transparent")));
			
			TextView header = new TextView(parentActivity);
			
			// "thnl" caps the header text lines, defaulting to one.
			header.setMaxLines(GenericViewController.getVarValueInteger(configs, configs, "thnl", 1));
			header.setText(configs.get("tht").toString());
			
			if(configs.get("thc")!=null)
			{
				header.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(configs, configs, "thc", "000000")));
			}
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			
			// "tha" picks the horizontal alignment rule, defaulting to "c".
			lp.addRule(UtilitiesClass.getAlignmentList(GenericViewController.getVarValueString(configs, configs, "tha", "c")));
			
			if(configs.get("thva")!=null)
			{
				// "t" gives top, "b" gives bottom, and any other value centers vertically.
				headerContainer.setGravity(configs.get("thva").toString().equals("t")?Gravity.TOP:configs.get("thva").toString().equals("b")?Gravity.BOTTOM:Gravity.CENTER_VERTICAL);	
			}
			
			header.setLayoutParams(lp);
			
			headerContainer.addView(header);
			
			formView.addHeaderView(headerContainer);
		}
		else if(configs.get("thh")!=null)
		{
			if(headerContainer!=null)
			{
				formView.removeHeaderView(headerContainer);
			}
			
			headerContainer = new RelativeLayout(parentActivity);
			headerContainer.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			if(configs.get("thh")!=null)
			{
				if(!GlobalSettings.deviceIsTablet)
				{
					headerContainer.getLayoutParams().height = (int)(GenericViewController.getInteger(configs, "thh")*GlobalSettings.ratioForImages);
				}
				else
				{
					headerContainer.getLayoutParams().height = GenericViewController.getInteger(configs, "thh");
				}
			}
			
			formView.addHeaderView(headerContainer);
		}
		
		// The adapter is created once; later calls end the refresh spinner and swap the data into
		// the existing adapter.
		if(formViewCustomAdapter==null)
		{
			formViewCustomAdapter = new FormViewCustomAdapter(this,elementsSections,sectionPositions,configs);
			
			formView.setCacheColorHint(Color.TRANSPARENT);
			formView.setAdapter(formViewCustomAdapter);
		}
		else
		{
			formView.onRefreshComplete();
			formViewCustomAdapter.updateAdapter(elementsSections,sectionPositions,configs);
			formViewCustomAdapter.notifyDataSetChanged();
		}
		
		UtilitiesClass.DebugLog("elementsSections: "+elementsSections);
		
		if(widgetParent!=null)
		{
			// Posting defers measuring until after layout, when formView.getHeight() holds a real
			// value.
			formView.post(new Runnable() {
				
				@Override
				public void run() {
					
					int height=0;
					// Each row is inflated and measured without constraints, so the sum is the
					// full content height, not just the visible part.
					for (int i = 0; i < formViewCustomAdapter.getCount(); i++) {
						View mView = formViewCustomAdapter.getView(i, null, formView);
						mView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
						mView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
						height += mView.getMeasuredHeight();
					}
					
					height+=formView.getHeight();
					
					// A bottom ad adds its height plus a scaled margin of 10.
					if(adManager!=null&&GenericViewController.getVarValueString(configs, configs, "adp", "bottom").equals("bottom"))
					{
						height += adManager.height + GenericViewController.getIntegerRatio(10);
					}
					
					listHeight = height;
					
					// The parent widget is told to re-query contentHeight, which now reads the new
					// listHeight.
					widgetParent.widgetSizeChanged(FormViewController.this);
				}
			});
		}
	}
	
	@Override
	public int contentHeight() {
		int unscaledHeight = listHeight;
		final boolean landscape = GlobalSettings.currentOrientationIsLandscape;
		// Reference screen height: 768 or 320 in landscape, 1024 or 480 in portrait, tablet value
		// first.
		int screenHeight = landscape?(GlobalSettings.deviceIsTablet?768:320):(GlobalSettings.deviceIsTablet?1024:480);
		// Converts device pixels to reference units; e.g. listHeight 1200 on an 800-pixel portrait
		// phone gives 1200*480/800 = 720. The division is integer, so any fraction is truncated.
		return Math.round(unscaledHeight * screenHeight/ parentActivity.display.getHeight());
	}
	
	@Override
	public void pv_(ArrayList<String> args)
	{
		// This and the other *v_ actions run the matching base action only after the
		// required-field check passes; otherwise the check's alert is shown instead.
		if(shouldStartNavigation())
		{
			p_(args);
		}
	}
	
	public void plv_(ArrayList<String> args)
	{
		if(shouldStartNavigation())
		{
			pl_(args);
		}
	}
	
	public void rv_(ArrayList<String> args)
	{
		if(shouldStartNavigation())
		{
			r_(args);
		}
	}
	
	public void rlv_(ArrayList<String> args)
	{
		if(shouldStartNavigation())
		{
			rl_(args);
		}
	}
	
	public void mv_(ArrayList<String> args)
	{
		if(shouldStartNavigation())
		{
			m_(args);
		}
	}
	
	public void mlv_(ArrayList<String> args)
	{
		if(shouldStartNavigation())
		{
			ml_(args);
		}
	}
	
	/**
	 * Returns true only when the view with this id carries the String tag "1" under
	 * imageProcessed; the view must exist in cell, and the tag, if present, must be a String.
	 */
	public boolean checkImageProcessed(View cell,int id)
	{
		if(((ImageView)cell.findViewById(id)).getTag(R.id.imageProcessed)!=null)
			return ((String)((ImageView)cell.findViewById(id)).getTag(R.id.imageProcessed)).equals("1")?true:false;
		else
			return false;
	}
	
	/**
	 * Same check as checkImageProcessed, but on a RelativeLayout such as a cell's background
	 * layout.
	 */
	public boolean checkLayoutPatchProcessed(View cell,int id)
	{
		if(((RelativeLayout)cell.findViewById(id)).getTag(R.id.imageProcessed)!=null)
			return ((String)((RelativeLayout)cell.findViewById(id)).getTag(R.id.imageProcessed)).equals("1")?true:false;
		else
			return false;
	}
	
	@Override
	public boolean shouldStartNavigation()
	{
		// Separators and other entries without "req" default to "no" and are never checked.
		for(HashMap<String,Object> item:elements)
		{
			if(GenericViewController.getVarValueString(item, item, "req", "no").equals("yes"))
			{
				// A value missing or empty under this gid and field "key" blocks navigation; only
				// the first missing field raises an alert, with its "reqt" text or the default
				// message.
				if(UtilitiesClass.getDataFromGID(gid, GenericViewController.getVarValueString(item, item, "key", "default"), "").equals(""))
				{
					ArrayList<String> alert = new ArrayList<String>();
					
					alert.add(GenericViewController.getVarValueString(item, item, "reqt", "Please enter all required data!"));
					
					alert_(alert);
					
					return false;
				}
			}
		}
		
		return true;
	}
}
