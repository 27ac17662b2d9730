/*
 * Search dialog with one text field that opens with the keyboard shown. A search can be sent with
 * the search button or the keyboard's search action: either one hides the keyboard, stores the
 * text under "sch" in the given action map, and posts it for the current view. Tapping the
 * surrounding layout hides the keyboard and closes without searching, and the back key closes as
 * well.
 */
package com.minevel.Views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.UtilitiesClass;

import java.util.HashMap;

/**
 * Class to define searching functionality within a view
 */
public class SearchDialog extends Dialog 
{

	Activity activity;
	LinearLayout searchLayout;
	SearchText searchText;
	ImageView searchButton;
	/**
	 * Map supplied by the caller and changed in place, so each search overwrites its "sch" entry.
	 */
	HashMap<String, Object> xAction;

	public SearchDialog(Activity activity, HashMap<String, Object> xAction)
	{
		super(activity,R.style.AudioManager);
		this.activity=activity;
		this.xAction=xAction;
	}

	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.searchdialog);
		UtilitiesClass.statusBar(this,GlobalSettings.statusBar);

		searchLayout=(LinearLayout) findViewById(R.id.SearchLayout);
		searchText=(SearchText) findViewById(R.id.searchText);
		searchButton=(ImageView) findViewById(R.id.searchButton);

		searchText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View view, boolean hasFocus)
			{
				// Keeps the keyboard visible whenever the field gains focus, including the first
				// focus from requestFocus below.
				if (hasFocus)
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		});

		searchText.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View view, int keyCode, KeyEvent event)
			{
				// Returning false leaves the key event unconsumed, so other handling of it still
				// runs after cancel.
				if (keyCode == KeyEvent.KEYCODE_BACK)
					cancel();

				return false;
			}
		});

		// Called after the focus listener is set, so the keyboard shows as soon as the dialog
		// opens.
		searchText.requestFocus();

		searchLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) 
			{
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden with the field's window token before cancel removes that
				// window.
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
				cancel();
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) 
			{
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
				xAction.put("sch", searchText.getText().toString());
				// The action goes to GlobalSettings.currentView, whatever view is current when the
				// search is sent.
				GlobalSettings.xActionManager.postXActionWithData(xAction, GlobalSettings.currentView,true);
				cancel();
			}
		});

		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) 
			{
				// Only the search action is marked handled; other editor actions get default
				// handling.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					InputMethodManager imm = (InputMethodManager)activity.getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
					xAction.put("sch", searchText.getText().toString());
					GlobalSettings.xActionManager.postXActionWithData(xAction, GlobalSettings.currentView,true);
					cancel();
					handled = true;
				}
				return handled;
			}
		});
	}
}
