package com.Valnovio.pictureshare.newpopupmenu;

import android.graphics.drawable.Drawable;

/**
 * One row of a PopupMenu: its id, its title and the delete icon beside it.
 */
public class MenuItem {
	private final int itemId;
	private final String title;
	private Drawable icon;

	public MenuItem(int itemId, String title) {
		this.itemId = itemId;
		this.title = title;
	}

	public int getItemId() {
		return itemId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public MenuItem setIcon(Drawable icon) {
		this.icon = icon;
		return this;
	}
}
