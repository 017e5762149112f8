/*
 * Supplies ListView rows for gardens, each showing a name and an address plus three buttons: add,
 * edit and location. Each button hands the row's GardenInfo to the matching method of the
 * GardenInterface set through setInterface. Taps do nothing while no interface is set. Rows are
 * recycled through a ViewHolder tag, and the listeners are replaced on every bind.
 */
package com.Valnovio.pictureshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Valnovio.pictureshare.GardenInfo;
import com.Valnovio.pictureshare.GardenInterface;
import com.Valnovio.pictureshare.Mylog;
import com.Valnovio.pictureshare.R;

import java.util.List;

public class GardenAdapter extends BaseAdapter {
	 LayoutInflater mInflater	= null;
	 List<GardenInfo> gardenList = null;
	 Context ctx =null;
	 /**
	  * The listeners read this field when a tap happens, not when the row is bound. A later
	  * setInterface therefore also applies to rows already on screen.
	  */
	 GardenInterface inter =null;
	public GardenAdapter(Context ctx, List<GardenInfo> list){
		super();
		this.ctx =ctx;
		mInflater = LayoutInflater.from(ctx);
		this.gardenList = list;
	}
	public void setInterface(GardenInterface inter){
		this.inter =inter;
	}
	public void setList(List<GardenInfo> list) {
		gardenList = list;
	}
	public int getCount() {		
		return gardenList != null ? gardenList.size() : 0;
	}
	
	public Object getItem(int position) {		
		return gardenList != null && gardenList.size() != 0 ? gardenList.get(position) : null;		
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
			convertView = mInflater.inflate(R.layout.garden_item, null);
			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.school_name);		
			holder.addr = (TextView)convertView.findViewById(R.id.school_addr);
			holder.add = (ImageButton)convertView.findViewById(R.id.add_to_school);
			holder.edit = (ImageButton)convertView.findViewById(R.id.edit_school);
			holder.location = (ImageButton)convertView.findViewById(R.id.location_school);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// item is captured by the three listeners. Because they are re-created on each bind, a
		// recycled row always reports the garden it currently shows.
		final GardenInfo item = (GardenInfo)this.getItem(position);		
		holder.name.setText(item.gardenName);
		holder.addr.setText(item.addrssLabel);
		holder.add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a registered interface, the tap is ignored.
				if(GardenAdapter.this.inter!=null)
				GardenAdapter.this.inter.onAddClick(item);
			}
		});
		holder.edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(GardenAdapter.this.inter!=null){
					GardenAdapter.this.inter.onEditClick(item);
				}
			}
		});
		holder.location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(GardenAdapter.this.inter!=null){
					GardenAdapter.this.inter.onLocationClick(item);
				}
			}
		});
		return convertView;
	}
	public static class ViewHolder{
		public TextView	name = null;
		public TextView	addr = null; 
		public ImageButton add =null;
		public ImageButton edit  =null;
		public ImageButton location = null;
	}
}
