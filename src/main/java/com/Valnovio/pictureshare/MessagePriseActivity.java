/*
 * Shows a list of praise entries fetched with the stored login token, and opens a message's detail
 * page when an entry is tapped. onCreate hides the list behind a loading tip and starts
 * PullToRefreshDataTask, which asks for up to 50 of the newest entries. The same task runs again
 * on each pull-down. Pulling up runs LoadMoreDataTask, which passes the praiseId of the last shown
 * entry and appends what comes back. Each task hands its result list to the shared adapter in
 * onPostExecute on the UI thread, and tells the PullToRefreshListView to stop its spinner when it
 * finishes or is cancelled.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Valnovio.pictureshare.pullList.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 点赞信息列表的显示
 */
public class MessagePriseActivity extends Activity
{

	/**	点赞列表	*/
	private ListView list_lv = null;
	
	/** 显示整个列表状态的TextView*/
	private TextView tip_tv = null;
	
	/**	加载时的进度布局	*/
	private LinearLayout tipLayout = null;
	
	/**	点赞列表适配器	*/
	private LatestPriseAdapter adapter = null;
	/**
	 * The activity itself, used by the listeners and tasks wherever a Context is needed.
	 */
	private Context context = this;
	
	/**	token未验证标识	*/
	boolean token_not_valide = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
			
		//No Title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//Vertical 
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// requestWindowFeature above must run before this call, because Android rejects window
		// features once content has been set.
		setContentView(R.layout.activity_message_prise);
		
		// The layout must supply a PullToRefreshListView here, since later code casts list_lv to
		// that type.
		list_lv = (ListView) findViewById(R.id.list_id);
		tip_tv = (TextView)findViewById(R.id.tip);
		tipLayout = (LinearLayout)findViewById(R.id.tip_layout);
		
