/*
 * Supplies rows for a popup list, each with a name and a check mark. The mark shows only on the
 * item whose type equals the value given to setSelectId. Rows are recycled through a ViewHolder
 * tag, and state changes need notifyDataSetChanged to show.
 */
package com.Valnovio.pictureshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valnovio.pictureshare.Mylog;
import com.Valnovio.pictureshare.PopItem;
import com.Valnovio.pictureshare.R;

import java.util.List;

public class PopListAdapter extends BaseAdapter {
	 LayoutInflater mInflater	= null;
	 List<PopItem> popList = null;
	 Context ctx =null;
	 int selectClassID =-1;
	public PopListAdapter(Context ctx, List<PopItem> list){
		super();
		this.ctx =ctx;
		mInflater = LayoutInflater.from(ctx);
		this.popList = list;
	}
	
	/**
	 * The value is matched against item.type, not the row position. For example, setSelectId(2)
	 * marks whichever row has type 2, wherever it sits.
	 */
	public void setSelectId(int pos){
		this.selectClassID =pos;
	}
	public void setList(List<PopItem> list) {
		popList = list;
	}
	public int getCount() {		
		return popList != null ? popList.size() : 0;
	}
	
	public Object getItem(int position) {		
		// Returns null for a null or empty list, and the position is not range-checked.
		return popList != null && popList.size() != 0 ? popList.get(position) : null;
		
	}
	
	public long getItemId(int position) {	
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent){
		if(mInflater==null){
			Mylog.Log_e("get view mInflater = null");
		}
		ViewHolder holder =null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.pop_list_item, null);
			holder = new ViewHolder();
			holder.item_name = (TextView)convertView.findViewById(R.id.menu_item);		
			holder.select_pic = (ImageView)convertView.findViewById(R.id.select_pic);
	
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final PopItem item = (PopItem)this.getItem(position);	
		holder.item_name.setText(item.name);
		if(this.selectClassID ==item.type){
			holder.select_pic.setVisibility(View.VISIBLE);
		}else{
			holder.select_pic.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	public static class ViewHolder{
		public TextView		item_name = null;
		public ImageView  select_pic  =null;
	}
}
