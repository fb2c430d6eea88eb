/*
 * Exercises HomeActivity's tabs and side menu, the tutorial, the settings screen and the GCM push
 * path through Robolectric. login() creates user 501 on the test server with a plain HTTP request
 * and stores it as the device login, and home() then builds HomeActivity; menu() and
 * clickMenuRow() reach the SlidingMenu inside the content view. Push tests go through gcm(), which
 * broadcasts the intent, takes the service the receiver started and runs GCMIntentService on it,
 * and push() waits for the posted notification. Pushes and taps also move the default preference
 * tab: a reaction push sets it to 2, and it reads 4 again once the tab was opened or the
 * notification dismissed.
 */
package com.brivalin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.google.android.gcm.GCMRegistrar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import globaldata.Global_Application;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Home tabs, side menu, tutorial, settings and push notifications. */
public class HomeMenuPushTest extends AppTestBase {

	/**
	 * The action GCM messages arrive with; gcm() adds the app's package as category so the app's
	 * receiver takes the broadcast.
	 */
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	/** A Facebook user known to the server and logged in on this device. */
	static void login() throws Exception {
		// Calls insertUser.php directly rather than through call(). Opening the input stream sends
		// the request, and closing it ends the exchange before the login is stored.
		HttpURLConnection c = (HttpURLConnection) new URL(Global_Application.URL + "insertUser.php?userid=501&name=Ann+Lee").openConnection();
		c.getInputStream().close();
		storeLogin("501", "Ann Lee");
	}

	static HomeActivity home() throws Exception {
		login();
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	static void idle() {
		// Runs everything queued on the main looper, so posted tab changes, click listeners and
		// broadcasts take effect before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SlidingMenu menu(Activity a) {
		// The SlidingMenu is expected as a direct child of the content view; the test fails when
		// none is found there.
		ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof SlidingMenu)
				return (SlidingMenu) content.getChildAt(i);
		throw new AssertionError("no sliding menu");
	}

