/*
 * Binds LatestSecretaryItem entries to two-text rows of content and publish time, reusing views
 * through a ViewHolder in the row tag. A null list shows no rows.
 */
package com.Valnovio.pictureshare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class LatestSecretaryAdapter extends BaseAdapter{
	LayoutInflater mInflater = null;
	List<LatestSecretaryItem> gardenList = null;
	Context ctx = null;
	public LatestSecretaryAdapter(Context c,List<LatestSecretaryItem> mGardenList)
	{
		ctx = c;
		mInflater = LayoutInflater.from(c);
		this.gardenList = mGardenList;
	}
	
	public void setList(List<LatestSecretaryItem> mgardenList){
		this.gardenList = mgardenList;
	}
	
	public List<LatestSecretaryItem> getList(){
		return this.gardenList;
	}
	
	@Override
	public int getCount() {
		return gardenList != null ? gardenList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the list is empty; getCount returning 0 then keeps the list from
		// calling getView.
		return gardenList == null || gardenList.size() == 0 ? null : gardenList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(mInflater == null)
		{
			Mylog.Log_e("get view mInflater = null") ;
		}
		ViewHolder viewHolder = null;
		// Inflates once and caches both text views; recycled rows read them from the tag.
		if(null == convertView)
		{
			convertView = mInflater.inflate(R.layout.secretary_adapter, null);
			viewHolder = new ViewHolder();
			viewHolder.content = (TextView)convertView.findViewById(R.id.tag);
			viewHolder.time = (TextView)convertView.findViewById(R.id.time);
			convertView.setTag(viewHolder);
		}else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		LatestSecretaryItem item = (LatestSecretaryItem)getItem(position);
		// Only content and publishTime are shown; the item's other fields are not read here.
		viewHolder.content.setText(item.content);
		viewHolder.time.setText(item.publishTime);
		return convertView;
	}

	public static class ViewHolder{
		public TextView content = null;
		public TextView time = null;
	}

}
