/*
 * Supplies ListView rows for a list of classes, each row showing the class name, its type text,
 * and a check mark. The mark is visible only on the row whose classId equals the id given to
 * setSelectId. Rows are recycled, with their child views cached in a ViewHolder stored as the
 * view's tag. setList and setSelectId only change fields, so visible rows update only after
 * notifyDataSetChanged.
 */
package com.Valnovio.pictureshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valnovio.pictureshare.BaseUtil;
import com.Valnovio.pictureshare.ClassInfo;
import com.Valnovio.pictureshare.Mylog;
import com.Valnovio.pictureshare.R;

import java.util.List;

public class ClassAdapter extends BaseAdapter {
	 LayoutInflater mInflater	= null;
	 List<ClassInfo> classList = null;
	 Context ctx =null;
	 /**
	  * Starts at -1, so no row is marked until setSelectId is called.
	  */
	 int selectClassID =-1;
	public ClassAdapter(Context ctx, List<ClassInfo> list){
		super();
		this.ctx =ctx;
		mInflater = LayoutInflater.from(ctx);
		this.classList = list;
	}
	
	public void setSelectId(int classId){
		this.selectClassID =classId;
	}
	public void setList(List<ClassInfo> list) {
		classList = list;
	}
	public int getCount() {		
		return classList != null ? classList.size() : 0;
	}
	
	public Object getItem(int position) {		
		// Returns null for a null or empty list, and the position is not range-checked.
		return classList != null && classList.size() != 0 ? classList.get(position) : null;
		
	}
	
	public long getItemId(int position) {	
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent){
		if(mInflater==null){
			Mylog.Log_e("get view mInflater = null");
		}
		ViewHolder holder =null;
		// A view is inflated only when there is no recycled one; otherwise the cached holder saves
		// the findViewById lookups.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.class_item, null);
			holder = new ViewHolder();
			holder.class_name = (TextView)convertView.findViewById(R.id.class_name);		
			holder.class_type = (TextView)convertView.findViewById(R.id.class_type);
			holder.select_pic = (ImageView)convertView.findViewById(R.id.select_pic);
	
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final ClassInfo item = (ClassInfo)this.getItem(position);	
		holder.class_name.setText(item.className);
		holder.class_type.setText(BaseUtil.transeClassTypeToString(item.classType));
		// For example, after setSelectId(5) only the row whose classId is 5 shows the mark.
		// INVISIBLE keeps the icon's space, so row text does not shift.
		if(this.selectClassID ==item.classId){
			holder.select_pic.setVisibility(View.VISIBLE);
		}else{
			holder.select_pic.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	public static class ViewHolder{
		public TextView		class_name = null;
		public TextView		class_type = null; 
		public ImageView  select_pic  =null;
	}
}
