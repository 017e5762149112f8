package com.Valnovio.pictureshare;

/**
 * Plain data holder for one secretary notice.
 */
public class LatestSecretaryItem {
	public String content;
	public String publishTime;
	public String link;
	public String images;
	public int secretaryId;
	/**
	 * Only content and publishTime are shown by the adapter.
	 */
	public int readFlag;
}
