package com.Valnovio.pictureshare.pullList;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Valnovio.pictureshare.R;

/**
 * ListView whose header, pulled down past its own height and released, calls onRefresh, and whose
 * last row, reached while the user scrolls, calls onLoadMore once and shows the footer. The
 * header is hidden by a negative top padding. Item click positions are those of the caller's
 * adapter (the header is not counted).
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener
{
	public interface OnRefreshListener
	{
		public void onRefresh();
	}

	public interface OnLoadMoreListener
	{
		public void onLoadMore();
	}

	private static final int PULL = 0;
	private static final int RELEASE = 1;
	private static final int REFRESHING = 2;

	private OnRefreshListener refreshListener = null;
	private OnLoadMoreListener loadMoreListener = null;
	private View header = null;
	private ImageView arrow = null;
	private ProgressBar headerProgress = null;
	private TextView headerText = null;
	private TextView updatedAt = null;
	private ProgressBar footerProgress = null;
	private int headerHeight = 0;
	private int state = PULL;
	// -1 while no pull is being measured.
	private float startY = -1;
	private boolean loadingMore = false;
	private int scrollState = SCROLL_STATE_IDLE;

	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		arrow = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		updatedAt = (TextView) header.findViewById(R.id.pull_to_refresh_updated_at);
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		addHeaderView(header, null, false);
		View footer = inflater.inflate(R.layout.load_more_footer, this, false);
		footerProgress = (ProgressBar) footer.findViewById(R.id.load_more_progressBar);
		addFooterView(footer, null, false);
		super.setOnScrollListener(this);
		resetHeader();
	}

	public void setOnRefreshListener(OnRefreshListener listener)
	{
		refreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener)
	{
		loadMoreListener = listener;
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener)
	{
		super.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	/** Hides the header again; also called when no refresh was started. */
	public void onRefreshComplete()
	{
		resetHeader();
		updatedAt.setText(DateFormat.format("MM-dd kk:mm", System.currentTimeMillis()));
	}

	private void resetHeader()
	{
		state = PULL;
		header.setPadding(0, -headerHeight, 0, 0);
		headerProgress.setVisibility(View.GONE);
		arrow.setVisibility(View.VISIBLE);
		arrow.setRotation(0);
		headerText.setText(R.string.pull_to_refresh_pull_label);
	}

	public void onLoadMoreComplete()
	{
		loadingMore = false;
		footerProgress.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING)
			{
				break;
			}
			if (startY < 0 && getFirstVisiblePosition() == 0)
			{
				startY = ev.getY();
			}
			if (startY >= 0)
			{
				// Half the finger's distance, so the header follows with some resistance.
				int top = (int) (ev.getY() - startY) / 2 - headerHeight;
				header.setPadding(0, Math.max(top, -headerHeight), 0, 0);
				state = top > 0 ? RELEASE : PULL;
				arrow.setRotation(state == RELEASE ? 180 : 0);
				headerText.setText(state == RELEASE ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == RELEASE && ev.getAction() == MotionEvent.ACTION_UP)
			{
				state = REFRESHING;
				header.setPadding(0, 0, 0, 0);
				arrow.setVisibility(View.GONE);
				headerProgress.setVisibility(View.VISIBLE);
				headerText.setText(R.string.pull_to_refresh_refreshing_label);
				if (refreshListener != null)
				{
					refreshListener.onRefresh();
				}
			}
			else if (state != REFRESHING)
			{
				resetHeader();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int newState)
	{
		scrollState = newState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Only a scroll by the user reaches the end; a relayout of a list already at its end
		// (after onLoadMoreComplete) must not start another load. The last real row sits just
		// before the footer.
		if (loadMoreListener != null && !loadingMore && scrollState != SCROLL_STATE_IDLE
				&& visibleItemCount < totalItemCount && firstVisibleItem + visibleItemCount >= totalItemCount - 1)
		{
			loadingMore = true;
			footerProgress.setVisibility(View.VISIBLE);
			loadMoreListener.onLoadMore();
		}
	}
}
