package com.Valnovio.pictureshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Drives registration and the profile screens, which hand results to each other. */
public abstract class ProfileDriver extends ScreenDriver {

	@After
	public void forgetPosition() {
		System.clearProperty("baidu.location.latitude");
		System.clearProperty("baidu.location.longitude");
	}

	/** Sets the position the location stand-in reports. */
	protected static void standAt(double longitude, double latitude) {
		System.setProperty("baidu.location.longitude", String.valueOf(longitude));
		System.setProperty("baidu.location.latitude", String.valueOf(latitude));
	}

	/** Opens the register form from Login's link. */
	protected static RegisterActivity openRegister() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("noUpdate", "1")).setup().get();
		login.findViewById(R.id.regiter_id).performClick();
		return follow(login, RegisterActivity.class);
	}

	protected static void submitRegister(RegisterActivity register, String account, String password, String again) {
		type(register, R.id.register_account, account);
		type(register, R.id.register_password1, password);
		type(register, R.id.register_password2, again);
		register.findViewById(R.id.register_id).performClick();
	}

	/** Registers a new teacher (password secret1) and returns the profile screen that opens. */
	protected static PersonInfoActivity registerNewTeacher(String account) throws Exception {
		RegisterActivity register = openRegister();
		((CheckBox) register.findViewById(R.id.read_protocal)).setChecked(true);
		submitRegister(register, account, "secret1", "secret1");
		return follow(register, PersonInfoActivity.class);
	}

	/** A new teacher's profile, with the school another teacher made (of gardenType, with one class) chosen. */
	protected PersonInfoActivity profileAtSchool(String gardenName, int gardenType, String className) throws Exception {
		server.addTeacher("li@school.cn", "secret1", "李老师", "小李", 1, gardenName, gardenType, className);
		PersonInfoActivity profile = registerNewTeacher("wang@school.cn");
		chooseSchool(profile, gardenName);
		return profile;
	}

	/** Waits for from to start expected for a result, and brings it up. */
	protected static <T extends Activity> T openForResult(Activity from, Class<T> expected) throws Exception {
		IntentForResult[] started = new IntentForResult[1];
		waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
		assertEquals(expected.getName(), started[0].intent.getComponent().getClassName());
		shadowOf(from).getNextStartedActivity(); // the same start, also listed among plain starts
		return Robolectric.buildActivity(expected, started[0].intent).setup().get();
	}

	/** Waits until the screen finishes itself (after the server's answer). */
	protected static void waitForFinish(Activity activity) throws Exception {
		waitUntil(() -> activity.isFinishing());
	}

	/** Hands the result the finished callee set back to the caller that started it. */
	protected static void handBack(Activity caller, Activity callee) {
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Waits for a one-button dialog and returns its message. */
	protected static String dialogMessage() throws Exception {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.dismiss();
		return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}

	/** The items of the list popup showing now (a CusListDialog). */
	protected static ListView popupList() {
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_id);
	}

	/** Waits until the list shows at least one row. */
	protected static ListView waitForRows(Activity activity, int listId) throws Exception {
		ListView list = (ListView) activity.findViewById(listId);
		waitUntil(() -> list.getAdapter().getCount() > 0 && list.getVisibility() == View.VISIBLE);
		return list;
	}

	/** Picks the first school the name search finds, from the profile's school row. */
	protected static void chooseSchool(PersonInfoActivity profile, String name) throws Exception {
		profile.findViewById(R.id.school_lay).performClick();
		SearchSchoolActivity search = openForResult(profile, SearchSchoolActivity.class);
		row(searchByName(search, name), 0).findViewById(R.id.add_to_school).performClick();
		handBack(profile, search);
	}

	/** Lets the nearby search of the first position finish, then searches name and waits for what is found. */
	protected static ListView searchByName(SearchSchoolActivity search, String name) throws Exception {
		TextView tip = (TextView) search.findViewById(R.id.search_tip);
		waitUntil(() -> tip.getVisibility() == View.GONE || text(search, R.id.search_tip).equals(search.getString(R.string.no_search_school)));
		type(search, R.id.school_name, name);
		search.findViewById(R.id.search).performClick();
		waitUntil(() -> search.findViewById(R.id.search).isEnabled());
		return waitForRows(search, R.id.school_list);
	}

	/** The row the list's adapter shows at position. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}
}
