package com.Valnovio.pictureshare;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress: a ring in circleColor with an arc in barColor over it, both inset by
 * padding, a tenth of the view wide. In PROGRESS_MODE the arc runs from the top over progress degrees (0..360); in any other
 * mode it is a bar of barLengthRatio of the ring, placed at progress degrees.
 */
public class CustomProgressBar extends View {

	private static final int PROGRESS_MODE = 2;

	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float barLengthRatio;
	private float padding;
	private int mode = PROGRESS_MODE;
	private int progress = 0;
	private RectF oval = new RectF();

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.apps);
		circlePaint.setColor(a.getColor(R.styleable.apps_circleColor, 0x44ffffff));
		barPaint.setColor(a.getColor(R.styleable.apps_barColor, 0xffffffff));
		barLengthRatio = a.getFloat(R.styleable.apps_barLengthRatio, 0.25f);
		padding = a.getDimension(R.styleable.apps_padding, 4);
		a.recycle();
		circlePaint.setStyle(Paint.Style.STROKE);
		barPaint.setStyle(Paint.Style.STROKE);
	}

	/** colorResId is a colour resource, e.g. R.color.gray_1. */
	public void setBarColor(int colorResId) {
		barPaint.setColor(getResources().getColor(colorResId));
	}

	public void setProgressMode(int mode) {
		this.mode = mode;
	}

	/** In degrees; more than 360 shows as a full ring. */
	public void setProgress(int progress) {
		this.progress = Math.min(progress, 360);
	}

	public void execute() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		circlePaint.setStrokeWidth(stroke);
		barPaint.setStrokeWidth(stroke);
		float inset = padding + stroke / 2;
		oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(oval, 0, 360, false, circlePaint);
		if (mode == PROGRESS_MODE) {
			canvas.drawArc(oval, -90, progress, false, barPaint);
		} else {
			canvas.drawArc(oval, progress - 90, 360 * barLengthRatio, false, barPaint);
		}
	}
}
