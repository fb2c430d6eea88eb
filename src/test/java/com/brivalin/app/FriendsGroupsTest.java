/*
 * Drives the friend and group screens end to end through Robolectric against the test server
 * reached by call(), checking both what the UI shows and what the server scripts return
 * afterwards. Each test registers fresh users with register() and stores a login with storeLogin()
 * or home(). It then opens screens the way the app does: menuItem() clicks a side-menu row, and
 * the intent HomeActivity starts is built into the next activity. List rows exist only after
 * populateItems(), so label(), friendRequests() and tick() call it before getChildAt(). The
 * Contacts provider and the stub.facebook system properties supply device data, and the properties
 * are cleared after every test.
 */
package com.brivalin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import globaldata.Global_Application;
import tickle.SlidingMenuImplementation.FromClass.SlidingMenuListFragment;

/** Adding friends (three ways), friend requests, attaching a phone number, groups. */
public class FriendsGroupsTest extends AppTestBase {

	// ---- 1. Add friends (Fbfriends) ----

	@Test
	public void usernameSearchSendsRequestThatTheOtherUserSees() throws Exception {
		String me = register("Mia Stone", "mia@example.org");
		String bob = register("Bob Rivers", "bob.rivers@example.org");
		HomeActivity home = home(me, "Mia Stone");
		// addFriendsBy clicks the Usernames entry of the Add Friends dialog and builds Fbfriends
		// from the intent HomeActivity started, so the screen opens in the mode that entry sets.
		Fbfriends fb = addFriendsBy(home, "Usernames");
		((EditText) fb.findViewById(R.id.inputSearch)).setText("rivers");
		ListView list = (ListView) fb.findViewById(android.R.id.list);
		// The search result arrives asynchronously, so the test waits for exactly one row; only
		// the second user's name and email contain the typed text, and the searcher is not listed.
		waitFor(() -> list.getAdapter().getCount() == 1);
		addFirstRow(list, "Bob Rivers");
		// On the receiver's side the pending request shows up in MyTickles.php output as an entry
		// whose mediaType is request.
		waitFor(() -> call("MyTickles.php", "myuserid", bob).toString().contains("\"mediaType\":\"request\""));

		// Switching the stored login to the receiver before building FriendRequestActivity makes
		// the screen load that user's requests, where the sender's name is the only row.
		storeLogin(bob, "Bob Rivers");
		ListView requests = friendRequests(Robolectric.buildActivity(FriendRequestActivity.class).setup().get(), 1);
		assertEquals("Mia Stone", label(requests, 0));
	}

	@Test
	public void facebookFriendsWithAccountsAreListedAndAdded() throws Exception {
		// Only fb800 and fb801 get server accounts; fb802 is in the Facebook friend list but has
		// none, so the list below is expected to show a single row.
		call("insertUser.php", "userid", "fb800", "name", "Finn Fox");
		call("insertUser.php", "userid", "fb801", "name", "Fay Field");
		// The stub.facebook properties give the logged-in Facebook id, name and friend list, the
		// list as id:name pairs separated by commas; signOutOfFacebook clears them after the test.
		System.setProperty("stub.facebook.id", "fb800");
		System.setProperty("stub.facebook.name", "Finn Fox");
		System.setProperty("stub.facebook.friends", "fb801:Fay Field,fb802:Nat Noaccount");
		Fbfriends fb = addFriendsBy(home("fb800", "Finn Fox"), "Facebook Friends");
		ListView list = (ListView) fb.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		addFirstRow(list, "Fay Field");
		// The receiver's FindFriendRequests.php output names the sender under the key
		// senderfrienid, spelled as the script returns it.
		assertTrue(call("FindFriendRequests.php", "myuserid", "fb801").toString().contains("\"senderfrienid\":\"fb800\""));
	}

