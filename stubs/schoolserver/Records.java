/*
 * Part of the stand-in school server (see SchoolServer): the class's record history, the dynamic
 * records made from the class news (type 0) that the class's teachers published.
 */
package schoolserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import schoolserver.SchoolServer.Message;
import schoolserver.SchoolServer.User;

class Records {
	private final SchoolServer server;
	/** Each class news message's dynamicIndex: 0, 1, 2, ... in publishing order within its class, kept once given. */
	private final Map<Integer, Integer> indexOf = new HashMap<Integer, Integer>();
	private final Map<Integer, Integer> nextIndex = new HashMap<Integer, Integer>();

	Records(SchoolServer server) {
		this.server = server;
	}

	/** The news of the user's class, oldest first, each with its dynamicIndex given. */
	private List<Message> dynamic(User user) {
		List<Message> list = new ArrayList<Message>();
		for (Message m : server.messages) {
			if (m.type == 0 && m.classId == user.classId) {
				if (!indexOf.containsKey(m.id)) {
					int next = nextIndex.getOrDefault(m.classId, 0);
					indexOf.put(m.id, next);
					nextIndex.put(m.classId, next + 1);
				}
				list.add(m);
			}
		}
		return list;
	}

	/** The class's records with dynamicIndex from startIndex to endIndex, newest first, at most count. */
	JSONObject checkHistoryDynamic(Map<String, String> form) throws JSONException {
		User user = server.user(form);
		if (user == null) {
			return SchoolServer.status("e003");
		}
		int start = Integer.parseInt(form.get("startIndex"));
		int end = Integer.parseInt(form.get("endIndex"));
		int count = Integer.parseInt(form.get("count"));
		List<Message> dynamic = dynamic(user);
		JSONArray list = new JSONArray();
		for (int i = dynamic.size() - 1; i >= 0 && list.length() < count; i--) {
			Message m = dynamic.get(i);
			int index = indexOf.get(m.id);
			if (index >= start && index <= end) {
				list.put(new JSONObject().put("dynamicIndex", index).put("dynamicContent", m.content)
						.put("publishTime", m.publishTime).put("attachments", m.attachments));
			}
		}
		return SchoolServer.ok().put("dynamic", list);
	}

	/** How many records the class has, in all and today. */
	JSONObject countHistoryDynamic(Map<String, String> form) throws JSONException {
		User user = server.user(form);
		if (user == null) {
			return SchoolServer.status("e003");
		}
		return SchoolServer.ok().put("statistics", History.counts(dynamic(user), false));
	}
}
