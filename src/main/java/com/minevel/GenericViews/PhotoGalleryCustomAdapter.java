/*
 * Supplies the cells of a photo gallery in one of two modes, chosen by whether itemLists is set.
 * In paged mode each position is a page drawn as a PhotoGalleryView grid with its own
 * PhotoGalleryViewCustomAdapter over that page's sublist. An idle-scroll listener on the grid
 * requests images for the visible page from the flat elements list. In single-image mode each
 * position is one element drawn as a full-size TouchImageView, and a click runs that element's
 * action. Both modes request images from GlobalSettings.imageManager. currentFirst and currentLast
 * record the range last shown and decide which queued photo requests get cleaned out.
 */
package com.minevel.GenericViews;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.PhotoGalleryView;
import com.minevel.Views.TouchImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoGalleryCustomAdapter extends BaseAdapter {

	/**
	 * Supplies the activity, widgetParent, grid sizes, image settings and paging index these cells
	 * read.
	 */
	private PhotoGalleryViewController photoGallery = null;
	/**
	 * Flat list used in both modes; the idle listener indexes it by absolute position across
	 * pages.
	 */
	private ArrayList<HashMap<String, Object>> elements = null;
	/**
	 * Null selects single-image mode; only the four-argument constructor sets it.
	 */
	private ArrayList<List<HashMap<String, Object>>> itemLists = null;
	private HashMap<String, Object> configs = null;
	
	/**
	 * -1 in both means nothing has been shown yet.
	 */
	int currentFirst = -1;
	int currentLast = -1;
	
	/**
	 * Only the three-argument constructor sets this, from the current orientation; only
	 * single-image mode reads it.
	 */
	boolean lastOrientation;

	
	public PhotoGalleryCustomAdapter(PhotoGalleryViewController photoGallery, ArrayList<HashMap<String, Object>> elements, ArrayList<List<HashMap<String, Object>>> itemLists, HashMap<String, Object> configs) {
		this.photoGallery = photoGallery;
		this.elements = elements;
		this.itemLists = itemLists;
		this.configs = configs;
	}

	public PhotoGalleryCustomAdapter(PhotoGalleryViewController photoGallery, ArrayList<HashMap<String, Object>> elements, HashMap<String, Object> configs) {
		this.photoGallery = photoGallery;
		this.elements = elements;
		this.configs = configs;
		lastOrientation = GlobalSettings.currentOrientationIsLandscape;
	}

	@Override
	public int getCount() {
		// In single-image mode elements must be non-null, since its size is the count.
		return (itemLists != null) ? itemLists.size() :  elements.size();
	}

	@Override
	public Object getItem(int position) {
		return (itemLists != null) ? itemLists.get(position) : elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Paged mode: one grid per page.
		if (itemLists != null) {
			// Listener and grid settings are attached only when a new grid is created; recycled
			// grids keep them.
			if (convertView == null) {
				final PhotoGalleryView gridView = new PhotoGalleryView(photoGallery.parentActivity, photoGallery.widgetParent, photoGallery.photoGalleryVerticalSize, photoGallery.pagination);
				convertView = gridView;
				
				gridView.setOnIdleScrollListener(new PhotoGalleryView.OnIdleScrollListener() {
					
					@Override
					public void onIdle(int first, int last) {
						
						// The first idle event seeds the range with the grid's visible positions.
						if (currentFirst == -1 && currentLast == -1) {
							currentFirst = first;
							currentLast = last;
						}

						// Page bounds in elements: with adapter index 2 and 12 per page, pageStart
						// is 24 and pageEnd 36, cut to 30 if elements holds 30.
						int pageStart = photoGallery.viewFlow.mCurrentAdapterIndex * photoGallery.elementsToDisplay;
						int pageEnd = pageStart + photoGallery.elementsToDisplay;
						
						if (pageEnd > elements.size())
							pageEnd = elements.size();
						
						// Pending photo requests are cleaned before this page's images are
						// requested.
						GlobalSettings.imageManager.photosQueue.CleanOnIdle();
						UtilitiesClass.DebugLog("FIRST2: "+pageStart+"; LAST: "+pageEnd);
						for (int i = pageStart; i < pageEnd; i++) {
							
							HashMap<String,Object> cellItemContents = elements.get(i);
							// The child index is the element's offset from the first visible cell:
							// with pageStart 24, first 1 and i 26 the child is 1; cells with no
							// child view are skipped.
							View cell = gridView.getChildAt(i-pageStart-first);
							if(cell!=null)
							{

								// Elements without an "i" entry get no image request.
								if (cellItemContents.get("i") != null)
								{
									((ImageView) cell.findViewById(R.id.image)).getLayoutParams().height = GenericViewController.getVarValueIntegerRatio(cellItemContents, configs, "ish", 100);
									((ImageView) cell.findViewById(R.id.image)).getLayoutParams().width = GenericViewController.getVarValueIntegerRatio(cellItemContents, configs, "isw", 100);
									
									String imgurl = cellItemContents.get("i").toString();
									
									ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest();

									// The same "ish" and "isw" values were just set as the image's
									// layout size, so the container size below equals the
									// requested size.
									imgreq.height = GenericViewController.getVarValueIntegerRatio(cellItemContents, configs, "ish", 100);
									imgreq.width = GenericViewController.getVarValueIntegerRatio(cellItemContents, configs, "isw", 100);

									imgreq.url = imgurl;
									imgreq.activity = photoGallery.imageShowActivity;
									imgreq.fadein = photoGallery.imageFadeIn;
									imgreq.contentMode = GenericViewController.getVarValueString(cellItemContents, configs, "icm", photoGallery.imageContentMode);
									imgreq.radius = GenericViewController.getVarValueInteger(cellItemContents, configs, "icr", 0);
									imgreq.backgroundLayout = (RelativeLayout)cell.findViewById(R.id.mainRelativeLayout);
									imgreq.backgroundColor = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(configs, configs, "bc", "ffffff"));
									imgreq.imageView = (ImageView)cell.findViewById(R.id.image);
									imgreq.containerHeight = imgreq.imageView.getLayoutParams().height;
									imgreq.containerWidth = imgreq.imageView.getLayoutParams().width;
									imgreq.position = i;
									imgreq.onIdleListener = true;

									// The gallery's imageAsync flag is passed straight through to
									// the image manager.
									GlobalSettings.imageManager.getImage(photoGallery.parentActivity, imgreq, photoGallery.imageAsync);
									
								} 
							}
							
						}
						// Records the page just processed as the current range.
						currentFirst = pageStart;
						currentLast = pageEnd;
					}
				});
				

				((PhotoGalleryView)convertView).setNumColumns(photoGallery.cols);
				
				// Fading edge is off unless "hsi" is "yes"; the scrollbar is on unless "vsi" is
				// set to something other than "yes"; scrolling is disabled only when "scroll" is
				// "no".
				if (GenericViewController.getVarValueString(configs, configs, "hsi", "no").equals("yes"))
					((PhotoGalleryView)convertView).setHorizontalFadingEdgeEnabled(true);
				else
					((PhotoGalleryView)convertView).setHorizontalFadingEdgeEnabled(false);
				
				if (GenericViewController.getVarValueString(configs, configs, "vsi", "yes").equals("yes"))
					((PhotoGalleryView)convertView).setVerticalScrollBarEnabled(true);
				else
					((PhotoGalleryView)convertView).setVerticalScrollBarEnabled(false);
				
				if (GenericViewController.getVarValueString(configs, configs, "scroll", "yes").equals("no"))
					((PhotoGalleryView)convertView).setEnabled(false);
				
				((PhotoGalleryView)convertView).setCacheColorHint(Color.TRANSPARENT);
			}
			
			// A fresh adapter for this page's sublist is set on every call, recycled grids
			// included, so a reused grid shows its new page.
			PhotoGalleryViewCustomAdapter galleryAdapter = new PhotoGalleryViewCustomAdapter(photoGallery, itemLists.get(position), configs, (PhotoGalleryView)convertView);
			((PhotoGalleryView)convertView).setAdapter(galleryAdapter);
		}

		else {
				
			// Single-image mode: the ids set here are what findViewById and the image request look
			// up below.
			if (convertView == null) {
				
				/* Dynamic layout */
				RelativeLayout mainRelativeLayout = new RelativeLayout(photoGallery.parentActivity);
				mainRelativeLayout.setId(R.id.mainRelativeLayout);
				mainRelativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				
				TouchImageView imageView = new TouchImageView(photoGallery.parentActivity);
				imageView.setId(R.id.image);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				
				mainRelativeLayout.addView(imageView);
				
				convertView = mainRelativeLayout;
				
				// One ActionManager per created cell; the click reads the element from the view's
				// tag, which getView resets on every bind, so a recycled cell acts on its current
				// element.
				final ActionManager newAction = new ActionManager();
				imageView.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	
				    	photoGallery.selectedItem = GenericViewController.getInteger((HashMap<String, Object>) v.getTag(R.id.listItem), "listPosition");
				    	newAction.performAction(newAction.actionFromDictionary((HashMap<String, Object>) v.getTag(R.id.listItem)), photoGallery, photoGallery.genericAction);
				    }
				});
			}
					
			// Cleans queued photos only once currentFirst is more than two past the gallery's
			// page. Moving back (page 0, currentFirst 5, position 4) cleans from 5 to the end;
			// moving forward (position 6) cleans from 0 to 5.
			if (currentFirst > photoGallery.page+2) {
				if (currentFirst > position)
					GlobalSettings.imageManager.photosQueue.Clean(position+1, elements.size());
				else
					GlobalSettings.imageManager.photosQueue.Clean(0, position-1);
			}
			
			// Records the position now being shown.
			currentFirst = position;
			
			HashMap<String,Object> cellItemContents = elements.get(position);
			
			((TouchImageView) convertView.findViewById(R.id.image)).setTag(R.id.listItem, cellItemContents);
			
			((TouchImageView) convertView.findViewById(R.id.image)).setTag(R.id.imageProcessed, "0");
			
			if (cellItemContents.get("i") != null)
			{

				String imgurl = cellItemContents.get("i").toString();
				
				ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest();
	
				imgreq.height = GenericViewController.getVarValueIntegerRatio(cellItemContents, configs, "ish", 100);
				imgreq.width = GenericViewController.getVarValueIntegerRatio(cellItemContents, configs, "isw", 100);
	
				imgreq.url = imgurl;
				imgreq.activity = photoGallery.imageShowActivity;
				imgreq.fadein = photoGallery.imageFadeIn;
				imgreq.contentMode = GenericViewController.getVarValueString(cellItemContents, configs, "icm", photoGallery.imageContentMode);
				imgreq.radius = GenericViewController.getVarValueInteger(cellItemContents, configs, "icr", 0);
				imgreq.backgroundLayout = (RelativeLayout)convertView.findViewById(R.id.mainRelativeLayout);
				imgreq.backgroundColor = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(configs, configs, "bc", "ffffff"));
				imgreq.imageView = (TouchImageView)convertView.findViewById(R.id.image);
				imgreq.containerHeight = imgreq.imageView.getLayoutParams().height;
				imgreq.containerWidth = imgreq.imageView.getLayoutParams().width;
				imgreq.position = position;
				imgreq.onIdleListener = true;
	
				// With the orientation unchanged the third argument is true; after a change it is
				// false once and the new orientation is recorded.
				if (GlobalSettings.currentOrientationIsLandscape == lastOrientation)
					GlobalSettings.imageManager.getImage(photoGallery.parentActivity, imgreq, true);
				else {
					GlobalSettings.imageManager.getImage(photoGallery.parentActivity, imgreq, false);
					lastOrientation = GlobalSettings.currentOrientationIsLandscape;
				}
			}
				
		}
		
		return convertView;
	}


	/**
	 * Returns whether the view's imageProcessed tag equals "1"; the tag must be a non-null String,
	 * which getView ensures by setting "0".
	 */
	public boolean checkImageProcessed(View convertView, int itemId) {
		if (convertView.findViewById(itemId) instanceof ImageView)
			return ((String)((((ImageView) convertView.findViewById(itemId)).getTag(R.id.imageProcessed))))
					.equals("1");
		else
			return ((String)((((TouchImageView) convertView.findViewById(itemId)).getTag(R.id.imageProcessed))))
					.equals("1");
	}
	
}
