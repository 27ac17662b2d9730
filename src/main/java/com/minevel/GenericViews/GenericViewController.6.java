package com.minevel.GenericViews;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.DataSourceDelegate;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.CustomMenu;
import com.minevel.Views.CustomMenuItem;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class GenericViewController extends RelativeLayout implements DataSourceDelegate, CustomMenu.OnMenuItemSelectedListener {
    public String paramXml; // XML URL for the view


    public MainActivity parentActivity; //this is the parent activity for the window to be loaded into
    public HashMap<String, Object> configs = null; // Dictionary with configs for this views
    public ArrayList<HashMap<String, Object>> elements; // Array of elements added to the views
    HashMap<String, Object> attachedRequestData  = null; // Data dictionary from previous request
    boolean locationRequestData  = false; // whether or not the request with location information
    int locationRequestAccuracy = 2; // Accuracy requested for the current data request
    public String avi; //identifier for the current view
    public WidgetViewController widgetParent = null; // A reference to the parent widget, if any. null otherwise
    public int selectedItem = -1; // index of the selected element, -1 if none
    boolean ignoreNavigationConfigs  = false; // when set, pop and poptr act on the activity instead of the parent widget

    LinearLayout leftNavigation;
    LinearLayout centerInCenterNavigation;
    LinearLayout rightNavigation;
    RelativeLayout mainNavigationBarLayout;
    RelativeLayout navigationBarLayout;
    TextView navigationBarTitle;

    ArrayList<HashMap<String, Object>> toolBarButtons = null; 
	ArrayList<HashMap<String, Object>> navBarButtons = null; 
	ArrayList<CustomMenuItem> toolBarMenuItems = null;

    public boolean isModal = false; // whether or not the current view is a modal

public void addSwap(String identifier) {
	if (toolBarButtons != null && toolBarMenuItems != null) {
	for (int index = 0; index < toolBarButtons.size(); index++) {
		HashMap<String, Object> tempButton = toolBarButtons.get(index);
		CustomMenuItem cmi = toolBarMenuItems.get(index);
		if (getVarValueString(tempButton, tempButton, "a", "").equals(identifier)) {
			cmi.setCaption(getVarValueString(tempButton, tempButton, "t2", ""));
			cmi.setImageLink(getVarValueString(tempButton, tempButton, "i2", null));
		}
		cmi.addSwap();
	}
	}
	
	for (int index = 0; index < navBarButtons.size(); index++) {
		HashMap<String, Object> tempButton = navBarButtons.get(index);
		if (getVarValueString(tempButton, tempButton, "a", "").equals(identifier)) {
			RelativeLayout button;
			
			if (leftNavigation.findViewWithTag(tempButton) != null) {
				button = (RelativeLayout)leftNavigation.findViewWithTag(tempButton);
			} else if (centerInCenterNavigation.findViewWithTag(tempButton) != null) {
				button = (RelativeLayout)centerInCenterNavigation.findViewWithTag(tempButton);
			} else {
				button = (RelativeLayout)rightNavigation.findViewWithTag(tempButton);
			}
			
			if (null != button.findViewById(android.R.id.icon) 
					&& null != tempButton.get("i2")) {
				GlobalSettings.imageManager.getImage(parentActivity, new ImageManager.ImageRequest(
		        					tempButton.get("i2").toString(),
		        					(ImageView)button.findViewById(android.R.id.icon),
		        					true
		        					), false
		        );
			}


			if (null != button.findViewById(android.R.id.text1) 
					&& null != tempButton.get("t2")) {

				 ((TextView)button.findViewById(android.R.id.text1)).setText(tempButton.get("t2").toString());
			}
			
			tempButton.put("swapped", "true");
		}
	}
}

public void removeSwap(String identifier) {
	
	if (toolBarButtons != null && toolBarMenuItems != null) {
		for (int index = 0; index < toolBarButtons.size(); index++) {
			HashMap<String, Object> tempButton = toolBarButtons.get(index);
			CustomMenuItem cmi = toolBarMenuItems.get(index);
			if (getVarValueString(tempButton, tempButton, "a", "").equals(identifier)) {
				cmi.setCaption(getVarValueLocalizedString(tempButton, tempButton, "t", ""));
				cmi.setImageLink(getVarValueString(tempButton, tempButton, "i", null));
			}
			cmi.removeSwap();
		}
	}
	
	for (int index = 0; index < navBarButtons.size(); index++) {
		HashMap<String, Object> tempButton = navBarButtons.get(index);
		if (getVarValueString(tempButton, tempButton, "a", "").equals(identifier)) {
			RelativeLayout button;
			
			if (leftNavigation.findViewWithTag(tempButton) != null) {
				button = (RelativeLayout)leftNavigation.findViewWithTag(tempButton);
			} else if (centerInCenterNavigation.findViewWithTag(tempButton) != null) {
				button = (RelativeLayout)centerInCenterNavigation.findViewWithTag(tempButton);
			} else {
				button = (RelativeLayout)rightNavigation.findViewWithTag(tempButton);
			}
			
			if (null != button.findViewById(android.R.id.icon) 
					&& null != tempButton.get("i")) {
				GlobalSettings.imageManager.getImage(parentActivity, new ImageManager.ImageRequest(
		        					tempButton.get("i").toString(),
		        					(ImageView)button.findViewById(android.R.id.icon),
		        					true
		        					), false
		        );
			}


			if (null != button.findViewById(android.R.id.text1) 
					&& null != tempButton.get("t")) {

				 ((TextView)button.findViewById(android.R.id.text1)).setText(getVarValueLocalizedString(tempButton, tempButton, "t", ""));
			}
			
			tempButton.put("swapped", "false");
		}
	}	
}

public void toggleSwap(String identifier) {
	
	if (toolBarButtons != null && toolBarMenuItems != null) {
		for (int index = 0; index < toolBarButtons.size(); index++) {
			HashMap<String, Object> tempButton = toolBarButtons.get(index);
			CustomMenuItem cmi = toolBarMenuItems.get(index);
			if (getVarValueString(tempButton, tempButton, "a", "").equals(identifier)) {
				if (cmi.getSwapState()) {
					cmi.setCaption(getVarValueLocalizedString(tempButton, tempButton, "t", ""));
					cmi.setImageLink(getVarValueString(tempButton, tempButton, "i", null));
					cmi.removeSwap();
				} else {
					cmi.setCaption(getVarValueLocalizedString(tempButton, tempButton, "t2", ""));
					cmi.setImageLink(getVarValueString(tempButton, tempButton, "i2", null));
					cmi.addSwap();
				}
			}
		}
	}
	
	for (int index = 0; index < navBarButtons.size(); index++) {
		HashMap<String, Object> tempButton = navBarButtons.get(index);
		if (getVarValueString(tempButton, tempButton, "a", "").equals(identifier)) {
			RelativeLayout button;
			
			if (leftNavigation.findViewWithTag(tempButton) != null) {
				button = (RelativeLayout)leftNavigation.findViewWithTag(tempButton);
			} else if (centerInCenterNavigation.findViewWithTag(tempButton) != null) {
				button = (RelativeLayout)centerInCenterNavigation.findViewWithTag(tempButton);
			} else {
				button = (RelativeLayout)rightNavigation.findViewWithTag(tempButton);
			}
			
			if (getVarValueString(tempButton, tempButton, "swapped", "false").equals("false")) {
				if (null != button.findViewById(android.R.id.icon) 
						&& null != tempButton.get("i2")) {
					GlobalSettings.imageManager.getImage(parentActivity, new ImageManager.ImageRequest(
			        					tempButton.get("i2").toString(),
			        					(ImageView)button.findViewById(android.R.id.icon),
			        					true
			        					), false
			        );
				}


				if (null != button.findViewById(android.R.id.text1) 
						&& null != tempButton.get("t2")) {

					 ((TextView)button.findViewById(android.R.id.text1)).setText(tempButton.get("t2").toString());
				}
				
				tempButton.put("swapped", "true");
			} else {
				
				if (null != button.findViewById(android.R.id.icon) 
						&& null != tempButton.get("i")) {
					GlobalSettings.imageManager.getImage(parentActivity, new ImageManager.ImageRequest(
			        					tempButton.get("i").toString(),
			        					(ImageView)button.findViewById(android.R.id.icon),
			        					true
			        					), false
			        );
				}


				if (null != button.findViewById(android.R.id.text1) 
						&& null != tempButton.get("t")) {

					 ((TextView)button.findViewById(android.R.id.text1)).setText(getVarValueLocalizedString(tempButton, tempButton, "t", ""));
				}
				
				tempButton.put("swapped", "false");
			}
		}
	}		
}

/**
 * GenericViewController.getElement: used to fetch particular element of the view elements
 * @param count - the index of the element to be fetched
 * @return the element's dictionary, or null if the index is out of range
 */
public HashMap<String, Object> getElement(int count) 
{
    if (count < 0 || count > elements.size() - 1) {
        return null;
    } else {
		return elements.get(count);
	}
}

/**
 * GenericViewController.shouldStartNavigation: is used to check if the navigation can be started.
 * Meant to be overridden by subclasses.
 * @return returns true if the navigation can be started, false otherwise
 */
public boolean shouldStartNavigation()
{
    return true;
}

/**
 * GenericViewController.passData: is used to pass custom data from and to script
 * Meant to be overridden by subclasses.
 * @return the custom data, null by default
 */
public HashMap<String, Object> passData()
{
    return null;
}

/***** NAVIGATION ******/

public void setNavigationBarTitle(String title) {
	if (navigationBarTitle != null) {
		navigationBarTitle.setText(title);
	}
}

public void navigateWithArguments(ArrayList<String> args, boolean sendLocation, int mode) {
	if (getVarValueString(configs, configs, "validate", "no").equals("yes") && !shouldStartNavigation()) {
        return;
    }
    
    String resource = null;
    HashMap<String, Object> data = null;
    String animation = null;
    String accuracy = "1";
    if (args.size() == 0) {
    	UtilitiesClass.DebugLog("No navigation URL given!");
        return;
    } else {
        resource = args.get(0);
	    data = new HashMap<String, Object>();
	    if (args.size() > 1) { //data type override
	    	if (null != args.get(1)) {
	    		data.put("data", args.get(1));
	    	}
	    }
	    
	    if (args.size() > 2 && null != args.get(2)) { //form override
	    	data.putAll(UtilitiesClass.dataForForm(parentActivity, args.get(2)));
	    } else if (configs.get("gid") != null){
	    	data.putAll(UtilitiesClass.dataForForm(parentActivity, getString(configs, "gid")));
	    }
	    
	    //add the "iml" indication to the data
	    if (GlobalSettings.isIML) {
	    	data.put("client", "minevel");
	    }
	    
	    if (data.size() == 0) {
	    	data = null;
	    }
	    
	    if (args.size() > 3) {
	    	animation = args.get(3);
		}
	    
	    if (args.size() > 4 && null != args.get(4)) {
	    	accuracy = args.get(4);
	    }
    }

    NavigatorController nav = new NavigatorController(parentActivity);

    DataSource.DataRequest request = new DataSource.DataRequest();

    request.resource = resource;
    request.data = data;
    request.sendLocation = sendLocation;
    request.accuracy = UtilitiesClass.getAccuracy(accuracy);

    nav.animation = animation;
    nav.request = request;
    nav.delegate = this;
    nav.isModal = isModal;
    
    switch (mode) {
	case 1:
		nav.navigate();
		break;
	case 2:
		nav.modal();
		break;

	case 3:
		nav.replace();
		break;
	default:
		break;
    }
}

/**
 * GenericViewController.closeModal: is used to close a modal window.
 * @param args
 */
public void closeModal(ArrayList<String> args) 
{
    parentActivity.closeModal();
}

/**
 * GenericViewController.alert_: called to alert a message
 * @param args - contains the message to be alerted
 */
public void alert_(ArrayList<String> args) {
	AlertDialog alertDialog = new AlertDialog.Builder(parentActivity).create(); 
	alertDialog.setMessage(localizedString(args.get(0)));
	
	alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int id) {
		   }
		});
	alertDialog.show();
} 

