/*
 * Connects the user manager to Facebook through the shared Facebook object in
 * GlobalSettings.userManager. login authorizes with publish and email permissions and stores the
 * token and expiry in shared preferences. It then fetches the profile in the background, fills
 * userData, and calls loginFinished on the UI thread. share builds a Graph post bundle from an
 * item map and sends it off the main thread, then reports the share to the server. Uploading a new
 * session, share and logout all cast currentView to GenericViewController.
 */
package com.minevel.UserManager;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.ImageUtilities;
import com.minevel.Utilities.UtilitiesClass;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUserManagerAdapter extends UserManagerAdapter {
	
	@Override
	public String descriptiveImage() {
		// ImageManager uses this as the icon URL for the button in SocialLoginDialog.
		return "facebook.png";
	}

	@Override
	public String loginText() {
		return "Login with Facebook";
	}
	
	@Override
	public String logoutText() {
		return "Logout of Facebook";
	}
	
	@Override
	public String shareText() {
		return "Facebook";
	}
	
	@Override
	public String userProfileText() {
		return "User Facebook profile";
	}
	
	/**
	 * Returns fid, the same key share uses to read the API key from GlobalSettings.shareParams.
	 */
	@Override
	public String uidName() {
		return "fid";
	}
	
	@Override
	public void login() {
		
		// A session that is already valid skips the dialog and reports success at once, without
		// refetching profile data.
		if (!GlobalSettings.userManager.facebook.isSessionValid()) {
			final FragmentActivity parent = ((GenericViewController)GlobalSettings.currentView).parentActivity;
		
			// The request code is appId with the digit 1 appended, so an appId of 42 gives 421.
			// parseInt throws if the result is not a valid int.
			GlobalSettings.userManager.facebook.authorize(parent, new String[] {"publish_stream", "publish_checkins", "photo_upload", "email"}, Integer.parseInt(GlobalSettings.appId + "1"), new Facebook.DialogListener() {
				
				@Override
				public void onFacebookError(FacebookError e) {
					UtilitiesClass.DebugLog("FACEBOOK ERROR: FB ERROR. MSG: " + e.getMessage() + ", CAUSE: " + e.getCause());
				}
				
				@Override
				public void onError(DialogError e) {
					UtilitiesClass.DebugLog("ERROR: AUTH ERROR. MSG: " + e.getMessage() + ", CAUSE: " + e.getCause());
				}
				
				@Override
				public void onComplete(Bundle values) {
					// Stored under FBAccessTokenKey and FBExpirationDateKey, the same keys logout
					// blanks.
					GlobalSettings.sharedPreferences.edit().putString("FBAccessTokenKey", values.getString(Facebook.TOKEN)).commit();
					GlobalSettings.sharedPreferences.edit().putString("FBExpirationDateKey", values.getString(Facebook.EXPIRES)).commit();
					
					new getUserData().execute(new Void[0]);
				}
				
				@Override
				public void onCancel() {
					UtilitiesClass.DebugLog("CANCELLED: AUTH CANCELLED");
				}
			});
		} else {
			loginFinished();
		}
	}
	
	@Override
	public void share(HashMap<String, Object> item) {
		// Maps item keys to Graph fields. name is the HTML-escaped title, or else url; description
		// is the escaped text, or empty; link is url. For example, title "A&B" with url "x.com/a"
		// gives name "A&amp;B" and link "x.com/a".
		Bundle params = new Bundle();
		// GlobalSettings.shareParams must hold fid, or toString throws NullPointerException.
		params.putString("api_key", GlobalSettings.shareParams.get("fid").toString());
		if (item.get("title")!=null) {
			params.putString("name", TextUtils.htmlEncode(item.get("title").toString()));
		} else if (item.get("url")!=null) {
			params.putString("name", item.get("url").toString());
		}

		if (item.get("text")!=null) {
			params.putString("description", TextUtils.htmlEncode(item.get("text").toString()));
		} else {
			params.putString("description", "");
		}

		if (item.get("url")!=null) {
			params.putString("link", item.get("url").toString());
		}
		
		try {
			JSONObject actions = new JSONObject();

			actions.put("name", "Get " + GlobalSettings.appName);
			if (GlobalSettings.appUrl.startsWith("http")) {
				actions.put("link", GlobalSettings.appUrl);
			} else {
				actions.put("link", "http://" + GlobalSettings.appUrl);
			}
			params.putString("actions", actions.toString());
		} catch (JSONException ex) {

		}

		// shareTask takes positional arguments: image path or URL, the bundle, then the item ID it
		// reports after posting.
		new shareTask().execute(item.get("itemimage"), params, item.get("itemid"));	
	}
	
	@Override
	public void logout() {
		
		// Errors from the session logout are only printed; the stored token is blanked and
		// logoutFinished runs regardless.
		Activity parent = ((GenericViewController)GlobalSettings.currentView).parentActivity;
		
		try {
			GlobalSettings.userManager.facebook.logout(parent);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		GlobalSettings.sharedPreferences.edit().putString("FBAccessTokenKey", null).commit();
		GlobalSettings.sharedPreferences.edit().putString("FBExpirationDateKey", null).commit();
		
		logoutFinished();
	}
	
	/**
	 * Runs the blocking Graph "me" request off the UI thread and copies non-empty fields into
	 * userData. email becomes e, link becomes furl, id gives the large picture URL and the uid,
	 * and gender is kept.
	 */
	public class getUserData extends AsyncTask<Void, Void , Void >
	{
		@Override
		protected Void doInBackground(Void... params) {
			try {
				JSONObject json = new JSONObject(GlobalSettings.userManager.facebook.request("me"));
				
				UtilitiesClass.DebugLog("Data received from Facebook: "+json.toString());
				
				// optString returns "" for a missing field, so absent fields are simply skipped.
				if (!json.optString("email").equals(""))
					userData.put("e", json.getString("email"));
				if (!json.optString("link").equals(""))
					userData.put("furl", json.getString("link"));
				if (!json.optString("id").equals(""))
				{
					userData.put("pic", "http://graph.facebook.com/"+json.getString("id")+"/picture?type=large");
					setUid(json.getString("id"));
				}
				// name is set only when both parts exist; for example, first "A" and last "B" give
				// "A B".
				if (!json.optString("first_name").equals("") && !json.optString("last_name").equals(""))
					userData.put("name", json.getString("first_name") + " " + json.getString("last_name"));
				if (!json.optString("gender").equals(""))
					userData.put("gender", json.getString("gender"));
				
				((GenericViewController)GlobalSettings.currentView).parentActivity.runOnUiThread(new Runnable() {
					public void run() {
						loginFinished();
					}
				});
			} catch (MalformedURLException e) {
				// Only a malformed URL reports failure; JSON and IO errors end the task without
				// calling either callback.
				loginFailedWithError(e.getMessage());
			} catch (JSONException e) {
				
			} catch (IOException e) {
				
			}
			
			return null;
		}
	}
    
    /**
     * params[0] is a String image reference or null, params[1] is the Bundle from share, and
     * params[2] is the item ID.
     */
    private class shareTask extends AsyncTask <Object, Void , Void > {
    	@Override
    	protected Void doInBackground(Object... params) {
	    	try {
	    		if (params[0] != null) {
	    			if ((!((String) params[0]).startsWith("http://")) && !((String) params[0]).startsWith("https://")) {
	    				// Local image: upload its bytes as a photo
	    				try {
							// This worker blocks on a second task run on the thread pool. If that
							// task is interrupted or fails, source stays unset and the photo post
							// still goes out.
							byte[] image = ImageUtilities.convertBitmaptoBlob(new ImageUtilities().new imageNamed().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ((GenericViewController)GlobalSettings.currentView).parentActivity, new ImageManager.ImageRequest((String) params[0])).get().get());
							((Bundle) params[1]).putByteArray("source",image);
	    				} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
	    				
	    				GlobalSettings.userManager.facebook.request("me/photos", (Bundle) params[1], "POST");
	    			} else {
	    				((Bundle) params[1]).putString("picture", (String) params[0]);
	    				GlobalSettings.userManager.facebook.request("me/feed", (Bundle) params[1], "POST");
	    			}
	    		} else {
	    			GlobalSettings.userManager.facebook.request("me/feed", (Bundle) params[1], "POST");
	    		}
	    		
	    		UtilitiesClass.DebugLog(params[1].toString());
	    		
	    		// Once the Graph request returns without an IO exception, the item is reported to
	    		// the server with act=shareditem and a toast is shown.
	    		HashMap<String, Object> xAction = new HashMap<String, Object>();
	    		xAction.put("act", "shareditem");
	    		xAction.put("itemId",params[2]);
	    		GlobalSettings.xActionManager.postXActionWithData(xAction, GlobalSettings.currentView, false);
	    		
	    		((GenericViewController)GlobalSettings.currentView).parentActivity.runOnUiThread(new Runnable() {
					
					public void run() {
						Toast.makeText(((GenericViewController)GlobalSettings.currentView).parentActivity, "Shared on Facebook", Toast.LENGTH_SHORT).show();
					}
				});
		} catch (FileNotFoundException e) {
			UtilitiesClass.DebugLog("FB FNFEX: "+e.getMessage());
		} catch (MalformedURLException e) {
			UtilitiesClass.DebugLog("FB MALFORMED URL: "+e.getMessage());
		} catch (IOException e) {
			UtilitiesClass.DebugLog("FB IOEX: "+e.getMessage());
		}
		return null;
    	}
    }
}
