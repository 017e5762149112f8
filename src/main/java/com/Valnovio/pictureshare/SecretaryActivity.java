/*
 * Shows recent secretary messages in a pull-to-refresh list and opens one in
 * SecretaryDetailActivity when tapped. Opening the screen and each pull run PullToRefreshDataTask,
 * which fetches a page of up to 50 and replaces the adapter list. Reaching the end runs
 * LoadMoreDataTask, which fetches items older than the last row and appends them. Both tasks fetch
 * in the background, touch views only in onPostExecute, and end the list view's refresh or
 * load-more state there or in onCancelled. The token_not_valide field carries a token error from
 * the background step to the UI step.
 */
package com.Valnovio.pictureshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Valnovio.pictureshare.pullList.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SecretaryActivity extends Activity {

	private ListView list_lv = null;
	private TextView tip_tv = null;
	private LinearLayout tipLayout = null;
	private LatestSecretaryAdapter adapter = null;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_secretary);
		list_lv = (ListView) findViewById(R.id.list_id);
		tip_tv = (TextView) findViewById(R.id.tip);
		tipLayout = (LinearLayout) findViewById(R.id.tip_layout);
		ImageButton back_bt = (ImageButton) findViewById(R.id.back_button);
		back_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns RESULT_OK whenever the user leaves by the back button.
				setResult(RESULT_OK);
				finish();
			}
		});
		
	   list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			 
			 // The click position is used directly as the adapter index; these four extras are all
			 // the detail screen receives.
			 LatestSecretaryItem item= (LatestSecretaryItem) adapter.getItem(arg2);
			 Intent intent= new Intent(context, SecretaryDetailActivity.class);
			 intent.putExtra("content", item.content);
			 intent.putExtra("image", item.images);
			 intent.putExtra("link", item.link);
			 intent.putExtra("time", item.publishTime);
			 startActivity(intent);
			
		}
		   
	});
	   
		// Shows the loading tip until the first refresh finishes and onPostExecute picks between
		// the list and the empty message.
		tipLayout.setVisibility(View.VISIBLE);
		tip_tv.setText(getString(R.string.loading));
		list_lv.setVisibility(View.GONE);
		adapter = new LatestSecretaryAdapter(context, null);
		list_lv.setAdapter(adapter);
		new PullToRefreshDataTask().execute();

		((PullToRefreshListView) list_lv).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					
					@Override
					public void onRefresh() {
						new PullToRefreshDataTask().execute();
					}
				});
		
          ((PullToRefreshListView)list_lv).setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener(){

			@Override
			public void onLoadMore() {
				
				new LoadMoreDataTask().execute();
			}
        	  
          });
	}
	
	
	/**
	 * Written on the worker thread in PullToRefreshDataTask, then read and reset in its
	 * onPostExecute, which runs after doInBackground returns.
	 */
	boolean token_not_valide=false;
	private class PullToRefreshDataTask extends
			AsyncTask<Void, Void, Boolean> {
		/** Handed to the adapter in onPostExecute, on the UI thread. */
		private List<LatestSecretaryItem> list;

		@Override
		protected Boolean doInBackground(Void... params) {
			if (isCancelled()) {
				return false;
			} else {

				SharedPreferences para = getSharedPreferences(
						LoginActivity.PRE_NAME, Activity.MODE_PRIVATE);
				String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");

				HttpTool tool = new HttpTool();
				// Asks with -1 instead of a row id, unlike load more, and the result replaces the
				// whole list rather than adding to it.
				String response = tool.checkLatestSecretary(token, -1, 50);
				//判断token是否有效
				int result= HttpParserUtil.parserNormolResponse(response);
				// An invalid token leaves the list unchanged.
				if (result==ErrorCode.TOKEN_ERROR_CODE)
				{
					token_not_valide = true;
					return false;
				}
				list = HttpParserUtil
						.parserLatestsecretary(response);

				if (list != null && list.size() > 0) {

					// The adapter list is swapped in onPostExecute, on the UI thread.
					return true;
				} else {

					return false;
				}

			}
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				
                   if (adapter.getCount()>0)
                   {
                	   tipLayout.setVisibility(View.GONE);
 					   list_lv.setVisibility(View.VISIBLE);
 					  
                   }
                   else
                   {
                	   
                	   tip_tv.setText(getString(R.string.no_secretary));
                   }

			}
			// task failed but patch has data
			else {
				// The flag is cleared once the token error has shown, so later failures don't show it.
				if (token_not_valide)
				{
				 token_not_valide = false;
				 DialogManager.showError(context, ErrorCode.TOKEN_ERROR_CODE);	
				}
				
				 if (adapter.getCount()>0)
				 {
					 tipLayout.setVisibility(View.GONE);
					 list_lv.setVisibility(View.VISIBLE);
					 
				 }
				 else
				 {
					 tip_tv.setText(getString(R.string.no_secretary));
				 }
                  
			}
            ((PullToRefreshListView) list_lv).onRefreshComplete();
 			
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			((PullToRefreshListView) list_lv).onRefreshComplete();

		}

	}
	
	
	private class LoadMoreDataTask extends
	AsyncTask<Void, Void, Boolean> {
/** Handed to the adapter in onPostExecute, on the UI thread. */
private List<LatestSecretaryItem> newList;

@Override
protected Boolean doInBackground(Void... params) {
	if (isCancelled()) {
		return false;
	} else {
         
		try {
			// Waits a second before the request; an interrupt only logs and carries on.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Mylog.Log_v("load more");
		SharedPreferences para = getSharedPreferences(
				LoginActivity.PRE_NAME, Activity.MODE_PRIVATE);
		para.getString(LoginActivity.PRE_NAME_USERNAME, "");
		String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");

		// find small SecretaryId in old list;
		int maxId = getTheOldId();
		Mylog.Log_v("maxId =" + maxId);
		List<LatestSecretaryItem> oldList = adapter.getList();

		// An empty list gives 0, and 0 stops paging because there is no older row to page from.
		if (maxId ==0)
		{
			return false;
		}
		else
		{
			HttpTool tool = new HttpTool();
			// The id of the last row is the cursor for the next page of 50.
			String response = tool.checkLatestSecretary(token, maxId, 50);
			List<LatestSecretaryItem> downloadList = HttpParserUtil
					.parserLatestsecretary(response);
			if (downloadList != null && downloadList.size() > 0) {
			// The older page is sorted in reverse order and placed after the existing items, e.g.
			// 3 old items and 50 new ones give a list of 53.
			Collections.sort(downloadList,Collections.reverseOrder());
			newList = new ArrayList<LatestSecretaryItem>();
		// Built as a new list off the UI thread, so the adapter only sees it in onPostExecute.
		if (oldList != null && oldList.size() > 0) {
			newList.addAll(oldList);
		}
		if (downloadList != null && downloadList.size() > 0) {
			newList.addAll(downloadList);
		}
		return true;
		}
			else return false;	
		
		
	}
	
	
	}
}

@Override
protected void onPostExecute(Boolean result) {

	if (result) {
		adapter.setList(newList);
		adapter.notifyDataSetChanged();
		
		
	}
    ((PullToRefreshListView) list_lv).onLoadMoreComplete();
 	 
	super.onPostExecute(result);
}

@Override
protected void onCancelled() {
	((PullToRefreshListView) list_lv).onLoadMoreComplete();

}

}

/**
 * Returns the secretaryId of the last row, or 0 when the list is empty; for rows with ids 30, 25,
 * 20 it returns 20. A last row whose id is 0 therefore also ends paging.
 */
private int getTheOldId()
{
	 List<LatestSecretaryItem> oldList =adapter.getList();
	 int id=0;
	 if (oldList.size()!=0)
	 id =oldList.get(oldList.size()-1).secretaryId;
	return id;
}
	
}
