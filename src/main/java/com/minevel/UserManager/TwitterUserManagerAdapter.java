/*
 * Connects the user manager to Twitter through the shared client in
 * GlobalSettings.userManager.twitter. login either finishes at once when a token is held, or
 * authorizes, saves the tokens in shared preferences, loads the profile into userData and then
 * reports loginFinished. share picks the post text and hands it to a background task. That task
 * shortens the link, shortens or uploads the image, fits the text to 140 characters, posts it,
 * sends a "shareditem" xAction and shows a toast. logout clears the saved tokens and the client's
 * token, then resets the base state.
 */
package com.minevel.UserManager;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Utilities.XMLGetter;
import com.twitter.android.Twitter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

public class TwitterUserManagerAdapter extends UserManagerAdapter 
{

	/**
	 * The arguments are positional: post text, link URL, image, item id, the order share passes
	 * them in.
	 */
	private class shareTask extends AsyncTask<Object, Void, Void>
	{
		@Override
		protected Void doInBackground(Object... args) 
		{
			try
			{
				String twitterPost = (String) args[0];
				String link = "";
				String trailer = "";
				// A leading space is added so that the link and trailer stay separate words when
				// they are appended to the post.
				if (args[1] != null)
					link = link + " " + new XMLGetter().shortenUrl((String)args[1]);
				
				if (args[2] != null)
				{
					// Only an http or https image is shortened as a link; any other value is
					// opened as an asset path.
					if ((((String)args[2]).startsWith("http://")) || (((String)args[2]).startsWith("https://")))
					{
						trailer = trailer + " " + 
							new XMLGetter().shortenUrl((String)args[2]);
					}
					else
					{	
						// Local asset images are uploaded first and linked by the returned URL
						ImageUpload upload = new ImageUploadFactory(GlobalSettings.userManager.twitter.getConfiguration()).getInstance(MediaProvider.IMG_LY);
						// The stream is closed by try-with-resources. If the upload or asset read
						// fails, it is only logged and the trailer stays empty, so the post goes
						// out without an image.
						try (InputStream image = ((GenericViewController) GlobalSettings.currentView).parentActivity.getAssets().open((String) args[2]))
						{
							trailer = trailer + " " + 
								upload.upload((String) args[2], image);
						} 
						catch (TwitterException e)
						{
							UtilitiesClass.DebugLog("TwitterImgShare EX: " + e.toString());
						} 
						catch (IOException e)
						{
							UtilitiesClass.DebugLog("TwitterImgShare IOException EX: " + e.toString());
						}
					}
				}
				
				// Only the post text is cut, never the link or the trailer. Example: a
				// 150-character post, a 21-character link and no trailer total 171, so the post is
				// cut to 119 characters and the final status is 140.
				if ((twitterPost.length() + link.length() + trailer.length()) > 140)
					twitterPost = twitterPost.substring(0,140-link.length()-trailer.length());
				
				twitterPost = twitterPost + link + trailer;
				
				// updateStatus does network work, which is why it runs here in doInBackground and
				// not on the UI thread.
				GlobalSettings.userManager.twitter.updateStatus(twitterPost);
	
				HashMap<String,Object> xAction = new HashMap<String, Object>();
				xAction.put("act","shareditem");
				xAction.put("itemId",args[3]);
				GlobalSettings.xActionManager.postXActionWithData(xAction,GlobalSettings.currentView,false);
	
				((GenericViewController) GlobalSettings.currentView).parentActivity.runOnUiThread(new Runnable() 
				{
					// The toast must be built on the UI thread, so it is posted back through the
					// current activity.
					public void run() 
					{
						Toast.makeText(((GenericViewController) GlobalSettings.currentView).parentActivity, "Shared on Twitter", Toast.LENGTH_SHORT).show();
					} 
				});
			} 
			catch (Exception e)
			{
				UtilitiesClass.DebugLog("TW EX: " + e.getMessage());
			}
			return null;
		}
	}
	
	public String descriptiveImage() 
	{
		return "twitter.png";
	}

	public String loginText() 
	{
		return "Login with Twitter";
	}

	public String logoutText() 
	{
		return "Logout of Twitter";
	}

	public String shareText() 
	{
		return "Twitter";
	}

	public String uidName() 
	{
		return "tid";
	}

	public String userProfileText() 
	{
		return "User Twitter profile";
	}

	public void login() 
	{
		// With a token already held, login finishes at once, and getUserData is not called to
		// refresh the profile.
		if (!GlobalSettings.userManager.twitter.hasAccessToken())
		{
			Activity currentActivity = ((GenericViewController)GlobalSettings.currentView).parentActivity;
			GlobalSettings.userManager.twitter.authorize(currentActivity, new Twitter.TwDialogListener() 
		        {
		            public void onComplete(Bundle values) 
		            {
		            	// These keys are the ones logout clears.
		            	GlobalSettings.sharedPreferences.edit().putString("TWAccessTokenKey", values.getString("access_token")).commit();
		            	GlobalSettings.sharedPreferences.edit().putString("TWSecretTokenKey", values.getString("secret_token")).commit();
		            	
		                // getUserData calls loginFinished itself, so a completed authorization
		                // always ends the login even if no profile comes back.
		                getUserData();
		            }

		            public void onError(String e) 
		                {
		            		UtilitiesClass.DebugLog("ERROR: AUTH ERROR. MSG: " + e);
		                }
		        });
		}
		else
		{
			loginFinished();
		}
	}
	
	public void getUserData()
	{
		User u = GlobalSettings.userManager.twitter.getInfo();
		if (u!=null)
		{
			userData.put("name", u.getName());
			userData.put("pic", u.getProfileImageURL());
			userData.put("turl","http://twitter.com/" + u.getScreenName());
			// The numeric id is stored as a decimal string; loginDoneWithUserData saves it under
			// uidName, "tid".
			setUid(u.getId()+"");
		}
		loginFinished();
	}
	

	public void share(HashMap<String, Object> shareItem) 
	{
		String twitterPost;
		
		// A non-empty title is preferred and HTML-encoded, so "&" becomes "&amp;"; the fallback
		// text is used as given.
		if ((shareItem.get("title") != null) && (!shareItem.get("title").toString().equals("")))
			twitterPost = TextUtils.htmlEncode(shareItem.get("title").toString());
		else
			twitterPost = shareItem.get("text").toString();
		
		new shareTask().execute(twitterPost, shareItem.get("url"), shareItem.get("itemimage"), shareItem.get("itemid"));
	}

	public void logout() 
	{
		// Storing null for a key in SharedPreferences removes it, so the next login has no saved
		// token.
		GlobalSettings.sharedPreferences.edit().putString("TWAccessTokenKey", null).commit();
		GlobalSettings.sharedPreferences.edit().putString("TWSecretTokenKey", null).commit();
	
		GlobalSettings.userManager.twitter.setAccessToken(null, null);
		// The user manager is not told; only this adapter's isLogged and uid are reset.
		logoutFinished();
	}

}
