/*
 * Collects a new school's name, type, kind, map location and detail address, then creates it on
 * the server and returns the new garden id, name and type to the caller. The type and kind pickers
 * share one CusListDialog callback, so a flag set by whichever row was tapped tells onItemClick
 * which field to fill. The map location comes back from SchoolLocationActivity through
 * onActivityResult into the globle* fields. Commit checks the text fields, reads the token from
 * login preferences, and addSchool runs the request on a worker thread and reports through a
 * UI-thread Handler.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 创建学校
 */
public class AddSchoolActivity extends Activity implements
		PopMenuItemClickInterface {

	private EditText school_name = null;
	private TextView school_type1 = null;
	private TextView school_type2 = null;
	private TextView school_location = null;
	private TextView school_detail = null;
	private Button location = null;
	private EditText school_addr = null;
	private Context context = this;
	private Button commit_bt = null;
	private LinearLayout school_type_lay = null;
	private LinearLayout school_kind_lay = null;
	private PopMenuItemClickInterface listener = this;
	/**
	 * Codes are list indices: type 0 幼儿园 and 1 小学, kind 0 民办 and 1 公立; -1 until picked.
	 */
	int type_int = -1;
	int kind_int = -1;
	/**
	 * Set by the worker thread from the reply's gardenId and read by the handler when it builds
	 * the result intent.
	 */
	String garden_id = "";
	boolean type1_click = true; //true表示选择学校类型，false表示选择学校种类

	final String[] school_type_name = { "幼儿园", "小学" };
	final String[] school_kind_name = { "民办", "公立" };
	/**
	 * Request code for SchoolLocationActivity; onActivityResult matches on it.
	 */
	final int SCHOOL_LOCATION_RESPONSE_CODE = 80001;
	
	// 定位信息
	double globleLongtitude = 0.0;
	/**
	 * Coordinates and region stay 0.0 and "" until a location result arrives, and are sent as is.
	 */
	double globleLatitude = 0.0;
	String globleProvince = "";
	String globleCity = "";
	String globleAddr = "";
	ToastDialog loginToast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_school);
		loginToast = new ToastDialog(this, -1,
				R.string.committing, true);
		ImageButton back = (ImageButton) findViewById(R.id.back_button);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		school_name = (EditText) findViewById(R.id.school_name);
		school_type1 = (TextView) findViewById(R.id.school_type1);
		school_type2 = (TextView) findViewById(R.id.school_type2);
		school_type_lay = (LinearLayout) findViewById(R.id.school_type_lay);
		school_type_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type1_click = true;
				List<PopItem> list = new ArrayList<PopItem>();
				// The bound 2 equals the array length, and the index doubles as the item's code.
				for (int i = 0; i < 2; i++) {
					PopItem item = new PopItem(i, school_type_name[i]);
					list.add(item);
				}
				CusListDialog dialog = new CusListDialog(context, list,
						context.getString(R.string.select_school_type), listener);
				dialog.show();
			}
		});

		school_kind_lay = (LinearLayout) findViewById(R.id.school_kind_lay);
		school_kind_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tells onItemClick that the next pick fills the kind field rather than the type
				// field.
				type1_click = false;
				List<PopItem> list = new ArrayList<PopItem>();
				for (int i = 0; i < 2; i++) {
					PopItem item = new PopItem(i, school_kind_name[i]);
					list.add(item);
				}
				CusListDialog dialog = new CusListDialog(context, list,
						context.getString(R.string.select_school_type), listener);
				dialog.show();
			}
		});
		school_location = (TextView) findViewById(R.id.school_location);

		school_detail = (TextView) findViewById(R.id.school_detail);

		location = (Button) findViewById(R.id.location);

		commit_bt = (Button) findViewById(R.id.commit_id);
		commit_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String school_text = school_name.getText().toString();
				String type_text = school_type1.getText().toString();
				String kind_text = school_type2.getText().toString();
				String school_addr = school_location.getText().toString();
				String detail_addr = school_detail.getText().toString();
				// Validation reads the shown texts, not type_int and kind_int; the detail address
				// is not required and may be sent empty.
				if (school_text == null || "".equals(school_text)
						|| type_text == null || "".equals(type_text)
						|| kind_text == null || "".equals(kind_text)
						|| school_addr == null || "".equals(school_addr)) {
					DialogManager.showOneButtonDialog(context, "",
							context.getString(R.string.finish_all_info),
							context.getString(R.string.sure_text));
				} else {
					SharedPreferences para = getSharedPreferences(
							LoginActivity.PRE_NAME, MODE_PRIVATE);
					String token = para.getString(LoginActivity.PRE_NAME_TOKEN,
							"");
					// The text shown for the picked location goes last, as addressLabel, after the
					// detail address and the coordinates.
					addSchool(token, school_text, type_int, kind_int, globleProvince, globleCity, detail_addr, globleLongtitude, globleLatitude, school_addr);
				}
			}
		});
		location.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,SchoolLocationActivity.class);
				startActivityForResult(intent, SCHOOL_LOCATION_RESPONSE_CODE);
				
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void addSchool(final String token, final String gardenName, final int gardenType, final int gardenKind, final  String province, final String city, final String garden_address, final Double longtitude, final Double latitude, final String addressLabel ) {
		// 异步请求网络获取数据
		final Handler myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				loginToast.dismiss();
				// Success returns garden_type as the int code, not the displayed name.
				if (msg.what == 0) {
					Toast.makeText(
							context,
							context.getString(R.string.commit_success),
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.putExtra("garden_id", garden_id);
					intent.putExtra("garden_name", gardenName);
					intent.putExtra("garden_type",gardenType);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					DialogManager.showError(context, msg.what);
				}
				commit_bt.setEnabled(true);
			}
		};
		commit_bt.setEnabled(false);
		loginToast.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String response = new HttpTool()
						.createGarden(token, gardenName, gardenType, gardenKind, province, city, garden_address, longtitude, latitude, addressLabel);
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.has("status")) {
						// garden_id must be set before the handler reads it
						if (ErrorCode.errorCode(obj
								.getString("status")) == 0) {
							// gardenId is read only on success; if the key is absent, garden_id
							// stays as before and an empty id is returned.
							if (obj.has("gardenId")) {
								garden_id = obj.getString("gardenId");
							}
						}
						myHandler
								.sendEmptyMessage(ErrorCode.errorCode(obj
										.getString("status")));
					} else {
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
		// Any result other than RESULT_OK leaves the earlier location untouched; missing
		// coordinate extras default to 0.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SCHOOL_LOCATION_RESPONSE_CODE:
				globleLongtitude = data.getDoubleExtra("longtitude", 0);
				globleLatitude = data.getDoubleExtra("latitude", 0);
				globleCity = data.getStringExtra("city");
				globleProvince = data.getStringExtra("province");
				globleAddr = data.getStringExtra("addr");
				// Filling this view satisfies the location check in the commit handler.
				school_location.setText(globleAddr);
				break;
			}
		}

	}

	@Override
	public void onItemClick(PopItem item) {
		// type1_click was set by the row the user tapped, so the same callback fills either the
		// type or the kind.
		if(type1_click){
			school_type1.setText(item.name);
			type_int = item.type;
		}else{
			school_type2.setText(item.name);
			kind_int = item.type;
		}
	}
}
