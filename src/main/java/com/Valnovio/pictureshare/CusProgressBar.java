/*
 * Centered popup that shows the cus_progress_bar layout over an activity while work is running.
 * Callers pair show with dismiss. The constructor only prepares the window, and preShow applies
 * the size and touch settings each time it is shown.
 */
package com.Valnovio.pictureshare;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class CusProgressBar {

	private Context mContext;
	private View mContentView;
	private WindowManager mWindowManager;
	private PopupWindow mPopupWindow;
	private LayoutInflater mInflater;
	
	public CusProgressBar(Context context) {
		
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics metrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(metrics);
		mPopupWindow = new PopupWindow(context);

		mPopupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mPopupWindow.dismiss();

					return true;
				}

				return false;
			}
		});
		
		View wholeView=mInflater.inflate(R.layout.cus_progress_bar, null);
		setContentView(wholeView);
		
	}
	
	
	
	
	public void show() {
		show(null);
	}
	
	public void dismiss(){
		mPopupWindow.dismiss();
	}
	
	
	public void show(View anchor) {
		preShow();
		
		// Only a null anchor shows the popup, centered over the activity's decor view, and the
		// context must be an Activity for the cast.
		if (anchor == null) {
			View parent = ((Activity) mContext).getWindow().getDecorView();
			mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} 
	}

	private void preShow() {
		mPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		// Unlike the two other popups, outside touches are turned off, so outside taps are not
		// watched and the caller closes this one with dismiss.
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// No background drawable is set, so only the inflated layout is drawn.
		mPopupWindow.setBackgroundDrawable(null);
	}

	private void setContentView(View contentView) {
		mContentView = contentView;
		mPopupWindow.setContentView(contentView);
	}
}
