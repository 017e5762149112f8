/*
 * Shows a ranking list fetched once when the screen opens. The structure matches
 * PersonMonthActivity, but the request passes a different second argument. onCreate shows a
 * loading tip over a hidden list with an empty RankAdapter and starts PullToRefreshDataTask. The
 * task loads and parses the data in the background, and onPostExecute shows the list or a
 * no-record message.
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
 * 
 * 个人周排行榜
 * 
 */
public class PersonWeekActivity extends Activity
{
	private ListView list_lv = null ;		//排行榜列表
	private TextView tip_tv = null ;
	private LinearLayout tipLayout = null ;
	private RankAdapter adapter= null ;
	private Context context = this ;
	/**
	 * Raised in the background when the reply carries the token error code; onPostExecute reads it
	 * to show the error dialog.
	 */
	boolean token_not_valide = false ;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_person_week);
		list_lv = (ListView)findViewById(R.id.list_id);
		tip_tv = (TextView)findViewById(R.id.tip);
		tipLayout = (LinearLayout)findViewById(R.id.tip_layout);
		tipLayout.setVisibility(View.VISIBLE);
		tip_tv.setText(this.getString(R.string.loading));
		list_lv.setVisibility(View.GONE);
		// The adapter starts with no list until the task supplies one.
		adapter = new RankAdapter(context,null);
		list_lv.setAdapter(adapter);
		new PullToRefreshDataTask().execute();
		
	}
	
	/**
	 * 异步加载榜单数据并更新UI
	 *
	 */
	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Boolean>
	{

		@Override
		protected Boolean doInBackground(Void... params)
		{
			if(isCancelled()) 
			{
				return false ;
			}
			SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
			String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
			HttpTool tool = new HttpTool();
			// Blocking request made with 2 as the second argument, where PersonMonthActivity
			// passes 3.
			String response = tool.checkRankList(token, 2);
			if(HttpParserUtil.parserNormolResponse(response) == ErrorCode.TOKEN_ERROR_CODE)
			{
				token_not_valide = true ;
				return false ;
		
			}
			else
			{
				List<RankItem> list = HttpParserUtil.parserRank(response);
				// A null or empty result gives false, and the adapter keeps whatever it had.
				if(null == list || list.size() <=0)
				{
					return false ;
				}
				else
				{
					// The adapter gets the list on the worker thread; the view is refreshed only
					// in onPostExecute, on the main thread.
					adapter.setList(list);
					return true ;
				}
			
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result) 
			{
				adapter.notifyDataSetChanged();
				if(adapter.getCount()>0)
				{
					tipLayout.setVisibility(View.GONE);
					list_lv.setVisibility(View.VISIBLE);
				}
				else
				{
					tip_tv.setText(PersonWeekActivity.this.getString(R.string.no_record_count));
				}
			}
			else
			{
				// On failure the token dialog is shown if needed, and then the adapter count picks
				// between the list and the no-record tip.
				if(token_not_valide)
				{
					DialogManager.showError(context, ErrorCode.TOKEN_ERROR_CODE);
				}
				if(adapter.getCount()>0)
				{
					tipLayout.setVisibility(View.GONE);
					list_lv.setVisibility(View.VISIBLE);
				}
				else
				{
					tip_tv.setText(PersonWeekActivity.this.getString(R.string.no_record_count));
				}
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onCancelled()
		{
		}
	}

	
}
