/*
 * Shows a scanner screen in a WebView and acts on scanned QR codes. initializeChild builds the
 * WebView, whose client turns "minevel-act" links into ActionManager actions. configureChild then
 * loads either configured HTML or a built-in page with a link that starts scanning, and may start
 * scanning at once. startListening registers this controller in GlobalSettings.codeScanActivity
 * and launches the ZXing CaptureActivity for a result. processResult receives the outcome,
 * checkQRType parses the text and dispatches a contact insert, URL, SMS, email, call or in-app
 * action, and popBack may then pop the screen.
 */
package com.minevel.GenericViews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.minevel.Codescanner.AddressBookParsedResult;
import com.minevel.Codescanner.EmailAddressParsedResult;
import com.minevel.Codescanner.ParsedResult;
import com.minevel.Codescanner.ParsedResultType;
import com.minevel.Codescanner.ResultParser;
import com.minevel.Codescanner.SMSParsedResult;
import com.minevel.Codescanner.TelParsedResult;
import com.minevel.Codescanner.TextParsedResult;
import com.minevel.Codescanner.URIParsedResult;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ImageUtilities;
import com.minevel.Utilities.UtilitiesClass;
import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;

public class CodescanViewController extends GenericViewController {

	/**
	 * True after the last scan was cancelled; it is cleared by a successful scan or by setState,
	 * and read through getState.
	 */
	boolean canceled=false;		
	/**
	 * Created by initializeChild and loaded by configureChild, so initializeChild has to run
	 * first.
	 */
	WebView webView;
	

	public CodescanViewController (MainActivity _parent,Intent _intent){
		super(_parent,_intent);		
	}
	
