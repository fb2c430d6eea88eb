/*
 * register and unregister both go through post. post sends the stored user id and a registration
 * id to FindUserNew.php on the calling thread and returns the reply body. Only register reads that
 * reply. GCMRegistrar's registered-on-server flag follows the outcome, and errors are only logged.
 */
package com.brivalin.app;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import connectiondata.HttpConnection;
import globaldata.Global_Application;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** Tells the server the device's GCM registration id. Runs synchronously, off any Looper. */
public final class ServerUtilities {

	/**
	 * On any IO or JSON failure, or a count other than "1", the registered-on-server flag is left
	 * as it was.
	 */
	public static void register(Context context, String regId) {
		try {
			// FindUserNew.php took the id only when it knows the user: its count is then "1".
			if ("1".equals(new JSONObject(post(context, regId)).optString("count")))
				GCMRegistrar.setRegisteredOnServer(context, true);
		} catch (IOException e) {
			Log.e(CommonUtilities.TAG, "register on server failed: " + e);
		} catch (JSONException e) {
			Log.e(CommonUtilities.TAG, "register on server failed: " + e);
		}
	}

	/** regID "0" clears the id on the server. */
	public static void unregister(Context context, String regId) {
		try {
			// The reply is ignored. The flag is cleared only when the request itself did not
			// throw.
			post(context, "0");
			GCMRegistrar.setRegisteredOnServer(context, false);
		} catch (IOException e) {
			Log.e(CommonUtilities.TAG, "unregister on server failed: " + e);
		}
	}

	private static String post(Context context, String regId) throws IOException {
		// With no stored user id, the literal text "null" is sent as myuserid.
		String myuserid = context.getSharedPreferences("User", Context.MODE_PRIVATE).getString("userid", "null");
		// No Handler is needed because request runs on this thread and never touches it.
		HttpConnection conn = new HttpConnection(null);
		conn.setkey(new String[] { "myuserid", "regID" });
		conn.setvalue(new String[] { myuserid, regId });
		return conn.request(Global_Application.URL + "FindUserNew.php");
	}
}
