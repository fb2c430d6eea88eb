/*
 * Shared base for the app tests: one backend server per test class, started lazily on a free port
 * before the first test and stopped after the class, with Global_Application.URL pointed at it
 * before every test. Helpers post forms directly to backend scripts, write a stored login the way
 * the launcher keeps it, and poll a condition while draining the main looper.
 */
package com.brivalin.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import backend.BackendServer;
import globaldata.Global_Application;

/** Runs the app under Robolectric against the replacement backend on a free port of this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static, so all tests of a class share one server and its data; stopServer resets it to null
	 * so the next class starts fresh.
	 */
	static BackendServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port.
		if (server == null)
			server = BackendServer.start(0);
		// Set before every test because a test may point the URL elsewhere.
		Global_Application.URL = "http://127.0.0.1:" + server.getPort() + "/";
	}

	@AfterClass
	public static void stopServer() {
		if (server != null)
			server.stop();
		server = null;
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Posts a form to a script of the replacement server (test setup and checks). */
	static JSONObject call(String script, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		// kv alternates names and values, and only values are URL-encoded: ("a","1","b","x y")
		// gives a=1&b=x+y. An odd count throws on kv[i + 1].
		for (int i = 0; i < kv.length; i += 2)
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(Global_Application.URL + script).openConnection();
		c.setDoOutput(true);
		OutputStream os = c.getOutputStream();
		os.write(b.toString().getBytes("UTF-8"));
		os.close();
		// A status other than 2xx makes getInputStream throw, and the body must be a JSON object.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	/** Stores a login the way the launcher does after a successful login. */
	static void storeLogin(String id, String name) {
		SQLiteDatabase db = context().openOrCreateDatabase("login", Context.MODE_PRIVATE, null);
		db.execSQL("create table if not exists tbl1 (id varchar,name varchar,status varchar,count int,last_synced varchar,phone_access varchar)");
		db.execSQL("insert into tbl1 values(?,?,?,?,?,?)", new Object[] { id, name, "true", 1, "", "F" });
		db.close();
		// commit writes synchronously, so an activity launched next reads these values.
		context().getSharedPreferences("User", 0).edit().putString("userid", id).putString("username", name).commit();
	}

	/** Lets the main looper run until the condition holds (background HTTP answers arrive through it). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Fifteen seconds of wall-clock time; each round sleeps so background threads can
		// progress, then idles so their posted answers run.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached in time");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
