/*
 * Two callbacks, one for each of the menu's take and pick choices.
 */
package com.Valnovio.pictureshare;

public interface TakePickMenuInterface 
{
	void onTakeClick();
	
	void onPickClick();
}
