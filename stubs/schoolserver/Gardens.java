/*
 * Part of the stand-in school server (see SchoolServer): schools (search by name or by nearness to
 * a point, create, fix the address) and their classes (create, list).
 */
package schoolserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import schoolserver.SchoolServer.Garden;
import schoolserver.SchoolServer.SchoolClass;

class Gardens {
	/** A location search finds the schools within this many kilometres of the point, nearest first. */
	static final double NEARBY_KM = 20;
	private final SchoolServer server;

	Gardens(SchoolServer server) {
		this.server = server;
	}

	JSONObject searchGardens(Map<String, String> form) throws JSONException {
		if (server.user(form) == null) {
			return SchoolServer.status("e003");
		}
		final String name = form.get("gardenName");
		List<Garden> found = new ArrayList<Garden>();
		if (name != null && !"".equals(name)) {
			for (Garden garden : server.gardens.values()) {
				if (garden.name.contains(name)) {
					found.add(garden);
				}
			}
		} else {
			final double lon = degrees(form.get("longtitude")), lat = degrees(form.get("latitude"));
			if (Double.isNaN(lon) || Double.isNaN(lat)) {
				return SchoolServer.status("e002");
			}
			for (Garden garden : server.gardens.values()) {
				if (km(garden, lon, lat) <= NEARBY_KM) {
					found.add(garden);
				}
			}
			found.sort(Comparator.comparingDouble((Garden garden) -> km(garden, lon, lat)));
		}
		JSONArray gardens = new JSONArray();
		for (Garden garden : found) {
			gardens.put(new JSONObject().put("gardenId", String.valueOf(garden.id)).put("gardenName", garden.name)
					.put("gardenType", garden.type).put("gardenKind", garden.kind).put("province", garden.province)
					.put("city", garden.city).put("gardenAddress", garden.address).put("longtitude", garden.longtitude)
					.put("latitude", garden.latitude).put("addressLabel", garden.label));
		}
		return SchoolServer.ok().put("gardens", gardens);
	}

	JSONObject createGarden(Map<String, String> form) throws JSONException {
		if (server.user(form) == null) {
			return SchoolServer.status("e003");
		}
		Garden garden = new Garden();
		if (!fill(garden, form)) {
			return SchoolServer.status("e002");
		}
		garden.id = server.newId();
		server.gardens.put(garden.id, garden);
		return SchoolServer.ok().put("gardenId", String.valueOf(garden.id));
	}

	JSONObject updateGarden(Map<String, String> form) {
		if (server.user(form) == null) {
			return SchoolServer.status("e003");
		}
		Garden garden = server.gardens.get(number(form.get("gardenId")));
		if (garden == null) {
			return SchoolServer.status("e008");
		}
		Garden edited = new Garden();
		if (!fill(edited, form)) {
			return SchoolServer.status("e002");
		}
		edited.id = garden.id;
		server.gardens.put(garden.id, edited);
		return SchoolServer.ok();
	}

	JSONObject createClass(Map<String, String> form) throws JSONException {
		if (server.user(form) == null) {
			return SchoolServer.status("e003");
		}
		Garden garden = server.gardens.get(number(form.get("gardenId")));
		if (garden == null) {
			return SchoolServer.status("e008");
		}
		String name = form.get("className");
		int type = number(form.get("classType"));
		if (name == null || "".equals(name) || type < 1 || type > 11) {
			return SchoolServer.status("e002");
		}
		for (SchoolClass other : server.classes.values()) {
			if (other.gardenId == garden.id && other.name.equals(name)) {
				return SchoolServer.status("e010");
			}
		}
		SchoolClass schoolClass = new SchoolClass();
		schoolClass.id = server.newId();
		schoolClass.gardenId = garden.id;
		schoolClass.name = name;
		schoolClass.type = type;
		server.classes.put(schoolClass.id, schoolClass);
		return SchoolServer.ok().put("classId", schoolClass.id);
	}

	JSONObject queryClasses(Map<String, String> form) throws JSONException {
		if (server.user(form) == null) {
			return SchoolServer.status("e003");
		}
		Garden garden = server.gardens.get(number(form.get("gardenId")));
		if (garden == null) {
			return SchoolServer.status("e008");
		}
		JSONArray classes = new JSONArray();
		for (SchoolClass schoolClass : server.classes.values()) {
			if (schoolClass.gardenId == garden.id) {
				classes.put(new JSONObject().put("classId", schoolClass.id).put("className", schoolClass.name)
						.put("classType", schoolClass.type));
			}
		}
		return SchoolServer.ok().put("classes", classes);
	}

	/** Copies a create/update form into garden; false when the name, type, kind or point is missing or bad. */
	private static boolean fill(Garden garden, Map<String, String> form) {
		garden.name = form.get("gardenName");
		garden.type = number(form.get("gardenType"));
		garden.kind = number(form.get("gardenKind"));
		garden.longtitude = degrees(form.get("longtitude"));
		garden.latitude = degrees(form.get("latitude"));
		garden.province = form.getOrDefault("province", "");
		garden.city = form.getOrDefault("city", "");
		garden.address = form.getOrDefault("gardenAddress", "");
		garden.label = form.getOrDefault("addressLabel", "");
		return garden.name != null && !"".equals(garden.name) && (garden.type == 0 || garden.type == 1)
				&& (garden.kind == 0 || garden.kind == 1) && !Double.isNaN(garden.longtitude) && !Double.isNaN(garden.latitude);
	}

	/** The distance in kilometres from garden to the point (equirectangular; fine at city scale). */
	private static double km(Garden garden, double lon, double lat) {
		double x = Math.toRadians(garden.longtitude - lon) * Math.cos(Math.toRadians((garden.latitude + lat) / 2));
		double y = Math.toRadians(garden.latitude - lat);
		return 6371 * Math.sqrt(x * x + y * y);
	}

	/** A form's whole number, or -1 when it is missing or not a number. */
	static int number(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static double degrees(String value) {
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException | NullPointerException e) {
			return Double.NaN;
		}
	}
}
