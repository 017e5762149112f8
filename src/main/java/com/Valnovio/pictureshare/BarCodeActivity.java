package com.Valnovio.pictureshare;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Shows the bar code picture whose address was stored at login, and lets the user save it to the
 * gallery.
 */
public class BarCodeActivity extends Activity{
	private ImageView photoImageView = null;
	private Button saveButton = null;
	private Context context = this;
	
	private String localPath = "";
	private Bitmap bitmap = null;
	ProgressBar bar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_bar_code);
		ImageButton back = (ImageButton) this.findViewById(R.id.back_button);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BarCodeActivity.this.finish();
			}
		});

		photoImageView = (ImageView) this.findViewById(R.id.bar_photo);
		bar = (ProgressBar) this.findViewById(R.id.wait_bar);
		saveButton = (Button) this.findViewById(R.id.save);
		saveButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				savePic();
			}
		});
		final SharedPreferences para = this.getSharedPreferences(
				LoginActivity.PRE_NAME, 0);
		String bar_uri = para.getString(LoginActivity.PRE_NAME_BAR_ADDR,
				"");
		Mylog.Log_v(bar_uri);
		downloadPhoto(bar_uri);
	}

	/** download the bar code picture and show it when done */
	private void downloadPhoto(final String url) {

		// Messages are handled on the thread that created this Handler, so the views below are
		// only touched from the UI thread.
		final Handler myHandler = new Handler() {

			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:

					bar.setVisibility(View.GONE);
					photoImageView.setVisibility(View.VISIBLE);

					final Bitmap newBitmap = ImageUtil
							.decodefile(localPath);
					photoImageView.setImageBitmap(newBitmap);

					// The old bitmap is recycled only after the new one is set, so the view never
					// draws a recycled bitmap.
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					bitmap = newBitmap;
					break;
				default:
					bar.setVisibility(View.GONE);
					DialogManager.showError(context, msg.what);
					break;
				}
			}
		};
		bar.setVisibility(View.VISIBLE);
		photoImageView.setVisibility(View.GONE);

		new Thread(new Runnable() {

			public void run() {
				// localPath is written on the worker thread and read in the handler; a null result
				// hides the progress bar and shows an error.
				localPath = new HttpTool().downloadBarCode(url, context);
				if (localPath != null) {
					myHandler.sendEmptyMessage(1);
				} else {
					myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
				}
			}
		}).start();
	}

	/** store photo dir on sdcard if sd card is exist */
	private String getPhotoDir() {

		String photoDir;
		// 1.check sdcard exist
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			photoDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/pictureShare/";
		} else { // if not exist get the files dir
			photoDir = context.getFilesDir().getPath() + "/";
		}
		return photoDir;
	}

	/** save the shown bar code picture to the gallery */
	public boolean savePic() {
		ContentResolver cr = context.getContentResolver();
		// If no download has finished yet, bitmap is still null and nothing is inserted.
		if (android.provider.MediaStore.Images.Media.insertImage(cr, bitmap, "bar_code", "photo") == null) {
			Toast.makeText(context, "保存失败!", Toast.LENGTH_SHORT).show();
			return false;
		}
		Toast.makeText(context, "保存成功!", Toast.LENGTH_SHORT).show();
	
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        
		return true;
	}
}
