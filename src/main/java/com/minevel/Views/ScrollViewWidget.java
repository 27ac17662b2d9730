/*
 * Scroll view that gives up touch interception when its dispatch flags are set, so a paginating
 * PhotoGalleryView inside it gets the gestures. Each intercept first forwards the event to the
 * parent widget's own scroll view so that one updates its flags as well.
 */
package com.minevel.Views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.minevel.GenericViews.WidgetViewController;

/**
 * Class defining a scroll view widget
 */
public class ScrollViewWidget extends ScrollView 
{
    private WidgetViewController widgetParent;
    public boolean shouldDispatch;
    public boolean permanentDispatch;

	public ScrollViewWidget(Context context,WidgetViewController parent)
	{
		super(context);
		widgetParent=parent;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// The parent's return value is ignored; the call only lets the outer view run its own flag
		// handling.
		if(widgetParent!=null)
		{
			if(widgetParent.scrollView!=null)
				widgetParent.scrollView.onInterceptTouchEvent(ev);
			else if(widgetParent.hScrollView!=null)
				widgetParent.hScrollView.onInterceptTouchEvent(ev);
		}
		
		 // A new gesture clears shouldDispatch unless permanentDispatch is set.
		 if (ev.getAction() == MotionEvent.ACTION_DOWN&&!permanentDispatch)
		 {
			 shouldDispatch = false;
			 
		 }
		
		// While either flag is set this view never intercepts, so the child keeps the touch
		// stream.
		return (shouldDispatch||permanentDispatch) ? 
				false : super.onInterceptTouchEvent(ev);
	}
}
