/*
 * Lets the user find a school (garden) by name or by nearness and hand the chosen one back to the
 * calling screen. A location client updates the shared latitude and longitude fields every 20
 * seconds, and its first fix runs SearchSchoolTask once for schools near that point. The search
 * button instead runs searchGarden, which cancels that task, fetches on a plain thread and passes
 * a status code through a Handler to the UI thread for parsing. Row callbacks from GardenAdapter
 * return the garden as the result, open an address editor or show the garden on a map.
 */
package com.Valnovio.pictureshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.Valnovio.pictureshare.adapter.GardenAdapter;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchSchoolActivity extends Activity implements GardenInterface {

	EditText school_et = null;
	ListView list_lv = null;
	Button searchButton = null;
	private Context context = this;
	String response = "";
	private GardenAdapter adapter = null;
	private ImageButton add_button = null;
	/**
	 * Both constants are request codes for startActivityForResult, matched again in
	 * onActivityResult, not result codes.
	 */
	final int ADD_SCHOOL_RESPONSE_CODE = 50001;
	final int FINISH_SCHOOL_ADDR_RESPONSE_CODE = 50002;
	private TextView search_tip=null;
	SearchSchoolTask task = null;
	/**
	 * Both start at 0 and change only when a fix arrives, so a nearby search before the first fix
	 * sends 0, 0.
	 */
	private double globle_latitude =0;
	private double globle_longtitude=0;
	boolean isFirstLoc = true; // 是否首次定位
	/**
	 * Set by onEditClick just before FinishAddrActivity starts; it points at the same GardenInfo
	 * object the adapter holds.
	 */
	public static GardenInfo static_garden= null;
	LocationClient mLocClient;
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_search_school);
		ImageButton back = (ImageButton) findViewById(R.id.back_button);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		school_et = (EditText) findViewById(R.id.school_name);
		search_tip =(TextView)findViewById(R.id.search_tip);
		list_lv = (ListView) findViewById(R.id.school_list);
		searchButton = (Button) findViewById(R.id.search);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				String gardenName = school_et.getText().toString();
				SharedPreferences para = getSharedPreferences(
						LoginActivity.PRE_NAME, Activity.MODE_PRIVATE);
				String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
				// A non-empty name searches by name with -1, -1 as coordinates; an empty box
				// searches near the last known position instead.
				if (gardenName!=null&&!"".equals(gardenName))
				{
					searchGarden(token, gardenName);
				}
				else
				searchGarden(token, null,globle_longtitude,globle_latitude);
				
			}
		});
		add_button = (ImageButton) findViewById(R.id.add_garden_button);
		add_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 添加学校
				Intent intent = new Intent(context, AddSchoolActivity.class);
				startActivityForResult(intent, ADD_SCHOOL_RESPONSE_CODE);
			}
		});
		
		// Starts with no list; rows appear only after a search or the first location task fills
		// it.
		adapter = new GardenAdapter(context, null);
		adapter.setInterface(this);
		list_lv.setAdapter(adapter);
		// Created here but executed only by the listener on the first fix, since an AsyncTask
		// instance can run once.
		task = new SearchSchoolTask();
		
		//定位初始化
		mLocClient = new LocationClient(this);
		locData =new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a new fix every 20000 ms, so the coordinate fields keep refreshing while the
		// screen is open.
		option.setScanSpan(20000);
		mLocClient.setLocOption(option);		
		mLocClient.start();
		Mylog.Log_v("loation starting");

	}
	
  private void searchGarden(final String token,final String gardenName)
  {
	  searchGarden(token, gardenName, -1,-1);
  }

	
	@SuppressLint("HandlerLeak")
	private void searchGarden(final String token,final String gardenName,final double longtitude,final double latitude) {
		
		
		// Cancels the startup nearby search so its late result can't replace the list this search
		// shows.
		if (task!=null)
	   {
		   task.cancel(true);
	   }
		// Created on the UI thread, so handleMessage runs there and can touch the views; msg.what
		// carries the error code, with 0 meaning success.
		final Handler myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// Parses the response field that the worker thread wrote before it sent the
					// message.
					List<GardenInfo> list = HttpParserUtil.parserSearchGarden(response);
					if (list != null && list.size() > 0) {
						adapter.setList(list);
						adapter.notifyDataSetChanged();
						search_tip.setVisibility(View.GONE);
						list_lv.setVisibility(View.VISIBLE);
					}
					// for search nothing
					else{
						search_tip.setVisibility(View.VISIBLE);
						list_lv.setVisibility(View.GONE);
						search_tip.setText(getString(R.string.search_school_fail));
					}
		
				} else {
					DialogManager.showError(context, msg.what);
					search_tip.setText(getString(R.string.search_school_fail));
				}
				
				// Re-enabled on every outcome, so this button starts one search at a time.
				searchButton.setEnabled(true);
			}
		};
		searchButton.setEnabled(false);
		search_tip.setVisibility(View.VISIBLE);
		search_tip.setText(getString(R.string.school_searching));
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpTool tool = new HttpTool();
				// Stored in the activity field rather than a local because the Handler reads it
				// later.
				response = tool.searchGarden(token, gardenName,longtitude,latitude);
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					if (obj.has("status")) {
						String status = obj.getString("status");
						// Maps the server status text to a numeric code that becomes the message's
						// what value.
						int code = ErrorCode.errorCode(status);
						myHandler.sendEmptyMessage(code);
					} else {
						// A reply with no "status" field is reported as -20.
						myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that isn't JSON is reported the same way as one with no status
					// field.
					myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
				}
			}
		}).start();
	}

	
	
	private class SearchSchoolTask extends AsyncTask<Void, Void, Boolean> {
		/** Handed to the adapter in onPostExecute, which a cancelled task never reaches. */
		private List<GardenInfo> list;

		@Override
		protected Boolean doInBackground(Void... params) {
			// If the search button cancelled the task before the first fix executed it, this
			// returns at once and the framework calls onCancelled instead of onPostExecute.
			if (isCancelled())
            {
            	return false;
            }

		
			SharedPreferences para = getSharedPreferences(
					LoginActivity.PRE_NAME, Activity.MODE_PRIVATE);
			String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");

			HttpTool tool = new HttpTool();
			String response = tool.searchGarden(token, null,globle_longtitude,globle_latitude);
			// An empty reply counts as a failure before any parsing.
			if (("").equals(response)) {
				return false;
			}

			list = HttpParserUtil
					.parserSearchGarden(response);

			if (list != null && list.size() > 0) {

				// The list is replaced in onPostExecute, on the UI thread.
				return true;
			} else {

				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {
				adapter.setList(list);
				adapter.notifyDataSetChanged();
                   if (adapter.getCount()>0)
                   {
                	   search_tip.setVisibility(View.GONE);
 					   list_lv.setVisibility(View.VISIBLE);
                   }
                   else
                   {
                	   
                		   search_tip.setText(getString(R.string.no_search_school));
	
                	   
                	   list_lv.setVisibility(View.GONE);
                   }

			}
			// task failed but patch has data
			else {

				 // On failure the current rows stay; the tip replaces the list only when the
				 // adapter is empty.
				 if (adapter.getCount()>0)
				 {
					 search_tip.setVisibility(View.GONE);
					 list_lv.setVisibility(View.VISIBLE);
				 }
				 else
				 {
					 search_tip.setText(getString(R.string.no_search_school));
					 list_lv.setVisibility(View.GONE);
				 }
				 
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {

		}

	}

	@Override
	public void onAddClick(GardenInfo info) {
		Intent intent = new Intent();
		// The caller reads these three extras from the result, which finish returns right away.
		intent.putExtra("garden_id", info.gardenId);
		intent.putExtra("garden_name", info.gardenName);
		intent.putExtra("garden_type",info.gardenType);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onEditClick(GardenInfo info) {
		static_garden = info;
		Intent intent = new Intent(context, FinishAddrActivity.class);
		startActivityForResult(intent, FINISH_SCHOOL_ADDR_RESPONSE_CODE);
	}

	@Override
	public void onLocationClick(GardenInfo info) {
		  Intent intent = new Intent(context,SchoolLocationActivity.class);
		  intent.putExtra("longtitude", info.longtitude);
		  intent.putExtra("latitude",info.latitue);
		  intent.putExtra("move",false);
		  startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			
			switch (requestCode) {
			case ADD_SCHOOL_RESPONSE_CODE:
				// An added school is passed straight back to this screen's caller, but only when
				// both the id and the name came back.
				if (data != null && data.hasExtra("garden_id")
						&& data.hasExtra("garden_name")) {
					
					setResult(RESULT_OK, data);
					finish();
					
				}
				break;
            case FINISH_SCHOOL_ADDR_RESPONSE_CODE:
            	  // Redraws rows from the same GardenInfo objects, so any change to the object
            	  // behind static_garden shows without a new search.
            	  adapter.notifyDataSetChanged();
             break;
			default:
				break;
			}
		}
	}
	
	

	@Override
	public void onDestroy() {
		// Stopping the client here pairs with start in onCreate; the null check also covers a
		// client that never started.
		if (mLocClient != null && mLocClient.isStarted())
		{	
		mLocClient.stop();
		mLocClient=null;
		}
		super.onDestroy();
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				{
				Mylog.Log_v("...null");
				return;
				}
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			
			globle_latitude = location.getLatitude();
			globle_longtitude = location.getLongitude();
			// 更新定位数据
			Mylog.Log_v("lt = " +location.getLatitude() +"longt =" + location.getLongitude());
			// Only the first fix runs the task; later fixes just move the coordinates used by the
			// search button.
			if (isFirstLoc)
			{
			 task.execute();
			}
			
			isFirstLoc = false;
			
			
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
