package com.Valnovio.pictureshare;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.Valnovio.pictureshare.adapter.PopListAdapter;

import java.util.List;

/**
 * Drop-down list of PopItem entries (pop_list_item rows) shown under an anchor, as wide as it.
 * A tap hands the item to the listener and closes the list. focusable is passed on to the
 * PopupWindow: when true, Back or a touch outside the list also closes it.
 */
public class PopDialog {

	private PopupWindow mPopupWindow;
	private PopMenuItemClickInterface listener = null;

	public PopDialog(Context context, List<PopItem> list, PopMenuItemClickInterface inter, boolean focusable) {
		listener = inter;
		ListView listView = new ListView(context);
		listView.setAdapter(new PopListAdapter(context, list));
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onItemClick((PopItem) parent.getItemAtPosition(position));
				}
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow = new PopupWindow(listView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, focusable);
		mPopupWindow.setOutsideTouchable(focusable);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popover_background));
	}

	public void show(View anchor) {
		mPopupWindow.setWidth(anchor.getWidth());
		mPopupWindow.showAsDropDown(anchor);
	}
}
