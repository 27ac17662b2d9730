/*
 * Builds a configurable list screen. It creates a PullToRefreshListView, flattens the inherited
 * sections and elements maps into one row list for ListViewCustomAdapter, and styles dividers, a
 * header, refresh-view colors and an optional letter index from keys in configs. initializeChild
 * must run before configureChild, because configureChild works on the listView it creates. A later
 * call of configureChild updates the existing adapter instead of making a new one. When scrolling
 * stops, the idle listener walks the visible rows of elementsSections and sends image requests for
 * each cell to GlobalSettings.imageManager, skipping views already tagged as processed. selectable
 * and selectedCells are shared between that listener and the selection commands at the end, which
 * change the mode, clear the selection and redraw through the adapter.
 */
package com.minevel.GenericViews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ImageManager.ImageRequest;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.PullToRefreshListView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ListViewController extends GenericViewController
{
	/**
	 * Row indices treated as selected. The idle listener checks them to pick the alternate
	 * selected images, and every change of selection mode clears them.
	 */
	ArrayList<Integer> selectedCells;
	
	PullToRefreshListView	listView = null;
	ListViewCustomAdapter	listViewCustomAdapter = null;
	RelativeLayout headerContainer = null;
	LinearLayout sectionindex = null;
	/**
	 * Flat row list given to the adapter and indexed by the idle listener. Each section map is
	 * followed by its element maps, or the list is elements itself when there are no sections.
	 */
	ArrayList<HashMap<String, Object>> elementsSections = null;
	/**
	 * Both key and value are the row index of a section inside elementsSections. For example,
	 * {0=0, 3=3} means the rows at positions 0 and 3 are sections.
	 */
	HashMap<Integer,Integer> sectionPositions = null;
	/**
	 * Maps each "ssc" label shown in the letter index to the position of its section in sections.
	 * The touch handler uses it to find the section to scroll to.
	 */
	HashMap<String, Integer> indexSections = null;
	
	/**
	 * Number of list children above the first data row. It gets one slot for the pull-to-refresh
	 * header and one for a title header.
	 */
	int firstIteminList = 0;
	/**
	 * Stays at -1 until the first idle event. After that it holds the last processed range, which
	 * the next idle event compares against to tell the scroll direction.
	 */
	int currentFirst = -1;
	int currentLast = -1;
	
	/**
	 * Range processed before the current one. It is shifted here at the end of every idle pass
	 * that loads images.
	 */
	int oldFirst = -1;
	int oldLast = -1;
	
	/**
	 * Summed height of all measured rows. It is written by the runnable posted in configureChild
	 * and read by contentHeight.
	 */
	int listHeight = 0;
	
	/**
	 * When true, cells use the "s"-prefixed image keys ("si", "sai" and so on) instead of the
	 * plain ones.
	 */
	boolean selectable = false;
	boolean uniquelySelectable = false;
	
	public ListViewController( MainActivity act, Intent intent ) 
	{
		super( act, intent );
	}

	/**
	 * Creates the list view and counts the rows above the data in firstIteminList. It installs the
	 * refresh and idle-scroll listeners and returns the view without an adapter; configureChild
	 * attaches the adapter later.
	 */
	@Override
	public View initializeChild() 
	{
		selectedCells = new ArrayList<Integer>();
		
		// With "dr" set to "yes" the list is built refreshable. Its refresh header takes one child
		// slot at the top, hence the increment, and pulling it calls refresh(false).
		if( getVarValueString( configs, configs, "dr", "no" ).equals( "yes" ) )
		{			
			listView = new PullToRefreshListView( parentActivity, widgetParent, true );
			listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() 
			{
				@Override
				public void onRefresh() 
				{
					ListViewController.this.refresh(false);					
				}
			});
			
			firstIteminList = firstIteminList+1;
		}
		else
		{
			listView = new PullToRefreshListView( parentActivity, widgetParent, false );
		}
		
		// Any of these three keys makes configureChild add a header view, which is one more slot
		// before the data rows.
		if ( (configs.get( "thi" )) != null
				|| (configs.get( "tht" )) != null
				|| (configs.get( "thh" )) != null )
		{
			firstIteminList = firstIteminList+1;
		}
		
		
		if( getVarValueString( configs, configs, "hvs", "no" ).equals( "yes" ) )
		{
			listView.setVerticalScrollBarEnabled(false);
		}
		
		// Loads the images of the visible cells once scrolling stops
		listView.setOnIdleScrollListener(new PullToRefreshListView.OnIdleScrollListener() 
		{
			@Override
			public void onIdle(int first, int last) 
			{
				// A range where first equals last holds no rows to load, so the listener stops
				// here.
				if(first == last)
				{
					return;
				}
				else
				{
					// The first event seeds the current range with itself. The direction tests
					// below then see no movement.
					if(ListViewController.this.currentFirst == -1 && ListViewController.this.currentLast == -1 )
					{
						ListViewController.this.currentFirst = first;
						ListViewController.this.currentLast = last;
					}
					
					// At the top of the list, meaning position 1 below the refresh header or
					// position 0 without it, last is raised only when the list is not refreshable,
					// the range is unchanged since the last event, and rows remain after last.
					if( (listView.isRefreshable() && first == 1) || ( (!listView.isRefreshable()) && first == 0 ) )
					{
						if( (!listView.isRefreshable()) && first == 0 && currentFirst == first && currentLast == last && last < ListViewController.this.elementsSections.size() )
						{
							last = last+1;
						}
					}
					else
					{
						
						// Away from the top, if the range moved down (first grew) or up (last
						// shrank), last is raised by one while a row remains after it. The loop
						// below excludes last, so raising it adds that row; for example last 12
						// becomes 13 and row 12 is processed.
						if( ListViewController.this.currentFirst < first && ListViewController.this.currentLast <= last )
						{
							if( (listView.isRefreshable() && first > 1) || ( (!listView.isRefreshable()) && first > 0 ) )
							{
								if(  last < ListViewController.this.elementsSections.size()-1 )
								{
									last = last+1;
								}
							}
						}
						else if( ListViewController.this.currentFirst >= first && ListViewController.this.currentLast > last )
						{
							if( (listView.isRefreshable() && first > 1) || ( (!listView.isRefreshable()) && first > 0 ) )
							{
								if (  last < ListViewController.this.elementsSections.size()-1 )
								{
									last = last+1;
								}
							}
						}
					}
					
					GlobalSettings.imageManager.photosQueue.CleanOnIdle();
					
					// Near the end, the bound is pinned to the row count so the final row is
					// included. For example, with 30 rows a last of 29 or more becomes 30, and the
					// loop stops after row 29.
					if(last >= ListViewController.this.elementsSections.size()-1)
					{
						last = ListViewController.this.elementsSections.size();
					}
					
					if(first != -1 && last != -1 )
					{
						UtilitiesClass.DebugLog("FIRST: "+first+"; LAST: "+last);
						
						for( int i=first; i < last ; i++ )
						{
							HashMap<String, Object> cellItemContents = ListViewController.this.elementsSections.get(i);
							View cell = null;
							
							// Row index i maps to an on-screen child by subtracting first and
							// skipping the slots counted in firstIteminList. For example, with
							// first 3 and one refresh header, row 3 is child 1.
							if( getVarValueString( ListViewController.this.configs, ListViewController.this.configs, "ls", "p").equals( "g" ) )
							{
								// In grouped style with none of these keys, configureChild adds a
								// 10-pixel spacer header that firstIteminList does not count. The
								// else branch therefore skips one more slot.
								if ( (ListViewController.this.configs.get( "thi" )) != null
										|| (ListViewController.this.configs.get( "tht" )) != null
										|| (ListViewController.this.configs.get( "thh" )) != null )
								{
									cell = listView.getChildAt(i-first+firstIteminList);
								}
								else
								{
									cell = listView.getChildAt(i-first+firstIteminList+1);
								}
								
							}
							else
							{
								cell = listView.getChildAt(i-first+firstIteminList);
							}
							
							// getChildAt returns null for an index outside the currently attached
							// children, so such rows are skipped.
							if( cell != null )
							{
								// Main icon: outside selection mode the "i" image is used, and in
								// selection mode the "si" image. Each mode reads its own
								// content-mode, radius, width and height keys, chosen just below.
								if ( (!ListViewController.this.selectable && getVarValueString( cellItemContents, ListViewController.this.configs, "i", null ) != null) || (ListViewController.this.selectable && getVarValueString( cellItemContents, ListViewController.this.configs, "si", null ) != null) )
								{
									String imgurl;
									String icm;
									String icr;
									String isw;
									String ish;
									if(!ListViewController.this.selectable && getVarValueString( cellItemContents, ListViewController.this.configs, "i", null ) != null)
									{
										imgurl = getVarValueString( cellItemContents, ListViewController.this.configs, "i", null );
										icm = "icm";
										icr = "icr";
										isw = "isw";
										ish = "ish";
									}
									else
									{
										// A selected row shows its "asi" image when one is
										// defined, and otherwise keeps the "si" image.
										if( ListViewController.this.selectedCells.contains(i) && getVarValueString( cellItemContents, ListViewController.this.configs, "asi", null ) != null)
										{
											imgurl = getVarValueString( cellItemContents, ListViewController.this.configs, "asi", null );
										}
										else
										{
											imgurl = getVarValueString( cellItemContents, ListViewController.this.configs, "si", null );
										}
										icm = "sicm";
										icr = "sicr";
										isw = "sisw";
										ish = "sish";
									}
									
									// Each image view is requested once. checkImageProcessed
									// reports true when the view's imageProcessed tag is "1", and
									// then this block is skipped.
									if(!checkImageProcessed(cell, R.id.imgViewLogo))
									{

										ImageRequest imgreq;
										imgreq = new ImageRequest();
										// Requested size falls back to 50 through the ratio
										// helper. The container size is read from the ImageView's
										// layout params, so the cell layout must define them.
										imgreq.height = getVarValueIntegerRatio( cellItemContents, ListViewController.this.configs, ish, 50);
										imgreq.width = getVarValueIntegerRatio( cellItemContents, ListViewController.this.configs, isw, 50);
										imgreq.url = imgurl;
										UtilitiesClass.DebugLog("IMAGE URL : " + imgreq.url);
										imgreq.loadOnlyRemote = true;
										imgreq.activity = imageShowActivity;
										imgreq.fadein = imageFadeIn;
										imgreq.contentMode = ListViewController.this.getVarValueString( cellItemContents, ListViewController.this.configs, icm, "afl");
										imgreq.radius = ListViewController.this.getVarValueInteger( cellItemContents, ListViewController.this.configs, icr, 0);
										imgreq.backgroundLayout = (RelativeLayout) cell.findViewById(R.id.logoRelativeLayout);
										imgreq.backgroundColor = UtilitiesClass.getColorFromString( ListViewController.this.getVarValueString( ListViewController.this.configs, ListViewController.this.configs, "bc", "ffffff") );
										imgreq.imageView = (ImageView) cell.findViewById(R.id.imgViewLogo);
										imgreq.containerHeight = (((ImageView)cell.findViewById(R.id.imgViewLogo)).getLayoutParams().height);
										imgreq.containerWidth = (((ImageView)cell.findViewById(R.id.imgViewLogo)).getLayoutParams().width);
										imgreq.position = i;
										imgreq.onIdleListener = true;
										
										GlobalSettings.imageManager.getImage( parentActivity, imgreq, ListViewController.this.imageAsync );										
									}
								}
								
								// The secondary image URL is read straight from the row map, not
								// through configs. It shares the "icm" and "icr" keys with the
								// main icon.
								if ( cellItemContents.get( "dvi" ) != null )
								{
									String imgurl = cellItemContents.get( "dvi" ).toString();
									
									if(!checkImageProcessed(cell, R.id.imgViewDetailLogo))
									{
										ImageRequest imgreq;
										imgreq = new ImageRequest();
										imgreq.height = getVarValueIntegerRatio( cellItemContents, ListViewController.this.configs, "dvish", 20);
										imgreq.width = getVarValueIntegerRatio( cellItemContents, ListViewController.this.configs, "dvisw", 20);
										imgreq.url = imgurl;
										imgreq.loadOnlyRemote = true;
										imgreq.activity = imageShowActivity;
										imgreq.fadein = imageFadeIn;
										imgreq.contentMode = ListViewController.this.getVarValueString( cellItemContents, ListViewController.this.configs, "icm", imageContentMode);
										imgreq.radius = ListViewController.this.getVarValueInteger( cellItemContents, ListViewController.this.configs, "icr", 0);
										imgreq.backgroundLayout = (RelativeLayout) cell.findViewById(R.id.contentSecondaryLogoRelativeLayout);
										imgreq.backgroundColor = UtilitiesClass.getColorFromString( ListViewController.this.getVarValueString( configs, configs, "bc", "ffffff") );
										imgreq.imageView = (ImageView) cell.findViewById(R.id.imgViewDetailLogo);
										imgreq.containerHeight = (((ImageView)cell.findViewById(R.id.imgViewDetailLogo)).getLayoutParams().height);
										imgreq.containerWidth = (((ImageView)cell.findViewById(R.id.imgViewDetailLogo)).getLayoutParams().width);
										imgreq.position = i;
										imgreq.onIdleListener = true;
										
										GlobalSettings.imageManager.getImage( parentActivity, imgreq, ListViewController.this.imageAsync );
									}
								}
								
								String ai;
								String aish;
								String aisw;
								// Accessory image choice: selection mode uses "saish"/"saisw"
								// sizes, and normal mode uses "ai" with "aish"/"aisw".
								if( ListViewController.this.selectable )
								{
									aish = "saish";
									aisw = "saisw";
									// Selected rows use "sai". Unselected rows, and selected rows
									// without "sai", fall back to "asai". With neither key set, no
									// accessory is requested.
									if( ListViewController.this.selectedCells.contains(i) && getVarValueString( cellItemContents, ListViewController.this.configs, "sai", null ) != null)
									{
										ai = getVarValueString( cellItemContents, ListViewController.this.configs, "sai", null );
									}
									else if ( getVarValueString( cellItemContents, ListViewController.this.configs, "asai", null ) != null )
									{
										ai = getVarValueString( cellItemContents, ListViewController.this.configs, "asai", null );
									}
									else
									{
										ai = null;
									}
								}
								else
								{
									ai = getVarValueString( cellItemContents, ListViewController.this.configs, "ai", null );
									aish = "aish";
									aisw = "aisw";
								}
								
								// The accessory view is optional in the cell layout. It is checked
								// here because checkImageProcessed casts the found view and would
								// fail on a missing one.
								if ( ai != null && cell.findViewById(R.id.imgViewAccessory) != null )
								{
									if(!checkImageProcessed(cell, R.id.imgViewAccessory))
									{
										ImageRequest imgreq;
										imgreq = new ImageRequest();
										imgreq.height = getVarValueIntegerRatio( cellItemContents, ListViewController.this.configs, aish, 20);
										imgreq.width = getVarValueIntegerRatio( cellItemContents, ListViewController.this.configs, aisw, 20);
										imgreq.url = ai;
										imgreq.loadOnlyRemote = true;
										imgreq.activity = imageShowActivity;
										imgreq.fadein = imageFadeIn;
										imgreq.contentMode = ListViewController.this.getVarValueString( cellItemContents, ListViewController.this.configs, "icm", imageContentMode);
										imgreq.radius = ListViewController.this.getVarValueInteger( cellItemContents, ListViewController.this.configs, "icr", 0);
										imgreq.backgroundLayout = (RelativeLayout) cell.findViewById(R.id.accessoryRelativeLayout);
										imgreq.backgroundColor = UtilitiesClass.getColorFromString( ListViewController.this.getVarValueString( configs, configs, "bc", "ffffff") );
										imgreq.imageView = (ImageView) cell.findViewById(R.id.imgViewAccessory);
										imgreq.containerHeight = (((ImageView)cell.findViewById(R.id.imgViewAccessory)).getLayoutParams().height);
										imgreq.containerWidth = (((ImageView)cell.findViewById(R.id.imgViewAccessory)).getLayoutParams().width);
										imgreq.position = i;
										imgreq.onIdleListener = true;
										
										GlobalSettings.imageManager.getImage( parentActivity, imgreq, ListViewController.this.imageAsync );
									}
								}
								
								// The background uses "ci" for non-section rows with an even
								// listPosition, or whenever "aci" is absent. Rows with an odd
								// listPosition use "aci"; for example position 3 gets "aci" and
								// position 4 gets "ci". In both cases mainRelativeLayout must not
								// start with a TableLayout.
								if ( ( cell.findViewById(R.id.mainRelativeLayout) != null 
										&& !(((RelativeLayout)cell.findViewById(R.id.mainRelativeLayout)).getChildAt(0) instanceof TableLayout)
										&& cellItemContents.get( "elementsCount" ) == null 
										&& getVarValueInteger( cellItemContents, cellItemContents, "listPosition", 0) % 2 == 0 )
									|| getVarValueString( cellItemContents, ListViewController.this.configs, "aci", "empty").equals( "empty" )
									)
								{
									if(!getVarValueString( cellItemContents, ListViewController.this.configs, "ci", "empty").equals( "empty" ))
									{
										String imgurl = getVarValueString( cellItemContents, ListViewController.this.configs, "ci", "empty");
										if(!checkImageProcessed(cell, R.id.mainBackgroundImage) && !checkLayoutPatchProcessed(cell, R.id.mainRelativeLayout))
										{
												ImageRequest imgreq;
												imgreq = new ImageRequest();
												imgreq.url = imgurl;
												imgreq.loadOnlyRemote = true;
												imgreq.activity = false;
												imgreq.fadein = false;
												imgreq.backgroundLayout = (RelativeLayout) cell.findViewById(R.id.mainRelativeLayout);
												imgreq.backgroundColor = UtilitiesClass.getColorFromString( ListViewController.this.getVarValueString( configs, configs, "bc", "ffffff") );
												imgreq.imageView = (ImageView) cell.findViewById(R.id.mainBackgroundImage);
												imgreq.imageView.setVisibility(View.VISIBLE);
												// When both cap widths are non-zero they are passed
												// on as left and top caps. Otherwise a content mode
												// from "cicm", defaulting to "stf", is used.
												if( getVarValueInteger( cellItemContents, ListViewController.this.configs, "cilcw", 0) != 0 && getVarValueInteger( cellItemContents, ListViewController.this.configs, "citcw", 0) != 0 )
												{
													imgreq.leftCap = ListViewController.this.getVarValueInteger( cellItemContents, ListViewController.this.configs, "cilcw", 0);
													imgreq.topCap = ListViewController.this.getVarValueInteger( cellItemContents, ListViewController.this.configs, "citcw", 0);
												}
												else
												{
													imgreq.contentMode = ListViewController.this.getVarValueString( cellItemContents, ListViewController.this.configs, "cicm", "stf");
													// This block is also reached when "aci" is empty,
													// where the layout's first child may be a
													// TableLayout. That child is removed before the
													// request is sent.
													if(((RelativeLayout)cell.findViewById(R.id.mainRelativeLayout)).getChildAt(0) instanceof TableLayout)
													{
														((RelativeLayout)cell.findViewById(R.id.mainRelativeLayout)).removeViewAt(0);
													}
												}
												imgreq.position = i;
												imgreq.onIdleListener = true;
												GlobalSettings.imageManager.getImage( parentActivity, imgreq, ListViewController.this.imageAsync );
										}
									}
								}
								else if( cell.findViewById(R.id.mainRelativeLayout) != null 
										&& !(((RelativeLayout)cell.findViewById(R.id.mainRelativeLayout)).getChildAt(0) instanceof TableLayout)
										&&  !getVarValueString( cellItemContents, ListViewController.this.configs, "aci", "empty").equals( "empty" )
										)
								{
									String imgurl = getVarValueString( cellItemContents, ListViewController.this.configs, "aci", "empty");
										
										if(!checkImageProcessed(cell, R.id.mainBackgroundImage) && !checkLayoutPatchProcessed(cell, R.id.mainRelativeLayout))
										{
											ImageRequest imgreq;
											imgreq = new ImageRequest();
											imgreq.url = imgurl;
											imgreq.loadOnlyRemote = true;
											imgreq.activity = false;
											imgreq.fadein = false;
											imgreq.backgroundLayout = (RelativeLayout) cell.findViewById(R.id.mainRelativeLayout);
											imgreq.backgroundColor = UtilitiesClass.getColorFromString( ListViewController.this.getVarValueString( configs, configs, "bc", "ffffff") );
											imgreq.imageView = (ImageView) cell.findViewById(R.id.mainBackgroundImage);
											imgreq.imageView.setVisibility(View.VISIBLE);
											
											if( getVarValueInteger( cellItemContents, ListViewController.this.configs, "acilcw", 0) != 0 && getVarValueInteger( cellItemContents, ListViewController.this.configs, "acitcw", 0) != 0 )
											{
												imgreq.leftCap = ListViewController.this.getVarValueInteger( cellItemContents, ListViewController.this.configs, "acilcw", 0);
												imgreq.topCap = ListViewController.this.getVarValueInteger( cellItemContents, ListViewController.this.configs, "acitcw", 0);
											}
											else
											{
												ListViewController.this.getVarValueString( cellItemContents, ListViewController.this.configs, "acicm", "stf");
												if(((RelativeLayout)cell.findViewById(R.id.mainRelativeLayout)).getChildAt(0) instanceof TableLayout)
												{
													((RelativeLayout)cell.findViewById(R.id.mainRelativeLayout)).removeViewAt(0);
												}
											}
											imgreq.position = i;
											imgreq.onIdleListener = true;
											GlobalSettings.imageManager.getImage( parentActivity, imgreq, ListViewController.this.imageAsync );
													
										}
											
									}
							
						}
						
						
						}
						// The old current range is kept, and the range just processed becomes the
						// reference for the next event's direction test. Its last value includes
						// any extension made above.
						ListViewController.this.oldFirst = ListViewController.this.currentFirst;
						ListViewController.this.oldLast = ListViewController.this.currentLast;
						ListViewController.this.currentFirst = first;
						ListViewController.this.currentLast = last;
						return;
					}
				}
			}
		});
		
		// With "lsd" set to "yes" the list is disabled. It is still built and configured normally.
		if( getVarValueString( configs, configs, "lsd", "no" ).equals( "yes" ) )
		{
			listView.setEnabled(false);
		}
		
		listView.setFocusable(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		return listView;
	}
	
	/**
	 * Rebuilds the row data from sections and elements, then styles the list on its first run
	 * only. It then creates or updates the adapter and posts the letter index and the height
	 * measurement to run later on the UI thread.
	 */
	@Override
	public void configureChild() 
	{
		int currentPositionInElements, elementsCount;
		//count the elements of each section
		if( sections != null && elements != null )
		{
			for(HashMap<String, Object> element : elements)
			{
				if (element.get("sid") != null)
				{
					 // An element's "sid" is used as a position in sections, so it must be in
					 // range. The running count is stored in the section map itself under
					 // "elementsCount".
					 HashMap<String, Object> section = sections.get(getInteger( element, "sid" ));
					 section.put("elementsCount", getVarValueInteger( section, section, "elementsCount", 0) + 1);
				}
			}
			
			// With no elements and exactly one section, that section still gets an "elementsCount"
			// key. The idle listener's background check uses this key to tell section rows apart
			// from element rows.
			if(elements.size() == 0 && sections.size() == 1)
			{
				sections.get(0).put("elementsCount", 0);
			}
			
			//number of elements in the sections before each section
			for (int i = 0; i < sections.size(); i++)
			{
				int previous = 0;
				for(int j = 0; j < i; j++)
				{
					if(sections.get(j).get("elementsCount") != null)
					{
						previous+= getInteger( sections.get(j), "elementsCount" );
					}
				}
				
				sections.get(i).put("sa", previous);
			}
		}
		
		// A null element list becomes empty, so the loops below run zero times and the
		// non-sectioned path is taken.
		if( elements == null )
		{
			elements = new ArrayList<HashMap<String,Object>>();
		}
		
		//calculate elements variable values
		for(int i=0; i<elements.size(); i++)
		{
			int contentSize = 0;
			HashMap<String, Object> element = elements.get( i );
			//Accessory Image
			if(getVarValueString( element, ListViewController.this.configs, "ai", null) != null)
			{
				contentSize += (int)( getVarValueIntegerRatio( element, ListViewController.this.configs, "aisw", 20)+(10*GlobalSettings.ratioForImages) );
			}
			else
			{
				// Rows with an action get the accessory width even without an accessory image.
				if( element.get("aa") != null || element.get("a") != null)
					//If an action is defined add more space
					contentSize += (int)( getVarValueIntegerRatio( element, ListViewController.this.configs, "aisw", 20)+(10*GlobalSettings.ratioForImages) );
				else
					contentSize += (int)( 5*GlobalSettings.ratioForImages);
			}
			
			//Badge
			if( element.get( "bdg" ) != null )
			{
				contentSize += (int) (16*GlobalSettings.ratioForImages);
			}
			
			//Secondary Image, Text or label
			if (element.get( "dvi" ) != null || element.get( "dvn" ) != null || element.get( "dvd" ) != null )
			{
				contentSize += getVarValueInteger( element, ListViewController.this.configs, "dvsp", 0);
			}
			
			//The height of the grouped image (single, top, mid, last)
			if( getVarValueString( ListViewController.this.configs, ListViewController.this.configs, "ls", "p").equals( "g" ) )
			{
				contentSize += 20;
			}
			
			elements.get( i ).put( "centerLayout", contentSize );
		}
		
		// Rows are built only when both sections and elements are non-empty. Otherwise the element
		// list is used as the row list unchanged.
		if( sections != null && elements.size() > 0 && sections.size() > 0 )
		{
			elementsSections = new ArrayList<HashMap<String, Object>>();
			sectionPositions = new HashMap<Integer,Integer>();
			currentPositionInElements = 0;
			
			int modifier = 0;
			
			if( (configs.get( "thi" )) != null
					|| (configs.get( "tht" )) != null
					|| (configs.get( "thh" )) != null  )
			{
				modifier += 1;
			}
			
			if( !getVarValueString( configs, configs, "dr", "no").equals( "no" ) )
			{
				modifier += 1;
			}
			
			// Elements are taken in list order, with currentPositionInElements advancing by each
			// section's count. They must therefore already be ordered by section, in the order of
			// sections. For example, counts 2, 0 and 1 give the rows [S0, E0, E1, S1, S2, E2].
			for (int i=0; i<sections.size(); i++)
			{
				HashMap<String, Object> section = sections.get( i );
				elementsCount = getVarValueInteger( section, section, "elementsCount", 0);
				
				// Get the positions of the sections
				sectionPositions.put( elementsSections.size(), elementsSections.size() );
					
				//add the section
				elementsSections.add( section );
				 
				// A one-element section marks its element "single". A count of 0 takes the loop,
				// which adds nothing.
				if(elementsCount == 1)
				{
					HashMap<String, Object> element = elements.get( currentPositionInElements );
					
					//If we are using grouped type then set the positional info
					if( getVarValueString( configs, configs, "ls", "p").equals( "g" ) )
					{
						element.put( "groupedType", "single");
					}
					
					elementsSections.add( element );
				}
				else 
				{
					for ( int j = currentPositionInElements ; j < currentPositionInElements + elementsCount ; j++ )
					{
						HashMap<String, Object> element = elements.get(j);
						
						//If we are using grouped type then set the positional info
						if( getVarValueString( configs, configs, "ls", "p").equals( "g" ) )
						{
							// In grouped style, positions get "first", "last" or "middle"; for a
							// count of 2 there is a first and a last but no middle. Each value is
							// written into the shared element map.
							if(j == currentPositionInElements)
							{
								element.put( "groupedType", "first");
							}
							else if( j == currentPositionInElements + elementsCount-1)
							{
								element.put( "groupedType", "last");
							}
							else
							{
								element.put( "groupedType", "middle");
							}
						}
				
						elementsSections.add(element);
					}
				}
				currentPositionInElements += elementsCount;
			}
		}
		else
		{
			// Without sections, the row list is the same list object as elements, not a copy.
			elementsSections = elements;
		}
		
		//For the sections index
		if( getVarValueString( configs, configs, "si", "no").equals( "yes" ) )
		{
			//Remove any previous buttons
			if (listView.getSectionIndex() != null)
			{
				((LinearLayout)((RelativeLayout) listView.getParent()).findViewById(R.id.sectionIndex)).removeAllViews();
				((RelativeLayout) listView.getParent()).removeView(((RelativeLayout) listView.getParent()).findViewById(R.id.sectionIndex));
				listView.setSectionIndex(null);
			}
			// Any index from an earlier call was detached from the list's parent above. A fresh
			// one is inflated each time and pinned to the right edge below the title bar layout.
			LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			sectionindex = (LinearLayout) inflater.inflate(R.layout.sectionindex, null);
		
			RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			par.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
			par.addRule( RelativeLayout.BELOW, R.id.myTitleBarLayout);
			sectionindex.setLayoutParams(par);
			sectionindex.setPadding(10, 0, 10, 0);
			
			indexSections = new HashMap<String, Integer>();
	
			Rect bounds = new Rect();
			int indexSectionsWidth = 0;
				
			// Only sections with an "ssc" value get a label. If two sections share a label, the
			// later one overwrites the earlier in indexSections.
			for (int i = 0; i < sections.size(); i++)
			{
				HashMap<String, Object> section = sections.get( i );
				if (section.get("ssc") != null)
				{
					TextView index = new TextView(parentActivity);
					indexSections.put(section.get("ssc").toString(), i);
					index.setText(section.get("ssc").toString());
					
					index.setGravity(Gravity.CENTER);
					index.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					index.setTextColor(Color.GRAY);
					
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.weight = 1.0f;
					
					index.setLayoutParams(params);
					
					// The widest label's pixel width is kept. For example, labels measuring 12 and
					// 15 pixels leave 15.
					index.getPaint().getTextBounds(index.getText().toString(), 0, index.getText().length(), bounds);
					
					if(indexSectionsWidth < bounds.width())
					{
						indexSectionsWidth = bounds.width();
					}
					
					sectionindex.addView(index);
				}
			}
			
			// Every row that has a "centerLayout" reserves the widest label plus 20 more. For
			// example, 15 becomes 35, which is also stored as "sectionIndexPadding".
			for(int i = 0; i < elementsSections.size(); i++)
			{
				if( elementsSections.get(i).get( "centerLayout" ) != null )
				{
					int value = getInteger( elementsSections.get(i), "centerLayout" );
					value+=indexSectionsWidth+20;
					elementsSections.get(i).put( "centerLayout", value );
					elementsSections.get(i).put( "sectionIndexPadding", indexSectionsWidth+20 );
				}
			}
		}
		
		
		//setup the listview properties (only on the first run of this function)
		if( firstRun )
		{
			// Grouped style ("ls" = "g") draws no dividers. Other styles get a one-pixel rectangle
			// colored by "csc", or otherwise by the contrast color of "bc".
			if( !getVarValueString( configs, configs, "ls", "p").equals( "g" ) )
			{
				ShapeDrawable sd = new ShapeDrawable(new RectShape());		
			
				//configure separator color
				if(configs.get("csc") != null)
				{
					sd.getPaint().setColor(UtilitiesClass.getColorFromString(configs.get("csc").toString()));
				}
				else
				{
					sd.getPaint().setColor( UtilitiesClass.ContrastColor( UtilitiesClass.getColorFromString( getVarValueString( configs, configs, "bc", "ffffff" ) ) ) );
				}
				
				if(configs.get("csc") != null)
				{
					String separatorColor = configs.get("csc").toString();
					
					// An eight-character "csc" whose last two characters are "00" gives a divider
					// height of 0 instead. For example, "ffffff00" hides the divider.
					if ( separatorColor.length() == 8 && separatorColor.substring(6, 8).equalsIgnoreCase( "00" ) )
					{
						listView.setDividerHeight( 0 );
					}
					else
					{
						listView.setDivider( sd );
						listView.setDividerHeight( 1 );
					}
				}
				else
				{
					listView.setDivider( sd );
					listView.setDividerHeight( 1 );
				}
			}
			else
			{
				listView.setDividerHeight( 0 );
			}
	
			//Load the background image for the drawer if there is one
			if( !getVarValueString( configs, configs, "dr", "no").equals( "no" ) )
			{
				// The "dri" image is loaded into the refresh view's image and background. "drbc"
				// is preferred over "bc" for the background color.
				if(configs.get( "dri" ) != null)
				{
					ImageRequest imgreq;
					imgreq = new ImageRequest();
					imgreq.url = configs.get( "dri" ).toString();
					imgreq.activity = false;
					imgreq.fadein = false;
					imgreq.backgroundLayout = listView.getImageBackground();
					imgreq.imageView = listView.getImage();
					
					if( configs.get( "drbc" ) != null )
					{
						imgreq.backgroundColor = UtilitiesClass.getColorFromString( getVarValueString( configs, configs, "drbc", "ffffff") );
					}
					else
					{
						imgreq.backgroundColor = UtilitiesClass.getColorFromString( getVarValueString( configs, configs, "bc", "ffffff") );
					}
					
					GlobalSettings.imageManager.getImage( parentActivity, imgreq, imageAsync );
				}
				
				//Set the image color
				if( configs.get( "dric" ) != null && configs.get( "dri" ) == null )
				{
					// "dric" applies only when no "dri" image is set. Otherwise, and also for the
					// spinner, name and description defaults, the contrast color of "bc" minus the
					// constant is used.
					listView.setColor( "image", UtilitiesClass.getColorFromString( configs.get( "dric" ).toString() ) );						
				}
				else
				{
					listView.setColor( "image", UtilitiesClass.ContrastColor( UtilitiesClass.getColorFromString( getVarValueString( configs, configs, "bc", "ffffff") ) ) - 0xCCCCCCCC );
				}
				
				//Set the spinner color
				listView.setColor( "spinner", UtilitiesClass.ContrastColor( UtilitiesClass.getColorFromString( getVarValueString( configs, configs, "bc", "ffffff") ) ) - 0xCCCCCCCC );
				
				//set the background color of the drawer
				if( configs.get( "drbc" ) != null )
				{
					listView.setColor( "background", UtilitiesClass.getColorFromString( configs.get("drbc").toString() ) );
				}
				else
				{
					listView.setColor( "background", Color.TRANSPARENT );
				}

				if( configs.get( "drnc" ) != null )
				{
					listView.setColor( "name", UtilitiesClass.getColorFromString( configs.get("drnc").toString() ) );
				}
				else
				{	
					listView.setColor( "name", UtilitiesClass.ContrastColor( UtilitiesClass.getColorFromString( getVarValueString( configs, configs, "bc", "ffffff") ) ) - 0xCCCCCCCC );
				}

				if( configs.get( "drdc" ) != null )
				{
					listView.setColor( "description", UtilitiesClass.getColorFromString( configs.get("drdc").toString() ) );
				}
				else
				{	
					listView.setColor( "description", UtilitiesClass.ContrastColor( UtilitiesClass.getColorFromString( getVarValueString( configs, configs, "bc", "ffffff") ) ) - 0xCCCCCCCC );
				}
			}
			
			// At most one header is added, by priority: "thi", then "tht", then "thh" alone, then
			// a 10-pixel spacer in grouped style. The field is cleared after the header is added
			// to the list.
			if( (configs.get( "thi" )) != null )
			{
				if (headerContainer != null)
				{
					listView.removeHeaderView(headerContainer);
				}
				
				headerContainer = new RelativeLayout( parentActivity );
				
				headerContainer.setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
				
				// Header Height
				if( (configs.get( "thh" )) != null )
				{
					// The image header's height goes through the ratio helper for all devices,
					// unlike the text and height-only headers below.
					headerContainer.getLayoutParams().height = getVarValueIntegerRatio( configs, configs, "thh", 0);
				}
				
				// Add background color to header
				if( (configs.get( "thbc" )) != null )
				{
					headerContainer.setBackgroundColor( UtilitiesClass.getColorFromString( getVarValueString( configs, configs, "thbc", "000000") ) );
				}
				
				ImageView headImage = new ImageView( parentActivity );
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
				lp.addRule( RelativeLayout.CENTER_IN_PARENT );
				headImage.setLayoutParams( lp );
				
				ImageRequest imgreq;
				imgreq = new ImageRequest();
				imgreq.url = configs.get( "thi" ).toString();
				imgreq.contentMode = getVarValueString( configs, configs, "thicm", "aft" );
				imgreq.backgroundLayout = headerContainer;
				imgreq.imageView = headImage;
				
				if( (configs.get( "thbc" )) != null )
				{
					imgreq.backgroundColor = UtilitiesClass.getColorFromString( getVarValueString( configs, configs, "thbc", "ffffff") );
				}
				else
				{
					imgreq.backgroundColor = UtilitiesClass.getColorFromString( getVarValueString( configs, configs, "bc", "ffffff") );
				}
				
				GlobalSettings.imageManager.getImage( parentActivity, imgreq, imageAsync );
				headerContainer.addView( headImage );
				
				listView.addHeaderView( headerContainer );
				headerContainer = null;
			}
			//text header
			else 
			if ( ( configs.get( "tht" ) ) != null )
			{
				
				if (headerContainer != null)
				{
					listView.removeHeaderView(headerContainer);
				}
				
				headerContainer = new RelativeLayout( parentActivity );
				headerContainer.setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
				// Header Height
				if ( (configs.get( "thh" )) != null )
				{
					// On non-tablets "thh" is scaled by ratioForImages, so 40 at ratio 1.5 gives
					// 60; tablets use the raw value.
					if(!GlobalSettings.deviceIsTablet)
						headerContainer.getLayoutParams().height = (int) ( getInteger( configs, "thh" ) * GlobalSettings.ratioForImages);
					else
						headerContainer.getLayoutParams().height = getInteger( configs, "thh" );
				}
				headerContainer.setBackgroundColor( UtilitiesClass.getColorFromString( getVarValueString( configs, configs, "thbc", "transparent") ) );
					
				TextView header = new TextView( parentActivity );
				
				// Maximum number of lines
				header.setMaxLines( getVarValueInteger( configs, configs, "thnl", 1) );
					
				// Set the text
				header.setText( ( configs.get("tht") ).toString() );
										
				// color
				if ( ( configs.get( "thc" ) ) != null )
				{
					header.setTextColor( UtilitiesClass.getColorFromString( getVarValueString( configs, configs, "thc", "000000") ) );
				}
				
				// Layout
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) ;
				// Horizontal placement comes from "tha", defaulting to "c", converted into a
				// RelativeLayout rule.
				lp.addRule( UtilitiesClass.getAlignmentList( getVarValueString( configs, configs, "tha", "c") ) );
				
				if( ( configs.get( "thva" ) ) != null )
				{
					// "t" gives top and "b" gives bottom; any other value centers the text
					// vertically.
					headerContainer.setGravity( configs.get( "thva" ).toString().equals( "t" ) ? Gravity.TOP : ( configs.get( "thva" ).toString().equals( "b" ) ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL ) );
				}										
				header.setLayoutParams( lp );
				
				headerContainer.addView( header );
					
				listView.addHeaderView( headerContainer );
				headerContainer = null;
			}
			//image height header
			else 
			if ( ( configs.get( "thh" ) ) != null )
			{
				if (headerContainer != null)
				{
					listView.removeHeaderView(headerContainer);
				}
				
				headerContainer = new RelativeLayout( parentActivity );
				headerContainer.setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
				// Header Height
				if ( (configs.get( "thh" )) != null )
				{
					if(!GlobalSettings.deviceIsTablet)
						headerContainer.getLayoutParams().height = (int) ( getInteger( configs, "thh" ) * GlobalSettings.ratioForImages);
					else
						headerContainer.getLayoutParams().height = getInteger( configs, "thh" );
				}
				listView.addHeaderView( headerContainer );
				headerContainer = null;
			}
			//add a space if we are using the grouped style and no other type of header is being used
			else
			if( getVarValueString( configs, configs, "ls", "p").equals( "g" ) )
			{
				if (headerContainer != null)
				{
					listView.removeHeaderView(headerContainer);
				}

				headerContainer = new RelativeLayout( parentActivity );
				headerContainer.setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
				// Header Height

				headerContainer.getLayoutParams().height = 10;
				listView.addHeaderView( headerContainer );
				headerContainer = null;
			}
		}
		
		//start adapters
		if( listViewCustomAdapter == null )
		{
			// The first call creates the adapter with transparent cache color hint.
			listViewCustomAdapter = new ListViewCustomAdapter(ListViewController.this, elementsSections, sectionPositions, configs, imageAsync);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setAdapter(listViewCustomAdapter);
		}
		else
		{
			// Later calls end the pull-to-refresh with a timestamp label and push the new rows and
			// positions into the same adapter.
			final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		    final Date now_date = new Date();
			String refresh = "Last updated: " + dateFormat.format(now_date);
			listView.onRefreshComplete(refresh);
			listViewCustomAdapter.updateAdapter(elementsSections, sectionPositions, configs);
			listViewCustomAdapter.notifyDataSetChanged();
		}
		
		
		// Add sectionindex to main layout
		if( getVarValueString( configs, configs, "si", "no").equals( "yes" ) )
		{
			// Runs later on the UI thread. It casts the list's parent to RelativeLayout and adds
			// the index there.
			listView.post(new Runnable()
			{
				@Override
				public void run() 
				{
					// add sectionindex to the listView
					((RelativeLayout) listView.getParent()).addView(sectionindex);
			
					// add ontouch listener to sectionindex
					sectionindex.setOnTouchListener(new View.OnTouchListener()
					{
						@Override
						public boolean onTouch(View v, MotionEvent event) 
						{
							// An index without labels consumes touches and does nothing.
							if (sectionindex.getChildCount() == 0)
							{
								return true;
							}
							
							// Touch height maps to a label slot: y divided by the slot height,
							// rounded down and clamped to the label range. For example, height 520
							// with 26 labels gives 20-pixel slots, so y=95 gives 4.75, which
							// selects label 4.
							BigDecimal bd = new BigDecimal(event.getY() / ((float) sectionindex.getHeight() / sectionindex.getChildCount()));
						
							bd = bd.setScale(0, BigDecimal.ROUND_DOWN);
						
							String selectedIndex = ((TextView) sectionindex.getChildAt(Math.max(0, Math.min(bd.intValue(), sectionindex.getChildCount() - 1)))).getText().toString();
						
							HashMap<String, Object> sectionWanted = sections.get( indexSections.get( selectedIndex ).intValue() );
						
							for(int i = 0; i < elementsSections.size(); i++ )
							{
								// Sections were added to elementsSections by reference, so an
								// identity match finds the section's row. The list's header count
								// is added to turn it into a list position.
								if(elementsSections.get( i ) == sectionWanted)
								{
									i = i + listView.getHeaderViewsCount();
									listView.setSelection( i );
									break;
								}
							}

						
							// Labels turn white while pressed and gray again on release. Every
							// event returns true, so the index keeps receiving the whole gesture.
							if ( event.getAction() == MotionEvent.ACTION_DOWN )
							{
								
								for (int j = 0; j < sectionindex.getChildCount(); j++)
								{
									((TextView) sectionindex.getChildAt(j)).setTextColor(Color.WHITE);
								}
								return true;
							
							}
							else if ( event.getAction() == MotionEvent.ACTION_UP )
							{
								for (int j = 0; j < sectionindex.getChildCount(); j++) 
								{
									((TextView) sectionindex.getChildAt(j)).setTextColor(Color.GRAY);
								}
							}
							return true;
						}
					});
				
					listView.setSectionIndex(sectionindex);
				}
			});
		}
		
		//calculate the height of all children and notify the widget parent
		if( this.widgetParent != null )
		{
			// Runs later on the UI thread and uses the adapter created above.
			listView.post(new Runnable() 
			{
				@Override
				public void run() 
				{
					int height = 0;
					
					for(int i=0; i < ListViewController.this.listViewCustomAdapter.getCount(); i++)
					{
				         // Each row is built fresh with no recycled view and measured without
				         // limits. The sum is therefore the full content height, not just the
				         // visible part.
				         View mView = ListViewController.this.listViewCustomAdapter.getView(i, null, listView);
				         mView.setLayoutParams( new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT) );
				         mView.measure( View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) );
				         height += mView.getMeasuredHeight();
				    }
					
					height += listView.getHeight();
					
					// A bottom ad ("adp" defaulting to "bottom") adds its height plus 10 through
					// the ratio helper.
					if ( adManager != null && getVarValueString( configs, configs, "adp", "bottom" ).equals( "bottom" ) )
					{
						height += adManager.height+getIntegerRatio(10);
					}
					
					// contentHeight reads listHeight, so the sum is stored before the parent is
					// told the size changed.
					ListViewController.this.listHeight = height;
					
					ListViewController.this.widgetParent.widgetSizeChanged( ListViewController.this );
				}
			});
		}
	}
	
	/**
	 * Scales listHeight by a fixed value chosen by orientation and tablet flag, divided by the
	 * display height. For example, a portrait phone with listHeight 1200 and display height 1920
	 * gives 480*1200/1920 = 300. Integer division drops the fraction before Math.round, and the
	 * display height must be non-zero.
	 */
	@Override
	public int contentHeight() 
	{
		int maximumHeight = 0;
		
		maximumHeight = listHeight;
		maximumHeight = Math.round((GlobalSettings.currentOrientationIsLandscape ? (GlobalSettings.deviceIsTablet ? 768 : 320) : (GlobalSettings.deviceIsTablet ? 1024 : 480)) * maximumHeight / parentActivity.display.getHeight());
		return maximumHeight;
	}
	
	/**
	 * The view with this id must exist in cell, and its imageProcessed tag, if present, must be a
	 * String. Only the value "1" returns true.
	 */
	public boolean checkImageProcessed(View cell, int id)
	{
		return (((ImageView)cell.findViewById(id)).getTag(R.id.imageProcessed) != null ? ((String)((ImageView)cell.findViewById(id)).getTag(R.id.imageProcessed)).equals("1") : false);
	}
	
	/**
	 * Same check as checkImageProcessed, on a RelativeLayout, for background requests already
	 * applied to the layout itself.
	 */
	public boolean checkLayoutPatchProcessed(View cell, int id)
	{
		return (((RelativeLayout)cell.findViewById(id)).getTag(R.id.imageProcessed) != null ? ((String)((RelativeLayout)cell.findViewById(id)).getTag(R.id.imageProcessed)).equals("1") : false);
	}

	/**
	 * Flips selection mode, drops the current selection and makes the adapter redraw every row.
	 * The args are not read.
	 */
	public void tsel(ArrayList<String> args)
	{
		selectable =! selectable;
		selectedCells.clear();
		listViewCustomAdapter.notifyDataSetChanged();
	}
	
	/**
	 * args must hold at least one entry. "1" turns selection mode on and anything else turns it
	 * off; the selection is cleared either way.
	 */
	public void tsel_(ArrayList<String> args)
	{
		if( args.get(0).equals("1") )
		{
			selectable =  true;
		}
		else
		{
			selectable =  false;
		}
		
		selectedCells.clear();
		listViewCustomAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Sets uniquelySelectable, then flips selection mode through tsel.
	 */
	public void tselu(ArrayList<String> args)
	{
		uniquelySelectable = true;
		this.tsel(null);
	}
	
	/**
	 * For each stored index, performs the "s"-prefixed alternative action of the matching map in
	 * elements, in the order of selectedCells.
	 */
	public void execsel(ArrayList<String> args)
	{
		ActionManager manager = new ActionManager();
		
		for(Integer index : selectedCells)
		{
			manager.performAction(manager.alternativeActionFromDictionaryWithPrefix(elements.get(index), "s"), this);
		}
	}
	
	/**
	 * Performs the "s"-prefixed alternative action for every element, whether selected or not, and
	 * then flips selection mode through tsel.
	 */
	public void execasel(ArrayList<String> args)
	{
		ActionManager manager = new ActionManager();
		
		for(HashMap<String, Object> row : elements)
		{
			manager.performAction(manager.alternativeActionFromDictionaryWithPrefix(row, "s"), this);
		}
		this.tsel(null);
	}
}
