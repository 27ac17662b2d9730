/*
 * Hosts the app's view controllers: onCreate builds the first controller from the intent's
 * "viewType" extra and pushes it onto viewStack. It then shows either a splash image or that
 * controller directly. It also registers a billing observer that writes support flags and the
 * pending purchase into GlobalSettings. onActivityResult routes results back to the code scanner,
 * the Facebook login or the image picker by request code. hideSplashScreen must be called later to
 * replace the splash with firstView, which is kept only in the splash case.
 */
package com.minevel.Main;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minevel.Dolphin.R;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.GenericViews.WebViewController;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.ImageUtilities;
import com.minevel.Utilities.Shaker;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Views.ResetDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;

public class MainActivity extends BaseActivity implements Shaker.Callback {
	private Shaker shaker=null;
	private ResetDialog reset=null;
	private AbstractBillingObserver mBillingObserver;

	private ImageView splashScreen=null;
	
	public GenericViewController firstView = null;
	public Display display;

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {			
		// A window feature has to be requested before any content view is set, so this precedes
		// setContentView below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		viewStack = new ArrayList<GenericViewController>();

		display = getWindowManager().getDefaultDisplay();
		
		Intent intent = this.getIntent();
		// The same "viewType" extra picks the controller class, so an intent without it depends on
		// how getViewControllerOfType handles null.
		this.firstView = UtilitiesClass.getViewControllerOfType(this, intent.getStringExtra("viewType"), intent);
		viewStack.add(this.firstView);

		// In the splash branch firstView stays referenced so hideSplashScreen can show it later;
		// in the other branch the reference is dropped once it is the content view.
		if (GlobalSettings.startApp) {
			UtilitiesClass.statusBar(this, false);			
			splashScreen = new ImageView(this);
			splashScreen.setClickable(false);
			splashScreen.setBackgroundColor(Color.BLACK);		
			splashScreen.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			try {
				// The first get() blocks the UI thread until the image task finishes and the
				// second unwraps its result; if either exception occurs it is only printed and the
				// splash stays plain black.
				splashScreen.setImageBitmap(new ImageUtilities().new imageNamed().execute(splashScreen.getContext(),new ImageManager.ImageRequest(GlobalSettings.spli)).get().get());
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			this.setContentView(splashScreen);		
		} else {
			UtilitiesClass.statusBar(this, GlobalSettings.statusBar);
			this.setContentView(this.firstView);
			this.firstView = null;
		}
				
		if (GlobalSettings.testMode) {
			// The emulator has no accelerometer, so shake detection is skipped there
			if (!Build.PRODUCT.equals("google_sdk")) {
				// initialize Shaker callback and start shake detections
				shaker = new Shaker(this, 2.0d, 500, this);
			}
			// The dialog is created in test mode even on the emulator, where no Shaker exists to
			// open it.
			reset=new ResetDialog(this);
		}

		// Setup billing
		mBillingObserver = new AbstractBillingObserver(this) {
			// Support flags are only ever set to true here, never cleared, so a later false check
			// leaves an earlier true in place.
			public void onBillingChecked(boolean supported) {
				if (supported) {
					GlobalSettings.billingEnabled=true;
				}
			}
			public void onSubscriptionChecked(boolean supported) {
				if (supported) {
					GlobalSettings.subscriptionBillingEnabled=true;
				}
			}
			// The receipt is posted with the product of the pending storeAction, so that action
			// must still be set when the purchase state changes.
			public void onPurchaseStateChangedCustom(String signature, String signedData) {
				HashMap<String, Object> xAction = new HashMap<String, Object>();
				xAction.put("act", "checkreceipt");
				xAction.put("appId", GlobalSettings.appId);
				xAction.put("product", GlobalSettings.storeAction.product);
				xAction.put("signature", signature);
				xAction.put("signedData", signedData);
				GlobalSettings.xActionManager.postXActionWithData(xAction, GlobalSettings.currentView, true);
			}
			// Any response other than RESULT_OK drops the pending store action, so a later receipt
			// callback has no product to report.
			public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
				switch (response) {
				case RESULT_OK:
					break;
				default:
					GlobalSettings.storeAction=null;
					break;
				}
			}
		};
		// The observer is registered before the two checks so their callbacks reach it.
		BillingController.registerObserver(mBillingObserver);
		BillingController.checkBillingSupported(this);
		BillingController.checkSubscriptionSupported(this);
		
		// In the splash case this initializes a controller that is not yet the content view.
		viewStack.get(0).initialize();
	}

