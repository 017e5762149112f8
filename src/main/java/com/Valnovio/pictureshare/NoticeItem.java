/*
 * Holds one notice entry, and compareTo orders entries by server_id.
 */
package com.Valnovio.pictureshare;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NoticeItem implements Comparable<NoticeItem>,Parcelable
{
	public int _id;
	/** 用户id */
	public String user_id; // 用户id
	public int server_id;
	/** 资讯内容 */
	public String content;

	public String time;
	/** 标题 */
	public String title;
	/** 图片的路径信息 */
	public List<String> path;
	/** 图片的二进制数据 */
	public byte[] raw;
	/** 文件信息列表 */
	public List<UploadFileInfo> attachment;
	
	@Override
	public int compareTo(NoticeItem another)
	{
		// Sorts ascending: server_ids 5 and 9 give -4, so the entry with 5 comes first.
		return this.server_id - another.server_id;
	}

	@Override
	public int describeContents()
	{
		// 0 declares no special contents, such as file descriptors, in the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		
	}
}
