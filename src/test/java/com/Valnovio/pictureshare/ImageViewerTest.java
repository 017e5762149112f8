/*
 * Starts ImageViewerActivity on three empty temporary image files with a starting index, then
 * presses its delete and back controls. Each test reads the indices of the deleted pictures from
 * the "delete_list" extra of the result intent.
 */
package com.Valnovio.pictureshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private ImageViewerActivity open(int index) throws Exception {
		// Builds a space-separated list of paths, which leaves a trailing space after the last
		// one.
		String list = "";
		for (String name : new String[] { "a.jpg", "b.jpg", "c.jpg" }) {
			File f = dir.newFile(name);
			list += f.getPath() + " ";
		}
		Intent intent = new Intent().putExtra("select_index", index).putExtra(LoginActivity.PRE_NAME_PIC_LIST, list);
		return Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
	}

	private static String deleteList(Activity viewer) {
		ShadowActivity shadow = shadowOf(viewer);
		// Both ways of leaving must report RESULT_OK, including when nothing was deleted.
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		return shadow.getResultIntent().getStringExtra("delete_list");
	}

	@Test
	public void deletingShowsTheNextRemainingAndBackReturnsTheIndices() throws Exception {
		// The viewer starts on b.jpg at index 1. The first delete removes it and shows the next
		// remaining picture, c.jpg at index 2, and the second delete removes that one, so the
		// result is "1 2".
		ImageViewerActivity viewer = open(1);
		viewer.findViewById(R.id.delete_pic).performClick();
		viewer.findViewById(R.id.delete_pic).performClick();
		viewer.findViewById(R.id.back_browser).performClick();
		assertEquals("1 2", deleteList(viewer));
	}

	@Test
	public void hardwareBackWithNothingDeletedReturnsOkWithEmptyList() throws Exception {
		ImageViewerActivity viewer = open(0);
		viewer.onBackPressed();
		// With nothing deleted the list is the empty string, not a missing extra.
		assertEquals("", deleteList(viewer));
	}
}
