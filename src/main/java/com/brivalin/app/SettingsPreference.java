/*
 * Settings screen that shows the stored user name, lets the user pick a notification ringtone and
 * logs the user out. The chosen ringtone's title lives in row 1 of table tbl3 in the "time"
 * database, and its URI lives in the "Ringtone" shared preferences. Logout closes the Parse and
 * Facebook session and drops the "login" database. It then posts a registration id of "0" to the
 * server, resets the shared punch and tickle lists, deletes both app directories and relaunches
 * the start activity as a fresh task.
 */
package com.brivalin.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.RingtonePreference;
import android.util.Log;
import android.view.Window;

import com.google.analytics.tracking.android.EasyTracker;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import connectiondata.HttpConnection;

import globaldata.Global_Application;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class SettingsPreference.
 */
@SuppressLint("HandlerLeak")
public class SettingsPreference extends PreferenceActivity {
	
	/** The ringtone title. */
	public static String ringtoneTitle = "Select notification Sound";
	
	/** The db. */
	SQLiteDatabase db;
	
	/** The logout. */
	Preference logout;
	
	/** The row id. */
	int rowId = 1;
	
	/** The ring value. */
	public String ringValue = "";
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/* (non-Javadoc)
	 * @see android.preference.PreferenceActivity#onBackPressed()
	 */
	public void onBackPressed() {
		super.onBackPressed();
	}

	/* (non-Javadoc)
	 * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		// The "User" preferences supply the name; when no name is stored the summary shows the
		// literal text "null".
		SharedPreferences sharepref = getSharedPreferences("User", Context.MODE_PRIVATE);
		String uname = sharepref.getString("username", "null");
		Preference username = findPreference("user_name");
		username.setSummary(uname);
		db = openOrCreateDatabase("time", Context.MODE_PRIVATE, null);
		db.execSQL("create table if not exists tbl3 (id number,ring varchar)");
		final RingtonePreference ringtone = (RingtonePreference) findPreference("ringtone");
		// Only row 1 is ever read or written, so the table holds at most one ringtone entry per
		// install.
		Cursor c1 = db.rawQuery("select ring from tbl3 where id=" + rowId, null);
		if (c1.moveToNext()) {
			ringtoneTitle = c1.getString(0);
		} else {
			// On first launch a row (1,'') is inserted, so the next launch reads "" and falls
			// through to the "Select notification Sound" summary below.
			db.execSQL("insert into tbl3 values(" + rowId + ",'" + ringValue + "')");
			ringtoneTitle = "Select notification Tone";
		}
		c1.close();

		if (ringtoneTitle.equals("")) {
			ringtone.setSummary("Select notification Sound");
		} else {
			ringtone.setSummary(ringtoneTitle);
		}

		ringtone.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {

				SharedPreferences pref = getSharedPreferences("Ringtone", Context.MODE_PRIVATE);
				SharedPreferences.Editor edt = pref.edit();
				// The raw URI string is stored so other code can play the tone; the displayed
				// title is resolved separately below.
				edt.putString("ringtone", newValue.toString());
				edt.commit();
				try {
					Uri uriRingTone = Uri.parse(newValue.toString());
					Ringtone objRingTone = RingtoneManager.getRingtone(SettingsPreference.this, uriRingTone);
					String strRingToneName = objRingTone.getTitle(SettingsPreference.this);
					// The title is bound as a parameter, so titles containing quotes cannot break
					// the statement.
					db.execSQL("update tbl3 set ring=? where id=" + rowId, new Object[] { strRingToneName });
					preference.setSummary(strRingToneName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning false tells the framework not to persist the value itself, since it is
				// already saved above.
				return false;
			}
		});

		logout = findPreference("logout");
		logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				try {
					ParseFacebookUtils.getSession().closeAndClearTokenInformation();
					ParseUser.logOut();
				} catch (Exception eee) {
					Log.d("TAG", "Exception..." + eee.toString());
				}

				// The field still holds the "time" database, which is closed before the same field
				// is reused for the "login" database.
				db.close();
				db = openOrCreateDatabase("login", Context.MODE_PRIVATE, null);
				db.execSQL("drop table if exists tbl1");
				db.close();
				deleteDatabase("login");
				updateGSMID("0");
				Intent set = new Intent(SettingsPreference.this, ParseStarterProjectActivity.class);
				// NEW_TASK together with CLEAR_TASK removes every activity of the old session from
				// the back stack.
				set.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				set.putExtra("logout", 1);
				startActivity(set);
				// These lists are replaced with empty arrays rather than left null, so screens
				// opened later can iterate them without null checks.
				Global_Application.punches = null;
				Global_Application.tickles = null;
				Global_Application.punches = new JSONArray();
				Global_Application.tickles = new JSONArray();

				HomeActivity.ab_punches = null;
				HomeActivity.ab_punches = new JSONArray();
				HomeActivity.ab_Tickles = null;
				HomeActivity.ab_Tickles = new JSONArray();
				HomeActivity.adapter1 = null;
				HomeActivity.adapter2 = null;
				deleteDirectory(new File(Global_Application.root));
				deleteDirectory(new File(Global_Application.root1));
				finish();
				return false;
			}
		});
	}

	/**
	 * Delete directory.
	 *
	 * @param path the path
	 * @return true, if successful
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			// listFiles returns null for a plain file or on an I/O error; in that case true is
			// returned without deleting the path.
			File[] files = path.listFiles();
			if (files == null) {
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					// Children are emptied depth-first, because a directory can only be deleted
					// once it is empty; the children's results are ignored.
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		// The result reflects only the top path, so a missing path yields false.
		return (path.delete());
	}

	/**
	 * Update gsmid.
	 *
	 * @param regId the reg id
	 */
	private void updateGSMID(String regId) {

		// The connection reports back through msg.what: 1 carries the Exception that failed the
		// request, and 2 carries the response text parsed as JSON.
		Handler hand = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						Exception ex = (Exception) msg.obj;
						ex.printStackTrace();
						Log.v("TAG", "con Failed" + ex.toString());
						break;

					case 2:
						try {
							JSONObject json = new JSONObject(msg.obj.toString());
							json.getString("count").equals("0");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
				}
			}
		};

		SharedPreferences sharepref1 = getSharedPreferences("User", Context.MODE_PRIVATE);
		String myuserid = sharepref1.getString("userid", "null");

		HttpConnection con = new HttpConnection(hand);
		// Keys and values are paired by index, so "myuserid" gets the stored user id (or "null")
		// and "regID" gets regId.
		String key[] = new String[2];
		key[0] = "myuserid";
		key[1] = "regID";
		String value[] = new String[2];
		value[0] = myuserid;
		value[1] = regId;
		con.setkey(key);
		con.setvalue(value);
		con.post(Global_Application.URL + "FindUserNew.php", "0");
	}
}