	// Forwards touch events to the current web view's gesture detector
	public boolean dispatchTouchEvent(MotionEvent me) {
		// The gesture detector sees each event in addition to normal dispatch, which still runs
		// through super and decides the return value.
		if (GlobalSettings.currentView instanceof WebViewController) {
			if (((WebViewController)GlobalSettings.currentView).detector!=null) {
				((WebViewController)GlobalSettings.currentView).detector.onTouchEvent(me);
			}
		}		
		return super.dispatchTouchEvent(me);
	}
	
	
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UtilitiesClass.DebugLog("requestCode MainActivity: "+requestCode);
		// Request codes are the appId with a digit appended, e.g. appId "12" gives 120 scan, 121
		// Facebook, 122 gallery, 123 camera; parseInt throws if the result is not a valid int.
		if (requestCode == Integer.parseInt(GlobalSettings.appId+"0")) {
			GlobalSettings.codeScanActivity.processResult(resultCode,data);
		}
		else if (requestCode == Integer.parseInt(GlobalSettings.appId+"1")) {
			GlobalSettings.userManager.facebook.authorizeCallback(requestCode, resultCode, data);
		}
		else if (requestCode == Integer.parseInt(GlobalSettings.appId+"2")) {
			if (data != null) {
				Uri photoUri = data.getData();
				if (photoUri != null) {
					// The picked content URI is resolved to a file path through the MediaStore
					// DATA column.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(photoUri,filePathColumn, null, null, null);
					String filePath = null;
					if (cursor != null) {
						try {
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							// An empty cursor or a missing column leaves filePath null, so nothing
							// is saved and the adapter is cleared below.
							if (cursor.moveToFirst() && columnIndex != -1) {
								filePath = cursor.getString(columnIndex);
							}
						} finally {
							cursor.close();
						}
					}
					if (filePath != null) {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inDither = false;
						opt.inPurgeable = true;
						opt.inInputShareable = true;
						opt.inTempStorage = new byte[1024];
						Bitmap bitmap = BitmapFactory.decodeFile(filePath.trim(), opt);
						// An undecodable file clears the picker and returns without saving.
						if (bitmap == null) {
							GlobalSettings.imagePickerAdapter = null;
							return;
						}
						HashMap<String, Object> settings = GlobalSettings.imagePickerAdapter.imagePickerSettings;
						// Scaling happens only when both "irw" and "irh" are set; -1 marks a
						// missing value.
						if ((GenericViewController.getVarValueInteger(settings, settings, "irw", -1) != -1) && (GenericViewController.getVarValueInteger(settings, settings, "irh", -1) != -1)) {
							bitmap = Bitmap.createScaledBitmap(bitmap,GenericViewController.getInteger(settings, "irw"),GenericViewController.getInteger(settings, "irh"), true);
						}
						try	{
							// The image goes to app-private storage under the "key" setting
							// (default "default") as JPEG at quality 80.
							FileOutputStream out = openFileOutput(GenericViewController.getVarValueString(settings, settings, "key", "default"), MODE_PRIVATE);
							bitmap.compress(Bitmap.CompressFormat.JPEG,80, out);
							out.close();						
						}
						catch (Exception e) {
							UtilitiesClass.DebugLog("Saved picked image error: "+e);
						}
						UtilitiesClass.putDataToGID(GenericViewController.getString(GlobalSettings.imagePickerAdapter.imagePickerSettings, "gid"), GenericViewController.getVarValueString(settings, settings, "key", "default"), "&A-IMG&");
						settings.put("saved", "yes");
					
						GlobalSettings.imagePickerAdapter.notifyDataSetChanged();
						GlobalSettings.imagePickerAdapter.imagePickerSettings = null;
					}
				}
			}
			// The gallery branch clears the adapter whether or not an image was saved.
			GlobalSettings.imagePickerAdapter = null;
		}
		else if (requestCode == Integer.parseInt(GlobalSettings.appId+"3")) {
			// The camera returns its bitmap under the "data" extra; unlike the gallery branch, the
			// adapter is cleared only when that data is present.
			if (data != null && data.getExtras() != null) {
				Bitmap bitmap = (Bitmap)data.getExtras().get("data");
				HashMap<String, Object> settings = GlobalSettings.imagePickerAdapter.imagePickerSettings;
				if ((GenericViewController.getVarValueInteger(settings, settings, "irw", -1) != -1) && (GenericViewController.getVarValueInteger(settings, settings, "irh", -1) != -1)) {
					bitmap = Bitmap.createScaledBitmap(bitmap,GenericViewController.getInteger(settings, "irw"),GenericViewController.getInteger(settings, "irh"), true);
				}
				try {
					FileOutputStream out = openFileOutput(GenericViewController.getVarValueString(settings, settings, "key", "default"), MODE_PRIVATE);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
					out.close();
				}
				catch (Exception e) {
					UtilitiesClass.DebugLog("Saved picked image error: "+e);
				}
				UtilitiesClass.putDataToGID(GenericViewController.getString(GlobalSettings.imagePickerAdapter.imagePickerSettings, "gid"), GenericViewController.getVarValueString(settings, settings, "key", "default"), "&A-IMG&");
				settings.put("saved", "yes");
								
				GlobalSettings.imagePickerAdapter.notifyDataSetChanged();
				GlobalSettings.imagePickerAdapter.imagePickerSettings = null;
				GlobalSettings.imagePickerAdapter = null;
			}
		}		
	}


	/**
	 * Each shake toggles the reset dialog: it opens it if hidden and cancels it if showing.
	 */
	public void shakingStarted() {
		if (!reset.isShowing()) {
			reset.show();
		}
		else {
			reset.cancel();
		}		
	}

	public void shakingStopped() {}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Remove billing
		BillingController.unregisterObserver(mBillingObserver);
		mBillingObserver=null;		
		
		// Remove any gesture
		if (shaker!=null) {
			shaker.close();
			shaker=null;
		}
		reset=null;		
	}

	/**
	 * Does nothing when the app started without a splash. Otherwise it clears startApp so later
	 * launches skip the splash. After splashTimeout seconds (e.g. 3 gives 3000 ms) it fades the
	 * splash and swaps in firstView. It posts "launchdone" right away, not after the delay.
	 */
	public void hideSplashScreen() {
		if (splashScreen != null) {
			GlobalSettings.startApp = false;
			final Animation myFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeoutanimation);
			
			myFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			    @Override
			    public void onAnimationStart(Animation animation) {
			    }

			    @Override
			    public void onAnimationRepeat(Animation animation) {
			    }

			    @Override
			    public void onAnimationEnd(Animation animation) {
			    	// Restoring the status bar and dropping both references waits for the fade to
			    	// end.
			    	UtilitiesClass.statusBar(MainActivity.this, GlobalSettings.statusBar);
			    	firstView = null;
			    	splashScreen = null;
			    }
			});
			
			splashScreen.postDelayed(new Runnable(){

		        @Override
		        public void run() {
		            splashScreen.startAnimation(myFadeOutAnimation);
		            MainActivity.this.setContentView(firstView);			            
		        }}, GlobalSettings.splashTimeout*1000);
			
			HashMap<String, Object> xAction = new HashMap<String, Object>();
			xAction.put("act", "launchdone");
			GlobalSettings.xActionManager.postXActionWithData(xAction, GlobalSettings.currentView, false);
		}
	}	
}
