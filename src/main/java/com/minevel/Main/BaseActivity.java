package com.minevel.Main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.minevel.Dolphin.R;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.Utilities.MusicService;
import com.minevel.Utilities.UtilitiesClass;

import java.util.ArrayList;
import java.util.HashMap;

/** A generic base Activity class. */
public abstract class BaseActivity extends FragmentActivity {
	public Fragment modalStart; /** The starting modal Fragment */
	public ArrayList<GenericViewController> viewStack; /** The viewStack contains every ViewController instance that is currently active */
	public ArrayList<Integer> modalStack; /** The modalStack contains the index of every modal ViewController instance that is currently active */
	public HashMap<String, Integer> namePositionOfView; /** Hashmap of namePositionOfView, where the key is a view's avi and the value is the position in the viewStack */  
	private boolean isStopped = false;  /** A boolean to check activity's stop state */ 
	
	/**
	 * Returns the entry just below the top of viewStack, or null when the stack holds fewer than
	 * two views. Callers use the result directly, so they rely on at least two entries.
	 */
	public GenericViewController findParent(){
    	/** Return the ViewController instance corresponding to the position viewStack.size()-2; **/
		if(viewStack == null || viewStack.size()-2<0){ 
			return null;
		}else{
		    return viewStack.get(viewStack.size()-2);
		}
	}

