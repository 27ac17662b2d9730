package com.minevel.Views;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.minevel.GenericViews.WidgetViewController;

/**
 * Custom GridView with optional paged scrolling, hosted inside a widget
 */
public class PhotoGalleryView extends GridView implements AbsListView.OnScrollListener {

	private int mActiveFeature=0;
	private OnScrollListener mOnScrollListener;
	private OnIdleScrollListener mOnIdleScrollListener;
	private WidgetViewController widgetParent;
	private float currentY=-1;
	private int featureHeight;
	private boolean pagination=false;

	/**
	 * Constructor for the PhotoGalleryView views
	 * 
	 *  @param context App context
	 *  @param parent Parent widget
	 *  @param height Height of one page, used when paginating
	 *  @param pagination Whether pagination is enabled
	 */
	public PhotoGalleryView(Context context,WidgetViewController parent,int height,boolean pagination) {
		super(context);

		widgetParent=parent;
		// This view registers itself as the framework scroll listener. The overridden
		// setOnScrollListener only stores the caller's listener, and onScroll and
		// onScrollStateChanged forward events to it.
		super.setOnScrollListener(this);
		
		if(pagination)
		{
			this.pagination=pagination;
			enablePagination();
		}
		
		// featureHeight is set after enablePagination, but the touch listener reads it only when a
		// gesture ends, so this order still works.
		featureHeight=height;
	}

	public void enablePagination() {
		// Snap to the previous or next item when the drag exceeds half a page
		this.setOnTouchListener(new OnTouchListener()
		{

			public boolean onTouch(View v, MotionEvent event) {
				boolean retValue=false;
				// A currentY of -1 means no drag is being tracked. The start point is taken from
				// the first MOVE event, not from DOWN.
				if (event.getAction() == MotionEvent.ACTION_MOVE && currentY == -1) 
				{
					currentY = event.getY();
				}
				else if((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && currentY != -1)
				{
					float diff = event.getY()-currentY;
					// The threshold uses integer division. For example, with featureHeight 401 the
					// threshold is 200, so a release 201 pixels from the start snaps to the next
					// or previous item.
					if (Math.abs(diff) > featureHeight/2) 
					{
						// A positive diff means the finger moved down, so the grid goes back one
						// item. A negative diff advances one item.
						if (diff > 0)
							smoothScrollToPosition(--mActiveFeature);
						else
							smoothScrollToPosition(++mActiveFeature);
					}
					else smoothScrollBy((int) (diff), 1000);
					// Resetting currentY lets the next gesture start tracking afresh. Returning
					// true consumes the UP or CANCEL event.
					currentY = -1;
					retValue=true;
				}
				return retValue;
			}
		});
	}
	
	/**
	 * Set a scroll listener 
	 * @param l listener receiving the forwarded scroll events
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l){
		mOnScrollListener = l;
	}
	/**
	 * Set an idle scroll listener 
	 * @param onIdleScrollListener listener notified when scrolling stops
	 */
	public void setOnIdleScrollListener(OnIdleScrollListener onIdleScrollListener){
		mOnIdleScrollListener = onIdleScrollListener;
	}

	/**
	 * Callback interface for scroll-idle events.
	 */
	public interface OnIdleScrollListener{
		/**
		 * @param first first visible item.
		 * @param last last visible item.
		 */
		void onIdle(int first, int last);
	}

	/**
	 * On idle scroll
	 */
	public void onIdleScroll(){
		// The idle listener is called without a null check, so it must be set before this method
		// runs.
		mOnIdleScrollListener.onIdle(getFirstVisiblePosition(), getLastVisiblePosition());
	}

	/**
	 * On scroll
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if(mOnScrollListener != null)
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

	}
	/**
	 * On scroll state changed
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Every transition to idle reports the visible range. As in onIdleScroll, the idle
		// listener must already be set.
		if(scrollState==SCROLL_STATE_IDLE){
			mOnIdleScrollListener.onIdle(getFirstVisiblePosition(), getLastVisiblePosition());
		}

		if(mOnScrollListener != null)
			mOnScrollListener.onScrollStateChanged(view, scrollState);
	}
	/**
	 * On intercept touch event
	 */
	@Override
	public boolean onInterceptTouchEvent (MotionEvent ev)
	{
		if(pagination)
		{
			WidgetViewController finalWidget = widgetParent;
			// With no children there is nothing to page through, so interception is refused
			// outright.
			if(this.getChildCount()==0)
				return false;
			
			// Each action walks widgetParent up to the topmost controller and sets flags on its
			// outer scroll view. hScrollView is checked before scrollView. DOWN and MOVE turn the
			// flags on so the outer view stops intercepting, and UP and CANCEL turn them off.
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(widgetParent!=null)
				{
					while(finalWidget.widgetParent!=null)
					{
						finalWidget=finalWidget.widgetParent;
					}
					
					if(finalWidget.hScrollView!=null)
					{
						finalWidget.hScrollView.shouldDispatch=true;				
						finalWidget.hScrollView.permanentDispatch=true;
					}
					else if(finalWidget.scrollView!=null)
					{
						finalWidget.scrollView.shouldDispatch=true;				
						finalWidget.scrollView.permanentDispatch=true;
					} 
				}
				
				break;
			case MotionEvent.ACTION_MOVE:
				if(widgetParent!=null)
				{
					while(finalWidget.widgetParent!=null)
					{
						finalWidget=finalWidget.widgetParent;
					}
					
					if(finalWidget.hScrollView!=null)
					{
						finalWidget.hScrollView.shouldDispatch=true;				
						finalWidget.hScrollView.permanentDispatch=true;
					}
					else if(finalWidget.scrollView!=null)
					{
						finalWidget.scrollView.shouldDispatch=true;				
						finalWidget.scrollView.permanentDispatch=true;
					} 
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(widgetParent!=null)
				{
					while(finalWidget.widgetParent!=null)
					{
						finalWidget=finalWidget.widgetParent;
					}
					
					if(finalWidget.hScrollView!=null)
					{
						finalWidget.hScrollView.shouldDispatch=false;		
						finalWidget.hScrollView.permanentDispatch=false;
					}
					else if(finalWidget.scrollView!=null)
					{
						finalWidget.scrollView.shouldDispatch=false;	
						finalWidget.scrollView.permanentDispatch=false;
					} 
				}
				break;
			default:
				break;
			}
		}
		// The final intercept decision is always left to GridView.
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);

	    // This is posted to run later on the UI thread instead of inside the configuration change,
	    // so the visible positions are read afterwards.
	    this.post(new Runnable(){

	        @Override
	        public void run() 
	        {
	        	onIdleScroll();
	        }
	    });
	}
	
	
}
