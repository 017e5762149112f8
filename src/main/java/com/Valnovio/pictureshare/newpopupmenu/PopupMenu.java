/*
 * Keeps an ordered list of MenuItem rows added with add. On show it inflates popup_menu, fills its
 * ListView through MenuAdapter and shows it as a drop-down under the anchor. Row positions index
 * the same items list for both callbacks. A row click passes the MenuItem to the
 * OnItemSelectedListener, and an icon click passes the position to the DeleteInterface. Both
 * dismiss the window before calling back, and either listener may be unset. The one PopupWindow is
 * reused across show calls.
 */
package com.Valnovio.pictureshare.newpopupmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Valnovio.pictureshare.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list under an anchor view. Tapping a row's title selects it; tapping its icon
 * deletes it. Either closes the list.
 */
public class PopupMenu {
	public interface OnItemSelectedListener {
		void onItemSelected(MenuItem item);
	}

	private final Context context;
	private final List<MenuItem> items = new ArrayList<MenuItem>();
	private final PopupWindow popupWindow;
	private OnItemSelectedListener listener;
	private DeleteInterface deleteListener;

	public PopupMenu(Context context) {
		this.context = context;
		popupWindow = new PopupWindow(context);
		// With focus, outside touches and a background drawable set, a touch outside the window or
		// the back key closes it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popover_background));
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
	}

	/**
	 * Ids are not checked, so duplicates are allowed. The returned item can be given its delete
	 * icon through setIcon.
	 */
	public MenuItem add(int itemId, String title) {
		MenuItem item = new MenuItem(itemId, title);
		items.add(item);
		return item;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	public void setDeleteListener(DeleteInterface deleteListener) {
		this.deleteListener = deleteListener;
	}

	public void show(View anchor) {
		// A new content view and adapter are built on every show, so items added since the last
		// show appear.
		View content = LayoutInflater.from(context).inflate(R.layout.popup_menu, null);
		ListView list = (ListView) content.findViewById(R.id.items);
		list.setAdapter(new MenuAdapter());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupWindow.dismiss();
				if (listener != null) {
					listener.onItemSelected(items.get(position));
				}
			}
		});
		popupWindow.setContentView(content);
		// The window takes the anchor's width. Before the anchor is laid out its width is 0, and
		// the window wraps its content instead.
		popupWindow.setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.showAsDropDown(anchor);
	}

	/**
	 * show sets the height back to WRAP_CONTENT, so this has lasting effect only after show. An
	 * open window is resized in place.
	 */
	public void setHeight(int height) {
		popupWindow.setHeight(height);
		if (popupWindow.isShowing()) {
			popupWindow.update(popupWindow.getWidth(), height);
		}
	}

	private class MenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return items.get(position).getItemId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.menu_list_item, parent, false);
			}
			MenuItem item = items.get(position);
			((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			icon.setImageDrawable(item.getIcon());
			// The click listener captures this position and is set again each time the row is
			// bound, so a recycled row reports its current position.
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					if (deleteListener != null) {
						deleteListener.onDeleteClicked(position);
					}
				}
			});
			return convertView;
		}
	}
}
