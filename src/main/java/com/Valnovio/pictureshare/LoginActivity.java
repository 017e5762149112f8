/*
 * Shows a sign-in screen that checks the typed account and password, sends them to the server on a
 * background thread, and stores the returned profile in the preferences file named by PRE_NAME
 * before opening the main screen or the profile screen. onCreate wires the widgets and restores
 * remembered credentials. It then either flags an automatic sign-in, which onAttachedToWindow
 * performs, or starts an update check. Both network calls run on new threads and pass their
 * results back through Handlers built on the UI thread, and only those Handlers touch the views.
 * Signed-in account names are kept as one space-separated preference string: getNameList loads it
 * into nameList, storyNameList writes it back, and the popup menu's select and delete callbacks
 * change the name field and that list.
 */
package com.Valnovio.pictureshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Valnovio.pictureshare.newpopupmenu.DeleteInterface;
import com.Valnovio.pictureshare.newpopupmenu.MenuItem;
import com.Valnovio.pictureshare.newpopupmenu.PopupMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements DeleteInterface,PopupMenu.OnItemSelectedListener {
	/**
	 * Name of the preferences file this screen reads and writes; the keys below name entries
	 * inside that file.
	 */
	public static String PRE_NAME = "com.neuapp.login_info";
	public static String PRE_NAME_REMEBER_PSW = "re_password";
	public static String PRE_NAME_AUTO_LOGIN = "auto_login";
	public static String PRE_NAME_PSW = "password";
	public static String PRE_NAME_ACCOUNT = "account";
	/*正确回应json串*/
	public static String PRE_NAME_LOGIN_REPONSE = "response";
	/*上传地址*/
	public static String PRE_NAME_PUBLISH_ADDR = "fileServerAddr";
	/*真实姓名*/
	public static String PRE_NAME_REALNAME = "realname";
	/*昵称*/
	public static String PRE_NAME_NICKNAME = "nickname";
	/*用户名*/
	public static String PRE_NAME_USERNAME = "username";
	public static String PRE_NAME_TOKEN="token";
	public static String PRE_NAME_EMAIL = "email";
	public static String PRE_NAME_PHONE = "phone";
	public static String PRE_NAME_GARDEN_ID = "garden_id";
	public static String PRE_NAME_GARDEN_TYPE = "garden_type";
	public static String PRE_NAME_GARDEN_NAME = "garden_name";
	public static String PRE_NAME_PUBLISH_PIC = "publish_pic";
	public static String PRE_NAME_CLASS_ID = "class_id";
	public static String PRE_NAME_CLASS_NAME = "class_name";
	public static String PRE_NAME_PIC_LIST = "pic_list";
	public static String PRE_NAME_BIG_PIC_LIST = "big_pic_list";
	public static String PRE_NAME_VERTIFY_CODE = "vertify_code";
	public static String PRE_NAME_USER_PORTRAIL = "user_protrail";
	public static String PRE_NAME_USER_SEX = "user_sex";
	public static String PRE_NAME_BAR_ADDR = "bar_addr";
	public static String PRE_NAME_LATEST_COMMENT_ID = "latest_comment_max_id";
	public static String PRE_NAME_LATEST_PRISE_ID = "latest_prise_max_id";
	public static String PRE_NAME_NEW_COMMENT_COUNT = "new_comment_count";
	public static String PRE_NAME_NEW_PRISE_COUNT = "new_prise_count";
	public static String PRE_NAME_NEW_SECTETARY_COUNT = "new_secretary_count";
	public static String PRE_NAME_LOGIN_NAME_LIST = "login_name_list";
	private CheckBox re_psw_cb = null;
	private CheckBox auto_login_cb = null;
	private EditText name_et = null;
	private EditText password_et = null;
	private Button login_bt = null;
	private Button drop_bt = null;
	private ProgressBar wait_pb = null;
	private TextView error_tip = null;
	/**
	 * Set in onDestroy; the update Handler checks it so a late server reply never builds or shows
	 * a dialog for a destroyed screen.
	 */
	private boolean finished = false;
	private ImageView account_error=null;
	private ImageView password_error=null;
	/**
	 * Holds the update prompt so onDestroy can dismiss it if it is still showing.
	 */
	Dialog dialog = null;
	private PopupWindow pop=null;
	ListView  lv_group; 
    /**
     * Message code the login thread sends; the login Handler only reads the result when msg.what
     * equals this value.
     */
    private final int LOGIN_FINISHED = 0;
    private final int SHOW_TOAST = 3;
    /**
     * Set in onCreate and read once the window is attached, where the automatic sign-in actually
     * runs.
     */
    private boolean autoLogin = false;
	/**
	 * Saved account names in first-use order; each index matches a popup menu item id, which
	 * onDeleteClicked relies on.
	 */
	public List<String> nameList = new ArrayList<String>();  
	public final Context context = this;
	/**
	 * Written by the login worker thread and read by the login Handler after the thread's message
	 * arrives.
	 */
	private UserInfo info = null;
	/**
	 * Progress dialog built once in onCreate and reused for every attempt; the Handler dismisses
	 * it on any message it receives.
	 */
	ToastDialog loginToast = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_login);
		loginToast = new ToastDialog(this, -1, R.string.logining,true);
		Bundle extras = this.getIntent().getExtras();
		boolean needUpdateDetect = true;
		// An extra "noUpdate" equal to "1" turns off both the update check and the automatic
		// sign-in below.
		if(extras!= null){
			String data = extras.getString("noUpdate");
			if("1".equals(data)) {
				//如果是应用中收到更新数据，直接弹框
				needUpdateDetect =false;
			} 
		}
		
		Mylog.Log_v("LoginActivity oncreate");
		TextView register = (TextView)findViewById(R.id.regiter_id);
		register.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RegisterActivity.class);
				startActivity(intent);
			}
			
		});
		name_et = (EditText)findViewById(R.id.account_id);
		wait_pb = (ProgressBar)findViewById(R.id.wait_bar);
		error_tip = (TextView)findViewById(R.id.tip);
		
		account_error=(ImageView)findViewById(R.id.account_warnning);
		password_error=(ImageView)findViewById(R.id.password_warnning);
		// Must run before the visibility check on drop_bt, because that check reads nameList.
		getNameList();
		drop_bt = (Button)findViewById(R.id.drop);
		if(nameList.size()>0) {
			drop_bt.setVisibility(View.VISIBLE);
		}
		drop_bt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(nameList.size()!=0){
					showView(name_et,nameList);
					}	
			}		
		});
		LinearLayout whole = (LinearLayout)findViewById(R.id.login_whole_id);
	    //当界面用于点击时，关掉输入框
		whole.setOnTouchListener(new View.OnTouchListener() {
			@Override
		    public boolean onTouch(View v, MotionEvent event) {
				    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				    imm.hideSoftInputFromWindow(name_et.getWindowToken(), 0);
					return false;
		        }
		});
		name_et.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
			}		
		});
		
		//将用户名长度限制为20
		name_et.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
		password_et = (EditText)findViewById(R.id.password_id);
		//将密码长度限制为20
		password_et.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
		re_psw_cb = (CheckBox)findViewById(R.id.re_psw_id);
		auto_login_cb = (CheckBox)findViewById(R.id.auto_login_id);
		login_bt = (Button)findViewById(R.id.login_id);
		// Saves both checkbox states and the typed account and password before login validates
		// them, so an empty entry also replaces the stored values.
		login_bt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				error_tip.setVisibility(View.INVISIBLE);
				boolean psw_token = re_psw_cb.isChecked();
				boolean login_token = auto_login_cb.isChecked();
				String account = name_et.getText().toString();
				String password = password_et.getText().toString();
				SharedPreferences para = getSharedPreferences(PRE_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = para.edit();
				editor.putBoolean(PRE_NAME_REMEBER_PSW, psw_token);
				editor.putBoolean(PRE_NAME_AUTO_LOGIN, login_token);
				editor.putString(PRE_NAME_PSW, password);
				editor.putString(PRE_NAME_ACCOUNT, account);
				editor.commit();
				login(context,account, password);
			}
		});
		// Turning auto sign-in on also ticks remember-password, because onCreate only auto signs
		// in when both are saved; unticking auto sign-in leaves remember-password unchanged.
		auto_login_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					re_psw_cb.setChecked(true);
				}
			}		
		});
		SharedPreferences para = getSharedPreferences(PRE_NAME, MODE_PRIVATE);
		boolean rem_psw_token = para.getBoolean(PRE_NAME_REMEBER_PSW, false);
		re_psw_cb.setChecked(rem_psw_token);
		// Fields are refilled only when remember-password was saved; the cursor goes to the end of
		// the restored account text.
		if(rem_psw_token){
			String account = para.getString(PRE_NAME_ACCOUNT, "");
			String password = para.getString(PRE_NAME_PSW, "");
			name_et.setText(account);
			password_et.setText(password);
			name_et.setSelection(account.length());
		}
		boolean auto_login_token = para.getBoolean(PRE_NAME_AUTO_LOGIN, false);
		auto_login_cb.setChecked(auto_login_token);
		// Example: auto on and remember off gives no automatic sign-in, and the update check below
		// is skipped too, because it requires the saved auto flag to be off.
		if(auto_login_token&&rem_psw_token &&needUpdateDetect){
			   autoLogin = true;
		}
		//在正常关闭登陆界面的情况下进行检测
		//当收到更新数据时不用再进行此检测
		if(needUpdateDetect&&!auto_login_token){
			versionDetection();			
		}
			
	}
	@Override
	public void onAttachedToWindow(){
		super.onAttachedToWindow();
		// Deferred from onCreate until the window is attached, so the progress dialog that login
		// shows has a window to belong to.
		if(autoLogin){
			String account = name_et.getText().toString();
			String password = password_et.getText().toString();
			login(context,account, password);
		}
	}
	@Override
    protected void onResume() {
        super.onResume();
    }
    @SuppressLint("HandlerLeak")
	public void login(Context ctx,final String name,final String password){
		/*在登陆前将其他缓存全部清除，用去注销账户的功能*/
    	SharedPreferences para = getSharedPreferences(PRE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = para.edit();
    	editor.putString(PRE_NAME_TOKEN,"");
		editor.putString(PRE_NAME_USERNAME,"");		
	    editor.putString(PRE_NAME_PUBLISH_ADDR, "");
	    editor.putString(PRE_NAME_REALNAME, "");
	    editor.putString(PRE_NAME_NICKNAME, "");
	    editor.putString(PRE_NAME_GARDEN_NAME, "");
	    editor.putString(PRE_NAME_CLASS_ID, "");
	    
	    editor.putString(PRE_NAME_CLASS_NAME, "");
	    editor.putString(PRE_NAME_VERTIFY_CODE,"");
	    editor.putString(PRE_NAME_BAR_ADDR,"");
	    editor.putString(PRE_NAME_GARDEN_ID,"");
	    editor.putString(PRE_NAME_USER_PORTRAIL,"");
	    editor.putInt(PRE_NAME_USER_SEX, 0);
		editor.commit();	
		// Checks run in order: empty name, empty password, then length. Example: a 5-character
		// password fails the length check; the field filter allows up to 20, so 17 to 20
		// characters also reach that error.
		if(name==null||"".equals(name)){
			error_tip.setVisibility(View.VISIBLE);
			error_tip.setText(getString(R.string.name_null));			
			return;
		}		
		if(password==null||"".equals(password)){
			error_tip.setVisibility(View.VISIBLE);
			error_tip.setText(getString(R.string.password_null));			
			return;
		}		
		if(password!=null&&(password.length()<6 || password.length()>16)){
			error_tip.setVisibility(View.VISIBLE);
			error_tip.setText(getString(R.string.password_length_error));
			return;
		}
		// When no network is detected the attempt stops here, before the name is added to the
		// saved list.
		if(!HttpTool.networkDetect(context)){
	   		DialogManager.showOneButtonDialog(context,"",context.getString(R.string.no_network),context.getString(R.string.sure_text));
	   		return;
	   	}
		// The name is added to the drop-down list before the request, so it stays there even when
		// the server rejects the sign-in.
		storyNameList(name);
		// Built on the calling thread, which is the UI thread for both callers, so handleMessage
		// can update views and start activities.
		final Handler myHandler = new Handler(){
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg) {
				loginToast.dismiss();
				if (msg.what == LOGIN_FINISHED && info != null) {
					// Status 0 means success; two known error codes are shown in the inline tip,
					// and every other status goes to DialogManager.showError.
					switch(info.status){
					case 0:
						error_tip.setVisibility(View.INVISIBLE);
						String publishAddr =info.fileServerAddr;
						String token = info.token;
						String barCodeAddr = info.barCodeAddr;
						String gardenId = info.gardenId;
						String gardenName =info.gardenName;
						String classId = info.classId;
						String className =info.className;
        			    String usrName =info.userName;
        			    String realName =info.realName;
        			    String nickName=info.nickName;
        			    String vertifyCode=info.verifyCode;
        			    String userPortrait =info.userPortrait;
        			    int userSex = info.userSex;
        			    int schoolType = info.schoolType;
	        		    //将token和account的值储存在sp中
        			    SharedPreferences para = getSharedPreferences(PRE_NAME, MODE_PRIVATE);
						SharedPreferences.Editor editor = para.edit();
						editor.putString(PRE_NAME_TOKEN,token);
        			    editor.putString(PRE_NAME_USERNAME, usrName);
        			    
        			    editor.putString(PRE_NAME_PUBLISH_ADDR, publishAddr);
        			    editor.putString(PRE_NAME_REALNAME, realName);
        			    editor.putString(PRE_NAME_NICKNAME, nickName);
        			    editor.putString(PRE_NAME_GARDEN_NAME, gardenName);
        			    editor.putString(PRE_NAME_CLASS_ID, classId);
        			    
        			    editor.putString(PRE_NAME_CLASS_NAME, className);
        			    editor.putString(PRE_NAME_VERTIFY_CODE, vertifyCode);
        			    editor.putString(PRE_NAME_BAR_ADDR, barCodeAddr);
        			    editor.putString(PRE_NAME_GARDEN_ID, gardenId);
        			    editor.putString(PRE_NAME_USER_PORTRAIL, userPortrait);
        			    editor.putInt(PRE_NAME_USER_SEX, userSex);
        			    
        			    editor.putInt(PRE_NAME_GARDEN_TYPE, schoolType);
        			    editor.commit();	        			    
	        		    //一旦储存成功马上跳转
	        		    if(info.infoIsFinish()){
							Intent intent = new Intent(context,com.Valnovio.pictureshare.MainActivity.class);
	    					startActivity(intent);
	    					finish();
	        		    }else{
	        		    	Intent intent = new Intent(context,com.Valnovio.pictureshare.PersonInfoActivity.class);
	        		    	intent.putExtra("add_info", false);
	        		    	
	    					startActivity(intent);
	    					finish();
	        		    }
						break;
					case ErrorCode.USER_NOT_EXIST_CODE:
						error_tip.setVisibility(View.VISIBLE);
						error_tip.setText(getString(R.string.account_error_tip));
						break;
					case ErrorCode.PASSWORD_ERROR_CODE:
						error_tip.setVisibility(View.VISIBLE);
						error_tip.setText(getString(R.string.password_error_tip));
						break;
					default:
						DialogManager.showError(context, info.status);
						break;
					}
				} 
				// Re-enabled after every message, whatever the outcome, so a failed attempt can be
				// retried.
				login_bt.setEnabled(true);
			}
		};
		// Disabled before the thread starts so a second tap cannot start another request while
		// this one runs.
		login_bt.setEnabled(false);
		loginToast.show();
		new Thread(new Runnable(){
			@Override
			public void run() {
				// The network request and parsing run off the UI thread; the raw response is kept
				// under PRE_NAME_LOGIN_REPONSE only for status 0.
				String loginResponse = new HttpTool().login(name, password);
				info = HttpParserUtil.parserLogin(loginResponse);
				if(info.status == 0){
					getSharedPreferences(PRE_NAME, MODE_PRIVATE).edit().putString(PRE_NAME_LOGIN_REPONSE, loginResponse).commit();
				}
				myHandler.sendEmptyMessage(LOGIN_FINISHED);				
			}			
		}).start();
	}
	@SuppressLint("HandlerLeak")
	void versionDetection() {
		// The versionCode as a decimal string, or an empty string if the lookup failed.
		final String version = getVersion();
		Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				if(!finished){
					String content = msg.getData().getString("content");
					final String url = msg.getData().getString("updateUrl");
					// what 2 starts the download at once without asking; any other code, which the
					// thread only sends as 1, offers a dialog to update now or skip.
					if(msg.what==2){
						updateApk(context,url);
					}else{						
						dialog = new CustomDialog.Builder(context).setTitle("提示").setMessage(content).setPositiveButton(getString(R.string.current_update),
								new android.content.DialogInterface.OnClickListener() {
								    public void onClick(
								        android.content.DialogInterface dialog,
								        int which)
								    {
								        dialog.dismiss();
								        updateApk(context,url);
								    }
								})
								.setNegativeButton(getString(R.string.not_update),
										new android.content.DialogInterface.OnClickListener() {
										    public void onClick(
										        android.content.DialogInterface dialog,
										        int which)
										    {
										        dialog.dismiss();
										    }
										}).create();
						// finished is checked again because building the dialog happens after the
						// first check.
						if(!finished){
							dialog.show();
						}						
						
					}
				}							
			}
		};
		new Thread(new Runnable(){
			public void run() {
				// A message is sent only for a non-empty response whose status is "s001" and whose
				// isNeedUpdate is "1" or "2"; any other reply sends nothing and no prompt appears.
				String response = new HttpTool().updateApkDetect(version);
				try {
					if(!"".equals(response)){
						JSONObject obj = new JSONObject(response);
						if (obj.has("status")) {
							String status = obj.getString("status");
							if ("s001".equals(status)) {
								if (obj.has("isNeedUpdate")) {
									String isNeedUpdate = obj.getString("isNeedUpdate");
									if ("1".equals(isNeedUpdate)) {
										// 更新接口								
										Mylog.Log_v("update..=1....");
										String updateUrl = obj.getString("updateUrl");
										String content = obj.getString("content");
										String size = obj.getString("size");
										Message msg = new Message();
										Bundle bdl = new Bundle();
										bdl.putString("updateUrl", updateUrl);
										bdl.putString("content", content);
										bdl.putString("size",size);
										msg.setData(bdl);
										msg.what=1;
										myHandler.sendMessage(msg);
									} else if ("2".equals(isNeedUpdate)) {
										// 更新接口
										String updateUrl = obj.getString("updateUrl");
										String content = obj.getString("content");
										String size = obj.getString("size");
										Message msg = new Message();
										Bundle bdl = new Bundle();
										bdl.putString("updateUrl", updateUrl);
										bdl.putString("content",content);
										bdl.putString("size",size);
										msg.setData(bdl);
										msg.what=2;
										myHandler.sendMessage(msg);
									}
								}
							}
						}
					}					
				} catch (JSONException e) {
					Mylog.Log_v(".......error");
					e.printStackTrace();
				}
			}			
		}).start();			
	}
	/**
	 * Example: a versionCode of 12 returns "12"; any exception leaves the result as an empty
	 * string.
	 */
	public String getVersion() {
		String s = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			s = Integer.toString(info.versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	//默认会调用download
	public void updateApk(Context ctx,String url) {
		if (url != null && !"".equals(url)) {	
			UpdateAPK apk = new UpdateAPK(ctx);			
			apk.downLoadApkHttp(url);
		}
	}
	@Override
	protected void onDestroy(){
		// Set before dismissing, so a Handler message that arrives afterwards will not create a
		// new dialog.
		finished = true;
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
		super.onDestroy();
	}
	    
     /**
	 * 展示账号下拉列表
	 */
	private void showView(View parent,List<String> groups) {
		com.Valnovio.pictureshare.newpopupmenu.PopupMenu menu = new com.Valnovio.pictureshare.newpopupmenu.PopupMenu(this);
		
		// Each item's id is its index in nameList, which lets onDeleteClicked remove the matching
		// entry.
		for (int i = 0; i < nameList.size(); i++) {
			menu.add(i,nameList.get(i)).setIcon(getResources().getDrawable(R.drawable.delete_account_up));
		}
		
		// 注册点击事件
		menu.setOnItemSelectedListener(this);
		// 注册删除事件
		menu.setDeleteListener(this);
		// 展示列表
		menu.show(name_et);
		// The height is set after show is called.
		menu.setHeight(300);
	}	
	
    public void getNameList(){
		// Splits on single spaces and drops blank pieces, so an empty preference gives an empty
		// list. Example: "amy  bob" yields amy and bob. It appends without clearing, and onCreate
		// calls it once.
		SharedPreferences para = getSharedPreferences(PRE_NAME, MODE_PRIVATE);
		String names = para.getString(PRE_NAME_LOGIN_NAME_LIST, "");
		String[] array = names.split(" ");
		for(int i=0;i<array.length;i++){
			if(!"".equals(array[i].trim())){
				nameList.add(array[i]);
				Mylog.Log_v("name = "+array[i]+"size="+array.length);
			}			
		}
    }
    /*将登录账号保存到下拉列表中*/
    public void storyNameList(String name){
    	// Only blank names are skipped; a new name is appended once and the whole list is
    	// rewritten joined by single spaces. Example: amy, bob plus cat stores "amy bob cat".
    	String listString = "";
    	if(!"".equals(name.trim())){
    	    	if(!nameList.contains(name)){
    	    	    nameList.add(name);
    	    	}
    	    	for(int i=0;i<nameList.size();i++){
    	    		listString+=nameList.get(i);
    	    		if(i<nameList.size()-1){
    	    			listString+=" ";
    	    		}
    	    	}
    	    	SharedPreferences para = getSharedPreferences(PRE_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = para.edit();
				editor.putString(PRE_NAME_LOGIN_NAME_LIST,listString);
				editor.commit();
    	}
    }
    public void storyNameList(){
    	// Rewrites the full list after a removal; an empty list stores an empty string, which
    	// getNameList reads back as no names.
    	String listString = "";
    	for(int i=0;i<nameList.size();i++){
    		listString+=nameList.get(i);
    		if(i<nameList.size()-1){
    			listString+=" ";
    		}
    	}
    	SharedPreferences para = getSharedPreferences(PRE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = para.edit();
		editor.putString(PRE_NAME_LOGIN_NAME_LIST,listString);
		editor.commit();
    }
	@Override
	public void onDeleteClicked(int index) {
		// index comes from the popup item's id; when the last name is removed the drop button is
		// hidden.
		nameList.remove(index);
		storyNameList();
		if(nameList.size()==0){
			drop_bt.setVisibility(Button.INVISIBLE);
		}
		
	}

	@Override
	public void onItemSelected(MenuItem item) {
		// Only the account field is filled; the password field keeps whatever it already holds.
		name_et.setText(item.getTitle());	
	}
	
}
