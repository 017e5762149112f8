/*
 * Shows one history record (its text, its time and the garden name saved at login) with a grid of
 * its picture attachments. onCreate reads the record from HistoryRecordActivity.staticItem,
 * collects the URLs of type-0 attachments into bigPicList and starts DownloadImg. That task fills
 * smallPicList with local thumbnail files, either from paths already stored on the record or by
 * downloading thumbnails and saving their paths through DBManager. When the task finishes,
 * GridAdapter shows smallPicList; tapping a cell opens ImageSwitchActivity with the cell position
 * and the space-joined bigPicList. onDestroy cancels the task.
 */
package com.Valnovio.pictureshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Valnovio.pictureshare.album.GridItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordDetailActivity extends Activity {
	Bitmap bitmap = null;
	Context context = this;
	private TextView content_tv = null;
	private TextView time_tv = null;
	private TextView garden_tv = null;
	private ImageButton back_bt = null;
	DownloadImg downloadTask = null;
	boolean havePic = false;
	PictureGridView grid = null;
	
	/**
	 * bigPicList holds remote URLs and smallPicList holds local thumbnail files. The task keeps
	 * the two lists the same length by dropping the URL of each failed download, so a grid
	 * position can index either list.
	 */
	List<String> smallPicList = new ArrayList< String> ();
	List<String> bigPicList = new ArrayList< String> ();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_record_detail);

		time_tv = (TextView) findViewById(R.id.time);
		content_tv = (TextView) findViewById(R.id.content);
		garden_tv = (TextView) findViewById(R.id.garden);
		
		SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME,
				0);
		String garden = para.getString(LoginActivity.PRE_NAME_GARDEN_NAME, "");
		// The name comes from the login preferences; when none is stored it is empty and the label
		// shows only the prefix.
		garden_tv.setText(getString(R.string.come_from) + garden);
		
		back_bt = (ImageButton) findViewById(R.id.history_back_button);
		back_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The record comes in through a static field, not the intent, and onDestroy clears it when
		// the screen finishes. The attachment loop dereferences item before the later null check.
		final NoticeItem item = HistoryRecordActivity.staticItem;
		if(item.attachment != null){
			for(int i = 0; i < item.attachment.size(); i++){
				if(item.attachment.get(i).type == 0){
					bigPicList.add( item.attachment.get(i).url);
				}
	        }
		}
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
		downloadTask = new DownloadImg(item);
		downloadTask.execute();
		
		if (item != null) {
			content_tv.setText(item.content);
			time_tv.setText(item.time);
		}

		grid = (PictureGridView) findViewById(R.id.gridview);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
	            GridItem item_view = (GridItem)arg1;
	            String listString = transLateListToString();
	            Mylog.Log_v("big string="+listString);
	            Intent intent = new Intent(context,ImageSwitchActivity.class);
	            // The grid position is sent as the index into the joined URL list, which works
	            // because the two lists stay aligned.
	            intent.putExtra("select_index",arg2);
	            intent.putExtra(LoginActivity.PRE_NAME_BIG_PIC_LIST, listString);
	            startActivity(intent);
			}
				
		});
		// This check runs before the task ends, so the grid is hidden only when the record has no
		// type-0 attachment. If every download later fails, the grid stays visible but empty.
		if(bigPicList.size() == 0){
			grid.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		// Clears the shared record so a stale item is not reused by the next detail screen; a
		// screen recreated after a rotation still needs it.
		if (isFinishing())
			HistoryRecordActivity.staticItem = null;
		super.onDestroy();
	}

	private class DownloadImg extends AsyncTask<Void, Integer, Boolean> implements DownloadAPKInterface{
		private NoticeItem _item;

		public DownloadImg(NoticeItem item) {
			_item = item;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (isCancelled()) {
				return false;
			}
		
			Mylog.Log_v("doInBackground");
			if(_item.attachment == null){
				return false;
			}
			if (_item.attachment.size() == 0) {
				return false;
			}
			Mylog.Log_v("pic path = " + _item.path);
			// Paths already stored on the item short-circuit the download, and no database update
			// follows. Only a path for every picture skips the download; a partial list left by an
			// earlier failure is fetched again in full.
			if (_item.path != null) {
				if(_item.path.size() == bigPicList.size()){
					for(int i = 0; i < _item.path.size(); i++){
						smallPicList.add(_item.path.get(i));
					}
					return true;
				}
			}
			// The host is used as a raw prefix: each request URL is the host string followed
			// directly by the thumbnail path.
			SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME,
					0);
			String host = para.getString(LoginActivity.PRE_NAME_PUBLISH_ADDR, "");
			String localPath = null;
			String picurl = null;
			// Resetting the path list means it is rebuilt from this run's successful downloads
			// alone.
			_item.path = null;
			
			// Only attachments of type 0 are fetched, matching the filter that fills bigPicList in
			// onCreate. A failed download is dropped from bigPicList too, so grid positions line up
			// with the indices sent to ImageSwitchActivity.
			for(int i = 0; i < _item.attachment.size(); i++){
				if(_item.attachment.get(i).type == 0){
					// Each thumbnail gets a fresh local file name before its request is made.
					localPath = getPhotoFileName();
					picurl = add_thumbnails(_item.attachment.get(i).url);
					Mylog.Log_v("pic url = " + picurl);
					HttpTool tool = new HttpTool();
					// The task passes itself as the callback, so HttpTool's size reports arrive in
					// haveDownSize.
					boolean result = tool.doGetFile(host + picurl,
							localPath, this);
					if (result) {
						if (_item.path == null) {
							_item.path = new ArrayList<String>();
						}
						_item.path.add(localPath);
						smallPicList.add(localPath);
					} else {
						bigPicList.remove(_item.attachment.get(i).url);
					}
				}
			}


			// 更新数据库中的pic的地址 - 本地的
			DBManager db = new DBManager(context);
			Mylog.Log_v("update path = " + _item.path);
			// Saves the new local paths so a later opening of this record can reuse them. The list
			// is null if every download failed.
			db.updatePicById(_item);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread whenever the task ends without being cancelled, including when
			// it returns false, in which case the adapter is empty.
			final GridAdapter adapter = new GridAdapter(context,smallPicList);
			grid.setAdapter(adapter);	
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onCancelled() { // 监听取消操作

		}

		@Override
		public void haveDownSize(int size) {
			Mylog.Log_v("download " + size);
			publishProgress(size * 4);
		}
	}

	/**
	 * Builds a path for a new .jpg file. The name is the current time as yyyy-MM-dd_HH-mm-ss
	 * followed by the System.nanoTime digits. The folder is pictureShare on external storage when
	 * it is mounted, otherwise the app's files directory, and it is created if missing.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		final Date date = new Date(System.currentTimeMillis());
		
		final String dateFormat = "yyyy-MM-dd_HH-mm-ss";
		SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
		String fileName = dateFormatter.format(date);
		// 防止名字一样: nanoTime differs for each call, unlike a small random number
		fileName += System.nanoTime() + ".jpg";
		
		String photoDir;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			photoDir = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/pictureShare/";
		}else{
			photoDir = context.getFilesDir().getPath() + "/";
		}
		
		final File photo_dir = new File(photoDir);
		if (photo_dir != null && !photo_dir.exists()) {
			photo_dir.mkdirs();
		}
		return photoDir + fileName;
	}
	
	/**
	 * Joins the URLs with single spaces: [a.jpg, b.jpg] gives "a.jpg b.jpg", and an empty list
	 * gives "".
	 */
	private String transLateListToString(){
		String ret = "";
		for(int i = 0;i < bigPicList.size();i++){
			String url = bigPicList.get(i);
			ret += url ;
			if(i < bigPicList.size() -1){
				ret += " ";
			}
		}
		return ret;
	}
	
	/**
	 * 在图片地址的第一个 "." 之前加上 _thumbnails
	 * @param bigPic 图片的地址
	 * @return 增加 _thumbnails 的地址
	 */
	String add_thumbnails(String bigPic){
		// Uses the first dot in the whole string: "/up/p1.jpg" becomes "/up/p1_thumbnails.jpg" and
		// "/up/a.b.jpg" becomes "/up/a_thumbnails.b.jpg". With no dot, index is -1 and substring
		// throws StringIndexOutOfBoundsException.
		int index = bigPic.indexOf(".");
		String suffix = bigPic.substring(0, index);
		String end = bigPic.substring(index);
		String ret = suffix + "_thumbnails" + end;
		Mylog.Log_v("suffix="+suffix);
		Mylog.Log_v("end="+end);
		Mylog.Log_v("ret="+ret);
		return ret;
	}
	
	
	/**
	 * The constructor copies the list, so later changes to smallPicList reach the grid only when a
	 * new adapter is set.
	 */
	private class GridAdapter extends BaseAdapter {
        private Context mContext;
        private List< String > iDList = new ArrayList< String >();
        public GridAdapter(Context ctx, List< String > list) {
            mContext = ctx;
            iDList.addAll( list );
        }

        List< String > getList() {
            return iDList;
        }
        public int getPicCount(){
        	return iDList.size();
        }

        public int getCount() {
            return iDList.size();
        }

        public Integer getItem( int position ) {
            return null;
        }

        @Override
        public long getItemId( int position ) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent ) {
        	GridItem item;
            // A recycled GridItem is reused, and only its bitmap is replaced.
            if ( convertView == null ) {
                item = new GridItem( mContext );
            }
            else {
                item =  ( GridItem )convertView;
            }
 
            // The file is decoded at 100x100 on every getView call, on the UI thread, with no
            // caching.
            Bitmap map = ImageUtil.decodeUriAsBitmap(  iDList.get( position ), 100, 100);
            item.setImgBitmap(map);
            return item;
        }
    }



}
