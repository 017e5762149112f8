/*
 * Data holder for one comment, produced by HttpParserUtil.parserCommentList and handed to
 * CommentAdapter.
 */
package com.Valnovio.pictureshare;

public class CommentItem {
	public int id;
	int readFlag;
	public String studentName;
	public String commentUserPortrait;
	public String commentUserName;
	public String commentContent;
	public String commentTime;
	
	public String localPath;
}
