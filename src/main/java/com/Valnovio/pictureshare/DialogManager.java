/*
 * Shows modal prompts built with CustomDialog and turns the numeric codes from ErrorCode into
 * message dialogs. showError picks a string resource for each known code and hands it to
 * showOneButtonDialog. Codes it does not list get a publish-failure or a generic message. For the
 * token error it first sets the shared static jump_to_login flag. The OK handler of the one-button
 * dialog reads that flag when pressed, clears it, opens LoginActivity and calls ExitApplication's
 * exit. The flag therefore has to be set before the dialog is shown and is seen by whichever
 * one-button dialog is confirmed next.
 */
package com.Valnovio.pictureshare;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

public class DialogManager {
	/**
	 * Set by a token error; the next one-button dialog's OK sends the user to login, exits and
	 * clears it.
	 */
	static boolean jump_to_login=false;
	/**
	 * Builds a single-button dialog whose button dismisses it and then, only while jump_to_login
	 * is set, performs the login jump.
	 */
	public static void showOneButtonDialog(Context context, String title, String message, String buttonText){
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
        // The anonymous listener below can only capture a final variable, so the context is copied
        // here.
        final Context final_context=context;
        final CustomDialog dialog;
        customBuilder.setTitle("提示").setMessage(message).setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
				// The flag is read at click time rather than at creation, so it applies to any
				// one-button dialog whose OK is pressed while it is set.
				if(jump_to_login){
					// Cleared before leaving so that a later dialog does not repeat the jump.
					jump_to_login=false;
					Intent i=new Intent(final_context, LoginActivity.class);
					i.putExtra("noUpdate", "1");
					final_context.startActivity(i);
					// The login screen is requested before exit runs, so the request is already
					// issued when the exit call is made.
					ExitApplication.getInstance().exit();
				}
			}
		});
        
        dialog = customBuilder.create();
        dialog.show();
	}
	
	/**
	 * The OK button calls lis.onClick with a null View before dismissing, and the cancel button
	 * only dismisses. lis must therefore be non-null and must not rely on its View argument.
	 */
	public static void showTwoButtonDialog(Context context, String title, String message, String okButtonText, String canclButtonText, final View.OnClickListener lis){
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
        final CustomDialog dialog;
        customBuilder.setTitle("提示").setMessage(message).setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				lis.onClick(null);
				dialogInterface.dismiss();
			}
		}).setNegativeButton(canclButtonText, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
			}
		});
        dialog = customBuilder.create();
        dialog.show();
	}

	/**
	 * Same as the three-argument form with publish false, so unknown codes get the generic
	 * message.
	 */
	public static void showError(Context context,int code){
		showError(context,code,false);
	}

	/**
	 * Switches on codes produced by ErrorCode.errorCode. Any value not listed falls to default,
	 * including OTHER_ERROR_CODE (-20) and even SUCCESS_CODE (0). There publish selects the
	 * publish-failure text instead of the generic one.
	 */
	public static void showError(Context context,int code,boolean publish){
		switch (code) {
		case ErrorCode.SYSTEM_ERROR_CODE:
			showOneButtonDialog(context, "", context.getString(R.string.system_error), context.getString(R.string.sure_text));
			break;
		case ErrorCode.PARA_ERROR_CODE:
			showOneButtonDialog(context, "", context.getString(R.string.para_error), context.getString(R.string.sure_text));
			break;
		case ErrorCode.TOKEN_ERROR_CODE:
			// Set before the dialog is shown, so its OK handler sees it and sends the user to
			// login.
			jump_to_login=true;
			showOneButtonDialog(context, "", context.getString(R.string.token_error), context.getString(R.string.sure_text));
			break;
		case ErrorCode.CLIENTTYPE_ERROR_CODE:
			showOneButtonDialog(context, "", context.getString(R.string.client_error), context.getString(R.string.sure_text));
			break;
		case ErrorCode.USER_NOT_EXIST_CODE:
			showOneButtonDialog(context, "", context.getString(R.string.user_error_not_exist), context.getString(R.string.sure_text));
			break;
		case ErrorCode.PASSWORD_ERROR_CODE:
			showOneButtonDialog(context, "", context.getString(R.string.password_error_not_exist), context.getString(R.string.sure_text));
			break;
		case ErrorCode.CLASS_NOT_EXIST_CODE:
			showOneButtonDialog(context, "", context.getString(R.string.class_error_not_exist), context.getString(R.string.sure_text));
			break;
		case ErrorCode.SCHOOL_NOT_EXIST_CODE:
			showOneButtonDialog(context, "", context.getString(R.string.school_not_exit), context.getString(R.string.sure_text));
			break;
		case ErrorCode.USER_NAME_EXIST_CODE:
			showOneButtonDialog(context, "", context.getString(R.string.user_name_exist), context.getString(R.string.sure_text));
			break;
		case ErrorCode.CLASS_NAME_REPEATE_CODE:
			showOneButtonDialog(context, "", context.getString(R.string.class_name_repeat), context.getString(R.string.sure_text));
			break;
		case ErrorCode.GET_WEIXIN_ACCOUNT_FAILURE_CODE:
			showOneButtonDialog(context, "", context.getString(R.string.get_weixin_account_failure), context.getString(R.string.sure_text));
			break;
		case ErrorCode.STUDENT_NOT_EXIST_CODE:
			showOneButtonDialog(context, "", context.getString(R.string.student_not_exist), context.getString(R.string.sure_text));
			break;
		case ErrorCode.STUDENT_NAME_REPEAT_CODE:
			showOneButtonDialog(context, "", context.getString(R.string.student_name_repeat), context.getString(R.string.sure_text));
			break;
		case ErrorCode.NOT_BIND_STUDENT_CODE:
			showOneButtonDialog(context, "", context.getString(R.string.not_bind_student), context.getString(R.string.sure_text));
			break;
		case ErrorCode.MESSAGE_NOT_EXIST_CODE:
			showOneButtonDialog(context, "", context.getString(R.string.message_not_exist), context.getString(R.string.sure_text));
			break;
		default:
			if(publish){
				showOneButtonDialog(context, "", context.getString(R.string.publish_error), context.getString(R.string.sure_text));
			}else{
				showOneButtonDialog(context, "", context.getString(R.string.other_error), context.getString(R.string.sure_text));
			}
			break;
		}
	}
}
