/*
 * Static helper for a one-off alert; with a null listener, OK only dismisses the dialog.
 */
package facebook.android;

import android.app.AlertDialog;
import android.content.Context;

public class Util {

	/** Shows a dialog with the title, the text and an OK button. */
	public static void showAlert(Context context, String title, String text) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(text).setPositiveButton("OK", null).show();
	}
}
