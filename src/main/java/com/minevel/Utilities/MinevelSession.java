/*
 * Tracks one session's start time and the pages visited, in order, and posts them as an analytics
 * request. doOnResume resets both, addPages appends a page, and doxActionOnExit sends the device,
 * OS, a JSON page list, the page count, and start and end times formatted dd-MM-yyyy HH:mm:ss,
 * with the end time taken at posting.
 */
package com.minevel.Utilities;

import android.os.Build;

import com.minevel.Main.GlobalSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

public class MinevelSession {
	Date sessionStart 						= new Date();
	ArrayList<String> pages 			= new ArrayList<String>();
	

	public String getSessionStart() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		return sdf.format(sessionStart);
	}
	public String getSessionEnd() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		return sdf.format(new Date());
	}
	
	public String getJSONPages() {
		JSONArray mJSONArray = new JSONArray(pages);
		UtilitiesClass.DebugLog("mJSONArray: "+mJSONArray.toString());
		return mJSONArray.toString();
	}
	
	public int getNumberPages() {
		return pages.size();
	}
	
	/**
	 * An exit report then covers only what happened since this resume.
	 */
	public void doOnResume(){
		sessionStart =null;
		sessionStart =new Date();
		pages.clear();
		
	}
	
	public void doxActionOnExit(){
		
		HashMap<String, Object> xAction = new HashMap<String, Object>();
		xAction.put("act", "analytics");
		xAction.put("device", Build.MANUFACTURER + " "	+ Build.MODEL);
		xAction.put("os", Build.VERSION.RELEASE);
		xAction.put("pages", getJSONPages());
		xAction.put("page_count", getNumberPages());
		xAction.put("session_start", getSessionStart());
		xAction.put("session_end", getSessionEnd());
		GlobalSettings.xActionManager.postXActionWithData(xAction, GlobalSettings.currentView, false);
		
	}
	
	public void addPages(String pageName){
		pages.add(pageName);
	}
	
}
