/*
 * Coordinates the registered login adapters, the saved user data and any action or share that is
 * waiting for a login. The constructor restores userData from the serialized "lastUserData"
 * preference, or marks it "unlogged". loginAndExecuteAction and loginAndExecuteShare act at once
 * when the matching adapter is logged in. Otherwise they store the request and start that
 * adapter's login, or show SocialLoginDialog when no provider is named. Adapters call
 * loginDoneWithUserData when their login ends, which merges and saves the data, posts a
 * "userlogged" xAction and replays the waiting request. registerUserAdapter must fill adapters
 * first, or no provider can match.
 */
package com.minevel.UserManager;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ObjectSerializer;
import com.minevel.Utilities.UtilitiesClass;
import com.facebook.android.Facebook;
import com.twitter.android.Twitter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UserManager 
{
	public class xActionRequest
	{
		HashMap<String,Object> data;
		boolean showHud;
		boolean async;
		Object del;
	}
	
	public Facebook facebook;
	public Twitter twitter;
	boolean actionRequested = false;
	boolean shareRequested = false;
	HashMap<String,Object> requestedShare;
	public ArrayList<UserManagerAdapter> adapters = new ArrayList<UserManagerAdapter>();
	
	public HashMap<String,Object> userData;

	Object delegate;
	
	ArrayList<xActionRequest> pendingRequests;
	String dataR;
	boolean actionStarted;
	
	public UserManager()
	{
		try 
		{
			if (GlobalSettings.sharedPreferences.getString("lastUserData", null) != null)
			{
				userData = (HashMap<String,Object>)ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString("lastUserData",null));
			}
			else
			{
				userData = new HashMap<String,Object>();
				// The "unlogged" marker stays until loginDoneWithUserData removes it.
				userData.put("unlogged", "yes");
			}
			UtilitiesClass.DebugLog("Init with user data: " + userData.entrySet());
		} 
		catch (IOException e) 
		{
			// Only IOException from deserializing falls back to a fresh unlogged map.
			e.printStackTrace();
			userData = new HashMap<String,Object>();
			userData.put("unlogged", "yes");
		}
		
		requestedAction = null;
	}
	
    /**
     * This holds the action to run after login, and it is read only while actionRequested is true.
     */
    ActionManager.Action requestedAction;
		
    public void loginAndExecuteAction(ActionManager.Action act)
	{
        if(act!=null) 
        {
        	if(act.loginProvider!=null) 
        	{
        		Iterator<UserManagerAdapter> adpIter = adapters.iterator();
        		while (adpIter.hasNext())
        		{
        			UserManagerAdapter adp = adpIter.next();
        			// Actions name their provider by uidName (for example "tid"), while shares
        			// match on shareText.
        			if (act.loginProvider.equals(adp.uidName()))
        			{
        				// An empty action string never triggers a login; the method simply
        				// returns.
        				if ((adp.isLogged) && (act.action.length() > 0))
        				{
        		            new ActionManager().performAction(act);
        		            return;
        				}
        				else
        				{
            		        // if we have an action, then we first login and then perform it
            		        if(act.action.length()>0) 
            		        {
            		        	actionRequested = true;
            		        	if (requestedAction != null)
            		        		requestedAction = null;
            		
            		        	requestedAction = act;
            		        	
	        					adp.login();
            		        }
            		        // Only the first adapter whose uidName matches is used. If none
            		        // matches, nothing happens.
            		        return;
        				}
        			}
        		}
        	} 
        	else 
        	{
        		// With no provider named, any logged-in adapter counts as logged in.
        		if (isLogged())
        		{
        			if (act.action.length() > 0)
        			{
        				new ActionManager().performAction(act);
        			}
        		}
        		else
        		{
        	        // if we have an action, then we first login and then perform it
        	        if(act.action.length()>0) 
        	        {
        	        	actionRequested = true;
        	        	if (requestedAction != null)
        	        		requestedAction = null;
        	
        	        	requestedAction = act;

        				SocialLoginDialog soc = new SocialLoginDialog(((GenericViewController) GlobalSettings.currentView).parentActivity);
        				soc.show();
        	        }
        		}
        	}
        }
        else
        {
        	// A null action only opens the login dialog, which is how login() works.
        	SocialLoginDialog soc = new SocialLoginDialog(((GenericViewController) GlobalSettings.currentView).parentActivity);
        	soc.show();
        }
    }
    
    // shares through the item's provider, logging in first when needed
    public void loginAndExecuteShare(HashMap<String,Object> shareItem)
    {
    	// The provider is the adapter's shareText label, for example "Twitter", as set by the
    	// share dialog.
    	String provider = shareItem.get("provider") != null ? shareItem.get("provider").toString() : null;
        if (provider != null) 
        {
    		Iterator<UserManagerAdapter> adpIter = adapters.iterator();
    		while (adpIter.hasNext())
    		{
    			UserManagerAdapter adp = adpIter.next();
    			if (adp.shareText().equals(provider))
    			{
    				// An empty share map is ignored: it is neither shared nor stored.
    				if ((adp.isLogged) && (shareItem.size() > 0))
    				{
			            adp.share(shareItem);
			            return;
    				}
    				else
    				{
        		        // if we have a share, then we first login and then perform it
        		        if(shareItem.size()>0) 
        		        {
        		        	shareRequested = true;
        		        	if (requestedShare != null)
        		        		requestedShare = null;
        		
        		        	requestedShare = shareItem;
        		        	
        					adp.login();
        		        }
        		        return;
    				}
    			}
    		}
        } 
    	else 
    	{
    		if (isLogged())
    		{
    			if (shareItem.size() > 0)
    			{
    				// The first logged-in adapter in registration order gets the share.
    				Iterator<UserManagerAdapter> adpIter = adapters.iterator();
    				while (adpIter.hasNext())
    				{
    					UserManagerAdapter adp = adpIter.next();
    					if (adp.isLogged)
    					{
    				        adp.share(shareItem);
    				        return;
    					}
    				}
    			}
    		}
    		else
    		{
    	        // if we have a share, then we first login and then perform it
    			if (shareItem.size() > 0)
    			{
    				shareRequested = true;
    	        	if (requestedShare != null)
    	        		requestedShare = null;
    	
    	        	requestedShare = shareItem;
    	        	
    				// The user picks a provider in the dialog. Because the provider is null,
    				// loginDoneWithUserData later shares through the first logged-in adapter.
    				SocialLoginDialog soc = new SocialLoginDialog(((GenericViewController) GlobalSettings.currentView).parentActivity);
    				soc.show();
    			}
    		}
        }
    }
    
	public void login()
	{
		loginAndExecuteAction(null);
	}

	public void logout()
	{
	    for (UserManagerAdapter adp : adapters)
	    {
	    	if (adp.isLogged)
	    		adp.logout();
	    }
	}

	public void registerUserAdapter(String uadapter)
	{
		UserManagerAdapter adp = null;
		
		// Only these two names create an adapter.
		if (uadapter.equals("FacebookUserManagerAdapter"))
		{
			adp = new FacebookUserManagerAdapter();
		}
		else if (uadapter.equals("TwitterUserManagerAdapter"))
		{
			adp = new TwitterUserManagerAdapter();
		}

		adapters.add(adp);
		
	}
	
    public void loginDoneWithUserData(HashMap<String,Object> uData)
    {
        // New values overwrite existing keys, and keys absent from uData are kept.
        userData.remove("unlogged");
    	
    	for (String newKey : uData.keySet())
    	{
    		userData.put(newKey, uData.get(newKey));
    	}
    	
	    for (UserManagerAdapter adp : adapters)
	    {
	    	// An adapter whose uid is empty is skipped; the others add their uid under their
	    	// uidName key.
	    	if (!adp.getUid().equals(""))
	    		userData.put(adp.uidName(), adp.getUid());
	    }
    	
	    UtilitiesClass.DebugLog("Login done, saving user data: " + userData.toString());
        try 
        {
        	// A serialization failure is ignored, and the previously saved data stays in
        	// preferences.
        	GlobalSettings.sharedPreferences.edit().putString("lastUserData",ObjectSerializer.serialize(userData)).commit();
		} 
        catch (IOException e) 
        {
		}

    	HashMap<String,Object> data = new HashMap<String, Object>();
    	data.put("act","userlogged");
		GlobalSettings.xActionManager.postXActionWithData(data, GlobalSettings.currentView, false);

		if (actionRequested)
    	{
			// The waiting action runs after the "userlogged" xAction has been posted.
			new ActionManager().performAction(requestedAction);
    	}
		if (shareRequested)
		{
			String provider = requestedShare.get("provider") != null ? requestedShare.get("provider").toString() : null;
			Iterator<UserManagerAdapter> adpIter = adapters.iterator();
			while (adpIter.hasNext())
			{
				UserManagerAdapter adp = adpIter.next();
				// With a provider, the share goes to the adapter matched by shareText; without
				// one, it goes to the first logged-in adapter, which includes the one that just
				// finished.
				if (provider != null ? adp.shareText().equals(provider) : adp.isLogged)
				{
					adp.share(requestedShare);
					break;
				}
			}
		}
		// Both flags are cleared after every completed login, so a request is replayed at most
		// once.
		shareRequested = false;
		actionRequested = false;
    }
    
    public void loginFailedWithError(String error)
    {
            // A failed login drops the waiting action, and the alert is shown on the current
            // view's activity.
            actionRequested = false;

            AlertDialog alertDialog = new AlertDialog.Builder(((GenericViewController) GlobalSettings.currentView).parentActivity).create();
            alertDialog.setMessage("Login failed");
            alertDialog.setButton("Ok", new DialogInterface.OnClickListener() 
            {
                // The Ok button only closes the alert.
                public void onClick(DialogInterface dialog, int which) 
                {
                
                } 
            }); 
            alertDialog.show(); 
    }
    
    public void setUserInfo(String info, String key)
    {
    	userData.put(key, info);
    	try 
    	{
			// The whole map is saved again on every change, so the stored copy matches memory.
			GlobalSettings.sharedPreferences.edit().putString("lastUserData",ObjectSerializer.serialize(userData)).commit();
		} 
    	catch (IOException e) 
    	{
		}
    	
    	UtilitiesClass.DebugLog("Set user data: " + info + " for key " + key);
    }
    
    public String getUserInfo(String key)
    {
    	// The value is cast to String, so a non-String value stored under the key throws
    	// ClassCastException.
    	return (String) userData.get(key);
    }

    public boolean isLogged()
    {

    	// The user counts as logged in when at least one adapter is.
    	for (UserManagerAdapter adp : adapters)
    	{
    		if (adp.isLogged)
    			return true;
    	}
    	
    	return false;
    }
}
