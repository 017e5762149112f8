/*
 * Shows notice records, rendering each NoticeItem as a title prefixed by a string resource, its
 * content and its time. Rows use the inflate-or-reuse ViewHolder scheme with record_item as the
 * layout. getMaxId and getMinId return the server_id of the first and last entries. These are the
 * largest and smallest ids only while the list is kept in descending server_id order. noticeList
 * must be non-null before the widget queries the adapter, because getCount calls size() on it
 * directly.
 */
package com.Valnovio.pictureshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valnovio.pictureshare.Mylog;
import com.Valnovio.pictureshare.NoticeItem;
import com.Valnovio.pictureshare.R;

import java.util.List;

public class RecordAdapter extends BaseAdapter {  
	    LayoutInflater mInflater = null; 
	    List<NoticeItem> noticeList = null;
	    Context ctx = null;
	    LinearLayout focusView = null;
	    public int _id = -1;
	    
	    public RecordAdapter(Context context, List<NoticeItem> noticeList) 
	    { 
	        this.ctx = context;
	        mInflater = LayoutInflater.from(context); 
	        this.noticeList = noticeList;
	    } 
	    public void setList(List<NoticeItem> list){
	    	noticeList = list;
	    	
	    }
	    @Override 
	    public int getCount() 
	    { 
	        // Precondition: the list is non-null.
	        return noticeList.size(); 
	    } 
	    
	    @Override 
	    public Object getItem(int position) 
	    { 
	        // An empty list yields null; otherwise the position is passed directly to List.get.
	        return noticeList.size() == 0 ? null : noticeList.get(position);
	    } 
	    
	    @Override 
	    public long getItemId(int position) 
	    { 
	        return position; 
	    } 
	    
	   /**
	    * The method returns -1 for an empty list or a null first entry. Example: server_ids [42,
	    * 17, 5] give 42.
	    */
	   public int getMaxId(){
		   int _id = -1;
		   if(noticeList.size() == 0){
			   return -1;
		   }
		   NoticeItem item = noticeList.get(0);
		   if(item!=null){
			   _id = item.server_id;
			   return _id;
		   }
		   
		   return _id;
	   }
	   /**
	    * An empty list returns 0, while getMaxId returns -1 in that case; a null last entry yields
	    * -1. Example: server_ids [42, 17, 5] give 5.
	    */
	   public int getMinId(){
		   int _id = -1;
		   if(noticeList.size() == 0){
			   return 0;
		   }
		   NoticeItem item = noticeList.get(noticeList.size()-1);
		   if(item!=null){
			   _id = item.server_id;
			   return _id;
		   }
		   
		   return _id;
	   }
	   /**
	    * Returns the adapter's own list, so a caller's changes to it appear in the rows on the
	    * next refresh.
	    */
	   public List<NoticeItem> getList(){
			return noticeList;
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
	            convertView = mInflater.inflate(R.layout.record_item, null); 
	            holder = new ViewHolder();
	            holder.title = (TextView) convertView.findViewById(R.id.title);
	            holder.content = (TextView) convertView.findViewById(R.id.content);
	            holder.time = (TextView) convertView.findViewById(R.id.time);
	            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
	            convertView.setTag(holder); 
	            
	        } 
	        else {  
	            holder = (ViewHolder) convertView.getTag(); 

	        } 
	        final NoticeItem item = (NoticeItem) getItem(position);
	        // The title resource is prefixed to every item's title.
	        holder.title.setText(ctx.getString(R.string.title)+item.title);
	        holder.content.setText(item.content);
	        holder.time.setText(item.time);
	        
	        return convertView; 
	    }
	    public static class ViewHolder { 
	        public TextView title = null;
	        public TextView content = null; 
	        public TextView time = null; 
	        public LinearLayout layout = null;
	    } 
	    

}
