/*
 * Tests choosing a school for a new teacher's profile. The search that the profile's school row
 * opens lists nearby schools for the position standAt sets, and a name search finds the others. A
 * new school can be created with a type, a kind and a place from the map. An existing school's
 * place can be viewed and its address edited. Results go back one screen at a time through
 * openForResult and handBack, from the last screen opened to the first.
 */
package com.Valnovio.pictureshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

public class SchoolTest extends ProfileDriver {

	private static SearchSchoolActivity openSearch(PersonInfoActivity profile) throws Exception {
		profile.findViewById(R.id.school_lay).performClick();
		return openForResult(profile, SearchSchoolActivity.class);
	}

	private static String shown(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void nearbySchoolsComeNearestFirstAndNamedOnesAreFound() throws Exception {
		// The device is placed at longitude 116.40, latitude 39.90.
		standAt(116.40, 39.90);
		// The school near 121.47, 31.23 is expected to be left out of the nearby list. Of the two
		// close ones, the school 0.001 off on each axis comes before the one 0.03 to the east.
		server.addGarden("远方小学", 1, 121.47, 31.23, "上海");
		server.addGarden("北街小学", 1, 116.43, 39.90, "北街");
		server.addGarden("南街幼儿园", 0, 116.401, 39.899, "南街");
		PersonInfoActivity profile = registerNewTeacher("wang@school.cn");
		// The search is opened while the server holds its answers, so the nearby rows can be
		// checked before the main thread applies them.
		SearchSchoolActivity search = rowsChangeOnlyWhenTold(() -> openSearch(profile), R.id.school_list);
		ListView schools = waitForRows(search, R.id.school_list);
		assertEquals(2, schools.getAdapter().getCount());
		assertEquals("南街幼儿园", shown(row(schools, 0), R.id.school_name));
		assertEquals("北街", shown(row(schools, 1), R.id.school_addr));

		schools = searchByName(search, "远方");
		assertEquals(1, schools.getAdapter().getCount());
		row(schools, 0).findViewById(R.id.add_to_school).performClick();
		handBack(profile, search);
		assertEquals("远方小学", text(profile, R.id.usr_school));
		// Choosing a school also stores its type in preferences, 1 for the one created as type 1.
		assertEquals(1, prefs().getInt(LoginActivity.PRE_NAME_GARDEN_TYPE, -1));
	}

	@Test
	public void aCreatedSchoolIsChosenAndThenFound() throws Exception {
		standAt(116.40, 39.90);
		PersonInfoActivity profile = registerNewTeacher("wang@school.cn");
		SearchSchoolActivity search = openSearch(profile);
		search.findViewById(R.id.add_garden_button).performClick();
		AddSchoolActivity add = openForResult(search, AddSchoolActivity.class);
		type(add, R.id.school_name, "新星小学");
		add.findViewById(R.id.school_type_lay).performClick();
		// Item 1 of each popup is expected to give 小学 as the type and 公立 as the kind.
		shadowOf(popupList()).performItemClick(1);
		add.findViewById(R.id.school_kind_lay).performClick();
		shadowOf(popupList()).performItemClick(1);
		assertEquals("小学", text(add, R.id.school_type1));
		assertEquals("公立", text(add, R.id.school_type2));

		add.findViewById(R.id.location).performClick();
		SchoolLocationActivity map = openForResult(add, SchoolLocationActivity.class);
		// The map shows the current position as the new school's place, with longitude given to
		// four decimals.
		waitUntil(() -> text(map, R.id.addr).contains("东经116.4000"));
		map.findViewById(R.id.sure).performClick();
		handBack(add, map);
		// The label gives the latitude (北纬) and then the longitude (东经), each to four decimals, so
		// 39.90 shows as 39.9000.
		assertEquals("北纬39.9000 东经116.4000", text(add, R.id.school_location));
		type(add, R.id.school_detail, "星光路1号");
		add.findViewById(R.id.commit_id).performClick();
		// Commit finishes the screen only once the server has answered. The results are then
		// handed back from add to search, and from search to the profile.
		waitForFinish(add);
		handBack(search, add);
		handBack(profile, search);
		assertEquals("新星小学", text(profile, R.id.usr_school));
		assertEquals(1, prefs().getInt(LoginActivity.PRE_NAME_GARDEN_TYPE, -1));

		// A later name search is expected to return the created school carrying the address, place
		// label, kind and longitude that were sent.
		GardenInfo found = (GardenInfo) searchByName(openSearch(profile), "新星").getAdapter().getItem(0);
		assertEquals("星光路1号", found.gardenAddress);
		assertEquals("北纬39.9000 东经116.4000", found.addrssLabel);
		assertEquals(1, found.gardenKind);
		assertEquals(116.40, found.longtitude, 1e-6);
	}

	@Test
	public void aSchoolsPlaceIsShownAndItsAddressFixed() throws Exception {
		server.addGarden("北街小学", 1, 116.43, 39.90, "北街");
		PersonInfoActivity profile = registerNewTeacher("wang@school.cn");
		SearchSchoolActivity search = openSearch(profile);
		ListView schools = searchByName(search, "北街");
		row(schools, 0).findViewById(R.id.location_school).performClick();
		SchoolLocationActivity view = follow(search, SchoolLocationActivity.class);
		// Opened just to view a place, the map hides its bottom bar.
		assertEquals(View.GONE, view.findViewById(R.id.bottom_id).getVisibility());
		waitUntil(() -> text(view, R.id.addr).contains("北纬39.9000 东经116.4300"));

		row(schools, 0).findViewById(R.id.edit_school).performClick();
		FinishAddrActivity fix = openForResult(search, FinishAddrActivity.class);
		assertEquals("北街", text(fix, R.id.addr));
		type(fix, R.id.addr, "北街北门");
		type(fix, R.id.detail, "北街12号");
		fix.findViewById(R.id.commit_id).performClick();
		waitForFinish(fix);
		handBack(search, fix);
		// Idling lets the handed-back edit reach the row already on screen.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The row shows the edited address line. The server is expected to keep the detail line as
		// the school's address.
		assertEquals("北街北门", shown(schools.getChildAt(0), R.id.school_addr));
		assertEquals("北街12号", ((GardenInfo) searchByName(openSearch(profile), "北街").getAdapter().getItem(0)).gardenAddress);
	}

	@Test
	public void aSchoolWithoutTypeOrPlaceIsNotSent() throws Exception {
		PersonInfoActivity profile = registerNewTeacher("wang@school.cn");
		SearchSchoolActivity search = openSearch(profile);
		search.findViewById(R.id.add_garden_button).performClick();
		AddSchoolActivity add = openForResult(search, AddSchoolActivity.class);
		type(add, R.id.school_name, "新星小学");
		add.findViewById(R.id.commit_id).performClick();
		// A school with only a name is refused with finish_all_info, and the add screen stays
		// open.
		assertEquals(add.getString(R.string.finish_all_info), dialogMessage());
		assertEquals(false, add.isFinishing());
	}
}
