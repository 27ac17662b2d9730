package com.minevel.Utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minevel.Dolphin.R;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Dialog that shows the current track, a seek bar and the playlist of
 * GlobalSettings.mediaController. Closing it with the close button or Back interrupts the seek-bar
 * thread and clears GlobalSettings.audioManager.
 */
public class AudioManager extends Dialog implements android.widget.SeekBar.OnSeekBarChangeListener {

	AudioManagerThread seekBarThread;
	
	ProgressBar loading;
	ImageView image, closeButton, controlButton;
	TextView artist, song;
	SeekBar seekBar;
	ListView playList;
	RelativeLayout mainLayout, topLayout, playlistTitleLayout;
	LinearLayout firstLayout;

	LayoutInflater mInflater;
	
	public ArrayAdapter<String> playListAdapter;
	public ArrayList<String> items;

	public int currentPressed = -1;

	Context context;
	
	Display display;
	
	/**
	 * context is cast to Activity in setArtistSong, so it must be an Activity. display is read
	 * only on tablets, by resizeFit.
	 */
	public AudioManager(final Context context, final Display display) {
		
		super(context, R.style.AudioManager);
		
		this.context = context;
		this.display = display;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.audiomanagerdialog);
		
		UtilitiesClass.statusBar(this, GlobalSettings.statusBar);

		mainLayout = (RelativeLayout)findViewById(R.id.AudioLayout);
		firstLayout = (LinearLayout)findViewById(R.id.FirstLayout);
		topLayout = (RelativeLayout)findViewById(R.id.TopLayout);
		loading = (ProgressBar)findViewById(android.R.id.progress);
		image = (ImageView)findViewById(R.id.AlbumImage);
		artist = (TextView)findViewById(R.id.AudioManagerArtist);
		song = (TextView)findViewById(R.id.AudioManagerSong);
		
		closeButton = (ImageView)findViewById(R.id.CloseButton);
		controlButton = (ImageView)findViewById(R.id.ControlButton);

		seekBar = (SeekBar)findViewById(R.id.SeekBar);
		seekBar.setOnSeekBarChangeListener(this);

		playlistTitleLayout = (RelativeLayout)findViewById(R.id.PlaylistTitleLayout);
		playList = (ListView)findViewById(R.id.Playlist);

		ShapeDrawable background = new ShapeDrawable(new RectShape());
		background.setAlpha(230);
		background.getPaint().setColor(GlobalSettings.mppc);
		background.getPaint().setPathEffect(new CornerPathEffect(10));
		firstLayout.setBackgroundDrawable(background);
		
		// This runs after setContentView because it edits the dialog's window attributes. It
		// changes nothing on phones.
		resizeFit();
		
		// Sizes scale by GlobalSettings.ratioForImages and truncate to int. For example, a ratio
		// of 1.5 makes the phone album image 90 px square. Phones get a taller seek bar (30 vs 18)
		// and a larger thumb (26 vs 15).
		if (!GlobalSettings.deviceIsTablet)
		{
			topLayout.getLayoutParams().height = (int)(60*GlobalSettings.ratioForImages);
			image.getLayoutParams().width = (int)(60*GlobalSettings.ratioForImages);
			image.getLayoutParams().height = (int)(60*GlobalSettings.ratioForImages);
			closeButton.getLayoutParams().width = (int)(40*GlobalSettings.ratioForImages);
			closeButton.getLayoutParams().height = (int)(40*GlobalSettings.ratioForImages);
			loading.getLayoutParams().width = (int)(30*GlobalSettings.ratioForImages);
			loading.getLayoutParams().height = (int)(30*GlobalSettings.ratioForImages);
			controlButton.getLayoutParams().width = (int)(30*GlobalSettings.ratioForImages);
			controlButton.getLayoutParams().height = (int)(30*GlobalSettings.ratioForImages);
			seekBar.getLayoutParams().height = (int)(30*GlobalSettings.ratioForImages);
			playlistTitleLayout.getLayoutParams().height = (int)(30*GlobalSettings.ratioForImages);
		} else {
			topLayout.getLayoutParams().height = (int)(50*GlobalSettings.ratioForImages);
			image.getLayoutParams().width = (int)(80*GlobalSettings.ratioForImages);
			image.getLayoutParams().height = (int)(80*GlobalSettings.ratioForImages);
			closeButton.getLayoutParams().width = (int)(40*GlobalSettings.ratioForImages);
			closeButton.getLayoutParams().height = (int)(40*GlobalSettings.ratioForImages);
			loading.getLayoutParams().width = (int)(30*GlobalSettings.ratioForImages);
			loading.getLayoutParams().height = (int)(30*GlobalSettings.ratioForImages);
			controlButton.getLayoutParams().width = (int)(30*GlobalSettings.ratioForImages);
			controlButton.getLayoutParams().height = (int)(30*GlobalSettings.ratioForImages);
			seekBar.getLayoutParams().height = (int)(18*GlobalSettings.ratioForImages);
			playlistTitleLayout.getLayoutParams().height = (int)(30*GlobalSettings.ratioForImages);
		}

