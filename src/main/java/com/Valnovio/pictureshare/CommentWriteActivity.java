/*
 * Editor for posting a comment on a message, or a reply when the caller passes a commentId and a
 * quoted "comment" text. Input is capped at 200 characters, and a label shows the live length.
 * Publishing disables the button, shows a progress ToastDialog and sends the comment on a worker
 * thread. The result returns through a Handler on the UI thread: success sets RESULT_OK and
 * finishes so the caller reloads, and any other code shows an error and re-enables publishing.
 */
package com.Valnovio.pictureshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentWriteActivity extends Activity{

	private TextView class_tx=null;
	private TextView number_tx=null;
	
	ToastDialog toast=null;
	private Context context=this;
	
	private ImageButton back_bt=null;
	private Button publish_bt=null;
	EditText publish_content_et=null;
	
	/**
	 * Stays -1 when no commentId extra is given, which is the case for a new top-level comment
	 * opened from comment_lay.
	 */
	private int commentId=-1;
	private int messageId=-1;
	
	String token="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_comment_write);
		
		if(getIntent().hasExtra("messageId")){
			messageId=getIntent().getIntExtra("messageId", -1);
			Mylog.Log_v("messageId = "+messageId);
		}
		if(getIntent().hasExtra("commentId")){
			commentId=getIntent().getIntExtra("commentId", -1);
		}
		
		toast=new ToastDialog(this, -1, R.string.committing, true);
		
		class_tx=(TextView) findViewById(R.id.garden_class);
		number_tx=(TextView) findViewById(R.id.number_tip);
		
		SharedPreferences para=getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
		String garden=para.getString(LoginActivity.PRE_NAME_CLASS_NAME, "");
		token=para.getString(LoginActivity.PRE_NAME_TOKEN, "");
		class_tx.setText(getString(R.string.come_from)+garden);
		
		publish_content_et=(EditText) findViewById(R.id.content);
		publish_content_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
		publish_content_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int len=s.toString().length();
				// Shows the count followed by the format string, so 12 typed characters give "12"
				// plus number_text_format.
				number_tx.setText(len+context.getString(R.string.number_text_format));
			}
		});
		
		back_bt=(ImageButton) findViewById(R.id.back_button);
		back_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		publish_bt=(Button) findViewById(R.id.publish_button);
		publish_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String content=publish_content_et.getText().toString();
				comment(token, messageId, commentId, content);
			}
		});
		
		publish_content_et.requestFocus();
		
		if(getIntent().hasExtra("comment")){
			String str=getIntent().getStringExtra("comment");
			publish_content_et.setText(str);
			// Puts the cursor before the quoted prefix so that typing starts in front of it.
			publish_content_et.setSelection(0);
		}
		
	}

	@SuppressLint("HandlerLeak")
	private void comment(final String token,final int messageId,final int commentId,final String content) {
		// Created on the UI thread inside comment(), so handleMessage runs there and may touch
		// views; msg.what carries 0 for success or an error code.
		final Handler myHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				toast.dismiss();
				if(msg.what==0){
					Toast.makeText(context, context.getString(R.string.commit_success), Toast.LENGTH_LONG).show();
					setResult(RESULT_OK);
					finish();
				}else{
					DialogManager.showError(context, msg.what);
				}
				publish_bt.setEnabled(true);
			}
		};
		
		// Stays disabled until the handler answers, which blocks a second submission while one is
		// pending.
		publish_bt.setEnabled(false);
		toast.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpTool http=new HttpTool();
				String response=http.comment(token, messageId, commentId, content);
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					if(obj.has("status")){
						String status=obj.getString("status");
						// ErrorCode.errorCode maps the status string to an int, and the handler
						// treats 0 as success.
						myHandler.sendEmptyMessage(ErrorCode.errorCode(status));
					}else{
						// A response without a status field and one that fails to parse both
						// report -20.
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
