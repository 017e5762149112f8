/*
 * Full-width popup shown at the bottom of an activity, holding a delete button and a cancel
 * button. The constructor inflates cus_menu_dialog and wires cancel to dismiss. setListene
 * attaches the caller's handler to the delete button, and nothing else closes the popup on a
 * delete tap, so that handler must call dismiss itself if the popup should close.
 */
package com.Valnovio.pictureshare;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

public class CusMenuDialog {

	private Context mContext;
	private View mContentView;
	private WindowManager mWindowManager;
	private PopupWindow mPopupWindow;
	private LayoutInflater mInflater;
	
	private Button delete=null;
	private View.OnClickListener listener=null;
	
	public CusMenuDialog(Context context) {
		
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
		
		View wholeView=mInflater.inflate(R.layout.cus_menu_dialog, null);
		setContentView(wholeView);
		
		delete=(Button) wholeView.findViewById(R.id.delete_home);
		
		Button cancle=(Button) wholeView.findViewById(R.id.cancle_delete);
		cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
		
	}
	
	
	
	/**
	 * Sets the caller's handler directly on the delete Button, replacing any handler set earlier.
	 */
	public void setListene(OnClickListener lis){
		delete.setOnClickListener(lis);
	}
	
	
	public void show() {
		show(null);
	}
	
	public void dismiss(){
		mPopupWindow.dismiss();
	}
	
	
	public void show(View anchor) {
		preShow();
		
		// Only a null anchor displays the popup, at the bottom of the window, and the context must
		// be an Activity for the cast.
		if (anchor == null) {
			View parent = ((Activity) mContext).getWindow().getDecorView();
			mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		} 
	}

	private void preShow() {
		// Full width and content height give the bottom-sheet shape.
		mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// No background drawable is set, so the inflated layout supplies all of the visuals.
		mPopupWindow.setBackgroundDrawable(null);
	}

	private void setContentView(View contentView) {
		mContentView = contentView;
		mPopupWindow.setContentView(contentView);
	}
}