	public void push(GenericViewController newView){
		/** Add a new ViewController instance to the viewStack and map its avi to the 
		 * position in the viewStack. Animate the parent out and the new View in,
		 * and set the new View as content. **/
		
		if(namePositionOfView == null){
			// The map is created lazily and seeded with the root view at position 0, so viewStack
			// must already hold that root.
			namePositionOfView = new HashMap<String, Integer>();
			namePositionOfView.put(viewStack.get(0).avi, 0);
		}
		viewStack.add(newView);
		namePositionOfView.put(newView.avi, viewStack.size()-1);
		
		// The new view is added first, so findParent() here gives the view that was on top before
		// the push. With [A], pushing B gives [A, B] and animates A out.
		findParent().startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left)); /* Animate parent */
		newView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right)); /* Animate the new View */
		setContentView(newView); /* Set the new view as content mView of the Activity */
	
	}
	
	public void clearStack(){
		// activeViews is always cleared, but each stack is cleared only when it has been
		// allocated.
		GlobalSettings.activeViews.clear();

		if(viewStack != null){	
			viewStack.clear();
		}
			
		if(modalStack != null){
			modalStack.clear();
		}
	}
	
	public void replace(GenericViewController newView, String delegateAvi){
		/** Replace a View in the stack. **/
		
		if(namePositionOfView == null){
			namePositionOfView = new HashMap<String, Integer>();
			namePositionOfView.put(viewStack.get(0).avi, 0);
		}
		
		// When delegateAvi is mapped, every view from its position up to the top is removed. For
		// example, with five views and delegateAvi at 2, indexes 4, 3 and 2 go. Otherwise only the
		// top view is removed.
		if(namePositionOfView.containsKey(delegateAvi)){
			int startPosition = namePositionOfView.get(delegateAvi);
			
			for(int index = viewStack.size()-1; index >= startPosition; index--){	
				GenericViewController removedView = viewStack.remove(index);
				
				if(removedView.isModal){
					// Each removed modal view drops one modalStack entry, which keeps the two
					// stacks in step.
					modalStack.remove(modalStack.size()-1);
				}
				
				String removed = removedView.avi;
				GlobalSettings.activeViews.remove(removed);
				namePositionOfView.remove(removed);
			}
		}else{
			GenericViewController removedView = viewStack.remove(viewStack.size()-1);
			
			if(removedView.isModal){
				modalStack.remove(modalStack.size()-1);
			}
			
			String removed = removedView.avi;
			GlobalSettings.activeViews.remove(removed);
			namePositionOfView.remove(removed);
		}
		
		viewStack.add(newView);
		// The new view is registered under delegateAvi rather than its own avi, so a later replace
		// with the same delegateAvi finds it again.
		namePositionOfView.put(delegateAvi, viewStack.size()-1);
		
		if(newView.isModal){
			if(modalStack == null){
				modalStack = new ArrayList<Integer>();
			}
			
			modalStack.add(viewStack.size()-1);
		}
		
		setContentView(newView);
	
	}
	
	public void modal(GenericViewController newView, String newViewAvi){
		/** Add a modal View to the viewStack, keep its reference in the modalStack.
		 * Animate the parent out (pausing it afterwards) and the new View in. **/
		
		if(namePositionOfView == null){
			namePositionOfView = new HashMap<String, Integer>();
			namePositionOfView.put(viewStack.get(0).avi, 0);
		}
		
		if(modalStack == null){
			modalStack = new ArrayList<Integer>();
		}
		
		viewStack.add(newView); 
		namePositionOfView.put(newViewAvi, viewStack.size()-1);
		// modalStack holds the viewStack index of each open modal, with the topmost last.
		modalStack.add(viewStack.size()-1);
		
		Animation slideOutTopAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_top); /**The parent Animation UP**/
		slideOutTopAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) { }
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The parent is paused only when its slide-out finishes, so it stays active while
				// it is still visible.
				findParent().onPause();
			}
		});
		
		findParent().startAnimation(slideOutTopAnimation);
		newView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom)); /** Animate the new modal View from bottom to up **/
		setContentView(newView); /** Set the new View as content mView for the current Activity **/
		
	}
	
	public void closeModal(){
		
		// This is the index of the topmost modal. It and every view above it are removed, top
		// first, so the lower indexes stay valid. modalStack must be non-empty and limit at least
		// 1.
		int limit = modalStack.get(modalStack.size()-1);
		
		for(int index=viewStack.size()-1; index>=limit; index--){
			
			final GenericViewController currentView = viewStack.remove(index);
			
			if(currentView.adManager != null){
				currentView.adManager.stop();
			}
			
			GlobalSettings.activeViews.remove(currentView.avi);
			
			namePositionOfView.remove(currentView.avi);
			
			if(index == limit){
				final GenericViewController newView = viewStack.get(index-1);
				Animation slideOutBottomAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
				
				slideOutBottomAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) { }
					
					@Override
					public void onAnimationRepeat(Animation animation) { }
					
					@Override
					public void onAnimationEnd(Animation animation) {
						currentView.onStop();
					}
				});
				
				currentView.startAnimation(slideOutBottomAnimation);
				newView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_top));
				setContentView(newView);
				// The view just below the modal becomes the content again and is resumed.
				newView.onResume();
			}else{
			// Views stacked above the modal are paused at once. Only the modal itself animates
			// out, and it is stopped when that animation ends.
			currentView.onPause();
			}
		}
		
		modalStack.remove(modalStack.size()-1);
		
	}
	
	public void poptr(){
		
		if(modalStack != null && modalStack.size() > 0){
			int limit = modalStack.get(modalStack.size()-1);
			// This removes the views above the topmost modal but keeps the modal, which becomes
			// the content again. The entry at limit+1 is the one animated out.
			for(int index = viewStack.size()-1; index > limit; index--){
				GlobalSettings.activeViews.remove(viewStack.get(index).avi);
				namePositionOfView.remove(viewStack.get(index).avi);
				if(index == limit+1){
					viewStack.get(index).startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));
					setContentView(viewStack.get(index-1));
					viewStack.get(index-1).onResume();
				}
				// Removal comes after index-1 has been read, and runs from the top down, so lower
				// indexes do not shift.
				viewStack.remove(index);
			}
		}else if(viewStack != null && viewStack.size() > 1){
			
			// With no modal open, the stack unwinds to the root at index 0.
			for(int i = viewStack.size()-1; i > 0; i--){
				GlobalSettings.activeViews.remove(viewStack.get(i).avi);
				namePositionOfView.remove(viewStack.get(i).avi);
				if(i == 1){
					viewStack.get(i).startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));
					setContentView(viewStack.get(i-1));
					viewStack.get(i-1).onResume();
				}
				viewStack.remove(i);
			}
			
			
		}
	
	}

	@Override
	protected void onResume(){
		/** When the Activity comes back in the foreground after being stopped, the currentSession
		 * fires the doOnResume event and the local reminder is scheduled again. **/
		super.onResume();
		
		// isStopped is set only in onStop, so the session resume and the reminder rescheduling run
		// after a stop, not after every pause.
		if(isStopped){
			
			if(GlobalSettings.currentSession != null){
				GlobalSettings.currentSession.doOnResume();
			}

			UtilitiesClass.removeLocalReminder(this);
			UtilitiesClass.addLocalReminder(this, GenericViewController.getVarArrayString(GlobalSettings.shareParams, GlobalSettings.shareParams, "lrn", null), GenericViewController.getVarArrayString(GlobalSettings.shareParams, GlobalSettings.shareParams, "lrd", null));
			
			isStopped = false;
		}

		// The top view is resumed on every resume, so viewStack must be non-empty here.
		viewStack.get(viewStack.size()-1).onResume();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		viewStack.get(viewStack.size()-1).onPause();
		
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		// onResume reads this flag to tell a return from stop apart from a plain pause.
		isStopped = true;
		if(GlobalSettings.currentSession != null){
			/** Execute the "doxActionOnExit" of currentSession. **/
			GlobalSettings.currentSession.doxActionOnExit();
		}
	}

	@Override
	public void onBackPressed(){
		/** onBackPressed method is overridden.
		 * When hardware back key is pressed, the current View in the 
		 * stack is removed and the previous View is animated and set as
		 * the new content Activity View.  **/
		
		if(viewStack.size() > 1){
			GlobalSettings.currentView = null;
		
			final GenericViewController view = viewStack.get(viewStack.size()-1);
			
			GlobalSettings.activeViews.remove(view.avi);
			namePositionOfView.remove(view.avi);
			
			if(view.adManager != null){
				view.adManager.stop();
			}
			
			if(view.isModal){
				// A modal view owns the top modalStack entry, which is dropped together with the
				// view.
				modalStack.remove(modalStack.size()-1);
				Animation slideOutBottomAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
				
				slideOutBottomAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) { }
					
					@Override
					public void onAnimationRepeat(Animation animation) { }
					
					@Override
					public void onAnimationEnd(Animation animation) {
						view.onStop();
					}
				});
				
				view.startAnimation(slideOutBottomAnimation);
				findParent().startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_top));
				setContentView(findParent());
				findParent().onResume();

			}else{
				
				Animation slideOutRightAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
				
				slideOutRightAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) { }
					
					@Override
					public void onAnimationRepeat(Animation animation) { }
					
					@Override
					public void onAnimationEnd(Animation animation) {
						view.onStop();
					}
				});
				
				view.startAnimation(slideOutRightAnimation);
				final GenericViewController newView = findParent();
				newView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
				setContentView(newView);
				newView.onResume();

			}
			
			// The outgoing view stays in viewStack until here, so findParent() above still returns
			// the view beneath it.
			viewStack.remove(viewStack.size()-1);
		
		}else{
			
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage("Exit the application?");
			
			alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(GlobalSettings.currentSession != null){
						GlobalSettings.currentSession.doxActionOnExit();
					}
					UtilitiesClass.stopAnalytics(BaseActivity.this);
					GlobalSettings.currentView = null;
					
					// A missing preference reads as "false", so registration is stopped unless
					// push notifications were explicitly activated.
					if(GlobalSettings.apn && GlobalSettings.sharedPreferences.getString("pushNotificationsActivated", "false").equals("false")){
						
						UtilitiesClass.stopRegisterAPN(BaseActivity.this);
					}
					BaseActivity.this.finish();
					// The process is killed only when music is neither loading nor playing, or in
					// test mode. Otherwise the process stays alive and the playback notification
					// is refreshed.
					if(GlobalSettings.mediaController.mState != MusicService.State.Loading && GlobalSettings.mediaController.mState != MusicService.State.Playing){
						if(GlobalSettings.musicServiceIntent!=null){
							stopService(GlobalSettings.musicServiceIntent);
						}
						android.os.Process.killProcess(android.os.Process.myPid());
					}else if(GlobalSettings.mediaController.mState == MusicService.State.Loading || GlobalSettings.mediaController.mState == MusicService.State.Playing){
						if(GlobalSettings.testMode){
							if(GlobalSettings.musicServiceIntent!=null){
								stopService(GlobalSettings.musicServiceIntent);
							}
							android.os.Process.killProcess(android.os.Process.myPid());
						}else{
							GlobalSettings.mediaController.updateNotification(GlobalSettings.mediaController.artist, GlobalSettings.mediaController.song,  GlobalSettings.mediaController.mState.name());
						}
					}
				}
			});
		
			alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			
			alertDialog.show();
		}
	
	}
	
}
