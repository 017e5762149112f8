package com.Valnovio.pictureshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Valnovio.pictureshare.crop.CropImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** A teacher with a finished profile, logged in from LoginActivity, and the camera and gallery a device answers with. */
public abstract class TeacherScreens extends ScreenDriver {
	static final String ACCOUNT = "li@school.cn", PASSWORD = "secret1";

	@Before
	public void seedTeacher() {
		server.addTeacher(ACCOUNT, PASSWORD, "李老师", "小李", 1, "阳光幼儿园", 0, "大一班");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Types the account and password on login and follows it to the hub. */
	protected static MainActivity logIn(LoginActivity login, String password) throws Exception {
		((EditText) login.findViewById(R.id.account_id)).setText(ACCOUNT);
		((EditText) login.findViewById(R.id.password_id)).setText(password);
		login.findViewById(R.id.login_id).performClick();
		return follow(login, MainActivity.class);
	}

	protected static MainActivity logIn() throws Exception {
		return logIn(Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("noUpdate", "1")).setup().get(), PASSWORD);
	}

	/** Taps view on from and brings up the screen it opens. */
	protected static <T extends Activity> T open(Activity from, int view, Class<T> screen) throws Exception {
		from.findViewById(view).performClick();
		return follow(from, screen);
	}

	/** A press and release on a view that listens to touches instead of clicks. */
	protected static void touch(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** The message of the dialog shown last, or "" while none shows. */
	protected static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? "" : ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}

	/** The width of the picture an ImageView shows, or -1 while it shows none. */
	protected static int shownWidth(View imageView) {
		Object drawable = ((ImageView) imageView).getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
	}

	/** A 37 px wide picture in the photo folder, as a downloaded photo lies there; returns its path. */
	protected static String photoOnPhone() throws Exception {
		File photo = new File(BaseUtil.getPhotoDir(RuntimeEnvironment.getApplication()), "downloaded.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), jpeg(37, 20));
		return photo.getPath();
	}

	/**
	 * Binds row 0, whose photo is on the phone, then row 1, whose photo is not yet, into the same
	 * view, as a scrolling list reuses it: row 1 shows the default photo, not row 0's.
	 */
	protected static void recycledRowShowsTheDefaultPhoto(BaseAdapter rows) {
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		View row = rows.getView(0, null, list);
		assertEquals(37, shownWidth(row.findViewById(R.id.student_photo)));
		rows.getView(1, row, list);
		ImageView defaultPhoto = new ImageView(RuntimeEnvironment.getApplication());
		defaultPhoto.setImageResource(R.drawable.default_student_photo);
		assertEquals(shownWidth(defaultPhoto), shownWidth(row.findViewById(R.id.student_photo)));
	}

	protected static byte[] jpeg(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/**
	 * In the photo menu that screen shows, takes a photo (camera) or picks one from the gallery, the
	 * device answering with a width x height picture, then saves CropImage's crop and hands its
	 * result back to screen.
	 */
	protected static void photoFromDevice(Activity screen, boolean camera, int width, int height) throws Exception {
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(camera ? R.id.take_photo : R.id.pick_photo).performClick();
		deviceAnswers(screen, camera, width, height);
	}

	/** The camera or gallery that screen has just started answers with a width x height picture, cropped as above. */
	protected static void deviceAnswers(Activity screen, boolean camera, int width, int height) throws Exception {
		ShadowActivity shadow = shadowOf(screen);
		Intent device = shadow.getNextStartedActivity();
		final byte[] picture = jpeg(width, height);
		Intent answer = null;
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, device.getAction());
			Uri output = device.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Files.write(new File(output.getPath()).toPath(), picture);
		} else {
			assertEquals(Intent.ACTION_GET_CONTENT, device.getAction());
			answer = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
			shadowOf(screen.getContentResolver()).registerInputStreamSupplier(answer.getData(), () -> new ByteArrayInputStream(picture));
		}
		shadow.receiveResult(device, Activity.RESULT_OK, answer);
		Intent crop = shadow.getNextStartedActivity();
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		cropImage.findViewById(R.id.save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cropImage).getResultCode());
		shadow.receiveResult(crop, Activity.RESULT_OK, null);
	}
}
