/*
 * Screen showing today's and total score, with a back button and links to a rank screen and an
 * introduction screen. onCreate wires the buttons and then calls checkGpa. checkGpa fetches the
 * scores on a worker thread using the saved token. It hands them to a handler on the UI thread,
 * which fills the two text views.
 */
package com.Valnovio.pictureshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RangBangActivity extends Activity {
	/**
	 * Holds the activity itself so the anonymous click listeners can build intents with it.
	 */
	private Context context = this;
	private TextView today_jifen = null;
	private TextView current_jifen = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_rang_bang);
		today_jifen = (TextView) findViewById(R.id.today_jifen);
		current_jifen = (TextView) findViewById(R.id.current_jifen);
		LinearLayout rank_lay = (LinearLayout) findViewById(R.id.rank_lay);
		
		rank_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		        Intent intent = new Intent(context, RankActivity.class);
		        RangBangActivity.this.startActivity(intent);
				
			}
		});
		
		ImageButton back = (ImageButton) findViewById(R.id.back_button);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageButton help_bt = (ImageButton) findViewById(R.id.help);
		help_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        Intent intent = new Intent(context, RankIntroduceActivity.class);
		        RangBangActivity.this.startActivity(intent);
			}
		});
		
		checkGpa();
	}
	
	public void checkGpa() {
		
		// Created inside checkGpa, which runs from onCreate on the UI thread, so the text views
		// are updated on that thread.
		final Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 0:
					int todayGpa = msg.getData().getInt("todayGpa");
					int totalGpa = msg.getData().getInt("totalGpa");
					// Joining with an empty string passes text, since setText with an int would
					// look up a resource id.
					current_jifen.setText("" + totalGpa);
					today_jifen.setText("" + todayGpa);
					break;
				
				}
			}
		};
			
		new Thread(new Runnable() {

			@Override
			public void run() {
				SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME,
						MODE_PRIVATE);
		        // A missing token is sent as an empty string.
		        String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
				String response = new HttpTool().checkGpa(token);
				GpaItem item = HttpParserUtil.parserGpa(response);
				// Nothing is sent when parsing yields null, so the views keep their layout text.
				if (item != null) {
					Message msg = new Message();
					// The parsed status becomes the message code, so any status other than 0
					// leaves the views unchanged.
					msg.what = item.status;
					Bundle bdl = new Bundle();
					bdl.putInt("todayGpa", item.todayGpa);
					bdl.putInt("totalGpa", item.totalGpa);
					msg.setData(bdl);
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
}