/**
 * GenericViewController.s_d_: pushes the resource if an element is selected
 * @param args - contains parameters to be passed with the push
 */
public void s_d_(ArrayList<String> args)
{
	if ( selectedItem >= 0) {
        p_(args);
    }
}

/**
 * GenericViewController.s_: pushes the resource if an element is selected
 * @param args - contains parameters to be passed with the push
 */
public void s_(ArrayList<String> args)
{
    s_d_(args);
}

/**
 * GenericViewController.p_: navigates to the resource passed by the parameter list
 * @param args - contains the resource to be navigated to
 */
public void p_(ArrayList<String> args) {
    navigateWithArguments(args, false, 1);
}

/**
 * GenericViewController.pl_: navigates to the resource passed by the parameter list with a location request
 * @param args - contains the resource to be navigated to
 */
public void pl_(ArrayList<String> args)
{
    navigateWithArguments(args, true, 1);
}

/**
 * GenericViewController.p_a_: navigates to the resource passed by the parameter list
 * @param args - contains the resource to be navigated to
 */
public void p_a_(ArrayList<String> args)
{
	ArrayList<String> params = new ArrayList<String>();
	params.add(args.get(0));
	params.add(null);
	params.add(null);
	if (args.size() > 1) {
		params.add(null);
	}
	
    navigateWithArguments(params, false, 1);
}

