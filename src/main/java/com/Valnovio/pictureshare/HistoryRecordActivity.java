/*
 * Shows the user's notice records from the local DBManager store, at most 50 per page, adds newer
 * notices from the server on every resume or pull, and shows record totals fetched from the
 * server. The list adapter is the shared state: its max id sets the server range for a refresh and
 * its min id sets where the next database page starts. New server entries are stored and placed
 * before the old ones, while older database pages are appended after them. Tapping a row hands the
 * item to RecordDetailActivity through staticItem.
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

import com.Valnovio.pictureshare.adapter.RecordAdapter;
import com.Valnovio.pictureshare.pullList.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryRecordActivity extends Activity
{
	
	/**
	 * Set just before RecordDetailActivity starts and cleared in onDestroy.
	 */
	static NoticeItem staticItem = null;
	/**
	 * Filled by GetRecordTotalInfoTask from the server's answer; stays null until that succeeds.
	 */
	public static RecordTotalInfo staticInfo = null;
	RecordAdapter adapter = null;
	private ListView list_lv = null;
	private Context context = this;
	private TextView tip_tv = null;
	private TextView  total_tip = null;
	private TextView  today_tip = null;
	private LinearLayout tipLayout = null;
	private ImageButton goto_next_button = null;
	private ImageButton home_ib = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Locks the screen to portrait before the layout is set.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_history_record);
		goto_next_button = (ImageButton) findViewById(R.id.total_count);
		goto_next_button.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
				Intent intent = new Intent(context,RecordTotalInfoActivity.class);
				startActivity(intent);
				
			}
		});
		list_lv = (ListView) findViewById(R.id.list_id);
		tip_tv = (TextView) findViewById(R.id.tip);
		tipLayout = (LinearLayout) findViewById(R.id.tip_layout);
		home_ib = (ImageButton) findViewById(R.id.history_back_button);
		total_tip = (TextView) findViewById(R.id.total_tip);
		today_tip = (TextView) findViewById(R.id.today_tip);
		home_ib.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
				
			}
		});
		
		SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME,Context.MODE_PRIVATE);
		String usrName = para.getString(LoginActivity.PRE_NAME_USERNAME, "");
	    // First page of up to 50 cached notices for this user; the page size is passed as text.
	    List<NoticeItem> list =	new DBManager(this).getMaxOnePage(usrName, String.valueOf(50));
		   adapter = new RecordAdapter(this, list);
		
		 //set values and listeners      
		list_lv.setAdapter(adapter);
		 
		 list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		 {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3)
			{
				NoticeItem item = (NoticeItem) (adapter.getItem(pos));	
				// Selection toggles by server_id: a second tap on the same row resets it to -1.
				if(adapter._id == item.server_id )
				{
					adapter._id = -1;	
				}
				else
				{
					adapter._id = item.server_id;	
				}	
				if(item != null)
				{
					staticItem = item;
					Intent intent = new Intent(context,RecordDetailActivity.class);
					startActivity(intent);
					Mylog.Log_v("item_path="+item.path+" item index = "+pos+"id="+item._id+" "+item.title+":"+item.content+":"+item.time);
				} 	
			}
		 });

		 
		 
		 
		((PullToRefreshListView)list_lv).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){

		
			@Override
			public void onRefresh()
			{  
				new PullToRefreshDataTask().execute();
				
			}
		});
		
		((PullToRefreshListView)list_lv).setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				
				new LoadMoreDataTask().execute();
				
			}
		});
	
		
		// Shows a loading tip when nothing is cached; the refresh task later replaces the text but
		// never hides the list again.
		if(adapter.getCount() == 0)
		{
		 tipLayout.setVisibility(View.VISIBLE);
		 tip_tv.setText(getString(R.string.loading));
		 list_lv.setVisibility(View.GONE);
		}
		
		// Totals load once per creation; the list refresh is left to onResume, which also runs
		// right after onCreate.
		new GetRecordTotalInfoTask().execute();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Runs on every return to the screen, so each resume starts a new task, including the
		// first start.
		new PullToRefreshDataTask().execute();
	}	
	@Override
	protected void onDestroy()
	{
		staticItem = null;
		super.onDestroy();
	}
	
	/**
	 * Pages through the local database only: reads up to 50 notices from the value the adapter's
	 * getMinId returns and appends them after the shown entries.
	 */
	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
		/** The page read, put after the shown entries in onPostExecute, on the UI thread. */
		private List<NoticeItem> list;

		@Override
		protected Void doInBackground(Void... params) {
			if(isCancelled())
			{
				return null;
			}
			try {
				// One-second pause before reading; an interrupt is only logged.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Mylog.Log_v("load more");
			
			SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME,Context.MODE_PRIVATE);
			String name = para.getString(LoginActivity.PRE_NAME_USERNAME, "");
			list = new DBManager(context).getNextDownPage(name,String.valueOf(50),String.valueOf(adapter.getMinId()));
			return null;
			
		}

		@Override
		protected void onPostExecute(Void result) {
			List<NoticeItem>  oldList = adapter.getList();
			List<NoticeItem> newList = new ArrayList<NoticeItem>();
			if(oldList != null && oldList.size() > 0)
			{
				newList.addAll(oldList);
			}
			if(list != null && list.size() > 0)
			{	
			  newList.addAll(list);
			}
			
			adapter.setList(newList);
			 
			// Always redraws, since this task has no result flag telling whether a page was added.
			adapter.notifyDataSetChanged();
			
			((PullToRefreshListView)list_lv).onLoadMoreComplete();
			super.onPostExecute(result);
		}
		
		@Override
		protected void onCancelled()
		{
			((PullToRefreshListView)list_lv).onLoadMoreComplete();
		}
		
	}
	
	/**
	 * Asks the server for up to 50 notices just past the newest one held. Example: when getMaxId
	 * returns 120, the range sent is 121 to 170 with a count of 50. New entries are sorted, stored
	 * and placed before the old list; an empty answer returns false and leaves the list as it is.
	 */
	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Boolean> {
		/** The new entries, put before the shown ones in onPostExecute, on the UI thread. */
		private List<NoticeItem> downloadList;

		@Override
		protected Boolean doInBackground(Void... params) {
			if(isCancelled())
			{
				return false;
			}
			SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME,Context.MODE_PRIVATE);
			String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
			String response = new HttpTool().checkNotice(token, adapter.getMaxId()+1,adapter.getMaxId()+50,50 );
			downloadList = NoticeParser.parserNoticeList(context,response);
			if(downloadList == null || downloadList.size() <= 0)
				return false;
			// Reverse of NoticeItem's natural ordering, applied before storing and showing.
			Collections.sort(downloadList, Collections.reverseOrder());	
			new DBManager(context).insertItemList(downloadList);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result)
			{
				List<NoticeItem>  oldList = adapter.getList();
				List<NoticeItem> newList = new ArrayList<NoticeItem>();
				if(downloadList != null && downloadList.size() > 0)
				{
					newList.addAll(downloadList);
				}
				if(oldList != null && oldList.size() > 0)
				{	
				  newList.addAll(oldList);
				}
				adapter.setList(newList);
				adapter.notifyDataSetChanged();
				if(adapter.getCount() > 0 )
				{
				 tipLayout.setVisibility(View.GONE);
				 list_lv.setVisibility(View.VISIBLE);	
				}
				else
				{
				 // Only the text changes; the tip layout keeps the visibility it had.
				 tip_tv.setText(getString(R.string.no_record)); 
				}
			}
			else
			{
				if(adapter.getCount() > 0 )
				{
				 tipLayout.setVisibility(View.GONE);
				 list_lv.setVisibility(View.VISIBLE);	
				}
				else
				{
				 tip_tv.setText(getString(R.string.no_record)); 
				}
			}
			((PullToRefreshListView)list_lv).onRefreshComplete();
			super.onPostExecute(result);
		}
		
		@Override

		protected void onCancelled()
		{
			((PullToRefreshListView)list_lv).onRefreshComplete();
		}
	}

	/**
	 * Fetches the record totals once, stores them in staticInfo and writes them into total_tip and
	 * today_tip.
	 */
	private class GetRecordTotalInfoTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			
			if(isCancelled())
			{
				return null;
			}
			SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME,Context.MODE_PRIVATE);
			String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
			return new HttpTool().getRecordTotalInfo(token);
		}

		@Override
		protected void onPostExecute(String result) {
		
			if(result != null )
			{
			// Passes only for a non-empty result, because the empty string ends only with the
			// empty string.
			if(!"".endsWith(result))
			{
				ResponseParser parser = new ResponseParser(result);
			    staticInfo = parser.getTotalInfo();
				if(staticInfo != null)
				 {
					// Each line is built as label, count and unit from string resources.
					total_tip.setText(context.getString(R.string.total_record)+
							staticInfo.totalSize+
							context.getString(R.string.number));
					today_tip.setText(context.getString(R.string.today_record)+
							staticInfo.todaySize+
							context.getString(R.string.number));
				 }
			
			}	}
			
			super.onPostExecute(result);
	    }
		@Override
		protected void onCancelled()
		{
			((PullToRefreshListView)list_lv).onLoadMoreComplete();
		}
		
	}
		
	}
