/*
 * Drives the teacher's student screens through a logged-in session against the fake server: the
 * empty class header, the add form's name and sex checks, adding, editing and deleting a student,
 * choosing one on the select screen, the class QR code entry, a failed add, an edit whose student
 * is gone, and a recycled row's photo. Student rows are built straight from the list's adapter,
 * and each form result is handed back to its opener by hand with the shadow's receiveResult.
 * loaded waits for the list to settle before rows are read, and save follows addForm or a form
 * filled in by hand.
 */
package com.Valnovio.pictureshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Valnovio.pictureshare.adapter.StudentAdapter;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StudentsTest extends TeacherScreens {

	/** The screen once its list has loaded count students (or shows its empty tip). */
	static <T extends Activity> T loaded(final T screen, final int count) throws Exception {
		// Waits rather than asserts because the list fills after its data arrives; with a count of
		// 0 only the adapter's size and the no_student tip are checked, not the list's visibility.
		final ListView list = (ListView) screen.findViewById(R.id.list_id);
		waitUntil(() -> list.getAdapter().getCount() == count
				&& (count > 0 ? list.getVisibility() == View.VISIBLE : screen.getString(R.string.no_student).equals(text(screen, R.id.tip))));
		return screen;
	}

	private static StudentManagerActivity openManager() throws Exception {
		return Robolectric.buildActivity(StudentManagerActivity.class).setup().get();
	}

	/** Row index of screen's list, as the list shows it. */
	static View row(Activity screen, int index) {
		ListView list = (ListView) screen.findViewById(R.id.list_id);
		// Passing null as the convertView builds a fresh row from the adapter each call, so the
		// view is not one the list has on screen, and taps on it only reach listeners the adapter
		// set on it.
		return list.getAdapter().getView(index, null, list);
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Opens AddStudentActivity from screen's add button and types a name and a sex. */
	static AddStudentActivity addForm(Activity screen, String name, boolean girl) throws Exception {
		// A girl checks sex_women and a boy sex_man; open fails unless the add button starts
		// AddStudentActivity.
		AddStudentActivity form = open(screen, R.id.add_student, AddStudentActivity.class);
		((EditText) form.findViewById(R.id.name_id)).setText(name);
		((CheckBox) form.findViewById(girl ? R.id.sex_women : R.id.sex_man)).setChecked(true);
		return form;
	}

	/** Saves the form and hands its RESULT_OK back to the screen that opened it. */
	static void save(Activity screen, AddStudentActivity form) throws Exception {
		// The form saves asynchronously, so its finishing is what marks the save as done before
		// the result code is read.
		form.findViewById(R.id.add_student_save_button).performClick();
		waitUntil(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// The shadow pairs this result with the intent the opener started, here the form's own
		// intent, and runs the opener's result handling, which reloads the list.
		shadowOf(screen).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
	}

	@Test
	public void emptyClassShowsItsCodeAndNoStudent() throws Exception {
		// Opened from the hub after login, so the class code below is whatever login stored in
		// prefs.
		StudentManagerActivity manager = loaded(open(logIn(), R.id.student_manager_id, StudentManagerActivity.class), 0);
		String code = prefs().getString(LoginActivity.PRE_NAME_VERTIFY_CODE, "");
		assertEquals(manager.getString(R.string.class_code_suf) + code, text(manager, R.id.vertify_code));
		// The class name and the student count of 0 come from the teacher seeded in
		// TeacherScreens.
		assertEquals("大一班:0", text(manager, R.id.class_tip));
		assertEquals(manager.getString(R.string.bind_count) + "0", text(manager, R.id.bind_student));
	}

	@Test
	public void addedStudentNeedsNameAndSexThenShowsWithPhotoAndParentBinding() throws Exception {
		// This test and the ones below log in first and then build the manager directly, since
		// login leaves its session in prefs.
		logIn();
		StudentManagerActivity manager = loaded(openManager(), 0);
		AddStudentActivity form = open(manager, R.id.add_student, AddStudentActivity.class);
		// Saving with no name shows the name prompt first; it is dismissed so that dialogMessage,
		// which gives "" for a hidden dialog, reads the sex prompt next.
		form.findViewById(R.id.add_student_save_button).performClick();
		assertEquals(form.getString(R.string.student_name_null), dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();
		((EditText) form.findViewById(R.id.name_id)).setText("王小明");
		form.findViewById(R.id.add_student_save_button).performClick();
		assertEquals(form.getString(R.string.sexy_null), dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();
		((CheckBox) form.findViewById(R.id.sex_man)).setChecked(true);
		form.findViewById(R.id.select_photo).performClick();
		// The camera answers with a 300×200 picture; the row below shows it 200 px wide, the
		// shorter side, as the crop leaves it.
		photoFromDevice(form, true, 300, 200);
		save(manager, form);
		View row = row(loaded(manager, 1), 0);
		assertEquals("王小明", rowText(row, R.id.student_name));
		assertEquals(manager.getString(R.string.boy), rowText(row, R.id.student_sex));
		assertEquals(200, shownWidth(row.findViewById(R.id.student_photo)));
		// The bind mark stays gone until a parent is bound to the student.
		assertEquals(View.GONE, row.findViewById(R.id.bind).getVisibility());

		// The server binds a parent by student name, and a fresh manager must reload to show the
		// count of 1 and the mark.
		server.bindParent(ACCOUNT, "王小明");
		StudentManagerActivity again = loaded(openManager(), 1);
		assertEquals(again.getString(R.string.bind_count) + "1", text(again, R.id.bind_student));
		assertEquals(View.VISIBLE, row(again, 0).findViewById(R.id.bind).getVisibility());
	}

	@Test
	public void editNameSexAndPhotoThenDeleteAfterConfirming() throws Exception {
		logIn();
		StudentManagerActivity manager = loaded(openManager(), 0);
		// false selects a boy; the edit below switches her to a girl.
		save(manager, addForm(manager, "王小明", false));
		View row = row(loaded(manager, 1), 0);
		// The row's menu button shows the edit and delete items, and edit starts
		// AddStudentActivity from the manager.
		row.findViewById(R.id.menu).performClick();
		row.findViewById(R.id.menu_edit).performClick();
		AddStudentActivity form = follow(manager, AddStudentActivity.class);
		// In edit mode the form's title changes and the student's name is filled in.
		assertEquals(form.getString(R.string.edit_student), text(form, R.id.add_student_title));
		assertEquals("王小明", text(form, R.id.name_id));
		((EditText) form.findViewById(R.id.name_id)).setText("王小红");
		((CheckBox) form.findViewById(R.id.sex_women)).setChecked(true);
		form.findViewById(R.id.select_photo).performClick();
		// The gallery answers with 120×160, so the new photo shows 120 px wide, again the shorter
		// side.
		photoFromDevice(form, false, 120, 160);
		save(manager, form);

		// A new manager proves the edit reached the server, not only the old list.
		StudentManagerActivity again = loaded(openManager(), 1);
		row = row(again, 0);
		assertEquals("王小红", rowText(row, R.id.student_name));
		assertEquals(again.getString(R.string.girl), rowText(row, R.id.student_sex));
		assertEquals(120, shownWidth(row.findViewById(R.id.student_photo)));
		row.findViewById(R.id.menu_delete).performClick();
		assertEquals(again.getString(R.string.sure_to_delete_student), dialogMessage());
		// Deleting only happens once the confirm dialog's positive button is pressed; the toast
		// marks the server's answer.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitUntil(() -> again.getString(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()));
		// A fresh load with 0 rows proves the student is gone from the server.
		loaded(openManager(), 0);
	}

	@Test
	public void chosenStudentComesBackAndOneAddedThereShowsInTheList() throws Exception {
		logIn();
		StudentSelectActivity select = loaded(Robolectric.buildActivity(StudentSelectActivity.class).setup().get(), 0);
		assertEquals(select.getString(R.string.class_code_suf) + prefs().getString(LoginActivity.PRE_NAME_VERTIFY_CODE, ""),
				text(select, R.id.vertify_code));
		// A student added from the select screen must show in its own list after save hands the
		// result back.
		save(select, addForm(select, "李小华", true));
		ListView list = (ListView) loaded(select, 1).findViewById(R.id.list_id);
		// Tapping a row ends the select screen with RESULT_OK, the student's name and its id; the
		// -1 default makes a missing id fail unless the id itself were -1.
		shadowOf(list).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		Intent chosen = shadowOf(select).getResultIntent();
		assertEquals("李小华", chosen.getStringExtra("name"));
		assertEquals(((StudentItem) list.getAdapter().getItem(0)).studentId, chosen.getIntExtra("id", -1));
	}

	@Test
	public void classQrCodeEntryOpensTheBarCode() throws Exception {
		logIn();
		// open fails unless tapping the instruct entry starts BarCodeActivity.
		open(openManager(), R.id.instruct, BarCodeActivity.class);
	}

	@Test
	public void aFailedAddKeepsThePhotoAndAnEditThatLostItsStudentCloses() throws Exception {
		logIn();
		StudentManagerActivity manager = loaded(openManager(), 0);
		AddStudentActivity form = addForm(manager, "王小明", false);
		form.findViewById(R.id.select_photo).performClick();
		photoFromDevice(form, true, 300, 200);
		// The cropped photo's path is kept in prefs under PRE_NAME_PUBLISH_PIC.
		File photo = new File(prefs().getString(LoginActivity.PRE_NAME_PUBLISH_PIC, ""));
		// With the server stopped the save fails; the save button being enabled again marks the
		// failure, and the cropped photo must still be on disk for a retry.
		server.stop();
		form.findViewById(R.id.add_student_save_button).performClick();
		waitUntil(() -> form.findViewById(R.id.add_student_save_button).isEnabled());
		assertTrue(photo.exists());

		// the process was ended while the camera was open, and the screen comes back without it
		StudentAdapter.staticItem = null;
		// An edit intent (addStudent false) with no student to edit must finish at once rather
		// than show an empty form.
		AddStudentActivity edit = Robolectric.buildActivity(AddStudentActivity.class, new Intent().putExtra("addStudent", false)).setup().get();
		assertTrue(edit.isFinishing());
	}

	@Test
	public void aRecycledStudentRowShowsTheDefaultPhotoUntilItsOwnIsDownloaded() throws Exception {
		StudentItem[] students = { new StudentItem(), new StudentItem() };
		// Both students share one portrait URL, but only the first has a local file (37 px wide),
		// so the second row must not reuse the first's picture when its view is recycled.
		students[0].studentPortrait = students[1].studentPortrait = "/files/wang.jpg";
		students[0].localPath = photoOnPhone();
		recycledRowShowsTheDefaultPhoto(new StudentAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(students), null, null, false));
	}
}
