package com.Valnovio.pictureshare;

/**
 * Plain data holder for one secretary notice, ordered by secretaryId.
 */
public class LatestSecretaryItem implements Comparable<LatestSecretaryItem> {
	public String content;
	public String publishTime;
	public String link;
	public String images;
	public int secretaryId;
	/**
	 * Only content and publishTime are shown by the adapter.
	 */
	public int readFlag;

	@Override
	public int compareTo(LatestSecretaryItem another) {
		return secretaryId < another.secretaryId ? -1 : (secretaryId == another.secretaryId ? 0 : 1);
	}
}
