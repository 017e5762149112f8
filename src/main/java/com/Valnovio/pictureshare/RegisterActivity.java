/*
 * Collects an e-mail account and a password typed twice, validates them, and registers the account
 * with the server. The submit button stays disabled until the agreement checkbox is ticked, and
 * again while a request is in flight. register runs HttpTool.register on a worker thread, stores
 * the raw reply in response, and posts the status code it parses to a Handler on the UI thread. On
 * code 0 the handler saves the reply's token into the login preferences and opens
 * PersonInfoActivity, flagged as a fresh registration. Any other code shows an error dialog.
 */
package com.Valnovio.pictureshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity
{
    EditText register_account = null;
    EditText password_et = null;
    EditText repeate_password_et = null;
    Button commit_bt= null;
	CheckBox read_cb = null;
	private Context context = this;
	ToastDialog loginToast = null;
	/**
	 * Raw server reply. The worker thread writes it in register and the handler reads it on
	 * success; the message is sent only after the assignment.
	 */
	String response = "";
	TextView link_tv = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_register);
		loginToast = new ToastDialog(this, -1, R.string.registering, true);
		link_tv = (TextView)findViewById(R.id.link);
		link_tv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, ProtocalActivity.class);
				startActivity(intent);
			}
		});
		ImageButton  back = (ImageButton)findViewById(R.id.register_back_button);
		back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		read_cb = (CheckBox)findViewById(R.id.read_protocal);
		// The listener uses commit_bt, which is assigned below. This works because the box can
		// only change after onCreate returns.
		read_cb.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
				if(isChecked)
				{
					commit_bt.setEnabled(true);
				}
				else
				{
					commit_bt.setEnabled(false);
				}
			}
		});
		commit_bt = (Button)findViewById(R.id.register_id);
		// Starts disabled, so the checkbox must be ticked before anything can be submitted.
		commit_bt.setEnabled(false);
		commit_bt.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The three EditText fields are looked up at the end of onCreate, so they are set
				// before any click can arrive.
				String account = register_account.getText().toString();
				String password = password_et.getText().toString();
				String repeate_password = repeate_password_et.getText().toString();
				// Checks run in order and only the first failure is reported. The account must be
				// a word, an @, a domain part and at least one dot-suffix, so a value with no dot
				// after the @ is rejected.
				if(account == null || "".equals(account))
				{
					DialogManager.showOneButtonDialog(context, "", context.getString(R.string.account_error_null), context.getString(R.string.sure_text));
				}
				else if(!account.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"))
				{
					DialogManager.showOneButtonDialog(context, "", context.getString(R.string.account_error_not_right), context.getString(R.string.sure_text));
				}
				else if(account == null || "".equals(account))
				{
					DialogManager.showOneButtonDialog(context, "", context.getString(R.string.account_error_null), context.getString(R.string.sure_text));
				}
				else if(password == null || "".endsWith(password))
				{
					// The test above, "".endsWith(password), is true only for an empty password.
					DialogManager.showOneButtonDialog(context, "", context.getString(R.string.password_null), context.getString(R.string.sure_text));
				}
				else if(password.length() < 6 || password.length() > 16)
				{
					// Reached for lengths under 6 or over 16. Both bounds are inclusive, so 6 and
					// 16 pass while 5 and 17 fail.
					DialogManager.showOneButtonDialog(context, "", context.getString(R.string.password_length_error), context.getString(R.string.sure_text));
				}
				else if(!password.equals(repeate_password))
				{
					DialogManager.showOneButtonDialog(context, "", context.getString(R.string.repeate_password_error), context.getString(R.string.sure_text));
				}
				else
				{
					// Reached only when every check has passed.
					register(account,password);
				}
				
			}
		});
		
		this.register_account = (EditText)findViewById(R.id.register_account);
		this.password_et = (EditText)findViewById(R.id.register_password1);
		this.repeate_password_et = (EditText)findViewById(R.id.register_password2);
	}
	/**
	 * The Handler is created on the UI thread, so it delivers to the main looper and handleMessage
	 * may touch views. The button is disabled and the progress toast shown before the thread
	 * starts, which blocks a second submit until a reply is handled.
	 */
	@SuppressLint("HandlerLeak")
	private void register(final String account, final String password)
	{
		final Handler myHandler = new Handler()
		{
			@SuppressLint("HandlerLeak")
			@Override
            public void handleMessage(Message msg)
			{
				loginToast.dismiss();
				switch(msg.what)
	   			{
	   			case 0:
	   				// Only the success case reads response, taking the token from the same reply
	   				// that carried the status.
	   				String token = HttpParserUtil.getToken(response);		//获取token
       				SharedPreferences para = getSharedPreferences(
    						LoginActivity.PRE_NAME,Activity.MODE_PRIVATE);
    				Editor editor = para.edit();
    				editor.putString(LoginActivity.PRE_NAME_TOKEN,token);
    				// commit writes synchronously, so the token is stored before the next activity
    				// starts.
    				editor.commit();
    				Intent intent = new Intent(context,PersonInfoActivity.class);
					//传入register变量
    				intent.putExtra("add_info", false);
    				intent.putExtra("register", true);
    				startActivity(intent);
    				// finish removes this screen from the back stack, so pressing back on the next
    				// screen does not return here.
    				finish();
	   				break;
	   			default:
					// msg.what is an ErrorCode value. It includes OTHER_ERROR_CODE for a reply
					// that has no status field or is not JSON.
					DialogManager.showError(context, msg.what);
	   				break;
	   			}
				// Runs for both outcomes, so submission is enabled again after an error.
				commit_bt.setEnabled(true);
			}
		};
		commit_bt.setEnabled(false);
		loginToast.show();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				HttpTool httpTool = new HttpTool();
				response = httpTool.register(account, password);
				try
	        	{
					JSONObject jobject = new JSONObject(response);
					// A JSON reply without a status field is treated as a generic error.
					if(jobject.has("status"))
					{
						myHandler.sendEmptyMessage(ErrorCode.errorCode(jobject.getString("status")));
					}
					else
					{
						myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
					}
				} 
	        	catch (JSONException e)
	        	{
					//不是JSON串
					e.printStackTrace();
					myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
				}
			}
		}).start();
	}
}
