/*
 * Gives the rest of the program a per-call interface to the post table. Each public method opens
 * the database, runs one DBHelper operation, converts any cursor into a list of NoticeItem
 * objects, then closes the cursor and database, so no handle stays open between calls. The helper
 * is built with schema version 10, so opening an older file drops and recreates its table. Reads
 * map cursor columns by fixed index, so they depend on the projection order inside DBHelper's
 * queries.
 */
package com.Valnovio.pictureshare;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
    private DBHelper db = null;

    public DBManager(Context mContext) {
        // Version 10 overrides DBHelper's own default of 8; raising it runs onUpgrade, which
        // deletes all stored posts.
        db = new DBHelper(mContext, 10);
    }

    public int getDBVersion() {
        int version = 0;
        db.open();
        version = db.getDBVersion();
        db.close();
        return version;
    }
    /*
     * 插入单条记录
     */
    public boolean insertRecord(NoticeItem item) {
        boolean bo = true;
        db.open();
        // False covers both a duplicate server_id and user_id pair and a failed insert.
        bo = db.insertRecord(item);
        db.close();
        return bo;
    }

    /*
     * 插入多条记录
     */
    public boolean insertItemList(List<NoticeItem> listItem) {
        // A null or empty list returns false before the database is opened.
        if(listItem == null || listItem.size() == 0){
         return false;
        }
        db.open();
        // All items share one open database; per-item results are ignored, so true only means the
        // list was non-empty, and duplicates are skipped without notice.
        for(NoticeItem cItem:listItem){
            db.insertRecord(cItem);
        }
        db.close();
        return true;
    }

    /*
     * 向下查找指定个数记录
     */
    public List<NoticeItem> getNoticeDown(int maxOrder, String usr_id,
            String lastOrder) {
        List<NoticeItem> listData = null;
        db.open();
        // lastOrder is passed on as the row limit; only rows with server_id at most maxOrder are
        // returned.
        Cursor raw = db.getNoticeItemDown(maxOrder, usr_id, lastOrder);
        listData = tranlateCursorToNoitceItmeList(raw);
        // The cursor is fully converted before it and the database are closed, since its rows
        // cannot be read afterwards.
        colseCursor(raw);
        db.close();
        return listData;

    }

    /*
     * 请求最近的指定条数数据
     */
    public List<NoticeItem> getMaxOnePage(String usr_id, String pageCount) {
        List<NoticeItem> listData = null;
        db.open();
        Cursor raw = db.getMaxOnePage(usr_id, pageCount);
        listData = tranlateCursorToNoitceItmeList(raw);
        colseCursor(raw);
        db.close();
        return listData;

    }

    /*
     * 根据起始点请求下面的指定条数
     */
    public List<NoticeItem> getNextDownPage(String usr_id, String pageCount,
            String max_seqno) {
        List<NoticeItem> listData = null;
        db.open();
        // max_seqno becomes the exclusive upper bound on server_id.
        Cursor raw = db.getNextDownPage(usr_id, pageCount, max_seqno);
        listData = tranlateCursorToNoitceItmeList(raw);
        colseCursor(raw);
        db.close();
        return listData;

    }

    /*
     * 向上查找指定个数记录
     */
    public List<NoticeItem> getNoticeUp(int maxOrder, String usr_id,
            String lastOrder) {
        List<NoticeItem> listData = null;
        db.open();
        // Rows with server_id at least maxOrder, still highest first, with lastOrder as the limit.
        Cursor raw = db.getNoticeItemUp(maxOrder, usr_id, lastOrder);
        listData = tranlateCursorToNoitceItmeList(raw);
        colseCursor(raw);
        db.close();
        return listData;

    }

    /**
     * Closes a cursor and ignores null, so callers need no check of their own.
     */
    public void colseCursor(Cursor cur) {
        if (cur != null) {
            cur.close();
        } else {
            return;
        }
    }

    /**
     * 提供方法 将cusor变成list<NoticeItem>
     */

    public List<NoticeItem> tranlateCursorToNoitceItmeList(Cursor c) {
        Mylog.Log_v("tranlateCursorToNoitceItmeList");
        // Returns null only for a null cursor; a cursor with no rows gives an empty list.
        if (c == null) {
            return null;
        }
        List<NoticeItem> list = new ArrayList<NoticeItem>();

        // moveToFirst is false on an empty cursor, so the loop is skipped.
        if (c.moveToFirst()) {
            do {
                NoticeItem item = new NoticeItem();
                String path = "";
                // 构造NoticeItem对象并存储的数据
                item._id = c.getInt(0);
                item.server_id = c.getInt(1);
                item.user_id = c.getString(2);
                item.title = c.getString(3);
                item.content = c.getString(4);
                item.attachment =  new ArrayList<UploadFileInfo>();
                UploadFileInfo info;
                // Picture URLs at 5, 7, ... 21 become type 0 attachments, and paths at 6, 8, ...
                // 22 go into item.path, each only when non-null and non-empty. Gaps close up: if
                // pic_1 is empty and pic_2 is set, pic_2 becomes the second attachment.
                path = c.getString(5);
                if (path != null && !"".equals(path)) {
                    info = new UploadFileInfo();
                    info.type = 0;
                    info.url = path;
                    item.attachment.add(info);
                }
                item.path = new ArrayList<String>();
                path = c.getString(6);
                if (path != null && !"".equals(path)) {
                    item.path.add(path);
                }
                path = c.getString(7);
                if (path != null && !"".equals(path)) {
                    info = new UploadFileInfo();
                    info.type = 0;
                    info.url = path;
                    item.attachment.add(info);
                }
                path = c.getString(8);
                if (path != null && !"".equals(path)) {
                    item.path.add(path);
                }
                path = c.getString(9);
                if (path != null && !"".equals(path)) {
                    info = new UploadFileInfo();
                    info.type = 0;
                    info.url = path;
                    item.attachment.add(info);
                }
                path = c.getString(10);
                if (path != null && !"".equals(path)) {
                    item.path.add(path);
                }
                path = c.getString(11);
                if (path != null && !"".equals(path)) {
                    info = new UploadFileInfo();
                    info.type = 0;
                    info.url = path;
                    item.attachment.add(info);
                }
                path = c.getString(12);
                if (path != null && !"".equals(path)) {
                    item.path.add(path);
                }
                path = c.getString(13);
                if (path != null && !"".equals(path)) {
                    info = new UploadFileInfo();
                    info.type = 0;
                    info.url = path;
                    item.attachment.add(info);
                }
                path = c.getString(14);
                if (path != null && !"".equals(path)) {
                    item.path.add(path);
                }
                path = c.getString(15);
                if (path != null && !"".equals(path)) {
                    info = new UploadFileInfo();
                    info.type = 0;
                    info.url = path;
                    item.attachment.add(info);
                }
                path = c.getString(16);
                if (path != null && !"".equals(path)) {
                    item.path.add(path);
                }
                path = c.getString(17);
                if (path != null && !"".equals(path)) {
                    info = new UploadFileInfo();
                    info.type = 0;
                    info.url = path;
                    item.attachment.add(info);
                }
                path = c.getString(18);
                if (path != null && !"".equals(path)) {
                    item.path.add(path);
                }
                path = c.getString(19);
                if (path != null && !"".equals(path)) {
                    info = new UploadFileInfo();
                    info.type = 0;
                    info.url = path;
                    item.attachment.add(info);
                }
                path = c.getString(20);
                if (path != null && !"".equals(path)) {
                    item.path.add(path);
                }
                path = c.getString(21);
                if (path != null && !"".equals(path)) {
                    info = new UploadFileInfo();
                    info.type = 0;
                    info.url = path;
                    item.attachment.add(info);
                }
                path = c.getString(22);
                if (path != null && !"".equals(path)) {
                    item.path.add(path);
                }
                // Indexes 23 and 24 follow DBHelper's projection, where the blob and time sit
                // there, not the table's own column order.
                item.raw = c.getBlob(23);
                item.time = c.getString(24);
                Mylog.Log_v(String.valueOf(item._id) + " "
                        + String.valueOf(item.server_id) + " " + item.user_id
                        + " " + item.title + " " + item.content + " "
                        + " " + item.time);
                list.add(item);

            } while (c.moveToNext());
        }
        return list;
    }
    /**
     * Opens the database, rewrites the path columns of row item._id, then closes it; false when
     * the path list is empty or no row matched.
     */
    public boolean updatePicById(NoticeItem item) {
        db.open();
        boolean bo = db.updatePicById(item);
        db.close();
        return bo;
    }
}
