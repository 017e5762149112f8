/*
 * Shows the details of one published message held in a static field of HistoryHomeworkActivity,
 * and lets the user view its pictures, play its voice attachment, open its receiver and comment
 * lists, or delete it. onCreate binds the views, fills the text according to the message type, and
 * starts the background tasks. DownloadImg fetches thumbnail files for picture attachments into
 * smallPicList and then sets the grid adapter on the UI thread. One DownloadVoice per voice
 * attachment fetches the audio and reveals a play button. Deletion runs on a worker thread and
 * reports back through a Handler, and onDestroy cancels the picture task and, when the screen
 * finishes, clears the static item.
 */
package com.Valnovio.pictureshare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Valnovio.pictureshare.album.GridItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkDetailActivity extends Activity {
	 private TextView content_tv = null;
	 private TextView time_tv = null;
	 private TextView garden_tv = null;
	 private TextView tag = null;
	 private TextView date = null;
	 private TextView received = null;
	 private TextView commented = null;
	 private ImageButton back_bt = null;
	 /**
	  * Only the picture task is kept in a field, so onDestroy can cancel it; voice tasks are
	  * started and not held.
	  */
	 DownloadImg downloadTask = null;
	 private Context context = this;
	 private ImageButton more_button = null;
	 private CusMenuDialog dialog = null;
	 PictureGridView grid = null;
	 private LinearLayout commit_lay = null ;
	 private LinearLayout recordLayout = null ;
	 private LinearLayout studentLayout = null ;
	 private TextView student_tv = null;
	 private LinearLayout received_lay = null;
	 private LinearLayout comment_lay = null;
	 private ImageView comment_icon = null;
	 private ImageView received_icon = null;
	 /**
	  * Filled on the background thread with local file paths of downloaded or cached thumbnails;
	  * it is read only after the task ends.
	  */
	 List<String> smallPicList = new ArrayList<String>(); 
	 /**
	  * Server-relative URLs of the full-size pictures (type 0 attachments), filled synchronously
	  * in onCreate; DownloadImg drops one whose thumbnail fails.
	  */
	 List<String> bigPicList = new ArrayList<String>(); 
	 /**
	  * Built in onCreate once the message item is known, and handed to the menu dialog as the
	  * action for its delete entry.
	  */
	 View.OnClickListener deleteLis = null;
	 /**
	  * messageType indexes this array directly when the tag is set, so it must lie between 0 and
	  * 4.
	  */
	 final String[] message_array_string =
			 new String[]{"\u73ed\u7ea7\u52a8\u6001","\u73ed\u7ea7\u901a\u77e5", 
			 "\u5bb6\u5ead\u4f5c\u4e1a","\u5b66\u751f\u70b9\u8bc4","\u5176\u4ed6"};
		final int[] message_array_int = new int[]{0,1,2,3,4};//接口中的类型
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_homework_detail);
		time_tv = (TextView)findViewById(R.id.time);
		content_tv = (TextView)findViewById(R.id.content);
		garden_tv = (TextView)findViewById(R.id.garden);
		recordLayout = (LinearLayout)findViewById(R.id.voice_logo);
		studentLayout = (LinearLayout)findViewById(R.id.student_lay);
		student_tv = (TextView)findViewById(R.id.student_name);
		date = (TextView)findViewById(R.id.date);
		tag = (TextView)findViewById(R.id.tag);
		commit_lay = (LinearLayout)findViewById(R.id.date_layout);
		received = (TextView)findViewById(R.id.received_count);
		commented = (TextView)findViewById(R.id.comment_count);
		received_lay = (LinearLayout)findViewById(R.id.received_lay);
		comment_lay =(LinearLayout)findViewById(R.id.comment_lay);
		comment_icon = (ImageView)findViewById(R.id.comment_icon);
		received_icon = (ImageView)findViewById(R.id.received_icon);
		// Gives press feedback: on ACTION_DOWN the icon and text switch to the white style, and on
		// any other action they go back to green.
		received_lay.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(v == received_lay){
						received_icon.setImageResource(R.drawable.received);
						received.setTextColor(context.getResources().getColor(R.color.white));
					}
				}else{
					if(v == received_lay){
						received_icon.setImageResource(R.drawable.received_green);
						received.setTextColor(context.getResources().getColor(R.color.green));
					}
				}
				// Returning false leaves the event unconsumed, so the click listener set later on
				// this layout still fires.
				return false;
			}
		});
		comment_lay.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(v == comment_lay){
						comment_icon.setImageResource(R.drawable.comment_logo);
						commented.setTextColor(context.getResources().getColor(R.color.white));
					}
				}else{
					if(v == comment_lay){
						comment_icon.setImageResource(R.drawable.comment_green);
						commented.setTextColor(context.getResources().getColor(R.color.green));
					}
				}
				return false;
			}
		});
		// An unset real name leaves only the prefix text.
		SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME , MODE_PRIVATE );
		String garden = para.getString(LoginActivity.PRE_NAME_REALNAME, "");
		garden_tv.setText(getString(R.string.come_from)+garden);
		back_bt = (ImageButton)findViewById(R.id.history_back_button);
		back_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Must be set before this activity starts; every listener below captures this same item.
		final MessageInfo item = HistoryHomeworkActivity.staticItem;
		deleteLis = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				  Dialog dialog=new CustomDialog.Builder(context)
		            .setTitle("提示").setMessage(R.string.sure_to_delete_home).setPositiveButton(
		            		context.getString(R.string.yes),new DialogInterface.OnClickListener() {
		            			
		            			@Override
		            			public void onClick(DialogInterface dialog, int which) {
		            				dialog.dismiss();
		            				deleteId(item.messageId);
		            			}
		            		}).setNegativeButton(context.getString(R.string.no),
		            				new android.content.DialogInterface.OnClickListener() {
		            					@Override
		            					public void onClick(DialogInterface dialog, int which) {
		            						dialog.dismiss();
		            						
		            					}
		            				}).create();
		            dialog.show(); 
			}
			
		};
		more_button = (ImageButton) findViewById(R.id.more_button);
		more_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The menu dialog is created on the first tap and reused afterwards.
				if(dialog == null){
					dialog = new CusMenuDialog(context);
					dialog.setListene(deleteLis);
					
				}
				
				dialog.show();
			}
		});

		// Type 0 attachments are pictures and type 2 are voice; other types are ignored. Each
		// voice attachment starts its own DownloadVoice, so several can run at once.
		if(item.attachment != null ){
			for(int i = 0 ; i< item.attachment.size(); i ++){
				Mylog.Log_v("type ="+item.attachment.get(i).type+"url = "+item.attachment.get(i).url);
				if(item.attachment.get(i).type == 0){
					bigPicList.add(item.attachment.get(i).url);
				}else if(item.attachment.get(i).type == 2){
					new DownloadVoice().execute(item.attachment.get(i).url);
				}
			}
		}
		
		if(downloadTask != null){
		   downloadTask.cancel(true) ;
		   downloadTask = null ;
	   }
		// DownloadImg walks the attachment list again on its own, so the thumbnails are fetched
		// independently of the URL list built above.
		downloadTask = new DownloadImg(item);
				downloadTask.execute();
				
				if(item != null){
					content_tv.setText(getString(R.string.content)+item.messageContent);
					time_tv.setText(item.publishTime);
					Mylog.Log_v("type ="+item.messageType+"messageId = "+item.messageId);
				// Type 2 adds the commit time row; type 3 adds the student name row instead.
				if(item.messageType == 2){
					date.setText(item.commitTime);
					commit_lay.setVisibility(View.VISIBLE);
				 }else if (item.messageType == 3){
						student_tv.setText(item.studentName);
						studentLayout.setVisibility(View.VISIBLE);
					   }
				tag.setText(message_array_string[item.messageType]);
				// Types 0 and 4 label the count with the praise string, and all other types with
				// the received string; the number is praiseCount in both cases.
				if(item.messageType == 0 ||
						item.messageType== 4){
					received.setText(getString(R.string.prise)+"("+item.praiseCount+")");
				}else{
					received.setText(getString(R.string.recevied)+"("+item.praiseCount+")");
				}
				
				commented.setText(getString(R.string.commented)+"("+item.commentCount+")");
				}
				grid = (PictureGridView)findViewById(R.id.gridview);
				grid.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(
							AdapterView<?> arg0,
							View arg1, int arg2,
							long arg3) {
						// Every cell comes from GridAdapter.getView, which always returns a
						// GridItem, so the cast holds.
						GridItem item = (GridItem)arg1;
				         String listString = transLateListToString();
				         Mylog.Log_v("big string="+listString);
				         Intent intent = new Intent(context ,ImageSwitchActivity.class) ;
						  // The viewer receives the tapped position and all full-size URLs joined
						  // into one string.
						  intent.putExtra("select_index", arg2);
						 
						  intent.putExtra(LoginActivity.PRE_NAME_BIG_PIC_LIST, listString);
						
						  startActivity(intent);
					}
					});
				// With no picture attachments the grid stays hidden, even though DownloadImg still
				// sets an empty adapter on it later.
				if(bigPicList.size() == 0){
					grid.setVisibility(View.GONE);
				}
				received_lay.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,ReceivedPersonActivity.class);
						intent.putExtra("id", item.messageId);
						if(item != null)
						intent.putExtra("messageType", item.messageType);
						startActivity(intent);
					}
				});
				comment_lay.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,CommentAdapterActivity.class);
						intent.putExtra("id", item.messageId);
						// The result comes back in onActivityResult under SEND_COMMENT_CODE.
						startActivityForResult(intent,SEND_COMMENT_CODE);
					}
				});
			}
	@Override
	protected void onDestroy() {
		// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the grid is not
		// touched once the activity is gone.
		if(downloadTask != null){
			   downloadTask.cancel(true) ;
			   downloadTask = null ;
		   }
		 // Clears the shared item so a later screen cannot pick up this message; a screen
		 // recreated after a rotation still needs it.
		 if(isFinishing())
			 HistoryHomeworkActivity.staticItem  =  null;
		super.onDestroy();
	}
	 /**
	  * Joins the URLs with single spaces and no trailing space; for example, ["a.jpg","b.jpg"]
	  * gives "a.jpg b.jpg", and an empty list gives "".
	  */
	 private String transLateListToString(){
		 String ret = "";
		  for(int i = 0 ; i< bigPicList.size(); i++ ){
		        	  String url = bigPicList.get(i);     	  
		        	  ret = ret + url;      	 
		        	  if(i < bigPicList.size()-1)
		        	    ret = ret + " ";        	         	 
		          } 
		  return ret;
	 }
	  /**
	   * Inserts "_thumbnails" before the first dot unless it is already present; for example,
	   * "img/p.jpg" becomes "img/p_thumbnails.jpg". The URL must contain a dot. Null is passed
	   * through unchanged.
	   */
	  String add_thumbnails(String bigPic){
		 
		if(bigPic == null)
			return null;
		if(!bigPic.contains("_thumbnails")){
			 int dotIndex = bigPic.indexOf(".");
			 String suffix = bigPic.substring(0, dotIndex) ;
			 String end = bigPic.substring(dotIndex);
			 String ret = suffix+"_thumbnails" +end; 
			 Mylog.Log_v("suffix="+suffix);
			 Mylog.Log_v("end="+end);
			 Mylog.Log_v("ret="+ret);
				 
			 return ret;
			}
		return bigPic;
	 }	 
     /**
      * Copies the given list at construction, so paths added to smallPicList afterwards do not
      * appear in the grid.
      */
     private class GridAdapter extends BaseAdapter{
		private Context mContext ;
	    private List<String> iDList = new ArrayList<String>(); 
		
		public GridAdapter(Context ctx, List<String> list){
			mContext = ctx ;
			iDList.addAll(list);
		}
		
		List<String> getList(){
			return iDList;
		}
		
		public int getPicCount(){
			
			int size = iDList.size();
			
			return size;
			}
		
		@Override
		public int getCount() {
			return iDList.size();
		}

		@Override
		public Integer getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridItem view = null ;
			// Reuses a recycled cell when one is given. Every call decodes the file again with
			// 100x100 bounds on the UI thread.
			if(convertView == null ){
				view = new GridItem(mContext);
			}else {
				view = (GridItem)convertView;
			}
			Mylog.Log_v("position ="+position+"path ="+iDList.get(position));
			Bitmap map = ImageUtil.decodeFileAsBitmap(iDList.get(position),100,100);
			view.setImgBitmap(map);
			return view;
			}
		}
     
	/**
	 * Downloads each picture thumbnail, preferring a file already on disk, and binds the resulting
	 * local paths to the grid once finished.
	 */
	private class DownloadImg extends AsyncTask<Void,Integer,Boolean> implements DownloadAPKInterface{
        
        
		private MessageInfo _item = null;
        public DownloadImg(MessageInfo item){
        	_item = item;
        }
       
		@Override
		protected void onCancelled() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Checked once before starting; cancellation is not checked again inside the loop.
			if(isCancelled()){
				return false;
			}
			Mylog.Log_v("doInBackground");
				if(_item.attachment == null)
					return false;
				if(_item.attachment.size() == 0)
				{
					return false;
				}
				
					SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME,MODE_PRIVATE) ;
					// The stored publish address is prefixed to each relative URL to form the
					// request URL.
					String host = para.getString(LoginActivity.PRE_NAME_PUBLISH_ADDR, "");
					 for(int i = 0 ; i< _item.attachment.size(); i ++){
					 if(_item.attachment.get(i).type == 0){	 
					 
					  String picurl = add_thumbnails(_item.attachment.get(i).url);
					  Mylog.Log_v("pic url = "+picurl);
					  String localPath = BaseUtil.getFileName(picurl);
					  String dir = BaseUtil.getPhotoDir(context);
					  // A cached copy is used without any network access.
					  if( BaseUtil.checkPhotoExist(context, picurl) != null){
						  smallPicList.add(BaseUtil.checkPhotoExist(context, picurl));
					  }else{
					  // Passes this task as the progress callback, so doGetFile reports through
					  // haveDownSize.
					  boolean result = new HttpTool().doGetFile(host+picurl, dir+localPath, this);
					  if(result){
						   smallPicList.add(dir+localPath);
					       }else{
						   // Dropped from the full-size list too, so grid positions still match it.
						   bigPicList.remove(_item.attachment.get(i).url);
					       }
					 }
					}
				 }					
					// Returns true even when some downloads fail; those pictures are simply
					// missing from smallPicList and bigPicList.
					return true;
			}
         
		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			// Runs on the UI thread, after the background thread has finished writing
			// smallPicList.
			GridAdapter adapter = new GridAdapter(context, smallPicList);
			 grid.setAdapter(adapter);	
         	super.onPostExecute(result);
		}

		@Override
		public void haveDownSize(int localSize) {
			 Mylog.Log_v("download "+localSize);
			 int percent =0;
				
				// 100/(25) is integer division and equals 4, so a localSize of 10 gives 40.
				percent = localSize * (100/(25));
			  
                    publishProgress(percent);
		}
	}
