/*
 * Lists the newest parent comments and pages back through older ones. LoadTask runs the request
 * with the saved token on a worker thread, parses the response twice (once for an error code, once
 * for the list) and fetches the commenters' photos. On the main thread it then replaces or extends
 * the adapter's list and switches between the tip and the list. A maxId of -1 means a refresh. Any
 * other value is the commentId of the last row, which asks for the page older than it. A token
 * error opens the error dialog from DialogManager.
 */
package com.Valnovio.pictureshare;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Valnovio.pictureshare.pullList.PullToRefreshListView;

import java.util.List;

/**
 * 家长最新的评论：打开和下拉刷新取最新的 50 条，拉到底再取更早的 50 条；每条的“回复”由 LatestCommentAdapter 打开。
 */
public class MessageCommentActivity extends Activity {
	private ListView list_lv = null;
	private TextView tip_tv = null;
	private LinearLayout tipLayout = null;
	private LatestCommentAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_message_comment);
		list_lv = (ListView) findViewById(R.id.list_id);
		tip_tv = (TextView) findViewById(R.id.tip);
		tipLayout = (LinearLayout) findViewById(R.id.tip_layout);
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Shows the "loading" tip and hides the list until the first load finishes.
		tipLayout.setVisibility(View.VISIBLE);
		tip_tv.setText(getString(R.string.loading));
		list_lv.setVisibility(View.GONE);
		// The adapter starts with no list; each LoadTask fills it through setList.
		adapter = new LatestCommentAdapter(this, null);
		list_lv.setAdapter(adapter);
		// -1 asks for the newest page.
		new LoadTask().execute(-1);
		((PullToRefreshListView) list_lv).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new LoadTask().execute(-1);
			}
		});
		((PullToRefreshListView) list_lv).setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The last row's commentId is the cursor for older comments, so this needs at
				// least one row in the adapter's list.
				List<LatestCommentItem> list = adapter.getList();
				new LoadTask().execute(list.get(list.size() - 1).commentId);
			}
		});
	}

	/** maxId 为 -1 时取最新的一页换掉列表，否则取比它旧的一页接在后面 */
	private class LoadTask extends AsyncTask<Integer, Void, List<LatestCommentItem>> {
		private int maxId;
		private boolean token_not_valide = false;

		@Override
		protected List<LatestCommentItem> doInBackground(Integer... params) {
			maxId = params[0];
			String token = getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE).getString(LoginActivity.PRE_NAME_TOKEN, "");
			String response = new HttpTool().checkLatestComment(token, maxId, 50);
			// The same response is checked here for a token error and parsed below for the list,
			// so an error response can still yield a list.
			token_not_valide = HttpParserUtil.parserNormolResponse(response) == ErrorCode.TOKEN_ERROR_CODE;
			List<LatestCommentItem> list = HttpParserUtil.parserLatestCommentList(response);
			// The commenters' photos are fetched here on the worker thread, before the list
			// reaches the adapter.
			new HttpTool().downloadLatestCommentPersonPhoto(list, MessageCommentActivity.this);
			return list;
		}

		@Override
		protected void onPostExecute(List<LatestCommentItem> list) {
			if (token_not_valide) {
				DialogManager.showError(MessageCommentActivity.this, ErrorCode.TOKEN_ERROR_CODE);
			}
			// A null or empty result leaves the adapter untouched, so a failed refresh keeps the
			// old rows.
			if (list != null && list.size() > 0) {
				if (maxId != -1) {
					// For an older page, the existing rows go in front of the new ones. Example:
					// existing ids 100..51 plus new 50..1 give 100..1.
					list.addAll(0, adapter.getList());
				}
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
			// The tip shows only when the adapter has no rows, whichever kind of load ran.
			tipLayout.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
			list_lv.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
			// From the first finished load on, the tip text switches from "loading" to the
			// empty-list message, even while the tip is hidden.
			tip_tv.setText(getString(R.string.no_comment));
			// Ends the gesture that started this task: a refresh for -1, otherwise a load-more, so
			// the list's matching indicator stops.
			if (maxId == -1) {
				((PullToRefreshListView) list_lv).onRefreshComplete();
			} else {
				((PullToRefreshListView) list_lv).onLoadMoreComplete();
			}
		}
	}
}
