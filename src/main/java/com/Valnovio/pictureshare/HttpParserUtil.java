/*
 * Turns the JSON text of server responses into the app's model objects, lists and integer status
 * codes. Each static method parses the raw string into a JSONObject and copies only the keys that
 * are present into a freshly created model, so absent keys leave that model's field defaults in
 * place. Status strings go through ErrorCode.errorCode, and the methods here treat a result of 0
 * as success. ErrorCode.OTHER_ERROR_CODE or null marks empty or unreadable input. The history
 * parsers share parserAttachment for attachment arrays, the add and edit student parsers share
 * parserNormolResponse, and no state is kept between calls.
 */
package com.Valnovio.pictureshare;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器返回的反馈数据的工具类
 * 
 * 
 */
public class HttpParserUtil {

	/**
	 * 获得孩子列表数据，
	 * 返回null，证明传入的数据为空；
	 * 状态不是s001或解析出错时，返回的list可能为空或不完整。
	 * 
	 * 
	 * 
	 */

	public static List<StudentItem> parserStudentList(String res) {
		if (res == null || "".equals(res)) {
			return null;
		}
		// The list is created before parsing, so every later early return and the catch hand back
		// this same list. If an entry fails midway, the students read before it stay in the list:
		// with three entries where the second has "studentId":"abc", getInt throws and the caller
		// gets a list of one.
		List<StudentItem> list = new ArrayList<StudentItem>();
		try {
			JSONObject mainObject = new JSONObject(res);
			if (mainObject == null) {
				return list;
			}
			// Success is checked by comparing the raw status string with "s001" directly, not
			// through ErrorCode.errorCode as the other parsers in this class do.
			if (!(mainObject.has("status") && mainObject.getString("status")
					.equals("s001"))) {

				return list;
			}

			if (!mainObject.has("student")) {
				return list;
			}

			// getJSONArray throws JSONException if "student" is not an array, which lands in the
			// catch and returns the still-empty list.
			JSONArray array = mainObject.getJSONArray("student");
			for (int i = 0; i < array.length(); i++) {
				StudentItem item = new StudentItem();
				JSONObject obj = array.getJSONObject(i);
				// Each field is guarded by has(), so a missing key leaves the StudentItem default.
				// A key that is present but cannot be read as the requested type throws and ends
				// the whole loop.
				if (obj.has("studentId")) {
					item.studentId = obj.getInt("studentId");
				}
				if (obj.has("studentName")) {
					item.studentName = obj.getString("studentName");
				}
				if (obj.has("studentSex")) {
					item.studentSex = obj.getInt("studentSex");
				}
				if (obj.has("studentPortrait")) {
					item.studentPortrait = obj.getString("studentPortrait");
				}
				if (obj.has("isBind")) {
					item.isBind = obj.getInt("isBind");
				}
				// The item is added only after all its fields are read, so an entry that throws
				// partway is dropped entirely rather than added half-filled.
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析账号登录返回的数据
	 * 
	 * @param res
	 * @return
	 */
	public static UserInfo parserLogin(String res) {
		// Created first so that every exit returns a non-null UserInfo. Callers must look at
		// info.status to tell success from failure, never at null.
		UserInfo info = new UserInfo();
		if (res == null || "".equals(res)) {
			info.status = ErrorCode.OTHER_ERROR_CODE;
			return info;
		}
		try {
			JSONObject mainObject = new JSONObject(res);
			if (mainObject == null) {
				info.status = ErrorCode.OTHER_ERROR_CODE;
				return info;
			}

			// Without a "status" key, info.status keeps whatever default UserInfo gives it, and
			// the success check below then depends on that default.
			if (mainObject.has("status")) {
				info.status = ErrorCode.errorCode(mainObject
						.getString("status"));
			}

			// Only a mapped status of 0 copies the token, file server and profile fields; any
			// other status returns an object that carries just the status.
			if (info.status == 0) {

				if (mainObject.has("token")) {
					info.token = mainObject.getString("token");
				}

				if (mainObject.has("fileServerAddr")) {
					info.fileServerAddr = mainObject
							.getString("fileServerAddr");
				}
				// Profile fields come from the nested "userInfo" object, while token and
				// fileServerAddr are read from the top level of the response.
				if (mainObject.has("userInfo")) {
					JSONObject infoJSONObject = mainObject
							.getJSONObject("userInfo");
					if (infoJSONObject.has("gardenId")) {
						info.gardenId = infoJSONObject.getString("gardenId");
						Mylog.Log_v("gardenId = " + info.gardenId);
					}
					if (infoJSONObject.has("gardenName")) {
						info.gardenName = infoJSONObject
								.getString("gardenName");
					}
					if (infoJSONObject.has("classId")) {
						info.classId = infoJSONObject.getString("classId");
					}
					if (infoJSONObject.has("className")) {
						info.className = infoJSONObject.getString("className");
					}
					if (infoJSONObject.has("userName")) {
						info.userName = infoJSONObject.getString("userName");
					}
					if (infoJSONObject.has("nickName")) {
						info.nickName = infoJSONObject.getString("nickName");
					}
					if (infoJSONObject.has("realName")) {
						info.realName = infoJSONObject.getString("realName");
					}
					if (infoJSONObject.has("userSex")) {
						info.userSex = infoJSONObject.getInt("userSex");
					}
					if (infoJSONObject.has("userPortrait")) {
						info.userPortrait = infoJSONObject
								.getString("userPortrait");
					}
					if (infoJSONObject.has("verifyCode")) {
						info.verifyCode = infoJSONObject
								.getString("verifyCode");
					}
					if (infoJSONObject.has("barCodeAddr")) {
						info.barCodeAddr = infoJSONObject
								.getString("barCodeAddr");
					}
					if (infoJSONObject.has("gardenType")) {
						// The JSON key "gardenType" is stored in the schoolType field, so
						// searching for either name alone will not find this mapping.
						info.schoolType = infoJSONObject.getInt("gardenType");
					}

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Fields copied before the failing key stay set on info, but status is overwritten
			// with OTHER_ERROR_CODE, so callers must not rely on those partial fields.
			info.status = ErrorCode.OTHER_ERROR_CODE;
			return info;
		}
		return info;
	}
	/**
	 * 提取出文件上传后的文件地址
	 * @param res
	 * @return 空的话代表没有效照片
	 */
	public static String parserUploadFile(String res){
		// The empty string is the single failure value here: it is returned for empty input,
		// invalid JSON, a false or missing status, or a missing fileId.
		String fileId = "";
		if (res == null || "".equals(res)) {
			return fileId;
		}
		try {
			JSONObject jsonObject = new JSONObject(res);
			// Here status is read with getBoolean, unlike the string codes in the other responses.
			// A status such as "s001" makes getBoolean throw, and the method then returns "".
			if(jsonObject != null && jsonObject.has("status") && jsonObject.getBoolean("status")){
				if(jsonObject.has("fileId"))
					fileId = jsonObject.getString("fileId");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return fileId;
	}

	/**
	 * 解析添加学生信息
	 * 
	 * @param res
	 * @return
	 */
	public static int parserAddStudent(String res) {
		// Adding a student has no payload beyond the status, so the generic status parser's result
		// is returned unchanged.
		return parserNormolResponse(res);
	}

	/**
	 * 解析编辑学生
	 * 
	 * @param res
	 * @return
	 */
	public static int parserEditStudent(String res) {
		// Shares the generic status parsing with parserAddStudent, so both return the same codes
		// for the same response text.
		return parserNormolResponse(res);
	}

	/**
	 * 通用解析获取status状态
	 * 
	 * @param res
	 *            需要解析http请求的JSON数据中有status,errmsg等字段的
	 * 
	 * */
	public static int parserNormolResponse(String res) {
		if (res == null || "".equals(res)) {
			return ErrorCode.OTHER_ERROR_CODE;
		}
		try {
			JSONObject mainObject = new JSONObject(res);
			if (mainObject == null) {
				return ErrorCode.OTHER_ERROR_CODE;
			}
			// Only a present "status" key is mapped. For example, {"errmsg":"x"} has no status and
			// falls through to OTHER_ERROR_CODE, the same value used for empty input and invalid
			// JSON.
			if (mainObject.has("status")) {
				return ErrorCode.errorCode(mainObject.getString("status"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return ErrorCode.OTHER_ERROR_CODE;
		}
		return ErrorCode.OTHER_ERROR_CODE;
	}

	/**
	 * 获取token
	 * 
	 * @param res
	 * @return
	 */
	public static String getToken(String res) {
		// The empty string is returned for empty input, invalid JSON and a missing key alike, so
		// callers cannot tell these cases apart.
		String token = "";
		if (res == null || "".equals(res)) {
			return token;
		}
		try {
			JSONObject mainObject = new JSONObject(res);
			if (mainObject == null) {
				return token;
			}

			if (mainObject.has("token")) {
				token = mainObject.getString("token");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return token;
	}

	/**
	 * 获取二维码地址
	 * 
	 * @param res
	 * @return
	 */
	public static String getBarCodeAddr(String res) {
		String barCode = "";
		if (res == null || "".equals(res)) {
			return barCode;
		}
		try {
			JSONObject mainObject = new JSONObject(res);
			if (mainObject == null) {
				return barCode;
			}

			// Reads "barCodeAddr" from the top level of the response, whereas parserLogin reads a
			// key of the same name from inside "userInfo".
			if (mainObject.has("barCodeAddr")) {
				barCode = mainObject.getString("barCodeAddr");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return barCode;
	}

	/**
	 * 获取verCode
	 * 
	 * @param res
	 * @return
	 */
	public static String getVerCode(String res) {
		// This variable holds the "verifyCode" value; like getBarCodeAddr, the key is read from
		// the top level and "" means not found.
		String barCode = "";
		if (res == null || "".equals(res)) {
			return barCode;
		}
		try {
			JSONObject mainObject = new JSONObject(res);
			if (mainObject == null) {
				return barCode;
			}

			if (mainObject.has("verifyCode")) {
				barCode = mainObject.getString("verifyCode");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return barCode;
	}

	/**
	 * 解析历史作业数据
	 * 
	 * @param res
	 * @param student_id
	 * @return
	 */
	public static List<HomeworkItem> parserHistoryHomework(String res,
			String student_id) {
		if (res == null || "".equals(res)) {
			return null;
		}
		JSONObject mainObject;
		try {
			mainObject = new JSONObject(res);
			// Null is returned for empty input, a missing "homework" key and any JSON error. An
			// empty list comes back only when the array is present but has no entries.
			if (mainObject == null || !mainObject.has("homework")) {
				return null;
			}
			JSONArray homeworkArray = mainObject.getJSONArray("homework");
			if (homeworkArray == null) {
				return null;
			}
			List<HomeworkItem> list = new ArrayList<HomeworkItem>();
			for (int i = 0; i < homeworkArray.length(); i++) {
				JSONObject obj = homeworkArray.getJSONObject(i);
				HomeworkItem item = new HomeworkItem();
				if (obj.has("homeworkId")) {
					item.homeworkId = obj.getInt("homeworkId");
				}
				if (obj.has("homeworkLabel")) {
					item.homeworkLabel = obj.getString("homeworkLabel");
				}
				if (obj.has("homeworkContent")) {
					item.homeworkContent = obj.getString("homeworkContent");
				}
				if (obj.has("commitTime")) {
					item.commitTime = obj.getString("commitTime");
				}
				if (obj.has("publishTime")) {
					item.publishTime = obj.getString("publishTime");
				}
				// parserAttachment skips bad attachment entries on its own, but getJSONArray here
				// throws if "attachments" is not an array, and that discards the whole result.
				if (obj.has("attachments")) {
					item.attachment = parserAttachment(obj
							.getJSONArray("attachments"));
				}
				// student_id does not come from the JSON. It is stamped on every item so the
				// caller can tell whose history each entry belongs to.
				item.user_id = student_id;
				list.add(item);
			}
			// The list is returned only from inside the try. Any exception in a later entry drops
			// all entries already parsed and yields null, unlike parserStudentList, which keeps
			// partial results.
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 提取附件部分数据
	 * 
	 * @param array
	 * @return
	 */
	public static List<UploadFileInfo> parserAttachment(JSONArray array) {
		// Never returns null. Each entry has its own try, so one bad entry is skipped and the rest
		// are kept. For [{"type":1,"url":"a"},{"url":"b"},{"type":"x","url":"c"}], only the first
		// becomes an item: the second lacks "type" and the third throws on getInt.
		List<UploadFileInfo> list = new ArrayList<UploadFileInfo>();
		if (array == null) {
			return list;
		}
		int size = array.length();
		for (int j = 0; j < size; j++) {
			try {
				JSONObject obj = array.getJSONObject(j);
				// An attachment is kept only when both "type" and "url" are present; entries with
				// just one of them are silently ignored.
				if (obj != null && obj.has("type") && obj.has("url")) {
					UploadFileInfo item = new UploadFileInfo();
					item.type = obj.getInt("type");
					item.url = obj.getString("url");
					list.add(item);
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 解析各类消息的统计数据
	 * 
	 * @param res
	 * @return
	 */
	public static TotalInfo parserCountMessage(String res) {
		if (res == null || "".equals(res)) {
			return null;
		}
		// For any non-empty input a TotalInfo is returned, even for invalid JSON. Categories that
		// are missing or have empty arrays keep their default field values.
		TotalInfo info = new TotalInfo();
		
		try {
			JSONObject jsonObject = new JSONObject(res);
			if (jsonObject.has("statistics")) {
				JSONObject statis_obj = jsonObject.getJSONObject("statistics");

				if (statis_obj != null && statis_obj.has("dynamic")) {
					JSONArray array = statis_obj.getJSONArray("dynamic");
					if (array != null && array.length() > 0) {
						RecordTotalInfo totalInfo = new RecordTotalInfo();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							if (obj != null && obj.has("time")
									&& obj.has("total")) {
								String time = obj.getString("time");
								int count = obj.getInt("total");
								Mylog.Log_v("dynamic time = " + time
										+ "  count = " + count);
								// Two time labels, "total" and "today", fill the summary fields,
								// and any other label becomes a per-time entry. For example,
								// {"time":"total","total":12} sets totalSize to 12, while
								// {"time":"x","total":5} calls addItem("x",5).
								if ("total".equals(time)) {
									totalInfo.totalSize = count;
								} else if ("today".equals(time)) {
									totalInfo.todaySize = count;
								} else {
									totalInfo.addItem(time, count);
								}
							}
						}
						// Assigned only after the loop finishes. If an entry throws, the exception
						// leaves the whole method, so this category and every later one stay unset
						// while earlier ones keep their values.
						info.dynamic = totalInfo;
					}
				}

				// Homework counts use the same row rules as dynamic counts. The fixed order
				// dynamic, homework, notice, comment, other decides which categories survive an
				// exception.
				if (statis_obj != null && statis_obj.has("homework")) {
					JSONArray array = statis_obj.getJSONArray("homework");
					if (array != null && array.length() > 0) {
						RecordTotalInfo totalInfo = new RecordTotalInfo();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							if (obj != null && obj.has("time")
									&& obj.has("total")) {
								String time = obj.getString("time");
								int count = obj.getInt("total");
								Mylog.Log_v("homework time = " + time
										+ "  count = " + count);
								if ("total".equals(time)) {
									totalInfo.totalSize = count;
								} else if ("today".equals(time)) {
									totalInfo.todaySize = count;
								} else {
									totalInfo.addItem(time, count);
								}
							}
						}
						info.homework = totalInfo;
					}
				}

				// Notice counts are parsed the same way. A failure here leaves notice, comment and
				// other unset but keeps dynamic and homework.
				if (statis_obj != null && statis_obj.has("notice")) {
					JSONArray array = statis_obj.getJSONArray("notice");
					if (array != null && array.length() > 0) {
						RecordTotalInfo totalInfo = new RecordTotalInfo();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							if (obj != null && obj.has("time")
									&& obj.has("total")) {
								String time = obj.getString("time");
								int count = obj.getInt("total");
								Mylog.Log_v("notice time = " + time
										+ "  count = " + count);
								if ("total".equals(time)) {
									totalInfo.totalSize = count;
								} else if ("today".equals(time)) {
									totalInfo.todaySize = count;
								} else {
									totalInfo.addItem(time, count);
								}
							}
						}
						info.notice = totalInfo;
					}
				}

				// Comment counts follow the same rules; only other is still unread if a comment
				// row throws.
				if (statis_obj != null && statis_obj.has("comment")) {
					JSONArray array = statis_obj.getJSONArray("comment");
					if (array != null && array.length() > 0) {
						RecordTotalInfo totalInfo = new RecordTotalInfo();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							if (obj != null && obj.has("time")
									&& obj.has("total")) {
								String time = obj.getString("time");
								int count = obj.getInt("total");
								Mylog.Log_v("comment time = " + time
										+ "  count = " + count);
								if ("total".equals(time)) {
									totalInfo.totalSize = count;
								} else if ("today".equals(time)) {
									totalInfo.todaySize = count;
								} else {
									totalInfo.addItem(time, count);
								}
							}
						}
						info.comment = totalInfo;
					}
				}

				// Other counts are the last category read, so an error here still leaves the four
				// earlier categories filled.
				if (statis_obj != null && statis_obj.has("other")) {
					JSONArray array = statis_obj.getJSONArray("other");
					if (array != null && array.length() > 0) {
						RecordTotalInfo totalInfo = new RecordTotalInfo();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							if (obj != null && obj.has("time")
									&& obj.has("total")) {
								String time = obj.getString("time");
								int count = obj.getInt("total");
								Mylog.Log_v("other time = " + time
										+ "  count = " + count);
								if ("total".equals(time)) {
									totalInfo.totalSize = count;
								} else if ("today".equals(time)) {
									totalInfo.todaySize = count;
								} else {
									totalInfo.addItem(time, count);
								}
							}
						}
						info.other = totalInfo;
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return info;
	}
	/**
	 * 用于匹配围旁，进行绑定学校
	 * @param res
	 * @return
	 */
	public static List<GardenInfo> parserSearchGarden(String res){
		// The list stays null for empty input, a non-zero status, a missing "gardens" key or an
		// error before the array is reached. An error partway through the array returns the partly
		// filled list, because list is already assigned by then.
		List<GardenInfo> list = null;
		
		if(res == null || "".equals(res)) return list;
		
		try {
			JSONObject object = new JSONObject(res);
		// A response without "status" counts as success; only a status that is present and maps to
		// a non-zero code rejects the response.
		if(object != null &&  (object.has("status") && ErrorCode.errorCode(object.getString("status")) != 0)){
			return list;
		}
			if(object.has("gardens")){
				JSONArray array = object.getJSONArray("gardens");
				if(array != null){
					list = new ArrayList<GardenInfo> ();
					int len = array.length();
					for(int i = 0; i<len;i++){
						// The variable that held the top-level object is reused for each entry;
						// the top-level object is not read again after this point.
						object = array.getJSONObject(i);
						GardenInfo info=  new GardenInfo();
						if(object != null){
							if(object.has("gardenId")){
								info.gardenId = object.getString("gardenId");
							}
							if(object.has("gardenName")){
								info.gardenName = object.getString("gardenName");
							}
							if(object.has("gardenType")){
								info.gardenType = object.getInt("gardenType");
							}
							if(object.has("gardenKind")){
								info.gardenKind = object.getInt("gardenKind");
							}
							if(object.has("province")){
								info.province = object.getString("province");
							}
							if(object.has("city")){
								info.city = object.getString("city");
							}
							if(object.has("gardenAddress")){
								info.gardenAddress = object.getString("gardenAddress");
							}
							if(object.has("longtitude")){
								// Reads the server key spelled "longtitude", which must match the
								// response exactly; "latitude" below is stored in the latitue
								// field.
								info.longtitude = object.getDouble("longtitude");
							}
							if(object.has("latitude")){
								info.latitue = object.getDouble("latitude");
							}
							if(object.has("addressLabel")){
								info.addrssLabel = object.getString("addressLabel");
							}
						}
						// An item is added even when its entry is null, giving a GardenInfo that
						// holds only default values.
						list.add(info);
					}
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}

	/**
	 * 获取历史消息，包括通知，活动等
	 * @param res
	 * @param student_id
	 * @param messageType
	 * @return
	 */
	public static List<MessageInfo> parserHistoryMessage(String res,
			String student_id, int messageType) {
		if (res == null || "".equals(res)) {

			return null;
		}
		JSONObject mainObject;
		try {
			mainObject = new JSONObject(res);
			// Like parserHistoryHomework, any failure, including one entry that throws, gives null
			// rather than a partial list.
			if (mainObject == null || !mainObject.has("message")) {
				return null;
			}
			JSONArray messageArray = mainObject.getJSONArray("message");
			if (messageArray == null) {
				return null;
			}
			List<MessageInfo> list = new ArrayList<MessageInfo>();
			for (int i = 0; i < messageArray.length(); i++) {
				JSONObject obj = messageArray.getJSONObject(i);
				MessageInfo item = new MessageInfo();
				if (obj.has("messageId")) {
					item.messageId = obj.getInt("messageId");
				}
				if (obj.has("messageContent")) {
					item.messageContent = obj.getString("messageContent");
				}
				if (obj.has("commitTime")) {
					item.commitTime = obj.getString("commitTime");
				}
				if (obj.has("studentName")) {
					item.studentName = obj.getString("studentName");
				}
				if (obj.has("publishTime")) {
					item.publishTime = obj.getString("publishTime");
				}
				if (obj.has("attachments")) {
					item.attachment = parserAttachment(obj
							.getJSONArray("attachments"));
				}
				if (obj.has("praiseCount")) {
					item.praiseCount = obj.getInt("praiseCount");
				}
				if (obj.has("commentCount")) {
					item.commentCount = obj.getInt("commentCount");
				}
				// Owner id and message type come from the caller's arguments, not the JSON, so the
				// caller must pass the type that matches the request it sent.
				item.user_id = student_id;
				item.messageType = messageType;
				list.add(item);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
	/**
	 * 解析班级列表
	 * @param res
	 * @return
	 */
	public static List<ClassInfo> parserQueryClass(String res){
		if (res == null || "".equals(res)) {

			return null;
		}
		JSONObject mainObject;
		try {
			mainObject = new JSONObject(res);
			// Null covers empty input, a missing "classes" key and any JSON error; an empty array
			// gives an empty list.
			if (mainObject == null || !mainObject.has("classes")) {
				return null;
			}
			JSONArray mClassArray = mainObject.getJSONArray("classes");
			if (mClassArray == null) {
				return null;
			}
			List<ClassInfo> list = new ArrayList<ClassInfo>();
			for (int i = 0; i < mClassArray.length(); i++) {
				JSONObject obj = mClassArray.getJSONObject(i);
				ClassInfo item = new ClassInfo();
				if (obj.has("classId")) {
					// classId is read as an int here, while parserLogin stores the classId from
					// "userInfo" as a string.
					item.classId = obj.getInt("classId");
				}
				if (obj.has("className")) {
					item.className = obj.getString("className");
				}
				if (obj.has("classType")) {
					item.classType = obj.getInt("classType");
				}
				list.add(item);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
	/**
	 * 获取班级ID
	 * @param res
	 * @return
	 */
	public static int getClassId(String res){
		// -1 is the failure value for empty input, a missing "classId" or a JSON error, so callers
		// check for -1 before using the id.
		int classId = -1;
		if (res == null || "".equals(res)) {

			return classId;
		}
		try {
			JSONObject obj = new JSONObject(res);
			if (obj != null && obj.has("classId")) {
				classId = obj.getInt("classId");
			}
		} catch (JSONException e) {
		
			e.printStackTrace();
		}
		
		return classId;
	}
	/**
	 * 周周排行
	 * @param res
	 * @return
	 */
	public static List<RankItem> parserRank(String res){
		if (res == null || "".equals(res)) {

			return null;
		}
		List<RankItem> list = null;
		JSONObject object;
		try {
			object = new JSONObject(res);
			// A present non-zero status gives null. A success status without "rankingList" also
			// gives null, because list is created only once the array is found.
			if(object != null && object.has("status") && ErrorCode.errorCode(object.getString("status")) != 0){
				return null;
			}
			if (object != null && object.has("rankingList")) {
					JSONArray array = object.getJSONArray("rankingList");
				if(array != null){
					list = new ArrayList<RankItem>();
					int len = array.length();
					for(int i = 0;i < len; i++){
						object = array.getJSONObject(i);
						RankItem item = new RankItem();
						if(object.has("ranking")){
							// "ranking" is stored in id and "count" in total, so the item's field
							// names differ from the JSON keys.
							item.id = object.getInt("ranking");
						}
						if(object.has("name")){
							item.name = object.getString("name");
						}
						if(object.has("count")){
							item.total = object.getInt("count");
						}
						list.add(item);
					}
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSON error, even after some entries were read, returns null and discards the
			// entries parsed so far.
			return null;
		}
		
		
		return list;
	}
	/**
	 * 收到的好评
	 * @param res
	 * @return
	 */
	public static List<ReceivedItem> parserReceivedList(String res){
		if (res == null || "".equals(res)) {

			return null;
		}
		List<ReceivedItem> list = null;
		JSONObject object;
		try {
			object = new JSONObject(res);
			// Same flow as parserRank, over "praiseList": a bad status, a missing list or any
			// error gives null.
			if(object != null && object.has("status") && ErrorCode.errorCode(object.getString("status")) != 0){
				return null;
			}
			if (object != null && object.has("praiseList")) {
					JSONArray array = object.getJSONArray("praiseList");
				if(array != null){
					list = new ArrayList<ReceivedItem>();
					int len = array.length();
					for(int i = 0;i < len; i++){
						object = array.getJSONObject(i);
						ReceivedItem item = new ReceivedItem();
						if(object.has("praiseId")){
							// The JSON key "praiseId" is stored in the item's id field.
							item.id = object.getInt("praiseId");
						}
						if(object.has("parentName")){
							item.parentName = object.getString("parentName");
						}
						if(object.has("parentPortrait")){
							item.parentPortrait = object.getString("parentPortrait");
						}
						if(object.has("studentName")){
							item.studentName = object.getString("studentName");
						}
						if(object.has("praiseTime")){
							item.praiseTime = object.getString("praiseTime");
						}
						if(object.has("readFlag")){
							item.readFlag = object.getInt("readFlag");
						}
						list.add(item);
					}
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
	/**
	 * 收到的评论
	 * @param res
	 * @return
	 */
	public static List<CommentItem> parserCommentList(String res){
		if (res == null || "".equals(res)) {

			return null;
		}
		List<CommentItem> list = null;
		JSONObject object;
		try {
			object = new JSONObject(res);
			// Same flow over "commentList". parserLatestCommentList reads the same key but also
			// fills messageId and messageType.
			if(object != null && object.has("status") && ErrorCode.errorCode(object.getString("status")) != 0){
				return null;
			}
			if (object != null && object.has("commentList")) {
					JSONArray array = object.getJSONArray("commentList");
				if(array != null){
					list = new ArrayList<CommentItem>();
					int len = array.length();
					for(int i = 0;i < len; i++){
						object = array.getJSONObject(i);
						CommentItem item = new CommentItem();
						if(object.has("commentId")){
							item.id = object.getInt("commentId");
						}
						if(object.has("commentUserName")){
							item.commentUserName = object.getString("commentUserName");
						}
						if(object.has("commentUserPortrait")){
							item.commentUserPortrait = object.getString("commentUserPortrait");
						}
						if(object.has("studentName")){
							item.studentName = object.getString("studentName");
						}
						if(object.has("commentContent")){
							item.commentContent = object.getString("commentContent");
						}
						if(object.has("commentTime")){
							item.commentTime = object.getString("commentTime");
						}
						if(object.has("readFlag")){
							item.readFlag = object.getInt("readFlag");
						}
						list.add(item);
					}
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
	/**
	 * 解析新来消息的数量
	 * @param res
	 * @return
	 */
	public static NewMessageCount parserMessageCount(String res) {
		if (res == null || "".equals(res)) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(res);
			// Null is returned for empty input, a missing "latests" key or any JSON error;
			// otherwise a count object comes back even when the array is empty.
			if (obj != null && obj.has("latests")) {
				JSONArray array = obj.getJSONArray("latests");
				if (array != null) {
					NewMessageCount count = new NewMessageCount();
					for (int i = 0; i < array.length(); i++) {
						JSONObject itemObj = array.getJSONObject(i);
						// "type" and "count" are read without has(), so an entry lacking either
						// throws and the whole result becomes null. Types other than praise,
						// comment and secretary are ignored, and if a type repeats, the last count
						// wins.
						if (itemObj.getString("type").equals("praise"))
							count.newPriseCount = itemObj.getInt("count");
						if (itemObj.getString("type").equals("comment"))
							count.newCommentCount = itemObj.getInt("count");
						if (itemObj.getString("type").equals("secretary"))
							count.newAssitentCount = itemObj.getInt("count");
					}
					return count;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 解析受到的最新的评论
	 * @param res
	 * @return
	 */
	public static List<LatestCommentItem> parserLatestCommentList(String res){
		if (res == null || "".equals(res)) {

			return null;
		}
		List<LatestCommentItem> list = null;
		JSONObject object;
		try {
			object = new JSONObject(res);
			// Same status and null rules as parserCommentList, but each item also carries
			// messageId and messageType.
			if(object != null && object.has("status") && ErrorCode.errorCode(object.getString("status")) != 0){
				return null;
			}
			if (object != null && object.has("commentList")) {
					JSONArray array = object.getJSONArray("commentList");
				if(array != null){
					list = new ArrayList<LatestCommentItem>();
					int len = array.length();
					for(int i = 0;i < len; i++){
						object = array.getJSONObject(i);
						LatestCommentItem item = new LatestCommentItem();
						if(object.has("commentId")){
							item.commentId = object.getInt("commentId");
						}
						if(object.has("messageId")){
							item.messageId = object.getInt("messageId");
						}
						if(object.has("commentUserName")){
							item.commentUserName = object.getString("commentUserName");
						}
						if(object.has("commentUserPortrait")){
							item.commentUserPortrait = object.getString("commentUserPortrait");
						}
						if(object.has("studentName")){
							item.studentName = object.getString("studentName");
						}
						if(object.has("commentContent")){
							item.commentContent = object.getString("commentContent");
						}
						if(object.has("commentTime")){
							item.commentTime = object.getString("commentTime");
						}
						if(object.has("readFlag")){
							item.readFlag = object.getInt("readFlag");
						}
						if(object.has("messageType")){
							item.messageType = object.getInt("messageType");
						}
						list.add(item);
					}
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
	/**
	 * 解析收到最新的好评
	 * @param res
	 * @return
	 */
	public static List<LatestPriseItem> parserLatestPriseList(String res){
		if (res == null || "".equals(res)) {

			return null;
		}
		List<LatestPriseItem> list = null;
		JSONObject object;
		try {
			object = new JSONObject(res);
			// Reads the same "praiseList" key as parserReceivedList, adding message and
			// messageType to each item.
			if(object != null && object.has("status") && ErrorCode.errorCode(object.getString("status")) != 0){
				return null;
			}
			if (object != null && object.has("praiseList")) {
					JSONArray array = object.getJSONArray("praiseList");
				if(array != null){
					list = new ArrayList<LatestPriseItem>();
					int len = array.length();
					for(int i = 0;i < len; i++){
						object = array.getJSONObject(i);
						LatestPriseItem item = new LatestPriseItem();
						if(object.has("messageId")){
							item.messageId = object.getInt("messageId");
						}
						if(object.has("message")){
							item.message = object.getString("message");
						}
						if(object.has("praiseId")){
							item.praiseId = object.getInt("praiseId");
						}
						if(object.has("parentName")){
							item.parentName = object.getString("parentName");
						}
						if(object.has("parentPortrait")){
							item.parentPortrait = object.getString("parentPortrait");
						}
						if(object.has("studentName")){
							item.studentName = object.getString("studentName");
						}
						if(object.has("praiseTime")){
							item.praiseTime = object.getString("praiseTime");
						}
						if(object.has("readFlag")){
							item.readFlag = object.getInt("readFlag");
						}
						if(object.has("messageType")){
							item.messageType = object.getInt("messageType");
						}
						list.add(item);
					}
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
	/**
	 * 解析最新的秘书消息
	 * @param res
	 * @return
	 */
	public static List<LatestSecretaryItem> parserLatestsecretary(String res){
		if (res == null || "".equals(res)) {
			return null;
		}
		List<LatestSecretaryItem> list = null;
		JSONObject object;
		try {
			object = new JSONObject(res);
			// Same flow over "secretaryList": any failure gives null, and an empty array gives an
			// empty list.
			if(object != null && object.has("status") && ErrorCode.errorCode(object.getString("status")) != 0){
				return null;
			}
			if (object != null && object.has("secretaryList")) {
					JSONArray array = object.getJSONArray("secretaryList");
				if(array != null){
					list = new ArrayList<LatestSecretaryItem>();
					int len = array.length();
					for(int i = 0;i < len; i++){
						object = array.getJSONObject(i);
						LatestSecretaryItem item = new LatestSecretaryItem();
						if(object.has("secretaryId")){
							item.secretaryId = object.getInt("secretaryId");
						}
						if(object.has("content")){
							item.content = object.getString("content");
						}
						if(object.has("images")){
							// "images" is read as one string, so any list of images inside it is
							// left for the caller to split.
							item.images = object.getString("images");
						}
						if(object.has("link")){
							item.link = object.getString("link");
						}
						if(object.has("publishTime")){
							item.publishTime = object.getString("publishTime");
						}
						if(object.has("readFlag")){
							item.readFlag = object.getInt("readFlag");
						}
					
						list.add(item);
					}
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	
	/**
	 * Returns null unless the response parses and has "status". Otherwise it returns an item with
	 * the mapped status even when that status is non-zero, so callers check item.status before
	 * using todayGpa or totalGpa.
	 */
	public static GpaItem parserGpa(String result){
		if(result == null || "".equals(result))
			return null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			if(jsonObject != null && jsonObject.has("status")){
				GpaItem item = new GpaItem();
				item.status = ErrorCode.errorCode(jsonObject.getString("status"));
				if(jsonObject.has("todayGpa"))
					item.todayGpa = jsonObject.getInt("todayGpa");
				if(jsonObject.has("totalGpa"))
					item.totalGpa = jsonObject.getInt("totalGpa");
				return item;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
		
	}
}
