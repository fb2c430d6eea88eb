/*
 * Builds and shows a simple one-button alert dialog.
 */
package com.brivalin.app;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogManager {

	/**
	 * Shows a dialog with the title, the message and an OK button. status true shows an info
	 * icon, false an alert icon, null none.
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		if (status != null)
			builder.setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
		// With a null listener, the OK button only dismisses the dialog.
		builder.setPositiveButton("OK", null);
		// show() creates and displays the dialog at once, so the context must be able to host a
		// window, such as an Activity.
		builder.show();
	}
}
