/*
 * Groups five RecordTotalInfo fields with package-private access, one per category.
 */
package com.Valnovio.pictureshare;

public class TotalInfo
{
	RecordTotalInfo dynamic;
	RecordTotalInfo notice;
	RecordTotalInfo homework;
	RecordTotalInfo comment;
	RecordTotalInfo other;
}
