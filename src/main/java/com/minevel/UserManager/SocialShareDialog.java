/*
 * Shows a dialog that lists one button per login provider, so the user can pick where to share an
 * item. The share item map passed to the constructor goes to SocialShareDialogAdapter, whose
 * buttons close this dialog and start the share. The layout gets a solid rectangle background in
 * the GlobalSettings.mpc colour.
 */
package com.minevel.UserManager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.UtilitiesClass;

import java.util.HashMap;

public class SocialShareDialog extends Dialog  
{
	
	Context context;
	LinearLayout mainLayout;
	Button closeButton;
	ListView listView;
	SocialShareDialogAdapter adaptor;
	HashMap<String,Object> shareItem;
	
	public SocialShareDialog(Context context, HashMap<String,Object> shareItem)
	{
		super(context, R.style.SocialShare);
		this.context = context;
		this.shareItem = shareItem;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.socialsharedialog);
		
		// The status bar is styled from GlobalSettings.statusBar before the views are read.
		UtilitiesClass.statusBar(this,GlobalSettings.statusBar);
		
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		
		ShapeDrawable background = new ShapeDrawable(new RectShape());
    	background.getPaint().setColor(GlobalSettings.mpc);
		mainLayout.setBackgroundDrawable(background);
		
		closeButton = (Button) findViewById(R.id.CloseButton);
		// On phones the height scales with the image ratio, e.g. 40 × 1.5 = 60 pixels; tablets use
		// a fixed 70, the same rule the list rows use.
		if (!GlobalSettings.deviceIsTablet)
			closeButton.getLayoutParams().height = (int) (40.0F*GlobalSettings.ratioForImages);
		else
			closeButton.getLayoutParams().height = 70;
		
		listView = (ListView) findViewById(R.id.listView);
		listView.setDividerHeight(10);
		
		// The adapter receives this dialog so that a row tap can close it before the share starts.
		adaptor = new SocialShareDialogAdapter(context, this, shareItem);
		
		listView.setAdapter(adaptor);
		
        closeButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) 
	    	{
            	// Cancelling here closes the dialog without touching the share item, so nothing is
            	// shared.
            	SocialShareDialog.this.cancel();	
            }

	    });
	}
}