	@Test
	public void phonebookMatchesContactsAndRemembersTheSync() throws Exception {
		// Registers a user whose email field is a phone number with login_type P. The contact
		// (555) 010-2233 must match it despite the different formatting, while 555 999 0000
		// matches nobody, so one row is expected.
		call("registerEmail.php", "email", "+1 555 010 2233", "uname", "Pia Lane", "password", "pw", "login_type", "P");
		String me = register("Paul Hart", "paul@example.org");
		Contacts.numbers = new String[] { "(555) 010-2233", "555 999 0000" };
		// Registers Contacts under the ContactsContract authority, so the app's phonebook query is
		// answered from Contacts.numbers.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		HomeActivity home = home(me, "Paul Hart");
		// An empty last_synced makes the phonebook entry count as never synced, which is what
		// brings up the consent dialog below.
		context().getSharedPreferences("User", 0).edit().putString("last_synced", "").commit();

		menuItem(home, 0);
		// Item 2 of the Add Friends menu is the phonebook entry.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Add Friends", shadowOf(consent).getTitle());
		// Accepting consent starts Fbfriends; its intent is taken from HomeActivity's started
		// activities on the next line.
		press(consent);
		Fbfriends fb = Robolectric.buildActivity(Fbfriends.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = (ListView) fb.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Pia Lane", label(list, 0));

		// After the sync the time is kept in two places, the User shared preferences and the
		// last_synced column of tbl1 in the login database, and both must hold the same non-empty
		// value.
		String synced = context().getSharedPreferences("User", 0).getString("last_synced", "");
		assertNotEquals("", synced);
		SQLiteDatabase db = context().openOrCreateDatabase("login", Context.MODE_PRIVATE, null);
		Cursor c = db.rawQuery("select last_synced from tbl1", null);
		c.moveToFirst();
		assertEquals(synced, c.getString(0));
		c.close();
		db.close();
		// Synced once: the phonebook entry opens the list without asking again.
		menuItem(home, 0);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(2);
		// The latest alert dialog is still the menu, so no consent dialog opened; the intent goes
		// straight to phonebook mode with login_phone set to true.
		assertEquals(menu, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shadowOf(home).getNextStartedActivity().getBooleanExtra("login_phone", false));
	}

	// ---- 2. Friend requests (FriendRequestActivity) ----

	@Test
	public void acceptingARequestMakesFriendsBothWays() throws Exception {
		String me = register("Ada Moss", "ada@example.org");
		String ben = register("Ben Ash", "ben@example.org");
		// InsertFriends.php stores a pending request from the second user to the first, which
		// FriendRequestActivity then lists.
		call("InsertFriends.php", "senderfriendid", ben, "receiverfriendid", me, "senderfriendname", "Ben Ash");
		HomeActivity home = home(me, "Ada Moss");
		// Side menu row 1 opens FriendRequestActivity.
		menuItem(home, 1);
		FriendRequestActivity fr = Robolectric.buildActivity(FriendRequestActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = friendRequests(fr, 1);
		assertEquals("Ben Ash", label(list, 0));
		// Accepting calls the server and reports through a toast; afterwards MyTickleFriends.php
		// must list each user as the other's friend.
		list.getChildAt(0).findViewById(R.id.accept).performClick();
		waitFor(() -> "Request Accepted !".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(call("MyTickleFriends.php", "myuserid", me).toString().contains("\"friend\":\"" + ben + "\""));
		assertTrue(call("MyTickleFriends.php", "myuserid", ben).toString().contains("\"friend\":\"" + me + "\""));
	}

	@Test
	public void declineAndAlreadyFriend() throws Exception {
		String me = register("Cal Reed", "cal@example.org");
		String dee = register("Dee Hill", "dee@example.org");
		String eli = register("Eli Fenn", "eli@example.org");
		call("InsertFriends.php", "senderfriendid", dee, "receiverfriendid", me, "senderfriendname", "Dee Hill");
		call("InsertFriends.php", "senderfriendid", eli, "receiverfriendid", me, "senderfriendname", "Eli Fenn");
		storeLogin(me, "Cal Reed");
		FriendRequestActivity fr = Robolectric.buildActivity(FriendRequestActivity.class).setup().get();
		// Both requests are listed; the check after the decline expects row 0 to hold the first
		// request inserted.
		ListView list = friendRequests(fr, 2);
		list.getChildAt(0).findViewById(R.id.decline).performClick();
		waitFor(() -> "Request declined !".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!call("FindFriendRequests.php", "myuserid", me).toString().contains(dee));

		// The screen reopens with the remaining request; meanwhile Eli became a friend elsewhere.
		waitFor(() -> fr.isFinishing());
		Intent again = shadowOf(fr).getNextStartedActivity();
		FriendRequestActivity fr2 = Robolectric.buildActivity(FriendRequestActivity.class, again).setup().get();
		ListView list2 = friendRequests(fr2, 1);
		assertEquals("Eli Fenn", label(list2, 0));
		// Making the pair friends on the server before pressing accept drives the already-friend
		// branch, reported by its own toast.
		call("AccptInsertFriend.php", "myuserid", me, "id", eli);
		list2.getChildAt(0).findViewById(R.id.accept).performClick();
		waitFor(() -> "You are already friend with this user !!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void friendRequestsWhenTheConnectionFails() throws Exception {
		String me = register("Nia Wood", "nia@example.org");
		String ola = register("Ola Park", "ola@example.org");
		call("InsertFriends.php", "senderfriendid", ola, "receiverfriendid", me, "senderfriendname", "Ola Park");
		storeLogin(me, "Nia Wood");
		ListView list = friendRequests(Robolectric.buildActivity(FriendRequestActivity.class).setup().get(), 1);
		list.getChildAt(0).findViewById(R.id.accept).performClick();
		// Keeps the progress dialog the accept shows, so the test can check that it is dismissed
		// even though the reload after the accept fails.
		Dialog wait = ShadowDialog.getLatestDialog();
		Global_Application.URL = "http://127.0.0.1:1/"; // a closed port: the reload after the accept fails
		waitFor(() -> "Request Accepted !".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> !wait.isShowing());

		// The screen itself, opened offline, says so and closes instead of waiting for good.
		FriendRequestActivity fr = Robolectric.buildActivity(FriendRequestActivity.class).setup().get();
		// The URL still points at the closed port, so the new screen's load fails, shows this
		// toast and finishes the activity rather than waiting.
		waitFor(() -> "Connection to Internet Failed !".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(fr.isFinishing());
	}

	// ---- 3. Attach a phone number (camera tab after the first login) ----

	@Test
	public void attachPhoneNumberWithVerifiedCode() throws Exception {
		String me = register("Gus Dale", "gus@example.org");
		// HomeActivity opened with first_fb_login shows the phonebook question; yesToPhonebook
		// answers it and returns the attach dialog whose fields are filled below.
		FragmentTab1 cam = firstLoginCameraTab(me, "Gus Dale");
		AlertDialog attach = yesToPhonebook();
		((EditText) find(attach, "Phone Number")).setText("+15550104455");
		find(attach, "Send Code").performClick();
		waitFor(() -> cam.ver_code != null); // the code the SMS brings
		// find() returns the Verify Code button itself, so the row holding it is checked through
		// its parent: sending a code must reveal that row.
		assertEquals(View.VISIBLE, ((View) find(attach, "Verify Code").getParent()).getVisibility());
		((EditText) find(attach, "Verification Code")).setText(cam.ver_code);
		find(attach, "Verify Code").performClick();
		waitFor(() -> "Phone number attached to your account".equals(ShadowToast.getTextOfLatestToast()));
		// Once attached, logging in with the phone number as email and login_type P returns the
		// registered user's id, using the password pw set by register().
		assertEquals(me, call("loginEmail.php", "email", "+15550104455", "password", "pw", "login_type", "P").getString("userID"));
	}

	@Test
	public void attachPhoneWrongCodeAndCancel() throws Exception {
		String me = register("Hal Penn", "hal@example.org");
		HomeActivity home = (HomeActivity) firstLoginCameraTab(me, "Hal Penn").getActivity();
		AlertDialog attach = yesToPhonebook();
		((EditText) find(attach, "Phone Number")).setText("+15550107788");
		find(attach, "Send Code").performClick();
		waitFor(() -> find(attach, "Verify Code").isShown());
		((EditText) find(attach, "Verification Code")).setText("0");
		find(attach, "Verify Code").performClick();
		assertEquals("Verification code doesn't make !!", ShadowToast.getTextOfLatestToast());
		assertEquals("2", call("loginEmail.php", "email", "+15550107788", "password", "pw", "login_type", "P").getString("ResponseCode"));

		// Pressing the attach dialog's positive button after the failed code leaves the dialog and
		// starts Fbfriends in phonebook mode.
		press(attach);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(Fbfriends.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("login_phone", false));
	}

	// ---- 4. Groups (AddGroup) ----

	@Test
	public void groupOfSelectedFriendsIsCreated() throws Exception {
		String me = register("Ivy Cole", "ivy@example.org");
		String jon = register("Jon Vale", "jon@example.org");
		// befriend gives AddGroup one friend to list, and the existing group Old gives allgroups
		// one entry; addGroup checks both counts.
		befriend(me, jon);
		call("InsertGroup.php", "groupcreatedid", me, "groupname", "Old", "userids", jon, "usernames", "Jon");
		AddGroup ag = addGroup(home(me, "Ivy Cole"), 1, 1);
		tick(ag, 0);
		name(ag, "Climbers");
		waitFor(() -> "Group Created !".equals(ShadowToast.getTextOfLatestToast()));
		// After creation the group list reloads to two entries, and MyGroups.php holds the new
		// group with the ticked friend's id as userIds.
		waitFor(() -> ag.allgroups.getAdapter() != null && ag.allgroups.getAdapter().getCount() == 2);
		assertTrue(call("MyGroups.php", "myuserid", me).toString().contains("{\"groupName\":\"Climbers\",\"userIds\":\"" + jon + "\"}"));
	}

	@Test
	public void groupNameChecksAndDelete() throws Exception {
		String me = register("Kim Lowe", "kim@example.org");
		String lea = register("Lea Shaw", "lea@example.org");
		befriend(me, lea);
		call("InsertGroup.php", "groupcreatedid", me, "groupname", "Old", "userids", lea, "usernames", "Lea");
		AddGroup ag = addGroup(home(me, "Kim Lowe"), 1, 1);
		tick(ag, 0);
		// An empty name is refused with an alert dialog, while a name already in use is refused
		// with a toast after the server answers.
		name(ag, "");
		assertEquals("Please enter a name for this group.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		name(ag, "Old");
		waitFor(() -> "You have a Group With Same Name Please Change it !".equals(ShadowToast.getTextOfLatestToast()));

		shadowOf(ag.allgroups).populateItems();
		// A long click on the only group row opens a menu whose item 0 deletes it; MyGroups.php
		// then answers with ResponseCode 3 instead of a list, and the group list is hidden.
		ag.allgroups.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> "Group deleted.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("3", call("MyGroups.php", "myuserid", me).getString("ResponseCode"));
		waitFor(() -> ag.allgroups.getVisibility() == View.GONE);
		// A group made after the last one was deleted shows again (Lea is still ticked).
		name(ag, "New");
		waitFor(() -> ag.allgroups.getAdapter() != null);
		assertEquals(View.VISIBLE, ag.allgroups.getVisibility());
	}

	// ---- helpers ----

	/** The device's contacts provider (the test plays the phone): one phone row per number. */
	public static class Contacts extends ContentProvider {
		/**
		 * Set by a test before the provider is registered; it is static, so its value carries over
		 * into later tests in the same JVM.
		 */
		static String[] numbers = {};

		/**
		 * Ignores the uri, projection, selection and sort and returns a new single-column cursor
		 * with one row per entry of numbers; an empty array gives an empty cursor.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			for (String n : numbers)
				c.addRow(new Object[] { n });
			return c;
		}

		/**
		 * Reports the provider as loaded; the write methods below change nothing and report zero
		 * rows or no uri.
		 */
		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@After
	public void signOutOfFacebook() {
		System.clearProperty("stub.facebook.id");
		System.clearProperty("stub.facebook.name");
		System.clearProperty("stub.facebook.friends");
	}


	/**
	 * Registers an email account with password pw and returns the userID from the reply; the tests
	 * use that id as the user's identity in later server calls.
	 */
	static String register(String name, String email) throws Exception {
		return call("registerEmail.php", "email", email, "uname", name, "password", "pw", "login_type", "E").getString("userID");
	}

	/**
	 * Sends a request from a to b and has b accept it through the server scripts, so the pair
	 * become friends without any screen.
	 */
	static void befriend(String a, String b) throws Exception {
		call("InsertFriends.php", "senderfriendid", a, "receiverfriendid", b);
		call("AccptInsertFriend.php", "myuserid", b, "id", a);
	}

	/**
	 * The login is stored before the build, so HomeActivity starts as that user.
	 */
	static HomeActivity home(String id, String name) {
		storeLogin(id, name);
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Clicks a row of the side menu. */
	static void menuItem(HomeActivity home, int position) {
		// Finds the side-menu fragment among HomeActivity's fragments and clicks a row of its
		// listView1 directly, without opening the menu; if no such fragment exists nothing is
		// clicked.
		for (Object f : home.getSupportFragmentManager().getFragments())
			if (f instanceof SlidingMenuListFragment)
				((ListView) ((SlidingMenuListFragment) f).getView().findViewById(R.id.listView1)).performItemClick(null, position, position);
	}

	/** Side menu "Add Friends", then the chosen entry of its menu; opens the screen it starts. */
	static Fbfriends addFriendsBy(HomeActivity home, String entry) {
		menuItem(home, 0);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Clicks every item whose text equals entry; when none matches nothing is clicked, and no
		// activity is started for the build on the next line.
		for (int i = 0; i < choice.getListView().getAdapter().getCount(); i++)
			if (choice.getListView().getAdapter().getItem(i).toString().equals(entry))
				shadowOf(choice).clickOnItem(i);
		return Robolectric.buildActivity(Fbfriends.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	static String label(ListView list, int row) {
		// populateItems lays out the adapter's rows so getChildAt can find them; row must be one
		// of the rows laid out.
		shadowOf(list).populateItems();
		return ((TextView) list.getChildAt(row).findViewById(R.id.label)).getText().toString();
	}

	/**
	 * Checks the first row's name, presses its add button and waits for the toast, after which the
	 * button's own text must read Request sent.
	 */
	static void addFirstRow(ListView list, String name) throws Exception {
		assertEquals(name, label(list, 0));
		TextView add = (TextView) list.getChildAt(0).findViewById(R.id.btnAddFriend);
		add.performClick();
		waitFor(() -> "Friend request sent".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Request sent", add.getText().toString());
	}

	static ListView friendRequests(FriendRequestActivity fr, int count) throws Exception {
		// The requests load asynchronously, so this waits until the activity's adapter holds
		// exactly count of them before laying out the rows.
		waitFor(() -> fr.dataAdapter != null && fr.dataAdapter.getCount() == count);
		ListView list = (ListView) fr.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		return list;
	}

	static FragmentTab1 firstLoginCameraTab(String id, String name) {
		storeLogin(id, name);
		// The first_fb_login extra makes HomeActivity ask the phonebook question on the camera
		// tab; FragmentTab1 is taken from the added fragments, and the test fails if it is
		// missing.
		Intent i = new Intent(context(), HomeActivity.class).putExtra("first_fb_login", true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, i).setup().get();
		for (Object f : home.getSupportFragmentManager().getFragments())
			if (f instanceof FragmentTab1)
				return (FragmentTab1) f;
		throw new AssertionError("no camera tab");
	}

	/** Answers "Yes" to the phonebook question; returns the attach-phone dialog. */
	static AlertDialog yesToPhonebook() {
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Add Friends", shadowOf(ask).getTitle());
		press(ask);
		// The attach dialog is now the latest one, and its title confirms the Yes answer opened
		// it.
		AlertDialog attach = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Attach phone number", shadowOf(attach).getTitle());
		return attach;
	}

	/** Presses the dialog's positive button (its listener runs from the main looper). */
	static void press(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view in the dialog showing the text or hint. */
	static TextView find(AlertDialog d, String text) {
		// Searches the dialog window's whole view tree; a missing view fails the test instead of
		// returning null.
		TextView v = find(d.getWindow().getDecorView(), text);
		if (v == null)
			throw new AssertionError("no " + text);
		return v;
	}

	static TextView find(View v, String text) {
		// Depth-first, in child order, returning the first TextView whose text or hint equals
		// text, so an empty EditText is found by its hint.
		if (v instanceof TextView && (text.equals(((TextView) v).getText().toString()) || text.equals(String.valueOf(((TextView) v).getHint()))))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	static AddGroup addGroup(HomeActivity home, int friends, int groups) throws Exception {
		// Side menu row 2 opens AddGroup. Both lists fill asynchronously, so the test waits for
		// listView and both adapters before comparing their counts with friends and groups.
		menuItem(home, 2);
		AddGroup ag = Robolectric.buildActivity(AddGroup.class, shadowOf(home).getNextStartedActivity()).setup().get();
		waitFor(() -> ag.listView != null && ag.listView.getAdapter() != null && ag.allgroups.getAdapter() != null);
		assertEquals(friends, ag.listView.getAdapter().getCount());
		assertEquals(groups, ag.allgroups.getAdapter().getCount());
		return ag;
	}

	/** Ticks a friend's checkbox. */
	static void tick(AddGroup ag, int row) {
		// Lays out the rows, then clicks checkBox1 of the given row; the click toggles the box, so
		// a second tick on the same row clears it.
		shadowOf(ag.listView).populateItems();
		ag.listView.getChildAt(row).findViewById(R.id.checkBox1).performClick();
	}

	/** Types the group name and presses done. */
	static void name(AddGroup ag, String name) {
		// The name field and the done button live in the action bar's custom view, not in the
		// activity layout.
		View bar = ag.getActionBar().getCustomView();
		((EditText) bar.findViewById(R.id.editText1)).setText(name);
		bar.findViewById(R.id.done).performClick();
	}
}
