/*
 * Keeps a single static loading dialog. showHud replaces any current dialog on the UI thread, and
 * hideHud cancels it, reposting itself to the main looper when called from another thread.
 */
package com.minevel.Views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.minevel.GenericViews.GenericViewController;

public class HudManager {

	/**
	 * Null whenever no dialog is showing, which is what isDisplayed reports.
	 */
	static ProgressDialog progress=null;
	
	public static boolean isDisplayed() {
		return progress!=null;
	}

	//show the hudManager from everywhere
	public static void showHud(final Context context) {
		// The context must be an Activity; any other type fails the cast and leaves progress null.
		try {
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					hideHud();
					progress = ProgressDialog.show(context,"",GenericViewController.localizedString("Loading")+"...",true,false);
					
				}
			});
		} catch (Exception e) {
			progress = null;
		}
	}

	//Hide the hud 
	public static void hideHud() {	
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					hideHud();
				}
			});
			return;
		}
		try {
			if (progress!=null) {				
				progress.cancel();
				progress = null;
				
			}
		} catch (Exception e) {
			progress = null;
		}
	}
}
