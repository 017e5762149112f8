/*
 * Shows a centred popup, in the style of a toast, with a message and either an icon or an
 * indeterminate progress bar. The constructor builds the PopupWindow, inflates the layout and
 * fills it. show applies size, focus and animation in preShow and then places the popup over the
 * activity's decor view; dismiss hides it.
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ToastDialog
{
	private LayoutInflater mInflater;
	private View mContentView;
	private WindowManager mWindowManager;
	private PopupWindow mPopupWindow;
	private Context mContext;

	private TextView tip_tv;
	private ImageView icon_iv;

	private ProgressBar bar;

	/**
	 * tipIconId is only read when needProgress is false; with needProgress true the icon is hidden
	 * and the bar shown instead.
	 */
	public ToastDialog(Context context, int tipIconId, int tipStringId, boolean needProgress)
	{
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics metrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(metrics);

		mPopupWindow = new PopupWindow(context);
		mPopupWindow.setTouchInterceptor(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// A touch outside the popup dismisses it and is consumed; other touches pass on to
				// the popup.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
				{
					mPopupWindow.dismiss();
					return true;
				}
				return false;
			}
		});

		mContentView = mInflater.inflate(R.layout.toast_dialog, null);
		setContentView(mContentView);

		tip_tv = (TextView) mContentView.findViewById(R.id.tip);
		icon_iv = (ImageView) mContentView.findViewById(R.id.icon);
		bar = (ProgressBar) mContentView.findViewById(R.id.bar);

		if (needProgress)
		{
			bar.setVisibility(View.VISIBLE);
			icon_iv.setVisibility(View.GONE);
		}
		else
		{
			icon_iv.setImageDrawable(context.getResources().getDrawable(tipIconId));
			icon_iv.setVisibility(View.VISIBLE);
		}

		tip_tv.setText(context.getString(tipStringId));
	}

	public void show()
	{
		show(null);
	}

	public void dismiss()
	{
		mPopupWindow.dismiss();
	}

	/**
	 * Only a null anchor places the popup, centred on the window of mContext, which must therefore
	 * be an Activity; a non-null anchor only runs preShow.
	 */
	public void show(View anchor)
	{
		preShow();
		if (anchor == null)
		{
			View parent = ((Activity) mContext).getWindow().getDecorView();
			mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
	}

	private void preShow()
	{
		mPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// A clear background leaves the inflated layout to supply the whole visible frame, and
		// lets older devices deliver outside touches.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private void setContentView(View contentView)
	{
		mContentView = contentView;
		mPopupWindow.setContentView(contentView);
	}

}
