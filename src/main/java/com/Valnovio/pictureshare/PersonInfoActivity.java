/*
 * Collects a user's real name, nickname, sex, school and class and sends them to the server,
 * either as a first-time entry or as an edit of values already saved in SharedPreferences.
 * onCreate wires the views and, in edit mode, fills them from the login preferences. School and
 * class are chosen in SearchSchoolActivity and SelectClassActivity, whose results onActivityResult
 * stores in local_gardenId and local_classId. The finish button checks the fields and calls
 * updateInfo, which runs the request on a worker thread and handles the reply through a Handler on
 * the main thread. On success the same preference keys are rewritten, so later screens read the
 * new values.
 */
package com.Valnovio.pictureshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends Activity
{
	/**
	 * Captured by the anonymous listeners below and used as the Context for dialogs and intents.
	 */
	private Context context = this ;
	private EditText realName_et = null ;
	private EditText nickName_et = null ;
	private TextView school_tv = null ;
	private TextView class_tv = null ;
	private Button enter_bt = null ;
	private ProgressBar wait_pb = null ;
	private CheckBox man_cb = null ;
	private CheckBox women_cb = null ;
	/**
	 * Session token, read from the login preferences in onCreate and sent with the update request.
	 */
	String token = "";
	/**
	 * Empty until a school is picked or loaded from preferences; while it is empty the class row
	 * refuses to open.
	 */
	String local_gardenId = "" ;//保存已经完成的园所Id
	/**
	 * Cleared whenever a new school id arrives, so the class must be picked again.
	 */
	String local_classId = "" ; //保存已经完成的班级Id
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int SEARCH_SCHOOL_RESPONSE_CODE = 60001 ;
	private final int SELECT_CLASS_RESPONSE_CODE = 60002 ;
	/**
	 * Raw server reply. The worker thread in updateInfo writes it, and its Handler reads it to
	 * pull out the bar code address and verification code.
	 */
	String response = "" ;
	/**
	 * True means "modify existing info" and false means "first-time entry"; it is cleared only
	 * when the intent carries the "add_info" extra.
	 */
	boolean modify_info = true ;
	double globleLongtitude = 0 ;//经度
	double globleLatitude = 0 ;	//纬度
	String globleProvince = "";//省
	String globleCity = "";	//市
	String globleAddr ="";	//地址	
	/**
	 * Progress dialog shown while the update request runs; the Handler dismisses it first thing.
	 */
	ToastDialog loginToast = null ;
	TextView title_tv = null ;
	ImageButton backButton = null ;
	TextView register_info = null ;
	/**
	 * Set only when the launching intent has a "register" extra, and only then is register_info
	 * shown.
	 */
	boolean showRegiter = false ;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		setContentView(R.layout.activity_person_info);
		register_info = (TextView)findViewById(R.id.register_info);
		title_tv = (TextView)findViewById(R.id.title);
		backButton = (ImageButton)findViewById(R.id.back_button);
		backButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				PersonInfoActivity.this.finish();
			}});
		loginToast = new ToastDialog(this, -1, R.string.committing, true);
		Intent intent = this.getIntent() ;
		if(null != intent && intent.hasExtra("register"))
		{
			showRegiter = true ;
			
		}
		if(showRegiter)
		{
			register_info.setVisibility(View.VISIBLE);
		}
		// Without "add_info" the screen is in edit mode: it shows the back button and the modify
		// title, and it loads the saved values further down.
		if(null != intent && intent.hasExtra("add_info"))//提交个人信息
		{
			modify_info = false ;
			
		}
		else//修改个人信息
		{
			backButton.setVisibility(View.VISIBLE);
			title_tv.setText(this.getString(R.string.modify_person_info_suf));
		}
		
		LinearLayout school_lay = (LinearLayout)findViewById(R.id.school_lay);
		school_lay.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context,SearchSchoolActivity.class);
				PersonInfoActivity.this.startActivityForResult(intent, SEARCH_SCHOOL_RESPONSE_CODE);
				
			}
			
		});
		LinearLayout class_lay = (LinearLayout)findViewById(R.id.class_lay);
		class_lay.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A dialog refuses to open the class picker until a school id is known.
				if("".equals(local_gardenId) )
				{
					DialogManager.showOneButtonDialog(context, "", context.getString(R.string.select_school_first), context.getString(R.string.sure_text));
				}
				else
				{
					Intent intent = new Intent(context,SelectClassActivity.class);
					PersonInfoActivity.this.startActivityForResult(intent, SELECT_CLASS_RESPONSE_CODE);
					
				}
				
			}});
		LinearLayout name_lay = (LinearLayout)findViewById(R.id.name_lay);
		name_lay.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				
			}});
		LinearLayout nick_lay = (LinearLayout)findViewById(R.id.nick_lay);
		nick_lay.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				
			}});
		LinearLayout sex_lay = (LinearLayout)findViewById(R.id.sex_lay);
		sex_lay.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
			}
			
		});
		
		school_tv = (TextView)findViewById(R.id.usr_school);
		class_tv = (TextView)findViewById(R.id.usr_class);
		wait_pb = (ProgressBar)findViewById(R.id.wait_bar);
		man_cb = (CheckBox)findViewById(R.id.sex_man);
		women_cb = (CheckBox)findViewById(R.id.sex_women);
		
		
		// The two boxes act as a radio pair: checking one unchecks the other, and unchecking one
		// checks the other, so one box stays checked. Each setChecked fires the partner's
		// listener, which then sets this box to the state it already has. CompoundButton does not
		// notify when the state is unchanged, so the back-and-forth stops after one step.
		man_cb.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					women_cb.setChecked(false);
					
				}
				else
				{
					women_cb.setChecked(true);
				}
				
			}
		});
		women_cb.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					man_cb.setChecked(false);
					
				}
				else
				{
					man_cb.setChecked(true);
				}
				
			}
		});
		
		LinearLayout whole = (LinearLayout)findViewById(R.id.info_whole_id);
		// Touching anywhere on the form hides the keyboard for both text fields. Returning false
		// leaves the touch unconsumed.
		whole.setOnTouchListener(new OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				InputMethodManager imm = (InputMethodManager)PersonInfoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);    
				imm.hideSoftInputFromWindow(realName_et.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(nickName_et.getWindowToken(), 0); 
				return false;
			}
		});
		
		realName_et = (EditText)findViewById(R.id.usr_name);
		// Both names are capped at 20 characters as they are typed.
		realName_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		nickName_et = (EditText)findViewById(R.id.usr_nick);
		nickName_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		
		SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
		token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
		// Only edit mode loads the saved school, class, ids, names and sex. A first-time entry
		// starts blank, so the finish check makes the user fill every field.
		if(modify_info)
		{
		String schoolName = para.getString(LoginActivity.PRE_NAME_GARDEN_NAME, "");
		local_gardenId = para.getString(LoginActivity.PRE_NAME_GARDEN_ID, "");
		String className = para.getString(LoginActivity.PRE_NAME_CLASS_NAME, "");
		local_classId = para.getString(LoginActivity.PRE_NAME_CLASS_ID, "");
		String realName = para.getString(LoginActivity.PRE_NAME_REALNAME, "");
		String nickName = para.getString(LoginActivity.PRE_NAME_NICKNAME, "");
		int sex = para.getInt(LoginActivity.PRE_NAME_USER_SEX, 0);
		school_tv.setText(schoolName);
		class_tv.setText(className);
		realName_et.setText(realName);
		nickName_et.setText(nickName);
		
		// Sex is stored as an int: 0 checks the man box and any other value checks the woman box.
		// The finish button writes back 0 or 1 in the same way.
		if(sex == 0)
		{
			man_cb.setChecked(true);
		}
		else
		{
			women_cb.setChecked(true);
		}
		}
		enter_bt = (Button)findViewById(R.id.finish_id);
		enter_bt.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String name = realName_et.getText().toString() ;
				String nickName = nickName_et.getText().toString() ;
				String school = school_tv.getText().toString() ;
				String class_name = class_tv.getText().toString() ;
				// The check uses the displayed texts, not the ids: a school or class counts as
				// chosen when its label is non-empty.
				if(null == name || "".equals(name) || null == nickName|| "".equals(nickName) || null == school|| "".equals(school)||
				null == class_name|| "".equals(class_name) )
				{
					DialogManager.showOneButtonDialog(context, "", context.getString(R.string.finish_all_info), context.getString(R.string.sure_text));
				}
				else if(!HttpTool.networkDetect(context))
				{
					DialogManager.showOneButtonDialog(context, "", context.getString(R.string.no_network), context.getString(R.string.sure_text));
				}
				else
				{
					// Sex code sent to the server: 0 when the man box is checked, otherwise 1.
					int i =0 ;
					if(man_cb.isChecked())
					{
						i = 0 ;
					}
					else
					{
						i =1 ;
					}
					//提交个人信息
					updateInfo(token,local_gardenId,local_classId,name,nickName,i);
				}
				
			}
			
		});
	
		
		
	}
	
	/**
	 * Sends the form to the server off the main thread and reacts to the outcome on it. The
	 * parameters are final so the Handler and Runnable can capture them. The Handler is created on
	 * the calling main thread, so handleMessage runs there and may touch views. msg.what is 0 for
	 * success; any other value is passed to DialogManager.showError.
	 */
	@SuppressLint("HandlerLeak")
	private void updateInfo(final String token,final String gardendId,final String classId,final String name,final String nickName,final int userSex)
	{
			final Handler myHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
				// The progress dialog is dismissed for every outcome and the button is re-enabled
				// at the end, so a failed submit can be retried.
				loginToast.dismiss();
				if(msg.what == 0)
		    	{
				Toast.makeText(context, context.getString(R.string.commit_success), Toast.LENGTH_LONG).show();
				// The ids saved are the ones passed in, while the names come from the current view
				// texts. barCode and verCode are parsed from the reply held in response.
				SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = para.edit();
				editor.putString(LoginActivity.PRE_NAME_REALNAME,realName_et.getText().toString());
				editor.putString(LoginActivity.PRE_NAME_NICKNAME, nickName_et.getText().toString());
				String className = class_tv.getText().toString();
				String gardenName = school_tv.getText().toString();
				String barCode = HttpParserUtil.getBarCodeAddr(response);
				String verCode = HttpParserUtil.getVerCode(response);
				editor.putString(LoginActivity.PRE_NAME_CLASS_ID, classId);
				editor.putString(LoginActivity.PRE_NAME_CLASS_NAME, className);
				editor.putString(LoginActivity.PRE_NAME_GARDEN_NAME, gardenName);
				editor.putString(LoginActivity.PRE_NAME_GARDEN_ID, gardendId);
				editor.putInt(LoginActivity.PRE_NAME_USER_SEX, userSex);
				editor.putString(LoginActivity.PRE_NAME_VERTIFY_CODE, verCode);
				editor.putString(LoginActivity.PRE_NAME_BAR_ADDR, barCode);
				// commit writes synchronously, so the values are stored before this screen closes
				// or MainActivity starts.
				editor.commit();
			
				
				// Modifying just closes the screen; a first-time entry goes on to MainActivity.
				if(modify_info)//修改个人信息直接finish即可
				{
					PersonInfoActivity.this.finish();
				}
				else//提交个人信息，直接进入主界面
				{
					Intent intent = new Intent(context,MainActivity.class);
					PersonInfoActivity.this.startActivity(intent);
					PersonInfoActivity.this.finish();
				}
				Toast.makeText(context, context.getString(R.string.edit_success), Toast.LENGTH_LONG).show();
		    	}
					else
					{
						DialogManager.showError(context, msg.what);
					}
				enter_bt.setEnabled(true);
				
				
				}
			};
			//网络操作展示状态展示
			enter_bt.setEnabled(false);
			// The button is disabled and the progress dialog shown before the thread starts; the
			// Handler undoes both.
			loginToast.show();

			new Thread(new Runnable()
			{
				public void run()
				{
					HttpTool tool = new HttpTool();
					// finishInfomation blocks on the network, which is why it runs on this thread.
					// Its reply is parsed as JSON, and the "status" string is turned into a
					// message code by ErrorCode.errorCode.
					response = tool.finishInfomation(token, gardendId, classId, name, nickName, userSex);
					try
					{
						JSONObject obj = new JSONObject(response);
						// A reply with no "status" field is reported as -20, like one that is not
						// JSON.
						if(obj.has("status"))
						{
							myHandler.sendEmptyMessage(ErrorCode.errorCode(obj.getString("status")));
						}
						else
						{
							myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
						}
					}
					catch (JSONException e)
					{	
						e.printStackTrace();
						myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);

					}
					
				}
			}).start();
			
			
		}
	
	/**
	 * 处理选择园要和班级之后返回的结果数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
			// A cancelled picker is ignored, which leaves the current school and class untouched.
			if(Activity.RESULT_OK == resultCode)
				{
			switch(requestCode)
			{
				case SEARCH_SCHOOL_RESPONSE_CODE:
					if(data.hasExtra("garden_name"))
					{
						school_tv.setText(data.getStringExtra("garden_name"));
					}
					// A new school id is saved to preferences at once, together with its type
					// (default 0). The class id and label are cleared because they were chosen for
					// the previous school.
					if(data.hasExtra("garden_id"))
					{
						local_gardenId = data.getStringExtra("garden_id");
						int schoolType = data.getIntExtra("garden_type", 0);
						SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
						SharedPreferences.Editor editor = para.edit();
						editor.putString(LoginActivity.PRE_NAME_GARDEN_ID, local_gardenId);
						editor.putInt(LoginActivity.PRE_NAME_GARDEN_TYPE, schoolType);
						editor.commit();
						local_classId = "" ;
						class_tv.setText("");
					}
				
					break ;
				case SELECT_CLASS_RESPONSE_CODE:
					if(data.hasExtra("class_name"))
					{
						class_tv.setText(data.getStringExtra("class_name"));
					}
					
					if(data.hasExtra("class_id"))
					{
						// The class id is kept only in memory until a successful submit writes it
						// to preferences.
						local_classId = data.getStringExtra("class_id");
					}
					
					break ;
				default:
					break ;
			}
		}
	}
	

}