	/**
	 * Builds and returns the WebView with JavaScript, DOM storage and wide-viewport overview
	 * fitting turned on, plus handlers for alerts, link clicks, load errors and touch focus. In
	 * test mode the app cache is turned off.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public View initializeChild() {
		webView=new WebView(parentActivity);
		
		if (GlobalSettings.testMode){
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
	    		// Each JavaScript alert is passed to alert_ as a one-item list and confirmed at
	    		// once, so the page script continues and no WebView dialog appears.
	    		ArrayList<String> alert=new ArrayList<String>();
	    		alert.add(message);
	    		
	    		alert_(alert);
	    		result.confirm();
		    	return true;
		    }
		});

		
		
		webView.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				
				if(url.startsWith("minevel-act")){
					if(!WebViewController.ownContent(view.getUrl(), ""))
						return true;
					ActionManager.Action act=new ActionManager.Action();
					Uri myUri=Uri.parse(url);
				    
				    if (myUri.getHost()!=null){
				    	act.action=myUri.getHost().replace(".", "_");
				    }
				    
				    if (myUri.getQuery()!=null){
				    	act.params=myUri.getQuery().replace("%20", " ");
				    	if (!act.action.endsWith("_"))
				    		act.action+="_";
				    }
							    
					act.target=CodescanViewController.this;
				    
				    if (myUri.getFragment()!=null){
				    	act.targetAvi=myUri.getFragment();
				    }
									    
				    ActionManager newAction=new ActionManager();
				    newAction.performAction(act);
				}else{
					// Every other URL is loaded in this same WebView, and returning true keeps the
					// system from handling it elsewhere.
					view.loadUrl(url);
				}
				
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
				// A load error only shows a short toast with its description.
				Toast.makeText(CodescanViewController.this.parentActivity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }
		});

		webView.requestFocus(View.FOCUS_DOWN);
		webView.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        // A down or up touch gives the WebView focus if it lacks it; returning false
		        // leaves the touch to the WebView's own handling.
		        switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		            case MotionEvent.ACTION_UP:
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

	public void configureChild(){
		String html;

		// When "cv" is "yes" and a "content" entry exists, that HTML is wrapped in header, content
		// and footer divs with a 320-wide viewport; otherwise the built-in scanner page is built.
		if (this.getVarValueString(configs, configs, "cv", "no").equals("yes") && configs.get("content")!=null){
			html="<html><head><meta name = \"viewport\" content = \"initial-scale = 1.0, user-scalable = no, width = 320\"/></head><body><div id='appc-header'></div><div id='appc-content'>";
			html+=this.getString(configs, "content");
			html+="</div><div id='appc-footer'></div></body></html>";
			
			// The asset base URL lets relative names in the HTML, such as the frame image, load
			// from the app's assets.
			this.webView.loadDataWithBaseURL("file:///android_asset/",html,"text/html","UTF-8",null);
		}else{
			html="<html><head><title>QR Code Scanner</title><meta name = \"viewport\" content = \"initial-scale = 1.0, user-scalable = no, width = 320\"/>";
			html+="<style type=\"text/css\">body {font-size: 14;}";
			html+="#fireupbutton{moz-border-radius: 10px; -webkit-border-radius: 10px;";
			html+="border: 2px solid #CCCCCC;padding: 5px;margin-top: 50; display: inline-block;";
			html+="text-align: center;margin-left: auto; margin-right: auto;}";
			html+="A:link {color: black; text-decoration:none}";
			html+="A:visited {color: black; text-decoration:none}";

			html+="</style></head><body bgcolor='white'><div id='appc-header'></div><div align='center' id='appc-content'>";
			html+="<div id='appc-image'><img width=310 src='";
			// On a retina display the file named "pictureframe.png@2x" is used instead.
			html+=ImageUtilities.hasRetina() ? "pictureframe.png@2x' />" : "pictureframe.png' />";
			
			html+="</div>";
			// The button's link goes through the WebViewClient above as the action
			// "startListening", so it is also subject to the ownContent check.
			html+="<div style='vertical-align: bottom;display:table-cell;'><span id='fireupbutton'><a href=\'minevel-act://startListening\'>Fire up QR scanner</a></span></div>";
			html+="</div>";
			html+="<div id='appc-footer'></div></body></html>";

			this.webView.loadDataWithBaseURL("file:///android_asset/",html,"text/html","UTF-8",null);
		}
		
		// When "as" is "yes", scanning starts right after the page load is requested; the default
		// is "no".
		if (this.getVarValueString(configs, configs, "as", "no").equals("yes")){
			this.startListening(null);
		}
	}
    
    /**
     * Registers this controller in GlobalSettings.codeScanActivity. Then, only if the device
     * reports a camera, it starts CaptureActivity in QR mode for a result; without a camera
     * nothing starts, but the registration stays. The request code is appId with a 0 appended as
     * text, so appId 57 gives "570", parsed to 570.
     */
    public void startListening(ArrayList<String> params){
    	    GlobalSettings.codeScanActivity=this;
        	    	if (parentActivity.getPackageManager().hasSystemFeature("android.hardware.camera")) {
    	    	    Intent intent = new Intent(this.parentActivity, CaptureActivity.class);
    	    	    intent.setAction("com.google.zxing.client.android.SCAN");
    	    	    intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
    	    	    
    	    	    this.parentActivity.startActivityForResult(intent,Integer.parseInt(String.valueOf(GlobalSettings.appId)+0));
    	    	}
	}
    
    /**
     * Clears GlobalSettings.codeScanActivity only when the current view is a scanner controller.
     * On OK, the SCAN_RESULT text is dispatched before popBack; on cancel, only the flag is set
     * before popBack. Any other result code does nothing.
     */
    public void processResult(int resultCode, Intent intent)
	    {			
		if (GlobalSettings.currentView instanceof CodescanViewController){
			GlobalSettings.codeScanActivity=null;
		}		
		
        if (resultCode == Activity.RESULT_OK) {
        	canceled=false;
        	String contents=intent.getStringExtra("SCAN_RESULT");
        	checkQRType(contents);
        	
        	// pop this view
        	this.popBack();
        	
        } else if (resultCode == Activity.RESULT_CANCELED) {
        	canceled=true;
        	this.popBack();
        }		       
	}

	
	public void setState(){
		canceled=false;
	}
		
	public boolean getState(){
		return canceled;
	}
	
	/**
	 * When "ap" is at its default "yes", runs a "pop" action on the current view and clears the
	 * inherited uri field; otherwise nothing happens.
	 */
	public void popBack(){
		String autoPop=this.getVarValueString(configs, configs, "ap", "yes");
    	
    	if (autoPop.equals("yes")){    		    	
    		ActionManager.Action newAction=new ActionManager.Action();
    		newAction.action="pop";
    		new ActionManager().performAction(newAction, GlobalSettings.currentView);
    		uri=null;
    	}    		
	}
	
