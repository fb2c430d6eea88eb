// Stand-in for the Facebook Android SDK 3.x class com.facebook.FacebookOperationCanceledException
// (not the real library).
package com.facebook;

/**
 * Only the no-argument constructor exists here, while the SDK class also accepts a message or
 * cause.
 */
public class FacebookOperationCanceledException extends FacebookException {
	private static final long serialVersionUID = 1L;
}
