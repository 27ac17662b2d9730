// Stand-in for the Twitter sign-in helper (com.twitter.android.Twitter): no network; a test names the signed-in account.
package com.twitter.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class Twitter {

	public interface TwDialogListener {
		void onComplete(Bundle values);
		void onError(String error);
	}

	// The account a user of this device would sign in as; null signs in nobody.
	private static String accountName;
	private static final List<String> statuses = new ArrayList<String>();

	private final String consumerKey;
	private final String consumerSecret;
	private String accessToken;
	private String accessSecret;
	private boolean configured;

	public Twitter(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}

	// ---- test hooks ----

	/** Test hook: the account authorize() signs in from now on. */
	public static synchronized void signInAs(String screenName) {
		accountName = screenName;
	}

	/** Test hook: the statuses posted so far, oldest first. */
	public static synchronized List<String> getStatusesForTest() {
		return new ArrayList<String>(statuses);
	}

	/** Test hook: nobody signs in any more and the statuses are forgotten. */
	public static synchronized void resetForTest() {
		accountName = null;
		statuses.clear();
	}

	// ---- helper members ----

	public void setAccessToken(String token, String secret) {
		accessToken = token;
		accessSecret = secret;
		if (token == null || secret == null) {
			configured = false;
		}
	}

	public boolean hasAccessToken() {
		return accessToken != null && accessSecret != null;
	}

	public void setConfiguration() {
		configured = hasAccessToken();
	}

	/** Always a configuration without credentials, so no image upload can start. */
	public Configuration getConfiguration() {
		return new ConfigurationBuilder()
			.setOAuthConsumerKey(null)
			.setOAuthConsumerSecret(null)
			.setOAuthAccessToken(null)
			.setOAuthAccessTokenSecret(null)
			.setUser(null)
			.setPassword(null)
			.build();
	}

	public void authorize(Activity activity, TwDialogListener listener) {
		String name;
		synchronized (Twitter.class) {
			name = accountName;
		}
		if (name == null) {
			listener.onError("Sign-in unavailable");
			return;
		}
		String token = "standin-token-" + name;
		String secret = "standin-secret-" + name;
		setAccessToken(token, secret);
		setConfiguration();
		Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("secret_token", secret);
		listener.onComplete(values);
	}

	public User getInfo() {
		return null;
	}

	public void updateStatus(String status) throws TwitterException {
		if (!hasAccessToken()) {
			throw new TwitterException("No access token");
		}
		synchronized (Twitter.class) {
			statuses.add(status);
		}
	}
}