		//返回按钮
		ImageButton back_bt = (ImageButton)findViewById(R.id.back_button);
		back_bt.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// RESULT_OK goes back to the activity that started this one for a result.
				MessagePriseActivity.this.setResult(RESULT_OK);
				MessagePriseActivity.this.finish();
			}
		});
		
		//点赞列表监听
		list_lv.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				//获取当前点击的赞item，然后进入相应资讯的详情页面
				LatestPriseItem item = (LatestPriseItem)adapter.getItem(arg2);
				Intent intent = new Intent(context,OriginalMessageDetailActivity.class);
				// When the tapped position has no item, the detail page still opens, only without
				// the messageId and messageType extras.
				if(item != null)
				{
					intent.putExtra("messageId", item.messageId);
					intent.putExtra("messageType",item.messageType);
				}
				startActivity(intent);
				
			}});
		
		//赞信息列表加载
		tipLayout.setVisibility(View.VISIBLE);
		// The list stays hidden behind this tip until a refresh leaves the adapter with entries.
		tip_tv.setText(getString(R.string.loading));
		list_lv.setVisibility(View.GONE);
		// The adapter starts with no list, and the first PullToRefreshDataTask supplies one.
		adapter = new LatestPriseAdapter(context, null);
		list_lv.setAdapter(adapter);
		
		// Every refresh and load-more creates a new task, because an AsyncTask instance can
		// execute only once.
		new PullToRefreshDataTask().execute();	//初始化加载
		//下拉刷新
		((PullToRefreshListView) list_lv).setOnRefreshListener(
				new PullToRefreshListView.OnRefreshListener()
				{
					@Override
					public void onRefresh()
					{
						//刷新数据
						new PullToRefreshDataTask().execute();
					}

				});
		
		//上拉加载
		((PullToRefreshListView) list_lv).setOnLoadMoreListener(
				new PullToRefreshListView.OnLoadMoreListener()
				{
					@Override
					public void onLoadMore()
					{
						//加载数据
						new LoadMoreDataTask().execute();
					}
				});
	}
	
	/**
	 * 获取当前list中保存的最老的一项数据的Id
	 * @return
	 */
	private int getTheOldId()
	{
		// The last entry in the adapter's list is taken as the oldest, and its praiseId is
		// returned. An empty list returns 0, which LoadMoreDataTask treats as nothing to page
		// from.
		List<LatestPriseItem> oldList = adapter.getList();
		if(oldList.size() != 0)
		{
			LatestPriseItem item = oldList.get(oldList.size()-1);
			return item.praiseId;
		}
		return 0;
	}
	
	/**
	 * 上拉加载
	 */
	private class LoadMoreDataTask extends AsyncTask<Void, Void, Boolean>
	{
		/** Handed to the adapter in onPostExecute, on the UI thread. */
		private List<LatestPriseItem> newList;

		@Override
		protected Boolean doInBackground(Void... params)
		{
			if(isCancelled())
				return false;
			try
			{
				// Waits one second before the request. An interrupt is only printed, and the task
				// carries on.
				Thread.sleep(1000);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			Mylog.Log_v("load more");
			SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME,Context.MODE_PRIVATE);
			final String username = para.getString(LoginActivity.PRE_NAME_USERNAME,"");
			final String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
			// For example, if the last shown entry has praiseId 120, the request passes 120 as the
			// id argument and asks for up to 50 entries.
			int maxId = getTheOldId();
			Mylog.Log_v("maxId =" + maxId);
			List<LatestPriseItem> oldList = adapter.getList();
			// With an empty list no request is made, so onPostExecute only ends the load-more
			// spinner.
			if(maxId == 0)
				return false;
			String response = new HttpTool().checkLatestPrise(token,maxId,50);
			List<LatestPriseItem> downloadList = HttpParserUtil.parserLatestPriseList(response);
			if(downloadList != null && downloadList.size() > 0)
			{
				// The page is sorted in the reverse of LatestPriseItem's natural order before it
				// is appended.
				Collections.sort(downloadList, Collections.reverseOrder());
			}
			else
			{
				// An empty or unparsable page leaves the shown list unchanged.
				return false;
			}
			// The existing entries go first and the downloaded, older page follows them in the
			// merged list.
			newList = new ArrayList<LatestPriseItem>();
			if(oldList != null && oldList.size() > 0)
				newList.addAll(oldList);
			if(downloadList != null && downloadList.size() > 0)
				newList.addAll(downloadList);
			// The adapter takes the list in onPostExecute, on the UI thread.
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result)
		{
			if (result)
			{
				// The merged copy replaces the adapter's list, so the entries already shown keep
				// their positions.
				adapter.setList(newList);
				adapter.notifyDataSetChanged();
			}
			((PullToRefreshListView) list_lv).onLoadMoreComplete();

			super.onPostExecute(result);
		}
		
		/**
		 * onPostExecute does not run after a cancel, so the spinner is ended here instead.
		 */
		@Override
		protected void onCancelled()
		{
			((PullToRefreshListView) list_lv).onLoadMoreComplete();
		}
		
	}
	
	/**
	 * 下拉刷新
	 */
	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Boolean>
	{
		/** Handed to the adapter in onPostExecute, on the UI thread. */
		private List<LatestPriseItem> list;
		
		@Override
		protected Boolean doInBackground(Void... params)
		{
			if (isCancelled())
				return false;
			
			SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME,Context.MODE_PRIVATE);
			final String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
			// Passes -1 as the id argument instead of a shown entry's praiseId, and asks for up to
			// 50 entries.
			String response = new HttpTool().checkLatestPrise(token, -1, 50);
			// The same response is checked here for a status flag, and is then parsed again below
			// for its entries.
			int flag = HttpParserUtil.parserNormolResponse(response);
			// -3: token无效
			if(flag == ErrorCode.TOKEN_ERROR_CODE)
			{
				// Cleared once the dialog has shown, so a later failure does not show it again.
				token_not_valide = true;
				return false;
			}
			list = HttpParserUtil.parserLatestPriseList(response);
			// downloadLatestPrisePersonPhoto runs here on the background thread, before the list
			// reaches the adapter.
			new HttpTool().downloadLatestPrisePersonPhoto(list,context);
			// An empty or failed result leaves the previous list in place; onPostExecute hands a
			// good one to the adapter.
			return list != null && list.size() > 0;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			if(result)
			{
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				if(adapter.getCount() > 0)
				{
					tipLayout.setVisibility(View.GONE);
					list_lv.setVisibility(View.VISIBLE);
				}
				else
				{
					tip_tv.setText(getString(R.string.no_prise));
				}
			}
			else
			{
				if(token_not_valide)
				{
					// The flag is reset before the dialog appears, so it reflects only this run.
					token_not_valide = false;
					DialogManager.showError(context, ErrorCode.TOKEN_ERROR_CODE);
				}
				// Even after a failed fetch, a non-empty adapter still shows the list. An empty
				// adapter keeps the tip, now showing the no-praise text.
				if(adapter.getCount() > 0)
				{
					tipLayout.setVisibility(View.GONE);
					list_lv.setVisibility(View.VISIBLE);
				}
				else
				{
					tip_tv.setText(getString(R.string.no_prise));
				}
			}
			((PullToRefreshListView) list_lv).onRefreshComplete();
			super.onPostExecute(result);
		}
		
		/**
		 * onPostExecute does not run after a cancel, so the refresh spinner is ended here instead.
		 */
		@Override
		protected void onCancelled()
		{
			((PullToRefreshListView) list_lv).onRefreshComplete();
		}
	}
}