/**
 * GenericViewController.r_: replaces the current view with the resource passed by the parameter list
 * @param args - contains the resource to be navigated to
 */
public void r_(ArrayList<String> args) {
    navigateWithArguments(args, false, 3);
}

/**
 * GenericViewController.rl_: replaces the current view with the resource passed by the parameter list, with a location request
 * @param args - contains the resource to be navigated to
 */
public void rl_(ArrayList<String> args) {
    navigateWithArguments(args, true, 3);
}

/**
 * GenericViewController.m_: shows the resource passed as a modal
 * @param args - contains the resource to be navigated to
 */
public void m_(ArrayList<String> args)
{
    navigateWithArguments(args, false, 2);
}

/**
 * GenericViewController.ml_: shows the resource passed as a modal, with a location request
 * @param args - contains the resource to be navigated to
 */
public void ml_(ArrayList<String> args) {
    navigateWithArguments(args, true, 2);
}

/**
 * GenericViewController.refresh: refreshes the current window data
 * @param args
 */
public void refresh(ArrayList<String> args)
{
        DataSource.DataRequest dataRequest = new DataSource.DataRequest();
        
        dataRequest.resource = paramXml;
        dataRequest.forceRefresh = true;

        if (attachedRequestData != null) {
        	dataRequest.data = attachedRequestData;
        }
        
        dataRequest.sendLocation = locationRequestData;	
        dataRequest.accuracy = locationRequestAccuracy;

        new DataSource(this, dataRequest);
}

