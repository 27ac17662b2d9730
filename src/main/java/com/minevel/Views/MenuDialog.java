/*
 * Dialog listing menu options as buttons. Each option is a map handed to MenuDialogAdapter, which
 * draws it and acts on it. The dialog keeps the current GenericViewController so the adapter can
 * run the chosen action against it.
 */
package com.minevel.Views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.minevel.Dolphin.R;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.UtilitiesClass;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuDialog extends Dialog{

	MenuDialogAdapter adaptor;
	ListView listView;
	LinearLayout mainLayout;
	ArrayList<HashMap<String, Object>> menuOptions;
	Context context;
	/**
	 * Public because MenuDialogAdapter reads it when it is built and again when an option is
	 * clicked.
	 */
	public GenericViewController currentView;
	
	public MenuDialog(Context context,GenericViewController currentView,
					  ArrayList<HashMap<String,Object>> menuOptions) {
		super(context, R.style.SocialShare);
		this.context = context;
		this.currentView = currentView;
		this.menuOptions = menuOptions;
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.menudialog);
            UtilitiesClass.statusBar(this, GlobalSettings.statusBar);
       
            mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
                    
            //set the background for main layout
            ShapeDrawable backgroundImage = new ShapeDrawable(new RectShape());
            backgroundImage.getPaint().setColor(GlobalSettings.mpc);
            mainLayout.setBackgroundDrawable(backgroundImage);
            
            listView = (ListView) findViewById(R.id.listView);
            // The divider is a rectangle in the same color as the background, so the 10-pixel gaps
            // between buttons blend into the dialog instead of drawing lines.
            ShapeDrawable listViewBackgroundColor = new ShapeDrawable(new RectShape());
            listViewBackgroundColor.getPaint().setColor(GlobalSettings.mpc);
            listView.setDivider(listViewBackgroundColor);
            listView.setDividerHeight(10);
                    
            // Built in onCreate, so the list is filled only once the dialog is first created;
            // passing this lets the adapter cancel the dialog on a click.
            adaptor = new MenuDialogAdapter(context, this, menuOptions);
            listView.setAdapter(adaptor);
	}	
}
