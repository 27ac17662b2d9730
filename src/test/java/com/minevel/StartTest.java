package com.minevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.minevel.GenericViews.DataSource;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.Main;
import com.minevel.Main.MainActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Start on the shipped config, and the message when the params cannot be fetched.
 */
public class StartTest extends AppTestCase {
	@Test
	public void startsOnShippedConfig() {
		Intent intent = startMain();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("l", intent.getStringExtra("viewType"));
		assertEquals("home.xml", intent.getStringExtra("paramXml"));
		assertNotNull(GlobalSettings.sharedPreferences.getString("appc_params", null));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		View screen = activity.getWindow().getDecorView();
		// Details appears last, so once it shows, the other texts are checked.
		waitFor(() -> texts(screen).contains("Details"));
		List<String> shown = texts(screen);
		System.out.println("First screen shows: " + shown);
		assertTrue(shown.contains("Home"));
		assertTrue(shown.contains("Welcome"));
	}

	@Test
	public void showsNetworkUnavailableWhenParamsCannotBeHad() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		DataSource.DataRequest request = new DataSource.DataRequest();
		request.showHud = false;
		// The backend has no /params.xml, so the request fails.
		request.resource = backend.url("/params.xml");
		new DataSource(main, request);
		View screen = main.getWindow().getDecorView();
		waitFor(() -> texts(screen).contains("Network unavailable"));
	}
}
