/*
 * Part of the stand-in school server (see SchoolServer): what the teacher publishes to the class.
 */
package schoolserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import schoolserver.SchoolServer.Message;
import schoolserver.SchoolServer.User;

class Messages {
	private final SchoolServer server;

	Messages(SchoolServer server) {
		this.server = server;
	}

	/**
	 * One form field, param: {token, messageType, messageContent, commitTime?, studentId?, attachments}.
	 * A student comment (type 3) must name a student of the teacher's class.
	 */
	JSONObject publishMessage(Map<String, String> form) throws JSONException {
		JSONObject param = new JSONObject(form.containsKey("param") ? form.get("param") : "{}");
		User user = server.user(Map.of("token", param.optString("token")));
		if (user == null) {
			return SchoolServer.status("e003");
		}
		int type = param.optInt("messageType", -1);
		if (type < 0 || type > 4 || !param.has("attachments")) {
			return SchoolServer.status("e002");
		}
		Students.Student student = studentOf(user, param.optInt("studentId", -1));
		if (type == 3 && student == null) {
			return SchoolServer.status("e012");
		}
		Message message = new Message();
		message.id = server.newId();
		message.userName = user.userName;
		message.classId = user.classId;
		message.type = type;
		message.content = param.optString("messageContent");
		message.commitTime = param.optString("commitTime");
		message.studentId = param.optInt("studentId", -1);
		message.studentName = student == null ? "" : student.name;
		message.attachments = param.getJSONArray("attachments");
		message.publishMillis = System.currentTimeMillis();
		message.publishTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(message.publishMillis));
		server.messages.add(message);
		return SchoolServer.ok();
	}

	/** The student of the teacher's class with that id, or null. */
	private Students.Student studentOf(User user, int studentId) {
		for (Students.Student student : server.students.students) {
			if (student.id == studentId && student.classId == user.classId) {
				return student;
			}
		}
		return null;
	}
}
