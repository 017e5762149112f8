/*
 * Tests the history-record screen that main opens after TeacherDriver's login. Records are kept in
 * the local store and shown newest first; pull-to-refresh brings in new ones, and with the server
 * stopped the store still serves them fifty to a page. The tests also cover the record detail (its
 * thumbnails, the picture viewer, and a thumbnail that fails), the totals screen, a message
 * deleted on the server, rows that change only on the main thread, and a detail screen that is
 * recreated.
 */
package com.Valnovio.pictureshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RecordHistoryTest extends TeacherDriver {
	/**
	 * Set by each test's login; openRecords clicks through from it.
	 */
	private MainActivity main;

	private HistoryRecordActivity openRecords() throws Exception {
		main.findViewById(R.id.history_dynamic_id).performClick();
		return follow(main, HistoryRecordActivity.class);
	}

	private static void waitForList(HistoryRecordActivity records, int count, String first, String last) throws Exception {
		waitForRows(list(records), count, R.id.content, first, last);
	}

	@Test
	public void recordsAreStoredShownNewestFirstRefreshedAndPagedFromTheStore() throws Exception {
		main = logIn();
		final HistoryRecordActivity empty = openRecords();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(empty, R.id.tip).equals(empty.getString(R.string.no_record));
			}
		});

		// Only the fifty type-0 messages are expected among the records, newest first. The type-1
		// message is not listed.
		send(1, "明天放假");
		for (int i = 1; i <= 50; i++) {
			send(0, "动态" + i);
		}
		final HistoryRecordActivity records = openRecords();
		waitForList(records, 50, "动态50", "动态1");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(records, R.id.total_tip).equals("共有记录：50条") && text(records, R.id.today_tip).equals("今日新增：50条");
			}
		});
		send(0, "动态51");
		send(0, "动态52");
		pullToRefresh(list(records));
		waitForList(records, 52, "动态52", "动态1");
		// After the refresh, the local store must hold all 52 records for this account.
		assertEquals(52, new DBManager(records).getMaxOnePage("li@school.cn", "100").size());

		// With the server stopped, a new screen has only the store. Its first page holds the fifty
		// newest records (动态52 down to 动态3), and scrolling to the end pages in the last two.
		server.stop();
		HistoryRecordActivity stored = openRecords();
		waitForList(stored, 50, "动态52", "动态3");
		scrollToEnd(list(stored));
		waitForList(stored, 52, "动态52", "动态1");
	}

	@Test
	public void recordDetailDownloadsItsThumbnailsOnceAndOpensThePictures() throws Exception {
		main = logIn();
		send(0, "春游", file(0, "/files/r1.jpg"), file(0, "/files/r2.jpg"));
		HistoryRecordActivity records = openRecords();
		waitForList(records, 1, "春游", "春游");
		// Position 1 is the first record, since the list's header row takes position 0.
		list(records).performItemClick(null, 1, 0);
		final RecordDetailActivity detail = follow(records, RecordDetailActivity.class);
		assertEquals("春游", text(detail, R.id.content));
		assertEquals(records.adapter.getList().get(0).time, text(detail, R.id.time));
		assertEquals("来自：阳光幼儿园", text(detail, R.id.garden));
		waitForThumbnails(detail);
		((GridView) detail.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		Intent pictures = follow(detail, ImageSwitchActivity.class).getIntent();
		assertEquals(1, pictures.getIntExtra("select_index", 0));
		assertEquals("/files/r1.jpg /files/r2.jpg", pictures.getStringExtra(LoginActivity.PRE_NAME_BIG_PIC_LIST));

		// the next time the thumbnails come from the store
		server.stop();
		HistoryRecordActivity again = openRecords();
		waitForList(again, 1, "春游", "春游");
		list(again).performItemClick(null, 1, 0);
		waitForThumbnails(follow(again, RecordDetailActivity.class));
	}

	private static void waitForThumbnails(final RecordDetailActivity detail) throws Exception {
		final GridView grid = (GridView) detail.findViewById(R.id.gridview);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		});
		// Two thumbnails are expected, one for each file sent with the record.
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void theTotalsButtonOpensTheStatistics() throws Exception {
		main = logIn();
		send(0, "春游");
		HistoryRecordActivity records = openRecords();
		records.findViewById(R.id.total_count).performClick();
		final RecordTotalInfoActivity stats = follow(records, RecordTotalInfoActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(stats, R.id.dynamic_total).equals("总数：1");
			}
		});
	}

	@Test
	public void newsDeletedOnTheServerDoesNotHideTheNextRecord() throws Exception {
		main = logIn();
		send(0, "春游");
		int id = send(0, "运动会");
		HistoryRecordActivity records = openRecords();
		waitForList(records, 2, "运动会", "春游");
		// The newer message is deleted on the server after it is already listed. The refresh must
		// still bring in the next message, and the list keeps three rows with 春游 last.
		new HttpTool().deleteMessage(prefs().getString(LoginActivity.PRE_NAME_TOKEN, ""), id);
		send(0, "元旦联欢");
		pullToRefresh(list(records));
		waitForList(records, 3, "元旦联欢", "春游");
	}

	@Test
	public void recordRowsChangeOnTheMainThreadAndATurnedDetailKeepsItsRecord() throws Exception {
		main = logIn();
		send(0, "春游");
		// The screen is opened while the server holds its answers, so the list's rows can be
		// checked before the main thread applies them.
		HistoryRecordActivity records = rowsChangeOnlyWhenTold(this::openRecords, R.id.list_id);
		waitForList(records, 1, "春游", "春游");
		list(records).performItemClick(null, 1, 0);
		// recreate rebuilds the detail screen from its intent, and the rebuilt screen must still
		// show its record.
		RecordDetailActivity detail = Robolectric.buildActivity(RecordDetailActivity.class, shadowOf(records).getNextStartedActivity())
				.setup().recreate().get();
		assertEquals("春游", text(detail, R.id.content));
	}

	@Test
	public void aPictureWhoseThumbnailFailsIsLeftOutOfTheRecordDetail() throws Exception {
		main = logIn();
		// The first picture is missing on the server. Its thumbnail is expected to be left out, so
		// the first thumbnail opens r2.jpg.
		send(0, "春游", missing("/files/gone.jpg"), file(0, "/files/r2.jpg"));
		HistoryRecordActivity records = openRecords();
		waitForList(records, 1, "春游", "春游");
		list(records).performItemClick(null, 1, 0);
		assertEquals("/files/r2.jpg", tapFirstThumbnail(follow(records, RecordDetailActivity.class), 1));
	}
}
