/*
 * Builds the rows of a configurable form list from one HashMap per row, and ties each editable row
 * to a value kept under the row's "key" in the store that UtilitiesClass addresses by
 * formView.gid. getView recycles a single inflated layout through ViewHolder and resets it. It
 * then sizes the cell from "ch", the list divider and "thh", and branches on the row's "type" to
 * add a title plus an editor, display text, image, switch or button. Text fields, switches and the
 * date listener write changes straight into the store and set the row's "saved" flag to "yes",
 * which stops a "res" reset from blanking the value on later rebinds. Picker, date, image and
 * action rows only mark the row view with a content description and tags. A touch listener
 * attached once per inflated view reads those marks on finger-up to open the matching dialog or
 * run the row's action.
 */
package com.minevel.GenericViews;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import org.jraf.android.backport.switchwidget.Switch;
import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.ImageManager.ImageRequest;
import com.minevel.Utilities.ImageUtilities;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.ImagePickerDialog;
import com.minevel.Views.PickerDialog;
import com.googlecode.melvono.widgets.DateSlider.DateSlider;
import com.googlecode.melvono.widgets.DateSlider.DateTimeSlider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Every row, whatever its type, is inflated from R.layout.formitem, so any recycled view can come
 * back for a row of a different kind and each bind must undo what the previous kind added.
 */
public class FormViewCustomAdapter extends BaseAdapter
{
	/**
	 * Row maps are changed in place ("saved", "gid"), so these flags persist across rebinds of the
	 * same position for as long as this list is kept.
	 */
	public ArrayList<HashMap<String, Object>> itemList;
	/**
	 * Only the presence of a position as a key is checked, by isEnabled; the mapped value is not
	 * read in this adapter.
	 */
	public HashMap<Integer, Integer> sectionPositions;
	/**
	 * Form-wide settings, passed as the second map in most lookups, and the only source for "bc",
	 * "thh" and "csc".
	 */
	public HashMap<String, Object> configs;
	/**
	 * Owning controller; supplies parentActivity, gid, the list whose divider height is subtracted
	 * from each cell, and the imageAsync flag for background images.
	 */
	public FormViewController formView;
	
	/**
	 * Holds the map of the image row last tapped, with "gid" added, and is set just before
	 * ImagePickerDialog opens while GlobalSettings.imagePickerAdapter points at this adapter.
	 */
	public HashMap<String, Object> imagePickerSettings = null; 

	Activity activity;
	LayoutInflater inflater;
	
	int groupType = -1;
	/**
	 * Params of the description container as first inflated; restored on every bind because the
	 * header branch replaces them with BELOW and LEFT_OF rules that other row types must not
	 * inherit.
	 */
	private RelativeLayout.LayoutParams descriptionLayoutDefaultParams;
	
    /**
     * Keeps references to the given list and maps without copying them, and takes the inflater
     * from view.parentActivity, which therefore must already be set when the adapter is built.
     */
    public FormViewCustomAdapter(FormViewController view, ArrayList<HashMap<String, Object>> list, HashMap<Integer,Integer> sections,HashMap<String, Object> conf)
    {
      super();
      formView = view;
      itemList = list;
      sectionPositions = sections;
      configs = conf;
      activity = view.parentActivity;
      inflater = (LayoutInflater)activity
          .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }
    
    	/**
    	 * Only swaps the three references; activity and inflater stay from construction, and
    	 * nothing here calls notifyDataSetChanged, so the caller has to trigger the redraw.
    	 */
    	public void updateAdapter(ArrayList<HashMap<String, Object>> list, HashMap<Integer,Integer> sections,HashMap<String, Object> conf)
    	{
    		itemList = list;
    		sectionPositions = sections;
    		configs = conf;
    	}
    	
	/**
	 * Returning false makes the ListView ask isEnabled for each row, which is how section rows
	 * become unclickable.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
    
    /**
     * A position found as a key in sectionPositions is disabled; every other position, and every
     * row when the map is null, gets BaseAdapter's default answer.
     */
    @Override
    public boolean isEnabled(int position) {
    	if (sectionPositions != null)
    		if (sectionPositions.get(position) != null)
    			return false;
    		else
    			return super.isEnabled(position);
    	else
    		return super.isEnabled(position);
    }
 
    @Override
    public int getCount() {
      return itemList.size();
    }
 
    @Override
    public Object getItem(int position) {
      return itemList.get(position);
    }
 
    /**
     * Every row reports id 0, so no stable ids are offered.
     */
    @Override
    public long getItemId(int position) {
      return 0;
    }
 
    // ViewHolder pattern
    public static class ViewHolder
    {
      /**
       * Children looked up once per inflated row and reused by every later bind of that view.
       */
      RelativeLayout mainLayout = null;
      ImageView mainBackgroundImage = null;
      RelativeLayout nameLayout = null;
      RelativeLayout descriptionLayout = null;
      RelativeLayout accessoryLayout = null;
      ImageView imgViewAccessory = null;
        /**
         * One ActionManager per row view, used by the touch listener to run the action of
         * whichever "b" row the view currently shows.
         */
        ActionManager newAction = null;
      GradientDrawable background = null;
  		
    }
    
    
    /**
     * Returns radii for GradientDrawable.setCornerRadii, which takes x/y pairs for top-left,
     * top-right, bottom-right and bottom-left. "first" rounds the two top corners by 10, "last"
     * the two bottom ones, "middle" none, and any other value, including "single" and the "empty"
     * default, rounds all four. For example, "last" yields {0,0,0,0,10,10,10,10}. type must be
     * non-null because equals is called on it.
     */
    public float[] getGroupedCornerType(String type)
    {
    	if (type.equals("first"))
    		return new float[]{10,10,10,10,0,0,0,0};
    	else if (type.equals("middle"))
    		return new float[]{0,0,0,0,0,0,0,0};
    	else if (type.equals("last"))
    		return new float[]{0,0,0,0,10,10,10,10};
    	else
    		return new float[]{10,10,10,10,10,10,10,10};
    }
    
    /**
     * Scratch field reused inside getView; each use builds a new params object and sets the field
     * back to null after assigning it, so no two child views share one instance.
     */
    RelativeLayout.LayoutParams relativeLayoutParams;
  
