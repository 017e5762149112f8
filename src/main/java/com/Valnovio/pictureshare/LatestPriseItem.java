package com.Valnovio.pictureshare;

/**
 * Plain data holder for one praise notice, ordered by praiseId.
 */
public class LatestPriseItem implements Comparable<LatestPriseItem> {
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

	@Override
	public int compareTo(LatestPriseItem another) {
		return praiseId < another.praiseId ? -1 : (praiseId == another.praiseId ? 0 : 1);
	}
}
