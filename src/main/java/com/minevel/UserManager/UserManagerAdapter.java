/*
 * Defines the shared contract for login providers. Subclasses supply the labels, login, share and
 * logout, then call loginFinished or loginFailedWithError, which set isLogged and report to
 * GlobalSettings.userManager. logoutFinished only resets the local state.
 */
package com.minevel.UserManager;

import com.minevel.Main.GlobalSettings;

import java.util.HashMap;

public abstract class UserManagerAdapter 
{
	public boolean isLogged = false;
	HashMap<String,Object> userData = new HashMap<String, Object>();
	/**
	 * The uid is empty until a subclass sets it, and becomes "0" after logout or a failed login.
	 */
	String uid = "";
	
	public void setUid(String uid)
	{
		this.uid = uid;
	}
	
	public String getUid()
	{
		return uid;
	}

	public abstract String uidName();
	
	public abstract String userProfileText();

	public abstract String loginText();
	
	public abstract String logoutText();
	
	public abstract String descriptiveImage();
	
	public abstract String shareText();
	
	public abstract void share(HashMap<String, Object> shareItem);
	
	public abstract void login();
	
	public void loginFinished()
	{
		isLogged = true;
	    // The userData a subclass has filled in is passed to the manager, which merges it into the
	    // saved data.
	    GlobalSettings.userManager.loginDoneWithUserData(userData);
	}
	
	public void loginFailedWithError(String error)
	{
		isLogged = false;
		uid="0";
	    GlobalSettings.userManager.loginFailedWithError(error);
	}

	public abstract void logout();
	
	public void logoutFinished()
	{
		isLogged = false;
		uid = "0";
	}
}
