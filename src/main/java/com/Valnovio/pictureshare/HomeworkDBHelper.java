/*
 * Stores message records in a local SQLite table named "message", one row per message with up to
 * nine picture URLs, one audio URL and one video URL. Callers construct it with a schema version,
 * call open() to get a writable database, run inserts, queries or deletes, then call close().
 * Queries return raw cursors whose column order the caller relies on. Each query and delete
 * filters by user id, and by message type where one is given. Whenever the version changes, the
 * nested DatabaseHelper drops and recreates the table.
 */
package com.Valnovio.pictureshare;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HomeworkDBHelper {
	// database
	private static final String DATABASE_NAME = "message.db";
	/**
	 * Read only by the one-argument DatabaseHelper constructor; the public constructor passes its
	 * caller's version instead.
	 */
	private static int DATABASE_VERSION = 8;
	// columns
	private static final String ID = "_id";
	private static final String MESSAGE_ID = "message_id";
	private static final String MESSAGE_USER_ID = "user_id";
	private static final String MESSAGE_TYPE = "message_type";
	private static final String MESSAGE_STUDENT = "name";
	private static final String MESSAGE_CONTENT = "content";
	private static final String MESSAGE_TIME = "time";
	private static final String MESSAGE_PRAISE_COUNT = "praise_count";
	private static final String MESSAGE_COMMENT_COUNT = "comment_count";
	private static final String MESSAGE_PUBLISH_TIME = "publish_time";

	/**
	 * insertMessage builds picture column names as "pic_" plus an index from 0 to 8, so these
	 * names must keep that pattern.
	 */
	private static final String RECORD_PIC_0 = "pic_0";
	private static final String RECORD_PIC_1 = "pic_1";
	private static final String RECORD_PIC_2 = "pic_2";
	private static final String RECORD_PIC_3 = "pic_3";
	private static final String RECORD_PIC_4 = "pic_4";
	private static final String RECORD_PIC_5 = "pic_5";
	private static final String RECORD_PIC_6 = "pic_6";
	private static final String RECORD_PIC_7 = "pic_7";
	private static final String RECORD_PIC_8 = "pic_8";
	private static final String RECORD_AUDIO = "audio";
	private static final String RECORD_VIDEO = "video";
	// table
	private static final String MESSAGE_TABLE = "message";

	private static final String DATABASE_CREATE_HOMEWORK = "create table if not exists "
			+ MESSAGE_TABLE
			+ "("
			+ ID
			+ " integer primary key autoincrement,"
			+ MESSAGE_ID
			+ " integer "
			+ ","
			+ MESSAGE_USER_ID
			+ "  text "
			+ ","
			+ MESSAGE_TYPE
			+ " integer "
			+ ","
			+ MESSAGE_STUDENT
			+ "  text "
			+ ","
			+ MESSAGE_CONTENT
			+ "  text "
			+ ","
			+ MESSAGE_TIME
			+ " text "
			+ ","
			+ MESSAGE_PRAISE_COUNT
			+ " text "
			+ ","
			+ MESSAGE_COMMENT_COUNT
			+ " text "
			+ ","
			+ MESSAGE_PUBLISH_TIME
			+ " text "

			+ ","
			+ RECORD_PIC_0
			+ " text "
			+ ","
			+ RECORD_PIC_1
			+ " text "
			+ ","
			+ RECORD_PIC_2
			+ " text "
			+ ","
			+ RECORD_PIC_3
			+ " text "
			+ ","
			+ RECORD_PIC_4
			+ " text "
			+ ","
			+ RECORD_PIC_5
			+ " text "
			+ ","
			+ RECORD_PIC_6
			+ " text "
			+ ","
			+ RECORD_PIC_7
			+ " text "
			+ ","
			+ RECORD_PIC_8
			+ " text "
			+ "," + RECORD_AUDIO + " text " + "," + RECORD_VIDEO + " text" + ");";

	private final Context context;
	private DatabaseHelper dbHelper;
	/**
	 * Stays null until open() succeeds; every query and delete dereferences it, so open() must be
	 * called first.
	 */
	private SQLiteDatabase db = null;

	public HomeworkDBHelper(Context ctx, int version) {
		this.context = ctx;
		dbHelper = new DatabaseHelper(context, version);
	}

	public int getDBVersion() {
		return db.getVersion();
	}

	/**
	 * Returns null instead of throwing when the database cannot be opened, and db then keeps
	 * whatever value it had before.
	 */
	public HomeworkDBHelper open() {
		try {
			db = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			return null;
		}
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Copies the message fields into one row and places each attachment in the column matching its
	 * type code: 0 is a picture, 1 is a video and 2 is audio.
	 */
	public boolean insertMessage(MessageInfo item) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(MESSAGE_ID, item.messageId);
		initialValues.put(MESSAGE_USER_ID, item.user_id);
		initialValues.put(MESSAGE_TYPE, item.messageType);
		initialValues.put(MESSAGE_CONTENT, item.messageContent);
		initialValues.put(MESSAGE_TIME, item.commitTime);
		initialValues.put(MESSAGE_STUDENT, item.studentName);
		initialValues.put(MESSAGE_PUBLISH_TIME, item.publishTime);
		initialValues.put(MESSAGE_PRAISE_COUNT, item.praiseCount);
		initialValues.put(MESSAGE_COMMENT_COUNT, item.commentCount);
		if (item.attachment != null) {
			// at most 9 pictures fit into the pic_0..pic_8 columns
			int pictureCount = 0;
			for (int i = 0; i < item.attachment.size(); i++) {
				UploadFileInfo info = item.attachment.get(i);
				if (info.type == 0) {
					// Pictures beyond the ninth are skipped. For example, with 11 pictures the
					// first 9 fill pic_0 to pic_8 and the last 2 are dropped.
					if (pictureCount >= 9) {
						continue;
					}
					initialValues.put("pic_" + pictureCount, info.url);
					pictureCount++;
				} else if (info.type == 2) {
					// ContentValues.put replaces an earlier value for the same key, so if several
					// audio or video attachments are given, the last one wins.
					initialValues.put(RECORD_AUDIO, info.url);
				} else if (info.type == 1) {
					initialValues.put(RECORD_VIDEO, info.url);
				}
			}
		}
		// insert returns the new row id, or -1 on failure; autoincrement ids start at 1, so any
		// value above 0 means success.
		return (db.insert(MESSAGE_TABLE, null, initialValues) > 0);
	}

	public Cursor getOnePage(String usr_id, int type) {
		// The manager reads this cursor by position from 0 to 20, so this order must not change
		// without changing its reader.
		String[] columns = new String[] { ID, MESSAGE_ID, MESSAGE_USER_ID,
				MESSAGE_TYPE, MESSAGE_STUDENT, MESSAGE_CONTENT, MESSAGE_TIME,
				MESSAGE_PRAISE_COUNT, MESSAGE_COMMENT_COUNT,
				MESSAGE_PUBLISH_TIME, RECORD_PIC_0, RECORD_PIC_1, RECORD_PIC_2,
				RECORD_PIC_3, RECORD_PIC_4, RECORD_PIC_5, RECORD_PIC_6,
				RECORD_PIC_7, RECORD_PIC_8, RECORD_AUDIO, RECORD_VIDEO };
		// A distinct query on one user's messages of one type, with the highest message_id first;
		// the type is bound as a string argument.
		Cursor mCursor = db.query(true, MESSAGE_TABLE, columns,
				MESSAGE_USER_ID + "=? AND " + MESSAGE_TYPE + "=?", new String[] {
						usr_id, "" + type }, null, null, MESSAGE_ID + " desc",
				null);
		return mCursor;
	}

	/**
	 * Matches the message_id column, not the local _id, so every row of this user with that
	 * message_id is removed.
	 */
	public void deleteOneMessage(int id, String usr_id) {
		db.delete(MESSAGE_TABLE, MESSAGE_ID + "=? AND " + MESSAGE_USER_ID
				+ "=?", new String[] { "" + id, usr_id });
	}

	public void deleteALLHomework(String usr_id, int type) {
		db.delete(MESSAGE_TABLE, MESSAGE_USER_ID + "=? AND " + MESSAGE_TYPE
				+ "=?", new String[] { usr_id, "" + type });
	}

	/**
	 * Only the first row matters to callers, because the descending order puts the largest
	 * message_id first.
	 */
	public Cursor getMaxId(String usr_id, int type) {
		String[] columns = new String[] { MESSAGE_ID };
		Cursor mCursor = db.query(true, MESSAGE_TABLE, columns,
				MESSAGE_USER_ID + "=? AND " + MESSAGE_TYPE + "=?",
				new String[] { usr_id, "" + type }, null, null, MESSAGE_ID + " desc",
				null);
		return mCursor;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		public DatabaseHelper(Context context, int dbVersion) {
			super(context, DATABASE_NAME, null, dbVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE_HOMEWORK);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change, up or down the upgrade path, discards all stored messages
			// instead of migrating them.
			db.execSQL("DROP TABLE IF EXISTS " + MESSAGE_TABLE);
			onCreate(db);
		}
	}
}
