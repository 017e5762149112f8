/*
 * Part of the stand-in school server (see SchoolServer): the teacher's account, login, the
 * profile and the client version check.
 */
package schoolserver;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import schoolserver.SchoolServer.Garden;
import schoolserver.SchoolServer.SchoolClass;
import schoolserver.SchoolServer.User;

class Accounts {
	private final SchoolServer server;
	/** The newer client on offer (SchoolServer.offerUpdate): its versionCode, text, size and whether it is forced. */
	int updateVersion = -1;
	String updateContent, updateSize;
	boolean updateForced;

	Accounts(SchoolServer server) {
		this.server = server;
	}

	JSONObject register(Map<String, String> form) throws JSONException {
		String userName = form.get("userName");
		if (userName == null || "".equals(userName) || form.get("password") == null) {
			return SchoolServer.status("e002");
		}
		if (server.users.containsKey(userName)) {
			return SchoolServer.status("e009");
		}
		User user = new User();
		user.userName = userName;
		user.password = form.get("password");
		user.token = server.newToken();
		server.users.put(userName, user);
		return SchoolServer.ok().put("token", user.token);
	}

	JSONObject login(Map<String, String> form) throws JSONException {
		User user = server.users.get(form.get("userName"));
		if (user == null) {
			return SchoolServer.status("e005");
		}
		if (!user.password.equals(form.get("password"))) {
			return SchoolServer.status("e006");
		}
		user.token = server.newToken();
		JSONObject info = new JSONObject();
		info.put("userName", user.userName);
		info.put("realName", user.realName);
		info.put("nickName", user.nickName);
		info.put("userPortrait", user.portrait);
		if (user.sex >= 0) {
			info.put("userSex", user.sex);
		}
		Garden garden = server.gardens.get(user.gardenId);
		if (garden != null) {
			info.put("gardenId", String.valueOf(garden.id));
			info.put("gardenName", garden.name);
			info.put("gardenType", garden.type);
		}
		SchoolClass schoolClass = server.classes.get(user.classId);
		if (schoolClass != null) {
			info.put("classId", String.valueOf(schoolClass.id));
			info.put("className", schoolClass.name);
			putClassCodes(info, schoolClass);
		}
		return SchoolServer.ok().put("token", user.token).put("fileServerAddr", server.address()).put("userInfo", info);
	}

	/** The profile: name, nickname, sex, school and (possibly no) class; answers the class's codes. */
	JSONObject updateUser(Map<String, String> form) throws JSONException {
		User user = server.user(form);
		if (user == null) {
			return SchoolServer.status("e003");
		}
		Garden garden = server.gardens.get(Gardens.number(form.get("gardenId")));
		if (garden == null) {
			return SchoolServer.status("e008");
		}
		String classId = form.getOrDefault("classId", "");
		SchoolClass schoolClass = server.classes.get(Gardens.number(classId));
		if (!"".equals(classId) && (schoolClass == null || schoolClass.gardenId != garden.id)) {
			return SchoolServer.status("e007");
		}
		if (schoolClass == null && user.gardenId == garden.id) {
			// no class given: the teacher keeps the class of the same school
			schoolClass = server.classes.get(user.classId);
		}
		int sex = Gardens.number(form.get("userSex"));
		String realName = form.get("realName"), nickName = form.get("nickName");
		if (sex < 0 || sex > 1 || realName == null || "".equals(realName) || nickName == null || "".equals(nickName)) {
			return SchoolServer.status("e002");
		}
		user.realName = realName;
		user.nickName = nickName;
		user.sex = sex;
		user.gardenId = garden.id;
		user.classId = schoolClass == null ? -1 : schoolClass.id;
		JSONObject reply = SchoolServer.ok();
		if (schoolClass != null) {
			putClassCodes(reply, schoolClass);
		}
		return reply;
	}

	/** The class's verify code and the address of its QR picture, as login and updateUser send them. */
	private void putClassCodes(JSONObject target, SchoolClass schoolClass) throws JSONException {
		target.put("verifyCode", String.valueOf(100000 + schoolClass.id));
		target.put("barCodeAddr", server.address() + "/qr/class" + schoolClass.id + ".png");
	}

	JSONObject checkClientVersion(Map<String, String> form) throws JSONException {
		int version;
		try {
			version = Integer.parseInt(form.get("version"));
		} catch (NumberFormatException e) {
			return SchoolServer.status("e002");
		}
		if (version >= updateVersion) {
			return SchoolServer.ok().put("isNeedUpdate", "0");
		}
		return SchoolServer.ok().put("isNeedUpdate", updateForced ? "2" : "1").put("updateUrl", server.address() + "/apk/picShare" + updateVersion + ".apk")
				.put("content", updateContent).put("size", updateSize);
	}
}
