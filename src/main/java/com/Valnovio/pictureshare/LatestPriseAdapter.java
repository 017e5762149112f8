/*
 * Binds LatestPriseItem entries to rows showing the original message, student and parent names,
 * praise time and parent photo. Views are inflated once per row and reused through a ViewHolder
 * kept in the tag. The rows have no click handling.
 */
package com.Valnovio.pictureshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class LatestPriseAdapter extends BaseAdapter{
	LayoutInflater mInflater = null;
	List<LatestPriseItem> gardenList = null;
	Context ctx = null;
	public LatestPriseAdapter(Context c,List<LatestPriseItem> mGardenList)
	{
		ctx = c;
		mInflater = LayoutInflater.from(c);
		this.gardenList = mGardenList;
	}
	
	public void setList(List<LatestPriseItem> mgardenList){
		this.gardenList = mgardenList;
	}
	
	public List<LatestPriseItem> getList(){
		return this.gardenList;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return gardenList != null ? gardenList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty list; positions past a non-empty list throw from List.get.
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
		// The first use inflates and caches the child views; recycled rows reuse them.
		if(null == convertView)
		{
			convertView = mInflater.inflate(R.layout.latest_prise_adapter, null);
			viewHolder = new ViewHolder();
			viewHolder.parent = (TextView)convertView.findViewById(R.id.parent);
			viewHolder.time = (TextView)convertView.findViewById(R.id.time);
			viewHolder.nickName = (TextView)convertView.findViewById(R.id.nickName);
			viewHolder.photo = (ImageView)convertView.findViewById(R.id.student_photo);
			viewHolder.content_lay = (LinearLayout)convertView.findViewById(R.id.content_lay);
			viewHolder.content = (TextView)convertView.findViewById(R.id.yuanwen);
			
			convertView.setTag(viewHolder);
		}else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		final LatestPriseItem item = (LatestPriseItem)getItem(position);
		// Each text joins a string resource with item fields; for example, the parent line is
		// studentName, two spaces, then the parent label.
		viewHolder.content.setText(ctx.getString(R.string.yuanwen) + item.message);
		viewHolder.parent.setText(item.studentName + "  " + ctx.getString(R.string.parent));
		viewHolder.time.setText(item.praiseTime);
		viewHolder.nickName.setText(item.parentName + ctx.getString(R.string.weixinnicker));
		// The default photo is picked by checking parentName, not the portrait, and also shows
		// while no local path exists, so a reused row never keeps its old image.
		if(BaseUtil.checkNULL(item.parentName)){
			viewHolder.photo.setImageResource(R.drawable.default_student_photo);
		}else if(item.localPath != null && !"".equals(item.localPath)){
			viewHolder.setBitmap(item.localPath);
		}else{
			viewHolder.photo.setImageResource(R.drawable.default_student_photo);
		}
		return convertView;
	}

	public static class ViewHolder{
		public TextView parent = null;
		public TextView time = null;
		public TextView nickName = null;
		public ImageView photo ;
		public LinearLayout content_lay = null;
		public TextView content = null;
				
		/**
		 * Decodes the file at path on each bind and shows it in photo.
		 */
		public void setBitmap(String path){
			Mylog.Log_v("setBitmap=" + path);
			Bitmap bitmap = ImageUtil.decodeUriAsBitmap(path);
			photo.setImageBitmap(bitmap);
		}
	}

}
