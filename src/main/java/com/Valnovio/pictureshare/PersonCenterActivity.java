/*
 * Shows the signed-in user's profile screen, filling code, nickname, portrait and app version from
 * the shared preferences file named by LoginActivity.PRE_NAME, and routes taps to other screens,
 * logout and an update check. Changing the portrait is a chain of activity results: taking or
 * picking a photo stores a target path under PRE_NAME_PUBLISH_PIC, the crop screen writes to that
 * path, and the cropped file is then shown and uploaded. Network work (portrait download, upload,
 * logout, version check) runs on new threads, and results that touch views come back through
 * Handlers created on the UI thread. The bitmap field holds the portrait on display, and each
 * replacement recycles the previous one.
 */
package com.Valnovio.pictureshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Valnovio.pictureshare.crop.CropImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonCenterActivity extends Activity implements TakePickMenuInterface{

	/**
	 * Request codes that onActivityResult switches on to tell the camera, gallery and crop results
	 * apart, so each must be distinct.
	 */
	private final int RESPONSE_CODE_TAKE_PIC = 10000;
	private final int RESPONSE_CODE_PICK_PIC = 10001;
	private final int RESPONSE_CODE_AFTER_CROP = 10002;
	/**
	 * Both patterns are identical, so getPhotoFileName gives the same name for either flag:
	 * year-month-day_hour-minute-second.jpg, unique only to the second.
	 */
	private final String BIG_PIC_FORMAT = "yyyy-MM-dd_HH-mm-ss";
	private final String CROP_PIC_FORMAT = "yyyy-MM-dd_HH-mm-ss";
	// 拍照获取的图像文件
	private File mCurrentPhotoFile = null;
	/**
	 * File for the current take, pick or crop step, rebuilt from the stored PRE_NAME_PUBLISH_PIC
	 * path in each onActivityResult branch.
	 */
	public File targetFile = null; 
	/**
	 * Written by the download thread and read by the Handler after message 1, so run sets it
	 * before sending the message.
	 */
	String localPath =null;
	/**
	 * Set only after a crop succeeds; uploadPhoto sends nothing unless it is true.
	 */
	boolean changePhoto = false;

	/**
	 * Message codes for the version-check Handler; any other what value is passed on as an error
	 * code.
	 */
	private final int HAS_NEW_VERSION = 0;
	private final int HAS_NO_VERSION = 1;
	
	/**
	 * Busy indicator shown while the version check runs and dismissed by its Handler on any
	 * message.
	 */
	ToastDialog bar = null;
	
	/**
	 * Directory under external storage where taken and cropped photos are saved.
	 */
	private final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()+
			"/pictureShare/");
	/**
	 * Lets anonymous listeners use this activity as a Context without qualifying this.
	 */
	private final Context context = this;
	private ImageButton home_bt = null;
	private Button logout_lay = null;
	private ImageView photo = null; 
	private TextView code_tv = null;
	private TextView nick_tv = null;
	
	private LinearLayout code_lay = null;
	private LinearLayout info_lay = null;
	private LinearLayout password_lay = null;
	private LinearLayout detect_lay = null;
	private LinearLayout version_lay = null;
	
	/**
	 * Created on the first portrait tap and reused afterwards; lis routes its take and pick
	 * choices back to onTakeClick and onPickClick.
	 */
	PickTakeMenuDialog dialog = null;
	private TakePickMenuInterface lis = this;
	
	/**
	 * Portrait bitmap currently in the ImageView, kept so it can be recycled when replaced;
	 * uploadPhoto also checks it is non-null.
	 */
	private Bitmap bitmap = null;
	
	private TextView version_tv =  null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is needed.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_person_center);
		bar = new ToastDialog(this, -1, R.string.detecting, true);
		// Values saved by the login flow; each falls back to an empty string when absent.
		SharedPreferences para = 
				getSharedPreferences(LoginActivity.PRE_NAME, Context.MODE_PRIVATE);
		String code = para.getString(LoginActivity.PRE_NAME_VERTIFY_CODE, "");
		String url = para.getString(LoginActivity.PRE_NAME_USER_PORTRAIL, "");
		String nickName = para.getString(LoginActivity.PRE_NAME_NICKNAME, "");
		
		Mylog.Log_v("url=="+url);
		
		
		code_tv = (TextView) findViewById(R.id.code);
		nick_tv = (TextView)findViewById(R.id.nickName);
		nick_tv.setText(nickName);
		code_tv.setText(code);
		photo = (ImageView) findViewById(R.id.photo);
		
		
		
		code_lay = (LinearLayout) findViewById(R.id.code_lay);
		info_lay = (LinearLayout) findViewById(R.id.info_lay);
		
		password_lay = (LinearLayout) findViewById(R.id.password_lay);
		
		detect_lay = (LinearLayout) findViewById(R.id.detect_lay);
		version_lay = (LinearLayout) findViewById(R.id.version_lay);
		
		version_tv = (TextView)findViewById(R.id.version);
		version_tv.setText(getVersionName());
		
		// The code row opens BarCodeActivity with no extras.
		code_lay.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,BarCodeActivity.class);
				startActivity(intent);
			}
		});
		
		// Portrait taps open the take-or-pick menu, whose choice arrives through the
		// TakePickMenuInterface callbacks.
		photo.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(dialog == null){
					dialog = new PickTakeMenuDialog(context);
					dialog.setListener(lis);
				}
				dialog.show();
			}
			
		});
		
		// Registers this screen with ExitApplication, on which logout later calls exit.
		ExitApplication.getInstance().addActivity(this);
		Mylog.Log_v("personCenterActivity on create");

		logout_lay = (Button)findViewById(R.id.logout_button);
		home_bt = (ImageButton) findViewById(R.id.back_home_button);
		// 跳转到信息修改界面
		info_lay.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The listener returns true for every event, consuming the whole gesture; the
				// screen opens only on ACTION_UP and only when the touched view is the row itself,
				// while ACTION_DOWN does nothing.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					if(v == info_lay){
						
						Intent intent = new Intent(context,PersonInfoActivity.class);
						startActivity(intent);
					}
				}
				return true;
			}
		});
		
		password_lay.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same touch handling as the info row, opening ChangePasswordActivity on release.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					if(v == password_lay){
						Intent intent = new Intent(context,ChangePasswordActivity.class);
						startActivity(intent);
					}
				}
				return true;
			}
			
		});
		
		detect_lay.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The result is shown as a dialog by the Handler inside versionDetection.
				versionDetection();
			}
			
		});
		
		home_bt.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		logout_lay.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Logout asks for confirmation first; only the positive button acts.
				Dialog dialog = new CustomDialog.Builder(context)
				.setTitle("提示")
				.setMessage(getString(R.string.logout_content))
				.setPositiveButton(getString(R.string.sure_text), new 
						android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// logout posts the request on a background thread and returns at
								// once; LoginActivity is then started with noUpdate set to "1"
								// before ExitApplication.exit runs.
								logout();
								Intent intent = new Intent(context,LoginActivity.class);
								intent.putExtra("noUpdate", "1");
								startActivity(intent);
								ExitApplication.getInstance().exit();
								
								
								
							}
						}).setNegativeButton(getString(R.string.cancle_text), 
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
				dialog.show();
			}
			
		});
		
		// The portrait is fetched only when a URL was saved; an empty value leaves the ImageView
		// unchanged.
		if(!"".equals(url)){
			
			downloadPhoto(url);
			
			
		}
	}
	
	@Override
	protected void onResume() {
		// Re-reads code and nickname each time the screen comes to the foreground, so values saved
		// to the preferences while another screen was on top appear here.
		SharedPreferences para = 
				getSharedPreferences(LoginActivity.PRE_NAME, Context.MODE_PRIVATE);
		String code = para.getString(LoginActivity.PRE_NAME_VERTIFY_CODE, "");
	
		String nickName = para.getString(LoginActivity.PRE_NAME_NICKNAME, "");
		nick_tv.setText(nickName);
		code_tv.setText(code);
		super.onResume();
	}


	public void logout(){
		SharedPreferences para = 
				getSharedPreferences(LoginActivity.PRE_NAME, Context.MODE_PRIVATE);
		// The token comes from parsing the stored login response, whereas uploadPhoto reads
		// PRE_NAME_TOKEN directly.
		String response = para.getString(LoginActivity.PRE_NAME_LOGIN_REPONSE, "");
		ResponseParser parser = new ResponseParser(response);
		final String token = parser.getToken();
		// The HTTP call runs off the UI thread, and its result is not examined.
		new Thread(new Runnable(){

			@Override
			public void run() {
				new HttpTool().logout(token);
				
			}
			
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		Mylog.Log_v("personCenterActivity on destroy");
		super.onDestroy();
	}
	
	/**
	 * Checks that storage is mounted, then reserves a file name and saves its full path as
	 * PRE_NAME_PUBLISH_PIC before opening the gallery; the picked image is later cropped into that
	 * path, so it must be saved first.
	 */
	private void doPickPhoto() {
	     

	    if (!Environment.getExternalStorageState().equals(
	            Environment.MEDIA_MOUNTED)) {

	        Toast.makeText(this, "no sdcard", Toast.LENGTH_LONG).show();
	    } else {

	        try {

	            // The mkdirs result is not checked; it is false also when the directory already
	            // exists.
	            PHOTO_DIR.mkdirs();// 创建照片的存储目录
	            String picName = getPhotoFileName(true);
	            String filePath = PHOTO_DIR + "/" + picName;

	    		SharedPreferences para = 
	    				getSharedPreferences(LoginActivity.PRE_NAME, Context.MODE_PRIVATE);
	    		SharedPreferences.Editor editor = para.edit();
	    		editor.putString(LoginActivity.PRE_NAME_PUBLISH_PIC, filePath);
	    		editor.commit();
	            
	            mCurrentPhotoFile = new File(PHOTO_DIR, picName);
				Mylog.Log_v("doPickPhoto"+filePath);
	            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
	            intent.setType("image/*");
	            intent.putExtra("return-data", true);
	            //设置是否需要返回data
	            startActivityForResult(intent, RESPONSE_CODE_PICK_PIC);
	        } catch (ActivityNotFoundException e) {
	            // Reached when no installed app handles ACTION_GET_CONTENT for images.
	            Toast.makeText(this, "pick pic error", Toast.LENGTH_LONG).show();
	        }
	    }

	}
	/**
	 * Like picking, but the camera is told through EXTRA_OUTPUT to write the full photo straight
	 * into the reserved file, which the result handler then checks for and crops in place.
	 */
	protected void doTakePhoto() {
	    try {

	        if (!Environment.getExternalStorageState().equals(
	                Environment.MEDIA_MOUNTED)) {

	            Toast.makeText(this, "no sdcard", Toast.LENGTH_LONG).show();
	        } else {

	            // mkdirs returns false when the directory already exists, so "failed" is logged on
	            // every call after the first.
	            if (PHOTO_DIR.mkdirs()) {
					Mylog.Log_v("make dir success");
				} else {
					Mylog.Log_v("make dir failed");
				}

	            // 照片的命名，目标文件夹下，以当前时间数字串为名称，即可确保每张照片名称不相同。
	            String picName = getPhotoFileName(true);
	            String filePath = PHOTO_DIR + "/" + picName;
	            SharedPreferences para = 
	    				getSharedPreferences(LoginActivity.PRE_NAME, Context.MODE_PRIVATE);
	    		SharedPreferences.Editor editor = para.edit();
	            editor.putString(LoginActivity.PRE_NAME_PUBLISH_PIC, filePath);
	    		editor.commit();
	            mCurrentPhotoFile = new File(PHOTO_DIR, picName);
	            
	            Mylog.Log_v(mCurrentPhotoFile.toString());
	            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));

	            startActivityForResult(intent, RESPONSE_CODE_TAKE_PIC);
	        }
	    } catch (ActivityNotFoundException e) {
	        Toast.makeText(this, "take pic error", Toast.LENGTH_LONG).show();
	    }

	}
	
	/**
	 * Builds a file name from the current time; two calls in the same second give the same name,
	 * so a new photo can replace an earlier file.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName(boolean big) {
	    Date date = new Date(System.currentTimeMillis());
	    String format = big ? BIG_PIC_FORMAT : CROP_PIC_FORMAT;

	    SimpleDateFormat dateFormat = new SimpleDateFormat(format);

	    String picName = dateFormat.format(date) + ".jpg";

	    return picName;
	}
	
	/**
	 * Crops the camera photo in place: the same URI is both input and output, so the crop
	 * overwrites the original file.
	 */
	private void cropImageUri(Uri uri) {


		Intent intent = new Intent(this, CropImage.class);
		Bundle extras = new Bundle();

		intent.putExtra("output",uri);

		// With return-data false, the result is read back from the output file, not from the
		// Intent.
		intent.putExtra("return-data", false);

		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());

		intent.putExtra("noFaceDetection", true);

		// Equal aspect values ask the crop screen for a square selection.
		extras.putInt("aspectX", 100);
		extras.putInt("aspectY", 100);

		extras.putBoolean("crop", true);

		intent.setDataAndType(uri, "image/*");
		intent.putExtras(extras);
		startActivityForResult(intent, RESPONSE_CODE_AFTER_CROP);
	}
	
	/**
	 * Crops a gallery image given by its content URI and writes the result to saveUri, the
	 * reserved file.
	 */
	private void cropImageUri(Uri uri,Uri saveUri) {
		Mylog.Log_v("after pick picture....");

		Intent intent = new Intent(this, CropImage.class);
		Bundle extras = new Bundle();

		intent.putExtra("output",saveUri);

		intent.putExtra("return-data", false);

		intent.putExtra("outputFormat",
		Bitmap.CompressFormat.JPEG.toString());

		intent.putExtra("noFaceDetection", true);

		extras.putInt("aspectX", 100);
		extras.putInt("aspectY", 100);

		extras.putBoolean("crop", true);

		intent.setDataAndType(uri, "image/*");
		intent.putExtras(extras);
		startActivityForResult(intent, RESPONSE_CODE_AFTER_CROP);
	}
	
	@Override
	public void onTakeClick() {
		doTakePhoto();
	}

	@Override
	public void onPickClick() {
		doPickPhoto();
	}
	
	/**
	 * Drives the portrait change: camera and gallery results start a crop, and a crop result leads
	 * to display and upload. Each branch re-reads the path from preferences rather than using
	 * mCurrentPhotoFile, and results other than RESULT_OK are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case RESPONSE_CODE_TAKE_PIC:
			Mylog.Log_v("RESPONSE_CODE_TAKE_PIC"+resultCode);
			if(resultCode == RESULT_OK){
				SharedPreferences para = 
						getSharedPreferences(LoginActivity.PRE_NAME, Context.MODE_PRIVATE);
				String targetPath = para.getString(LoginActivity.PRE_NAME_PUBLISH_PIC, "");
				// "".endsWith(targetPath) is true only for an empty path, so this test passes for
				// any non-empty stored path.
				if(targetPath!=null && !"".endsWith(targetPath)){
					Mylog.Log_v("RESPONSE_CODE_TAKE_PIC path ="+targetPath);
					this.targetFile = new File(targetPath);
					// The camera writes the file itself, so a missing file means no photo was
					// saved and no crop starts.
					if(targetFile!=null && targetFile.exists()){
						Mylog.Log_v("targetFile.exists()");
						cropImageUri(Uri.fromFile(targetFile));
					}
					
				}
				
			}
			break;
			
		case RESPONSE_CODE_PICK_PIC:
				Mylog.Log_v("RESPONSE_CODE_PICK_PIC");
				if(resultCode == RESULT_OK){
					Uri uri = data.getData();	
					Mylog.Log_v("uri="+uri.toString());
					SharedPreferences para = 
							getSharedPreferences(LoginActivity.PRE_NAME, Context.MODE_PRIVATE);
					String targetPath = para.getString(LoginActivity.PRE_NAME_PUBLISH_PIC, "");
					if(targetPath!=null && !"".endsWith(targetPath)){
						Mylog.Log_v("RESPONSE_CODE_PICK_PIC path ="+targetPath);
						this.targetFile = new File(targetPath);
						// No existence check here, because the file is only created by the crop.
						if(this.targetFile!=null){
							cropImageUri(uri,Uri.fromFile(targetFile));
							
						}
					}
				}
			break;
		case RESPONSE_CODE_AFTER_CROP:
			Mylog.Log_v("RESPONSE_CODE_AFTER_CROP");
			if(resultCode == RESULT_OK){
				
				SharedPreferences para = 
						getSharedPreferences(LoginActivity.PRE_NAME, Context.MODE_PRIVATE);
				String targetPath = para.getString(LoginActivity.PRE_NAME_PUBLISH_PIC, "");
				if(targetPath!=null && !"".endsWith(targetPath)){
					this.targetFile = new File(targetPath);
					Mylog.Log_v("RESPONSE_CODE_AFTER_CROP path ="+targetPath);
					if(targetFile!=null && targetFile.exists()){
						// The cropped file is decoded with the arguments 100 and 100 before it is
						// shown.
						Bitmap newBitmap = ImageUtil.decodeFileAsBitmap(targetPath,
								100,100);
						// The new bitmap is attached before the old one is recycled, so the
						// ImageView never holds a recycled bitmap.
						photo.setImageBitmap(newBitmap);
						if(bitmap != null && !bitmap.isRecycled()){
							bitmap.recycle();
						}
						bitmap = newBitmap;
						changePhoto = true;
						// changePhoto and bitmap are set before the upload thread starts, because
						// it reads both.
						uploadPhoto();
					}
					
				}
				
			}
			break;
			
		default:break;
		}
	}
	
	/**
	 * Downloads the portrait on a new thread; the Handler is created on the UI thread that calls
	 * this from onCreate, so the decode and ImageView update run there after message 1. A null
	 * local path sends no message and leaves the view unchanged.
	 */
	private void downloadPhoto(final String url){
		final Handler myHandler = new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
				case 1:
					Bitmap newBitmap = ImageUtil.decodeFileAsBitmap(localPath, 100, 100);
						
					photo.setImageBitmap(newBitmap);
						
					if(bitmap != null && !bitmap.isRecycled()){
						bitmap.recycle();
					}
					bitmap = newBitmap;
					break;
					
				default:break;
				}
			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {
			    localPath = new HttpTool().downloadPhoto(url, context);
			    if(localPath!=null){
			    	myHandler.sendEmptyMessage(1);
			    }
			}
		    	
		}).start();
	}
	
	/**
	 * Uploads the cropped file on a new thread when a photo was changed. If a non-empty URL is
	 * parsed from the response, it is saved as the portrait in preferences and then sent to the
	 * server with the token; an empty path or URL ends the chain quietly.
	 */
	private void uploadPhoto(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				SharedPreferences para = 
						getSharedPreferences(LoginActivity.PRE_NAME, Context.MODE_PRIVATE);
				String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
				String publishAddr = para.getString(LoginActivity.PRE_NAME_PUBLISH_ADDR, "");
				if(bitmap != null && changePhoto){
					String path = para.getString(LoginActivity.PRE_NAME_PUBLISH_PIC, "");
					Mylog.Log_v("path = "+path);
					if(path!=null && !"".equals(path)){
						String response = new HttpTool().uploadFile(publishAddr, path);
						String picurl = HttpParserUtil.parserUploadFile(response);
						Mylog.Log_v("picurl ="+picurl);
						if(picurl!=null && !"".equals(picurl)){
							SharedPreferences.Editor editor = para.edit();
							editor.putString(LoginActivity.PRE_NAME_USER_PORTRAIL, picurl);
							editor.commit();
							new HttpTool().updatePortrail(token, picurl);
						}
					}
				}
				
				
			}
			
		}).start();
	}
	
	/**
	 * Sends the version code to the update service on a new thread and turns the JSON reply into a
	 * Handler message. HAS_NEW_VERSION carries updateUrl, content and size in its Bundle when
	 * status is s001 and isNeedUpdate is "1"; HAS_NO_VERSION covers any other isNeedUpdate;
	 * another status maps through ErrorCode.errorCode; an empty reply, missing keys or a JSON
	 * error give OTHER_ERROR_CODE.
	 */
	@SuppressLint("HandlerLeak")
	void versionDetection(){
		final String version = getVersion();
		final Handler myHandler = new Handler(){
			public void handleMessage(Message msg){
				if(bar != null){
					bar.dismiss();
				}
				switch(msg.what){
				case HAS_NEW_VERSION:
					showDialog(msg);
					break;
					
				case HAS_NO_VERSION:
					showNoVersionDialog();
					break;
					
				default:
					DialogManager.showError(context, msg.what);
				}
			}
		};
		// The bar is shown before the thread starts, and the Handler dismisses it on whatever
		// message arrives.
		bar.show();
		new Thread(new Runnable(){

			@Override
			public void run() {
				String response = new HttpTool().updateApkDetect(version);
				
				
				try {
					if(!"".equals(response)){
						JSONObject obj = new JSONObject(response);
						if(obj.has("status")){
							String status = obj.getString("status");
							if("s001".equals(status)){
								if(obj.has("isNeedUpdate")){
									String isNeedUpdate = obj.getString("isNeedUpdate");
									if("1".equals(isNeedUpdate)){
										// getString throws JSONException if any of these keys is
										// missing, which lands in the catch and reports
										// OTHER_ERROR_CODE.
										String updateUrl = obj.getString("updateUrl");
										String content = obj.getString("content");
										String size = obj.getString("size");
										Message msg = new Message();
										msg.what = HAS_NEW_VERSION;
										Bundle bdl = new Bundle();
										bdl.putString("updateUrl", updateUrl);
										bdl.putString("content", content);
										bdl.putString("size", size);
										msg.setData(bdl);
										myHandler.sendMessage(msg);
									}else{
										Message msg = new Message();
										msg.what = HAS_NO_VERSION;//无更新
										myHandler.sendMessage(msg);
									}
								}else{
									myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
								}
								
							}
							else{
								Message msg = new Message();
								msg.what = ErrorCode.errorCode(obj.getString("status"));
								myHandler.sendMessage(msg);
							}
						}else{
							myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
						}
					}else{
						myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = ErrorCode.OTHER_ERROR_CODE;
					myHandler.sendMessage(msg);
				}
				
			}
			
		}).start();
	}

	/**
	 * Returns the manifest versionName for display, or an empty string if the package lookup
	 * fails.
	 */
	public String getVersionName() 
	{
		String name = "" ;
	    try
	    {
	        PackageManager manager = this.getPackageManager();
	        PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
	        name = info.versionName;
	    }
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	        return "" ;
	    }
		return name ;
	}
	/**
	 * Returns versionCode as a decimal string, the value sent in the update check, or an empty
	 * string on failure.
	 */
	public String getVersion() 
	{
		String s = "" ;
	    try
	    {
	        PackageManager manager = this.getPackageManager();
	        PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
	        s = Integer.toString(info.versionCode);
	    }
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	        return "" ;
	    }
		return s ;
	}
	
	// 更新最新版本
	public void updateApk(Context ctx,String url){
		// Passes the package URL to UpdateAPK to download it.
		UpdateAPK updateAPK = new UpdateAPK(ctx);
		updateAPK.downLoadApkHttp(url);
	}
	
	/**
	 * 当前版本不是最新版本时提示用户更新
	 */
	public void showDialog(Message msg){
		//提示框
		String content = msg.getData().getString("content");
		//安装包地址		
		final String url = msg.getData().getString("updateUrl");
		
		// Reads content and updateUrl from the message Bundle; only the positive button starts the
		// download, and both buttons dismiss the dialog.
		final CustomDialog dialog;
		//提示用户更新
		{
			dialog = new CustomDialog.Builder(context)
			.setTitle("提示")
			.setMessage(content)
			.setPositiveButton(getString(R.string.current_update), new 
					android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							updateApk(context,url);
							dialog.dismiss();
						}
					}).setNegativeButton(getString(R.string.not_update), new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			dialog.show();
		}
		
	}
	/**
	 * 无更新warning对话框
	 */
	public void showNoVersionDialog(){
		
		// Informational dialog whose only button just dismisses it.
		Dialog dialog = new CustomDialog.Builder(context)
		.setTitle("提示")
		.setMessage(getResources().getString(R.string.no_version))
		.setPositiveButton(getString(R.string.sure_text), new 
				android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
		
		
	}
	
	
	
}
