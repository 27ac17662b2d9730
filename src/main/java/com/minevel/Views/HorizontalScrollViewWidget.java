package com.minevel.Views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.minevel.GenericViews.WidgetViewController;

/**
 * Horizontal scroller that can snap to pages featureWidth wide. It can also be told to leave
 * gestures to its children.
 */
public class HorizontalScrollViewWidget extends HorizontalScrollView{
	
	public int featureWidth;
	public boolean shouldDispatch;
	public boolean permanentDispatch;

	// index of the page currently shown
	private int mActiveFeature = 0;

	//Track the parent view that has Pagination and ScrollView
	private WidgetViewController widgetParent;
	

	public HorizontalScrollViewWidget(Context context, WidgetViewController widgetParent, int featureWidth, boolean pagination) {
		super(context);

		// parent vc
		this.widgetParent = widgetParent;

		// set track the width of widget
		this.featureWidth = featureWidth;		

		//Check if the ScrollView has pagination
		if (pagination) enablePagination();
	}
	public void enablePagination() {
		this.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					// Rounds to the nearest page. With featureWidth 300 and scrollX 460:
					// (460+150)/300 = 2, so it scrolls to 600. featureWidth must not be zero.
					mActiveFeature = ((getScrollX() + (featureWidth / 2))/featureWidth);
					HorizontalScrollViewWidget.this.smoothScrollTo(mActiveFeature*featureWidth, 0);
					// Returning true keeps the event from HorizontalScrollView's own onTouchEvent,
					// so no fling starts. The snap is the only motion.
					ret = true;
				}
		        return ret;
			}

	    });
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The parent's scroller sees each event first so it can follow the gesture. Its return
		// value is ignored.
		if (widgetParent != null) {
			//Check if there is a ScrollView on the parent
			if (widgetParent.scrollView != null) widgetParent.scrollView.onInterceptTouchEvent(event);
			//Check if there is a Horizontal ScrollView on the parent
			else if (widgetParent.hScrollView != null) widgetParent.hScrollView.onInterceptTouchEvent(event);
		}		
		// shouldDispatch resets on every new gesture unless permanentDispatch is set. While either
		// flag holds, this view never intercepts.
		if(event.getAction() == MotionEvent.ACTION_DOWN && !permanentDispatch) shouldDispatch = false;
		if (!shouldDispatch && !permanentDispatch) return super.onInterceptTouchEvent(event);
		else return false;
	}



	

}
