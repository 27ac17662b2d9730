/*
 * Builds a cover-flow view whose tiles come from this controller's elements, and runs an element's
 * stored action when its tile is tapped while centered. initializeChild reads tile size,
 * reflection, rotation angle and label options from configs, records the screen orientation in a
 * global flag, and sets tile spacing. configureChild uses the coverFlow that initializeChild
 * creates, so initializeChild must run first. configureChild creates the adapter on its first call
 * and reuses it afterwards. setupSpacing runs again on every configuration change and reads the
 * global orientation flag each time.
 */
package com.minevel.GenericViews;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.AdapterView;

import com.minevel.CoverFlow.CoverFlow;
import com.minevel.CoverFlow.CoverFlowAdapter;
import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.UtilitiesClass;

import java.util.HashMap;

public class CoverFlowController extends GenericViewController {
	
	public int iHeight;
	public int iWidth;
	public boolean reflection;
	public boolean showLabels;
	CoverFlow coverFlow;
	CoverFlowAdapter coverFlowAdapter;
	
	public CoverFlowController(MainActivity act, Intent i) {
		super(act, i);
	}
	
	@Override
	public View initializeChild() {	
		reflection = getVarValueString(configs, configs, "ref", "yes").equals("yes") ? true : false;

		// Tablets read "isw" and "ish" as plain integers, while other devices use the ratio
		// variant of the same keys; both default to 224.
		if (GlobalSettings.deviceIsTablet) {
			iWidth = getVarValueInteger(configs, configs, "isw", 224);
			iHeight = getVarValueInteger(configs, configs, "ish", 224);
		}
		else {
			iWidth = getVarValueIntegerRatio(configs, configs, "isw", 224);
			iHeight = getVarValueIntegerRatio(configs, configs, "ish", 224);
		}
		
		coverFlow = new CoverFlow(parentActivity);
		coverFlow.setMaxRotationAngle(getVarValueInteger(configs, configs, "ca", 45));
		showLabels = getVarValueString(configs, configs, "sl", "no").equals("yes") ? true : false;

		coverFlow.setAnimationDuration(1000);

		// Landscape means the display is strictly wider than tall, so a square display counts as
		// portrait.
		if (parentActivity.display.getHeight() < parentActivity.display.getWidth())
			GlobalSettings.currentOrientationIsLandscape = true;
			
		else
			GlobalSettings.currentOrientationIsLandscape = false;

		setupSpacing();
	
		coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				// only the centered item reacts to a click
				if (coverFlow.getSelectedItemPosition() == position)
				{
					// The tile's tag under R.id.listItem holds its element map; its "listPosition"
					// is stored in selectedItem, and the same map is turned into an action and run
					// against this controller.
					selectedItem = getInteger((HashMap<String, Object>) view.getTag(R.id.listItem), "listPosition");
					ActionManager action = new ActionManager();
					action.performAction(action.actionFromDictionary((HashMap<String, Object>) view.getTag(R.id.listItem)), 
										  CoverFlowController.this, genericAction);
				}
			}

		});
		
		return coverFlow;
	}
	
	@Override
	public void configureChild() {
		// The first call builds the adapter and attaches it; later calls give the existing adapter
		// the new elements and configs, then notify it so the view redraws.
		if (coverFlowAdapter == null) {
			coverFlowAdapter = new CoverFlowAdapter(CoverFlowController.this, elements, configs);
			coverFlow.setAdapter(coverFlowAdapter);
		}
		else {
			coverFlowAdapter.updateAdapter(elements, configs);
			coverFlowAdapter.notifyDataSetChanged();
		}
	}
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		setupSpacing();
	}
	
	public void setupSpacing(){	
		UtilitiesClass.DebugLog("GlobalSettings.currentOrientationIsLandscape: " +  GlobalSettings.currentOrientationIsLandscape);
		// Integer division sets negative spacing so tiles overlap: in portrait with iWidth 224,
		// spacing is -(56)+50 = -6 and childWidth 224-56+50 = 218; in landscape, spacing is
		// -(112)+100 = -12 and childWidth 224-112+100 = 212.
		if (!GlobalSettings.currentOrientationIsLandscape)
		{
				coverFlow.setSpacing(-(iWidth/4) + 50);
				coverFlow.childWidth = iWidth -  ( iWidth / 4) + 50;
		} else
		{
			coverFlow.setSpacing(-(iWidth/2) + 100);
			coverFlow.childWidth = iWidth -  ( iWidth / 2) + 100;
		}
	}

}
