/*
 * Mutable record of one garden: identity, type and kind codes, region, address text and
 * coordinates.
 */
package com.Valnovio.pictureshare;

public class GardenInfo {
	public String gardenId;
	public String gardenName;
	public int gardenType;
	public int gardenKind;
	public String province;
	public String city;
	public String gardenAddress;
	public double longtitude;
	public double latitue;
	public String addrssLabel;
}
