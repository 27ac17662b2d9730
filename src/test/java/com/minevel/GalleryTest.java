package com.minevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.minevel.CoverFlow.CoverFlow;
import com.minevel.Dolphin.R;
import com.minevel.Main.MainActivity;
import com.minevel.Views.ViewFlow;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

public class GalleryTest extends AppTestCase {
	/**
	 * These three asset images, titled A, B and C, are shared by the grid and the pager, so both
	 * show the same items.
	 */
	static final String IMAGES = "<e><i>clock.png</i><n>A</n></e><e><i>star.png</i><n>B</n></e><e><i>facebook.png</i><n>C</n></e>";

	MainActivity openPager() {
		// The ga element gives the grid's tap action, which opens the pager on pager.xml.
		backend.files.put("/gallery.xml", "<par><cfg><title>Photos</title><r>0</r><c>3</c></cfg>"
				+ "<ga><a>p:</a><pr>pager.xml</pr></ga>" + IMAGES + "</par>");
		backend.files.put("/pager.xml", "<par><cfg><vt>p</vt><sld>yes</sld><ssd>1</ssd></cfg>" + IMAGES
				+ "<b><p>rn</p><t>Play</t><t2>Stop</t2><a>slideshow</a></b>"
				+ "<b><p>ln</p><t>Next</t><a>nextp</a></b><b><p>t</p><t>Save</t><a>savePic</a></b></par>");
		MainActivity activity = open("p", "gallery.xml");
		View screen = activity.getWindow().getDecorView();
		// This waits for all three cells and then for each bitmap, so the tap lands on a fully
		// loaded grid.
		waitFor(() -> find(screen, GridView.class) != null && find(screen, GridView.class).getChildCount() == 3);
		GridView grid = find(screen, GridView.class);
		for (int i = 0; i < 3; i++) {
			ImageView image = grid.getChildAt(i).findViewById(R.id.image);
			waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		}
		// Tapping the second cell must open the pager at that image, titled "2 of 3".
		grid.getChildAt(1).performClick();
		waitFor(() -> texts(screen).contains("2 of 3"));
		return activity;
	}

	@Test
	public void gridOpensPagerAtTappedImageAndTurnsPages() {
		View screen = openPager().getWindow().getDecorView();
		touch(screen, "Next");
		advance(1000); // the pager animates to the page
		waitFor(() -> texts(screen).contains("3 of 3"));
		touch(screen, "Play");
		// Playing changes the button text to its t2 title.
		assertTrue(find(screen, "Stop") != null);
		waitFor(() -> find(screen, "1 of 3") != null); // the slideshow hides the bar and wraps round
	}

	@Test
	public void savePicWritesThePhoto() {
		View screen = openPager().getWindow().getDecorView();
		// The pictures directory is created up front so that listFiles() returns an array and not
		// null.
		File pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		assertTrue(find(screen, "Save").isShown());
		touch(screen, "Save");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Save to my photos?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Photo saved".equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one file is expected, so the directory must start empty.
		assertEquals(1, pictures.listFiles().length);
		assertTrue(pictures.listFiles()[0].length() > 0);
	}

	/** Drags a finger slowly across v by dx, dy from x, y (relative to v), then lifts it; then idle(). */
	static void drag(View v, int x, int y, int dx, int dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 20 ms apart each advance a tenth of the drag. For example, dy = -300 moves 30
		// px per step, and UP comes at 1000 ms.
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		idle();
	}

	/** The width of the image a grid cell shows, or 0. */
	static int imageWidth(View cell) {
		ImageView image = cell.findViewById(R.id.image);
		// Returns 0 while a cell has no bitmap yet, so callers can keep waiting.
		return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null
				? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : 0;
	}

