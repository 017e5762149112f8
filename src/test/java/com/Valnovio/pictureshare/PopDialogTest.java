/*
 * Shows a PopDialog of three items anchored on a bare activity layout, taps the third row, and
 * checks that the listener got that same item and that the popup closed.
 */
package com.Valnovio.pictureshare;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PopDialogTest {
	@Test
	public void aTapHandsTheItemToTheListenerAndCloses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout title = new LinearLayout(activity);
		// The anchor is set as content and the looper run, so it is laid out before the popup is
		// shown against it.
		activity.setContentView(title);
		shadowOf(Looper.getMainLooper()).idle();
		List<PopItem> items = new ArrayList<PopItem>();
		items.add(new PopItem(0, "班级动态"));
		items.add(new PopItem(1, "班级通知"));
		items.add(new PopItem(2, "家庭作业"));
		final PopItem[] picked = new PopItem[1];
		new PopDialog(activity, items, new PopMenuItemClickInterface() {
			public void onItemClick(PopItem tag) { picked[0] = tag; }
		}, true).show(title);
		shadowOf(Looper.getMainLooper()).idle();

		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView();
		// Position 2 has to reach the listener as the very same PopItem object, after which the
		// popup is no longer showing.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertSame(items.get(2), picked[0]);
		assertFalse(popup.isShowing());
	}
}
