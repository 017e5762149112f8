/*
 * Pairs each server status string with an int code: 0 for success and negatives for errors.
 * errorCode translates a status string by testing it against each constant with equals. Anything
 * unmatched returns OTHER_ERROR_CODE (-20), including null, because every test calls equals on the
 * constant. The int codes are what DialogManager.showError switches on and what FinishAddrActivity
 * posts as Handler message values.
 */
package com.Valnovio.pictureshare;

public class ErrorCode {
	public static final int SUCCESS_CODE=0;
	public static final String SUCCESS_STRING="s001";
	public static final int SYSTEM_ERROR_CODE=-1;
	public static final String SYSTEM_ERROR_STRING="e001";
	public static final int PARA_ERROR_CODE=-2;
	public static final String PARA_ERROR_STRING="e002";
	public static final int TOKEN_ERROR_CODE=-3;
	public static final String TOKEN_ERROR_STRING="e003";
	public static final int CLIENTTYPE_ERROR_CODE=-4;
	public static final String CLIENTTYPE_ERROR_STRING="e004";
	public static final int USER_NOT_EXIST_CODE= -5;
	public static final String USER_NOT_EXIST_STRING="e005";
	public static final int PASSWORD_ERROR_CODE=-6;
	public static final String PASSWORD_ERROR_STRING="e006";
	public static final int CLASS_NOT_EXIST_CODE=-7;
	public static final String CLASS_NOT_EXIST_STRING="e007";
	public static final int SCHOOL_NOT_EXIST_CODE=-8;
	public static final String SCHOOL_NOT_EXIST_STRING="e008";
	public static final int USER_NAME_EXIST_CODE=-9;
	public static final String USER_NAME_EXIST="e009";
	public static final int CLASS_NAME_REPEATE_CODE=-10;
	public static final String CLASS_NAME_REPEATE="e010";
	public static final int GET_WEIXIN_ACCOUNT_FAILURE_CODE=-11;
	public static final String GET_WEIXIN_ACCOUNT_FAILURE="e011";
	public static final int STUDENT_NOT_EXIST_CODE=-12;
	public static final String STUDENT_NOT_EXIST="e012";
	public static final int STUDENT_NAME_REPEAT_CODE=-13;
	public static final String STUDENT_NAME_REPEAT="e013";
	public static final int NOT_BIND_STUDENT_CODE=-14;
	public static final String NOT_BIND_STUDENT="e014";
	public static final int MESSAGE_NOT_EXIST_CODE=-15;
	public static final String MESSAGE_NOT_EXIST="e015";
	
	/**
	 * The only code with no string partner, so it is reached only as errorCode's fallback.
	 */
	public static final int OTHER_ERROR_CODE=-20;
	
	/**
	 * Matching is exact and case-sensitive. For example, "e003" gives -3 (TOKEN_ERROR_CODE), while
	 * "E003", "e003 " or null all give -20.
	 */
	public static int errorCode(String errString){
		if(SUCCESS_STRING.equals(errString))
			return SUCCESS_CODE;
		if(SYSTEM_ERROR_STRING.equals(errString))
			return SYSTEM_ERROR_CODE;
		if(PARA_ERROR_STRING.equals(errString))
			return PARA_ERROR_CODE;
		if(TOKEN_ERROR_STRING.equals(errString))			
			return TOKEN_ERROR_CODE;
		if(CLIENTTYPE_ERROR_STRING.equals(errString))
			return CLIENTTYPE_ERROR_CODE;
		if(USER_NOT_EXIST_STRING.equals(errString))
			return USER_NOT_EXIST_CODE;
		if(PASSWORD_ERROR_STRING.equals(errString))
			return PASSWORD_ERROR_CODE;
		if(CLASS_NOT_EXIST_STRING.equals(errString))
			return CLASS_NOT_EXIST_CODE;
		if(SCHOOL_NOT_EXIST_STRING.equals(errString))
			return SCHOOL_NOT_EXIST_CODE;
		if(USER_NAME_EXIST.equals(errString))
			return USER_NAME_EXIST_CODE;
		if(CLASS_NAME_REPEATE.equals(errString))
			return CLASS_NAME_REPEATE_CODE;
		if(GET_WEIXIN_ACCOUNT_FAILURE.equals(errString))
			return GET_WEIXIN_ACCOUNT_FAILURE_CODE;
		if(STUDENT_NOT_EXIST.equals(errString))
			return STUDENT_NOT_EXIST_CODE;
		if(STUDENT_NAME_REPEAT.equals(errString))
			return STUDENT_NAME_REPEAT_CODE;
		if(NOT_BIND_STUDENT.equals(errString))
			return NOT_BIND_STUDENT_CODE;
		if(MESSAGE_NOT_EXIST.equals(errString))
			return MESSAGE_NOT_EXIST_CODE;
		return OTHER_ERROR_CODE;
	}
}
