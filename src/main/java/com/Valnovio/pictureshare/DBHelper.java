/*
 * Stores shared posts for each user in one SQLite table, one row per post. Each row holds up to
 * nine picture URLs with matching local path columns, a raw byte blob, one audio URL and one video
 * URL. DBHelper wraps a SQLiteOpenHelper, and open() must run before any other call because it
 * sets the db handle that every query and write uses; close() releases it. Inserts skip a post
 * whose server_id and user_id pair is already stored. The read methods return cursors over one
 * fixed column list, ordered by server_id with the highest first, and DBManager turns them into
 * NoticeItem objects by column index. Any rise in version drops and recreates the table.
 */
package com.Valnovio.pictureshare;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作类
 */
public class DBHelper {

    /**
     * Default schema version, used only by the one-argument DatabaseHelper constructor; the
     * DBHelper constructor passes whatever version its caller supplies instead.
     */
    private static int DATABASE_VERSION = 8;

    private static final String DATABASE_NAME = "picshare_record_debug.db";

    private static final String RECORD_TABLE = "record_picshare";

    private static final String RECORD_ID = "_id";

    private static final String RECORD_SERVER_ID = "server_id";

    private static final String RECORD_USER_ID = "user_id";

    private static final String RECORD_TITLE = "title";

    private static final String RECORD_CONTENT = "content";

    /**
     * Base name of the first picture column; insertRecord builds pic_1 to pic_8 by appending an
     * underscore and the picture number, so the numbered constants below must keep that exact
     * pattern.
     */
    private static final String RECORD_PIC = "pic";

    /**
     * Base name of the first local path column; updatePicById builds path_1 to path_8 by appending
     * an underscore and the index, so the numbered path constants must match that pattern.
     */
    private static final String RECORD_PIC_PATH = "path";

    private static final String RECORD_PIC_1 = "pic_1";

    private static final String RECORD_PIC_PATH_1 = "path_1";

    private static final String RECORD_PIC_2 = "pic_2";

    private static final String RECORD_PIC_PATH_2 = "path_2";

    private static final String RECORD_PIC_3 = "pic_3";

    private static final String RECORD_PIC_PATH_3 = "path_3";

    private static final String RECORD_PIC_4 = "pic_4";

    private static final String RECORD_PIC_PATH_4 = "path_4";

    private static final String RECORD_PIC_5 = "pic_5";

    private static final String RECORD_PIC_PATH_5 = "path_5";

    private static final String RECORD_PIC_6 = "pic_6";

    private static final String RECORD_PIC_PATH_6 = "path_6";

    private static final String RECORD_PIC_7 = "pic_7";

    private static final String RECORD_PIC_PATH_7 = "path_7";

    private static final String RECORD_PIC_8 = "pic_8";

    private static final String RECORD_PIC_PATH_8 = "path_8";

    /**
     * Holds the item's raw byte array as a blob; it is written from item.raw and read back with
     * getBlob.
     */
    private static final String RECORD_PIC_BYTE = "pic_byte";

    private static final String RECORD_AUDIO = "audio";

    private static final String RECORD_VIDEO = "video";

    private static final String RECORD_TIME = "time";

    /**
     * The trailing numbers give table column order, which differs from the query projections after
     * 23: the table has audio, video, time, while the queries ask for time, audio, video.
     */
    private static final String DATABASE_CREATE_RECORD = "create table if not exists "
            + RECORD_TABLE
            + "("
            + RECORD_ID
            + " integer primary key autoincrement,"// 0
            + RECORD_SERVER_ID
            + " integer ,"// 1
            + RECORD_USER_ID
            + "  text ,"// 2
            + RECORD_TITLE
            + " text ,"// 3
            + RECORD_CONTENT
            + "  text ,"// 4
            + RECORD_PIC
            + " text ,"// 5
            + RECORD_PIC_PATH
            + " text,"// 6
            + RECORD_PIC_1
            + " text ,"// 7
            + RECORD_PIC_PATH_1
            + " text,"// 8
            + RECORD_PIC_2
            + " text ,"// 9
            + RECORD_PIC_PATH_2
            + " text,"// 10
            + RECORD_PIC_3
            + " text ,"// 11
            + RECORD_PIC_PATH_3
            + " text,"// 12
            + RECORD_PIC_4
            + " text ,"// 13
            + RECORD_PIC_PATH_4
            + " text,"// 14
            + RECORD_PIC_5
            + " text ,"// 15
            + RECORD_PIC_PATH_5
            + " text,"// 16
            + RECORD_PIC_6
            + " text ,"// 17
            + RECORD_PIC_PATH_6
            + " text,"// 18
            + RECORD_PIC_7
            + " text ,"// 19
            + RECORD_PIC_PATH_7
            + " text,"// 20
            + RECORD_PIC_8
            + " text ,"// 21
            + RECORD_PIC_PATH_8
            + " text,"// 22
            + RECORD_PIC_BYTE
            + " blob,"// 23byte数组对象
            + RECORD_AUDIO
            + " text ,"// 24
            + RECORD_VIDEO
            + " text ,"// 25
            + RECORD_TIME + " text);";

