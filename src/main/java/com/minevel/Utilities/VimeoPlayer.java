/*
 * Takes a numeric video id from the "videoLink" extra and loads Vimeo's player page for it in a
 * full-screen WebView with JavaScript enabled. A link without such an id closes the activity at
 * once. The WebView is paused, resumed and destroyed along with the activity.
 */
package com.minevel.Utilities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

/**
 * Plays the Vimeo video whose page is given in the extra "videoLink", full screen in Vimeo's web player
 */
public class VimeoPlayer extends Activity {

	private static final String PLAYER_URL = "https://player.vimeo.com/video/";

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String videoId = videoId(getIntent().getStringExtra("videoLink"));
		if (videoId == null) {
			finish();
			return;
		}
		// The no-title feature has to be requested before setContentView, so it comes before the
		// WebView is attached.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		// A WebViewClient keeps navigation inside this WebView instead of handing links to another
		// app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(PLAYER_URL + videoId);
	}

	// The numeric id in a Vimeo link such as https://vimeo.com/channels/staffpicks/12345, or null
	private static String videoId(String link) {
		if (link == null || link.trim().length() == 0)
			return null;
		List<String> segments = Uri.parse(link.trim()).getPathSegments();
		// Scans from the last segment back, so the last all-digit segment wins: /album/7/video/99
		// gives "99". A path with no all-digit segment gives null.
		for (int i = segments.size() - 1; i >= 0; i--) {
			if (segments.get(i).matches("[0-9]+"))
				return segments.get(i);
		}
		return null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webView != null)
			webView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null)
			webView.onResume();
	}

	@Override
	protected void onDestroy() {
		// If onCreate ended early, webView is null and nothing is released. Clearing the field
		// keeps onPause and onResume away from a destroyed view.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
