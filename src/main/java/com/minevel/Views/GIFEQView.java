/*
 * A WebView that starts loading the given URL as soon as it is built.
 */
package com.minevel.Views;

import android.content.Context;
import android.webkit.WebView;

public class GIFEQView extends WebView{

	public GIFEQView(Context context, String url) {
		
		super(context);
		loadUrl(url);
		
	}

}
