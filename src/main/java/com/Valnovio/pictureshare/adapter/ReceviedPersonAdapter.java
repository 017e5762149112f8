/*
 * Lists people who sent praise, with one row per ReceivedItem. Each row shows the student name
 * with a parent label, the praise time, the parent's name with a nickname label, and a photo.
 * getView inflates received_person_adapter for a new row, or reuses the ViewHolder kept in a
 * recycled view's tag, then fills every field from the item at that position. The photo is decoded
 * from the item's local file when one is recorded, and the default student photo shows otherwise.
 * setList replaces the backing list without notifying the widget.
 */
package com.Valnovio.pictureshare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valnovio.pictureshare.BaseUtil;
import com.Valnovio.pictureshare.ImageUtil;
import com.Valnovio.pictureshare.Mylog;
import com.Valnovio.pictureshare.R;
import com.Valnovio.pictureshare.ReceivedItem;

import java.util.List;

public class ReceviedPersonAdapter extends BaseAdapter {  
	    LayoutInflater mInflater = null; 
	    List<ReceivedItem> gardenList = null;
	    Context ctx = null;
	    
	    
	    public ReceviedPersonAdapter(Context context, List<ReceivedItem> gardenList) 
	    { 
	        this.ctx = context;
	        mInflater = LayoutInflater.from(context); 
	        this.gardenList = gardenList;
	    } 
	    public void setList(List<ReceivedItem> list){
	    	gardenList = list;
	    }
	    
	    @Override 
	    public int getCount() 
	    { 
	        // A null list counts as empty, so no rows are requested.
	        return gardenList != null ? gardenList.size() : 0; 
	    } 
	    
	    @Override 
	    public Object getItem(int position) 
	    { 
	        // A null or empty list yields null; any other position is passed directly to List.get.
	        return gardenList != null && gardenList.size() != 0 ? gardenList.get(position) : null;
	    } 
	    
	    @Override 
	    public long getItemId(int position) 
	    { 
	        return position; 
	    } 
	    
	    
	    @Override  
	    public View getView(int position, View convertView, ViewGroup parent) 
	    { 
	    	if(mInflater == null){
	    		Mylog.Log_e("get view mInflater = null");
	    	}
	        ViewHolder holder = null; 
	        if (convertView == null) 
	        { 
	            convertView = mInflater.inflate(R.layout.received_person_adapter, null); 
	            holder = new ViewHolder();
	            holder.parent = (TextView) convertView.findViewById(R.id.parent);
	            holder.time = (TextView) convertView.findViewById(R.id.time);
	            holder.nickName = (TextView) convertView.findViewById(R.id.nickName);
	            holder.photo = (ImageView) convertView.findViewById(R.id.student_photo);
	            convertView.setTag(holder); 
	            
	        } 
	        else {  
	            holder = (ViewHolder) convertView.getTag(); 

	        } 
	        final ReceivedItem item = (ReceivedItem) getItem(position);
	        // Labels come from string resources through the stored Context, so they follow the
	        // app's locale.
	        holder.parent.setText(item.studentName +"  "+ctx.getString(R.string.parent));
	        holder.time.setText(item.praiseTime);
	        holder.nickName.setText(item.parentName +ctx.getString(R.string.weixinnicker));
			// The photo choice tests parentName, not a photo field: when BaseUtil.checkNULL
			// returns true for the parent name, the default image shows even if a local path is
			// set.
			if(BaseUtil.checkNULL(item.parentName)){
				holder.photo.setImageResource(R.drawable.default_student_photo);
			}else{
				// With no local path the default photo shows, so a recycled row never keeps the
				// previous row's image.
				if(item.localPath!=null&&!"".equals(item.localPath)){
					holder.setBitmap(item.localPath);
				}else{
					holder.photo.setImageResource(R.drawable.default_student_photo);
				}
			}
	        
	        return convertView; 
	    }
	    
	    /**
	     * Caches the row's views. setBitmap decodes the file with ImageUtil.decodeUriAsBitmap on
	     * the calling thread, which in getView is the UI thread.
	     */
	    public static class ViewHolder { 
	        public TextView parent = null;
	        public TextView time = null; 
	        public TextView nickName = null; 
	        public ImageView photo;
	        
	         public void setBitmap(String path){
	        	 Mylog.Log_v("setBitmap="+path);
					Bitmap bitmap = ImageUtil.decodeUriAsBitmap(path);
					photo.setImageBitmap(bitmap);
			}
	    } 
	    

}
