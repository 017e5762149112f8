/*
 * Adapts a list of TimeCountItem entries to rows of record_total_item, putting each item's time
 * and count into the row's two text views.
 */
package com.Valnovio.pictureshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Valnovio.pictureshare.R;
import com.Valnovio.pictureshare.TimeCountItem;

import java.util.List;

/**
 * One record_total_item row per month: its time ("yyyy-MM") and how many messages it has.
 */
public class RecordTotalAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<TimeCountItem> list = null;

	/**
	 * The list is kept as given, and getCount and getView read it on every call, so it must not be
	 * null. Edits made to it show once the adapter is told to redraw.
	 */
	public RecordTotalAdapter(Context ctx, List<TimeCountItem> list) {
		mInflater = LayoutInflater.from(ctx);
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The row id is just the position, so an id does not follow its item if the list is
		// reordered.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is. Only a new row is inflated, and false keeps it from
		// being added to parent while still using parent's layout params.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.record_total_item, parent, false);
		}
		TimeCountItem item = list.get(position);
		((TextView) convertView.findViewById(R.id.time)).setText(item.time);
		((TextView) convertView.findViewById(R.id.count)).setText(String.valueOf(item.count));
		return convertView;
	}
}
