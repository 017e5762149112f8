package com.Valnovio.pictureshare;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 登录后的主界面：显示老师的姓名、学校和班级，并进入各个功能。
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main);
		ExitApplication.getInstance().addActivity(this);

		findViewById(R.id.rank_bang_id).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, RangBangActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
		((TextView) findViewById(R.id.info_text_name_id)).setText(para.getString(LoginActivity.PRE_NAME_REALNAME, ""));
		((TextView) findViewById(R.id.garden_name)).setText(getString(R.string.school_suf) + para.getString(LoginActivity.PRE_NAME_GARDEN_NAME, ""));
		((TextView) findViewById(R.id.class_name)).setText(getString(R.string.class_suf) + para.getString(LoginActivity.PRE_NAME_CLASS_NAME, ""));
	}

	@Override
	protected void onDestroy() {
		ExitApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