	/**
	 * Called by the DateTimeSlider opened for "dp" rows, with the row map the slider was given. It
	 * formats the picked date with the row's "df" pattern, or with "MMM d, yyy" when that is
	 * empty, stores the text under the row's "key", marks the row saved and triggers a redraw.
	 */
	private DateSlider.OnDateSetListener mDateSetListener = new DateSlider.OnDateSetListener()
	  {                                                                                    		
		  
		@Override
		public void onDateSet(DateSlider view, Calendar selectedDate) {
			HashMap<String, Object> listItem = view.getListItem();
			
			String format = GenericViewController.getVarValueString(listItem, listItem, "df", "");
			
			SimpleDateFormat formatter;
			
			// A null or empty "df" falls back to the fixed pattern; a pattern SimpleDateFormat
			// cannot parse makes its constructor throw IllegalArgumentException.
			if (format != null && !format.equals("" ))
				formatter = new SimpleDateFormat (format);
			else
				formatter = new SimpleDateFormat ("MMM d, yyy");
			
			String description = formatter.format(selectedDate.getTime());
			
			// Stored as the formatted text, not as a time value, so the "dp" row later shows
			// exactly this string.
			UtilitiesClass.putDataToGID(formView.gid, GenericViewController.getVarValueString(listItem, listItem, "key", "default"), description);
			// Marking the row saved keeps a row whose "res" is "yes" from blanking this date on
			// the next bind.
			listItem.put("saved", "yes");
			// The redraw is what updates the visible text, since the "dp" branch reads its
			// description from the store on each bind.
			notifyDataSetChanged();
           
		}
	  	};
	/**
	 * Rebinds a new or recycled row in a fixed order: reset the markers and the previous row's
	 * changes, size the cell, draw the background, then add children by type into nameLayout and
	 * descriptionLayout, which were emptied first.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
 
        // Inflation, child lookup and the touch listener happen once per row view; later binds
        // only reset and repopulate.
        if (convertView == null) {
            holder = new ViewHolder();
 
            // inflate the layout
            convertView = inflater.inflate(R.layout.formitem, null);
            
            
            // well set up the ViewHolder
            holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.mainRelativeLayout);
            holder.mainBackgroundImage = (ImageView)convertView.findViewById(R.id.mainBackgroundImage);
            holder.nameLayout = (RelativeLayout) convertView.findViewById(R.id.nameRelativeLayout);
            holder.descriptionLayout = (RelativeLayout) convertView.findViewById(R.id.descriptionRelativeLayout);
            // Captured from the first inflated row only; every row uses the same layout, so one
            // copy serves all resets.
            if (descriptionLayoutDefaultParams == null)
            	descriptionLayoutDefaultParams = (RelativeLayout.LayoutParams) holder.descriptionLayout.getLayoutParams();
            holder.accessoryLayout = (RelativeLayout) convertView.findViewById(R.id.accessoryRelativeLayout);
            holder.imgViewAccessory = (ImageView) convertView.findViewById(R.id.imgViewAccessory);
            holder.newAction = new ActionManager();
            holder.background = new GradientDrawable();

            // store the holder with the view.
            convertView.setTag(holder);

            // Final copy so the anonymous listener can reach this holder's ActionManager.
            final ViewHolder itemHolder = holder;
            
			// Attached once at inflation, the listener decides what to do from the content
			// description and tags written by the latest bind, not from the position captured now,
			// so a recycled view acts for the row it currently shows.
			convertView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only finger-up opens anything, but the listener returns true for every
					// event, consuming down and move as well, so the row's own click and press
					// handling does not run.
					switch (event.getAction()) {        

					    case MotionEvent.ACTION_UP:   
					    {                    	
					    	// Text, switch and header rows and untyped button rows leave the
					    	// description null, so a tap on them does nothing here.
					    	if (v.getContentDescription() != null)
					    	{
						    	if (v.getContentDescription().equals("p"))
						    	{
						    		// Passes the row map and the indexes found during bind; when
						    		// no second index was tagged, -1 is passed, which matches rows
						    		// without a second value list.
						    		PickerDialog alert = new PickerDialog(v.getContext(), FormViewCustomAdapter.this, formView.parentActivity.display, (HashMap<String, Object>)v.getTag(R.id.listItem),(Integer) v.getTag(R.id.dvpos),v.getTag(R.id.dv2pos) != null?(Integer) v.getTag(R.id.dv2pos):-1);
						    		alert.show();
						    	}
						    	else if (v.getContentDescription().equals("dp"))
						    	{
						    		// Opens at the current time rather than at the stored date;
						    		// the chosen date comes back through mDateSetListener with the
						    		// same row map.
						    		DateTimeSlider alert = new DateTimeSlider(v.getContext(),mDateSetListener, java.util.Calendar.getInstance(),(HashMap<String, Object>)v.getTag(R.id.listItem));
						    		
						    		alert.show();
						    	}
						    	else if (v.getContentDescription().equals("b"))
						    	{
									// Hides the soft keyboard, then builds an action from the row
									// map and runs it against formView.
									InputMethodManager mgr = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
									mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
						    		itemHolder.newAction.performAction(itemHolder.newAction.actionFromDictionary((HashMap<String, Object>)v.getTag(R.id.listItem)),formView);
						    		
						    	}
						    	else if (v.getContentDescription().equals("i"))
						    	{
						    		// Publishes this adapter globally and keeps the tapped row
						    		// map, with this form's gid added, in imagePickerSettings
						    		// before the dialog opens.
						    		GlobalSettings.imagePickerAdapter = FormViewCustomAdapter.this;
						    		
						    		imagePickerSettings = (HashMap<String, Object>)v.getTag(R.id.listItem);
						    		imagePickerSettings.put("gid", FormViewCustomAdapter.this.formView.gid);
						    		
									ImagePickerDialog alert = new ImagePickerDialog(activity);
									alert.show();
						    	}
					    	}
					    	
					    	break;
					    }
					  }
					return true;
				}
			
			});
        } else {
             // Reused view: the holder stored with setTag already carries the found children.
             holder = (ViewHolder) convertView.getTag();
        }
		
		// Clears the markers the touch listener reads, so a recycled view that last showed a
		// picker, date, image or action row stops acting that way for a row of another type.
		convertView.setContentDescription(null);
		convertView.setTag(R.id.listItem, null);
		convertView.setTag(R.id.dvpos, null);
		convertView.setTag(R.id.dv2pos, null);
			
		
		// Undoes every per-type change a previous bind may have made: children, name visibility,
		// accessory visibility, background, paddings and description params.
		holder.nameLayout.removeAllViews();
    	holder.descriptionLayout.removeAllViews();
    	holder.nameLayout.setVisibility(View.VISIBLE);
	    holder.imgViewAccessory.setVisibility(View.GONE);
	    holder.mainLayout.setBackgroundDrawable(null);
	    
	    holder.nameLayout.setPadding(0, 0, 0, 0);
	    holder.descriptionLayout.setPadding(0, 0, 0, 0);
	    holder.descriptionLayout.setLayoutParams(descriptionLayoutDefaultParams);
	    
	    // This map is captured by the listeners built below, which write into it after getView has
	    // returned.
	    HashMap<String, Object> listItem = itemList.get(position);
	    
	    // Retina screens get a default "ch" of 40 and others 24, both passed through
	    // getVarValueIntegerRatio.
	    int height = 0;	    
	    if (ImageUtilities.hasRetina())
	    	height = GenericViewController.getVarValueIntegerRatio(listItem, configs, "ch", 40);
	    else
	    	height = GenericViewController.getVarValueIntegerRatio(listItem, configs, "ch", 24);
			
		// Net cell height is the "ch" value minus the list's divider height minus the form's
		// "thh". Example: a "ch" result of 40, a divider of 2 and a "thh" result of 0 give 38
		// pixels, which the image row also uses as its thumbnail size.
		height = height - formView.formView.getDividerHeight() - GenericViewController.getVarValueIntegerRatio(configs, configs , "thh", 0);
		
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,height);

    	// The "empty" default falls into the all-corners-rounded case of getGroupedCornerType.
    	String groupedType = GenericViewController.getVarValueString(listItem, listItem, "groupedType", "empty");
    	
	    // Only "single" rows get 10-pixel top and bottom margins; other rows sit flush against
	    // their neighbours.
	    if (groupedType.equals("single"))
	    {
			params.topMargin = 10;
			params.bottomMargin = 10;
	    }
	    else
	    {
			params.topMargin = 0;
			params.bottomMargin = 0;
	    }
			
			
    	holder.mainLayout.setLayoutParams(params);
	    ((RelativeLayout)holder.mainLayout.getParent()).setPadding(0, 0, 0, 0);

	    // A row with no "type" key at all becomes a plain Button titled from "title", with the
	    // name area hidden; no listener is attached to it here and the row has no touch marker.
	    if (listItem.get("type") == null)
	    {
	    	holder.nameLayout.setVisibility(View.GONE);
	    	Button button = new Button(activity);
	    	button.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	    	button.setText(GenericViewController.getVarValueLocalizedString(listItem, listItem, "title", ""));
	    	holder.descriptionLayout.addView(button);
	    }
	    else if (GenericViewController.getVarValueString(listItem, listItem, "type", "empty").equals("g"))
	    {
	    	// Replaces the params set above, so the "single" margins never apply to header rows;
	    	// with "sh" the height is fixed, otherwise the row wraps its content.
	    	if (listItem.get("sh") != null)
	    		holder.mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (GenericViewController.getVarValueIntegerRatio(listItem, listItem, "sh", 10))));
	    	else
	    		holder.mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	    	
	    	TextView title = new TextView(activity);
	    	title.setText(GenericViewController.getVarValueLocalizedString(listItem, listItem, "title", ""));
	    	title.setGravity(UtilitiesClass.getTextAlignment(GenericViewController.getVarValueString(listItem, configs, "sal", "l")));
	    	title.setTypeface(UtilitiesClass.fontNamed(activity,GenericViewController.getVarValueString(listItem,  configs, "sf", "default")));
	    	title.setTextSize(TypedValue.COMPLEX_UNIT_SP, GenericViewController.getVarValueInteger(listItem,  configs, "ss", 16));
	    	title.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem,  configs, "sc", "000000")));
			title.setPadding(GenericViewController.getVarValueIntegerRatio(listItem, listItem, "slp", 0), 0, GenericViewController.getVarValueIntegerRatio(listItem, listItem, "slp", 0), 0);
	    	

			holder.nameLayout.addView(title);
			
			// Vertical padding is added only when the title has text, so an empty title adds no
			// space.
			if (title.getText().length() > 0)
				holder.nameLayout.setPadding(0,GenericViewController.getIntegerRatio(10), 0, GenericViewController.getIntegerRatio(10));
			
			TextView ft = new TextView(activity);
			ft.setText(GenericViewController.getVarValueLocalizedString(listItem, listItem, "ft", ""));
			ft.setGravity(UtilitiesClass.getTextAlignment("r"));
			ft.setTypeface(UtilitiesClass.fontNamed(activity,GenericViewController.getVarValueString(listItem,  configs, "sff", "default")));
			ft.setTextSize(TypedValue.COMPLEX_UNIT_SP, GenericViewController.getVarValueInteger(listItem, configs, "sfs", 14));
			ft.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "sfc", "000000")));
			ft.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			holder.descriptionLayout.addView(ft);
			
			if (ft.getText().length() > 0)
				holder.descriptionLayout.setPadding(0,GenericViewController.getIntegerRatio(5), 0, GenericViewController.getIntegerRatio(5));

			// These rules put the description under the name and left of the accessory; the next
			// bind restores descriptionLayoutDefaultParams.
			RelativeLayout.LayoutParams descriptionParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			descriptionParams.addRule(RelativeLayout.BELOW, R.id.nameRelativeLayout);
			
			descriptionParams.addRule(RelativeLayout.LEFT_OF, R.id.accessoryRelativeLayout);
	    	holder.descriptionLayout.setLayoutParams(descriptionParams);
	    }
	    else
	    {
			((RelativeLayout)holder.mainLayout.getParent()).setPadding(10, 0, 10, 0);
			
			// Every typed non-header row first gets 10-pixel side padding on the outer layout,
			// then either the "ci" image as cell background or a drawn rounded rectangle.
			if (!GenericViewController.getVarValueString(listItem, configs, "ci", "empty").equals("empty"))
			{
				// A TableLayout at index 0 of mainLayout is dropped in both background branches
				// before the background is set.
				if (holder.mainLayout.getChildAt(0) instanceof TableLayout)
					holder.mainLayout.removeViewAt(0);

				holder.mainBackgroundImage.setVisibility(View.VISIBLE);
				
				ImageRequest imgreq = new ImageManager.ImageRequest();
				  imgreq.url = GenericViewController.getVarValueString(listItem, configs, "ci", "empty");
				
				  // Exactly one source is requested: local when the image is already stored on the
				  // device, remote otherwise.
				  if (GlobalSettings.imageManager.checkIfImageLocal(activity, imgreq.url)) 
					  imgreq.loadOnlyLocal = true;					  
				  else
					  imgreq.loadOnlyRemote = true;
				  
				  imgreq.activity = false;
				  imgreq.fadein = false;					
				  imgreq.backgroundLayout = holder.mainLayout;
				  // The fill colour comes from "bc" in configs alone; the row map is not consulted
				  // for it.
				  imgreq.backgroundColor = UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(configs, configs, "bc", "ffffff"));
				  
				  imgreq.imageView = holder.mainBackgroundImage;
				  
				  
				  	// Cap-based stretching is used only when both "cilcw" and "citcw" are
				  	// non-zero; otherwise "cicm", default "stf", picks the content mode.
				  	if (GenericViewController.getVarValueInteger(listItem, configs, "cilcw", 0) != 0 && GenericViewController.getVarValueInteger(listItem, configs, "citcw", 0) !=0 ) // If user has defined a leftCap
				  	{
						imgreq.leftCap = GenericViewController.getVarValueInteger(listItem, configs, "cilcw", 0);
						imgreq.topCap = GenericViewController.getVarValueInteger(listItem, configs, "citcw", 0);
				  	}
				  	else
				  	{
				  		imgreq.contentMode = GenericViewController.getVarValueString(listItem, configs, "cicm", "stf");
				  	}
				  imgreq.position = position;
					imgreq.onIdleListener = true;

				  GlobalSettings.imageManager.getImage(activity,imgreq, formView.imageAsync);					
			
			}
			else
			{

				// No "ci": the background image view is hidden so an image from a previous row
				// does not show through.
				holder.mainBackgroundImage.setVisibility(View.GONE);
				
				
				if (holder.mainLayout.getChildAt(0) instanceof TableLayout)
					holder.mainLayout.removeViewAt(0);

				// A new drawable per bind, filled from "cc" (default "transparent"), shaped by
				// groupedType and stroked 1 pixel in getCellSeparatorColor.
				GradientDrawable background = new GradientDrawable();
				background.setColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "cc", "transparent")));
				background.setCornerRadii(getGroupedCornerType(groupedType));
				background.setStroke(1, getCellSeparatorColor());
				holder.mainLayout.setBackgroundDrawable(background);
			}
			 
		    String type = GenericViewController.getVarValueString(listItem, listItem, "type", "empty");

			// Single-line text field: title on the left and an EditText on the right whose text
			// mirrors the store entry under "key".
			if (type.equals("tf"))
			{
				final String key = GenericViewController.getVarValueString(listItem, listItem, "key", "default");
				String kt = GenericViewController.getVarValueString(listItem, listItem, "kt", "alph");
				
			    
			    TextView title = new TextView(activity); 
		    	title.setText(GenericViewController.getVarValueLocalizedString(listItem, listItem, "title", ""));
		    	title.setBackgroundColor(Color.TRANSPARENT);
				title.setEllipsize(TruncateAt.END);
				title.setSingleLine(true);
				title.setMaxLines(1);
		    	title.setTypeface(UtilitiesClass.fontNamed(activity,GenericViewController.getVarValueString(listItem,  configs, "nf","defaultBold")));
		    	title.setTextSize(TypedValue.COMPLEX_UNIT_SP, GenericViewController.getVarValueInteger(listItem,  configs, "ns", 16));
		    	title.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem,  configs, "nc", "000000")));
		    	relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		    	title.setLayoutParams(relativeLayoutParams);				
				relativeLayoutParams = null;				

		    	holder.nameLayout.addView(title);
				
		    	final EditText description = new EditText(activity);
		    	
		    	description.setHint(GenericViewController.getVarValueLocalizedString(listItem, listItem, "plh", ""));

		    	// Reset rule shared by the editable types: while "res" is "yes" and the row is not
		    	// saved, each bind blanks the stored value, so an untouched row restarts from its
		    	// default.
		    	if (GenericViewController.getVarValueString(listItem, listItem, "res", "no").equals("yes") && GenericViewController.getVarValueString(listItem, listItem, "saved", "no").equals("no"))
		    		UtilitiesClass.putDataToGID(formView.gid, key, "");
		    	
		    	String storedValue = UtilitiesClass.getDataFromGID(formView.gid,key,"");
		    	
		    	// An empty stored value is replaced by "dv" and written back, so the default is
		    	// both shown and stored. Example: "res" "yes", "saved" unset and "dv" "5": the
		    	// value is blanked, read back as "", then set and shown as "5". A field the user
		    	// emptied also gets "dv" again on its next bind.
		    	if (storedValue.equals(""))
		    	{
		    		
		    		storedValue = GenericViewController.getVarValueString(listItem, listItem, "dv", "");

		    		
		    		UtilitiesClass.putDataToGID(formView.gid, key, storedValue);
		    	}
		    	
		    	description.setText(GenericViewController.localizedString(storedValue));
		    	
		    	
		    	description.setBackgroundColor(Color.TRANSPARENT);
				description.setHintTextColor(Color.LTGRAY);
				description.setEllipsize(TruncateAt.END);
				description.setSingleLine(true);
				description.setMaxLines(1);
		    	description.setTypeface(UtilitiesClass.fontNamed(activity,GenericViewController.getVarValueString(listItem,  configs, "df", "default")));
		    	description.setTextSize(TypedValue.COMPLEX_UNIT_SP, GenericViewController.getVarValueInteger(listItem,  configs, "ds", 15));
		    	description.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "dc", "000000")));
		    	
		    	description.setGravity(UtilitiesClass.getTextAlignment(GenericViewController.getVarValueString(listItem, configs, "al", "r")));

					// "alph" and "nap" keep the EditText's default input type unless "sec" is 1,
					// which sets a text password. "nbp" and "decp" select number and decimal
					// input, and other "kt" values keep the default type; in all three cases a
					// "sec" of 1 then adds the number password variation.
					if (kt.equals("alph") || kt.equals("nap"))
					{
					    if (GenericViewController.getVarValueInteger(listItem,  listItem, "sec",0) == 1)
					    	description.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					else
					{
						if (kt.equals("nbp"))
						{
							description.setInputType(InputType.TYPE_CLASS_NUMBER);
						}
						else if (kt.equals("decp"))
						{
							description.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						}
					    
					    if (GenericViewController.getVarValueInteger(listItem,  listItem, "sec",0) == 1)
					    	description.setInputType(description.getInputType() | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					}
				    

					// Capitalisation flags are OR-ed onto whatever type was chosen above: "s"
					// sentences, "w" words, "ac" all characters; "no" or any other value adds
					// nothing.
					String at = GenericViewController.getVarValueString(listItem,  listItem, "at", "no");
					
					if (!at.equals("no"))
						{
							if (at.equals("s"))
								{
									description.setInputType(description.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
								}
							else if (at.equals("w"))
								{
									description.setInputType(description.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
								}
							else if (at.equals("ac"))
								{
									description.setInputType(description.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
								}
						}
					
					String act = GenericViewController.getVarValueString(listItem, listItem, "act", "default");
					
					
					// "no" adds no-suggestions, plus the filter variation when no variation bits
					// are set yet; "yes" adds auto-correct; "default" and other values leave the
					// type as is.
					if (!act.equals("default"))
					{
						if (act.equals("no"))
						{
							description.setInputType(description.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | ((description.getInputType() & InputType.TYPE_MASK_VARIATION) == 0 ? InputType.TYPE_TEXT_VARIATION_FILTER : 0));
						}
						else if (act.equals("yes"))
								{
									description.setInputType(description.getInputType() | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
								}						
					}
					
					// "0" (the default) and "6" give a Done key, "1" Go, "3" Next, "4" Search and
					// "5" Send; any other value leaves the IME options unset.
					String kdbt = GenericViewController.getVarValueString(listItem, listItem, "kdbt", "0");
					
					if (kdbt.equals("0") || kdbt.equals("6"))
						{
							description.setImeOptions(EditorInfo.IME_ACTION_DONE);
						}
					else if (kdbt.equals("1"))
							{
								description.setImeOptions(EditorInfo.IME_ACTION_GO);
							}
					else if (kdbt.equals("3"))
							{
								description.setImeOptions(EditorInfo.IME_ACTION_NEXT);
							}
					else if (kdbt.equals("4"))
							{
								description.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
							}
					else if (kdbt.equals("5"))
							{
								description.setImeOptions(EditorInfo.IME_ACTION_SEND);
							}

		    	
				  // The EditText is created fresh on each bind, so this is its only watcher.
				  // setText ran before it was added, so filling the field from the store does not
				  // mark the row saved; each later edit writes the whole text under "key" and sets
				  // "saved".
				  description.addTextChangedListener(new TextWatcher() {
	                     public void afterTextChanged(Editable s) {
	                          listItem.put("saved", "yes");                  	  
	                     }

	                     public void beforeTextChanged(CharSequence s, int start,
	                               int count, int after) {
	                     }
	                     public void onTextChanged(CharSequence s, int start,
	                               int before, int count) {
							  UtilitiesClass.putDataToGID(formView.gid, key, String.valueOf(s));
	                     }

	                });
	    	// Any editor action, whichever key was shown, hides the keyboard and runs the row's
	    	// action when the map has an "a" key; returning true marks the action as handled, so
	    	// default handling such as moving focus on Next does not run.
	    	description.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	    		@Override 
	    		public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
	    			InputMethodManager mgr = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                	if (listItem.containsKey("a"))
                	{
                		ActionManager newAction = new ActionManager();
                		newAction.performAction(newAction.actionFromDictionary(listItem),	formView);

                	}
                	return true; 
	                } }); 
	    	

	    	// When "sel" is "yes", a synthetic down and up touch at (0,0) reaches the field 200 ms
	    	// later to focus it, and this repeats on every bind of the row.
	    	if (GenericViewController.getVarValueString(listItem,  listItem, "sel", "no").equals("yes"))
	    	{
	    		// Simulate a tap on the field once it is laid out
	    		new Handler().postDelayed(new Runnable() {
	    			
					@Override
					public void run() {
						  description.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));				
						description.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
					}
				}, 200);		
	    	}
	    	
	    	
	    	relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
	    	description.setLayoutParams(relativeLayoutParams);
			relativeLayoutParams = null;		    	
			
			
			// Left padding comes from "lpad" and right from "dpad", both default 10 and read
			// without the ratio scaling used for heights.
			description.setPadding(GenericViewController.getVarValueInteger(listItem, listItem, "lpad", 10), 0, GenericViewController.getVarValueInteger(listItem, listItem, "dpad", 10), 0); 
	    	

	    	holder.descriptionLayout.addView(description);	

	    	
			}
			else if (GenericViewController.getVarValueString(listItem, listItem, "type", "empty").equals("ta"))
			{
				final String key = GenericViewController.getVarValueString(listItem, listItem, "key", "default");
			    
			    TextView title = new TextView(activity); 

		    	title.setText(GenericViewController.getVarValueLocalizedString(listItem, listItem, "title", ""));

				title.setEllipsize(TruncateAt.END);
				title.setSingleLine(true);
				title.setMaxLines(1);
		    	title.setTypeface(UtilitiesClass.fontNamed(activity,GenericViewController.getVarValueString(listItem,  configs, "nf","defaultBold")));
		    	title.setTextSize(TypedValue.COMPLEX_UNIT_SP, GenericViewController.getVarValueInteger(listItem,  configs, "ns", 16));
		    	title.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem,  configs, "nc", "000000")));
		    	relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		    	title.setLayoutParams(relativeLayoutParams);
				relativeLayoutParams = null;
			
		    	
		    	holder.nameLayout.addView(title);
				
		    	final EditText description = new EditText(activity);

		    	description.setHint(GenericViewController.getVarValueLocalizedString(listItem, listItem, "plh", ""));
		    	
		    	
		    	if (GenericViewController.getVarValueString(listItem, listItem , "res", "no").equals("yes") && GenericViewController.getVarValueString(listItem, listItem, "saved", "no").equals("no"))
		    		UtilitiesClass.putDataToGID(formView.gid, key, "");
		    	
		    	String storedValue = UtilitiesClass.getDataFromGID(formView.gid,key,"");
		    	
		    	if (storedValue.equals(""))
		    	{
		    		
		    		storedValue = GenericViewController.getVarValueString(listItem, listItem, "dv", "");
		    		
		    		UtilitiesClass.putDataToGID(formView.gid, key, storedValue);
		    	}
		    	
		    	description.setText(GenericViewController.localizedString(storedValue));		    	
		    	description.setBackgroundColor(Color.TRANSPARENT);
				description.setHintTextColor(Color.LTGRAY);
		    	description.setTypeface(UtilitiesClass.fontNamed(activity,GenericViewController.getVarValueString(listItem,  configs, "df", "default")));
		    	description.setTextSize(TypedValue.COMPLEX_UNIT_SP, GenericViewController.getVarValueInteger(listItem,  configs, "ds", 15));	    	
		    	description.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "dc", "000000")));		    	
		    	description.setGravity(UtilitiesClass.getTextAlignment(GenericViewController.getVarValueString(listItem, configs, "al", "r")));

					String kt = GenericViewController.getVarValueString(listItem, listItem, "kt", "alph");
					if (kt.equals("alph") || kt.equals("nap"))
					{

					    // With "sec" 1 the password type is set first and the multi-line flag is
					    // then OR-ed onto it.
					    if (GenericViewController.getVarValueInteger(listItem,  listItem, "sec",0) == 1)
					    	description.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

					    // multi-line text
					    description.setInputType(description.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
					}
					else
					{
						if (kt.equals("nbp"))
						{
							description.setInputType(InputType.TYPE_CLASS_NUMBER);
						}
						else if (kt.equals("decp"))
						{
							description.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						}
					    
					    if (GenericViewController.getVarValueInteger(listItem,  listItem, "sec",0) == 1)
					    	description.setInputType(description.getInputType() | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					}
				    

					String at = GenericViewController.getVarValueString(listItem,  listItem, "at", "no");
					if (!at.equals("no"))
						{
				
							if (at.equals("s"))
								{
									description.setInputType(description.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
								}
							else if (at.equals("w"))
								{
									description.setInputType(description.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
								}
							else if (at.equals("ac"))
								{
									description.setInputType(description.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
								}
						}
					
					String act = GenericViewController.getVarValueString(listItem, listItem, "act", "default");
					
					
					if (!act.equals("default"))
					{
						if (act.equals("no"))
						{
							description.setInputType(description.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
						}
						else if (act.equals("yes"))
								{
									description.setInputType(description.getInputType() | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
								}						
					}
					
					String kdbt = GenericViewController.getVarValueString(listItem, listItem, "kdbt", "0");
					
					if (kdbt.equals("0") || kdbt.equals("6"))
						{
							description.setImeOptions(EditorInfo.IME_ACTION_DONE);
						}
					else if (kdbt.equals("1"))
							{
								description.setImeOptions(EditorInfo.IME_ACTION_GO);
							}
					else if (kdbt.equals("3"))
							{
								description.setImeOptions(EditorInfo.IME_ACTION_NEXT);
							}
					else if (kdbt.equals("4"))
							{
								description.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
							}
					else if (kdbt.equals("5"))
							{
								description.setImeOptions(EditorInfo.IME_ACTION_SEND);
							}
		    	
				  // Same write-through as the single-line field: every change is stored under
				  // "key" and marks the row saved.
				  description.addTextChangedListener(new TextWatcher() {
	                     public void afterTextChanged(Editable s) {
	                          listItem.put("saved", "yes");                  	  
	                     }

	                     public void beforeTextChanged(CharSequence s, int start,
	                               int count, int after) {
	                     }
	                     public void onTextChanged(CharSequence s, int start,
	                               int before, int count) {
							  UtilitiesClass.putDataToGID(formView.gid, key, String.valueOf(s));
	                     }

	                });
	    	description.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	    		@Override 
	    		public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
	    			InputMethodManager mgr = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                	if (listItem.containsKey("a"))
                	{
                		ActionManager newAction = new ActionManager();
                		newAction.performAction(newAction.actionFromDictionary(listItem),formView);

                	}
                	return true; 
	                } }); 
	    	if (GenericViewController.getVarValueString(listItem,  listItem, "sel", "no").equals("yes"))
	    	{
	    		// Simulate a tap on the field once it is laid out
	    		new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						description.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
						description.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
					}
				}, 200);
	    	}
	    	
	    	relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
	    	description.setLayoutParams(relativeLayoutParams);
			relativeLayoutParams = null;		    	
			
			
			// Only "dpad" is applied, on the right; the left edge stays at 0.
			description.setPadding(0, 0, GenericViewController.getVarValueInteger(listItem, listItem, "dpad", 10), 0); 
	    	

	    	holder.descriptionLayout.addView(description);			
		}
		else if (GenericViewController.getVarValueString(listItem, listItem, "type", "empty").equals("p") || GenericViewController.getVarValueString(listItem, listItem, "type", "empty").equals("mv"))
		{


			// The "p" marker and the tagged row map are what the touch listener reads; the row map
			// also gains this form's gid.
			convertView.setContentDescription("p");
			listItem.put("gid", formView.gid);
			convertView.setTag(R.id.listItem, listItem);
		  	    	
			final String key = GenericViewController.getVarValueString(listItem, listItem, "key", "default");
			final String key2 = GenericViewController.getVarValueString(listItem, listItem, "key2", "default");
			
		    TextView title = new TextView(activity);
	    	title.setText(GenericViewController.getVarValueLocalizedString(listItem, listItem, "title", ""));
			title.setEllipsize(TruncateAt.END);
			title.setSingleLine(true);
			title.setMaxLines(1);
	    	title.setTypeface(UtilitiesClass.fontNamed(activity,GenericViewController.getVarValueString(listItem,  configs, "nf","defaultBold")));
	    	title.setTextSize(TypedValue.COMPLEX_UNIT_SP, GenericViewController.getVarValueInteger(listItem,  configs, "ns", 16));
	    	title.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "nc", "000000")));
	    	relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
	    	title.setLayoutParams(relativeLayoutParams);
			relativeLayoutParams = null;
			
			
	    	holder.nameLayout.addView(title);
	    	
	        TextView description = new TextView(activity); 
	    	// Titles and values are parallel lists: the stored value is found in values and the
	    	// title at the same index is shown, so "titles" and "values" must be present for these
	    	// rows.
	    	ArrayList<String> titles = GenericViewController.getVarArrayString(listItem, listItem, "titles",null);
	    	ArrayList<String> values = GenericViewController.getVarArrayString(listItem, listItem, "values",null);
	    	ArrayList<String> titles2 = GenericViewController.getVarArrayString(listItem, listItem, "titles2",null);
	    	ArrayList<String> values2 = GenericViewController.getVarArrayString(listItem, listItem, "values2",null);
	    	// A reset blanks both keys together, so both fall back to their "dv" and "dv2"
	    	// defaults below.
	    	if (GenericViewController.getVarValueString(listItem, listItem, "res", "no").equals("yes") && GenericViewController.getVarValueString(listItem, listItem, "saved", "no").equals("no"))
	    	{
	    		UtilitiesClass.putDataToGID(formView.gid, key, "");
	    		UtilitiesClass.putDataToGID(formView.gid, key2, "");
	    	}
	    	int dvpos;
	    	
	    	String content = "";
	    	
	    	String storedValue = UtilitiesClass.getDataFromGID(formView.gid,key,"");
	    	if (storedValue.equals(""))
	    	{
	    		
	    		storedValue = GenericViewController.getVarValueString(listItem, listItem, "dv", "");
	    		
	    		UtilitiesClass.putDataToGID(formView.gid,key,storedValue);
	    	}
	    	// indexOf gives -1 when the stored value is not among values; the row then shows no
	    	// first title and tags -1. Example: values ["a","b"], titles ["One","Two"] and stored
	    	// "b" give index 1 and the text "Two".
	    	dvpos = values.indexOf(storedValue);
	    	
	    	content = content+ (dvpos != -1?titles.get(dvpos):"");
			
			
			convertView.setTag(R.id.dvpos, dvpos);
			
			// The second pair applies only when both titles2 and values2 exist; a match appends "
			// - " and its title, e.g. "Two - Small", and its index goes into dv2pos.
			if (titles2 != null && values2 != null)
			{
				
		    	storedValue = UtilitiesClass.getDataFromGID(formView.gid,key2,"");
		    	if (storedValue.equals(""))
		    	{
		    		
		    		storedValue = GenericViewController.getVarValueString(listItem, listItem, "dv2", "");
		    		
		    		UtilitiesClass.putDataToGID(formView.gid,key2,storedValue);
		    	}
				dvpos = values2.indexOf(storedValue);

		    	content = content + (dvpos != -1?" - " + titles2.get(dvpos):"");
				
				convertView.setTag(R.id.dv2pos, dvpos);
			}
			description.setText(GenericViewController.localizedString(content));
					
	    	description.setEllipsize(TruncateAt.END);
			description.setSingleLine(true);
			description.setMaxLines(1);
	    	description.setTypeface(UtilitiesClass.fontNamed(activity,GenericViewController.getVarValueString(listItem,  configs, "df", "default")));
	    	description.setTextSize(TypedValue.COMPLEX_UNIT_SP, GenericViewController.getVarValueInteger(listItem,  configs, "ds", 15));
	    	description.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "dc", "000000")));
	    	
	    	description.setGravity(UtilitiesClass.getTextAlignment(GenericViewController.getVarValueString(listItem, configs, "al", "r")));

	    	relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	    	relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
	    	relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	description.setLayoutParams(relativeLayoutParams);
			relativeLayoutParams = null;
			description.setPadding(0, 0, 10, 0); 
	    	

	    	holder.descriptionLayout.addView(description);
	    	
			// The accessory is shown at 20 by 20 and loaded only from local storage under the
			// fixed file name.
			holder.imgViewAccessory.setVisibility(View.VISIBLE);
			holder.imgViewAccessory.getLayoutParams().height = 20;
			holder.imgViewAccessory.getLayoutParams().width = 20;
		   
			ImageRequest imgreq = new ImageManager.ImageRequest();
			  imgreq.url = "UITableNext.png";
			  imgreq.activity = false;
			  imgreq.fadein = false;		
			  imgreq.backgroundLayout = holder.accessoryLayout;
			  imgreq.imageView = holder.imgViewAccessory;
			  imgreq.containerHeight = holder.imgViewAccessory.getLayoutParams().height;
			  imgreq.containerWidth = holder.imgViewAccessory.getLayoutParams().width;
			  imgreq.loadOnlyLocal = true;
			  
			  GlobalSettings.imageManager.getImage(activity,imgreq, false);
		}
		else if (GenericViewController.getVarValueString(listItem, listItem, "type", "empty").equals("dp"))
		{
			// Date row: unlike the other editable types there is no "dv" fallback, so the text
			// stays blank until mDateSetListener stores a date, and again after a "res" reset.
			convertView.setContentDescription("dp");
			listItem.put("gid", formView.gid);
			convertView.setTag(R.id.listItem, listItem);
		  	    	
			final String key = GenericViewController.getVarValueString(listItem, listItem, "key", "default");
			
		    TextView title = new TextView(activity);
	    	title.setText(GenericViewController.getVarValueLocalizedString(listItem, listItem, "title", ""));
			title.setEllipsize(TruncateAt.END);
			title.setSingleLine(true);
			title.setMaxLines(1);
	    	title.setTypeface(UtilitiesClass.fontNamed(activity,GenericViewController.getVarValueString(listItem,  configs, "nf","defaultBold")));
	    	title.setTextSize(TypedValue.COMPLEX_UNIT_SP, GenericViewController.getVarValueInteger(listItem,  configs, "ns", 16));
	    	title.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "nc", "000000")));
	    	relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
	    	title.setLayoutParams(relativeLayoutParams);
			relativeLayoutParams = null;
			
	    	holder.nameLayout.addView(title);
	    	
	        TextView description = new TextView(activity); 
	    	if (GenericViewController.getVarValueString(listItem, listItem, "res", "no").equals("yes") && GenericViewController.getVarValueString(listItem, listItem, "saved", "no").equals("no"))
	    		UtilitiesClass.putDataToGID(formView.gid, key, "");
	    	
	    	description.setText(GenericViewController.localizedString(UtilitiesClass.getDataFromGID(formView.gid,key,"")));
	    	description.setEllipsize(TruncateAt.END);
			description.setSingleLine(true);
			description.setMaxLines(1);
	    	description.setTypeface(UtilitiesClass.fontNamed(activity,GenericViewController.getVarValueString(listItem,  configs, "df", "default")));
	    	description.setTextSize(TypedValue.COMPLEX_UNIT_SP, GenericViewController.getVarValueInteger(listItem,  configs, "ds", 15));
	    	description.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "dc", "000000")));
	    	
	    	description.setGravity(UtilitiesClass.getTextAlignment(GenericViewController.getVarValueString(listItem, configs, "al", "r")));

	    	relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    	relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
	    	relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	description.setLayoutParams(relativeLayoutParams);
			relativeLayoutParams = null;
			description.setPadding(0, 0, 10, 0); 

	    	holder.descriptionLayout.addView(description);
	    	
			holder.imgViewAccessory.setVisibility(View.VISIBLE);
			holder.imgViewAccessory.getLayoutParams().height = 20;
			holder.imgViewAccessory.getLayoutParams().width = 20;
		   
			ImageRequest imgreq = new ImageManager.ImageRequest();
			  imgreq.url = "UITableNext.png";
			  imgreq.activity = false;
			  imgreq.fadein = false;		
			  imgreq.backgroundLayout = holder.accessoryLayout;
			  imgreq.imageView = holder.imgViewAccessory;
			  imgreq.containerHeight = holder.imgViewAccessory.getLayoutParams().height;
			  imgreq.containerWidth = holder.imgViewAccessory.getLayoutParams().width;
			  imgreq.loadOnlyLocal = true;
			  
			  GlobalSettings.imageManager.getImage(activity,imgreq, false);
		}
		else if (GenericViewController.getVarValueString(listItem, listItem, "type", "empty").equals("i"))
		{


			// Image row: the row map is tagged without a gid; the touch listener adds it to
			// imagePickerSettings when the row is tapped.
			convertView.setContentDescription("i");
			convertView.setTag(R.id.listItem, listItem);
		  	    	
			final String key = GenericViewController.getVarValueString(listItem, listItem, "key", "default");
			
		    TextView title = new TextView(activity);
	    	title.setText(GenericViewController.getVarValueLocalizedString(listItem, listItem, "title", ""));
			title.setEllipsize(TruncateAt.END);
			title.setSingleLine(true);
			title.setMaxLines(1);
	    	title.setTypeface(UtilitiesClass.fontNamed(activity,GenericViewController.getVarValueString(listItem,  configs, "nf","defaultBold")));
	    	title.setTextSize(TypedValue.COMPLEX_UNIT_SP, GenericViewController.getVarValueInteger(listItem,  configs, "ns", 16));
	    	title.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "nc", "000000")));
	    	relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
	    	title.setLayoutParams(relativeLayoutParams);
			relativeLayoutParams = null;
			
			
	    	holder.nameLayout.addView(title);
	    	
	    	ImageView description = new ImageView(activity);
	    	// A reset clears both the store entry and the file named after the key in the app's
	    	// files directory; File.delete just returns false when there is no such file.
	    	if (GenericViewController.getVarValueString(listItem,  listItem, "res", "no").equals("yes") && GenericViewController.getVarValueString(listItem,  listItem , "saved", "no").equals("no"))
	    	{
	    		UtilitiesClass.putDataToGID(formView.gid, key, "");
	    		new File(activity.getFilesDir() + "/" + key).delete();
	    	}
	    	// Only a non-empty store entry leads to decoding the file named after the key in
	    	// getFilesDir.
	    	if (!UtilitiesClass.getDataFromGID(formView.gid,key,"").equals(""))
	    	{
    			BitmapFactory.Options opt = new BitmapFactory.Options();	
    			// Two-pass decode: with inJustDecodeBounds this first call only fills outWidth and
    			// outHeight and returns no bitmap.
    			opt.inJustDecodeBounds = true;
    			opt.inDither = false;
    			opt.inPurgeable = true;
    			opt.inInputShareable = true;
    			opt.inTempStorage = new byte[1024];
    			BitmapFactory.decodeFile(activity.getFilesDir() + "/" + key, opt);
    			
    			// The larger side is divided by the cell height with integer division. Example: a
    			// 1200x800 file and a height of 38 give inSampleSize 31, which BitmapFactory
    			// rounds down to a power of two, 16, decoding at 75x50. An image no larger than
    			// the cell decodes at full size.
    			opt.inJustDecodeBounds = false;
    			
    			// downsample the stored image to about the cell height
    		 	if (opt.outWidth >= opt.outHeight && opt.outWidth > height)
    	  	  		opt.inSampleSize = opt.outWidth/height;
    	    	else if (opt.outHeight > opt.outWidth && opt.outHeight > height)
    	    		opt.inSampleSize = opt.outHeight/height;
    	    	else
    	    		opt.inSampleSize = 1;
    			
    			// Second pass decodes at the chosen sample size; if the file is missing or cannot
    			// be decoded, decodeFile returns null and the view shows no image.
    			description.setImageBitmap(BitmapFactory.decodeFile(activity.getFilesDir() + "/" + key,opt));		    		
		    	System.gc();	    		
	    		
	    	}
	    	
	    	// The thumbnail is a square whose side is the cell height, right-aligned and
	    	// vertically centred.
	    	relativeLayoutParams = new RelativeLayout.LayoutParams(height, height);
	    	relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
	    	relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	description.setLayoutParams(relativeLayoutParams);
			relativeLayoutParams = null;
			description.setPadding(0, 0, 10, 0); 
	    	

	    	holder.descriptionLayout.addView(description);
	    	
			holder.imgViewAccessory.setVisibility(View.VISIBLE);
			holder.imgViewAccessory.getLayoutParams().height = 20;
			holder.imgViewAccessory.getLayoutParams().width = 20;
			
			
			ImageRequest imgreq = new ImageManager.ImageRequest();
			  imgreq.url = "UITableNext.png";
			  imgreq.activity = false;
			  imgreq.fadein = false;		
			  imgreq.backgroundLayout = holder.accessoryLayout;
			  imgreq.imageView = holder.imgViewAccessory;
			  imgreq.containerHeight = holder.imgViewAccessory.getLayoutParams().height;
			  imgreq.containerWidth = holder.imgViewAccessory.getLayoutParams().width;
			  imgreq.loadOnlyLocal = true;
			  
			  GlobalSettings.imageManager.getImage(activity,imgreq, false);		  	      	
		}

		else if (GenericViewController.getVarValueString(listItem, listItem, "type", "empty").equals("ts"))
		{
			// Switch row: the store holds "tv" (default "1") when on and "fv" (default "0") when
			// off; a missing value falls back to "dv", default "1", so with the default "tv" a new
			// switch starts on.
			final String key = GenericViewController.getVarValueString(listItem, listItem, "key", "default");
			
			final String tv = GenericViewController.getVarValueString(listItem, listItem, "tv", "1");
			final String fv = GenericViewController.getVarValueString(listItem, listItem, "fv", "0");
			
	    	if (GenericViewController.getVarValueString(listItem, listItem, "res", "no").equals("yes") && GenericViewController.getVarValueString(listItem, listItem, "saved", "no").equals("no"))
	    		UtilitiesClass.putDataToGID(formView.gid, key, "");
			
			String storedValue = UtilitiesClass.getDataFromGID(formView.gid,key,"");
			if (storedValue.equals(""))
	    	{
	    		storedValue = GenericViewController.getVarValueString(listItem, listItem, "dv", "1");
	    		
	    		UtilitiesClass.putDataToGID(formView.gid, key, storedValue);
	    	}
	    	
		    TextView title = new TextView(activity);
	    	title.setText(GenericViewController.getVarValueLocalizedString(listItem, listItem, "title", ""));
			title.setEllipsize(TruncateAt.END);
			title.setSingleLine(true);
			title.setMaxLines(1);
	    	title.setTypeface(UtilitiesClass.fontNamed(activity,GenericViewController.getVarValueString(listItem,  configs, "nf","defaultBold")));
	    	title.setTextSize(TypedValue.COMPLEX_UNIT_SP, GenericViewController.getVarValueInteger(listItem,  configs, "ns", 16));
	    	title.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "nc", "000000")));
	    	relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
	    	title.setLayoutParams(relativeLayoutParams);
			relativeLayoutParams = null;

	    	holder.nameLayout.addView(title);
	    	
			Switch toggleButton = new Switch(activity);
			
			toggleButton.setTextOn(GenericViewController.getVarValueLocalizedString(listItem, listItem, "sot", "On"));
			toggleButton.setTextOff(GenericViewController.getVarValueLocalizedString(listItem, listItem, "soft", "Off"));
			
			// The checked state is restored before the listener is attached to this new Switch, so
			// restoring it neither writes to the store nor marks the row saved.
			if (storedValue.equals(tv))
				toggleButton.setChecked(true);
			else
				toggleButton.setChecked(false);
			toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if (isChecked)
							UtilitiesClass.putDataToGID(formView.gid,key,tv);
						else
							UtilitiesClass.putDataToGID(formView.gid,key,fv);
						
						listItem.put("saved", "yes");
					}
			});
	    	
	    	relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    	relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
	    	relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	toggleButton.setLayoutParams(relativeLayoutParams);
			relativeLayoutParams = null;
			toggleButton.setPadding(0, 0, 10, 0); 
	    	

	    	holder.descriptionLayout.addView(toggleButton);
		}		
		else if (GenericViewController.getVarValueString(listItem, listItem, "type", "empty").equals("b"))
		{
			
			// Action row: the name area is hidden and the title is centred in the description
			// area, placed by "ta" (default "c") through getAlignmentGrid; the tap is handled by
			// the touch listener through the "b" marker.
			holder.nameLayout.setVisibility(View.GONE);
		  	      	
		  	  convertView.setContentDescription("b");
		  	convertView.setTag(R.id.listItem, listItem);	  
			
			
		    TextView title = new TextView(activity);
	    	title.setText(GenericViewController.getVarValueLocalizedString(listItem, listItem, "title", ""));
			title.setEllipsize(TruncateAt.END);
			title.setSingleLine(true);
			title.setMaxLines(1);
	    	title.setTypeface(UtilitiesClass.fontNamed(activity,GenericViewController.getVarValueString(listItem,  configs, "nf","defaultBold")));
	    	title.setTextSize(TypedValue.COMPLEX_UNIT_SP, GenericViewController.getVarValueInteger(listItem,  configs, "ns", 16));
	    	title.setTextColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(listItem, configs, "nc", "000000")));
	    	relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    	relativeLayoutParams.addRule(UtilitiesClass.getAlignmentGrid(GenericViewController.getVarValueString(listItem, configs, "ta", "c")));
			relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
	    	title.setLayoutParams(relativeLayoutParams);
			relativeLayoutParams = null;
	    	holder.descriptionLayout.addView(title);
		}

	    }

	  // A row whose "type" matches none of the branches returns with only its background and
	  // padding set and empty name and description areas.
	  return convertView;
    }

	/**
	 * Uses "csc" from configs when present; otherwise derives the colour with
	 * UtilitiesClass.ContrastColor from the "bc" colour, default "ffffff". Only configs is read,
	 * never the row map.
	 */
	public int getCellSeparatorColor() {
		
		
		if (configs.get("csc") != null)
			return UtilitiesClass.getColorFromString(configs.get("csc").toString());
		else
			return UtilitiesClass.ContrastColor(UtilitiesClass.getColorFromString(GenericViewController.getVarValueString(configs, configs, "bc", "ffffff")));
		}
}
