/*
 * Plain holder of two integer totals, today and overall, plus a status code.
 */
package com.Valnovio.pictureshare;

public class GpaItem {
	public int todayGpa;
	public int totalGpa;
	public int status;
}
