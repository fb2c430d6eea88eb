// Stand-in for the GCM client library class com.google.android.gcm.GCMRegistrar (not the real
// library). No Google servers: register() gives the device a generated id, keeps it in the
// SharedPreferences "com.google.android.gcm" and hands it to <package>.GCMIntentService.onRegistered.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.UUID;

public final class GCMRegistrar {

	/**
	 * Checks nothing, unlike the GCM library, which throws when the device lacks Google Services
	 * Framework or runs too old an Android.
	 */
	public static void checkDevice(Context context) {
	}

	// Throws like the real check when the manifest lacks the C2D_MESSAGE permission or a receiver
	// guarded by com.google.android.c2dm.permission.SEND.
	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS | PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Could not get package info for " + context.getPackageName());
		}
		boolean declared = false;
		if (info.permissions != null)
			for (PermissionInfo p : info.permissions)
				declared |= permission.equals(p.name);
		if (!declared)
			throw new IllegalStateException("Application does not define permission " + permission);
		boolean receiver = false;
		if (info.receivers != null)
			for (ActivityInfo r : info.receivers)
				receiver |= "com.google.android.c2dm.permission.SEND".equals(r.permission);
		if (!receiver)
			throw new IllegalStateException("No receiver allowed to receive com.google.android.c2dm.permission.SEND");
	}

	public static void register(Context context, String... senderIds) {
		String regId = "stub-" + UUID.randomUUID();
		store(context).putString("regId", regId).commit();
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra("registration_id", regId);
		context.startService(intent);
	}

	public static String getRegistrationId(Context context) {
		// The stored id is returned even after an app update, unlike the GCM library, which
		// returns an empty id once the app version changes.
		return prefs(context).getString("regId", "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean("onServer", false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		store(context).putBoolean("onServer", flag).commit();
	}

	public static void onDestroy(Context context) {
	}

	static SharedPreferences.Editor store(Context context) {
		return prefs(context).edit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
