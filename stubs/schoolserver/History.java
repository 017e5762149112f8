/*
 * Part of the stand-in school server (see SchoolServer): what the teacher sent, looked back on:
 * the history of each type, deleting a message, the parents' praise and comments on it (which the
 * parents' side puts in through SchoolServer.praise and SchoolServer.comment), the teacher's own
 * comments and replies, and the statistics.
 */
package schoolserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import schoolserver.SchoolServer.Message;
import schoolserver.SchoolServer.User;

class History {
	/** A parent's praise of a message. */
	static class Praise {
		int id, messageId;
		String parentName, studentName, time;
	}

	/** A comment on a message: a parent's, or the teacher's own (byTeacher), which may answer another (replyTo). */
	static class Comment {
		int id, messageId, replyTo = -1;
		String userName, studentName, content, time;
		boolean byTeacher;
	}

	private final SchoolServer server;
	final List<Praise> praises = new ArrayList<Praise>();
	final List<Comment> comments = new ArrayList<Comment>();

	History(SchoolServer server) {
		this.server = server;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	void praise(int messageId, String parentName, String studentName) {
		Praise praise = new Praise();
		praise.id = server.newId();
		praise.messageId = messageId;
		praise.parentName = parentName;
		praise.studentName = studentName;
		praise.time = now();
		praises.add(praise);
	}

	Comment comment(int messageId, String userName, String studentName, String content) {
		Comment comment = new Comment();
		comment.id = server.newId();
		comment.messageId = messageId;
		comment.userName = userName;
		comment.studentName = studentName;
		comment.content = content;
		comment.time = now();
		comments.add(comment);
		return comment;
	}

	/** The message of that id, or null. */
	Message message(int id) {
		for (Message message : server.messages) {
			if (message.id == id) {
				return message;
			}
		}
		return null;
	}

	/** Null when the form's messageId names the user's own message, else the status refusing it. */
	private JSONObject refusal(Map<String, String> form) {
		User user = server.user(form);
		if (user == null) {
			return SchoolServer.status("e003");
		}
		Message message = message(Integer.parseInt(form.get("messageId")));
		return message != null && message.userName.equals(user.userName) ? null : SchoolServer.status("e015");
	}

	static JSONObject json(Praise p) throws JSONException {
		return new JSONObject().put("praiseId", p.id).put("parentName", p.parentName).put("studentName", p.studentName)
				.put("praiseTime", p.time);
	}

	static JSONObject json(Comment c) throws JSONException {
		return new JSONObject().put("commentId", c.id).put("commentUserName", c.userName).put("studentName", c.studentName)
				.put("commentContent", c.content).put("commentTime", c.time);
	}

	/** The user's messages of messageType older than maxId (if given), newest first, at most count. */
	JSONObject checkHistoryMessage(Map<String, String> form) throws JSONException {
		User user = server.user(form);
		if (user == null) {
			return SchoolServer.status("e003");
		}
		int type = Integer.parseInt(form.get("messageType"));
		int count = Integer.parseInt(form.get("count"));
		int maxId = form.containsKey("maxId") ? Integer.parseInt(form.get("maxId")) : Integer.MAX_VALUE;
		JSONArray list = new JSONArray();
		for (int i = server.messages.size() - 1; i >= 0 && list.length() < count; i--) {
			Message m = server.messages.get(i);
			if (m.userName.equals(user.userName) && m.type == type && m.id < maxId) {
				int praiseCount = 0, commentCount = 0;
				for (Praise p : praises) {
					praiseCount += p.messageId == m.id ? 1 : 0;
				}
				for (Comment c : comments) {
					commentCount += c.messageId == m.id ? 1 : 0;
				}
				list.put(new JSONObject().put("messageId", m.id).put("messageContent", m.content).put("commitTime", m.commitTime)
						.put("studentName", m.studentName).put("publishTime", m.publishTime).put("attachments", m.attachments)
						.put("praiseCount", praiseCount).put("commentCount", commentCount));
			}
		}
		return SchoolServer.ok().put("message", list);
	}

	/** Deletes the user's message with its praise and comments. */
	JSONObject deleteMessage(Map<String, String> form) {
		JSONObject refusal = refusal(form);
		if (refusal != null) {
			return refusal;
		}
		int id = Integer.parseInt(form.get("messageId"));
		server.messages.remove(message(id));
		praises.removeIf(p -> p.messageId == id);
		comments.removeIf(c -> c.messageId == id);
		return SchoolServer.ok();
	}

	/** Who praised the user's message, newest first. */
	JSONObject checkMessagePraiseList(Map<String, String> form) throws JSONException {
		JSONObject refusal = refusal(form);
		if (refusal != null) {
			return refusal;
		}
		JSONArray list = new JSONArray();
		for (int i = praises.size() - 1; i >= 0; i--) {
			if (praises.get(i).messageId == Integer.parseInt(form.get("messageId"))) {
				list.put(json(praises.get(i)));
			}
		}
		return SchoolServer.ok().put("praiseList", list);
	}

	/** The comments on the user's message, newest first. */
	JSONObject checkCommentList(Map<String, String> form) throws JSONException {
		JSONObject refusal = refusal(form);
		if (refusal != null) {
			return refusal;
		}
		JSONArray list = new JSONArray();
		for (int i = comments.size() - 1; i >= 0; i--) {
			if (comments.get(i).messageId == Integer.parseInt(form.get("messageId"))) {
				list.put(json(comments.get(i)));
			}
		}
		return SchoolServer.ok().put("commentList", list);
	}

	/** The teacher comments on her message, or answers the comment replayCommentId (sic) on it. */
	JSONObject replayComment(Map<String, String> form) {
		JSONObject refusal = refusal(form);
		if (refusal != null) {
			return refusal;
		}
		Comment comment = comment(Integer.parseInt(form.get("messageId")), server.user(form).realName, "", form.get("commentContent"));
		comment.byTeacher = true;
		if (form.containsKey("replayCommentId")) {
			comment.replyTo = Integer.parseInt(form.get("replayCommentId"));
		}
		return SchoolServer.ok();
	}

	/** For each type of the user's messages: the total, today's and each month's count. */
	JSONObject countHistoryMessage(Map<String, String> form) throws JSONException {
		User user = server.user(form);
		if (user == null) {
			return SchoolServer.status("e003");
		}
		String[] keys = { "dynamic", "notice", "homework", "comment", "other" };
		JSONObject statistics = new JSONObject();
		for (int type = 0; type < keys.length; type++) {
			List<Message> sent = new ArrayList<Message>();
			for (Message m : server.messages) {
				if (m.userName.equals(user.userName) && m.type == type) {
					sent.add(m);
				}
			}
			statistics.put(keys[type], counts(sent, true));
		}
		return SchoolServer.ok().put("statistics", statistics);
	}

	/** {time "total"} and {time "today"} of the messages, with months also one {time "yyyy-MM"} per month. */
	static JSONArray counts(List<Message> list, boolean months) throws JSONException {
		String today = now().substring(0, 10);
		int todays = 0;
		Map<String, Integer> perMonth = new TreeMap<String, Integer>();
		for (Message m : list) {
			if (m.publishTime.startsWith(today)) {
				todays++;
			}
			perMonth.merge(m.publishTime.substring(0, 7), 1, Integer::sum);
		}
		JSONArray array = new JSONArray().put(new JSONObject().put("time", "total").put("total", list.size()))
				.put(new JSONObject().put("time", "today").put("total", todays));
		for (Map.Entry<String, Integer> month : months ? perMonth.entrySet() : Map.<String, Integer>of().entrySet()) {
			array.put(new JSONObject().put("time", month.getKey()).put("total", month.getValue()));
		}
		return array;
	}
}
