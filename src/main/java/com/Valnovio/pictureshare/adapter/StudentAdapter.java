/*
 * Lists students, each row showing a name, sex, photo, a bind marker and a dropdown menu with edit
 * and delete buttons. Only one row's menu is open at a time. expendIndex records which row it is,
 * the menu toggle sets or clears it and calls notifyDataSetChanged, and getView then expands the
 * matching row and collapses every other. Edit stores the row's item in the static staticItem,
 * then calls the onEditClick callback. Delete asks for confirmation, removes the item locally and
 * sends the deletion on a background thread, whose result code reaches myHandler and is shown as a
 * toast or an error dialog.
 */
package com.Valnovio.pictureshare.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Valnovio.pictureshare.BaseUtil;
import com.Valnovio.pictureshare.CustomDialog;
import com.Valnovio.pictureshare.DialogManager;
import com.Valnovio.pictureshare.HttpParserUtil;
import com.Valnovio.pictureshare.HttpTool;
import com.Valnovio.pictureshare.ImageUtil;
import com.Valnovio.pictureshare.LoginActivity;
import com.Valnovio.pictureshare.Mylog;
import com.Valnovio.pictureshare.R;
import com.Valnovio.pictureshare.StudentInterface;
import com.Valnovio.pictureshare.StudentItem;
import com.Valnovio.pictureshare.onEditClick;

import java.io.File;
import java.util.List;

public class StudentAdapter extends BaseAdapter {
	LayoutInflater mInflater = null;
	List<StudentItem> studentList = null;
	Context ctx = null;
	String publishAddr = "";
	/**
	 * Static, so it is shared by every instance. It keeps the last item chosen for editing until
	 * the next edit click replaces it.
	 */
	public static StudentItem staticItem = null;
	ViewHolder expendHolder = null;
	/**
	 * A value of -1 means no row is expanded; otherwise it is the position whose menu is open.
	 */
	public int expendIndex = -1;
	private onEditClick editInterface = null;
	private StudentInterface deleteInterface = null;
	private boolean canEdit = true;

	/**
	 * When show is false, getView hides the menu toggle and the bind marker on every row. The
	 * publish address is read once from the login preferences.
	 */
	public StudentAdapter(Context context, List<StudentItem> studentList, onEditClick click,StudentInterface deleteInterface,boolean show) {
		SharedPreferences para = context
				.getSharedPreferences(LoginActivity.PRE_NAME,
						Context.MODE_PRIVATE);
		publishAddr = para.getString(LoginActivity.PRE_NAME_PUBLISH_ADDR, "");
		this.ctx = context;
		this.canEdit = show;
		mInflater = LayoutInflater.from(context);
		this.studentList = studentList;
		this.editInterface = click;
		this.deleteInterface = deleteInterface;
	}

	public void setList(List<StudentItem> list) {
		this.studentList = list;
		
	}

	public List<StudentItem> getList() {
		return studentList;
	}

	@Override
	public int getCount() {
		return studentList != null ? studentList.size() : 0;
	}


	@Override
	public Object getItem(int position) {
		// A null list is not checked here; getCount returns 0 for it, so the widget asks for no
		// items.
		return studentList.size() == 0 ? null : studentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.student_item_layout, null);
			holder = new ViewHolder();
			holder.photo = (ImageView) convertView
					.findViewById(R.id.student_photo);
			holder.name = (TextView) convertView.findViewById(R.id.student_name);
			holder.sex = (TextView) convertView.findViewById(R.id.student_sex);
			holder.menu = (ImageButton) convertView.findViewById(R.id.menu);
			holder.menu_lay = (LinearLayout) convertView.findViewById(R.id.menu_layout);
			holder.delete = (ImageButton) convertView.findViewById(R.id.menu_delete);
			holder.edit = (ImageButton) convertView.findViewById(R.id.menu_edit);	
			holder.bind = (TextView)convertView.findViewById(R.id.bind);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		final StudentItem item = (StudentItem) getItem(position);
		// An isBind of 0 hides the marker; any other value shows it.
		if(item.isBind == 0) {
			holder.bind.setVisibility(View.GONE);
		} else {
			holder.bind.setVisibility(View.VISIBLE);
		}
		
