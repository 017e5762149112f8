/*
 * A callback a student list can use to tell its host that a student was deleted.
 */
package com.Valnovio.pictureshare;

public interface StudentInterface {
	public void onStudentDelete();
}
