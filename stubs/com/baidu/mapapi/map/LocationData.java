// Stand-in for the Baidu SDK class (map renderer): plain holder of a position for the map.
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
