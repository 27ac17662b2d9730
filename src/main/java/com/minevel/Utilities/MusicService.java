/*
 * Plays a playlist of song maps through one MediaPlayer, streaming links that contain "http" and
 * opening every other link as an app asset. onCreate publishes the service in GlobalSettings and
 * makes an empty playlist. onStartCommand must run before any playback call, because it creates
 * the player and attaches the listeners. playSong resets the player, reads the song's keys, posts
 * a foreground notification and starts preparing the track; onPrepared then starts playback and
 * refreshes the audio-manager screen. The completion listener advances to the next song, and
 * onError flags the failing song so it is skipped later. mState decides which player calls
 * togglePlay, seekMusicTo and getMusicDuration make, and the Wi-Fi lock is held from loading until
 * pause or stop.
 */
package com.minevel.Utilities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.minevel.Dolphin.R;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.Main;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MusicService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
     
    private static MusicService mInstance = null;
     
    public static MusicService getInstance() { 
        return mInstance;
    }

	/**
	 * Milliseconds of the track that have been buffered, computed in onBufferingUpdate as duration
	 * times percent / 100.
	 */
	private int mBufferPosition;
	protected void setBufferPosition(int progress) {
		mBufferPosition = progress;
	}
	

	/**
	 * Created in onStartCommand, so it is null until the service has been started; every playback
	 * method dereferences it without a check.
	 */
	MediaPlayer mMediaPlayer = null;
	Notification mNotification = null;
	NotificationManager mNotificationManager;
     
    /**
     * playSong sets Loading until onPrepared sets Playing, Paused comes only from togglePlay, and
     * Stopped is the initial state and the one set by stop and onDestroy; the checks treat
     * Retrieving like Loading.
     */
    public static enum State {
        Retrieving,
        Stopped,
        Loading,
        Playing,
        Paused
    };   
    public State mState = State.Stopped;
    /**
     * Null unless the device was on Wi-Fi when onStartCommand ran, which is why every acquire and
     * release first checks for null.
     */
    WifiManager.WifiLock wifiLock = null;

    /**
     * Each map holds a song: the value under "i" becomes image, "d" becomes artist, "n" becomes
     * song and "m" is the media link, while onError adds "error" = "true".
     */
    ArrayList<HashMap<String, Object>> playlist;
    /**
     * Index of the song playSong last accepted; -1 means nothing has played yet, and togglePlay
     * then starts from index 0.
     */
    int currentPosition = -1;
    
    /**
     * Metadata of the current song, kept so notifications and the resume in togglePlay can show it
     * again.
     */
    public String image, song, artist;
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        GlobalSettings.mediaController = this;
        
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        playlist = new ArrayList<HashMap<String, Object>>();
    }
    
    public MediaPlayer getMediaPlayer(){
    	return mMediaPlayer;
    }
    
    public void addSong(HashMap<String, Object> song){
    	playlist.add(song);
    }
    
    /**
     * With cleanAdd the old entries are dropped first; currentPosition is left unchanged either
     * way.
     */
    public void addSongs(ArrayList<HashMap<String, Object>> songs, boolean cleanAdd){
    	if (cleanAdd)
    		playlist.clear();
    	playlist.addAll(songs);
    }
    
    /**
     * startFrom indexes the combined list, so with 3 songs already queued, startFrom 3 plays the
     * first of the new songs.
     */
    public void addSongs(ArrayList<HashMap<String, Object>> songs, int startFrom){
    	playlist.addAll(songs);
    	playSong(startFrom);
    }
    
    /**
     * currentPosition is not shifted, so removing an earlier entry changes which song that index
     * refers to.
     */
    public void removeSongAtIndex(int index){
    	playlist.remove(index);
    }
    
    public void removeAllSongs(){
    	playlist.clear();
    }
    
    /**
     * Track length in milliseconds, read once the track is prepared.
     */
    int duration;
    RemoteViews contentView;
    
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
        // Each start command builds a fresh player and attaches this service again as its
        // prepared, error and buffering listener.
        mMediaPlayer =  new MediaPlayer();
         
        // Make sure the media player will acquire a wake-lock while
        // playing. If we don't do that, the CPU might go to sleep while the
        // song is playing, causing playback to stop.
        mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
         
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        
        // Play on the music stream
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setVolume(100f,  100f);
        
        // Advances only when a next song exists: after the last song playback simply ends, even
        // though playNext itself would wrap to index 0.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mediaplayer){
            	if (currentPosition + 1 < playlist.size())
            		playNext();
            }
         });
         
        if (UtilitiesClass.isConnectedToWIFI(this)) {
	        // Let's also reserve a Wi-Fi lock so we keep the network up for as long
	        // as we're streaming.
	        WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
	        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
        }
        
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
    
    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        // stop() on a player that was reset reports an error: no song failed
        if (mState.equals(State.Stopped))
        	return true;
        Toast.makeText(this, "Could not open media", Toast.LENGTH_SHORT).show();
        mMediaPlayer.reset();
        
        // Mark the failing song so it is skipped from now on
        playlist.get(currentPosition).put("error", "true");
        // Counts failures over the service's whole life and is never reset here; for example, with
        // 3 songs the third failure makes errorSongs 3, which is not below 3, so playback stops.
        errorSongs++;
        
        // When the failing song is the last one and fewer songs have failed than there are songs,
        // nothing more is played.
        if (errorSongs > 0) {
        	if (errorSongs < playlist.size()) {
        		if (currentPosition + 1 < playlist.size())
        			playNext();
        	} else {
        		stop();
        	}
        } else if (currentPosition + 1 < playlist.size()) {
        	playNext();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }
    private int errorSongs = 0;
     
    @Override
    public void onPrepared(final MediaPlayer player) {
        // The music is prepared. Change the state.
        mState = State.Playing;
          
        // prepareAsync has finished, so start is valid here; mState is set first so the UI updates
        // below read Playing.
        mMediaPlayer.start();
        // Posts under the same id used by startForeground, so it replaces the "Loading" text
        // instead of adding a second notification.
        updateNotification(artist, song, "Playing");
        
        // getDuration is only valid once the player is prepared, so the value is cached here for
        // the seek bar.
        duration = mMediaPlayer.getDuration();
        
        if (GlobalSettings.audioManager != null){
        	GlobalSettings.audioManager.seekBar.setMax(duration);
        	GlobalSettings.audioManager.updateControlState();
        	GlobalSettings.audioManager.setSeekable(duration);
        }
    }
    
    @Override
    public void onDestroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
         
        mState = State.Stopped;
    }
    
    public void updateNotification(String artist, String song, String state){
    	
    	// The ticker reads "state: artist - song", for example "Playing: A - B".
    	mNotification = new Notification(R.drawable.icon, state + ": " + artist + " - " + song, System.currentTimeMillis());
    	
    	Intent notificationIntent = null;
    	
    	// While a view is current an empty Intent is used; otherwise tapping the notification
    	// opens Main.
    	if (GlobalSettings.currentView != null)
    		notificationIntent = new Intent();
    	else 
    		notificationIntent = new Intent(this, Main.class);
    	
    	// The request code matches the notification id, and FLAG_UPDATE_CURRENT keeps the existing
    	// PendingIntent while replacing its extras.
    	PendingIntent intent = PendingIntent.getActivity(
    					MusicService.this,
    					R.layout.custom_audiomanagernotification,
    					notificationIntent,
    					PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	 mNotification.contentIntent = intent;
    	 
    	 // Title becomes "appName - state", and appName falls back to an empty string when the
    	 // preference is missing.
    	 SharedPreferences preferences = getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE);
    	 String appName = preferences.getString("appName", "");
    	 
    	 mNotification.setLatestEventInfo(MusicService.this, appName + " - " + state, artist + " - " + song, intent);
    	 
    	 mNotificationManager.notify(R.layout.custom_audiomanagernotification, mNotification);
    	 mNotification = null;
    }
    
    public void setUpAsForeground(String artist, String song, String state){
    	
    	// FLAG_ONGOING_EVENT stops the user from swiping the notification away; stop and pause
    	// remove it with stopForeground(true).
    	mNotification = new Notification(R.drawable.playbutton, state + ": " + artist + " - " + song, System.currentTimeMillis());
    	mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
    	
    	Intent notificationIntent = null;
    	
    	if (GlobalSettings.currentView != null)
    		notificationIntent = new Intent();
    	else 
    		notificationIntent = new Intent(this, Main.class);
    	
    	PendingIntent intent = PendingIntent.getActivity(
    					MusicService.this,
    					R.layout.custom_audiomanagernotification,
    					notificationIntent,
    					PendingIntent.FLAG_CANCEL_CURRENT);
    	
    	mNotification.contentIntent = intent;
    	 
    	SharedPreferences preferences = getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE);
    	String appName = preferences.getString("appName", "");
   	 
   	 	mNotification.setLatestEventInfo(MusicService.this, appName + " - " + state, artist + " - " + song, intent);
   	 	
   	 	// Keeps the service in the foreground while a song loads or plays.
   	 	startForeground(R.layout.custom_audiomanagernotification, mNotification);
    }
    
	public void playSong(int index){
		// setDataSource is only allowed on an idle player, so the player is reset even when it is
		// still playing or stopped.
		mMediaPlayer.reset();
		// Loading makes togglePlay ignore presses until onPrepared or onError changes the state.
		mState = State.Loading;
		
		// The lock is taken before the song is checked, so it is also held while flagged songs are
		// skipped.
		if (wifiLock != null)
			if (!wifiLock.isHeld())
		    	wifiLock.acquire();
    	
    	HashMap<String, Object> currentSong = playlist.get(index);
    	
    	// A song flagged "error" is skipped recursively; for example, with 3 songs and songs 1 and
    	// 2 flagged, playSong(1) calls playSong(2), which calls stop.
    	if (GenericViewController.getVarValueString(currentSong, currentSong,"error", "false").equals("false")){
    		
    		currentPosition = index;
    		
    		image = GenericViewController.getVarValueString(currentSong, currentSong, "i", "");
    		artist = GenericViewController.getVarValueString(currentSong, currentSong, "d", "");
    		song = GenericViewController.getVarValueString(currentSong, currentSong, "n", "");
    		
    		if (GlobalSettings.audioManager != null){
    			GlobalSettings.audioManager.setArtistSong(image, song, artist);
    			GlobalSettings.audioManager.updateControlState();
    		}
    		
    		setUpAsForeground(artist, song, "Loading");
    		
        	// Without an "m" entry nothing is prepared and the state stays Loading.
        	if (currentSong.get("m") != null){
        		
        		// Spaces are encoded so the link parses as a URI, for example "a b.mp3" becomes
        		// "a%20b.mp3".
        		String musicLink = GenericViewController.getString(currentSong, "m").replaceAll(" ", "%20");
        		
        		if (musicLink.contains("http")){
        			
        			 try {
        				 // An IllegalArgumentException or IOException goes to onError, which flags
        				 // the song and moves on; an IllegalStateException resets the player and
        				 // tries the source once more.
        				 mMediaPlayer.setDataSource(this, Uri.parse(musicLink));
                       } catch (IllegalArgumentException e) {
                    	   onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    	   return;
                       } catch (IllegalStateException e) {
                           mMediaPlayer.reset();
                           try {
							mMediaPlayer.setDataSource(this, Uri.parse(musicLink));
						} catch (IOException e1) {
							onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
							return;
						}
                       } catch (IOException e) {
                    	   onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    	   return;
                       }
        	         

                    try {
                      	// prepareAsync returns at once, and onPrepared or onError follows later;
                      	// if the player is in the wrong state it is reset, given the source again
                      	// and prepared again.
                      	mMediaPlayer.prepareAsync();
                      } catch(IllegalStateException e) {
                    	 mMediaPlayer.reset();
                         try {
								mMediaPlayer.setDataSource(this, Uri.parse(musicLink));
							} catch (IOException e1) {
								onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
								return;
							}
                    	
                      	mMediaPlayer.prepareAsync();
                    }
                    
        		} else {
        			
        			AssetFileDescriptor afd = null;
            		
                    try {
                    	// openFd only works for assets stored uncompressed, and it throws
                    	// IOException otherwise.
                    	afd = getAssets().openFd(musicLink);
                    } catch (IOException e) {
                    	onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    	return;
                    }
              
        			
               try {
            	   // The offset and length select the asset's byte range inside the package file
            	   // that the descriptor opens.
            	   mMediaPlayer.setDataSource(afd.getFileDescriptor(),  afd.getStartOffset(),  afd.getLength());
                    } catch (IllegalArgumentException e) {
                    	onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    	return;
                    } catch (IllegalStateException e) {
                        mMediaPlayer.reset();
                        try {
            				mMediaPlayer.setDataSource(afd.getFileDescriptor(),  afd.getStartOffset(),  afd.getLength());
                        } catch (IOException e1) {
                        	onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                        	return;
						}
                    } catch (IOException e) {
                 	  onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                 	  return;
                   }
      	         

                 try {
                   	mMediaPlayer.prepareAsync();
                   } catch(IllegalStateException e) {
                 	 mMediaPlayer.reset();
                 	 try {
                 		mMediaPlayer.setDataSource(afd.getFileDescriptor(),  afd.getStartOffset(),  afd.getLength());
							} catch (IllegalArgumentException | IllegalStateException | IOException e1) {
							onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
							return;
					}
                 	
                   	mMediaPlayer.prepareAsync();
                 }
                 try {
                 	// MediaPlayer keeps its own copy of the descriptor once setDataSource returns,
                 	// so closing it here does not stop playback; a close failure is ignored.
                 	afd.close();
                 } catch (IOException e) {
                 }
        		}
        		
        		if ((GlobalSettings.currentView instanceof GenericViewController)){
         			((GenericViewController) GlobalSettings.currentView).toggleEQWButton();
         		}
        	}
    		} else if (index + 1 < playlist.size()) {
    			playSong(index + 1);
    		} else {
    			stop();
    		}
	}
	
	/**
	 * Moves forward and wraps to 0 after the last song; for example, with 3 songs at index 2 the
	 * index becomes 3, which resets it to 0. playSong may then skip flagged songs.
	 */
	public void playNext(){
		
		currentPosition +=1;
		
		if (currentPosition >= playlist.size()){
			currentPosition =0;
			if (GlobalSettings.audioManager != null)
				GlobalSettings.audioManager.playListAdapter.notifyDataSetChanged();
			playSong(currentPosition);
		} else{
			if (GlobalSettings.audioManager != null)
    			GlobalSettings.audioManager.playListAdapter.notifyDataSetChanged();
			playSong(currentPosition);
		}
	}
	
	public void playPrevious(){
		// Goes back one song only within the first 3000 ms and when not already on the first song;
		// for example, at 5 s, or on index 0, the current song restarts.
		if ((mMediaPlayer.getCurrentPosition() < 3000) && (currentPosition >=1)){
			if (GlobalSettings.audioManager != null)
    			GlobalSettings.audioManager.playListAdapter.notifyDataSetChanged();
			currentPosition -=1;
			playSong(currentPosition);
		} else {
			playSong(currentPosition);
		}
	}
	
	
	public void playLast(){
		
		playSong(playlist.size() - 1);
		
	}
	
	/**
	 * Playing pauses and releases the lock, Stopped plays the current song (or index 0), Paused
	 * resumes, and Loading or Retrieving does nothing.
	 */
	public void togglePlay(){
		if(mState.equals(State.Playing)) 
		{
			if (GlobalSettings.audioManager != null && GlobalSettings.audioManager.seekBarThread != null)
				GlobalSettings.audioManager.seekBarThread.onPause();
			
			mMediaPlayer.pause();
		 
			if (wifiLock != null){
		        if (wifiLock.isHeld())
		        	wifiLock.release();
			}
			
			mState = State.Paused;
			// true also removes the notification, so a paused song shows none until it resumes.
			stopForeground(true);
		}
		else if(mState.equals(State.Stopped)) 
		{
			if (currentPosition != -1)
				playSong(currentPosition);
			else playSong(0);
		}
		// If Music is Loading or retrieving, we cannot pause
		else if(!mState.equals(State.Loading) && !mState.equals(State.Retrieving))
		{
			if (GlobalSettings.audioManager != null && GlobalSettings.audioManager.seekBarThread != null)
				GlobalSettings.audioManager.seekBarThread.onResume();
			
			if (wifiLock != null){
		        if (!wifiLock.isHeld())
		        	wifiLock.acquire();
	        }
			// start continues from the paused position, because the player was not reset.
			mMediaPlayer.start();
			mState = State.Playing;
			setUpAsForeground(artist, song, "Playing");
		}
		
		if ((GlobalSettings.currentView instanceof GenericViewController)){
     		((GenericViewController) GlobalSettings.currentView).toggleEQWButton();
     	}
		
	}
	
	public void stop(){
		
		if (GlobalSettings.audioManager != null && GlobalSettings.audioManager.seekBarThread != null)
			GlobalSettings.audioManager.seekBarThread.interrupt();
		
		// After stop the player cannot start again until it is reset, which is why playSong resets
		// first and onError ignores errors while the state is Stopped.
		mMediaPlayer.stop();
		if (wifiLock != null){
	        if (wifiLock.isHeld())
	        	wifiLock.release();
		}
		
		mState = State.Stopped;
		stopForeground(true);
		
		if ((GlobalSettings.currentView instanceof GenericViewController)){
     		((GenericViewController) GlobalSettings.currentView).toggleEQWButton();
     	}
		
		if (GlobalSettings.audioManager != null)
			GlobalSettings.audioManager.updateControlState();
		
	}
	
	public void seekMusicTo(int position){
		// seekTo is only valid on a prepared player, so seeks in other states are dropped.
		if (mState.equals(State.Playing) || mState.equals(State.Paused))
			mMediaPlayer.seekTo(position);
	}
	
	public int getMusicDuration(){
		// Returns 0 while loading, because getDuration is not valid before preparation completes.
		if (mState.equals(State.Loading) || mState.equals(State.Retrieving)){
			return 0;
		}
		return mMediaPlayer.getDuration();
	}
	
	//Because the music might be streamed over the internet, the music might not be completely
	//available on the time when it is loaded. So we use the buffering percentage to determine 
	//the duration of the music that is available (downloaded).
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent){
		// The multiplication happens first, so integer division keeps precision: 180000 ms at 40%
		// gives 72000.
		setBufferPosition(getMusicDuration() * percent /100);
	}
	
	/**
	 * Hands the service instance itself to a binder in the same process.
	 */
	public class LocalBinder extends Binder {
		public MusicService getService() {
		    return MusicService.this;
		}
	}
	
	private final IBinder mBinder = new LocalBinder();
	
}
