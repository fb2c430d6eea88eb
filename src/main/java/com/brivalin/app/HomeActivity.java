/*
 * Runs the app's three-tab home screen, keeping action-bar tabs and a CustomViewPager in step so
 * that picking either one moves the other. onCreate creates two working directories, sets up the
 * pager and tabs, and posts to the server for the friends list, tickles and punches. Each reply
 * reaches a Handler and is stored in static fields shared with FragmentTab1, FragmentTab2 and
 * FragmentTab3, and an adapter is attached to a fragment's list when that list already exists. A
 * "tab" preference, and otherwise the intent's "tab" extra, chooses the opening tab, and the
 * preference is reset to 4 once handled. Lifecycle callbacks write an "active" preference, and
 * back press deletes both directories.
 */
package com.brivalin.app;

import adapters.PunchesAdapter;
import adapters.TabsPagerAdapter;
import adapters.TicklesAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.app.ActionBarImpl;
import com.actionbarsherlock.internal.app.ActionBarWrapper;
import com.google.analytics.tracking.android.EasyTracker;

import connectiondata.HttpConnection;

import globaldata.Global_Application;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.TimeZone;

import myclasses.CustomViewPager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tickle.SlidingMenuImplementation.FromClass.ActivityBase;
import tickle.SlidingMenuImplementation.FromClass.SlidingMenuBuilderConcrete;

@SuppressLint("HandlerLeak")
public class HomeActivity extends ActivityBase implements ActionBar.TabListener {
	/**
	 * Built by loadAdapter from the tickles "Data" array when ResponseCode is 1, and set to null
	 * for any other code.
	 */
	public static TicklesAdapter adapter1;
	/**
	 * Built by loadAdapter1 from the punches "Data" array when ResponseCode is 1, and set to null
	 * for any other code.
	 */
	public static PunchesAdapter adapter2;
	public static JSONArray ab_punches;
	public static JSONArray ab_Tickles;
	static boolean active = false;
	ActionBar actionBar;
	ActionBar.Tab Tab1, Tab2, Tab3;
	SQLiteDatabase db;
	TabsPagerAdapter tabadapter;
	private CustomViewPager mViewPager;
	/**
	 * Replaced only when the MyTickleFriends reply has ResponseCode 1; any other reply leaves the
	 * earlier value, or null if none came yet.
	 */
	public static JSONArray friends_ab;

