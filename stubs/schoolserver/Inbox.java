/*
 * Part of the stand-in school server (see SchoolServer): the teacher's three inboxes, the newest
 * parents' praise and comments on her messages and the assistant's news (which the other side puts
 * in through SchoolServer.addSecretaryNews), and how many of each are new since she last read that
 * inbox.
 */
package schoolserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import schoolserver.History.Comment;
import schoolserver.History.Praise;
import schoolserver.SchoolServer.Message;
import schoolserver.SchoolServer.User;

class Inbox {
	/** A piece of the assistant's news; images are relative paths joined by commas. */
	static class Secretary {
		int id;
		String content, images, link, publishTime;
	}

	/** The inboxes: their names in checkLatestMessage, and "List"/"Id" make their keys. */
	private static final String[] INBOXES = { "praise", "comment", "secretary" };
	private final SchoolServer server;
	final List<Secretary> secretaries = new ArrayList<Secretary>();
	/** For each user, the newest id she has fetched from each inbox. */
	private final Map<String, int[]> read = new HashMap<String, int[]>();

	Inbox(SchoolServer server) {
		this.server = server;
	}

	/** The user's entries in inbox, newest first. */
	private List<JSONObject> entries(User user, int inbox) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		History history = server.history;
		if (inbox == 0) {
			for (int i = history.praises.size() - 1; i >= 0; i--) {
				Praise p = history.praises.get(i);
				Message m = history.message(p.messageId);
				if (m != null && m.userName.equals(user.userName)) {
					list.add(History.json(p).put("messageId", m.id).put("message", m.content).put("messageType", m.type));
				}
			}
		} else if (inbox == 1) {
			for (int i = history.comments.size() - 1; i >= 0; i--) {
				Comment c = history.comments.get(i);
				Message m = history.message(c.messageId);
				if (m != null && m.userName.equals(user.userName) && !c.byTeacher) {
					list.add(History.json(c).put("messageId", m.id).put("messageType", m.type));
				}
			}
		} else {
			for (int i = secretaries.size() - 1; i >= 0; i--) {
				Secretary s = secretaries.get(i);
				list.add(new JSONObject().put("secretaryId", s.id).put("content", s.content).put("images", s.images)
						.put("link", s.link).put("publishTime", s.publishTime));
			}
		}
		return list;
	}

	private int[] read(User user) {
		if (!read.containsKey(user.userName)) {
			read.put(user.userName, new int[INBOXES.length]);
		}
		return read.get(user.userName);
	}

	/** A page of the inbox, newest first, older than maxId (if given), at most count; what it shows counts as read. */
	private JSONObject latest(Map<String, String> form, int inbox) throws JSONException {
		User user = server.user(form);
		if (user == null) {
			return SchoolServer.status("e003");
		}
		int maxId = form.containsKey("maxId") ? Integer.parseInt(form.get("maxId")) : Integer.MAX_VALUE;
		int count = Integer.parseInt(form.get("count"));
		String idKey = INBOXES[inbox] + "Id";
		JSONArray page = new JSONArray();
		for (JSONObject entry : entries(user, inbox)) {
			if (entry.getInt(idKey) < maxId && page.length() < count) {
				page.put(entry);
				read(user)[inbox] = Math.max(read(user)[inbox], entry.getInt(idKey));
			}
		}
		return SchoolServer.ok().put(INBOXES[inbox] + "List", page);
	}

	JSONObject checkLatestPraiseList(Map<String, String> form) throws JSONException {
		return latest(form, 0);
	}

	JSONObject checkLatestCommentList(Map<String, String> form) throws JSONException {
		return latest(form, 1);
	}

	JSONObject checkLatestSecretaryList(Map<String, String> form) throws JSONException {
		return latest(form, 2);
	}

	/** How many entries of each inbox are newer than the newest the user has fetched from it. */
	JSONObject checkLatestMessage(Map<String, String> form) throws JSONException {
		User user = server.user(form);
		if (user == null) {
			return SchoolServer.status("e003");
		}
		JSONArray latests = new JSONArray();
		for (int inbox = 0; inbox < INBOXES.length; inbox++) {
			int count = 0;
			for (JSONObject entry : entries(user, inbox)) {
				count += entry.getInt(INBOXES[inbox] + "Id") > read(user)[inbox] ? 1 : 0;
			}
			latests.put(new JSONObject().put("type", INBOXES[inbox]).put("count", count));
		}
		return SchoolServer.ok().put("latests", latests);
	}
}
