/*
 * Shows one or two wheel pickers filled from a form item's map and writes the chosen values back
 * when Select is pressed. onCreate reads "titles"/"values" for the first wheel and, only if both
 * exist, "titles2"/"values2" for the second; otherwise the second wheel is hidden. The click
 * handler stores each selected value under the item's "gid" with "key" or "key2", marks the item
 * saved, refreshes the form adapter, runs the item's action if it has one, and closes the dialog.
 */
package com.minevel.Views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.minevel.Dolphin.R;
import com.minevel.GenericViews.FormViewCustomAdapter;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.UtilitiesClass;

import java.util.ArrayList;
import java.util.HashMap;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Dialog showing one or two wheel pickers for a form item
 */
public class PickerDialog extends Dialog  
{
	LinearLayout mainLayout;
	Context context;
	FormViewCustomAdapter formAdapter;
	Display display; 
	HashMap<String, Object> listItem; 
	/**
	 * Index to preselect on the first wheel; -1 keeps the wheel's default position.
	 */
	int dvpos;
	/**
	 * Titles are what the wheel shows; values are what gets stored, looked up by the same index,
	 * so values needs an entry for every title position.
	 */
	ArrayList<String> titles, values;
	ArrayList<String> titles2, values2;
	/**
	 * Index to preselect on the second wheel, used only when the second lists exist; -1 keeps the
	 * default.
	 */
	int dv2pos;
	WheelView first;
	WheelView second;


	public PickerDialog(Context context,FormViewCustomAdapter formAdapter,Display display, HashMap<String, Object> listItem,int dvpos,int dv2pos)
	{
		super(context,R.style.AudioManager);
		this.context=context;
		this.formAdapter=formAdapter;		
		this.display=display;
		this.listItem=listItem;
		this.dvpos = dvpos;
		this.dv2pos = dv2pos;
	}

	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pickerdialog);
		UtilitiesClass.statusBar(this,GlobalSettings.statusBar);

		first = (WheelView) findViewById(R.id.first);
		second = (WheelView) findViewById(R.id.second);

		titles = GenericViewController.getVarArrayLocalizedString(listItem,listItem ,"titles", null);
		values = GenericViewController.getVarArrayString(listItem,listItem , "values", null);
		
		titles2 = GenericViewController.getVarArrayLocalizedString(listItem,listItem ,"titles2", null);
		values2 = GenericViewController.getVarArrayString(listItem,listItem , "values2", null);

		// The first lists are required here, as titles is dereferenced unconditionally; the list
		// is copied into an array because the wheel adapter takes an array.
		ArrayWheelAdapter<String> adapter =
				new ArrayWheelAdapter<String>(context, titles.toArray(new String[titles.size()]));

		adapter.setTextSize(18);
		first.setViewAdapter(adapter);

		if(dvpos!=-1)
			first.setCurrentItem(dvpos);
		
		// The click handler repeats this same check, so when either second list is missing the
		// hidden wheel is never read and no "key2" value is written.
		if((values2!=null)&&(titles2!=null))
		{
			ArrayWheelAdapter<String> adapter2 =
					new ArrayWheelAdapter<String>(context, titles2.toArray(new String[titles2.size()]));

			adapter2.setTextSize(18);
			second.setViewAdapter(adapter2);
			
			if(dv2pos!=-1)
				second.setCurrentItem(dv2pos);
		}
		else
			second.setVisibility(View.GONE);

		RelativeLayout pickerLayout = (RelativeLayout) findViewById(R.id.PickerLayout);
		ShapeDrawable alternateBackground = new ShapeDrawable(new RectShape());
		alternateBackground.setAlpha(230);
		alternateBackground.getPaint().setColor(GlobalSettings.mpc);
		pickerLayout.setBackgroundDrawable(alternateBackground);
		
		Button select = (Button) findViewById(R.id.selectButton);
		select.setText(GenericViewController.localizedString("Select"));

		int buttonPrimaryColor = UtilitiesClass.getColorFromString("444444");
		int buttonSecondaryColor = UtilitiesClass.darkerColor(buttonPrimaryColor);
		GradientDrawable buttonDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] {buttonPrimaryColor,buttonSecondaryColor});
		// GradientDrawable.setCornerRadii takes eight values, an x and y radius for each of the
		// four corners, so every corner gets the same rounding.
		float[] radii = new float[8];
		for(int i=0;i<8;i++){
			radii[i]=5;
		}
		buttonDrawable.setCornerRadii(radii);
		buttonDrawable.setStroke(2, Color.BLACK);
		select.setBackgroundDrawable(buttonDrawable);	

		mainLayout = (LinearLayout) findViewById(R.id.MainLayout);
		GradientDrawable popupDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] {0xff777777,0xff000000,0xff000000});
		float[] popupRadii = new float[8];
		for(int i=0;i<8;i++){
			popupRadii[i]=5;
		}
		popupDrawable.setCornerRadii(popupRadii);
		popupDrawable.setStroke(2, Color.BLACK);

		mainLayout.setPadding(0, 0, 0, 10);
		mainLayout.setBackgroundDrawable(popupDrawable);

		// The order matters: values are stored first, then the item is flagged saved and the
		// adapter notified so the form redraws with the new state, then any action runs against
		// the stored data, and only then is the dialog closed.
		select.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// If the item lacks "gid" or "key", the literal "default" is used for that part of
				// the storage location.
				UtilitiesClass.putDataToGID(GenericViewController.getVarValueString(listItem,listItem , "gid", "default")
						, GenericViewController.getVarValueString(listItem,listItem , "key", "default"),
						values.get(first.getCurrentItem()));
				
				if((values2!=null)&&(titles2!=null))
				{
					UtilitiesClass.putDataToGID(GenericViewController.getVarValueString(listItem,listItem , "gid", "default")
							, GenericViewController.getVarValueString(listItem,listItem , "key2", "default"),
							values2.get(second.getCurrentItem()));
				}
				
				// The "saved" flag is set on the shared item map itself, so the form adapter sees
				// it when it rebinds this row.
				listItem.put("saved", "yes");
				formAdapter.notifyDataSetChanged();
				
				// The action is built from the whole item map and run against the form view held
				// by the adapter.
				if (listItem.containsKey("a"))
				{
					ActionManager actionmanager = new ActionManager();
					actionmanager.performAction(actionmanager.actionFromDictionary(listItem), formAdapter.formView);
				}
				cancel();
			}
		});
	}
}
