package com.Valnovio.pictureshare;

/**
 * Plain data holder for one praise notice.
 */
public class LatestPriseItem {
	public String studentName;
	public String parentName;
	public String parentPortrait;
	public String message;
	public String praiseTime;
	public int 	messageId;
	public int praiseId;
	/**
	 * Empty or null means no local photo to show.
	 */
	public String localPath; // photo path
	public int readFlag;
	int messageType;
}