		// With editing off, the bind marker is hidden whatever isBind set above.
		if (!canEdit) {
			holder.bind.setVisibility(View.GONE);
			holder.menu.setVisibility(View.GONE);
		}else {
			holder.menu.setVisibility(View.VISIBLE);
		}
		// Final copies let the anonymous listeners capture them. Listeners are reattached on every
		// getView call, so a recycled row's buttons act on its current position.
		final int index = position;
		final ViewHolder holder1 = holder;
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog dialog = new CustomDialog.Builder(ctx)
						.setTitle("提示").setMessage(R.string.sure_to_delete_student)
						.setPositiveButton(ctx.getString(R.string.yes),
								new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Collapses the row first because this view is reused for
								// whichever item moves into its position.
								holder1.menu.setImageResource(R.drawable.down_pull_state);
								holder1.menu.setTag(1);
								holder1.menu_lay.setVisibility(View.GONE);
								// The server call is started and the item is removed at once,
								// whatever the server answers. Example: deleting position 2 of 5
								// leaves 4 items, and the former position 3 becomes 2.
								deleteStudent(String.valueOf(studentList.get(index).studentId));
								studentList.remove(index);
								expendHolder = null;
								// Clearing the expansion keeps any row from opening in the shifted
								// list.
								expendIndex = -1;
								notifyDataSetChanged();
								if(deleteInterface != null) {
									deleteInterface.onStudentDelete();
								}
								
							}
						})
						.setNegativeButton(ctx.getString(R.string.no),
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();

									}
								}).create();

				dialog.show();

			}
		});
		holder.edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is stored before the callback runs, so staticItem already holds it
				// during editClick.
				staticItem = studentList.get(index);
				if(editInterface != null) {
					editInterface.editClick();
				}
			
			}
		});
		
		// only one row keeps its menu expanded; the tag 0 means expanded, 1 collapsed
		if(position == expendIndex) {
			holder.menu.setImageResource(R.drawable.up_pull_state);
			holder.menu_lay.setVisibility(View.VISIBLE);
			holder.menu.setTag(0);
			expendIndex = index;
		}else{
			holder.menu.setImageResource(R.drawable.down_pull_state);
			holder.menu.setTag(1);
			holder.menu_lay.setVisibility(View.GONE);
		}
		
		holder.menu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// The tag written in getView decides the toggle. A tag of 1 (collapsed)
						// opens this row and records it, and anything else closes it. The refresh
						// then redraws all rows, so a previously open row collapses. Example: with
						// row 3 open, tapping row 1 sets expendIndex to 1 and row 3 redraws
						// collapsed.
						if((Integer) holder1.menu.getTag() == 1) {
								holder1.menu.setTag(0);
								expendHolder = holder1;
								expendIndex = index;
							} else {
								holder1.menu.setTag(1);
								expendIndex = -1;
								expendHolder = null;
							}
						notifyDataSetChanged();
					}
				});
		
		
		
		holder.name.setText(item.studentName);
		// A studentSex of 1 shows girl; any other value shows boy.
		if (item.studentSex == 1) {
			holder.sex.setText(ctx.getString(R.string.girl));
		} else {
			holder.sex.setText(ctx.getString(R.string.boy));
		}
		// When a portrait is set but no local file exists, the default photo shows rather than
		// what the recycled view last showed.
		if (BaseUtil.checkNULL(item.studentPortrait)) {
			holder.photo.setImageResource(R.drawable.default_student_photo);
		} else if (item.localPath != null && !"".equals(item.localPath)) {
			holder.setBitmap(item.localPath);
		} else {
			holder.photo.setImageResource(R.drawable.default_student_photo);
		}

		return convertView;
	}

	/**
	 * Fetches a portrait. doInBackground prefixes the publish address from preferences to picUrl
	 * and saves the result under BaseUtil.getPhotoDir with the name from BaseUtil.getFileName.
	 * onPostExecute, on the UI thread, decodes that file into the holder's photo or falls back to
	 * the default image.
	 */
	private class DownloadImg extends AsyncTask<Void, Integer, Boolean> {
		private String picUrl = "";
		private String picName = "";
		String localImagePath = "";
		private ViewHolder _holder = null;
		
		public DownloadImg(ViewHolder holder, String picpath) {
			this.picUrl = picpath;
			this._holder = holder;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (isCancelled()) {
				return false;
			}
			String dir = BaseUtil.getPhotoDir(ctx);

			picName = BaseUtil.getFileName(picUrl);

			SharedPreferences para = ctx
					.getSharedPreferences(LoginActivity.PRE_NAME,
							Context.MODE_PRIVATE);
			String host = para.getString(LoginActivity.PRE_NAME_PUBLISH_ADDR,
					"");

			localImagePath = dir + picName;
			File photo_dir = new File(dir);
			// mkdirs creates the photo directory and any missing parents, so the download has a
			// place to write.
			if (photo_dir != null && !photo_dir.exists()) {
				photo_dir.mkdirs();
			}
			boolean result = false;

			Mylog.Log_v("localpaht=" + localImagePath);
			// The boolean from doGetFile decides in onPostExecute between the saved file and the
			// default photo.
			result = new HttpTool().doGetFile(host + picUrl, localImagePath, null);

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				_holder.setBitmap(localImagePath);
			}else{
				_holder.photo.setImageResource(R.drawable.default_student_photo);
			}
			super.onPostExecute(result);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onCancelled() {

		}

	}
	

	public static class ViewHolder { 
		public ImageView photo = null;
		public  ImageButton menu = null;
		public  TextView name = null; 
		public  TextView sex = null; 
		public  LinearLayout menu_lay = null;
		public  ImageButton edit = null;
		public ImageButton delete = null;
		public TextView bind;
		/**
		 * Decodes on the calling thread and replaces whatever image the recycled view showed.
		 */
		public void setBitmap(String path) {
			Mylog.Log_v("setBitmap=" + path);
			Bitmap bitmap = ImageUtil.decodeUriAsBitmap(path);
			this.photo.setImageBitmap(bitmap);
		}
		
	}
	/**
	 * Reads the login token on the caller's thread, then runs the HTTP request on a new thread,
	 * since Android forbids network access on the main thread.
	 */
	private void deleteStudent(final String id){
		SharedPreferences para = ctx
				.getSharedPreferences(LoginActivity.PRE_NAME,
						Context.MODE_PRIVATE);
		final String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String res = new HttpTool().deleteStudent(token, id);
				// The parsed result code becomes the message's what value, and myHandler reads it
				// on its own thread.
				myHandler.sendEmptyMessage(HttpParserUtil.parserAddStudent(res));
			}
		}).start();
	}
	/**
	 * Built with the no-argument constructor, the Handler binds to the looper of the thread that
	 * creates the adapter, normally the main thread, so the toast and dialog run there.
	 */
	@SuppressLint("HandlerLeak")
	final Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A code of 0 shows the success toast; any other code is passed to
			// DialogManager.showError.
			if (msg.what == 0) {
				Toast.makeText(ctx, ctx.getString(R.string.delete_success), Toast.LENGTH_LONG).show();;
			} else {
				DialogManager.showError(ctx, msg.what);
			}
			
		};
	};
}
