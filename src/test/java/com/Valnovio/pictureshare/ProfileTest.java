/*
 * Drives a new teacher from registration through the first profile: choosing a school another
 * teacher created, picking that school's one class, and finishing. Finishing writes the profile
 * into the app's preferences and opens the main screen, and a later login on the same account goes
 * straight to main with the saved name and class. Choosing a class before a school, and finishing
 * with fields left empty, are each refused with a dialog.
 */
package com.Valnovio.pictureshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfileTest extends ProfileDriver {

	@Test
	public void finishedProfileOpensMainAndLaterLoginsGoStraightThere() throws Exception {
		PersonInfoActivity profile = profileAtSchool("阳光幼儿园", 0, "大一班");
		assertEquals("阳光幼儿园", text(profile, R.id.usr_school));
		type(profile, R.id.usr_name, "王老师");
		type(profile, R.id.usr_nick, "小王");
		((CheckBox) profile.findViewById(R.id.sex_women)).setChecked(true);

		profile.findViewById(R.id.class_lay).performClick();
		SelectClassActivity select = openForResult(profile, SelectClassActivity.class);
		shadowOf(waitForRows(select, R.id.list_id)).performItemClick(0);
		handBack(profile, select);
		// The class list is expected to hold just the one class the other teacher created, so row
		// 0 is that class.
		assertEquals("大一班", text(profile, R.id.usr_class));

		profile.findViewById(R.id.finish_id).performClick();
		follow(profile, MainActivity.class);
		assertEquals("王老师", prefs().getString(LoginActivity.PRE_NAME_REALNAME, ""));
		// Ticking sex_women is expected to be stored as sex 1.
		assertEquals(1, prefs().getInt(LoginActivity.PRE_NAME_USER_SEX, -1));
		// The class id is known only from preferences, and the verify code is expected to be
		// 100000 plus that id, so a class id of 7 must give "100007".
		int classId = Integer.parseInt(prefs().getString(LoginActivity.PRE_NAME_CLASS_ID, ""));
		assertEquals(String.valueOf(100000 + classId), prefs().getString(LoginActivity.PRE_NAME_VERTIFY_CODE, ""));

		// A fresh login screen, built with noUpdate set like the others, logs in with the account
		// registered above.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("noUpdate", "1")).setup().get();
		type(login, R.id.account_id, "wang@school.cn");
		type(login, R.id.password_id, "secret1");
		login.findViewById(R.id.login_id).performClick();
		MainActivity main = follow(login, MainActivity.class);
		assertEquals("王老师", text(main, R.id.info_text_name_id));
		assertEquals(main.getString(R.string.class_suf) + "大一班", text(main, R.id.class_name));
	}

	@Test
	public void emptyFieldsAndAClassBeforeASchoolAreRefused() throws Exception {
		PersonInfoActivity profile = registerNewTeacher("wang@school.cn");
		profile.findViewById(R.id.class_lay).performClick();
		assertEquals(profile.getString(R.string.select_school_first), dialogMessage());
		type(profile, R.id.usr_name, "王老师");
		profile.findViewById(R.id.finish_id).performClick();
		assertEquals(profile.getString(R.string.finish_all_info), dialogMessage());
		// After both refusals the profile stays open: it started no screen and set no result, so
		// its result code is still RESULT_CANCELED.
		assertEquals(null, shadowOf(profile).getNextStartedActivity());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(profile).getResultCode());
	}
}