	/**
	 * Resolves the theme's actionBarSize attribute to pixels through the display metrics, giving 0
	 * when the attribute does not resolve; onCreate uses the result only in a log line.
	 */
	public int getActionBarHeight() {
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (getTheme().resolveAttribute(
					android.R.attr.actionBarSize, tv, true))
				actionBarHeight = TypedValue.complexToDimensionPixelSize(
						tv.data, getResources().getDisplayMetrics());
		} else {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					getResources().getDisplayMetrics());
		}
		return actionBarHeight;
	}

	
	@Override
	protected void onResume() {		
		// Index 2 is the third tab; only setTab3 is cleared here, ShareFromTab3 by FragmentTab3
		// once it sends.
		if (Global_Application.setTab3
				|| Global_Application.ShareFromTab3) {
			if (Global_Application.setTab3)
				Global_Application.setTab3 = false;
			// Selecting the tab fires onTabSelected, which moves the pager to the third page.
			actionBar.setSelectedNavigationItem(2);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Writes "active" as true, as onStart does; only onStop and the non-redirect path of
		// onBackPressed write false.
		super.onPause();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("active", true);
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics tracker for this activity and sets "active" true, which onStop
		// reverses.
		EasyTracker.getInstance(this).activityStart(this);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("active", true);
		editor.commit();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("active", false);
		editor.commit();
	}

	/**
	 * Deletes depth first: files are removed, subdirectories recurse, then the directory itself is
	 * deleted. Example: a holding file b and folder c with file d deletes b, then d, then c, then
	 * a. Only the last delete decides the result, so a failed child is ignored. A path that exists
	 * but lists as null returns true without deleting anything, and a missing path returns the
	 * result of delete.
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files == null) {
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (path.delete());
	}

	@Override
	public void onBackPressed() {
		// Both directories go on every back press, even when the press only switches tab.
		deleteDirectory(new File(Global_Application.root1));
		deleteDirectory(new File(Global_Application.root));
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Redirect case: shows the third tab and sets setTab3 so the next onResume selects it
		// again; the activity stays open.
		if (Global_Application.redirect_chat_room) {
			actionBar.setSelectedNavigationItem(2);
			Global_Application.redirect_chat_room = false;
			Global_Application.setTab3 = true;
		} else {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("active", false);
			editor.commit();
			// setSlidingMenu here always returns a class, so an open menu is closed first and only
			// a second press finishes.
			if (setSlidingMenu() != null) {
				if (slidingMenuBuilderBase.getSlidingMenu().isMenuShowing()) {
					slidingMenuBuilderBase.getSlidingMenu().toggle();
				} else
					finish();
			} else
				finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so the getIntent call below reads the "tab" extra of this
		// delivery.
		setIntent(intent);
		Log.d("TAG", "on new Intent");
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// 4 is the default and the reset value, meaning no pending tab; then the extra decides,
		// and a non-numeric extra makes parseInt throw NumberFormatException.
		int tab_index = prefs.getInt("tab", 4);
		if (tab_index == 4) {
			Intent intnt = getIntent();
			if (intnt.getStringExtra("tab") != null) {
				int x = Integer.parseInt(intnt.getStringExtra("tab").toString());
				actionBar.setSelectedNavigationItem(x);
			} else
				actionBar.setSelectedNavigationItem(0);
		} else {
			// Unlike onCreate, only the list for the stored tab is reloaded, and the tab is
			// selected at once and again by loadAdapter's handler on success. Example: stored 1
			// runs loadAdapter(1), selects index 1 and stores 4.
			if (tab_index == 1) {
				loadAdapter(tab_index);
			} else if (tab_index == 2)
				loadAdapter1(tab_index);
			actionBar.setSelectedNavigationItem(tab_index);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("tab", 4);
			editor.commit();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both directories are created before anything else, and a failed mkdirs is only logged.
		File f1 = new File(Global_Application.root);
		File f = new File(Global_Application.root1);
		if (!f1.exists())
			if (!f1.mkdirs())
				Log.e("TAG", "Failed to create directory");
		if (!f.exists())
			if (!f.mkdirs())
				Log.e("TAG", "Failed to create directory");
		Log.d("TAG", "on old Intent" + getActionBarHeight());

		getSupportActionBar().hide();
		SharedPreferences prfs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = prfs.edit();
		// Both launch flags are set true on every create.
		editor.putBoolean("isAppLaunch", true);
		editor.putBoolean("isAppLaunch1", true);
		editor.commit();
		setContentView(R.layout.home_tab);
		// Clears the shared tickles and punches before the fragments are built and the replies
		// arrive.
		Global_Application.tickles = new JSONArray();
		Global_Application.punches = new JSONArray();
		getTickleFriends();

		mViewPager = (CustomViewPager) findViewById(R.id.pager);
		// The listener and adapter are set before any tab exists, because onTabSelected moves
		// mViewPager.
		mViewPager.setOnPageChangeListener(onPageChangeListener);
		tabadapter = new TabsPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(tabadapter);
		mViewPager.setAnimation(null);
		mViewPager.setAnimationCacheEnabled(false);

		// A transformer that changes nothing, so pages slide with no extra effect.
		mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View view, float position) {
			}
		});

		getSupportActionBar().show();
		actionBar = getSupportActionBar();

		// Only these two action bar classes get embedded tabs; any other type keeps its default
		// layout.
		if (actionBar instanceof ActionBarImpl) {
			enableEmbeddedTabs(actionBar);
		} else if (actionBar instanceof ActionBarWrapper) {
			// Walk the chain to reach the ActionBarImpl instance via the mActionBar field of
			// ActionBarWrapper
			try {
				Field f2 = actionBar.getClass().getDeclaredField("mActionBar");
				f2.setAccessible(true);
				Object mActionBarWrapper = f2.get(actionBar);
				enableEmbeddedTabs(mActionBarWrapper);
			} catch (Exception e) {
				Log.e("TAG", "Error enabling embedded tabs", e);
			}

		}
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.action_bar));

		actionBar.setDisplayHomeAsUpEnabled(true);
		// The platform "up" id is looked up by name, and the icon is replaced only when it
		// resolves (greater than 0).
		int upId = Resources.getSystem().getIdentifier("up", "id", "android");
		if (upId > 0) {
			ImageView up = (ImageView) findViewById(upId);
			up.setImageResource(R.drawable.home_as_up);
		}
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setLogo(R.drawable.tickle);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		setSlidingMenu();

		Tab1 = actionBar.newTab().setIcon(R.drawable.camera);
		Tab2 = actionBar.newTab().setIcon(R.drawable.tickles);
		Tab3 = actionBar.newTab().setIcon(R.drawable.reactions);
		Tab1.setTabListener(this);
		Tab2.setTabListener(this);
		Tab3.setTabListener(this);
		// Tabs are added unselected, so none is selected until setSelectedNavigationItem runs
		// below.
		actionBar.addTab(Tab1, false);
		actionBar.addTab(Tab2, false);
		actionBar.addTab(Tab3, false);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// With no pending tab both lists load; a stored 1 loads tickles and waits for the handler
		// to select the tab, a stored 2 loads punches and selects it now. Any other stored value
		// loads nothing and selects no tab, but is still reset to 4.
		int tab_index = prefs.getInt("tab", 4);
		if (tab_index == 4) {
			loadAdapter(4);
			loadAdapter1(4);
			Intent intnt = getIntent();
			if (intnt.getStringExtra("tab") != null) {
				int x = Integer.parseInt(intnt.getStringExtra("tab").toString());
				actionBar.setSelectedNavigationItem(x);
			} else
				actionBar.setSelectedNavigationItem(0);
		} else {
			if (tab_index == 1)
				loadAdapter(tab_index);
			else if (tab_index == 2) {
				loadAdapter1(tab_index);
				actionBar.setSelectedNavigationItem(tab_index);
			}
			SharedPreferences.Editor editor4 = prefs.edit();
			editor4.putInt("tab", 4);
			editor4.commit();
		}

	}

	/**
	 * Posts the user id under "myuserid", falling back to "bfound" when no id is stored. The
	 * handler reads what 1 as a failure carrying an Exception and what 2 as a reply whose text is
	 * parsed as JSON.
	 */
	private void getTickleFriends() {
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Exception e1 = (Exception) msg.obj;
					e1.printStackTrace();
					Log.v("TAG", "con Failed" + e1.toString());
					break;

				case 2:

					JSONObject JSONobj;
					try {
						String response = msg.obj.toString();

						JSONobj = new JSONObject(response);
						if (JSONobj.getInt("ResponseCode") == 1) {
							friends_ab = JSONobj.getJSONArray("Data");
						} else
							Log.d("homeact", "No entry");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};
		HttpConnection conn = new HttpConnection(mHandler);
		SharedPreferences settings = getSharedPreferences("User", Context.MODE_PRIVATE);
		String user_id = settings.getString("userid", "bfound");
		String[] key = { "myuserid" };
		String[] value = new String[] { user_id };
		conn.setkey(key);
		conn.setvalue(value);
		conn.post(Global_Application.URL + "MyTickleFriends.php", "0");
	}

	/**
	 * Sends one DownloadProfilePic request per array element, using its "friend" value as "id". A
	 * null or empty array returns at once, and an element without "friend" is skipped by the catch
	 * while the loop goes on. Each reply is only parsed and its ResponseCode read, with nothing
	 * stored.
	 */
	protected void DownloadAllProfiles(JSONArray ab) {
		if (ab == null || ab.length() == 0)
			return;
		int ab_len = ab.length();
		for (int i = 0; i < ab_len; i++) {
			try {
				final String id = ab.getJSONObject(i).getString("friend");

				Handler mHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 1:
							Exception e1 = (Exception) msg.obj;
							e1.printStackTrace();
							Log.v("TAG", "con Failed" + e1.toString());
							break;

						case 2:
							JSONObject JSONobj;
							try {
								String response = msg.obj.toString();
								JSONobj = new JSONObject(response);
								JSONobj.getInt("ResponseCode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						}
					}
				};
				HttpConnection conn = new HttpConnection(mHandler);
				String[] key = { "id" };
				String[] value = new String[] { id };
				conn.setkey(key);
				conn.setvalue(value);
				conn.post(Global_Application.URL + "DownloadProfilePic.php",
						"0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * getDeclaredMethod looks only at the runtime class of the object, so
	 * setHasEmbeddedTabs(boolean) must be declared there; any failure is logged and the tabs stay
	 * as they were.
	 */
	private void enableEmbeddedTabs(Object actionBar) {
		try {
			Method m = actionBar.getClass().getDeclaredMethod(
					"setHasEmbeddedTabs", new Class[] { Boolean.TYPE });
			m.setAccessible(true);
			m.invoke(actionBar, true);
		} catch (Exception e) {
			Log.e("TAG", "Error marking actionbar embedded", e);
		}
	}

	@Override
	public Class<?> setSlidingMenu() {
		// Never null, so every setSlidingMenu() != null check in this class passes.
		return SlidingMenuBuilderConcrete.class;
	}

	@Override
	public boolean enableHomeIconActionSlidingMenu() {
		return true;
	}

	private ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		// Index of the page last shown, starting at 0 to match the first page.
		int currentPosition = 0;

		@Override
		public void onPageSelected(int newPosition) {
			super.onPageSelected(newPosition);
			// The new page is resumed before the old one is paused.
			FragmentLifeCycle fragmentToShow = (FragmentLifeCycle) tabadapter
					.getItem(newPosition);
			fragmentToShow.onResumeFragment();

			FragmentLifeCycle fragmentToHide = (FragmentLifeCycle) tabadapter
					.getItem(currentPosition);
			fragmentToHide.onPauseFragment();

			currentPosition = newPosition;
			// FragmentTab1's control shows only on page 0 and is hidden and disabled on pages 1
			// and 2; page 0 makes it visible again but does not re-enable it.
			if (newPosition == 1 || newPosition == 2) {
				if (FragmentTab1.viewControl != null) {
					FragmentTab1.viewControl.setVisibility(View.GONE);
					FragmentTab1.viewControl.setEnabled(false);
					Log.d("TAG", "amking it gone 2");
				}
			} else if (newPosition == 0) {
				Log.d("TAG", "makingg it viisble 2");
				if (FragmentTab1.viewControl != null)
					FragmentTab1.viewControl.setVisibility(View.VISIBLE);
			}
			// Keeps the tabs matching a swipe. onTabSelected then asks the pager for the page it
			// already shows, and a tab already selected goes to the empty onTabReselected.
			actionBar.setSelectedNavigationItem(newPosition);
		}
	};

	/**
	 * Posts user id, count 1 and the device time zone ID to MyPunches.php. ResponseCode 1 stores
	 * "Data" in ab_punches and Global_Application.punches and builds adapter2, which is attached
	 * to FragmentTab3's list if it exists. Any other code sets all three to null. A connection
	 * failure also shows a toast.
	 */
	private void loadAdapter1(final int tab_index) {
		Handler mHandler = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Exception e1 = (Exception) msg.obj;
					e1.printStackTrace();
					Log.v("TAG", "con Failed---------------" + e1.toString());
					Toast.makeText(HomeActivity.this, "No internet connection",
							Toast.LENGTH_SHORT).show();
					break;

				case 2:
					JSONObject JSONobj;
					try {
						String response = msg.obj.toString();
						JSONobj = new JSONObject(response);

						if (JSONobj.getInt("ResponseCode") == 1) {
							ab_punches = JSONobj.getJSONArray("Data");
							adapter2 = new PunchesAdapter(HomeActivity.this,
									ab_punches);
							Global_Application.punches = ab_punches;
							if (FragmentTab3.actualListView != null)
								FragmentTab3.actualListView.setAdapter(adapter2);
							// tab_index 4 means a background load, so only a requested tab is
							// selected and an open sliding menu is closed.
							if (tab_index != 4) {
								actionBar.setSelectedNavigationItem(tab_index);
								if (setSlidingMenu() != null) {
									if (slidingMenuBuilderBase
											.getSlidingMenu().isMenuShowing()) {
										slidingMenuBuilderBase.getSlidingMenu()
												.toggle();
									}
								}
							}
						} else {
							adapter2 = null;
							ab_punches = null;
							Global_Application.punches = null;
							Log.v("Friend TAG", "No Punches");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};
		TimeZone tz = TimeZone.getDefault();
		SharedPreferences settings = getSharedPreferences("User", Context.MODE_PRIVATE);
		String user_id = settings.getString("userid", "bfound");
		HttpConnection conn = new HttpConnection(mHandler);
		String[] key = { "myuserid", "count", "timezone" };
		String[] value = new String[] { user_id, String.valueOf(1),
				tz.getID() };
		conn.setkey(key);
		conn.setvalue(value);
		conn.post(Global_Application.URL + "MyPunches.php", "0");
	}

	/**
	 * Posts user id, count 1, getUpTO 1 and the device time zone ID to MyTickles.php. ResponseCode
	 * 1 stores "Data" in ab_Tickles and builds adapter1 on the application context, attaching it
	 * to FragmentTab2's list if it exists.
	 */
	private void loadAdapter(final int tab_index) {
		Handler mHandler = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Exception e1 = (Exception) msg.obj;
					e1.printStackTrace();
					Log.v("TAG", "con Failed" + e1.toString());
					break;

				case 2:

					JSONObject JSONobj;
					try {
						String response = msg.obj.toString();
						JSONobj = new JSONObject(response);
						int rcd = JSONobj.getInt("ResponseCode");
						if (rcd == 1) {
							ab_Tickles = JSONobj.getJSONArray("Data");
							Log.d("setting tickle adpater====", "homeacti");
							if (getApplicationContext() != null) {
								adapter1 = new TicklesAdapter(
										getApplicationContext(), ab_Tickles);
								if (FragmentTab2.actualListView != null)
									FragmentTab2.actualListView
											.setAdapter(adapter1);
							}
							Log.d("TAG", "tab_index====" + tab_index);
							// Only a requested tab sets "frmHere", closes an open sliding menu,
							// hides FragmentTab1's control and then selects the tab.
							if (tab_index != 4) {
								SharedPreferences sp = PreferenceManager
										.getDefaultSharedPreferences(getApplicationContext());
								SharedPreferences.Editor editor = sp.edit();
								editor.putBoolean("frmHere", true);
								editor.commit();
								Log.d("TAG", "seting frm here-----ab"
										+ ab_Tickles.length());
								Log.d("TAG", "seting frm here-----adapter1"
										+ adapter1.getCount());
								if (setSlidingMenu() != null) {
									if (slidingMenuBuilderBase
											.getSlidingMenu().isMenuShowing()) {
										slidingMenuBuilderBase.getSlidingMenu()
												.toggle();
									}
								}
								if (FragmentTab1.viewControl != null)
									FragmentTab1.viewControl
											.setVisibility(View.GONE);
								actionBar.setSelectedNavigationItem(tab_index);
							}
						} else {
							Log.v("homeact", "No Tickles");
							// Global_Application.tickles becomes an empty array, as in
							// FriendsArrayAdapter; FragmentTab2 builds its adapter on it.
							ab_Tickles = null;
							adapter1=null;
							Global_Application.tickles = new JSONArray();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};
		TimeZone tz = TimeZone.getDefault();
		SharedPreferences settings = getSharedPreferences("User", Context.MODE_PRIVATE);
		String user_id = settings.getString("userid", "bfound");
		HttpConnection conn = new HttpConnection(mHandler);
		String[] key = { "myuserid", "count", "getUpTO", "timezone" };
		String[] value = new String[] { user_id, String.valueOf(1),
				String.valueOf(1), tz.getID() };
		conn.setkey(key);
		conn.setvalue(value);
		conn.post(Global_Application.URL + "MyTickles.php", "0");
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		try {
			// Switches pages without smooth scrolling, and any exception is only printed.
			mViewPager.setCurrentItem(tab.getPosition(), false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
