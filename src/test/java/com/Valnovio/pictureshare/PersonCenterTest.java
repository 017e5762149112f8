/*
 * Tests the person center screen reached from the teacher hub, through the TeacherScreens helpers.
 * The tests cover the nickname, verify code and version it shows, changing the avatar from the
 * camera and the gallery, and the class QR code screen. They also cover the edit-profile form,
 * password changes and logout. Some tests hold the server's monitor, or make every request return
 * fixed bytes, to test early taps and odd answers.
 */
package com.Valnovio.pictureshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PersonCenterTest extends TeacherScreens {

	private PersonCenterActivity openPersonCenter() throws Exception {
		// Each call logs in again and opens a new center from the hub.
		return open(logIn(), R.id.persen_center_id, PersonCenterActivity.class);
	}

	@Test
	public void showsNicknameVerifyCodeAndVersion() throws Exception {
		PersonCenterActivity center = openPersonCenter();
		assertEquals("小李", text(center, R.id.nickName));
		assertFalse("".equals(text(center, R.id.code)));
		// The code shown is the verify code stored at login.
		assertEquals(prefs().getString(LoginActivity.PRE_NAME_VERTIFY_CODE, ""), text(center, R.id.code));
		assertEquals("1.0", text(center, R.id.version));
	}

	@Test
	public void avatarFromCameraAndGalleryIsCroppedUploadedAndShownOnNextStart() throws Exception {
		PersonCenterActivity center = openPersonCenter();
		center.findViewById(R.id.photo).performClick();
		// A 300 by 200 camera photo ends up shown 100 wide once it has been uploaded.
		photoFromDevice(center, true, 300, 200);
		waitUntil(() -> !"".equals(server.portrait(ACCOUNT)));
		final String fromCamera = server.portrait(ACCOUNT);
		assertEquals(100, shownWidth(center.findViewById(R.id.photo)));

		center.findViewById(R.id.photo).performClick();
		photoFromDevice(center, false, 120, 160);
		// The gallery upload changes the server's portrait value, so the wait compares against the
		// camera's value.
		waitUntil(() -> !fromCamera.equals(server.portrait(ACCOUNT)));
		assertEquals(120, shownWidth(center.findViewById(R.id.photo)));

		final PersonCenterActivity again = openPersonCenter();
		// A new center loads the saved portrait again, and the stored pref matches the server's
		// value.
		waitUntil(() -> shownWidth(again.findViewById(R.id.photo)) == 120);
		assertEquals(server.portrait(ACCOUNT), prefs().getString(LoginActivity.PRE_NAME_USER_PORTRAIL, ""));
	}

	@Test
	public void classQrCodeShowsAndSavesToTheGallery() throws Exception {
		final BarCodeActivity barCode = open(openPersonCenter(), R.id.code_lay, BarCodeActivity.class);
		waitUntil(() -> barCode.findViewById(R.id.bar_photo).getVisibility() == View.VISIBLE);
		assertEquals(168, shownWidth(barCode.findViewById(R.id.bar_photo)));
		barCode.findViewById(R.id.save).performClick();
		// Saving inserts the QR image into the external images collection and shows "保存成功!".
		assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(barCode.getContentResolver()).getInsertStatements().get(0).getUri());
	}

	@Test
	public void profileEntryOpensPersonInfoInItsEditForm() throws Exception {
		PersonCenterActivity center = openPersonCenter();
		touch(center.findViewById(R.id.info_lay));
		Intent started = shadowOf(center).getNextStartedActivity();
		assertEquals(PersonInfoActivity.class.getName(), started.getComponent().getClassName());
		// Starting without extras is what gives the edit form, shown by its title and visible back
		// button.
		assertNull(started.getExtras());
		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class, started).setup().get();
		assertEquals(info.getString(R.string.modify_person_info_suf), text(info, R.id.title));
		assertEquals(View.VISIBLE, info.findViewById(R.id.back_button).getVisibility());
		((EditText) info.findViewById(R.id.usr_nick)).setText("李李");
		info.findViewById(R.id.finish_id).performClick();
		waitUntil(() -> info.isFinishing());
		assertEquals("李李", prefs().getString(LoginActivity.PRE_NAME_NICKNAME, ""));
		// Logging in again keeps the new nickname, so it was saved on the server, not only in
		// prefs.
		logIn();
		assertEquals("李李", prefs().getString(LoginActivity.PRE_NAME_NICKNAME, ""));
	}

	@Test
	public void qrCodeSentWithoutALengthShowsAndASaveBeforeItArrivesFails() throws Exception {
		PersonCenterActivity center = openPersonCenter();
		// Save is tapped inside the block on server, before the code image has arrived, and it
		// reports "保存失败!".
		synchronized (server) {
			BarCodeActivity early = open(center, R.id.code_lay, BarCodeActivity.class);
			early.findViewById(R.id.save).performClick();
		}
		assertEquals("保存失败!", ShadowToast.getTextOfLatestToast());
		// From here every request gets a 90 by 90 JPEG, which the screen shows at 90 wide from the
		// bar address set in prefs.
		answerEveryRequestWith(jpeg(90, 90));
		prefs().edit().putString(LoginActivity.PRE_NAME_BAR_ADDR, HttpTool.Server_Ip + "/code/class.jpg").commit();
		BarCodeActivity barCode = open(center, R.id.code_lay, BarCodeActivity.class);
		waitUntil(() -> barCode.findViewById(R.id.bar_photo).getVisibility() == View.VISIBLE);
		assertEquals(90, shownWidth(barCode.findViewById(R.id.bar_photo)));
	}

	@Test
	public void aPasswordChangeAnsweredWithoutAStatusSaysSoAndCanBeTriedAgain() throws Exception {
		PersonCenterActivity center = openPersonCenter();
		touch(center.findViewById(R.id.password_lay));
		ChangePasswordActivity change = follow(center, ChangePasswordActivity.class);
		// A body of "{}" has no status, which leads to the other_error dialog with the change
		// button left enabled.
		answerEveryRequestWith("{}".getBytes("UTF-8"));
		fillPasswords(change, PASSWORD, "newpass1", "newpass1");
		waitUntil(() -> change.getString(R.string.other_error).equals(dialogMessage()));
		assertTrue(change.findViewById(R.id.change_id).isEnabled());
	}

	@Test
	public void changePasswordChecksTheFormThenTheNewOneLogsIn() throws Exception {
		PersonCenterActivity center = openPersonCenter();
		touch(center.findViewById(R.id.password_lay));
		ChangePasswordActivity change = follow(center, ChangePasswordActivity.class);
		// Each form is refused with its own message, in order: a wrong old password, a repeat that
		// does not match, and a 3-character password.
		String[][] refused = { { "nope123", "newpass1", "newpass1", center.getString(R.string.password_not_same) },
				{ PASSWORD, "newpass1", "newpass2", center.getString(R.string.repeate_password_error) },
				{ PASSWORD, "new", "new", center.getString(R.string.password_length_error) } };
		for (String[] form : refused) {
			fillPasswords(change, form[0], form[1], form[2]);
			assertEquals(form[3], dialogMessage());
			// The dialog is dismissed so the next form's message is read from a new one.
			ShadowDialog.getLatestDialog().dismiss();
		}
		fillPasswords(change, PASSWORD, "newpass1", "newpass1");
		// A successful change opens login with noUpdate "1", finishes the center, and only the new
		// password works from then on.
		LoginActivity login = follow(change, LoginActivity.class);
		assertEquals("1", login.getIntent().getStringExtra("noUpdate"));
		assertTrue(center.isFinishing());
		logIn(login, "newpass1");
	}

	private static void fillPasswords(ChangePasswordActivity change, String old, String password, String repeat) {
		((EditText) change.findViewById(R.id.oldPassword)).setText(old);
		((EditText) change.findViewById(R.id.password)).setText(password);
		((EditText) change.findViewById(R.id.repeate_password)).setText(repeat);
		change.findViewById(R.id.change_id).performClick();
	}

	@Test
	public void logoutSendsTheTokenOpensLoginAndClosesTheOtherScreens() throws Exception {
		MainActivity main = logIn();
		PersonCenterActivity center = open(main, R.id.persen_center_id, PersonCenterActivity.class);
		center.findViewById(R.id.logout_button).performClick();
		assertEquals(center.getString(R.string.logout_content), dialogMessage());
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.positiveButton).performClick();
		LoginActivity login = follow(center, LoginActivity.class);
		assertEquals("1", login.getIntent().getStringExtra("noUpdate"));
		// Logout finishes both the hub and the center, while the token is sent to the server after
		// the login screen opens.
		assertTrue(main.isFinishing() && center.isFinishing());
		waitUntil(() -> !server.signedIn(ACCOUNT));
	}
}
