/*
 * Sends the user's free-text suggestion to the server. commitSuggestion checks connectivity and
 * non-empty input, reads the token from the stored login response, disables the commit button and
 * posts the text on a worker thread. The thread maps the JSON status to a code and sends it to a
 * Handler made on the UI thread, which reports the result and re-enables the button.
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
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionActivity extends Activity
{
	private EditText suggest_et = null;
	private Button commit_ib = null;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_suggestion);
		
		suggest_et = (EditText) findViewById(R.id.suggest_content_id);
		// Input is capped at 200 characters.
		suggest_et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
		commit_ib = (Button) findViewById(R.id.commit_id);
		commit_ib.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				commitSuggestion();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void commitSuggestion()
	{
		if(!HttpTool.networkDetect(this))
		{
			DialogManager.showOneButtonDialog(this, "", getString(R.string.no_network), getString(R.string.sure_text));
			return;
		}
		
		final String suggestion = suggest_et.getText().toString();
		if (suggestion == null || "".equals(suggestion))
		{
			DialogManager.showOneButtonDialog(this, "", getString(R.string.no_suggestion), getString(R.string.sure_text));
			return;
		}
		
		SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, Context.MODE_PRIVATE);
		String response = para.getString(LoginActivity.PRE_NAME_LOGIN_REPONSE, "");
		ResponseParser parser = new ResponseParser(response);
		final String token = parser.getToken();
		
		// Created here on the UI thread, so handleMessage runs there and may touch the views;
		// msg.what 0 means success, anything else goes to DialogManager.showError.
		final Handler myHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == 0)
				{
					suggest_et.setText("");
					Toast.makeText(context, context.getString(R.string.commit_success), Toast.LENGTH_LONG).show();
				}
				else
				{
					DialogManager.showError(context, msg.what);
				}
				commit_ib.setEnabled(true);
			}
		};
		

		// Stays disabled until the handler runs, so repeated taps cannot start parallel
		// submissions.
		commit_ib.setEnabled(false);
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String response = new HttpTool().commitSuggetion(token, suggestion);
		
				try
				{
					JSONObject obj = new JSONObject(response);
					String status = "";
					// A missing status key leaves an empty string, which still goes through
					// ErrorCode.errorCode.
					if (obj.has("status"))
					{
						status = obj.getString("status");
					}
					myHandler.sendEmptyMessage(ErrorCode.errorCode(status));
		
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
				}
			}
		});
		
		thread.start();
	}
}
