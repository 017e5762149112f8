/*
 * Robolectric tests for the teacher's sent-message history, driven from MainActivity: the category
 * list with pull-to-refresh, paging and an offline copy, the message detail with its pictures and
 * voice, and deletion from there. They also cover the praise and comment lists, the monthly
 * statistics, and row changes made only on the main thread. Each test seeds messages through the
 * inherited send helper or HttpTool against the test server, then opens screens from main. Tests
 * assign main by logging in before any openHistory call.
 */
package com.Valnovio.pictureshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class SentHistoryTest extends TeacherDriver {

	/**
	 * Set by each test's logIn and read by openHistory.
	 */
	private MainActivity main;

	private HistoryHomeworkActivity openHistory() throws Exception {
		main.findViewById(R.id.history_work_id).performClick();
		return follow(main, HistoryHomeworkActivity.class);
	}

	private static void waitForList(HistoryHomeworkActivity history, int count, String first, String last) throws Exception {
		// The list's row count is passed to the inherited waitForRows together with the expected
		// R.id.tag text of the first and last rows.
		waitForRows(list(history), count, R.id.tag, first, last);
	}

	private static void pick(HistoryHomeworkActivity history, int type) {
		history.findViewById(R.id.drop_lay).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) popup.getContentView();
		// The dropdown position equals the message type, so position 1 is the notice category.
		items.performItemClick(items.getChildAt(type), type, type);
		// Idling the main looper lets the reload queued by the click run before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void historyByCategoryWithRefreshLoadMoreAndCache() throws Exception {
		main = logIn();
		send(0, "春游照片");
		// 52 notices are one more page than the 50 rows a load returns.
		for (int i = 1; i <= 52; i++) {
			send(1, "通知" + i);
		}
		HistoryHomeworkActivity history = openHistory();
		waitForList(history, 1, "春游照片", "春游照片");

		pick(history, 1);
		assertEquals("班级通知", text(history, R.id.title));
		// The first page is newest first: 通知52 down to 通知3, which is 50 rows.
		waitForList(history, 50, "通知52", "通知3");
		scrollToEnd(list(history));
		// Scrolling to the end fetches the remaining two, down to 通知1.
		waitForList(history, 52, "通知52", "通知1");

		send(1, "通知53");
		pullToRefresh(list(history));
		// A refresh reloads only the first page, so 通知53 leads and 通知4 is the fiftieth row.
		waitForList(history, 50, "通知53", "通知4");

		pick(history, 2);
		waitForList(history, 0, null, null);
		assertEquals(history.getString(R.string.no_record), text(history, R.id.tip));

		// without the server, what was shown before is kept on the phone
		server.stop();
		// A freshly opened history must still show the class-news row loaded earlier, from the
		// phone's store.
		waitForList(openHistory(), 1, "春游照片", "春游照片");
	}

	private static TextView row(HistoryHomeworkActivity history, int id) {
		// Row 0 is rebuilt from the adapter so its counts reflect the current data.
		return (TextView) history.adapter.getView(0, null, list(history)).findViewById(id);
	}

	private static HomeworkDetailActivity openDetail(HistoryHomeworkActivity history) throws Exception {
		// Position 1 opens the newest message: the delete test deletes 春游, the later of two sends,
		// this way.
		list(history).performItemClick(null, 1, 0);
		return follow(history, HomeworkDetailActivity.class);
	}

	@Test
	public void aStudentCommentShowsItsStudentInTheDetail() throws Exception {
		main = logIn();
		String token = prefs().getString(LoginActivity.PRE_NAME_TOKEN, "");
		new HttpTool().addStudent(token, "王小明", 0, "");
		// The student's id is read back from the server, since publish needs it for a type-3
		// comment.
		int studentId = HttpParserUtil.parserStudentList(new HttpTool().getStudentList(token)).get(0).studentId;
		new HttpTool().publish(token, 3, "今天很专心", "", studentId, new ArrayList<UploadFileInfo>());
		HistoryHomeworkActivity history = openHistory();
		pick(history, 3);
		waitForList(history, 1, "今天很专心", "今天很专心");
		assertEquals("王小明", text(openDetail(history), R.id.student_name));
	}

	@Test
	public void messageDetailShowsItsPicturesAndPlaysItsVoice() throws Exception {
		main = logIn();
		send(2, "背诵古诗", file(2, "/files/v1.mp3"), file(0, "/files/p1.jpg"), file(0, "/files/p2.jpg"));
		HistoryHomeworkActivity history = openHistory();
		pick(history, 2);
		waitForList(history, 1, "背诵古诗", "背诵古诗");
		final HomeworkDetailActivity detail = openDetail(history);
		assertEquals("内容：背诵古诗", text(detail, R.id.content));
		// The date comes from the message as the server stores it, not from today.
		assertEquals("2015-4-9", text(detail, R.id.date));
		final GridView grid = (GridView) detail.findViewById(R.id.gridview);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && detail.findViewById(R.id.voice_logo).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(2, grid.getAdapter().getCount());

		// Tapping picture 1 must open the viewer on page 1.
		grid.performItemClick(null, 1, 1);
		ImageSwitchActivity pictures = follow(detail, ImageSwitchActivity.class);
		final ViewPager pager = (ViewPager) pictures.findViewById(R.id.guidePages);
		assertEquals(1, pager.getCurrentItem());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < pager.getChildCount(); i++) {
					if (((ImageView) pager.getChildAt(i).findViewById(R.id.loading_background)).getDrawable() != null) {
						return true;
					}
				}
				return false;
			}
		});
		String dir = BaseUtil.getPhotoDir(detail);
		assertTrue(new File(dir, "p2.jpg").exists());
		// Only the shown picture has been downloaded into the photo folder so far.
		assertFalse(new File(dir, "p1.jpg").exists());
		pictures.findViewById(R.id.save_pic).performClick();
		assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());

		String voice = new File(dir, "v1.mp3").getPath();
		// The voice file is given a 3000 ms duration so PlayActivity can show 00:03.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
		detail.findViewById(R.id.voice_logo).performClick();
		PlayActivity play = follow(detail, PlayActivity.class);
		assertEquals(voice, play.getIntent().getStringExtra("record_file"));
		assertEquals("00:03", text(play, R.id.totalTime));
	}

	private static void confirmDelete(HomeworkDetailActivity detail) {
		detail.findViewById(R.id.more_button).performClick();
		// Delete sits in the more menu's popup, and then a confirm dialog follows.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_home).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
	}

	@Test
	public void deletingFromTheDetailRemovesTheMessageEverywhere() throws Exception {
		main = logIn();
		send(0, "运动会");
		send(0, "春游");
		HistoryHomeworkActivity history = openHistory();
		waitForList(history, 2, "春游", "运动会");
		final HomeworkDetailActivity detail = openDetail(history);
		confirmDelete(detail);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing();
			}
		});
		// The detail's result is handed back so the history reloads without the deleted message.
		shadowOf(history).receiveResult(new Intent(history, HomeworkDetailActivity.class), shadowOf(detail).getResultCode(),
				shadowOf(detail).getResultIntent());
		waitForList(history, 1, "运动会", "运动会");
		// The message must be gone from both the local database and the server's history.
		assertEquals(1, new HomeworkDbManager(history).getMessageList("li@school.cn", 0).size());
		String token = prefs().getString(LoginActivity.PRE_NAME_TOKEN, "");
		assertEquals(1, HttpParserUtil.parserHistoryMessage(new HttpTool().getHistoryMessage(token, 0, -1, 50), "", 0).size());
	}

	@Test
	public void whoPraisedAMessage() throws Exception {
		main = logIn();
		int id = send(0, "春游");
		server.praise(id, "王爸爸", "王小明");
		server.praise(id, "李妈妈", "李小红");
		HistoryHomeworkActivity history = openHistory();
		waitForList(history, 1, "春游", "春游");
		// The praise count shows in the row as 赞(n).
		assertEquals("赞(2)", row(history, R.id.received_count).getText().toString());
		((View) row(history, R.id.received_count).getParent()).performClick();
		ReceivedPersonActivity praised = follow(history, ReceivedPersonActivity.class);
		assertEquals(praised.getString(R.string.prise_person), text(praised, R.id.title));
		final ListView people = (ListView) praised.findViewById(R.id.list_id);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return people.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(2, people.getAdapter().getCount());
		View newest = people.getAdapter().getView(0, null, people);
		// The latest praise is listed first: 李妈妈 praised after 王爸爸.
		assertEquals("李小红  家长", ((TextView) newest.findViewById(R.id.parent)).getText().toString());
		assertEquals("李妈妈（微信昵称）", ((TextView) newest.findViewById(R.id.nickName)).getText().toString());
		assertTrue(((TextView) newest.findViewById(R.id.time)).getText().length() > 0);
	}

	/** Writes text in front of what the editor opened from trigger holds, and hands the result back. */
	private static String write(CommentAdapterActivity comments, Runnable trigger, String text) throws Exception {
		trigger.run();
		final CommentWriteActivity write = follow(comments, CommentWriteActivity.class);
		EditText content = (EditText) write.findViewById(R.id.content);
		// The text goes in front of whatever the editor was opened with, so a reply keeps its
		// quoted comment after it.
		content.getText().insert(0, text);
		write.findViewById(R.id.publish_button).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return write.isFinishing();
			}
		});
		// The editor's result goes back to the comment list so the list reloads.
		shadowOf(comments).receiveResult(new Intent(comments, CommentWriteActivity.class), shadowOf(write).getResultCode(), null);
		return content.getText().toString();
	}

	/** The notice history once it lists a notice a parent has commented on. */
	private HistoryHomeworkActivity historyWithAComment() throws Exception {
		main = logIn();
		server.comment(send(1, "明天放假"), "王爸爸", "王小明", "收到，谢谢老师");
		HistoryHomeworkActivity history = openHistory();
		pick(history, 1);
		waitForList(history, 1, "明天放假", "明天放假");
		return history;
	}

	@Test
	public void parentsCommentsWithTheTeachersCommentAndReply() throws Exception {
		HistoryHomeworkActivity history = historyWithAComment();
		((View) row(history, R.id.comment_count).getParent()).performClick();
		final CommentAdapterActivity comments = follow(history, CommentAdapterActivity.class);
		final ListView list = (ListView) comments.findViewById(R.id.list_id);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("收到，谢谢老师", comment(list, 0));

		String reply = write(comments, new Runnable() {
			public void run() {
				list.performItemClick(null, 0, 0);
			}
		}, "不客气");
		// A reply opened from a comment is pre-filled with "//name:comment", so 不客气 becomes
		// 不客气//王爸爸:收到，谢谢老师.
		assertEquals("不客气//王爸爸:收到，谢谢老师", reply);
		write(comments, new Runnable() {
			public void run() {
				comments.findViewById(R.id.comment_lay).performClick();
			}
		}, "请按时接孩子");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 3;
			}
		});
		// Comments are listed newest first, so the teacher's own comment precedes the reply.
		assertEquals("请按时接孩子", comment(list, 0));
		assertEquals(reply, comment(list, 1));

		comments.findViewById(R.id.back_button).performClick();
		shadowOf(history).receiveResult(new Intent(history, CommentAdapterActivity.class), shadowOf(comments).getResultCode(), null);
		// Returning to the history updates the row's count to the three comments now stored.
		assertEquals("评论(3)", row(history, R.id.comment_count).getText().toString());
	}

	private static String comment(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.comment)).getText().toString();
	}

	@Test
	public void statisticsByTypeAndMonth() throws Exception {
		main = logIn();
		send(0, "春游");
		send(0, "运动会");
		send(2, "背诵古诗");
		HistoryHomeworkActivity history = openHistory();
		history.findViewById(R.id.total_count).performClick();
		final RecordTotalInfoActivity stats = follow(history, RecordTotalInfoActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(stats, R.id.dynamic_total).equals("总数：2");
			}
		});
		// Both class-news messages were sent today, so the today and total counts match.
		assertEquals("今日：2", text(stats, R.id.dynamic_today));
		assertEquals("总数：1", text(stats, R.id.homework_total));
		assertEquals("总数：0", text(stats, R.id.notice_total));
		stats.findViewById(R.id.dynamic_drop).performClick();
		ListView months = (ListView) stats.findViewById(R.id.dynamic_list_id);
		assertEquals(View.VISIBLE, months.getVisibility());
		View month = months.getAdapter().getView(0, null, months);
		// The first month row is the current month in yyyy-MM form, with its two class-news
		// messages.
		assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), ((TextView) month.findViewById(R.id.time)).getText().toString());
		assertEquals("2", ((TextView) month.findViewById(R.id.count)).getText().toString());
	}

	@Test
	public void deletingAMessageAlreadyGoneSaysSoAndStays() throws Exception {
		main = logIn();
		int id = send(0, "春游");
		HistoryHomeworkActivity history = openHistory();
		waitForList(history, 1, "春游", "春游");
		HomeworkDetailActivity detail = openDetail(history);
		// The message is deleted on the server first, so the detail's delete finds it gone.
		new HttpTool().deleteMessage(prefs().getString(LoginActivity.PRE_NAME_TOKEN, ""), id);
		confirmDelete(detail);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog.findViewById(R.id.message) != null
						&& detail.getString(R.string.message_not_exist).equals(((TextView) dialog.findViewById(R.id.message)).getText().toString());
			}
		});
		// The detail stays open after the message_not_exist dialog.
		assertFalse(detail.isFinishing());
	}

	@Test
	public void historyRowsChangeOnTheMainThreadAndEachCategoryShowsOnlyItsOwn() throws Exception {
		main = logIn();
		send(0, "春游");
		send(1, "明天放假");
		HistoryHomeworkActivity history = rowsChangeOnlyWhenTold(this::openHistory, R.id.list_id);
		waitForList(history, 1, "春游", "春游");
		pick(history, 1);
		waitForList(history, 1, "明天放假", "明天放假");
		// without the server, the chosen category's stored rows show
		server.stop();
		pick(history, 0);
		waitForList(history, 1, "春游", "春游");
	}

	@Test
	public void aTurnedDetailKeepsItsMessageAndLeavesOutAPictureThatFailed() throws Exception {
		main = logIn();
		send(0, "春游", missing("/files/gone.jpg"), file(0, "/files/p2.jpg"));
		HistoryHomeworkActivity history = openHistory();
		waitForList(history, 1, "春游", "春游");
		list(history).performItemClick(null, 1, 0);
		ActivityController<HomeworkDetailActivity> turned = Robolectric
				.buildActivity(HomeworkDetailActivity.class, shadowOf(history).getNextStartedActivity()).setup().recreate();
		HomeworkDetailActivity detail = turned.get();
		assertEquals("内容：春游", text(detail, R.id.content));
		// gone.jpg fails to load, so the first thumbnail must be p2.jpg.
		assertEquals("/files/p2.jpg", tapFirstThumbnail(detail, 1));
	}

	@Test
	public void commentRowsChangeOnTheMainThreadAndARecycledPraiserRowShowsTheDefaultPhoto() throws Exception {
		HistoryHomeworkActivity history = historyWithAComment();
		CommentAdapterActivity comments = rowsChangeOnlyWhenTold(() -> {
			((View) row(history, R.id.comment_count).getParent()).performClick();
			return follow(history, CommentAdapterActivity.class);
		}, R.id.list_id);
		waitUntil(() -> list(comments).getVisibility() == View.VISIBLE);
		assertEquals("收到，谢谢老师", comment(list(comments), 0));

		ReceivedItem[] praisers = { new ReceivedItem(), new ReceivedItem() };
		// Both praisers share a name, and only the first has a photo on the phone, so the recycled
		// row for the second must fall back to the default photo.
		praisers[0].parentName = praisers[1].parentName = "王爸爸";
		praisers[0].localPath = photoOnPhone();
		recycledRowShowsTheDefaultPhoto(new com.Valnovio.pictureshare.adapter.ReceviedPersonAdapter(history, Arrays.asList(praisers)));
	}
}
