/*
 * Shows a run of swipeable introduction pages with a row of dots under them. Each layout in
 * PAGE_LAYOUTS is inflated into a page view, and one dot per page is added to the viewGroup
 * layout. The pages go to a ViewPager through PageViewAdapter. Each page selection repaints all
 * the dots so that only the selected page's dot uses the focused drawable.
 */
package com.Valnovio.pictureshare;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Arrays;

/**
 * 关于我们：左右滑动的三页介绍（splash_layout1..3），下方的圆点标出当前页。
 */
public class AboutSplash extends Activity {
	/**
	 * The number of pages and the number of dots both come from this array's length, so adding a
	 * layout here adds a page and a dot together.
	 */
	private final int[] PAGE_LAYOUTS = { R.layout.splash_layout1, R.layout.splash_layout2, R.layout.splash_layout3 };
	private View[] pages = null;
	private ImageView[] indicators = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_about_splash);
		pages = new View[PAGE_LAYOUTS.length];
		indicators = new ImageView[PAGE_LAYOUTS.length];
		LinearLayout group = (LinearLayout) findViewById(R.id.viewGroup);
		for (int i = 0; i < PAGE_LAYOUTS.length; i++) {
			pages[i] = getLayoutInflater().inflate(PAGE_LAYOUTS[i], null);
			indicators[i] = new ImageView(this);
			indicators[i].setPadding(8, 0, 8, 0);
			group.addView(indicators[i]);
		}
		// Lights the first dot before any swipe, because the listener below only reacts to page
		// changes.
		showIndicator(0);
		ViewPager pager = (ViewPager) findViewById(R.id.guidePages);
		pager.setAdapter(new PageViewAdapter(Arrays.asList(pages)));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
	}

	/**
	 * Sets the image of every dot on each call, so exactly one dot is focused when position is in
	 * range. A position outside the range leaves every dot unfocused.
	 */
	private void showIndicator(int position) {
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setImageResource(i == position ? R.drawable.page_indicator_focused : R.drawable.page_indicator);
		}
	}
}
