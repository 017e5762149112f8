/*
 * Wraps one server JSON response: the constructor parses the raw text once, and each getter reads
 * one field from the top level or from the userInfo or gardenInfo objects. When the field or the
 * parse is missing, a getter returns an empty string, null or a default code. loginResult and
 * errorCode turn the server's status strings into the negative integer codes declared here.
 * infoFinished, getAllClass and getToken also copy what they read into public static fields, so
 * other code can read the current user's data without keeping the parser. Within this class those
 * statics are written only by those three methods.
 */
package com.Valnovio.pictureshare;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser
{
	//error code define
	public static final int SUCCESS_CODE = 0;
	/**
	 * Codes are zero for success and negative otherwise. OTHER_ERROR_CODE (-8) has no status
	 * string of its own and also marks a response that could not be read.
	 */
	public static final int SYSTEM_ERROR_CODE = -1;
	public static final int PARA_ERROR_CODE = -2;
	public static final int TOKEN_ERROR_CODE = -3;
	public static final int CLIENTTYPE_ERROR_CODE = -4;
	public static final int USER_NOT_EXIST_CODE = -5;
	public static final int PASSWORD_ERROR_CODE = -6;
	public static final int CLASS_NOT_EXIST_CODE = -7;
	public static final int OTHER_ERROR_CODE = -8;
	
	//error code string define
	public static final String SUCCESS_STRING = "s001";
	/**
	 * Status strings carried in the status field. Each maps to the code declared in the same
	 * position above; for example "e003" maps to TOKEN_ERROR_CODE (-3).
	 */
	public static final String SYSTEM_ERROR_STRING = "e001";
	public static final String PARA_ERROR_STRING = "e002";
	public static final String TOKEN_ERROR_STRING = "e003";
	public static final String CLIENTTYPE_ERROR_STRING = "e004";
	public static final String USER_NOT_EXIST_STRING = "e005";
	public static final String PASSWORD_ERROR_STRING = "e006";
	public static final String CLASS_NOT_EXIST_STRING = "e007";
	
	/**
	 * Key names looked up in the response JSON. TOTAL and TODAY are also compared against the
	 * value of the time field in getTotalInfo.
	 */
	private final String STATUS_TAG = "status";
	private final String TOKEN_TAG = "token";
	private final String USER_INFO_TAG = "userInfo";
	private final String USER_NAME_TAG = "userName";
	private final String REAL_NAME_TAG = "realName";
	private final String CLASS_CODE_TAG = "classCode";
	private final String CLASS_NAME_TAG = "className";
	private final String GARDEN_INFO_TAG = "gardenInfo";
	private final String CLASS_INFO_TAG = "classInfo";
	private final String GARDEN_CODE_TAG = "gardenCode";
	private final String GARDEN_NAME_TAG = "gardenName";
	private final String EMAIL = "email";
	private final String PHONE_NUMBER = "phoneNum";
	private final String VERTIFY_CODE = "verifyCode";
	private final String PUBLISH_ADDR = "fileServerAddr";
	private final String UPDATE_URL_TAG = "updateUrl";
	private final String STATISTICS = "statistics";
	private final String TOTAL = "total";
	private final String TODAY = "today";
	private final String TIME = "time";

	
	/**
	 * Stays null when the input was null, empty or not a valid JSON object, and every getter
	 * checks it first before falling back to its default.
	 */
	private JSONObject jsonObject = null;
	private String serverResponseString = null;

	/**
	 * Copies of the current user's data shared by all instances. They start as empty strings
	 * rather than null, so getAllClass can call equals on static_class_code even before
	 * infoFinished has filled it.
	 */
	public static String static_usr_code = "" , static_garden_code = "",  static_class_code = "";
	public static String static_garden_name= "", static_class_name= "";
	public static String static_real_name= "";
	public static String static_token= "";

	/**
	 * Per-instance copies: real_name is set only by infoFinished, and user_name is not written in
	 * this class.
	 */
	public String user_name = null;	
	public String real_name = null;
	
	/**
	 * Keeps the raw text for getResponseString and parses it once. A parse failure is only
	 * printed, which leaves jsonObject null so every getter returns its default.
	 */
	ResponseParser(String str)
	{
		serverResponseString = str;
		if((str != null) && (!"".equals(str)))
		{	
			try
			{
				jsonObject = new JSONObject(str);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Maps the status field to an error code. Unlike errorCode, an unknown status or a missing
	 * status field gives SYSTEM_ERROR_CODE here. An unparsed response or a JSONException leaves
	 * the result at OTHER_ERROR_CODE.
	 */
	public int loginResult()
	{
		int error = OTHER_ERROR_CODE;
		if(jsonObject != null)
		{
			try
			{
				if(jsonObject.has(STATUS_TAG))
				{
					String status_error_string = jsonObject.getString(STATUS_TAG);
					if(SUCCESS_STRING.equals(status_error_string))
					{
						error = SUCCESS_CODE;
					}
					else if(SYSTEM_ERROR_STRING.equals(status_error_string))
					{
						error = SYSTEM_ERROR_CODE;
					}else if(PARA_ERROR_STRING.equals(status_error_string))
					{
						error = PARA_ERROR_CODE;
					}
					else if(TOKEN_ERROR_STRING.equals(status_error_string))
					{
						error = TOKEN_ERROR_CODE;
					}
					else if(CLIENTTYPE_ERROR_STRING.equals(status_error_string))
					{
						error = CLIENTTYPE_ERROR_CODE;
					}
					else if(USER_NOT_EXIST_STRING.equals(status_error_string))
					{
						error = USER_NOT_EXIST_CODE;
					}
					else if(PASSWORD_ERROR_STRING.equals(status_error_string))
					{
						error = PASSWORD_ERROR_CODE;
					}
					else if(CLASS_NOT_EXIST_STRING.equals(status_error_string))
					{
						error = CLASS_NOT_EXIST_CODE;
					}
					else
					{
						error = SYSTEM_ERROR_CODE;
					}
				}
				else
				{
					error = SYSTEM_ERROR_CODE;
				}
			}catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return error;
	}

	/**
	 * Reports whether userInfo has both a non-empty realName and a non-empty classCode, storing
	 * realName, classCode and userName into the static fields along the way. For example,
	 * {"userInfo":{"realName":"A","classCode":""}} stores both values but returns false because
	 * the class code is empty.
	 */
	public boolean infoFinished()
	{
		String cl = "";
		if((jsonObject != null) && jsonObject.has(USER_INFO_TAG))
		{
			try
			{
				JSONObject userObject = jsonObject.getJSONObject(USER_INFO_TAG);
				if(userObject != null)
				{
					if(userObject.has(REAL_NAME_TAG))
					{
						real_name = userObject.getString(REAL_NAME_TAG);
						static_real_name = real_name;
					}
					if(userObject.has(CLASS_CODE_TAG))
					{
						cl = userObject.getString(CLASS_CODE_TAG);
						static_class_code = cl;
					}
					if(userObject.has(USER_NAME_TAG)){
						static_usr_code = userObject.getString(USER_NAME_TAG);
					}
					
					// cl starts as "", so a missing classCode fails this test even when realName
					// is present.
					if((real_name != null) && (!"".equals(real_name)) && (cl != null) && (!"".equals(cl)))
					{
						return true;
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	/**
	 * Reads userInfo.classCode without touching static_class_code, unlike infoFinished, and
	 * returns "" when the key is absent.
	 */
	public String getClassCode()
	{
		String classCode = "";
		if((jsonObject != null) && jsonObject.has(USER_INFO_TAG))
		{
			try
			{
				JSONObject userObject = jsonObject.getJSONObject(USER_INFO_TAG);
				if((userObject != null) && userObject.has(CLASS_CODE_TAG))
				{
					classCode = userObject.getString(CLASS_CODE_TAG);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return classCode;
	}

	/**
	 * Scans gardenInfo.classInfo for the entry whose classCode equals class_code and returns its
	 * className, or "" if no entry matches. class_code must not be null, since equals is called on
	 * it.
	 */
	public String getClassName(String class_code)
	{
		String className = "";
		if((jsonObject != null) && jsonObject.has(GARDEN_INFO_TAG))
		{
			try
			{
				JSONObject garden_object = jsonObject.getJSONObject(GARDEN_INFO_TAG);
				if((garden_object != null) && garden_object.has(CLASS_INFO_TAG))
				{
					JSONArray classArray = garden_object.getJSONArray(CLASS_INFO_TAG);
					if(classArray != null)
					{
						int size = classArray.length();
						String classCode = null;
						String className_box = null;
						for(int i=0; i<size; ++i)
						{
							JSONObject class_object = classArray.getJSONObject(i);
							if(class_object.has(CLASS_CODE_TAG))
							{
								classCode = class_object.getString(CLASS_CODE_TAG);
							}
							if(class_object.has(CLASS_NAME_TAG))
							{
								className_box = class_object.getString(CLASS_NAME_TAG);				
							}
							// Calling equals on the argument tolerates a null classCode from the
							// entry, and the first matching entry ends the scan.
							if(class_code.equals(classCode))
							{
								className = className_box;
								break;
							}
							Mylog.Log_v("code = " + classCode + "name = " + className);
						}	
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return className;
	}
	
	/**
	 * Returns the top-level token and also stores it in static_token. When there is no token it
	 * returns null, not "", and leaves static_token unchanged.
	 */
	public String getToken(){
		if((jsonObject != null) && jsonObject.has(TOKEN_TAG)){
			try{
				static_token = jsonObject.getString(TOKEN_TAG);
				return static_token;
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Top-level updateUrl, or "" when it is absent or the response did not parse.
	 */
	public String getUpdateURL()
	{
		String url = "";
		if((jsonObject != null) && jsonObject.has(UPDATE_URL_TAG))
		{
			try
			{
				url = jsonObject.getString(UPDATE_URL_TAG);										
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return url;		
	}
	
	/**
	 * Builds a map from class name to class code over gardenInfo.classInfo, so a name shared by
	 * two entries keeps only the later code. While scanning, the entry whose code equals
	 * static_class_code sets static_class_name, so infoFinished has to run first for that name to
	 * be found.
	 */
	public Map<String, String> getAllClass()
	{
		Map<String, String> classMap = new HashMap<String, String>();
		if((jsonObject != null) && jsonObject.has(GARDEN_INFO_TAG))
		{
			try
			{
				JSONObject garden_object = jsonObject.getJSONObject(GARDEN_INFO_TAG);
				if((garden_object != null) && garden_object.has(CLASS_INFO_TAG))
				{
					JSONArray classArray = garden_object.getJSONArray(CLASS_INFO_TAG);
					if(classArray != null)
					{
						int size = classArray.length();
						String classCode = null;
						String className = null;
						for(int i=0; i<size; ++i)
						{
							JSONObject class_object = classArray.getJSONObject(i);
							if(class_object.has(CLASS_CODE_TAG))
							{
								classCode = class_object.getString(CLASS_CODE_TAG);
							}
							if(class_object.has(CLASS_NAME_TAG))
							{
								className = class_object.getString(CLASS_NAME_TAG);				
							}
							if(static_class_code.equals(classCode))
							{
								static_class_name = className;
							}
							classMap.put(className, classCode);
							Mylog.Log_v("code = " + classCode + "name = " + className);
						}	
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return classMap;
	}
	
	/**
	 * Returns the exact text given to the constructor, even when it did not parse as JSON.
	 */
	public String getResponseString()
	{
		return serverResponseString;
	}
	/**
	 * Reads gardenInfo.gardenName, returning "" when gardenInfo or the name is absent.
	 */
	public String getGardenName()
	{
		String gardenName = "";
		if((jsonObject != null) && jsonObject.has(GARDEN_INFO_TAG))
		{
			try
			{
				JSONObject garden_object = jsonObject.getJSONObject(GARDEN_INFO_TAG);
				if((garden_object != null) && garden_object.has(GARDEN_NAME_TAG))
				{
					gardenName = garden_object.getString(GARDEN_NAME_TAG);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return gardenName;		
	}
	
	/**
	 * Same realName lookup that infoFinished does, but with no writes to real_name or
	 * static_real_name.
	 */
	public String getRealName()
	{
		String realName = "";
		if((jsonObject != null) && jsonObject.has(USER_INFO_TAG))
		{
			try
			{
				JSONObject userObject = jsonObject.getJSONObject(USER_INFO_TAG);
				if((userObject != null) && userObject.has(REAL_NAME_TAG))
				{
					realName = userObject.getString(REAL_NAME_TAG);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return realName;
	}
	
	/**
	 * Like the other userInfo getters below, this returns "" when userInfo, the key or the parse
	 * is missing.
	 */
	public String getEmail()
	{
		String Email = "";
		if((jsonObject != null) && jsonObject.has(USER_INFO_TAG))
		{
			try
			{
				JSONObject userObject = jsonObject.getJSONObject(USER_INFO_TAG);
				if((userObject != null) && userObject.has(EMAIL))
				{
					Email = userObject.getString(EMAIL);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return Email;
	}
	
	public String getVeritfyCode()
	{
		String code = "";
		if((jsonObject != null) && jsonObject.has(USER_INFO_TAG))
		{
			try
			{
				JSONObject userObject = jsonObject.getJSONObject(USER_INFO_TAG);
				if((userObject != null) && userObject.has(VERTIFY_CODE))
				{
					code = userObject.getString(VERTIFY_CODE);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return code;		
	}

	public String getPhone()
	{
		String phone = "";
		if((jsonObject != null) && jsonObject.has(USER_INFO_TAG))
		{
			try
			{
				JSONObject userObject = jsonObject.getJSONObject(USER_INFO_TAG);
				if((userObject != null) && userObject.has(PHONE_NUMBER))
				{
					phone = userObject.getString(PHONE_NUMBER);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return phone;		
	}	

	/**
	 * Reads userInfo.userName without storing it, unlike infoFinished, which copies it into
	 * static_usr_code.
	 */
	public String getUserName()
	{
		String usrName = "";
		if((jsonObject != null) && jsonObject.has(USER_INFO_TAG))
		{
			try
			{
				JSONObject userObject = jsonObject.getJSONObject(USER_INFO_TAG);
				if((userObject != null) && userObject.has(USER_NAME_TAG))
				{
					usrName = userObject.getString(USER_NAME_TAG);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return usrName;		
	}

	/**
	 * Reads the top-level fileServerAddr, not a field inside userInfo, and returns "" when it is
	 * absent.
	 */
	public String getPublishAdd()
	{
		String addr = "";
		if((jsonObject != null) && jsonObject.has(PUBLISH_ADDR))
		{
			try
			{
				addr = jsonObject.getString(PUBLISH_ADDR);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return addr;		
	}
	
	/**
	 * Stateless status-to-code mapping that needs no parsed response. Any unknown or null string
	 * gives OTHER_ERROR_CODE; for example "e009" yields -8.
	 */
	public static int errorCode(String errorCode){
		if(SUCCESS_STRING.equals(errorCode)){
			return SUCCESS_CODE;
			}
			else if(SYSTEM_ERROR_STRING.equals(errorCode))
			{
				return SYSTEM_ERROR_CODE;
			}else if(PARA_ERROR_STRING.equals(errorCode))
			{
				return PARA_ERROR_CODE;
			}
			else if(TOKEN_ERROR_STRING.equals(errorCode))
			{
				return TOKEN_ERROR_CODE;
			}
			else if(CLIENTTYPE_ERROR_STRING.equals(errorCode))
			{
				return CLIENTTYPE_ERROR_CODE;
			}
			else if(USER_NOT_EXIST_STRING.equals(errorCode))
			{
				return USER_NOT_EXIST_CODE;
			}
			else if(PASSWORD_ERROR_STRING.equals(errorCode))
			{
				return PASSWORD_ERROR_CODE;
			}
			else if(CLASS_NOT_EXIST_STRING.equals(errorCode))
			{
				return CLASS_NOT_EXIST_CODE;
			}
			else
			{
				return OTHER_ERROR_CODE;
			}
	}
	
	/**
	 * Turns the statistics array into a RecordTotalInfo. An entry whose time is "total" sets
	 * totalSize, "today" sets todaySize, and any other time is added as an item with its count.
	 * For example, [{"time":"total","total":12},{"time":"w1","total":3}] gives totalSize 12 and
	 * one item ("w1", 3). An absent or empty array, or a JSONException, gives null.
	 */
	public RecordTotalInfo getTotalInfo(){
		if((jsonObject != null) && jsonObject.has(STATISTICS)){
			try{
				JSONArray array = jsonObject.getJSONArray(STATISTICS);
				if(array == null || array.length() <=0){
					return null;					
				}
				RecordTotalInfo info = new RecordTotalInfo();
				for(int i=0; i<array.length(); ++i){
					JSONObject obj = array.getJSONObject(i);
					// Entries lacking either key are skipped rather than ending the scan.
					if((obj == null) || !obj.has(TIME) || !obj.has(TOTAL)){
						continue;
					}
					String time = obj.getString(TIME);
					int count = obj.getInt(TOTAL);
					Mylog.Log_v("time = " + time + "  count = " + count);
					if(TOTAL.equals(time)){
						info.totalSize = count;
					}else if(TODAY.equals(time)){
						info.todaySize = count;
					}else{
						info.addItem(time, count);
					}
				}
				return info;
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
		return null;
	}


}
