/*
 * Lets the user choose one student from the class list and hands the choice back to the calling
 * screen. onCreate fills the header from the LoginActivity preferences, shows a loading tip with
 * the list hidden, wires the add, back and row-click handlers, and starts PullToRefreshDataTask.
 * The task fetches and parses the student list in the background with the stored token, downloads
 * photos, and puts the items into the shared adapter. onPostExecute then swaps the tip for the
 * list or shows the empty text. Picking a row returns its id and name with RESULT_OK and closes
 * the screen.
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

import com.Valnovio.pictureshare.adapter.StudentAdapter;

import java.util.List;

public class StudentSelectActivity extends Activity
{
	
	private ListView list_lv = null;
	private TextView tip_tv = null;
	private LinearLayout tipLayout = null;
	
	StudentAdapter adapter = null;
	
	Context context = this;
	ImageButton add_button = null;
	ImageButton back_button = null;
	
	/**
	 * Passed as the request code when AddStudentActivity is started for a result.
	 */
	private final int ADD_STUDENT_RESULT_CODE = 20001;
	private final int EDIT_STUDENT_RESULT_CODE = 20002;
	

	TextView current_class = null;
	TextView vertify_tv = null;
	TextView bind_count = null;
	TextView instructiong = null;
	boolean selectStudent = false;
	LinearLayout total_lay = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_student_select);
		
		total_lay = (LinearLayout) findViewById(R.id.goto_next);
		if(selectStudent)
		total_lay.setVisibility(View.GONE);
		
		// Missing keys fall back to an empty string, so the labels then show only their resource
		// prefix.
		SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, Context.MODE_PRIVATE);
		String class_name = para.getString(LoginActivity.PRE_NAME_CLASS_NAME, "");
		String vertify_code = para.getString(LoginActivity.PRE_NAME_VERTIFY_CODE, "");
		
		vertify_tv = (TextView) findViewById(R.id.vertify_code);
		vertify_tv.setText(getString(R.string.class_code_suf) + vertify_code);
		current_class = (TextView) findViewById(R.id.class_tip);
		current_class.setText(getString(R.string.current_class) + class_name);
		bind_count = (TextView) findViewById(R.id.bind_student);
		instructiong = (TextView) findViewById(R.id.instruct);
		instructiong.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		list_lv = (ListView) findViewById(R.id.list_id);
		tip_tv = (TextView) findViewById(R.id.tip);
		tipLayout = (LinearLayout) findViewById(R.id.tip_layout);
		// Start in the loading state: tip visible with the loading text, list hidden until the
		// task reports back.
		tipLayout.setVisibility(View.VISIBLE);
		tip_tv.setText(getString(R.string.loading));
		list_lv.setVisibility(View.GONE);
		
		add_button = (ImageButton) findViewById(R.id.add_student);
		add_button.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(context, AddStudentActivity.class);
				startActivityForResult(intent, ADD_STUDENT_RESULT_CODE);
			}
			
		});
		
		back_button = (ImageButton) findViewById(R.id.student_manager_back_button);
		back_button.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		
		// Created with no data; the background task fills it through setList before the list is
		// shown.
		adapter = new StudentAdapter(context,null,null,null,false);
		list_lv.setAdapter(adapter);
		list_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// Rows are StudentItem objects; their studentId and studentName go back under the
				// keys "id" and "name".
				StudentItem item = (StudentItem) adapter.getItem(index);
				Intent data = new Intent();
				data.putExtra("id", item.studentId);
				data.putExtra("name", item.studentName);
				StudentSelectActivity.this.setResult(RESULT_OK, data);
				finish();
			}
		});
		new PullToRefreshDataTask().execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == ADD_STUDENT_RESULT_CODE && resultCode == RESULT_OK)
		{
			new PullToRefreshDataTask().execute();
		}
	}
	
	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(Void... params)
		{
			// Stops before any network work if the task was already cancelled.
			if (isCancelled())
			{
				return false;
			}
			SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, Context.MODE_PRIVATE);
			String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
			
			String response = new HttpTool().getStudentList(token);

			List<StudentItem> list = HttpParserUtil.parserStudentList(response);
			
			new HttpTool().downloadStudenPhoto(list, context);
			
			// Only a non-empty parsed list replaces the adapter data; a null or empty result
			// leaves the adapter as it was and reports false.
			if (list != null && list.size() > 0)
			{
				adapter.setList(list);
				return true;
			}
			else
			{
				return false;
			}
		}

		@Override
		protected void onCancelled()
		{
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// The result flag only decides whether the adapter is refreshed; in both branches a
			// non-empty adapter hides the tip and shows the list, and an empty one keeps the tip
			// with the no_student text.
			if (result)
			{
				adapter.notifyDataSetChanged();
				if (adapter.getCount() > 0)
				{
					tipLayout.setVisibility(View.GONE);
					list_lv.setVisibility(View.VISIBLE);
				}
				else
				{
					tip_tv.setText(getString(R.string.no_student));
				}
			}
			else
			{
				if (adapter.getCount() > 0)
				{
					tipLayout.setVisibility(View.GONE);
					list_lv.setVisibility(View.VISIBLE);
				}
				else
				{
					tip_tv.setText(getString(R.string.no_student));
				}
			}

			super.onPostExecute(result);
		}
	}
}