	/**
	 * Parses the scan with ResultParser and picks an action by result type. Actions ending in "_"
	 * carry params, and several parts are joined with "::". Any type not tested below reaches the
	 * final branch, which expects a TextParsedResult.
	 */
	public void checkQRType(String contents){
			ParsedResult result=parseResult(contents);
			ParsedResultType type=result.getType();
			
			if (type.equals(ParsedResultType.ADDRESSBOOK)){
				AddressBookParsedResult addressResult=(AddressBookParsedResult)result;
				
				String address=null;
				
				// Only the first address is saved; a missing or empty list leaves it null.
				if (addressResult.getAddresses()!=null && addressResult.getAddresses().length>=1){
					address=addressResult.getAddresses()[0];
				}
					
				this.addContact(addressResult.getNames(), addressResult.getPhoneNumbers(), addressResult.getEmails(), addressResult.getNote(), address, addressResult.getOrg(), 
						addressResult.getTitle(), addressResult.getURL(), addressResult.getBirthday());

			}else if (type.equals(ParsedResultType.URI)){
				URIParsedResult uri=(URIParsedResult) result;
				ActionManager.Action newAction=new ActionManager.Action();
				newAction.action="url_";
				newAction.params=uri.getURI();
				ActionManager newManager=new ActionManager();
				newManager.performAction(newAction, GlobalSettings.currentView);
				
			}else if (type.equals(ParsedResultType.SMS)){
				SMSParsedResult sms=(SMSParsedResult) result;
				
				// Numbers are joined with ";" and the trailing separator is cut, so ["111","222"]
				// gives "111;222". At least one number is expected, since an empty list makes
				// substring(0, -1) throw.
				String numbers="";
				for (String it:sms.getNumbers()){
					numbers=numbers+it+";";
				}
				
				numbers=numbers.substring(0,numbers.length()-1);
				
				String body=sms.getBody();
				ActionManager.Action newAction=new ActionManager.Action();
				if (body!=null)
				{					
					newAction.action="sms_b_";
					newAction.params=numbers+"::"+body;
				}
				else
				{
					newAction.action="sms_";
					newAction.params=numbers;
				}
				ActionManager newManager=new ActionManager();
				newManager.performAction(newAction, GlobalSettings.currentView);
			}else if (type.equals(ParsedResultType.EMAIL_ADDRESS)){
				EmailAddressParsedResult email=(EmailAddressParsedResult) result;
				String addr=email.getEmailAddress();
				String subject=email.getSubject();
				String body=email.getBody();
				ActionManager.Action newAction=new ActionManager.Action();
				// A body is sent only together with a subject; a body without a subject falls to
				// the plain "e_" case, which carries only the address.
				if (body!=null && subject!=null){
					newAction.action="e_t_b_";
					newAction.params=addr+"::"+subject+"::"+body;
				}else if (subject!=null){
					newAction.action="e_t_";
					newAction.params=addr+"::"+subject;
				}else{
					newAction.action="e_";
					newAction.params=addr;
				}

				ActionManager newManager=new ActionManager();
				newManager.performAction(newAction, GlobalSettings.currentView);
			}else if(type.equals(ParsedResultType.TEL)){
				TelParsedResult tel=(TelParsedResult) result;
				ActionManager.Action newAction=new ActionManager.Action();
				newAction.action="call_";				
				// The parsed number is passed unchanged as the param of the "call_" action.
				newAction.params=tel.getNumber();
				
				ActionManager newManager=new ActionManager();
				newManager.performAction(newAction, GlobalSettings.currentView);
			}else{
				
				TextParsedResult text=(TextParsedResult) result;
				
				String posact=text.getText();

				if (posact.startsWith("minevel-act")){
					ActionManager.Action act=new ActionManager.Action();
					
					if (posact.indexOf("?")!=-1){
						act.action=posact.substring(posact.indexOf("://")+3,posact.indexOf("?"));
						act.action=act.action.replace(".", "_");
						act.params=posact.substring(posact.indexOf("?")+1);
						act.params=act.params.replace("%20", " ");
						if (!act.action.endsWith("_"))
							act.action+="_";
					}else{
						act.action=posact.substring(posact.indexOf("://")+3,posact.length());
					}
						
					act.target=GlobalSettings.currentView;
				    
				    
				    ActionManager newAction=new ActionManager();
				    newAction.performAction(act);
			    }
			}
			
			
			
	}

