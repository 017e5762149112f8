/*
 * Lists the people tied to one message, fetched in the background with the stored login token.
 * onCreate reads the message id and type from the intent, sets the title, shows a loading tip in
 * place of the list and starts the task. doInBackground fetches and parses the rows and hands them
 * to the adapter. onPostExecute then swaps the tip for the list, or shows the empty tip or the
 * token error.
 */
package com.Valnovio.pictureshare;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valnovio.pictureshare.adapter.ReceviedPersonAdapter;

import java.util.List;

public class ReceivedPersonActivity extends Activity {

	private ListView list_lv = null;
	private TextView tip_tv = null;
	private LinearLayout tipLayout = null;
	private ReceviedPersonAdapter adapter = null;
	private Context context = this;
	/**
	 * Written in doInBackground and read in onPostExecute to decide whether to show the token
	 * error dialog.
	 */
	boolean token_not_valide = false;

	/**
	 * Stays -1 when the intent has no id extra, and that value is sent as is in the request.
	 */
	private int id = -1;
	private int messageType = 0;
	private TextView title = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_received_person);

		title = (TextView) findViewById(R.id.title);

		ImageButton back = (ImageButton) findViewById(R.id.back_button);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ReceivedPersonActivity.this.finish();
			}
		});

		if (getIntent().hasExtra("id")) {
			id = getIntent().getIntExtra("id", -1);
			messageType = getIntent().getIntExtra("messageType", 0);
			// Types 0 and 4 get the praise title, and every other type gets the received title.
			if (messageType == 0 || messageType == 4)
				title.setText(context.getString(R.string.prise_person));
			else {
				title.setText(context.getString(R.string.recevied_person));
			}
		}

		list_lv = (ListView) findViewById(R.id.list_id);
		tip_tv = (TextView) findViewById(R.id.tip);
		tipLayout = (LinearLayout) findViewById(R.id.tip_layout);
		tipLayout.setVisibility(RelativeLayout.VISIBLE);
		tip_tv.setText(getString(R.string.loading));
		list_lv.setVisibility(RelativeLayout.GONE);

		// Starts with no list; rows arrive through setList when the background step finishes.
		adapter = new ReceviedPersonAdapter(context, null);
		list_lv.setAdapter(adapter);
		new PullToRefreshDataTask().execute();

	}

	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			if (isCancelled()) {
				return false;
			}

			// An empty string is used as the token when none is stored.
			SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
			String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
			HttpTool http = new HttpTool();
			String response = http.checkPriseList(token, id);
			int code = HttpParserUtil.parserNormolResponse(response);
			if (code == ErrorCode.TOKEN_ERROR_CODE) {
				token_not_valide = true;
				return false;
			}
			List<ReceivedItem> list = HttpParserUtil
					.parserReceivedList(response);
			new HttpTool().downloadReceivedPersonPhoto(list, context);

			// A null or empty list returns false, which leads to the no-praise tip unless the
			// adapter already holds rows.
			if (list == null || list.size() <= 0)
				return false;

			adapter.setList(list);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				adapter.notifyDataSetChanged();
				if (adapter.getCount() > 0) {
					tipLayout.setVisibility(RelativeLayout.GONE);
					list_lv.setVisibility(RelativeLayout.VISIBLE);
				} else {
					tip_tv.setText(getString(R.string.no_prise));
				}
			} else {
				if (token_not_valide) {
					DialogManager.showError(context, ErrorCode.TOKEN_ERROR_CODE);
				}
				if (adapter.getCount() > 0) {
					tipLayout.setVisibility(RelativeLayout.GONE);
					list_lv.setVisibility(RelativeLayout.VISIBLE);
				} else
					tip_tv.setText(getString(R.string.no_prise));
			}
			super.onPostExecute(result);
		}

		/**
		 * Left empty, so a cancelled task skips onPostExecute and the loading tip stays on screen.
		 */
		@Override
		protected void onCancelled() {
		}

	}

}
