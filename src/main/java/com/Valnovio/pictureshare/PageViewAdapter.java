/*
 * Serves prebuilt views as ViewPager pages. instantiateItem adds the view at a position to the
 * container and returns that view as its key, so isViewFromObject is a plain identity test.
 * destroyItem only detaches the view.
 */
package com.Valnovio.pictureshare;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 把一组现成的 View 作为 ViewPager 的各页（AboutSplash 的介绍页、ImageSwitchActivity 的大图页）。
 */
public class PageViewAdapter extends PagerAdapter {
	private final List<? extends View> pages;

	public PageViewAdapter(List<? extends View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position));
		return pages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays in the list, so the same instance is added again when the user pages
		// back.
		container.removeView((View) object);
	}
}
