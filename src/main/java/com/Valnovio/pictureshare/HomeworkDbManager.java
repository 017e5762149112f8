/*
 * Gives the app one call per operation on the local message cache, with each call opening the
 * helper, doing its work and closing it again. It creates the helper with schema version 11. Lists
 * from the server are stored by deleting every row for that user and type and then inserting the
 * new items. Cursors are turned back into MessageInfo objects, and each object's attachment list
 * is rebuilt from the picture, audio and video columns.
 */
package com.Valnovio.pictureshare;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 数据库管理类
 */
public class HomeworkDbManager {
	private HomeworkDBHelper db = null;

	public HomeworkDbManager(Context mContext) {
		// If the database file was stored under another version, the first open runs onUpgrade,
		// which drops the table.
		db = new HomeworkDBHelper(mContext, 11);
	}

	public int getDBVersion() {
		db.open();
		int v = db.getDBVersion();
		db.close();
		return v;
	}

	public boolean insertRecord(MessageInfo item) {
		db.open();
		boolean bo = db.insertMessage(item);
		db.close();
		return bo;
	}

	/**
	 * Works as a replace. A null or empty list returns false and leaves the stored rows as they
	 * are. Any other list returns true, whatever each insert returned.
	 */
	public boolean insertItemList(List<MessageInfo> listItem, String user_id, int type) {
		if (listItem == null || listItem.size() == 0) {
			return false;
		} else {
			db.open();
			db.deleteALLHomework(user_id, type);
			Iterator<MessageInfo> c = listItem.iterator();
			MessageInfo cItem;
			while (c.hasNext()) {
				cItem = c.next();
				db.insertMessage(cItem);
			}
			db.close();
			// The results of the individual inserts are discarded.
			return true;
		}
	}

	/**
	 * Returns null for a null cursor and an empty list when there are no rows. The positions 0 to
	 * 20 follow the column array in getOnePage.
	 */
	public List<MessageInfo> tranlateCursorToHomeworkItemList(Cursor cursor) {
		Mylog.Log_v("tranlateCursorToNoitceItmeList");
		List<MessageInfo> list = null;
		if (cursor == null) {
			return list;
		} else {
			list = new ArrayList<MessageInfo>();
			if (cursor.moveToFirst()) {
				do {
					MessageInfo item = new MessageInfo();
					item.id = cursor.getInt(0);
					item.messageId = cursor.getInt(1);
					item.user_id = cursor.getString(2);
					item.messageType = cursor.getInt(3);
					item.studentName = cursor.getString(4);
					item.messageContent = cursor.getString(5);
					item.commitTime = cursor.getString(6);
					item.praiseCount = cursor.getInt(7);
					item.commentCount = cursor.getInt(8);
					item.publishTime = cursor.getString(9);

					// Attachments are rebuilt as the non-empty pictures in column order, then
					// audio with type 2, then video with type 1. Null and empty columns are
					// skipped, so the order they had before they were stored is not kept.
					item.attachment = new ArrayList<UploadFileInfo>();
					String pic = cursor.getString(10);
					if (pic != null && !"".equals(pic)) {
						UploadFileInfo info = new UploadFileInfo();
						info.type = 0;
						info.url = pic;
						item.attachment.add(info);
					}
					pic = cursor.getString(11);
					if (pic != null && !"".equals(pic)) {
						UploadFileInfo info = new UploadFileInfo();
						info.type = 0;
						info.url = pic;
						item.attachment.add(info);
					}
					pic = cursor.getString(12);
					if (pic != null && !"".equals(pic)) {
						UploadFileInfo info = new UploadFileInfo();
						info.type = 0;
						info.url = pic;
						item.attachment.add(info);
					}
					pic = cursor.getString(13);
					if (pic != null && !"".equals(pic)) {
						UploadFileInfo info = new UploadFileInfo();
						info.type = 0;
						info.url = pic;
						item.attachment.add(info);
					}
					pic = cursor.getString(14);
					if (pic != null && !"".equals(pic)) {
						UploadFileInfo info = new UploadFileInfo();
						info.type = 0;
						info.url = pic;
						item.attachment.add(info);
					}
					pic = cursor.getString(15);
					if (pic != null && !"".equals(pic)) {
						UploadFileInfo info = new UploadFileInfo();
						info.type = 0;
						info.url = pic;
						item.attachment.add(info);
					}
					pic = cursor.getString(16);
					if (pic != null && !"".equals(pic)) {
						UploadFileInfo info = new UploadFileInfo();
						info.type = 0;
						info.url = pic;
						item.attachment.add(info);
					}
					pic = cursor.getString(17);
					if (pic != null && !"".equals(pic)) {
						UploadFileInfo info = new UploadFileInfo();
						info.type = 0;
						info.url = pic;
						item.attachment.add(info);
					}
					pic = cursor.getString(18);
					if (pic != null && !"".equals(pic)) {
						UploadFileInfo info = new UploadFileInfo();
						info.type = 0;
						info.url = pic;
						item.attachment.add(info);
					}
					String audio = cursor.getString(19);
					if (audio != null && !"".equals(audio)) {
						UploadFileInfo info = new UploadFileInfo();
						info.type = 2;
						info.url = audio;
						item.attachment.add(info);
					}
					String video = cursor.getString(20);
					if (video != null && !"".equals(video)) {
						UploadFileInfo info = new UploadFileInfo();
						info.type = 1;
						info.url = video;
						item.attachment.add(info);
					}
					list.add(item);
				} while (cursor.moveToNext());
			}
		}
		return list;
	}

	public List<MessageInfo> getMessageList(String usr_id, int type) {
		List<MessageInfo> list = null;
		// open() returns null when the database cannot be opened, and the method then returns null
		// without running the query.
		HomeworkDBHelper mTable = db.open();
		if (mTable == null) {
			return list;
		}
		Cursor cursor = db.getOnePage(usr_id, type);
		list = tranlateCursorToHomeworkItemList(cursor);
		colseCursor(cursor);
		db.close();
		return list;
	}

	/**
	 * Accepts null so that callers can pass whatever the helper returned.
	 */
	public void colseCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	public void deleteOneMessage(int id, String user_id) {
		db.open();
		db.deleteOneMessage(id, user_id);
		db.close();
	}

	public void deleteAllHomework(String user_id, int type) {
		db.open();
		db.deleteALLHomework(user_id, type);
		db.close();
	}

	/**
	 * Returns the first message_id of the descending query, which is the largest. It returns 0
	 * when no row matches the user and type.
	 */
	public int getMaxServerId(String user_id, int type) {
		int id = 0;
		db.open();
		Cursor cursor = db.getMaxId(user_id, type);
		if (cursor != null && cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		colseCursor(cursor);
		db.close();
		return id;
	}
}
