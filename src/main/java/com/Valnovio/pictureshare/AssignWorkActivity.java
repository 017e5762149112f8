/*
 * Builds and sends one class message from a form made of a type label, text of up to 200
 * characters, an optional date, an optional student, an optional voice clip and up to nine
 * pictures. Pictures, voice and student choices come back from other activities through
 * startActivityForResult and are merged in onActivityResult. The pictures live in the inner
 * GridAdapter's list, which keeps a trailing add-picture entry whenever fewer than nine entries
 * exist. publish runs on a worker thread: it uploads the voice file, then each picture, and
 * collects the returned file ids. It then posts the message and reports the outcome to a Handler
 * on the UI thread.
 */
package com.Valnovio.pictureshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.provider.MediaStore.Images.Media;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Valnovio.pictureshare.album.AlbumParent;
import com.Valnovio.pictureshare.album.GridItem;
import com.Valnovio.pictureshare.crop.CropImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布作业类,可以选择类型,选择分发的学生，选择加标签，语音，选择图片功能等
 *
 */
public class AssignWorkActivity extends Activity implements PopMenuItemClickInterface {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
	 * which returned result to merge into the form.
	 */
	private final int RESPONSE_CODE_TAKE_PIC = 10000;
	private final int RESPONSE_CODE_AFTER_CROP = 10002;
	private final int RESPONSE_CODE_SELECT_PIC = 10003;
	private final int RESPONSE_CODE_VIEW_PIC = 10004;
	private final int RESPONSE_CODE_RECORD_VOICE = 10005;
	private final int RESPONSE_CODE_PLAY_VOICE = 10006;
	private final int RESPONSE_CODE_SELECT_TAG = 10007;
	private final int RESPONSE_CODE_SELECT_STUDENT = 10008;
	private LinearLayout tagLayout = null;
	private LinearLayout dateLayout = null;
	private LinearLayout recordLayout = null;
	private LinearLayout selectStudentLayout = null;

	private ImageButton take_im = null;
	private ImageButton pick_im = null;
	private ImageButton record_im = null;
	private TextView date = null;
	private Context context = this;
	/**
	 * Holds the picture list for the grid; onCreate always creates it, so the null checks
	 * elsewhere only matter if the activity is used before onCreate finishes.
	 */
	GridAdapter adapter = null;
	/**
	 * Output file handed to the camera app; it is the path saved in preferences, which is what
	 * onActivityResult actually reads back.
	 */
	private File mCurrentPhotoFile = null;

	/**
	 * Set from the saved camera path when the capture and crop results return, and cleared when
	 * the user confirms leaving.
	 */
	public File targetFile = null;

	private PictureGridView grid = null;

	/**
	 * Path of the recorded voice clip; an empty string or null both mean no clip, and publish
	 * skips the voice upload in either case.
	 */
	private String file = "";

	/**
	 * Both formats give second-resolution timestamps, so getPhotoFileName returns the same name
	 * whichever flag it gets.
	 */
	private final String BIG_PIC_FORMAT = "yyyy-MM-dd_HH-mm-ss";
	private final String CROP_PIC_FORMAT = "yyyy-MM-dd_HH-mm-ss";

	EditText publish_content_et = null;
	private ProgressBar bar = null;
	private ImageButton back_bt = null;
	private Button publish_bt = null;
	private TextView tag = null;
	private TextView class_tx = null;
	private TextView name_tx = null;

	private TextView number_tx = null;

	private TextView record_size = null;

	int student_id = -1; // 选择的学生id
	int message_type = 0; // 公告类型，班级播报 班级通知
	/**
	 * Labels and type codes are paired by index; the code chosen in the pop-up becomes
	 * message_type, and codes 2 and 3 change which form rows onItemClick shows.
	 */
	final String[] message_array_string = new String[] { "班级动态", "班级通知", "家庭作业", "学生点评", "其他" };
	final int[] message_array_int = new int[] { 0, 1, 2, 3, 4 };
	/**
	 * The activity passes itself to CusListDialog, so the chosen entry comes back through
	 * onItemClick below.
	 */
	private PopMenuItemClickInterface listener = this;

	/**
	 * Modal progress dialog shown while publish's worker thread runs and dismissed by its Handler.
	 */
	ToastDialog toast = null;

