package com.Valnovio.pictureshare;

import java.util.List;

/**
 * One message the teacher sent, as the server lists it and message.db keeps it. Ordered by
 * messageId, so a list sorted in reverse holds the newest first.
 */
public class MessageInfo implements Comparable<MessageInfo> {
	public int id;
	public int messageId;
	public String user_id;
	public int messageType;
	public String studentName;
	public String messageContent;
	public String commitTime;
	public int praiseCount;
	public int commentCount;
	public String publishTime;
	public List<UploadFileInfo> attachment;

	public MessageInfo() {
	}

	@Override
	public int compareTo(MessageInfo another) {
		return messageId < another.messageId ? -1 : (messageId == another.messageId ? 0 : 1);
	}
}
