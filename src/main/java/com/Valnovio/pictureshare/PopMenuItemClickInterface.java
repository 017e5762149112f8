/*
 * Callback receiving the PopItem of a clicked pop-up menu entry.
 */
package com.Valnovio.pictureshare;

public interface PopMenuItemClickInterface {
	public void onItemClick(PopItem tag);
}
