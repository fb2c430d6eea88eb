package com.brivalin.app;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import globaldata.Global_Application;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Tells the server the device's GCM registration id. Runs synchronously, off any Looper. */
public final class ServerUtilities {

	public static void register(Context context, String regId) {
		try {
			post(context, regId);
			GCMRegistrar.setRegisteredOnServer(context, true);
		} catch (IOException e) {
			Log.e(CommonUtilities.TAG, "register on server failed: " + e);
		}
	}

	/** regID "0" clears the id on the server. */
	public static void unregister(Context context, String regId) {
		try {
			post(context, "0");
			GCMRegistrar.setRegisteredOnServer(context, false);
		} catch (IOException e) {
			Log.e(CommonUtilities.TAG, "unregister on server failed: " + e);
		}
	}

	private static void post(Context context, String regId) throws IOException {
		String myuserid = context.getSharedPreferences("User", 0).getString("userid", "null");
		byte[] body = ("myuserid=" + URLEncoder.encode(myuserid, "UTF-8") + "&regID=" + URLEncoder.encode(regId, "UTF-8")).getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(Global_Application.URL + "FindUserNew.php").openConnection();
		try {
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			if (status != 200)
				throw new IOException("Post failed with error code " + status);
		} finally {
			conn.disconnect();
		}
	}
}
