/*
 * Shows one grid cell per image folder in the device's external media store, with a thumbnail and
 * the folder name, and opens PictureListActivity for the folder tapped. onCreate starts
 * LoadPhotoAlbumTask, which queries the media store in the background and attaches GridAdapter
 * when it finishes. GridAdapter reads each cell's row from the shared galleryCursor and hands the
 * thumbnail to loadBitmap. Thumbnails are decoded by BitmapWorkerTask off the UI thread and kept
 * in an LruCache keyed by media id. The selection limit arrives as an intent extra and is passed
 * on to the folder screen, and an OK result from that screen finishes this one with OK too.
 */
package com.Valnovio.pictureshare.album;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;

import com.Valnovio.pictureshare.ImageUtil;
import com.Valnovio.pictureshare.Mylog;
import com.Valnovio.pictureshare.R;

public class AlbumParent extends Activity{
	private Context context = this;
	private GridView mGridView = null;
	private Cursor galleryCursor = null;
	private GridAdapter mGridAdapter = null;
	
	private ImageButton back_bt = null;
	/**
	 * Request code for the folder screen; onActivityResult acts only on results that carry it.
	 */
	private final int SELECT_FLODER_PIC_CODE = 10005;
	
	/**
	 * Most pictures the user may pick, read from the "pic_number_select" extra with 9 as the
	 * default and forwarded unchanged to the folder screen.
	 */
	public int number_pic = 9;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_folder);
		mGridView = (GridView) findViewById(R.id.gridview);
		number_pic = getIntent().getIntExtra("pic_number_select", 9);
		
		Mylog.Log_v("how many pic to choose 1" + number_pic);
	
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Every cell is a GridItemTitle built in GridAdapter.getView, so the cast holds.
				// The folder name shown in the cell becomes the "folder_name" extra that
				// PictureListActivity filters on.
				GridItemTitle item = (GridItemTitle)arg1;
				String name = item.getFolderName();
				Intent intent = new Intent(context, PictureListActivity.class);
				intent.putExtra("folder_name", name);
				intent.putExtra("pic_number_select", number_pic);
				startActivityForResult(intent, SELECT_FLODER_PIC_CODE);
			}
		});
		
		back_bt = (ImageButton)findViewById(R.id.album_back_button);
		back_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling here reports RESULT_CANCELED to whoever started this screen.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		// The task's onPostExecute runs later on the UI thread, after onCreate returns, so the
		// adapter and loadBitmap are only reached once mMemoryCache below exists.
		new LoadPhotoAlbumTask().execute();
		
		//Lru cache object
		int maxMemory =  (int)(Runtime.getRuntime().maxMemory()/1024);
		final int cacheSize = maxMemory/8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize);
	}
	
	@Override
	protected void onDestroy() {
		if(galleryCursor != null)
		{
			// The adapter reads this cursor for every cell. Setting the field to null after
			// closing keeps the check above from closing it twice.
			galleryCursor.close();
			galleryCursor = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == SELECT_FLODER_PIC_CODE)
		{
			// Only OK finishes this screen, passing the result up. On cancel the user stays here,
			// and RESULT_CANCELED is recorded so that leaving later without a pick still reports a
			// cancel.
			if(resultCode == RESULT_CANCELED)
			{
				setResult(RESULT_CANCELED);
			}
			if(resultCode == RESULT_OK)
			{
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	
	//lru
	private LruCache<String, Bitmap> mMemoryCache = null;
	/**
	 * Stores only when the key is absent, so the first bitmap cached for a media id is kept and a
	 * later decode of the same id is dropped.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }
    
    /**
     * Fetches the media store's MICRO_KIND thumbnail on the calling thread and caches it. A null
     * thumbnail leaves the view unchanged.
     */
    public void loadBitmap(int resId, GridItemTitle imageView) {
    	String imageKey = String.valueOf(resId);

        final Bitmap bitmap = getBitmapFromMemCache(imageKey);
        if (bitmap != null) {
            imageView.setImgBitmap(bitmap);
        } else {
        	Bitmap b = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), resId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
        	if(b != null)
            {
            	addBitmapToMemoryCache(String.valueOf(resId), b);
                imageView.setImgBitmap(b);
            }
        }
    }
    /**
     * On a cache hit the cell is filled at once. On a miss the cell is cleared first, so a
     * recycled view does not keep another folder's picture while the worker task decodes the file.
     */
    public void loadBitmap(int resId, String path, GridItemTitle imageView) {
    	String imageKey = String.valueOf(resId);
    	
    	final Bitmap bitmap = getBitmapFromMemCache(imageKey);
        if (bitmap != null) {
            imageView.setImgBitmap(bitmap);
        } else {
        	imageView.setImgBitmap(null);
        	BitmapWorkerTask task = new BitmapWorkerTask(resId, path, imageView);
        	task.execute();
        }
    }
    
    /**
     * Carries the media id, file path and target cell into the background decode. The id serves
     * both as the cache key and as the check that the cell still shows the same item.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        int _id = -1;
        String _path = "";
        GridItemTitle _item = null;

        BitmapWorkerTask(int id, String path, GridItemTitle item) {
        	_id = id;
        	_path = path;
        	_item = item;
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(Void ... params) {
        	// The cache is filled here on the worker thread, so a later getView for the same id
        	// hits the cache even if this cell has been recycled.
        	Bitmap bitmap = ImageUtil.decodeFileAsBitmap(_path, 100, 100);
        	if(bitmap != null)
        	{
        		addBitmapToMemoryCache(String.valueOf(_id), bitmap);
        	}
        	return bitmap;
        }
        
        @Override
        protected void onPostExecute(Bitmap result) {
        	// The view may have been recycled for another folder by now; its id tells which.
        	if(result != null && _item.getId() == _id)
        	{
        		_item.setImgBitmap(result);
        	}
            super.onPostExecute(result);
        }
    }
    
	@SuppressWarnings("deprecation")
	private class GridAdapter extends BaseAdapter {
		private Context mContext;
		public GridAdapter(Context ctx) {
			mContext = ctx;
		}

		public int getCount() {
			return galleryCursor.getCount();
		}

		public Integer getItem(int position) {
			return null;
		}

		/**
		 * The item id is the media _ID, column 0 of the projection.
		 */
		public long getItemId(int position) {
			galleryCursor.moveToPosition(position);
			return galleryCursor.getInt(0);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			GridItemTitle item;
			if (convertView == null) {
				item = new GridItemTitle(mContext);
	        }else {
	        	item = (GridItemTitle) convertView;
	        }
			// Column indexes follow the projection order: 0 is _ID, 1 is the bucket display name
			// and 2 is the file path. With the grouping, each row is one folder, and its _ID and
			// path belong to one of that folder's images, which supplies the cover thumbnail.
			galleryCursor.moveToPosition(position);
			final int _id = galleryCursor.getInt(0);
			final String name = galleryCursor.getString(1);
			final String path = galleryCursor.getString(2);
			
			item.setText(name);
			// Read back by BitmapWorkerTask, so a late decode skips a recycled cell.
			item.setId(_id);
			
			Mylog.Log_v("bulid model = " + Build.MODEL + "build brand" + Build.BRAND + "build menu" + Build.MANUFACTURER);
			loadBitmap(_id, path, item);
			return item;
		}
	}
	
	/**
	 * Runs the folder query off the UI thread behind a spinner the user cannot cancel. It fills
	 * galleryCursor and mGridAdapter, which onPostExecute attaches to the grid.
	 */
	class LoadPhotoAlbumTask extends AsyncTask<Void, Void, Boolean>  {
		private ProgressDialog mProgressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(AlbumParent.this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER );
			mProgressDialog.setCancelable(false);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("Loading pictures ...");
			mProgressDialog.show();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isThereAnError = false;
			
			if(isCancelled())
				runOnUiThread(new Runnable() {
	                public void run() {
	                    if (mProgressDialog != null) {
	                        mProgressDialog.dismiss();
	                    }
	                }
	            });
			
			try {
				// The order of this projection fixes the column indexes that GridAdapter reads.
				String[] proj = { MediaStore.Images.Media._ID , MediaStore.Images.Media.BUCKET_DISPLAY_NAME , MediaStore.Images.Media.DATA};
				
				// The selection closes the WHERE clause early to group the images by folder
				galleryCursor = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, "0==0) GROUP BY (bucket_display_name", null);
				
				// The adapter is built only after the cursor is assigned, because getCount reads
				// it.
				mGridAdapter = new GridAdapter(context);
	        }
			catch (Exception ex) {
				isThereAnError = true;
			}
			return isThereAnError;
		}
		@Override
		protected void onPostExecute(Boolean isThereAnError) {
			super.onPostExecute(isThereAnError);
			mProgressDialog.dismiss();
			mGridView.setAdapter(mGridAdapter);
		}
	}
}
