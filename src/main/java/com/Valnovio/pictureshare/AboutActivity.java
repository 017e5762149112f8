/*
 * Shows the about screen: the app's version name, a row that asks the server whether a newer build
 * exists, and a row that opens AboutSplash. Touching the update row disables it, shows a progress
 * bar, and starts a worker thread that sends the integer version code to HttpTool.updateApkDetect.
 * The thread parses the JSON reply and posts one message to a Handler created on the UI thread.
 * That handler hides the bar, shows an update, no-update or error dialog, and re-enables the row.
 * Accepting the update passes the reply's URL to UpdateAPK.
 */
package com.Valnovio.pictureshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于界面
 *
 */
public class AboutActivity extends Activity implements View.OnTouchListener {
	private Context context = this;
	// 检查新版本返回结果
	private final int HAS_NEW_VERSION = 0;
	private final int HAS_NO_VERSION = 1;

	private LinearLayout aboutLayout = null; //关于我们
	LinearLayout udateLayout = null; //版本更新
	private ImageButton back_home_bt=null; //返回
	CusProgressBar bar =null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 无标题
		super.onCreate(savedInstanceState);
		// Requesting a window feature only takes effect before setContentView installs the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 锁定竖屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_about);
		udateLayout = (LinearLayout) findViewById(R.id.update_id);
		TextView version_tv = (TextView) findViewById(R.id.version_text_id);
		String version = getVersionName();
		// The label is the version string resource followed by versionName, or the resource alone
		// if the package lookup failed.
		version_tv.setText(getString(R.string.version) + version);
		aboutLayout = (LinearLayout) findViewById(R.id.about_us_id);
		udateLayout.setOnTouchListener(this);
		aboutLayout.setOnTouchListener(this);
		// One progress bar is created here and reused for every update check.
		bar = new CusProgressBar(this);
		back_home_bt = (ImageButton) findViewById(R.id.back_button);
		back_home_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN shows the pressed background and ACTION_UP restores it and acts; returning
		// true consumes the gesture so the matching ACTION_UP is delivered to this listener.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (v == udateLayout) {
				udateLayout.setBackgroundResource(R.drawable.set_bg_middle_sel);
			} else if (v == aboutLayout) {
				aboutLayout.setBackgroundResource(R.drawable.set_bg_under_sel);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (v == udateLayout) {
				udateLayout.setBackgroundResource(R.drawable.set_bg_middle);
				versionDetection();
			} else if (v == aboutLayout) {
				aboutLayout.setBackgroundResource(R.drawable.set_bg_under);
				Intent intent=new Intent(context,AboutSplash.class);
				startActivity(intent);
			}
		}
		return true;
	}

	@SuppressLint("HandlerLeak")
	void versionDetection() {
		// The server is sent the integer versionCode as text, not the display name shown on
		// screen.
		final String version = getVersion();
		// 异步请求网络获取数据
		final Handler myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(bar!=null)
					bar.dismiss();
				switch (msg.what) {
				case HAS_NEW_VERSION:
					showDialog(msg);
					break;
				case HAS_NO_VERSION:
					showNoVersionDialog();
					break;
				default:
					DialogManager.showError(context, msg.what);
				}

				// Runs after every branch, so the row is usable again whatever the outcome.
				udateLayout.setEnabled(true);
			}
		};
		// A disabled view does not dispatch to its OnTouchListener, so a second check cannot start
		// while this one is running.
		udateLayout.setEnabled(false);
		bar.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Blocking network call, kept off the UI thread.
				String response = new HttpTool().updateApkDetect(version);
				try {
					// Outcome table: an empty reply, a missing status, or s001 without
					// isNeedUpdate gives OTHER_ERROR_CODE; s001 with isNeedUpdate "1" gives
					// HAS_NEW_VERSION; s001 with any other isNeedUpdate, e.g. "0", gives
					// HAS_NO_VERSION; any other status is mapped by ErrorCode.errorCode.
					if (!"".equals(response)) {
						JSONObject obj = new JSONObject(response);
						if (obj.has("status")) {
							String status = obj.getString("status");
							if ("s001".equals(status)) {
								if (obj.has("isNeedUpdate")) {
									String isNeedUpdate = obj
											.getString("isNeedUpdate");
									if ("1".equals(isNeedUpdate)) {
										// getString throws JSONException if updateUrl, content or
										// size is absent, which lands in the catch below as
										// OTHER_ERROR_CODE.
										String updateUrl = obj
												.getString("updateUrl");
										String content=obj.getString("content");
										String size=obj.getString("size");
										Message msg = new Message();
										msg.what = HAS_NEW_VERSION;
										Bundle bdl = new Bundle();
										bdl.putString("updateUrl", updateUrl);
										bdl.putString("content", content);
										bdl.putString("size", size);
										msg.setData(bdl);
										myHandler.sendMessage(msg);
									} else {
										Message msg=new Message();
										msg.what=HAS_NO_VERSION;
										myHandler.sendMessage(msg);
									}
									
								} else {
									myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
								}
							} else {
								Message msg=new Message();
								msg.what=ErrorCode.errorCode(obj.getString("status"));
								myHandler.sendMessage(msg);
							}
						} else {
							myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
						}
					} else {
						myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg=new Message();
					msg.what=ErrorCode.OTHER_ERROR_CODE;
					myHandler.sendMessage(msg);
				}

			}
		}).start();
	}

	/**
	 * Returns the manifest versionName, or "" if the package lookup throws.
	 */
	public String getVersionName() {
		String versionName = "";
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Returns versionCode as a decimal string, for example 12 becomes "12", or "" if the lookup
	 * throws.
	 */
	public String getVersion() {
		String version = "";
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			version =  Integer.toString(info.versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	public void updateApk(Context ctx, String url) {
		new UpdateAPK(ctx).downLoadApkHttp(url);
	}

		/**
		 * Reads the content and updateUrl that the worker thread stored in the message bundle; the
		 * positive button starts the download and the negative one only closes the dialog.
		 */
		public void showDialog(Message msg) {
			String content = msg.getData().getString("content");
			final String url = msg.getData().getString("updateUrl");
			
			CustomDialog dialog = new CustomDialog.Builder(context)
					.setTitle("提示").setMessage(content)
					.setPositiveButton(getString(R.string.current_update), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							updateApk(context, url);
							dialog.dismiss();
						}
					}).setNegativeButton(getString(R.string.not_update), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					}).create();
			dialog.show();
		}
		public void showNoVersionDialog() {
			Dialog dialog = new CustomDialog.Builder(context)
					.setTitle("提示").setMessage(getResources().getString(R.string.no_version))
					.setPositiveButton(getString(R.string.sure_text), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					}).create();
			dialog.show();
		}
	}
