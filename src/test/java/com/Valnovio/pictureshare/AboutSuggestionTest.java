/*
 * Robolectric tests on the TeacherScreens base that drive the about, update check, suggestion,
 * profile edit and crop screens against the test server. They check what the user sees: dialog
 * messages, started activities, stored preferences and written files. Steps that depend on a
 * server reply wait with waitUntil for the expected dialog or state instead of asserting at once.
 */
package com.Valnovio.pictureshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Valnovio.pictureshare.crop.CropImage;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AboutSuggestionTest extends TeacherScreens {

	@Test
	public void updateCheckSaysNoVersionOrDownloadsTheOfferedApkForTheInstaller() throws Exception {
		MainActivity main = logIn();
		AboutActivity about = open(main, R.id.version_id, AboutActivity.class);
		// The first check runs before any update is offered, so the about screen must report
		// no_version.
		touch(about.findViewById(R.id.update_id));
		waitUntil(() -> about.getString(R.string.no_version).equals(dialogMessage()));
		ShadowDialog.getLatestDialog().dismiss();

		byte[] apk = "PK new client".getBytes("UTF-8");
		// Once an update is offered, the check from the personal centre must show its message, and
		// the dialog's positive button must lead to the installer.
		server.offerUpdate(2, "新版本上线", apk, false);
		PersonCenterActivity center = open(main, R.id.persen_center_id, PersonCenterActivity.class);
		center.findViewById(R.id.detect_lay).performClick();
		waitUntil(() -> "新版本上线".equals(dialogMessage()));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Intent[] installer = new Intent[1];
		// Polls until an activity is started. The one-element array lets the lambda keep the
		// intent it saw.
		waitUntil(() -> (installer[0] = shadowOf(center).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		// The installer intent must point at a downloaded file named picShare.apk that holds
		// exactly the offered bytes.
		File downloaded = new File(installer[0].getData().getPath());
		assertEquals("picShare.apk", downloaded.getName());
		assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
	}

	@Test
	public void anUpdateCheckWithNoUsableAnswerSaysSoAndCanBeTriedAgain() throws Exception {
		MainActivity main = logIn();
		AboutActivity about = open(main, R.id.version_id, AboutActivity.class);
		PersonCenterActivity center = open(main, R.id.persen_center_id, PersonCenterActivity.class);
		// With the server stopped, the check must show other_error and leave the update button
		// enabled so it can be tried again.
		server.stop();
		touch(about.findViewById(R.id.update_id));
		waitUntil(() -> about.getString(R.string.other_error).equals(dialogMessage()));
		assertTrue(about.findViewById(R.id.update_id).isEnabled());
		ShadowDialog.getLatestDialog().dismiss();
		// A JSON reply with only a status field must also give other_error, this time from the
		// personal centre check.
		answerEveryRequestWith("{\"status\":\"s001\"}".getBytes("UTF-8"));
		center.findViewById(R.id.detect_lay).performClick();
		waitUntil(() -> center.getString(R.string.other_error).equals(dialogMessage()));
	}

	@Test
	public void aboutShowsTheVersionAndItsAboutUsPages() throws Exception {
		AboutActivity about = open(logIn(), R.id.version_id, AboutActivity.class);
		// The version text is the version label followed directly by "1.0".
		assertEquals(about.getString(R.string.version) + "1.0", text(about, R.id.version_text_id));
		touch(about.findViewById(R.id.about_us_id));
		AboutSplash splash = follow(about, AboutSplash.class);
		ViewPager pager = (ViewPager) splash.findViewById(R.id.guidePages);
		assertEquals(3, pager.getAdapter().getCount());
		LinearLayout dots = (LinearLayout) splash.findViewById(R.id.viewGroup);
		// Moving to the third page must give its dot the focused drawable and leave the first dot
		// with the plain one.
		pager.setCurrentItem(2);
		assertEquals(R.drawable.page_indicator_focused, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.page_indicator, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void suggestionMustNotBeEmptyAndIsKeptByTheServer() throws Exception {
		SuggestionActivity suggestion = open(logIn(), R.id.infomation_lay, SuggestionActivity.class);
		// Committing an empty field shows no_suggestion. The server's list later holds just one
		// proposal, so nothing was sent here.
		suggestion.findViewById(R.id.commit_id).performClick();
		assertEquals(suggestion.getString(R.string.no_suggestion), dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();
		((EditText) suggestion.findViewById(R.id.suggest_content_id)).setText("希望增加视频");
		suggestion.findViewById(R.id.commit_id).performClick();
		// The field being cleared marks the commit as accepted. The server must then hold the text
		// prefixed with the account and a colon.
		waitUntil(() -> "".equals(text(suggestion, R.id.suggest_content_id)));
		assertEquals(Arrays.asList(ACCOUNT + ": 希望增加视频"), server.proposals());
	}

	@Test
	public void infoEditSavesTheProfileThroughUpdateUser() throws Exception {
		logIn();
		InfoEditActivity edit = Robolectric.buildActivity(InfoEditActivity.class).setup().get();
		edit.findViewById(R.id.info_edit_save_button).performClick();
		((EditText) edit.findViewById(R.id.name_id)).setText("李红");
		edit.findViewById(R.id.info_edit_save_button).performClick();
		// Waits until the new real name reaches preferences, then checks that a later login shows
		// it on the main screen.
		waitUntil(() -> "李红".equals(prefs().getString(LoginActivity.PRE_NAME_REALNAME, "")));
		assertEquals("李红", text(logIn(), R.id.info_text_name_id));
	}

	@Test
	public void unreadableSuggestionReplyIsAnOtherErrorNotASchoolError() throws Exception {
		SuggestionActivity suggestion = open(logIn(), R.id.infomation_lay, SuggestionActivity.class);
		// Requests go to port 1 on the local host, so no readable reply comes back and the dialog
		// must be other_error rather than a school error.
		HttpTool.Server_Ip = "http://127.0.0.1:1";
		((EditText) suggestion.findViewById(R.id.suggest_content_id)).setText("意见");
		suggestion.findViewById(R.id.commit_id).performClick();
		waitUntil(() -> suggestion.getString(R.string.other_error).equals(dialogMessage()));
	}

	@Test
	public void aTokenErrorSendsToLoginOnceAndALaterMessageJustCloses() throws Exception {
		SuggestionActivity suggestion = open(logIn(), R.id.infomation_lay, SuggestionActivity.class);
		String response = prefs().getString(LoginActivity.PRE_NAME_LOGIN_REPONSE, "");
		// Replaces the stored token inside the saved login response with "expired", so the next
		// commit must be answered with token_error.
		prefs().edit().putString(LoginActivity.PRE_NAME_LOGIN_REPONSE, response.replace(prefs().getString(LoginActivity.PRE_NAME_TOKEN, ""), "expired")).commit();
		((EditText) suggestion.findViewById(R.id.suggest_content_id)).setText("意见");
		suggestion.findViewById(R.id.commit_id).performClick();
		waitUntil(() -> suggestion.getString(R.string.token_error).equals(dialogMessage()));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// Confirming the token dialog must lead to the login screen, and logging in again must
		// return to the main screen.
		MainActivity main = logIn(follow(suggestion, LoginActivity.class), PASSWORD);

		SuggestionActivity again = open(main, R.id.infomation_lay, SuggestionActivity.class);
		// After the new login, an empty commit's dialog must only close when confirmed: no screen
		// starts and the main screen stays open.
		again.findViewById(R.id.commit_id).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertNull(shadowOf(again).getNextStartedActivity());
		assertFalse(main.isFinishing());
	}

	@Test
	public void cropKeepsTheAskedAspectAndCancelGivesCanceled() throws Exception {
		File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		Files.write(source.toPath(), jpeg(300, 200));
		File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped.jpg");
		// The source is 300x200 and 540:720 is 3:4, so the saved crop must be 150x200, the full
		// height with a width of 200*540/720.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImage.class).setDataAndType(Uri.fromFile(source), "image/*")
				.putExtra("output", Uri.fromFile(output)).putExtra("aspectX", 540).putExtra("aspectY", 720);
		CropImage crop = Robolectric.buildActivity(CropImage.class, intent).setup().get();
		crop.findViewById(R.id.save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		android.graphics.Bitmap cropped = ImageUtil.decodefile(output.getPath());
		assertEquals(150, cropped.getWidth());
		assertEquals(200, cropped.getHeight());

		// A second run with the same intent, ended with discard, must finish with RESULT_CANCELED.
		CropImage cancelled = Robolectric.buildActivity(CropImage.class, intent).setup().get();
		cancelled.findViewById(R.id.discard).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertTrue(cancelled.isFinishing());
	}
}
