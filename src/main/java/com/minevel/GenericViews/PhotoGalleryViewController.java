/*
 * Shows a list of photo items either as one scrolling grid (when the "r" config is 0) or as a
 * swipeable ViewFlow of fixed-size pages, including a one-photo-per-page slideshow mode.
 * initializeChild builds the first container and configureChild fills it, replacing it in
 * mainLayout at the same index when the rows setting now calls for the other kind. The grid loads
 * images lazily from its idle-scroll callback, while the paged modes track the shared page index
 * through switch listeners. A timer task, navigation toggles, sharing and saving all act on that
 * same page index and the elements list.
 */
package com.minevel.GenericViews;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.UserManager.SocialShareDialog;
import com.minevel.UserManager.UserManagerAdapter;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.ImageUtilities;
import com.minevel.Utilities.MyMediaConnectorClient;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.PhotoGalleryView;
import com.minevel.Views.TouchImageView;
import com.minevel.Views.ViewFlow;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

public class PhotoGalleryViewController extends GenericViewController
{
	/**
	 * Grid shape; rows of 0 selects the single scrolling grid, while any other value splits
	 * elements into pages of rows times cols.
	 */
	int rows;
	int cols;
	int rowno;
	int elementsToDisplay;
	int photoGalleryVerticalSize;
	
	PhotoGalleryView photoGridView = null;
	
	/**
	 * Visible range last reported by the grid's idle callback; -1 means no report has arrived yet.
	 */
	int currentFirst = -1;
	int currentLast = -1;
	
	ViewFlow viewFlow = null;
	
	/**
	 * One sublist of elements per ViewFlow page in non-slideshow paged mode, built in
	 * configureChild.
	 */
	ArrayList<List<HashMap<String, Object>>> itemLists = null;
	boolean slideshowMode = false;
	/**
	 * Timer and its task are non-null only while a slideshow is running; slideshow() uses that to
	 * decide whether to start or stop.
	 */
	Timer timer = null;
	FlipSide flipSide = null;
	boolean pagination = false;
	
	public PhotoGalleryViewController(MainActivity tparentActivity, Intent tintent)
	{
		super(tparentActivity, tintent);
	}

	
	// Advances the slideshow by one page on the UI thread, wrapping around at the end
	class FlipSide extends TimerTask 
	{
		@Override
		public void run() 
		{
			parentActivity.runOnUiThread(new Runnable() 
			                                              {
				public void run() 
				{
					page++;
					
					if(page == elements.size())
					{
						page = 0;
					}
					
					// With "sse" set, forward steps use snapToScreen, but the wrap back to page 0
					// uses setSelection to jump straight to the first page.
					if( getVarValueString(configs, configs, "sse", "no").equals("yes") )
					{
						if(page == 0)
						{
							viewFlow.setSelection(0);
						}
						else
						{
							viewFlow.snapToScreen(page);
						}
					}
					else
					{
						viewFlow.setSelection(page);
					}
				}
			});
		}
	}
	
