package com.minevel.GenericViews;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ImageUtilities;

import java.util.ArrayList;

public class LayerViewController extends GenericViewController {
	
	/**
	 * Created in initializeChild and read by configureChild, so configureChild must run after it.
	 */
	WebView webView;
	/**
	 * Only setState writes it, resetting it to false, and getState reads it; nothing in this class
	 * sets it to true.
	 */
	boolean canceled = false;
	
	public LayerViewController(MainActivity activity, Intent intent) {
		super(activity, intent);
	}
	
	@Override
	public View initializeChild() {
		webView = new WebView(parentActivity);
		// In test mode the application cache is switched off, so cached copies of pages are not
		// reused.
		if(GlobalSettings.testMode) {
			webView.getSettings().setAppCacheEnabled(false);
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(true);
		
		webView.setWebChromeClient(new WebChromeClient() {
		    @Override
		    public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
		    {
				// A JavaScript alert() is shown through alert_ with the message as the only list
				// entry. Confirming the JsResult right away lets the page script continue, and
				// returning true suppresses WebView's own dialog.
				ArrayList<String> alert = new ArrayList<String>();
				alert.add(message);
		    	alert_(alert);
				result.confirm();
		    	return true;
		    }
		});
		
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.startsWith("minevel-act")) {
					// When the current page fails ownContent, the link is swallowed: true is
					// returned and nothing runs or loads.
					if(!WebViewController.ownContent(view.getUrl(), ""))
						return true;
					ActionManager.Action act = new ActionManager.Action();
					Uri myUri = Uri.parse( url );
					if(myUri.getHost() != null)
						act.action = myUri.getHost().replace( ".", "_" );
					if(myUri.getQuery() != null) {
						act.params = myUri.getQuery().replace("%20", " ");
						if(!act.action.endsWith("_"))
							act.action += "_";
					}
					act.target = LayerViewController.this;
					if(myUri.getFragment() != null)
						act.targetAvi = myUri.getFragment();
					ActionManager newAction = new ActionManager();
					newAction.performAction( act );
				} else {
					// Non-action links load inside this WebView rather than in an external
					// browser.
					view.loadUrl(url);
				}
				// Returning true for every URL means WebView never applies its default navigation.
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Load failures appear only as a short toast with WebView's description, and the
				// page is left as it is.
				Toast.makeText(parentActivity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
			}
		});

		webView.requestFocus(View.FOCUS_DOWN);
		webView.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		            case MotionEvent.ACTION_UP:
		                // On touch down and up the WebView regains focus if it lost it, so it gets
		                // key input again. Returning false keeps normal scrolling and clicking.
		                if (!v.hasFocus()) {
		                    v.requestFocus();
		                }
		                break;
		        }
		        return false;
		    }
		});

		return webView;
	}
	
	@Override
	public void configureChild() {
		if(getVarValueString(configs, configs, "cv", "no").equals("yes") && configs.get("content") != null) {
			String html = "<html><head><meta name = \"viewport\" content = \"initial-scale = 1.0, user-scalable = no, width = 320\"/></head><body><div id='appc-header'></div><div id='appc-content'>";
			html += getString(configs, "content") + "</div><div id='appc-footer'></div></body></html>";
			webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
		} else {
			String html = "<html><head><title>QR Code Scanner</title><meta name = \"viewport\" content = \"initial-scale = 1.0, user-scalable = no, width = 320\"/><style type=\"text/css\">body {font-size: 14;}";
			html += "#fireupbutton{moz-border-radius: 10px; -webkit-border-radius: 10px;border: 2px solid #CCCCCC;padding: 5px;margin-top: 50; display: inline-block;text-align: center;margin-left: auto; margin-right: auto;}";
			html += "A:link {color: black; text-decoration:none}";
			html += "A:visited {color: black; text-decoration:none}";
			html += "</style></head><body bgcolor='white'><div id='appc-header'></div><div align='center' id='appc-content'>";
			html += "<div id='appc-image'><img width=310 src='";
			// On retina screens the @2x variant of the frame image is used.
			html += ImageUtilities.hasRetina() ? "pictureframe.png@2x' /></div>" : "pictureframe.png' /></div>"; 
			html += "<div style='vertical-align: bottom;display:table-cell;'><span id='fireupbutton'><a href='minevel-act://startListening'>Fire up QR scanner</a></span></div>";
			html += "</div><div id='appc-footer'></div></body></html>";
			webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
		}
		// With "as" set to "yes", listening starts immediately instead of waiting for the link.
		if(getVarValueString(configs, configs, "as", "no").equals("yes")) {
			startListening(null);
		}
	}
	
	public void startListening(ArrayList<String> args) {
		final PackageManager pm = this.parentActivity.getPackageManager();
		// Nothing happens unless the device reports both the camera and location features and the
		// configuration has a "layer" entry.
		if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) && pm.hasSystemFeature(PackageManager.FEATURE_LOCATION)
			&& configs.get("layer") != null) {
			final Intent layerIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("layar://" + configs.get("layer")));
			try {
				// This flag makes the launched screen be cleared from this task when the task is
				// reset.
				layerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				this.parentActivity.startActivity(layerIntent);
			} catch (ActivityNotFoundException e) {
				AlertDialog alertDialog = new AlertDialog.Builder(this.parentActivity).create();
				alertDialog.setMessage("Install the Layar application");
				alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							final Intent intent = new Intent(Intent.ACTION_VIEW);
						    intent.setData(Uri.parse("market://details?id=com.layar"));
						    parentActivity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(parentActivity, "You have to install the Layar application", Toast.LENGTH_SHORT).show();
						}
						
					}
				});
				alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
				alertDialog.show();
			}
		}
	}
	
	public void setState() {
		canceled = false;
	}
	
	public boolean getState() {
		return canceled;
	}
	
	public void popBack() {
		// Unless "ap" is set to something other than "yes", a "pop" action runs against
		// GlobalSettings.currentView and uri is cleared.
		if(getVarValueString(configs, configs, "ap", "yes").equals("yes")) {
			ActionManager.Action newAction = new ActionManager.Action();
			newAction.action = "pop";
			new ActionManager().performAction(newAction, GlobalSettings.currentView);
			this.uri = null;
		}
	}
}
