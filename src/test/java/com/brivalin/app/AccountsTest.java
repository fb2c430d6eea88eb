/*
 * Drives the launcher's account flows end to end under Robolectric. Each test seeds the local
 * backend with call, launches the launcher and clicks through its alert dialogs by button label
 * and field hint. The helpers find views by walking the latest dialog's view tree, and every press
 * or waitFor drains the main looper so that background HTTP answers arrive. Outcomes are checked
 * in the next started intent, the latest toast, the User shared preferences, the login database
 * and the push id the backend keeps in memory, which is read by reflection. The Facebook identity
 * comes from JVM-wide system properties that signIn sets and noIdentity clears after every test.
 */
package com.brivalin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import backend.BackendServer;
import globaldata.Global_Application;

/** Log in, register, Facebook, phone verification, auto-login, log out (from the launcher). */
public class AccountsTest extends AppTestBase {

	/**
	 * System properties outlive a test, so a test that never calls signIn would otherwise see the
	 * previous test's Facebook identity.
	 */
	@After
	public void noIdentity() {
		System.clearProperty("stub.facebook.id");
		System.clearProperty("stub.facebook.name");
	}

	@Test
	public void emailLogin() throws Exception {
		// The account is registered straight on the backend so that the UI only has to log in; the
		// returned userID is the id the app must store everywhere checked below.
		String id = call("registerEmail.php", "email", "ann@mail.test", "uname", "Ann", "password", "pw1", "login_type", "E").getString("userID");
		ParseStarterProjectActivity a = launch();
		emailLogin(a, "ann@mail.test", "pw1");
		// A successful login starts Home by its action string rather than by class, so the action
		// is what is compared.
		assertEquals("android.intent.action.HomeActivity", next(a).getAction());
		assertEquals("Welcome back!", ShadowToast.getTextOfLatestToast());
		assertEquals(id, context().getSharedPreferences("User", 0).getString("userid", null));
		assertEquals("Ann", context().getSharedPreferences("User", 0).getString("username", null));
		// The same id must also be in tbl1 of the login database, which storedId reads.
		assertEquals(id, storedId());
		assertServerHasPushId(id);
	}

	@Test
	public void emailLoginErrorsShowTheDialogAgain() throws Exception {
		call("registerEmail.php", "email", "eve@mail.test", "uname", "Eve", "password", "right", "login_type", "E");
		launch().findViewById(R.id.fblogin).performClick();
		press("Email");
		// Each failed check closes the dialog and shows a new one, so the old reference is kept to
		// prove that a fresh dialog replaced it.
		AlertDialog first = dialog();
		press("Login");
		assertEquals("Email Address can't be blank !", ShadowToast.getTextOfLatestToast());
		assertNotSame(first, dialog());
		type("Email Address", "eve@mail.test");
		type("Password", "wrong");
		AlertDialog second = dialog();
		press("Login");
		// The wrong-password answer comes from the server on a background request, so the toast is
		// polled instead of read at once.
		waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
		assertNotSame(second, dialog());
		// The replacement dialog is refilled with what was typed, so the user does not have to
		// type it again.
		assertEquals("eve@mail.test", field("Email Address").getText().toString());
		assertEquals("wrong", field("Password").getText().toString());
	}

	@Test
	public void emailRegistrationOffersPhoneOnCameraTab() throws Exception {
		ParseStarterProjectActivity a = launch();
		a.findViewById(R.id.fblogin).performClick();
		press("Email");
		press("Register");
		type("Email Address", "bob@mail.test");
		type("User Name", "Bob");
		type("Password", "pw2");
		press("Register");
		Intent home = next(a);
		// first_fb_login true marks a new account; Home reacts to it with the Add Friends dialog
		// checked below.
		assertTrue(home.getBooleanExtra("first_fb_login", false));
		// Logging in directly on the backend with the new credentials must give ResponseCode 1,
		// which shows that the UI registration was stored.
		assertEquals("1", call("loginEmail.php", "email", "bob@mail.test", "password", "pw2").getString("ResponseCode"));
		Robolectric.buildActivity(HomeActivity.class, home).setup();
		assertEquals("Add Friends", shadowOf(dialog()).getTitle());
	}

