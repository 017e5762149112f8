/*
 * Shows the selected local pictures one at a time and lets the user drop some of them. remain
 * holds the original indexes not yet deleted. current is a position within remain, and deleteList
 * collects the removed original indexes. back() returns deleteList to the caller and closes the
 * screen. Each picture is decoded downsampled against the screen size.
 */
package com.Valnovio.pictureshare;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看已选的本地图片并删除其中的几张。
 * 传入 "select_index"（从哪张开始）和 LoginActivity.PRE_NAME_PIC_LIST（本地路径，空格分隔，末尾可有空格）。
 * 删除当前这张后显示剩下的下一张（删的是最后一张则显示前一张），全删完就返回。
 * 返回键和 back_browser 都返回 RESULT_OK，"delete_list" 为删掉的图片在原列表中的下标，空格分隔，没删则为 ""。
 */
public class ImageViewerActivity extends Activity {
	private ImageView pic_show;
	private String[] paths;
	/** 还没删的图片在原列表中的下标 */
	private List<Integer> remain = new ArrayList<Integer>();
	private String deleteList = "";
	private int current = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_image_viewer);
		pic_show = (ImageView) findViewById(R.id.pic_show);

		Intent intent = getIntent();
		// split drops trailing empty strings, so a trailing space adds no entry.
		paths = intent.getStringExtra(LoginActivity.PRE_NAME_PIC_LIST).split(" ");
		for (int i = 0; i < paths.length; i++) {
			remain.add(i);
		}
		// Before any delete, remain[i] == i, so a position in remain equals an index in the
		// original list.
		current = intent.getIntExtra("select_index", 0);

		findViewById(R.id.delete_pic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove(int) takes out the entry at position current and returns the original
				// index it held. Example: with paths a b c and current 1, original index 1 is
				// removed, remain becomes [0,2], deleteList becomes "1", and c is shown next.
				deleteList += (deleteList.length() == 0 ? "" : " ") + remain.remove(current);
				if (remain.isEmpty()) {
					back();
					return;
				}
				// After the last entry is removed, current points past the end, so it steps back
				// one. Example: remain [0,2] with current 1; deleting gives [0] and current 0.
				if (current >= remain.size()) {
					current = remain.size() - 1;
				}
				showCurrent();
			}
		});
		findViewById(R.id.back_browser).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		showCurrent();
	}

	private void showCurrent() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The picture is downsampled while both of its sides stay at least the screen's width and
		// height.
		pic_show.setImageBitmap(ImageUtil.decodeFileAsBitmap(paths[remain.get(current)], metrics.widthPixels,
				metrics.heightPixels));
	}

	private void back() {
		Intent data = new Intent();
		data.putExtra("delete_list", deleteList);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}
}