/**
 * GenericViewController.pidsaved: sets a marker signalizing that user has enabled notifications
 * @param args
 */
public void pidsaved(ArrayList<String> args) {
	GlobalSettings.sharedPreferences.edit().putString("pushNotificationsActivated", "true").commit();
}

/**
 * GenericViewController.installsaved: sets a marker signalizing that user has confirmed the app installation
 * @param args
 */
public void installsaved(ArrayList<String> args) {
	GlobalSettings.sharedPreferences.edit().putBoolean("installsaved", true).commit();
}

/**
 * GenericViewController.url_: opens the URL
 * @param args - contains the URL passed as string
 */
public void url_(ArrayList<String> args) {
	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(args.get(0)));
	browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	parentActivity.startActivity(browserIntent);    
}

/**
 * GenericViewController.surl_: shows the URL in the in-app browser
 * @param args
 */
public void surl_(ArrayList<String> args) {
	HashMap<String, Object> viewConfigs = new HashMap<String, Object>();
	viewConfigs.put("title", "Profile");
	viewConfigs.put("rtitle", "yes");
	viewConfigs.put("show", "url");
	viewConfigs.putAll(configs);
	viewConfigs.put("tlv", "yes");
	ArrayList<HashMap<String,Object>> viewElements = new ArrayList<HashMap<String,Object>>();
	HashMap<String,Object> temp = new HashMap<String, Object>();
	temp.put("url", args.get(0));
	viewElements.add(temp);
	
	ArrayList<HashMap<String, Object>> viewButtons = new ArrayList<HashMap<String, Object>>();
	HashMap<String, Object> btn = new  HashMap<String, Object>();
	btn.put("a", "b");
	btn.put("p","t");
	btn.put("t", "Back");
	btn.put("br","yes");
	viewButtons.add(btn);
	HashMap<String, Object> btn1 = new HashMap<String, Object>();
	btn1.put("a", "f");
	btn1.put("p","t");
	btn1.put("t", "Forward");
	btn1.put("br","yes");
	viewButtons.add(btn1);
	HashMap<String, Object> btn2 = new HashMap<String, Object>();
	btn2.put("a", "r");
	btn2.put("p","t");
	btn2.put("t", "Reload");
	btn2.put("br","yes");
	viewButtons.add(btn2);
	
	WebViewController profileView = new WebViewController(parentActivity);
	profileView.configs = viewConfigs;
	profileView.elements = viewElements;
	profileView.buttons = viewButtons;
	
    parentActivity.push(profileView);
}