/**
 * Downloads one voice file given as a relative URL and, when a local path results, shows the
 * record layout as a play button.
 */
private class DownloadVoice extends AsyncTask<String,Integer,String> implements DownloadAPKInterface{
        
        public DownloadVoice(){
        	
        }
       
		@Override
		protected void onCancelled() {
		}

		@Override
		protected String doInBackground(String... params) {
			String localVoicePath = null;
			if(isCancelled()){
				return null;
			}
			
			String voiceUrl = params[0];
					SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME,MODE_PRIVATE) ;
					String host = para.getString(LoginActivity.PRE_NAME_PUBLISH_ADDR, "");
					 String localPath = BaseUtil.getFileName(voiceUrl);
					 String dir = BaseUtil.getPhotoDir(context);
					 // The default target is the photo directory plus the file name taken from the
					 // URL.
					 localVoicePath = dir+localPath;
					  if( BaseUtil.checkPhotoExist(context, voiceUrl) != null){
						  Mylog.Log_v(BaseUtil.checkPhotoExist(context, voiceUrl)+" has exist");
						  localVoicePath =  BaseUtil.checkPhotoExist(context, voiceUrl);
					  }else{
						  Mylog.Log_v("download "+host+voiceUrl+"to localVoicePath");
					  boolean result = new HttpTool().doGetFile(host+voiceUrl, localVoicePath, this);
					  // A failed download yields null, so the play button is never shown.
					  if(!result){
						   
						  localVoicePath = null;
					       }
					 }
					 return localVoicePath;
					}
				
        /**
         * Kept in a field so the click listener reads the path delivered to onPostExecute.
         */
        String path = null;
		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			path = result;
			if(path != null ){
				recordLayout.setVisibility(View.VISIBLE);	
				recordLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,PlayActivity.class);
						// PlayActivity receives the local file path under "record_file".
						intent.putExtra("record_file", path);
						startActivity(intent);
					}
				});
			}
         	super.onPostExecute(result);
		}

		@Override
		public void haveDownSize(int localSize) {
			 Mylog.Log_v("download "+localSize);
		}
	}
