/*
 * Downloads an APK over FTP or HTTP on a background thread, shows a horizontal progress dialog,
 * then opens the system package installer on the saved file. The worker thread never touches the
 * UI: progress arrives through haveDownSize, and results are posted as message codes to mhandler.
 * On success the worker sets the shared file field and then posts INSTALL_APK_CODE; on failure it
 * posts DOWNLOAD_UPK_ERROR. initialProgress must run before a download starts, because
 * closeProgress and the progress case both use the dialog it creates.
 */
package com.Valnovio.pictureshare;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;

/****
 * 下载APK 
 *
 */
public class UpdateAPK implements DownloadAPKInterface{
	Context mContext =null;
	/**
	 * Written by the worker thread before it posts INSTALL_APK_CODE, and read by the handler when
	 * that message arrives.
	 */
	private File file = null;
	/**
	 * Both download paths save under this one name, so each download overwrites the last one in
	 * the same folder.
	 */
	private String saveName = "picShare.apk";
	/**
	 * These three codes must stay distinct, because handleMessage tells the outcomes apart only by
	 * msg.what.
	 */
	private final int INSTALL_APK_CODE = 0;
	private final int DOWNLOAD_UPK_ERROR = 1;
	private final int DOWNLOAD_PROGRESS = 2;
	/**
	 * Passed to FtpManager and HttpTool as the progress callback, so their reports reach
	 * haveDownSize.
	 */
	private DownloadAPKInterface itf =this;
	ProgressDialog progressdialog = null;
	
	public UpdateAPK(Context mContext){
		this.mContext = mContext;
	}
	/**
	 * 安装apk
	 * 
	 * @param file
	 */
	public void install(File file) {
		Log.i("OpenFile", file.getPath());
		Intent intent = new Intent();
		// NEW_TASK lets startActivity work when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// If no activity can open the intent, or the launch fails, the stack trace is printed and
		// an error dialog is shown instead.
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			DialogManager.showError(mContext, ErrorCode.OTHER_ERROR_CODE);
		}
	}
	
	/**
	 * 通过FTP获取最新APK
	 */
	public void downLoadApkFtp(String url_t,String usrName,String password){
		initialProgress();
        // The host part of the URL is used as the server name and the path part as the remote file
        // to fetch.
        final  Uri uri = Uri.parse(url_t);
        final String host = uri.getHost();
        final String path = uri.getPath();
        String path_t = null ;
        // Files go to a pictureShare folder on external storage when it is mounted, otherwise to
        // the app's own files directory. The trailing slash matters because savePath is built by
        // plain concatenation.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))  
        { 
             path_t =Environment.getExternalStorageDirectory().getPath() +"/pictureShare/";
        }  
        else  
        {   
             path_t =mContext.getFilesDir().getPath() +"/";
        }  
        
        File ff = new File(path_t);
        if(ff!=null){
        	if(!ff.exists()){
        		ff.mkdirs();
        	}
        }
        final String savePath = path_t + saveName;
		// Network work runs off the calling thread. Results come back through mhandler so that the
		// dialog and the install run on the handler's thread.
		new Thread(new Runnable(){
			public void run() {
				FtpManager manager = new FtpManager(itf);
					// The port is fixed at 21, and the connection is closed before the result is
					// acted on, whatever the outcome.
					manager.connectToServer(host, 21, usrName, password);
					boolean bFalg = manager.ftpDownload(path, savePath);
					manager.closeConnection();
					if(bFalg){
						 file = new File(savePath);
						 mhandler.sendEmptyMessage(INSTALL_APK_CODE);
					}else{
						mhandler.sendEmptyMessage(DOWNLOAD_UPK_ERROR);
					}
			}}).start();
	}
	/**
	 * 通过http获取最新APK
	 */
	public void downLoadApkHttp(String url_t){
		initialProgress();
		String path_t = null ;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))  
        { 
             path_t =Environment.getExternalStorageDirectory().getPath() +"/pictureShare/";
        }  
        else  
        {   
             path_t =mContext.getFilesDir().getPath() +"/";
        }  
        
        File ff = new File(path_t);
        if(ff!=null){
        	if(!ff.exists()){
        		ff.mkdirs();
        	}
        }

		final String url =url_t;	
		final String savePath = path_t + saveName;
		new Thread(new Runnable(){
			public void run() {
				HttpTool ht = new HttpTool();
				// itf is passed in so that HttpTool can report progress through haveDownSize while
				// the file downloads.
				boolean ret= ht.doGetFile(url, savePath,itf);		
				if(ret){
					file = new File(savePath);
					mhandler.sendEmptyMessage(INSTALL_APK_CODE);
				}else{
					mhandler.sendEmptyMessage(DOWNLOAD_UPK_ERROR);
				}
			}}).start();
			
	}
	/**
	 * Created with no Looper, so it binds to the thread that builds UpdateAPK. That thread must
	 * therefore have a Looper, normally the main thread.
	 */
	Handler mhandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// This case does not dismiss the dialog. On success, the progress case closes it when
			// it reaches 100.
			case INSTALL_APK_CODE:
				if(file!=null){
					install(file);
				}	
				break;
			case DOWNLOAD_UPK_ERROR:
				closeProgress();
				break;
			// arg1 is treated as a percentage of the dialog's max of 100. For example, 57 moves
			// the bar and leaves the dialog open, while exactly 100 dismisses it.
			case DOWNLOAD_PROGRESS:{
				if(progressdialog!=null){
					progressdialog.setProgress(msg.arg1);
					if(msg.arg1 ==100){
						closeProgress();
					}
				}
			}break;
			default:
				break;
			}
		}	
	};	
	/**
	 * The dialog is modal: neither the back key nor an outside tap dismisses it. Each call makes a
	 * new dialog and replaces the field.
	 */
	public void initialProgress(){//add progress bar
          progressdialog = new ProgressDialog(mContext);
          progressdialog.setCanceledOnTouchOutside(false);
          progressdialog.setCancelable(false);
          progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
          progressdialog.setMax(100);
          progressdialog.show();
     }
	
	public void closeProgress(){
		progressdialog.dismiss();
	}
	@Override
	public void haveDownSize(int localSize) {
		Message message = new Message();
		message.what = DOWNLOAD_PROGRESS;
		message.arg1 = localSize;
		mhandler.sendMessage(message);
	}
		
}
