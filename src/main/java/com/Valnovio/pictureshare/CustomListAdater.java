/*
 * Adapts a list of strings to rows: each row is a list_item view whose groupItem text is the
 * string at that position. The constructor keeps the list reference itself, so later changes to
 * that list appear once notifyDataSetChanged is called.
 */
package com.Valnovio.pictureshare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 弹出列表的适配器：每行（list_item）显示一个字符串。
 */
public class CustomListAdater extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<String> list = null;

	public CustomListAdater(Context context, List<String> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and only its text is reset below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item, null);
		}
		((TextView) convertView.findViewById(R.id.groupItem)).setText(list.get(position));
		return convertView;
	}
}
