/*
 * Shows the signed-in user's pending friend requests. onCreate styles a custom action bar, shows a
 * placeholder layout, then posts the stored user id to the FindFriendRequests endpoint. The reply
 * arrives on a Handler. A failure shows a toast and closes the screen. A response swaps in the
 * list layout and, when ResponseCode is 1, fills a FriendsArrayAdapter with parallel arrays of
 * sender names and ids. Analytics tracking starts and stops with the activity's visible lifetime.
 */
package com.brivalin.app;

import adapters.FriendsArrayAdapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import connectiondata.HttpConnection;

import globaldata.Global_Application;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tickle.SlidingMenuImplementation.FromClass.ActivityBase;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class FriendRequestActivity extends ActivityBase {
	// Created only when the server response lists requests; it stays null otherwise.
	FriendsArrayAdapter dataAdapter = null;
	LayoutInflater controlInflater = null;

	EditText inputsearch;
	String userid;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so analytics counts the screen only while it is
		// visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onBackPressed() {
		// Back and the action bar's home item both just finish this activity.
		finish();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_friends, menu);

		MenuItem menu_search = menu.findItem(R.id.action_search);
		// The shared friends menu contains a search action, which is hidden on this screen.
		menu_search.setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The native action bar carries the custom title view, while the support bar is hidden
		// further down until the response handler shows it again.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.action_bar));

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setLogo(R.drawable.transperent_xml);
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		View v = inflator.inflate(R.layout.text_chat, null);
		actionBar.setCustomView(v, layout);
		ImageView overflow = (ImageView) actionBar.getCustomView()
				.findViewById(R.id.overflow);
		overflow.setVisibility(View.GONE);

		final TextView tickle_name = (TextView) actionBar.getCustomView()
				.findViewById(R.id.chat_title);
		// The right padding of 70 pixels shifts the centred title to the left.
		tickle_name.setPadding(0, 0, 70, 0);
		tickle_name.setGravity(Gravity.CENTER);

		Typeface type1 = Typeface.createFromAsset(getAssets(),
				"Roboto-Thin.ttf");
		tickle_name.setTypeface(type1);

		tickle_name.setText("Friend Requests");
		// Hidden while the placeholder layout is on screen; the handler shows it again when a
		// response arrives.
		getSupportActionBar().hide();

		setContentView(R.layout.green_screen);

		SharedPreferences gameSettings = getSharedPreferences("User",
				MODE_PRIVATE);
		// These defaults apply when no user is stored, and they are passed on unchanged to the
		// request and the adapter.
		final String userid = gameSettings.getString("userid", "bfound");
		final String username = gameSettings.getString("username", "null");

		// Created on the main thread, so handleMessage runs there and may touch views; what 1 is
		// expected to carry an Exception, and what 2 a response whose toString is parsed as JSON.
		Handler mHandler = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1: {
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					Log.v("TAG", "con Failed" + e.toString());
					Toast.makeText(FriendRequestActivity.this,
							"Connection to Internet Failed !", Toast.LENGTH_SHORT).show();
					// A failed connection leaves nothing to show, so the screen closes after the
					// toast.
					finish();
					break;
				}
				case 2: {
					String response = msg.obj.toString();
					try {
						getSupportActionBar().show();
						// The layout is swapped before parsing, so a JSON error or an empty result
						// still leaves the list layout on screen.
						setContentView(R.layout.fb_friends1);

						// Keeps the keyboard hidden for the search field of the new layout.
						getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						inputsearch = (EditText) findViewById(R.id.inputSearch);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								inputsearch.getWindowToken(), 0);
						ImageView back = (ImageView) findViewById(R.id.back);
						back.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								finish();
							}
						});

						JSONObject JSONobj = new JSONObject(response);
						int rcd = JSONobj.getInt("ResponseCode");

						// Any ResponseCode other than 1 is treated as having no requests; only a
						// toast appears and the list stays empty.
						if (rcd == 1) {
							JSONArray dataArray = JSONobj.getJSONArray("Data");
							int len = dataArray.length();
							// Parallel arrays: index i of senderIds and senderNames describe the
							// same request, so two Data entries give two arrays of length 2.
							String[] senderIds = new String[len];
							String[] senderNames = new String[len];
							for (int i = 0; i < len; i++) {
								JSONObject jobj = dataArray.getJSONObject(i);
								// The keys are read exactly as spelled here; a missing key throws
								// JSONException, which drops the whole list.
								senderIds[i] = jobj.getString("senderfrienid");
								senderNames[i] = jobj
										.getString("senderfriendname");
							}
							ListView listView = (ListView) findViewById(android.R.id.list);
							dataAdapter = new FriendsArrayAdapter(
									getApplicationContext(),
									FriendRequestActivity.this, senderNames,
									senderIds, userid, username);
							listView.setAdapter(dataAdapter);
						} else {
							Toast toast = Toast.makeText(
									FriendRequestActivity.this,
									"You don’t have any friend requests", Toast.LENGTH_SHORT);
							toast.show();
						}
					} catch (JSONException e) {
						// A malformed response is only logged, and the screen keeps the empty list
						// layout.
						e.printStackTrace();
					}
					break;
				}
				default:
					break;
				}
			}
		};

		HttpConnection post = new HttpConnection(mHandler);
		String[] key = { "myuserid" };
		String value[] = new String[1];
		value[0] = userid;
		post.setkey(key);
		post.setvalue(value);
		post.post(Global_Application.URL + "FindFriendRequests.php", "0");
	}
}
