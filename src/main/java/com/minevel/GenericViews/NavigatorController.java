/*
 * Loads a view description for a request and opens the view it describes on screen. navigate,
 * modal or replace sets the navigation type and starts a DataSource with this controller as its
 * DataSourceDelegate. dataLoaded then parses the XML text into lists of maps keyed by tag. With no
 * "cfg" entry it only runs the "la" actions. Otherwise it builds a GenericViewController from the
 * first "cfg" map and the other lists, pauses the delegate view, and passes the new view to the
 * delegate's widgetParent or activity to push, replace or show modally. Set request and delegate
 * before starting; cleanup resets all per-request state afterwards.
 */
package com.minevel.GenericViews;

import android.content.Intent;
import android.widget.Toast;

import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.DataSourceDelegate;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Utilities.XMLGetter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NavigatorController implements DataSourceDelegate {

	/**
	 * Cast to GenericViewController in dataLoaded and failed, so it must be one by the time a
	 * result arrives; it is also the target for launch actions.
	 */
	public Object delegate;
	/**
	 * Must be set before navigate, modal or replace, which read request.resource; dataLoaded later
	 * reads its resource, data, sendLocation and accuracy.
	 */
	public DataSource.DataRequest request = null;
	/**
	 * Copied into the new view's modalStack on push and replace, so views opened from a modal
	 * stack stay marked as part of it.
	 */
	public boolean isModal = false;
	MainActivity parentActivity;

	
	public NavigatorController(MainActivity activity) {
		this.parentActivity = activity;
	}

	/**
	 * Gates the three entry methods; cleanup sets it back to false.
	 */
	boolean started = false;
	
	/**
	 * When true, a tablet uses "vt" instead of "padvt" to pick the view type.
	 */
	boolean forceMaster = false;
	
	/**
	 * Entries overwrite same-keyed entries of the parsed first "cfg" map, and the map is also
	 * handed to the new view.
	 */
	HashMap<String, Object> configModifiers = null;
	
	/**
	 * Parsed with Integer.parseInt on push and replace, so it must hold a decimal integer string;
	 * it takes precedence over the delegate's "pa" config.
	 */
	String animation = null; 
	
	public static final int AnimDefaultPush = 0;
	public static final int AnimDefaultReplace = -1;
	public static final int AnimDefaultModal = -2;
	public static final int AnimNone = -99;
	
	/**
	 * Select which of push, replace or modal dataLoaded calls; navigationType starts as push and
	 * cleanup restores it.
	 */
	public static final int kAPSNavigationTypePush = 1;
	public static final int kAPSNavigationTypeModal = 2; 
	public static final int kAPSNavigationTypeReplace = 3; 

	int navigationType = kAPSNavigationTypePush;
	
	/**
	 * Leaves navigationType as it is, which is push after construction or cleanup.
	 */
	public void navigate() {
		if (!started) {
			UtilitiesClass.DebugLog("Request to navigate to path " + request.resource);

			new DataSource(this, request);
		}
	}
	
	public void modal() {
		if (!started) {
			UtilitiesClass.DebugLog("Request for modal view with path " + request.resource);

			navigationType = kAPSNavigationTypeModal;
			new DataSource(this, request);
		}
	}

	public void replace() {
		if (!started) {
			UtilitiesClass.DebugLog("Request to replace current view with view at path " + request.resource);

			navigationType = kAPSNavigationTypeReplace;
			new DataSource(this, request);
		}
	}

	
	/**
	 * Returns the controller to its defaults so the same instance can serve another request.
	 */
	public void cleanup() {
		if (request != null)
			request = null;
		
		if (animation != null)
			animation = null;
		if (configModifiers != null)
			configModifiers = null;
		
		started = false;
		navigationType = kAPSNavigationTypePush;
		forceMaster = false;
	}


	@Override
	public void dataLoaded(String result) {
		// Null or empty results return without cleanup, so request and the other fields stay as
		// they were.
		if (result == null) {
			return;
		}
		if (result.length() == 0) {
			return;
		}
		
		// The list names the tags whose entries the parser gathers; getWrapper below pulls each
		// one out of the result as a list of maps.
		HashMap<String, Object> parsedData = new XMLGetter().XMLParse(result, new ArrayList<String>(Arrays.asList("e", "b", "cfg", "la", "ga", "s", "et", "ef", "me", "age")));
		
		if (parsedData != null) {
			UtilitiesClass.DebugLog("Interpreted received data: " + parsedData.toString());
			// Without a non-empty "cfg" list no view is built; each "la" map becomes an action run
			// against the delegate, then state is reset.
			if (UtilitiesClass.getWrapper(parsedData, "cfg") == null || UtilitiesClass.getWrapper(parsedData, "cfg").size() == 0) { // We should perform the actions then
				UtilitiesClass.DebugLog("No view configuration found, attempting to execute launch actions...");
				ArrayList<HashMap<String, Object>> launchActions = UtilitiesClass.getWrapper(parsedData, "la");
				if (launchActions != null) for (HashMap<String, Object> launchAction : launchActions) {
					ActionManager act = new ActionManager();
					act.performAction(act.actionFromDictionary(launchAction), delegate);
				}
				cleanup();
				return;
			}

			// Only the first "cfg" map is used; the modifiers below write into it, and this same
			// map becomes newView.configs.
			HashMap<String, Object> parsedConfigs = UtilitiesClass.getWrapper(parsedData, "cfg").get(0);

			if (configModifiers != null)
				for (Map.Entry<String, Object> item : configModifiers.entrySet()) {
					parsedConfigs.put(item.getKey(), item.getValue());
				}
			
			String viewType = null;
			// "padvt" wins only on a tablet, when it is present and forceMaster is false; every
			// other case uses "vt".
			if (GlobalSettings.deviceIsTablet && parsedConfigs.get("padvt") != null && forceMaster == false) { // We're on a tablet and there is a second view type available to display
				viewType = GenericViewController.getString(parsedConfigs, "padvt");
			}
			else
				viewType = GenericViewController.getString(parsedConfigs, "vt");
			
			Intent intent =  new Intent();
			intent.putExtra("paramXml", request.resource);
			GenericViewController newView = UtilitiesClass.getViewControllerOfType(parentActivity, viewType,intent);
			
			// Gives the view an id when the config lacks one: the current time in milliseconds as
			// a decimal string. This id is also passed to push, replace and modal below.
			if (parsedConfigs.get("avi") == null)
				parsedConfigs.put("avi", Long.toString(System.currentTimeMillis()));

			newView.avi = parsedConfigs.get("avi").toString();
			newView.configs = parsedConfigs;
			newView.parentAvi = ((GenericViewController) delegate).avi;
			
			newView.paramXml = request.resource;
			
			if (configModifiers != null)
				newView.configModifiers = configModifiers;

			if (parsedConfigs.get("lcst") != null)
				newView.shouldLoadElements = true;

			// Each element map gets its index under "listPosition", for example the third element
			// gets 2; the photo gallery's click handler reads it back into selectedItem.
			newView.elements = UtilitiesClass.getWrapper(parsedData, "e");
			/* put the current position of the element in the element */
			if(newView.elements!=null)
			{
				for(int j = 0; j < newView.elements.size(); j++)
				{
					newView.elements.get(j).put("listPosition", j);
				}
			}
			newView.buttons = UtilitiesClass.getWrapper(parsedData, "b");
			newView.actions = UtilitiesClass.getWrapper(parsedData, "la");
			newView.sections = UtilitiesClass.getWrapper(parsedData, "s");
			newView.elementTemplate = UtilitiesClass.getWrapper(parsedData, "et");
			
			// Only the first "ef" map is kept.
			if (UtilitiesClass.getWrapper(parsedData, "ef") != null && UtilitiesClass.getWrapper(parsedData, "ef").size() > 0)
				newView.elementFavorite = UtilitiesClass.getWrapper(parsedData, "ef").get(0);

			newView.actionGroups = UtilitiesClass.getWrapper(parsedData, "age");

			newView.menuElements = UtilitiesClass.getWrapper(parsedData, "me");
			
			ArrayList<HashMap<String, Object>> genericActions = UtilitiesClass.getWrapper(parsedData, "ga");
			// Only the first "ga" map becomes the view's generic action.
			if (genericActions != null && genericActions.size() > 0) {
				newView.genericAction = new com.minevel.Utilities.ActionManager().actionFromDictionary(genericActions.get(0));
			}
			
			newView.attachedRequestData = request.data;
			newView.locationRequestData = request.sendLocation;
			newView.locationRequestAccuracy = request.accuracy;
			
			// parentElement is set only when selectedItem is not -1 and is below the element
			// count: with 5 elements, index 4 is used and 5 is not.
			newView.page = ((GenericViewController) delegate).selectedItem;
			if (((GenericViewController) delegate).selectedItem != -1 && ((GenericViewController) delegate).selectedItem < ((GenericViewController) delegate).elements.size())
				newView.parentElement = ((GenericViewController) delegate).elements.get(((GenericViewController) delegate).selectedItem);
			
			// A null passData result leaves the new view's own passedData in place.
			HashMap<String, Object> pdata = ((GenericViewController) delegate).passData();
			if (pdata != null)
				newView.passedData = pdata;
			
			// A modal view is flagged itself; other views inherit only whether this controller is
			// in a modal stack.
			if (navigationType == kAPSNavigationTypeModal) {
				newView.isModal = true;
			}
			else {
				newView.modalStack = isModal;
			}


			((GenericViewController) delegate).onPause();

			
			// Runs after every field above is filled in and the delegate is paused, so initialize
			// sees the complete configuration.
			newView.initialize();
			// The delegate's widgetParent handles the push when it exists and the delegate doesn't
			// ignore navigation configs; otherwise the delegate's activity pushes.
			if (navigationType == kAPSNavigationTypePush) {
				int animCode = 0;
				if (animation != null) {
					animCode = Integer.parseInt(animation);
				}
				else if (((GenericViewController) delegate).configs.get("pa") != null) {
					animCode = GenericViewController.getInteger(((GenericViewController) delegate).configs, "pa");
				}
				
				if (((GenericViewController) delegate).widgetParent != null && !((GenericViewController) delegate).ignoreNavigationConfigs)
					((GenericViewController) delegate).widgetParent.push(newView, parsedConfigs.get("avi").toString(), ((GenericViewController) delegate).avi);
				else
					((GenericViewController) delegate).parentActivity.push(newView);
			}
			else if (navigationType == kAPSNavigationTypeReplace) {
				// Same routing as push, but the activity's replace also gets the delegate's id,
				// which identifies the view being replaced.
				int animCode = 0;
				if (animation != null) {
					animCode = Integer.parseInt(animation);
				}
				else if (((GenericViewController) delegate).configs.get("pa") != null) {
					animCode = GenericViewController.getInteger(((GenericViewController) delegate).configs, "pa");
				}
				
				if (((GenericViewController) delegate).widgetParent != null && !((GenericViewController) delegate).ignoreNavigationConfigs)
					((GenericViewController) delegate).widgetParent.replace(newView, parsedConfigs.get("avi").toString(), ((GenericViewController) delegate).avi);
				else
					((GenericViewController) delegate).parentActivity.replace(newView, ((GenericViewController) delegate).avi);
			}
			else if (navigationType == kAPSNavigationTypeModal) {
				((GenericViewController) delegate).parentActivity.modal(newView, parsedConfigs.get("avi").toString());
			}
			
			// Resets state only after the view has been handed off, since the steps above still
			// read request and navigationType.
			cleanup();
			
		}
		else {
			// Reached when the parser returns null; it shows a long toast and leaves the
			// controller's state unchanged.
			Toast.makeText(((GenericViewController) delegate).parentActivity, "Error parsing file, perhaps unclosed tags!", Toast.LENGTH_LONG).show();
		}
	}


	@Override
	public void failed() {
		// Resets the controller before showing the short toast on the delegate's activity.
		cleanup();
		Toast.makeText(((GenericViewController) delegate).parentActivity, "Network error!", Toast.LENGTH_SHORT).show();
	}
	
	
}
