// Stand-in for the Parse Android SDK class com.parse.ParseUser (not the real library).
// The current user lives in this process only; there is no Parse server, so saving stores nothing remote.
package com.parse;

import java.util.HashMap;
import java.util.Map;

public class ParseUser {
	static ParseUser current;
	private final boolean isNew;
	private final Map<String, Object> data = new HashMap<String, Object>();

	ParseUser(boolean isNew) {
		this.isNew = isNew;
	}

	public static ParseUser getCurrentUser() {
		return current;
	}

	// Like the real logOut, this also drops the Facebook session Parse holds.
	public static void logOut() {
		current = null;
		ParseFacebookUtils.session = null;
	}

	public boolean isNew() {
		return isNew;
	}

	public void put(String key, Object value) {
		data.put(key, value);
	}

	public void saveInBackground() {
	}
}
