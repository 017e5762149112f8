/*
 * Lets the user review and change the address of the garden held in
 * SearchSchoolActivity.static_garden, which must be non-null when the screen is created. onCreate
 * fills the label and detail fields and seeds the globle* location fields from that object. A
 * location picked in SchoolLocationActivity comes back through onActivityResult and replaces them.
 * Commit sends these values with the current field text through finishSchoolInfo on a background
 * thread. On success its handler writes them back into static_garden and finishes with RESULT_OK;
 * otherwise it shows the matching error dialog.
 */
package com.Valnovio.pictureshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import org.json.JSONException;
import org.json.JSONObject;

public class FinishAddrActivity extends Activity{

	Button commit_bt=null;
	Context context=this;
	EditText addr_et=null;
	EditText detail_et=null;
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	final int FINISH_ADDR_RESPONSE_CODE=30001;
	/**
	 * Province, city, coordinates and label that will be submitted. They start from info in
	 * onCreate and are overwritten by a picked location.
	 */
	double globleLongtitude=0.0;
	double globleLatitude=0.0;
	String globleProvince="";
	String globleCity="";
	String globleAddr="";
	GardenInfo info=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		setContentView(R.layout.activity_finish_addr);
		
		// Holds the same object as static_garden, not a copy, so the success handler's writes to
		// static_garden also change info.
		info=SearchSchoolActivity.static_garden;
		addr_et=(EditText) findViewById(R.id.addr);
		addr_et.setText(SearchSchoolActivity.static_garden.addrssLabel);
		
		detail_et=(EditText) findViewById(R.id.detail);
		detail_et.setText(SearchSchoolActivity.static_garden.gardenAddress);
		
		ImageButton back_button=(ImageButton) findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		commit_bt=(Button) findViewById(R.id.commit_id);
		commit_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label is read from the field, so user edits win over a label set by the
				// location picker. Province, city and coordinates still come from the globle*
				// fields.
				String add_label=addr_et.getText().toString();
				String detail_add="";
				detail_add=detail_et.getText().toString();
				SharedPreferences sp=getSharedPreferences(LoginActivity.PRE_NAME, Activity.MODE_PRIVATE);
				String token=sp.getString(LoginActivity.PRE_NAME_TOKEN, "");
				finishSchoolInfo(token,info.gardenId,info.gardenName,info.gardenType,info.gardenKind,globleProvince, 
						globleCity, detail_add, globleLongtitude, globleLatitude, add_label);
			}
		});
		
		ImageButton location=(ImageButton) findViewById(R.id.location);
		location.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(context, SchoolLocationActivity.class);
				// The picker starts from info's stored coordinates, which are not the last picked
				// ones until a commit succeeds.
				i.putExtra("longtitude", info.longtitude);
				i.putExtra("latitude", info.latitue);
				startActivityForResult(i, FINISH_ADDR_RESPONSE_CODE);	
			}
		});
		addr_et=(EditText) findViewById(R.id.addr);
		detail_et=(EditText) findViewById(R.id.detail);
		// Seeds the values that commit would send if no location is picked.
		globleLongtitude=info.longtitude;
		globleLatitude=info.latitue;
		globleProvince=info.province;
		globleCity=info.city;
		globleAddr=info.addrssLabel;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick leaves the current values unchanged.
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
			case FINISH_ADDR_RESPONSE_CODE:
				// Missing extras give 0 for the coordinates and null for the strings.
				globleLongtitude=data.getDoubleExtra("longtitude", 0);
				globleLatitude=data.getDoubleExtra("latitude", 0);
				globleCity=data.getStringExtra("city");
				globleProvince=data.getStringExtra("province");
				globleAddr=data.getStringExtra("addr");
				// Only the label field is refreshed; the detail text keeps what the user typed.
				addr_et.setText(globleAddr);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Called from a click, so this Handler binds to the UI thread's looper and handleMessage runs
	 * there. The worker thread performs the request and posts only the mapped status code as
	 * msg.what.
	 */
	@SuppressLint("HandlerLeak")
	private void finishSchoolInfo(final String token,final String gardenId,final String gardenName,final int gardenType,final int gardenKind,final String province,final String city,final String garden_address,final double longtitude,final double latitude,final String addressLabel){
		final Handler myHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// 0 is ErrorCode.SUCCESS_CODE.
				if(msg.what==0){
					// Copies the submitted values into the shared object so the screen that opened
					// this one sees them after RESULT_OK.
					if(SearchSchoolActivity.static_garden!=null){
						SearchSchoolActivity.static_garden.gardenAddress=garden_address;
						SearchSchoolActivity.static_garden.addrssLabel=addressLabel;
						SearchSchoolActivity.static_garden.province=province;
						SearchSchoolActivity.static_garden.city=city;
						SearchSchoolActivity.static_garden.longtitude=longtitude;
						SearchSchoolActivity.static_garden.latitue=latitude;
					}
					setResult(RESULT_OK);
					finish();
				}else{
					DialogManager.showError(context, msg.what);
				}
				// Re-enabled in both branches so a failed commit can be retried.
				commit_bt.setEnabled(true);
			}
		};
		// Disabled before the thread starts, which blocks a second submission while a request is
		// in flight.
		commit_bt.setEnabled(false);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpTool httpTool=new HttpTool();
				String response=httpTool.updateGarden(token, gardenId, gardenName, gardenType, gardenKind, province, city, garden_address, longtitude, latitude, (addressLabel));
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					// With no status field the generic error is posted, as for an unparseable reply.
					if(obj.has("status")){
						String result_code=obj.getString("status");
						myHandler.sendEmptyMessage(ErrorCode.errorCode(result_code));
					}else{
						myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
				}												
			}
		}).start();
	}
}
