/*
 * Checks PullToRefreshListView on its own, in a bare activity 300 pixels tall over thirty plain
 * rows. A short pull leaves the header on its pull label, and a long pull refreshes once and shows
 * the refreshing label until onRefreshComplete. Reaching the end loads more only once until
 * onLoadMoreComplete. A tap reports the adapter's position rather than the list's. The two
 * listeners only count their calls in refreshes and loads, and each test checks those counts.
 */
package com.Valnovio.pictureshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Valnovio.pictureshare.pullList.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
	private Activity activity;
	private PullToRefreshListView list;
	private int refreshes, loads;

	@Before
	public void showList() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new PullToRefreshListView(activity, null);
		String[] rows = new String[30];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = "row " + i;
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() { refreshes++; }
		});
		list.setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {
			public void onLoadMore() { loads++; }
		});
		// A fixed height of 300 makes the thirty rows overflow, so the list can scroll to an end;
		// idling the main looper lets layout finish before the first drag.
		activity.setContentView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 300));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void drag(int y0, int y1) {
		TeacherDriver.drag(list, y0, y1);
	}

	private String headerText() {
		return ((TextView) activity.findViewById(R.id.pull_to_refresh_text)).getText().toString();
	}

	@Test
	public void pullPastTheHeaderAndReleaseRefreshes() {
		// A 10-pixel pull stays short of the refresh threshold: nothing is called and the label
		// stays on "pull".
		drag(10, 20);
		assertEquals(0, refreshes);
		assertEquals(activity.getString(R.string.pull_to_refresh_pull_label), headerText());

		// A 390-pixel pull passes the header, so releasing calls onRefresh once and the header
		// stays on "refreshing" until told the refresh is done.
		drag(10, 400);
		assertEquals(1, refreshes);
		assertEquals(activity.getString(R.string.pull_to_refresh_refreshing_label), headerText());
		list.onRefreshComplete();
		assertEquals(activity.getString(R.string.pull_to_refresh_pull_label), headerText());
	}

	@Test
	public void scrollingToTheEndLoadsMoreOnceUntilComplete() {
		// Dragging upward by 1780 pixels carries the list past its last row, which triggers one
		// load and shows the footer's progress bar.
		drag(280, -1500);
		assertEquals(1, loads);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.load_more_progressBar).getVisibility());
		// Another drag while the load is still pending must not call the listener again.
		drag(200, 100);
		assertEquals(1, loads);

		list.onLoadMoreComplete();
		assertEquals(View.GONE, activity.findViewById(R.id.load_more_progressBar).getVisibility());
		// Once the load is complete, the list is pulled back down and then up to the end again,
		// and that second arrival must load a second time.
		drag(100, 250);
		drag(280, -200);
		assertEquals(2, loads);
	}

	@Test
	public void aTapReportsTheAdaptersPosition() {
		final int[] tapped = {-1};
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tapped[0] = position;
			}
		});
		// List position 1 is expected to reach the listener as 0, because the list counts its
		// header row ahead of the adapter's rows.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals(0, tapped[0]);
	}
}
