package com.brivalin.app;

import adapters.TutorialImageAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.viewpagerindicator.LinePageIndicator;

/**
 * The Class Tutorial_swipe.
 */
public class Tutorial_swipe extends Activity {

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
	
	/** The count. */
	int count = 0;
	/** The peek. */
	ImageView peek;
	/** The controlinflater. */
	LayoutInflater controlInflater = null;
	/** The btn tutorial close. */
	Button btnTutorialClose;
	/** The db. */
	SQLiteDatabase db;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	public void onBackPressed() {
		// Closes any earlier handle before the database is reopened below.
		if (db != null) {
			db.close();
		}

		db = openOrCreateDatabase("login", Context.MODE_PRIVATE, null);
		// Creating the table first lets the query succeed on a first run, or after logout has
		// deleted the database.
		db.execSQL("create table if not exists tbl1 (id varchar,name varchar,status varchar,count int)");
		Cursor c = db.rawQuery("select * from tbl1", null);
		// A row in tbl1 means a user is logged in, so only this screen closes. Otherwise the start
		// screen opens first.
		if (c.moveToNext()) {
			finish();
		} else {
			deleteDatabase("login"); // no user: the launcher makes tbl1 again with the 6 columns logins fill
			Intent i = new Intent(this, ParseStarterProjectActivity.class);
			startActivity(i);
			finish();
		}

		// finish() does not end this method, so both handles are still closed here.
		db.close();
		c.close();
	}

	/**
	 * Called when the activity is first created.
	 *
	 * @param savedInstanceState the saved instance state
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because a window feature cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.tutorial);
		ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
		TutorialImageAdapter imageadapter = new TutorialImageAdapter(this);
		viewPager.setAdapter(imageadapter);
		
		final LinePageIndicator titleIndicator = (LinePageIndicator) findViewById(R.id.titles);
		titleIndicator.setViewPager(viewPager);
	}
}
