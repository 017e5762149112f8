// Stand-in for the Baidu SDK class (location device): the options of a LocationClient; only the
// scan span changes what the stand-in does.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType;
	/** Milliseconds between fixes; below 1000 only one fix is reported. */
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