		ShapeDrawable primaryBackground = new ShapeDrawable(new RectShape());
		primaryBackground.setAlpha(230);
		primaryBackground.getPaint().setColor(GlobalSettings.mpc);
		primaryBackground.getPaint().setPathEffect(new CornerPathEffect(10));
		// The 10 px inset on every side leaves a margin between the main layout's edge and its
		// rounded background.
		InsetDrawable inset_background = new InsetDrawable(primaryBackground, 10);
		mainLayout.setBackgroundDrawable(inset_background);

		closeButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						closeButton.setImageResource(R.drawable.close_touch);
						break;
	
					case MotionEvent.ACTION_UP:
						closeButton.setImageResource(R.drawable.close_button);
						
						// The thread is interrupted and dropped before cancel so it stops setting
						// progress on a seek bar whose dialog is gone.
						if (seekBarThread != null)
						{
							seekBarThread.interrupt();
							seekBarThread = null;
						}
						
						cancel();
						
						// Clearing the global reference records that no audio dialog is open.
						GlobalSettings.audioManager = null;
						break;
				}
				
				// Consuming ACTION_DOWN is what lets this listener receive the later ACTION_UP
				// that closes the dialog.
				return true;

			}
			
		});

		LightingColorFilter lcf = new LightingColorFilter(UtilitiesClass.ContrastColor(UtilitiesClass.getColorFromString("CCCCCCE6")), 0xFFFFFFFF);
		Drawable indeterminate = ((GenericViewController)GlobalSettings.currentView).parentActivity.getResources().getDrawable(R.drawable.my_progress_indeterminate);
		indeterminate.setColorFilter(lcf);

		loading.setIndeterminateDrawable(indeterminate);
		
		controlButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				   // While Playing or Loading, the icon switches to play before toggling.
				   // Otherwise a toggle happens only once a track is selected (currentPosition !=
				   // -1), so a press with nothing selected does nothing.
				   if ((GlobalSettings.mediaController.mState == MusicService.State.Playing) || (GlobalSettings.mediaController.mState == MusicService.State.Loading))
				   {
					   controlButton.setImageResource(R.drawable.playbutton);
					   GlobalSettings.mediaController.togglePlay();
				   } else {
					   if (GlobalSettings.mediaController.currentPosition != -1)
					   {
						   controlButton.setImageResource(R.drawable.stopbutton);
						   GlobalSettings.mediaController.togglePlay();
					   }
				   }

			}
			
		});
		
		ShapeDrawable background_fill = new ShapeDrawable(new RectShape());
		background_fill.getPaint().setColor(0x80FFFFFF);
		background_fill.getPaint().setPathEffect(new CornerPathEffect(10));
		playlistTitleLayout.setBackgroundDrawable(background_fill);

		ShapeDrawable background_fill1 = new ShapeDrawable(new RectShape());
		background_fill1.getPaint().setColor(Color.LTGRAY);
		background_fill1.getPaint().setPathEffect(new CornerPathEffect(10));

		ShapeDrawable prep_progress_fill = new ShapeDrawable(new RectShape());
		prep_progress_fill.getPaint().setColor(Color.GRAY);
		prep_progress_fill.getPaint().setPathEffect(new CornerPathEffect(10));

		// The clipped gray layer is drawn over the light-gray track and widens from the left as
		// progress rises.
		ClipDrawable progress_fill = new ClipDrawable(prep_progress_fill, Gravity.LEFT, ClipDrawable.HORIZONTAL);

		Drawable[] progress_layers = new Drawable[2];
		progress_layers[0] = background_fill1;
		progress_layers[1] = progress_fill;

		LayerDrawable progress = new LayerDrawable(progress_layers);
		seekBar.setProgressDrawable(progress);

		GradientDrawable thumb = new GradientDrawable();
		thumb.setShape(GradientDrawable.OVAL);
		thumb.setStroke(1, Color.GRAY);
		thumb.setColor(Color.LTGRAY);
		thumb.setAlpha(230);

		if (!GlobalSettings.deviceIsTablet)
			thumb.setSize((int)(26*GlobalSettings.ratioForImages), (int)(26*GlobalSettings.ratioForImages));
		else
			thumb.setSize((int)(15*GlobalSettings.ratioForImages), (int)(15*GlobalSettings.ratioForImages));

		seekBar.setThumb(thumb);

		mInflater = (LayoutInflater) ((GenericViewController)GlobalSettings.currentView).parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		items = new ArrayList<String>();

		// Each row shows the "n" value, plus " - " and the "d" value when that is non-empty;
		// missing keys read as "". Row indexes match playlist indexes, which onItemClick passes to
		// playSong.
		for (HashMap<String, Object> item : GlobalSettings.mediaController.playlist)
		{
			String song = GenericViewController.getVarValueString(item, item, "n", "");
			String artist = GenericViewController.getVarValueString(item, item, "d", "");

			if (!artist.equals(""))
			{
				song += " - "+artist;
			}

			items.add(song);
		}
		
		playList.setFocusable(true);
		playList.setBackgroundColor(Color.TRANSPARENT);
		playList.setCacheColorHint(Color.TRANSPARENT);
		playList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		ShapeDrawable divider = new ShapeDrawable(new RectShape());
		divider.getPaint().setColor(Color.LTGRAY);
		
		playList.setDivider(divider);
		playList.setSelector(divider);
		playList.setDividerHeight(1);

		playListAdapter = new ArrayAdapter<String>(((GenericViewController)GlobalSettings.currentView).parentActivity, R.layout.mediaplayerlistitem, items) {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				TextView playlistItem;
				
				if (convertView == null) {
					
					View view = mInflater.inflate(R.layout.mediaplayerlistitem, null);
					playlistItem = (TextView) view.findViewById(R.id.PlaylistItem);
					view.setTag(playlistItem);
					
				} else
					playlistItem = (TextView)convertView.getTag();

				// The position is stored under the R.id.text key, separate from the unkeyed tag.
				playlistItem.setTag(R.id.text, Integer.valueOf(position));
				playlistItem.setText(items.get(position));

				// Every row not at currentPosition is reset to transparent, because recycled rows
				// keep their previous background.
				if (position == GlobalSettings.mediaController.currentPosition)
					playlistItem.setBackgroundColor(Color.LTGRAY);
				else
					playlistItem.setBackgroundColor(Color.TRANSPARENT);

				return playlistItem;
					
			}
		
		};
		
		playList.setAdapter(playListAdapter);
		
		playList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                playListAdapter.notifyDataSetChanged();
                GlobalSettings.mediaController.playSong(position);

            }   
            
        });
		
	    // Only a loading, playing or paused player has a track to show. In any other state the
	    // header and seek bar are left as laid out.
	    if ((GlobalSettings.mediaController.mState == MusicService.State.Loading) ||
		    (GlobalSettings.mediaController.mState == MusicService.State.Playing) ||
		    (GlobalSettings.mediaController.mState == MusicService.State.Paused))
	    {
	    	// An out-of-range position falls back to the first track. An empty playlist is left
	    	// alone and no track is shown.
	    	if ((GlobalSettings.mediaController.currentPosition >= GlobalSettings.mediaController.playlist.size()) && (GlobalSettings.mediaController.playlist.size() > 0))
	    		GlobalSettings.mediaController.currentPosition = 0;

	    	if (GlobalSettings.mediaController.playlist.size() > 0)
	    	{
	    		HashMap<String, Object> playlist_selection = GlobalSettings.mediaController.playlist.get(GlobalSettings.mediaController.currentPosition);

	 	    	setArtistSong(
	 	    			GenericViewController.getVarValueString(playlist_selection, playlist_selection, "i", ""),
	 	    			GenericViewController.getVarValueString(playlist_selection, playlist_selection, "n", ""),
	 			  		GenericViewController.getVarValueString(playlist_selection, playlist_selection, "d", "")
	 			  		);
	    	}
	    	
	    	updateControlState();

	    	// While Loading, neither the duration nor the player position is read, and the seek
	    	// bar stays disabled by updateControlState.
	    	if (GlobalSettings.mediaController.mState != MusicService.State.Loading)
	    	{
				// A zero duration leaves the seek bar disabled. setSeekable starts the polling
				// thread only when the player's own duration is non-zero.
				if (GlobalSettings.mediaController.duration != 0)
				{
					seekBar.setMax(GlobalSettings.mediaController.duration);
					seekBar.setProgress(GlobalSettings.mediaController.mMediaPlayer.getCurrentPosition());
					
					setSeekable(GlobalSettings.mediaController.mMediaPlayer.getDuration());
				}
	    	}
	    	
	    	
	    }
		
	}
	
	/**
	 * The old cover is cleared first so it does not stay visible while the new image loads.
	 */
	public void setArtistSong(String imageS, String songS, String artistS)
	{
   		image.setImageBitmap(null);

		ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest();

		imgreq.url = imageS;
		imgreq.activity = false;
		imgreq.fadein = false;
		imgreq.contentMode = "aft";
		imgreq.backgroundLayout = (RelativeLayout)findViewById(R.id.AlbumLayout);
		imgreq.imageView = image;

		GlobalSettings.imageManager.getImage((Activity) context, imgreq, true);

		song.setText(songS);
    	artist.setText(artistS);
		
	}

	/**
	 * States other than the four handled leave the button and spinner as they were. The seek bar
	 * is always disabled here; only setSeekable enables it.
	 */
	public void updateControlState()
	{
		if (GlobalSettings.mediaController.mState == MusicService.State.Loading)
		{
			loading.setVisibility(View.VISIBLE);
			controlButton.setVisibility(View.INVISIBLE);
		} else {

			if (GlobalSettings.mediaController.mState == MusicService.State.Playing)
			{
				controlButton.setImageResource(R.drawable.stopbutton);
				loading.setVisibility(View.INVISIBLE);
				controlButton.setVisibility(View.VISIBLE);

			} else if ((GlobalSettings.mediaController.mState == MusicService.State.Paused) ||
					   (GlobalSettings.mediaController.mState == MusicService.State.Stopped)){
				
				controlButton.setImageResource(R.drawable.playbutton);
				loading.setVisibility(View.INVISIBLE);
				controlButton.setVisibility(View.VISIBLE);
				
			}

		}

		seekBar.setEnabled(false);
		seekBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A non-zero duration enables dragging and starts a new polling thread; zero disables dragging
	 * and stops the current thread.
	 */
	public void setSeekable(int duration)
	{
		if (duration != 0)
		{
			   seekBar.setEnabled(true);

			   seekBarThread = new AudioManagerThread(seekBar);
			   seekBarThread.start();
			   
		   } else {

			   seekBar.setEnabled(false);

			   if (seekBarThread != null)
			   {
				   seekBarThread.interrupt();
				   seekBarThread = null;
			   }

		   }
	}
	
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean ret = false;

        // Back performs the same teardown as the close button and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

                        if (seekBarThread != null)
                        {
                                seekBarThread.interrupt();
                                seekBarThread = null;
                        }

                        cancel();
                        
                        GlobalSettings.audioManager = null;

                        ret = true;

        } else
                        ret =  super.onKeyUp(keyCode, event);

        return ret;

	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// Only user drags seek the player. The polling thread's setProgress calls arrive with
		// fromUser false, so they do not feed back into playback.
		if (fromUser)
			GlobalSettings.mediaController.seekMusicTo(progress);

	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	/**
	 * On tablets the window becomes a centred square half the longer screen side. For example,
	 * 1280x800 gives 640x640 at x=320, y=80.
	 */
	public void resizeFit()
	{
		if (GlobalSettings.deviceIsTablet)
		{
			int width = display.getWidth();
		    int height = display.getHeight();
		
		    WindowManager.LayoutParams WMLP = this.getWindow().getAttributes();
		
	        if (height<width)
	        {
			     WMLP.height = (int)(width/2.0f);
			     WMLP.width = (int)(width/2.0f);
			     WMLP.x = (width-WMLP.width) / 2;
			     WMLP.y = (height-WMLP.height) / 2;
	        } else {
			     WMLP.height = (int)(height/2.0f);
			     WMLP.width = (int)(height/2.0f);
			     WMLP.x = (width-WMLP.width) / 2;
			     WMLP.y = (height-WMLP.height) / 2;
	        }

		    // TOP|LEFT makes x and y offsets from the screen's top-left corner; with the default
		    // gravity they would be offsets from the centre.
		    WMLP.gravity = Gravity.TOP|Gravity.LEFT;
		    
		    this.getWindow().setAttributes(WMLP);
		}
	}

}
