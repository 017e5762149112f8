/*
 * Shows a popup at the bottom of the screen with take-photo, pick-photo and cancel buttons, and
 * forwards the choice to a TakePickMenuInterface. The constructor builds the PopupWindow, inflates
 * pick_take_menu into it and wires the buttons. show() sets up the window in preShow and places it
 * at the bottom of the activity. Every button and any outside touch dismiss the popup first; take
 * and pick then call the listener if one is set.
 */
package com.Valnovio.pictureshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

/**
 * 
 * 选取图片和拍照的弹窗（基于PopupWindow实现）
 * 
 */

public class PickTakeMenuDialog
{
	private Context mContext;
	
	private PopupWindow mPopupWindow;
	
	private LayoutInflater mInflater;
	

	private WindowManager mWindowManager;
	
	private View mContentView;
	
	private Button take = null;
	
	private Button pick = null;
	
	/**
	 * Optional. While it is null, take and pick only close the popup.
	 */
	private TakePickMenuInterface listener = null ;
	
	public PickTakeMenuDialog(final Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		mPopupWindow = new PopupWindow(context);
		// An outside touch closes the popup and is consumed; other touches are passed on.
		mPopupWindow.setTouchInterceptor(new OnTouchListener() {
            
            public boolean onTouch(View v, android.view.MotionEvent event) {
                
            	if(event.getAction() == MotionEvent.ACTION_OUTSIDE) 
                {
                    mPopupWindow.dismiss();
                    return true ;
                }
                return false ;

            }
        });
		View wholeView = mInflater.inflate(R.layout.pick_take_menu, null);
		this.setContentView(wholeView);
		take = (Button)wholeView.findViewById(R.id.take_photo);
		pick = (Button)wholeView.findViewById(R.id.pick_photo);
		take.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				dismiss();
				if(null != listener)
				{
					listener.onTakeClick();
				}
			}});
		pick.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dismiss();
				if(null != listener)
				{
					listener.onPickClick();
				}
			}});
		// Cancel only closes the popup and never reaches the listener.
		Button cancle = (Button)wholeView.findViewById(R.id.cancle_delete);
		cancle.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dismiss();
				
			}
			
		});
	}
	public void setListener(TakePickMenuInterface lis)
	{
		listener = lis ;
	}

	public void show() {show(null);}

	public void dismiss() {
		mPopupWindow.dismiss();
	}
	
	/**
	 * Only a null anchor is handled: the popup is placed at the bottom of the window's decor view.
	 * This needs mContext to be an Activity, or the cast throws ClassCastException.
	 */
	public void show(View anchor) {
		// preShow runs on every show, so size, focus and background are set before the window
		// appears.
		preShow();		
		if (anchor == null ) {
			View parent = ((Activity) mContext).getWindow().getDecorView();
			mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		} 
		
	}	
	
	private void preShow() {		
		// Full screen width, with the height taken from the inflated menu.
		mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setTouchable(true);
		// Focusable lets the popup take the back key, and outside-touchable lets the interceptor
		// above see taps outside it.
		mPopupWindow.setFocusable(true);		
		mPopupWindow.setOutsideTouchable(true);		
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// Without a background, devices before API 23 give the popup neither the back key nor
		// outside touches.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}	
	
	private void setContentView(View contentView) {
		mContentView = contentView;
		mPopupWindow.setContentView(contentView);
	}	
	
}
