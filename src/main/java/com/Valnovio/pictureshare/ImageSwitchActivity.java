/*
 * Pages through a message's full-size pictures. Each space-separated path in the extra becomes a
 * PictureLoadingView page, handed to the ViewPager through PageViewAdapter. A page starts its
 * download when it is selected, and "select_index" chooses the first page shown. save_pic saves
 * whichever page is on screen.
 */
package com.Valnovio.pictureshare;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

/**
 * 左右翻看一条消息的大图。
 * 传入 LoginActivity.PRE_NAME_BIG_PIC_LIST（服务器上的图片路径，空格分隔）和 "select_index"（从哪张开始）。
 * 每页是一个 PictureLoadingView，翻到哪页才下载哪页；save_pic 把当前这张存进相册。
 */
public class ImageSwitchActivity extends Activity {
	private ViewPager pager;
	private List<PictureLoadingView> pages = new ArrayList<PictureLoadingView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_image_switch);

		// The extra must be present. split drops trailing empty pieces but keeps the empty piece
		// between two spaces in a row, and that empty piece becomes a page of its own.
		for (String url : getIntent().getStringExtra(LoginActivity.PRE_NAME_BIG_PIC_LIST).split(" ")) {
			pages.add(new PictureLoadingView(this, url));
		}
		pager = (ViewPager) findViewById(R.id.guidePages);
		pager.setAdapter(new PageViewAdapter(pages));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pages.get(position).startDownload();
			}
		});
		int index = getIntent().getIntExtra("select_index", 0);
		// Setting index 0 is no page change, so the listener may not fire for the start page. Its
		// download is therefore started here directly. index must be below the page count, or
		// pages.get throws.
		pager.setCurrentItem(index);
		pages.get(index).startDownload();

		findViewById(R.id.save_pic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pager's current item indexes straight into pages, because the adapter serves
				// that same list.
				pages.get(pager.getCurrentItem()).savePic();
			}
		});
		findViewById(R.id.back_browser).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
