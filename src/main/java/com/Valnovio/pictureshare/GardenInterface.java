/*
 * Callbacks for add, location and edit actions on a GardenInfo item.
 */
package com.Valnovio.pictureshare;

public interface GardenInterface {
	public void onAddClick(GardenInfo school);

	public void onLocationClick(GardenInfo school);

	public void onEditClick(GardenInfo school);
}
