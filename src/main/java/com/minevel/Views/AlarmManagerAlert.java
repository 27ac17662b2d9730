/*
 * Shows the text from the "alarm_message" intent extra in a dialog with two buttons. Both buttons
 * first cancel notification 112. OK then brings the launcher activity Main forward, while Dismiss
 * ends the whole process.
 */
package com.minevel.Views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.minevel.Main.GlobalSettings;
import com.minevel.Main.Main;

public class AlarmManagerAlert extends Activity{
	
	public AlertDialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(getIntent().getStringExtra("alarm_message"));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	    	  NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    	  nm.cancel(112);
	    	  // Action MAIN plus category LAUNCHER make this intent match the one the launcher
	    	  // uses to start Main.
	    	  Intent intent = new Intent(AlarmManagerAlert.this, Main.class);
	    	  		 intent.setAction(Intent.ACTION_MAIN);
	    	  		 intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    	  startActivity(intent);
	      } });
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Dismiss", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		    	  NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		    	  nm.cancel(112);
		    	  System.exit(0);
		      } });
		alertDialog.show();
		
		// Keeps a static reference to this activity in GlobalSettings, set only after the dialog
		// has been shown.
		GlobalSettings.alarmManagerAlert = this;
	}
}
