/*
 * Menu entry pairing an int type and a name, optionally carrying a LatestCommentItem.
 */
package com.Valnovio.pictureshare;

public class PopItem {
	public LatestCommentItem item = null;
	public String name;
	public int type;
	
	public PopItem(int item_type, String item_name) {
		type = item_type;
		name = item_name;
	}
	
	public void setItem(LatestCommentItem commentItem) {
		item = commentItem;
	}
}
