package com.Valnovio.pictureshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;

/** A teacher who logs in and has sent messages, for the screens that look back on them. */
public abstract class TeacherDriver extends TeacherScreens {

	/** Sends a message as the sending screens do (homework due 2015-4-9); returns its id. */
	protected static int send(int type, String content, UploadFileInfo... attachments) {
		String token = prefs().getString(LoginActivity.PRE_NAME_TOKEN, "");
		new HttpTool().publish(token, type, content, "2015-4-9", -1, Arrays.asList(attachments));
		return HttpParserUtil.parserHistoryMessage(new HttpTool().getHistoryMessage(token, type, -1, 1), "", type).get(0).messageId;
	}

	/** An attachment of type (0 picture, 2 voice) at url; the server serves it, and a picture's thumbnail too. */
	protected UploadFileInfo file(int type, String url) throws Exception {
		BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		server.putFile(url, png.toByteArray());
		server.putFile(url.replace(".", "_thumbnails."), png.toByteArray());
		UploadFileInfo info = new UploadFileInfo();
		info.type = type;
		info.url = url;
		return info;
	}

	/** A picture attachment at url that the server does not have. */
	protected static UploadFileInfo missing(String url) {
		UploadFileInfo info = new UploadFileInfo();
		info.url = url;
		return info;
	}

	/** Waits for count thumbnails in detail's grid, taps the first and returns the full-size list the viewer gets. */
	protected static String tapFirstThumbnail(Activity detail, int count) throws Exception {
		final GridView grid = (GridView) detail.findViewById(R.id.gridview);
		waitUntil(() -> grid.getAdapter() != null);
		assertEquals(count, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		return follow(detail, ImageSwitchActivity.class).getIntent().getStringExtra(LoginActivity.PRE_NAME_BIG_PIC_LIST);
	}

	/** The screen's list (list_id). */
	protected static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.list_id);
	}

	/**
	 * Waits until the list, told of its rows (the header and footer are rows too), shows count rows
	 * whose view viewId reads first in the first row and last in the last; for none, until it hides.
	 */
	protected static void waitForRows(final ListView list, final int count, final int viewId, final String first, final String last)
			throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				if (count == 0) {
					return list.getVisibility() == View.GONE;
				}
				return list.getVisibility() == View.VISIBLE && list.getCount() == count + 2 && row(list, 0, viewId).equals(first)
						&& row(list, count - 1, viewId).equals(last);
			}
		});
	}

	/** The text of view viewId in the list's row at position (the header not counted). */
	protected static String row(ListView list, int position, int viewId) {
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return ((TextView) rows.getView(position, null, list).findViewById(viewId)).getText().toString();
	}

	/** Scrolls the list by finger until it asks for more. */
	protected static void scrollToEnd(ListView list) {
		for (int i = 0; i < 10; i++) {
			View progress = list.findViewById(R.id.load_more_progressBar);
			if (progress != null && progress.getVisibility() == View.VISIBLE) {
				return;
			}
			drag(list, 280, -3000);
		}
	}

	/** Pulls the list down by finger, scrolling back to its top first, until it refreshes. */
	protected static void pullToRefresh(ListView list) {
		for (int i = 0; i < 10 && list.getFirstVisiblePosition() > 0; i++) {
			drag(list, 10, 3000);
		}
		drag(list, 10, 400);
	}

	/** A finger moved on the list from y0 to y1 in small steps, then lifted. */
	protected static void drag(ListView list, int y0, int y1) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 20; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 20, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
