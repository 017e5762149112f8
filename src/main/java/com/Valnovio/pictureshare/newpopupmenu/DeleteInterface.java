package com.Valnovio.pictureshare.newpopupmenu;

/**
 * Told which row's delete icon was tapped.
 */
public interface DeleteInterface {
	void onDeleteClicked(int index);
}
