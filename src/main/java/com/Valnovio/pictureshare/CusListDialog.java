/*
 * Titled popup list of PopItem entries with a close button, which reports the chosen item to a
 * PopMenuItemClickInterface. The constructor inflates cus_list_dialog, sets the title and installs
 * a touch interceptor that dismisses the popup on outside touches. Each show call reapplies the
 * window settings in preShow and binds a new PopListAdapter to the stored list. It then places the
 * window centered on the activity or just below an anchor view.
 */
package com.Valnovio.pictureshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Valnovio.pictureshare.adapter.PopListAdapter;

import java.util.List;

public class CusListDialog {

	private Context mContext;
	private View mContentView;
	private WindowManager mWindowManager;
	private PopupWindow mPopupWindow;
	private LayoutInflater mInflater;
	private ImageButton delete=null;
	private PopMenuItemClickInterface listener=null;
	
	private TextView title_tv;
	/**
	 * The context must be an Activity if show is used without an anchor, because that path casts
	 * it to reach the decor view.
	 */
	public CusListDialog(Context context,List<PopItem> list,String title,PopMenuItemClickInterface inter) {
		
		listener=inter;
		mContext = context;
		mItems = list;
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
		View wholeView=mInflater.inflate(R.layout.cus_list_dialog, null);
		listView=(ListView) wholeView.findViewById(R.id.list_id);
		title_tv=(TextView) wholeView.findViewById(R.id.title);
		title_tv.setText(title);
		
		delete=(ImageButton) wholeView.findViewById(R.id.close);
		setContentView(wholeView);
	}
	
	private ListView listView=null;
	private List<PopItem> mItems=null;
	public void show() {
		show(null);
	}
	
	public void dismiss(){
		// Does nothing when the popup is not showing, so both the close button and item clicks can
		// call it.
		if(mPopupWindow!=null && mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
	}
	
	
	/**
	 * The item the user picked last, kept after the popup closes.
	 */
	private PopItem selectItem=null;
	public void show(View anchor) {
		preShow();
		
		delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
		
		
		final PopListAdapter adapter=new PopListAdapter(mContext, mItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				selectItem=(PopItem) adapter.getItem(position);
				if(listener!=null){
					// The listener runs before dismiss, so it receives the selection while the
					// popup is still on screen.
					listener.onItemClick(selectItem);
				}
				dismiss();
				
			}
		});
		
		if (anchor == null) {
			View parent = ((Activity) mContext).getWindow().getDecorView();
			// A null anchor centers the popup over the whole activity window.
			mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} else {
			int[] location = new int[2];

			anchor.getLocationOnScreen(location);

			Rect anchorRect = new Rect(location[0], location[1], location[0]
					+ anchor.getWidth(), location[1] + anchor.getHeight());

			mContentView.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			mContentView.measure(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			mContentView.getMeasuredHeight();

			mWindowManager.getDefaultDisplay().getHeight();

			int xPos = anchorRect.left;
			// Places the popup under the anchor's left edge, so an anchor at screen position (40,
			// 300) with height 60 puts the popup at (40, 360).
			int yPos = anchorRect.top + anchor.getHeight();

			Mylog.Log_v("xpos = "+anchorRect.left);
			Mylog.Log_v("ypos="+yPos);
			
			mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
		}
	}

	private void preShow() {
		// The width is fixed at 350 pixels, and the height follows the content.
		mPopupWindow.setWidth(350);
		mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.cus_list_background));
	}

	private void setContentView(View contentView) {
		mContentView = contentView;

		mPopupWindow.setContentView(contentView);
	}
}
