package com.minevel.Views;

import android.content.Context;
import android.widget.TextView;

/**
 * TextView telling a listener its size in px whenever that size changes
 */
public class LabelTextView extends TextView {

	public interface onDimensions {
		void onDimensionsChanged(int width, int height);
	}

	private onDimensions dimensionsListener;
	private int reportedWidth = 0;
	private int reportedHeight = 0;

	public LabelTextView(Context context) {
		super(context);
	}

	public void setOnDimensions(onDimensions listener) {
		dimensionsListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// the listener relayouts the label, so report only a real, non-empty change
		if (dimensionsListener == null || w <= 0 || h <= 0 || (w == reportedWidth && h == reportedHeight))
			return;
		reportedWidth = w;
		reportedHeight = h;
		dimensionsListener.onDimensionsChanged(w, h);
	}
}