	/**
	 * Wires every view to its handler and fills in the defaults: the class name from login
	 * preferences, today's date, and an empty adapter that holds only the add-picture entry.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_assign_work);
		// Created once here and reused for every publish attempt.
		toast = new ToastDialog(this, -1, R.string.publishing, true);
		selectStudentLayout = (LinearLayout) findViewById(R.id.select_student_layout);
		tagLayout = (LinearLayout) findViewById(R.id.tag_layout);
		dateLayout = (LinearLayout) findViewById(R.id.date_layout);
		recordLayout = (LinearLayout) findViewById(R.id.recorder_layout);
		record_size = (TextView) findViewById(R.id.record_size);
		grid = (PictureGridView) findViewById(R.id.gridview);
		take_im = (ImageButton) findViewById(R.id.take_pic);
		pick_im = (ImageButton) findViewById(R.id.pick_pic);
		record_im = (ImageButton) findViewById(R.id.record);
		date = (TextView) findViewById(R.id.date);
		bar = (ProgressBar) findViewById(R.id.publish_wait_bar_up);
		class_tx = (TextView) findViewById(R.id.garden_class);
		number_tx = (TextView) findViewById(R.id.number_tip);
		// Preferences written at login supply the class name shown as the message source; a
		// missing value leaves only the prefix text.
		SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
		String garden = para.getString(LoginActivity.PRE_NAME_CLASS_NAME, "");
		class_tx.setText(getString(R.string.come_from) + garden);
		name_tx = (TextView) findViewById(R.id.student);
		tag = (TextView) findViewById(R.id.tag);
		publish_content_et = (EditText) findViewById(R.id.content);
		// The length filter caps input at 200 characters, so the counter updated below never shows
		// more than 200.
		publish_content_et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
		publish_content_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			// Runs after every edit, including paste and deletion, so the counter always matches
			// the current text length.
			@Override
			public void afterTextChanged(Editable arg0) {
				int len = arg0.toString().length();

				number_tx.setText(String.valueOf(len) + context.getString(R.string.number_text_format));

			}

		});
		// Back goes through finishActivity, which asks for confirmation only when pictures or text
		// would be lost.
		back_bt = (ImageButton) findViewById(R.id.assign_back_button);
		back_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finishActivity();
			}

		});
		publish_bt = (Button) findViewById(R.id.publish_button);
		publish_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				publish();
			}

		});
		// 增加当前日期
		String time = "";
		// Month and day are appended without zero-padding, and onDateSet builds the date the same
		// way, so the text sent as commitTime has one consistent format.
		Calendar calendar = Calendar.getInstance();
		time += calendar.get(Calendar.YEAR);
		time += "-";
		// month begin with 0
		time += (calendar.get(Calendar.MONTH) + 1);
		time += "-";
		time += (calendar.get(Calendar.DAY_OF_MONTH));
		date.setText(time);
		// 学生选择
		selectStudentLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, StudentSelectActivity.class);
				startActivityForResult(intent, RESPONSE_CODE_SELECT_STUDENT);
			}

		});
		// The listener returns true for every event, so it consumes the whole gesture and opens
		// the date picker only on ACTION_UP, once per tap.
		dateLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					if (v == dateLayout) {
						showDialog(1);
					}

				}

				return true;
			}
		});
		// Tapping the voice row opens the player with the current clip and allows deletion; a
		// delete comes back as RESPONSE_CODE_PLAY_VOICE and hides this row.
		recordLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					if (v == recordLayout) {
						Intent intent = new Intent(context, PlayActivity.class);
						intent.putExtra("record_file", file);
						intent.putExtra("has_delete", true);
						startActivityForResult(intent, RESPONSE_CODE_PLAY_VOICE);
					}

				}

				return true;
			}
		});
		// Builds the pop-up list from the paired label and code arrays each time the row is
		// tapped; the choice is handled in onItemClick.
		tagLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Mylog.Log_v("MotionEvent.ACTION_DOWN");
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Mylog.Log_v("MotionEvent.ACTION_UP");
					if (v == tagLayout) {

						List<PopItem> list = new ArrayList<PopItem>();
						for (int i = 0; i < message_array_string.length; i++) {
							PopItem item = new PopItem(message_array_int[i], message_array_string[i]);
							list.add(item);
						}
						CusListDialog dialog = new CusListDialog(context, list, context.getString(R.string.tag_type),
								listener);
						dialog.show();

					}
				}

				return true;
			}
		});

		// Each cell is a GridItem whose tag getView set to its PictureItem; the add-picture entry
		// opens the album, and any real picture opens the viewer at that position.
		grid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				GridItem item = (GridItem) arg1;
				PictureItem picItem = (PictureItem) item.getTag();
				if (picItem.getType() == PictureItem.Type.NONE_TYPE) {
					// choose pic
					Intent intent = new Intent(context, AlbumParent.class);
					// Nine is the cap on pictures; the album is told how many more may be chosen,
					// for example 9 - 4 = 5 when four are already in the grid.
					int size = 9;
					if (adapter != null) {
						size = adapter.getOtherPicCount();
					}
					intent.putExtra("pic_number_select", size);
					startActivityForResult(intent, RESPONSE_CODE_SELECT_PIC);
				} else {
					// The viewer gets space-joined file paths in grid order, so select_index (the
					// grid position) points at the same picture in that string.
					String listString = transLateListToString();
					Intent intent = new Intent(context, ImageViewerActivity.class);
					intent.putExtra("select_index", arg2);
					intent.putExtra(LoginActivity.PRE_NAME_PIC_LIST, listString);
					startActivityForResult(intent, RESPONSE_CODE_VIEW_PIC);
				}

			}

		});
		take_im.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doTakePhoto();
			}
		});
		pick_im.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks the same nine-picture cap as doTakePhoto before opening the album.
				if (adapter != null && adapter.getPicCount() >= 9) {
					Toast.makeText(context, context.getString(R.string.max_pic_select), Toast.LENGTH_LONG).show();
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
		record_im.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, RecordActivity.class);
				startActivityForResult(intent, RESPONSE_CODE_RECORD_VOICE);
			}
		});
		// Starts the grid with an empty list, which the constructor turns into a single
		// add-picture entry.
		if (adapter == null) {
			adapter = new GridAdapter(context, null);
			grid.setAdapter(adapter);
		}
	}

	/**
	 * The dialog id is ignored; every call builds a date picker seeded with the current date and
	 * writes the chosen date into the date field in the same unpadded year-month-day format as
	 * onCreate.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		final Calendar calendar = Calendar.getInstance();
		Dialog dateDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				String time = "";
				time += year;
				time += "-";
				time += (monthOfYear + 1);
				time += "-";
				time += dayOfMonth;
				date.setText(time);
				Mylog.Log_v("year =" + year + "month=" + monthOfYear + "dayofmonth+" + dayOfMonth);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dateDialog.setCanceledOnTouchOutside(false);
		return dateDialog;
	}

	/**
	 * Sends the captured photo to CropImage with the same URI as input and output, so the cropped
	 * result overwrites the photo file at the path saved in preferences.
	 */
	private void cropImageUri(Uri uri) {
		Intent intent = new Intent(this, CropImage.class);
		Bundle extras = new Bundle();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		// The 540:720 ratio is a 3:4 portrait frame.
		extras.putInt("aspectX", 540);
		extras.putInt("aspectY", 720);
		extras.putBoolean("crop", false);
		intent.setDataAndType(uri, "image/*");
		intent.putExtras(extras);
		startActivityForResult(intent, RESPONSE_CODE_AFTER_CROP);
	}

