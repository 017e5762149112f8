/*
 * Fields of one comment row, read by LatestCommentAdapter, including ids for replying and a local
 * photo path.
 */
package com.Valnovio.pictureshare;

public class LatestCommentItem {
	public String studentName;
	public String commentTime;
	public String commentUserName;
	public String commentUserPortrait;
	public String commentContent;
	public int 	messageId;
	public int commentId;
	public String localPath; // photo path
	public int readFlag;
	public String message;
	int messageType;
}
