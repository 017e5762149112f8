/*
 * Tests the register form that login's link opens. The register button stays disabled until the
 * agreement box is ticked. A bad account, a short password and a mismatched repeat each get their
 * own dialog, and the form stays open for another try. A good form stores a token, finishes the
 * register screen, and opens the profile in its first-time layout. Separate tests check that the
 * link shows the agreement and that an account already taken is refused.
 */
package com.Valnovio.pictureshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;

import org.junit.Test;

public class RegisterTest extends ProfileDriver {

	@Test
	public void badFormsAreRefusedAndAGoodOneOpensTheFirstProfile() throws Exception {
		RegisterActivity register = openRegister();
		assertFalse(register.findViewById(R.id.register_id).isEnabled());
		((CheckBox) register.findViewById(R.id.read_protocal)).setChecked(true);
		submitRegister(register, "not-an-email", "secret1", "secret1");
		assertEquals(register.getString(R.string.account_error_not_right), dialogMessage());
		// The five-character "12345" is refused for its length, while the seven-character
		// "secret1" passes.
		submitRegister(register, "wang@school.cn", "12345", "12345");
		assertEquals(register.getString(R.string.password_length_error), dialogMessage());
		submitRegister(register, "wang@school.cn", "secret1", "secret2");
		assertEquals(register.getString(R.string.repeate_password_error), dialogMessage());
		((CheckBox) register.findViewById(R.id.read_protocal)).setChecked(false);
		assertFalse(register.findViewById(R.id.register_id).isEnabled());

		((CheckBox) register.findViewById(R.id.read_protocal)).setChecked(true);
		submitRegister(register, "wang@school.cn", "secret1", "secret1");
		PersonInfoActivity profile = follow(register, PersonInfoActivity.class);
		assertTrue(register.isFinishing());
		// A successful registration stores a non-empty login token.
		assertFalse("".equals(prefs().getString(LoginActivity.PRE_NAME_TOKEN, "")));
		// The first profile shows register_info, hides its back button, is titled perfect_info and
		// has no school yet.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.register_info).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.back_button).getVisibility());
		assertEquals(profile.getString(R.string.perfect_info), text(profile, R.id.title));
		assertEquals("", text(profile, R.id.usr_school));
	}

	@Test
	public void linkShowsTheAgreement() throws Exception {
		RegisterActivity register = openRegister();
		register.findViewById(R.id.link).performClick();
		ProtocalActivity protocal = follow(register, ProtocalActivity.class);
		ArrayList<View> shown = new ArrayList<View>();
		// Exactly one view in the agreement screen shows the agreement text.
		protocal.getWindow().getDecorView().findViewsWithText(shown, protocal.getString(R.string.user_protocal), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
		protocal.findViewById(R.id.back_button).performClick();
		assertTrue(protocal.isFinishing());
	}

	@Test
	public void aTakenAccountIsRefused() throws Exception {
		server.addTeacher("li@school.cn", "secret1", "李老师", "小李", 1, "阳光幼儿园", 0, "大一班");
		RegisterActivity register = openRegister();
		((CheckBox) register.findViewById(R.id.read_protocal)).setChecked(true);
		submitRegister(register, "li@school.cn", "secret1", "secret1");
		assertEquals(register.getString(R.string.user_name_exist), dialogMessage());
		// A taken account gets its dialog, and the form stays open.
		assertFalse(register.isFinishing());
	}
}
