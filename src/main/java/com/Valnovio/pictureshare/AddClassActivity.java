/*
 * Lets the user name a new class and pick its grade, then creates the class on the server and
 * returns its id and name to the caller through setResult. The grade list depends on the garden
 * type saved in the login preferences: 0 or an absent value gives the kindergarten list, anything
 * else the school list. A pick comes back through onItemClick and is stored in class_type. Commit
 * checks the name and type, reads the token and garden id from the same preferences, and calls
 * addClass, which runs the request on a worker thread and reports through a UI-thread Handler.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 创建班级
 */
public class AddClassActivity extends Activity implements
		PopMenuItemClickInterface {

	Button commit_bt = null;
	private Context context = this;
	private LinearLayout type_lay = null;
	PopMenuItemClickInterface listener = this;
	TextView type_tv = null;
	EditText class_name_et = null;
	/**
	 * -1 means no grade has been picked yet; commit refuses to submit until onItemClick replaces
	 * it.
	 */
	int class_type = -1;
	ToastDialog loginToast = null;
	
	final String[] class_kind_name = new String[] { "大班", "中班", "小班", "托班",
			"学前班" };
	/**
	 * Parallel to class_kind_name by index, so the name at i is sent as the code at i; for example
	 * "中班" becomes 2.
	 */
	final int[] class_kind_int = new int[] { 1, 2, 3, 4, 5 };
	
	final String[] class_kind_name2 = new String[] { "学前班", "一年级", "二年级", "三年级",
			"四年级", "五年级", "六年级" };
	/**
	 * 学前班 maps to 5 in both lists, so it has the same code whichever list the user saw.
	 */
	final int[] class_kind_int2 = new int[] { 5, 6, 7, 8, 9, 10, 11 };
	/**
	 * Written by the worker thread before it posts its message and read in handleMessage to
	 * extract the new class id.
	 */
	String response = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_class);
		loginToast = new ToastDialog(this, -1,
				R.string.committing, true);
		ImageButton back = (ImageButton) findViewById(R.id.back_button);
		type_lay = (LinearLayout) findViewById(R.id.type_lay);
		type_tv = (TextView) findViewById(R.id.class_type);
		class_name_et = (EditText) findViewById(R.id.class_name);
		type_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<PopItem> list = new ArrayList<PopItem>();
				SharedPreferences para = getSharedPreferences(
						LoginActivity.PRE_NAME, MODE_PRIVATE);
				int garden_type = para.getInt(LoginActivity.PRE_NAME_GARDEN_TYPE,0);
				if(garden_type == 0){
					for (int i = 0; i < class_kind_name.length; i++) {
						PopItem item = new PopItem(class_kind_int[i],
								class_kind_name[i]);
						list.add(item);
					}
				}else{
					for (int i = 0; i < class_kind_name2.length; i++) {
						PopItem item = new PopItem(class_kind_int2[i],
								class_kind_name2[i]);
						list.add(item);
					}
				}
				
				CusListDialog dialog = new CusListDialog(context, list,
						context.getString(R.string.select_type), listener);
				dialog.show();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commit_bt = (Button) findViewById(R.id.commit_id);
		commit_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String className = class_name_et.getText().toString();
				// Both a non-empty name and a picked grade are required before any request is
				// made.
				if(className==null||"".equals(className)||class_type==-1){
					DialogManager.showOneButtonDialog(context, "", context.getString(R.string.finish_all_info), context.getString(R.string.sure_text));
				}else{
				SharedPreferences para = getSharedPreferences(
						LoginActivity.PRE_NAME, MODE_PRIVATE);
				String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
				String local_gardenId=para.getString(LoginActivity.PRE_NAME_GARDEN_ID, "");
				addClass(token, local_gardenId, className, class_type);
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void addClass(final String token, final String gardenId,final  String className,
			final int classType) {
		// 异步请求网络获取数据
		final Handler myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				loginToast.dismiss();
				// A what of 0 is handled as success: the id parsed from the shared response is
				// returned as a string extra along with the typed name.
				if (msg.what == 0) {
					int id = HttpParserUtil.getClassId(response);
					Intent intent = new Intent();
					intent.putExtra("class_id", String.valueOf(id));
					intent.putExtra("class_name", className);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					DialogManager.showError(context, msg.what);
				}
				commit_bt.setEnabled(true);
			}
		};
		// Disabled until the handler runs so repeated taps cannot create the class twice.
		commit_bt.setEnabled(false);
		loginToast.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				response = new HttpTool()
						.createClass(token, gardenId, className, classType);
				try {
					// An empty or non-JSON reply throws JSONException here and is reported as
					// OTHER_ERROR_CODE.
					JSONObject obj = new JSONObject(response);
					if (obj.has("status")) {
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
	public void onItemClick(PopItem item) {
		// Shows the chosen name and keeps its numeric code, which is what addClass sends.
		type_tv.setText(item.name);
		class_type = item.type;
	}
}
