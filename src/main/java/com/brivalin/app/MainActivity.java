/*
 * Decides the first screen after a notification tap from the local login database: any row in tbl1
 * routes to HomeActivity, an empty table to ParseStarterProjectActivity. It then finishes itself.
 */
package com.brivalin.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Opened by a notification tap while the app is not in front. A logged-in user (a row in tbl1,
 * as ParseStarterProjectActivity checks) goes to HomeActivity, which selects the pending "tab"
 * itself; anyone else goes to the start screen.
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the Notification preference first. commit writes it synchronously, so the value
		// is stored before this screen finishes.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("Notification", false);
		editor.commit();

		SQLiteDatabase db = openOrCreateDatabase("login", Context.MODE_PRIVATE, null);
		// Creating the table if it is missing lets the select below run on a fresh install; it
		// then finds no row and routes to the start screen.
		db.execSQL("create table if not exists tbl1 (id varchar,name varchar,status varchar,count int,last_synced varchar,phone_access varchar)");
		Cursor c = db.rawQuery("select * from tbl1", null);
		Intent next;
		// Only whether a first row exists matters; its values are never read.
		if (c.moveToNext())
			next = new Intent(this, HomeActivity.class);
		else
			next = new Intent(this, ParseStarterProjectActivity.class);
		c.close();
		db.close();
		// finish right after startActivity keeps this routing screen out of the back stack.
		startActivity(next);
		finish();
	}
}
