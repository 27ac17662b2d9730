/*
 * Shows one page of content in an Android WebView, either by loading a URL or by building an HTML
 * document from the current element's fields, and links page scripts back to the controller.
 * initializeChild creates and wires the view, configureChild reads settings and fills the element
 * list, and setupView loads the page from elements.get(0). Links in the page that start with the
 * action prefix become ActionManager actions aimed at this controller, and those actions reach the
 * public methods here (font size, history, info, form data, data requests, favourites, sharing).
 * Results go back to the page as custom DOM events built in injected "javascript:" URLs, and
 * swipes replace the WebView with the neighbouring page.
 */
package com.minevel.GenericViews;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.UserManager.SocialShareDialog;
import com.minevel.UserManager.UserManagerAdapter;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.ImageUtilities;
import com.minevel.Utilities.ObjectSerializer;
import com.minevel.Utilities.UtilitiesClass;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WebViewController extends GenericViewController implements SimpleGestureFilter.SimpleGestureListener 
{
    
	/**
	 * Body font size in pixels. It starts from "ifs" (14) and moves in steps of 2 between "minfs"
	 * (8) and "maxfs" (20), all set in configureChild.
	 */
	int fontSize;
	int maxFontSize;
	int minFontSize;
	
	/**
	 * webView is the view on screen. oldWebView holds the outgoing view only while onSwipe brings
	 * in a new one.
	 */
	WebView webView = null;
	WebView oldWebView = null;
	boolean hereOnce = false;
	
    /**
     * Created only when "sw" is "yes", with this controller as its listener, so onSwipe gets
     * called only in that case.
     */
    public SimpleGestureFilter detector = null;

    boolean progressVisible = true;
	
	/**
	 * Set by getdata_ so the next dataLoaded result goes to the page as an event instead of to the
	 * superclass.
	 */
	boolean requestMade = false;
	/**
	 * Taken from config key "bi" on the first initializeChild. The key is then removed, so later
	 * calls from onSwipe keep this value.
	 */
	String backgroundImage = null;
	/**
	 * Page scroll height as reported by the page-finish script through WebViewContentHeight. It
	 * stays 0 until the first report.
	 */
	int webViewContentHeight = 0;

	public WebViewController(MainActivity parentActivity) 
	{
		super(parentActivity);
	}	

	public WebViewController(MainActivity parentActivity, Intent intent) 
	{
		super(parentActivity, intent);
	}
	
	/**
	 * Gives the height the page script last reported, so a widget host can size this view to fit
	 * its content.
	 */
	@Override
	public int contentHeight()
	{
		return webViewContentHeight;
	}
	
	/**
	 * Builds a new WebView, stores it in the webView field, and attaches the chrome client, page
	 * client and touch handler. onSwipe calls this again to make a fresh view, so it sets webView
	 * every time it runs.
	 */
	@Override
	public View initializeChild() 
	{
		webView = new WebView(parentActivity);
		
		if(configs.get("bi") != null)
		{
			backgroundImage = getString(configs, "bi");
			configs.remove("bi");
		}
		
	    // Swipe paging is opt-in. With any other "sw" value, detector stays null.
	    if(getVarValueString(configs, configs, "sw", "no").equals("yes"))
	    {
	    	detector = new SimpleGestureFilter(parentActivity, this);
	    }
	    
		// In test mode the application cache is turned off so edited pages are fetched again
		// instead of served from cache.
		if(GlobalSettings.testMode)
			webView.getSettings().setAppCacheEnabled(false);
		
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setLoadWithOverviewMode(true);
	    webView.getSettings().setUseWideViewPort(true);
	    webView.getSettings().setDomStorageEnabled(true);
	    // Plugins run right away only when "flash" is "yes". Otherwise they load on demand.
	    if(getVarValueString(configs, configs, "flash", "no").equals("yes"))
	    {
	    	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
	    }
	    else
	    	webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
	    
	    webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	    webView.setScrollbarFadingEnabled(true);
	    webView.setHorizontalScrollBarEnabled(true);
	    webView.setVerticalScrollBarEnabled(true);
	    
	    //set interface
	    webView.addJavascriptInterface(new Orientation(), "orientation");
	    // The page reaches these objects as window.orientation and window.contentheight. The
	    // script run in onPageFinished calls contentheight.getContentHeight.
	    webView.addJavascriptInterface(new WebViewContentHeight(), "contentheight");
	    
	    webView.setWebChromeClient(new WebChromeClient() 
	    {
	        // Sends JavaScript alert() text to the controller's alert_ and confirms the result at
	        // once, so the page script goes on without a native dialog.
	        @Override
	        public boolean onJsAlert(WebView view, String url, String message, JsResult result) 
	        {
	        	
	        	ArrayList<String> alert = new ArrayList<String>();
	        	alert.add(message);
	        	alert_(alert);
	        	
	            result.confirm();
	            return true;
	        }
	        
		    // With "rtitle" set to "yes", each non-empty page title is written into configs
		    // "title" and onto the navigation bar.
		    @Override
		    public void onReceivedTitle (WebView view, String sTitle) 
		    {    
		    	super.onReceivedTitle(view, sTitle);
		    	if(getVarValueString(configs, configs, "rtitle", "no").equals("yes") && sTitle != null && sTitle.length() > 0)
		    	{
			    	configs.put("title", webView.getTitle());
			    	setNavigationBarTitle(webView.getTitle());
		    	}
		    }	        
	    });
	    
	    
	    webView.setWebViewClient(new WebViewClient() 
	    {	    	
	        // Every URL is handled here, and true is always returned. Action links run as actions,
	        // and all other URLs load in this same view instead of leaving the app.
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) 
	        {
	        	if(url.startsWith("minevel-act"))
	        	{
	        		// Action links are dropped unless the page that contains them passes
	        		// ownContent, checked against the first element's "url".
	        		if(!ownContent(view.getUrl(), getVarValueString(elements.get(0), elements.get(0), "url", "")))
	        			return true;
	        		ActionManager.Action act = new ActionManager.Action();
	        		
		            // The host gives the action name with dots turned into underscores, and the
		            // query gives the parameters with %20 turned into spaces. Example: host "a.b"
		            // with query "x%20y" gives action "a_b_" and params "x y". The trailing
		            // underscore is added only when there is a query, which matches
		            // argument-taking methods here such as getform_.
		            Uri myUri = Uri.parse(url);
		            if(myUri.getHost() != null)
		            	act.action = myUri.getHost().replace(".", "_");
		            if(myUri.getQuery() != null)
		            {
		            	act.params = myUri.getQuery().replace("%20", " ");
		            	if(!act.action.endsWith("_"))
		            		act.action += "_";
		            }
		            // The action is aimed at this controller. A URL fragment, when present, is
		            // passed as targetAvi.
		            act.target = WebViewController.this;
		            if(myUri.getFragment() != null)
		            {
		            	act.targetAvi = myUri.getFragment();
		            }
		            ActionManager newAction = new ActionManager();
		            newAction.performAction(act);
	            }
	        	else
	        		view.loadUrl(url);
	            return true;
	        }
	        
	        @Override
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
	        {
	            Toast.makeText(parentActivity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
	        }
	        
	        // Runs each time a page finishes loading, after back and forward navigation too. It
	        // keeps the toolbar state and the page layout in step with the new page.
	        @Override
	        public void onPageFinished(WebView view, String url) 
	        {
	        	super.onPageFinished(view, url);
	        	
	        	progressVisible = false;
	        	
	        	// Removes the progress overlay that configureChild added as a child of the
	        	// WebView.
	        	webView.removeAllViews();
	        	
	        	// The "b" and "f" buttons, which match the b and f methods, are disabled whenever
	        	// history gives no page in that direction.
	        	if(!view.canGoBack())
	        		addDisable("b");
	        	else
	        		removeDisable("b");
	        	if(!view.canGoForward())
	        		addDisable("f");
	        	else
	        		removeDisable("f");
	        	
	        	// Zoom is switched on only for URL mode. Pages built by setupView fix their own
	        	// viewport.
	        	if(getVarValueString(configs, configs, "show", "url").equals("url"))
	        	{
			        webView.getSettings().setSupportZoom(true);
			        webView.getSettings().setBuiltInZoomControls(true);
			        
					// setDisplayZoomControls exists from API 11, so older devices hide the zoom
					// controls widget instead.
					if (android.os.Build.VERSION.SDK_INT > 10)
						webView.getSettings().setDisplayZoomControls(false);
					else 
					{
						webView.getZoomControls().setEnabled(false);
						webView.getZoomControls().setVisibility(View.GONE);
					}        	
	        	}
	        	
	        	// Forces every embed and object element to 280 pixels wide so plugin content fits
	        	// the 320-wide viewport used elsewhere.
	        	webView.loadUrl("javascript:var embeds=document.getElementsByTagName('embed'); for(i=0;i<embeds.length;i++) embeds[i].width=280;");
	        	webView.loadUrl("javascript:var embeds=document.getElementsByTagName('object'); for(i=0;i<embeds.length;i++) embeds[i].width=280;");
	        	// Reports the document's scrollHeight back through the contentheight interface,
	        	// which updates webViewContentHeight.
	        	webView.loadUrl("javascript:window.contentheight.getContentHeight(document.getElementsByTagName('html')[0].scrollHeight);");
	        }
	    });
	    
	    webView.requestFocus(View.FOCUS_DOWN);
	    // Asks for focus on touch down and up so form fields inside the page can take keyboard
	    // input.
	    webView.setOnTouchListener(new View.OnTouchListener() {

	        @Override
	        public boolean onTouch(View v, MotionEvent event) 
	        {
	            switch (event.getAction()) 
	            {
		            case MotionEvent.ACTION_DOWN:
		            case MotionEvent.ACTION_UP:
	            		if(!v.hasFocus()) 
		                {
		                    v.requestFocus();
		                }
	                break;
	            }
	            // Returning false leaves the touch to the WebView, so scrolling and link taps
	            // still work.
	            return false;
	        }
	    });
	    
	    return webView;
	}

	/**
	 * Builds and returns a separate WebView with the same settings and callbacks as
	 * initializeChild. It also sets the vertical fading edge from "bnc". It does not set the
	 * webView field, read "bi" or "sw", or create a gesture detector.
	 */
	public WebView newWebView()
	{
		// This local final variable hides the webView field, so every callback below acts on the
		// view returned here.
		final WebView webView = new WebView(parentActivity);
		if(GlobalSettings.testMode)
			webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
	    if(getVarValueString(configs, configs, "flash", "no").equals("yes"))
	    {
	    	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
	    }
	    else
	    	webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);

	    webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	    webView.setScrollbarFadingEnabled(true);
	    webView.setHorizontalScrollBarEnabled(true);
	    webView.setVerticalScrollBarEnabled(true);
	    
	    webView.addJavascriptInterface(new Orientation(), "orientation");
	    webView.addJavascriptInterface(new WebViewContentHeight(), "contentheight");

	    // The vertical fading edge is on unless "bnc" is "no", which is also the value used when
	    // the key is absent.
	    if(getVarValueString(configs, configs, "bnc", "no").equals("no"))
	    	webView.setVerticalFadingEdgeEnabled(false);
	    else
	    	webView.setVerticalFadingEdgeEnabled(true);

	    webView.setWebChromeClient(new WebChromeClient() 
	    {

		    @Override
		    public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) 
		    {
	        	
	        	ArrayList<String> alert = new ArrayList<String>();
	        	alert.add(message);
	        	alert_(alert);
	        	
	            result.confirm();
	            return true;                
		    }
		    
		    @Override
		    public void onReceivedTitle (WebView view, String sTitle) 
		    {    
		    	super.onReceivedTitle(view, sTitle);
		    	if(getVarValueString(configs, configs, "rtitle", "no").equals("yes") && sTitle != null && sTitle.length() > 0)
		    	{
			    	configs.put("title", webView.getTitle());
			    	setNavigationBarTitle(webView.getTitle());
		    	}
		    }	        
	          
	    });
	    
	    
	    webView.setWebViewClient(new WebViewClient() 
	    {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) 
	        {
	        	// Uses the same action-link handling as in initializeChild: an ownContent check,
	        	// then host, query and fragment mapped onto an ActionManager.Action aimed at this
	        	// controller.
	        	if(url.startsWith("minevel-act"))
	        	{
	        		if(!ownContent(view.getUrl(), getVarValueString(elements.get(0), elements.get(0), "url", "")))
	        			return true;
	        		ActionManager.Action act = new ActionManager.Action();
	        		
		            Uri myUri = Uri.parse(url);
		            if(myUri.getHost() != null)
		            	act.action = myUri.getHost().replace(".", "_");
		            if(myUri.getQuery() != null)
		            {
		            	act.params = myUri.getQuery().replace("%20", " ");
		            	if(!act.action.endsWith("_"))
		            		act.action += "_";
		            }
		            act.target = WebViewController.this;
		            if(myUri.getFragment() != null)
		            {
		            	act.targetAvi = myUri.getFragment();
		            }
		            ActionManager newAction = new ActionManager();
		            newAction.performAction(act);
	            }
	        	else
	        		view.loadUrl(url);
	            return true;
	        }
	        
	        @Override
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
	        {
	            Toast.makeText(parentActivity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
	        }
	        
	        @Override
	        public void onPageFinished(WebView view, String url) 
	        {
	        	super.onPageFinished(view, url);
	        	
	        	progressVisible = false;
	        	
	        	// Clears children of the returned view, not of the webView field.
	        	webView.removeAllViews();
	        	
	        	if(!view.canGoBack())
	        		addDisable("b");
	        	else
	        		removeDisable("b");
	        	if(!view.canGoForward())
	        		addDisable("f");
	        	else
	        		removeDisable("f");
	        	if(getVarValueString(configs, configs, "show", "url").equals("url"))
	        	{
				    webView.getSettings().setSupportZoom(true);
					webView.getSettings().setBuiltInZoomControls(true);
						
					if (android.os.Build.VERSION.SDK_INT > 10)
					{
						webView.getSettings().setDisplayZoomControls(false);
					} 
					else 
					{
						webView.getZoomControls().setEnabled(false);
						webView.getZoomControls().setVisibility(View.GONE);
					}
	        	}

				webView.loadUrl("javascript:var embeds=document.getElementsByTagName('embed'); for(i=0;i<embeds.length;i++) embeds[i].width=280;");
				webView.loadUrl("javascript:var embeds=document.getElementsByTagName('object'); for(i=0;i<embeds.length;i++) embeds[i].width=280;");
				webView.loadUrl("javascript:window.contentheight.getContentHeight(document.getElementsByTagName('html')[0].scrollHeight);");
	        }
	    });

	    webView.requestFocus(View.FOCUS_DOWN);
	    webView.setOnTouchListener(new View.OnTouchListener() 
	    {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) 
	        {
	            switch (event.getAction()) 
	            {
		            case MotionEvent.ACTION_DOWN:
		            case MotionEvent.ACTION_UP:
	            		if(!v.hasFocus()) 
		                {
	                    v.requestFocus();
		                }
	                break;
	            }
	            return false;
	        }
	    });
	    return webView;
	}
	
	/**
	 * Runs after initializeChild. It adds the loading indicator, reads the font limits, makes sure
	 * elements has a first entry, and then loads the page through setupView.
	 */
	@Override
	public void configureChild() 
	{
		// Only URL mode gets a spinner: a dark grey rounded box of 25 ratio units, placed top
		// right with 10-pixel margins, holding a 20-unit progress bar.
		if(getVarValueString(configs, configs, "show", "url").equals("url"))
		{
			RelativeLayout progressArea = new RelativeLayout(parentActivity);
			RelativeLayout.LayoutParams lpa = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			progressArea.setLayoutParams(lpa);
			
			RelativeLayout progressBackground = new RelativeLayout(parentActivity);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					getIntegerRatio(25), getIntegerRatio(25));
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.setMargins(0, 10, 10, 0);
			progressBackground.setLayoutParams(lp);
			
			GradientDrawable bg = new GradientDrawable();
		    bg.setColor(Color.DKGRAY);
		    bg.setCornerRadii(new float[] { 10,10, 10,10, 10,10, 10,10 });
			progressBackground.setBackgroundDrawable(bg);
			
			ProgressBar progressBar = new ProgressBar(parentActivity);
			// The filter multiplies by dark grey and then adds white, and each channel is capped
			// at 255, so the spinner drawable comes out white on the grey box.
			LightingColorFilter lcf = new LightingColorFilter( Color.DKGRAY , Color.WHITE);
			Drawable d = getResources().getDrawable(R.drawable.my_progress_indeterminate);
			d.setColorFilter(lcf);
			progressBar.setIndeterminateDrawable(d);
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					getIntegerRatio(20), getIntegerRatio(20));
			lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBar.setLayoutParams(lp1);
			progressBackground.addView(progressBar);
			progressArea.addView(progressBackground);
			webView.addView(progressArea);
		}
	    
	    fontSize = getVarValueInteger(configs, configs, "ifs", 14);
	    minFontSize = getVarValueInteger(configs, configs, "minfs", 8);
	    maxFontSize = getVarValueInteger(configs, configs, "maxfs", 20);
	    
	    // When no elements were given but a parent element exists, a copy of the parent becomes
	    // element 0. setupView writes "title" and "i" into that copy, and parentElement itself
	    // stays unchanged.
	    if(elements == null && parentElement != null)
	    {
	    	elements = new ArrayList<HashMap<String, Object>>();
	    	HashMap<String,Object> element = new HashMap<String, Object>();
	    	element.putAll(parentElement);
	    	elements.add(0, element);
	    }
	    else if(elements != null && elements.size() == 0 && parentElement != null)
	    {
	    	HashMap<String,Object> element = new HashMap<String, Object>();
	    	element.putAll(parentElement);
	    	elements.add(0, element);	    	
	    }
	    
	    setupView();
	}
	
	/**
	 * Loads the page for elements.get(0). It fills missing fields first, then loads either the
	 * element's URL or an HTML document built from its content.
	 */
	public void setupView()
	{
		HashMap<String, Object> element = elements.get(0);
		
		// A missing "title" is taken from "n", and a present "li" replaces "i". With "retitle" set
		// to "yes", the element title also becomes the configs title.
		if(getVarValueString(element, element, "title", "empty").equals("empty") && !getVarValueString(element, element, "n", "empty").equals("empty"))
			element.put("title", getString(element, "n"));		
		if(!getVarValueString(element, element, "li", "empty").equals("empty"))
			element.put("i", getString(element, "li"));
		if(getVarValueString(configs, configs, "retitle", "no").equals("yes") && !getVarValueString(element, element, "title", "empty").equals("empty"))
			configs.put("title", getString(element, "title"));
		if(getVarValueString(configs, configs, "show", "url").equals("url"))
		    {if(!getVarValueString(element, element, "url", "empty").equals("empty"))
		    	{
			    
			    String url = getVarValueString(element, element, "url", "");
			    // Values starting with "http" (which includes https) load as URLs. Anything else
			    // is treated as HTML markup and loaded against the asset folder.
			    if(url.startsWith("http"))
			    	webView.loadUrl(url);
			    else
			    	webView.loadDataWithBaseURL("file:///android_asset/", url, "text/html", "UTF-8", null);
		    	}
		    else
		    	{
		    		// URL mode with no "url" shows an alert instead of loading anything.
		    		ArrayList<String> sparams = new ArrayList<String>();
		    		sparams.add("No page to load!");
		    		alert_(sparams);
		    	}
		    }
		else
		{
			// Any mode other than "url" builds the whole document here from the element's content
			// plus optional title, image, scripts and styles.
			String content;
			
			if(!getVarValueString(element, element, "content", "empty").equals("empty"))
				content = getString(element, "content");
			else
				content = "";

			boolean removeFontSize = false;
			
			// If any button runs fp or fm, every "font-size" in the content becomes
			// "old-font-size". CSS ignores that unknown property, so the body size those methods
			// set is not overridden by inline sizes.
			if(buttons != null)
			{
				for(HashMap<String, Object> button : buttons)
				{
					if(getVarValueString(button, button, "a", "empty").equals("fp") || getVarValueString(button, button, "a", "empty").equals("fm"))
						removeFontSize = true;
				}
				if(removeFontSize)
					content = content.replaceAll("font-size", "old-font-size");
			}
			
			// The heading and the document title use the element title first and fall back to the
			// configs title.
			String atitle = getVarValueString(element, element, "title", "empty");
			if(atitle.equals("empty"))
				atitle = getVarValueString(configs, configs, "title", "");
			
			String ftitle;
			// Any "showt" value other than "no" adds the title as an h1 with class appc-title.
			if(!getVarValueString(configs, configs, "showt", "no").equals("no"))
				ftitle = "<h1 class='appc-title'>" + atitle + "</h1>";
			else
				ftitle = "";
			
			String image;
			if(!getVarValueString(element, element, "i", "empty").equals("empty"))
				image = getString(element, "i");
			else
				image = null;
			
			// The background image is loaded into memory so its width and height can be handed to
			// the stretching script.
			SoftReference<Bitmap> bi = null;			
			if(backgroundImage != null)
				bi = ImageUtilities.imageNamed(parentActivity, new ImageManager.ImageRequest(backgroundImage));
		
			boolean useJquery;
			if(getVarValueString(configs, configs, "jquery", "yes").equals("yes"))
				useJquery = true;
			else
				useJquery = false;
				
			String jquery;
			if(useJquery)
				jquery = "<script src='jquery-1.7.2.min.js'></script>";
			else
				jquery = "";
	
			String bgimg;
			// The background-stretch script needs jQuery, so it is added only when "jquery"
			// (default "yes") is on. The script is applied to the selector in "biid", which
			// defaults to body.
			if(backgroundImage != null && useJquery)
				bgimg = "<link rel='stylesheet' href='bgstretcher.css' />"
					  + "<script src='bgstretcher.js'></script>"
					  + "<script>$(document).ready(function(){$('" + getVarValueString(configs, configs, "biid", "body") + "').bgStretcher(" +
					  		"{" +
					  			"images: ['" + backgroundImage + "'], " +
					  			"imageWidth: " + bi.get().getWidth() + ", " +
					  			"imageHeight: " + bi.get().getHeight() + 
					  		"});" +
					  	"});" +
					  	"</script>";
			else
				bgimg = "";
	
			String cssbc;
			// An explicit "bc" colour wins. Otherwise "clear" set to "yes" makes the body fully
			// transparent.
			if(configs.get("bc") != null)
			{
				cssbc = "<style>body {background-color:" + getString(configs, "bc") + ";}</style>";
			}
			else if(getVarValueString(configs, configs, "clear", "no").equals("yes"))
				cssbc = "<style>body {background-color:rgba(0,0,0,0);}</style>";
			else
				cssbc = "";
	
			String scripts = jquery + bgimg + cssbc;
			
		    // The viewport is fixed at 320 pixels wide with user scaling off, and the body font
		    // size starts from fontSize so fp, fm and fa can change it later.
		    String html = "<html><head><title>" + atitle + "</title>" + scripts + "<meta name = \"viewport\" content = \"initial-scale = 1.0, user-scalable = no, width = 320\"/>" +
		    "<style type=\"text/css\">body {font-size: " + fontSize + "px;} ";
		    // Extra CSS from the "css" config is placed inside the same style block, after the
		    // body rule.
		    html += getVarValueString(configs, configs, "css", "");
		    html += "</style></head><body>" +
		    		"<div id='appc-header'></div>" +
		    		"<div id='appc-content'>" + ftitle;
		    
		    // The image block appears only when "showi" is "yes" and the element has an "i" value.
		    html += (getVarValueString(configs, configs, "showi", "no").equals("yes") && image != null) ? ("<div id='appc-image'>" + "<img src='" + image + "' /></div>") : "";
		    
		    html += content + "</div>" +
		    		"<div id='appc-footer'></div>" +
		    "</body></html>";
		
			// The asset base URL makes relative names such as the jQuery and background-stretch
			// files resolve to files packed in the app's assets.
			webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
		}	
	    // Making the WebView itself transparent, together with the transparent body CSS, lets the
	    // layout behind show through.
	    if(getVarValueString(configs, configs, "clear", "no").equals("yes"))
	    	webView.setBackgroundColor(Color.TRANSPARENT);

	}

	/**
	 * Raises the font by 2 pixels with no clamping. The limit shows only as a disabled "fp" button
	 * once fontSize reaches maxFontSize. Below the limit it re-enables "fm". Example: 18 goes to
	 * 20, and "fp" is disabled.
	 */
	public void fp(ArrayList<String> args)
	{
		fontSize = fontSize + 2;
		webView.loadUrl("javascript:document.getElementsByTagName('body')[0].style.fontSize = '" + fontSize + "px';");
		
        if(fontSize >= maxFontSize)
        	addDisable("fp");
        else
        	removeDisable("fm");
	}

	/**
	 * Lowers the font by 2 pixels. At or below minFontSize it disables "fm", otherwise it
	 * re-enables "fp". Example: 10 goes to 8, and "fm" is disabled.
	 */
	public void fm(ArrayList<String> args)
	{
		fontSize = fontSize - 2;
		webView.loadUrl("javascript:document.getElementsByTagName('body')[0].style.fontSize = '" + fontSize + "px';");
		
        if(fontSize <= minFontSize)
        	addDisable("fm");
        else
        	removeDisable("fp");
	}
	
	/**
	 * Steps the font size upward and wraps to the minimum once past the maximum. With the defaults
	 * 14, 8 and 20 the sequence is 16, 18, 20 (here "fp" is disabled because 22 would be over the
	 * limit), then 8 (wrapped, "fm" disabled, "fp" enabled), then 10 (equal to min + 2, "fm"
	 * enabled again).
	 */
	public void fa(ArrayList<String> args)
	{
		fontSize = fontSize + 2;
	    if(fontSize > maxFontSize)
	    {
	    	fontSize = minFontSize;
	    	addDisable("fm");
        	removeDisable("fp");
	    }
	    else
	    {
	    	if(fontSize + 2 > maxFontSize)
	    	{
	    		addDisable("fp");
	        	removeDisable("fm");
	    	}
	        else if(fontSize == minFontSize + 2)
		    {
	        	removeDisable("fm");
		    } 

	    }
	    
	    webView.loadUrl("javascript:document.getElementsByTagName('body')[0].style.fontSize = '" + fontSize + "px';");
	}
	
	public void r(ArrayList<String> args)
	{
		webView.reload();
	}

	/**
	 * Goes back only when history allows it. onPageFinished keeps the "b" button state in step
	 * with this.
	 */
	public void b(ArrayList<String> args)
	{
	    if(webView.canGoBack())
	    	webView.goBack();
	}
	
	public void f(ArrayList<String> args)
	{
	    if(webView.canGoForward())
	    	webView.goForward();	
	}
	
	/**
	 * Sends an "appc-info" event to the page with orientation, platform ("4" on a tablet,
	 * otherwise "3"), view width and height in pixels, and locale.
	 */
	public void getinfo(ArrayList<String> args)
	{
		webView.loadUrl("javascript:" + 
				"var evObj = document.createEvent('HTMLEvents'); " +
	            "evObj.initEvent( 'appc-info', true, true ); " +
	            "evObj.orientation='" + (GlobalSettings.currentOrientationIsLandscape ? "landscape" : "portrait") + "'; " +
	            "evObj.platform='" + (GlobalSettings.deviceIsTablet ? "4" : "3") + "'; " +
	            "evObj.width='" + webView.getWidth() + "'; " +
	            "evObj.height='" + webView.getHeight() + "'; " +
	            "evObj.locale='" + GlobalSettings.locale + "'; " +
			    "document.dispatchEvent(evObj);");
	}	

	/**
	 * Looks up stored form data by the name in args.get(0) and sends it to the page in an
	 * "appc-formdatareceived" event, together with the same device fields as getinfo.
	 */
	public void getform_(ArrayList<String> args)
	{
		HashMap<String,Object> data = UtilitiesClass.dataForForm(parentActivity, args.get(0));
		String js = "javascript:" + 
				"var evObj = document.createEvent('HTMLEvents'); " +
	            "evObj.initEvent( 'appc-formdatareceived', true, true ); " +
	            "evObj.orientation='" + (GlobalSettings.currentOrientationIsLandscape ? "landscape" : "portrait") + "'; " +
	            "evObj.platform='" + (GlobalSettings.deviceIsTablet ? "4" : "3") + "'; " +
	            "evObj.width='" + webView.getWidth() + "'; " +
	            "evObj.height='" + webView.getHeight() + "'; " +
	            "evObj.locale='" + GlobalSettings.locale + "';";
		
		// Each entry becomes an event property under its key as written. Values pass through
		// escapeJs so quotes and line breaks cannot end the string.
		for (Map.Entry<String, Object> entry : data.entrySet())
		{
			js += "evObj." + entry.getKey() + "='" + escapeJs(entry.getValue()) + "';";
		}
		
		js += "document.dispatchEvent(evObj);";
		
		webView.loadUrl(js);
	
	}	

	/**
	 * Starts a data request for the resource in args.get(0), with refresh forced and a loading
	 * indicator shown. Setting requestMade first routes the result to the page in dataLoaded.
	 */
	public void getdata_(ArrayList<String> args)
	{
		DataSource.DataRequest request = new DataSource.DataRequest();
		request.resource = args.get(0);
		request.forceRefresh = true;
		request.showHud = true;
		requestMade = true;
		
		new DataSource(this, request);		
	}

	// minevel-act links run only from a view's own content: the HTML it wrote, local assets, the app's server (durl) or the site of the page its XML names
	static boolean ownContent(String page, String namedUrl)
	{
		// A missing page URL, a blank page or an asset page counts as own content, which covers
		// documents loaded by setupView.
		if(page == null || page.equals("about:blank") || page.startsWith("file:///android_asset/"))
			return true;
		Uri uri = Uri.parse(page);
		// The origin is the scheme, "://", the authority and a trailing slash, so a URL on one
		// host cannot match another host whose name only starts the same way.
		String origin = uri.getScheme() + "://" + uri.getAuthority() + "/";
		// A slash is added to namedUrl so that a named URL with no path still starts with the
		// origin. A page URL without an authority is rejected.
		return uri.getAuthority() != null && ((GlobalSettings.dispatchUrl != null && GlobalSettings.dispatchUrl.startsWith(origin))
				|| (namedUrl + "/").startsWith(origin));
	}

	// Escapes a value so it can be placed inside a single-quoted JavaScript string
	private static String escapeJs(Object value)
	{
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
		
	/**
	 * Normal loads go to the superclass. After getdata_, the text is sent to the page as an
	 * "appc-datareceived" event instead.
	 */
	@Override
	public void dataLoaded(String data)
	{
		if(!requestMade)
			super.dataLoaded(data);
		else
		{
			// The whole response is escaped into a single-quoted string on evObj.data, together
			// with the same device fields as getinfo.
			webView.loadUrl("javascript:" +
					"var evObj = document.createEvent('HTMLEvents'); " +
		            "evObj.initEvent( 'appc-datareceived', true, true ); " +
		            "evObj.data='" + escapeJs(data) + "'; " +
		            "evObj.orientation='" + (GlobalSettings.currentOrientationIsLandscape ? "landscape" : "portrait") + "'; " +
		            "evObj.platform='" + (GlobalSettings.deviceIsTablet ? "4" : "3") + "'; " +
		            "evObj.width='" + webView.getWidth() + "'; " +
		            "evObj.height='" + webView.getHeight() + "'; " +
		            " evObj.locale='" + GlobalSettings.locale + "'; " +
				    "document.dispatchEvent(evObj);");
			// Cleared after one reply, so only the next result after each getdata_ call goes to
			// the page.
			requestMade = false;
		}
	}
	
	/**
	 * Exposed to page scripts as "orientation". It reports the app's current orientation flag as
	 * "landscape" or "portrait".
	 */
	public class Orientation 
	{
	    public String getOrientation() 
	    {
	        return GlobalSettings.currentOrientationIsLandscape ? "landscape" : "portrait";
	    }
	}
	
    /**
     * Exposed as "contentheight". The page-finish script calls it with the document's scrollHeight
     * as a string.
     */
    public class WebViewContentHeight
    {
    	@SuppressWarnings("unused")
	    public void getContentHeight(String value)
    	{
    		// A null value keeps the last height. Text that is not a whole number makes
    		// Integer.parseInt throw NumberFormatException.
    		if(value != null)
    			webViewContentHeight = Integer.parseInt(value);
    		// Tells the hosting widget, if there is one, to lay this controller out again for the
    		// new height.
    		if(widgetParent != null)
    			widgetParent.widgetSizeChanged(WebViewController.this);
		}
    }
    
	/**
	 * Swiping left shows the parent's next element and swiping right shows the previous one. A new
	 * WebView replaces the current one with slide animations, and nothing happens when the parent
	 * returns null for that index.
	 */
	@Override
    public void onSwipe(int direction) 
    {
    	HashMap<String, Object> newPage;
        
        switch (direction) 
        {
	        // next page
	        case SimpleGestureFilter.SWIPE_LEFT: 
		        newPage = parent.getElement(page + 1);
		        if(newPage != null)
		        {
		        	// Putting the new element at index 0 makes setupView, fav and share_ all use
		        	// it from now on.
		        	elements.add(0, newPage);
		        	childView.setBackgroundColor(Color.WHITE);
		        	// The current view is kept here so the slide-out animation can run on it while
		        	// a new view is built.
		        	oldWebView = webView;
	        		Animation slideOut = AnimationUtils.loadAnimation(parentActivity, R.anim.slide_out_left);
	        		slideOut.setAnimationListener(new Animation.AnimationListener()
	        		{
						@Override
						public void onAnimationEnd(Animation animation)
						{
							mainLayout.removeView(oldWebView);
						}
	
						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}
	
						@Override
						public void onAnimationStart(Animation animation)
						{
						}
	        		});
	        		oldWebView.startAnimation(slideOut);
	        		
	        		// initializeChild creates the new WebView and sets the webView field, so later
	        		// calls act on the incoming view. It is placed below the title bar and filled
	        		// by setupView before it is added.
	        		childView = initializeChild();
	    	    	childView.setBackgroundColor(Color.WHITE);
	    	    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	    	    			RelativeLayout.LayoutParams.FILL_PARENT,
	    	    			RelativeLayout.LayoutParams.FILL_PARENT);
	    	    	params.addRule(RelativeLayout.BELOW, R.id.myTitleBarLayout);
	    	    	childView.setLayoutParams(params);
	    	    	setupView();
		    		mainLayout.addView(this.childView);
		    		
		        	// The page index changes only after the new view is in place, and webView now
		        	// names that new view, so the slide-in plays on it.
		        	page++;
	        		webView.startAnimation(AnimationUtils.loadAnimation(parentActivity, R.anim.slide_in_right));
	        		oldWebView = null;
		        }
	            break;
	        // previous page
	        case SimpleGestureFilter.SWIPE_RIGHT: 	            
		        // Same steps as the next-page case, using page - 1 and the opposite animations.
		        newPage = parent.getElement(page - 1);
		        if(newPage != null)
		        {
		        	elements.add(0, newPage);
		        	childView.setBackgroundColor(Color.WHITE);
		        	oldWebView = webView;
	        		Animation slideOut = AnimationUtils.loadAnimation(parentActivity, R.anim.slide_out_right);
	        		slideOut.setAnimationListener(new Animation.AnimationListener()
	        		{
						@Override
						public void onAnimationEnd(Animation animation)
						{
							mainLayout.removeView(oldWebView);
						}
	
						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}
	
						@Override
						public void onAnimationStart(Animation animation)
						{
						}
	        		});
	        		oldWebView.startAnimation(slideOut);
	        		
	        		childView = initializeChild();
	    	    	childView.setBackgroundColor(Color.WHITE);
	    	    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	    	    			RelativeLayout.LayoutParams.FILL_PARENT,
	    	    			RelativeLayout.LayoutParams.FILL_PARENT);
	    	    	params.addRule(RelativeLayout.BELOW, R.id.myTitleBarLayout);
	    	    	childView.setLayoutParams(params);
	    	    	setupView();
		    		mainLayout.addView(this.childView);
		    		
		        	page--;
	        		webView.startAnimation(AnimationUtils.loadAnimation(parentActivity, R.anim.slide_in_left));
	        		oldWebView = null;
		        }
	            break;
	    }
    }	
	
	/**
	 * Adds the current element to the favourites list kept in shared preferences under
	 * "appc_favs", unless an entry with the same "itm" is already there. An alert reports the
	 * result, using "favat" or "favt" text when configured.
	 */
	@Override
	public void fav(ArrayList<String> args)
	{
		HashMap<String, Object> data = elements.get(0);

		String simg = getVarValueString(data, data, "i", "");

		String stitle = getVarValueString(data, configs, "title", "");
		
		// The favourite text is "d", or else the content with its HTML stripped, or else the title
		// when both are empty.
		String stext;
		if(data.get("d")!= null)
			stext = getString(data, "d");
		else if(data.get("content") != null)
			stext = Html.fromHtml(getString(data, "content")).toString();
		else
			stext = "";
		
		if(stext.length() == 0)
			stext = stitle;
				
		String sitem = getVarValueString(data, data, "itm", "");
		
		ArrayList<HashMap<String, Object>> favs;
		
		boolean alreadyFavd = false;
		try 
		{
			// With nothing stored yet, an empty serialized list is used as the default. If
			// deserializing throws IOException, the code starts over with an empty list.
			favs = (ArrayList<HashMap<String, Object>>)ObjectSerializer.deserialize(GlobalSettings.sharedPreferences.getString("appc_favs", ObjectSerializer.serialize(new ArrayList<HashMap<String, Object>>())));
		} 
		catch(IOException e)
		{
			favs = new ArrayList<HashMap<String, Object>>();
		}
		
		// Items are matched only by "itm". An element with no "itm" matches any stored favourite
		// that also has an empty one.
		for(HashMap<String, Object> fv : favs)
		{
			String favItem = getVarValueString(fv, fv, "itm", "");
			if(favItem.equals(sitem))
			{
				alreadyFavd = true;
				break;
			}
		}
		
		if(alreadyFavd)
		{
			ArrayList<String> alert = new ArrayList<String>();
			alert.add(getVarValueString(configs, configs, "favat", "Item already in your favorites list!"));
			alert_(alert);
		}
		else
		{
			// The stored entry keeps name, text, url, content and the fixed "a" and "pr" values so
			// it can be opened again later. "i" is stored only when present.
			HashMap<String, Object> newFav = new HashMap<String, Object>();
			newFav.put("n", stitle);
			newFav.put("d", stext);
			newFav.put("a", "p:a:");
			newFav.put("pr", paramXml + "::");
			newFav.put("itm", sitem);
			newFav.put("content", getVarValueString(data, data, "content", ""));
			newFav.put("url", getVarValueString(data, data, "url", ""));

			if(!simg.equals(""))
				newFav.put("i", simg);
			
			favs.add(newFav);
			
			try 
			{
				// If serializing throws, nothing is stored, but the confirmation alert below still
				// shows.
				GlobalSettings.sharedPreferences.edit().putString("appc_favs", ObjectSerializer.serialize(favs)).commit();
			} 
			catch (IOException e) {}
			
			ArrayList<String> alert = new ArrayList<String>();
			alert.add(getVarValueString(configs, configs, "favt", "Item added to favorites!"));
			alert_(alert);
		}
	}

    /**
     * Sharing with no service named opens the share dialog through share_(null).
     */
    public void share(ArrayList<String> args)
    {
    	share_(null);
    }
    
	/**
	 * Builds a share item (url, title, text, image, item id) from the current page and element. It
	 * passes the item to the share adapter named in args.get(0), or shows a share dialog when args
	 * is null.
	 */
	public void share_(ArrayList<String> args)
    {
		HashMap<String, Object> data = elements.get(0);
		
		String stitle = null;
		
		// A real web URL is kept when the element has a "url". A blank, missing or file page URL
		// is replaced by the element's "url". An element with no "url" always shares the app URL.
		String surl = webView.getUrl();
		if((surl == null || surl.equals("about:blank") || surl.contains("file:/")) && data.get("url") != null)
			surl = getString(data, "url");
		else if (data.get("url") == null)
			surl = GlobalSettings.appUrl;
		
		// In URL mode the page title is used, unless the element title is longer or the page has
		// no title. Otherwise the element title is used, and the configs title is the last
		// fallback.
		if(getVarValueString(configs, configs, "show", "url").equals("url"))
		{
			stitle = webView.getTitle();
			if(data.get("title") != null && (stitle == null || getString(data, "title").length() > stitle.length()))
				stitle = getString(data, "title");
		}
		else if(data.get("title") != null)
			stitle = getString(data, "title");
		
		if(stitle == null)
			stitle = getVarValueString(configs, configs, "title", "");

		// Empty "d" or "content" values are skipped. The content is reduced to plain text, and the
		// title stands in when nothing is left.
		String stext;
		if(data.get("d")!= null && data.get("d").toString().length() != 0)
			stext = getString(data, "d");
		else if(data.get("content") != null && data.get("content").toString().length() != 0)
			stext = Html.fromHtml(getString(data, "content")).toString();
		else
			stext = "";
		
		if(stext.length() == 0)
			stext = stitle;

		
		HashMap<String, Object> shareItem = new HashMap<String, Object>();
		shareItem.put("url", surl);
		shareItem.put("title", stitle);
		shareItem.put("text", stext);
		if(data.get("i") != null)
			shareItem.put("itemimage", data.get("i"));
		shareItem.put("itemid", elements.get(0).get("itm"));
		
		UtilitiesClass.DebugLog(shareItem.toString());
		
		// Only the first adapter whose shareText equals the argument gets the item. If none
		// matches, nothing is shared.
		if(args != null)
		{
			for(UserManagerAdapter adp : GlobalSettings.userManager.adapters)
			{
				if(adp.shareText().equals(args.get(0)))
				{
					adp.share(shareItem);
					return;
				}
			}
		}
		else
		{
            // The dialog is attached to the activity of the view that is current in
            // GlobalSettings, which is not necessarily this controller's parent.
            SocialShareDialog soc = new SocialShareDialog(((GenericViewController)GlobalSettings.currentView).parentActivity, shareItem);
            soc.show();
		}
    }
    
	/**
	 * After the superclass handles the change, the page receives an "appc-devicerotated" event
	 * with the new orientation and the view's size at that moment, once a WebView exists.
	 */
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	    
	    if(webView != null)
	    {
	    	webView.loadUrl("javascript:" +
		    		"var evObj = document.createEvent('HTMLEvents'); " +
		            "evObj.initEvent( 'appc-devicerotated', true, true ); " +
		            "evObj.orientation='" + (GlobalSettings.currentOrientationIsLandscape ? "landscape" : "portrait") + "'; " +
		            "evObj.platform='" + (GlobalSettings.deviceIsTablet ? "4" : "3") + "'; " +
		            "evObj.width='" + webView.getWidth() + "'; " +
		            "evObj.height='" + webView.getHeight() + "'; " +
		            "evObj.locale='" + GlobalSettings.locale + "'; " +
				    "document.dispatchEvent(evObj);");
	    }
	}	
	
}
