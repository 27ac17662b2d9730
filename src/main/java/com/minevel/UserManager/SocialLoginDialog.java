/*
 * Builds a modal list of sign-in rows, one per adapter in GlobalSettings.userManager.adapters,
 * each showing the adapter's icon and loginText. Releasing a touch on a row calls that adapter's
 * login and closes the dialog. The close button shows a pressed image while held and cancels on
 * release. Sizes scale by GlobalSettings.ratioForImages and are larger on tablets, and the panel
 * is tinted with GlobalSettings.mpc.
 */
package com.minevel.UserManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Typeface;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ImageManager;
import com.minevel.Utilities.UtilitiesClass;

public class SocialLoginDialog extends Dialog {
	
	ImageView closeButton;
	RelativeLayout mainLayout;
	LinearLayout buttonsLayout;
	/**
	 * onCreate casts this to Activity for image loading, so the dialog must be built with an
	 * Activity.
	 */
	Context context;
	
	public SocialLoginDialog(Context context) {
		super(context, R.style.AudioManager);
		
		this.context = context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sociallogindialog);
		
		UtilitiesClass.statusBar(this, GlobalSettings.statusBar);
		
		closeButton = (ImageView)findViewById(R.id.CloseButton);
		
		// The close button is 40 (phone) or 70 (tablet) times ratioForImages; at a ratio of 1.5
		// that is 60 or 105 pixels.
		if (!GlobalSettings.deviceIsTablet) {
			closeButton.getLayoutParams().width = (int)(40*GlobalSettings.ratioForImages);
			closeButton.getLayoutParams().height = (int)(40*GlobalSettings.ratioForImages);
		} else {
			closeButton.getLayoutParams().width = (int)(70*GlobalSettings.ratioForImages);
			closeButton.getLayoutParams().height = (int)(70*GlobalSettings.ratioForImages);
		}
		
		mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
		
		// A nearly opaque panel: alpha 240 of 255, corners rounded by a 10-pixel path effect, and
		// inset 10 pixels on every side.
		ShapeDrawable primaryBackground = new ShapeDrawable(new RectShape());
		primaryBackground.setAlpha(240);
		primaryBackground.getPaint().setColor(GlobalSettings.mpc);
	    
		primaryBackground.getPaint().setPathEffect(new CornerPathEffect(10));
		final InsetDrawable inset_background = new InsetDrawable(primaryBackground, 10);
		mainLayout.setBackgroundDrawable(inset_background);
		
		buttonsLayout = (LinearLayout)findViewById(R.id.buttonsLayout);
		
		//ok, now the actual buttons
		for(final UserManagerAdapter adp: GlobalSettings.userManager.adapters) {
			RelativeLayout adaptorLayout = new RelativeLayout(context);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 10, 10, 10);
			adaptorLayout.setLayoutParams(params);
			
			// Only the row whose adapter sits last in the list gets 10 pixels of bottom padding.
			if (GlobalSettings.userManager.adapters.indexOf(adp) == GlobalSettings.userManager.adapters.size()-1) {
				adaptorLayout.setPadding(0, 0, 0, 10);
			}
			
			ImageView adaptorImage = new ImageView(context);
			// Every icon shares the id R.id.image, which is unique within its own row, so the
			// RIGHT_OF rule below resolves to that row's icon.
			adaptorImage.setId(R.id.image);
			
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			adaptorImage.setLayoutParams(imageParams);
			
			ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest();
			imgreq.url = adp.descriptiveImage();
			imgreq.activity = false;
			imgreq.fadein = false;
			imgreq.contentMode = "aft";
			// The background layout is looked up using the adapter's list position as a view id.
			imgreq.backgroundLayout = (RelativeLayout)findViewById(GlobalSettings.userManager.adapters.indexOf(adp));
			imgreq.imageView = adaptorImage;
			GlobalSettings.imageManager.getImage((Activity)context, imgreq, false);
			if (!GlobalSettings.deviceIsTablet) {
				// Icons are 60 (phone) or 90 (tablet) times ratioForImages, so 90 or 135 pixels at
				// a ratio of 1.5.
				adaptorImage.getLayoutParams().width = (int)(60 * GlobalSettings.ratioForImages);
				adaptorImage.getLayoutParams().height = (int)(60 * GlobalSettings.ratioForImages);
			} else {
				adaptorImage.getLayoutParams().width = (int)(90 * GlobalSettings.ratioForImages);
				adaptorImage.getLayoutParams().height = (int)(90 * GlobalSettings.ratioForImages);
			}
		
			TextView adaptorText = new TextView(context);
			
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			textParams.addRule(RelativeLayout.CENTER_VERTICAL);
			textParams.addRule(RelativeLayout.RIGHT_OF, R.id.image);
			textParams.setMargins(5, 0, 0, 0);
			adaptorText.setLayoutParams(textParams);
			adaptorText.setTextColor(Color.WHITE);
			adaptorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
			adaptorText.setTypeface(Typeface.DEFAULT_BOLD);
			// Labels are clipped to one line ending in an ellipsis, so long text cannot make a row
			// taller.
			adaptorText.setLines(1);
			adaptorText.setEllipsize(TextUtils.TruncateAt.END);
			adaptorText.setText(adp.loginText());
			
			adaptorLayout.addView(adaptorImage);
			adaptorLayout.addView(adaptorText);
			
			// Returning true consumes ACTION_DOWN, which is what lets ACTION_UP reach this
			// listener. login runs on release, and the dialog is cancelled right after.
			adaptorLayout.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						adp.login();
						cancel();
						break;
					}
					
					return true;
				}
			});
			
			buttonsLayout.addView(adaptorLayout);
		}
		
		// The pressed image shows on ACTION_DOWN; ACTION_UP restores the normal image and cancels.
		// The touch position is not checked, so a release anywhere closes the dialog.
		closeButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					closeButton.setImageResource(R.drawable.close_touch);
					break;
				case MotionEvent.ACTION_UP:
					closeButton.setImageResource(R.drawable.close_button);
					cancel();
				}
				
				return true;
			}
		});
	}

}
