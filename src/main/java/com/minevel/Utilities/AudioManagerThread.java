/*
 * Runs on its own thread and, once a second, copies the shared media player's current position
 * into a SeekBar. onPause and onResume flip a flag under a shared lock, and the loop blocks on
 * that lock while the flag is set. An interrupt during the sleep, an interrupt seen after the
 * update, or any exception from the update ends the thread.
 */
package com.minevel.Utilities;

import android.widget.SeekBar;

import com.minevel.Main.GlobalSettings;

public class AudioManagerThread extends Thread {

	private SeekBar seekBar;
	private boolean mPaused;

	private Object mPauseLock;

	public AudioManagerThread(SeekBar seekBar)
	{
		this.seekBar = seekBar;

	    mPauseLock = new Object();
	    mPaused = false;
	}

	public void run()
	{
		while (true)
		{
		      try {
					Thread.sleep(1000);
			
					// The position is in milliseconds, the unit MediaPlayer reports, so the
					// SeekBar's range has to use the same scale.
					seekBar.setProgress(GlobalSettings.mediaController.mMediaPlayer.getCurrentPosition());
			
			      } catch (InterruptedException e) {
			    	  
			    	    return;
			    	    
			      } catch (Exception e) {
			    	  
			    	  	return;
			      }

			    // Check whether we received the stop command
			    if (Thread.interrupted()) {
			      break;
			    }
				
				synchronized (mPauseLock) {
			        // A loop rather than a single wait means only onResume clearing the flag lets
			        // the thread continue, even after a spurious wakeup.
			        while (mPaused) {
			          try {
			            mPauseLock.wait();
			          } catch (InterruptedException e) {
			          }
			        }
			      }

		}
	
	  }

	  /**
	   * Call this on pause.
	   */
	  public void onPause() {
	      synchronized (mPauseLock) {
	          mPaused = true;
	      }
	  }

	  /**
	   * Call this on resume.
	   */
	  public void onResume() {
	      synchronized (mPauseLock) {
	          mPaused = false;
	          mPauseLock.notifyAll();
	      }
	  }
	
}