	/**
	 * Refuses a tenth picture and needs mounted external storage; otherwise it saves the target
	 * path in preferences before launching the camera, because onActivityResult reads the path
	 * from there rather than from a field.
	 */
	protected void doTakePhoto() {
		// check max image num
		if (adapter != null && adapter.getPicCount() >= 9) {
			Toast.makeText(context, context.getString(R.string.max_pic_select), Toast.LENGTH_LONG).show();
		} else {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, "no sdcard", Toast.LENGTH_LONG).show();
			} else {

				try {
					// mkdirs returns false when the directory already exists, so the failure
					// branch only writes a log line and the capture goes ahead.
					if (PHOTO_DIR.mkdirs())
						Mylog.Log_v("make dir success");
					else
						Mylog.Log_v("make dir failed");

					String filePath = PHOTO_DIR + "/" + getPhotoFileName(true);
					SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
					SharedPreferences.Editor editor = para.edit();
					// commit writes synchronously, so the path is stored before the camera
					// activity starts.
					editor.putString(LoginActivity.PRE_NAME_PUBLISH_PIC, filePath);
					editor.commit();
					mCurrentPhotoFile = new File(filePath); // 用当前时间给取得的图片命名

					Mylog.Log_v(mCurrentPhotoFile.toString());
					Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full-size image to this file rather than returning a
					// thumbnail in the result intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
					startActivityForResult(intent, RESPONSE_CODE_TAKE_PIC);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(this, "take pic error", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Names a file from the current time plus ".jpg"; two calls within the same second return the
	 * same name.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName(boolean big) {
		Date date = new Date(System.currentTimeMillis());
		String format = BIG_PIC_FORMAT;
		if (!big) {
			format = CROP_PIC_FORMAT;
		} else {
			format = BIG_PIC_FORMAT;
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Merges each child activity's result into the form state. Pictures from the camera take two
	 * steps, capture and then crop, and both steps find the file through the path saved in
	 * preferences.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String targetPath = "";
		String listString = "";
		SharedPreferences sharePf = null;
		String[] idArray = null;

		String tag_string = null;
		switch (requestCode) {
		case RESPONSE_CODE_TAKE_PIC:
			Mylog.Log_v("RESPONSE_CODE_TAKE_PIC" + resultCode);
			if (resultCode == RESULT_OK) {
				SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
				targetPath = para.getString(LoginActivity.PRE_NAME_PUBLISH_PIC, "");
				// "".endsWith(targetPath) is true only when targetPath is empty, so the negation
				// passes any non-empty path.
				if (targetPath != null && !"".endsWith(targetPath)) {
					Mylog.Log_v("RESPONSE_CODE_TAKE_PIC path =" + targetPath);
					targetFile = new File(targetPath);
					if (targetFile != null && targetFile.exists()) {
						Mylog.Log_v("targetFile.exists()");
						// Cropping starts only if the camera actually wrote the file; a cancelled
						// capture leaves the grid unchanged.
						cropImageUri(Uri.fromFile(targetFile));
					}
				}
			}

			break;
		// The saved path is read whatever the result code is, but a picture is added only on
		// RESULT_OK and only when the file exists.
		case RESPONSE_CODE_AFTER_CROP:
			Mylog.Log_v("RESPONSE_CODE_AFTER_CROP");
			SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
			targetPath = para.getString(LoginActivity.PRE_NAME_PUBLISH_PIC, "");
			if (targetPath != null && !"".endsWith(targetPath)) {
				Mylog.Log_v("RESPONSE_CODE_AFTER_CROP path =" + targetPath);
				targetFile = new File(targetPath);
				if (targetFile != null && targetFile.exists()) {
					// Camera pictures become PATH_TYPE entries with id "-1", so getView decodes
					// them straight from disk instead of looking them up in the media store.
					if (resultCode == RESULT_OK) {

						List<PictureItem> imgList = new ArrayList<PictureItem>();
						PictureItem item = new PictureItem();
						item.setPath(targetFile.getAbsolutePath());
						item.setType(PictureItem.Type.PATH_TYPE);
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
			}
			break;
		// The album leaves its selection in preferences as media-store ids separated by spaces;
		// each id becomes an ID_TYPE entry resolved to a path later.
		case RESPONSE_CODE_SELECT_PIC:
			if (resultCode == RESULT_OK) {
				listString = "";
				sharePf = getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
				listString = sharePf.getString(LoginActivity.PRE_NAME_PIC_LIST, "");
				if (!"".equals(listString)) {
					// For example, "12 40" yields two ID_TYPE entries with ids "12" and "40".
					idArray = listString.split(" ");
					List<PictureItem> imgList = new ArrayList<PictureItem>();
					for (int i = 0; i < idArray.length; i++) {
						PictureItem item = new PictureItem();
						item.setId(idArray[i]);
						item.setType(PictureItem.Type.ID_TYPE);
						Mylog.Log_v("id =" + idArray[i]);
						imgList.add(item);
					}
					Mylog.Log_v("ayyry size = " + idArray.length + "list size =" + imgList.size());
					if (adapter == null) {
						adapter = new GridAdapter(context, imgList);
						grid.setAdapter(adapter);
					} else {
						adapter.addPic(imgList);
					}
				}
			}
			break;
		// The viewer returns grid positions to remove as space-separated numbers under
		// delete_list.
		case RESPONSE_CODE_VIEW_PIC:
			Mylog.Log_v("delete string = " + "RESPONSE_CODE_VIEW_PIC" + "code =" + resultCode);
			if (resultCode == RESULT_OK) {
				// getStringExtra returns null if the extra is absent; only an empty string is
				// screened out before split.
				listString = data.getStringExtra("delete_list");
				if (!"".equals(listString)) {
					Mylog.Log_v("delete string = " + listString);
					idArray = listString.split(" ");
					if (adapter != null) {
						adapter.deleteIndexPic(idArray);
					}
				}
			}

			break;
		// A returned clip replaces any earlier one and makes the voice row visible.
		case RESPONSE_CODE_RECORD_VOICE:
			if (resultCode == RESULT_OK) {
				if (data != null && data.hasExtra("record_file")) {
					file = data.getStringExtra("record_file");
					recordLayout.setVisibility(View.VISIBLE);
					File recordFile = new File(file);
					if (recordFile != null && recordFile.exists()) {
						long size = recordFile.length();
						// size / 1024 is integer division before the float conversion, so 2600
						// bytes shows as "2.0k".
						float stringSize = size / 1024;
						record_size.setText(context.getString(R.string.size) + stringSize + "k");
					}
				}
			}
			break;
		// Setting file to null is what makes publish skip the voice upload.
		case RESPONSE_CODE_PLAY_VOICE:
			if (resultCode == RESULT_OK) {
				if (data != null && data.hasExtra("delete_file")) {
					boolean deleteTag = data.getBooleanExtra("delete_file", false);
					if (deleteTag) {
						file = null;
						recordLayout.setVisibility(View.GONE);
					}
				}
			}
			break;
		case RESPONSE_CODE_SELECT_TAG:
			if (resultCode == RESULT_OK) {
				if (data != null && data.hasExtra("tags")) {
					tag_string = data.getStringExtra("tags");
					tag.setText(tag_string);
				}
			}
			break;
		// student_id stays -1 unless a student is picked, and publish blocks type 3 messages while
		// it is still -1.
		case RESPONSE_CODE_SELECT_STUDENT:
			if (resultCode == RESULT_OK) {
				if (data != null && data.hasExtra("id")) {
					student_id = data.getIntExtra("id", -1);
					String nameString = data.getStringExtra("name");
					name_tx.setText(nameString);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Joins the grid's picture paths with spaces, resolving ID_TYPE entries through the media
	 * store, and stops at the add-picture entry.
	 */
	private String transLateListToString() {
		String ret = "";
		String[] projection = { Media._ID, Media.DATA };
		if (adapter != null) {
			List<PictureItem> list = adapter.getList();
			for (int i = 0; i < list.size(); i++) {
				PictureItem item = list.get(i);
				if (item.getType() == PictureItem.Type.ID_TYPE) {
					String id = item.getId();
					// Each lookup is a separate query that filters on one _ID and reads only the
					// first row.
					Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, projection,
							Media._ID + "=" + id, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						String path = cursor.getString(cursor.getColumnIndex(Media.DATA));
						cursor.close();
						ret += path;
					}
				} else if (item.getType() == PictureItem.Type.PATH_TYPE) {
					ret += item.getPath();
				} else {
					// the add-picture item ends the list
					break;
				}
				// A separator is added after every entry except the last list position, so an
				// entry followed by the add-picture entry still gets a trailing space.
				if (i < list.size() - 1) {
					ret += " ";
				}
			}
		}
		Mylog.Log_v("path=" + ret);
		return ret;
	}

	/**
	 * Adapter over the picture list. Every mutator first strips a trailing NONE_TYPE entry,
	 * changes the list, then appends a fresh one if fewer than nine entries remain, so the add
	 * cell appears only while more pictures fit.
	 */
	private class GridAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * Order is display order; the add-picture entry, when present, is always last.
		 */
		private List<PictureItem> iDList = new ArrayList<PictureItem>();

		/**
		 * The list is empty when the constructor runs, so only the append of the given items and
		 * the add-picture entry have any effect here.
		 */
		public GridAdapter(Context ctx, List<PictureItem> list) {
			mContext = ctx;

			int size = iDList.size();
			if (size > 0) {
				// remove last none item
				PictureItem item = iDList.get(size - 1);
				if (item.type == PictureItem.Type.NONE_TYPE) {
					iDList.remove(size - 1);
				}
			}

			if (list != null) {
				iDList.addAll(list);
			}
			// The size is always at least zero, so the add entry depends only on the size being
			// under nine; with nine pictures the grid has no add cell.
			if (iDList.size() >= 0 && iDList.size() < 9) {
				PictureItem item = new PictureItem();
				item.setType(PictureItem.Type.NONE_TYPE);
				item.setId("-1");
				iDList.add(item);
			}
		}

		List<PictureItem> getList() {
			return iDList;
		}

		/**
		 * The album and the camera both check the count first, so the list is not expected to grow
		 * past nine real pictures.
		 */
		private void addPic(List<PictureItem> list) {
			int size = iDList.size();
			if (size > 0) {
				// remove last none item
				PictureItem item = iDList.get(size - 1);
				if (item.type == PictureItem.Type.NONE_TYPE) {
					iDList.remove(size - 1);
				}
			}

			if (list != null) {
				iDList.addAll(list);
			}
			if (iDList.size() >= 0 && iDList.size() < 9) {
				PictureItem item = new PictureItem();
				item.setType(PictureItem.Type.NONE_TYPE);
				item.setId("-1");
				iDList.add(item);
			}
			notifyDataSetChanged();
		}

		/**
		 * Indices refer to picture positions with the add-picture entry removed. Items are
		 * gathered first and removed together, so earlier removals don't shift later indices: "0
		 * 2" on [A, B, C] removes A and C and leaves B.
		 */
		private void deleteIndexPic(String[] list) {
			int size = iDList.size();
			if (size > 0) {
				// remove last none item
				PictureItem item = iDList.get(size - 1);
				if (item.type == PictureItem.Type.NONE_TYPE) {
					iDList.remove(size - 1);
				}
			}

			// delete list
			List<PictureItem> deleteList = new ArrayList<PictureItem>();
			// A non-numeric token makes Integer.valueOf throw, and an out-of-range index makes get
			// throw.
			for (int i = 0; i < list.length; i++) {
				int index = Integer.valueOf(list[i]);
				deleteList.add(iDList.get(index));
			}
			iDList.removeAll(deleteList);
			if (iDList.size() >= 0 && iDList.size() < 9) {
				PictureItem item = new PictureItem();
				item.setType(PictureItem.Type.NONE_TYPE);
				item.setId("-1");
				iDList.add(item);
			}
			notifyDataSetChanged();
		}

		/**
		 * Counts real pictures by ignoring the trailing add entry, so both a full grid of nine and
		 * eight pictures plus the add cell give correct counts.
		 */
		public int getPicCount() {
			int size = iDList.size();
			if (size > 0) {
				// do not count last none item
				PictureItem item = iDList.get(size - 1);
				if (item.type == PictureItem.Type.NONE_TYPE) {
					size = size - 1;
				}
			}
			return size;
		}

		/**
		 * The number of pictures still allowed, passed to the album as pic_number_select.
		 */
		public int getOtherPicCount() {
			return 9 - getPicCount();
		}

		@Override
		public int getCount() {
			return iDList.size();
		}

		@Override
		public Integer getItem(int position) {
			return null;
		}

		/**
		 * Parses the entry's id; camera pictures and the add entry both report -1.
		 */
		@Override
		public long getItemId(int position) {
			return Long.valueOf(iDList.get(position).getId());
		}

		/**
		 * Reuses convertView when given one. ID_TYPE entries are resolved to a file path through
		 * the media store, and both picture types are decoded at 100x100 for the cell.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridItem item;

			if (convertView == null) {
				item = new GridItem(mContext);
			} else {
				item = (GridItem) convertView;
			}
			PictureItem.Type type = iDList.get(position).type;
			if (type == PictureItem.Type.ID_TYPE) {
				// The add-picture entry also has id "-1", but it never reaches this branch because
				// it is NONE_TYPE.
				int _id = Integer.valueOf(iDList.get(position).getId());
				String[] projection = { Media._ID, Media.DATA };
				String filePath = "";
				Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, projection,
						Media._ID + "=" + _id, null, null);
				if (cursor != null) {
					// A picture deleted from the device leaves no row.
					if (cursor.moveToFirst())
						filePath = cursor.getString(cursor.getColumnIndex(Media.DATA));
					cursor.close();
				}
				Bitmap map = ImageUtil.decodeFileAsBitmap(filePath, 100, 100);
				item.setImgBitmap(map);
			} else if (type == PictureItem.Type.PATH_TYPE) {
				Bitmap map = ImageUtil.decodeFileAsBitmap(iDList.get(position).getPath(), 100, 100);
				item.setImgBitmap(map);
			}

			else if (type == PictureItem.Type.NONE_TYPE) {
				Mylog.Log_v("iDList id = " + iDList.get(position).getId());
				item.setImgResId(R.drawable.add_pic);
			}
			// The click listener reads this tag to tell the add cell from a picture.
			item.setTag(iDList.get(position));

			return item;
		}
	}

	/**
	 * 发布
	 */
	private void publish() {
		// Nothing is sent without a network. Otherwise a type label and non-empty text are
		// required, and type 3 also needs a selected student.
		if (!HttpTool.networkDetect(context)) {
			DialogManager.showOneButtonDialog(context, "", context.getString(R.string.publish_failure),
					context.getString(R.string.sure_text));
		} else {
			final String messageContent = publish_content_et.getText().toString();
			String messageLabel = tag.getText().toString();
			final String commitTime = date.getText().toString();
			if (messageLabel != null && !"".equals(messageLabel)) {
				if (messageContent != null && !"".equals(messageContent)) {
					// check if has select student
					if (message_type == 3 && student_id == -1) {
						DialogManager.showOneButtonDialog(context, "",
								context.getString(R.string.not_select_student), context.getString(R.string.sure_text));
					} else {
						// Created on the UI thread, so handleMessage runs there and may touch
						// views. It re-enables the controls disabled below; 0 means success and
						// closes the screen with RESULT_OK, while any other code goes to
						// DialogManager.showError.
						final Handler myHandler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								toast.dismiss();
								publish_bt.setEnabled(true);
								take_im.setEnabled(true);
								pick_im.setEnabled(true);
								record_im.setEnabled(true);
								publish_content_et.setEnabled(true);
								grid.setEnabled(true);
								if (msg.what == 0) {
									Toast.makeText(context, context.getString(R.string.publish_success),
											Toast.LENGTH_LONG).show();
									setResult(Activity.RESULT_OK);
									finish();
								} else {
									DialogManager.showError(context, msg.what, true);
								}
							}
						};
						// Inputs stay disabled until the Handler runs, which stops a second
						// publish and edits to the content while the thread reads the form state.
						publish_bt.setEnabled(false);
						record_im.setEnabled(false);
						take_im.setEnabled(false);
						pick_im.setEnabled(false);
						publish_content_et.setEnabled(false);
						// The worker walks the grid's list, so pictures can't be added or removed
						// meanwhile.
						grid.setEnabled(false);
						toast.show();
						// The worker thread uploads the attachments one at a time and then posts
						// the message. Any upload whose response is empty, fails to parse, or
						// lacks a true status or a fileId adds nothing, and the message is still
						// sent with the rest.
						new Thread(new Runnable() {

							@Override
							public void run() {
								SharedPreferences para = getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
								String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
								String publishAddr = para.getString(LoginActivity.PRE_NAME_PUBLISH_ADDR, "");
								ArrayList<UploadFileInfo> list = new ArrayList<UploadFileInfo>();
								// 先处理语音文件
								if (file != null && !"".equals(file)) {
									// The voice file is uploaded first and is tagged type 2 in the
									// attachment list.
									String response = new HttpTool().uploadFile(publishAddr, file);
									if (response != null && !"".equals(response)) {
										// json analyze
										try {
											JSONObject obj = new JSONObject(response);
											if (obj != null) {
												if (obj.has("status") && obj.getBoolean("status")) {
													if (obj.has("fileId")) {
														String picUrl = obj.getString("fileId");
														UploadFileInfo info = new UploadFileInfo();
														info.url = picUrl;
														info.type = 2;
														list.add(info);
													}
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}

								// The add-picture entry matches neither branch, so its path stays
								// empty and it is skipped.
								String[] projection = { Media._ID, Media.DATA };
								if (adapter != null) {
									List<PictureItem> picList = adapter.getList();
									for (int i = 0; i < picList.size(); i++) {
										PictureItem item = picList.get(i);
										String filePath = "";
										if (item.getType() == PictureItem.Type.ID_TYPE) {
											String id = item.getId();
											Cursor cursor = context.getContentResolver().query(
													Media.EXTERNAL_CONTENT_URI, projection, Media._ID + "=" + id, null,
													null);
											if (cursor != null) {
												// A picture deleted from the device leaves no row.
												if (cursor.moveToFirst())
													filePath = cursor.getString(cursor.getColumnIndex(Media.DATA));
												cursor.close();
											}
											// Media-store pictures are compressed to a new file
											// before upload, while camera pictures are uploaded
											// from their cropped file as they are.
											filePath = ImageUtil.compressBitmap(context, filePath);
										} else if (item.getType() == PictureItem.Type.PATH_TYPE) {
											filePath = item.getPath();
										}
										// 上传
										if (filePath != null && !"".equals(filePath)) {
											// Pictures are tagged type 0 in the attachment list.
											String response = new HttpTool().uploadFile(publishAddr, filePath);
											// Runs after every picture upload, whether it
											// succeeded or not, on the compressed copy of an album
											// picture; the cropped camera file stays for a retry.
											if (item.getType() == PictureItem.Type.ID_TYPE)
												ImageUtil.removeImage(filePath);
											if (response != null && !"".equals(response)) {
												// json 解析
												try {
													JSONObject obj = new JSONObject(response);
													if (obj != null) {
														if (obj.has("status") && obj.getBoolean("status")) {
															if (obj.has("fileId")) {
																String picUrl = obj.getString("fileId");
																UploadFileInfo info = new UploadFileInfo();
																info.url = picUrl;
																info.type = 0;
																list.add(info);
															}
														}
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}
									}
								}

								// commitTime is always sent, even when the date row is hidden
								// because the type isn't 2.
								try {
									String response = new HttpTool().publish(token, message_type, messageContent,
											commitTime, student_id, list);
									Mylog.Log_v("publish=" + response);
									JSONObject obj = new JSONObject(response);
									if (obj.has("status")) {
										// ErrorCode.errorCode maps the server's status string to
										// the code the Handler checks, where 0 is success.
										myHandler.sendEmptyMessage(ErrorCode.errorCode(obj.getString("status")));
									} else {
										// -20 is sent both when the reply lacks a status field and
										// when it can't be parsed, so the UI is always unlocked.
										myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
								}
							}

						}).start();
					}
				} else {
					DialogManager.showOneButtonDialog(context, "", context.getString(R.string.content_null),
							context.getString(R.string.sure_text));

				}
			} else {
				DialogManager.showOneButtonDialog(context, "", context.getString(R.string.tag_null),
						context.getString(R.string.sure_text));
			}
		}
	}

	/**
	 * Called by CusListDialog with the chosen entry; the label goes into the tag field that
	 * publish requires to be non-empty.
	 */
	@Override
	public void onItemClick(PopItem item) {
		tag.setText(item.name);
		message_type = item.type;

		// Type 2 shows the date row and type 3 shows the student row; switching away hides them,
		// but an already chosen student_id is kept.
		if (message_type == 2) {
			dateLayout.setVisibility(View.VISIBLE);
		} else {
			dateLayout.setVisibility(View.GONE);
		}
		if (message_type == 3) {
			selectStudentLayout.setVisibility(View.VISIBLE);
		} else {
			selectStudentLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks before leaving if the grid has more than one entry (any picture, or a full grid of
	 * nine) or if the trimmed text is non-empty; otherwise it closes at once.
	 */
	private void finishActivity() {
		if ((adapter != null && adapter.getList().size() > 1)
				|| (publish_content_et.getText().toString() != null
						&& !"".endsWith(publish_content_et.getText().toString().trim()))) {
			Dialog dialog = new CustomDialog.Builder(context).setTitle("提示").setMessage(R.string.cancel_publish)
					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Only a confirmed exit clears targetFile; the photo files on disk are
							// left in place.
							targetFile = null;
							finish();
						}
					}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			dialog.show();
		} else {
			finish();
		}
	}

	/**
	 * An instance field initializer, so it is set before onCreate runs; every camera photo is
	 * written to this folder on external storage.
	 */
	private final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/pictureShare/");
}
