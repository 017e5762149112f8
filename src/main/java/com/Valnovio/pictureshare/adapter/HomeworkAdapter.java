/*
 * Supplies ListView rows for messages, each showing content, publish time, and two tappable areas
 * with counts: received or praise, and comments. A tap stores the row's MessageInfo in
 * HistoryHomeworkActivity.staticItem, then passes its messageId to the CommentReceiveInter. While
 * an area is pressed, its icon and text turn green. getMaxId and getMinId read the messageId of
 * the first and last entries. Rows are recycled through a ViewHolder tag.
 */
package com.Valnovio.pictureshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valnovio.pictureshare.CommentReceiveInter;
import com.Valnovio.pictureshare.HistoryHomeworkActivity;
import com.Valnovio.pictureshare.MessageInfo;
import com.Valnovio.pictureshare.Mylog;
import com.Valnovio.pictureshare.R;

import java.util.List;

public class HomeworkAdapter extends BaseAdapter {
	 LayoutInflater mInflater	= null;
	 List<MessageInfo> noticeList = null;
	 Context ctx =null;
	 LinearLayout focusView =null;
	 public int _id =-1;
	 public CommentReceiveInter inter =null;
	 
	/**
	 * crInter may be null, and then taps on either area are ignored.
	 */
	public HomeworkAdapter(Context ctx, List<MessageInfo> list, CommentReceiveInter crInter){
		super();
		this.ctx =ctx;
		mInflater = LayoutInflater.from(ctx);
		this.noticeList = list;
		this.inter =crInter;
		
	}

	public void setList(List<MessageInfo> list) {
		noticeList = list;
	}
	public int getCount() {		
		return noticeList == null ? 0 : noticeList.size();
	}
	
	public Object getItem(int position) {		
		return noticeList == null ? 0 :
			noticeList.size()== 0 ? null : noticeList.get(position);		
	}
	
	public long getItemId(int position) {	
		return position;
	}
	
	/**
	 * Returns -1 for a null or empty list, or a null first item. Otherwise it returns the first
	 * entry's id, which is the largest only if the list is kept in descending order. For example,
	 * ids [42, 40, 37] give 42.
	 */
	public int getMaxId(){
		int _id =-1;
		if(noticeList==null||noticeList.size()==0)
			return _id ;
		
		MessageInfo item =  noticeList.get(0);
		if(item!=null){
			_id = item.messageId;
		}
		return _id;
	}
	/**
	 * Same rules as getMaxId, but for the last entry: ids [42, 40, 37] give 37.
	 */
	public int getMinId(){
		int _id =-1;
		if(noticeList==null||noticeList.size()==0)
			return _id ;
		
		MessageInfo item =  noticeList.get(noticeList.size()-1);
		if(item!=null){
			_id = item.messageId;
		}
		return _id;
	}
	   /**
	    * Returns the adapter's own list reference.
	    */
	   public List<MessageInfo> getList(){
		   return noticeList;
	   }
	public View getView(final int position, View convertView, ViewGroup parent){
		 if(mInflater==null){
			Mylog.Log_e("get view mInflater = null");
		}
		ViewHolder holder =null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.homework_item_layout, null);
			holder = new ViewHolder();
			holder.tag = (TextView)convertView.findViewById(R.id.tag);		
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.layout =(LinearLayout)convertView.findViewById(R.id.layout);
			holder.received =(TextView)convertView.findViewById(R.id.received_count);
			holder.comment = (TextView)convertView.findViewById(R.id.comment_count);
			holder.received_lay = (LinearLayout)convertView.findViewById(R.id.received_lay);
			holder.comment_lay = (LinearLayout)convertView.findViewById(R.id.comment_lay);
			holder.received_icon = (ImageView)convertView.findViewById(R.id.received_icon);
			holder.comment_icon = (ImageView)convertView.findViewById(R.id.comment_icon);
		    convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final MessageInfo item = (MessageInfo)this.getItem(position);
		holder.tag.setText(item.messageContent);
		holder.time.setText(item.publishTime);
		
		holder.received_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				    if(inter!=null){
				    	// staticItem is set before the callback, so the receiver can read the
				    	// whole item and not just its id.
				    	HistoryHomeworkActivity.staticItem=item;
				    	inter.onReceivedClicked(item.messageId);
				    }
			}
		});
		// holder is reassigned above, so the anonymous listeners need this final copy to capture
		// it.
		final ViewHolder finalHolder =holder;
		holder.received_lay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN turns the area green. Any other action, such as a move, an up
				// or a cancel, restores the black text and the normal icon.
				if(event.getAction() ==MotionEvent.ACTION_DOWN){
					if(v == finalHolder.received_lay){
						finalHolder.received_icon.setImageResource(R.drawable.received_green);
						finalHolder.received.setTextColor(ctx.getResources().getColor(R.color.green));
					}
				}else{
					if(v == finalHolder.received_lay){
						finalHolder.received_icon.setImageResource(R.drawable.received);
						finalHolder.received.setTextColor(ctx.getResources().getColor(R.color.black));
					}
				}
				// Returning false leaves the event unconsumed, so the click listener still fires
				// after the colour change.
				return false;
			}
		});
		holder.comment_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				    if(inter!=null){
				    	HistoryHomeworkActivity.staticItem=item;
				    	inter.onCommentClicked(item.messageId);
				    }
			}
		});
		holder.comment_lay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same press feedback as the received area, but using the comment icons.
				if(event.getAction() ==MotionEvent.ACTION_DOWN){
					if(v == finalHolder.comment_lay){
						finalHolder.comment_icon.setImageResource(R.drawable.comment_green);
						finalHolder.comment.setTextColor(ctx.getResources().getColor(R.color.green));
					}
				}else{
					if(v == finalHolder.comment_lay){						
						finalHolder.comment_icon.setImageResource(R.drawable.comment_logo);
						finalHolder.comment.setTextColor(ctx.getResources().getColor(R.color.black));
					}
				}
				return false;
			}
		});
		
		// Message types 0 and 4 label the first area with the prise string, and every other type
		// uses recevied. Both show praiseCount: a type 4 message with a praiseCount of 3 reads as
		// the prise text followed by "(3)".
		if(item.messageType ==0 ||
				item.messageType ==4){
			holder.received.setText(ctx.getString(R.string.prise)+"("+item.praiseCount+")");
		}else{
			holder.received.setText(ctx.getString(R.string.recevied)+"("+item.praiseCount+")");
		}
		holder.comment.setText(ctx.getString(R.string.commented)+"("+item.commentCount+")");
		return convertView;
	}
	public static class ViewHolder{
		public TextView	tag = null;
		public TextView	time = null; 	
		public TextView received = null;
		public TextView comment = null;	
		public ImageView received_icon;
		public ImageView comment_icon;
		public LinearLayout received_lay = null;
		public LinearLayout comment_lay = null;
		public LinearLayout layout =null;
	}

}
