/*
 * Writes the no-pending-tab value and clears both notification flags in the default
 * SharedPreferences, then finishes.
 */
package com.brivalin.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Runs when a tickle or reaction notification is swiped away. It shows nothing and undoes what
 * GCMIntentService stored for the tap, so the next launch does not jump to a tab.
 */
public class DeleteNotification extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		// 4 means no pending tab.
		editor.putInt("tab", 4);
		editor.putBoolean("Notification", false);
		editor.putBoolean("frmNotification", false);
		// commit writes synchronously, so the reset is stored before the activity finishes and any
		// later launch reads it.
		editor.commit();
		finish();
	}
}