/**
 * GenericViewController.sms_b_: shows the SMS dialog with the body passed
 * @param args - first parameter is a number, second parameter is the message body
 */
public void sms_b_(ArrayList<String> args)
{
    String body = args.get(1);

    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+ args.get(0))); 
    if (body != null && body.length() > 0) {
    	smsIntent.putExtra("sms_body", body); 
    }
    
    smsIntent.putExtra("compose_mode", true);
    smsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    parentActivity.startActivity(smsIntent);
}

/**
 * GenericViewController.sms_: shows the SMS dialog with the message
 * @param args - first parameter is a phone number
 */
public void sms_(ArrayList<String> args)
{
    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+ args.get(0))); 
    smsIntent.putExtra("compose_mode", true);
    smsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    parentActivity.startActivity(smsIntent);
}

/**
 * GenericViewController.e_t_b_: shows the E-Mail dialog with a subject and body
 * @param args - first parameter is a recipient address, the second is a subject and the third is the body
 */
public void e_t_b_(ArrayList<String> args)
{
    Intent i = new Intent(Intent.ACTION_SEND);
    i.setType("message/rfc822");
    i.putExtra(Intent.EXTRA_EMAIL, new String[]{args.get(0) });
    i.putExtra(Intent.EXTRA_SUBJECT, args.get(1));
    i.putExtra(Intent.EXTRA_TEXT, args.get(2));
        
    try {
    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    	parentActivity.startActivity(Intent.createChooser(i, "Send mail..."));
    } catch (ActivityNotFoundException ex) {
    	Toast.makeText(parentActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
    }
}
    	
/**
 * GenericViewController.e_t_: shows the E-Mail dialog with a subject
 * @param args - first parameter is a recipient address, the second is a subject
 */
public void e_t_(ArrayList<String> args)
{
    Intent i = new Intent(Intent.ACTION_SEND);
    i.setType("message/rfc822");
    i.putExtra(Intent.EXTRA_EMAIL, new String[]{ args.get(0) });
    i.putExtra(Intent.EXTRA_SUBJECT, args.get(1));
        
    try {
    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    	parentActivity.startActivity(Intent.createChooser(i, "Send mail..."));
    } catch (ActivityNotFoundException ex) {
    	Toast.makeText(parentActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
    }
}

/**
 * GenericViewController.e_: shows the E-Mail dialog
 * @param args - contains the recipient address 
 */
public void e_(ArrayList<String> args)
{
    Intent i = new Intent(Intent.ACTION_SEND);
    i.setType("message/rfc822");
    i.putExtra(Intent.EXTRA_EMAIL, new String[]{ args.get(0) });
        
    try {
    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    	parentActivity.startActivity(Intent.createChooser(i, "Send mail..."));
    } catch (ActivityNotFoundException ex) {
    	Toast.makeText(parentActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
    }
}

/**
 * GenericViewController.call_: opens the dialer with the phone number, ready to be called
 * @param args - contains the phone number to be called
 */
public void call_(ArrayList<String> args)
{
    Intent callIntent = new Intent(Intent.ACTION_DIAL);
    callIntent.setData(Uri.fromParts("tel", args.get(0), null));
    callIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    parentActivity.startActivity(callIntent);
}

/**
 * GenericViewController.pop: initiates a pop for the parent widget or the parent activity
 * @param args - contains the parameters to be passed with the pop
 */
public void pop(ArrayList<String> args) {
	if (widgetParent != null && !ignoreNavigationConfigs) {
		widgetParent.pop(avi);
	} else if (parentActivity.viewStack != null && parentActivity.viewStack.size() > 0) {
		parentActivity.onBackPressed();
	}
}

/**
 * GenericViewController.poptr: initiates a poptr for the parent widget or the parent activity
 * @param args - contains the parameters to be passed with the poptr
 */
public void poptr(ArrayList<String> args) {
	if (widgetParent != null && !ignoreNavigationConfigs) {
		widgetParent.poptr(avi);
	} else if (parentActivity.viewStack != null && parentActivity.viewStack.size() > 0) {
		parentActivity.poptr();
	}
}

/**
 * GenericViewController.toggleEQWButton: rebuilds the navigation bar buttons
 */
public void toggleEQWButton() 
{
	if (navigationBarLayout != null) {
		leftNavigation.removeAllViews();

	}
	if (configs.get("nbl") != null && configs.get("title") == null) {
		centerInCenterNavigation.removeAllViews();
	}

	rightNavigation.removeAllViews();
	if (navBarButtons != null) {

    	addNavigationbarButtons();
	}

	mainNavigationBarLayout.postInvalidate();
}

/**
 * GenericViewController.mpaaq: appends all the elements to the song queue
 * @param args
 */
public void mpaaq(ArrayList<String> args)
{
    GlobalSettings.mediaController.addSongs(elements, false);
}

/**
 * GenericViewController.mpaa: appends all the elements to the song queue and finishes
 * @param args
 */
public void mpaa(ArrayList<String> args)
{
    mpaaq(args);
    tmp(null);
}

/**
 * GenericViewController.mpraq: replaces the current song queue with the tracks
 * @param args
 */
public void mpraq(ArrayList<String> args)
{
	GlobalSettings.mediaController.addSongs(elements, true);
}

/**
 * GenericViewController.mpra: replaces the current song queue with the tracks and finish
 * @param args
 */
public void mpra(ArrayList<String> args) 
{
    mpraq(args);
    tmp(null);
}

/**
 * GenericViewController.mprpq: replaces the current song queue with the tracks and plays the selected one
 * @param args
 */
public void mprpq(ArrayList<String> args)
{
    mpraq(args);

    if (selectedItem >= 0) {
        GlobalSettings.mediaController.playSong(selectedItem);
    }
}

/**
 * GenericViewController.mprp: replaces the current song queue with the tracks, finishes and plays the selected one
 * @param args
 */
public void mprp(ArrayList<String> args)
{
    mpra(args);
    
    if (selectedItem >= 0) {
    	GlobalSettings.mediaController.playSong(selectedItem);
    }
}

/**
 * GenericViewController.apq: adds the selected song to the queue
 * @param args
 */
public void apq(ArrayList<String> args)
{
    if (selectedItem >= 0) {
        GlobalSettings.mediaController.addSong(this.elements.get(selectedItem));
    }
}

/**
 * GenericViewController.ap: adds the selected song to the queue and finishes
 * @param args
 */
public void ap(ArrayList<String> args)
{
    apq(args);
    tmp(null);
}

/**
 * GenericViewController.anp: adds the selected song to the queue, finishes and plays the last song
 * @param args
 */
public void anp(ArrayList<String> args)
{
	ap(args);
	GlobalSettings.mediaController.playLast();
}

/**
 * GenericViewController.anpq: adds the selected song to the queue and plays the last song
 * @param args
 */
public void anpq(ArrayList<String> args)
{
	apq(args);
	GlobalSettings.mediaController.playLast();
}

/**
 * GenericViewController.apq_: adds the item from index passed to the queue
 * @param args
 */
public void apq_(ArrayList<String> args)
{
    int index = Integer.parseInt(args.get(0));

    if (this.elements.size() > index) {
        GlobalSettings.mediaController.addSong(this.elements.get(index));
    }
}

/**
 * GenericViewController.ap_: adds the item from index passed to the queue and finishes
 * @param args
 */
public void ap_(ArrayList<String> args)
{
    apq_(args);
    tmp(null);
}

/**
 * GenericViewController.anp_: adds the item from index passed to the queue, finishes and plays the last song
 * @param args
 */
public void anp_(ArrayList<String> args)
{
	ap_(args);
	GlobalSettings.mediaController.playLast();
}

/**
 * GenericViewController.anpq_: adds the item from index passed to the queue and plays the last song
 * @param args
 */
public void anpq_(ArrayList<String> args)
{
	apq_(args);
	GlobalSettings.mediaController.playLast();
}

/**
 * GenericViewController.amq_d_m_i_l_: adds the song dictionary, built from arguments passed
 * @param args
 */
public void amq_d_m_i_l_(ArrayList<String> args) 
{
	HashMap<String, Object> song = new HashMap<String, Object>();
	song.put("n", args.get(0));
	song.put("d", args.get(1));
	song.put("m", args.get(2));
	song.put("i", args.get(3));
	song.put("itms", (args.get(4) != null? args.get(4) : ""));
    
    GlobalSettings.mediaController.addSong(song);
}

/**
 * GenericViewController.am_d_m_i_l_: adds the song dictionary, built from arguments passed and finishes
 * @param args
 */
public void am_d_m_i_l_(ArrayList<String> args)
{
    amq_d_m_i_l_(args);
    tmp(null);
}

}
