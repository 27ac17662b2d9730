// Stand-in for the Facebook Android SDK (sign-in service): no network; a test names the signed-in account.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	public static final String TOKEN = "access_token";
	public static final String EXPIRES = "expires_in";

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	/** One post (share) made through request(path, params, method). */
	public static class Post {
		public final String path;
		public final String method;
		public final Bundle params;

		Post(String path, String method, Bundle params) {
			this.path = path;
			this.method = method;
			this.params = params;
		}
	}

	// The account a user of this device would sign in as; null signs in nobody.
	private static JSONObject account;
	private static final List<Post> posts = new ArrayList<Post>();

	private final String appId;
	private String accessToken;
	private long expiresAt; // 0 = never

	public Facebook(String appId) {
		this.appId = appId;
	}

	// ---- test hooks ----

	/** Test hook: the account authorize() signs in from now on. */
	public static synchronized void signInAs(String id, String firstName, String lastName, String email) {
		try {
			account = new JSONObject();
			account.put("id", id);
			account.put("first_name", firstName);
			account.put("last_name", lastName);
			account.put("email", email);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Test hook: the posts made so far, oldest first. */
	public static synchronized List<Post> getPostsForTest() {
		return new ArrayList<Post>(posts);
	}

	/** Test hook: nobody signs in any more and the posts are forgotten. */
	public static synchronized void resetForTest() {
		account = null;
		posts.clear();
	}

	private static String tokenFor(JSONObject acc) {
		return "standin-token-" + acc.optString("id");
	}

	// ---- SDK members ----

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpiresIn(String seconds) {
		if (seconds == null) {
			return;
		}
		long secs;
		try {
			secs = Long.parseLong(seconds.trim());
		} catch (NumberFormatException e) {
			return;
		}
		expiresAt = secs == 0 ? 0 : System.currentTimeMillis() + secs * 1000L;
	}

	public boolean isSessionValid() {
		return accessToken != null && (expiresAt == 0 || System.currentTimeMillis() < expiresAt);
	}

	/**
	 * Unlike the SDK, which shows a login dialog, this signs in at once as the signInAs account
	 * with a token that never expires, or calls onCancel when no account is set.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		JSONObject acc;
		synchronized (Facebook.class) {
			acc = account;
		}
		if (acc == null) {
			listener.onCancel();
			return;
		}
		String token = tokenFor(acc);
		setAccessToken(token);
		setAccessExpiresIn("0");
		Bundle values = new Bundle();
		values.putString(TOKEN, token);
		values.putString(EXPIRES, "0");
		listener.onComplete(values);
	}

	/**
	 * Does nothing here; in the SDK it completes a single sign-on that authorize started and
	 * reports to the listener.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String logout(Context context) throws MalformedURLException, IOException {
		accessToken = null;
		expiresAt = 0;
		return "true";
	}

	/**
	 * Unlike the SDK, neither request overload calls the Graph API: "me" gives the signInAs
	 * account, other reads give {}, and posts are only recorded in memory.
	 */
	public String request(String path) throws MalformedURLException, IOException {
		JSONObject acc = signedInAccount();
		if ("me".equals(path)) {
			return acc.toString();
		}
		return "{}";
	}

	public String request(String path, Bundle params, String method) throws FileNotFoundException, MalformedURLException, IOException {
		JSONObject acc = signedInAccount();
		int n;
		synchronized (Facebook.class) {
			posts.add(new Post(path, method, params == null ? new Bundle() : new Bundle(params)));
			n = posts.size();
		}
		return "{\"id\":\"" + acc.optString("id") + "_" + n + "\"}";
	}

	private JSONObject signedInAccount() throws IOException {
		JSONObject acc;
		synchronized (Facebook.class) {
			acc = account;
		}
		if (accessToken == null || acc == null || !accessToken.equals(tokenFor(acc))) {
			throw new IOException("No valid access token");
		}
		return acc;
	}
}
