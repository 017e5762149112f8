/*
 * Sends form-encoded HTTP requests to a fixed set of server action URLs and downloads portrait and
 * photo files into a local photo directory. Most request methods build a list of name/value pairs
 * and hand it to doPost. doPost opens a fresh AndroidHttpClient with 60-second timeouts, sends the
 * form as UTF-8 and returns the response body as text. publish and assignHomework work
 * differently: they first pack their fields into one JSON string, which travels in a single param
 * field. The download helpers ask BaseUtil for a cached local copy, otherwise call doGetFile to
 * stream the file to disk, and record the resulting path on each item. The URL fields are built
 * from the static Server_Ip when an instance is created, so a new server address only affects
 * instances constructed after Server_Ip is changed.
 */
package com.Valnovio.pictureshare;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-request state: doGet, doPost, both doPostFile overloads and doGetFile each create
 * their own client or connection and release it before returning. One instance can therefore serve
 * many calls in sequence, and the download helpers create a throwaway instance for each file.
 */
public class HttpTool {
	/* 服务器地址：系统属性 pictureshare.server 可改指别处 */
	public static String Server_Ip = System.getProperty("pictureshare.server", "http://203.0.113.10:7008");
	/**
	 * uploadFile appends this to the caller-supplied host rather than to Server_Ip, so uploads can
	 * target a different server from every other request in this class.
	 */
	public final String HTTP_UPLOAD_PATH = "/fileAction!upload.action"; // 文件上传的url
	/**
	 * This and every endpoint field below are instance fields computed from Server_Ip at
	 * construction time. An HttpTool created before Server_Ip is reassigned keeps posting to the
	 * old address.
	 */
	public final String SUGGESTION_URL = Server_Ip
			+ "/gardenserver/garden/commonAction!submitProposal.action";
	public final String CHECK_HISTROY_URL = Server_Ip
			+ "/gardenserver/garden/photoAction!checkHistoryDynamic.action";
	public final String GET_TOTAL_INFO_URL = Server_Ip
			+ "/gardenserver/garden/photoAction!countHistoryDynamic.action";
	public final String GET_STUDENT_LIST_URL = Server_Ip
			+ "/gardenserver/garden/photoAction!checkStudentList.action";
	public final String CHECK_STUDENT_LOG_URL = Server_Ip
			+ "/gardenserver/garden/photoAction!checkStudentGrowthRecord.action";
	public final String DELETE_STUDENT_LOG_URL = Server_Ip
			+ "/gardenserver/garden/photoAction!deleteStudentGrowthRecord.action";
	public final String UPLOAD_STUDENT_LOG_URL = Server_Ip
			+ "/gardenserver/garden/photoAction!uploadStudentGrowthRecord.action";
	public final String DETECT_NEW_NOTICE_URL = Server_Ip
			+ "/gardenserver/garden/photoAction!detectNewPrincipalNotice.action";
	public final String GET_GARDENT_NOTICE_URL = Server_Ip
			+ "/gardenserver/garden/photoAction!checkHistoryPrincipalNotice.action";
	public final String ASSIGN_HOMEWORK_URL = Server_Ip
			+ "/gardenserver/garden/photoAction!assignHomework.action";
	public final String DELETE_HOMEWORK_URL = Server_Ip
			+ "/gardenserver/garden/photoAction!deleteHomework.action";
	public final String CHECK_HISTORY_HOMEWORK_URL = Server_Ip
			+ "/gardenserver/garden/photoAction!checkHistoryHomework.action";
	public final String COUNT_HISTORY_HOMEWORK_URL = Server_Ip
			+ "/gardenserver/garden/photoAction!countHistoryHomework.action";
	public final String REGISTER_URL = Server_Ip
			+ "/gardenserver/garden/commonAction!register.action";
	public final String LOGIN_URL = Server_Ip
			+ "/gardenserver/garden/commonAction!login.action";
	public final String UPDATE_APK_DETECT_URL = Server_Ip
			+ "/gardenserver/garden/commonAction!checkClientVersion.action";
	public final String LOGOUT_URL = Server_Ip
			+ "/gardenserver/garden/commonAction!logout.action";
	public final String UPADATE_USER_INFO_URL = Server_Ip
			+ "/gardenserver/garden/commonAction!updateUser.action";
	public final String UPDATE_USER_PORTRAIL_URL = Server_Ip
			+ "/gardenserver/garden/commonAction!updateUserPortrait.action";
	public final String CHANGE_PASSWORK_URL = Server_Ip
			+ "/gardenserver/garden/commonAction!updateUserPassword.action";
	public final String CHREATE_GARDEN_URL = Server_Ip
			+ "/gardenserver/garden/commonAction!createGarden.action";
	public final String UPDATE_GARDEN_URL = Server_Ip
			+ "/gardenserver/garden/commonAction!updateGarden.action";
	public final String SEARCH_GARDEN_URL = Server_Ip
			+ "/gardenserver/garden/commonAction!searchGardens.action";
	public final String CREATE_CLASS_URL = Server_Ip
			+ "/gardenserver/garden/commonAction!createClass.action";
	public final String QUERY_CLASS_URL = Server_Ip
			+ "/gardenserver/garden/commonAction!queryClasses.action";
	public final String PUBLISH_URL = Server_Ip
			+ "/gardenserver/garden/photoAction!publishMessage.action";
	public final String CHECK_HISTORY_MESSAGE_URL = Server_Ip
			+ "/gardenserver/garden/photoAction!checkHistoryMessage.action";
	public final String DELETE_MESSAGE_URL = Server_Ip
			+ "/gardenserver/garden/photoAction!deleteMessage.action";
	public final String COUNT_MESSAGE_URL = Server_Ip
			+ "/gardenserver/garden/photoAction!countHistoryMessage.action";
	/**
	 * Holds the same action path as GET_STUDENT_LIST_URL. getStudentList posts to this field.
	 */
	public final String CHECK_STUDENT_URL = Server_Ip
			+ "/gardenserver/garden/photoAction!checkStudentList.action";
	public final String ADD_STUDENT_URL = Server_Ip
			+ "/gardenserver/garden/photoAction!addStudentOfClass.action";
	public final String EDIT_STUDENT_URL = Server_Ip
			+ "/gardenserver/garden/photoAction!updateStudentOfClass.action";
	public final String DELETE_STUDENT_URL = Server_Ip
			+ "/gardenserver/garden/photoAction!deleteStudentOfClass.action";
	public final String CHECK_PRAISELIST = Server_Ip
			+ "/gardenserver/garden/photoAction!checkMessagePraiseList.action";
	public final String CHECK_COMMENTLIST = Server_Ip
			+ "/gardenserver/garden/photoAction!checkCommentList.action";
	/**
	 * Shared by replayComment and both comment overloads. The overloads leave out replayCommentId
	 * for a top-level comment, while replayComment always sends it.
	 */
	public final String REPLAY_COMMENT = Server_Ip
			+ "/gardenserver/garden/photoAction!replayComment.action";
	public final String CHECK_GPA = Server_Ip
			+ "/gardenserver/garden/photoAction!checkUserGpa.action";
	public final String CHECK_RANK_LIST = Server_Ip
			+ "/gardenserver/garden/photoAction!checkRankingList.action";
	public final String CHECK_NEW_MESSAGE_COUNT = Server_Ip
			+ "/gardenserver/garden/photoAction!checkLatestMessage.action";
	public final String CHECK_LATEST_COMMENT_LIST = Server_Ip
			+ "/gardenserver/garden/photoAction!checkLatestCommentList.action";
	public final String CHECK_LATEST_PRISE_LIST = Server_Ip
			+ "/gardenserver/garden/photoAction!checkLatestPraiseList.action";
	public final String CHECK_LATEST_SECRETARY_LIST = Server_Ip
			+ "/gardenserver/garden/photoAction!checkLatestSecretaryList.action";

