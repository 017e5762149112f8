/*
 * Lets the user write a text post of up to 200 characters and attach up to nine pictures, then
 * uploads the pictures on a worker thread. Pictures arrive by three routes. The in-app album
 * picker returns MediaStore ids through shared preferences. The camera and the system content
 * picker both pass through the crop screen into a file whose path is also kept in shared
 * preferences. onActivityResult turns each result into PictureItem entries for GridAdapter, whose
 * list backs the grid and is read again by the viewer hand-off and by publish; the grid's last
 * tile is an add-picture placeholder while fewer than nine pictures are attached.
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Valnovio.pictureshare.PictureItem.Type;
import com.Valnovio.pictureshare.album.AlbumParent;
import com.Valnovio.pictureshare.album.GridItem;
import com.Valnovio.pictureshare.crop.CropImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishActivity extends Activity {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
	 * which screen returned, so each must stay distinct.
	 */
	private final int RESPONSE_CODE_TAKE_PIC = 10000;
	private final int RESPONSE_CODE_PICK_PIC = 10001;
	private final int RESPONSE_CODE_AFTER_CROP = 10002;
	private final int RESPONSE_CODE_SELECT_PIC = 10003;
	private final int RESPONSE_CODE_VIEW_PIC = 10004;
	/**
	 * Both patterns are identical, so getPhotoFileName yields the same second-resolution timestamp
	 * name whichever flag it gets.
	 */
	private final String BIG_PIC_FORMAT = "yyyy-MM-dd_HH-mm-ss";
	private final String CROP_PIC_FORMAT = "yyyy-MM-dd_HH-mm-ss";
	/**
	 * Directory on external storage where camera shots and crop output are written; it is created
	 * on demand before each capture.
	 */
	private final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/pictureShare/");

	Bitmap bitmap = null;
	/**
	 * Set before launching the camera, but the result handlers rebuild the file from the path
	 * saved in shared preferences instead of reading this field.
	 */
	private File mCurrentPhotoFile = null;
	/**
	 * Last file resolved from the saved publish-picture path; the delete handler and the exit
	 * dialog reset it to null.
	 */
	public File targetFile = null;
	private boolean havPic = false;
	private ImageButton take_im = null;
	private ImageButton pick_im = null;
	private ImageButton key_im = null;
	private ImageView delete_iv = null;
	private ImageView photoImage = null;
	private ImageButton back_bt = null;
	private Button publish_bt = null;
	private PictureGridView grid = null;
	private EditText publish_content_et = null;
	private ProgressBar bar = null;
	/**
	 * Refers to this activity so anonymous listeners and the inner adapter can reach it without
	 * qualifying this.
	 */
	private Context context = this;
	private TextView number = null;
	/**
	 * Stays null until the first batch of pictures arrives; every user checks for null and then
	 * treats all nine slots as free.
	 */
	GridAdapter adapter = null;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Mylog.Log_v("oncreate");
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_publish);
		ExitApplication.getInstance().addActivity(this);
		RelativeLayout whole = (RelativeLayout) this
				.findViewById(R.id.publish_whole_id);
		// Touching anywhere on the background hides the soft keyboard; returning false leaves the
		// touch unconsumed so normal handling still sees it.
		whole.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(publish_content_et.getWindowToken(),
						0);

				return false;
			}
		});

		grid = (PictureGridView) findViewById(R.id.gridview);
		grid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Every cell is a GridItem whose tag getView set to its PictureItem, so the item's
				// type decides between adding and viewing.
				GridItem item = (GridItem) view;
				PictureItem picItem = (PictureItem) item.getTag();
				if (picItem.getType() == Type.NONE_TYPE) {
					Intent intent = new Intent(context, AlbumParent.class);
					// With no adapter yet all nine slots are free; otherwise getOtherPicCount
					// gives what remains, e.g. 4 pictures leave 5.
					int size = 9;
					if (adapter != null) {
						size = adapter.getOtherPicCount();

					}
					intent.putExtra("pic_number_select", size);
					startActivityForResult(intent, RESPONSE_CODE_SELECT_PIC);
				} else {
					// The viewer gets the tapped position and a space-separated path list built in
					// grid order; the delete indices it returns under RESPONSE_CODE_VIEW_PIC are
					// applied as grid positions.
					String listString = transLateListToString();
					Intent intent = new Intent(context, ImageViewerActivity.class);
					intent.putExtra("select_index", position);
					intent.putExtra(LoginActivity.PRE_NAME_PIC_LIST, listString);
					startActivityForResult(intent, RESPONSE_CODE_VIEW_PIC);
				}
			}
		});
		// The garden name saved in LoginActivity's preference file is shown after the come_from
		// prefix; if nothing is stored only the prefix appears.
		SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME,
				MODE_PRIVATE);
		String garden = para.getString(LoginActivity.PRE_NAME_GARDEN_NAME, "");
		TextView garden_tv = (TextView) findViewById(R.id.garden_tip);
		garden_tv.setText(getString(R.string.come_from) + garden);

		take_im = (ImageButton) this.findViewById(R.id.take_pic);
		pick_im = (ImageButton) this.findViewById(R.id.pick_pic);
		key_im = (ImageButton) this.findViewById(R.id.key_down);
		key_im.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(publish_content_et.getWindowToken(),
						0);
			}
		});
		photoImage = (ImageView) this.findViewById(R.id.pic);
		back_bt = (ImageButton) this.findViewById(R.id.publish_back_button);
		publish_bt = (Button) this.findViewById(R.id.publish_button);
		number = (TextView) findViewById(R.id.number_tip);
		publish_content_et = (EditText) this.findViewById(R.id.content);
		// Input is capped at 200 characters; afterTextChanged then writes the current length
		// before the number_text_format suffix, e.g. 37 typed characters show 37 followed by that
		// suffix.
		publish_content_et
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						200) });
		publish_content_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int len = s.toString().length();
				number.setText(len + context.getString(R.string.number_text_format));
			}
		});

		delete_iv = (ImageView) this.findViewById(R.id.delete);
		// Clears only the single preview image and its flags; pictures in the grid are not
		// touched.
		delete_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				photoImage.setVisibility(View.INVISIBLE);
				havPic = false;
				targetFile = null;
				delete_iv.setVisibility(View.INVISIBLE);

			}
		});
		bar = (ProgressBar) findViewById(R.id.publish_wait_bar_up);

		back_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		publish_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				publish();

			}

		});

		take_im.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doTakePhoto();
			}
		});
		pick_im.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same nine-picture limit as doTakePhoto; below it the album picker is told how
				// many more pictures it may return.
				if (adapter != null && adapter.getPicCount() >= 9) {
					Toast.makeText(context,
							context.getString(R.string.max_pic_select),
							Toast.LENGTH_LONG).show();
				} else {

					Intent intent = new Intent(context, AlbumParent.class);
					int size = 9;
					if (adapter != null) {
						size = adapter.getOtherPicCount();

					}
					Mylog.Log_v("how many pic to choose " + size);
					intent.putExtra("pic_number_select", size);
					startActivityForResult(intent, RESPONSE_CODE_SELECT_PIC);
				}
			}
		});
	}

	/**
	 * Records the target path in preferences before launching the system content picker, so the
	 * RESPONSE_CODE_PICK_PIC branch can crop the returned image into that file even if this
	 * activity was recreated in the meantime.
	 */
	private void doPickPhoto() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "no sdcard", Toast.LENGTH_LONG).show();
		} else {
			try {
				PHOTO_DIR.mkdirs();
				String filePath = PHOTO_DIR + "/" + getPhotoFileName(true);
				SharedPreferences para = getSharedPreferences(
						LoginActivity.PRE_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = para.edit();
				editor.putString(LoginActivity.PRE_NAME_PUBLISH_PIC, filePath);
				editor.commit();
				mCurrentPhotoFile = new File(filePath);
				Mylog.Log_v("doPickPhoto" + filePath);
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
				intent.setType("image/*");
				intent.putExtra("return-data", true);
				startActivityForResult(intent, RESPONSE_CODE_PICK_PIC);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "pick pic error", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Refuses when nine pictures are attached or external storage isn't mounted; otherwise asks a
	 * camera app to write a full-size shot into a timestamped file under PHOTO_DIR.
	 */
	protected void doTakePhoto() {
		if (adapter != null && adapter.getPicCount() >= 9) {
			Toast.makeText(context, context.getString(R.string.max_pic_select),
					Toast.LENGTH_LONG).show();
		} else {

			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, "no sdcard", Toast.LENGTH_LONG).show();
			} else {
				try {
					// mkdirs also returns false when the directory already exists, so the failure
					// log alone doesn't mean the capture will fail.
					if (PHOTO_DIR.mkdirs()) {
						Mylog.Log_v("make dir success");
					} else {
						Mylog.Log_v("make dir failed");
					}
					// The path goes to shared preferences because the result arrives later in
					// onActivityResult, possibly in a recreated activity, and that handler reads
					// it back from there.
					String filePath = PHOTO_DIR + "/" + getPhotoFileName(true);
					SharedPreferences para = getSharedPreferences(
							LoginActivity.PRE_NAME, MODE_PRIVATE);
					SharedPreferences.Editor editor = para.edit();
					editor.putString(LoginActivity.PRE_NAME_PUBLISH_PIC,
							filePath);
					editor.commit();
					mCurrentPhotoFile = new File(filePath);
					Mylog.Log_v(mCurrentPhotoFile.toString());
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// EXTRA_OUTPUT makes the camera write the full image to this file instead of
					// returning a small bitmap in the result intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(mCurrentPhotoFile));
					startActivityForResult(intent, RESPONSE_CODE_TAKE_PIC);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(this, "take pic error", Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName(boolean big) {
		Date date = new Date(System.currentTimeMillis());
		String format;
		if (big) {
			format = BIG_PIC_FORMAT;
		} else {
			format = CROP_PIC_FORMAT;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Launches the crop screen with the same uri as input and output, so the cropped picture
	 * replaces the camera shot in place; a 540 by 720 aspect and JPEG output are requested.
	 */
	private void cropImageUri(Uri uri) {
		Intent intent = new Intent(this, CropImage.class);
		
		Bundle extras = new Bundle();
		intent.putExtra("output", uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		extras.putInt("aspectX", 540);
		extras.putInt("aspectY", 720);
		extras.putBoolean("crop", false);
		intent.setDataAndType(uri, "image/*");
		intent.putExtras(extras);

		startActivityForResult(intent, RESPONSE_CODE_AFTER_CROP);
	}
	
	/**
	 * Variant for picked images: it reads from the content uri the picker returned and writes the
	 * crop into saveUri, the file reserved in doPickPhoto.
	 */
	private void cropImageUri(Uri uri,Uri saveUri) {
		Mylog.Log_v("after pick picture....");

		Intent intent = new Intent(this, CropImage.class);

		Bundle extras = new Bundle();
		intent.putExtra("output", saveUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		extras.putInt("aspectX", 540);
		extras.putInt("aspectY", 720);
		extras.putBoolean("crop", false);
		intent.setDataAndType(uri, "image/*");
		intent.putExtras(extras);

		startActivityForResult(intent,RESPONSE_CODE_AFTER_CROP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera and picker flows take two steps, since their result starts a crop and the
		// crop result adds the file to the grid; album selections and viewer deletions update the
		// adapter directly.
		switch (requestCode) {

		case RESPONSE_CODE_TAKE_PIC:
			Mylog.Log_v("RESPONSE_CODE_TAKE_PIC" + resultCode);
			if (resultCode == RESULT_OK) {

				SharedPreferences para = getSharedPreferences(
						LoginActivity.PRE_NAME, MODE_PRIVATE);
				String targetPath = para.getString(
						LoginActivity.PRE_NAME_PUBLISH_PIC, "");
				// "".endsWith(x) is true only when x is empty, so this passes for any non-empty
				// saved path.
				if (targetPath != null && (!"".endsWith(targetPath))) {
					Mylog.Log_v("RESPONSE_CODE_TAKE_PIC path =" + targetPath);
					targetFile = new File(targetPath);
					if (targetFile != null && targetFile.exists()) {
						Mylog.Log_v("targetFile.exists()");
						Uri photoUri = Uri.fromFile(targetFile);
						cropImageUri(photoUri);
					}
				}
			}
			break;

		case RESPONSE_CODE_AFTER_CROP:

			Mylog.Log_v("RESPONSE_CODE_AFTER_CROP");

			// The crop result carries no data here. The file is found through the path saved
			// before capture or picking, and it is added only when the crop succeeded and the file
			// exists.
			SharedPreferences para = getSharedPreferences(
					LoginActivity.PRE_NAME, MODE_PRIVATE);
			String targetPath = para.getString(
					LoginActivity.PRE_NAME_PUBLISH_PIC, "");

			if (targetPath != null && (!"".endsWith(targetPath))) {
				Mylog.Log_v("RESPONSE_CODE_AFTER_CROP path =" + targetPath);
				targetFile = new File(targetPath);
				if (targetFile != null && targetFile.exists()
						&& resultCode == RESULT_OK) {

					List<PictureItem> imgList = new ArrayList<PictureItem>();

					PictureItem item = new PictureItem();
					item.setPath(targetFile.getAbsolutePath());
					item.setType(Type.PATH_TYPE);
					// File-based items use -1 as id, which getItemId reports as their item id.
					item.setId("-1");
					imgList.add(item);
					if (adapter == null) {
						adapter = new GridAdapter(context, imgList);
						grid.setAdapter(adapter);
					} else {
						adapter.addPic(imgList);
					}
				}
			}
			break;

		case RESPONSE_CODE_PICK_PIC:

			Mylog.Log_v("RESPONSE_CODE_PICK_PIC");
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				Mylog.Log_v("uri=" + uri.toString());
				SharedPreferences para2 = getSharedPreferences(
						LoginActivity.PRE_NAME, MODE_PRIVATE);
				String targetPat = para2.getString(
						LoginActivity.PRE_NAME_PUBLISH_PIC, "");
				if (targetPat != null && (!"".endsWith(targetPat))) {
					Mylog.Log_v("RESPONSE_CODE_PICK_PIC path =" + targetPat);
					targetFile = new File(targetPat);
					if (targetFile != null) {
						cropImageUri(uri, Uri.fromFile(targetFile));

					}

				}
			}
			break;
		case RESPONSE_CODE_SELECT_PIC:
			if (resultCode == RESULT_OK) {
				// The album screen hands back its selection through shared preferences rather than
				// the result intent, as space-separated MediaStore ids; an empty string means
				// nothing was chosen.
				SharedPreferences sharePf = context.getSharedPreferences(
						LoginActivity.PRE_NAME, Context.MODE_PRIVATE);

				String listString = sharePf.getString(
						LoginActivity.PRE_NAME_PIC_LIST, "");

				if ("".equals(listString)) {

				} else {
					// Each id becomes an ID_TYPE item, resolved to a file path later by getView,
					// transLateListToString and publish.
					String[] idArray = listString.split(" ");
					List<PictureItem> imgList = new ArrayList<PictureItem>();
					for (int i = 0; i < idArray.length; i++) {
						PictureItem item = new PictureItem();
						item.setId(idArray[i]);
						item.setType(Type.ID_TYPE);
						Mylog.Log_v("id =" + idArray[i]);
						imgList.add(item);
					}
					Mylog.Log_v("ayyry size = " + idArray.length + "list size ="
							+ imgList.size());
					if (adapter == null) {
						adapter = new GridAdapter(context, imgList);
						grid.setAdapter(adapter);
					} else {
						adapter.addPic(imgList);
					}
				}

			}
			break;

		case RESPONSE_CODE_VIEW_PIC:
			Mylog.Log_v("delete string = RESPONSE_CODE_VIEW_PICcode ="
					+ resultCode);
			if (resultCode == RESULT_OK) {
				// The viewer returns grid positions to drop, separated by spaces; they are applied
				// in one deleteIndexPic call so earlier removals don't shift later indices.
				String deleteString = data.getStringExtra("delete_list");
				if ("".equals(deleteString)) {

				} else {
					Mylog.Log_v("delete string = " + deleteString);
					String[] idArray = deleteString.split(" ");
					if (adapter != null) {
						adapter.deleteIndexPic(idArray);
					}
				}

			}
			break;
		default:
			break;
		}
	}


	/**
	 * Builds the viewer's input from each attached picture's file path, with ids resolved through
	 * MediaStore, joined by spaces. The loop stops at the placeholder, so two pictures plus the
	 * add tile give both paths, each followed by a space.
	 */
	private String transLateListToString() {
		String ret = "";
		String[] proj = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA };
		if (adapter != null) {
			List<PictureItem> list = adapter.getList();
			for (int i = 0; i < list.size(); i++) {
				PictureItem item = list.get(i);
				if (item.getType() == Type.ID_TYPE) {
					String id = item.getId();
					Cursor cursor = context.getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
							MediaStore.Images.Media._ID + "=" + id, null, null);
					if (cursor != null) {
						// The query filters on a single _ID, so only the first row is read.
						cursor.moveToFirst();
						String path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						cursor.close();
						ret +=path;
					}
				} else if (item.getType() == Type.PATH_TYPE) {
					ret += item.getPath();
				} else {
					break;
				}
				if (i < list.size() - 1) {
					ret += " ";
				}
			}
		}
		Mylog.Log_v("path=" + ret);
		return ret;
	}

	/**
	 * Refuses to start without a network or with empty text, showing a one-button dialog;
	 * otherwise it locks the form, shows the progress bar and uploads on a worker thread.
	 */
	private void publish() {
		if (!HttpTool.networkDetect(context)) {
			DialogManager
					.showOneButtonDialog(context, "", context
							.getString(R.string.publish_failure), context
							.getString(R.string.sure_text));
		} else {
			String content = publish_content_et.getText().toString();
			if (content == null || "".equals(content)) {
				DialogManager.showOneButtonDialog(context, "",
						context.getString(R.string.content_null),
						context.getString(R.string.sure_text));
			} else {
				// Created on the UI thread, so handleMessage runs there and may touch views. It
				// unlocks the form; what 0 means success and closes the screen, and any other
				// value goes to DialogManager.showError.
				final Handler myHandler = new Handler() {
					public void handleMessage(Message msg) {
						bar.setVisibility(View.INVISIBLE);
						publish_bt.setEnabled(true);
						delete_iv.setEnabled(true);
						take_im.setEnabled(true);
						pick_im.setEnabled(true);
						publish_content_et.setEnabled(true);
						grid.setEnabled(true);
						if (msg.what == 0) {
							Toast.makeText(context,
									context.getString(R.string.publish_success),
									Toast.LENGTH_LONG).show();
							finish();
						} else {
							DialogManager.showError(context, msg.what, true);
						}
					}
				};

				publish_bt.setEnabled(false);
				delete_iv.setEnabled(false);
				take_im.setEnabled(false);
				pick_im.setEnabled(false);
				publish_content_et.setEnabled(false);
				// The worker walks the grid's list, so pictures can't be added or removed meanwhile.
				grid.setEnabled(false);

				bar.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {

						SharedPreferences para = getSharedPreferences(
								LoginActivity.PRE_NAME, MODE_PRIVATE);
						String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
						String publishAddr = para.getString(
								LoginActivity.PRE_NAME_PUBLISH_ADDR, "");
						ArrayList<UploadFileInfo> list = new ArrayList<UploadFileInfo>();
						String[] proj = { MediaStore.Images.Media._ID,
								MediaStore.Images.Media.DATA };
						if (adapter != null) {

							List<PictureItem> picList = adapter.getList();
							// Walks the adapter's list on the worker thread. MediaStore items are
							// resolved to their file and passed through ImageUtil.compressBitmap,
							// whose returned path is what gets uploaded; file items are uploaded
							// as they are.
							for (int i = 0; i < picList.size(); i++) {
								PictureItem item = picList.get(i);
								String filePath = "";
								if (item.getType() == Type.ID_TYPE) {
									String id = item.getId();
									Cursor cursor = context
											.getContentResolver()
											.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
													proj,
													MediaStore.Images.Media._ID
															+ "=" + id, null,
													null);
									if (cursor != null) {
										// A picture deleted from the device leaves no row.
										if (cursor.moveToFirst())
											filePath = cursor.getString(cursor
													.getColumnIndex(MediaStore.Images.Media.DATA));
										cursor.close();
									}
									filePath = ImageUtil.compressBitmap(context,filePath);
								} else if (item.getType() == Type.PATH_TYPE) {
									filePath = item.getPath();
								}


								// The placeholder and any item whose path could not be resolved
								// end up with an empty path and are skipped without upload.
								if (filePath == null || "".equals(filePath)) {
									continue;
								} else {
									HttpTool httpTool = new HttpTool();
									String url = httpTool.uploadFile(
											publishAddr, filePath);
									// delete the compressed copy once uploaded; a camera picture
									// is kept, as the grid still shows it for a retry
									if (item.getType() == Type.ID_TYPE)
										ImageUtil.removeImage(filePath);
									// The upload response is parsed as JSON; only a true status
									// with a fileId adds an entry of type 0, and a parse error
									// just skips that picture.
									if (url != null && !"".equals(url)) {
										JSONObject obj;
										try {
											obj = new JSONObject(url);
											if (obj != null && obj.has("status")
													&& obj.getBoolean("status")) {
												if (obj.has("fileId")) {
													String picUrl = obj
															.getString("fileId");
													UploadFileInfo info = new UploadFileInfo();
													info.url = picUrl;
													info.type = 0;
													list.add(info);
												}
											}

										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}

						}

						String url = new HttpTool().publish(token, 0, content, "", -1, list);
						JSONObject obj = null;
						try {
							Mylog.Log_v("publish=" + url);
							obj = new JSONObject(url);
							if (obj.has("status")) {
								myHandler.sendEmptyMessage(ErrorCode
										.errorCode(obj.getString("status")));
							} else {
								myHandler
										.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Backs the picture grid. Its list holds the attached pictures in order, followed by one
	 * NONE_TYPE placeholder shown as the add tile only when there are one to eight of them. Every
	 * mutator removes the placeholder, changes the list and appends it again, so it always stays
	 * last; an empty list shows no cells at all.
	 */
	private class GridAdapter extends BaseAdapter {
		private Context mContext;
		private List<PictureItem> iDList = new ArrayList<PictureItem>();

		public GridAdapter(Context ctx, List<PictureItem> list) {
			this.mContext = ctx;
			int size = iDList.size();
			if (size > 0) {
				PictureItem item = iDList.get(size - 1);
				if (item.type == Type.NONE_TYPE) {
					iDList.remove(size - 1);
				}
			}
			iDList.addAll(list);
			if (iDList.size() > 0 && iDList.size() < 9) {
				PictureItem item = new PictureItem();
				item.setType(Type.NONE_TYPE);
				item.setId("-1");
				iDList.add(item);
			}
		}

		List<PictureItem> getList() {
			return iDList;
		}

		/**
		 * Appends without capping the total; callers bound it through the slot count given to the
		 * album picker. With 8 pictures plus one new one, the placeholder is removed, 9 remain and
		 * none is appended.
		 */
		private void addPic(List<PictureItem> list) {
			int size = iDList.size();
			if (size > 0) {
				PictureItem item = iDList.get(size - 1);
				if (item.type == Type.NONE_TYPE) {
					iDList.remove(size - 1);
				}
			}
			iDList.addAll(list);
			if (iDList.size() > 0 && iDList.size() < 9) {
				PictureItem item = new PictureItem();
				item.setType(Type.NONE_TYPE);
				item.setId("-1");
				iDList.add(item);
			}
			this.notifyDataSetChanged();
		}

		/**
		 * Replaces the whole list, then adds the placeholder under the same one-to-eight rule.
		 */
		private void restetPic(List<PictureItem> list) {
			iDList.clear();
			iDList.addAll(list);
			if (iDList.size() > 0 && iDList.size() < 9) {
				PictureItem item = new PictureItem();
				item.setType(Type.NONE_TYPE);
				item.setId("-1");
				iDList.add(item);
			}
			this.notifyDataSetChanged();
		}

		/**
		 * Removes the given items with List.removeAll, so matching depends on PictureItem's
		 * equals.
		 */
		private void deletePic(List<PictureItem> list) {
			int size = iDList.size();
			if (size > 0) {
				PictureItem item = iDList.get(size - 1);
				if (item.type == Type.NONE_TYPE) {
					iDList.remove(size - 1);
				}
			}
			iDList.removeAll(list);
			if (iDList.size() > 0 && iDList.size() < 9) {
				PictureItem item = new PictureItem();
				item.setType(Type.NONE_TYPE);
				item.setId("-1");
				iDList.add(item);
			}
			this.notifyDataSetChanged();
		}

		/**
		 * Each string must parse as an integer index into the list without its placeholder. All
		 * targets are collected first and removed together, so indices refer to positions before
		 * any removal; e.g. with a, b, c, indices 0 and 2 leave only b.
		 */
		private void deleteIndexPic(String[] list) {
			int size = iDList.size();
			if (size > 0) {
				PictureItem item = iDList.get(size - 1);
				if (item.type == Type.NONE_TYPE) {
					iDList.remove(size - 1);
				}
			}
			List<PictureItem> deleteList = new ArrayList<PictureItem>();
			for (int i = 0; i < list.length; i++) {
				int index = Integer.valueOf(list[i]);
				deleteList.add(iDList.get(index));
			}

			iDList.removeAll(deleteList);
			if (iDList.size() > 0 && iDList.size() < 9) {
				PictureItem item = new PictureItem();
				item.setType(Type.NONE_TYPE);
				item.setId("-1");
				iDList.add(item);
			}
			this.notifyDataSetChanged();
		}

		/**
		 * Counts real pictures by leaving out a trailing placeholder: 5 pictures plus the add tile
		 * give 5, and a full list of 9 gives 9.
		 */
		public int getPicCount() {
			int size = iDList.size();
			if (size > 0) {
				PictureItem item = iDList.get(size - 1);
				if (item.type == Type.NONE_TYPE) {
					size--;
				}
			}
			return size;
		}

		/**
		 * Free slots out of nine; e.g. 3 pictures leave 6.
		 */
		public int getOtherPicCount() {
			return 9 - getPicCount();
		}

		/**
		 * Includes the placeholder, so the add tile is drawn as the last cell.
		 */
		public int getCount() {
			return iDList.size();
		}

		public Integer getItem(int position) {
			return null;
		}

		/**
		 * Parses the stored id; MediaStore items carry their numeric id and the others carry -1.
		 */
		public long getItemId(int position) {
			return Long.valueOf(iDList.get(position).getId());
		}

		/**
		 * Reuses a recycled GridItem when one is offered. Pictures are decoded again on each call
		 * at a requested 100 by 100, and MediaStore items are first resolved to their file path by
		 * a query on _ID.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			GridItem item;
			if (convertView == null) {

				item = new GridItem(mContext);
			} else {
				item = (GridItem) convertView;
			}
			Bitmap map;
			Type type = iDList.get(position).type;
			if (type == Type.ID_TYPE) {
				int _id = Integer.valueOf(iDList.get(position).getId());
				String[] proj = { MediaStore.Images.Media._ID,
						MediaStore.Images.Media.DATA };
				Cursor cursor = context.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
						MediaStore.Images.Media._ID + "=" + _id, null, null);
				String filePath = "";
				if (cursor == null) {

				} else {
					// A picture deleted from the device leaves no row.
					if (cursor.moveToFirst())
						filePath = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
				}
				map = ImageUtil.decodeFileAsBitmap(filePath, 100, 100);
				item.setImgBitmap(map);
			} else if (type == Type.PATH_TYPE) {
				map = ImageUtil.decodeFileAsBitmap(iDList.get(position).getPath(),
						100, 100);
				item.setImgBitmap(map);
			} else if (type == Type.NONE_TYPE) {
				Mylog.Log_v("iDList id = " + iDList.get(position).getId());
				item.setImgResId(R.drawable.add_pic);
			}
			// The tag is what the grid's click listener reads to choose between the album and the
			// viewer.
			item.setTag(iDList.get(position));
			return item;
		}
	}



	@Override
	protected void onDestroy() {
		Mylog.Log_v("onDestroy publish");
		// Undoes the addActivity registration made in onCreate.
		ExitApplication.getInstance().removeActivity(this);
		super.onDestroy();

	}

	/**
	 * Finishes at once when nothing has been entered. If the adapter has any entries or the text
	 * is not blank after trimming, it asks first and only on yes recycles the bitmap, clears
	 * targetFile and finishes.
	 */
	private void finishActivity() {
		if ((adapter != null && adapter.getList().size() > 0)
				|| (publish_content_et.getText().toString() != null && !"".endsWith(publish_content_et
						.getText().toString().trim()))) {

			Dialog dialog = new CustomDialog.Builder(context)
					.setTitle("提示")
					.setMessage(R.string.cancel_publish)
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									if (bitmap != null
											&& (!bitmap.isRecycled())) {
										bitmap.recycle();
									}
									targetFile = null;
									finish();
								}
							})
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			dialog.show();
		} else {
			finish();
		}
	}

}
