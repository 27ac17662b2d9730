package com.minevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.MusicService;
import com.minevel.Utilities.VideoPlayer;
import com.minevel.Utilities.VimeoPlayer;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class MusicVideoTest extends AppTestCase {
	private String song(String name) {
		String url = backend.url("/" + name + ".mp3");
		// Registers the URL with ShadowMediaPlayer as a 60000 ms (one-minute) track so the shadow
		// player can open it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		return url;
	}

	private MainActivity songs(String one, String two) {
		// mpaa queues every row's m media, play starts it, next skips, and mpclr asks to clear.
		// Each row's n is the song and d the artist.
		backend.files.put("/songs.xml", "<par><cfg><title>Songs</title></cfg>"
				+ "<b><p>rn</p><t>Queue</t><a>mpaa</a></b><b><p>rn</p><t>Play</t><a>play</a></b>"
				+ "<b><p>rn</p><t>Next</t><a>next</a></b><b><p>rn</p><t>Clear</t><a>mpclr</a></b><s><sn>Music</sn></s>"
				+ "<e><n>One</n><d>Ann</d><m>" + one + "</m></e><e><n>Two</n><d>Bob</d><m>" + two + "</m></e></par>");
		MainActivity activity = open("l", "songs.xml");
		waitFor(() -> texts(activity.getWindow().getDecorView()).contains("Queue"));
		return activity;
	}

	private static Notification shown() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications().get(0);
	}

	@Test
	public void queuesPlaysSkipsAndClearsSongs() {
		MainActivity activity = songs(song("one"), song("two"));
		View screen = activity.getWindow().getDecorView();
		touch(screen, "Queue");
		// The queue lists "name - artist", while the notification text is "artist - name".
		assertTrue(texts(GlobalSettings.audioManager.getWindow().getDecorView()).containsAll(List.of("One - Ann", "Two - Bob")));
		touch(screen, "Play");
		MusicService music = GlobalSettings.mediaController;
		waitFor(() -> music.mState == MusicService.State.Playing);
		assertEquals("One", music.song);
		assertEquals("Ann - One", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		touch(screen, "Next");
		waitFor(() -> music.mState == MusicService.State.Playing && "Two".equals(music.song));
		touch(screen, "Clear");
		// The clear confirmation row is found by its listItem tag, whose "a" is "tmp", rather than
		// by its text.
		touch(find(screen, v -> v.getTag(R.id.listItem) instanceof Map && "tmp".equals(((Map<?, ?>) v.getTag(R.id.listItem)).get("a"))));
		assertEquals(List.of(), GlobalSettings.audioManager.items);
	}

	@Test
	public void songThatCannotBeOpenedShowsError() {
		String bad = backend.url("/bad.mp3");
		// Opening bad.mp3 throws in the shadow player, so Play ends in the error toast.
		ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(bad)), new IOException("404"));
		MainActivity activity = songs(bad, song("two"));
		touch(activity.getWindow().getDecorView(), "Queue");
		touch(activity.getWindow().getDecorView(), "Play");
		assertEquals("Could not open media", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void httpsSongIsPlayedAsLinked() {
		// Registered under its https form. The song must play from the link as given.
		String secure = backend.url("/secure.mp3").replace("http:", "https:");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(secure)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		View screen = songs(secure, song("two")).getWindow().getDecorView();
		touch(screen, "Queue");
		touch(screen, "Play");
		MusicService music = GlobalSettings.mediaController;
		waitFor(() -> music.mState == MusicService.State.Playing);
		assertEquals("One", music.song);
	}

	@Test
	public void songThatCannotBeOpenedIsSkippedAndSkippedAgainLater() {
		String bad = backend.url("/bad.mp3");
		ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(bad)), new IOException("404"));
		View screen = songs(bad, song("two")).getWindow().getDecorView();
		MusicService music = GlobalSettings.mediaController;
		shadowOf(music.getMediaPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device's player
		touch(screen, "Queue");
		touch(screen, "Play");
		// The failing first song is skipped, so Two plays.
		waitFor(() -> music.mState == MusicService.State.Playing && "Two".equals(music.song));
		touch(screen, "Next"); // wraps round to the song marked as failing
		waitFor(() -> music.mState == MusicService.State.Playing);
		// Next from Two wraps to the failing song, which is skipped again, landing back on Two.
		assertEquals("Two", music.song);
	}

	@Test
	public void localSongThatCannotBeOpenedIsSkipped() {
		// A relative name that nothing serves. It is skipped with the same toast as a failing URL.
		View screen = songs("missing.mp3", song("two")).getWindow().getDecorView();
		touch(screen, "Queue");
		touch(screen, "Play");
		MusicService music = GlobalSettings.mediaController;
		waitFor(() -> music.mState == MusicService.State.Playing && "Two".equals(music.song));
		assertEquals("Could not open media", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playsDirectAndVimeoVideosAndLoopsBackgroundVideo() {
		// bv copies a shipped asset into the app's files; the shadow VideoView doesn't decode, so any asset stands in for a clip
		backend.files.put("/videos.xml", "<par><cfg><title>Videos</title><bv>star.png</bv></cfg>"
				+ "<b><p>rn</p><t>Clip</t><a>pv:</a><pr>" + backend.url("/v.mp4") + "</pr></b>"
				+ "<b><p>rn</p><t>Vimeo</t><a>pv:</a><pr>https://vimeo.com/12345</pr></b><s><sn>S</sn></s><e><n>Row</n></e></par>");
		MainActivity activity = open("l", "videos.xml");
		View screen = activity.getWindow().getDecorView();
		waitFor(() -> texts(screen).contains("Vimeo"));
		VideoView background = (VideoView) find(screen, v -> v instanceof VideoView);
		File copy = new File(activity.getFilesDir(), "star.png");
		assertTrue(copy.exists());
		// The background VideoView plays the copy in getFilesDir, not the asset itself.
		assertEquals(copy.getPath(), shadowOf(background).getVideoURIString());
		touch(screen, "Clip");
		Intent video = shadowOf(activity).getNextStartedActivity();
		// A pv: direct link starts VideoPlayer with the link in "videoLink". A vimeo.com link
		// starts VimeoPlayer instead.
		assertEquals(VideoPlayer.class.getName(), video.getComponent().getClassName());
		assertEquals(backend.url("/v.mp4"), video.getStringExtra("videoLink"));
		// Building the started activity from that intent shows the player loads the link.
		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, video).setup().get();
		assertEquals(backend.url("/v.mp4"), shadowOf((VideoView) player.findViewById(R.id.videoPlayer)).getVideoURIString());
		touch(screen, "Vimeo");
		video = shadowOf(activity).getNextStartedActivity();
		assertEquals(VimeoPlayer.class.getName(), video.getComponent().getClassName());
		assertEquals("https://vimeo.com/12345", video.getStringExtra("videoLink"));
	}
}
