/*
 * Tests the points screen and the class and teacher rankings that main's points entry leads to.
 * Each test logs a seeded teacher in through the login screen and publishes messages through
 * HttpTool directly against the test server. EmbeddedActivities replaces LocalActivityManager, so
 * the tab activities that RankActivity hosts are built by Robolectric. shownRows then reads the
 * current tab's page as "rank name count" strings. Each message published is expected to add one
 * point, and every ranking tab lists whoever published more first.
 */
package com.Valnovio.pictureshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Points and rankings, reached from the hub's points entry. */
@Config(shadows = RankTest.EmbeddedActivities.class)
public class RankTest extends ScreenDriver {

	/**
	 * Robolectric's ActivityThread cannot launch the activities an ActivityGroup embeds (on SDK 35
	 * startActivityNow needs a system context and the SDK-sandbox package manager call). This starts
	 * them as Robolectric activities instead, created and resumed but not shown in a window of
	 * their own, and hands the group their windows, once per id as LocalActivityManager does.
	 */
	@Implements(LocalActivityManager.class)
	public static class EmbeddedActivities {
		/**
		 * Activities built so far, keyed by the id the group passes in. Asking again for an id
		 * reuses its activity instead of building another, so going back to a tab returns the same
		 * instance.
		 */
		private final Map<String, Activity> started = new HashMap<String, Activity>();
		/**
		 * The activity the latest startActivity call asked for. It is null before the first call,
		 * and getCurrentActivity reports it.
		 */
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			current = started.get(id);
			if (current == null) {
				// The class is taken from the intent's component, so the intent must name an
				// explicit class. If that class is not an Activity, asSubclass throws
				// ClassCastException.
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// The lifecycle stops at resume without making the activity visible, so it gets no
				// window of its own; the group is handed its window instead.
				current = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
				started.put(id, current);
			}
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}
	}

	/** Logs 李老师 (大一班) in through the login screen. */
	private MainActivity loginToMain() throws Exception {
		server.addTeacher("li@school.cn", "secret1", "李老师", "小李", 1, "阳光幼儿园", 0, "大一班");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("noUpdate", "1")).setup().get();
		((EditText) login.findViewById(R.id.account_id)).setText("li@school.cn");
		((EditText) login.findViewById(R.id.password_id)).setText("secret1");
		login.findViewById(R.id.login_id).performClick();
		return follow(login, MainActivity.class);
	}

	private static RangBangActivity openPoints(MainActivity main) throws Exception {
		main.findViewById(R.id.rank_bang_id).performClick();
		return follow(main, RangBangActivity.class);
	}

	private static RankActivity openRanks(MainActivity main) throws Exception {
		RangBangActivity points = openPoints(main);
		points.findViewById(R.id.rank_lay).performClick();
		return follow(points, RankActivity.class);
	}

	/**
	 * Each round publishes one message with no pictures, and the parsed reply must be 0, so a
	 * failed publish ends the test at once.
	 */
	private static void publish(String token, int times) {
		for (int i = 0; i < times; i++) {
			String reply = new HttpTool().publish(token, 0, "今天的活动", "", -1, new ArrayList<UploadFileInfo>());
			assertEquals(0, HttpParserUtil.parserNormolResponse(reply));
		}
	}

	/** The tab RankActivity hosts now, with the rows of its list as "ranking name count". */
	private static List<String> shownRows(RankActivity ranks, Class<?> tab) throws Exception {
		// Confirms the tab click actually switched the hosted activity before the page is read.
		assertEquals(tab, ranks.getLocalActivityManager().getCurrentActivity().getClass());
		// The tab's page is read as the first child of containerBody.
		View page = ((ViewGroup) ranks.findViewById(R.id.containerBody)).getChildAt(0);
		final ListView list = (ListView) page.findViewById(R.id.list_id);
		// Rows are read only once the list is visible. A period with no records keeps the list
		// GONE, so this wait would time out there.
		waitUntil(() -> list.getVisibility() == View.VISIBLE);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.rank)).getText() + " " + ((TextView) row.findViewById(R.id.name)).getText()
					+ " " + ((TextView) row.findViewById(R.id.count)).getText());
		}
		return rows;
	}

	@Test
	public void pointsShowTodayAndTotalAndGrowWithPublishing() throws Exception {
		MainActivity main = loginToMain();
		final RangBangActivity before = openPoints(main);
		// A fresh teacher starts at 0 points. The wait is needed because the points arrive after
		// the screen opens.
		waitUntil(() -> "0".equals(text(before, R.id.current_jifen)));
		assertEquals("0", text(before, R.id.today_jifen));

		// Two messages are published with the logged-in teacher's token. Then a new points screen
		// is opened so that its figures are fetched again.
		publish(prefs().getString(LoginActivity.PRE_NAME_TOKEN, ""), 2);
		final RangBangActivity after = openPoints(main);
		waitUntil(() -> "2".equals(text(after, R.id.current_jifen)));
		assertEquals("2", text(after, R.id.today_jifen));
	}

	@Test
	public void eachTabRanksWhoPublishedMoreFirst() throws Exception {
		server.addTeacher("wang@school.cn", "secret2", "王老师", "小王", 0, "阳光幼儿园", 0, "中二班");
		MainActivity main = loginToMain();
		publish(prefs().getString(LoginActivity.PRE_NAME_TOKEN, ""), 1);
		// The second teacher logs in through HttpTool alone, which yields its token without
		// touching the app's preferences, where the first teacher's session is kept.
		publish(HttpParserUtil.getToken(new HttpTool().login("wang@school.cn", "secret2")), 2);

		RankActivity ranks = openRanks(main);
		// Class 中二班 published 2 and 大一班 published 1, so they rank 1 and 2. The week and month tabs
		// agree because everything was published just now.
		List<String> classes = Arrays.asList("1 中二班 2", "2 大一班 1");
		List<String> teachers = Arrays.asList("1 王老师 2", "2 李老师 1");
		assertEquals(classes, shownRows(ranks, ClassWeekActivity.class));
		ranks.findViewById(R.id.tab2).performClick();
		assertEquals(classes, shownRows(ranks, ClassMonthActivity.class));
		ranks.findViewById(R.id.tab4).performClick();
		assertEquals(teachers, shownRows(ranks, PersonMonthActivity.class));
		// On a teacher tab, RankActivity's name column header is expected to read the name string.
		assertEquals(ranks.getString(R.string.name), text(ranks, R.id.name));
		ranks.findViewById(R.id.tab1).performClick();
		assertEquals(teachers, shownRows(ranks, PersonWeekActivity.class));
	}

	@Test
	public void aPeriodWithNothingPublishedShowsNoRecords() throws Exception {
		RankActivity ranks = openRanks(loginToMain());
		View page = ((ViewGroup) ranks.findViewById(R.id.containerBody)).getChildAt(0);
		final TextView tip = (TextView) page.findViewById(R.id.tip);
		// With nothing published, the first tab's tip shows no_record_count and its list stays
		// GONE.
		waitUntil(() -> ranks.getString(R.string.no_record_count).equals(tip.getText().toString()));
		assertEquals(View.GONE, page.findViewById(R.id.list_id).getVisibility());
	}

	@Test
	public void helpOpensTheRulesFromBothScreens() throws Exception {
		RangBangActivity points = openPoints(loginToMain());
		points.findViewById(R.id.help).performClick();
		RankIntroduceActivity rules = follow(points, RankIntroduceActivity.class);
		rules.findViewById(R.id.back_button).performClick();
		// The rules screen's back button finishes it.
		assertTrue(rules.isFinishing());

		points.findViewById(R.id.rank_lay).performClick();
		RankActivity ranks = follow(points, RankActivity.class);
		ranks.findViewById(R.id.help).performClick();
		follow(ranks, RankIntroduceActivity.class);
	}
}
