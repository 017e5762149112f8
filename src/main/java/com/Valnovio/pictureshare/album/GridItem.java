/*
 * A grid cell that inflates grid_item into itself and sets its thumbnail, its check mark and
 * whether its text shows. The check state lives in the checked field, and setChecked keeps the
 * mark's drawable in step with it, so isChecked gives the last value set, or false before any
 * call.
 */
package com.Valnovio.pictureshare.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valnovio.pictureshare.R;

/**
 * 图片网格的一格：缩略图、选中标记和一行文字（R.layout.grid_item）。
 * 选中标记在第一次 setChecked 之前不显示。
 */
public class GridItem extends RelativeLayout {
	private ImageView imgView;
	private ImageView select;
	private TextView upText;
	private boolean checked = false;

	public GridItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.grid_item, this);
		imgView = (ImageView) findViewById(R.id.img_view);
		select = (ImageView) findViewById(R.id.select);
		upText = (TextView) findViewById(R.id.up_text);
	}

	/** null 清空图片 */
	public void setImgBitmap(Bitmap bitmap) {
		imgView.setImageBitmap(bitmap);
	}

	public void setImgResId(int resId) {
		imgView.setImageResource(resId);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		select.setImageResource(checked ? R.drawable.check_on_img : R.drawable.check_off_img);
		// The mark is made visible on every call, so the first call shows it whichever state is
		// set, and nothing in this class hides it again.
		select.setVisibility(VISIBLE);
	}

	/**
	 * visibility is passed on unchanged, so it takes View.VISIBLE, INVISIBLE or GONE.
	 */
	public void setTextVisable(int visibility) {
		upText.setVisibility(visibility);
	}
}
