/*
 * Shows the signed-in user's profile from saved login preferences and lets the user edit name,
 * email, phone and class. onCreate fills the fields and the class spinner from the stored login
 * response, then locks them. The edit button toggles editState: the first tap unlocks the fields,
 * and the next tap validates the input and sends it through updateInfo. updateInfo runs the
 * request on a worker thread and posts the result code to a Handler. The Handler relocks the
 * fields and, on success, stores the new values in preferences and in the old_* snapshots that the
 * back button restores before closing.
 */
package com.Valnovio.pictureshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoEditActivity extends Activity{
	
	private ImageButton edit_bt = null;
	private ImageButton back_bt = null;
	private Spinner class_sn = null;
	/**
	 * Maps class name to class code, read from the login response; its key order sets the spinner
	 * positions.
	 */
	private Map<String,String> map = null;
	private ResponseParser parser = null;
	private EditText realName_et = null;
	
	/**
	 * Captured at construction, so anonymous listeners can pass the activity where a Context is
	 * needed.
	 */
	private Context context = this;
	
	private PopupWindow pop = null;
	ListView lv_group = null;
	
	/**
	 * Holds the last saved values; the back button puts them back, and a successful save replaces
	 * them.
	 */
	private String old_name_text = "";
	private String old_email_text = "";
	private String old_phone_text = "";
	/**
	 * Holds the class name saved at login, used to find the spinner's starting position.
	 */
	String class_name = "";
	
	private TextView account_tv = null;
	private EditText email_et = null;
	private EditText phone_et = null;
	private ProgressBar bar = null;
	private TextView vertify_tv = null;
	/**
	 * False while the fields are locked for viewing; true while editing, when the edit button acts
	 * as save.
	 */
	private boolean editState = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_info_edit);
		ExitApplication.getInstance().addActivity(this);
		
		LinearLayout whole = (LinearLayout) findViewById(R.id.edit_info_whole_id);
		bar = (ProgressBar) findViewById(R.id.wait_bar);
		
	
		whole.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Any view's window token in this window hides the keyboard; returning false
				// leaves the touch unconsumed so its normal handling still runs.
				imm.hideSoftInputFromWindow(realName_et.getWindowToken(), 0);
				return false;
			}
			
		});
		
		vertify_tv = (TextView) findViewById(R.id.class_vertify);
		edit_bt = (ImageButton) findViewById(R.id.info_edit_save_button);
		class_sn = (Spinner) findViewById(R.id.spinner_class_id);
		realName_et = (EditText) findViewById(R.id.name_id);
		back_bt = (ImageButton) findViewById(R.id.info_edit_back_button);
		account_tv = (TextView) findViewById(R.id.account_id);
		email_et = (EditText) findViewById(R.id.email_id);
		phone_et = (EditText) findViewById(R.id.phone_id);
		
		SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME,MODE_PRIVATE);
		String response = para.getString(LoginActivity.PRE_NAME_LOGIN_REPONSE, "");
		String acccount = para.getString(LoginActivity.PRE_NAME_ACCOUNT, "");
		String email = para.getString(LoginActivity.PRE_NAME_EMAIL, "");
		String phone = para.getString(LoginActivity.PRE_NAME_PHONE, "");
		String realName = para.getString(LoginActivity.PRE_NAME_REALNAME, "");
		String vertifyCode = para.getString(LoginActivity.PRE_NAME_VERTIFY_CODE, "");
		class_name = para.getString(LoginActivity.PRE_NAME_CLASS_NAME, "");
		
		
		email_et.setText(email);
		phone_et.setText(phone);
		old_email_text = email;
		old_phone_text = phone;
		vertify_tv.setText(vertifyCode);
		
		account_tv.setText(acccount);
		// The parser keeps the login response, and its token is used later when saving.
		parser = new ResponseParser(response);
		map = parser.getAllClass();
		Mylog.Log_v("real name = " + realName);
		if(realName == null || "".equals(realName)){
			String text = para.getString(LoginActivity.PRE_NAME_REALNAME, "");
			realName_et.setText(text);
			realName_et.setSelection(text.length());
			old_name_text = text;
			
		}else{
			realName_et.setText(realName);
			realName_et.setSelection(realName.length());
			old_name_text = realName;
		}
		
		// Finds the spinner position of the saved class: index takes the count of keys before the
		// match and stays 0 when nothing matches. For example, keys A, B, C with saved class B
		// give index 1.
		Iterator<String> it = map.keySet().iterator();  
		int i = 0 ;
		int index = 0;
		List<String> class_code_list = new ArrayList<String>();
		List<String> class_name_list = new ArrayList<String>();
		while (it.hasNext()) {  
		     String key = it.next().toString(); 
		     if(key.equals(class_name)){
		    	 index = i;
		     }else{
		    	 i++;
		     }
		     class_name_list.add(key);
		     class_code_list.add(map.get(key));
		}
	
		Mylog.Log_v("index=" + index);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_layout,class_name_list);  
		adapter.setDropDownViewResource(R.layout.drop_down_item);  
		class_sn.setAdapter(adapter); 
		// Guards an empty class list, where index 0 would be past the end.
		if(index < class_name_list.size()){
			class_sn.setSelection(index);
			Object objClass = class_sn.getSelectedItem();
			if(objClass != null){
				String className = objClass.toString();
				Mylog.Log_v("index=" + index + "name=" + className);
			}
		}
	
		// Fields start read-only; the spinner is locked by making it unclickable rather than
		// disabled.
		realName_et.setEnabled(false);
		email_et.setEnabled(false);
		phone_et.setEnabled(false);
		class_sn.setClickable(false);
		
		// Caps typed input at 20, 40 and 20 characters.
		realName_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)}); 
		email_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
		phone_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		
		back_bt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Restoring the snapshots and relocking before finish() discards any unsaved
				// edits.
				realName_et.setText(old_name_text);
				email_et.setText(old_email_text);
				phone_et.setText(old_phone_text);
				// Recomputes the saved class position using the same key order that built
				// class_name_list. With no match, i ends equal to the size and the selection is
				// skipped.
				Iterator<String> it = map.keySet().iterator();  
				int i = 0 ;
				while (it.hasNext()) {  
				     String key = it.next().toString(); 
				     if(key.equals(class_name)){
				    	 break;
				     }else{
				    	 i ++;
				     }
				}
				if(i < class_name_list.size()){
					class_sn.setSelection(i);
				}
				editState = false;
				edit_bt.setImageResource(R.drawable.edit_button_state);
				realName_et.setEnabled(false);
				email_et.setEnabled(false);
				phone_et.setEnabled(false);
				class_sn.setClickable(false);
				finish();
			}
		});
		
		edit_bt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The first tap unlocks the fields and swaps the icon to save; the next tap
				// validates and submits.
				if(!editState){
					editState = true;
					realName_et.setEnabled(true);
					email_et.setEnabled(true);
					phone_et.setEnabled(true);
					class_sn.setClickable(true);
					edit_bt.setImageResource(R.drawable.save_button_state);
				}else if(editState ){
					//校验
					String name = realName_et.getText().toString();
					String email = email_et.getText().toString();
					String phone = phone_et.getText().toString();
					// Name is required, while an empty email or phone skips its pattern check.
					// Each failure shows a dialog and returns before any request is made.
					if(name == null || "".equals(name)){
						DialogManager.showOneButtonDialog(context, "", context.getString(R.string.name_null), context.getString(R.string.sure_text));
						return;
					}
					if((email!= null && !"".equals(email))&&!email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")){
						DialogManager.showOneButtonDialog(context, "", context.getString(R.string.email_error), context.getString(R.string.sure_text));
						return;
					}
					// The phone accepts 7 or 8 digits with an optional 3- or 4-digit prefix joined
					// by _ or -, such as 010-1234567, or a 1 followed by 10 digits, such as
					// 13800000000.
					if((phone!= null && !"".equals(phone))&&!phone.matches("(^(\\d{3,4}([_-])?)?\\d{7,8})$|(1[0-9]{10})")){
						DialogManager.showOneButtonDialog(context, "", context.getString(R.string.phone_error), context.getString(R.string.sure_text));
						return;
					}
					
					// A selection that is missing from map sends an empty class code.
					String className = "";
					Object objClass = class_sn.getSelectedItem();
					if(objClass != null){
						className = objClass.toString();
					}
					String code = "";
					if(map != null &&map.containsKey(className)){
						code = map.get(className);
					}
					SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME,MODE_PRIVATE);
					// Only name and class code are taken from the form; garden id, nickname and
					// sex are resent as stored in preferences. Email and phone are written only to
					// local preferences, by the success handler.
					updateInfo(parser.getToken(), para.getString(LoginActivity.PRE_NAME_GARDEN_ID, ""), code, name,
							para.getString(LoginActivity.PRE_NAME_NICKNAME, ""), para.getInt(LoginActivity.PRE_NAME_USER_SEX, 0));
				}
			}
		});
	}

	/**
	 * Sends the profile update off the UI thread and applies the result on the thread that built
	 * the Handler, the UI thread here, so handleMessage may touch views. The save button stays
	 * disabled and the progress bar visible until a message arrives.
	 */
	@SuppressLint("HandlerLeak")
	private void updateInfo(final String token, final String gardendId, final String classId,final String name,final String nickName,final int userSex){
		final Handler myHandler = new Handler(){
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				// Whatever the result, hides the bar and relocks the fields; on failure the edited
				// text stays on screen while the snapshots keep the last saved values.
				bar.setVisibility(View.INVISIBLE);
				editState = false;
				edit_bt.setImageResource(R.drawable.edit_button_state);
				realName_et.setEnabled(false);
				email_et.setEnabled(false);
				phone_et.setEnabled(false);
				class_sn.setClickable(false);
				// 0 is the success code from ErrorCode.errorCode; any other code goes to
				// DialogManager.showError.
				if(msg.what == 0){
					old_name_text = realName_et.getText().toString();
					old_email_text = email_et.getText().toString();
					old_phone_text = phone_et.getText().toString();
					SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME,MODE_PRIVATE);
					SharedPreferences.Editor editor = para.edit();
					editor.putString(LoginActivity.PRE_NAME_REALNAME, old_name_text);
					editor.putString(LoginActivity.PRE_NAME_EMAIL, old_email_text);
					editor.putString(LoginActivity.PRE_NAME_PHONE, old_phone_text);
					// Class id and name are stored only when the spinner has a selection.
					Object objClass = class_sn.getSelectedItem();
					if(objClass != null){
						String className = objClass.toString();
						editor.putString(LoginActivity.PRE_NAME_CLASS_ID, classId);
						editor.putString(LoginActivity.PRE_NAME_CLASS_NAME, className);
						Mylog.Log_v("class_name = " + className + "class_code = " + classId);
					}
					// commit() writes synchronously, so later readers of these preferences see the
					// new values.
					editor.commit();
					Toast.makeText(context, context.getString(R.string.commit_success), Toast.LENGTH_LONG).show();
				}else{
					DialogManager.showError(context,msg.what);
				}
				// Re-enabled only here, so a second save cannot start while one is pending.
				edit_bt.setEnabled(true);
			}
		};
		// Disabled until the handler runs, which blocks repeat taps.
		edit_bt.setEnabled(false);
		bar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = new HttpTool().finishInfomation(token, gardendId, classId,name,nickName,userSex);
				try {
					// A response that is not JSON, or that lacks status, reports OTHER_ERROR_CODE.
					JSONObject obj = new JSONObject(response);
					if(obj.has("status")){
						myHandler.sendEmptyMessage(ErrorCode.errorCode(obj.getString("status")));
					}else{
						myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
				}
			}
		}).start();
	}
	
	/**
	 * Shows a popup list under parent and toasts the tapped entry before dismissing. The popup and
	 * its adapter are built only on the first call, from that call's groups; later calls reuse
	 * them, while the item listener reads the groups of the current call.
	 */
	@SuppressWarnings("deprecation")
	private void showView(View parent, final List<String> groups) {  
		
		
		if (pop == null) {  
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
			View view = layoutInflater.inflate(R.layout.list_view_layout, null);  
			lv_group = (ListView) view.findViewById(R.id.lvGroup);
			CustomListAdater adapter = new CustomListAdater(this,groups);
			lv_group.setAdapter(adapter);
			pop = new PopupWindow(view, 300, 350);  
		}  
		
		// 使其聚集  
		pop.setFocusable(true);  
		// 设置允许在外点击消失  
		pop.setOutsideTouchable(true);  

		// 点back键和其他地方使其消失
		pop.setBackgroundDrawable(new BitmapDrawable());
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		int popX = windowManager.getDefaultDisplay().getWidth()/ 2 - pop.getWidth() / 2;  
		// Drops down from parent's bottom-left corner with no offset.
		pop.showAsDropDown(parent, 0, 0);  
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			@SuppressLint("ShowToast")
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,  
					int position, long id) { 
				Toast.makeText(InfoEditActivity.this, groups.get(position), 1000).show();  
				
				if (pop != null) {
					pop.dismiss(); 	 
				} 
			}  
		});  
	} 
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
