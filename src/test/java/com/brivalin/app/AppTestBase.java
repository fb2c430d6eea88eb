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

import java.util.concurrent.Callable;

import backend.BackendServer;
import globaldata.Global_Application;

/** Runs the app under Robolectric against the replacement backend on a free port of this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static BackendServer server;

	@Before
	public void startServer() throws Exception {
		if (server == null)
			server = BackendServer.start(0);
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

	/** Stores a login the way the launcher does after a successful login. */
	static void storeLogin(String id, String name) {
		SQLiteDatabase db = context().openOrCreateDatabase("login", Context.MODE_PRIVATE, null);
		db.execSQL("create table if not exists tbl1 (id varchar,name varchar,status varchar,count int,last_synced varchar,phone_access varchar)");
		db.execSQL("insert into tbl1 values(?,?,?,?,?,?)", new Object[] { id, name, "true", 1, "", "F" });
		db.close();
		context().getSharedPreferences("User", 0).edit().putString("userid", id).putString("username", name).commit();
	}

	/** Lets the main looper run until the condition holds (background HTTP answers arrive through it). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached in time");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
