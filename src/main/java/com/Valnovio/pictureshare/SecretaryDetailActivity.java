/*
 * Shows one notice passed in through the Intent extras "content", "image", "link" and "time", and
 * shows its pictures in a grid. onCreate fills the text views and splits the comma-separated image
 * string, then hands the pieces to the DownloadImg background task. That task pairs each full-size
 * path with a thumbnail path from add_thumbnails. It reuses a thumbnail already on disk or fetches
 * it from the publish host kept in shared preferences, and it fills smallPicList and bigPicList in
 * step. onPostExecute shows the thumbnails through GridAdapter, and a tap sends the space-joined
 * full-size list and the tapped position to ImageSwitchActivity.
 */
package com.Valnovio.pictureshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Valnovio.pictureshare.album.GridItem;

import java.util.ArrayList;
import java.util.List;

public class SecretaryDetailActivity extends Activity{
	private Context context  = this;
	private String localPath = "";
	private Bitmap bitmap = null;
	ProgressBar bar = null;
	TextView content_tv = null;
	TextView link = null;
	TextView time = null;
	List<String> smallPicList = new ArrayList<String>();
	List<String> bigPicList = new ArrayList<String>();
	PictureGridView grid = null;
	LinearLayout link_lay = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		setContentView(R.layout.activity_secretary_detail);
		ImageButton back = (ImageButton)findViewById(R.id.back_button);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SecretaryDetailActivity.this.finish();
			}
		});
		content_tv = (TextView)findViewById(R.id.content);
		link = (TextView)findViewById(R.id.link);
		time = (TextView)findViewById(R.id.time);
		bar = (ProgressBar)findViewById(R.id.wait_bar);
		link_lay = (LinearLayout)findViewById(R.id.link_lay);
		Intent intent = getIntent();
		if(intent != null){
			// Only an Intent carrying "content" fills the views and starts the task; without it,
			// nothing here hides the progress bar or fills the grid.
			if(intent.hasExtra("content")){
				String content  = intent.getStringExtra("content");
				String imageUrl = intent.getStringExtra("image");
				String linkString = intent.getStringExtra("link");
				String timeString = intent.getStringExtra("time");
				content_tv.setText(context.getString(R.string.content) + content);
				// An absent or empty link hides the whole link row instead of leaving an empty
				// line.
				if(linkString == null || "".equals(linkString)){
					link_lay.setVisibility(View.GONE);
					
				}else{
					link.setText(linkString);
				}
				time.setText(timeString);
				if(imageUrl == null || "".equals(imageUrl)){
					bar.setVisibility(View.GONE);
				}else{
					// For example "a/1.jpg,a/2.jpg" gives two entries, and the array goes to the
					// task as its single params element, which is why doInBackground reads
					// params[0].
					String[] picArray = imageUrl.split(",");
					new DownloadImg().execute(picArray);
				}
			}
		}
		link.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = link.getText().toString();
				Uri uri = Uri.parse(url);
				// Only a scheme of exactly "http" or "https" opens a browser; any other link text
				// does nothing on click.
				if("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())){
				  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				  startActivity(intent);
				}
			}
		});
		
		grid = (PictureGridView)findViewById(R.id.gridview);
	}
	/**
	 * Uses "pictureShare/" under external storage when it is mounted, otherwise the app's private
	 * files directory, and the result always ends in "/".
	 */
	private String getPhotoDir(){
		String photoDir = null;
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) { 
			photoDir = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/pictureShare/"; 
		}else{
			photoDir = context.getFilesDir().getPath()+"/";
		}
		return photoDir;
	}

	/**
	 * Runs the downloads off the UI thread and is also the progress callback handed to
	 * HttpTool.doGetFile. It returns false when cancelled or given no paths, but onPostExecute
	 * builds the grid either way.
	 */
	private class DownloadImg extends AsyncTask<String[],Integer,Boolean> implements DownloadAPKInterface{

		@Override
		protected Boolean doInBackground(String[]... params) {
			
			if (isCancelled())	return false;
			Mylog.Log_v("doInBackground");
			// An image string of just "," splits into an empty array, so the task returns false
			// and the grid is shown empty.
			if(params[0].length != 0){
				// Server paths are relative: each download URL is this host string with the
				// thumbnail path appended.
				SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
				String host = para.getString(LoginActivity.PRE_NAME_PUBLISH_ADDR, "");
				for(int i = 0;i < params[0].length;i++){
					// The full path is dropped again if its thumbnail fails to download, so grid
					// positions match bigPicList.
					bigPicList.add(params[0][i]);
					String picurl = add_thumbnails(params[0][i]);
					Mylog.Log_v("pic url = " + picurl);
					/*
					 * 下载到后的文件名
					 */
					String localPath = BaseUtil.getFileName(picurl);
					String dir = BaseUtil.getPhotoDir(context);
					// A thumbnail that BaseUtil.checkPhotoExist finds already stored is used from
					// disk without any network call.
					if(BaseUtil.checkPhotoExist(context, picurl) != null){
						smallPicList.add(BaseUtil.checkPhotoExist(context, picurl));
					}else{
						HttpTool task = new HttpTool();
						boolean result = task.doGetFile(host + picurl, dir + localPath, this);
						// A failed download drops the picture from both lists.
						if(result){
							smallPicList.add(dir + localPath);
						}else{
							bigPicList.remove(bigPicList.size() - 1);
						}
					}
				}
			}else{
				return false;
			}

			return true;
		}

		@Override
		protected void onCancelled() {
			
			super.onCancelled();
		}
		
		@Override
		public void haveDownSize(int localSize) {
			Mylog.Log_v("download " + localSize);
			// Progress is the reported size times four, and onProgressUpdate only calls super, so
			// nothing on screen shows it.
			publishProgress(localSize * 4);
			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// GridAdapter copies smallPicList, and grid position N matches bigPicList entry N
			// because failed downloads were removed from both lists.
			GridAdapter adapter = new GridAdapter(context, smallPicList);
			bar.setVisibility(View.GONE);
			grid.setVisibility(View.VISIBLE);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
					GridItem item = (GridItem)view;
					String bigString = transLateListToString();
					
					Mylog.Log_v("big string=" + bigString);
					Intent intent = new Intent(context,ImageSwitchActivity.class);
					intent.putExtra("select_index", position);
					intent.putExtra(LoginActivity.PRE_NAME_BIG_PIC_LIST, bigString);
					startActivity(intent);
				}
			});
			super.onPostExecute(result);
		}
		 
		
	}
	/**
	 * Joins bigPicList with single spaces and no trailing space: ["a.jpg", "b.jpg"] gives "a.jpg
	 * b.jpg", and an empty list gives "".
	 */
	private String transLateListToString() {
		String bigString = "";
		for(int i = 0;i < bigPicList.size();i++){
			String url = bigPicList.get(i);
			bigString += url;
			if(i < bigPicList.size() - 1){
				bigString += " ";
			}
		}
		return bigString;
		
	}
	/**
	 * Inserts "_thumbnails" before the first dot anywhere in the string, so "pic/1.jpg" becomes
	 * "pic/1_thumbnails.jpg". Null, a path that already contains "_thumbnails" and a path without
	 * a dot come back unchanged.
	 */
	String add_thumbnails(String bigPic){
		if(bigPic == null){
			bigPic = null;
		}else if(!bigPic.contains("_thumbnails")){
			int index = bigPic.indexOf(".");
			if(index != -1){
				String suffix = bigPic.substring(0,index);
				String end = bigPic.substring(index);
				String ret = suffix + "_thumbnails" + end;
				Mylog.Log_v("suffix=" + suffix);
				Mylog.Log_v("end=" + end);
				Mylog.Log_v("ret=" + ret);
				bigPic = ret;
			}	
		}
		return bigPic;
	}
	/**
	 * Keeps its own copy of the paths given at construction, so later changes to the source list
	 * are not shown.
	 */
	private class GridAdapter  extends BaseAdapter{
		private Context mContext;
	    private List<String> iDList = new ArrayList<String>();
		public GridAdapter(Context c,List<String> id) { 
			mContext = c; 
			iDList.addAll(id);
		} 
		    
		List<String> getList(){
			return iDList;
		}
		public int getPicCount(){
			return iDList.size();
		}
		@Override
		public int getCount() {
			
			return iDList.size();
		}

		@Override
		public Integer getItem(int position) {
			// Returns null for every position; the click listener works from the position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	    	
			GridItem item = null;
			// A recycled view is cast to GridItem, which holds only because getView never returns
			// any other view type.
			if (convertView == null) {
				item = new GridItem(mContext);	
			}else{
				item = (GridItem)convertView;
			}
			
	    	Mylog.Log_v("position =" + position + "path =" + iDList.get(position));
	    	// Each call decodes the local thumbnail file again at 100 by 100, with no cache
	    	// between calls.
	    	Bitmap bp = ImageUtil.decodeFileAsBitmap(iDList.get(position), 100, 100);
	    	item.setImgBitmap(bp);

	    	return item;
	    	
		}
		
	}
}
