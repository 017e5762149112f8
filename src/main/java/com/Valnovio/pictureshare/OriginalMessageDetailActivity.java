/*
 * Shows one message in full, fetched by the id and type passed in the starting intent, and lets
 * the user delete it, open its pictures, play its voice clip and open its received and comment
 * lists. onCreate binds the views, shows a loading tip and calls loadMessageDetail, whose worker
 * thread stores the server reply in the response field. Its Handler then parses that reply on the
 * UI thread, fills the views and starts DownloadImg for picture thumbnails and DownloadVoice for
 * each voice attachment. Both tasks save files into the photo directory, or reuse a copy already
 * there. deleteId and the comment screen's result report back through the menu dialog and
 * onActivityResult.
 */
package com.Valnovio.pictureshare;

import android.annotation.SuppressLint;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.Valnovio.pictureshare.album.GridItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OriginalMessageDetailActivity extends Activity
{
	private TextView content_tv = null;	//内容
	private TextView time_tv = null;	//时间
	private TextView garden_tv = null;//来自哪家园
	private TextView tag = null;	 	//什么消息 班级动态 班级通知...
	private TextView date = null;	 	//家庭作业 消费时间
	private TextView received = null; 	//接收到
	private TextView commented = null;//点评到

	private ImageButton back_bt = null;
	DownloadImg downloadTask = null;
	private Context context = this;
	private ImageButton more_button = null;
	/**
	 * Built on the first tap of the more button and reused on every later tap.
	 */
	private CusMenuDialog dialog = null;
	/**
	 * Receives a new GridAdapter from DownloadImg.onPostExecute once the thumbnails are local.
	 */
	PictureGridView grid = null;
	private LinearLayout commit_lay	= null; //家庭作业提示
	private LinearLayout recordLayout = null; //录音提示
	private LinearLayout studentLayout = null;//点评学生提示
	private TextView student_tv = null;
	private LinearLayout received_lay = null;
	private LinearLayout comment_lay = null;
	private ImageView comment_icon = null;
	private ImageView received_icon	= null ;
	
	/**
	 * Local file paths of thumbnails, filled by DownloadImg on its background thread; the grid
	 * shows them in this order.
	 */
	List<String> smallPicList = new ArrayList<String>(); //小图
	/**
	 * Server URLs of the full-size pictures, in attachment order, less any whose thumbnail failed;
	 * joined by transLateListToString for ImageSwitchActivity.
	 */
	List<String> bigPicList = new ArrayList<String>(); //大图
	
	/**
	 * Stays null until the detail loads, because loadMessageDetail's Handler builds it around the
	 * loaded item.
	 */
	OnClickListener deleteLis = null;
	/**
	 * Indexed directly by MessageInfo.messageType, so a type outside 0 to 4 would fail when the
	 * tag is set.
	 */
	final String message_array_string[] = {"班级动态", "班级通知", "家庭作业", "学生点评", "其他"}; 
    final int message_array_int[] = {0, 1, 2, 3, 4};
    
    /**
     * Request code for CommentAdapterActivity; onActivityResult matches it to refresh the comment
     * count.
     */
    private final int SEND_COMMENT_CODE = 20000; //发送评论
    /**
     * Written by the worker thread in loadMessageDetail and read by its Handler after a status of
     * 0 arrives.
     */
    String response = "";
    
    private TextView tip_tv = null;
    private LinearLayout tipLayout = null;
    private ScrollView main_lay = null;
	private LinearLayout bottom_lay = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_original_message_detail);
		tip_tv = (TextView)findViewById(R.id.tip);
		tipLayout = (LinearLayout)findViewById(R.id.tip_layout);
		main_lay = (ScrollView)findViewById(R.id.main_id);
		bottom_lay = (LinearLayout)findViewById(R.id.bottom_id);
		
		time_tv = (TextView)findViewById(R.id.time);
		content_tv = (TextView)findViewById(R.id.content);
		garden_tv = (TextView)findViewById(R.id.garden);
		recordLayout = (LinearLayout)findViewById(R.id.voice_logo);
		studentLayout = (LinearLayout)findViewById(R.id.student_lay);
		student_tv = (TextView)findViewById(R.id.student_name);
		
		date = (TextView)findViewById(R.id.date);//家庭作业 消费时间
		tag = (TextView)findViewById(R.id.tag);//消息类型
		commit_lay = (LinearLayout)findViewById(R.id.date_layout);//家庭作业 消息时间消息
		received = (TextView)findViewById(R.id.received_count);
		commented = (TextView)findViewById(R.id.comment_count);
		received_lay = (LinearLayout)findViewById(R.id.received_lay);
		comment_lay = (LinearLayout)findViewById(R.id.comment_lay);
		comment_icon = (ImageView)findViewById(R.id.comment_icon);
		received_icon = (ImageView)findViewById(R.id.received_icon);
		// Swaps the icon and text colour while the row is pressed: white on ACTION_DOWN, green on
		// any other action such as up or cancel.
		received_lay.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				  //改变图片
				  if(event.getAction() == MotionEvent.ACTION_DOWN)
				  {
					  if(v == received_lay)
					  {
						  received_icon.setImageResource(R.drawable.received);
						  received.setTextColor(context.getResources().getColor(R.color.white));
					  }
				  }else
				  {
					  if(v == received_lay)
					  {
						  received_icon.setImageResource(R.drawable.received_green);
						  received.setTextColor(context.getResources().getColor(R.color.green));
					  }
				  }
				// Returning false leaves the event unconsumed, so the click listener set after
				// loading still fires.
				return false;
			}});
		
		comment_lay.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				  //改变图片
				  if(event.getAction() == MotionEvent.ACTION_DOWN)
				  {
					  if(v == comment_lay)
					  {
						  comment_icon.setImageResource(R.drawable.comment_logo);
						  commented.setTextColor(context.getResources().getColor(R.color.white));
					  }
				  }else
				  {
					  if(v == comment_lay)
					  {
						  comment_icon.setImageResource(R.drawable.comment_green);
						  commented.setTextColor(context.getResources().getColor(R.color.green));
					  }
				  }
				return false;
			}});
		
		
		// Settings file written by the login screen; it holds the name shown here, the token, the
		// user name and the server host.
		SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
	    String garden = para.getString(LoginActivity.PRE_NAME_REALNAME, "");
		garden_tv.setText(getString(R.string.come_from) + garden);
		back_bt = (ImageButton)findViewById(R.id.history_back_button);
		back_bt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				finish();
			}});
		more_button =(ImageButton)findViewById(R.id.more_button);
		more_button.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				// The dialog is made on the first tap; each tap hands it deleteLis as it is now,
				// which stays null until the message detail has loaded.
				if(dialog == null)
				{
					dialog = new CusMenuDialog(context);
				}
				dialog.setListene(deleteLis);
				
				dialog.show();
			}});
		grid = (PictureGridView)findViewById(R.id.gridview);
		//显示加载中
		tipLayout.setVisibility(View.VISIBLE);
		tip_tv.setText(getString(R.string.loading));
		Intent intent = getIntent();
		// Both extras must be present; without them no request is made and the loading tip
		// remains.
		if(intent != null && intent.hasExtra("messageId") && intent.hasExtra("messageType"))
		{
			String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
			String user_id = para.getString(LoginActivity.PRE_NAME_USERNAME, "");
			int messageType = intent.getIntExtra("messageType", 0); //消息类型
			int messageId =  intent.getIntExtra("messageId", 0);//消息id
			loadMessageDetail(token, user_id, messageType, messageId);
		}
	
	}
	
	/**
	 * Cancels any thumbnail download still running and clears the shared item that
	 * onActivityResult reads.
	 */
	protected void onDestroy(){
		if(downloadTask != null){
			downloadTask.cancel(true);
			downloadTask  = null;
		}
		HistoryHomeworkActivity.staticItem = null;
	    super.onDestroy();
	} 
	
	/**
	 * Joins the big-picture URLs with single spaces and no trailing space, e.g. ["a.jpg", "b.jpg"]
	 * gives "a.jpg b.jpg"; an empty list gives "".
	 */
	private String transLateListToString()
	{
		String ret = "";
		
		for(int i = 0; i < bigPicList.size(); i++)
		{
			String url = bigPicList.get(i);
			ret += url;
			
			if(i < (bigPicList.size() - 1))
			{
				ret += " ";
			}
		}
		return ret;
	}
	
	/**
	 * Adapter for the thumbnail grid; it copies the list it is given, so later changes to
	 * smallPicList do not reach an existing adapter.
	 */
	private class GridAdapter  extends BaseAdapter{
		private List<String> iDList = new ArrayList<String>();
		
		private Context mContext = null;
		public GridAdapter(Context ctx, List<String> list)
		{
			mContext = ctx;
			 iDList.addAll(list);
		}
		
		List<String> getList()
		{
			return iDList;
		}
		
	    public int getPicCount() 
	    {
	        return (iDList.size());
	    }

	    public int getCount() {
	        return iDList.size();
	    }

	    public Integer getItem(int position) {
	        return null;
	    }

	    public long getItemId(int position) {
	    
	        return position;
	    }

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
        	GridItem item = null;
        	// Reuses a recycled cell when the grid offers one, so every cell must be a GridItem.
        	if( convertView == null){
        		item = new GridItem(mContext);	
        	}else{
        		item = (GridItem)convertView;
        	}
        	Mylog.Log_v("position =" + position + "path =" + iDList.get(position));
        
        	// Decodes the local file to a 100 by 100 bitmap on every getView call; no bitmap is
        	// kept between calls.
        	Bitmap map = ImageUtil.decodeFileAsBitmap(iDList.get(position), 100, 100);
        	item.setImgBitmap(map);
        	return item;
		}
	}
	
	/**
	 * Inserts "_thumbnails" before the first dot of the path, e.g. "pic/123.jpg" becomes
	 * "pic/123_thumbnails.jpg". A path that already holds the marker comes back unchanged, and
	 * null gives null.
	 */
	String add_thumbnails(String bigPic)
	{
		String ret = null;
		if(bigPic == null)
		{
			ret = null;
		}else if(bigPic.contains("_thumbnails") ==false)//不包含
		{
			// The first dot is used, so a dot earlier in the path (in a folder name, say) gets the
			// marker instead of the extension.
			int index = bigPic.indexOf(".");
			String suffix = bigPic.substring(0, index);
			String end = bigPic.substring(index);
			String thumb = "_thumbnails";
			ret = suffix + thumb+ end;
			Mylog.Log_v("suffix=" + suffix);
			Mylog.Log_v("end=" + end);
			Mylog.Log_v("ret=" + ret);
		}else                      //包含
		{
			ret = bigPic;
		}
		return ret;
	}
	/**
	 * Fetches the thumbnail of each photo attachment, which has type 0, and hands the local paths
	 * to the grid.
	 */
	private class DownloadImg extends AsyncTask<Void, Integer, Boolean> implements DownloadAPKInterface
	{
		private MessageInfo _item;
		public DownloadImg(MessageInfo item)
		{
			super();
			_item = item;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			if(isCancelled())
			{
				return false;
			}
			Mylog.Log_v("doInBackground");
			// With no attachments it returns false at once, but onPostExecute ignores the result
			// and still installs an adapter, empty in that case.
			if(_item.attachment ==  null){
				return false;
			}
			if(_item.attachment.size() ==0)
			{
				return false;
			}
			SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
			// Attachment URLs are relative; the saved server host is put in front of each before
			// download.
			String host = para.getString(LoginActivity.PRE_NAME_PUBLISH_ADDR, "");
			for(int i = 0; i < _item.attachment.size(); i++)
			{
				// type 0: photo
				if(_item.attachment.get(i).type == 0)
				{
					String picurl = add_thumbnails(_item.attachment.get(i).url);
					Mylog.Log_v("pic url = " + picurl);
					String localPath = BaseUtil.getFileName(picurl);
					String dir = BaseUtil.getPhotoDir(context);
					// A thumbnail already on disk is reused by its existing path, so it is not
					// fetched again.
					if (BaseUtil.checkPhotoExist(context, picurl) != null)
					{
						smallPicList.add(BaseUtil.checkPhotoExist(context, picurl));
					}else{
						boolean result = new HttpTool().doGetFile(host + picurl, dir + localPath, this);
						
						// A failed download is dropped from bigPicList too, so grid positions
						// still match it.
						if (result)
						{
							smallPicList.add(dir + localPath);
						}else
						{
							bigPicList.remove(_item.attachment.get(i).url);
						}
					}
				}
			}
			return true;
		}
	
		@Override
		protected void onCancelled() 
		{
			
		}

		@Override
		protected void onProgressUpdate(Integer... values) 
		{			
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// Runs on the UI thread after the loop ends; the new adapter copies smallPicList as it
			// stands then.
			GridAdapter adapter = new GridAdapter(context, smallPicList);
	        grid.setAdapter(adapter);
	        adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		@Override
		public void haveDownSize(int localSize)
		{
			Mylog.Log_v("download "  +localSize);
			// Multiplies the reported size by 4 before publishing; onProgressUpdate does nothing
			// with it.
			int process = localSize *4;
			publishProgress(process);
		}
	}
	
	/**
	 * Deletes the message with the given id on a worker thread, then closes the menu and reports
	 * back through the Handler.
	 */
	void deleteId(final int id)
	{
		final Handler  myHandler = new Handler() 
    	{
    		@Override
            public void handleMessage(Message msg)
    		{
    			//取消菜单
    			if(dialog != null)
    			{
    				dialog.dismiss();
    			}
    			// Status 0 means success: the screen finishes with RESULT_OK so the calling screen
    			// can react.
    			if(msg.what == 0)
    			{
    				Toast.makeText(context, context.getString(R.string.delete_success), Toast.LENGTH_LONG).show();
    				Intent intent = new Intent();
    				intent.putExtra("delete_id", id);
    				setResult(RESULT_OK, intent);
    				finish();
    			}else
    			{
    				// Any other code, including -20 for a reply without status or not in JSON, is
    				// passed to DialogManager to show an error.
    				DialogManager.showError(context, msg.what, true);
    			}
    		}
    	};
    	
    	new Thread(new Runnable(){
		@Override
		public void run() 
		{
			SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
			String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
    		// The reply is read off the UI thread; only the resulting code crosses to the Handler.
    		String response = new HttpTool().deleteMessage(token, id);
       		try{
    			JSONObject obj = new JSONObject(response);
        		if(obj.has("status"))
        		{
        			// Maps the server's status string to the integer codes the Handler switches
        			// on.
        			myHandler.sendEmptyMessage(ErrorCode.errorCode(obj.getString("status")));
        		}else
        		{
        			myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
        		}
        	}catch(JSONException e)
        	{
        		e.printStackTrace();
        		myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
        	}
		}}).start();
	}
		
	/**
	 * When the comment screen returns OK, the comment count is read from
	 * HistoryHomeworkActivity.staticItem, which is expected to hold the updated count.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		switch (requestCode) {
		case SEND_COMMENT_CODE:
		    if(resultCode == RESULT_OK)
		    {
		    	if(HistoryHomeworkActivity.staticItem != null)
		    	{
		    		commented.setText(getString(R.string.commented) + "(" + HistoryHomeworkActivity.staticItem.commentCount + ")");
		    	}
		    }
			break;
		default:
			break;
		}
	}
	
	/**
	 * Downloads one voice attachment whose relative URL is params[0] and returns its local path,
	 * or null when the download fails.
	 */
	private class DownloadVoice extends AsyncTask<String, Integer, String> implements DownloadAPKInterface
	{
		
		@Override
		protected String doInBackground(String... params) 
		{
			if(isCancelled())
			{
				return null;
			}
			//音频
				String voiceUrl = params[0];
				SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
				String host = para.getString(LoginActivity.PRE_NAME_PUBLISH_ADDR, "");
				String localPath = BaseUtil.getFileName(voiceUrl);
				// Voice files are saved in the same directory as photos and found by the same
				// existence check.
				String dir = BaseUtil.getPhotoDir(context);
				String localVoicePath = dir + localPath;
				if (BaseUtil.checkPhotoExist(context, voiceUrl) != null)
				{
					Mylog.Log_v(BaseUtil.checkPhotoExist(context, voiceUrl)+" has exist");
					localVoicePath = BaseUtil.checkPhotoExist(context, voiceUrl);
				}else
				{
					Mylog.Log_v("download " + host + voiceUrl + "to localVoicePath");
					boolean result = new HttpTool().doGetFile(host + voiceUrl, localVoicePath, this);
					if(!result)
					{
						localVoicePath = null;
					}
				}
			return localVoicePath;
		}
	
		@Override
		protected void onCancelled() 
		{
			
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{			
			
		}

		@Override
		protected void onPostExecute(final String result)
		{
			final String path = result;
			// The voice row is shown only when a file is available; with several voice
			// attachments, each finished task sets its own file on the same row, so the last to
			// finish wins.
			if(path!=null)
			{
				recordLayout.setVisibility(View.VISIBLE);
				recordLayout.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) 
					{
						Intent intent = new Intent(context, PlayActivity.class);
						intent.putExtra("record_file", path);
						startActivity(intent);
					}});
			}
			super.onPostExecute(result);
		}

		@Override
		public void haveDownSize(int localSize) 
		{
			Mylog.Log_v("download "  +localSize);
		}
	}
	
	/**
	 * Asks the server for the message and fills the screen with it; maxId is the message id from
	 * the intent.
	 */
	@SuppressLint("HandlerLeak")
	private void loadMessageDetail(final String token, final String user_id, final int messageType, final int maxId)
    {
		final Handler  myHandler = new Handler() 
    	{
    		@Override
            public void handleMessage(Message msg)
    		{
    			if(msg.what == 0)
    			{
    				List<MessageInfo> list = HttpParserUtil.parserHistoryMessage(response, user_id, messageType);
    				// Exactly one parsed message is required; an empty list, several messages or a
    				// null result all show the not-found message.
    				if(list != null && list.size() == 1)
    				{
    					//显示加载成功，拉取数据
    					tipLayout.setVisibility(View.GONE);
    					main_lay.setVisibility(View.VISIBLE);
           			
    					final MessageInfo item = list.get(0); //获取一条
    	    			//删除当前项
    	    			  deleteLis = new OnClickListener(){
    	    				@Override
							public void onClick(View v)
    	    				{
    	    					//删除本条信息
    	    					Dialog dialog = new CustomDialog.Builder(context).setTitle("提示").
    	    					setMessage(R.string.sure_to_delete_home).setPositiveButton(context.getString(R.string.yes), 
    	    							new DialogInterface.OnClickListener(){
    	    				 	    		public void onClick(DialogInterface dialog, int which){
    	    				 	   				dialog.dismiss();
    	    				 	    			// Deletion uses the id from the parsed item, not the
    	    				 	    			// id from the intent.
    	    				 	    			deleteId(item.messageId);
    	    				 	    	}
    	    				 	    }).setNegativeButton(context.getString(R.string.no),new DialogInterface.OnClickListener(){
    	    				 	    	public void onClick(DialogInterface dialog, int which)
    	    				 	    	{
    	    				 	    		 dialog.dismiss();
    	    				 	    		 
    	    				 	    	}
    	    				 			}).create();
    	    					dialog.show();
    	    				}};
    	    			
    	    			if(item != null && item.attachment != null)
    	    			{
	    	    			for(int i = 0; i < item.attachment.size(); i++)
	    	    			{
	    	    				
	    	    				Mylog.Log_v("type =" + item.attachment.get(i).type + "url = " + item.attachment.get(i).url);
	    	    				// Type 0 is a picture and type 2 a voice clip; other types are
	    	    				// ignored.
	    	    				if(item.attachment.get(i).type == 0) //图片类型
	    	    				{
	    	    					bigPicList.add(item.attachment.get(i).url);
	    	    				}else if(item.attachment.get(i).type == 2) //语音类型 下载
	    	    				{
	    	    						// One DownloadVoice task is started for each voice
	    	    						// attachment.
	    	    						new DownloadVoice().execute(item.attachment.get(i).url);
	    	    				}
	    	    			}
    	    			}
    	    			grid.setOnItemClickListener(new OnItemClickListener(){

    						@Override
    						public void onItemClick(AdapterView<?> arg0, View arg1,
    								int arg2, long arg3) 
    						{
    				        
    								GridItem item = (GridItem)arg1;
    								String listString = transLateListToString();
    								Mylog.Log_v("big string=" + listString);
    								Intent intent = new Intent(context, ImageSwitchActivity.class);
    								// The grid position is sent as the starting index into the
    								// space-joined list of full-size URLs.
    								intent.putExtra("select_index", arg2);
    								intent.putExtra(LoginActivity.PRE_NAME_BIG_PIC_LIST,listString );
    								startActivity(intent);
   				        		
    						
    						}});
    	    			// With no picture attachments the grid is hidden; DownloadImg still runs
    	    			// and sets an empty adapter.
    	    			if(bigPicList.size() ==0)
    	    			{
    	    				grid.setVisibility(View.GONE);
    	    			}
    	    			
    	    			// Cancels a task left from an earlier load before replacing it, so the
    	    			// field only ever holds the newest task.
    	    			if(downloadTask != null)
    	    			{
    	    				downloadTask.cancel(true);
    	    				downloadTask = null;
    	    			}
    	    			
    	    			downloadTask = new DownloadImg(item);
    	    			downloadTask.execute();
    	    			if(item != null)
    	    			{
    	    				 content_tv.setText( getString(R.string.content) +  item.messageContent);//内容
    	    				 time_tv.setText(item.publishTime);
    	    			    Mylog.Log_v("type =" + item.messageType + "messageId = " + item.messageId);
    	    			    //家庭作业
    	    			    if(item.messageType == 2)
    	    			    {
    	    			    	// Type 2 is homework: the commit time and its row are shown. Type
    	    			    	// 3 is a student comment: the student's name is shown.
    	    			    	date.setText(item.commitTime);
    	    			    	commit_lay.setVisibility(View.VISIBLE);
    	    			    	
    	    			    }else if(item.messageType == 3)//学生点评
    	    			    {
    	    			    	//显示学生
    	    			    	student_tv.setText(item.studentName);	
    	    			    	studentLayout.setVisibility(View.VISIBLE);
    	    			    	
    	    			    }
    	    			    //消息类型
    	    			    tag.setText(message_array_string[item.messageType]);
    		    			//接受到
    		    			received.setText(getString(R.string.recevied) + "(" + item.praiseCount + ")");
    		    			commented.setText(getString(R.string.commented) + "(" + item.commentCount + ")");
    	    		
    	    			}
    	    			
    	    			received_lay.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v)
							{
								Intent intent = new Intent(context, ReceivedPersonActivity.class);
								intent.putExtra("id", item.messageId);
								startActivity(intent);
							}});
    	    			// Started for a result so onActivityResult can refresh the comment count
    	    			// when that screen returns.
    	    			comment_lay.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) 
							{
								Intent intent = new Intent(context, CommentAdapterActivity.class);
								intent.putExtra("id", item.messageId);
			    				startActivityForResult(intent, SEND_COMMENT_CODE);
							}});	
    				}else
    				{
    					tipLayout.setVisibility(View.VISIBLE);
    					main_lay.setVisibility(View.GONE);
    					bottom_lay.setVisibility(View.GONE);
    					//没找到原消息
    					tip_tv.setText(getString(R.string.no_detail));
    				}
    			}else
    			{
    				DialogManager.showError(context, msg.what);
    			}
    		}
    	};
    	
    	new Thread(new Runnable(){
		@Override
		public void run() 
		{
			// Passes the message id plus one, with a count of 1; e.g. messageId 57 is sent as 58.
			response = new HttpTool().getHistoryMessage(token, messageType, maxId + 1, 1);
       		try{
    			JSONObject obj = new JSONObject(response);
        		// A reply without a status field is reported as -20, like one that is not JSON.
        		if(obj.has("status"))
        		{
        			myHandler.sendEmptyMessage(ErrorCode.errorCode(obj.getString("status")));
        		}else
        		{
        			myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
        		}
        	}catch(JSONException e)
        	{
        		e.printStackTrace();
        		// A reply that is not JSON is reported as -20, which leads to DialogManager's
        		// error display.
        		myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
        	}
		}}).start();


    }
}
