/*
 * Decodes local image files into bitmaps, either whole or downsampled by powers of two. It can
 * also write a downsampled copy as a JPEG at quality 80 into BaseUtil's photo directory, and it
 * can delete files. Both decoders return null when the path is null or is not a regular file. The
 * decodeUriAsBitmap overloads only forward to them.
 */
package com.Valnovio.pictureshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：解码本地图片（可按尺寸缩小）、压缩成新的 JPEG 文件、删除文件。解码失败返回 null。
 */
public class ImageUtil {
	/** 压缩后图片的最长边 */
	private static final int COMPRESS_MAX_SIDE = 1024;

	public static Bitmap decodeUriAsBitmap(String filePath) {
		return decodefile(filePath);
	}

	public static Bitmap decodeUriAsBitmap(String filePath, int w, int h) {
		return decodeFileAsBitmap(filePath, w, h);
	}

	public static Bitmap decodefile(String filePath) {
		if (filePath == null || !new File(filePath).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(filePath);
	}

	/** 按 inSampleSize 缩小解码，使宽高不小于 reqW、reqH */
	public static Bitmap decodeFileAsBitmap(String filePath, int reqW, int reqH) {
		if (filePath == null || !new File(filePath).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call fills in only outWidth and outHeight, without
		// loading any pixels.
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		// The sample keeps doubling while both halved sides stay at least the requested size.
		// Example: for 4000x3000 with a request of 1024x1024, the sample becomes 2 (2000x1500
		// still fits), and 4 is refused because 1000 < 1024. The result is decoded at 2000x1500.
		while (options.outWidth / (sample * 2) >= reqW && options.outHeight / (sample * 2) >= reqH) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(filePath, options);
	}

	public static boolean removeImage(String filePath) {
		// Returns false both for a null path and when the delete fails.
		return filePath != null && new File(filePath).delete();
	}

	/** 把图片压缩成照片目录下的一个新 JPEG 文件，返回其路径；失败返回 "" */
	public static String compressBitmap(Context context, String srcPath) {
		// Each side is kept at least 1024 where the source allows it, so the output can be up to
		// about twice that, for example 2000x1500.
		Bitmap bitmap = decodeFileAsBitmap(srcPath, COMPRESS_MAX_SIDE, COMPRESS_MAX_SIDE);
		if (bitmap == null) {
			return "";
		}
		File dir = new File(BaseUtil.getPhotoDir(context));
		dir.mkdirs();
		// The timestamp keeps repeated copies of the same source from overwriting each other,
		// unless two are made in the same millisecond.
		File out = new File(dir, "compress_" + System.currentTimeMillis() + "_" + new File(srcPath).getName());
		try {
			FileOutputStream fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Callers receive "" for a failed decode and for a failed write alike.
			return "";
		}
		return out.getPath();
	}
}
