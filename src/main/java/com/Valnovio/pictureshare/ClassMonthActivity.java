/*
 * Lists rank items fetched by checkRankList with the value 1. onCreate shows a loading tip over an
 * empty RankAdapter and starts PullToRefreshDataTask. The task requests the list with the stored
 * token and hands any parsed items to the adapter in the background. onPostExecute then either
 * reveals the list or leaves the tip with a no-record message.
 */
package com.Valnovio.pictureshare;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Valnovio.pictureshare.adapter.RankAdapter;

import java.util.List;

/** 
 * @ClassName ClassMonthActivity
 * @Description 展示班级成长之星本月排行
 */
public class ClassMonthActivity extends Activity {

	private ListView list_lv = null;
	private TextView tip_tv = null;
	private LinearLayout tipLayout = null;

	private RankAdapter adapter = null;;
	private Context context = this;
	
	/**
	 * Set on the background thread when the reply carries the token error code, and read in
	 * onPostExecute to show that error.
	 */
	boolean token_not_valide = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_class_month);

		list_lv = (ListView) this.findViewById(R.id.list_id);

		tip_tv = (TextView) this.findViewById(R.id.tip);
		tipLayout = (LinearLayout) this.findViewById(R.id.tip_layout);
		tipLayout.setVisibility(View.VISIBLE);
		tip_tv.setText(this.getString(R.string.loading));
		list_lv.setVisibility(View.GONE);
		adapter = new RankAdapter(context, null);
		list_lv.setAdapter(adapter);
		new PullToRefreshDataTask().execute();
	}
	
	//获取班级成长之星数据任务
	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			if (isCancelled()) {
				return false;
			}
			SharedPreferences para = ClassMonthActivity.this.getSharedPreferences(
					LoginActivity.PRE_NAME, 0);
			String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
			String jsonResult = new HttpTool().checkRankList(token, 1);
			int result = HttpParserUtil.parserNormolResponse(jsonResult);
			// A token error stops here before parsing, so no list is set.
			if (result == ErrorCode.TOKEN_ERROR_CODE) {
				//token过期
				token_not_valide = true;
				return false;
			}
			List<RankItem> list = HttpParserUtil.parserRank(jsonResult);
			// A null or empty list returns false and leaves the adapter unchanged.
			if (list == null || list.size() <= 0) {
				return false;
			}
			adapter.setList(list);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// notifyDataSetChanged runs here on the UI thread, after doInBackground has handed the
			// new list to the adapter.
			if (result) {
				adapter.notifyDataSetChanged();
				if (adapter.getCount() > 0) {
					tipLayout.setVisibility(View.GONE);
					list_lv.setVisibility(View.VISIBLE);
				} else {
					tip_tv.setText(ClassMonthActivity.this
							.getString(R.string.no_record_count));
				}
			} else {
				if(token_not_valide){
					DialogManager.showError(context, ErrorCode.TOKEN_ERROR_CODE);
				}
				// On failure the list still shows if the adapter already holds items; otherwise
				// the tip switches from loading to the no-record text.
				if (adapter.getCount() > 0) {
					tipLayout.setVisibility(View.GONE);
					list_lv.setVisibility(View.VISIBLE);
				} else {
					tip_tv.setText(ClassMonthActivity.this
							.getString(R.string.no_record_count));
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
		}
	}
}
