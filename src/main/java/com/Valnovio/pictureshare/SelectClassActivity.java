/*
 * Lets the user pick a class from a list fetched from the server and returns "class_id" (as a
 * string) and "class_name" to the caller with RESULT_OK, or RESULT_CANCELED when no class was
 * chosen. Each onResume starts a thread that calls HttpTool.queryClass with the stored token and
 * garden id. The thread writes the raw reply into the shared field response and posts the status
 * code to a Handler on the UI thread. That Handler parses the same response and fills
 * ClassAdapter. Creating a class through AddClassActivity ends this screen with that activity's
 * result data.
 */
package com.Valnovio.pictureshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.Valnovio.pictureshare.adapter.ClassAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectClassActivity extends Activity {
	private ImageButton add_class = null;
	private Context context = this;
	/**
	 * Request code for AddClassActivity; onActivityResult matches on it.
	 */
	final int ADD_CLASS_RESPONSE_CODE = 90001;
	String response = "";
	ClassAdapter adapter = null;
	private ListView list = null;
	/**
	 * -1 means no class has been chosen; both the back button and list taps turn it into
	 * RESULT_CANCELED.
	 */
	int classId = -1;
	String className = "";
	private TextView search_tip = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_class);
		search_tip = (TextView)findViewById(R.id.search_tip);
		
		ImageButton back = (ImageButton)findViewById(R.id.back_button);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Mylog.Log_v("classid = " + classId);
				// The result depends only on classId: a chosen id goes back as a string together
				// with its name.
				if(classId != -1){
					Intent intent = new Intent();
					intent.putExtra("class_id", String.valueOf(classId));
					intent.putExtra("class_name", className);
					setResult(Activity.RESULT_OK, intent);
				}else{
					setResult(Activity.RESULT_CANCELED);
				}
				finish();
			}
		});
		
		add_class = (ImageButton)findViewById(R.id.add_class);
		add_class.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,AddClassActivity.class);
				startActivityForResult(intent, ADD_CLASS_RESPONSE_CODE);
			}
		});
		list = (ListView)findViewById(R.id.list_id);
		// The adapter starts with a null list, and rows appear once the queryClass Handler calls
		// setList.
		adapter = new ClassAdapter(this, null);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				ClassInfo info = (ClassInfo)adapter.getItem(position);
				// A null item leaves classId unchanged, so the result below uses the earlier
				// choice or cancels.
				if(info != null){
					adapter.setSelectId(info.classId);
					classId = info.classId;
					className = info.className;
					adapter.notifyDataSetChanged();
				}
				if(classId != -1){
					Intent intent = new Intent();
					intent.putExtra("class_id", String.valueOf(classId));
					intent.putExtra("class_name", className);
					setResult(Activity.RESULT_OK, intent);
				}else{
					setResult(Activity.RESULT_CANCELED);
				}
				finish();
			}
		});
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		// Runs on every resume, so coming back from another screen reloads the list.
		SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
		String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
		String gardenId = para.getString(LoginActivity.PRE_NAME_GARDEN_ID, "");
		queryClass(token,gardenId);
	}
	@SuppressLint("HandlerLeak")
	private void queryClass(final String token,final String gardenId) {
		// Created on the UI thread, so handleMessage runs there and may touch views. A what of 0
		// means success; any other value is an error code handed to DialogManager.
		final Handler myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0){
					List<ClassInfo> classList = HttpParserUtil.parserQueryClass(response);
					
					// A null or empty parsed list keeps the old rows and puts the failure text
					// into search_tip.
					if(classList != null && classList.size() > 0){
						adapter.setList(classList);
						adapter.notifyDataSetChanged();
						search_tip.setVisibility(View.GONE);
					}else{
						search_tip.setText(getString(R.string.search_class_fail));
					}
				}else{
					DialogManager.showError(SelectClassActivity.this.context,msg.what);
				}
			}
		};
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				 // response is stored before the message is sent, so the Handler parses the reply
				 // to this request.
				 response = new HttpTool().queryClass(token,gardenId);
					try {
						JSONObject obj = new JSONObject(response);
						// A reply without "status", or one that is not valid JSON, is reported as
						// ErrorCode.OTHER_ERROR_CODE.
						if(obj.has("status")){
							String status = obj.getString("status");
							myHandler.sendEmptyMessage(ErrorCode.errorCode(status));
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
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from AddClassActivity is passed on, and its data Intent becomes this
		// screen's result unchanged.
		if(resultCode == Activity.RESULT_OK)
			switch(requestCode){
			case ADD_CLASS_RESPONSE_CODE:
				setResult(Activity.RESULT_OK, data);
				finish();
				break;
			}
	}
	
}
