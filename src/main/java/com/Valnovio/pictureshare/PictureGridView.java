/*
 * A GridView that measures tall enough for all of its rows, so it can sit inside a scrolling
 * parent without scrolling itself.
 */
package com.Valnovio.pictureshare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在可滚动页面里的图片网格：自身不滚动，按全部内容的高度展开。
 */
public class PictureGridView extends GridView {

	public PictureGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size lets the grid take its full content height. The shift by 2
		// keeps the size clear of the top two bits, which hold the spec's mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
