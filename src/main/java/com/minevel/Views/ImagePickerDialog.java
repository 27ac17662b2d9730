/*
 * Dialog with three buttons: pick an image from the gallery, take a photo with the camera, or
 * close. Each button first cancels the dialog. The first two then start an activity for result on
 * the hosting Activity, with request codes built from GlobalSettings.appId. Background color and
 * button heights come from GlobalSettings.
 */
package com.minevel.Views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.UtilitiesClass;

public class ImagePickerDialog extends Dialog{

	Button loadImage,takeImage,closeButton;
	/**
	 * Host activity that receives the results of the gallery and camera intents.
	 */
	Activity activity;
	
	public ImagePickerDialog(Activity activity) {
		super(activity, R.style.SocialShare);
		this.activity = activity;
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.imagepickerdialog);
            UtilitiesClass.statusBar(this, GlobalSettings.statusBar);
            
            LinearLayout mainLayout = (LinearLayout)findViewById(R.id.mainLayout);

            ShapeDrawable backgroundImage = new ShapeDrawable(new RectShape());
        	backgroundImage.getPaint().setColor(GlobalSettings.mpc);
        	mainLayout.setBackgroundDrawable(backgroundImage);
                        
        	loadImage = (Button)findViewById(R.id.loadImage);
        	takeImage = (Button)findViewById(R.id.takeImage);
        	closeButton = (Button)findViewById(R.id.CloseButton);

        	int dim;
        	// Phones scale a 40-pixel base by ratioForImages, so a ratio of 1.5 gives 60; tablets
        	// use a fixed 70.
        	if (!GlobalSettings.deviceIsTablet) dim = (int)(40f*GlobalSettings.ratioForImages);
        	else dim = 70;
    		loadImage.getLayoutParams().height = dim;
    		takeImage.getLayoutParams().height = dim;
    		closeButton.getLayoutParams().height = dim;
    		
            loadImage.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			ImagePickerDialog.this.cancel();
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					photoPickerIntent.setType("image/*");
					photoPickerIntent.putExtra("return-data", true);
					// The request code is appId with the digit 2 appended, so appId 41 gives 412.
					// parseInt throws NumberFormatException if appId is not numeric or the result
					// exceeds int range.
					activity.startActivityForResult(photoPickerIntent, Integer.parseInt(GlobalSettings.appId + "2"));
				}
			});
            takeImage.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			ImagePickerDialog.this.cancel();
					Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					cameraIntent.putExtra("return-data", true);
					// Same scheme with 3 appended, so the host can tell camera results from
					// gallery results by the last digit.
					activity.startActivityForResult(cameraIntent, Integer.parseInt(GlobalSettings.appId + "3"));
        		}
        	});
            closeButton.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			ImagePickerDialog.this.cancel();
					
        		}
        	});
            
    }
}