	@Override
	public View initializeChild()
	{
		if( getVarValueString(configs, configs, "sld", "no").equals("yes") )
		{slideshowMode = true;}
		
		pagination = getVarValueString(configs, configs, "pg", "no").equals("yes");
		
		// A height of 0 means no explicit size was given, so the grid falls back to the full
		// display height.
		photoGalleryVerticalSize = (height != 0) ? height : parentActivity.display.getHeight();
		
		// Slideshow forces a one-by-one layout, which makes rows non-zero and so always selects
		// the ViewFlow branch below.
		if(slideshowMode)
		{
			rows = 1;
			cols = 1;
			configs.put("tbv", "no");
			configs.put("tlv", "yes");
			configs.put("nbtl", "yes");
		}
		else
		{
			rows = getVarValueInteger(configs, configs, "r", 0);
			cols = getVarValueInteger(configs, configs, "c", 3);
		}
		
		if(rows == 0)
		{
			photoGridView = new PhotoGalleryView(parentActivity, widgetParent, photoGalleryVerticalSize, pagination);
			return photoGridView;
		}
		else
		{
			// Pages are handled by the ViewFlow itself, so the grid's own pagination flag is
			// turned off here.
			pagination = false;
			
			viewFlow = new ViewFlow(parentActivity, widgetParent);
			viewFlow.setVerticalFadingEdgeEnabled(false);
			viewFlow.setHorizontalFadingEdgeEnabled(false);
			
			if( !slideshowMode ) 
			{viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {			
				// Asks the newly shown page grid to run its idle-scroll logic so its visible
				// images load; the first run waits 1000 ms before doing so.
				public void onSwitched(View view, int position) 
				{
					if(firstRun)
					{
						((PhotoGalleryView)view).postDelayed(new Runnable() 
						{
							@Override
							public void run() 
							{
								((PhotoGalleryView)view).onIdleScroll();
							}
						}, 1000);
					}
					else
					{
						((PhotoGalleryView)view).post(new Runnable() 
						{
							@Override
							public void run() 
							{
								((PhotoGalleryView)view).onIdleScroll();
							}
						});
					}
					
					// Fires the "pg"-prefixed action only on a real page change, with "[indexx]"
					// replaced by the new index, e.g. moving to page 2 turns "[indexx]" into "2";
					// page is updated afterwards so the comparison sees the old value.
					if(position != page)
					{
						ActionManager.Action act = new ActionManager().alternativeActionFromDictionaryWithPrefix(configs, "pg");
						if(act != null)
						{
							act.params = act.params.replace("[indexx]", String.valueOf(position));
							new ActionManager().performAction(act, PhotoGalleryViewController.this);
						}
					}
					page = position;
				}
			});}
			else
			{
				viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
					
					@Override
					public void onSwitched(View view, int position) 
					{
						page = position;
						// Titles count from 1, so position 2 of 10 elements shows "3 of 10".
						setNavigationBarTitle((position + 1) + " of " + elements.size());
					}
				});
			}
			
			return viewFlow;
		}
	}	

	@Override
	public void configureChild()
	{
		if(elements == null)
		{
			elements = new ArrayList<HashMap<String,Object>>();
		}
		
		if( getVarValueString(configs, configs, "sld", "no").equals("yes") )
		{slideshowMode = true;}
		
		// A "p" config sets the start page, but outside slideshow mode page is reset to 0 further
		// down.
		if(configs.containsKey("p"))
		{page = getInteger(configs, "p");}
		
		if(slideshowMode)
		{
			// If the parent item's "itm" differs from the one at the current page, page is moved
			// to the index of the element whose "itm" matches; if none matches, page stays as it
			// was.
			if(parentElement != null && elements.size() > page)
			{
				if(parentElement.get("itm") != null && !parentElement.get("itm").equals(  elements.get(page).get("itm") ))
				{
					for(HashMap<String, Object> el : elements)
					{
						if(el.get("itm").equals(parentElement.get("itm")))
						{
							page = elements.indexOf(el);
						}
					}
				}
			}
			
			configs.put("tbv", "no");
			configs.put("tlv", "yes");
			configs.put("nbtl", "yes");
			// Writes the one-by-one shape back into configs so the rows and cols read just below
			// agree with slideshow mode.
			configs.put("c", "1");
			configs.put("r", "1");
		}
		
		rows = getVarValueInteger(configs, configs, "r", 0);
		cols = getVarValueInteger(configs, configs, "c", 3);
		
		if(!slideshowMode)
		{page = 0;}
		
		if(rows == 0)
		{
			// Swaps a ViewFlow for a grid at the same child index, laid out below the title bar,
			// so ordering in mainLayout is kept.
			if(viewFlow != null)
			{
				int i = mainLayout.indexOfChild(viewFlow);
				mainLayout.removeView(viewFlow);
				photoGridView = new PhotoGalleryView(parentActivity, widgetParent, photoGalleryVerticalSize, pagination);
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				param.addRule(RelativeLayout.BELOW, R.id.myTitleBarLayout);
				mainLayout.addView(photoGridView, i, param);
				viewFlow = null;
			}
			
			photoGridView.setOnIdleScrollListener(new PhotoGalleryView.OnIdleScrollListener() 
			{	
				@Override
				public void onIdle(int first, int last)
				{
					// On the first report only, seeds the stored range with the incoming bounds.
					if(currentFirst == -1 && currentLast == -1)
					{
						currentFirst = first;
						currentLast = last;
					}

					GlobalSettings.imageManager.photosQueue.CleanOnIdle();

					// Clamps the last index to the list end, e.g. a report of 0..11 with 10
					// elements becomes 0..9.
					if(last >= elements.size())
					{last = elements.size() - 1;}

					if(first == -1 || last == -1)
					{return;}

					UtilitiesClass.DebugLog("FIRST1: " + first + "; LAST: " + last);

					for(int i = first; i <= last; i++)
					{
						HashMap<String, Object> cellItemContents = elements.get(i);
						// Grid children are indexed from the first visible position, so element i
						// lives at child i - first.
						View mainCell = photoGridView.getChildAt( i - first);
						ImageManager.ImageRequest imgreq;

						if(mainCell != null)
						{
							if(cellItemContents.get("i") != null)
							{
								// Skips cells whose image already carries the processed tag, so
								// scrolling does not request the same image twice.
								if(!checkImageProcessed(mainCell, R.id.image))
								{
									imgreq = new ImageManager.ImageRequest();
									imgreq.url = cellItemContents.get("i").toString();
									imgreq.loadOnlyRemote = true;
									imgreq.activity = imageShowActivity ; 
									imgreq.fadein = imageFadeIn;
									imgreq.contentMode = getVarValueString(cellItemContents, configs, "icm", imageContentMode);
									imgreq.radius = getVarValueInteger(cellItemContents, configs, "icr", 0);
									imgreq.backgroundLayout = (RelativeLayout) mainCell.findViewById(R.id.mainRelativeLayout);
									imgreq.backgroundColor = UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "bc", "ffffff")  );
									imgreq.imageView = (ImageView) mainCell.findViewById(R.id.image);
									// The container size comes from the image view's layout
									// params, which may hold MATCH_PARENT or WRAP_CONTENT
									// constants rather than pixels.
									imgreq.containerHeight = imgreq.imageView.getLayoutParams().height;
									imgreq.containerWidth = imgreq.imageView.getLayoutParams().width;

									imgreq.position = i;
									imgreq.onIdleListener = true;

									GlobalSettings.imageManager.getImage(parentActivity, imgreq, imageAsync);
								}
							}
						}
					}

					currentFirst = first;
					currentLast = last;
				}
			});
			
			photoGridView.setNumColumns(cols);
			if( getVarValueString(configs, configs, "hsi", "no").equals("yes") )
			{photoGridView.setHorizontalFadingEdgeEnabled(true);}
			else
			{photoGridView.setHorizontalFadingEdgeEnabled(false);}
			
			if( getVarValueString(configs, configs, "vsi", "yes").equals("yes") )
			{photoGridView.setVerticalScrollBarEnabled(true);}
			else
			{photoGridView.setVerticalScrollBarEnabled(false);}
			
			// A "scroll" value of "no" disables the whole grid view, not only its scrolling.
			if( getVarValueString(configs, configs, "scroll", "yes").equals("no") )
			{photoGridView.setEnabled(false);}
			
			PhotoGalleryViewCustomAdapter photoGalleryViewCustomAdapter =
					new PhotoGalleryViewCustomAdapter(this, elements, configs);
			photoGridView.setCacheColorHint(Color.TRANSPARENT);
			photoGridView.setAdapter(photoGalleryViewCustomAdapter);
		}
		else
		{
			// Reverse swap: replaces an existing grid with a ViewFlow at the same index and
			// installs the same switch listeners as initializeChild, except that here the
			// first-run idle call waits 2000 ms and later calls run directly instead of being
			// posted.
			if(photoGridView != null)
			{
				int i = mainLayout.indexOfChild(photoGridView);
				mainLayout.removeView(photoGridView);
				
				viewFlow = new ViewFlow(parentActivity, widgetParent);
				viewFlow.setVerticalFadingEdgeEnabled(false);
				viewFlow.setHorizontalFadingEdgeEnabled(false);
				
				if( !slideshowMode ) 
				{viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() 
				{			
					public void onSwitched(View view, int position) 
					{
						UtilitiesClass.DebugLog("ONVIEWSWITCH");
						if(firstRun)
						{
							((PhotoGalleryView)view).postDelayed(new Runnable() 
							{
								@Override
								public void run() 
								{
									((PhotoGalleryView)view).onIdleScroll();
								}
							}, 2000);
						}
						else
						{
							((PhotoGalleryView)view).onIdleScroll();
						}
						
						if(position != page)
						{
							ActionManager.Action act = new ActionManager().alternativeActionFromDictionaryWithPrefix(configs, "pg");
							if(act != null)
							{
								act.params = act.params.replace("[indexx]", String.valueOf(position));
								new ActionManager().performAction(act, PhotoGalleryViewController.this);
							}
						}
						page = position;
					}
				});}
				else
				{
					viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
						
						@Override
						public void onSwitched(View view, int position) 
						{
							page = position;
							setNavigationBarTitle((position + 1) + " of " + elements.size());
						}
					});
				}
				
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				param.addRule(RelativeLayout.BELOW, R.id.myTitleBarLayout);
				mainLayout.addView(viewFlow, i, param);
				photoGridView = null;
			}
			
			PhotoGalleryCustomAdapter adapter = null;
			
			// Slideshow shows one element per page, so the adapter gets the full list and opens at
			// page.
			if(slideshowMode)
			{
				adapter = new PhotoGalleryCustomAdapter(this, elements, configs);
				viewFlow.setAdapter(adapter, page);
			}
			else
			{
				// First the number of grid rows needed, e.g. 10 elements in 3 columns need
				// ceil(10/3) = 4 rows.
				elementsToDisplay = (int) Math.ceil((double)elements.size()/(double)cols);
				
				// More rows than fit on a page means paging: with rows 2 and cols 3, pages hold 6
				// elements, giving ceil(10/6) = 2 sublists, [0,6) and [6,10).
				if(elementsToDisplay > rows)
				{
					elementsToDisplay = cols * rows;
					itemLists = new ArrayList<List<HashMap<String,Object>>>();
					for (int ix=page; ix < (int)Math.ceil((double)elements.size()/(double)elementsToDisplay); ix++) 
					{
						if (ix*elementsToDisplay+elementsToDisplay < elements.size()) 
						{
							itemLists.add(elements.subList(ix*elementsToDisplay, ix*elementsToDisplay+elementsToDisplay));
						}
						else
						{
							itemLists.add(elements.subList(ix*elementsToDisplay, elements.size()));
						}
					}
				}
				else
				{
					// Otherwise everything fits on one page, e.g. 5 elements, cols 3, rows 2 need
					// 2 rows, so a single sublist holds all 5.
					itemLists = new ArrayList<List<HashMap<String,Object>>>();
					elementsToDisplay *= cols;
					itemLists.add(elements.subList(page * elementsToDisplay, elements.size()));
				}
				
				adapter = new PhotoGalleryCustomAdapter(this, elements, itemLists, configs);
				viewFlow.setAdapter(adapter);
			}
		}
	}
	
	/**
	 * Toggles the navigation bar between visible and gone, but only when the "nbv" config is
	 * "yes", which is also its default.
	 */
	public void tn(ArrayList<String> param)
	{
		if( getVarValueString(configs, configs, "nbv", "yes").equals("yes") )
		{
			if( navigationBarLayout.getVisibility() == View.GONE )
			{navigationBarLayout.setVisibility(View.VISIBLE);}
			else
			{navigationBarLayout.setVisibility(View.GONE);}
		}
	}
	
	/**
	 * Stops a running slideshow or starts one; the "ssd" config gives both the first delay and the
	 * period in seconds, default 5, so 5000 ms each.
	 */
	public void slideshow(ArrayList<String> param)
	{
		if(timer != null)
		{
			flipSide.cancel();
			flipSide = null;
			timer = null;
		}
		else
		{
			timer = new Timer();
			flipSide = new FlipSide();
			timer.scheduleAtFixedRate(flipSide, getVarValueInteger(configs, configs, "ssd", 5) * 1000, getVarValueInteger(configs, configs, "ssd", 5) * 1000);
			
			if( getVarValueString(configs, configs, "nbv", "yes").equals("yes") )
			{navigationBarLayout.setVisibility(View.GONE);}
		}
		
		// Runs after both branches, so the slideshow control is toggled on start and on stop
		// alike.
		toggleSwap("slideshow");
	}
	
	/**
	 * Shares the element at page, with an HTML-encoded title or a fallback naming the app; a param
	 * picks the first user-manager adapter whose shareText equals param.get(0), while null shows
	 * the share dialog.
	 */
	public void sharePic_(ArrayList<String> param)
	{
		HashMap<String, Object> current = elements.get(page);
		HashMap<String, Object> itm= new HashMap<String, Object>();
		itm.put("title",  (( current.get("title") != null) ? TextUtils.htmlEncode(current.get("title").toString()) : "Uploaded from " + GlobalSettings.appName));
		if(current.get("i") != null)
		{itm.put("itemimage", current.get("i"));}
		itm.put("itemid", current.get("itm"));
		
		if(param != null)
		{
			for(UserManagerAdapter adp : GlobalSettings.userManager.adapters)
			{if(adp.shareText().equals(param.get(0)))
			{
				adp.share(itm);
				return;
			}}
		}
		else
		{
			SocialShareDialog shareDialog = new SocialShareDialog(((GenericViewController)GlobalSettings.currentView).parentActivity, itm);
			shareDialog.show();
		}
	}
	
	public void sharePic(ArrayList<String> param)
	{
		// Passes null whatever it receives, so this path always opens the share dialog.
		sharePic_(null);
	}
	
	public void savePic(ArrayList<String> param)
	{
		// Saving is offered only in slideshow mode, where page maps directly to one element.
		if(slideshowMode)
		{
			AlertDialog alertDialog;
	        alertDialog = new AlertDialog.Builder(parentActivity).create();
	        alertDialog.setMessage("Save to my photos?");
	        alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) 
		      {
		    	  // Runs on a new thread because the image load below blocks on the async task's
		    	  // get() until the bitmap is ready.
		    	  new Thread()
		    	  {
		    		  public void run()
		    		  {
						// File names use the current millisecond time, under the Pictures
						// directory of external storage.
						final File pictureFile = new File (Environment.getExternalStorageDirectory() 
		    					+ "/" + Environment.DIRECTORY_PICTURES 
		    					+ "/" + System.currentTimeMillis() + ".png");
						
		    			try 
		    			{		    				
		    				
		    		        pictureFile.createNewFile();
		    		        FileOutputStream fos = new FileOutputStream(pictureFile);
		    		        BufferedOutputStream bos = new BufferedOutputStream(fos); 
		    				
							try 
							{
								Bitmap pic = new ImageUtilities().new imageNamed().execute(((GenericViewController)GlobalSettings.currentView).parentActivity
		    		        	  , new ImageManager.ImageRequest(elements.get(page).get("i").toString())).get().get();
								// PNG is lossless, so the quality value of 100 has no effect on
								// the output.
								pic.compress(Bitmap.CompressFormat.PNG, 100, bos);
								bos.flush();
								bos.close();
								
						        // Connects a media scanner for the new file so it can be indexed
						        // with the device's other photos.
						        MyMediaConnectorClient client = new MyMediaConnectorClient(pictureFile.getPath());
						        MediaScannerConnection connector = new MediaScannerConnection(parentActivity, client);
						        client.setScanner(connector);
						        connector.connect();
		    		        
		    		        ((GenericViewController)GlobalSettings.currentView).parentActivity.runOnUiThread(new Runnable()
		    		        {
								@Override
								public void run() 
								{
			    		        	Toast.makeText(((GenericViewController)GlobalSettings.currentView).parentActivity, "Photo saved", Toast.LENGTH_SHORT).show();								}
		    		        }); 
							} 
							catch (InterruptedException e) 
							{
								e.printStackTrace();
							} 
							catch (ExecutionException e) 
							{
								e.printStackTrace();
							}
		    			} 
		    			catch (FileNotFoundException ex) 
		    			{
		        			UtilitiesClass.DebugLog("FNF EX: " + ex.toString());
						} 
		    			catch (IOException ex) 
		    			{
		        			UtilitiesClass.DebugLog("IO EX: " + ex.toString());
						}

		    		 }
		    	  }.start();
		      } 
	        }); 
	        
	        alertDialog.setButton2("No",  new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) 
			      {
			      } 
		        }); 
	        
	        alertDialog.show();
		}
	}
	
	/**
	 * Moves one page forward with wrap-around, e.g. with 3 views page 2 becomes 3 and wraps to 0.
	 */
	public void nextp(ArrayList<String> params)
	{
		page++;
  	  	if(page == viewFlow.getViewsCount())
  	  	{page = 0;}
  	  	viewFlow.snapToScreen(page);
	}
	
	/**
	 * Moves one page back, wrapping from 0 to the last view index.
	 */
	public void prevp(ArrayList<String> params)
	{
		page--;
  	  	if(page < 0)
  	  	{page = viewFlow.getViewsCount()-1;}
  	  	viewFlow.snapToScreen(page);
	}
	
	/**
	 * Returns true only when the image view's imageProcessed tag holds the string "1"; the view is
	 * read as an ImageView or otherwise as a TouchImageView.
	 */
	public boolean checkImageProcessed(View cell, int imageToCheck)
	{
		View tempImageView = cell.findViewById(imageToCheck);

		if(tempImageView instanceof ImageView)
		{
			if( ((String)((ImageView)cell.findViewById(imageToCheck)).getTag(R.id.imageProcessed)).equals("1") )
			{return true;}
		}
		else
		{
			if( ((String)((TouchImageView)cell.findViewById(imageToCheck)).getTag(R.id.imageProcessed)).equals("1") )
			{return true;}
		}

		return false;
	}
}
