/*
 * Turns a list of item maps into photo grid cells, taking each style value from the item map first
 * and from the shared config map second through GenericViewController lookups. Cells are reused
 * through a ViewHolder kept as the view's default tag. Each cell also carries its current item map
 * under R.id.listItem, which its click listener reads to set the controller's selectedItem and run
 * that item's action. Images load through the global image manager. When the controller has
 * nonzero rows and is not in slideshow mode, the image for item 0 is held back until position 1 is
 * bound and then loaded into the gallery's first child. updateAdapter swaps the list and config
 * but does not notify observers itself.
 */
package com.minevel.GenericViews;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.PhotoGalleryView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoGalleryViewCustomAdapter extends BaseAdapter 
{
    Activity activity;
    List<HashMap<String, Object>> itemGrid;
    PhotoGalleryViewController photoGallery;
    HashMap<String, Object> configs;
    LayoutInflater inflater;
    PhotoGalleryView galleryView;
    /**
     * Starts at -1 and is assigned only once, on the first getView call. Later calls compare their
     * position against this first-bound position.
     */
    int lastPosition = -1;
    
    /**
     * galleryView stays null with this constructor. getView reads galleryView when it binds
     * position 1 with nonzero rows outside slideshow mode, so that path needs the four-argument
     * constructor.
     */
    public PhotoGalleryViewCustomAdapter(PhotoGalleryViewController gv, List<HashMap<String, Object>> li, HashMap<String, Object> cf)
    {
        super();
        photoGallery = gv;
        // The parent activity supplies the inflater here and, later, the fonts and image requests.
        activity = gv.parentActivity;
        itemGrid = li;
        configs = cf;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        
    }
    
    public PhotoGalleryViewCustomAdapter(PhotoGalleryViewController gv, List<HashMap<String, Object>> li, HashMap<String, Object> cf, PhotoGalleryView g)
    {
        super();
        photoGallery = gv;
        activity = gv.parentActivity;
        itemGrid = li;
        configs = cf;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        galleryView = g;
        
    }
    
    /**
     * Only the references are replaced, so the caller has to call notifyDataSetChanged for the
     * grid to redraw with the new list and config.
     */
    public void updateAdapter(ArrayList<HashMap<String, Object>> li, HashMap<String, Object> cf) 
    {
        itemGrid = li;
        configs = cf;
    }
    
    @Override
    public int getCount() 
    {
        return itemGrid.size();
    }

    @Override
    public Object getItem(int position) 
    {
        return itemGrid.get(position);
    }

    @Override
    public long getItemId(int position) 
    {
        // Ids are list positions, so an id points at a different item once the list is replaced.
        return position;
    }
    
    /**
     * Caches the cell's subviews plus one ActionManager per cell, which the click listener reuses
     * for every item the cell later shows.
     */
    public static class ViewHolder
    {
        RelativeLayout mainLayout = null;
        ImageView image = null;
        TextView text = null;
        ActionManager newAction = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View rowView = convertView;
        
        // Skips rebinding only when the same position as the first bound one comes back with a
        // recycled view whose tag is that very map (a reference comparison). For example, if the
        // first call is for position 0, a later call for 0 whose convertView is already tagged
        // with itemGrid.get(0) returns that view unchanged and no image reload happens.
        if(lastPosition == -1)
        {
            lastPosition = position;
        }
        else if(lastPosition == position)
        {
            if(rowView != null && rowView.getTag(R.id.listItem) == itemGrid.get(position))
                return rowView;
        }
        // reuse views
        ViewHolder viewHolder;
        if (rowView == null) 
        {
            
            viewHolder = new ViewHolder();
            rowView = inflater.inflate(R.layout.griditem, null);
            
            viewHolder.mainLayout = (RelativeLayout)rowView.findViewById(R.id.mainRelativeLayout);
            viewHolder.image = (ImageView)rowView.findViewById(R.id.image);
            // The image starts marked "0" for imageProcessed, and the flag is reset to "0" further
            // down each time the cell is rebound.
            viewHolder.image.setTag(R.id.imageProcessed, "0");
            viewHolder.image.setWillNotCacheDrawing(true);
            viewHolder.text = (TextView)rowView.findViewById(R.id.text);
            viewHolder.newAction = new ActionManager();
            
            // The holder goes in the default tag and the item map goes under R.id.listItem, so the
            // two tags coexist on the same view.
            rowView.setTag(viewHolder);
            final ViewHolder holder1 = viewHolder;
            rowView.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) 
                {
                    // The item map is read from the clicked view at click time, not captured when
                    // the listener is created, so a recycled cell acts on whichever item it
                    // currently shows.
                    photoGallery.selectedItem = GenericViewController.getInteger((HashMap<String, Object>)(v.getTag(R.id.listItem)), "listPosition");
                    holder1.newAction.performAction(holder1.newAction.actionFromDictionary((HashMap<String, Object>)(v.getTag(R.id.listItem))), photoGallery, photoGallery.genericAction);
                }
            });
            
        } 
        else
        {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        
        // mark images for reprocessing
        if(photoGallery.rows == 0 || (photoGallery.rows != 0 && position != 0) || photoGallery.slideshowMode)
        {
            viewHolder.image.setTag(R.id.imageProcessed,"0");
            if(position == 1 && photoGallery.rows != 0 && photoGallery.slideshowMode == false)
            {
                // The first child's image load was held back when position 0 was bound, so its
                // flag is reset here before that load happens further down.
                View temp = galleryView.getChildAt(0);
                ImageView img = (ImageView)temp.findViewById(R.id.image);
                img.setTag(R.id.imageProcessed,"0");
            }
        }
        
        
        HashMap<String, Object> li = itemGrid.get(position);
        // The tag must hold the current map before the click listener or the early-return check
        // reads it.
        rowView.setTag(R.id.listItem, li);
        // With one column, the first cell gets "tpad" on top and "vp" below, middle cells get "vp"
        // on top only, and the last cell gets no setPadding call at all. With several columns,
        // cells in the first row (position < cols, e.g. positions 0 to 2 when cols=3) get tpad+vp
        // on top and vp below, and every other cell gets vp on both sides.
        if(photoGallery.cols == 1)
        {
            if(position == 0)
                viewHolder.mainLayout.setPadding(0, GenericViewController.getVarValueIntegerRatio(li, configs, "tpad", 0), 0, GenericViewController.getVarValueIntegerRatio(li, configs, "vp", 0));
            else if(position != itemGrid.size() - 1)
                viewHolder.mainLayout.setPadding(0, GenericViewController.getVarValueIntegerRatio(li, configs, "vp", 0), 0, 0);
        }
        else if(position < photoGallery.cols)
            viewHolder.mainLayout.setPadding(0, GenericViewController.getVarValueIntegerRatio(li, configs, "tpad", 0) + GenericViewController.getVarValueIntegerRatio(li, configs, "vp", 0), 0, GenericViewController.getVarValueIntegerRatio(li, configs, "vp", 0));
        else
            viewHolder.mainLayout.setPadding(0, GenericViewController.getVarValueIntegerRatio(li, configs, "vp", 0), 0, GenericViewController.getVarValueIntegerRatio(li, configs, "vp", 0));
        
        
        // Clears the recycled cell's old image so it does not show while the new one loads.
        viewHolder.image.setImageResource(android.R.color.transparent);
        // "i" is the image URL. An item without one gets an empty label and a sized, blank image
        // slot.
        if(li.get("i") != null)
        {
            RelativeLayout masterView = ((RelativeLayout)rowView.findViewById(R.id.mainRelativeLayout));
            RelativeLayout.LayoutParams relativeLayoutParams;
            // Removes any view carrying the platform progress id that was left in the cell from an
            // earlier bind.
            if(masterView.findViewById(android.R.id.progress) != null)
            {
                masterView.removeView(masterView.findViewById(android.R.id.progress));
            }
            
            viewHolder.image.getLayoutParams().height = GenericViewController.getVarValueIntegerRatio(li, configs, "ish", 100);
            viewHolder.image.getLayoutParams().width = GenericViewController.getVarValueIntegerRatio(li, configs, "isw", 100);
            // "sl" is looked up in configs alone, so the label switch applies to the whole
            // gallery, while the label's text style can still vary per item.
            if(GenericViewController.getVarValueString(configs, configs, "sl", "no").equals("yes") && li.get("n") != null)
            {
                viewHolder.text.setText(li.get("n").toString());
                viewHolder.text.setMaxLines(GenericViewController.getVarValueInteger(li, configs, "nl", 2));
                viewHolder.text.setTypeface(UtilitiesClass.fontNamed(activity, GenericViewController.getVarValueString(li, configs, "nf", "default")));
                viewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, GenericViewController.getVarValueInteger(li, configs, "ns", 10));
                viewHolder.text.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(li, configs, "nc", "000000")));
                viewHolder.text.setBackgroundColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(li, configs, "nbc", "transparent")));
                viewHolder.text.setShadowLayer(1.5f, 1, 1, UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(li, configs, "nsh", "transparent")));
                
                
                relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeLayoutParams.addRule(UtilitiesClass.getAlignmentGrid(GenericViewController.getVarValueString(li, configs, "na", "c")));
                // When "npo" is "no", the label sits below the image with a top margin of "np"
                // (default 10). Any other value overlays the label on the image's bottom edge.
                if(GenericViewController.getVarValueString(configs, configs, "npo", "no").equals("no"))
                {
                    relativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.image);
                    relativeLayoutParams.setMargins(0, GenericViewController.getVarValueInteger(configs, configs, "np", 10), 0, 0);
                }
                else
                {
                    relativeLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
                }
                viewHolder.text.setLayoutParams(relativeLayoutParams);
                // The width is set after setLayoutParams, because that call replaced the params
                // object with a WRAP_CONTENT one.
                viewHolder.text.getLayoutParams().width = viewHolder.image.getLayoutParams().width;
            }
            else
            {
                viewHolder.text.setText("");
            }
                                    
                // Uses the same condition as the flag reset above, so the load for position 0 is
                // skipped here and done by the position-1 branch below.
                if(photoGallery.rows == 0 || (photoGallery.rows != 0 && position != 0) || photoGallery.slideshowMode)
                {
                
                    ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest();
                    imgreq.height = GenericViewController.getVarValueIntegerRatio(li, configs, "ish", 100);
                    imgreq.width = GenericViewController.getVarValueIntegerRatio(li, configs, "isw", 100);
                    imgreq.url = li.get("i").toString(); 
                    imgreq.activity = photoGallery.imageShowActivity;
                    imgreq.fadein = photoGallery.imageFadeIn;
                    imgreq.contentMode = GenericViewController.getVarValueString(li, configs, "icm", photoGallery.imageContentMode);
                    imgreq.radius = GenericViewController.getVarValueInteger(li, configs, "icr", 0);
                    imgreq.backgroundLayout = viewHolder.mainLayout;
                    imgreq.backgroundColor = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(configs, configs, "bc", "ffffff"));
                    imgreq.imageView = viewHolder.image;
                    // The container size comes from the layout params set above, so it equals the
                    // "ish"/"isw" values.
                    imgreq.containerHeight = imgreq.imageView.getLayoutParams().height;
                    imgreq.containerWidth = imgreq.imageView.getLayoutParams().width;
                    GlobalSettings.imageManager.getImage(activity, imgreq, photoGallery.imageAsync);
                }
                
                // Loads item 0's image using item 0's own size and mode values, into the gallery's
                // first child view. This needs item 0 to have "i" and galleryView to be set.
                if(position == 1 && photoGallery.rows != 0 && photoGallery.slideshowMode == false && itemGrid.get(0).get("i") != null)
                {
                    View temp = galleryView.getChildAt(0);
                    HashMap<String, Object> l = itemGrid.get(0);
                    ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest();
                    imgreq.height = GenericViewController.getVarValueIntegerRatio(l, configs, "ish", 100);
                    imgreq.width = GenericViewController.getVarValueIntegerRatio(l, configs, "isw", 100);
                    imgreq.url = l.get("i").toString(); 
                    imgreq.activity = photoGallery.imageShowActivity;
                    imgreq.fadein = photoGallery.imageFadeIn;
                    imgreq.contentMode = GenericViewController.getVarValueString(l, configs, "icm", photoGallery.imageContentMode);
                    imgreq.radius = GenericViewController.getVarValueInteger(l, configs, "icr", 0);
                    imgreq.backgroundLayout = (RelativeLayout)temp.findViewById(R.id.mainRelativeLayout);
                    imgreq.backgroundColor = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(configs, configs, "bc", "ffffff"));
                    imgreq.imageView = (ImageView)temp.findViewById(R.id.image);
                    imgreq.containerHeight = imgreq.imageView.getLayoutParams().height;
                    imgreq.containerWidth = imgreq.imageView.getLayoutParams().width;
                    GlobalSettings.imageManager.getImage(activity, imgreq, photoGallery.imageAsync);
                }
            
        }
        else
        {
            // Still sizes the image slot so cells without an image keep the same footprint in the
            // grid.
            viewHolder.text.setText("");
            viewHolder.image.getLayoutParams().height = GenericViewController.getVarValueIntegerRatio(li, configs, "ish", 100);
            viewHolder.image.getLayoutParams().width = GenericViewController.getVarValueIntegerRatio(li, configs, "isw", 100); 
        }
        
        
        return rowView;
    }

}
