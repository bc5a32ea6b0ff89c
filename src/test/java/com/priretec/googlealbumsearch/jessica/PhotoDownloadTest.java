/*
 * Runs the PhotoDownload screen against a local HTTP server and against unreachable addresses,
 * then checks the view, the three buttons, the banner and the key handling. openServedPhoto must
 * run before any test that reads photoView or needs the server: it sets both fields, and the After
 * method stops the server. Results of the save, wallpaper and share buttons are read back from
 * disk, from the WallpaperManager shadow and from the started intent. assertViewSize then checks
 * that each result matches the photo view's laid-out size.
 */
package com.priretec.googlealbumsearch.jessica;

import static com.priretec.googlealbumsearch.jessica.PhotoDownloadStart.isErrorImage;
import static com.priretec.googlealbumsearch.jessica.PhotoDownloadStart.open;
import static com.priretec.googlealbumsearch.jessica.PhotoDownloadStart.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoDownloadTest {
	/**
	 * The save test reads its output from this path, so openServedPhoto clears it first.
	 */
	private static final File SAVE_FOLDER = new File("/sdcard/Jessica_SearchCat");
	private HttpServer server;
	private View photoView;

	/** Opens a 40x30 JPEG served on 127.0.0.1, on a device with no save folder. */
	private PhotoDownload openServedPhoto() throws Exception {
		// listFiles returns null when the folder is absent, which the loop condition handles.
		File[] saved = SAVE_FOLDER.listFiles();
		for (int i = 0; saved != null && i < saved.length; i++) {
			saved[i].delete();
		}
		// The files go first, because File.delete only removes an empty directory. Removing the
		// folder and its parent makes the screen create them itself.
		SAVE_FOLDER.delete();
		SAVE_FOLDER.getParentFile().delete();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// The JPEG is encoded up front, so its exact byte length is known when the response
		// headers are sent.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		// Port 0 asks the system for any free port, and the real port is read back from
		// getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Context "/" matches every path, so any requested file name gets the same JPEG.
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, jpeg.size());
			exchange.getResponseBody().write(jpeg.toByteArray());
			exchange.close();
		});
		server.start();
		// The last path segment, cat.jpg, is the name the save test expects on disk.
		PhotoDownload screen = open("http://127.0.0.1:" + server.getAddress().getPort() + "/cat.jpg");
		photoView = screen.findViewById(R.id.imageView1);
		return screen;
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * This compares against the view's size, not the 40x30 source, so outputs are expected at the
	 * size the view lays out.
	 */
	private void assertViewSize(Bitmap bitmap) {
		assertEquals(photoView.getWidth(), bitmap.getWidth());
		assertEquals(photoView.getHeight(), bitmap.getHeight());
	}

	private void assertViewSize(File file) throws Exception {
		try (FileInputStream in = new FileInputStream(file)) {
			assertViewSize(BitmapFactory.decodeStream(in));
		}
	}

	@Test
	public void showsThePhotoAndEnablesTheButtons() throws Exception {
		PhotoDownload screen = openServedPhoto();
		assertEquals(40, shown(screen).getWidth());
		assertEquals(30, shown(screen).getHeight());
		assertEquals(View.VISIBLE, photoView.getVisibility());
		for (int button : new int[] {R.id.button1, R.id.button2, R.id.button3}) {
			assertTrue(screen.findViewById(button).isEnabled());
		}
		assertEquals(View.GONE, screen.findViewById(R.id.progressBar1).getVisibility());
	}

	@Test
	public void showsTheErrorImageForAMalformedAddressOrAFailedConnection() throws Exception {
		// "no address" has no scheme, so it cannot parse as a URL.
		assertTrue(isErrorImage(open("no address")));
		int closedPort;
		// The socket binds a free port and is closed straight away, so connecting there is
		// expected to be refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		assertTrue(isErrorImage(open("http://127.0.0.1:" + closedPort + "/cat.jpg")));
	}

	@Test
	public void saveWritesTheShownPhotoUnderTheUrlsName() throws Exception {
		openServedPhoto().findViewById(R.id.button1).performClick();
		assertViewSize(new File(SAVE_FOLDER, "cat.jpg"));
		assertEquals("Save Path:/sdcard/Jessica_SearchCat/", getTextOfLatestToast());
	}

	@Test
	public void wallpaperSetsTheShownPhoto() throws Exception {
		PhotoDownload screen = openServedPhoto();
		screen.findViewById(R.id.button2).performClick();
		// FLAG_SYSTEM reads the home-screen wallpaper that the shadow recorded.
		assertViewSize(shadowOf(WallpaperManager.getInstance(screen)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		assertEquals("Set WallPaper success.", getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheShownPhotoThroughAChooser() throws Exception {
		PhotoDownload screen = openServedPhoto();
		screen.findViewById(R.id.button3).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", send.getType());
		assertEquals(screen.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The stream Uri's path is opened as a local file, so this expects a file Uri.
		assertViewSize(new File(send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath()));
	}

	@Test
	public void tappingTheBannerHidesItsContainerAndToasts() throws Exception {
		ViewGroup banner = open("no address").findViewById(R.id.layout02);
		// The first child of the banner container is the view that is tapped.
		banner.getChildAt(0).performClick();
		assertEquals(View.GONE, banner.getVisibility());
		assertTrue(getTextOfLatestToast().startsWith("Please click the Ads"));
	}

	@Test
	public void backKeyEndsTheScreenAndOtherKeysDoNot() throws Exception {
		PhotoDownload screen = open("no address");
		// onKeyDown should return false and leave the screen open for any key but back.
		assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertFalse(screen.isFinishing());
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(screen.isFinishing());
	}
}
