/*
 * Drives the PhotoDownload screen under Robolectric and reports what it ends up showing. open
 * starts the screen with a "url" extra and waits until the download has finished. shown reads the
 * bitmap from the image view, and isErrorImage compares that bitmap with the error drawable.
 * PhotoDownloadTest reuses these three helpers, so any change to them affects every test there.
 */
package com.priretec.googlealbumsearch.jessica;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The host's part (not in the default run): opens the screen on -Durl= and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class PhotoDownloadStart {

	/** Starts the screen as another screen would and waits for its download. */
	static PhotoDownload open(String url) throws InterruptedException {
		PhotoDownload screen = Robolectric.buildActivity(PhotoDownload.class,
				new Intent().putExtra("url", url)).setup().get();
		// The loop ends only once the progress bar is GONE. Each pass sleeps 10 ms so the download
		// can progress, then idles the main looper so work posted to the UI thread reaches the
		// views.
		while (screen.findViewById(R.id.progressBar1).getVisibility() != View.GONE) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return screen;
	}

	static Bitmap shown(PhotoDownload screen) {
		// This expects the image view's drawable to be a BitmapDrawable; any other drawable makes
		// the cast throw.
		return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
	}

	static boolean isErrorImage(PhotoDownload screen) {
		// sameAs compares dimensions, config and pixels. The error drawable is decoded again on
		// every call.
		return shown(screen).sameAs(BitmapFactory.decodeStream(
				screen.getResources().openRawResource(R.drawable.ic_internet_error)));
	}

	@Test
	public void start() throws InterruptedException {
		PhotoDownload screen = open(System.getProperty("url"));
		// shown is called twice here, so the view's bitmap is read once for the width and once for
		// the height.
		System.out.println(isErrorImage(screen) ? "The error image stands."
				: "Photo shown: " + shown(screen).getWidth() + "x" + shown(screen).getHeight());
	}
}
