/*
 * A vertical folder cell built from grid_item_title, with a cover image above the folder name.
 * setText both shows the name and stores it, so getFolderName returns null until setText has been
 * called.
 */
package com.Valnovio.pictureshare.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valnovio.pictureshare.R;

/**
 * 相册文件夹的一格：封面缩略图和文件夹名（R.layout.grid_item_title）。
 */
public class GridItemTitle extends LinearLayout {
	private ImageView imgView;
	private TextView folderInfo;
	private String folderName;

	public GridItemTitle(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// Inflating with this as the root makes the layout's views children of this cell, stacked
		// top to bottom by the orientation set above.
		LayoutInflater.from(context).inflate(R.layout.grid_item_title, this);
		imgView = (ImageView) findViewById(R.id.img_view);
		folderInfo = (TextView) findViewById(R.id.folder_info);
	}

	/** null 清空图片 */
	public void setImgBitmap(Bitmap bitmap) {
		imgView.setImageBitmap(bitmap);
	}

	public void setText(String folderName) {
		this.folderName = folderName;
		folderInfo.setText(folderName);
	}

	/** 返回 setText 给的文件夹名原样，用于按 BUCKET_DISPLAY_NAME 查询 */
	public String getFolderName() {
		return folderName;
	}
}
