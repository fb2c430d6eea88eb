// Stand-in for the Parse Android SDK class com.parse.ParseFacebookUtils (not the real library).
// logIn signs in the identity the run sets with the system properties stub.facebook.id and
// stub.facebook.name; without one it answers like a cancelled login (user null, no exception).
// No network.
package com.parse;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;

import java.util.HashSet;
import java.util.Set;

public final class ParseFacebookUtils {
	static Session session;
	private static final Set<String> signedIn = new HashSet<String>();

	public static Session getSession() {
		return session;
	}

	public static void logIn(Activity activity, final LogInCallback callback) {
		String id = System.getProperty("stub.facebook.id", "");
		ParseUser user = null;
		if (id.length() > 0) {
			session = new Session(id, System.getProperty("stub.facebook.name", ""));
			// isNew is true only the first time an id signs in during this process, whereas Parse
			// decides it on its server.
			user = new ParseUser(signedIn.add(id));
			ParseUser.current = user;
		}
		final ParseUser result = user;
		// The real SDK answers later on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.done(result, null);
			}
		});
	}

	public static void finishAuthentication(int requestCode, int resultCode, Intent data) {
	}
}