	/** Opens the side menu with the action bar's home icon and clicks one of its rows. */
	static void clickMenuRow(HomeActivity home, int row) {
		// The home icon toggles the menu, so it is clicked only while the menu is closed; clicking
		// it otherwise would close the menu before the row click.
		if (!menu(home).isMenuShowing())
			shadowOf(home).clickMenuItem(android.R.id.home);
		ListView rows = (ListView) menu(home).findViewById(R.id.listView1);
		rows.performItemClick(null, row, row);
		idle();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	/** Hands a GCM intent to the app as the system does: GCM receiver, then the started service. */
	static void gcm(Intent intent) {
		// Idling delivers the broadcast, and the receiver must then have started a service aimed
		// at GCMIntentService. Robolectric does not run started services by itself, so the service
		// is created and its start command run by hand.
		context().sendBroadcast(intent.addCategory("com.brivalin.app"));
		idle();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
	}

	static Notification push(String price) throws Exception {
		final NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		gcm(new Intent(RECEIVE).putExtra("price", price));
		// Waits for the service to post, then returns the first notification, so each test expects
		// the one notification its push made.
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		return shadowOf(nm).getAllNotifications().get(0);
	}

	/** The app's own task on top, as the system reports it while the app is in front. */
	static void appInFront() {
		// Reports a running task with HomeActivity on top; the reaction test sets this before the
		// push so the tap goes straight to HomeActivity instead of through MainActivity.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(context(), HomeActivity.class);
		shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	// 1. Home

	@Test
	public void homeTabsAndPagerFollowEachOther() throws Exception {
		HomeActivity home = home();
		ActionBar bar = home.getSupportActionBar();
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		int[] icons = { R.drawable.camera, R.drawable.tickles, R.drawable.reactions };
		assertEquals(3, bar.getTabCount());
		for (int i = 0; i < 3; i++)
			assertEquals(icons[i], shadowOf(bar.getTabAt(i).getIcon()).getCreatedFromResId());
		// FragmentTab1.viewControl is static and is checked to be visible only while the camera
		// tab, tab 0, is selected.
		assertEquals(View.VISIBLE, FragmentTab1.viewControl.getVisibility());

		// Selecting a tab in the bar must move the pager; setCurrentItem below checks the other
		// direction.
		bar.selectTab(bar.getTabAt(2));
		idle();
		assertEquals(2, pager.getCurrentItem());
		// The adapter's instances are the fragments the pager shows, so the lifecycle calls reach them.
		for (int i = 0; i < 3; i++)
			assertTrue(home.getSupportFragmentManager().getFragments().contains(home.tabadapter.getItem(i)));
		assertEquals(View.GONE, FragmentTab1.viewControl.getVisibility());

		pager.setCurrentItem(1); // a swipe
		idle();
		assertEquals(1, bar.getSelectedNavigationIndex());
		pager.setCurrentItem(0);
		idle();
		assertEquals(0, bar.getSelectedNavigationIndex());
		assertEquals(View.VISIBLE, FragmentTab1.viewControl.getVisibility());
	}

	@Test
	public void homeIconTogglesMenuAndBackClosesItBeforeLeaving() throws Exception {
		HomeActivity home = home();
		assertFalse(menu(home).isMenuShowing());
		shadowOf(home).clickMenuItem(android.R.id.home);
		assertTrue(menu(home).isMenuShowing());
		shadowOf(home).clickMenuItem(android.R.id.home);
		assertFalse(menu(home).isMenuShowing());

		shadowOf(home).clickMenuItem(android.R.id.home);
		// With the menu open, the first back press only closes it and the activity stays; the
		// second one finishes the activity.
		home.onBackPressed();
		assertFalse(menu(home).isMenuShowing());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	// 2. Side menu

	@Test
	public void menuRowsOpenTheirScreens() throws Exception {
		HomeActivity home = home();
		// Rows 1 to 4 must start these activities, checked by the class the intent resolves to;
		// row 1 must also pass the logged-in id and name.
		String[] screens = { "FriendRequestActivity", "AddGroup", "Tutorial_swipe", "SettingsPreference" };
		for (int row = 1; row <= 4; row++) {
			clickMenuRow(home, row);
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals("com.brivalin.app." + screens[row - 1],
					home.getPackageManager().resolveActivity(next, 0).activityInfo.name);
			if (row == 1) {
				assertEquals("501", next.getStringExtra("userid"));
				assertEquals("Ann Lee", next.getStringExtra("username"));
			}
		}
	}

	@Test
	public void addFriendsOffersFacebookUsernamesAndPhonebook() throws Exception {
		HomeActivity home = home();
		// Extra checked for each Add Friends item in assertFbfriends: login_email for Facebook and
		// Usernames, login_phone for Phonebook, and null for Cancel, which starts nothing.
		String[] mode = { "login_email", "login_email", "login_phone", null };
		for (int item = 0; item < 4; item++) {
			clickMenuRow(home, 0); // the "Add Friends" row opens a context menu
			ShadowAlertDialog menu = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
			Adapter items = menu.getAdapter();
			assertEquals("Facebook Friends Usernames Phonebook Users Cancel", items.getItem(0) + " " + items.getItem(1)
					+ " " + items.getItem(2) + " " + items.getItem(3));
			menu.clickOnItem(item);
			idle();
			if (item == 2) { // never synced: the phonebook goes to the server only once the user agrees
				AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals("Add Friends", shadowOf(consent).getTitle());
				consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				idle();
			}
			assertFbfriends(shadowOf(home).getNextStartedActivity(), mode[item], item);
		}

		// The inbox empty-state link "Add some friends" asks the same through a dialog (Utils).
		TextView inbox = (TextView) home.tabadapter.getItem(1).getView().findViewById(R.id.txt_tickle);
		Spanned text = (Spanned) inbox.getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		// The dialog's negative, neutral and positive buttons must map to the Facebook, username
		// and phonebook modes, in that order; links[1] is the second clickable span of the
		// empty-inbox text.
		int[] buttons = { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE };
		for (int item = 0; item < 3; item++) {
			links[1].onClick(inbox);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Which Friends would you like to add?", shadowOf(ask).getMessage().toString());
			ask.getButton(buttons[item]).performClick();
			idle();
			assertFbfriends(shadowOf(home).getNextStartedActivity(), mode[item], item);
		}
	}

	/** Fbfriends in Facebook (0), username (1) or phonebook (2) mode, or nothing (3). */
	static void assertFbfriends(Intent next, String mode, int item) {
		if (mode == null) {
			assertNull(next);
			return;
		}
		assertEquals(Fbfriends.class.getName(), next.getComponent().getClassName());
		// The default is item == 0 and the expected value item != 0. Item 0 therefore passes only
		// when login_email is present and false, and items 1 and 2 only when their extra is
		// present and true; a missing extra fails both.
		assertEquals(item != 0, next.getBooleanExtra(mode, item == 0));
	}

	@Test
	public void footerLinksOpenTheBrowserOnWhiteText() throws Exception {
		HomeActivity home = home();
		shadowOf(home).clickMenuItem(android.R.id.home);
		TextView txtall = (TextView) menu(home).findViewById(R.id.txtall);
		// 0xFFFFFFFF is opaque white.
		assertEquals(0xFFFFFFFF, txtall.getCurrentTextColor());
		// The menu is opaque and dark, so the camera tab does not show through and its texts stay readable.
		int background = ((ColorDrawable) ((View) txtall.getParent()).getBackground()).getColor();
		assertEquals(0xFF, Color.alpha(background));
		ListView rows = (ListView) menu(home).findViewById(R.id.listView1);
		TextView row = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.textView);
		for (TextView text : new TextView[] { txtall, row, (TextView) menu(home).findViewById(R.id.txtMadein) })
			assertTrue(Color.luminance(text.getCurrentTextColor()) - Color.luminance(background) > 0.5f);
		List<String> urls = new ArrayList<String>();
		for (int id : new int[] { R.id.txtall, R.id.txtMadein }) {
			TextView footer = (TextView) menu(home).findViewById(id);
			Spanned text = (Spanned) footer.getText();
			// Each clickable span is clicked in turn and must start an ACTION_VIEW intent. Each
			// entry records the linked text and the uri it opens, and the entries are compared in
			// order below.
			for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
				link.onClick(footer);
				Intent browser = shadowOf(home).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, browser.getAction());
				urls.add(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)) + " " + browser.getData());
			}
		}
		assertEquals(Arrays.asList("Tickle.ly http://app.example", "Privacy http://app.example/privacy-policy/",
				"Terms http://app.example/terms-of-use/", "Ameristralia http://www.reddit.com/r/ameristralia",
				"One http://www.reddit.com/r/onetruegod"), urls);
	}

	@Test
	public void menuWithoutNetworkSaysNoInternet() throws Exception {
		HomeActivity home = home();
		// With no active network the Settings row, row 4, shows a toast instead of starting its
		// screen.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		clickMenuRow(home, 4);
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	// 3. Tutorial

	@Test
	public void tutorialFromLauncherPagesAndGoesBackToLauncher() {
		ParseStarterProjectActivity launcher = Robolectric.buildActivity(ParseStarterProjectActivity.class).setup().get();
		launcher.findViewById(R.id.btnTutorial).performClick();
		Tutorial_swipe tutorial = Robolectric.buildActivity(Tutorial_swipe.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.view_pager);
		assertEquals(5, pager.getAdapter().getCount());
		// Page 0 must be an ImageView whose drawable was set.
		assertTrue(((ImageView) pager.getChildAt(0)).getDrawable() != null);
		pager.setCurrentItem(4);
		idle();
		assertEquals(4, pager.getCurrentItem());

		// Opened from the launcher, back finishes the tutorial and restarts the launcher; opened
		// from the menu it only finishes, as the next test shows.
		tutorial.onBackPressed();
		assertTrue(tutorial.isFinishing());
		assertEquals(ParseStarterProjectActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tutorialFromMenuJustClosesForALoggedInUser() throws Exception {
		HomeActivity home = home();
		clickMenuRow(home, 3);
		Tutorial_swipe tutorial = Robolectric.buildActivity(Tutorial_swipe.class, shadowOf(home).getNextStartedActivity()).setup().get();
		tutorial.onBackPressed();
		assertTrue(tutorial.isFinishing());
		assertNull(shadowOf(tutorial).getNextStartedActivity());
	}

	// 4. Settings

	@Test
	public void settingsShowNameAndKeepTheChosenTone() throws Exception {
		HomeActivity home = home();
		clickMenuRow(home, 4);
		Intent open = shadowOf(home).getNextStartedActivity();
		SettingsPreference settings = Robolectric.buildActivity(SettingsPreference.class, open).setup().get();
		assertEquals("Ann Lee", settings.findPreference("user_name").getSummary());

		// Row 1 of the preference list is the tone preference, which starts the system picker for
		// a result.
		settings.getListView().performItemClick(null, 1, 1); // the tone row opens the system picker
		Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/12");
		// ShadowMediaPlayer needs media info for the uri before the ringtone title can be read;
		// the title read here is the value the app is expected to store and show.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(settings, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
		String title = RingtoneManager.getRingtone(settings, tone).getTitle(settings);
		shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));

		// The chosen tone is kept three ways: its title as the summary, its uri in the Ringtone
		// preferences and its title in the ring column of tbl3. A second screen built from the
		// same intent shows the stored title.
		assertEquals(title, settings.findPreference("ringtone").getSummary());
		assertEquals(tone.toString(), context().getSharedPreferences("Ringtone", 0).getString("ringtone", null));
		SQLiteDatabase db = context().openOrCreateDatabase("time", 0, null);
		Cursor c = db.rawQuery("select ring from tbl3", null);
		assertTrue(c.moveToNext());
		assertEquals(title, c.getString(0));
		c.close();
		db.close();
		SettingsPreference again = Robolectric.buildActivity(SettingsPreference.class, open).setup().get();
		assertEquals(title, again.findPreference("ringtone").getSummary());
	}

	// 5. Push notifications

	@Test
	public void tickleWhileClosedOpensInboxThroughMainActivity() throws Exception {
		login();
		// A price starting with You have been Tickled by becomes the title You've been Tickled,
		// with By and the sender's name as the text.
		Notification n = push("You have been Tickled by Bob");
		assertEquals("You've been Tickled", shadowOf(n).getContentTitle());
		assertEquals("By Bob", shadowOf(n).getContentText());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

		// MainActivity finishes at once and starts HomeActivity, which then selects tab 1;
		// afterwards the tab preference reads 4.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		waitFor(() -> home.getSupportActionBar().getSelectedNavigationIndex() == 1);
		assertEquals(4, prefs().getInt("tab", 0));
	}

	@Test
	public void reactionWhileInFrontSwitchesHomeToReactions() throws Exception {
		login();
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
		HomeActivity home = controller.setup().get();
		appInFront();
		Notification n = push("New Reaction for Sunset by Bob");
		assertEquals("New Reaction for Sunset by Bob", shadowOf(n).getContentTitle());
		assertEquals("By Bob", shadowOf(n).getContentText());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());

		controller.newIntent(tap); // HomeActivity is singleTop
		assertEquals(2, home.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals(4, prefs().getInt("tab", 0));
	}

	@Test
	public void aNewIntentSelectsTheTabItAsksFor() throws Exception {
		login();
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
		HomeActivity home = controller.setup().get();
		// The tab extra is sent as the string 2, not as an int.
		controller.newIntent(new Intent(context(), HomeActivity.class).putExtra("tab", "2"));
		assertEquals(2, home.getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void reactionTapWithNobodyLoggedInOpensLauncher() throws Exception {
		// Without login() the push still posts, and MainActivity sends the tap to the launcher
		// instead of HomeActivity.
		Intent tap = shadowOf(push("New Reaction for Sunset by Bob").contentIntent).getSavedIntent();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		assertEquals(ParseStarterProjectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dismissingANotificationClearsThePendingTab() throws Exception {
		login();
		Notification n = push("New Reaction for Sunset by Bob");
		// The reaction push sets tab to 2 before any tap. The delete intent opens
		// DeleteNotification, which finishes at once after setting tab to 4 and Notification to
		// false, so a fresh HomeActivity stays on tab 0.
		assertEquals(2, prefs().getInt("tab", 0));
		Intent dismissed = shadowOf(n.deleteIntent).getSavedIntent();
		assertTrue(Robolectric.buildActivity(DeleteNotification.class, dismissed).setup().get().isFinishing());
		assertEquals(4, prefs().getInt("tab", 0));
		assertFalse(prefs().getBoolean("Notification", true));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(0, home.getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void friendRequestOpensFriendRequests() throws Exception {
		login();
		Notification n = push("Friend request from Bob");
		assertEquals("Friend request", shadowOf(n).getContentTitle());
		assertEquals("Bob wants to Tickle you", shadowOf(n).getContentText());
		// A friend request notification has no delete intent; its tap opens FriendRequestActivity
		// with the logged-in id.
		assertNull(n.deleteIntent);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(FriendRequestActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("501", tap.getStringExtra("userid"));
	}

	@Test
	public void launcherSendsThePushIdUntilTheServerTakesIt() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the launcher's registration task ends within its start
		Robolectric.buildActivity(ParseStarterProjectActivity.class).setup(); // GCM gives the device an id
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Running the registration service the launcher started gives the device a GCM id, which
		// the launcher's next start tries to send to the server.
		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
		Robolectric.buildActivity(ParseStarterProjectActivity.class).setup(); // nobody logged in: the server refuses it
		assertFalse(GCMRegistrar.isRegisteredOnServer(context()));
		login();
		Robolectric.buildActivity(ParseStarterProjectActivity.class).setup();
		// With a user logged in, the third start succeeds, and the id the server holds for user
		// 501 must equal the device's id.
		assertTrue(GCMRegistrar.isRegisteredOnServer(context()));
		assertEquals(GCMRegistrar.getRegistrationId(context()), AccountsTest.regIdOnServer("501"));
	}

	@Test
	public void gcmDeletedMessagesAndErrorsShowTheirStrings() throws Exception {
		final List<String> shown = new ArrayList<String>();
		// Collects the message text of every DISPLAY_MESSAGE_ACTION broadcast, so the three GCM
		// events below can be compared without relying on their order.
		context().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				shown.add(intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
			}
		}, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
		// A deleted_messages receive and two registration errors each broadcast one formatted
		// string: the count 3 goes into gcm_deleted, SERVICE_NOT_AVAILABLE into
		// gcm_recoverable_error and ACCOUNT_MISSING into gcm_error.
		gcm(new Intent(RECEIVE).putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
		gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "ACCOUNT_MISSING"));
		waitFor(() -> shown.size() == 3);
		assertTrue(shown.containsAll(Arrays.asList(context().getString(R.string.gcm_deleted, 3),
				context().getString(R.string.gcm_recoverable_error, "SERVICE_NOT_AVAILABLE"),
				context().getString(R.string.gcm_error, "ACCOUNT_MISSING"))));
	}
}
