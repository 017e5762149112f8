/*
 * Lets the user tick up to a set number of pictures from one media-store folder and saves the
 * chosen media ids to shared preferences. onCreate reads the folder name and limit from the
 * intent, wires the cancel, confirm and cell-tap handlers, and starts LoadPhotoAlbumTask. That
 * task queries the images whose bucket display name equals the folder and installs GridAdapter.
 * Each tap updates three pieces of shared state together: mSelectMap by grid position for
 * redrawing, list of media ids in tap order, and selectNum for the counter text. Thumbnails use an
 * LruCache plus BitmapWorkerTask scheme keyed by media id.
 */
package com.Valnovio.pictureshare.album;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.Valnovio.pictureshare.ImageUtil;
import com.Valnovio.pictureshare.LoginActivity;
import com.Valnovio.pictureshare.Mylog;
import com.Valnovio.pictureshare.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureListActivity  extends Activity{

	private static final int MENU_SELECT_ALL = 0;
	private static final int MENU_UNSELECT_ALL = 1;
	
	private TextView selectText = null;
	private ImageButton cancle_button = null;
	private ImageButton sure_button = null;
	private GridView mGridView = null;
	private GridAdapter mGridAdapter = null;
	private Context context = this;
	private Cursor galleryCursor = null;
	
	/**
	 * Checked state by grid position, written on every tap, so a recycled view is drawn with the
	 * state of the item it now shows.
	 */
	private Map<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	private String folder_name = null;
	/**
	 * Limit on ticked pictures, replaced by the "pic_number_select" extra when present and shown
	 * as the denominator of the counter text.
	 */
	private int number_select = 9;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_list);
		mGridView = (GridView)findViewById(R.id.gridview);
		selectText = (TextView)findViewById(R.id.select_tip);
		cancle_button = (ImageButton)findViewById(R.id.cancle_select);
		sure_button = (ImageButton)findViewById(R.id.sure_select);
		
		cancle_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		sure_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is set before finish so the caller sees RESULT_OK. commit() writes
				// synchronously, so the id list is stored before this screen closes.
				setResult(RESULT_OK);
				
				// Joins the ids in tap order; ticking ids 12, 40 and 7 gives "12 40 7".
				String result = transListToString();
				
				SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = para.edit();
				editor.putString(LoginActivity.PRE_NAME_PIC_LIST, result);
				editor.commit();
				
				finish();
			}
		});
		
		Intent intent = getIntent();
		if(intent != null && intent.hasExtra("folder_name"))
			folder_name = intent.getStringExtra("folder_name");
		
		if(intent != null && intent.hasExtra("pic_number_select"))
		{
			number_select = intent.getIntExtra("pic_number_select", 9);
			Mylog.Log_v("how many pic to choose 2" + number_select);
		}
		
		// The counter starts at zero; with the default limit it ends in "(0/9)".
		selectText.setText(getString(R.string.choose_pic) + "(0/" + number_select + ")");
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				GridItem item = (GridItem)arg1;
				// A full selection blocks only new ticks, while unticking a checked cell stays
				// allowed so the user can swap pictures. With a limit of 9 and 9 ticked, a tap on
				// an unticked cell shows the toast and changes nothing.
				if(selectNum >= number_select && !item.isChecked())
				{
					Toast.makeText(context, context.getString(R.string.max_pic_select), Toast.LENGTH_LONG).show();
				}else
				{
					boolean ischecked = !item.isChecked();
					item.setChecked(ischecked);
					mSelectMap.put(arg2, ischecked);
					if(item.isChecked())
					{
						// getId returns the media id that getView assigned to this cell.
						list.add(item.getId());
						selectNum++;
					}else
					{
						Mylog.Log_v("" + selectNum);
						// The id is boxed so that List.remove(Object) removes it by value;
						// remove(int) would treat the id as an index.
						list.remove(Integer.valueOf(item.getId()));
						selectNum--;
						// Clamping keeps the counter text from showing a negative count.
						if(selectNum < 0)
							selectNum = 0;
					}
					selectText.setText(getString(R.string.choose_pic) + "(" + selectNum + "/" + number_select + ")");
					
				}
			}
		});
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
			galleryCursor.close();
			galleryCursor = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Updated together in the tap handler: each tick adds one id and one to the count, and each
	 * untick removes both.
	 */
	int selectNum = 0;
	List<Integer> list = new ArrayList<Integer>();
	/**
	 * Separates the ids with single spaces and adds no trailing space. With no ticks, the result
	 * holds no ids.
	 */
	private String transListToString()
	{
		String ret = "";
		int size = list.size();
		for(int i = 0; i < size; i++)
		{
			ret += list.get(i);
			if( i != size - 1)
			{
				ret += " ";
			}
			
		}
		return ret;
	}
	
	
	//lru
	private LruCache<String, Bitmap> mMemoryCache = null;
	/**
	 * Stores only when the key is absent, so the first bitmap cached for an id wins.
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
     * Loads the MICRO_KIND thumbnail synchronously on the calling thread and caches it. A null
     * result leaves the view as it was.
     */
    public void loadBitmap(int resId, GridItem imageView) {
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
     * On a miss the cell is cleared before the decode starts, so a recycled view does not show
     * another picture's thumbnail meanwhile.
     */
    public void loadBitmap(int resId, String path, GridItem imageView) {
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
     * Decodes one file off the UI thread. The id it carries is both the cache key and the check
     * against the cell's current id.
     */
    class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        int _id = -1;
        String _path = "";
        GridItem _item = null;

        BitmapWorkerTask(int id, String path, GridItem item) {
        	_id = id;
        	_path = path;
        	_item = item;
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(Void ... params) {
        	Bitmap bitmap = ImageUtil.decodeFileAsBitmap(_path, 100, 100);
        	if(bitmap != null)
        	{
        		// Caching on the worker thread lets a later getView for this id hit the cache even
        		// if this cell was recycled.
        		addBitmapToMemoryCache(String.valueOf(_id), bitmap);
        	}
        	return bitmap;
        }
        
        @Override
        protected void onPostExecute(Bitmap result) {
        	// getView sets each cell's id to the media id it now shows; a cell recycled meanwhile
        	// keeps its new picture.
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
		 * Item id is the media _ID, column 0 of this screen's projection.
		 */
		public long getItemId(int position) {
			galleryCursor.moveToPosition(position);
			return galleryCursor.getInt(0);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			GridItem item;
			if (convertView == null) {
				item = new GridItem(mContext);
	        }else {
	        	item = (GridItem) convertView;
	        }
			// Here column 0 is _ID and column 1 is the file path (DATA), following the two-column
			// projection in LoadPhotoAlbumTask.
			galleryCursor.moveToPosition(position);
			final int _id = galleryCursor.getInt(0);
			
			// Cells in this screen show only the picture, without a caption.
			item.setTextVisable(View.GONE);
			final String path = galleryCursor.getString(1);
			loadBitmap(_id, path, item);
			// The tick is restored from mSelectMap by position. A position never tapped reads null
			// and is drawn unchecked, so a recycled view does not keep another item's tick.
			item.setChecked(mSelectMap.get(position) == null ? false : mSelectMap.get(position));
			// The id is set in the same getView call that may start a decode, and onPostExecute
			// runs only after getView returns, so the task's id comparison sees the cell's current
			// id.
			item.setId(_id);
			
			return item;
		}
	}
    
    /**
     * Runs the folder query off the UI thread behind a spinner the user cannot cancel.
     * onPostExecute attaches the adapter only when no error was reported.
     */
    class LoadPhotoAlbumTask extends AsyncTask<Void, Void, Boolean>  {
		private ProgressDialog mProgressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(PictureListActivity.this);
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
				// Without a folder name, no query runs. Returning true marks an error, so the grid
				// is left without an adapter.
				if(folder_name == null)
					return true;
				String[] proj = { MediaStore.Images.Media._ID , MediaStore.Images.Media.DATA};
				// The folder name is bound through a selection argument rather than joined into
				// the clause text.
				String selectFolderName = "bucket_display_name==?";
				
				galleryCursor = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, selectFolderName, new String[] { folder_name }, null);
				// The adapter is created after the cursor is assigned, because getCount and
				// getView read it.
				mGridAdapter = new GridAdapter(context);
	        }
			catch (Exception ex) {
				isThereAnError = true;
			}
			return isThereAnError;
		}
		@Override
		protected void onPostExecute(Boolean isThereAnError) {
			mProgressDialog.dismiss();
			// On error mGridAdapter may still be null, so the grid is left empty.
			if(!isThereAnError)
			{
				mGridView.setAdapter(mGridAdapter);
			}
			super.onPostExecute(isThereAnError);
		}
	}
    
}
