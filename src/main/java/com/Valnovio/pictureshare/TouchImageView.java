/*
 * An ImageView that shows its picture fitted, then lets the user zoom and pan it. The view keeps
 * its own matrix. On the first touch it copies the fitted matrix from the framework and switches
 * to MATRIX. Pinches scale the matrix around the gesture's focus point, and single-finger moves
 * translate it by the distance since the last event. Setting a new image goes back to FIT_CENTER,
 * so the next touch copies the new fit.
 */
package com.Valnovio.pictureshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that shows its picture fitted, then zooms with two fingers and pans with one. The
 * first touch takes over the fitted matrix; a new picture is fitted again.
 */
public class TouchImageView extends ImageView {

	/**
	 * Holds the accumulated zoom and pan; it drives the picture only while the scale type is
	 * MATRIX.
	 */
	private Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	/**
	 * Pointer position from the previous event, used to work out each pan step.
	 */
	private float lastX, lastY;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		setScaleType(ScaleType.FIT_CENTER);
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageResource(int resId) {
		setScaleType(ScaleType.FIT_CENTER);
		super.setImageResource(resId);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getScaleType() != ScaleType.MATRIX) {
			// Starts from the fitted matrix, so switching to MATRIX does not make the picture
			// jump.
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(matrix);
		}
		// The detector sees each event before the switch below, so isInProgress already reflects
		// this event.
		scaleDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Carries on from the finger that stays down.
			int stay = ev.getActionIndex() == 0 ? 1 : 0;
			lastX = ev.getX(stay);
			lastY = ev.getY(stay);
			break;
		case MotionEvent.ACTION_MOVE:
			// Pans only with one finger and no scale under way, so a pinch does not also drag the
			// picture.
			if (!scaleDetector.isInProgress() && ev.getPointerCount() == 1) {
				matrix.postTranslate(ev.getX() - lastX, ev.getY() - lastY);
				setImageMatrix(matrix);
			}
			// Updated on every move, even during a scale, so a later pan starts from the current
			// finger position.
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
