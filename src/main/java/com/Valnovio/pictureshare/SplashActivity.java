/*
 * Shows a portrait, title-less splash screen, asks the media scanner to scan external storage, and
 * after two seconds opens LoginActivity and finishes. The delay is a Handler message posted from
 * onResume. LoadPhoto walks every image id in the external MediaStore and requests a micro
 * thumbnail for each one.
 */
package com.Valnovio.pictureshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Window;

public class SplashActivity extends Activity {
	/**
	 * The what value that the delayed message carries and the Handler switches on.
	 */
	private final int END_SPASH = 1;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		setContentView(R.layout.activity_splash);
		
        // Asks the media scanner to scan external storage at startup.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + Environment.getExternalStorageDirectory())));  
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resuming again within the 2 seconds queues one more message; only the first one, while
		// the splash is not yet finishing, starts LoginActivity.
		new Handler(){
			@Override
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case END_SPASH:
					// If the splash is already finishing when the delay ends, no login screen is
					// started.
					if (isFinishing()) {
						break;
					}
					
					Intent intent = new Intent(context,LoginActivity.class);
					
					startActivity(intent);
					finish();
					break;
				default:
					break;
				}
			};
		}.sendEmptyMessageDelayed(END_SPASH, 2000);
	}

	

	/**
	 * Any exception during the query or the thumbnail calls is swallowed, and the task ends with
	 * null; the cursor is closed on the normal path.
	 */
	class LoadPhoto extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String[] projection = { MediaStore.Images.Media._ID };
				Cursor cur = MediaStore.Images.Media.query(getContentResolver(),MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null);
				if (cur != null) {
					while (cur.moveToNext()) {
						int id = cur.getInt(0);
						Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), id,MediaStore.Images.Thumbnails.MICRO_KIND,null);
						// The bitmap is not kept: it is recycled as soon as it is returned.
						if (bmp != null) {
							bmp.recycle();
						}
					}
				}
				if (cur != null)
					cur.close();

			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}
}
