/*
 * Handles GCM callbacks. For E or P logins, registration sends the new registration id and the
 * stored user id to the FindUserNew endpoint. Unregistration and errors are reported through
 * CommonUtilities, and unregistration also goes to ServerUtilities. Incoming messages become
 * system notifications: generateNotification picks one of three kinds by substring of the text and
 * chooses the target activity by whether the app is in the foreground. It writes navigation flags
 * to default SharedPreferences and commits them at the end. It also stores its Context in the
 * static mcontext, which isForeground needs.
 */
package com.brivalin.app;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import connectiondata.HttpConnection;

import globaldata.Global_Application;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Set by generateNotification just before it calls isForeground; isForeground dereferences it,
	 * so it must be set before any other call to isForeground.
	 */
	static Context mcontext;

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i("GCMBaseIntentService", "Device registered: regId = " + registrationId);
		// Only login types "E" and "P" send the id to the server; a null or any other type skips
		// it.
		if (ParseStarterProjectActivity.Login_type != null
				&& (ParseStarterProjectActivity.Login_type.equals("E") || ParseStarterProjectActivity.Login_type
						.equals("P")))
			updateGSMID(registrationId);
	}

	@SuppressLint("HandlerLeak")
	private void updateGSMID(String GCMID) {
		// what 1 only logs the failure; what 2 parses the response for its "count" field.
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: {
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					Log.v("TAG", "con Failed" + e.toString());
					break;

				}
				case 2: {
					Log.e("GCMINTENT", "findusernew");
					String response = msg.obj.toString();
					JSONObject JSONobj;
					try {
						JSONobj = new JSONObject(response);
						// A response without "count" throws JSONException, which is caught and
						// logged below.
						String count = JSONobj.getString("count");

						if (count.equals("0")) {
						} else {

						}
					} catch (JSONException e) {
						Log.e("TAG",
								"exception when updating gcm id===========");
						e.printStackTrace();
					}
					break;
				}
				}
			}

		};

		SharedPreferences gameSettings = getSharedPreferences("User",
				MODE_PRIVATE);
		String myuserid = gameSettings.getString("userid", "null");

		// Ids that contain "server" and empty ids are not sent.
		if (!GCMID.contains("server") && !GCMID.equals("")) {

			HttpConnection post = new HttpConnection(mHandler);
			// Keys and values match by index: myuserid goes with the stored user id, and regID
			// with the GCM id.
			String key[] = { "myuserid", "regID" };
			String value[] = { myuserid, GCMID };
			post.setkey(key);
			post.setvalue(value);
			Log.e("GCMINTENT", "findusernew calling");
			post.post(Global_Application.URL + "FindUserNew.php", "0");
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i("GCMBaseIntentService", "Device unregistered");
		CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
		ServerUtilities.unregister(context, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i("GCMBaseIntentService", "Received message");
		// The text of the "price" extra is both shown through CommonUtilities and turned into a
		// notification.
		String pricemassage = intent.getExtras().getString("price");
		CommonUtilities.displayMessage(context, pricemassage);
		generateNotification(context, pricemassage);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i("GCMBaseIntentService", "Received deleted messages notification");
		// The gcm_deleted string is formatted with the number of deleted messages.
		String message = getString(R.string.gcm_deleted, total);
		CommonUtilities.displayMessage(context, message);
		// notifies user
		generateNotification(context, message);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i("GCMBaseIntentService", "Received error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i("GCMBaseIntentService", "Received recoverable error: " + errorId);
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_recoverable_error, errorId));
		// The base class's return value decides whether registration is retried.
		return super.onRecoverableError(context, errorId);
	}

	private static void generateNotification(Context context, String message) {
		Log.d("TAG", "generating notification" + message);
		mcontext = context;

		// The editor collects the navigation flags of whichever branch runs. They are committed
		// together at the end, even when no branch matched and nothing was written.
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();

		SharedPreferences gameSettings = context.getSharedPreferences(
				"Ringtone", MODE_PRIVATE);
		// Falls back to the system notification sound URI when no ringtone is stored.
		String strRingtonePreference = gameSettings.getString("ringtone",
				"content://settings/system/notification_sound");

		SharedPreferences preferences_active = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Only the tickle branch reads this "active" flag.
		boolean actvity_active = preferences_active.getBoolean("active", false);

		// True only when the top activity of the top task belongs to this package.
		boolean isForegroundTickle = isForeground("com.brivalin.app");

		// Opens DeleteNotification when the notification is dismissed; the tickle and reaction
		// branches attach it, and the friend-request branch does not.
		Intent delIntent = new Intent(context, DeleteNotification.class);
		PendingIntent destroyIntent = PendingIntent.getActivity(context, 0,
				delIntent, 0);
		// The branches are checked in order, and the first matching substring wins; a message that
		// matches none posts nothing.
		if (message.contains("been Tickled")) {
			// The name is the text after the last space, so "A b Sam" gives "Sam"; with no space,
			// lastIndex is -1 and the whole message is kept.
			int lastIndex = message.lastIndexOf(" ");
			String onlyname = (String) message.subSequence(lastIndex + 1,
					message.length());
			StringBuffer message1 = new StringBuffer(message);
			message1.replace(3, 3, "'");

			Intent notificationIntent;
			// In the foreground or when marked active, the tap opens HomeActivity; otherwise it
			// opens MainActivity and records the Notification and frmNotification flags for it.
			if (isForegroundTickle || actvity_active) {
				notificationIntent = new Intent(context, HomeActivity.class);
			} else {
				notificationIntent = new Intent(context, MainActivity.class);
				editor.putBoolean("Notification", true);
				editor.putBoolean("frmNotification", true);
			}
			// The tab is 1 for tickles and 2 for reactions.
			editor.putInt("tab", 1);
			editor.putBoolean("isForeground_tickle", isForegroundTickle);

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);
			Notification noti = new Notification.Builder(context)
					.setContentTitle("You've been Tickled")
					.setDeleteIntent(destroyIntent)
					.setContentText("By " + onlyname)
					.setSmallIcon(R.drawable.tickle)
					.setContentIntent(contentIntent).getNotification();
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Auto-cancel removes the notification when it is tapped.
			noti.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
			noti.sound = Uri.parse(strRingtonePreference);
			// Every branch posts with id 0, so a new notification replaces the one shown before.
			notificationManager.notify(0, noti);
		} else if (message.contains("Friend request")) {
			int lastIndex = message.lastIndexOf(" ");
			String onlyname = (String) message.subSequence(lastIndex + 1,
					message.length());

			SharedPreferences gameSettings1 = context.getSharedPreferences(
					"User", MODE_PRIVATE);
			String userid1 = gameSettings1.getString("userid", "bfound");
			String username1 = gameSettings1.getString("username", "null");
			// Carries the user id and name from the "User" preferences as extras.
			Intent notificationIntent = new Intent(context,
					FriendRequestActivity.class);
			notificationIntent.putExtra("userid", userid1);
			notificationIntent.putExtra("username", username1);

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);
			Notification noti = new Notification.Builder(context)
					.setContentTitle("Friend request")
					.setContentText(
							onlyname + " wants to Tickle you")
					.setSmallIcon(R.drawable.tickle)
					.setContentIntent(contentIntent).getNotification();
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			noti.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
			noti.sound = Uri.parse(strRingtonePreference);
			notificationManager.notify(0, noti);
		} else if (message.contains("New Reaction for ")) {
			int lastIndex = message.lastIndexOf(" ");
			String onlyname = (String) message.subSequence(lastIndex + 1,
					message.length());

			Intent notificationIntent;
			// Unlike the tickle branch, this one ignores the "active" flag and sets only
			// Notification, not frmNotification.
			if (isForegroundTickle) {
				notificationIntent = new Intent(context, HomeActivity.class);
			} else {
				notificationIntent = new Intent(context, MainActivity.class);
				editor.putBoolean("Notification", true);
			}
			editor.putBoolean("isForeground_reaction", isForegroundTickle);
			editor.putInt("tab", 2);

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);
			Notification noti = new Notification.Builder(context)
					.setContentTitle(message).setDeleteIntent(destroyIntent)
					.setContentText("By " + onlyname)
					.setSmallIcon(R.drawable.tickle)
					.setContentIntent(contentIntent).getNotification();
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			noti.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
			noti.sound = Uri.parse(strRingtonePreference);
			notificationManager.notify(0, noti);
		}
		editor.commit();
	}

	public static boolean isForeground(String myPackage) {
		ActivityManager manager = (ActivityManager) mcontext
				.getSystemService(ACTIVITY_SERVICE);
		// Asking for one task returns at most the top task.
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
		if (runningTaskInfo.isEmpty()) // no task of this app is left (it was closed)
			return false;
		ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
		return componentInfo.getPackageName().equals(myPackage);
	}

}
