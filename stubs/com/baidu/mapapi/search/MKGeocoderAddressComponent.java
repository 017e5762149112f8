// Stand-in for the Baidu SDK class (geocoding server): the province and city of a looked-up
// address.
package com.baidu.mapapi.search;

public class MKGeocoderAddressComponent {
	public String province;
	public String city;
}
