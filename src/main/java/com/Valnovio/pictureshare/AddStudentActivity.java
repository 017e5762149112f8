/*
 * Screen for adding a new student or editing an existing one, with the result sent to the server.
 * onCreate wires the buttons and, when the intent carries addStudent=false, fills the form from
 * StudentAdapter.staticItem and clears addTAG. For the portrait, the picker dialog calls
 * onTakeClick or onPickClick, which store a target path in shared preferences under
 * PRE_NAME_PUBLISH_PIC. The camera or gallery result then goes through CropImage, which writes to
 * that path, and the crop result is decoded into bitmap. On save, a worker thread uploads that
 * file if needed, calls add or edit, deletes the local file once that succeeds and posts the
 * parsed code to myHandler, which restores the UI and closes the screen when the code is 0. An
 * edit screen whose student is gone (the process was ended meanwhile) closes at once.
 */
package com.Valnovio.pictureshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Valnovio.pictureshare.adapter.StudentAdapter;
import com.Valnovio.pictureshare.crop.CropImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AddStudentActivity extends Activity implements TakePickMenuInterface{	
	
	/**
	 * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart,
	 * so they must stay distinct.
	 */
	private final int RESPONSE_CODE_TAKE_PIC  = 10000; 
	private final int RESPONSE_CODE_PICK_PIC  = 10001; 
	private final int RESPONSE_CODE_AFTER_CROP = 10002;
	/**
	 * Both patterns are the same, so getPhotoFileName gives the same name whatever its flag; names
	 * have one-second resolution, so two photos started in the same second share a file name.
	 */
	private final String BIG_PIC_FORMAT = "yyyy-MM-dd_HH-mm-ss";
	private final String CROP_PIC_FORMAT= "yyyy-MM-dd_HH-mm-ss";
	
	/**
	 * Set by doPickPhoto and doTakePhoto; read back only as the camera's EXTRA_OUTPUT.
	 */
	private File mCurrentPhotoFile = null;  
	/**
	 * Rebuilt from the stored preference path in every onActivityResult branch.
	 */
	public File targetFile = null;	
	private final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()+"/pictureShare/");
	/**
	 * True means add mode; onCreate clears it for edit mode, and myHandler also uses it to pick
	 * the success message.
	 */
	boolean addTAG = true;
	/**
	 * Set only after a crop succeeds; editStudent uploads a new portrait only when this is true.
	 */
	boolean changePhoto = false;
	
	ImageView photo = null;
	/**
	 * Portrait now on screen; in add mode a non-null value triggers the upload. It is recycled
	 * when replaced and in onDestroy.
	 */
	Bitmap bitmap = null;
	String photoPath = null;
	/**
	 * Holds the activity for anonymous listeners, where this would mean the listener itself.
	 */
	private Context context = this;
	CheckBox menCheckBox = null;
	CheckBox womenCheckBox = null;
	TextView classText = null;
	EditText nameEditText = null;
	private ProgressBar bar = null;
	ImageButton commit = null;
	/**
	 * Created on first click and reused afterwards.
	 */
	private PickTakeMenuDialog dialog = null;
	/**
	 * The activity as the menu callback, passed to the dialog so its choices reach onTakeClick and
	 * onPickClick.
	 */
	private TakePickMenuInterface lis = this;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
	    // Must run before setContentView, or Android throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏
        setContentView(R.layout.activity_add_student);
        nameEditText = (EditText)findViewById(R.id.name_id);
        TextView title = (TextView)findViewById(R.id.add_student_title);
        Intent intent = getIntent();
        
        bar = (ProgressBar)findViewById(R.id.wait_bar);
        
        ImageButton selectButton = (ImageButton)findViewById(R.id.select_photo);
        selectButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog == null){
					dialog = new PickTakeMenuDialog(context);
					dialog.setListener(lis);
				}
				dialog.show();
			}
		});
        
        //返回
        ImageButton backButton = (ImageButton)findViewById(R.id.add_student_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				finish();
			}
		});
        
        //提交
        commit = (ImageButton)findViewById(R.id.add_student_save_button);
        commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(addTAG){
					addStudent();
				}else{
					editStudent();
				}
				
			}
		});
        
        photo = (ImageView)findViewById(R.id.person_photo);
        
        menCheckBox = (CheckBox)findViewById(R.id.sex_man);
        womenCheckBox = (CheckBox)findViewById(R.id.sex_women);
        
        // The two boxes act as one exclusive pair: checking one unchecks the other and unchecking
        // one checks the other. The follow-up setChecked does not recurse, because setting an
        // unchanged state fires no event. Until the user touches them, both may be unchecked.
        menCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {				
				if(isChecked){
					womenCheckBox.setChecked(false);
				}
				else{
					womenCheckBox.setChecked(true);
				}
			}
		});
        
        womenCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
	
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					menCheckBox.setChecked(false);
				}
				else{
					menCheckBox.setChecked(true);
				}
			}
		});
        
        classText = (TextView)findViewById(R.id.class_id);
        // The class name comes from the login preferences and is empty if it was never stored.
        SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, Context.MODE_PRIVATE);
        String class_name = para.getString(LoginActivity.PRE_NAME_CLASS_NAME,"");
        classText.setText(class_name);
        
        
      //修改学生
        if(intent.hasExtra("addStudent") && (intent.getBooleanExtra("addStudent", false) == false)){
			//修改学生信息
        	// A screen recreated after the process was ended has lost the student and closes.
        	if(StudentAdapter.staticItem == null){
        		finish();
        	}else{
	        	nameEditText.setText(StudentAdapter.staticItem.studentName);
	        	// 1 means women and any other value means men, the same encoding that addStudent
	        	// and editStudent send.
	        	if(StudentAdapter.staticItem.studentSex == 1){
	        		womenCheckBox.setChecked(true);
	        	}else{
	        		menCheckBox.setChecked(true);
	        	}
	        	
	        	//头像
	        	if(BaseUtil.checkNULL(StudentAdapter.staticItem.studentPortrait)){
	        		// The default image is shown first; a local copy found below replaces it.
	        		photo.setImageResource(R.drawable.default_student_photo);
	        	}
				// A found local copy also sets bitmap, but changePhoto stays false, so editStudent
				// keeps the stored portrait URL unless a new crop happens.
				String imagePath =  BaseUtil.checkPhotoExist(this,StudentAdapter.staticItem.studentPortrait); 
				if(imagePath!=null && !"".equals(imagePath)){
					bitmap = ImageUtil.decodeUriAsBitmap(imagePath);
					photo.setImageBitmap(bitmap);
				}
        	}
			
			// Switches the save button to editStudent and the success text to the edit message.
			addTAG = false;
			title.setText(getString(R.string.edit_student));
		}
        
        
    }
    
    private void addStudent(){
    	final String name = nameEditText.getText().toString();//学生姓名
    	// Sex is sent as 0 for men and 1 for women.
    	int sex = 0;
    	if(womenCheckBox.isChecked()){
    		sex = 1;
    	}
    	// "".endsWith(name) is true only when name is empty, so this rejects an empty name; a name
    	// of only spaces passes.
    	if(name == null  || "".endsWith(name)){
			DialogManager.showOneButtonDialog(context,null,getString(R.string.student_name_null),getString(R.string.sure_text));
			return;
		}
		// Rejects the form when neither box is checked, which can happen only before the user
		// picks one.
		if(menCheckBox.isChecked() || womenCheckBox.isChecked()){

		}else{
			DialogManager.showOneButtonDialog(context,null,getString(R.string.sexy_null),getString(R.string.sure_text));
			return;
		}
		
		// Save stays disabled and the progress bar visible until myHandler gets the server code,
		// which blocks a second submit meanwhile.
		commit.setEnabled(false);
		bar.setVisibility(View.VISIBLE);	
		
		final int sexValue = sex;
		new Thread(new Runnable() {	
			@Override
			public void run() {
				// Stays empty when there is no bitmap or no stored path, so the student is added
				// without a portrait.
				String picUrl = "";
				
				SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, Context.MODE_PRIVATE);
				String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
				String publishAddr = para.getString(LoginActivity.PRE_NAME_PUBLISH_ADDR,"");
				
				if(bitmap != null){
					//上传头像
					String res_upload;
					// This is the path that doPickPhoto or doTakePhoto stored and the crop wrote
					// to.
					String  path = para.getString(LoginActivity.PRE_NAME_PUBLISH_PIC,"");
					Mylog.Log_v("path = " + path);
					if(path != null && !"".equals(path)){
						res_upload = new HttpTool().uploadFile(publishAddr, path);
						picUrl = HttpParserUtil.parserUploadFile(res_upload);
					}
				}
				//开始添加学生
				String res = new HttpTool().addStudent(token,name,sexValue,picUrl);
				int code = HttpParserUtil.parserAddStudent(res);
				//删除图片: only once the student is added, so a failed save can be tried again with it
				if(code == 0 && bitmap != null){
					ImageUtil.removeImage(para.getString(LoginActivity.PRE_NAME_PUBLISH_PIC,""));
				}
				// UI work cannot run on this thread, so the parsed code goes to myHandler on the
				// main thread.
				myHandler.sendEmptyMessage(code);
				
			}
		}).start();
    }
    
    /**
     * Same checks as addStudent, but it uploads only a newly cropped portrait and otherwise
     * resends the existing URL.
     */
    private void editStudent(){
    	final String student_name = nameEditText.getText().toString();

    	int student_sex = 0;
    	if(womenCheckBox.isChecked()){
    		student_sex = 1;
    	}
    	if(student_name == null  || "".endsWith(student_name)){
			DialogManager.showOneButtonDialog(context,null,getString(R.string.student_name_null),getString(R.string.sure_text));
			return;
		}
		if(menCheckBox.isChecked() || womenCheckBox.isChecked()){

		}else{
			DialogManager.showOneButtonDialog(context,null,getString(R.string.sexy_null),getString(R.string.sure_text));
			return;
		}
		
		commit.setEnabled(false);
		bar.setVisibility(View.VISIBLE);		
		final int sexValue = student_sex;
		new Thread(new Runnable() {	
			@Override
			public void run() {
				String picUrl = "";
				
				SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, Context.MODE_PRIVATE);
				String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
				String publishAddr = para.getString(LoginActivity.PRE_NAME_PUBLISH_ADDR,"");
				
				if(bitmap != null && changePhoto == true){
					//上传头像
					String res_upload;
					String  path = para.getString(LoginActivity.PRE_NAME_PUBLISH_PIC,"");
					Mylog.Log_v("path = " + path);
					if(path != null && !"".equals(path)){
						res_upload = new HttpTool().uploadFile(publishAddr, path);
						picUrl = HttpParserUtil.parserUploadFile(res_upload);
					}
				}else{
					// Without a new crop, the student's current portrait URL is kept.
					picUrl = StudentAdapter.staticItem.studentPortrait;
				}
				//开始修改学生
				String res = new HttpTool().editStudent(token,String.valueOf(StudentAdapter.staticItem.studentId),student_name,sexValue,picUrl);
				int code = HttpParserUtil.parserAddStudent(res);
				// On code 0 the shared item is updated so the list shows the new values, before the
				// message lets the handler close the screen.
				if(HttpParserUtil.parserAddStudent(res) == 0){
					StudentAdapter.staticItem.studentName = student_name;
					StudentAdapter.staticItem.studentSex = sexValue;
					StudentAdapter.staticItem.studentPortrait = picUrl;
					//删除图片: only once saved, so a failed save can be tried again with it
					if(bitmap != null && changePhoto == true){
						ImageUtil.removeImage(para.getString(LoginActivity.PRE_NAME_PUBLISH_PIC,""));
					}
				}
				myHandler.sendEmptyMessage(code);
			}
		}).start();
    }
    
    /**
     * Each branch reads the target path back from preferences, not from mCurrentPhotoFile, so the
     * path survives even if the activity was recreated while the other app was open.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch(requestCode)
    	{
    	// The camera wrote the photo straight to the stored path, and the crop then overwrites
    	// that same file.
    	case RESPONSE_CODE_TAKE_PIC:
    		Mylog.Log_v("RESPONSE_CODE_TAKE_PIC"+resultCode);
    		String path;
    		if(resultCode == Activity.RESULT_OK)
    		{
    			SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, Context.MODE_PRIVATE);
    			path = para.getString(LoginActivity.PRE_NAME_PUBLISH_PIC,"");
    			if(path != null && !"".endsWith(path))
    			{
        			Mylog.Log_v("RESPONSE_CODE_TAKE_PIC path ="+path);
    				targetFile = new File(path);
    				if(targetFile != null && targetFile.exists())
    				{
            			Mylog.Log_v("targetFile.exists()");
    					cropImageUri(Uri.fromFile(targetFile));
    				}
    			}    			
    		}
    		break;
    	// The gallery returns a content URI; the crop reads from it and writes to the stored path.
    	case RESPONSE_CODE_PICK_PIC:
    		Mylog.Log_v("RESPONSE_CODE_PICK_PIC");
    		if(resultCode == Activity.RESULT_OK)
    		{
    			Uri uri = data.getData();
    			Mylog.Log_v("uri="+uri.toString());
    			SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, Context.MODE_PRIVATE);
    			path = para.getString(LoginActivity.PRE_NAME_PUBLISH_PIC,"");
    			if(path != null && !"".endsWith(path))
    			{
        			Mylog.Log_v("RESPONSE_CODE_PICK_PIC path ="+path);
    				targetFile = new File(path);
    				if(targetFile != null)
    				{
    					cropImageUri(uri,Uri.fromFile(targetFile));
    				}
    			}
    		}
    		break;
    	// The cropped file is decoded through ImageUtil with 100 and 100 as arguments.
    	case RESPONSE_CODE_AFTER_CROP:
    		Mylog.Log_v("RESPONSE_CODE_AFTER_CROP");
    		if(resultCode == Activity.RESULT_OK)
    		{
    			SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, Context.MODE_PRIVATE);
    			path = para.getString(LoginActivity.PRE_NAME_PUBLISH_PIC,"");
    			if(path != null && !"".endsWith(path)){
    				targetFile = new File(path);
    				Mylog.Log_v("RESPONSE_CODE_AFTER_CROP path ="+path);
    			
    				if(targetFile != null && targetFile.exists())
    				{
    					 Bitmap newBitmap = ImageUtil.decodeFileAsBitmap(path, 100, 100);   					 

    					 
    					 // The new image is shown before the old bitmap is recycled, so the view
    					 // never holds a recycled bitmap.
    					 photo.setImageBitmap(newBitmap);
    					 if(bitmap!=null && !bitmap.isRecycled()){
    						 bitmap.recycle();
    					 }
    					 bitmap = newBitmap;
    					 // Tells editStudent to upload this portrait.
    					 changePhoto = true;
    				}
    			}
    		}
    		break;
    	}
    }
    
    /**
     * 
     * @param uri	图片资源
     * @return 		图片的绝对路径
     */
    private String getPath(Uri uri) {		//获取图片资源的绝对路径
        // Queries the MediaStore DATA column for the URI and returns its value in the first row,
        // or null when the query gives no cursor.
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);  
        if (cursor!=null) {  
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
            cursor.moveToFirst();  
            return cursor.getString(column_index);  
        }  
        return null;  
    }
    
    /**
     * Created in a field initializer while the activity is built, so it is bound to the main
     * thread and may touch views.
     */
    final Handler myHandler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			commit.setEnabled(true);
			bar.setVisibility(View.INVISIBLE);	
			// Code 0 means success; RESULT_OK lets the calling screen know a student changed.
			if(msg.what == 0){
				if(addTAG)
					Toast.makeText(context,context.getString(R.string.add_success), Toast.LENGTH_LONG).show();
				else
					Toast.makeText(context,context.getString(R.string.edit_success), Toast.LENGTH_LONG).show();
				setResult(Activity.RESULT_OK);
				finish();
			}else{
				// Any other code is passed to DialogManager.showError, and the form stays open for
				// another try.
				DialogManager.showError(context, msg.what);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Frees the portrait bitmap's memory when the screen is destroyed.
		if(bitmap!=null && !bitmap.isRecycled()){
			 bitmap.recycle();
			 bitmap = null;
		 }
		super.onDestroy();
	}   
	
	/**
	 * Stores the future crop path before opening the gallery, because onActivityResult reads it
	 * from preferences.
	 */
	private void doPickPhoto() {
		
		String status = Environment.getExternalStorageState();
		if(!status.equals(Environment.MEDIA_MOUNTED))
		{
			Toast.makeText(this, "no sdcard", Toast.LENGTH_LONG).show();
			return ;
		}
		try {
			// mkdirs returns false when the folder already exists, so its result is not checked.
			PHOTO_DIR.mkdirs();				//创建文件夹
			String picName = getPhotoFileName(true);//字符串picName为文件名创建当前文件
			String filePath = PHOTO_DIR+"/"+picName;
			SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = para.edit();
			editor.putString(LoginActivity.PRE_NAME_PUBLISH_PIC, filePath);
			// commit writes at once, so the path is saved before the other app starts.
			editor.commit();
			
			//存放相片的文件
			mCurrentPhotoFile = new File(PHOTO_DIR, picName);	 			
			Mylog.Log_v("doPickPhoto"+filePath);
			final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
		    intent.putExtra("return-data", true);
		    startActivityForResult(intent, RESPONSE_CODE_PICK_PIC);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "pick pic error", Toast.LENGTH_LONG).show();
		}
	}

	/*
	 * 调用摄像头摄像
	 * */
	protected void doTakePhoto() {
		// Same setup as doPickPhoto, but the camera is told to write the full photo to the chosen
		// file.
		String status = Environment.getExternalStorageState();
		if(!status.equals(Environment.MEDIA_MOUNTED))
		{
			Toast.makeText(this, "no sdcard", Toast.LENGTH_LONG).show();
			return ;
		}
		try {
			// A "make dir failed" log also appears when the folder already exists, since mkdirs
			// then returns false.
			if(PHOTO_DIR.mkdirs())
			{
				Mylog.Log_v("make dir success");
			}else{
				Mylog.Log_v("make dir failed");
			}

			String picName = getPhotoFileName(true);

			String filePath = PHOTO_DIR+"/"+picName;
			SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = para.edit();
			editor.putString(LoginActivity.PRE_NAME_PUBLISH_PIC, filePath);
			editor.commit();

			mCurrentPhotoFile = new File(PHOTO_DIR, picName);	
			Mylog.Log_v(mCurrentPhotoFile.toString());
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, RESPONSE_CODE_TAKE_PIC);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "take pic error", Toast.LENGTH_LONG).show();
		}
	}
   
   @SuppressLint("SimpleDateFormat")