	public final static String FOLDER_PATH = "/pictureShare/";
	/**
	 * Sent as the clientType form field by login, updateApkDetect and commitSuggetion.
	 */
	public final static String CLIENT_TYPE = "mobilePhoto";

	public HttpTool() {

	}

	/**
	 * Issues a blocking GET and returns the whole body decoded as UTF-8. It returns null on
	 * IOException, unlike doPost, which returns the empty string on failure.
	 */
	String doGet(String uri) {
		// 建立Http请求
		AndroidHttpClient httpclient = AndroidHttpClient.newInstance(null);
		String responseStr = null;
		try {
			// 设定网路超时
			HttpParams myParams = httpclient.getParams();
			// Both the connect timeout and the read timeout are 60000 ms, so a stalled server can
			// block the calling thread for up to a minute in each phase.
			HttpConnectionParams.setConnectionTimeout(myParams, 60000);
			HttpConnectionParams.setSoTimeout(myParams, 60000);

			// 建立HttpGet
			HttpGet httpget = new HttpGet(uri);
			// Execute HTTP Get Request
			HttpResponse response = httpclient.execute(httpget);

			HttpEntity resEntity = response.getEntity();
			// EntityUtils reads the entire body into memory as one string before it is logged, so
			// large replies are held in full.
			responseStr = EntityUtils.toString(resEntity, "utf-8");
			Mylog.Log_v(responseStr);
			resEntity.consumeContent();
			httpclient.getConnectionManager().shutdown();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The client is created per call, so closing it in finally releases it on both the
			// success path and the IOException path.
			httpclient.close();
		}
		return responseStr;
	}

