/*
 * Callback with one no-argument method, editClick, for reporting edits.
 */
package com.Valnovio.pictureshare;

public interface onEditClick {
	
	public void editClick();

}
