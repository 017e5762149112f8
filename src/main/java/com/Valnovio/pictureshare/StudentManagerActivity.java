/*
 * Lists the current class's students together with the class verification code, a count of bound
 * students, and buttons to add or edit students. PullToRefreshDataTask fetches the list with the
 * stored token and downloads student photos on a background thread. On the UI thread it then hands
 * the list to StudentAdapter and rebuilds the header from the adapter's contents. Adding a student
 * reloads the list, while returning from an edit only collapses the expanded row.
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
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Valnovio.pictureshare.adapter.StudentAdapter;

import java.util.List;

public class StudentManagerActivity extends Activity implements onEditClick,StudentInterface{
	private ListView list_lv = null;
	private TextView tip_tv = null;
	private LinearLayout tipLayout = null;
	StudentAdapter adapter = null;
	Context context = this;
	ImageButton add_button = null;
	ImageButton back_button = null;
	private final int ADD_STUDENT_RESULT_CODE = 20001;
	private final int EDIT_STUDENT_RESULT_CODE = 20002;
	TextView current_class = null;
	TextView vertify_tv = null;
	TextView bind_count = null;
	TextView instructiong = null;
	/**
	 * Read once in onCreate, where true hides the goto_next row.
	 */
	boolean selectStudent = false;
	LinearLayout total_lay = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		setContentView(R.layout.activity_student_manager);
		total_lay = (LinearLayout)findViewById(R.id.goto_next);
		if(selectStudent){
			total_lay.setVisibility(View.GONE);
		}
		SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
		para.getString(LoginActivity.PRE_NAME_CLASS_NAME, "");
		String vertify_code = para.getString(LoginActivity.PRE_NAME_VERTIFY_CODE, "");
		vertify_tv = (TextView)findViewById(R.id.vertify_code);
		vertify_tv.setText(getString(R.string.class_code_suf) + vertify_code);
		current_class = (TextView)findViewById(R.id.class_tip);
		bind_count = (TextView)findViewById(R.id.bind_student);
		instructiong = (TextView)findViewById(R.id.instruct);
		instructiong.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,BarCodeActivity.class);
				startActivity(intent);
			}
		});
		list_lv = (ListView)findViewById(R.id.list_id);
		tip_tv = (TextView)findViewById(R.id.tip);
		tipLayout = (LinearLayout)findViewById(R.id.tip_layout);
		// Until the task finishes, the tip row shows the loading text and the list stays hidden.
		tipLayout.setVisibility(View.VISIBLE);
		tip_tv.setText(getString(R.string.loading));
		list_lv.setVisibility(View.GONE);
		add_button = (ImageButton)findViewById(R.id.add_student);
		add_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,AddStudentActivity.class);
				startActivityForResult(intent, ADD_STUDENT_RESULT_CODE);
			}
		});
		back_button  = (ImageButton)findViewById(R.id.student_manager_back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StudentManagerActivity.this.finish();
			}
		});
		// This activity is passed twice, as the onEditClick callback and as the StudentInterface
		// callback. The list stays null until the task sets it.
		adapter = new StudentAdapter(context, null, this, this,true);
		list_lv.setAdapter(adapter);
		new PullToRefreshDataTask().execute();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
			case ADD_STUDENT_RESULT_CODE:
				// Only a successful add triggers a fresh fetch from the server.
				new PullToRefreshDataTask().execute();
				break;
			case EDIT_STUDENT_RESULT_CODE:
				if(adapter != null){
					// Setting expendIndex to -1 collapses the expanded row without fetching again.
					adapter.expendIndex = -1;
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	@Override
	public void editClick() {
		Intent intent = new Intent(context,AddStudentActivity.class);
		// Opens the same screen used for adding, with "addStudent" set to false.
		intent.putExtra("addStudent", false);
		startActivityForResult(intent, EDIT_STUDENT_RESULT_CODE);
	}

	

	
	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Boolean> {  
		/** Handed to the adapter in onPostExecute, on the UI thread. */
		private List<StudentItem> stuList;
		  
		@Override   
		protected Boolean doInBackground(Void... params) {
			if (isCancelled())	return false;  
			SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
			String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
			String response = new HttpTool().getStudentList(token);
			stuList = HttpParserUtil.parserStudentList(response);
			// Photo downloads run here on the background thread, before the list reaches the
			// adapter.
			new HttpTool().downloadStudenPhoto(stuList,context);
			
			// The adapter's list is set in onPostExecute, on the UI thread.
			return stuList != null && stuList.size() > 0;    
		}
		
		@Override     
		protected void onPostExecute(Boolean result) {
			// On false (a null or empty fetch) the adapter keeps its earlier list; if that list
			// still has rows they are shown, otherwise the tip row shows the no-student text.
			if(result){
				adapter.setList(stuList);
				adapter.notifyDataSetChanged();
				if(adapter.getCount() > 0){
					tipLayout.setVisibility(View.GONE);
					list_lv.setVisibility(View.VISIBLE);
				}else{
					tip_tv.setText(getString(R.string.no_student));
				}
			}else{
				if(adapter.getCount() > 0){
					tipLayout.setVisibility(View.GONE);
					list_lv.setVisibility(View.VISIBLE);
				}else{
					tip_tv.setText(getString(R.string.no_student));
				}
				
			}
			SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
			String class_name = para.getString(LoginActivity.PRE_NAME_CLASS_NAME, "");
			// Both header counts come from the adapter: class "A" with 3 rows, one of them with
			// isBind 1, shows "A:3" and the bind text followed by 1.
			current_class.setText(class_name + ":" + getStudent());
			bind_count.setText(getString(R.string.bind_count) + getBindStudent());
			super.onPostExecute(result); 
		}     
	        
		@Override     
		protected void onCancelled() {     
			super.onCancelled(); 
		}
	}
	/**
	 * Returns 0 while there is no adapter, otherwise its row count.
	 */
	private int getStudent(){
		int studentCount  = 0;
		if(adapter != null){
			studentCount = adapter.getCount();
		}
		return studentCount;
	}
	/**
	 * Counts entries whose isBind is exactly 1; any other value counts as not bound, and a null
	 * list gives 0.
	 */
	private int getBindStudent(){
		int bind_count = 0;
		if(adapter != null && adapter.getList() != null){
			List<StudentItem> list = adapter.getList();
			for(int i = 0;i < list.size();i++){
				StudentItem item = list.get(i);
				if(item.isBind == 1){
					bind_count++;
				}
			}
		}
		return bind_count;
	}
	@Override
	public void onStudentDelete() {
		
		
	}
}
