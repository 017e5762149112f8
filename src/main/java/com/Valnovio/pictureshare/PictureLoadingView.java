/*
 * A layout view that shows one picture fetched by url, with a progress bar while it loads. The
 * constructor inflates the layout and stores the url. startDownload then runs a background task
 * that reuses a file already in the photo directory or downloads it there, sending progress to the
 * bar. When the task ends, the view shows the decoded file or a placeholder. savePic can then
 * insert the shown bitmap into the media store.
 */
package com.Valnovio.pictureshare;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;

public class PictureLoadingView extends LinearLayout{

	CustomProgressBar bar = null;
	TouchImageView imageView = null;
	Context ctx = null;
	final int SHOW_LOADING_PIC = 0;
	private RelativeLayout loadingLayout = null;
	DownloadImg download = null;
	/**
	 * Url given to the constructor; the download puts the host saved in preferences in front of
	 * it.
	 */
	String picUri = "";

	Bitmap bitmap = null;

	/**
	 * Last path segment of the url, set when the download task is created. It names both the
	 * cached file and the media-store entry, so savePic relies on startDownload having run.
	 */
	private String picName = "";

	/**
	 * Built on the thread that constructs the view, so the background task can reveal the bar and
	 * loading layout on that thread; other message codes are ignored.
	 */
	Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case SHOW_LOADING_PIC:
				bar.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	public PictureLoadingView(Context context, String url) {
		super(context);
		// init reads only its parameter, so it can run before ctx and picUri are stored.
		init(context);
		ctx = context;
		picUri = url;
	}

	public void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.pic_loading_layout, this);

		imageView = (TouchImageView) findViewById(R.id.loading_background);
		bar = (CustomProgressBar) findViewById(R.id.my_loadbar);
		bar.setBarColor(R.color.gray_1);
		bar.setProgressMode(2);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_id);

	}

	/**
	 * Decodes the downloaded file and hides the bar; the no-argument overload below shows a fixed
	 * placeholder for failed downloads instead.
	 */
	public void setBitmap(String path) {
		Mylog.Log_v("setBitmap=" + path);
		bitmap = ImageUtil.decodeUriAsBitmap(path);
		imageView.setImageBitmap(bitmap);
		bar.setVisibility(View.GONE);
	}

	public void setBitmap() {
		imageView.setImageResource(R.drawable.chat_balloon_break);
		bar.setVisibility(View.GONE);
	}

	public void startDownload() {
		// Only the first call creates and runs a task. Later calls do nothing, even after it
		// finishes, so each view fetches its picture at most once.
		if (download == null) {
			download = new DownloadImg(picUri);
			download.execute();
		}
	}

	private String getPhotoDir() {
		String photoDir = null;
		String status = Environment.getExternalStorageState();
		// Uses a pictureShare folder on external storage when it is mounted, otherwise the app's
		// private files directory; both results end in a slash so a file name can be appended.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			photoDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/pictureShare/";
		} else { 
			photoDir = ctx.getFilesDir()
					.getPath().toString()
					+ "/";
		}
		return photoDir;
	}
	
	/**
	 * Inserts the currently shown bitmap into the media store under the name taken from the url,
	 * and reports failure while no bitmap is shown or the insert fails.
	 */
	public boolean savePic() {
		ContentResolver cr = ctx.getContentResolver();   
	    if (MediaStore.Images.Media.insertImage(cr, bitmap, picName, "photo") == null) {
	    	Toast.makeText(ctx, "保存失败!", Toast.LENGTH_SHORT).show();
	    	return false;
	    }
	    Toast.makeText(ctx, "保存成功!", Toast.LENGTH_SHORT).show(); 
	    ctx.sendBroadcast(new Intent(    
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,    
                Uri.parse("file://"    
                        + Environment.getExternalStorageDirectory())));   
	    return true;
	}
	
	private class DownloadImg extends AsyncTask<Void, Integer, Boolean> implements DownloadAPKInterface {

		private String picUrl = "";

		public DownloadImg(String url) {
			picUrl = url;
			// Sets the outer picName as a side effect, so creating the task is enough to give
			// savePic a name.
			picName = getFileName(url);
		}

		/**
		 * Returns the text after the last slash, e.g. "img/2/cat.jpg" gives "cat.jpg"; null,
		 * empty, slash-free or slash-ended urls give an empty name.
		 */
		private String getFileName(String url) {
			String name = "";

			Mylog.Log_v("url=" + url);
			if (url != null && !"".equals(url)) {
				int index = url.lastIndexOf("/");
				if(index != -1) {
					name = url.substring(index + 1);
				}
			}
			Mylog.Log_v("name" + name);
			return name;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (isCancelled()) {
				return false;
			}
			String dir = getPhotoDir();
			// An empty name skips the cache check, because dir alone names the existing directory
			// and would count as a hit.
			if (!"".equals(picName)) {
				File file = new File(dir + picName);

				if (file != null && file.exists()) {
					return true;
				}
			}

			// Only sent when a real download is about to start, so a cached file never flashes the
			// bar.
			handler.sendEmptyMessage(SHOW_LOADING_PIC);
			SharedPreferences para = ctx.getSharedPreferences(LoginActivity.PRE_NAME, Context.MODE_PRIVATE);
			// With no saved host the url is used unprefixed.
			String host = para.getString(LoginActivity.PRE_NAME_PUBLISH_ADDR, "");

			String localPath = dir + picName;
			File photo_dir = new File(dir);
			// Creates the photo directory first so the download has somewhere to write.
			if (photo_dir != null && !photo_dir.exists()) {
				photo_dir.mkdirs();
			}
			Mylog.Log_v("localpaht=" + localPath);
			
			// The boolean from doGetFile becomes the task result; this task is passed in as the
			// DownloadAPKInterface whose haveDownSize turns sizes into progress.
			return new HttpTool().doGetFile(host + picUrl, localPath, this);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread; true means the file now sits at the same path, false shows
			// the placeholder.
			if (result) {
				setBitmap(getPhotoDir() + picName);
			} else {
				setBitmap();
			}
			super.onPostExecute(result);
		}

		/**
		 * Left empty, so a cancelled task leaves the view as it is.
		 */
		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			bar.setProgress(values[0]);
			bar.execute();
		}

		@Override
		public void haveDownSize(int localSize) {
			Mylog.Log_v("download " + localSize);
			publishProgress(localSize * 4);
		}

	}

}
