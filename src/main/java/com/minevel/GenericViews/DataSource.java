package com.minevel.GenericViews;

import android.app.Activity;
import android.location.Criteria;
import android.os.AsyncTask;
import android.os.Build;

import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.DataSourceDelegate;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Utilities.XMLGetter;
import com.minevel.Utilities.xActionManager;
import com.minevel.Views.HudManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSource {
	/**
	 * resource is a full http URL, an asset path, or a path joined to a server URL; forceRefresh
	 * and sendLocation both bypass the cache, and accuracy is passed to the GPS lookup.
	 */
	public static class DataRequest {
		public Object	delegate;
		public String	resource;
		public HashMap<String, Object>	data = null;
		public boolean showHud = true;
		public boolean forceRefresh = false;
		public boolean sendLocation = false;
		public int accuracy = Criteria.ACCURACY_COARSE;
		
	}
	
	DataRequest currentRequest = null;
	boolean		needsUnzip = false;
	boolean testMode = GlobalSettings.testMode;
	/**
	 * An Activity is needed here for the HUD, for the asset check and for the location task's
	 * cast.
	 */
	Object currentView;
	/**
	 * Set by the location task and cleared once processRequest merges it into the request data.
	 */
	UtilitiesClass.Coordinates foundLocation = null;
	GetLocation getLocationAsync = null;
	boolean connectionStarted = false;
	
	private DataSourceDelegate delegate;

	public DataSource()
	{
	}
	
	public DataSource(Object theDelegate, DataRequest theRequest)
	{
		// A request arriving while a connection is marked as started is handed to an
		// xActionManager delegate to queue instead of being run.
		if (connectionStarted)
		{
			if (theDelegate instanceof xActionManager)
				((xActionManager) theDelegate).requestMustBeQueued(theRequest);
			return;
		}
		
		connectionStarted = true;
		
		currentRequest = theRequest;
		delegate = (DataSourceDelegate) theDelegate;
		
		UtilitiesClass.DebugLog("GlobalSettings.currentView: " +  GlobalSettings.currentView);
		UtilitiesClass.DebugLog("delegate: " + theDelegate);
		
		// The global current view wins over the delegate; controllers are then unwrapped to their
		// hosting activity so the Activity checks below can pass.
		if (GlobalSettings.currentView == null)
			currentView = theDelegate;
		else
			currentView = GlobalSettings.currentView;
		
		if (currentView instanceof GenericViewController)
			currentView = ((GenericViewController) currentView).grabParent();
		
		else if (currentView instanceof NavigatorController)
			currentView = ((NavigatorController) currentView).parentActivity;
		
		// Any HUD already on screen is hidden first, so only one shows at a time.
		if (theRequest.showHud && currentView instanceof Activity)
		{
			if (HudManager.isDisplayed())
				HudManager.hideHud();
			HudManager.showHud((Activity) currentView);
		}

		GetData();
	}
	
	public void GetData(){
		// With location on, processRequest runs later from the task's onPostExecute on the main
		// thread instead of here.
		if (currentRequest.sendLocation)
		{
			getLocationAsync = new GetLocation();
			getLocationAsync.execute((Activity) currentView);
		}
		
		else
		processRequest();
	}
	
	private class GetLocation extends  AsyncTask<Activity, Void, UtilitiesClass.Coordinates>{

		@Override
		protected UtilitiesClass.Coordinates doInBackground(Activity... params) {
			return UtilitiesClass.getGPS(params[0], currentRequest.accuracy);
		}

		@Override
		protected void onPostExecute(UtilitiesClass.Coordinates result) {
			foundLocation = result;
			UtilitiesClass.DebugLog("Location found: " + result.getLatitude() + " " + result.getLongitude());
			
			processRequest();
		}
	}
	
	public void processRequest() {
		// The request's data is copied into a new map before "lat" and "long" are added as
		// strings, so the caller's original map object is not changed; e.g. {q:"x"} becomes
		// {q:"x", lat:"…", long:"…"}.
		if (foundLocation != null)
		{
			HashMap<String, Object> newData = new HashMap<String, Object>();
			if (currentRequest.data != null)
				newData.putAll(currentRequest.data);
			newData.put("lat", ""+foundLocation.getLatitude());
			newData.put("long", ""+foundLocation.getLongitude());
			currentRequest.data = newData;
			foundLocation = null;
		}
		
		needsUnzip = false;
		
		if (currentRequest.resource.endsWith(".gz"))
			needsUnzip = true;
		
		String xmlData = null;
		
			xmlData = GlobalSettings.myDbHelper.hasCacheFor(currentRequest.resource, currentRequest.data);
		
		// The cached text is used only when none of these hold; test mode, forced refresh, a
		// location request or a cache miss all fetch again.
		if (testMode || currentRequest.forceRefresh || currentRequest.sendLocation || xmlData == null) {
			// checking if resource is a full URL
			if (currentRequest.resource.startsWith("http"))
			{
				UtilitiesClass.DebugLog("Full URL request, processing from web: " + currentRequest.resource);
				
				// A non-null parameter list means a POST with (url, params); otherwise the task
				// gets (activity, url), and doInBackground tells the two apart by argument types.
				ArrayList<Object> POSTparams = postBuilder(currentRequest);

				if (POSTparams != null)
					new processUrl().execute(currentRequest.resource, POSTparams);
				else {
					new processUrl().execute(currentView, currentRequest.resource);
					currentView = null;
				}
			}
			
			else if (fileExistsinAssets(currentRequest.resource))
			{
				String asset = currentRequest.resource;
				UtilitiesClass.DebugLog("Loading local file from " + asset);
				new processUrl().execute(currentView, asset);
				currentView = null;
			}
			
			else
			{
				UtilitiesClass.DebugLog("Processing from web, using dispatch URL");
				StringBuilder urlRequest = new StringBuilder();
				
				// This reduces to (testMode or a "dyn:" resource) while not in IML mode; e.g.
				// "dyn:menu.xml" becomes
				// xUrl?type=xaction&act=getfile&path=menu.xml&appid=<appId>, and every other case
				// appends the resource to dispatchUrl.
				if (((testMode && !GlobalSettings.isIML) || currentRequest.resource.contains("dyn:")) && !GlobalSettings.isIML)
					urlRequest.append(GlobalSettings.xUrl + "?type=xaction&act=getfile&path=" + currentRequest.resource.replace("dyn:", "") + "&appid=" + GlobalSettings.appId);
				else
				urlRequest.append(GlobalSettings.dispatchUrl + currentRequest.resource);
				
				ArrayList<Object> POSTparams = postBuilder(currentRequest);
				UtilitiesClass.DebugLog("Dispatch URL: " + urlRequest.toString());
				
				if (POSTparams != null) {
					new processUrl().execute(urlRequest.toString(), POSTparams);
				} else {
					new processUrl().execute(currentView, urlRequest.toString());
					currentView = null;
				}
			}
		} 
		
		else {
			UtilitiesClass.DebugLog("Cache hit, loading data locally");
			// useCache true keeps connectionDidFinishLoading from writing the same text back to
			// the cache.
			connectionDidFinishLoading(xmlData, true);
		}
	}
	
	/**
	 * Existence is tested by opening the asset; any IOException counts as absent.
	 */
	public boolean fileExistsinAssets(String filename)
	{
		boolean exists = true; 
		
		try{
			InputStream istr = ((Activity) currentView).getAssets().open(filename);
			istr.close();
		}catch(IOException ioe){
			exists = false;
		}
		
		return exists;
	}

	
	private class processUrl extends AsyncTask<Object, Void, byte[]> {
		
		XMLGetter xmlGetter = new XMLGetter();		
		
		@SuppressWarnings("unchecked")
		@Override
		protected byte[] doInBackground(Object... params) {
			// Any other argument mix returns null, which onPostExecute handles as a failed load.
			if (params[0] instanceof String && params[1] instanceof ArrayList<?>)
				return xmlGetter.executePost((String) params[0], (ArrayList<Object>) params[1]);
			else
				if (params[0] instanceof Activity && params[1] instanceof String) 
				{
					return xmlGetter.FileGrab((Activity) params[0], (String) params[1]);
				}
			return null;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			xmlGetter.cleanup();
			xmlGetter = null;
			
			if (result != null) {
				// The bytes are decoded with the platform's default charset.
				connectionDidFinishLoading(new String(result), false);
			} else {
				
				// A failed fetch first tries the cache before reporting an error.
				if (currentRequest != null && currentRequest.resource != null)
				{
					String xmlData = GlobalSettings.myDbHelper.getFromCache(currentRequest.resource, currentRequest.data);
					
					if (xmlData != null) {
						connectionDidFinishLoading(xmlData, true);
						return;
					}
					
				}
				
				DataSource.this.didFailWithError();				
			}
		}
	}
	
	/**
	 * Clears the connection flag, caches only freshly fetched text, passes it to the delegate,
	 * then hides the HUD if one was shown.
	 */
	public void connectionDidFinishLoading(String xmlData, boolean useCache)
	{
		UtilitiesClass.DebugLog("Finished loading, data received: " +  xmlData);
		
		connectionStarted = false;
		
		if (!useCache)
		{
			UtilitiesClass.DebugLog("Added data to cache");
			GlobalSettings.myDbHelper.updateCache(currentRequest.resource, currentRequest.data, xmlData);
		}
		
		delegate.dataLoaded(xmlData);

		if (currentRequest.showHud) {
			HudManager.hideHud();
		}
	}
	
	/**
	 * Serves cached text if any exists, otherwise calls failed; the request is dropped at the end.
	 */
	public void didFailWithError()
	{
		connectionStarted = false;
		
        String xmlData = GlobalSettings.myDbHelper.hasCacheFor(currentRequest.resource, currentRequest.data);
        
        if (currentRequest != null && currentRequest.resource != null && xmlData != null)
        {
        	UtilitiesClass.DebugLog("Connection error. Loading from cache.");
        	delegate.dataLoaded(xmlData);
        }
        else
        {
        	UtilitiesClass.DebugLog("Connection error.");
        	delegate.failed();
        }
		
		if (currentRequest.showHud)
			HudManager.hideHud();

		currentRequest = null;
	}
	
    /**
     * Returns the multipart body as a list of byte chunks: an opening boundary, then for each
     * String value a form-data header, the value and a boundary, and for each byte[] value a jpg
     * file part; values of other types are left out. Returns null when there is nothing to send or
     * building throws.
     */
    public static ArrayList<Object> postBuilder(DataRequest theRequest)
    {
    	ArrayList<Object> POSTparams = new ArrayList<Object>();
    	HashMap<String, Object>	attachedData = null;
		
		if (theRequest.data != null)
		{
			attachedData = new HashMap<String, Object>();
			attachedData.putAll(theRequest.data);	
		}

		// In IML mode the standard fields are sent even when the request has no data.
		if (attachedData != null || GlobalSettings.isIML)
		{
			try 
			{  
				if (attachedData == null)
					attachedData = new HashMap<String, Object>();
				
				POSTparams.add((new String("--" + GlobalSettings.boundary + "\r\n")).getBytes("UTF-8"));
				
				// These fields are put after the copy, so they overwrite caller keys of the same
				// names.
				attachedData.put("appId", GlobalSettings.appId);
				
				if (GlobalSettings.userManager != null && GlobalSettings.userManager.userData != null)
				{
					try {
						JSONObject udata = new JSONObject();
						// User data is turned into a JSON string so the loop below sends it as a
						// text part; a JSONException leaves "udata" out.
						for (Map.Entry<String, Object> e : GlobalSettings.userManager.userData.entrySet()) {
							udata.put(e.getKey(), e.getValue());
						}
						attachedData.put("udata",udata.toString());
					} catch (JSONException e) {}
				}
				
				// testmode
				if (GlobalSettings.testMode) {
					attachedData.put("testmode", "1");
				}
				
				// version
				attachedData.put("ver", GlobalSettings.appVersion);
				
				// udid
				attachedData.put("udid", GlobalSettings.audid);
				
				// timestamp (EPOCH)
				java.util.Date date= new java.util.Date();
				long epoch = date.getTime() / 1000;
				attachedData.put("timestamp", (new Long(epoch)).toString());
				
				// timezone
				attachedData.put("timezone", getTimezone());
				
				attachedData.put("platform", GlobalSettings.deviceIsTablet == false ?  "3" : "4");
				
				// locale
				attachedData.put("locale", GlobalSettings.locale);
				
				// device
				attachedData.put("device", Build.MANUFACTURER + " " + Build.MODEL);
				
				// os version
				attachedData.put("os", Build.VERSION.RELEASE);
				
				// HashMap iteration gives no fixed order, so part order can vary between calls.
				for (Iterator<String> e = attachedData.keySet().iterator(); e.hasNext(); )
				{
					String key = e.next();
					
					if (attachedData.get(key) instanceof String) 
					{
						String value = (String) attachedData.get(key);
						
						POSTparams.add(("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n").getBytes("UTF-8"));
						POSTparams.add(value.getBytes("UTF-8"));
						POSTparams.add((new String("\r\n--" + GlobalSettings.boundary + "\r\n")).getBytes("UTF-8"));
						
						UtilitiesClass.DebugLog("Appended POST data: key = " + key);
					}
					
					else if (attachedData.get(key) instanceof byte[])
					{
						POSTparams.add((new String("\r\n--" + GlobalSettings.boundary + "\r\n")).getBytes("UTF-8"));
						POSTparams.add(("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + key + ".jpg\"" + "\r\n").getBytes("UTF-8"));
						POSTparams.add(("Content-Transfer-Encoding: image/jpg\r\n\r\n").getBytes("UTF-8"));
						POSTparams.add((byte[]) attachedData.get(key));
						POSTparams.add((new String("\r\n--" + GlobalSettings.boundary + "\r\n")).getBytes("UTF-8"));
						
						UtilitiesClass.DebugLog("Appended POST image of size " + ((byte[]) attachedData.get(key)).length);
					}
				}
				// the last part's boundary closes the body
				POSTparams.set(POSTparams.size() - 1, (new String("\r\n--" + GlobalSettings.boundary + "--\r\n")).getBytes("UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
        }
    	  
    	// An empty list means no body was built; null steers processRequest to the non-POST path.
    	if (POSTparams.size() == 0)
    		POSTparams = null;
		
		return POSTparams; 
    }


    /**
     * Whole hours only, truncated toward zero: UTC+5:30 gives 19800000/3600000 = 5 and returns
     * "+5", UTC-3:30 gives "-3", and UTC gives "0".
     */
    public static String getTimezone() {
		TimeZone tz = TimeZone.getDefault();
		Date now = new Date();
		int offsetFromUtc = tz.getOffset(now.getTime()) / 3600000;
		if (offsetFromUtc > 0)
			return new String("+" + offsetFromUtc);
		else
			return new String("" + offsetFromUtc);
	}
}
