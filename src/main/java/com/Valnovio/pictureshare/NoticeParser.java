/*
 * Turns a JSON response whose "dynamic" array holds notice objects into NoticeItems, and stamps
 * each item with the user name kept in the login SharedPreferences. It returns null for a null or
 * empty response, for a missing array, or on any JSONException. An empty array gives an empty
 * list.
 */
package com.Valnovio.pictureshare;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeParser
{
	public static List<NoticeItem> parserNoticeList(Context context,String response)
	{
		if(response == null || "".equals(response))
			return null;
		
		List<NoticeItem> list = null;
		try
		{
			JSONObject jsonObject = new JSONObject(response);
			SharedPreferences para = context.getSharedPreferences(LoginActivity.PRE_NAME,Context.MODE_PRIVATE);
			final String usrName = para.getString(LoginActivity.PRE_NAME_USERNAME,"");
			if(jsonObject == null || !jsonObject.has("dynamic"))
				return null;
			JSONArray array = jsonObject.getJSONArray("dynamic");
			if(array == null)
				return null;
			list = new ArrayList<NoticeItem>();
			NoticeItem item = null;
			// A key missing from an object leaves that field at its default, so server_id stays 0
			// and content stays null. Title, path and raw are never filled here.
			for(int i = 0;i < array.length();i++)
			{
				JSONObject obj = array.getJSONObject(i);
				item = new NoticeItem();
				item.user_id = usrName;
				if(obj.has("dynamicContent"))
					item.content = obj.getString("dynamicContent");
				if(obj.has("dynamicIndex"))
					item.server_id = obj.getInt("dynamicIndex");
				if(obj.has("attachments"))
					item.attachment = HttpParserUtil.parserAttachment(obj.getJSONArray("attachments"));
				if(obj.has("publishTime"))
					item.time = obj.getString("publishTime");
				list.add(item);
			}
		} catch (JSONException e)
		{
			// One malformed element discards the whole list, not just that item.
			e.printStackTrace();
			list = null;
		}
		return list;
	}
}
