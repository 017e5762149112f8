/*
 * Screen for changing the login password. The commit button's listener reads the token and stored
 * password from the login preferences, checks the three fields in order and stops at the first
 * failure with a one-button dialog; only when all pass does changePassword run. That method
 * disables the button, shows a waiting dialog and posts the request from a worker thread. Its
 * handler turns the reply code into either a return to the login screen or an error dialog.
 */
package com.Valnovio.pictureshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends Activity {

	Button commit_bt = null;
	private Context context = this;

	private EditText password_et = null;
	private EditText repeat_pass_et = null;
	private EditText old_password_et = null;

	/**
	 * Waiting dialog shown while the request runs; the handler dismisses it on every reply.
	 */
	ToastDialog loginToast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_change_password);
		ImageButton back = (ImageButton) this.findViewById(R.id.back_button);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ChangePasswordActivity.this.finish();
			}
		});
		password_et = (EditText) this.findViewById(R.id.password);
		repeat_pass_et = (EditText) this.findViewById(R.id.repeate_password);
		old_password_et = (EditText) this.findViewById(R.id.oldPassword);

		loginToast = new ToastDialog(this, -1, R.string.committing, true);
		commit_bt = (Button) this.findViewById(R.id.change_id);
		commit_bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				SharedPreferences para = ChangePasswordActivity.this
						.getSharedPreferences(LoginActivity.PRE_NAME, MODE_PRIVATE);
				String token = para.getString(LoginActivity.PRE_NAME_TOKEN, "");
				String password = para.getString(LoginActivity.PRE_NAME_PSW,
						"");

				String oldPas = old_password_et.getText().toString();
				String pas = password_et.getText().toString();
				String repeatPas = repeat_pass_et.getText().toString();

				// "".endsWith(oldPas) is true only when oldPas is empty, so this acts as a blank
				// check.
				if (oldPas == null || "".endsWith(oldPas)) {
					DialogManager
							.showOneButtonDialog(
									context,
									"",
									context.getString(R.string.password_null),
									context.getString(R.string.sure_text));
					return;
				}

				// The old password must equal the one stored under PRE_NAME_PSW; no request is
				// sent otherwise.
				if (!oldPas.equals(password)) {
					DialogManager
							.showOneButtonDialog(
									context,
									"",
									context.getString(R.string.password_not_same),
									context.getString(R.string.sure_text));
					return;
				}

				if (pas == null || "".endsWith(pas)) {
					DialogManager
							.showOneButtonDialog(
									context,
									"",
									context.getString(R.string.password_null),
									context.getString(R.string.sure_text));
					return;
				}

				// Length is checked before the repeat field: 5 characters are rejected, and 6 to
				// 16 pass.
				if (pas.length() < 6 || pas.length() > 16) {
					DialogManager
							.showOneButtonDialog(
									context,
									"",
									context.getString(R.string.password_length_error),
									context.getString(R.string.sure_text));
					return;
				}

				if (!pas.equals(repeatPas)) {
					DialogManager
							.showOneButtonDialog(
									context,
									"",
									context.getString(R.string.repeate_password_error),
									context.getString(R.string.sure_text));
					return;
				}

				changePassword(token, oldPas, pas);
			}
		});

	}

	/**
	 * Sends the change on a background thread and handles the reply through a Handler made on the
	 * calling thread; the caller has already validated both passwords.
	 */
	@SuppressLint("HandlerLeak")
	private void changePassword(final String token, final String oldPassword,
			final String newPassword) {
		final Handler myHandler = new Handler() {

			public void handleMessage(final Message msg) {
				loginToast.dismiss();
				// A what of 0 means success: the login screen is started with the extra noUpdate
				// set to "1", then ExitApplication's exit runs and this screen finishes.
				if (msg.what == 0) {
					Toast.makeText(context,
							context.getString(R.string.commit_success),
							Toast.LENGTH_LONG).show();
					final Intent intent = new Intent(context,
							LoginActivity.class);
					intent.putExtra("noUpdate", "1");
					ChangePasswordActivity.this.startActivity(intent);
					ExitApplication.getInstance().exit();
					ChangePasswordActivity.this.finish();
				} else {
					DialogManager.showError(context, msg.what);
				}
				// Re-enabled on both outcomes so a failed attempt can be retried.
				commit_bt.setEnabled(true);
			}
		};

		// Disabling the button first keeps a second tap from starting another request while this
		// one is pending.
		commit_bt.setEnabled(false);
		loginToast.show();

		new Thread(new Runnable() {

			public void run() {
				String jsonResponse = new HttpTool().changePassword(token,
						newPassword);
				try {
					JSONObject user = new JSONObject(jsonResponse);
					// A reply with no "status" field is reported as -20, like one that is not JSON.
					if (user.has("status")) {
						myHandler.sendEmptyMessage(ErrorCode.errorCode(user
								.getString("status")));
					} else {
						myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(ErrorCode.OTHER_ERROR_CODE);
				}
			}
		}).start();
	}

}
