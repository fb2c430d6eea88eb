// Stand-in for the Facebook Android SDK 3.x class com.facebook.Session (not the real library).
// It holds the identity the stand-in ParseFacebookUtils.logIn signed in; it is open until closed.
package com.facebook;

public class Session {
	final String userId;
	final String userName;
	private boolean opened = true;

	public Session(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	public boolean isOpened() {
		return opened;
	}

	public void closeAndClearTokenInformation() {
		opened = false;
	}
}
