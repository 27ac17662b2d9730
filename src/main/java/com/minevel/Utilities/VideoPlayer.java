/*
 * Plays a video full-screen from the URL in the launching intent's "videoLink" extra, with
 * standard playback controls. A loading HUD is shown while the stream prepares and is hidden once
 * it is ready or fails. Any failure shows an alert whose OK button closes the activity.
 */
package com.minevel.Utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.minevel.Dolphin.R;
import com.minevel.Views.HudManager;

public class VideoPlayer extends Activity  {
    VideoView myVideoView;
    
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title and fullscreen settings come before setContentView, because
        // requestWindowFeature is rejected once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videoplayer);
 
        myVideoView = (VideoView)findViewById(R.id.videoPlayer);
        
        try {
        
	        // A missing extra gives null here, and Uri.parse(null) throws, which leads to the
	        // catch below.
	        String videoLink = getIntent().getStringExtra("videoLink");
	
	        myVideoView.setVideoURI(Uri.parse(videoLink));
	        
	        HudManager.showHud(this);
        } catch (Exception e) {
		    // Hides the HUD in case it was already shown, then shows an alert whose OK button ends
		    // the activity.
		    HudManager.hideHud();
		    AlertDialog alertDialog = new AlertDialog.Builder(VideoPlayer.this).create();
		    alertDialog.setTitle("Video Error");
		    alertDialog.setMessage("Could not play video");
		    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		       finish();
		    } });
		     alertDialog.show();
		}
        
        myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
        	
        	@Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
        		HudManager.hideHud();
				UtilitiesClass.DebugLog("VIDEO ERROR");
				
				AlertDialog alertDialog = new AlertDialog.Builder(VideoPlayer.this).create();
			    alertDialog.setTitle("Video Error");
			    alertDialog.setMessage("Could not play video");
			    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			       finish();
			    } });
			     alertDialog.show();
			     
			     return true;
        	}
		});
        
        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Preparation has finished, so the loading HUD is no longer needed.
				HudManager.hideHud();		
			}
		});
 
        myVideoView.setMediaController(new MediaController(this));
        myVideoView.requestFocus();
        // VideoView defers actual playback until the media is prepared, so start can be called
        // immediately.
        myVideoView.start();
        
 
    }
 
    
}
