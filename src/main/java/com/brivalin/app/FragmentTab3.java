/*
 * Shows the current user's punches in a pull-to-refresh list and opens ChatActivity for a tapped
 * row. The list state is static and shared. showPunches is the one place that sets
 * HomeActivity.ab_punches, HomeActivity.adapter2 and Global_Application.punches together and
 * switches between the list and the empty view. loadPunches fetches MyPunches.php and feeds
 * showPunches; it runs on a pull, on a resume after a foreground reaction push, and from outside.
 * On resume, a pending share flag makes shareTickle collect recipient ids and names, either
 * directly or through one SendToGroup.php request per group. upload then hands them to
 * UploadImageTask.
 */
package com.brivalin.app;

import adapters.PunchesAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import connectiondata.HttpConnection;
import connectiondata.UploadImageTask;

import globaldata.Global_Application;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import myclasses.Country;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reactions tab: the tickles this user sent or joined (MyPunches.php), each opening its
 * ChatActivity. It also sends the tickle NewSharingPage's done button left behind.
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class FragmentTab3 extends SherlockFragment implements FragmentLifeCycle {
	// Static because HomeActivity, FragmentTab2, ChatActivity and UploadImageTask set the list.
	public static PullToRefreshListView mPullRefreshListView;
	// The ListView inside the pull-to-refresh wrapper. The statics always point at the views of
	// the most recent onCreateView, which is what the static methods update.
	public static ListView actualListView;
	// The empty view, shown instead of the list when there are no punches.
	public static View llRequest;

	@Override
	public void onResume() {
		super.onResume();
		Log.d("3 ", "onResume");
		// Runs on every resume, before any pending tickle is sent.
		checkReactions(getActivity());
		// HomeActivity has already switched to this tab; clearing the flag stops it doing so on
		// every later resume.
		if (Global_Application.ShareFromTab3) {
			Global_Application.ShareFromTab3 = false;
			shareTickle(getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragmenttab3, container, false);
		llRequest = v.findViewById(R.id.llRequest);
		mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_list);
		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setScrollingCacheEnabled(false);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// On the first creation after launch, the adapter HomeActivity prepared is reused;
		// otherwise the list is built from the punches already held.
		if (prefs.getBoolean("isAppLaunch1", false)) {
			// Cleared first, so only the first creation after launch takes this path.
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("isAppLaunch1", false);
			edit.commit();
			// If HomeActivity has not prepared an adapter, the punches are fetched from the server
			// instead.
			if (HomeActivity.adapter2 == null)
				loadPunches(getActivity());
			else {
				actualListView.setAdapter(HomeActivity.adapter2);
				// Keeps punches aligned with the adapter's data, since a row click indexes
				// Global_Application.punches.
				Global_Application.punches = HomeActivity.ab_punches;
			}
		} else
			showPunches(getActivity(), Global_Application.punches);

		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> lv, View item, int position, long id) {
				try {
					// Position 0 is the pull-to-refresh header, as in FragmentTab2. Only rows
					// whose media is local are enabled (PunchesAdapter.isEnabled).
					JSONObject punch = Global_Application.punches.getJSONObject(position - 1);
					// ChatActivity reads the opened tickle from these default preferences.
					SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
					// getString throws for a missing tickleSender, tickleName or mediaType, and
					// the click then only prints the error. The optional fields fall back to "" or
					// "null".
					edit.putString("id", punch.getString("tickleSender"));
					edit.putString("ticklename", punch.getString("tickleName"));
					edit.putString("mediaType", punch.getString("mediaType"));
					edit.putString("creatorname", punch.optString("tickleSenderName"));
					// "yyyy-MM-dd HH:mm:ss", for CalculateLastReactionTime.getTime
					edit.putString("createdat", punch.optString("createdAt"));
					edit.putString("mediaUrl", punch.optString("mediaUrl", "null"));
					edit.commit();
					// Started after commit, so ChatActivity sees the values already stored.
					startActivity(new Intent(getActivity(), ChatActivity.class));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The label is stamped with the current date and time before the reload.
				// loadPunches ends the refresh in both of its outcomes.
				loadPunches(getActivity());
			}
		});
		return v;
	}

	@Override
	public void onPauseFragment() {
		Log.d("Frag 3", "on pause");
	}

	@Override
	public void onResumeFragment() {
		Log.d("Frag 3", "on resume");
		// This may run on an instance without a view, so only the static list is used.
		if (actualListView != null)
			checkReactions(actualListView.getContext());
	}

	// A reaction push that arrived while the app was in front sets "isForeground_reaction"; the
	// list is reloaded once and the flag cleared.
	private static void checkReactions(Context context) {
		// The flag is cleared before the reload, so a failed load is not retried until another
		// push sets it again.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs.getBoolean("isForeground_reaction", false)) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("isForeground_reaction", false);
			edit.commit();
			loadPunches(context);
		}
	}

	// Keeps HomeActivity's list, its adapter and Global_Application.punches in step, and shows
	// the empty view (llRequest) when there is nothing. FragmentTab2.loadAdapter1 relies on the
	// list being GONE in that case.
	private static void showPunches(Context context, JSONArray punches) {
		// All three fields end up pointing at one array. A null punches array gives a null adapter
		// and the empty view.
		HomeActivity.ab_punches = Global_Application.punches = punches;
		HomeActivity.adapter2 = punches == null ? null : new PunchesAdapter(context, punches);
		// Without a view yet, only the shared data is updated; onCreateView later shows it from
		// those shared fields.
		if (actualListView == null)
			return;
		// null and an empty array both count as empty, as does a reply with ResponseCode 0 from
		// loadPunches.
		boolean empty = punches == null || punches.length() == 0;
		llRequest.setVisibility(empty ? View.VISIBLE : View.GONE);
		mPullRefreshListView.setVisibility(empty ? View.GONE : View.VISIBLE);
		actualListView.setVisibility(empty ? View.GONE : View.VISIBLE);
		actualListView.setAdapter(HomeActivity.adapter2);
	}

	// Reloads the punches (MyPunches.php); UploadImageTask calls it once a tickle is sent.
	public static void loadPunches(final Context context) {
		// The no-argument Handler binds to the calling thread's Looper, so loadPunches must be
		// called from the main thread, and replies then run there.
		Handler handler1 = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					Log.v("TAG", "con Failed" + e.toString());
					// Ends the pull spinner on failure too; the null check covers a load made
					// before any view exists.
					if (mPullRefreshListView != null)
						mPullRefreshListView.onRefreshComplete();
					break;
				case 2:
					try {
						JSONObject JSONobj = new JSONObject(msg.obj.toString());
						// Any code but 1 means no punches, as in HomeActivity.loadAdapter1.
						showPunches(context, JSONobj.getInt("ResponseCode") == 1 ? JSONobj.getJSONArray("Data") : null);
					} catch (JSONException e2) {
						// An unparsable reply leaves the current list shown.
						e2.printStackTrace();
					}
					if (mPullRefreshListView != null)
						mPullRefreshListView.onRefreshComplete();
					break;
				}
			}
		};
		TimeZone tz = TimeZone.getDefault();
		SharedPreferences pref = context.getSharedPreferences("User", Context.MODE_PRIVATE);
		HttpConnection obj1 = new HttpConnection(handler1);
		String[] key1 = { "myuserid", "count", "timezone" };
		// userid falls back to "bfound" without a stored login. The timezone is the device's zone
		// id, such as "Europe/Paris".
		String[] value1 = { pref.getString("userid", "bfound"), String.valueOf(1), tz.getID() };
		obj1.setkey(key1);
		obj1.setvalue(value1);
		obj1.post(Global_Application.URL + "MyPunches.php", "0");
	}

	// Sends what NewSharingPage stored, as its unreachable SendTickle would: page 0 to the
	// selected friends, page 1 to the members of the checked groups (SendToGroup.php, one request
	// per group, uploading once every reply is in).
	private static void shareTickle(final Activity activity) {
		// Shared by every group handler below; all of them run on the main thread and append in
		// the order the replies arrive.
		final StringBuffer ids = new StringBuffer();
		final StringBuffer names = new StringBuffer();
		// 0 sends to the selected friends; any other page number is treated as the group page.
		if (Global_Application.page_number == 0) {
			for (Country country : Global_Application.countryList1) {
				if (country.isSelected()) {
					// Each selected entry's code is the id that is sent, comma-terminated like the
					// group replies.
					ids.append(country.getCode() + ",");
					// only the first name, e.g. "Ann Lee" gives "Ann"
					names.append(country.getName().split(" ")[0] + ",");
				}
			}
			upload(activity, ids, names);
			return;
		}
		final ArrayList<String> groups = Global_Application.tgroupList;
		final String uid = activity.getSharedPreferences("User", Context.MODE_PRIVATE).getString("userid", "bfound");
		// A one-element array, so the anonymous handlers can increment it. Only replies with what
		// 2 are counted, so the upload starts once every group has answered. A connection failure
		// for any group, or an empty group list, means upload is never called.
		final int[] called = { 0 };
		for (int i = 0; i < groups.size(); i++) {
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						Exception e = (Exception) msg.obj;
						e.printStackTrace();
						Toast.makeText(activity, "Connection to Internet Failed !", Toast.LENGTH_SHORT).show();
						break;
					case 2:
						called[0]++;
						try {
							JSONObject JSONobj = new JSONObject(msg.obj.toString());
							if (JSONobj.getInt("ResponseCode") == 1) {
								// Only the first Data entry is read. Codes other than 1 add
								// nothing but still count; groups answering "5,6" and "7" give ids
								// "5,6,7,".
								JSONObject jobj = JSONobj.getJSONArray("Data").getJSONObject(0);
								ids.append(jobj.getString("userIds") + ",");
								names.append(jobj.getString("userNames") + ",");
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if (called[0] == groups.size())
							upload(activity, ids, names);
						break;
					}
				}
			};
			HttpConnection obj = new HttpConnection(handler);
			String[] key = {};
			String[] value = {};
			obj.setkey(key);
			obj.setvalue(value);
			// The group name is URL-encoded; the user id is not.
			obj.post(Global_Application.URL + "SendToGroup.php?myuserid=" + uid + "&tgroup=" + URLEncoder.encode(groups.get(i)), "0");
		}
	}

	// Hands the tickle to UploadImageTask with the media from the "User" preferences. ids and
	// names arrive comma-terminated, e.g. "12,34,".
	private static void upload(Activity activity, StringBuffer ids, StringBuffer names) {
		// No recipients, such as nothing selected or every group empty, stops here with a toast.
		if (ids.length() == 0) {
			Toast.makeText(activity, "Select Atleast one Friend to send Tickle!", Toast.LENGTH_LONG).show();
			return;
		}
		// Drops the trailing commas, so "12,34," becomes "12,34".
		ids.deleteCharAt(ids.length() - 1);
		names.deleteCharAt(names.length() - 1);
		SharedPreferences pref = activity.getSharedPreferences("User", Context.MODE_PRIVATE);
		String myuserid = pref.getString("userid", "bfound");
		// The media type picks the file naming below. The fallback "tnull", or any unknown type,
		// ends with an error toast.
		String mediatype = pref.getString("mediatype", "tnull");
		UploadImageTask imageTask = new UploadImageTask(activity);
		imageTask.ids = ids;
		imageTask.names1 = names;
		imageTask.mediatype = mediatype;
		imageTask.myuserid = myuserid;
		imageTask.myusername = pref.getString("username", "null");
		imageTask.Private = Global_Application.Private;
		imageTask.sw2 = Global_Application.sw2;
		imageTask.ticklename11 = Global_Application.tickleName;
		// Uses only underscores and hyphens, so the stamp is safe inside a file name.
		String date = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
		if (mediatype.equals("image")) {
			imageTask.photoFile = "Picture_" + myuserid + "_" + date + ".jpg";
			imageTask.fileName = pref.getString("mediafilename", "mfnull");
		} else if (mediatype.equals("gif")) {
			imageTask.photoFile = "Gif_" + myuserid + "_" + date + ".gif";
			imageTask.fileName = pref.getString("mediafilename", "mfnull");
		} else if (mediatype.equals("video")) {
			// sent as "video_" + FragmentTab1.cam by UploadImageTask
			imageTask.photoFile = pref.getString("videonamedb", "namenull");
			imageTask.fileName = pref.getString("vmediafilename", "vnull");
		} else {
			Toast.makeText(activity, "Sorry, Some Error Occured..", Toast.LENGTH_LONG).show();
			return;
		}
		// Runs on the thread pool rather than the default serial executor, so it does not wait
		// behind other AsyncTasks.
		imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
