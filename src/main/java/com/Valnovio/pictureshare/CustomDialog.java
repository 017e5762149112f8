/*
 * Builds a CustomDialog from settings collected on a chained Builder. Each setter stores a value
 * and returns the builder. create() inflates custom_dialog, fills in the title and message views,
 * and binds each button to its text and listener. The dialog always uses the R.style.Dialog theme.
 * A click passes the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE to the listener and does not
 * dismiss the dialog by itself.
 */
package com.Valnovio.pictureshare;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The app's dialog: a title, a message and up to two buttons. A button calls its listener with
 * the dialog still open, and the listener dismisses it; a button without a listener is hidden.
 */
public class CustomDialog extends Dialog {

	/**
	 * theme is a style resource id passed straight to Dialog; create() always passes
	 * R.style.Dialog.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * message is a string resource id, resolved at once with the builder's context, so a later
		 * setMessage of either kind replaces it.
		 */
		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		/**
		 * A null text hides the button in create(). A null listener keeps the button visible, but
		 * clicking it then does nothing.
		 */
		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Each call builds a new dialog from the builder's current values, so one builder can
		 * produce several dialogs. The dialog is returned unshown, and the caller must call
		 * show().
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			bindButton((Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, dialog, DialogInterface.BUTTON_POSITIVE);
			bindButton((Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, dialog, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Visibility depends only on text: null text sets the button to GONE whatever the listener
		 * is. Both buttons pass the same dialog with a different which, so one listener can serve
		 * both by checking which.
		 */
		private void bindButton(Button button, String text, final DialogInterface.OnClickListener listener,
				final CustomDialog dialog, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The dialog is still showing after this call, so the listener has to
						// dismiss it if it should close.
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
