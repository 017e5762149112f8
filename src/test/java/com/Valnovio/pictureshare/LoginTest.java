/*
 * Drives LoginActivity against the test server. The tests cover a successful login and the prefs
 * it stores, inline error tips from the server and from local checks, and remembered and
 * auto-login accounts. They also cover the drop-down of earlier accounts and the version check
 * that offers or forces an update. openLogin passes the noUpdate extra, and only the tests that
 * build the screen without it go through the version check.
 */
package com.Valnovio.pictureshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends ScreenDriver {

	private LoginActivity openLogin() {
		return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("noUpdate", "1")).setup().get();
	}

	private static void typeAndLogin(LoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.account_id)).setText(account);
		((EditText) login.findViewById(R.id.password_id)).setText(password);
		login.findViewById(R.id.login_id).performClick();
	}

	/**
	 * The tip becoming visible and the login button being enabled again together mark the end of a
	 * request.
	 */
	private static String waitForTip(final LoginActivity login) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.findViewById(R.id.tip).getVisibility() == View.VISIBLE
						&& login.findViewById(R.id.login_id).isEnabled();
			}
		});
		return text(login, R.id.tip);
	}

	@Test
	public void teacherWithFinishedProfileLandsOnMain() throws Exception {
		server.addTeacher("li@school.cn", "secret1", "李老师", "小李", 1, "阳光幼儿园", 0, "大一班");
		LoginActivity login = openLogin();
		typeAndLogin(login, "li@school.cn", "secret1");
		MainActivity main = follow(login, MainActivity.class);
		assertEquals("李老师", text(main, R.id.info_text_name_id));
		assertTrue(text(main, R.id.garden_name).endsWith("阳光幼儿园"));
		assertTrue(text(main, R.id.class_name).endsWith("大一班"));
		// A successful login stores a non-empty token, the server's address as the publish
		// address, and the sex value 1 given to addTeacher.
		assertFalse("".equals(prefs().getString(LoginActivity.PRE_NAME_TOKEN, "")));
		assertEquals(server.address(), prefs().getString(LoginActivity.PRE_NAME_PUBLISH_ADDR, ""));
		assertEquals(1, prefs().getInt(LoginActivity.PRE_NAME_USER_SEX, -1));
	}

	@Test
	public void wrongPasswordAndUnknownAccountAreToldInline() throws Exception {
		server.addTeacher("li@school.cn", "secret1", "李老师", "小李", 1, "阳光幼儿园", 0, "大一班");
		LoginActivity login = openLogin();
		typeAndLogin(login, "li@school.cn", "wrong12");
		assertEquals(login.getString(R.string.password_error_tip), waitForTip(login));
		// The tip is hidden by hand, so the next waitForTip waits for the second answer instead of
		// seeing the first tip.
		login.findViewById(R.id.tip).setVisibility(View.INVISIBLE);
		typeAndLogin(login, "nobody@school.cn", "secret1");
		assertEquals(login.getString(R.string.account_error_tip), waitForTip(login));
		// Neither failure starts another screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyOrShortFieldsAreRefusedBeforeSending() throws Exception {
		LoginActivity login = openLogin();
		// These are refused without a request, so the tip can be read at once, in order: empty
		// account, empty password, then a 5-character password.
		typeAndLogin(login, "", "secret1");
		assertEquals(login.getString(R.string.name_null), text(login, R.id.tip));
		typeAndLogin(login, "li@school.cn", "");
		assertEquals(login.getString(R.string.password_null), text(login, R.id.tip));
		typeAndLogin(login, "li@school.cn", "12345");
		assertEquals(login.getString(R.string.password_length_error), text(login, R.id.tip));
		assertTrue(login.findViewById(R.id.login_id).isEnabled());
	}

	@Test
	public void rememberedAccountFillsTheFormAndAutoLoginLogsIn() throws Exception {
		server.addTeacher("li@school.cn", "secret1", "李老师", "小李", 1, "阳光幼儿园", 0, "大一班");
		LoginActivity login = openLogin();
		((CheckBox) login.findViewById(R.id.auto_login_id)).setChecked(true);
		typeAndLogin(login, "li@school.cn", "secret1");
		follow(login, MainActivity.class);

		// Built without the noUpdate extra, the second start fills the form from prefs and goes on
		// to MainActivity without any click.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("li@school.cn", text(again, R.id.account_id));
		assertEquals("secret1", text(again, R.id.password_id));
		assertTrue(((CheckBox) again.findViewById(R.id.re_psw_id)).isChecked());
		follow(again, MainActivity.class);
	}

	@Test
	public void accountDropDownChoosesAndDeletesEarlierAccounts() throws Exception {
		// Earlier accounts are kept as one space-separated string.
		prefs().edit().putString(LoginActivity.PRE_NAME_LOGIN_NAME_LIST, "a@x.cn b@x.cn").commit();
		LoginActivity login = openLogin();
		Button drop = (Button) login.findViewById(R.id.drop);
		assertEquals(View.VISIBLE, drop.getVisibility());

		drop.performClick();
		ListView items = (ListView) latestPopup().getContentView().findViewById(R.id.items);
		assertEquals(2, items.getAdapter().getCount());
		shadowOf(items).performItemClick(1);
		assertEquals("b@x.cn", text(login, R.id.account_id));

		drop.performClick();
		items = (ListView) latestPopup().getContentView().findViewById(R.id.items);
		View row = items.getAdapter().getView(0, null, items);
		row.findViewById(R.id.icon).performClick();
		assertEquals("b@x.cn", prefs().getString(LoginActivity.PRE_NAME_LOGIN_NAME_LIST, ""));
		assertEquals(1, login.nameList.size());
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void versionCheckAsksForAnOfferedUpdateAndDownloadsAForcedOneAtOnce() throws Exception {
		LoginActivity plain = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With no update offered, no dialog appears even after waiting and running the main
		// looper.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		plain.finish();

		// A non-forced offer shows a dialog that carries the release text.
		server.offerUpdate(2, "修复了若干问题", new byte[2048], false);
		Robolectric.buildActivity(LoginActivity.class).setup();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("修复了若干问题", ((android.widget.TextView) dialog.findViewById(R.id.message)).getText().toString());

		byte[] apk = "PK forced client".getBytes("UTF-8");
		server.offerUpdate(3, "必须更新", apk, true);
		LoginActivity forced = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent[] installer = new Intent[1];
		// The one-element array lets the lambda hand out the intent it found.
		waitUntil(() -> (installer[0] = shadowOf(forced).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		// A forced update downloads at once. The installer intent points at a file holding exactly
		// the served bytes, and a progress dialog is shown.
		assertArrayEquals(apk, Files.readAllBytes(new File(installer[0].getData().getPath()).toPath()));
		assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
	}
}
