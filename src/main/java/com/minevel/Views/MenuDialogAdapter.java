/*
 * Turns each option map into a full-width Button whose text is the localized "t" value of that
 * map. Clicking a button cancels the dialog and turns the map stored in the button's tag into an
 * action through ActionManager. It then runs that action against the dialog's current view.
 */
package com.minevel.Views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.minevel.Dolphin.R;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.UserManager.UserManagerAdapter;
import com.minevel.Utilities.ActionManager;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuDialogAdapter extends BaseAdapter {
	
	GenericViewController currentView;
	Context context;
	MenuDialog md;
	ArrayList<HashMap<String, Object>> menuOptions;
	ArrayList <UserManagerAdapter> adapters;
	ActionManager actionManager;
	ActionManager.Action newAction;
	
	public MenuDialogAdapter(Context context, MenuDialog md,
							 ArrayList<HashMap<String,Object>> menuOptions) {
		
		this.context = context;
		this.md = md;
		this.menuOptions = menuOptions;
		currentView = md.currentView;
	}

	@Override
	public Object getItem(int position) {
		return menuOptions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public int getCount() {
		return menuOptions.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		Button b;
		// Buttons are created only when the list has no view to recycle; a recycled view keeps its
		// listener and gets a new tag and text below.
		if (view==null) {
			
			b = new Button(context);
			b.setBackgroundResource(R.drawable.close_button_selector);
			b.setTextColor(Color.WHITE);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			b.setLayoutParams(lp);
			if (!GlobalSettings.deviceIsTablet) b.getLayoutParams().height = (int)(40f*GlobalSettings.ratioForImages);
	        else b.getLayoutParams().height = 70;
			actionManager = new ActionManager();
			b.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
								
					md.cancel();
					// The map is read from the clicked view's tag, not captured, so a recycled
					// button acts on whatever row it now shows; a null action means nothing runs.
					newAction = actionManager.actionFromDictionary((HashMap) v.getTag(R.id.listItem));
					if (newAction != null) {	
						actionManager.performAction(newAction, md.currentView);
						newAction = null;
					}
				}
			});
			view = b;
		}else b = (Button)view;
	    HashMap<String, Object> data =  menuOptions.get(position);
	    // Retagging on every call keeps the click handler in step with the row after recycling.
	    b.setTag(R.id.listItem, data);
	    b.setText(GenericViewController.getVarValueLocalizedString(data, data, "t", ""));
		return view;
	}
}