    private final Context context;
    private DatabaseHelper databaseHelper;
    /**
     * Null until open() runs; every query and write goes through this handle, so callers must open
     * first.
     */
    private SQLiteDatabase db;

    /**
     * Creates the table on first use and rebuilds it on upgrade, using the fixed file name and the
     * version chosen at construction.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public DatabaseHelper(Context context, int dbVersion) {
            super(context, DATABASE_NAME, null, dbVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Mylog.Log_v("create table" + RECORD_TABLE);
            // The statement uses if not exists, so running it when the table is already there
            // changes nothing.
            db.execSQL(DATABASE_CREATE_RECORD);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                int newVersion) {

            // The table is dropped before being recreated, so every stored row is lost whenever
            // the version rises, for example when a file at version 8 is opened with version 10.
            db.execSQL("DROP TABLE IF EXISTS " + RECORD_TABLE);
            onCreate(db);
        }
    }

    /**
     * Only builds the helper; no file is opened or created until open() is called.
     */
    public DBHelper(Context ctx, int db_version) {
        this.context = ctx;
        databaseHelper = new DatabaseHelper(context, db_version);
    }

    /**
     * Reads the version of the currently open database, so open() must have run first.
     */
    public int getDBVersion() {
        return db.getVersion();
    }

    /**
     * getWritableDatabase creates or upgrades the file if needed, which runs onCreate or
     * onUpgrade, and the returned handle is kept in db; returning this lets calls be chained.
     */
    public DBHelper open() throws SQLException {
        // 若是在helper类的getWritableDatabase与getReadableDatabase方法中,则已近执行了打开了数据库，我们就不需要自己来打开了
        db = databaseHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper's database; cursors from the query methods must be read before this, and
     * open() is needed again before any further call.
     */
    public void close() {
        databaseHelper.close();
    }

    /**
     * Returns false without writing when a row with the same server_id and user_id already exists.
     * It also returns false when the insert fails. The new row's id is kept in item._id.
     */
    public boolean insertRecord(NoticeItem item) {
        boolean flag = false;
        // The duplicate check runs first, so an existing server_id and user_id pair leaves both
        // the table and item._id unchanged.
        if (hasSameServerId(item)) {
        } else {
            ContentValues initialValues = new ContentValues();
            initialValues.put(RECORD_SERVER_ID, item.server_id);
            initialValues.put(RECORD_USER_ID, item.user_id);
            initialValues.put(RECORD_TITLE, item.title);
            initialValues.put(RECORD_CONTENT, item.content);
            initialValues.put(RECORD_PIC_BYTE, item.raw);
            initialValues.put(RECORD_TIME, item.time);
            // Counts picture attachments only; audio and video entries do not advance it.
            int pic_num = 0;
            if (item.attachment != null) {
             for(int i = 0;i< item.attachment.size();i++){
              UploadFileInfo info =  item.attachment.get(i);
              if(info.type == 0){
                  // There are nine picture slots, pic plus pic_1 to pic_8, so the loop stops at
                  // the tenth picture and also skips any audio or video entries listed after it.
                  if (pic_num >= 9) {
                  break;
                  } else {
                  // Example: attachments picture A, video V, picture B give pic=A, video=V and
                  // pic_1=B.
                  if (pic_num == 0) {
                  initialValues.put(RECORD_PIC, info.url);
                } else {
                      initialValues.put(RECORD_PIC + "_" + pic_num, info.url);
                }
                }
                  pic_num++;
              }else if(info.type == 2){
                  // If several audio entries appear, each put replaces the previous one, so only
                  // the last is stored; video works the same way.
                  initialValues.put(RECORD_AUDIO,  info.url);
              }else if(info.type == 1){
                  initialValues.put(RECORD_VIDEO,  info.url);
              }
             }
            }
            // insert returns the new row id, or -1 on failure; the value is stored in item._id
            // either way, so a failed insert leaves -1 there.
            if ((item._id = (int) db.insert(RECORD_TABLE, null, initialValues)) > 0)
                flag = true;
        }
        return flag;
    }

    /**
     * Returns one user's rows whose server_id is at least index_begin, highest server_id first, at
     * most limit rows; limit is the SQL LIMIT text, such as "10".
     */
    public Cursor getNoticeItemUp(int index_begin, String usr_id,
            String limit) {
        // Projection order fixes the cursor indexes that DBManager reads, with time at 24, audio
        // at 25 and video at 26.
        String[] columns = new String[] { RECORD_ID, // 0
                RECORD_SERVER_ID, // 1
                RECORD_USER_ID, // 2
                RECORD_TITLE, // 3
                RECORD_CONTENT, // 4
                RECORD_PIC,// 5
                RECORD_PIC_PATH,// 6
                RECORD_PIC_1,// 7
                RECORD_PIC_PATH_1,// 8
                RECORD_PIC_2,// 9
                RECORD_PIC_PATH_2,// 10
                RECORD_PIC_3,// 11
                RECORD_PIC_PATH_3,// 12
                RECORD_PIC_4,// 13
                RECORD_PIC_PATH_4,// 14
                RECORD_PIC_5,// 15
                RECORD_PIC_PATH_5,// 16
                RECORD_PIC_6,// 17
                RECORD_PIC_PATH_6,// 18
                RECORD_PIC_7,// 19
                RECORD_PIC_PATH_7,// 20
                RECORD_PIC_8,// 21
                RECORD_PIC_PATH_8,// 22
                RECORD_PIC_BYTE,// 23byte
                RECORD_TIME, // 24
                RECORD_AUDIO, // 25
                RECORD_VIDEO,// 26
        };

        String[] selectionArgs = new String[] { (usr_id), // usr_id
                String.valueOf(index_begin)// minorder
        };
        // server_id has integer affinity, so the bound text is compared as a number: "100" matches
        // 100 and above, not a text ordering.
        String selection = RECORD_USER_ID + "=? " + "AND" + " "
                + RECORD_SERVER_ID + ">=? ";

        // distinct is requested, but _id is in the projection, so no two rows are ever merged.
        Cursor mCursor = db
                .query(true, RECORD_TABLE, columns, selection, selectionArgs,
                        null, null, RECORD_SERVER_ID + " " + "desc", limit);

        return mCursor;
    }

    /**
     * Mirror of getNoticeItemUp that keeps server_id at most index_begin, so a row equal to
     * index_begin is returned by both.
     */
    public Cursor getNoticeItemDown(int index_begin, String usr_id,
            String limit) {
        String[] columns = new String[] { RECORD_ID, // 0
                RECORD_SERVER_ID, // 1
                RECORD_USER_ID, // 2
                RECORD_TITLE, // 3
                RECORD_CONTENT, // 4
                RECORD_PIC,// 5
                RECORD_PIC_PATH,// 6
                RECORD_PIC_1,// 7
                RECORD_PIC_PATH_1,// 8
                RECORD_PIC_2,// 9
                RECORD_PIC_PATH_2,// 10
                RECORD_PIC_3,// 11
                RECORD_PIC_PATH_3,// 12
                RECORD_PIC_4,// 13
                RECORD_PIC_PATH_4,// 14
                RECORD_PIC_5,// 15
                RECORD_PIC_PATH_5,// 16
                RECORD_PIC_6,// 17
                RECORD_PIC_PATH_6,// 18
                RECORD_PIC_7,// 19
                RECORD_PIC_PATH_7,// 20
                RECORD_PIC_8,// 21
                RECORD_PIC_PATH_8,// 22
                RECORD_PIC_BYTE,// 23byte
                RECORD_TIME, // 24
                RECORD_AUDIO, // 25
                RECORD_VIDEO,// 26
        };

        String[] selectionArgs = new String[] { (usr_id), // usr_id
                String.valueOf(index_begin)// minorder
        };
        String selection = RECORD_USER_ID + "=? " + "AND" + " "
                + RECORD_SERVER_ID + "<=? ";

        Cursor mCursor = db
                .query(true, RECORD_TABLE, columns, selection, selectionArgs,
                        null, null, RECORD_SERVER_ID + " " + "desc", limit);

        return mCursor;
    }

    /**
     * First page for a user: the pageCount rows with the highest server_id, with no lower or upper
     * bound.
     */
    public Cursor getMaxOnePage(String usr_id, String pageCount) {
        String[] columns = new String[] { RECORD_ID, // 0
                RECORD_SERVER_ID, // 1
                RECORD_USER_ID, // 2
                RECORD_TITLE, // 3
                RECORD_CONTENT, // 4
                RECORD_PIC,// 5
                RECORD_PIC_PATH,// 6
                RECORD_PIC_1,// 7
                RECORD_PIC_PATH_1,// 8
                RECORD_PIC_2,// 9
                RECORD_PIC_PATH_2,// 10
                RECORD_PIC_3,// 11
                RECORD_PIC_PATH_3,// 12
                RECORD_PIC_4,// 13
                RECORD_PIC_PATH_4,// 14
                RECORD_PIC_5,// 15
                RECORD_PIC_PATH_5,// 16
                RECORD_PIC_6,// 17
                RECORD_PIC_PATH_6,// 18
                RECORD_PIC_7,// 19
                RECORD_PIC_PATH_7,// 20
                RECORD_PIC_8,// 21
                RECORD_PIC_PATH_8,// 22
                RECORD_PIC_BYTE,// 23byte
                RECORD_TIME, // 24
                RECORD_AUDIO, // 25
                RECORD_VIDEO,// 26
        };
        String[] selectionArgs = new String[] { (usr_id) // user_id
        };
        String selection = RECORD_USER_ID + "=? " + "";

        Cursor mCursor = db
                .query(true, RECORD_TABLE, columns, selection, selectionArgs,
                        null, null, RECORD_SERVER_ID + " " + "desc", pageCount);

        return mCursor;
    }

    /**
     * Pages downward without repeats: pass the smallest server_id of the page already shown, and
     * the strict less-than excludes it. Example: a page ending at 41 with pageCount "20" yields up
     * to 20 rows from 40 down.
     */
    public Cursor getNextDownPage(String usr_id, String pageCount,
            String max_server_id) {
        String[] columns = new String[] { RECORD_ID, // 0
                RECORD_SERVER_ID, // 1
                RECORD_USER_ID, // 2
                RECORD_TITLE, // 3
                RECORD_CONTENT, // 4
                RECORD_PIC,// 5
                RECORD_PIC_PATH,// 6
                RECORD_PIC_1,// 7
                RECORD_PIC_PATH_1,// 8
                RECORD_PIC_2,// 9
                RECORD_PIC_PATH_2,// 10
                RECORD_PIC_3,// 11
                RECORD_PIC_PATH_3,// 12
                RECORD_PIC_4,// 13
                RECORD_PIC_PATH_4,// 14
                RECORD_PIC_5,// 15
                RECORD_PIC_PATH_5,// 16
                RECORD_PIC_6,// 17
                RECORD_PIC_PATH_6,// 18
                RECORD_PIC_7,// 19
                RECORD_PIC_PATH_7,// 20
                RECORD_PIC_8,// 21
                RECORD_PIC_PATH_8,// 22
                RECORD_PIC_BYTE,// 23byte
                RECORD_TIME, // 24
                RECORD_AUDIO, // 25
                RECORD_VIDEO,// 26
        };

        String[] selectionArgs = new String[] { (usr_id), // user_id
                max_server_id // max_server_id
        };
        String selection = RECORD_USER_ID + "=? " + "AND" + " "
                + RECORD_SERVER_ID + "<? ";

        Cursor mCursor = db
                .query(true, RECORD_TABLE, columns, selection, selectionArgs,
                        null, null, RECORD_SERVER_ID + " " + "desc", pageCount);

        return mCursor;
    }

    /**
     * Counts every row in the table across all users by loading their ids into a cursor; returns 0
     * if the query gives no cursor.
     */
    public int getTotalCount() {
        int totalCount = 0;
        String[] columns = new String[] { RECORD_ID, // 0
        };

        Cursor mCursor = db.query(true, RECORD_TABLE, columns, null, null,
                null, null, null, null);

        if (mCursor != null) {
            totalCount = mCursor.getCount();
            mCursor.close();
        }

        return totalCount;
    }
    
    /**
     * Writes only the local path columns of row item._id: path entry 0 goes to path, entries 1 to
     * 8 to path_1 to path_8, and later entries are ignored. Columns absent from args keep their
     * values. An empty list returns false without a write, and true means a row was updated.
     */
    public boolean updatePicById(NoticeItem item) {
        ContentValues args = new ContentValues();
        if (item.path.size() != 0) {
            for (int i = 0; i < item.path.size(); i++) {
                if (i == 0) {
                    args.put(RECORD_PIC_PATH, item.path.get(i));
                } else if (i < 9) {
                    args.put(RECORD_PIC_PATH + "_" + i,
                            item.path.get(i));
                }
            }
            return db.update(RECORD_TABLE, args, RECORD_ID + "=" + "?",
                    new String[] { String.valueOf(item._id) }) > 0;
        } else {
            return false;
        }
    }
    
    /**
     * True when a row with the same server_id and user_id exists; the cursor is closed before
     * returning, so no resource outlives the call.
     */
    public boolean hasSameServerId(NoticeItem item){
        boolean haveFlag = false;
        String[] columns = new String[] {RECORD_SERVER_ID , RECORD_USER_ID};
        String selection = RECORD_SERVER_ID +"= ? AND "+RECORD_USER_ID +" =?";
        String[] args = new String[]{String.valueOf(item.server_id),item.user_id};
        
        
        Cursor mCursor = db.query(true, RECORD_TABLE, columns, selection, args, null, null, null, null);

        if (mCursor != null) {
         if(mCursor.getCount()>0){
            haveFlag =  true;
             }
            mCursor.close();
        }

        return haveFlag;
    }
    

}
