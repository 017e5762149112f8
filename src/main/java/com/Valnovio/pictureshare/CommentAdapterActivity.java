/*
 * Shows the comments of one message, identified by the int extra "id", and lets the user write a
 * new comment or reply to one. onCreate shows a loading tip, attaches an empty CommentAdapter and
 * starts PullToRefreshDataTask. That task fetches the list with the stored login token, downloads
 * the commenters' photos and fills the adapter. Tapping a row or comment_lay opens
 * CommentWriteActivity for a result, and a RESULT_OK reply reloads the list and raises the comment
 * count on HistoryHomeworkActivity.staticItem. The back button returns RESULT_OK once a comment
 * has been counted that way.
 */
package com.Valnovio.pictureshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Valnovio.pictureshare.adapter.CommentAdapter;

import java.util.List;

public class CommentAdapterActivity extends Activity{

	private ListView list_lv=null;
	private TextView tip_tv=null;
	private LinearLayout tipLayout=null;
	
	
	private CommentAdapter adapter=null;
	private Context context=this;
	
	/**
	 * Set by the task when the server response parses to -3, and checked in onPostExecute to show
	 * error -3.
	 */
	boolean token_not_valide=false;
	
	/**
	 * Message id sent to the server and to CommentWriteActivity; it stays -1 when the intent has
	 * no "id" extra.
	 */
	private int id=-1;
	
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_comment_adapter);
		
		Intent intent=getIntent();
		if(getIntent().hasExtra("id")){
			id=intent.getIntExtra("id", -1);
		}
		
	
		list_lv=(ListView) findViewById(R.id.list_id);
		tip_tv=(TextView) findViewById(R.id.tip);
		tipLayout=(LinearLayout) findViewById(R.id.tip_layout);
		
		final ImageButton back_bt=(ImageButton) findViewById(R.id.back_button);
		back_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reports an added comment to the caller only after onActivityResult has
				// incremented staticItem's count.
				if(send_comment){
					setResult(RESULT_OK);
				}
				finish();
				
			}
		});
		
		
		list_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				CommentItem item=(CommentItem) list_lv.getItemAtPosition(position);
				int commentId=item.id;
				
				Intent intent=new Intent(context, CommentWriteActivity.class);
				intent.putExtra("messageId", id);
				intent.putExtra("commentId", commentId);
				// Prefills the editor with the quoted comment, so user Tom writing "hi" gives
				// "//Tom:hi"; commentId marks which comment is being answered.
				intent.putExtra("comment", "//"+item.commentUserName+":"+item.commentContent);
				startActivityForResult(intent, SEND_COMMENT_CODE);
				
			}
		});	
		
		
		comment_lay=(LinearLayout) findViewById(R.id.comment_lay);
		
		comment_lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(context, CommentWriteActivity.class);
				intent.putExtra("messageId", id);
				startActivityForResult(intent, SEND_COMMENT_CODE);
				
				
			}
		});
		
		
		tipLayout.setVisibility(View.VISIBLE);
		tip_tv.setText(getString(R.string.loading));
		list_lv.setVisibility(View.GONE);
		// The adapter starts with a null list, and the list view stays hidden until the task's
		// result shows it.
		adapter=new CommentAdapter(context, null);
		list_lv.setAdapter(adapter);
		new PullToRefreshDataTask().execute();
		
		
	}

	private LinearLayout comment_lay=null;
	
	private final int SEND_COMMENT_CODE=20001;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SEND_COMMENT_CODE:
			if(resultCode==RESULT_OK){
				// Reloads the list so the newly posted comment appears.
				new PullToRefreshDataTask().execute();
				if(HistoryHomeworkActivity.staticItem!=null){
					Mylog.Log_v("HistoryHomeworkActivity.staticItem != null");
					HistoryHomeworkActivity.staticItem.commentCount++;
					send_comment=true;
				}else{
					Mylog.Log_v("HistoryHomeworkActivity.staticItem == null");
				}
			}
			break;

		}
		
		
	}

	/**
	 * Set in onActivityResult and read by the back button.
	 */
	boolean send_comment=false;

	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Boolean>{
		/** Handed to the adapter in onPostExecute, on the UI thread. */
		private List<CommentItem> list;

		@Override
		protected Boolean doInBackground(Void... params) {
			if(this.isCancelled()){
				return false;
			}
			SharedPreferences para=getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
			String token=para.getString(LoginActivity.PRE_NAME_TOKEN, "");
			HttpTool httpTool=new HttpTool();
			String response=httpTool.checkCommentList(token, id);
			int resp=HttpParserUtil.parserNormolResponse(response);
			// A -3 result skips list parsing, so the adapter keeps whatever it held before.
			if(resp==ErrorCode.TOKEN_ERROR_CODE){
				token_not_valide=true;
			}else{
				list=HttpParserUtil.parserCommentList(response);
				HttpTool http=new HttpTool();
				http.downloadCommentPersonPhoto(list, context);
				// A null or empty list returns false and leaves the previous adapter contents in
				// place.
				if(list!=null && list.size()>0){
					return true;
				}else{
					return false;
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean b) {
			
			if(b){
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				if(adapter.getCount()>0){
					tipLayout.setVisibility(View.GONE);
					list_lv.setVisibility(View.VISIBLE);
				}else{
					tip_tv.setText(getString(R.string.no_comment));
				}
			}else{
				// On the failure path the list is still shown if earlier data is present;
				// otherwise the no-comment tip replaces the loading text.
				if(token_not_valide){
					token_not_valide=false;
					DialogManager.showError(context, ErrorCode.TOKEN_ERROR_CODE);
				}
				
				if(adapter.getCount()>0){
					tipLayout.setVisibility(View.GONE);
					list_lv.setVisibility(View.VISIBLE);
				}else{
					tip_tv.setText(getString(R.string.no_comment));
				}
			}
			
			super.onPostExecute(b);
		}

		@Override
		protected void onCancelled() {
			
			
		}
		
	}
	
}