	/**
	 * Streams uri to savePath in 1024-byte chunks and reports progress through itf when itf is
	 * non-null. It returns true only when the status is 200 and the stream was read to its end. A
	 * malformed URL or any IOException returns false. A reply other than 200 that raises no
	 * IOException leaves the newly created file empty and also returns false.
	 */
	public boolean doGetFile(String uri, String savePath, DownloadAPKInterface itf) {
		boolean success = false;
		try {
			java.net.URL url = new URL(uri);
			try {
				java.net.HttpURLConnection conn = (java.net.HttpURLConnection) url
						.openConnection();
				InputStream is = conn.getInputStream();
				File file = new File(savePath);
				// mkdirs creates any missing parent folders. savePath must name a file inside a
				// folder, because getParentFile returns null for a bare file name.
				file.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				// getInputStream above has already opened the connection, and connect does nothing
				// on a connection that is already open.
				conn.connect();
				if (conn.getResponseCode() == 200) {
					// -1 when the server sends no length, as with chunked replies.
					int maxsize = conn.getContentLength();
					int hasread = 0;
					if (is != null) {
						while (true) {
							int numRead = is.read(buf);
							if (numRead == -1) {
								// That's it!
								success = true;
								// The final callback reports 100 whatever the last computed
								// percentage was, so listeners always see completion when the read
								// succeeds.
								if (itf != null) {
									itf.haveDownSize(100);
								}
								break;
							} else {
								fos.write(buf, 0, numRead);
								hasread += numRead;
								if (itf != null) {
									// The percentage uses integer arithmetic. For example, with
									// maxsize 4096, the first 1024-byte chunk gives hasread 1024,
									// and 1024*100/4096 reports 25.
									itf.haveDownSize(hasread * 100 / maxsize);
								}
							}
						}
					}
				}
				// 关闭连接
				conn.disconnect();

				// The file and input streams are closed only after the connection is dropped; this
				// happens on the normal path.
				fos.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				success = false;
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * Posts formparams as an application/x-www-form-urlencoded UTF-8 body and returns the response
	 * text. responseStr is assigned only after the full body is read, so an IOException yields the
	 * empty string. An empty result can therefore mean either a failure or an empty reply.
	 */
	String doPost(String uri, List<NameValuePair> formparams) {
		String responseStr = "";
		// 建立Http请求
		AndroidHttpClient httpclient = AndroidHttpClient.newInstance(null);
		UrlEncodedFormEntity entity = null;
		try {
			// 设定网路超时
			HttpParams myParams = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(myParams, 60000);
			HttpConnectionParams.setSoTimeout(myParams, 60000);

			// 建立HttpPost对象
			HttpPost httppost = new HttpPost(uri);

			httppost.setHeader("Content-Type",
					"application/x-www-form-urlencoded");
			httppost.setHeader("Charset", "utf-8");
			// 設定傳遞的參數
			entity = new UrlEncodedFormEntity(formparams, "utf-8");
			httppost.setEntity(entity);
			HttpResponse response = null;
			// 送出Http Post request 及取得回傳的response
			response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			responseStr = EntityUtils.toString(resEntity, "utf-8");
			Mylog.Log_v("response = " + responseStr);
			entity.consumeContent();
			httpclient.getConnectionManager().shutdown();
		} catch (IOException e) {
			e.printStackTrace();
			return responseStr;
		} finally {
			httpclient.close();
		}
		return responseStr;
	}

	/**
	 * Uploads the file at picName as one multipart part named file, labelled image/jpg whatever
	 * its real format. It returns the reply body, or the empty string on IOException.
	 */
	private String doPostFile(String uri, String picName) {
		String responseStr = "";
		AndroidHttpClient httpclient = AndroidHttpClient.newInstance(null);
		try {
			HttpParams myParams = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(myParams, 60000);
			HttpConnectionParams.setSoTimeout(myParams, 60000);
			HttpPost httppost = new HttpPost(uri);
			MultipartEntity mpEntity = new MultipartEntity();

			File file = new File(picName);
			ContentBody cbFile = new FileBody(file, "image/jpg");
			mpEntity.addPart("file", cbFile);

			httppost.setEntity(mpEntity);
			HttpResponse response;
			response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			responseStr = EntityUtils.toString(resEntity, "utf-8");

			Mylog.Log_v(responseStr);
			mpEntity.consumeContent();
			httpclient.getConnectionManager().shutdown();
		} catch (IOException e) {
			e.printStackTrace();
			return responseStr;
		} finally {
			httpclient.close();
		}

		return responseStr;
	}

	/**
	 * Works like the single-file overload, but it first adds each form pair as a UTF-8 text part,
	 * in list order, and then attaches the file under the part name image instead of file.
	 */
	private String doPostFile(String uri, List<NameValuePair> formparams,
			String picName) {
		String responseStr = "";
		AndroidHttpClient httpclient = AndroidHttpClient.newInstance(null);
		try {
			HttpParams myParams = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(myParams, 60000);
			HttpConnectionParams.setSoTimeout(myParams, 60000);
			HttpPost httppost = new HttpPost(uri);
			MultipartEntity mpEntity = new MultipartEntity();

			// Each pair becomes its own text part named after the pair, so duplicate names produce
			// duplicate parts.
			for (int i = 0; i < formparams.size(); i++) {
				StringBody par = new StringBody(formparams.get(i).getValue(),
						Charset.forName("UTF-8"));
				mpEntity.addPart(formparams.get(i).getName(), par);
			}
			File file = new File(picName);
			ContentBody cbFile = new FileBody(file, "image/jpg");
			mpEntity.addPart("image", cbFile);

			httppost.setEntity(mpEntity);
			HttpResponse response;
			response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			responseStr = EntityUtils.toString(resEntity, "utf-8");

			Mylog.Log_v(responseStr);
			mpEntity.consumeContent();
			httpclient.getConnectionManager().shutdown();
		} catch (IOException e) {
			e.printStackTrace();
			return responseStr;
		} finally {
			httpclient.close();
		}

		return responseStr;
	}

	/*
	 * 上传文件
	 */
	String uploadFile(String url, String file) {
		// The log joins url and the upload path exactly as they are sent. A null or empty url
		// skips the upload and returns the empty string, which is the same value doPostFile
		// returns on failure.
		Mylog.Log_v("url =" + url + HTTP_UPLOAD_PATH + "file=" + file);
		if (url != null && !"".equals(url))
			return doPostFile(url + HTTP_UPLOAD_PATH, file);
		return "";
	}

	/**
	 * The password is passed through MD5.getMD5Str before it is sent. login and changePassword
	 * apply the same step, so the server receives the derived value consistently.
	 */
	String register(String account, String password) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("userName", account));
		formparams.add(new BasicNameValuePair("password", MD5
				.getMD5Str(password)));
		return doPost(REGISTER_URL, formparams);

	}

	/**
	 * Sends the same credentials as register, plus clientType so that the login is tagged with
	 * CLIENT_TYPE.
	 */
	String login(String account, String password) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("userName", account));
		formparams.add(new BasicNameValuePair("password", MD5
				.getMD5Str(password)));
		formparams.add(new BasicNameValuePair("clientType", CLIENT_TYPE));
		return doPost(LOGIN_URL, formparams);
	}

	String getRecordTotalInfo(String token) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		return doPost(GET_TOTAL_INFO_URL, formparams);
	}

	/**
	 * Posts to UPADATE_USER_INFO_URL. userSex is sent as its decimal string; for example, 1
	 * becomes "1".
	 */
	String finishInfomation(String token, String gardenId, String classId,
			String realName, String nickName, int userSex) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		formparams.add(new BasicNameValuePair("gardenId", gardenId));
		formparams.add(new BasicNameValuePair("classId", classId));
		formparams.add(new BasicNameValuePair("realName", realName));
		formparams.add(new BasicNameValuePair("nickName", nickName));
		formparams.add(new BasicNameValuePair("userSex", String
				.valueOf(userSex)));
		return doPost(UPADATE_USER_INFO_URL, formparams);
	}

	String updateApkDetect(String version) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("version", version));
		formparams.add(new BasicNameValuePair("clientType", CLIENT_TYPE));
		return doPost(UPDATE_APK_DETECT_URL, formparams);
	}

	String commitSuggetion(String Token, String suggest) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", Token));
		formparams.add(new BasicNameValuePair("suggestion", suggest));
		formparams.add(new BasicNameValuePair("clientType", CLIENT_TYPE));
		return doPost(SUGGESTION_URL, formparams);
	}

	public String logout(String token) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		return doPost(LOGOUT_URL, formparams);
	}

	/**
	 * Passes startIndex, endIndex and count unchanged to CHECK_HISTROY_URL, with no check here
	 * that they agree with each other.
	 */
	String checkNotice(String token, int startIndex, int endIndex, int count) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		formparams.add(new BasicNameValuePair("startIndex", String
				.valueOf(startIndex)));
		formparams.add(new BasicNameValuePair("endIndex", String
				.valueOf(endIndex)));
		formparams.add(new BasicNameValuePair("count", String.valueOf(count)));
		return doPost(CHECK_HISTROY_URL, formparams);
	}

	/**
	 * Returns true only when the active network is connected or connecting. If no network is
	 * active, getActiveNetworkInfo yields null, the first isConnectedOrConnecting call throws, the
	 * catch swallows the exception, and the result stays false. A missing permission ends the same
	 * way.
	 */
	static boolean networkDetect(Context context) {
		boolean isConnect = false;
		try {
			ConnectivityManager mConnectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = mConnectivity.getActiveNetworkInfo();
			info.isConnectedOrConnecting();
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// This second lookup carries the null check, and its result decides the return value.
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// 判断网络是否已经连接
			isConnect = (netInfo != null && netInfo.isConnectedOrConnecting());

		} catch (Exception e) {
		}
		return isConnect;
	}

	/**
	 * Builds the JSON string that publish sends as param. messageType 2 adds commitTime.
	 * messageType 3 adds studentId unless studentId is -1. For example, (type 3, studentId 7)
	 * gives token, messageType, messageContent and studentId 7, while (type 3, studentId -1)
	 * leaves studentId out. A JSONException yields the empty string.
	 */
	String buildPublishPara(String token, int messageType,
			String messageContent, String commitTime, int studentId,List<UploadFileInfo> info) {
		String ret = "";
		JSONObject wholeObj = new JSONObject();
		try {
			Mylog.Log_v("buildPublishPara");
			wholeObj.put("token", token);
			wholeObj.put("messageType", messageType);
			wholeObj.put("messageContent", messageContent);
			if (messageType == 2) {
				wholeObj.put("commitTime", commitTime);
			}
			if ((messageType == 3)) {
				if (studentId != -1)
					wholeObj.put("studentId", studentId);
			}
				
			// When info is null the attachments key is left out entirely, rather than sent as
			// null.
			if(info!=null){
				JSONArray array = UploadFileInfo.ListToJson(info);
				wholeObj.put("attachments",array);
			}
			ret = wholeObj.toString();
		} catch (JSONException e) {
			Mylog.Log_v("buildPublishPara error");
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * studentID, startRecordId and count are sent as decimal strings. No -1 sentinel is checked
	 * here, unlike the maxId handling in checkHistoryHomework.
	 */
	public String checkStudentLogList(String token, int studentID,
			int startRecordId, int count) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		formparams.add(new BasicNameValuePair("studentId", String
				.valueOf(studentID)));
		formparams.add(new BasicNameValuePair("startRecordId", String
				.valueOf(startRecordId)));
		formparams.add(new BasicNameValuePair("count", String.valueOf(count)));
		return doPost(CHECK_STUDENT_LOG_URL, formparams);
	}

	/**
	 * Sends only the token; the request names no record.
	 */
	public String deleteStudentLog(String token) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		return doPost(DELETE_STUDENT_LOG_URL, formparams);
	}

	public String uploadStudentLog(String token, int studentID, String url) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		formparams.add(new BasicNameValuePair("studentId", String
				.valueOf(studentID)));
		formparams.add(new BasicNameValuePair("recordUrl", url));
		return doPost(UPLOAD_STUDENT_LOG_URL, formparams);
	}

	/**
	 * lastID is sent under the field name latestNoticeId.
	 */
	public String detectNewNotice(String token, int lastID) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		formparams.add(new BasicNameValuePair("latestNoticeId", String
				.valueOf(lastID)));
		return doPost(DETECT_NEW_NOTICE_URL, formparams);
	}

	/**
	 * Posts its paging window to GET_GARDENT_NOTICE_URL using the same field names as checkNotice.
	 */
	public String getGardentList(String token, int startIndex, int endIndex,
			int count) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		formparams.add(new BasicNameValuePair("startIndex", String
				.valueOf(startIndex)));
		formparams.add(new BasicNameValuePair("endIndex", String
				.valueOf(endIndex)));
		formparams.add(new BasicNameValuePair("count", String.valueOf(count)));
		return doPost(GET_GARDENT_NOTICE_URL, formparams);
	}

	/**
	 * The fields travel as one JSON string in the single form field param. That string is built by
	 * the buildPublishPara overload whose second parameter is a String label.
	 */
	public String assignHomework(String token, String homeworkLabel,
			String homeworkContent, String commitTime,
			List<UploadFileInfo> list) {
		String request = buildPublishPara(token, homeworkLabel,
				homeworkContent, commitTime, list);
		Mylog.Log_v("para = " + request);
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("param", request));
		return doPost(ASSIGN_HOMEWORK_URL, formparams);
	}
	
	/**
	 * Java chooses this overload when the second argument is a String. It always writes
	 * commitTime, whereas the int-typed overload writes it only for messageType 2. It returns the
	 * empty string on JSONException.
	 */
	String buildPublishPara(String token, String homeworkLabel, String homeworkContent, String commitTime,List<UploadFileInfo> info) {
		String ret = "";
		JSONObject wholeObj = new JSONObject();
		try {
			wholeObj.put("token", token);
			wholeObj.put("homeworkLabel", homeworkLabel);
			wholeObj.put("homeworkContent", homeworkContent);
			wholeObj.put("commitTime", commitTime);
	
			if(info!=null){
				JSONArray array = UploadFileInfo.ListToJson(info);
				wholeObj.put("attachments",array);
			}
			ret = wholeObj.toString();
		} catch (JSONException e) {
			Mylog.Log_v("buildPublishPara error");
			e.printStackTrace();
		}
		return ret;
	}

	public String deleteHomework(String token, String homeworkId) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		formparams.add(new BasicNameValuePair("homeworkId", homeworkId));
		return doPost(DELETE_HOMEWORK_URL, formparams);
	}

	/**
	 * A maxId of -1 leaves the maxId field out of the request. Any other value is sent as given,
	 * together with count.
	 */
	public String checkHistoryHomework(String token, int maxId, int count) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		if(maxId!=-1)
			formparams.add(new BasicNameValuePair("maxId", String.valueOf(maxId)));
		formparams.add(new BasicNameValuePair("count", String.valueOf(count)));
		return doPost(CHECK_HISTORY_HOMEWORK_URL, formparams);
	}

	public String countHistoryHomework(String token) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		return doPost(COUNT_HISTORY_HOMEWORK_URL, formparams);
	}

	public String updatePortrail(String token, String userPortrait) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		formparams.add(new BasicNameValuePair("userPortrait", userPortrait));
		return doPost(UPDATE_USER_PORTRAIL_URL, formparams);
	}

	/**
	 * newPassword goes through MD5.getMD5Str, just as the password does in register and login.
	 */
	public String changePassword(String token, String newPassword) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		formparams.add(new BasicNameValuePair("newPassword", MD5
				.getMD5Str(newPassword)));
		return doPost(CHANGE_PASSWORK_URL, formparams);
	}

	/**
	 * The coordinates are sent via String.valueOf(double); for example, 116.4 becomes "116.4" and
	 * 30 becomes "30.0". String.valueOf on addressLabel turns a null label into the text "null".
	 */
	public String createGarden(String token, String gardenName, int gardenType,
			int gardenKind, String province, String city,
			String garden_address, double longtitude, double latitude,String addressLabel) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		formparams.add(new BasicNameValuePair("gardenName", gardenName));
		formparams.add(new BasicNameValuePair("gardenType", String
				.valueOf(gardenType)));
		formparams.add(new BasicNameValuePair("gardenKind", String
				.valueOf(gardenKind)));
		formparams.add(new BasicNameValuePair("province", province));
		formparams.add(new BasicNameValuePair("city", city));
		formparams.add(new BasicNameValuePair("gardenAddress", garden_address));
		formparams.add(new BasicNameValuePair("longtitude", String
				.valueOf(longtitude)));
		formparams.add(new BasicNameValuePair("latitude", String
				.valueOf(latitude)));
		formparams.add(new BasicNameValuePair("addressLabel", String
				.valueOf(addressLabel)));
		
		return doPost(CHREATE_GARDEN_URL, formparams);
	}

	/**
	 * Sends the same fields as createGarden, plus gardenId to identify the garden being changed.
	 */
	public String updateGarden(String token, String gardenId,
			String gardenName, int gardenType, int gardenKind, String province,
			String city, String garden_address, double longtitude,
			double latitude,String addressLabel) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		formparams.add(new BasicNameValuePair("gardenId", gardenId));
		formparams.add(new BasicNameValuePair("gardenName", gardenName));
		formparams.add(new BasicNameValuePair("gardenType", String
				.valueOf(gardenType)));
		formparams.add(new BasicNameValuePair("gardenKind", String
				.valueOf(gardenKind)));
		formparams.add(new BasicNameValuePair("province", province));
		formparams.add(new BasicNameValuePair("city", city));
		formparams.add(new BasicNameValuePair("gardenAddress", garden_address));
		formparams.add(new BasicNameValuePair("longtitude", String
				.valueOf(longtitude)));
		formparams.add(new BasicNameValuePair("latitude", String
				.valueOf(latitude)));
		formparams.add(new BasicNameValuePair("addressLabel", String
				.valueOf(addressLabel)));
		return doPost(UPDATE_GARDEN_URL, formparams);
	}

	/**
	 * Sends only a non-empty gardenName and coordinates other than -1, so -1 stands for an unknown
	 * coordinate. For example, searchGarden(t, "", 116.4, -1) sends just token and longtitude.
	 */
	public String searchGarden(String token, String gardenName,
			double longtitude, double latitude) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		
		if(gardenName != null && !"".equals(gardenName)){
			formparams.add(new BasicNameValuePair("gardenName", gardenName));
		}
		if(longtitude != -1)
			formparams.add(new BasicNameValuePair("longtitude", String
				.valueOf(longtitude)));
		if(latitude != -1)
			formparams.add(new BasicNameValuePair("latitude", String
				.valueOf(latitude)));
		return doPost(SEARCH_GARDEN_URL, formparams);
	}

	public String createClass(String token, String gardenId, String className,
			int classType) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		formparams.add(new BasicNameValuePair("gardenId", gardenId));
		formparams.add(new BasicNameValuePair("className", className));
		formparams.add(new BasicNameValuePair("classType", String
				.valueOf(classType)));
		return doPost(CREATE_CLASS_URL, formparams);
	}

	public String queryClass(String token, String gardenId) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		formparams.add(new BasicNameValuePair("gardenId", gardenId));
		return doPost(QUERY_CLASS_URL, formparams);
	}

	/**
	 * Serialises its arguments with the int-typed buildPublishPara and posts the JSON as the
	 * single param field. An empty string from a JSON failure is still posted.
	 */
	public String publish(String token, int messageType,
			String messageContent, String commitTime, int studentId,
			List<UploadFileInfo> list) {
		String request = buildPublishPara(token, messageType, messageContent,
				commitTime, studentId, list);
		Mylog.Log_v("para = " + request);
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("param", request));
		return doPost(PUBLISH_URL, formparams);
	}

	/**
	 * count is always sent. maxId is added only when it is not -1.
	 */
	public String getHistoryMessage(String token, int messageType, int maxId,
			int count) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		formparams.add(new BasicNameValuePair("messageType", String
				.valueOf(messageType)));
		formparams
				.add(new BasicNameValuePair("count", String.valueOf(count)));
		if(maxId != -1)
			formparams
				.add(new BasicNameValuePair("maxId", String.valueOf(maxId)));
		return doPost(CHECK_HISTORY_MESSAGE_URL, formparams);
	}

	public String deleteMessage(String token, int messageId) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		formparams.add(new BasicNameValuePair("messageId", String
				.valueOf(messageId)));
		return doPost(DELETE_MESSAGE_URL, formparams);
	}

	public String countMessage(String token) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		return doPost(COUNT_MESSAGE_URL, formparams);
	}

	public String getStudentList(String token) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		return doPost(CHECK_STUDENT_URL, formparams);
	}

	/**
	 * studentPortrait is sent only when studentUrl is non-empty. editStudent, by contrast, always
	 * includes the field.
	 */
	public String addStudent(String token, String name, int sex,
			String studentUrl) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		formparams.add(new BasicNameValuePair("studentName", name));
		formparams.add(new BasicNameValuePair("studentSex", String
				.valueOf(sex)));
		if (studentUrl != null && !"".equals(studentUrl)) {
			formparams.add(new BasicNameValuePair("studentPortrait", studentUrl));
		}
		return doPost(ADD_STUDENT_URL, formparams);
	}

	public String editStudent(String token, String studentID, String name,
			int sex, String studentUrl) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		formparams.add(new BasicNameValuePair("studentId", studentID));
		formparams.add(new BasicNameValuePair("studentName", name));
		formparams.add(new BasicNameValuePair("studentSex", String
				.valueOf(sex)));
		formparams.add(new BasicNameValuePair("studentPortrait", studentUrl));
		return doPost(EDIT_STUDENT_URL, formparams);
	}

	public String deleteStudent(String token, String studentID) {
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		formparams.add(new BasicNameValuePair("studentId", studentID));
		return doPost(DELETE_STUDENT_URL, formparams);
	}

	/**
	 * For each student with a portrait path, reuses the cached copy found by
	 * BaseUtil.checkPhotoExist or downloads the file into the photo folder, then stores the path
	 * in item.localPath. The portrait path is appended to the host saved under
	 * LoginActivity.PRE_NAME_PUBLISH_ADDR to form the URL. A failed download leaves localPath
	 * unchanged.
	 */
	public void downloadStudenPhoto(List<StudentItem> list, Context ctx) {
		if (list == null || list.size() == 0)
			return;
		// photo_dir is never null after new File, so only the existence test matters; the folder
		// is created once, before the loop.
		String dir = BaseUtil.getPhotoDir(ctx);
		File photo_dir = new File(dir);
		if (photo_dir != null && !photo_dir.exists()) {
			photo_dir.mkdirs();
		}
		for (int i = 0; i < list.size(); i++) {
			StudentItem item = list.get(i);
			String picUrl = item.studentPortrait;
			// "".endsWith(picUrl) is true only when picUrl is empty, so the negated test admits
			// any non-empty path.
			if (picUrl != null && !"".endsWith(picUrl)) {
				String localPath = BaseUtil.checkPhotoExist(ctx, picUrl);
				if (localPath == null) {
					String picName = BaseUtil.getFileName(picUrl);
					SharedPreferences para = ctx.getSharedPreferences(
							LoginActivity.PRE_NAME, 0);
					// An empty default host means picUrl is requested as given when no publish
					// address has been saved.
					String host = para.getString(
							LoginActivity.PRE_NAME_PUBLISH_ADDR, "");
					// dir and picName are joined by plain concatenation, so the result of
					// getPhotoDir must already end with a separator.
					String localImagePath = dir + picName;
					HttpTool http = new HttpTool();
					boolean result = http.doGetFile(host + picUrl,
							localImagePath, null);
					if (result) {
						item.localPath = localImagePath;
					}
				} else {
					item.localPath = localPath;
				}
			}
		}
	}
	/**
	 * Runs the same cache-or-download loop as downloadStudenPhoto but reads parentPortrait, and it
	 * fetches picUrl as a full URL with no host prefix.
	 */
	public void downloadReceivedPersonPhoto(List<ReceivedItem> list, Context ctx){
		if (list == null || list.size() == 0)
			return;
		String dir = BaseUtil.getPhotoDir(ctx);
		File photo_dir = new File(dir);
		if (photo_dir != null && !photo_dir.exists()) {
			photo_dir.mkdirs();
		}
		for (int i = 0; i < list.size(); i++) {
			ReceivedItem item = list.get(i);
			String picUrl = item.parentPortrait;
			if (picUrl != null && !"".endsWith(picUrl)) {
				String localPath = BaseUtil.checkPhotoExist(ctx, picUrl);
				if (localPath == null) {
					String picName = BaseUtil.getFileName(picUrl);
					String localImagePath = dir + picName;
					HttpTool http = new HttpTool();
					boolean result = http.doGetFile(picUrl,
							localImagePath, null);
					if (result) {
						item.localPath = localImagePath;
					}
				} else {
					item.localPath = localPath;
				}
			}
		}
	}
	
	/**
	 * Runs the same cache-or-download loop over commentUserPortrait, also fetching each path as a
	 * full URL.
	 */
	public void downloadCommentPersonPhoto(List<CommentItem> list, Context ctx){
		if (list == null || list.size() == 0)
			return;
		String dir = BaseUtil.getPhotoDir(ctx);
		File photo_dir = new File(dir);
		if (photo_dir != null && !photo_dir.exists()) {
			photo_dir.mkdirs();
		}
		for (int i = 0; i < list.size(); i++) {
			CommentItem item = list.get(i);
			String picUrl = item.commentUserPortrait;
			if (picUrl != null && !"".endsWith(picUrl)) {
				String localPath = BaseUtil.checkPhotoExist(ctx, picUrl);
				if (localPath == null) {
					String picName = BaseUtil.getFileName(picUrl);
					String localImagePath = dir + picName;
					HttpTool http = new HttpTool();
					boolean result = http.doGetFile(picUrl,
							localImagePath, null);
					if (result) {
						item.localPath = localImagePath;
					}
				} else {
					item.localPath = localPath;
				}
			}
		}
	}

	/**
	 * Single-URL form of the host-prefixed download. It returns the cached or newly saved local
	 * path, or null when url is null or empty or the download fails.
	 */
	public String downloadPhoto(String url, Context ctx) {
		String mntPath = null;
		String dir = BaseUtil.getPhotoDir(ctx);
		File photo_dir = new File(dir);
		if (photo_dir != null && !photo_dir.exists()) {
			photo_dir.mkdirs();
		}
		String picUrl = url;
		if (picUrl != null && !"".endsWith(picUrl)) {
			String localPath = BaseUtil.checkPhotoExist(ctx, picUrl);
			Mylog.Log_v("local=" + localPath);
			if (localPath == null) {
				String picName = BaseUtil.getFileName(picUrl);
				SharedPreferences para = ctx.getSharedPreferences(
						LoginActivity.PRE_NAME, 0);
				String host = para.getString(
						LoginActivity.PRE_NAME_PUBLISH_ADDR, "");
				String localImagePath = dir + picName;
				HttpTool http = new HttpTool();
				boolean result = http.doGetFile(host + picUrl, localImagePath,
						null);
				if (result) {
					mntPath = localImagePath;
				}
			} else {
				mntPath = localPath;
			}
		}
		return mntPath;
	}
	
	/**
	 * Unlike downloadPhoto, this skips the cache lookup because localPath starts as null. Every
	 * call therefore fetches url as a full URL and rewrites dir plus its file name. It returns
	 * null on failure.
	 */
	public String downloadBarCode(String url, Context ctx) {
		String mntPath = null;
		String dir = BaseUtil.getPhotoDir(ctx);
		File photo_dir = new File(dir);
		if (photo_dir != null && !photo_dir.exists()) {
			photo_dir.mkdirs();
		}
		String picUrl = url;
		if (picUrl != null && !"".endsWith(picUrl)) {
			String localPath = null;
			Mylog.Log_v("local=" + localPath);
			if (localPath == null) {
				String picName = BaseUtil.getFileName(picUrl);
				String localImagePath = dir + picName;
				HttpTool http = new HttpTool();
				boolean result = http.doGetFile(picUrl, localImagePath,
						null);
				if (result) {
					mntPath = localImagePath;
				}
			} else {
				mntPath = localPath;
			}
		}
		return mntPath;
	}
	
	public String checkPriseList(String token,int messageId){
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		formparams.add(new BasicNameValuePair("messageId", String.valueOf(messageId)));
		return doPost(CHECK_PRAISELIST, formparams);
	}
	
	public String checkCommentList(String token,int messageId){
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		formparams.add(new BasicNameValuePair("messageId", String.valueOf(messageId)));
		return doPost(CHECK_COMMENTLIST, formparams);
	}
	
	/**
	 * Always sends replayCommentId, even when it is -1, whereas the comment overloads leave the
	 * field out for -1.
	 */
	public String replayComment(String token, int messageId, int replayCommentId, String commentContent){
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		formparams.add(new BasicNameValuePair("messageId", String.valueOf(messageId)));
		formparams.add(new BasicNameValuePair("replayCommentId", String.valueOf(replayCommentId)));
		formparams.add(new BasicNameValuePair("commentContent", commentContent));
		return doPost(REPLAY_COMMENT, formparams);
	}
	
	public String checkGpa(String token){
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		return doPost(CHECK_GPA, formparams);
	}
	
	/**
	 * type is sent as rankingType.
	 */
	public String checkRankList(String token,int type){
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		formparams.add(new BasicNameValuePair("rankingType", String.valueOf(type)));
		return doPost(CHECK_RANK_LIST, formparams);
	}
	
	/**
	 * Top-level comment: delegates with commentId -1, so no replayCommentId is sent.
	 */
	public String comment(String token, int messageId, String content){
		return comment(token,messageId,-1,content);
	}
	
	/**
	 * replayCommentId is included only for a real commentId, which turns the request into a reply
	 * to that comment.
	 */
	public String comment(String token, int messageId,int commentId, String content){
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		formparams.add(new BasicNameValuePair("messageId", String.valueOf(messageId)));
		if(commentId != -1){
			formparams.add(new BasicNameValuePair("replayCommentId", String.valueOf(commentId)));
		}
		formparams.add(new BasicNameValuePair("commentContent", content));
		return doPost(REPLAY_COMMENT, formparams);
	}
	
	public String checkNewMessageCount(String token){
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		return doPost(CHECK_NEW_MESSAGE_COUNT, formparams);
	}
	
	/**
	 * A maxId of -1 leaves the cursor out. checkLatestPrise and checkLatestSecretary follow the
	 * same pattern, each with its own URL.
	 */
	public String checkLatestComment(String token,int maxId,int count){
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		if(maxId!=-1)
			formparams.add(new BasicNameValuePair("maxId", String.valueOf(maxId)));
		formparams
				.add(new BasicNameValuePair("count", String.valueOf(count)));
		return doPost(CHECK_LATEST_COMMENT_LIST, formparams);
	}
	public String checkLatestPrise(String token,int maxId,int count){
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		if(maxId!=-1)
			formparams.add(new BasicNameValuePair("maxId", String.valueOf(maxId)));
		formparams
				.add(new BasicNameValuePair("count", String.valueOf(count)));
		return doPost(CHECK_LATEST_PRISE_LIST, formparams);
	}
	
	public String checkLatestSecretary(String token,int maxId,int count){
		List<NameValuePair> formparams = new LinkedList<NameValuePair>();
		formparams.add(new BasicNameValuePair("token", token));
		if(maxId!=-1)
			formparams.add(new BasicNameValuePair("maxId", String.valueOf(maxId)));
		formparams
				.add(new BasicNameValuePair("count", String.valueOf(count)));
		return doPost(CHECK_LATEST_SECRETARY_LIST, formparams);
	}
	
	
	/**
	 * Runs the same cache-or-download loop over commentUserPortrait, fetched as a full URL, and
	 * records the local path on each item.
	 */
	public void downloadLatestCommentPersonPhoto(List<LatestCommentItem> list, Context ctx){
		if (list == null || list.size() == 0)
			return;
		String dir = BaseUtil.getPhotoDir(ctx);
		File photo_dir = new File(dir);
		if (photo_dir != null && !photo_dir.exists()) {
			photo_dir.mkdirs();
		}
		for (int i = 0; i < list.size(); i++) {
			LatestCommentItem item = list.get(i);
			String picUrl = item.commentUserPortrait;
			if (picUrl != null && !"".endsWith(picUrl)) {
				String localPath = BaseUtil.checkPhotoExist(ctx, picUrl);
				if (localPath == null) {
					String picName = BaseUtil.getFileName(picUrl);
					String localImagePath = dir + picName;
					HttpTool http = new HttpTool();
					boolean result = http.doGetFile(picUrl,
							localImagePath, null);
					if (result) {
						item.localPath = localImagePath;
					}
				} else {
					item.localPath = localPath;
				}
			}
		}
	}
	
	/**
	 * Runs the same loop over parentPortrait, fetched as a full URL. Items whose download fails
	 * keep their earlier localPath.
	 */
	public void downloadLatestPrisePersonPhoto(List<LatestPriseItem> list, Context ctx){
		if (list == null || list.size() == 0)
			return;
		String dir = BaseUtil.getPhotoDir(ctx);
		File photo_dir = new File(dir);
		if (photo_dir != null && !photo_dir.exists()) {
			photo_dir.mkdirs();
		}
		for (int i = 0; i < list.size(); i++) {
			LatestPriseItem item = list.get(i);
			String picUrl = item.parentPortrait;
			if (picUrl != null && !"".endsWith(picUrl)) {
				String localPath = BaseUtil.checkPhotoExist(ctx, picUrl);
				if (localPath == null) {
					String picName = BaseUtil.getFileName(picUrl);
					String localImagePath = dir + picName;
					HttpTool http = new HttpTool();
					boolean result = http.doGetFile(picUrl,
							localImagePath, null);
					if (result) {
						item.localPath = localImagePath;
					}
				} else {
					item.localPath = localPath;
				}
			}
		}
	}
	

}
