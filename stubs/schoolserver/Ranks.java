/*
 * Part of the stand-in school server (see SchoolServer): a teacher's points and the rankings of
 * classes and teachers, all counted from the messages published. One message is one point.
 */
package schoolserver;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import schoolserver.SchoolServer.Message;
import schoolserver.SchoolServer.SchoolClass;
import schoolserver.SchoolServer.User;

class Ranks {
	private final SchoolServer server;

	Ranks(SchoolServer server) {
		this.server = server;
	}

	/** todayGpa: the teacher's messages published today; totalGpa: all of them. */
	JSONObject checkUserGpa(Map<String, String> form) throws JSONException {
		User user = server.user(form);
		if (user == null) {
			return SchoolServer.status("e003");
		}
		return SchoolServer.ok().put("todayGpa", count(user, null, since(LocalDate.now())))
				.put("totalGpa", count(user, null, 0));
	}

	/** rankingType 0 class week, 1 class month, 2 person week, 3 person month: most published first. */
	JSONObject checkRankingList(Map<String, String> form) throws JSONException {
		if (server.user(form) == null) {
			return SchoolServer.status("e003");
		}
		int type;
		try {
			type = Integer.parseInt(form.get("rankingType"));
		} catch (NumberFormatException e) {
			return SchoolServer.status("e002");
		}
		if (type < 0 || type > 3) {
			return SchoolServer.status("e002");
		}
		LocalDate today = LocalDate.now();
		long from = since(type % 2 == 0 ? today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)) : today.withDayOfMonth(1));
		List<Object[]> ranked = new ArrayList<Object[]>();
		if (type < 2) {
			for (SchoolClass schoolClass : server.classes.values()) {
				ranked.add(new Object[] { schoolClass.name, count(null, schoolClass, from) });
			}
		} else {
			for (User user : server.users.values()) {
				ranked.add(new Object[] { user.realName, count(user, null, from) });
			}
		}
		ranked.removeIf(entry -> (Integer) entry[1] == 0);
		ranked.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
		JSONArray list = new JSONArray();
		for (Object[] entry : ranked) {
			list.put(new JSONObject().put("ranking", list.length() + 1).put("name", entry[0]).put("count", entry[1]));
		}
		return SchoolServer.ok().put("rankingList", list);
	}

	/** Messages published from the given time on, by user or to schoolClass. */
	private int count(User user, SchoolClass schoolClass, long from) {
		int count = 0;
		for (Message message : server.messages) {
			if (message.publishMillis >= from && (user == null || user.userName.equals(message.userName))
					&& (schoolClass == null || schoolClass.id == message.classId)) {
				count++;
			}
		}
		return count;
	}

	private static long since(LocalDate day) {
		return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}
}
