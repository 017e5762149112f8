/*
 * Binds a list of LatestCommentItem to rows showing student, time, commenter, comment text and
 * commenter photo, each with a reply button. Rows reuse their inflated views through a ViewHolder
 * stored as the view tag. The reply button opens CommentWriteActivity with the message id, the
 * comment id and the quoted comment.
 */
package com.Valnovio.pictureshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class LatestCommentAdapter extends BaseAdapter{
	LayoutInflater mInflater = null;
	List<LatestCommentItem> gardenList = null;
	Context ctx = null;
	public LatestCommentAdapter(Context c,List<LatestCommentItem> mGardenList)
	{
		ctx = c;
		mInflater = LayoutInflater.from(c);
		this.gardenList = mGardenList;
	}
	
	/**
	 * Replaces the backing list; the list redraws only after notifyDataSetChanged is called.
	 */
	public void setList(List<LatestCommentItem> mgardenList){
		this.gardenList = mgardenList;
	}
	
	public List<LatestCommentItem> getList(){
		return this.gardenList;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return gardenList != null ? gardenList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty list; a position outside a non-empty list throws from
		// List.get.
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
		// Inflates and caches the child views once; recycled rows take their holder from the tag.
		if(null == convertView)
		{
			convertView = mInflater.inflate(R.layout.comment_adapter, null);
			viewHolder = new ViewHolder();
			viewHolder.parent = (TextView)convertView.findViewById(R.id.parent);
			viewHolder.time = (TextView)convertView.findViewById(R.id.time);
			viewHolder.nickName = (TextView)convertView.findViewById(R.id.nickName);
			viewHolder.photo = (ImageView)convertView.findViewById(R.id.student_photo);
			viewHolder.comment = (TextView)convertView.findViewById(R.id.comment);
			viewHolder.sent_comment = (ImageView)convertView.findViewById(R.id.send_comment);
			convertView.setTag(viewHolder);
		}else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		final LatestCommentItem item = (LatestCommentItem)getItem(position);
		viewHolder.parent.setText(item.studentName);
		viewHolder.time.setText(item.commentTime);
		viewHolder.nickName.setText(item.commentUserName);
		viewHolder.comment.setText(item.commentContent);
		// Set on every bind, so a recycled row's button targets its current item.
		viewHolder.sent_comment.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx,CommentWriteActivity.class);
				intent.putExtra("messageId", item.messageId);
				intent.putExtra("commentId", item.commentId);
				// Builds the quoted reply text; for example, commenter nick and comment hello give
				// //nick:hello.
				intent.putExtra("comment", "//" + item.commentUserName + ":" +  item.commentContent);
				ctx.startActivity(intent);
			}
		});
		// No portrait, or none downloaded yet, gives the default photo, so a reused row never keeps
		// its old image.
		if(BaseUtil.checkNULL(item.commentUserPortrait)){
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
		public TextView comment = null;
		public ImageView sent_comment = null;
		/**
		 * Decodes the image at path each time a row is bound and shows it in photo.
		 */
		public void setBitmap(String path){
			Mylog.Log_v("setBitmap=" + path);
			Bitmap bitmap = ImageUtil.decodeUriAsBitmap(path);
			photo.setImageBitmap(bitmap);
		}
	}

}