private String getPhotoFileName(boolean big) {
		
		// Names the file from the current time plus ".jpg".
		Date date = new Date(System.currentTimeMillis());
		String format = BIG_PIC_FORMAT;
		if(!big) format = CROP_PIC_FORMAT;
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		
		return dateFormat.format(date)+".jpg";
	}
   
   	/**
   	 * Crops in place: the same URI is the input and the output, so the camera photo is
   	 * overwritten. aspectX and aspectY of 100 each fix a square crop box.
   	 */
   	private void  cropImageUri(Uri uri){
   		Intent intent = new Intent(this, CropImage.class);
    	Bundle extras = new Bundle();   
    	
    	intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);//如果为true表示直接返回bitmap,这很可能会使得返回的数据过大而异常
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); 
		intent.putExtra("noFaceDetection", true); // no face detection
		
		extras.putInt("aspectX", 100);
    	extras.putInt("aspectY", 100);
    	extras.putBoolean("crop", true);
    	
    	intent.setDataAndType(uri, "image/*");
		intent.putExtras(extras);
		startActivityForResult(intent, RESPONSE_CODE_AFTER_CROP);
   	}
   
   	/**
   	 * Crops a gallery image from its URI into saveUri, with the same square ratio and JPEG output.
   	 */
   	private void cropImageUri(Uri uri,Uri saveUri){
   		Mylog.Log_v("after pick picture....");
   		Intent intent = new Intent(this,CropImage.class);
    	Bundle extras = new Bundle();   
    	
    	//设置输出参数的URI
		intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);		
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); 
		intent.putExtra("noFaceDetection", true); // no face detection
		
		//设置控制剪切框比例的属性值
		extras.putInt("aspectX", 100);
    	extras.putInt("aspectY", 100);
    	extras.putBoolean("crop", true);
    	
    	//设置数据类型和控制剪切框比例等属性
    	intent.setDataAndType(uri, "image/*");
		intent.putExtras(extras);
		startActivityForResult(intent, RESPONSE_CODE_AFTER_CROP);
   	}

	/**
	 * Called by PickTakeMenuDialog through lis.
	 */
	@Override
	public void onTakeClick() {
		doTakePhoto();		
	}

	@Override
	public void onPickClick() {
		doPickPhoto();
	}
}
