/*
 * Shows one store product in a dialog with its title, a remote image and a scrollable description,
 * and lets the user buy it or restore earlier purchases. The constructor reads the product details
 * from a list. onCreate builds the layout, sizes the header for phone or tablet, starts the image
 * load and wires the buttons. Each button closes the dialog before it calls the billing
 * controller, and a purchase always names the product held in the global store action, not
 * anything passed to this dialog.
 */
package com.minevel.Views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.CornerPathEffect;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ImageManager;

import java.util.ArrayList;

import net.robotmedia.billing.BillingController;

public class StoreWindow extends Dialog{

	RelativeLayout mainLayout;
	LinearLayout firstLayout;
	RelativeLayout topLayout;
	ImageView image;
	TextView title,description;
	ImageView closeButton;
	Context context;
	String titleT,imageUrl,descriptionD;
	Button buyButton;
	Button restoreButton;
	/**
	 * True when the type code in the info list is 2 or 4; it decides which purchase call the Buy
	 * button makes.
	 */
	boolean subscription;
	
	/**
	 * The list must hold at least four entries in this order: title, image URL, description and a
	 * numeric type code. A shorter list throws IndexOutOfBoundsException and a non-numeric code
	 * throws NumberFormatException; for example code "4" gives a subscription and "1" does not.
	 */
	public StoreWindow(Context context, ArrayList<String> dialogInfo) {
		super(context, R.style.AudioManager);
		
		this.context = context;
		
		titleT = dialogInfo.get(0);
		imageUrl = dialogInfo.get(1);
		descriptionD = dialogInfo.get(2);
		
		int subsType = Integer.parseInt(dialogInfo.get(3));
		
		if (subsType == 2 || subsType == 4){
			
			this.subscription = true;
			
		}else{
			
			this.subscription = false;
			
		}
		
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, or Android throws
        // an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storewindow);
        
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        firstLayout = (LinearLayout) findViewById(R.id.FirstLayout);
        topLayout = (RelativeLayout) findViewById(R.id.TopLayout);
        image = (ImageView) findViewById(R.id.Image);
        title = (TextView) findViewById(R.id.Title);
        description = (TextView) findViewById(R.id.Description);
        // The scrolling movement method lets a long description scroll inside the TextView itself.
        description.setMovementMethod(new ScrollingMovementMethod());
        closeButton = (ImageView) findViewById(R.id.CloseButton);
        buyButton = (Button) findViewById(R.id.BuyButton);
        restoreButton = (Button) findViewById(R.id.RestoreButton);
        
        // Base pixel sizes are multiplied by the global image ratio and truncated; with a ratio of
        // 1.5 a phone gets a 90 px header, a 105 px image and a 60 px close button, while tablets
        // start from the larger bases 90, 90 and 70.
        if (!GlobalSettings.deviceIsTablet){
        	
        	topLayout.getLayoutParams().height = (int)(60 * GlobalSettings.ratioForImages);
        	image.getLayoutParams().width = (int)(70 * GlobalSettings.ratioForImages);
	 		image.getLayoutParams().height = (int)(70 * GlobalSettings.ratioForImages);
	 		closeButton.getLayoutParams().width = (int)(40 * GlobalSettings.ratioForImages);
	 		closeButton.getLayoutParams().height = (int)(40 * GlobalSettings.ratioForImages);
	 		
        }else{
        	
        	topLayout.getLayoutParams().height = (int)(90 * GlobalSettings.ratioForImages);
        	image.getLayoutParams().width = (int)(90 * GlobalSettings.ratioForImages);
	 		image.getLayoutParams().height = (int)(90 * GlobalSettings.ratioForImages);
	 		closeButton.getLayoutParams().width = (int)(70 * GlobalSettings.ratioForImages);
	 		closeButton.getLayoutParams().height = (int)(70 * GlobalSettings.ratioForImages);
	 		
        }
        
        // The background is a gray rectangle at alpha 230 of 255 with its corners rounded by a
        // radius of 10, inset by 10 px on every side so a margin shows around the dialog.
        ShapeDrawable primaryBackground = new ShapeDrawable(new RectShape());
    	primaryBackground.setAlpha(230);
    	primaryBackground.getPaint().setColor(0xffAAAAAA); 
    	//#FF0000 (red) #00FF00 (green) #0000FF (blue) //#AAAAAA (gray), //FFFFFF (white).
    	primaryBackground.getPaint().setPathEffect(new CornerPathEffect(10));
    	
    	InsetDrawable   inset_background = new InsetDrawable( primaryBackground, 10);

    	mainLayout.setBackgroundDrawable(inset_background);
        
        ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest();
	 	imgreq.url = imageUrl;
	 	imgreq.activity = false;
	 	imgreq.fadein = false;
	 	imgreq.contentMode = "aft";
	 	imgreq.backgroundLayout = (RelativeLayout) findViewById(R.id.ImageLayout);
	 	imgreq.imageView = image;
	 	// The context is cast to Activity here, so the dialog must be created with an Activity
	 	// context or this throws ClassCastException.
	 	GlobalSettings.imageManager.getImage((Activity)context, imgreq, true);
	 	
		title.setText(titleT);
		
	    description.setText(descriptionD);
	    
	    closeButton.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View arg0, MotionEvent event) {
				
				switch(event.getAction()){
	        		
	        		case MotionEvent.ACTION_DOWN:
	        			closeButton.setImageResource(R.drawable.close_touch);
	        			
	        		break;
	        		case MotionEvent.ACTION_UP:
	        			closeButton.setImageResource(R.drawable.close_button);
	        			cancel();
	        			
	        		break;
				}
				
				// Returning true consumes the touch-down as well, so the view keeps receiving the
				// gesture and the ACTION_UP that closes the dialog reaches this listener.
				return true;
			}
		});
	    
	    buyButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				
				cancel();
				
				// When subscription is true but subscription billing is globally off, neither
				// branch runs and Buy only closes the dialog. The two purchase calls differ only
				// in their final flag, which is true on the subscription path.
				if (subscription & GlobalSettings.subscriptionBillingEnabled){
					
					BillingController.requestPurchase(context, GlobalSettings.storeAction.product, true, true);
					
				}else if (!subscription){
					
					BillingController.requestPurchase(context, GlobalSettings.storeAction.product, true, false);
					
				}
				
			}
		});
	    
	    restoreButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {

				cancel();
				
				BillingController.restoreTransactions(context);
				
			}
		});
	}
	
	/**
	 * Back closes the dialog and reports the key as consumed; every other key goes to the default
	 * Dialog handling.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event){
 		
		boolean consumeEvent = true;
		
 		if (keyCode == KeyEvent.KEYCODE_BACK) {
 		
 			cancel();
 		
 		}else{
 			
 			consumeEvent = super.onKeyUp(keyCode, event);
 			
 		}
 		
 		return consumeEvent;
 		
 	}

}
