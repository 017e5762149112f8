/*
 * Shows the current user's sent messages of one chosen category as a pull-to-refresh list, first
 * from the local HomeworkDbManager cache and then from the server. The category lives in
 * messageType, which the drop-down changes through onItemClick(PopItem) and which every query,
 * task and child screen reads. PullToRefreshDataTask replaces the list with the newest 50 server
 * entries and mirrors them into the database. LoadMoreDataTask asks for 50 more entries starting
 * from the last shown messageId. Tapping a row hands the item to HomeworkDetailActivity through
 * staticItem, and a returned delete_id removes that message from both the database and the list.
 */
package com.Valnovio.pictureshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Valnovio.pictureshare.adapter.HomeworkAdapter;
import com.Valnovio.pictureshare.pullList.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryHomeworkActivity extends Activity implements PopMenuItemClickInterface,CommentReceiveInter
{
	
	/**
	 * Handed to HomeworkDetailActivity as a static field instead of an intent extra; set just
	 * before that activity starts and reset to null in onDestroy.
	 */
	public static MessageInfo staticItem = null;
	HomeworkAdapter adapter = null;
	private ListView list_lv = null;
	private Context context = this;
	private TextView tip_tv = null;
	private TextView  total_tip = null;
	private TextView  today_tip = null;
	private LinearLayout tipLayout = null;
	private ImageButton goto_next_button = null;
	private ImageButton home_ib = null;
	/**
	 * Request codes told apart in onActivityResult: RESPONSE_CODE_DETAIL for the detail screen,
	 * SEND_COMMENT_CODE for the comment screen.
	 */
	private final int RESPONSE_CODE_DETAIL = 30001;
	private final int SEND_COMMENT_CODE = 20000;
	/**
	 * Category currently shown; starts at 0, the first entry of message_array_int, and is changed
	 * only by onItemClick(PopItem).
	 */
	int messageType = 0;
	/**
	 * Labels and type codes are paired by index, so both arrays must keep the same length and
	 * order; the drop-down builds one PopItem per index.
	 */
	final String[] message_array_string = new String[]{"班级动态","班级通知","家庭作业","学生点评","其他"};
	final int[] message_array_int = new int[]{0,1,2,3,4};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, otherwise the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		setContentView(R.layout.activity_history_homework);
		top_lay = (LinearLayout) findViewById(R.id.title_lay);
		goto_next_button = (ImageButton) findViewById(R.id.total_count);
		goto_next_button.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
				Intent intent = new Intent(context,RecordTotalInfoActivity.class);
				intent.putExtra("home", true);
				startActivity(intent);
				
			}
		});
		bar = (ProgressBar) findViewById(R.id.wait_bar);
		title_tv = (TextView) findViewById(R.id.title);
		drop_layLayout = (LinearLayout) findViewById(R.id.drop_lay);
		drop_layLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
			
				List<PopItem> list = new ArrayList<PopItem>();
				for(int i=0;i<message_array_string.length;i++)
				{
					 PopItem item = new PopItem(message_array_int[i], message_array_string[i]);
					 list.add(item);
				}
				
				// listener is this activity, so a chosen entry arrives in onItemClick(PopItem);
				// the popup is anchored to the title bar.
				PopDialog dialog = new PopDialog(context, list, listener, true);
				dialog.show(top_lay);
				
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
		// The stored user name keys the local cache; it is the empty string when nothing was
		// saved.
		String usrName = para.getString(LoginActivity.PRE_NAME_USERNAME, "");
	    // Cached rows are shown at once so the screen has content while the network refresh runs.
	    List<MessageInfo> list =	new HomeworkDbManager(this).getMessageList(usrName, messageType);
		   adapter = new HomeworkAdapter(this, list,this);
		
		 //set values and listeners      
		list_lv.setAdapter(adapter);
		 
		 list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		 {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3)
			{
				MessageInfo item = (MessageInfo) (adapter.getItem(pos));	
				// A second tap on the same row clears the adapter's selected id to -1; any other
				// row becomes the selection.
				if(adapter._id == item.id )
				{
					adapter._id = -1;	
				}
				else
				{
				  adapter._id = item.id;	
				}	
				if(item != null)
				{
					staticItem = item;
					Intent intent = new Intent(context,HomeworkDetailActivity.class);
					// Started for a result so a deletion made on the detail screen comes back
					// through RESPONSE_CODE_DETAIL.
					startActivityForResult(intent,RESPONSE_CODE_DETAIL);
				
				} 	
			}
		 });

		 
		 
		 
		((PullToRefreshListView)list_lv).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){

		
			@Override
			public void onRefresh()
			{  
				// Each pull starts a new task; tasks are neither kept nor cancelled.
				new PullToRefreshDataTask().execute();
				
			}
		});
		
		((PullToRefreshListView)list_lv).setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				
				new LoadMoreDataTask().execute();
				
			}
		});
	
		
		// With an empty cache the list is hidden behind a loading tip until
		// PullToRefreshDataTask.onPostExecute chooses between the list and the no-record tip.
		if(adapter.getCount() == 0)
		{
		 tipLayout.setVisibility(View.VISIBLE);
		 tip_tv.setText(getString(R.string.loading));
		 list_lv.setVisibility(View.GONE);
		}
		bar.setVisibility(View.VISIBLE);
		new PullToRefreshDataTask().execute();
	}
	@Override
	protected void onResume()
	{
		
		
		
	
		super.onResume();
	}	
	@Override
	protected void onDestroy()
	{
		staticItem = null;
		super.onDestroy();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
		case SEND_COMMENT_CODE:
			if(resultCode == RESULT_OK)
			{
				Mylog.Log_v("reflash ....");
				// Only redraws the rows from the adapter's current data; nothing is reloaded.
				adapter.notifyDataSetChanged();	
			}
			break;
		case RESPONSE_CODE_DETAIL:
			if(resultCode == RESULT_OK)
			{
				if(data != null && data.hasExtra("delete_id"))
				{
					
					// -1 is the default for an absent extra and means there is nothing to delete.
					int id = data.getIntExtra("delete_id", -1);
					if(id != -1)
					{
						deleteItem(id);
					}
				}
				
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Deletes the row from the database first, then drops the first list entry whose messageId
	 * matches; if none matches, the list is redrawn unchanged.
	 */
	private void deleteItem(int id)
	{
		
		SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME,Context.MODE_PRIVATE);
		String user_id = para.getString(LoginActivity.PRE_NAME_USERNAME, "");
		HomeworkDbManager db = new HomeworkDbManager(context);
		db.deleteOneMessage(id,user_id);
		List<MessageInfo> oldList = adapter.getList();
		Mylog.Log_v("delete id = "+id);
		for(int i=0;i<oldList.size();i++)
		{
			if(oldList.get(i).messageId == id)
			{
				oldList.remove(i);
				break;
			}
		}
		adapter.setList(oldList);
		adapter.notifyDataSetChanged();
	}
	/**
	 * Returns the messageId of the last shown entry, the starting point for the next page, or 0
	 * for an empty list, which LoadMoreDataTask reads as nothing to page from.
	 */
	private int getTheOldId()
	{
		List<MessageInfo>  oldList = adapter.getList();
		if(oldList.size() != 0)
		{
			return oldList.get(oldList.size()-1).messageId;
		}
		else
			return 0;
		
		
	}
	/**
	 * Fetches up to 50 server messages from the last shown messageId and places them after the
	 * existing entries; nothing is written to the database. Returns false when the list is empty
	 * or the server gives nothing, leaving the list untouched.
	 */
	private class LoadMoreDataTask extends AsyncTask<Void, Void, Boolean> {
		/** The category this page is for; the page is dropped if another is shown by the end. */
		private final int type = messageType;
		/** Handed to the adapter in onPostExecute, on the UI thread. */
		private List<MessageInfo> newList;

		@Override
		protected Boolean doInBackground(Void... params) {
			if(isCancelled())
			{
				return false;
			}
			try {
				// Fixed one-second pause before the request; an interrupt is only logged and
				// loading continues.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Mylog.Log_v("load more");
			
			SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME,Context.MODE_PRIVATE);
			String user_id = para.getString(LoginActivity.PRE_NAME_USERNAME, "");
			String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
			int maxId = getTheOldId();
			Mylog.Log_v("maxId ="+maxId);
			List<MessageInfo>  oldList = adapter.getList();
			if(maxId == 0)
				return false;
			String response = new HttpTool().getHistoryMessage( token, type, maxId, 50);
			List<MessageInfo> downloadList = HttpParserUtil.parserHistoryMessage(response,user_id,type);		
			if(downloadList == null || downloadList.size() <= 0)
				return false;
			// Reverse of MessageInfo's natural ordering, the same ordering the refresh task uses.
			Collections.sort(downloadList, Collections.reverseOrder());	
			newList = new ArrayList<MessageInfo>();
			if(oldList != null && oldList.size() > 0)
			{
			  newList.addAll(oldList);
			}
			if(downloadList != null && downloadList.size() > 0)
			{	
				newList.addAll(downloadList);
			}
			
			return true;
			
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result && type == messageType)
			{
				adapter.setList(newList);
				adapter.notifyDataSetChanged();
			}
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
	 * Replaces the list with the newest 50 server messages of messageType, passing -1 instead of
	 * an id, and stores them in the database. Returns false only for an empty response, so
	 * onPostExecute keeps whatever the adapter holds.
	 */
	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Boolean> {
		/** The category asked for; a late result for a category no longer shown is dropped. */
		private final int type = messageType;
		/** Handed to the adapter in onPostExecute, on the UI thread, when replace is set. */
		private List<MessageInfo> downloadList;
		private boolean replace = false;

		@Override
		protected Boolean doInBackground(Void... params) {
			
			if(isCancelled())
			{
				return false;
			}
			SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME,Context.MODE_PRIVATE);
			String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
			String user_id = para.getString(LoginActivity.PRE_NAME_USERNAME, "");
			String response = new HttpTool().getHistoryMessage( token, type, -1, 50);
			if("".equals(response))
			{
			    return false;	
			}
			Mylog.Log_v("brfore parserHistoryMessage");
			downloadList = HttpParserUtil.parserHistoryMessage(response,user_id,type);
			Mylog.Log_v("parserHistoryMessage");
			if(downloadList != null && downloadList.size() > 0)
			{
			Collections.sort(downloadList, Collections.reverseOrder());	
			HomeworkDbManager db = new HomeworkDbManager(context);
			
			// Cached per user and type so the next onCreate shows these rows before the server
			// answers.
			db.insertItemList(downloadList,user_id,type);
			replace = true;
			}
			else
			{
				 // No entries but the marker present: the cached rows for this user and type are
				 // deleted and the adapter is to receive the parsed list, which may be empty or null.
				 if(response.contains("s001"))
				 {
					 //no history
					 
					 HomeworkDbManager db = new HomeworkDbManager(context);
					 db.deleteAllHomework(user_id,type);
					 replace = true;
				 }
			}
			// Also true when the response had neither entries nor the marker; the list then stays
			// as it was.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A newer task for the category now shown does this screen's update instead.
			if(type != messageType)
			{
				return;
			}
			if(replace)
			{
				adapter.setList(downloadList);
			}
			// Both branches choose between list and tip by the adapter's count; only the success
			// branch redraws the rows first.
			if(result)
			{
				adapter.notifyDataSetChanged();
				if(adapter.getCount() > 0 )
				{
				 tipLayout.setVisibility(View.GONE);
				 list_lv.setVisibility(View.VISIBLE);	
				}
				else
				{
				 tipLayout.setVisibility(View.VISIBLE);
				 list_lv.setVisibility(View.GONE);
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
				 tipLayout.setVisibility(View.VISIBLE);
				 list_lv.setVisibility(View.GONE);
				 tip_tv.setText(getString(R.string.no_record)); 
				}
			}
			((PullToRefreshListView)list_lv).onRefreshComplete();
			// Hides the spinner shown by onCreate or onItemClick.
			bar.setVisibility(View.INVISIBLE);
			super.onPostExecute(result);
		}
		
		@Override

		protected void onCancelled()
		{
			((PullToRefreshListView)list_lv).onRefreshComplete();
		}
	}

	
	
	private PopMenuItemClickInterface listener = this;;
	private TextView title_tv = null;
	
	
	private LinearLayout drop_layLayout = null;
	LinearLayout top_lay= null;
	@Override
	public void onItemClick(PopItem item)
	{
		// The title always follows the choice, but the list reloads only when the type changes, so
		// picking the current category again does nothing more.
		title_tv.setText(item.name);
		if(messageType != item.type)
		{
			messageType = item.type;
			// The new category's cached rows show until its refresh answers, as in onCreate.
			SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME,Context.MODE_PRIVATE);
			adapter.setList(new HomeworkDbManager(context).getMessageList(para.getString(LoginActivity.PRE_NAME_USERNAME, ""), messageType));
			adapter.notifyDataSetChanged();
			bar.setVisibility(View.VISIBLE);
			new PullToRefreshDataTask().execute();
		}
		
	}
	private ProgressBar bar = null;
	@Override
	public void onReceivedClicked(int id)
	{
		Intent intent = new Intent(context,ReceivedPersonActivity.class);
		intent.putExtra("id",id);
		// The receivers screen gets both the message id and the current category.
		intent.putExtra("messageType", messageType);
		startActivity(intent);
		
	}
	@Override
	public void onCommentClicked(int id)
	{
		Intent intent = new Intent(context,CommentAdapterActivity.class);
		intent.putExtra("id", id);
		// Started for a result so a sent comment redraws the list through SEND_COMMENT_CODE.
		startActivityForResult(intent, SEND_COMMENT_CODE);
		
	}
}
