/*
 * Holds one student from the server list; an isBind value of 1 counts as bound in
 * StudentManagerActivity.
 */
package com.Valnovio.pictureshare;

public class StudentItem {
	public int studentId;
	public String studentName;
	public String studentPortrait;
	public String localPath;
	public int isBind;
	public int studentSex;
}
