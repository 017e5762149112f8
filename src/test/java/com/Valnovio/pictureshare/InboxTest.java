/*
 * Tests the teacher hub's three inboxes: praise, comments and assistant news. Through
 * TeacherDriver, each test fills the test server with praises, comments or news, opens an inbox
 * from the hub, and waits for its list rows to arrive. The tests also check paging of 50 rows with
 * load-more and pull-to-refresh, the detail screens, and the unread counts on the hub labels. The
 * main field holds the hub after logIn. open, backToHub and waitForCounts all read main, so every
 * test that calls them must log in first.
 */
package com.Valnovio.pictureshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class InboxTest extends TeacherDriver {
	private MainActivity main;

	/** Leaves screen the way its back button does and brings the hub back. */
	private void backToHub(Activity screen) {
		screen.findViewById(R.id.back_button).performClick();
		// The hub's resume is run by hand, so whatever it does on coming back runs, including the
		// recount checked below.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
	}

	/**
	 * Counts arrive asynchronously, so this polls until all three labels match together. A plain
	 * label such as "家长点赞" means nothing is new in that inbox.
	 */
	private void waitForCounts(final String praise, final String comment, final String secretary) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(main, R.id.prise_format).equals(praise) && text(main, R.id.comment_format).equals(comment)
						&& text(main, R.id.secretary_format).equals(secretary);
			}
		});
	}

	/**
	 * Clicks a hub entry and returns the screen it started.
	 */
	private <T extends Activity> T open(int entry, Class<T> inbox) throws Exception {
		main.findViewById(entry).performClick();
		return follow(main, inbox);
	}

	@Test
	public void hubCountsWhatIsNewInEachInboxUntilItIsRead() throws Exception {
		main = logIn();
		waitForCounts("家长点赞", "家长评论", "助手消息");
		int id = send(0, "春游");
		server.praise(id, "王爸爸", "王小明");
		server.praise(id, "李妈妈", "李小红");
		server.comment(id, "王爸爸", "王小明", "照片真好");
		server.addSecretaryNews("新学期开学通知", "", "");
		MessagePriseActivity praise = open(R.id.prise_lay, MessagePriseActivity.class);
		// Rows run newest first, so the later praise from 李妈妈 comes before 王爸爸.
		waitForRows(list(praise), 2, R.id.nickName, "李妈妈（微信昵称）", "王爸爸（微信昵称）");
		backToHub(praise);
		// Reading the praise inbox clears only its own count. The comment and the news are still 1
		// new each.
		waitForCounts("家长点赞", "家长评论（1条新）", "助手消息（1条新）");
		// A praise that arrives after the inbox was read counts as new again, while opening the
		// news clears the news count.
		server.praise(id, "张奶奶", "张小华");
		SecretaryActivity news = open(R.id.assistent_lay, SecretaryActivity.class);
		waitForRows(list(news), 1, R.id.tag, "新学期开学通知", "新学期开学通知");
		backToHub(news);
		waitForCounts("家长点赞（1条新）", "家长评论（1条新）", "助手消息");
	}

	@Test
	public void praiseInboxListsRefreshesAndLoadsMore() throws Exception {
		main = logIn();
		int id = send(0, "春游");
		for (int i = 1; i <= 52; i++) {
			server.praise(id, "家长" + i, "学生" + i);
		}
		MessagePriseActivity praise = open(R.id.prise_lay, MessagePriseActivity.class);
		ListView list = list(praise);
		// Of 52 praises, the first page holds 50, from 家长52 down to 家长3.
		waitForRows(list, 50, R.id.nickName, "家长52（微信昵称）", "家长3（微信昵称）");
		// The parent row shows the student's name, two spaces, and then "家长".
		assertEquals("学生52  家长", row(list, 0, R.id.parent));
		assertEquals("原文：春游", row(list, 0, R.id.yuanwen));
		assertTrue(row(list, 0, R.id.time).length() > 0);
		scrollToEnd(list);
		// Scrolling to the end appends the remaining 2 rows, so the list ends at 家长1.
		waitForRows(list, 52, R.id.nickName, "家长52（微信昵称）", "家长1（微信昵称）");
		server.praise(id, "家长53", "学生53");
		pullToRefresh(list);
		// A refresh after a 53rd praise replaces the list with a fresh first page, 家长53 down to
		// 家长4.
		waitForRows(list, 50, R.id.nickName, "家长53（微信昵称）", "家长4（微信昵称）");
	}

	@Test
	public void aPraiseOpensItsMessageWithPicturesVoicePraiseCommentsAndDelete() throws Exception {
		main = logIn();
		int id = send(0, "春游", file(0, "/files/q1.jpg"), file(2, "/files/q1.mp3"));
		server.praise(id, "王爸爸", "王小明");
		MessagePriseActivity praise = open(R.id.prise_lay, MessagePriseActivity.class);
		waitForRows(list(praise), 1, R.id.nickName, "王爸爸（微信昵称）", "王爸爸（微信昵称）");
		// Position 1 is the first praise row, because the list carries a header view (see the
		// HeaderViewListAdapter cast below).
		list(praise).performItemClick(null, 1, 0);
		final OriginalMessageDetailActivity detail = follow(praise, OriginalMessageDetailActivity.class);
		final GridView grid = (GridView) detail.findViewById(R.id.gridview);
		// The pictures and the voice load separately and asynchronously, so the test waits for
		// both.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && detail.findViewById(R.id.voice_logo).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("内容：春游", text(detail, R.id.content));
		grid.performItemClick(null, 0, 0);
		assertEquals("/files/q1.jpg", follow(detail, ImageSwitchActivity.class).getIntent().getStringExtra(LoginActivity.PRE_NAME_BIG_PIC_LIST));
		String voice = BaseUtil.getPhotoDir(detail) + "q1.mp3";
		// Registers a 2000 ms clip at the local path where the detail screen keeps the voice, so
		// the player can prepare it and show "00:02".
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(2000, 0));
		detail.findViewById(R.id.voice_logo).performClick();
		assertEquals("00:02", text(follow(detail, PlayActivity.class), R.id.totalTime));
		detail.findViewById(R.id.received_lay).performClick();
		assertEquals(id, follow(detail, ReceivedPersonActivity.class).getIntent().getIntExtra("id", -1));
		detail.findViewById(R.id.comment_lay).performClick();
		assertEquals(id, follow(detail, CommentAdapterActivity.class).getIntent().getIntExtra("id", -1));

		detail.findViewById(R.id.more_button).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_home).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing();
			}
		});
		assertEquals(id, shadowOf(detail).getResultIntent().getIntExtra("delete_id", -1));
		String token = prefs().getString(LoginActivity.PRE_NAME_TOKEN, "");
		// Asks the server directly with the stored token. An empty history shows the delete
		// reached the server, not just the screen.
		assertEquals(0, HttpParserUtil.parserHistoryMessage(new HttpTool().getHistoryMessage(token, 0, -1, 50), "", 0).size());
	}

	@Test
	public void commentInboxRepliesToACommentAndPagesOlderOnes() throws Exception {
		main = logIn();
		int id = send(1, "明天放假");
		for (int i = 1; i <= 52; i++) {
			server.comment(id, "家长" + i, "学生" + i, "收到" + i);
		}
		MessageCommentActivity comments = open(R.id.comment_lay, MessageCommentActivity.class);
		ListView list = list(comments);
		waitForRows(list, 50, R.id.comment, "收到52", "收到3");
		scrollToEnd(list);
		waitForRows(list, 52, R.id.comment, "收到52", "收到1");

		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list).findViewById(R.id.send_comment).performClick();
		final CommentWriteActivity write = follow(comments, CommentWriteActivity.class);
		EditText content = (EditText) write.findViewById(R.id.content);
		// A reply starts pre-filled with "//name:comment". Inserting at 0 puts the teacher's words
		// in front of the quote.
		assertEquals("//家长52:收到52", content.getText().toString());
		content.getText().insert(0, "好的");
		write.findViewById(R.id.publish_button).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return write.isFinishing();
			}
		});
		String token = prefs().getString(LoginActivity.PRE_NAME_TOKEN, "");
		assertEquals("好的//家长52:收到52", HttpParserUtil.parserCommentList(new HttpTool().checkCommentList(token, id)).get(0).commentContent);

		// her own reply is not news to her
		pullToRefresh(list);
		// The refreshed first page still ends at 收到3, so the teacher's reply did not add a row.
		waitForRows(list, 50, R.id.comment, "收到52", "收到3");
	}

	/** Adds news with images and link, and opens it from the assistant inbox. */
	private SecretaryDetailActivity openNews(String images, String link) throws Exception {
		// The news text also becomes its tag in the list, which is what the row wait matches.
		server.addSecretaryNews("运动会报名开始了", images, link);
		SecretaryActivity news = open(R.id.assistent_lay, SecretaryActivity.class);
		waitForRows(list(news), 1, R.id.tag, "运动会报名开始了", "运动会报名开始了");
		list(news).performItemClick(null, 1, 0);
		return follow(news, SecretaryDetailActivity.class);
	}

	@Test
	public void assistantNewsOpensWithTextPicturesAndLinkAndAnEmptyInboxSaysSo() throws Exception {
		main = logIn();
		// Before any news exists, the assistant inbox shows the no_secretary tip.
		final SecretaryActivity empty = open(R.id.assistent_lay, SecretaryActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(empty, R.id.tip).equals(empty.getString(R.string.no_secretary));
			}
		});
		// Registering both files lets the two thumbnails download.
		file(0, "/files/s1.jpg");
		file(0, "/files/s2.jpg");
		final SecretaryDetailActivity detail = openNews("/files/s1.jpg,/files/s2.jpg", "http://example.com/sports");
		assertEquals("内容：运动会报名开始了", text(detail, R.id.content));
		assertTrue(text(detail, R.id.time).length() > 0);
		final GridView grid = (GridView) detail.findViewById(R.id.gridview);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		});
		assertEquals(2, grid.getAdapter().getCount());
		// Tapping the second thumbnail hands select_index 1 to the picture viewer.
		grid.performItemClick(null, 1, 1);
		Intent pictures = follow(detail, ImageSwitchActivity.class).getIntent();
		assertEquals(1, pictures.getIntExtra("select_index", 0));
		detail.findViewById(R.id.link).performClick();
		// The link is opened as an ACTION_VIEW intent carrying the URL unchanged.
		Intent browser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.com/sports", browser.getDataString());
	}

	@Test
	public void loadMoreOfTheAssistantInboxKeepsOlderNewsBelow() throws Exception {
		main = logIn();
		for (int i = 1; i <= 52; i++) {
			server.addSecretaryNews("通知" + i, "", "");
		}
		SecretaryActivity news = open(R.id.assistent_lay, SecretaryActivity.class);
		// News pages the same way as praises: 50 rows first, then the last 2 after scrolling.
		waitForRows(list(news), 50, R.id.tag, "通知52", "通知3");
		scrollToEnd(list(news));
		waitForRows(list(news), 52, R.id.tag, "通知52", "通知1");
	}

	@Test
	public void praiseAndAssistantRowsChangeOnlyOnTheMainThread() throws Exception {
		main = logIn();
		server.praise(send(0, "春游"), "王爸爸", "王小明");
		server.addSecretaryNews("新学期开学通知", "", "");
		// Opening is wrapped in rowsChangeOnlyWhenTold, which watches the list_id adapter of the
		// screen that opens.
		MessagePriseActivity praise = rowsChangeOnlyWhenTold(() -> open(R.id.prise_lay, MessagePriseActivity.class), R.id.list_id);
		waitForRows(list(praise), 1, R.id.nickName, "王爸爸（微信昵称）", "王爸爸（微信昵称）");
		SecretaryActivity news = rowsChangeOnlyWhenTold(() -> open(R.id.assistent_lay, SecretaryActivity.class), R.id.list_id);
		waitForRows(list(news), 1, R.id.tag, "新学期开学通知", "新学期开学通知");
	}

	@Test
	public void aRecycledPraiseOrCommentRowShowsTheDefaultPhotoUntilItsOwnIsDownloaded() throws Exception {
		LatestPriseItem[] praises = { new LatestPriseItem(), new LatestPriseItem() };
		LatestCommentItem[] comments = { new LatestCommentItem(), new LatestCommentItem() };
		for (int i = 0; i < 2; i++) {
			// Both items of each adapter share a name, but only item 0 gets a local photo. The
			// second row, reusing the first row's view, must therefore fall back to the default
			// photo.
			praises[i].parentName = comments[i].commentUserName = "王爸爸";
			comments[i].commentUserPortrait = "/files/wang.jpg";
		}
		praises[0].localPath = comments[0].localPath = photoOnPhone();
		recycledRowShowsTheDefaultPhoto(new LatestPriseAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(praises)));
		recycledRowShowsTheDefaultPhoto(new LatestCommentAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(comments)));
	}

	@Test
	public void moreTappedBeforeThePraisedMessageLoadsStillDeletesItOnceLoaded() throws Exception {
		main = logIn();
		int id = send(0, "春游");
		server.praise(id, "王爸爸", "王小明");
		MessagePriseActivity praise = open(R.id.prise_lay, MessagePriseActivity.class);
		waitForRows(list(praise), 1, R.id.nickName, "王爸爸（微信昵称）", "王爸爸（微信昵称）");
		final OriginalMessageDetailActivity detail;
		// Clicking more inside the block on server is how the test gets the tap in before the
		// praised message has loaded, as the test name describes.
		synchronized (server) {
			list(praise).performItemClick(null, 1, 0);
			detail = follow(praise, OriginalMessageDetailActivity.class);
			detail.findViewById(R.id.more_button).performClick();
		}
		waitUntil(() -> "内容：春游".equals(text(detail, R.id.content)));
		// Once the content is shown, more is tapped again and the delete must still go through.
		detail.findViewById(R.id.more_button).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_home).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitUntil(detail::isFinishing);
		assertEquals(id, shadowOf(detail).getResultIntent().getIntExtra("delete_id", -1));
	}

	@Test
	public void newsWithAPictureThatFailsOpensTheTappedOneAndItsSecureLink() throws Exception {
		main = logIn();
		// Only s2 is registered, so the first picture fails to load.
		file(0, "/files/s2.jpg");
		SecretaryDetailActivity detail = openNews("/files/s1.jpg,/files/s2.jpg", "https://example.com/sports");
		// Even with s1 failing, tapping the second thumbnail opens s2's path.
		assertEquals("/files/s2.jpg", tapFirstThumbnail(detail, 1));
		detail.findViewById(R.id.link).performClick();
		assertEquals("https://example.com/sports", shadowOf(detail).getNextStartedActivity().getDataString());
	}
}
