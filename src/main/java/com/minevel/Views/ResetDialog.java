/*
 * Dialog offering four actions on the app's stored user data: clear cache, reload, sign out and
 * close. Clear cache and sign out run the same wipe of secured storage, the database cache, the
 * disk cache and shared preferences, keeping only email, password, unique id and the
 * push-notification flag. Then they, like reload, start the main activity by explicit class name
 * and kill the current process. Clear cache and reload pass a "login" extra set to true; sign out
 * does not.
 */
package com.minevel.Views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.SecuredStorage;
import com.minevel.Utilities.UtilitiesClass;

import java.io.IOException;

/**
 * Class integrating functionality to manipulate the app's user data
 */
public class ResetDialog extends Dialog
{
	Context context;
	Button clearCache;
	Button reloadApp;
	Button signOut;
	Button closeButton;

	public ResetDialog(Context context)
	{
		super(context,R.style.SocialShare);
		this.context=context;	
	}

	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.resetdialog);
		UtilitiesClass.statusBar(this,GlobalSettings.statusBar);
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

		ShapeDrawable backgroundContainer = new ShapeDrawable(new RectShape());
		backgroundContainer.getPaint().setColor(GlobalSettings.mpc);

		mainLayout.setBackgroundDrawable(backgroundContainer);
		clearCache = (Button) findViewById(R.id.clearCache);
		reloadApp = (Button) findViewById(R.id.reloadApp);
		signOut = (Button) findViewById(R.id.signOut);
		closeButton = (Button) findViewById(R.id.CloseButton);

		// Tablets use a fixed height of 70; other devices scale a base of 40, e.g. a
		// ratioForImages of 1.5 gives 60.
		int buttonsHeight=70;

		if(!GlobalSettings.deviceIsTablet)
		{
			buttonsHeight=(int) (40*GlobalSettings.ratioForImages);
		}

		// Only the layout params are changed here, in onCreate, before the dialog has been laid
		// out.
		clearCache.getLayoutParams().height=buttonsHeight;
		reloadApp.getLayoutParams().height=buttonsHeight;
		signOut.getLayoutParams().height=buttonsHeight;
		closeButton.getLayoutParams().height=buttonsHeight;

		clearCache.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				SecuredStorage.removeSecuredStorage(v.getContext());

				GlobalSettings.myDbHelper.clearCache();
				
				// A failure to delete the disk cache is only logged, so the rest of the reset
				// still runs.
				try {
					GlobalSettings.diskCache.delete();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// These values are read before the preferences are cleared, since clear() removes
				// them too.
				String savedEmail=GlobalSettings.sharedPreferences.getString("email", null);
				String savedPassword=GlobalSettings.sharedPreferences.getString("password", null);
				String savedUniqueID=GlobalSettings.sharedPreferences.getString("uniqueid", null);
				
				String savedPushNotificationReceived=null;
				// The flag is kept only if a value was stored, and it is later restored as the
				// string "true" whatever value it held.
				if(GlobalSettings.sharedPreferences.getString("pushNotificationsActivated", null)!=null)
					savedPushNotificationReceived=GlobalSettings.sharedPreferences.getString("pushNotificationsActivated", null);

				// On a SharedPreferences editor, clear() is applied before the puts in the same
				// commit, so only the saved keys remain; a null saved value leaves that key
				// absent.
				GlobalSettings.sharedPreferences.edit().clear().putString("email", savedEmail).putString("password", savedPassword).putString("uniqueid", savedUniqueID).commit();

				if(savedPushNotificationReceived!=null)
				{
					GlobalSettings.sharedPreferences.edit().putString("pushNotificationsActivated", "true").commit();
				}
				// The dialog is dismissed before the relaunch, because the process is killed right
				// after.
				cancel();
				
				Intent intent=new Intent(Intent.ACTION_MAIN);
				intent.setClassName("com.minevel.Catalyst", "com.minevel.Catalyst.Main");
				// The "login" extra set to true is passed to the relaunched activity; sign out
				// omits it.
				intent.putExtra("login", true);
				context.startActivity(intent);
				// Killing the process drops every in-memory value, including the static
				// GlobalSettings state, so the launched activity starts in a new process.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		reloadApp.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				cancel();
				Intent intent=new Intent(Intent.ACTION_MAIN);
				intent.setClassName("com.minevel.Catalyst", "com.minevel.Catalyst.Main");
				intent.putExtra("login", true);
				context.startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		signOut.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				SecuredStorage.removeSecuredStorage(v.getContext());

				GlobalSettings.myDbHelper.clearCache();
				
				try {
					GlobalSettings.diskCache.delete();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Same preservation as in clear cache: email, password and unique id survive the
				// clear.
				String savedEmail=GlobalSettings.sharedPreferences.getString("email", null);
				String savedPassword=GlobalSettings.sharedPreferences.getString("password", null);
				String savedUniqueID=GlobalSettings.sharedPreferences.getString("uniqueid", null);
				String savedPushNotificationReceived=null;
				if(GlobalSettings.sharedPreferences.getString("pushNotificationsActivated", null)!=null)
					savedPushNotificationReceived=GlobalSettings.sharedPreferences.getString("pushNotificationsActivated", null);

				GlobalSettings.sharedPreferences.edit().clear().putString("email", savedEmail).putString("password", savedPassword).putString("uniqueid", savedUniqueID).commit();

				if(savedPushNotificationReceived!=null)
				{
					GlobalSettings.sharedPreferences.edit().putString("pushNotificationsActivated", "true").commit();
				}
				cancel();
				Intent intent=new Intent(Intent.ACTION_MAIN);
				intent.setClassName("com.minevel.Catalyst", "com.minevel.Catalyst.Main");
				// Unlike clear cache and reload, no "login" extra is sent here.
				context.startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				cancel();
			}
		});
	}
}
