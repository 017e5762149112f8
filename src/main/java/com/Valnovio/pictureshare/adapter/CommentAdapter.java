/*
 * Supplies ListView rows for comments, each showing the student name, comment time, commenter
 * name, comment text and commenter photo. Rows are recycled, with their views cached in a
 * ViewHolder tag. The photo comes from a file already stored on the device, at the item's
 * localPath, and falls back to a default drawable. setList only swaps the list reference, so
 * notifyDataSetChanged is needed to refresh.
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
import com.Valnovio.pictureshare.CommentItem;
import com.Valnovio.pictureshare.ImageUtil;
import com.Valnovio.pictureshare.Mylog;
import com.Valnovio.pictureshare.R;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	 LayoutInflater mInflater	= null;
	 /**
	  * Holds CommentItem rows, one per list position.
	  */
	 List<CommentItem> gardenList = null;
	 Context ctx =null;
  
	public CommentAdapter(Context ctx, List<CommentItem> list){
		super();
		this.ctx =ctx;
		mInflater = LayoutInflater.from(ctx);
		this.gardenList = list;
		
	}
	
	public void setList(List<CommentItem> list) {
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
			convertView = mInflater.inflate(R.layout.comment_adapter, null);
			holder = new ViewHolder();
			holder.parent = (TextView)convertView.findViewById(R.id.parent);		
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.nickName = (TextView)convertView.findViewById(R.id.nickName);
			holder.photo = (ImageView)convertView.findViewById(R.id.student_photo);
			holder.comment = (TextView)convertView.findViewById(R.id.comment);
			holder.sent_comment = (ImageView)convertView.findViewById(R.id.send_comment);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final CommentItem item = (CommentItem)this.getItem(position);			
		holder.parent.setText(item.studentName);
		holder.time.setText(item.commentTime);
		holder.nickName.setText(item.commentUserName);
		holder.comment.setText(item.commentContent);
		
		// The order of checks decides the photo. An empty portrait gives the default, a portrait
		// with a non-empty localPath gives the decoded file, and a portrait without a localPath
		// also gives the default.
		if(BaseUtil.checkNULL(item.commentUserPortrait)){
			holder.photo.setImageResource(R.drawable.default_student_photo);
		}else{
			if(item.localPath!=null&& !"".equals(item.localPath)){
			// The file at localPath is decoded again every time the row is bound.
			holder.setBitmap(item.localPath);	
			}else{
			holder.photo.setImageResource(R.drawable.default_student_photo);
			}
		}
		return convertView;
	}
    public static class ViewHolder{
		public TextView	    parent = null; //孩子姓名
		public TextView	    time = null;  //评论时间
		public TextView     nickName =null; // 评论人名字
		public ImageView  photo  =null; //评论人头像
		public TextView comment = null;//评论内容
		public ImageView sent_comment = null;
		/**
		 * Decodes the image at path through ImageUtil and shows the result in this row's photo
		 * view.
		 */
		public void setBitmap(String path){
    		Mylog.Log_v("setBitmap="+path);
    		Bitmap bitmap = ImageUtil.decodeUriAsBitmap(path);
    		photo.setImageBitmap(bitmap);
    	}
	}
}
