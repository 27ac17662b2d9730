/*
 * Supplies the share dialog's list with one button per entry of
 * GlobalSettings.userManager.adapters. The list is read again on every call, so the rows follow
 * whatever adapters are registered at that moment. Each button shows its adapter's shareText. A
 * tap closes the dialog, stores that label as "provider" in the shared item map and passes the map
 * to loginAndExecuteShare, which finds the adapter again by matching shareText.
 */
package com.minevel.UserManager;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;

import java.util.ArrayList;
import java.util.HashMap;

public class SocialShareDialogAdapter extends BaseAdapter 
{
	
	Context context;
	SocialShareDialog ssd;
	ArrayList<UserManagerAdapter> adapters;
	HashMap<String,Object> shareItem;
	
	public SocialShareDialogAdapter(Context context, SocialShareDialog ssd, HashMap<String,Object> shareItem)
	{
		super();
		this.context = context;
		this.ssd = ssd;
		this.shareItem = shareItem;
	}
	
	public Object getItem(int position) 
	{
		return GlobalSettings.userManager.adapters.get(position);
	}

	public long getItemId(int position) 
	{
		return 0;
	}

	public int getCount() 
	{
		return GlobalSettings.userManager.adapters.size();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		Button button;
		// The listener is attached only when a new button is made, and recycled buttons keep it.
		// It reads the button's text at click time, so a reused button sends the label it
		// currently shows.
		if (convertView == null) 
		{
			button = new Button(context);
			button.setBackgroundResource(R.drawable.close_button_selector);
			button.setTextColor(Color.WHITE);
			
			AbsListView.LayoutParams lParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			button.setLayoutParams(lParams);
			if (!GlobalSettings.deviceIsTablet)
				button.getLayoutParams().height = (int) (40.0F*GlobalSettings.ratioForImages);
			else
				button.getLayoutParams().height = 70;
	        
	        final Button shareButton = button;
	        button.setOnClickListener(new View.OnClickListener() 
	     	{
	         	public void onClick(View v) 
	         	{
	         		ssd.cancel();
	         		// This writes into the caller's own map, and the label becomes the provider
	         		// key that loginAndExecuteShare compares against shareText.
	         		shareItem.put("provider", shareButton.getText());
	         		GlobalSettings.userManager.loginAndExecuteShare(shareItem);
	             }
	     	});
	        convertView = button;
		}
		else
		{
			button = (Button) convertView;
		}

		// The label is set on every call, for new and recycled buttons alike, so a recycled row
		// never shows another provider's text.
		UserManagerAdapter adp = GlobalSettings.userManager.adapters.get(position);
		button.setText(adp.shareText());
		
		return convertView;
	}
}
