/*
 * Shows one image named by the "url" intent extra and lets the user save it, set it as wallpaper
 * or share it. onCreate wires the views, adds a banner ad and starts ImageDownloadTask, which
 * fetches the bitmap off the UI thread. Its onPostExecute shows the image, turns on the view's
 * drawing cache and enables the three buttons. Each button handler reads the picture back through
 * photoView.getDrawingCache(), so they rely on that task having finished.
 */
package com.priretec.googlealbumsearch.jessica;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class PhotoDownload extends Activity {

	private String photoUrl = null;
	private ImageView photoView = null;
	private ProgressBar progressBar = null;
	private Button downloadBtn = null;
	private Button wallpaperBtn = null;
	private Button shareBtn = null;
	/**
	 * Base folder shared by downloadPhotoBtn and saveTempImageFile; each creates it when it is
	 * missing.
	 */
	final String extStorage = "/sdcard/Jessica_SearchCat/";

	// ***********************************************************************************************//
	// ****** onCreate(Bundle savedInstanceState)************************************************//
	// ***********************************************************************************************//
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo);
		showAd();
		// get parameters
		photoUrl = getIntent().getExtras().get("url").toString();

		// get components
		photoView = findViewById(R.id.imageView1);
		progressBar = findViewById(R.id.progressBar1);
		downloadBtn = findViewById(R.id.button1);
		wallpaperBtn = findViewById(R.id.button2);
		shareBtn = findViewById(R.id.button3);

		// get photo form url
		ImageDownloadTask imageDownloadTask = new ImageDownloadTask();
		// Arguments go in as untyped params: doInBackground casts params[0] to String and
		// params[1] to ImageView, so their order matters.
		imageDownloadTask.execute(photoUrl, photoView);
	}
	private void showAd() {

		final RelativeLayout layout = findViewById(R.id.layout02);

		AdView mAdView = new AdView(PhotoDownload.this);
		mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		mAdView.setAdSize(AdSize.BANNER);
		
		// Opening the ad hides the whole ad container for the rest of this activity.
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdOpened() {
				layout.setVisibility(View.GONE);
				Toast.makeText(PhotoDownload.this, "Please click the Ads,click ads will disappear after,thank your support!",
						Toast.LENGTH_LONG).show();
			}			
		});
		layout.addView(mAdView);

		AdRequest adRequest = new AdRequest.Builder().build();

		mAdView.loadAd(adRequest);
	}

	/**
	 * Saves the bitmap as displayed, re-encoded as JPEG at quality 100, not the bytes originally
	 * fetched from the URL.
	 */
	public void downloadPhotoBtn(View v) {
		File photo = null;
		File extStorageDirectory = new File(extStorage);
		if (!extStorageDirectory.isDirectory()) {
			extStorageDirectory.mkdirs();
		}

		photo = new File(extStorageDirectory,
				photoUrl.substring(photoUrl.lastIndexOf("/")));
		try {
			OutputStream outStream = new FileOutputStream(photo);
			photoView.getDrawingCache().compress(Bitmap.CompressFormat.JPEG,
					100, outStream);
			outStream.flush();
			outStream.close();
			Toast.makeText(PhotoDownload.this, "Save Path:/sdcard/Jessica_SearchCat/",Toast.LENGTH_LONG).show();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(PhotoDownload.this, "Save failed.", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(PhotoDownload.this, "Save failed.", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Uses the same drawing cache as saving; an IOException only prints a stack trace and shows no
	 * message.
	 */
	public void setWallpaperBtn(View v) {
		WallpaperManager wm = WallpaperManager.getInstance(PhotoDownload.this);
		try {
			wm.setBitmap(photoView.getDrawingCache());
			Toast.makeText(this, "Set WallPaper success.", Toast.LENGTH_LONG)
					.show();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void shareBtn(View v) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		// The image is shared through a fixed "temp" file, so each share overwrites the previous
		// temporary copy.
		File tempFile = saveTempImageFile(photoView.getDrawingCache());

		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile));
		intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(
				R.string.app_name));
		intent.putExtra(
				Intent.EXTRA_TEXT,
				"market://search?q=pname:com.example.photoalbum");

		startActivity(Intent.createChooser(intent, "Share to..."));

	}


	private File saveTempImageFile(Bitmap tmpBitmap) {

		File photo = null;

		// Same folder as downloads, with a fixed name and no extension; any existing file there is
		// deleted before writing.
		photo = new File(extStorage, "temp");
		new File(extStorage).mkdirs();
		if (photo.isFile()) {
			photo.delete();
		}

		try {
			OutputStream outStream = new FileOutputStream(photo);
			tmpBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The File is returned whether or not the write succeeded, since failures only print a
		// stack trace.
		return photo;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		photoView = null;
	}

	// 此方法覆写自父类
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and consumes the event; every other key gets the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 捕捉返回鍵
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// ***********************************************************************************************//
	// ***** ImageDownloadTask************************************************************************//
	// ***********************************************************************************************//
	private class ImageDownloadTask extends AsyncTask<Object, Object, Bitmap> {
		private ImageView imageView = null;

		@Override
		protected Bitmap doInBackground(Object... params) {
			// The bundled error image is loaded first as the result, so if opening the URL throws,
			// that placeholder is what gets returned.
			InputStream is = getResources().openRawResource(
					R.drawable.ic_internet_error);
			BitmapDrawable bmpDraw = new BitmapDrawable(is);
			Bitmap bmp = bmpDraw.getBitmap();
			// Kept in a field so onPostExecute, which runs on the UI thread, can update the same
			// view.
			imageView = (ImageView) params[1];
			try {
				is.close();
				URL url = new URL((String) params[0]);
				is = url.openStream();
				bmp = BitmapFactory.decodeStream(is);
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			imageView.setImageBitmap(result);
			// Turning on the drawing cache here is what lets the save, wallpaper and share
			// handlers read the bitmap back later.
			imageView.setDrawingCacheEnabled(true);
			imageView.setVisibility(View.VISIBLE);
			// The buttons are enabled only here, once a result (downloaded or placeholder) has
			// been set.
			downloadBtn.setEnabled(true);
			wallpaperBtn.setEnabled(true);
			shareBtn.setEnabled(true);
			progressBar.setVisibility(View.GONE);
		}

	}

}
