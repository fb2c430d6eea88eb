/*
 * Lists other users found by one server lookup and lets the user send each of them a friend
 * request. onCreate reads the user's own id and name from the "User" preferences and picks the
 * mode. Every mode ends in post, whose main-thread Handler replaces users with the reply's Data
 * array and refreshes the adapter. The Facebook mode first makes sure Parse holds an open session,
 * with onActivityResult completing any login, then posts the friends' ids. The phonebook mode
 * posts cleaned contact numbers and stores the returned last_synced. A row's Add button runs
 * sendRequest, which marks the row as sent and, on success, chains insertTickleUser.
 */
package com.brivalin.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.analytics.tracking.android.EasyTracker;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import connectiondata.HttpConnection;

import globaldata.Global_Application;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tickle.SlidingMenuImplementation.FromClass.ActivityBase;

/**
 * Add-friends screen with three modes, chosen by the boolean extras: "login_phone" (users matched
 * from the phonebook), "login_email" true (users searched by username or email), otherwise the
 * signed-in Facebook identity's friends. Each listed user can be sent a friend request.
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class Fbfriends extends ActivityBase {
	// The user's own id and name from the "User" preferences. Without a stored login, the
	// fallbacks "bfound" and "null" are sent as they are.
	String myuserid, myusername;
	/** The listed users: userId, userName, isFriend, and "sent" once a request went out. */
	JSONArray users = new JSONArray();
	BaseAdapter adapter;
	// True only in phonebook mode; post uses it to decide whether a reply's last_synced is saved.
	boolean phone;

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		SharedPreferences gameSettings = getSharedPreferences("User", MODE_PRIVATE);
		myuserid = gameSettings.getString("userid", "bfound");
		myusername = gameSettings.getString("username", "null");
		setContentView(R.layout.fbfriends_list);

		// Reads the users field on every call, so replacing that field and calling
		// notifyDataSetChanged is all a refresh needs.
		adapter = new BaseAdapter() {
			public int getCount() {
				return users.length();
			}

			public Object getItem(int position) {
				return users.optJSONObject(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A fresh row is inflated per call instead of reusing convertView, so no click
				// listener from another row can carry over to a disabled button.
				View row = getLayoutInflater().inflate(R.layout.fbfriends_row, parent, false);
				final JSONObject user = users.optJSONObject(position);
				((TextView) row.findViewById(R.id.label)).setText(user.optString("userName"));
				final Button add = (Button) row.findViewById(R.id.btnAddFriend);
				// optString turns a JSON boolean into its text, so isFriend matches whether the
				// server sends true or "true".
				if (user.optString("isFriend").equals("true")) {
					add.setText("Friends");
					add.setEnabled(false);
				} else if (user.optBoolean("sent")) {
					// The "sent" flag lives only in this JSON object. It survives rows being
					// rebuilt while scrolling but is lost when a new lookup replaces users.
					add.setText("Request sent");
					add.setEnabled(false);
				} else {
					add.setText("Add");
					add.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							sendRequest(add, user);
						}
					});
				}
				return row;
			}
		};
		((ListView) findViewById(android.R.id.list)).setAdapter(adapter);

		EditText inputSearch = (EditText) findViewById(R.id.inputSearch);
		Intent i = getIntent();
		// "login_phone" first: the phonebook callers put no "login_email".
		if (i.getBooleanExtra("login_phone", false)) {
			phone = true;
			setTitle("Phonebook Users");
			inputSearch.setVisibility(View.GONE);
			matchPhoneNumbers();
		} else if (i.getBooleanExtra("login_email", false)) {
			setTitle("Usernames");
			inputSearch.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				// Whitespace-only text clears the list locally without a request; otherwise every
				// edit posts the trimmed text as a new search.
				public void afterTextChanged(Editable s) {
					if (s.toString().trim().length() == 0) {
						users = new JSONArray();
						adapter.notifyDataSetChanged();
					} else
						post("SearchUsers.php", new String[] { "myuserid", "search" }, new String[] { myuserid, s.toString().trim() });
				}
			});
		} else {
			setTitle("Facebook Friends");
			inputSearch.setVisibility(View.GONE);
			// Uses the Facebook session held by Parse, logging in first as ChatActivity does.
			Session session = ParseFacebookUtils.getSession();
			if (session != null && session.isOpened())
				findFacebookFriends();
			else
				doFacebookLogin();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result of the login screen, so the login started in doFacebookLogin can
		// finish and reach its callback.
		ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
	}

	private void doFacebookLogin() {
		ParseFacebookUtils.logIn(this, new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException e) {
				// A login error is only logged, and the list stays empty. A null user without an
				// error closes the screen.
				if (e == null) {
					if (user == null) {
						Toast.makeText(getApplicationContext(), "Logged in with error", Toast.LENGTH_LONG).show();
						finish();
					} else
						findFacebookFriends();
				} else {
					Log.d("TAG", "exception--" + e.toString());
				}
			}
		});
	}

	/** Sends the Facebook ids of the signed-in identity's friends to the server. */
	private void findFacebookFriends() {
		Request.newMyFriendsRequest(ParseFacebookUtils.getSession(), new Request.GraphUserListCallback() {
			@Override
			public void onCompleted(List<GraphUser> friends, Response response) {
				if (friends == null) {
					Toast.makeText(Fbfriends.this, "Could not load your Facebook friends", Toast.LENGTH_SHORT).show();
					return;
				}
				// The ids are joined with commas, so three friends give "a,b,c"; no friends sends
				// an empty string.
				StringBuilder ids = new StringBuilder();
				for (GraphUser friend : friends) {
					if (ids.length() > 0)
						ids.append(",");
					ids.append(friend.getId());
				}
				post("FindFacebookFriends.php", new String[] { "myuserid", "ids" }, new String[] { myuserid, ids.toString() });
			}
		}).executeAsync();
	}

	/** Sends the numbers of the device contacts (digits and + only) to the server. */
	private void matchPhoneNumbers() {
		StringBuilder phones = new StringBuilder();
		// Reads the number column of every phone row in the contacts provider.
		Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		while (c.moveToNext()) {
			// Strips everything but digits and plus, so "+1 (555) 010-2000" becomes
			// "+15550102000". Empty results are skipped, and duplicates are kept.
			String number = c.getString(0).replaceAll("[^0-9+]", "");
			if (number.length() == 0)
				continue;
			if (phones.length() > 0)
				phones.append(",");
			phones.append(number);
		}
		c.close();
		post("MatchPhoneNumbers.php", new String[] { "myuserid", "phones" }, new String[] { myuserid, phones.toString() });
	}

	/** Posts a lookup and lists the users of the answer ("Data"). */
	private void post(String page, String[] key, String[] value) {
		// Created on the calling main thread, so handleMessage runs there and may touch the
		// adapter. A message with what 1 carries the Exception, and one with what 2 carries the
		// response body.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					Toast.makeText(Fbfriends.this, "Connection to Internet Failed !", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					try {
						JSONObject JSONobj = new JSONObject(msg.obj.toString());
						// Any code but 1 empties the list and shows a toast.
						if (JSONobj.getInt("ResponseCode") == 1) {
							users = JSONobj.getJSONArray("Data");
						} else {
							users = new JSONArray();
							Toast.makeText(Fbfriends.this, "No users found", Toast.LENGTH_SHORT).show();
						}
						adapter.notifyDataSetChanged();
						// Saved after the list is refreshed, and only in phonebook mode when the
						// reply carries the field.
						if (phone && JSONobj.has("last_synced"))
							saveLastSynced(JSONobj.getString("last_synced"));
					} catch (Exception e1) {
						// A reply that is not valid JSON leaves the previous list on screen.
						e1.printStackTrace();
					}
					break;
				}
			}
		};
		HttpConnection obj = new HttpConnection(handler);
		// key and value are parallel arrays: key[i] is posted with value[i].
		obj.setkey(key);
		obj.setvalue(value);
		obj.post(Global_Application.URL + page, "0");
	}

	/** A phonebook sync happened: the consent dialog is asked only while last_synced is empty. */
	private void saveLastSynced(String last_synced) {
		SharedPreferences.Editor prefEditor = getSharedPreferences("User", MODE_PRIVATE).edit();
		prefEditor.putString("last_synced", last_synced);
		prefEditor.commit();
		SQLiteDatabase db = openOrCreateDatabase("login", MODE_PRIVATE, null);
		// There is no WHERE clause, so every row of tbl1 gets the value, keeping the database in
		// step with the preference.
		db.execSQL("update tbl1 set last_synced=?", new Object[] { last_synced });
		db.close();
	}

	/** Sends a friend request as ChatActivity.sendRequest does: InsertFriends, then InsertTickleUser. */
	private void sendRequest(final Button add, final JSONObject user) {
		// optString yields an empty string for a missing field, and that string then goes into the
		// request as it is.
		final String itemId = user.optString("userId");
		final String itemName = user.optString("userName");
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					Log.v("TAG", "con Failed" + e.toString());
					break;
				case 2:
					try {
						int rcd = new JSONObject(msg.obj.toString()).getInt("ResponseCode");
						// Codes 1 (sent) and 2 (already sent) both mark the row and disable the
						// button. Only 1 chains insertTickleUser, so a repeated request adds no
						// second inbox row.
						if (rcd == 2 || rcd == 1) {
							user.put("sent", true);
							add.setText("Request sent");
							add.setEnabled(false);
						}
						if (rcd == 2) {
							Toast.makeText(Fbfriends.this, "Request already sent", Toast.LENGTH_SHORT).show();
						} else if (rcd == 1) {
							Toast.makeText(Fbfriends.this, "Friend request sent", Toast.LENGTH_SHORT).show();
							insertTickleUser(itemId, itemName);
						} else if (rcd == 0) {
							Toast.makeText(Fbfriends.this, "Some Problem Occured !", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(Fbfriends.this, "Some Network Problem Occured !", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				}
			}
		};
		HttpConnection obj = new HttpConnection(handler);
		obj.setkey(new String[] {});
		obj.setvalue(new String[] {});
		// All parameters travel in the URL with an empty body; only the sender name is
		// URL-encoded.
		obj.post(Global_Application.URL + "InsertFriends.php?friendstatus=false&receiverfriendid=" + itemId + "&senderfriendid=" + myuserid + "&senderfriendname=" + URLEncoder.encode(myusername) + "&requeststatus=false", "0");
	}

	/** Puts the "friend request" row into the receiver's inbox. */
	private void insertTickleUser(String itemId, String itemName) {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					Log.v("TAG", "con Failed" + e.toString());
					break;
				case 2:
					try {
						if (new JSONObject(msg.obj.toString()).getInt("ResponseCode") == 0)
							Toast.makeText(Fbfriends.this, "Some Problem Occured !!!!!!", Toast.LENGTH_SHORT).show();
						else
							Log.d("TAG", "Inserted in Tickle User ");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				}
			}
		};
		// A millisecond timestamp in local time. It contains a space and colons, which is why it
		// is URL-encoded below.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		// Only the first word of the user's own name is sent, so "Ann Lee" gives "Ann", and that
		// word is not URL-encoded.
		String[] onlyname = myusername.split(" ");
		HttpConnection obj = new HttpConnection(handler);
		obj.setkey(new String[] {});
		obj.setvalue(new String[] {});
		obj.post(Global_Application.URL + "InsertTickleUser.php?seenstatus=false&ticklename=" + URLEncoder.encode(itemName) + "&ticklesender=" + myuserid + "&ticklesendername=" + onlyname[0] + "&mediatype=request&ticklereciever=" + itemId + "&createdAt=" + URLEncoder.encode(sdf.format(new Date())), "0");
	}
}