	@Test
	public void emailRegistrationErrors() throws Exception {
		call("registerEmail.php", "email", "used@mail.test", "uname", "Old", "password", "x", "login_type", "E");
		launch().findViewById(R.id.fblogin).performClick();
		press("Email");
		press("Register");
		// Each press finds one more blank field, in the order email, password, user name, so the
		// steps fill in one field at a time.
		press("Register");
		assertEquals("Email Address can't be blank !", ShadowToast.getTextOfLatestToast());
		type("Email Address", "used@mail.test");
		press("Register");
		assertEquals("Password can't be blank !", ShadowToast.getTextOfLatestToast());
		type("Password", "pw3");
		press("Register");
		assertEquals("Username can't be blank !", ShadowToast.getTextOfLatestToast());
		type("User Name", "New");
		AlertDialog before = dialog();
		press("Register");
		waitFor(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
		// After the server refuses the duplicate email, the Register dialog is shown again with
		// the email kept.
		assertNotSame(before, dialog());
		assertEquals("Register", shadowOf(dialog()).getTitle());
		assertEquals("used@mail.test", field("Email Address").getText().toString());
	}

	@Test
	public void phoneRegistration() throws Exception {
		ParseStarterProjectActivity a = launch();
		sendCode(a, "7700900123");
		// The expected code is read from the activity's ver_code field, so verification runs
		// without any real message being received.
		type("Verification Code", a.ver_code);
		press("Verify Code");
		// A matching code reveals the name and password fields in the same dialog.
		assertTrue(field("User Name").isShown());
		type("User Name", "Pia");
		type("Password", "pw4");
		press("Register");
		Intent home = next(a);
		assertTrue(home.getBooleanExtra("first_fb_login", false));
		String id = context().getSharedPreferences("User", 0).getString("userid", null);
		// The phone account's login is the full number with the +44 that chooseCountry put in
		// front, and its login_type is P.
		assertEquals(id, call("loginEmail.php", "email", "+447700900123", "password", "pw4", "login_type", "P").getString("userID"));
		assertServerHasPushId(id);
	}

	@Test
	public void wrongVerificationCode() throws Exception {
		ParseStarterProjectActivity a = launch();
		sendCode(a, "7700900124");
		// Appending a digit makes the typed code differ from ver_code whatever its value.
		type("Verification Code", a.ver_code + "1");
		press("Verify Code");
		assertEquals("Verification code doesn't match !!", ShadowToast.getTextOfLatestToast());
		assertFalse(field("User Name").isShown());
	}

	@Test
	public void unreachableServerClosesTheProgressDialogs() throws Exception {
		ParseStarterProjectActivity a = launch();
		// From here every request fails; startServer sets the URL again before the next test, so
		// only this test is affected.
		Global_Application.URL = "http://127.0.0.1:1/"; // nothing listens there
		emailLogin(a, "ann@mail.test", "pw1");
		// Toasts are counted rather than matched because the phone path below adds a second toast;
		// a count of 1 means the login failure has arrived.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("Can't connect to internet !!", ShadowToast.getTextOfLatestToast());
		// A failed request must also dismiss its progress dialog, or it would stay on screen over
		// the launcher.
		assertNoProgress();
		a.findViewById(R.id.fblogin).performClick();
		press("Phone number");
		press("Register");
		type("Phone Number", "+447700900126");
		press("Send Code");
		// The second toast comes from the failed Send Code request, after which no progress dialog
		// may still be showing either.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertNoProgress();
	}

	/**
	 * Scans every dialog shown during the test, not only the latest, so any progress dialog still
	 * showing fails the assertion.
	 */
	static void assertNoProgress() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog && d.isShowing());
	}

	@Test
	public void phoneLogin() throws Exception {
		String id = call("registerEmail.php", "email", "+447700900125", "uname", "Pat", "password", "pw5", "login_type", "P").getString("userID");
		ParseStarterProjectActivity a = launch();
		a.findViewById(R.id.fblogin).performClick();
		press("Phone number");
		chooseCountry("44");
		// chooseCountry has already put +44 in the field, so the local number is appended to that
		// prefix.
		type("Phone Number", field("Phone Number").getText() + "7700900125");
		type("Password", "pw5");
		press("Login");
		assertEquals("android.intent.action.HomeActivity", next(a).getAction());
		assertEquals(id, storedId());
	}

	@Test
	public void facebookNewUser() throws Exception {
		signIn("9001", "Fay Book");
		ParseStarterProjectActivity a = launch();
		a.findViewById(R.id.fblogin).performClick();
		press("Facebook");
		Intent home = next(a);
		assertTrue(home.getBooleanExtra("first_fb_login", false));
		// For a Facebook account the stored id is the Facebook id itself.
		assertEquals("9001", storedId());
		// A count of 1 shows that the launcher created the new user on the backend.
		assertEquals("1", call("FindUserNew.php", "myuserid", "9001").getString("count"));
	}

	@Test
	public void facebookKnownUser() throws Exception {
		// With the user already on the backend the launcher takes the returning-user path, so Home
		// gets no first_fb_login extra.
		call("insertUser.php", "userid", "9002", "name", "Kim Known");
		signIn("9002", "Kim Known");
		ParseStarterProjectActivity a = launch();
		a.findViewById(R.id.fblogin).performClick();
		press("Facebook");
		Intent home = next(a);
		assertFalse(home.hasExtra("first_fb_login"));
		assertEquals("Welcome back!", ShadowToast.getTextOfLatestToast());
		assertEquals("Kim Known", context().getSharedPreferences("User", 0).getString("username", null));
	}

	@Test
	public void facebookWithoutInternetShowsAlert() throws Exception {
		signIn("9003", "Nat Offline");
		ParseStarterProjectActivity a = launch();
		// Removing the active network after launch means the Facebook press finds no connection.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a.findViewById(R.id.fblogin).performClick();
		press("Facebook");
		// The alert may be posted after the press returns, so it is polled for; matching the title
		// skips any other dialog that is showing.
		waitFor(() -> dialog() != null && "Internet Connection Error".equals(String.valueOf(shadowOf(dialog()).getTitle())));
		// A device shows the alert only in the activity's window (its token); the application context has none.
		assertNotNull(dialog().getWindow().getAttributes().token);
	}

	@Test
	public void storedLoginThenLogout() throws Exception {
		// reg_id gives the user a push id on the backend, so logout has one to clear.
		String id = call("registerEmail.php", "email", "lou@mail.test", "uname", "Lou", "password", "x", "login_type", "E", "reg_id", "dev-1").getString("userID");
		// With a login already stored, the launcher skips its dialog and starts Home at once,
		// which next(launch()) picks up.
		storeLogin(id, "Lou");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next(launch())).setup().get();
		ListView menu = (ListView) home.findViewById(R.id.listView1);
		// Menu position 4 starts the settings screen, which becomes Home's next started activity.
		menu.performItemClick(null, 4, 4);
		SettingsPreference settings = Robolectric.buildActivity(SettingsPreference.class, next(home)).setup().get();
		// Settings row 2 logs out: the login database is deleted, and the user's push id on the
		// backend is set to an empty string in the background.
		settings.getListView().performItemClick(null, 2, 2);
		assertFalse(context().getDatabasePath("login").exists());
		waitFor(() -> "".equals(regIdOnServer(id)));
		ParseStarterProjectActivity again = Robolectric.buildActivity(ParseStarterProjectActivity.class, next(settings)).setup().get();
		assertEquals("Thank you for Using Tickle !", ShadowToast.getTextOfLatestToast());
		// After logout the new launcher neither starts Home by itself nor finishes.
		assertNull(shadowOf(again).getNextStartedActivity());
		assertFalse(again.isFinishing());
	}

	@Test
	public void tutorialBeforeFirstLogin() throws Exception {
		call("registerEmail.php", "email", "tia@mail.test", "uname", "Tia", "password", "pw6", "login_type", "E");
		ParseStarterProjectActivity a = launch();
		a.findViewById(R.id.btnTutorial).performClick();
		Tutorial_swipe t = Robolectric.buildActivity(Tutorial_swipe.class, next(a)).setup().get();
		t.onBackPressed();
		// Back from the tutorial starts a new launcher, and logging in from that instance must
		// still reach Home.
		ParseStarterProjectActivity b = Robolectric.buildActivity(ParseStarterProjectActivity.class, next(t)).setup().get();
		emailLogin(b, "tia@mail.test", "pw6");
		assertEquals("android.intent.action.HomeActivity", next(b).getAction());
		assertEquals("Tia", context().getSharedPreferences("User", 0).getString("username", null));
	}

	// ---- helpers ----

	static ParseStarterProjectActivity launch() {
		// setup runs create, start, post-create, resume and visible, so the fblogin button can be
		// clicked straight away.
		return Robolectric.buildActivity(ParseStarterProjectActivity.class).setup().get();
	}

	/** The run's Facebook identity; the installed package gets a signature (the launcher logs its hash). */
	static void signIn(String id, String name) {
		System.setProperty("stub.facebook.id", id);
		System.setProperty("stub.facebook.name", name);
		// The launcher reads the package signature, so the package info gets one; the test never
		// checks its value.
		shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).signatures = new Signature[] { new Signature("0123") };
	}

	/**
	 * Each press idles the looper, so the next dialog is already showing when its fields are typed
	 * into.
	 */
	static void emailLogin(Activity a, String email, String password) {
		a.findViewById(R.id.fblogin).performClick();
		press("Email");
		type("Email Address", email);
		type("Password", password);
		press("Login");
	}

	/** Phone number, Register, country +44 and the number, Send Code; returns once the code field shows. */
	static void sendCode(ParseStarterProjectActivity a, String number) throws Exception {
		a.findViewById(R.id.fblogin).performClick();
		press("Phone number");
		press("Register");
		chooseCountry("44");
		type("Phone Number", field("Phone Number").getText() + number);
		press("Send Code");
		// The code field appears only after the server answers Send Code, hence the poll.
		waitFor(() -> field("Verification Code").isShown());
	}

	static void chooseCountry(String code) {
		// The country spinner is the only Spinner in the dialog, so a null text takes the first
		// one found.
		Spinner s = find(dialog().getWindow().getDecorView(), null, Spinner.class);
		// The selection is the code's index in country_code; a code missing from that array gives
		// -1.
		s.setSelection(Arrays.asList(Global_Application.country_code).indexOf(code));
		// Idling delivers the selection callback, which writes + and the code into the Phone
		// Number field, as the assertion checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("+" + code, field("Phone Number").getText().toString());
	}

	/** Waits for the activity to start another one and returns its intent. */
	static Intent next(Activity a) throws Exception {
		// peek leaves the intent in place while polling; getNextStartedActivity then removes it,
		// so a second call waits for a newer start.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** The latest alert dialog that is showing (progress dialogs left out). */
	static AlertDialog dialog() {
		// Keeps the last match in show order, so the newest showing alert wins, and null when none
		// is showing; callers dereference it.
		AlertDialog d = null;
		for (Dialog x : ShadowDialog.getShownDialogs())
			if (x.isShowing() && x instanceof AlertDialog && !(x instanceof ProgressDialog))
				d = (AlertDialog) x;
		return d;
	}

	/**
	 * Depth-first search for the first view of the given type whose text or hint equals text,
	 * where a null text matches any view of that type. Example: field("Password") finds an empty
	 * EditText by its hint. When text is given, the cast requires type to be a TextView subclass.
	 */
	static <T extends View> T find(View v, String text, Class<T> type) {
		if (type.isInstance(v) && (text == null || text.equals(String.valueOf(((TextView) v).getText()))
				|| text.equals(String.valueOf(((TextView) v).getHint()))))
			return type.cast(v);
		// The isInstance check on ViewGroup also ends the loop at leaf views.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), text, type);
			if (t != null)
				return t;
		}
		return null;
	}

	static EditText field(String hint) {
		// Only the latest showing alert is searched, so a field with the same hint in an older
		// dialog is never returned.
		return find(dialog().getWindow().getDecorView(), hint, EditText.class);
	}

	static void type(String hint, String text) {
		field(hint).setText(text);
	}

	static void press(String label) {
		find(dialog().getWindow().getDecorView(), label, Button.class).performClick();
		// Idling runs the work the click posted, so any dialog it opens is showing before the
		// caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user id in the login database (tbl1), or null. */
	static String storedId() {
		SQLiteDatabase db = context().openOrCreateDatabase("login", Context.MODE_PRIVATE, null);
		Cursor c = db.rawQuery("select id from tbl1", null);
		// Only the first row is read; an empty table gives null.
		String id = c.moveToNext() ? c.getString(0) : null;
		c.close();
		db.close();
		return id;
	}


	/** GCM: the device registered while logging in, and the server holds its id for the user. */
	static void assertServerHasPushId(String id) throws Exception {
		String device = GCMRegistrar.getRegistrationId(context());
		// An empty id would mean GCM registration never ran during login.
		assertFalse(device.isEmpty());
		assertEquals(device, regIdOnServer(id));
	}

	/** The push id the server holds for a user (the backend keeps it in memory and has no script that returns it). */
	static String regIdOnServer(String id) throws Exception {
		// users is private to the backend and no script returns the push id, so the map and the
		// user's regId are read by reflection.
		Field users = BackendServer.class.getDeclaredField("users");
		users.setAccessible(true);
		// Holding the server's monitor keeps this read from interleaving with backend code that
		// synchronizes on the same object.
		synchronized (server) {
			Object user = ((Map<?, ?>) users.get(server)).get(id);
			Field regId = user.getClass().getDeclaredField("regId");
			regId.setAccessible(true);
			return (String) regId.get(user);
		}
	}
}
