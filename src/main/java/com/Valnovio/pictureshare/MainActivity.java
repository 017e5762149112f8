/*
 * Home screen after login. onCreate registers the screen with ExitApplication and wires each entry
 * view to open its screen. onResume reloads the teacher's name, school and class from the login
 * preferences and starts a count of new messages. The counts are fetched on a worker thread and
 * saved to the preferences. A Handler then redraws the three inbox labels from the preferences on
 * the main thread, so a failed fetch still shows the last saved counts. onDestroy unregisters the
 * screen.
 */
package com.Valnovio.pictureshare;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
		// Registered so that ExitApplication.exit can finish this screen too; the matching
		// removeActivity call is in onDestroy.
		ExitApplication.getInstance().addActivity(this);
		openOnClick(R.id.publish_dynamic_id, PublishActivity.class);
		openOnClick(R.id.assign_work_id, AssignWorkActivity.class);
		openOnClick(R.id.history_work_id, HistoryHomeworkActivity.class);
		openOnClick(R.id.history_dynamic_id, HistoryRecordActivity.class);
		openOnClick(R.id.prise_lay, MessagePriseActivity.class);
		openOnClick(R.id.comment_lay, MessageCommentActivity.class);
		openOnClick(R.id.assistent_lay, SecretaryActivity.class);
		openOnClick(R.id.rank_bang_id, RangBangActivity.class);
		openOnClick(R.id.student_manager_id, StudentManagerActivity.class);
		openOnClick(R.id.persen_center_id, PersonCenterActivity.class);
		openOnClick(R.id.version_id, AboutActivity.class);
		openOnClick(R.id.infomation_lay, SuggestionActivity.class);
	}

	/** 点击入口 id 时打开 screen 界面 */
	private void openOnClick(int id, final Class<?> screen) {
		// Each id must exist in activity_main, or findViewById returns null and this call throws.
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, screen));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The values are read again on every resume, so values that other screens saved in these
		// preferences appear on return.
		SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
		((TextView) findViewById(R.id.info_text_name_id)).setText(para.getString(LoginActivity.PRE_NAME_REALNAME, ""));
		((TextView) findViewById(R.id.garden_name)).setText(getString(R.string.school_suf) + para.getString(LoginActivity.PRE_NAME_GARDEN_NAME, ""));
		((TextView) findViewById(R.id.class_name)).setText(getString(R.string.class_suf) + para.getString(LoginActivity.PRE_NAME_CLASS_NAME, ""));
		countNewMessages();
	}

	/**
	 * 问服务器三个收件箱（点赞、评论、助手消息）各有几条新的，记进设置，再显示设置里的数目。
	 * 每次回到主界面（包括从收件箱回来）都重新数一遍。
	 */
	private void countNewMessages() {
		// A Handler created without a Looper binds to the thread that creates it, here the main
		// thread in onResume. That lets handleMessage touch the views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
				showCount(R.id.prise_format, R.string.message_prise, R.string.message_prise_no_format,
						para.getInt(LoginActivity.PRE_NAME_NEW_PRISE_COUNT, 0));
				showCount(R.id.comment_format, R.string.message_comment, R.string.message_comment_no_format,
						para.getInt(LoginActivity.PRE_NAME_NEW_COMMENT_COUNT, 0));
				showCount(R.id.secretary_format, R.string.message_assistent, R.string.message_assistent_no_format,
						para.getInt(LoginActivity.PRE_NAME_NEW_SECTETARY_COUNT, 0));
			}
		};
		// The network call runs off the main thread, and a new thread is started on every resume.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
				String response = new HttpTool().checkNewMessageCount(para.getString(LoginActivity.PRE_NAME_TOKEN, ""));
				NewMessageCount count = HttpParserUtil.parserMessageCount(response);
				// A null parse result leaves the saved counts unchanged, so the labels keep
				// showing the last known numbers instead of zero.
				if (count != null) {
					para.edit().putInt(LoginActivity.PRE_NAME_NEW_PRISE_COUNT, count.newPriseCount)
							.putInt(LoginActivity.PRE_NAME_NEW_COMMENT_COUNT, count.newCommentCount)
							.putInt(LoginActivity.PRE_NAME_NEW_SECTETARY_COUNT, count.newAssitentCount).commit();
				}
				// The message is sent whether or not the fetch worked, so the labels are always
				// redrawn from the preferences.
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/** 有新的显示“名称(数目)”，没有只显示名称 */
	private void showCount(int view, int label, int format, int count) {
		((TextView) findViewById(view)).setText(count > 0 ? getString(format, count) : getString(label));
	}

	@Override
	protected void onDestroy() {
		// Unregistered before the activity is torn down, so ExitApplication no longer holds a
		// destroyed screen.
		ExitApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
