/*
 * Shows a total and a today's count from the server for each message category (dynamic, homework,
 * notice, comment, other), with a collapsible list of per-time counts under each. onCreate binds
 * the views, gives each drop button a toggle handler and starts GetRecordTotalInfoTask. That task
 * reads the saved login token and calls HttpTool.countMessage off the UI thread. Its onPostExecute
 * parses the reply into the shared totalInfo field and fills the count labels. The toggle handlers
 * read totalInfo only when a list is expanded, so a list opened before the task finishes gets no
 * new adapter. setListViewHeightBasedOnChildren resizes an opened list so it shows every row.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Valnovio.pictureshare.adapter.RecordTotalAdapter;

import java.util.Collections;
import java.util.List;

public class RecordTotalInfoActivity extends Activity
{
	private ListView dynamic_list_lv = null;
	private ListView homework_list_lv = null;
	private ListView notice_list_lv = null;
	private ListView dianpin_list_lv = null;
	private ListView other_list_lv = null;
	private LinearLayout dynamic_lay = null;
	private LinearLayout homework_lay = null;
	private LinearLayout notice_lay = null;
	private LinearLayout other_lay = null;
	private TextView dynamic_tx = null;
	private TextView homework_tx = null;
	private TextView notice_tx = null;
	private TextView  other_tx = null;
	private TextView dynamic_total_tx = null;
	private TextView homework_total_tx = null;
	private TextView  notice_total_tx= null;
	private TextView other_total_tx = null;
	private TextView dianpin_total_tx = null;
	private TextView dynamic_today_tx = null;
	private TextView homework_today_tx = null;
	private TextView  notice_today_tx= null;
	private TextView other_today_tx = null;
	private TextView dianpin_today_tx = null;
	private ImageButton dynamic_drop = null;
	private ImageButton homework_drop = null;
	private ImageButton notice_drop = null;
	private ImageButton dianpin_drop = null;
	private ImageButton other_drop = null;
    /**
     * Captured so the anonymous listeners can pass the activity, because inside them this refers
     * to the listener.
     */
    private Context context = this;
	private ImageButton back_bt = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_record_total_info);
		this.dynamic_lay = (LinearLayout)findViewById(R.id.class_dynamic_id);
		this.homework_lay = (LinearLayout)findViewById(R.id.home_work_id);
		this.notice_lay = (LinearLayout)findViewById(R.id.notice_id);
		this.other_lay = this.notice_lay = (LinearLayout)findViewById(R.id.other_id);
		
		this.dynamic_list_lv = (ListView)findViewById(R.id.dynamic_list_id);
		this.homework_list_lv = (ListView)findViewById(R.id.homework_list_id);
		this.notice_list_lv = (ListView)findViewById(R.id.notice_list_id);
		this.dianpin_list_lv = (ListView)findViewById(R.id.dp_list_id);
		this.other_list_lv = (ListView)findViewById(R.id.other_list_id);

		this.dynamic_drop = (ImageButton)findViewById(R.id.dynamic_drop);
		this.homework_drop = (ImageButton)findViewById(R.id.homework_drop);
		this.notice_drop = (ImageButton)findViewById(R.id.notice_drop);
		this.dianpin_drop = (ImageButton)findViewById(R.id.dp_drop);
		this.other_drop = (ImageButton)findViewById(R.id.other_drop);

		// On expand, the handler rebuilds the adapter from totalInfo each time, so the rows match
		// the latest fetch. On collapse it only hides the list and swaps the arrow icon. The other
		// four drop buttons follow the same pattern for their own category.
		this.dynamic_drop.setOnClickListener(new OnClickListener()
		{
			@SuppressWarnings("null")
			@Override
			public void onClick(View v) 
			{
				if(dynamic_list_lv.getVisibility() == View.GONE)
				{
					List<TimeCountItem> list = null;
					// totalInfo is null until the fetch task succeeds, and a category is null when
					// the parsed reply lacks it. In either case list stays null, and the list is
					// shown with whatever adapter it already had.
					if(totalInfo != null && totalInfo.dynamic != null)
					{
						list = totalInfo.dynamic.transMapToList();
						// Orders the items by TimeCountItem's natural ordering, reversed, so the
						// greatest item comes first. This requires TimeCountItem to be Comparable,
						// otherwise the sort throws ClassCastException.
						Collections.sort(list, Collections.reverseOrder());
					}
					if(list != null)
					{
						Mylog.Log_v("list size = "+list.size());
						RecordTotalAdapter adapter = new RecordTotalAdapter(context, list);
						dynamic_list_lv.setAdapter(adapter);
						// The adapter must be set first, because the height helper reads it back
						// from the list and returns early if it is null.
						setListViewHeightBasedOnChildren(dynamic_list_lv);
					}
					dynamic_list_lv.setVisibility(View.VISIBLE);
					dynamic_drop.setImageResource(R.drawable.up_pull_state);
				}
				else
				{
					dynamic_drop.setImageResource(R.drawable.down_pull_state);
					dynamic_list_lv.setVisibility(View.GONE);
				}
			}
		});
		this.homework_drop.setOnClickListener(new OnClickListener()
		{
			@SuppressWarnings("null")
			@Override
			public void onClick(View v)
			{
				if(homework_list_lv.getVisibility() == View.GONE)
				{
					List<TimeCountItem> list = null;
					if(totalInfo != null && totalInfo.homework != null)
					{
						list = totalInfo.homework.transMapToList();
						Collections.sort(list, Collections.reverseOrder());
					}
					if(list != null)
					{
						Mylog.Log_v("list size = "+list.size());
						RecordTotalAdapter adapter = new RecordTotalAdapter(context, list);
						homework_list_lv.setAdapter(adapter);
						setListViewHeightBasedOnChildren(homework_list_lv);
					}
					homework_list_lv.setVisibility(View.VISIBLE);
					homework_drop.setImageResource(R.drawable.up_pull_state);
				}
				else
				{
					homework_list_lv.setVisibility(View.GONE);
					homework_drop.setImageResource(R.drawable.down_pull_state);
				}
			}
		});
		this.notice_drop.setOnClickListener(new OnClickListener()
		{
			@SuppressWarnings("null")
			@Override
			public void onClick(View v) 
			{
				List<TimeCountItem> list = null;
				if(notice_list_lv.getVisibility() == View.GONE)
				{
					if(totalInfo != null && totalInfo.notice != null)
					{
						list = totalInfo.notice.transMapToList();
						Collections.sort(list, Collections.reverseOrder());
					}
					if(list != null)
					{
						Mylog.Log_v("list size = "+list.size());
						RecordTotalAdapter adapter = new RecordTotalAdapter(context, list);
						notice_list_lv.setAdapter(adapter);
						setListViewHeightBasedOnChildren(notice_list_lv);
					}
					notice_list_lv.setVisibility(View.VISIBLE);
					notice_drop.setImageResource(R.drawable.up_pull_state);
				}
				else
				{
					notice_list_lv.setVisibility(View.GONE);
					notice_drop.setImageResource(R.drawable.down_pull_state);
				}
			}
		});
		this.dianpin_drop.setOnClickListener(new OnClickListener()
		{
			@SuppressWarnings("null")
			@Override
			public void onClick(View v) 
			{
				List<TimeCountItem> list = null;
				if(dianpin_list_lv.getVisibility() == View.GONE)
				{
					// This list is filled from totalInfo.comment, the same category whose counts
					// go into the dp_total and dp_today labels.
					if(totalInfo != null && totalInfo.comment != null)
					{
						list = totalInfo.comment.transMapToList();
						Collections.sort(list, Collections.reverseOrder());
					}
					if(list != null)
					{
						Mylog.Log_v("list size = "+list.size());
						RecordTotalAdapter adapter = new RecordTotalAdapter(context, list);
						dianpin_list_lv.setAdapter(adapter);
						setListViewHeightBasedOnChildren(dianpin_list_lv);
					}
					dianpin_list_lv.setVisibility(View.VISIBLE);
					dianpin_drop.setImageResource(R.drawable.up_pull_state);
				}
				else
				{
					dianpin_list_lv.setVisibility(View.GONE);
					dianpin_drop.setImageResource(R.drawable.down_pull_state);
				}
			}
		});
		this.other_drop.setOnClickListener(new OnClickListener()
		{
			@SuppressWarnings("null")
			@Override
			public void onClick(View v) 
			{
				List<TimeCountItem> list = null;
				if(other_list_lv.getVisibility() == View.GONE)
				{
					if(totalInfo != null && totalInfo.other != null)
					{
						list = totalInfo.other.transMapToList();
						Collections.sort(list, Collections.reverseOrder());
					}
					if(list != null)
					{
						Mylog.Log_v("list size = "+list.size());
						RecordTotalAdapter adapter = new RecordTotalAdapter(context, list);
						other_list_lv.setAdapter(adapter);
						setListViewHeightBasedOnChildren(other_list_lv);
					}
					other_list_lv.setVisibility(View.VISIBLE);
					other_drop.setImageResource(R.drawable.up_pull_state);
				}
				else
				{
					other_list_lv.setVisibility(View.GONE);
					other_drop.setImageResource(R.drawable.down_pull_state);
				}
			}
		});

        this.back_bt = (ImageButton)findViewById(R.id.history_back_button);
		this.back_bt.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		this.dynamic_tx = (TextView)findViewById(R.id.dinamic_item_title);
		this.homework_tx = (TextView)findViewById(R.id.homework_item_title);
		this.notice_tx = (TextView)findViewById(R.id.noctice_item_title);
		this.other_tx = (TextView)findViewById(R.id.other_item_title);
		this.dynamic_total_tx = (TextView)findViewById(R.id.dynamic_total);
		this.homework_total_tx = (TextView)findViewById(R.id.homework_total);
		this.notice_total_tx= (TextView)findViewById(R.id.notice_total);
		this.other_total_tx = (TextView)findViewById(R.id.other_total);
		this.dianpin_total_tx = (TextView)findViewById(R.id.dp_total);
		this.dynamic_today_tx= (TextView)findViewById(R.id.dynamic_today);
		this.homework_today_tx= (TextView)findViewById(R.id.homework_today);
		this.notice_today_tx= (TextView)findViewById(R.id.notice_today);
		this.other_today_tx = (TextView)findViewById(R.id.other_today);
		this.dianpin_today_tx = (TextView)findViewById(R.id.dp_today);
		// Started last, after every label that onPostExecute writes to has been looked up.
		new GetRecordTotalInfoTask().execute();
	}
	/**
	 * Sets the list's height to the sum of its row heights plus dividers, so the list is tall
	 * enough to display every row without scrolling itself. Each row is created through the
	 * adapter with no recycled view and is measured with unspecified constraints, so the cost
	 * grows with the row count. The cast requires a RecordTotalAdapter; an adapter of any other
	 * type throws ClassCastException.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) 
	{
		RecordTotalAdapter listAdapter = (RecordTotalAdapter)listView.getAdapter();
		// A list with no adapter keeps its current height.
		if (listAdapter == null)
		{
			return;
		}
		else
		{
			int totalHeight = 0; 
			for (int i = 0; i < listAdapter.getCount(); i++) 
			{
			  View listItem = listAdapter.getView(i, null, listView);
			  listItem.measure(0, 0);
			  totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Adds one divider between each two items. For example, 3 rows of 40px with 2px
			// dividers give 120 + 4 = 124px.
			params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
			listView.setLayoutParams(params);
		}
	}
	/**
	 * Holds the latest parsed counts. onPostExecute writes it and the drop handlers read it; both
	 * run on the UI thread, so there is no locking. It stays null if the request returns nothing
	 * or the parser returns null.
	 */
	TotalInfo totalInfo = null;
	/**
	 * Fetches the counts off the UI thread and hands the raw reply string to onPostExecute. It
	 * returns null if the task is already cancelled when work starts.
	 */
	private class GetRecordTotalInfoTask  extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params) 
		{
			String result = null;
			if(this.isCancelled())
			{
				result = null;
			}
			else
			{
				SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME,Activity.MODE_PRIVATE);
        		// A missing token yields an empty string, which is still sent to countMessage.
        		String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
        		HttpTool http = new HttpTool();
        		result = http.countMessage(token);
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) 
		{
			// A null or empty reply leaves totalInfo and every label unchanged.
			if(result != null && !"".equals(result))
			{
				totalInfo = HttpParserUtil.parserCountMessage(result);
				if(totalInfo != null)
				{
					Mylog.Log_v("totalInfo != null");
					// Each category is optional, and a null category leaves its two labels as they
					// were. Each label is the localized prefix followed directly by the number,
					// with no separator added.
					if(totalInfo.dynamic != null)
					{
						Mylog.Log_v("totalInfo.dynamic != null");
						dynamic_total_tx.setText(getString(R.string.total)+totalInfo.dynamic.totalSize);
						dynamic_today_tx.setText(getString(R.string.today)+totalInfo.dynamic.todaySize);
					}
					if(totalInfo.homework != null)
					{
						homework_total_tx.setText(getString(R.string.total)+totalInfo.homework.totalSize);
						homework_today_tx.setText(getString(R.string.today)+totalInfo.homework.todaySize);
					}
					if(totalInfo.notice != null)
					{
						notice_total_tx.setText(getString(R.string.total)+totalInfo.notice.totalSize);
						notice_today_tx.setText(getString(R.string.today)+totalInfo.notice.todaySize);
					}
					if(totalInfo.comment != null)
					{
						dianpin_total_tx.setText(getString(R.string.total)+totalInfo.comment.totalSize);
						dianpin_today_tx.setText(getString(R.string.today)+totalInfo.comment.todaySize);
					}
					if(totalInfo.other != null)
					{
						other_total_tx.setText(getString(R.string.total)+totalInfo.other.totalSize);
						other_today_tx.setText(getString(R.string.today)+totalInfo.other.todaySize);
					}
				}
			}
			super.onPostExecute(result);
		}
		/**
		 * Left empty: on cancellation onPostExecute is not called, so nothing on screen changes.
		 */
		@Override
		protected void onCancelled() 
		{
		}
	}
}
