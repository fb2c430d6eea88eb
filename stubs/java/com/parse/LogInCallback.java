// Stand-in for the Parse Android SDK class com.parse.LogInCallback (not the real library).
package com.parse;

public abstract class LogInCallback {
	public abstract void done(ParseUser user, ParseException e);
}