	/** Waits until each cell of the grid shows the image of its element: element n's is n pixels wide. */
	static void assertImages(GridView grid) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Image names count from 1, so position p expects width p + 1. Position 0 shows
			// /img/1.png, which is 1 pixel wide.
			int cell = i, width = grid.getFirstVisiblePosition() + i + 1;
			waitFor(() -> imageWidth(grid.getChildAt(cell)) == width);
		}
	}

	@Test
	public void scrolledPageGridShowsItsOwnImages() {
		new Instrumentation().setInTouchMode(true); // the screen is in touch mode once a finger has touched it
		backend.server.createContext("/img/", exchange -> { // /img/N.png is N pixels wide
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// Every non-digit is stripped from the path, so /img/12.png gives 12. The reply is an
			// empty n by n PNG.
			int n = Integer.parseInt(exchange.getRequestURI().getPath().replaceAll("\\D", ""));
			ImageIO.write(new BufferedImage(n, n, BufferedImage.TYPE_INT_ARGB), "png", png);
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		StringBuilder xml = new StringBuilder("<par><cfg><title>Pages</title><r>6</r><c>1</c></cfg>");
		for (int i = 1; i <= 12; i++) xml.append("<e><i>").append(backend.url("/img/" + i + ".png")).append("</i></e>");
		backend.files.put("/pages.xml", xml + "</par>");
		View screen = open("p", "pages.xml").getWindow().getDecorView();
		waitFor(() -> find(screen, GridView.class) != null && find(screen, GridView.class).getChildCount() > 1);
		GridView grid = find(screen, GridView.class);
		advance(1000); // the page's first idle pass
		assertImages(grid);
		// Dragging the finger up 300 px scrolls the grid down. The check is then repeated, so
		// reused cells must show their new elements' images and not stale ones.
		drag(grid, 100, 400, 0, -300);
		assertTrue(grid.getFirstVisiblePosition() > 0);
		assertImages(grid);
	}

	@Test
	public void gridScrolledBackShowsItsFirstItem() {
		new Instrumentation().setInTouchMode(true);
		StringBuilder xml = new StringBuilder("<par><cfg><title>Photos</title><r>0</r><c>1</c><sl>yes</sl></cfg>");
		for (int i = 1; i <= 12; i++) xml.append("<e><i>clock.png</i><n>Item " + i + "</n></e>");
		backend.files.put("/grid.xml", xml + "</par>");
		View screen = open("p", "grid.xml").getWindow().getDecorView();
		waitFor(() -> texts(screen).contains("Item 1"));
		GridView grid = find(screen, GridView.class);
		// This scrolls down 350 px, then drags back 400 px, more than it went, so the grid must
		// end at the very top.
		drag(grid, 100, 400, 0, -350);
		drag(grid, 100, 20, 0, 400);
		assertEquals(0, grid.getFirstVisiblePosition());
		// The first cell must hold Item 1's text alone, not text left from a reused cell.
		assertEquals(List.of("Item 1"), texts(grid.getChildAt(0)));
	}

	@Test
	public void pageGridShowsTheSecondImageWhenTheFirstItemHasNone() {
		// Element A has no image, and cell 1 must still load element B's image.
		backend.files.put("/pages.xml", "<par><cfg><title>Pages</title><r>1</r><c>2</c></cfg><e><n>A</n></e><e><i>star.png</i><n>B</n></e></par>");
		View screen = open("p", "pages.xml").getWindow().getDecorView();
		waitFor(() -> find(screen, GridView.class) != null && find(screen, GridView.class).getChildCount() == 2);
		ImageView image = find(screen, GridView.class).getChildAt(1).findViewById(R.id.image);
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
	}

	/** Opens a grid of A, B, C, D whose file, refreshed by "Reload", turns it into pages, one item each, with cfg added. */
	View openGridRefreshedIntoPages(String cfg) {
		new Instrumentation().setInTouchMode(true);
		String rest = "<b><p>rn</p><t>Reload</t><a>refresh</a></b><b><p>ln</p><t>Next</t><a>nextp</a></b>"
				+ "<e><i>clock.png</i><n>A</n></e><e><i>star.png</i><n>B</n></e><e><i>facebook.png</i><n>C</n></e><e><i>twitter.png</i><n>D</n></e></par>";
		backend.files.put("/photos.xml", "<par><cfg><title>Photos</title><r>0</r><sl>yes</sl></cfg>" + rest);
		View screen = open("p", "photos.xml").getWindow().getDecorView();
		waitFor(() -> texts(screen).contains("D"));
		// The reload serves a different file in which r 1 and c 1 turn the grid into pages of one
		// item.
		backend.files.put("/photos.xml", "<par><cfg><title>Photos</title><r>1</r><c>1</c><sl>yes</sl>" + cfg + "</cfg>" + rest);
		touch(screen, "Reload");
		// The pages are a ViewFlow, so its presence shows the refresh rebuilt the screen.
		waitFor(() -> find(screen, ViewFlow.class) != null);
		return screen;
	}

	@Test
	public void pagesMadeByARefreshTurnOnFromTheSwipedPage() {
		View screen = openGridRefreshedIntoPages("");
		ViewFlow flow = find(screen, ViewFlow.class);
		// Dragging left 250 px turns to page B. Next must then continue from B to C, not from the
		// first page.
		drag(flow, 300, 100, -250, 0);
		advance(1000);
		waitFor(() -> texts(flow.getSelectedView()).contains("B"));
		touch(screen, "Next");
		advance(1000);
		waitFor(() -> texts(flow.getSelectedView()).contains("C"));
	}

	@Test
	public void slideshowMadeByARefreshTitlesItsPage() {
		View screen = openGridRefreshedIntoPages("<sld>yes</sld>");
		touch(screen, "Next");
		advance(1000);
		// With sld the rebuilt pages are a slideshow whose title counts them, giving "2 of 4"
		// after one Next.
		waitFor(() -> texts(screen).contains("2 of 4"));
	}

	@Test
	public void tapUnderAShortPhotoOfAPagedGridLeavesTheGridInPlace() {
		// The first photo has an ish of 40, which makes it shorter than its neighbours. With
		// fourteen more images the grid is taller than the screen.
		StringBuilder xml = new StringBuilder("<par><cfg><title>Photos</title><r>0</r><c>3</c><pg>yes</pg></cfg><e><i>star.png</i><ish>40</ish></e>");
		for (int i = 0; i < 14; i++) xml.append("<e><i>clock.png</i></e>");
		backend.files.put("/paged.xml", xml + "</par>");
		View screen = open("p", "paged.xml").getWindow().getDecorView();
		waitFor(() -> find(screen, GridView.class) != null && find(screen, GridView.class).getChildCount() > 3);
		GridView grid = find(screen, GridView.class);
		View shortPhoto = grid.getChildAt(0);
		// Confirms there is empty grid space 10 px below the short photo for the tap to land in.
		assertTrue(shortPhoto.getBottom() + 10 < grid.getChildAt(1).getBottom());
		float x = (shortPhoto.getLeft() + shortPhoto.getRight()) / 2f, y = shortPhoto.getBottom() + 10;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Time moves on by 1.5 s so that any scroll the tap started would run. The grid must still
		// sit at its top.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
		idle();
		assertEquals(0, grid.getFirstVisiblePosition());
		assertEquals(0, grid.getChildAt(0).getTop());
	}

	/** Taps the cover at position (DOWN, UP at its centre). */
	static void tap(CoverFlow flow, int position) {
		// Children exist only for covers on screen, so the child index is the position minus the
		// first visible position.
		View cover = flow.getChildAt(position - flow.getFirstVisiblePosition());
		float x = (cover.getLeft() + cover.getRight()) / 2f, y = (cover.getTop() + cover.getBottom()) / 2f;
		long t = SystemClock.uptimeMillis();
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowSystemClock.advanceBy(Duration.ofMillis(1500)); // lets the scroll settle: the Gallery re-posts it until done
		idle();
	}

	@Test
	public void coverFlowRunsTheCentredCoversAction() {
		backend.files.put("/covers.xml", "<par><cfg><title>Covers</title></cfg>"
				+ "<e><i>clock.png</i><a>alert:</a><pr>Cover A</pr></e><e><i>star.png</i><a>alert:</a><pr>Cover B</pr></e>"
				+ "<e><i>facebook.png</i><a>alert:</a><pr>Cover C</pr></e></par>");
		View screen = open("c", "covers.xml").getWindow().getDecorView();
		waitFor(() -> find(screen, CoverFlow.class) != null && find(screen, CoverFlow.class).getChildCount() > 1);
		CoverFlow flow = find(screen, CoverFlow.class);
		assertEquals(3, flow.getCount());
		// Cover 0 starts centred, so a single tap runs its action.
		tap(flow, 0);
		assertEquals("Cover A", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		tap(flow, 1); // brings cover 1 to the centre, runs nothing yet
		assertEquals(1, flow.getSelectedItemPosition());
		// The alert still shows Cover A, which proves the tap on an off-centre cover ran nothing.
		assertEquals("Cover A", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		tap(flow, 1);
		assertEquals("Cover B", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