/**
 * Request code that ties the comment screen's result to onActivityResult.
 */
private final int SEND_COMMENT_CODE = 20000;	
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
switch(requestCode){
case SEND_COMMENT_CODE:
	if(resultCode == RESULT_OK)
	{
		if(HistoryHomeworkActivity.staticItem != null){
			// Re-reads commentCount from the shared static item instead of from the returned
			// intent.
			commented.setText(getString(R.string.commented)+"("+HistoryHomeworkActivity.staticItem.commentCount+")");
		}
	}
	break;
	default:
		break;
}
}
/**
 * Sends the delete request for the given message id off the UI thread and reacts on the UI thread:
 * a success finishes with RESULT_OK, and any other code shows an error.
 */
void deleteId(final int id){
	// Bound to the thread that calls deleteId (the UI thread), so handleMessage can touch the
	// views and show dialogs.
	final Handler myHandler = new Handler() {
	     @Override
	     public void handleMessage(Message msg) {
	    	 // Closes the menu dialog that started the deletion, whatever the outcome.
	    	 if(dialog != null){
	    		 dialog.dismiss();
	    	 }
	    	 if(msg.what == 0){//删除成功
	    		 Toast.makeText(context, context.getString(R.string.delete_success), Toast.LENGTH_LONG).show();
	    		 Intent intent = new Intent();
	    		 intent.putExtra("delete_id", id);
	    		 HomeworkDetailActivity.this.setResult(RESULT_OK, intent);
	    		 finish();
	    			 
	    	 }
	    	 else
	    		 DialogManager.showError(context, msg.what, true);
	         
	     }
	};
	new Thread(new Runnable(){

		@Override
		public void run() {
			SharedPreferences para = HomeworkDetailActivity.this.getSharedPreferences(LoginActivity.PRE_NAME,MODE_PRIVATE) ;
			// The stored login token authorises the delete; it is empty if none is stored.
			String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
			String response = new HttpTool().deleteMessage(token, id);
			JSONObject obj ;
			try {
				obj  = new JSONObject(response);
				if(obj.has("status")){
					// The status string is mapped to an integer code, and 0 means the message was
					// deleted.
					myHandler.sendEmptyMessage( ErrorCode.errorCode(  obj.getString("status" )));
				}else{
					// -20 is sent both when the reply has no status field and when it is not valid
					// JSON.
					myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
			}
		}
	}).start();
}
}
