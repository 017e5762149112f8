/*
 * Robolectric tests that drive the teacher's two compose screens, AssignWorkActivity and
 * PublishActivity, through their UI and then check what the test server stored. The steps covered
 * are choosing a type and due date, typing text, taking album and camera pictures, and recording a
 * voice clip. Before each test, the emulated MediaStore is filled with eleven pictures whose
 * widths identify them, and the recording path is given a 2-second clip, so uploaded widths and
 * shown durations can be asserted. Album helpers chain in a fixed order: openFolder stores the
 * AlbumParent in the album field, and confirm later hands PictureListActivity's result back
 * through that same album to the compose screen. Login, screen opening, waiting and the server
 * come from the TeacherScreens base class.
 */
package com.Valnovio.pictureshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.Valnovio.pictureshare.album.AlbumParent;
import com.Valnovio.pictureshare.album.GridItem;
import com.Valnovio.pictureshare.album.GridItemTitle;
import com.Valnovio.pictureshare.album.PictureListActivity;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class SendToClassTest extends TeacherScreens {
	/** Where RecordActivity records. */
	private String voice;
	/**
	 * Set by openFolder and read by confirm, so confirm only works after openFolder in the same
	 * test.
	 */
	private AlbumParent album;
	/**
	 * Paths in insertion order: indexes 0..9 are the DCIM pictures 40..49 wide, and index 10 is
	 * the 30-wide one in Pictures.
	 */
	private final List<String> gallery = new ArrayList<String>();

	/**
	 * The phone's gallery (Robolectric's MediaStore provider, which answers the album's queries) holds ten
	 * pictures 40..49 wide in DCIM and one 30 wide in Pictures; the microphone's clip plays for 2 s.
	 */
	@Before
	public void fillGallery() throws Exception {
		// Widths 40..49 let an upload name its source; the homework test expects album positions 0
		// and 1 to come back 40 and 41 wide.
		for (int i = 0; i < 10; i++) {
			gallery.add(picture("DCIM", 40 + i));
		}
		// A second folder makes the album list two folders, as the album test asserts.
		gallery.add(picture("Pictures", 30));
		// RecordActivity's result extra and the uploaded voice size are compared against this
		// path.
		voice = new File(Environment.getExternalStorageDirectory(), "pictureShare/mediaFile.mp3").getPath();
		// ShadowMediaPlayer only plays sources given MediaInfo here; a 2000 ms duration with no
		// preparation delay is what makes the screens show 00:02.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/** Saves a picture width x 30 into folder of the gallery the way a camera app does; returns its path. */
	private static String picture(String folder, int width) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + width + ".jpg");
		row.put(MediaStore.Images.Media.RELATIVE_PATH, folder + "/");
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		// The provider picks the file path from the display name and relative path, so it is read
		// back from the DATA column rather than built by hand.
		Cursor cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		cursor.moveToFirst();
		File file = new File(cursor.getString(0));
		cursor.close();
		// The folder may not exist yet on emulated storage, and the write below would fail without
		// it.
		file.getParentFile().mkdirs();
		// The row alone has no file behind it; real JPEG bytes are written so the app can decode
		// and upload the picture.
		Files.write(file.toPath(), jpeg(width, 30));
		return file.getPath();
	}

	private static AssignWorkActivity openAssignWork() throws Exception {
		return open(logIn(), R.id.assign_work_id, AssignWorkActivity.class);
	}

	/** Picks the type at index (0 班级动态 .. 4 其他) in the list the type row pops up. */
	private static void chooseType(AssignWorkActivity assign, int index) {
		touch(assign.findViewById(R.id.tag_layout));
		// The type list lives in a PopupWindow, reachable only as the application's latest popup.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		shadowOf((ListView) popup.findViewById(R.id.list_id)).performItemClick(index);
	}

	private static void write(Activity screen, String content) {
		((EditText) screen.findViewById(R.id.content)).setText(content);
	}

	/** Taps the cell at position of a grid, as the grid shows it. */
	private static View tap(GridView grid, int position) {
		// Passing a null convertView builds a fresh cell from the adapter's current state, and the
		// same cell is handed to the click so the listener can update it.
		View cell = grid.getAdapter().getView(position, null, grid);
		grid.performItemClick(cell, position, grid.getAdapter().getItemId(position));
		return cell;
	}

	private static GridView loadedGrid(Activity screen) throws Exception {
		final GridView grid = (GridView) screen.findViewById(R.id.gridview);
		// The adapter is set after an asynchronous load, so the grid is empty until this condition
		// holds.
		waitUntil(() -> grid.getAdapter() != null);
		return grid;
	}

	/** Taps screen's album button and opens folder in the album. */
	private PictureListActivity openFolder(Activity screen, String folder) throws Exception {
		screen.findViewById(R.id.pick_pic).performClick();
		album = follow(screen, AlbumParent.class);
		GridView folders = loadedGrid(album);
		for (int i = 0; i < folders.getCount(); i++) {
			// Every folder cell whose name matches is tapped; with unique folder names, that is
			// exactly one.
			if (folder.equals(((GridItemTitle) folders.getAdapter().getView(i, null, folders)).getFolderName())) {
				tap(folders, i);
			}
		}
		return follow(album, PictureListActivity.class);
	}

	/** Confirms the pictures chosen in list and hands the result back through the album to screen. */
	private void confirm(Activity screen, PictureListActivity list) {
		list.findViewById(R.id.sure_select).performClick();
		// Each result is passed along with the started activity's own intent so Robolectric can
		// match the request, in the order list → album → screen.
		shadowOf(album).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), null);
		// The album must close once it receives the list's result, or its result code would not be
		// final yet.
		assertTrue(album.isFinishing());
		shadowOf(screen).receiveResult(album.getIntent(), shadowOf(album).getResultCode(), null);
	}

	private void pickFromAlbum(Activity screen, String folder, int... positions) throws Exception {
		PictureListActivity list = openFolder(screen, folder);
		GridView pictures = loadedGrid(list);
		for (int position : positions) {
			tap(pictures, position);
		}
		confirm(screen, list);
	}

	private static RecordActivity recordOneSecond(RecordActivity record) throws Exception {
		record.findViewById(R.id.button_record).performClick();
		// Recording is stopped only after the timer reaches 00:01, so a real clip exists before
		// the second tap.
		waitUntil(() -> "00:01".equals(text(record, R.id.recordTime)));
		record.findViewById(R.id.button_record).performClick();
		// The save button appears only once recording has stopped.
		waitUntil(() -> record.findViewById(R.id.save_button).getVisibility() == View.VISIBLE);
		return record;
	}

	/** Whether the image an ImageButton shows comes from drawable. */
	private static boolean shows(View button, int drawable) {
		return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId() == drawable;
	}

	/** Publishes from screen, waits for it to close with publish_success and returns what the server stored. */
	private JSONObject publish(Activity screen) throws Exception {
		screen.findViewById(R.id.publish_button).performClick();
		// The screen finishes only after a successful send, so this wait ends the asynchronous
		// upload.
		waitUntil(screen::isFinishing);
		assertEquals(screen.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());
		List<JSONObject> published = server.published(ACCOUNT);
		// The newest stored message is taken as the last entry of the account's list.
		return published.get(published.size() - 1);
	}

	/** The width of the uploaded picture at url, fetched from the server. */
	private int uploadedWidth(String url) throws Exception {
		// Upload URLs are relative, so the server's address is prefixed.
		return ImageIO.read(new URL(server.address() + url)).getWidth();
	}

	@Test
	public void homeworkWithDueDateAlbumAndCameraPicturesAndVoiceIsPublished() throws Exception {
		AssignWorkActivity assign = openAssignWork();
		chooseType(assign, 2);
		assertEquals("家庭作业", text(assign, R.id.tag));
		touch(assign.findViewById(R.id.date_layout));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based: month 5 is June, so the stored commitTime is expected
		// to be "2030-6-1".
		picker.updateDate(2030, 5, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		write(assign, "明天交手工作品");
		pickFromAlbum(assign, "DCIM", 0, 1);
		assign.findViewById(R.id.take_pic).performClick();
		// The camera is answered with a 300 x 200 photo, which the test later expects back at 150
		// wide.
		deviceAnswers(assign, true, 300, 200);
		RecordActivity record = recordOneSecond(open(assign, R.id.record, RecordActivity.class));
		record.findViewById(R.id.save_button).performClick();
		shadowOf(assign).receiveResult(record.getIntent(), Activity.RESULT_OK, shadowOf(record).getResultIntent());

		JSONObject message = publish(assign);
		assertEquals(Activity.RESULT_OK, shadowOf(assign).getResultCode());
		assertEquals(2, message.getInt("type"));
		assertEquals("明天交手工作品", message.getString("content"));
		assertEquals("2030-6-1", message.getString("commitTime"));
		JSONArray attachments = message.getJSONArray("attachments");
		// Expected attachments are one voice clip, two album pictures and one camera picture.
		assertEquals(4, attachments.length());
		// The voice clip is first with type 2, and its uploaded bytes must match the recorded
		// file's length.
		assertEquals(2, attachments.getJSONObject(0).getInt("type"));
		byte[] uploaded = new URL(server.address() + attachments.getJSONObject(0).getString("url")).openStream().readAllBytes();
		assertEquals(new File(voice).length(), uploaded.length);
		// Album pictures come before the camera one here because they were added first; the
		// class-news test adds them in the other order and gets the other order.
		int[] widths = { 40, 41, 150 };
		for (int i = 0; i < 3; i++) {
			assertEquals(0, attachments.getJSONObject(i + 1).getInt("type"));
			assertEquals(widths[i], uploadedWidth(attachments.getJSONObject(i + 1).getString("url")));
		}
	}

	@Test
	public void noticeAndOtherAreSentWithTheirTypeAndNoDate() throws Exception {
		// Types 1 and 4 are both list index and stored type.
		for (int type : new int[] { 1, 4 }) {
			AssignWorkActivity assign = openAssignWork();
			chooseType(assign, type);
			// Only homework keeps the date row; these types hide it and send an empty commitTime.
			assertEquals(View.GONE, assign.findViewById(R.id.date_layout).getVisibility());
			write(assign, "消息" + type);
			JSONObject message = publish(assign);
			assertEquals(type, message.getInt("type"));
			assertEquals("消息" + type, message.getString("content"));
			assertEquals("", message.getString("commitTime"));
			assertEquals(0, message.getJSONArray("attachments").length());
		}
	}

	/** From the comment form, chooses in StudentSelectActivity a student added there. */
	private static void chooseNewStudent(AssignWorkActivity assign, String name) throws Exception {
		// The select screen starts empty, a new student is saved through StudentsTest's form
		// helpers, and the first row is then chosen once one row has loaded.
		StudentSelectActivity select = StudentsTest.loaded(open(assign, R.id.select_student_layout, StudentSelectActivity.class), 0);
		StudentsTest.save(select, StudentsTest.addForm(select, name, false));
		shadowOf((ListView) StudentsTest.loaded(select, 1).findViewById(R.id.list_id)).performItemClick(0);
		shadowOf(assign).receiveResult(select.getIntent(), Activity.RESULT_OK, shadowOf(select).getResultIntent());
	}

	@Test
	public void aCommentNeedsContentAndAChosenStudent() throws Exception {
		AssignWorkActivity assign = openAssignWork();
		chooseType(assign, 3);
		// Empty content is reported before a missing student, so the first publish shows
		// content_null.
		assign.findViewById(R.id.publish_button).performClick();
		assertEquals(assign.getString(R.string.content_null), dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();
		write(assign, "今天很认真");
		assign.findViewById(R.id.publish_button).performClick();
		assertEquals(assign.getString(R.string.not_select_student), dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();
		chooseNewStudent(assign, "王小明");
		assertEquals("王小明", text(assign, R.id.student));
		JSONObject message = publish(assign);
		assertEquals(3, message.getInt("type"));
		// The stored studentId must equal the id the activity kept from the selection result.
		assertEquals(assign.student_id, message.getInt("studentId"));
	}

	@Test
	public void classPhotosWithTextArePublishedAsClassNews() throws Exception {
		PublishActivity publish = open(logIn(), R.id.publish_dynamic_id, PublishActivity.class);
		// The header reads come_from followed by the logged-in account's kindergarten name.
		assertEquals(publish.getString(R.string.come_from) + "阳光幼儿园", text(publish, R.id.garden_tip));
		write(publish, "今天去春游");
		publish.findViewById(R.id.take_pic).performClick();
		deviceAnswers(publish, true, 300, 200);
		pickFromAlbum(publish, "Pictures", 0);
		JSONObject message = publish(publish);
		assertEquals(0, message.getInt("type"));
		assertEquals("今天去春游", message.getString("content"));
		JSONArray attachments = message.getJSONArray("attachments");
		assertEquals(2, attachments.length());
		// The camera picture was added first, so it is attachment 0, scaled from 300 to 150 wide;
		// the album picture follows at 30.
		assertEquals(150, uploadedWidth(attachments.getJSONObject(0).getString("url")));
		assertEquals(30, uploadedWidth(attachments.getJSONObject(1).getString("url")));
	}

	@Test
	public void aFailedSendKeepsTheCameraPictureForTheNextTry() throws Exception {
		MainActivity main = logIn();
		Activity[] screens = { open(main, R.id.assign_work_id, AssignWorkActivity.class), open(main, R.id.publish_dynamic_id, PublishActivity.class) };
		// With the server stopped, every publish below fails.
		server.stop();
		for (Activity screen : screens) {
			write(screen, "春游");
			screen.findViewById(R.id.take_pic).performClick();
			deviceAnswers(screen, true, 300, 200);
			// The camera photo's path is kept in preferences under PRE_NAME_PUBLISH_PIC.
			File photo = new File(prefs().getString(LoginActivity.PRE_NAME_PUBLISH_PIC, ""));
			screen.findViewById(R.id.publish_button).performClick();
			// A re-enabled publish button marks the failed attempt as finished.
			waitUntil(() -> screen.findViewById(R.id.publish_button).isEnabled());
			assertTrue(photo.exists());
		}
	}

	@Test
	public void aPictureDeletedFromThePhoneIsLeftOutOfTheGridAndTheSend() throws Exception {
		PublishActivity publish = open(logIn(), R.id.publish_dynamic_id, PublishActivity.class);
		write(publish, "今天去春游");
		pickFromAlbum(publish, "Pictures", 0);
		// With one picture chosen, PRE_NAME_PIC_LIST holds a single MediaStore id, so it parses as
		// a long.
		long chosen = Long.parseLong(prefs().getString(LoginActivity.PRE_NAME_PIC_LIST, ""));
		publish.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, chosen), null, null);
		GridView grid = (GridView) publish.findViewById(R.id.gridview);
		// Rebuilding cell 0 makes the grid look up the deleted row, which drops the picture before
		// sending.
		grid.getAdapter().getView(0, null, grid);
		assertEquals(0, publish(publish).getJSONArray("attachments").length());
	}

	@Test
	public void albumListsFoldersThenCountsAndReturnsTheChosenPictures() throws Exception {
		AssignWorkActivity assign = openAssignWork();
		PictureListActivity list = openFolder(assign, "DCIM");
		// Two folder cells are expected: DCIM and Pictures.
		assertEquals(2, ((GridView) album.findViewById(R.id.gridview)).getCount());
		GridView pictures = loadedGrid(list);
		assertEquals(10, pictures.getCount());
		// The counter reads "(chosen/9)", since nine is the cap.
		assertEquals(list.getString(R.string.choose_pic) + "(0/9)", text(list, R.id.select_tip));
		assertTrue(((GridItem) tap(pictures, 3)).isChecked());
		tap(pictures, 5);
		assertEquals(list.getString(R.string.choose_pic) + "(2/9)", text(list, R.id.select_tip));
		confirm(assign, list);
		// Chosen ids are saved in tap order and joined by one space, here positions 3 and 5.
		assertEquals(pictures.getItemIdAtPosition(3) + " " + pictures.getItemIdAtPosition(5),
				prefs().getString(LoginActivity.PRE_NAME_PIC_LIST, ""));
		// The compose grid counts 3 cells for the two pictures, whereas the cap test counts 9 for
		// nine pictures.
		assertEquals(3, ((GridView) assign.findViewById(R.id.gridview)).getCount());
	}

	@Test
	public void aPictureDeletedInTheViewerLeavesTheGrid() throws Exception {
		AssignWorkActivity assign = openAssignWork();
		pickFromAlbum(assign, "DCIM", 0, 1);
		GridView grid = (GridView) assign.findViewById(R.id.gridview);
		tap(grid, 0);
		ImageViewerActivity viewer = follow(assign, ImageViewerActivity.class);
		viewer.findViewById(R.id.delete_pic).performClick();
		viewer.findViewById(R.id.back_browser).performClick();
		shadowOf(assign).receiveResult(viewer.getIntent(), Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
		// Deleting the first of the two pictures leaves 2 cells where there were 3.
		assertEquals(2, grid.getCount());
		tap(grid, 0);
		String shown = follow(assign, ImageViewerActivity.class).getIntent().getStringExtra(LoginActivity.PRE_NAME_PIC_LIST);
		// After the delete, cell 0 must open the second gallery picture; the extra is trimmed
		// because it may carry surrounding spaces.
		assertEquals(gallery.get(1), shown.trim());
	}

	@Test
	public void voiceIsRecordedPlayedRecordedAgainSavedThenPlayedAndDeletedInPlayActivity() throws Exception {
		AssignWorkActivity assign = openAssignWork();
		RecordActivity record = recordOneSecond(open(assign, R.id.record, RecordActivity.class));
		// The total time comes from the 2000 ms MediaInfo, not from the one second recorded.
		assertEquals("00:02", text(record, R.id.totalTime));
		record.findViewById(R.id.button_play).performClick();
		waitUntil(() -> shows(record.findViewById(R.id.button_play), R.drawable.pause_button_state));
		// repeat discards the clip and shows the record button again, so a second recording can
		// follow.
		record.findViewById(R.id.repeat).performClick();
		assertEquals(View.VISIBLE, record.findViewById(R.id.button_record).getVisibility());
		recordOneSecond(record).findViewById(R.id.save_button).performClick();
		assertEquals(voice, shadowOf(record).getResultIntent().getStringExtra("record_file"));
		shadowOf(assign).receiveResult(record.getIntent(), Activity.RESULT_OK, shadowOf(record).getResultIntent());
		assertEquals(View.VISIBLE, assign.findViewById(R.id.recorder_layout).getVisibility());
		// The size label is the size string followed by the file length in whole kilobytes,
		// integer-divided by 1024.
		assertTrue(text(assign, R.id.record_size).startsWith(assign.getString(R.string.size) + new File(voice).length() / 1024));

		touch(assign.findViewById(R.id.recorder_layout));
		PlayActivity play = follow(assign, PlayActivity.class);
		assertEquals("00:02", text(play, R.id.totalTime));
		play.findViewById(R.id.button_play).performClick();
		waitUntil(() -> shows(play.findViewById(R.id.button_play), R.drawable.pause_button_state));
		play.findViewById(R.id.button_play).performClick();
		// A second tap pauses playback, and the button returns to its play image.
		waitUntil(() -> shows(play.findViewById(R.id.button_play), R.drawable.play_button_state));
		play.findViewById(R.id.delete_button).performClick();
		shadowOf(assign).receiveResult(play.getIntent(), Activity.RESULT_OK, shadowOf(play).getResultIntent());
		// Deleting in PlayActivity and returning the result hides the voice row on the compose
		// screen.
		assertEquals(View.GONE, assign.findViewById(R.id.recorder_layout).getVisibility());
	}

	@Test
	public void leavingWithUnsentContentAsksFirst() throws Exception {
		AssignWorkActivity assign = openAssignWork();
		write(assign, "还没写完");
		assign.findViewById(R.id.assign_back_button).performClick();
		assertEquals(assign.getString(R.string.cancel_publish), dialogMessage());
		// The negative button keeps the unsent text and the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertFalse(assign.isFinishing());
		assign.findViewById(R.id.assign_back_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(assign.isFinishing());

		// PublishActivity is built directly, since only its back button is under test.
		PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
		write(publish, "还没写完");
		publish.findViewById(R.id.publish_back_button).performClick();
		assertEquals(publish.getString(R.string.cancel_publish), dialogMessage());
	}

	// Faults the jobs rest on: the nine-picture cap, the album's check marks, the server's student rule.

	@Test
	public void aTenthPictureIsRefusedByTheAlbumTheCameraAndThePicker() throws Exception {
		AssignWorkActivity assign = openAssignWork();
		PictureListActivity list = openFolder(assign, "DCIM");
		GridView pictures = loadedGrid(list);
		// Ten taps go one past the cap, so the tenth is refused with the max_pic_select toast.
		for (int i = 0; i < 10; i++) {
			tap(pictures, i);
		}
		assertEquals(list.getString(R.string.max_pic_select), ShadowToast.getTextOfLatestToast());
		assertEquals(list.getString(R.string.choose_pic) + "(9/9)", text(list, R.id.select_tip));
		confirm(assign, list);
		assertEquals(9, ((GridView) assign.findViewById(R.id.gridview)).getCount());
		for (int button : new int[] { R.id.take_pic, R.id.pick_pic }) {
			// Toasts are cleared so each button's refusal is checked on its own.
			ShadowToast.reset();
			assign.findViewById(button).performClick();
			assertEquals(assign.getString(R.string.max_pic_select), ShadowToast.getTextOfLatestToast());
			// A refused button must not start the camera or the album.
			assertNull(shadowOf(assign).getNextStartedActivity());
		}
	}

	@Test
	public void aCheckedPictureStaysCheckedWhenItsCellIsReusedAndASecondTapUnchecksIt() throws Exception {
		AssignWorkActivity assign = openAssignWork();
		PictureListActivity list = openFolder(assign, "DCIM");
		GridView pictures = loadedGrid(list);
		View cell = tap(pictures, 0);
		// Cell 0's view is reused for position 4, as scrolling would do.
		pictures.getAdapter().getView(4, cell, pictures);
		// Reusing it back for position 0 must show the check kept by the adapter, not by the view.
		assertTrue(((GridItem) pictures.getAdapter().getView(0, cell, pictures)).isChecked());
		pictures.performItemClick(cell, 0, pictures.getItemIdAtPosition(0));
		assertEquals(list.getString(R.string.choose_pic) + "(0/9)", text(list, R.id.select_tip));
		confirm(assign, list);
		// The default "x" tells an empty saved list apart from a missing preference.
		assertEquals("", prefs().getString(LoginActivity.PRE_NAME_PIC_LIST, "x"));
	}

	@Test
	public void aCommentOnAStudentDeletedMeanwhileIsRefused() throws Exception {
		AssignWorkActivity assign = openAssignWork();
		chooseType(assign, 3);
		write(assign, "今天很认真");
		chooseNewStudent(assign, "王小明");
		// The student is deleted from another screen after being chosen, so only the server can
		// refuse it.
		StudentManagerActivity manager = StudentsTest.loaded(Robolectric.buildActivity(StudentManagerActivity.class).setup().get(), 1);
		StudentsTest.row(manager, 0).findViewById(R.id.menu_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitUntil(() -> manager.getString(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()));
		assign.findViewById(R.id.publish_button).performClick();
		// The refusal comes back asynchronously as a student_not_exist dialog, and nothing is
		// stored.
		waitUntil(() -> assign.getString(R.string.student_not_exist).equals(dialogMessage()));
		assertFalse(assign.isFinishing());
		assertEquals(0, server.published(ACCOUNT).size());
	}
}
