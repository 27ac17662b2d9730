package com.minevel.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * Single-line search field that lets its key listener see Back before the keyboard takes it,
 * so Back closes the search dialog
 */
public class SearchText extends EditText {

	private OnKeyListener keyListener;

	public SearchText(Context context) {
		super(context);
		init();
	}

	public SearchText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setSingleLine(true);
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	}

	@Override
	public void setOnKeyListener(OnKeyListener listener) {
		super.setOnKeyListener(listener);
		keyListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && keyListener != null && keyListener.onKey(this, keyCode, event))
			return true;
		return super.onKeyPreIme(keyCode, event);
	}
}
