/*
 * Part of the stand-in school server (see SchoolServer): the students of the teacher's class
 * (list, add, edit, delete), each with whether a parent has bound to it (SchoolServer.bindParent).
 */
package schoolserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import schoolserver.SchoolServer.User;

class Students {
	static class Student {
		int id, classId, sex;
		String name, portrait = "";
		boolean parentBound;
	}

	private final SchoolServer server;
	final List<Student> students = new ArrayList<Student>();

	Students(SchoolServer server) {
		this.server = server;
	}

	JSONObject checkStudentList(Map<String, String> form) throws JSONException {
		User user = server.user(form);
		if (user == null) {
			return SchoolServer.status("e003");
		}
		if (!server.classes.containsKey(user.classId)) {
			return SchoolServer.status("e007");
		}
		JSONArray list = new JSONArray();
		for (Student student : students) {
			if (student.classId == user.classId) {
				list.put(new JSONObject().put("studentId", student.id).put("studentName", student.name).put("studentSex", student.sex)
						.put("studentPortrait", student.portrait).put("isBind", student.parentBound ? 1 : 0));
			}
		}
		return SchoolServer.ok().put("student", list);
	}

	JSONObject addStudentOfClass(Map<String, String> form) {
		User user = server.user(form);
		if (user == null) {
			return SchoolServer.status("e003");
		}
		if (!server.classes.containsKey(user.classId)) {
			return SchoolServer.status("e007");
		}
		Student student = new Student();
		student.id = server.newId();
		student.classId = user.classId;
		String refused = fill(student, form);
		if (refused != null) {
			return SchoolServer.status(refused);
		}
		students.add(student);
		return SchoolServer.ok();
	}

	JSONObject updateStudentOfClass(Map<String, String> form) {
		User user = server.user(form);
		if (user == null) {
			return SchoolServer.status("e003");
		}
		Student student = find(user, form.get("studentId"));
		if (student == null) {
			return SchoolServer.status("e012");
		}
		String refused = fill(student, form);
		return refused == null ? SchoolServer.ok() : SchoolServer.status(refused);
	}

	JSONObject deleteStudentOfClass(Map<String, String> form) {
		User user = server.user(form);
		if (user == null) {
			return SchoolServer.status("e003");
		}
		Student student = find(user, form.get("studentId"));
		if (student == null) {
			return SchoolServer.status("e012");
		}
		students.remove(student);
		return SchoolServer.ok();
	}

	/** The student of user's class with the id studentId, or null. */
	private Student find(User user, String studentId) {
		for (Student student : students) {
			if (String.valueOf(student.id).equals(studentId) && student.classId == user.classId) {
				return student;
			}
		}
		return null;
	}

	/**
	 * Takes name, sex and portrait from the form into student, or returns the status that refuses
	 * them: e002 for no name or no sex, e013 for a name another student of the class has.
	 */
	private String fill(Student student, Map<String, String> form) {
		String name = form.get("studentName");
		if (name == null || "".equals(name)) {
			return "e002";
		}
		for (Student other : students) {
			if (other != student && other.classId == student.classId && other.name.equals(name)) {
				return "e013";
			}
		}
		try {
			student.sex = Integer.parseInt(form.get("studentSex"));
		} catch (NumberFormatException e) {
			return "e002";
		}
		student.name = name;
		String portrait = form.get("studentPortrait");
		student.portrait = portrait == null ? "" : portrait;
		return null;
	}
}
