/*
 * Plain field holder for one entry of the received list, including a read flag.
 */
package com.Valnovio.pictureshare;

public class ReceivedItem {
	public int id;
	public String studentName;
	public String parentName;
	public String parentPortrait;
	public String localPath;
	public String praiseTime;
	public int readFlag;
}
