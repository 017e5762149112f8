/*
 * Drives the class-choosing flow reached from the profile screen, using the ProfileDriver helpers.
 * A test opens the class list from a profile, adds a class by typing a name and picking a type
 * from a popup, then hands each result back up the chain of screens before reading the list rows.
 * The tests cover the type lists offered to a kindergarten and to a primary school, and the
 * refusal of a class name that already exists.
 */
package com.Valnovio.pictureshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class ClassTest extends ProfileDriver {

	/**
	 * Tapping the class row starts the selection screen for a result, and openForResult returns
	 * that screen so its outcome can later be handed back to the profile.
	 */
	private static SelectClassActivity openClasses(PersonInfoActivity profile) throws Exception {
		profile.findViewById(R.id.class_lay).performClick();
		return openForResult(profile, SelectClassActivity.class);
	}

	/**
	 * Builds the row at position through the row helper and reads the text of the view id inside
	 * it.
	 */
	private static String shown(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** Creates a class of the type at typePosition in the type list, which has typeCount entries. */
	private static void createClass(PersonInfoActivity profile, String name, int typeCount, int typePosition) throws Exception {
		SelectClassActivity select = openClasses(profile);
		select.findViewById(R.id.add_class).performClick();
		AddClassActivity add = openForResult(select, AddClassActivity.class);
		type(add, R.id.class_name, name);
		add.findViewById(R.id.type_lay).performClick();
		// The popup's entry count depends on the school type, so a wrong type list fails here
		// before any item is picked.
		assertEquals(typeCount, popupList().getAdapter().getCount());
		shadowOf(popupList()).performItemClick(typePosition);
		add.findViewById(R.id.commit_id).performClick();
		// The add screen must finish first so its result exists. Results are then handed back
		// innermost first, add to select and then select to profile.
		waitForFinish(add);
		handBack(select, add);
		handBack(profile, select);
	}

	@Test
	public void aKindergartenClassIsCreatedAndListedWithItsType() throws Exception {
		PersonInfoActivity profile = profileAtSchool("阳光幼儿园", 0, "大一班");
		// A kindergarten offers 5 types. Picking position 1 gives the new class the label "(中班)",
		// as the row check below shows.
		createClass(profile, "中二班", 5, 1);
		assertEquals("中二班", text(profile, R.id.usr_class));
		ListView classes = waitForRows(openClasses(profile), R.id.list_id);
		assertEquals(2, classes.getAdapter().getCount());
		// Row 0 is the profile's original class, and its type shows as "(大班)".
		assertEquals("(大班)", shown(classes, 0, R.id.class_type));
		assertEquals("中二班", shown(classes, 1, R.id.class_name));
		assertEquals("(中班)", shown(classes, 1, R.id.class_type));
	}

	@Test
	public void aPrimarySchoolOffersGradesAndUpperGradesShowTheirLabel() throws Exception {
		PersonInfoActivity profile = profileAtSchool("实验小学", 1, "一年级一班");
		// A primary school offers 7 types, and position 4 is the one labelled "(四年级)".
		createClass(profile, "四年级二班", 7, 4);
		ListView classes = waitForRows(openClasses(profile), R.id.list_id);
		assertEquals("(四年级)", shown(classes, 1, R.id.class_type));
	}

	@Test
	public void aRepeatedClassNameIsRefused() throws Exception {
		PersonInfoActivity profile = profileAtSchool("阳光幼儿园", 0, "大一班");
		SelectClassActivity select = openClasses(profile);
		select.findViewById(R.id.add_class).performClick();
		AddClassActivity add = openForResult(select, AddClassActivity.class);
		// This name equals the profile's current class, so the commit must be refused.
		type(add, R.id.class_name, "大一班");
		add.findViewById(R.id.type_lay).performClick();
		shadowOf(popupList()).performItemClick(0);
		add.findViewById(R.id.commit_id).performClick();
		// The refusal is shown as a dialog, and the add screen stays open instead of returning a
		// result.
		assertEquals(add.getString(R.string.class_name_repeat), dialogMessage());
		assertEquals(false, add.isFinishing());
	}
}