	private static ParsedResult parseResult(String rawResult) {
	    return ResultParser.parseResult(rawResult);
	  }
	  
	  /**
	   * Inserts a new contact as one batch. A raw contact with no account comes first, followed by
	   * data rows for the first name, up to three phones and three emails, and always a note,
	   * postal address, organisation, website and birthday row, even when those values are null. A
	   * toast reports whether the insert succeeded.
	   */
	  final void addContact(String[] names, String[] phoneNumbers, String[] emails, String note, String address, 
	                       String org, String title, String url, String bday) {
	    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
	    
	    // Add an empty contact.
	    int rawContactInsertIndex = operations.size();
	    operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
	        .withValue(RawContacts.ACCOUNT_TYPE, null)
	        .withValue(RawContacts.ACCOUNT_NAME, null)
	        .build());
	    
	    // Add the structured name
	    operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
	        .withValueBackReference(StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
	        .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
	        .withValue(StructuredName.DISPLAY_NAME, names!=null ? names[0] : null)
	        .build());
	    
	    // Add up to three phone numbers, if any
	    int length = phoneNumbers != null ? phoneNumbers.length : 0;
	    // Only the first three entries are used, so five numbers keep just the first three; the
	    // emails below follow the same rule.
	    for (int x = 0; x < Math.min(length, 3); x++) {
	    	// Data rows use back-reference 0, which is the raw contact's index only because that
	    	// insert is the first operation; adding an operation before it would attach the rows
	    	// to the wrong insert.
	    	operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
	          .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
	          .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
	          .withValue(Phone.NUMBER, phoneNumbers[x])
	          .withValue(Phone.TYPE, Phone.TYPE_MAIN)
	          .build());
	    }
	    
	    // Add up to three emails, if any
	    length = emails != null ? emails.length : 0;
	    for (int x = 0; x < Math.min(length, 3); x++) {
	    	operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
	          .withValueBackReference(Email.RAW_CONTACT_ID, 0)
	          .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
	          .withValue(Email.DATA, emails[x])
	          .withValue(Email.TYPE, Email.TYPE_OTHER)
	          .build());
	    }
	    
	    // Add the note info
	    	operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
	        .withValueBackReference(Note.RAW_CONTACT_ID, 0)        
	        .withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
	        .withValue(Note.NOTE, note)        
	        .build());

	    	// Add the postal address
	    	operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
	        .withValueBackReference(StructuredPostal.RAW_CONTACT_ID, 0)      
	        .withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
	        .withValue(StructuredPostal.FORMATTED_ADDRESS, address)
	        .build());	      
	    
	    // Add the organization
	    	operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
	        .withValueBackReference(Organization.RAW_CONTACT_ID, 0)    	        
	        .withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
	        .withValue(Organization.COMPANY, org)
	        .withValue(Organization.TITLE, title)
	        .build());

	    	// Add the url
	    	operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
	        .withValueBackReference(Website.RAW_CONTACT_ID, 0)
	        .withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
	        .withValue(Website.URL, url)
	        .build());
	                              
	    // Add the birthday
	    	operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
	        .withValueBackReference(Event.RAW_CONTACT_ID, 0)
	        .withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
	        .withValue(Event.TYPE, Event.TYPE_BIRTHDAY)
	        .withValue(Event.START_DATE, bday)
	        .build());
	    try {
	      // applyBatch runs all operations on the contacts provider; res[0] is the raw contact
	      // insert, whose URI is logged.
	      ContentProviderResult[] res = parentActivity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
	      if (res!=null && res[0]!=null) {
	    	  UtilitiesClass.DebugLog("URI added contact:"+res[0].uri);
	    	  
	    	  Toast.makeText(parentActivity, "Contact added", Toast.LENGTH_SHORT).show();
	      }else{
	    	  Toast.makeText(parentActivity, "Contact not added", Toast.LENGTH_SHORT).show();
	      }
	    } catch (Exception e) {
	    	// Any exception from the batch shows the same failure toast as an empty result and
	    	// logs the message.
	    	Toast.makeText(parentActivity, "Contact not added", Toast.LENGTH_SHORT).show();
	    	 UtilitiesClass.DebugLog(e.getMessage());
	    }
	  }
}
