/*
 * Reads the image named by the intent's data URI at reduced size and works out one centred crop
 * rectangle from the aspectX and aspectY extras. CropView shows the image with that rectangle
 * drawn on it. On save, the part inside the rectangle is written as JPEG to the EXTRA_OUTPUT path.
 * bitmap and cropRect are set once in onCreate and read later by save. If decoding gives no
 * bitmap, the activity finishes cancelled before either button is wired. The rectangle cannot be
 * moved, because CropView only draws it.
 */
package com.Valnovio.pictureshare.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;

import com.Valnovio.pictureshare.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 裁剪图片：显示传入的图片和裁剪框（按 aspectX:aspectY 取居中的最大矩形），保存时把框内部分写成 JPEG
 * 到 output 指定的文件并返回 RESULT_OK；取消或返回键返回 RESULT_CANCELED。
 */
public class CropImage extends Activity {
	/** 解码时图片的最长边，避免大照片占满内存 */
	private static final int MAX_SIDE = 1024;
	private Bitmap bitmap = null;
	private Rect cropRect = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cropimage);
		Intent intent = getIntent();
		// A null bitmap, from an unreadable URI or undecodable data, ends the activity at once
		// with RESULT_CANCELED.
		bitmap = decode(intent.getData());
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// A missing extra defaults to 1, so with neither given the crop is square.
		cropRect = centredRect(bitmap.getWidth(), bitmap.getHeight(), intent.getIntExtra("aspectX", 1),
				intent.getIntExtra("aspectY", 1));
		((CropView) findViewById(R.id.image)).setImage(bitmap, cropRect);
		// MediaStore.EXTRA_OUTPUT is the "output" extra key.
		final Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save(output);
			}
		});
		findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/** 按比例缩小解码图片，打不开时返回 null */
	private Bitmap decode(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			// inSampleSize doubles until the longest side fits. For example, 3000x2000 gives 1500
			// (still over 1024) and then 750, so inSampleSize is 4 and the bitmap is about
			// 750x500.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return decoded;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 宽 width、高 height 的图片中，比例为 aspectX:aspectY 的居中最大矩形 */
	static Rect centredRect(int width, int height, int aspectX, int aspectY) {
		int w = width;
		// The product is taken in long so width*aspectY cannot overflow an int. Example: 300x200
		// at 540:720 gives h=400, which is over 200, so h=200, w=150 and the rect is
		// (75,0,225,200).
		int h = (int) ((long) width * aspectY / aspectX);
		if (h > height) {
			h = height;
			w = (int) ((long) height * aspectX / aspectY);
		}
		int left = (width - w) / 2;
		int top = (height - h) / 2;
		return new Rect(left, top, left + w, top + h);
	}

	private void save(Uri output) {
		// centredRect always lies inside the bitmap, so createBitmap gets a valid region.
		Bitmap cropped = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
		try {
			// The URI's path is opened as a local file, so the output is expected to be a file
			// URI. The image is written as JPEG at quality 90.
			FileOutputStream out = new FileOutputStream(output.getPath());
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			setResult(RESULT_OK);
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}
		// finish runs on both paths, and the result is RESULT_OK only if compress and close did
		// not throw.
		finish();
	}

	/** 显示图片并在上面画出裁剪框 */
	public static class CropView extends View {
		private final Paint paint = new Paint();
		private Bitmap image = null;
		private Rect crop = null;

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
		}

		void setImage(Bitmap image, Rect crop) {
			this.image = image;
			this.crop = crop;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (image == null) {
				return;
			}
			// The whole image is fitted into the view with its aspect kept and centred. For
			// example, a 300x200 image in a 600x600 view scales by 2 and is moved 100 down.
			float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
			canvas.save();
			canvas.translate((getWidth() - image.getWidth() * scale) / 2, (getHeight() - image.getHeight() * scale) / 2);
			canvas.scale(scale, scale);
			canvas.drawBitmap(image, 0, 0, null);
			// The stroke is divided by scale so the frame stays about 3 pixels wide on screen
			// after canvas.scale.
			paint.setStrokeWidth(3 / scale);
			canvas.drawRect(crop, paint);
			canvas.restore();
		}
	}
}
