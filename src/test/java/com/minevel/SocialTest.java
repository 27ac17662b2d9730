package com.minevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.facebook.android.Facebook;
import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.UserManager.SocialLoginDialog;
import com.minevel.UserManager.SocialShareDialog;
import com.minevel.Utilities.ObjectSerializer;
import com.twitter.android.Twitter;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 19 and 20: Facebook/Twitter login through the sign-in stand-ins, login-gated actions, sharing. */
public class SocialTest extends AppTestCase {
	/**
	 * Secret needs a login (l yes). Share fields are split by ::. Logo names Facebook as its
	 * network, and News names none.
	 */
	static final String VIEW = "<par><cfg><title>Social</title></cfg><s><sn>S</sn></s>"
			+ "<e><n>Secret</n><a>alert:</a><pr>Members only</pr><l>yes</l></e>"
			+ "<e><n>Logout</n><a>lo:</a><pr>fid</pr></e>"
			+ "<e><n>Tweet</n><a>share:t:u:</a><pr>::Hello birds::</pr></e>"
			+ "<e><n>Logo</n><a>share:t:u:i:s:</a><pr>Our logo::::::facebook.png::Facebook</pr></e>"
			+ "<e><n>News</n><a>share:t:u:i:s:</a><pr>Big news::::::::</pr></e></par>";

	@Before
	public void socialParams() throws Exception {
		// Both classes keep sign-in state, tokens and posts between tests.
		Facebook.resetForTest();
		Twitter.resetForTest();
		HashMap<String, Object> params = new HashMap<>();
		// The Facebook id and Twitter key and secret, read from the saved params.
		params.put("fid", "555");
		params.put("tk", "key");
		params.put("ts", "secret");
		RuntimeEnvironment.getApplication().getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE).edit()
				.putString("appc_params", ObjectSerializer.serialize(params)).commit();
		backend.files.put("/social.xml", VIEW);
	}

	@Test
	public void gatedActionLogsInWithFacebookFirstThenRunsAndLogoutClearsTokens() {
		MainActivity activity = openSocial();
		touch(row(activity, "Secret"));
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login instanceof SocialLoginDialog);
		assertTrue(texts(login.getWindow().getDecorView()).contains("Login with Twitter"));
		// The gated action must not run before login.
		assertNotEquals("Members only", alertMessage());

		Facebook.signInAs("42", "Ann", "Lee", "ann@x.y");
		touch((View) find(login.getWindow().getDecorView(), "Login with Facebook").getParent());
		// The action runs only after login, and the login is also posted to the server.
		waitFor(() -> "Members only".equals(alertMessage()) && backend.xaction("userlogged") != null);
		assertEquals("standin-token-42", GlobalSettings.sharedPreferences.getString("FBAccessTokenKey", null));
		// The name joins first and last names.
		assertEquals("Ann Lee", GlobalSettings.userManager.getUserInfo("name"));
		assertEquals("42", GlobalSettings.userManager.getUserInfo("fid"));

		touch(row(activity, "Logout"));
		idle();
		// Logout clears both the Facebook token and its expiry.
		assertNull(GlobalSettings.sharedPreferences.getString("FBAccessTokenKey", null));
		assertNull(GlobalSettings.sharedPreferences.getString("FBExpirationDateKey", null));
		assertFalse(GlobalSettings.userManager.isLogged());
	}

	@Test
	public void closingTheLoginDialogLeavesTheActionUnrun() {
		MainActivity activity = openSocial();
		touch(row(activity, "Secret"));
		Dialog login = ShadowDialog.getLatestDialog();
		touch(login.findViewById(R.id.CloseButton));
		idle();
		assertFalse(login.isShowing());
		assertNotEquals("Members only", alertMessage());
		assertFalse(GlobalSettings.userManager.isLogged());
		assertNull(backend.xaction("userlogged"));
	}

	@Test
	public void sharesTextOnTwitterAfterLoggingIn() {
		MainActivity activity = openSocial();
		touch(row(activity, "Tweet"));
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof SocialShareDialog);
		ListView networks = share.findViewById(R.id.listView);
		Twitter.signInAs("ann");
		// Picking a network with no one logged in there leads to sign-in before the share.
		find(networks, "Twitter").performClick();
		waitFor(() -> "Shared on Twitter".equals(ShadowToast.getTextOfLatestToast()) && backend.xaction("shareditem") != null);
		// Only the text part of the share pr is tweeted.
		assertEquals("[Hello birds]", Twitter.getStatusesForTest().toString());
		// Logging in to share also reports the user as logged.
		assertNotNull(backend.xaction("userlogged"));
	}

	@Test
	public void loginWorksWhenTheSavedUserDataCannotBeRead() throws Exception {
		HashMap<String, Object> saved = new HashMap<>();
		saved.put("name", "Old Name");
		String data = ObjectSerializer.serialize(saved);
		RuntimeEnvironment.getApplication().getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE).edit()
				.putString("lastUserData", data.substring(0, data.length() - 20)).commit();
		MainActivity activity = openSocial();
		touch(row(activity, "Secret"));
		Facebook.signInAs("42", "Ann", "Lee", "ann@x.y");
		touch((View) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Login with Facebook").getParent());
		waitFor(() -> "Members only".equals(alertMessage()) && backend.xaction("userlogged") != null);
		assertEquals("Ann Lee", GlobalSettings.userManager.getUserInfo("name"));
	}

	@Test
	public void sharesALocalImageOnFacebookAsAPhoto() {
		MainActivity activity = openSocial();
		Facebook.signInAs("42", "Ann", "Lee", "ann@x.y");
		touch(row(activity, "Logo"));
		waitFor(() -> "Shared on Facebook".equals(ShadowToast.getTextOfLatestToast()));
		Facebook.Post post = Facebook.getPostsForTest().get(0);
		// A local image goes to Facebook as a photo with its bytes in source.
		assertEquals("me/photos", post.path);
		assertEquals("Our logo", post.params.getString("name"));
		assertTrue(post.params.getByteArray("source").length > 0);
	}

	@Test
	public void shareWithNoNetworkNamedAsksForLoginThenShares() {
		MainActivity activity = openSocial();
		touch(row(activity, "News"));
		// With no network named, sharing first asks for a login, then shares where the user logged
		// in.
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login instanceof SocialLoginDialog);
		Facebook.signInAs("42", "Ann", "Lee", "ann@x.y");
		touch((View) find(login.getWindow().getDecorView(), "Login with Facebook").getParent());
		waitFor(() -> "Shared on Facebook".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Big news", Facebook.getPostsForTest().get(0).params.getString("name"));
	}

	private MainActivity openSocial() {
		MainActivity activity = open("l", "social.xml");
		// Waiting for a later row makes sure the whole list is shown.
		waitFor(() -> texts(activity.getWindow().getDecorView()).contains("Tweet"));
		return activity;
	}

}
