/*
 * Shows one shared media post (picture, video or gif) with the reactions and replies other users
 * posted to it. The viewer can comment, send friend requests, reply with an edited photo, share a
 * link or delete. onCreate reads the post's identity from the default SharedPreferences and the
 * viewer from the "User" preferences, then AgainFetchReactionVideo posts to the server; its
 * Handler rebuilds the screen through setChatPage and, on ResponseCode 1, builds one view per
 * entry through setChatAdapter. Every server call goes through HttpConnection with a Handler whose
 * message what 1 carries an Exception and what 2 the response text. Reaction videos are downloaded
 * into timestamped files whose paths collect in reaction_name_array, which drives Play All and is
 * deleted on leaving, while static flags and Global_Application filters carry the show/hide state
 * of reactions and replies between reloads.
 */
package com.brivalin.app;

import adapters.CommentImageAdapter;
import adapters.PunchesAdapter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.ThumbnailUtils;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.actionbarsherlock.view.MenuItem;
import com.aviary.android.feather.FeatherActivity;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.parse.LogInCallback;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import connectiondata.HttpConnection;

import globaldata.Global_Application;
import globaldata.Utility;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import myclasses.BitmapClass;
import myclasses.CalculateLastReactionTime;
import myclasses.ScrollViewExt;
import myclasses.ScrollViewListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tickle.SlidingMenuImplementation.FromClass.ActivityBase;

/**
 * Implements ScrollViewListener so the horizontal strip bound in setChatPage reports its scroll
 * offsets to onScrollChanged, which asks for another page when the strip reaches its right end.
 */
@SuppressLint({ "ResourceAsColor", "HandlerLeak", "ServiceCast",
		"SimpleDateFormat", "InflateParams", "ClickableViewAccessibility" })
public class ChatActivity extends ActivityBase implements ScrollViewListener {

	public ChatActivity() {
	}

	// Starts the analytics session for this screen; onStop ends it, so the two calls must stay
	// paired alongside the super calls.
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

	// db is only opened by the editor result in onActivityResult, so it stays null, and nothing is
	// closed, when the photo editor was never returned from.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (db != null) {
			db.close();
		}
	}

	String[] userNames;
	String[] userNamesCopy;
	Button VideoPreviewPlayButton;
	// Whether reaction cards are currently meant to be visible; the overflow menu flips it
	// together with Global_Application.reactions. Being static, it and the other static fields
	// keep their values for the next ChatActivity created in the same process.
	static boolean text_rection = false;
	static boolean text_replies = false;

	String text_reply;
	// sender_id and name are filled in onCreate from the default preferences and together identify
	// the post in every server call and in the local media file names, built as sender_id + "_" +
	// name plus an extension.
	static String sender_id;
	static String name;
	static MediaController mc;
	// Milliseconds, handed to URLConnection.setConnectTimeout in DownloadReactionVideo; 50000
	// waits up to 50 seconds for the connection to open.
	private final int TIMEOUT_CONNECTION = 50000;
	// Read timeout in milliseconds for the same downloads; 300000 lets a stalled stream sit five
	// minutes before the read fails.
	private final int TIMEOUT_SOCKET = 300000;
	// tickleName and tickleCreatedId are overwritten for every entry setChatAdapter processes, so
	// after the loop they hold the values of the last entry processed.
	String tickleName;
	String creatorname1;
	String tickleCreatedId;
	static String createdtime;
	String type;
	ImageView creater;
	String myuserid;
	static String myusername;
	ChatActivity activity;
	// Server file name of the post's own media, used by DownloadVideoAgain when the local video
	// gives no thumbnail.
	String mediaUrlTobeDownloaded;
	// Text of the comment being sent; the send handlers store it here just before InsertComments
	// or the post-level insert reads it.
	String cmt;
	String filename;
	// Set true when a reply entry's reactionOf equals the viewer's id; deleteTickle then also asks
	// the server to delete the viewer's reactions. It is only ever assigned true, so once set it
	// stays true for this activity's lifetime.
	boolean deleteReplies;
	/** Whether or not the media is currently playing */
	boolean isPlaying1;
	ArrayList<View> views = new ArrayList<View>();
	JSONArray chatAdapter_replies;
	int actresult = 0;
	// Position in reaction_name_array of the next clip Play All will start; the Play All dialog's
	// cancel listener puts it back to 0.
	int video_index = 0;
	JSONArray chatAdapter_reaction;
	String[] reactionNames;
	String[] reactionTexts;
	String[] reactionValues;
	String[] reactionKeys;
	// Shareable link of the post; it stays empty until checkTickle.php returns tickleURL, and
	// shareTickle treats the empty value as not fetched yet, so after one success the lookup is
	// skipped.
	String url = "";
	Typeface type1;

	// reactions and replies record whether a setChatAdapter run built at least one reaction or
	// reply card; the overflow dialog gives a null label, and so no filter button, to a kind that
	// was never seen.
	static boolean reactions = false;
	static boolean replies = false;
	ImageView btnAddPicture;
	ImageView txtpictureReply;
	ImageView txtshare;
	Button btnPlayAll;
	Button btnComment;
	ImageView btnPlay;
	Button btnSend;
	EditText EnterComment;
	ScrollView SCROLLER;
	JSONArray commentArray;
	ProgressBar progressforvideodownload;
	ListView image_comments;
	ImageView TiCommentButton;
	ProgressBar chat_progress;
	LinearLayout llShare;
	View view;
	JSONArray chat_arr;
	WebView web_gif;
	ImageView timage;
	@SuppressLint("NewApi")
	VideoView tvideo;
	TextView txtDownloadVideo;
	LinearLayout scroll_layout;
	LinearLayout llGridLAyout;
	// Shared by several flows: set by the reload buttons, the editor result and the add-friend
	// buttons, and cancelled by the response handlers of AgainFetchReactionVideo,
	// FetchForWelcomeTickle, sendRequest and shareTickle.
	ProgressDialog progressDialog;
	TextView creatorname;
	TextView time;
	Bitmap thumbAsBitmap = null;
	BitmapDrawable thumbAsDrawable = null;
	ImageView txtReaction;
	ImageView txtBack;
	ScrollViewExt horizontalscrollview;
	View OverFlow;

	protected static final int ACTION_REQUEST_FEATHER = 0;
	LayoutInflater the_inflater;
	LayoutInflater.Factory existingFactory;
	int j;
	// Local database "login" holding the aviary table read after the photo editor returns.
	SQLiteDatabase db;
	String text_reaction;

	AdapterView.OnItemClickListener itemClickListener;

	// Home/Up deletes this visit's downloaded reaction files and then either refreshes the home
	// list through loadAdapter1, which finishes the activity once the list arrives, or finishes at
	// once. The event is always passed on to super, and any exception is only logged.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:

				// The paths carry a timestamp, so every visit downloads new copies; removing them
				// here keeps Global_Application.root from growing with each visit.
				for (int i = 0; i < reaction_name_array.size(); i++) {
					File file = new File(reaction_name_array.get(i));
					if (file.exists()) {
						file.delete();
					}
				}
				// update is raised by the picture-reply buttons, meaning the home list may be
				// stale and is refetched before leaving.
				if (Global_Application.update) {
					loadAdapter1();
					Global_Application.setTab3 = true;
				} else {
					finish();
				}

				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onOptionsItemSelected(item);
	}

	// Same exit logic as Home/Up but without calling super, so the activity closes only through
	// finish here or in loadAdapter1's handler. finish does not return early, so the file deletion
	// below still runs.
	@Override
	public void onBackPressed() {

		try {
			if (Global_Application.update) {
				loadAdapter1();
				Global_Application.setTab3 = true;
			} else {
				finish();
			}
			for (int i = 0; i < reaction_name_array.size(); i++) {
				File file = new File(reaction_name_array.get(i));
				if (file.exists()) {
					file.delete();
				}
			}
		} catch (Exception e) {
		}
	}

	// Fetches the viewer's post list from MyPunches.php with count 1 and the device time zone id
	// and, on ResponseCode 1, installs it as HomeActivity's shared array and adapter and on
	// FragmentTab3's list before finishing. On a failure or another code the activity stays open,
	// so the user has to press back again.
	private void loadAdapter1() {
		final Handler handler1 = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					android.util.Log.v("TAG", "con Failed---------------"
							+ e.toString());
					break;
				case 2:
					String response = msg.obj.toString();
					JSONObject JSONobj;
					try {
						JSONobj = new JSONObject(response);
						if (JSONobj.getInt("ResponseCode") == 1) {

							// The static fields of HomeActivity and Global_Application are
							// replaced, so the home screen sees the new data the next time it
							// reads them.
							HomeActivity.ab_punches = JSONobj
									.getJSONArray("Data");
							HomeActivity.adapter2 = new PunchesAdapter(
									ChatActivity.this, HomeActivity.ab_punches);

							Global_Application.punches = HomeActivity.ab_punches;
							FragmentTab3.actualListView
									.setAdapter(HomeActivity.adapter2);
							finish();
						} else {
							android.util.Log.v("Friend TAG", "No Punches");

						}

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				}
			}
		};
		TimeZone tz = TimeZone.getDefault();
		SharedPreferences pref = getSharedPreferences("User", MODE_PRIVATE);
		// "bfound" is the fallback when no user id was stored; it is sent as is.
		String uid = pref.getString("userid", "bfound");
		HttpConnection obj1 = new HttpConnection(handler1);
		String[] key1 = new String[] { "myuserid", "count", "timezone" };
		String[] value1 = new String[] { uid, String.valueOf(1), tz.getID() };
		obj1.setkey(key1);
		obj1.setvalue(value1);
		obj1.post(Global_Application.URL + "MyPunches.php", "0");

	}

	// Central reload: every filter change, reaction deletion and uploaded picture reply ends here.
	// The response handler cancels any progress dialog, rebuilds the whole page with setChatPage
	// and, for ResponseCode 1, refills the entries; any other code resets the reactions and
	// replies flags and shows a toast.
	protected void AgainFetchReactionVideo() {

		the_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		existingFactory = the_inflater.getFactory();

		final Handler handler1 = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					android.util.Log.v("TAG", "con Failed" + e.toString());
					break;
				case 2:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					String response = msg.obj.toString();
					JSONObject JSONobj;
					try {
						// setChatPage runs first and calls setContentView, so scroll_layout and
						// llGridLAyout point to the freshly inflated layout before they are
						// cleared and refilled; it runs whether or not the response holds data.
						setChatPage();

						JSONobj = new JSONObject(response);

						// Parsing happens after the page rebuild, so a JSONException here leaves
						// the new page up with no entries.
						int rcd = JSONobj.getInt("ResponseCode");

						scroll_layout.removeAllViews();
						llGridLAyout.removeAllViews();

						if (rcd == 1) {
							getSupportActionBar().show();
							chat_arr = JSONobj.getJSONArray("Data");
							setChatAdapter();
							// The post-level comment input starts hidden on every reload;
							// TiCommentButton reveals it.
							btnSend.setVisibility(View.INVISIBLE);
							EnterComment.setVisibility(View.INVISIBLE);
						} else {
							reactions = false;
							replies = false;
							getSupportActionBar().show();
							btnSend.setVisibility(View.INVISIBLE);
							EnterComment.setVisibility(View.INVISIBLE);
							Toast toast = Toast
									.makeText(ChatActivity.this,
											"There are no reactions/replies to this tickle",
											Toast.LENGTH_SHORT);
							toast.show();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					break;
				}
			}
		};
		TimeZone tz = TimeZone.getDefault();
		// The "_iPhone" endpoint with count and time zone is used only when name is one of the two
		// titles below and sender_id equals the id in the condition; failing any of those sends
		// the request to the "_ios" endpoint. Example: name "Welcome to Tickle" with a different
		// sender_id makes the right side true, so "_ios" is used.
		if ((!name.equals("Welcome to Tickle") && !name
				.equals("Enjoy the Tickle app. Click me."))
				|| !sender_id.equals("100007917939888")) {
			HttpConnection obj1 = new HttpConnection(handler1);
			String[] key1 = new String[] { "tickleCreatedId", "tickleName",
					"userId" };
			String[] value1 = new String[] { sender_id, name, myuserid };
			obj1.setkey(key1);
			obj1.setvalue(value1);
			obj1.post(
					Global_Application.URL + "FetchReactionVideos_ios.php",
					"0");
		} else {
			HttpConnection obj1 = new HttpConnection(handler1);
			String[] key1 = new String[] { "tickleCreatedId", "tickleName",
					"userId", "count", "timezone" };
			// count is 1 on the first load and is raised by FetchForWelcomeTickle before each
			// later page.
			String[] value1 = new String[] { sender_id, name, myuserid,
					String.valueOf(count), tz.getID() };
			obj1.setkey(key1);
			obj1.setvalue(value1);
			obj1.post(
					Global_Application.URL + "FetchReactionVideos_iPhone.php", "0");
		}
	}

	// Two kinds of results arrive here. Any request code other than 1 belongs to the Facebook
	// login started in doFacebookLogin: RESULT_OK completes it, RESULT_CANCELED closes the session
	// and logs the Parse user out. Request code 1 is the photo editor started from "Use Existing
	// Photo" and is handled whatever the result code.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("chat activity", "onactivirty result-----request code==="
				+ requestCode);
		if (resultCode == RESULT_OK && requestCode != 1) {

			com.parse.ParseFacebookUtils.finishAuthentication(requestCode,
					resultCode, data);
		} else {

			if (resultCode == RESULT_CANCELED && requestCode != 1) {
				try {
					com.parse.ParseFacebookUtils.getSession()
							.closeAndClearTokenInformation();
					ParseUser.logOut();
				} catch (Exception eee) {
					android.util.Log.d("TAG", "Exception..." + eee.toString());
				}
			}
		}

		switch (requestCode) {
		case 1:

			// A second editor result reopens the database, so any earlier handle is closed first
			// instead of being dropped.
			if (db != null) {
				db.close();
			}
			String back = "false";
			db = openOrCreateDatabase("login", MODE_PRIVATE, null);
			// Creating the table when missing lets the query below run on a fresh install; with no
			// rows, back stays "false" and the picture is uploaded.
			db.execSQL("create table if not exists aviary (id number,back varchar)");
			Cursor c = db.rawQuery("select * from aviary", null);
			if (c.moveToNext()) {
				// Column 1 is back, column 0 is id; only the first row is read.
				back = c.getString(1);
			}
			c.close();
			// A stored back of "true" is reset in row id 1 and update is lowered, so nothing is
			// uploaded and leaving skips the home refresh. Anything else uploads the edited
			// picture, and the progress dialog stays up until AgainFetchReactionVideo's handler
			// cancels it at the end of insertCommentImage's chain.
			if (back.equals("true")) {
				db.execSQL("update aviary set back='false' where id=1");
				Global_Application.update = false;

			} else {
				progressDialog = ProgressDialog.show(ChatActivity.this,
						"Tickle", "Please wait...");
				insertCommentImage();
			}

			break;
		}
	}

	// Reads the stream to its end in 1024-byte chunks and returns all bytes in one array; the
	// stream is left open, and the caller closes it in a finally block.
	public byte[] getBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}
		return byteBuffer.toByteArray();
	}

	// Turns both global filters on so a new screen shows reactions and replies, then shows
	// green_screen with the action bar hidden until the first response swaps in the real page via
	// setChatPage. The preference keys read below must have been written by the starting screen;
	// otherwise fallback strings such as "id" and "name" become the post's identity.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global_Application.picture_tickles = true;
		Global_Application.reactions = true;
		userNames = new String[200];
		getSupportActionBar().hide();
		setContentView(R.layout.green_screen);
		SharedPreferences gameSettings = getSharedPreferences("User", MODE_PRIVATE);
		String uid = gameSettings.getString("userid", "bfound");
		String uname = gameSettings.getString("username", "null");
		filename = gameSettings.getString("mediafilename", "rooor");
		myuserid = uid;
		myusername = uname;
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		sender_id = preferences.getString("id", "id");
		name = preferences.getString("ticklename", "name");
		type = preferences.getString("mediaType", "type");
		creatorname1 = preferences.getString("creatorname", "craetor");
		createdtime = preferences.getString("createdat", "created");
		mediaUrlTobeDownloaded = preferences.getString("mediaUrl", "null");

		the_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		existingFactory = the_inflater.getFactory();

		AgainFetchReactionVideo();
	}

	// Page counter sent with welcome-post requests: 1 for the first load, then 2, 3 and so on as
	// FetchForWelcomeTickle raises it.
	int count = 1;

	// Turns chat_arr into cards. An entry whose reactionVideo starts with "Reaction_" becomes a
	// reaction card in the horizontal llGridLAyout with its video downloaded; one starting with
	// "Comment_" becomes a reply card in the vertical scroll_layout with its image loaded from the
	// server. Each kind is skipped while its Global_Application filter is off, other names are
	// ignored, and every entry has its own try so a bad entry is logged while the rest still
	// appear.
	protected void setChatAdapter() {
		// A new list and counter on every run, so Play All is enabled only when all downloads
		// started by this run have finished.
		reaction_name_array = new ArrayList<String>();
		reaction_videos_done = 0;

		// Hidden until at least one reaction passes the filter.
		btnPlayAll.setVisibility(View.GONE);
		int reaction_video_size = 0;

		for (int position = 0; position < chat_arr.length(); position++) {

			try {
				String reactionVideoName = chat_arr.getJSONObject(position)
						.getString("reactionVideo");

				if (Global_Application.reactions
						&& reactionVideoName.startsWith("Reaction_")) {

					btnPlayAll.setVisibility(View.VISIBLE);
					// Running 1-based count of reaction cards in this run, handed to the download
					// task.
					reaction_video_size = reaction_video_size + 1;

					LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Inflated with a null parent, so the root layout parameters from the XML are
					// dropped and the card takes llGridLAyout's defaults.
					final View v = inflator.inflate(R.layout.chatpage1, null);
					llGridLAyout.addView(v);
					reactions = true;
					text_rection = true;

					TextView time = (TextView) v.findViewById(R.id.time);
					final Typeface type2 = Typeface.createFromAsset(
							getAssets(), "RobotoCondensed-Light.ttf");
					final Button btnAddFriend = (Button) v
							.findViewById(R.id.btnAddFriend);
					final LinearLayout llBtnAddFriend = (LinearLayout) v
							.findViewById(R.id.llBtnAddFriend);
					llBtnAddFriend.setVisibility(View.GONE);
					btnAddFriend.setVisibility(View.GONE);

					btnAddFriend.setTypeface(type1, Typeface.BOLD);

					final TextView recordingof = (TextView) v
							.findViewById(R.id.recordingof);
					type1 = Typeface.createFromAsset(getAssets(),
							"Roboto-Thin.ttf");

					time.setTypeface(type1);
					recordingof.setTypeface(type2);
					final ImageView reaction = (ImageView) v
							.findViewById(R.id.reaction);
					final ImageView picture_rpl = (ImageView) v
							.findViewById(R.id.picture_rpl);
					final ProgressBar image_progress = (ProgressBar) v
							.findViewById(R.id.image_progress);
					final ImageView btnComment = (ImageView) v
							.findViewById(R.id.commentButton);
					// These locals shadow the activity fields of the same names, so each card's
					// listeners act on that card's own input and button.
					final EditText EnterComment = (EditText) v
							.findViewById(R.id.EnterComment);
					final Button btnSend = (Button) v
							.findViewById(R.id.btnsend);
					btnSend.setTypeface(type1, Typeface.BOLD);
					final ImageView btnPlay = (ImageView) v
							.findViewById(R.id.btnPlay);
					final ListView reaction_commnets = (ListView) v
							.findViewById(R.id.reaction_comments);

					// Shows this card's input and send button, hides the comment button and forces
					// the soft keyboard up for the input.
					btnComment.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							EnterComment.setVisibility(View.VISIBLE);
							btnSend.setVisibility(View.VISIBLE);
							EnterComment.requestFocusFromTouch();
							btnComment
									.setBackgroundResource(R.drawable.add_comment_pressed);
							btnComment.setVisibility(View.GONE);

							InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMethodManager.showSoftInput(EnterComment,
									InputMethodManager.SHOW_FORCED);
						}
					});

					tickleName = chat_arr.getJSONObject(position).getString(
							"tickleName");
					tickleCreatedId = chat_arr.getJSONObject(position)
							.getString("tickleCreatedId");
					final String recordingOf = chat_arr
							.getJSONObject(position).getString("reactionOf");
					final String commentOf = chat_arr.getJSONObject(position)
							.getString("userId");
					final String rtime = chat_arr
							.getJSONObject(position)
							.getString("reactionCreatedAt");

					final String recordingOf_name = chat_arr.getJSONObject(
							position).getString("reaction_of_name");

					final String isFriend = chat_arr.getJSONObject(position)
							.getString("isFriend");
					// Non-friends get their button state from checkRequest, which shows it as
					// "Request sent" or with its default label once the server answers; friends
					// never see it.
					if (isFriend.equals("true")) {

						btnAddFriend.setVisibility(View.GONE);
						llBtnAddFriend.setVisibility(View.GONE);
					} else {

						checkRequest(recordingOf, btnAddFriend, llBtnAddFriend);
					}
					// Opens a progress dialog whose "Hide" button only dismisses it, leaving the
					// request running, then posts the friend request for the card's author.
					btnAddFriend.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							progressDialog = new ProgressDialog(
									ChatActivity.this);
							progressDialog.setTitle("Tickle");
							progressDialog.setMessage("Please Wait...");
							progressDialog.setButton(
									ProgressDialog.BUTTON_NEGATIVE, "Hide",
									(dialog, which) -> {
										if (progressDialog != null
												&& progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
									});

							progressDialog.show();
							sendRequest(btnAddFriend, llBtnAddFriend,
									recordingOf_name, recordingOf);
						}

					});

					// Only the first word of the author's name is shown: "First Last" gives
					// "First's Reaction".
					String[] str = recordingOf_name.split(" ");
					recordingof.setText(str[0] + "'s Reaction");

					// The input is hidden and the keyboard closed before the text is checked, so a
					// blank send also closes the input; non-blank text is posted with this card's
					// ids, and the card's comment list reloads on success.
					btnSend.setOnClickListener(new OnClickListener() {
						@SuppressLint("HandlerLeak")
						@Override
						public void onClick(View v) {
							btnComment.setVisibility(View.VISIBLE);
							btnComment
									.setBackgroundResource(R.drawable.add_comment);
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									EnterComment.getWindowToken(), 0);

							btnSend.setVisibility(View.GONE);
							EnterComment.setVisibility(View.GONE);
							cmt = EnterComment.getText().toString();
							if ((cmt.equals(""))) {
								Toast.makeText(ChatActivity.this,
										"Comment was Blank !", Toast.LENGTH_SHORT)
										.show();
							} else {

								InsertComments(EnterComment, reaction_commnets,
										commentOf, recordingOf_name, rtime,
										recordingOf);
							}

						}
					});

					// Relative age of the reaction, computed from the server's reactionCreatedAt
					// string.
					String ans = CalculateLastReactionTime.getTime(rtime);
					time.setText(ans);
					// Local time to the second in the pattern yyyy-MM-dd_HH-mm-ss; with the entry
					// position appended, two cards built in the same second still get different
					// files, ending in _0.mp4 and _1.mp4.
					final String dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd_HH-mm-ss").format(new Date());
					// recordingOf comes from the server and becomes part of a file name; a value
					// with a directory part such as "a/b" fails the check, and the thrown
					// IOException is caught by this entry's catch after the card was already
					// added, so the card stays without a download.
					if (!isSingleFileName(recordingOf)) {
						throw new IOException("Invalid file name: "
								+ recordingOf);
					}
					File dir = new File(Global_Application.root);
					dir.mkdirs();
					picture_rpl.setVisibility(View.GONE);
					image_progress.setVisibility(View.GONE);
					reaction.setVisibility(View.VISIBLE);
					// path1 names the same file as file below: this branch runs only for names
					// starting with "Reaction_", so the "Comment_" test never holds here and file
					// always takes the .mp4 form.
					final String path1 = Global_Application.root
							+ "Reaction_" + recordingOf
							+ "_" + dateFormat + "_" + position
							+ ".mp4";
					File file;
					if (reactionVideoName.startsWith("Comment_")) {
						file = new File(dir,
								"Reaction_" + recordingOf
										+ "_" + dateFormat
										+ ".jpg");
					} else {
						file = new File(dir,
								"Reaction_" + recordingOf
										+ "_" + dateFormat + "_" + position
										+ ".mp4");
					}
					// Paths are added in server order, which is the order Play All plays them and
					// the set deleted on leaving.
					reaction_name_array.add(path1);

					// All task fields are set before execution because onPreExecute,
					// doInBackground and onPostExecute read them. THREAD_POOL_EXECUTOR runs the
					// downloads side by side instead of one after another.
					DownloadReactionVideo downloadReactionVideo = new DownloadReactionVideo();
					downloadReactionVideo.applicationContext = this;
					downloadReactionVideo.reactionVideoName = reactionVideoName;
					downloadReactionVideo.progressBar = image_progress;
					downloadReactionVideo.file = file;
					downloadReactionVideo.path = path1;
					downloadReactionVideo.reaction = reaction;
					downloadReactionVideo.btnPlay = btnPlay;
					downloadReactionVideo.lastvideo_index = reaction_video_size;
					downloadReactionVideo.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					// The play button stays hidden until the task's onPostExecute shows it after
					// the download ends.
					btnPlay.setVisibility(View.GONE);

					btnPlay.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// Full-screen translucent dialog that any touch dismisses;
							// dispatchTouchEvent returns false after dismissing, so the touch goes
							// no further.
							Dialog dialog = new Dialog(ChatActivity.this,
									android.R.style.Theme_Translucent) {
								@Override
								public boolean dispatchTouchEvent(
										MotionEvent event) {

									dismiss();
									return false;
								}
							};
							dialog.setCancelable(true);
							dialog.setCanceledOnTouchOutside(true);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.dialog_videoview);

							final VideoView videoView = (VideoView) dialog
									.findViewById(R.id.videoView1);
							dialog.show();

							// set the path of the video to be played
							videoView.setVideoPath(path1);
							videoView.start();
						}
					});

					// Loads this reaction's own comment thread, keyed by the author and the
					// reaction's creation time.
					getComments(reaction_commnets, rtime, recordingOf);

				} else if (Global_Application.picture_tickles
						&& reactionVideoName.startsWith("Comment_")) {

					// Reply cards are built only while Global_Application.picture_tickles is on;
					// their picture is shown from the server rather than downloaded.
					LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final View v = inflator.inflate(R.layout.chatpage2, null);

					android.app.ActionBar.LayoutParams layout_params1 = new android.app.ActionBar.LayoutParams(
							ActionBar.LayoutParams.MATCH_PARENT,
							ActionBar.LayoutParams.MATCH_PARENT);

					final Button btnAddFriend = (Button) v
							.findViewById(R.id.btnAddFriend);
					final LinearLayout llBtnAddFriend = (LinearLayout) v
							.findViewById(R.id.llBtnAddFriend);
					btnAddFriend.setVisibility(View.GONE);
					llBtnAddFriend.setVisibility(View.GONE);
					btnAddFriend.setTypeface(type1, Typeface.BOLD);
					// Reply cards go into the vertical scroll_layout, matching the parent in both
					// directions.
					scroll_layout.addView(v, layout_params1);

					replies = true;
					text_replies = true;
					TextView time = (TextView) v.findViewById(R.id.time);
					final Typeface type2 = Typeface.createFromAsset(
							getAssets(), "RobotoCondensed-Light.ttf");
					final TextView recordingof = (TextView) v
							.findViewById(R.id.recordingof);
					type1 = Typeface.createFromAsset(getAssets(),
							"Roboto-Thin.ttf");

					time.setTypeface(type1);
					recordingof.setTypeface(type2);

					final ImageView picture_rpl = (ImageView) v
							.findViewById(R.id.picture_rpl);
					final ImageView btnComment = (ImageView) v
							.findViewById(R.id.commentButton);
					final EditText EnterComment = (EditText) v
							.findViewById(R.id.EnterComment);
					final Button btnSend = (Button) v
							.findViewById(R.id.btnsend);
					btnSend.setTypeface(type1, Typeface.BOLD);
					final ListView rection_comments = (ListView) v
							.findViewById(R.id.reaction_comments);
					btnComment.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							EnterComment.setVisibility(View.VISIBLE);
							btnSend.setVisibility(View.VISIBLE);
							EnterComment.requestFocus();
							btnComment
									.setBackgroundResource(R.drawable.add_comment_pressed);
							btnComment.setVisibility(View.GONE);

							InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMethodManager.showSoftInput(EnterComment,
									InputMethodManager.SHOW_FORCED);
						}
					});

					try {
						tickleName = chat_arr.getJSONObject(position)
								.getString("tickleName");
						tickleCreatedId = chat_arr
								.getJSONObject(position)
								.getString("tickleCreatedId");
						final String recordingOf = chat_arr
								.getJSONObject(position).getString("reactionOf");
						final String commentOf = chat_arr
								.getJSONObject(position).getString("userId");
						final String rtime = chat_arr
								.getJSONObject(position)
								.getString("reactionCreatedAt");
						// A reply by the viewer lets deleteTickle remove the viewer's own
						// contributions too.
						if (recordingOf.equals(myuserid)) {
							deleteReplies = true;
						}
						final String isFriend = chat_arr.getJSONObject(
								position).getString("isFriend");
						// Non-friends see the button at once here; checkRequest below may relabel
						// it when the server answers.
						if (isFriend.equals("true")) {

							btnAddFriend.setVisibility(View.GONE);
							llBtnAddFriend.setVisibility(View.GONE);
						} else {

							btnAddFriend.setVisibility(View.VISIBLE);
							llBtnAddFriend.setVisibility(View.VISIBLE);
						}
						final String recordingOf_name = chat_arr
								.getJSONObject(position).getString(
										"reaction_of_name");

						// Same first-word rule as reaction cards: "First Last" gives "First's
						// Reply".
						String[] str = recordingOf_name.split(" ");
						recordingof.setText(str[0] + "'s Reply");

						// Same send flow as reaction cards, posting to this reply's thread and
						// reloading it on success.
						btnSend.setOnClickListener(new OnClickListener() {

							@SuppressLint("HandlerLeak")
							@Override
							public void onClick(View v) {
								btnComment.setVisibility(View.VISIBLE);

								btnComment
										.setBackgroundResource(R.drawable.add_comment);
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										EnterComment.getWindowToken(), 0);
								btnSend.setVisibility(View.GONE);
								EnterComment.setVisibility(View.GONE);
								cmt = EnterComment.getText().toString();

								if ((cmt.equals(""))) {
									Toast.makeText(ChatActivity.this,
											"Comment was Blank !",
											Toast.LENGTH_SHORT).show();
								} else {

									InsertComments(EnterComment,
											rection_comments, commentOf,
											recordingOf_name, rtime,
											recordingOf);
								}

							}
						});

						Date currentTime = new Date();
						SimpleDateFormat dateformat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						try {
							String datetime = dateformat.format(currentTime);
							System.out.println("Current Date Time : " + datetime);
						} catch (ParseException e) {
							e.printStackTrace();
						}

						String ans = CalculateLastReactionTime.getTime(rtime);
						time.setText(ans);

						// Repeats the friend test so that, for non-friends, the server's answer in
						// checkRequest sets the final visibility and label.
						if (isFriend.equals("true")) {

							btnAddFriend.setVisibility(View.GONE);
							llBtnAddFriend.setVisibility(View.GONE);
						} else {

							checkRequest(recordingOf, btnAddFriend,
									llBtnAddFriend);
						}
						btnAddFriend.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								progressDialog = new ProgressDialog(
										ChatActivity.this);
								progressDialog.setTitle("Tickle");
								progressDialog.setMessage("Please Wait...");
								progressDialog.setButton(
										ProgressDialog.BUTTON_NEGATIVE,
										"Hide",
										(dialog, which) -> {
											if (progressDialog != null
													&& progressDialog
															.isShowing()) {
												progressDialog.dismiss();
											}
										});

								progressDialog.show();
								sendRequest(btnAddFriend, llBtnAddFriend,
										recordingOf_name, recordingOf);
							}
						});

						// Loads the reply's comment thread, keyed by author and creation time.
						getComments(rection_comments, rtime, recordingOf);

						String dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd_HH-mm-ss").format(new Date());
						File dir = new File(Global_Application.root);
						dir.mkdirs();
						File file;

						if (reactionVideoName.startsWith("Comment_")) {
							file = new File(dir,
									"Reaction_"
											+ recordingOf + "_" + dateFormat
											+ ".jpg");
						} else {
							file = new File(dir,
									"Reaction_"
											+ recordingOf + "_" + dateFormat
											+ ".mp4");
						}

						// Created only when recordingOf is a plain file name and the file is
						// absent, so repeated loads leave an existing file alone; the file is
						// created empty here, and the picture itself comes from the server below.
						if (isSingleFileName(recordingOf) && !file.exists()) {
							file.createNewFile();
						}

						// Picasso fetches the server image asynchronously into picture_rpl, which
						// is made visible first so the image appears when it arrives.
						if (reactionVideoName.startsWith("Comment_")) {
							picture_rpl.setVisibility(View.VISIBLE);
							Picasso.with(this)
									.load(Global_Application.URL + "images/"
											+ reactionVideoName).into(picture_rpl);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// True only when the name has no directory part, because File.getName keeps just the last path
	// segment: "abc" stays "abc" and passes, while "dir/abc" becomes "abc" and fails.
	private static boolean isSingleFileName(String fileName) {
		return fileName.equals(new File(fileName).getName());
	}

	// Posts one comment on a reaction or reply. The post name, comment text, names and times are
	// URL-encoded into the query; tickleCreatedId, commentOf and recordingOf are appended
	// unencoded. On success the input is cleared and getComments reloads the thread so the new
	// comment appears; a failure is only logged.
	protected void InsertComments(final EditText EnterComment,
			final ListView rection_comments, String commentOf,
			String recordingOf_name, String rtime, String recordingOf) {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					android.util.Log.v("TAG", "con Failed" + e.toString());
					break;
				case 2:
					EnterComment.setText("");
					EnterComment.clearFocus();
					getComments(rection_comments, rtime, recordingOf);

					break;
				}
			}
		};

		Date currentTime = new Date();
		// Local time with milliseconds in the pattern yyyy-MM-dd HH:mm:ss.SSS, sent as the
		// comment's time.
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		HttpConnection obj1 = new HttpConnection(handler);
		// The key and value arrays are empty, so every parameter travels in the query string.
		String[] key1 = new String[] {};
		String[] value1 = new String[] {};
		obj1.setkey(key1);
		obj1.setvalue(value1);

		obj1.post(
				Global_Application.URL + "InsertComments.php?tickleName="
						+ URLEncoder.encode(tickleName) + "&tickleSenderId="
						+ tickleCreatedId + "&comment=" + URLEncoder.encode(cmt)
						+ "&commentOf=" + commentOf + "&recordingOf="
						+ recordingOf + "&commentOf_name="
						+ URLEncoder.encode(myusername) + "&recordingOf_name="
						+ URLEncoder.encode(recordingOf_name) + "&comment_time="
						+ URLEncoder.encode(sdf.format(currentTime))
						+ "&reactionCreatedAt=" + URLEncoder.encode(rtime),
				"0");
	}

	// Loads one reaction's or reply's comments into the given list. On ResponseCode 1 the array
	// under the lowercase "data" key becomes the list's new adapter and the list height is
	// recomputed from its rows; any other code leaves the old list in place. commentArray is
	// shared with getTickleComments, so it holds whichever response came last.
	protected void getComments(final ListView rection_comments, String rtime,
			String recordingOf) {
		Handler handler22 = new Handler() {
			@Override
			public void handleMessage(Message msg22) {
				switch (msg22.what) {
				case 1:
					Exception e22 = (Exception) msg22.obj;
					e22.printStackTrace();
					android.util.Log.v("TAG", "con Failed" + e22.toString());
					break;
				case 2:
					String response22 = msg22.obj.toString();
					JSONObject JSONobj22;
					try {
						JSONobj22 = new JSONObject(response22);
						if (JSONobj22.getInt("ResponseCode") == 1) {
							commentArray = JSONobj22.getJSONArray("data");
							CommentImageAdapter adapterview = new CommentImageAdapter(
									ChatActivity.this, commentArray);
							rection_comments.setAdapter(adapterview);

							Utility.setListViewHeightBasedOnChildren(rection_comments);
						} else {
							android.util.Log.v("TAG", "No Comments");
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				}
			}
		};
		HttpConnection obj22 = new HttpConnection(handler22);
		String[] key22 = new String[] {};
		String[] value22 = new String[] {};

		obj22.setkey(key22);
		obj22.setvalue(value22);
		obj22.post(
				Global_Application.URL + "getComments.php?tickleSenderId="
						+ tickleCreatedId + "&tickleName="
						+ URLEncoder.encode(tickleName) + "&recordingOf="
						+ URLEncoder.encode(recordingOf) + "&reactionCreatedAt="
						+ URLEncoder.encode(rtime),
				"0");

	}

	// Asks the server whether the viewer already sent a friend request to recordingOF.
	// ResponseCode 0 leaves the button hidden; 1 with count 1 shows it as "Request sent", and 1
	// with any other count shows it with its default label.
	private void checkRequest(String recordingOF, final Button btnAddFriend,
			final LinearLayout llBtnAddFriend) {
		final Handler handler = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					android.util.Log.v("TAG", "con Failed" + e.toString());
					break;
				case 2:
					String response = msg.obj.toString();
					JSONObject JSONobj;
					try {
						JSONobj = new JSONObject(response);
						int rcd = JSONobj.getInt("ResponseCode");

						if (rcd == 0) {

						} else if (rcd == 1) {
							int count = JSONobj.getInt("count");
							if (count == 1) {
								llBtnAddFriend.setVisibility(View.VISIBLE);
								btnAddFriend.setVisibility(View.VISIBLE);
								btnAddFriend.setText("Request sent");
							} else {

								btnAddFriend.setVisibility(View.VISIBLE);
								llBtnAddFriend.setVisibility(View.VISIBLE);
							}
						}

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				}
			}
		};
		HttpConnection obj = new HttpConnection(handler);
		String[] key = new String[] {};
		String[] value = new String[] {};
		obj.setkey(key);
		obj.setvalue(value);
		obj.post(
				Global_Application.URL + "CheckFriendRequest.php?myuserid="
						+ myuserid + "&f=" + recordingOF, "0");

	}

	// Rebuilds the whole screen: a custom action bar with the post title and an overflow dialog,
	// then the chatpage layout, whose views are bound to the fields and wired afresh, so every
	// reload replaces the listeners set before. It then shows the post's own media by type. The
	// only IOException comes from URLEncoder.encode with "UTF-8".
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	protected void setChatPage() throws IOException {

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.action_bar));
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setStackedBackgroundDrawable(new ColorDrawable(
				getResources().getColor(R.color.tab_select)));
		actionBar.setLogo(R.drawable.transperent_xml);

		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final android.app.ActionBar.LayoutParams layout_params = new android.app.ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		final View v = inflator.inflate(R.layout.text_chat, null);
		actionBar.setCustomView(v, layout_params);

		final TextView tickle_name = ((TextView) actionBar.getCustomView()
				.findViewById(R.id.chat_title));
		tickle_name.setSelected(true);
		type1 = Typeface
				.createFromAsset(getAssets(), "Roboto-Thin.ttf");
		tickle_name.setTypeface(type1);

		ImageView overflow = (ImageView) actionBar.getCustomView()
				.findViewById(R.id.overflow);

		// Labels are worked out when the menu opens: "Hide" or "Show" follows text_rection and
		// text_replies, and a kind that was never loaded gets a null label, which leaves its
		// button out of the dialog.
		overflow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (reactions) {
					if (text_rection) {
						text_reaction = "Hide Reactions";
					} else if (!text_rection) {
						text_reaction = "Show Reactions";
					}
				} else if (!reactions) {
					text_reaction = null;
				}
				if (replies) {
					if (text_replies) {
						text_reply = "Hide Replies";
					} else if (!text_replies) {
						text_reply = "Show Replies";
					}
				} else if (!replies) {
					text_reply = null;
				}

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						ChatActivity.this);
				alertDialogBuilder.setTitle("Settings");
				alertDialogBuilder
						.setMessage("Filter or Delete")
						.setCancelable(true)
						.setPositiveButton("Delete",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {

										deleteTickle();
									}
								})

						.setNegativeButton(text_reaction,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										progressDialog = ProgressDialog.show(
												ChatActivity.this,
												"Tickle",
												"Please wait...");

										// Flipping the flag and the matching global filter, then
										// reloading, makes setChatAdapter skip or include reaction
										// cards. Example: reactions shown, the user picks "Hide
										// Reactions", text_rection and the filter become false and
										// the reload builds no reaction cards; reactions stays
										// true, so the next menu offers "Show Reactions".
										if (text_rection) {
											text_rection = false;
											Global_Application.reactions = false;

											AgainFetchReactionVideo();

										} else if (!text_rection) {
											text_rection = true;
											Global_Application.reactions = true;

											AgainFetchReactionVideo();

										}
									}
								})

						.setNeutralButton(text_reply,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										progressDialog = ProgressDialog.show(
												ChatActivity.this,
												"Tickle",
												"Please wait...");

										// Same toggle for reply cards through
										// Global_Application.picture_tickles.
										if (text_replies) {
											text_replies = false;
											Global_Application.picture_tickles = false;
											AgainFetchReactionVideo();
										} else if (!text_replies) {
											text_replies = true;
											Global_Application.picture_tickles = true;
											AgainFetchReactionVideo();
										}
									}
								});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();

			}

		});

		getSupportActionBar().show();
		// Replaces green_screen, or the previous chatpage on a reload, with a fresh chatpage
		// layout; every findViewById below depends on this running first.
		setContentView(R.layout.chatpage);
		SCROLLER = (ScrollView) findViewById(R.id.scrollView);

		llShare = (LinearLayout) findViewById(R.id.llShare);
		llShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				shareTickle();
			}
		});

		tickle_name.setText(name);

		scroll_layout = (LinearLayout) findViewById(R.id.scroll_linear);
		llGridLAyout = (LinearLayout) findViewById(R.id.llGridLayout);
		horizontalscrollview = (ScrollViewExt) findViewById(R.id.horizontalscrollview);
		// Registers this activity for the strip's scroll callbacks handled in onScrollChanged.
		horizontalscrollview.setScrollViewListener(this);

		btnPlayAll = (Button) findViewById(R.id.btnPlayAll);
		btnPlayAll.setTypeface(type1, Typeface.BOLD);

		// Hidden and disabled on every rebuild; setChatAdapter shows it when a reaction exists and
		// the download that completes the count enables it.
		btnPlayAll.setVisibility(View.GONE);
		btnPlayAll.setEnabled(false);

		// Plays every downloaded reaction in one dialog: the first clip starts at video_index and
		// each completion starts the next until the list ends, then the dialog is cancelled.
		// Example with three paths: the click plays 0 and sets the index to 1, completions play 1
		// and 2 leaving it at 3, the next completion sees 3 equal to the size and cancels, and
		// onCancel puts it back to 0. Any touch cancels early and also resets it.
		btnPlayAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final Dialog dialog = new Dialog(ChatActivity.this,
						android.R.style.Theme_Translucent) {
					@Override
					public boolean dispatchTouchEvent(MotionEvent event) {

						cancel();
						return false;
					}
				};
				dialog.setCanceledOnTouchOutside(true);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_videoview);
				dialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {

						video_index = 0;
					}
				});

				final VideoView videoView = (VideoView) dialog
						.findViewById(R.id.videoView1);
				dialog.show();

				// play the downloaded reactions one after another
				try {
					// An index past the list, as on an empty list, throws here; the exception is
					// logged and start is called with no path set.
					videoView.setVideoPath(reaction_name_array
							.get(video_index));
				} catch (Exception e) {
					e.printStackTrace();
				}
				videoView.start();
				video_index++;
				videoView
						.setOnCompletionListener(new OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {

								try {
									if (video_index < reaction_name_array
											.size()) {
										videoView
												.setVideoPath(reaction_name_array
														.get(video_index));
										videoView.start();
										video_index++;
									} else {
										dialog.cancel();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

			}
		});
		btnPlay = (ImageView) findViewById(R.id.btnPlay);
		image_comments = (ListView) findViewById(R.id.image_comments);
		TiCommentButton = (ImageView) findViewById(R.id.TicommentButton);
		EnterComment = (EditText) findViewById(R.id.TiEnterComment);
		btnSend = (Button) findViewById(R.id.btnsend);
		btnSend.setTypeface(type1, Typeface.BOLD);

		btnAddPicture = (ImageView) findViewById(R.id.btnAddPicture);

		// Picture replies are refused for video and gif posts. Otherwise a dialog offers a new
		// photo, which starts HomeActivity with the post's identity after raising update and
		// redirect_chat_room, or an existing photo, which copies the post's local image and opens
		// the photo editor; the button's normal look is restored in every outcome.
		btnAddPicture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (type.equals("video_back") || type.equals("video_front")
						|| type.equals("gif")) {
					Toast.makeText(ChatActivity.this,
							"Picture replies only work on picture Tickles",
							Toast.LENGTH_SHORT).show();
					btnAddPicture
							.setBackgroundResource(R.drawable.add_picture);

				} else {
					btnAddPicture
							.setBackgroundResource(R.drawable.add_picture_pressed);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							ChatActivity.this);
					alertDialogBuilder
							.setTitle("Reply to this Tickle")
							.setMessage("What would you like to do?")
							.setCancelable(true)
							.setPositiveButton("Take New Photo",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {

											// update makes this screen's exits refresh the home
											// list.
											Global_Application.update = true;
											Global_Application.redirect_chat_room = true;
											Intent setIntent = new Intent(
													ChatActivity.this,
													HomeActivity.class);

											setIntent.putExtra("id", sender_id);

											setIntent.putExtra("creatorname",
													creatorname1);
											setIntent.putExtra("createdat",
													createdtime);
											setIntent.putExtra("mediaType",
													type);
											setIntent.putExtra("ticklename",
													name);
											startActivity(setIntent);
											btnAddPicture
													.setBackgroundResource(R.drawable.add_picture);
										}
									})
							.setOnCancelListener(
									new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(
												DialogInterface dialog) {

											btnAddPicture
													.setBackgroundResource(R.drawable.add_picture);
										}
									})
							.setNegativeButton("Use Existing Photo",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int id) {

											Global_Application.update = true;
											File pictureFileDir = new File(
													Global_Application.root);
											if (!pictureFileDir.exists()
													&& !pictureFileDir.mkdirs()) {
												Log.d("PhotoHandler",
														"Can't create directory to save image.");
											}
											// The post's picture as stored locally,
											// sender_id_name.jpg with the name unencoded; if it is
											// missing the user is told the post was deleted.
											File filename1 = new File(""
													+ pictureFileDir.getPath()
													+ File.separator
													+ sender_id + "_" + name
													+ ".jpg");
											if (filename1.exists()) {
												Uri uri1 = Uri
														.fromFile(filename1);

												// Convert to byte array
												InputStream iStream = null;
												try {
													iStream = getContentResolver()
															.openInputStream(
																	uri1);

												} catch (Exception e) {
													e.printStackTrace();
												}
												byte[] data = null;
												try {
													data = getBytes(iStream);
												} catch (IOException e) {
													e.printStackTrace();
												} finally {
													try {
														iStream.close();
													} catch (Exception e) {
													}
												}

												String dateFormat = new SimpleDateFormat(
														"yyyy-MM-dd_HH-mm-ss")
														.format(new Date());
												// New reply file name Comment_<viewer
												// id>_<timestamp>.jpg, written next to the original
												// in Global_Application.root.
												String photoFile = "Comment_"
														+ myuserid
														+ "_"
														+ dateFormat
														+ ".jpg";

												String filename = pictureFileDir
														.getPath()
														+ File.separator
														+ photoFile;
												// pictureFile and tmpfile are the same path: the
												// copied bytes go there first so BitmapClass can
												// decode them, then the PNG re-encoding overwrites
												// them.
												File pictureFile = new File(
														filename);
												File tmpfile = new File(
														filename);
												try {
													FileOutputStream fos = new FileOutputStream(
															tmpfile);
													fos.write(data);
													fos.close();
													byte[] ByteArray = null;
													Bitmap bmp = BitmapClass
															.getImageBitmap(tmpfile);
													Matrix m = new Matrix();
													m.postTranslate(bmp.getHeight(), 0);
													Bitmap resizedBitmap1 = Bitmap
															.createBitmap(bmp,
																	0, 0,
																	bmp.getWidth(),
																	bmp.getHeight(),
																	m, true);

													ByteArrayOutputStream stream = new ByteArrayOutputStream();
													// PNG is lossless, so the quality value 100 has no
													// effect on the bytes written.
													resizedBitmap1
															.compress(
																	Bitmap.CompressFormat.PNG,
																	100, stream);
													resizedBitmap1.recycle();
													ByteArray = stream
															.toByteArray();

													FileOutputStream fos1 = new FileOutputStream(
															pictureFile);
													fos1.write(ByteArray);
													fos1.close();

													SharedPreferences.Editor prefEditor = getSharedPreferences(
															"User",
															MODE_PRIVATE).edit();
													// The path is kept in preferences because the editor
													// result arrives later in onActivityResult, and
													// insertCommentImage reads the file from this key.
													prefEditor.putString(
															"mediafilename",
															filename);
													prefEditor.commit();

													Intent newIntent = new Intent(
															ChatActivity.this,
															FeatherActivity.class);
													Uri uri = Uri.parse(filename);
													newIntent.setData(uri);

													newIntent
															.putExtra(
																	"extra-billing-public-key",
																	"YOUR_BILLING_PUBLIC_KEY");
													newIntent
															.putExtra(
																	"extra-api-key-secret",
																	"YOUR_API_KEY_SECRET");
													// The editor is asked to write its output back over
													// the same file as JPEG at quality 88 with a 1500
													// size cap; that file is what insertCommentImage
													// later uploads.
													newIntent
															.putExtra(
																	"output",
																	Uri.parse("file://"
																			+ pictureFile
																					.getAbsolutePath()));
													newIntent
															.putExtra(
																	"output-format",
																	Bitmap.CompressFormat.JPEG
																			.name());
													newIntent
															.putExtra(
																	"output-quality",
																	88);
													newIntent
															.putExtra(
																	"effect-enable-fast-preview",
																	true);
													newIntent
															.putExtra(
																	"max-image-size",
																	1500);
													newIntent
															.putExtra(
																	"tools-vibration-disabled",
																	true);

													try {
														// Request code 1 is the value onActivityResult
														// matches to start the upload.
														startActivityForResult(
																newIntent,
																1);

													} catch (Exception e) {
														Log.v("Errroorr", ""
																+ e);
													}

												} catch (Exception error) {

													Log.d("PhotoHandler", "File"
															+ filename
															+ "not saved: "
															+ error.getMessage());
												}

											} else {
												Toast.makeText(
														ChatActivity.this,
														"The tickle is already deleted !!",
														Toast.LENGTH_SHORT)
														.show();
											}
											btnAddPicture
													.setBackgroundResource(R.drawable.add_picture);
										}
									});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}

			}

		});

		// Reveals the post-level comment input and asks for the keyboard without forcing it.
		TiCommentButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnSend.setVisibility(View.VISIBLE);
				EnterComment.setVisibility(View.VISIBLE);
				EnterComment.requestFocus();
				TiCommentButton
						.setBackgroundResource(R.drawable.add_comment_pressed);
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(EnterComment,
						InputMethodManager.SHOW_IMPLICIT);
			}
		});
		// Loads the post-level comments every time the page is rebuilt.
		getTickleComments();

		// Posts a comment on the post itself to insertTickleComments.php, with the viewer's name
		// as commentOf and id as commentOfId; on success the input is cleared and
		// getTickleComments reloads the list. As on the cards, input and keyboard are hidden
		// before the blank check.
		btnSend.setOnClickListener(new OnClickListener() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				TiCommentButton
						.setBackgroundResource(R.drawable.add_comment);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(EnterComment.getWindowToken(), 0);
				btnSend.setVisibility(View.INVISIBLE);
				EnterComment.setVisibility(View.INVISIBLE);
				cmt = EnterComment.getText().toString();
				if (cmt.equals("")) {
					Toast.makeText(ChatActivity.this, "Comment was Blank !",
							Toast.LENGTH_SHORT).show();
				} else {
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case 1:
								Exception e = (Exception) msg.obj;
								e.printStackTrace();
								android.util.Log.v("TAG", "con Failed"
										+ e.toString());
								break;
							case 2:
								EnterComment.setText("");
								EnterComment.clearFocus();
								// reload the comments list
								getTickleComments();

								break;
							}
						}
					};

					Date currentTime = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss.SSS");
					HttpConnection obj1 = new HttpConnection(handler);
					String[] key1 = new String[] {};
					String[] value1 = new String[] {};
					obj1.setkey(key1);
					obj1.setvalue(value1);

					obj1.post(
							Global_Application.URL
									+ "insertTickleComments.php?tickleName="
									+ URLEncoder.encode(name)
									+ "&tickleSenderId=" + sender_id
									+ "&comment=" + URLEncoder.encode(cmt)
									+ "&commentOf="
									+ URLEncoder.encode(myusername)
									+ "&comment_time="
									+ URLEncoder.encode(sdf.format(currentTime))
									+ "&commentOfId=" + myuserid, "0");
				}
			}
		});

		timage = (ImageView) findViewById(R.id.timageview);
		tvideo = (VideoView) findViewById(R.id.tiVideoView);
		txtDownloadVideo = (TextView) findViewById(R.id.txtDownloadVideo);
		web_gif = (WebView) findViewById(R.id.web_gif);
		mc = new MediaController(this);

		creater = (ImageView) findViewById(R.id.creater);
		// After the inline video finishes, the player is reset and pointed at the same file again,
		// its thumbnail set as background and the play button shown, so the view returns to its
		// starting poster state.
		tvideo.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {

				try {
					mp.reset();

					tvideo.setBackgroundDrawable(getResources().getDrawable(
							R.color.transperent));

					// Video file names URL-encode name, unlike the .jpg and .gif paths: name "my
					// clip" gives sender_id + "_my+clip.mp4". The same rule appears in the video
					// branch below and in deleteTickle, so the three must change together.
					String path1 = Global_Application.root + sender_id + "_"
							+ URLEncoder.encode(name, "UTF-8")
							+ ".mp4";
					tvideo.setVideoPath(path1);

					Bitmap thumbAsBitmap = ThumbnailUtils.createVideoThumbnail(
							path1, Thumbnails.MINI_KIND);
					BitmapDrawable thumbAsDrawable = new BitmapDrawable(
							thumbAsBitmap);

					tvideo.setBackgroundDrawable(thumbAsDrawable);

					isPlaying1 = false;
					tvideo.pause();
					btnPlay.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		tvideo.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

				android.util.Log.e("height===", mp.getVideoHeight() + "");
				android.util.Log.e("width===", mp.getVideoWidth() + "");

				// The view is sized to the video's pixel size scaled by screen density and
				// centred; a 320x240 video at density 2.0 gets a 640x480 view.
				int width = mp.getVideoWidth();
				int height = mp.getVideoHeight();

				float density = ChatActivity.this.getResources()
						.getDisplayMetrics().density;

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(int) (width * density), (int) (height * density));
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				tvideo.setLayoutParams(params);

				android.util.Log.e("videoview height", tvideo.getHeight() + "");
				android.util.Log.e("videoview width", tvideo.getWidth() + "");
			}

		});
		activity = this;
		creatorname = (TextView) findViewById(R.id.creatername);
		type1 = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");

		creatorname.setText(creatorname1 + "'s Tickle");
		time = (TextView) findViewById(R.id.time);
		final Typeface type2 = Typeface.createFromAsset(getAssets(),
				"RobotoCondensed-Light.ttf");

		creatorname.setTypeface(type2);
		time.setTypeface(type1);

		// createdtime is the post's creation time from preferences, shown as a relative age.
		String ans = CalculateLastReactionTime.getTime(createdtime);
		time.setText("   " + ans);
		// Only "image", "video_back", "video_front" and "gif" are handled; any other type leaves
		// the media views as the layout declares them.
		if (type.equals("image")) {
			timage.setVisibility(View.VISIBLE);
			tvideo.setVisibility(View.GONE);
			web_gif.setVisibility(View.GONE);
			// Image posts load straight from the local file; nothing is downloaded here.
			final File myDir = new File(Global_Application.root + sender_id
					+ "_" + name + ".jpg");
			Uri imgUri = Uri.fromFile(myDir);
			timage.setImageURI(imgUri);

		} else if (type.equals("video_back") || type.equals("video_front")) {
			btnPlay.setVisibility(View.VISIBLE);
			tvideo.setVisibility(View.VISIBLE);
			timage.setVisibility(View.GONE);
			web_gif.setVisibility(View.GONE);

			final String path1 = Global_Application.root + sender_id + "_"
					+ URLEncoder.encode(name, "UTF-8")
					+ ".mp4";
			final File myDir = new File(path1);
			// A missing file hides the video and play button with no download offered; the
			// re-download link below appears only when the file exists but gives no thumbnail.
			if (myDir.exists()) {
				Uri imgUri = Uri.fromFile(myDir);
				try {
					Bitmap thumbAsBitmap = ThumbnailUtils
							.createVideoThumbnail(path1,
									Thumbnails.MINI_KIND);
					BitmapDrawable thumbAsDrawable = new BitmapDrawable(
							thumbAsBitmap);
					android.util.Log.e("chatactivity", thumbAsBitmap + "");
					// A null thumbnail is taken as a damaged download: the video is hidden, and a
					// tap on txtDownloadVideo deletes the file and fetches it again through
					// DownloadVideoAgain.
					if (thumbAsBitmap != null) {
						tvideo.setVideoURI(imgUri);
						tvideo.pause();
					} else {
						Toast.makeText(ChatActivity.this,
								"Video is not downloaded properly !!",
								Toast.LENGTH_SHORT).show();
						txtDownloadVideo.setVisibility(View.VISIBLE);
						tvideo.setVisibility(View.GONE);
						btnPlay.setVisibility(View.GONE);
						txtDownloadVideo
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {

										txtDownloadVideo
												.setVisibility(View.GONE);

										DownloadVideoAgain(path1);
									}
								});

					}

					tvideo.setBackgroundDrawable(thumbAsDrawable);

				} catch (Exception e) {
					android.util.Log
							.e("TAG", "Exception when setting video uri.............");

					e.printStackTrace();
				}
			} else {
				btnPlay.setVisibility(View.GONE);
				tvideo.setVisibility(View.GONE);
			}
			// Plays the post's video full screen in a touch-to-dismiss dialog, reading path1 at
			// click time, so a re-downloaded file is picked up.
			btnPlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final Dialog dialog = new Dialog(ChatActivity.this,
							android.R.style.Theme_Translucent) {
						@Override
						public boolean dispatchTouchEvent(MotionEvent event) {

							dismiss();
							return false;
						}
					};
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(true);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_videoview);

					final VideoView videoView = (VideoView) dialog
							.findViewById(R.id.videoView1);
					dialog.show();

					android.util.Log.e("PAth of tickle videoooo   ", path1
							+ "");
					videoView.setVideoURI(Uri.fromFile(new File(path1)));

					videoView.start();

				}
			});

		} else if (type.equals("gif")) {

			web_gif.setVisibility(View.VISIBLE);

			web_gif.getSettings().setAllowFileAccess(true);
			web_gif.getSettings().setJavaScriptEnabled(true);
			web_gif.getSettings().setBuiltInZoomControls(false);

			// URLEncoder turns spaces into "+", which a file URL would keep literally, so they
			// become "%20": sender 42 and name "my gif" give 42_my%20gif.gif.
			String imagePath = "file://"
					+ Global_Application.root
					+ URLEncoder.encode(sender_id + "_" + name, "UTF-8").replace("+", "%20")
					+ ".gif";
			String html = "<html><body style=\"background: url('" + imagePath
					+ "') no-repeat;background-position: center; "
					+ "background-size:contain;\"></body></html>";
			web_gif.loadDataWithBaseURL("", html, "text/html", "utf-8", "");

		}
	}

	// Deletes the damaged local video and downloads mediaUrlTobeDownloaded to the same path; the
	// task writes to a temporary file first and shows the video again only if the new file gives a
	// thumbnail.
	protected void DownloadVideoAgain(String path1) {

		File file = new File(path1);
		file.delete();

		final File file1 = new File(path1);
		progressforvideodownload = (ProgressBar) findViewById(R.id.progressforvideodownload);

		DownloadReactionVideo_tickle_video downloadReactionVideo = new DownloadReactionVideo_tickle_video();
		downloadReactionVideo.applicationContext = this;
		downloadReactionVideo.reactionVideoName = mediaUrlTobeDownloaded;

		downloadReactionVideo.file = file1;
		downloadReactionVideo.progressBar = progressforvideodownload;
		downloadReactionVideo.path = path1;
		downloadReactionVideo.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

	}

	// Loads the next page when the reaction strip is scrolled to its end; count is raised before
	// the post, so the first call sends 2. On ResponseCode 1 setChatAdapter runs without the
	// layouts being cleared, so the page's cards are added after the existing ones, while
	// reaction_name_array is restarted for the new page's downloads.
	protected void FetchForWelcomeTickle() {

		final Handler handler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					android.util.Log.v("TAG", "con Failed" + e.toString());
					break;
				case 2:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					String response = msg.obj.toString();
					JSONObject JSONobj;
					try {
						JSONobj = new JSONObject(response);
						if (JSONobj.getInt("ResponseCode") == 1) {
							chat_arr = JSONobj.getJSONArray("Data");
							setChatAdapter();

							btnSend.setVisibility(View.INVISIBLE);
							EnterComment.setVisibility(View.INVISIBLE);
						} else {

							getSupportActionBar().show();
							btnSend.setVisibility(View.INVISIBLE);
							EnterComment.setVisibility(View.INVISIBLE);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				}
			}
		};
		count++;

		HttpConnection obj1 = new HttpConnection(handler1);
		String[] key1 = new String[] { "tickleCreatedId", "tickleName",
				"userId", "count" };
		String[] value1 = new String[] { sender_id, name, myuserid,
				String.valueOf(count) };
		obj1.setkey(key1);
		obj1.setvalue(value1);
		obj1.post(
				Global_Application.URL + "FetchReactionVideos_ios.php",
				"0");

	}

	// Loads comments on the post itself into image_comments; on ResponseCode 1 it sets a new
	// adapter, resizes the list to its rows and hides the post-level input, while other codes
	// leave the list unchanged. Errors from the adapter step are caught separately and only
	// logged.
	@SuppressWarnings("deprecation")
	protected void getTickleComments() {
		Handler handler22 = new Handler() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void handleMessage(Message msg22) {
				switch (msg22.what) {
				case 1:
					Exception e22 = (Exception) msg22.obj;
					e22.printStackTrace();
					android.util.Log.v("TAG", "con Failed" + e22.toString());
					break;
				case 2:
					String response22 = msg22.obj.toString();
					JSONObject JSONobj22;
					try {
						JSONobj22 = new JSONObject(response22);
						if (JSONobj22.getInt("ResponseCode") == 1) {

							commentArray = JSONobj22.getJSONArray("data");

							try {

								CommentImageAdapter adapterview = new CommentImageAdapter(
										ChatActivity.this, commentArray);
								image_comments.setAdapter(adapterview);

								Utility.setListViewHeightBasedOnChildren(image_comments);
								btnSend.setVisibility(View.INVISIBLE);
								EnterComment.setVisibility(View.INVISIBLE);
							} catch (Exception ee) {
								android.util.Log.d("TAG", "exxxxxa"
										+ ee.toString());
							}
						} else {
							android.util.Log.v("TAG", "No Comments");
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				}
			}
		};
		HttpConnection obj22 = new HttpConnection(handler22);
		String[] key22 = new String[] {};
		String[] value22 = new String[] {};

		obj22.setkey(key22);
		obj22.setvalue(value22);
		obj22.post(
				Global_Application.URL + "getTickleComments.php?tickleSenderId="
						+ sender_id + "&tickleName=" + URLEncoder.encode(name),
				"0");

	}

	// Shows a Facebook feed dialog with the post name and the shared link when the Parse-managed
	// Facebook session is open; with no session or a closed one it starts a login instead, whose
	// callback calls this method again with url. The result toast tells a created post, a cancel
	// by button or by closing, and any other error apart.
	private void publishFeedDialog(String url) {
		Bundle params = new Bundle();
		params.putString("name", tickleName);
		params.putString("caption", "Click to see");
		params.putString(
				"description",
				"Tickle the free app that records your reactions to pics, gifs and video");
		params.putString("link", url);
		params.putString("picture",
				"http://brand-assets.example/images/logo_new.png");

		if (ParseFacebookUtils.getSession() != null) {
			if (ParseFacebookUtils.getSession().isOpened()) {

				WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this,
						ParseFacebookUtils.getSession(), params))
						.setOnCompleteListener(
								new WebDialog.OnCompleteListener() {

									@Override
									public void onComplete(Bundle values,
											FacebookException error) {
										// No error but no post_id means the dialog was closed
										// without posting.
										if (error == null) {
											final String postId = values
													.getString("post_id");
											if (postId != null) {
												Toast.makeText(
														ChatActivity.this,
														"Stream shared",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												// User clicked the Cancel
												// button
												Toast.makeText(
														ChatActivity.this,
														"Publish cancelled",
														Toast.LENGTH_SHORT)
														.show();
											}
										} else if (error instanceof FacebookOperationCanceledException) {
											// User clicked the "x" button
											Toast.makeText(
													ChatActivity.this,
													"Publish cancelled",
													Toast.LENGTH_SHORT).show();
										} else {
											// Generic, ex: network error
											Toast.makeText(
													ChatActivity.this,
													"Error posting story",
													Toast.LENGTH_SHORT).show();
										}
									}

								}).build();
				feedDialog.show();
			} else {
				doFacebookLogin();

			}
		} else {
			doFacebookLogin();
		}

	}

	// Starts the Parse Facebook login; its activity result reaches onActivityResult with a request
	// code other than 1 and is completed there. A null user with no error finishes this screen, a
	// user reopens the feed dialog, and an error is only logged.
	private void doFacebookLogin() {
		// Do facebook login
		ParseFacebookUtils.logIn(this, new LogInCallback() {
			@Override
			public void done(ParseUser user, com.parse.ParseException e) {
				if (e == null) {
					if (user == null) {
						Toast.makeText(getApplicationContext(),
								"Logged in with error", Toast.LENGTH_LONG)
								.show();
						finish();
					}
					// Show share dialog again
					else if (user != null) {
						publishFeedDialog(url);

					}
				} else {
					android.util.Log.d("TAG", "exception--" + e.toString());
				}
			}
		});
	}

	// Uploads the edited picture as a reply in two requests. The file named by the "mediafilename"
	// preference is decoded, re-encoded as PNG, Base64-encoded and posted to
	// UploadCommentImage.php under a new Comment_ name; any ResponseCode other than 0 then records
	// that name through InsertReaction.php, whose success reloads the page with
	// AgainFetchReactionVideo, which also cancels the progress dialog opened in onActivityResult.
	protected void insertCommentImage() {
		SharedPreferences gameSettings = getSharedPreferences("User", MODE_PRIVATE);
		final String filename = gameSettings.getString("mediafilename",
				"mfnull");
		File f = new File(filename);
		Bitmap bmp = null;
		try {
			// load the edited image as a bitmap
			bmp = BitmapClass.getImageBitmap(f);

		} catch (IOException e2) {
			e2.printStackTrace();
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		bmp.recycle();
		byte[] data = stream.toByteArray();
		String dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss")
				.format(new Date());
		// The name is built again here with a new timestamp, so the server copy may carry a
		// different name from the local file made for the editor; the server only receives this
		// one.
		final String photoFile = "Comment_"
				+ myuserid + "_" + dateFormat
				+ ".jpg";

		final Handler handler = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					android.util.Log.v("TAG", "con Failed" + e.toString());
					break;
				case 2:
					String response = msg.obj.toString();
					JSONObject JSONobj;
					try {
						JSONobj = new JSONObject(response);
						int rcd = JSONobj.getInt("ResponseCode");

						if (rcd == 0) {

							Toast toast = Toast.makeText(ChatActivity.this,
									" Sorry, Some Error Occured !",
									Toast.LENGTH_SHORT);
							toast.show();
						} else {
							final Handler handler1 = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									switch (msg.what) {
									case 1:
										Exception e = (Exception) msg.obj;
										e.printStackTrace();
										android.util.Log
												.v("TAG",
														"con Failed when insertng tickle image comments"
																+ e.toString());
										break;
									case 2:
										AgainFetchReactionVideo();
										break;
									}
								}
							};

							Date currentTime = new Date();
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss.SSS");
							HttpConnection obj1 = new HttpConnection(handler1);
							String[] key1 = new String[] { "tickleName",
									"tickleCreatedId", "reactionVideo",
									"reactionOf", "reactionCreatedAt", };
							// reactionVideo is the Comment_ name, which makes the entry come back
							// as a reply card; reactionOf is the viewer's id, and a reply card
							// whose reactionOf matches the viewer sets deleteReplies.
							String[] value1 = new String[] { name, sender_id,
									photoFile, myuserid,
									sdf.format(currentTime) };
							obj1.setkey(key1);
							obj1.setvalue(value1);
							obj1.post(
									Global_Application.URL
											+ "InsertReaction.php",
									"0");
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				}
			}
		};
		HttpConnection obj = new HttpConnection(handler);
		String imgString = Base64.encodeToString(data, Base64.DEFAULT);
		android.util.Log.d("TAG",
				"fname" + photoFile);
		String[] key = new String[] { "vdata", "fname" };
		String[] value = new String[] { imgString, photoFile };
		obj.setkey(key);
		obj.setvalue(value);
		obj.post(
				Global_Application.URL + "UploadCommentImage.php",
				"0");
	}

	// Sends a friend request to itemId through InsertFriends.php. ResponseCode 2 hides the button,
	// 1 relabels it "Request sent" and posts a second InsertTickleUser.php entry of media type
	// "request" addressed to the recipient, and 0 or other codes show an error toast. The progress
	// dialog is cancelled only for 1 and 2; otherwise its "Hide" button closes it.
	private void sendRequest(final Button btnAddFriend,
			final LinearLayout llBtnAddFriend, final String recordingOf_name,
			final String itemId) {
		final Handler handler = new Handler() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					android.util.Log.v("TAG", "con Failed" + e.toString());
					break;
				case 2:
					String response = msg.obj.toString();
					JSONObject JSONobj;
					try {
						JSONobj = new JSONObject(response);
						int rcd = JSONobj.getInt("ResponseCode");
						if (rcd == 2) {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.cancel();
							}
							llBtnAddFriend.setVisibility(View.GONE);
							btnAddFriend.setVisibility(View.GONE);
							Toast toast = Toast.makeText(ChatActivity.this,
									"Request already sent", Toast.LENGTH_SHORT);
							toast.show();

						} else if (rcd == 1) {

							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.cancel();
							}
							btnAddFriend.setText("Request sent");
							Toast toast = Toast.makeText(ChatActivity.this,
									"Friend request sent", Toast.LENGTH_SHORT);
							toast.show();
							final Handler handler = new Handler() {
								@SuppressLint("HandlerLeak")
								@Override
								public void handleMessage(Message msg) {
									switch (msg.what) {
									case 1:
										Exception e = (Exception) msg.obj;
										e.printStackTrace();
										android.util.Log
												.v("TAG", "con Failed"
														+ e.toString());
										break;
									case 2:
										String response = msg.obj.toString();
										JSONObject JSONobj;
										try {
											JSONobj = new JSONObject(response);
											int rcd = JSONobj
													.getInt("ResponseCode");

											if (rcd == 0) {
												Toast toast = Toast
														.makeText(
																ChatActivity.this,
																"Some Problem Occured !!!!!!",
																Toast.LENGTH_SHORT);
												toast.show();
												// A failed second request closes the whole screen
												// after the toast.
												finish();
											} else {
												android.util.Log
														.d("TAG",
																"Inserted in Tickle User ");
											}

										} catch (JSONException e1) {
											e1.printStackTrace();
										}
										break;
									}
								}
							};
							String mt = "request";
							Date currentTime = new Date();
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss.SSS");
							HttpConnection obj = new HttpConnection(handler);
							// Only the first word of the viewer's name is sent, unencoded, as
							// ticklesendername.
							String[] onlyname = myusername.split(" ");
							String[] key = new String[] {};
							String[] value = new String[] {};
							obj.setkey(key);
							obj.setvalue(value);
							obj.post(
									Global_Application.URL
											+ "InsertTickleUser.php?seenstatus="
											+ "false" + "&ticklename="
											+ URLEncoder.encode(recordingOf_name)
											+ "&ticklesender=" + myuserid
											+ "&ticklesendername=" + onlyname[0]
											+ "&mediatype=" + mt
											+ "&ticklereciever=" + itemId
											+ "&createdAt="
											+ URLEncoder.encode(sdf.format(currentTime)),
									"0");

						} else if (rcd == 0) {

							Toast toast = Toast.makeText(ChatActivity.this,
									"Some Problem Occured !", Toast.LENGTH_SHORT);
							toast.show();
						} else {
							Toast toast = Toast.makeText(ChatActivity.this,
									"Some Network Problem Occured !",
									Toast.LENGTH_SHORT);
							toast.show();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				}
			}
		};

		HttpConnection obj = new HttpConnection(handler);
		String[] key = new String[] {};
		String[] value = new String[] {};
		obj.setkey(key);
		obj.setvalue(value);
		obj.post(
				Global_Application.URL + "InsertFriends.php?friendstatus="
						+ "false" + "&receiverfriendid=" + itemId
						+ "&senderfriendid=" + myuserid + "&senderfriendname="
						+ URLEncoder.encode(myusername) + "&requeststatus="
						+ "false",
				"0");

	}

	// Gets the post's shareable link and offers sharing. With no link cached it asks
	// CheckPrivate.php first: "false" continues to checkTickle.php, whose ResponseCode 1 stores
	// tickleURL in url and opens the share dialog, while "true" refuses with a toast. Once url is
	// set, later calls go straight to the dialog.
	public void shareTickle() {

		if (url.equals("")) {
			progressDialog = ProgressDialog.show(this,
					"Creating link",
					"Please wait...");
			Handler handler22 = new Handler() {
				@SuppressLint("ResourceAsColor")
				@Override
				public void handleMessage(Message msg22) {
					switch (msg22.what) {
					case 1:
						Exception e22 = (Exception) msg22.obj;
						e22.printStackTrace();
						android.util.Log.v("TAG", "con Failed" + e22.toString());
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(ChatActivity.this,
								"Connection refused !!", Toast.LENGTH_SHORT)
								.show();
						break;
					case 2:
						String response22 = msg22.obj.toString();
						JSONObject JSONobj22 = null;
						try {
							JSONobj22 = new JSONObject(response22);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {

							String Private = JSONobj22.getString("private");
							if (Private.equals("false")) {

								Handler handler = new Handler() {

									@Override
									public void handleMessage(
											android.os.Message msg) {
										switch (msg.what) {
										case 1:
											Exception e = (Exception) msg.obj;
											e.printStackTrace();
											android.util.Log
													.v("TAG",
															"con Failed"
																	+ e.toString());
											Toast.makeText(
													ChatActivity.this,
													" Connection to Internet Failed !",
													Toast.LENGTH_SHORT).show();
											break;
										case 2:
											try {
												JSONObject JSONobj = new JSONObject(
														msg.obj.toString());
												int rcd = JSONobj
														.getInt("ResponseCode");
												if (rcd == 1) {
													if (progressDialog != null
															&& progressDialog
																	.isShowing()) {
														progressDialog.cancel();
													}

													url = JSONobj
															.getString("tickleURL");

													showAlertForSharing();

												} else {
													android.util.Log.v("TAG",
															"Some Problem occured");
												}

											} catch (Exception ex) {
												Toast.makeText(
														getApplicationContext(),
														"Some ERROR occured During Network Call=====:  "
																+ ex.getMessage(),
														Toast.LENGTH_LONG)
														.show();
												android.util.Log.v("TAG",
														"eror con failed"
																+ ex.toString());
												if (progressDialog != null && progressDialog.isShowing()) {
													progressDialog.cancel();
												}
											}
											break;
										}
									};

								};

								HttpConnection obj = new HttpConnection(
										handler);

								String[] key = new String[] {};
								String[] value = new String[] {};

								obj.setkey(key);
								obj.setvalue(value);
								obj.post(
										Global_Application.URL
												+ "checkTickle.php?tickleSenderId="
												+ sender_id + "&tickleName="
												+ URLEncoder.encode(name),
										"0");

							} else if (Private.equals("true")) {
								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.cancel();
								}
								Toast.makeText(
										ChatActivity.this,
										"Stream marked as private and cannot be shared",
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						break;
					}
				}
			};
			HttpConnection obj22 = new HttpConnection(handler22);
			String[] key22 = new String[] {};
			String[] value22 = new String[] {};
			obj22.setkey(key22);
			obj22.setvalue(value22);
			obj22.post(
					Global_Application.URL + "CheckPrivate.php?tickleSenderId="
							+ sender_id + "&tickleName="
							+ URLEncoder.encode(name),
					"0");
		} else {
			showAlertForSharing();
		}

	}

	// Offers three ways to share url: the Facebook feed dialog, a copy to the clipboard, or an
	// ACTION_SEND chooser with the link in the text.
	private void showAlertForSharing() {
		android.util.Log.d("TAG", "URL to be shared===" + url);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				ChatActivity.this);
		alertDialogBuilder.setTitle("Sharing is caring");
		alertDialogBuilder
				.setMessage("Share this stream via:")
				.setCancelable(true)
				.setNeutralButton("Facebook",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								publishFeedDialog(url);

							}
						})

				.setNegativeButton("URL",
						new DialogInterface.OnClickListener() {

							@SuppressWarnings("deprecation")
							@SuppressLint("NewApi")
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The clipboard class depends on API level: before Honeycomb only
								// android.text.ClipboardManager exists, later levels take a
								// ClipData.
								if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
									android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
									clipboard.setText(url);
								} else {
									android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
									android.content.ClipData clip = android.content.ClipData
											.newPlainText("Copied Text", url);
									clipboard.setPrimaryClip(clip);
								}
								Toast.makeText(ChatActivity.this,
										"URL is copied to the clipboard.",
										Toast.LENGTH_SHORT).show();
							}
						})

				.setPositiveButton("Other Apps",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Intent sendIntent = new Intent();
								sendIntent.setAction(Intent.ACTION_SEND);
								sendIntent.putExtra(Intent.EXTRA_TEXT,
										"Come check out the reactions - " + url);
								sendIntent.setType("text/plain");
								startActivity(Intent.createChooser(sendIntent,
										"Share link to"));
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	// Asks for confirmation, then deletes by role. The post's creator has the local media file
	// removed and the post deleted on the server; anyone else, and a creator with deleteReplies
	// set, has their reactions removed through DeleteReactionVideo.php followed by a page reload.
	// A creator with deleteReplies set therefore sends both requests.
	public void deleteTickle() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				ChatActivity.this);
		alertDialogBuilder.setTitle("Delete");
		alertDialogBuilder
				.setMessage("This will permanently delete your contribution to this stream. Are you sure you want to do this?")
				.setCancelable(true)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								if (sender_id.equals(myuserid)) {

									File file = null;
									// The local path follows the same per-type naming as
									// setChatPage: raw name for .jpg and .gif, URL-encoded name
									// for .mp4.
									if (type.equals("image")) {
										String pic = sender_id + "_" + name
												+ ".jpg";
										file = new File(
												Global_Application.root + pic);
									} else if (type.equals("video_back")
											|| type.equals("video_front")) {
										try {
											String vid = sender_id
													+ "_"
													+ URLEncoder.encode(name,
															"UTF-8")
													+ ".mp4";
											file = new File(
													Global_Application.root
															+ vid);
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else if (type.equals("gif")) {
										String gif = sender_id + "_" + name
												+ ".gif";
										file = new File(
												Global_Application.root + gif);
									}
									// Without the local file no server request is made and the
									// user is told the post is already gone.
									if (file.exists()) {
										file.delete();
										final Handler handler1 = new Handler() {
											@Override
											public void handleMessage(
													Message msg) {
												switch (msg.what) {
												case 1:
													Exception e = (Exception) msg.obj;
													e.printStackTrace();
													android.util.Log
															.v("TAG",
																	"con Failed"
																			+ e.toString());
													break;
												case 2:
													// The displayed media is cleared once the server
													// answers, whatever its ResponseCode.
													if (type.equals("image")) {
														timage.setImageURI(null);
													} else if (type
															.equals("video_back")
															|| type.equals("video_front")) {
														tvideo.setBackgroundDrawable(null);
														tvideo.setVisibility(View.GONE);
														btnPlay.setVisibility(View.GONE);
													} else if (type
															.equals("gif")) {
														web_gif.setVisibility(View.GONE);
													}

													String response = msg.obj
															.toString();
													JSONObject JSONobj;
													try {
														JSONobj = new JSONObject(
																response);
														int rcd = JSONobj
																.getInt("ResponseCode");

														if (rcd == 1) {

															Toast toast = Toast
																	.makeText(
																			ChatActivity.this,
																			"Deleted",
																			Toast.LENGTH_SHORT);
															toast.show();
														} else {

															Toast toast = Toast
																	.makeText(
																			ChatActivity.this,
																			"Tickle is not deleted !!",
																			Toast.LENGTH_SHORT);
															toast.show();
														}
													} catch (JSONException e1) {
														e1.printStackTrace();
													}

													break;
												}
											}
										};

										HttpConnection obj = new HttpConnection(
												handler1);
										String[] key = new String[] {};
										String[] value = new String[] {};
										obj.setkey(key);
										obj.setvalue(value);
										obj.post(
												Global_Application.URL
														+ "DeleteTickleFromServer.php?myuserid="
														+ myuserid
														+ "&tickleName="
														+ URLEncoder.encode(name),
												"0");

									} else {
										AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
												ChatActivity.this);
										alertDialogBuilder
												.setTitle("Tickle");
										alertDialogBuilder
												.setMessage("Tickle is already deleted !!")
												.setCancelable(false)
												.setPositiveButton(
														"OK",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {
															}
														});
										AlertDialog alertDialog = alertDialogBuilder
												.create();
										alertDialog.show();
									}
								}

								// reactions and replies are cleared so the reload's setChatAdapter
								// sets them again only for kinds still present.
								if (!sender_id.equals(myuserid)
										|| deleteReplies) {
									reactions = false;
									replies = false;
									final Handler handler1 = new Handler() {
										@Override
										public void handleMessage(Message msg) {
											switch (msg.what) {
											case 1:
												Exception e = (Exception) msg.obj;
												e.printStackTrace();
												android.util.Log.v("TAG",
														"con Failed"
																+ e.toString());
												break;
											case 2:
												// The reload starts before the response is parsed,
												// and its handler cancels this progress dialog when
												// the new list arrives. ResponseCode 1 confirms, 3
												// means nothing of the viewer's was found, and other
												// codes report failure.
												progressDialog = ProgressDialog
														.show(ChatActivity.this,
																"Tickle",
																"Please wait...");
												AgainFetchReactionVideo();
												String response = msg.obj
														.toString();
												JSONObject JSONobj;
												try {
													JSONobj = new JSONObject(
															response);
													int rcd = JSONobj
															.getInt("ResponseCode");
													if (rcd == 1) {
														Toast toast = Toast
																.makeText(
																		ChatActivity.this,
																		"Deleted",
																		Toast.LENGTH_SHORT);
														toast.show();

													} else if (rcd == 3) {

														AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
																ChatActivity.this);
														alertDialogBuilder
																.setTitle("Tickle");
														alertDialogBuilder
																.setMessage(
																		"Reaction is already deleted or No reaction of yours!!")
																.setCancelable(
																		false)
																.setPositiveButton(
																		"OK",
																		new DialogInterface.OnClickListener() {
																			public void onClick(
																					DialogInterface dialog,
																					int id) {

																			}
																		});
														AlertDialog alertDialog = alertDialogBuilder
																.create();
														alertDialog.show();

													} else {
														Toast toast = Toast
																.makeText(
																		ChatActivity.this,
																		"Your reaction is not deleted !!",
																		Toast.LENGTH_SHORT);
														toast.show();
													}

												} catch (JSONException e1) {
													e1.printStackTrace();
												}
												break;
											}
										}
									};

									HttpConnection obj = new HttpConnection(
											handler1);

									String[] key = new String[] {};
									String[] value = new String[] {};
									obj.setkey(key);
									obj.setvalue(value);
									obj.post(
											Global_Application.URL
													+ "DeleteReactionVideo.php?myuserid="
													+ myuserid + "&tickleName="
													+ URLEncoder.encode(name),
											"0");

								}
							}
						})

				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	// Local paths of this run's reaction downloads in server order; read by Play All, by the
	// download completion count and by the exit paths that delete the files.
	ArrayList<String> reaction_name_array = new ArrayList<String>();
	// Downloads finished in this run, compared with the list size to enable Play All.
	int reaction_videos_done;

	// Triggers a page load when the strip is scrolled fully right. diff is the last child's right
	// edge minus the visible right edge: a child ending at 1200 in a 400-wide view scrolled to 800
	// gives 1200 - (400 + 800) = 0. Every scroll event that lands exactly on 0 posts another
	// request.
	@Override
	public void onScrollChanged(ScrollViewExt scrollView, int x, int y,
			int oldx, int oldy) {
		View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
		int diff = (view.getRight() - (scrollView.getWidth() + scrollView
				.getScrollX()));
		if (diff == 0) {
			android.util.Log.e("TAG", "scroll stop");
			FetchForWelcomeTickle();
		}
	}

	// Downloads one reaction video to file, then shows its thumbnail and play button on the card;
	// setChatAdapter sets every field before execution.
	public class DownloadReactionVideo extends AsyncTask<String, Void, String> {
		protected Context applicationContext;
		String reactionVideoName;

		ProgressBar progressBar;
		File file;
		String path;
		ImageView reaction;
		ImageView btnPlay;
		int lastvideo_index;

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			android.util.Log.i("onPreExecute", "onPreExecute");
		}

		/**
		 * Runs on the UI thread after the download, whether it succeeded or not: the thumbnail
		 * comes from path, which names the same file, and the completion count is compared with
		 * the list. Example with three reactions: the first two finishes leave Play All disabled
		 * and the third enables it. A failed download still counts, and a missing file gives a
		 * null thumbnail.
		 */
		@Override
		protected void onPostExecute(String result) {
			progressBar.setVisibility(View.GONE);
			btnPlay.setVisibility(View.VISIBLE);
			// Each task overwrites the activity's thumbAsBitmap and thumbAsDrawable; only the
			// card's own image view keeps its bitmap.
			thumbAsBitmap = ThumbnailUtils.createVideoThumbnail(path,
					Thumbnails.MINI_KIND);
			thumbAsDrawable = new BitmapDrawable(thumbAsBitmap);

			reaction.setImageBitmap(thumbAsBitmap);

			if (++reaction_videos_done == reaction_name_array.size()) {
				btnPlayAll.setEnabled(true);
			} else {
				btnPlayAll.setEnabled(false);
			}
		}

		/**
		 * Streams server "images/" + name into file through 5 KB buffers with the activity's
		 * timeouts. Errors are only logged, so an interrupted transfer leaves a partial file; the
		 * finally block closes whichever streams were opened. Always returns null.
		 */
		@Override
		protected String doInBackground(String... params) {
			progressBar.setVisibility(View.VISIBLE);
			android.util.Log.i("doInBackground--Object",
					"doInBackground--Object");
			BufferedInputStream inStream = null;
			FileOutputStream outStream = null;
			try {
				URL url = new URL(Global_Application.URL + "images/"
						+ reactionVideoName);
				URLConnection ucon = url.openConnection();
				ucon.setReadTimeout(TIMEOUT_SOCKET);
				ucon.setConnectTimeout(TIMEOUT_CONNECTION);

				InputStream is = ucon.getInputStream();
				inStream = new BufferedInputStream(is, 1024 * 5);

				outStream = new FileOutputStream(file);
				byte[] buff = new byte[5 * 1024];

				int len;
				while ((len = inStream.read(buff)) != -1) {
					outStream.write(buff, 0, len);
				}

				outStream.flush();
				outStream.close();
				inStream.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			} finally {
				try {
					if (inStream != null)
						inStream.close();
					if (outStream != null)
						outStream.close();
				} catch (IOException e) {
				}
			}
			return null;
		}

	}

	// Downloads the post's own video again. Unlike DownloadReactionVideo it writes into a
	// temporary file in the target's directory and renames it onto the target at the end, so a
	// broken transfer leaves no partial video at path.
	public class DownloadReactionVideo_tickle_video extends
			AsyncTask<String, Void, String> {
		protected Context applicationContext;
		String reactionVideoName;

		ProgressBar progressBar;
		File file;
		String path;
		int position;

		@Override
		protected void onPreExecute() {
			android.util.Log.i("onPreExecute punches", "onPreExecute");
			progressBar.setVisibility(View.VISIBLE);

			android.util.Log.e("chat act",
					"server path-----" + Global_Application.URL
							+ "images/"
							+ reactionVideoName);
		}

		/**
		 * Shows the video again only if the file exists and gives a thumbnail; a file without one
		 * gets a toast, and a missing file hides the video and play button.
		 */
		@Override
		protected void onPostExecute(String result) {
			progressBar.setVisibility(View.GONE);

			File myDir = new File(path);
			android.util.Log.e("chat activirty", "path===" + path);
			if (myDir.exists()) {
				android.util.Log.e("TAG", "setting video uri.............");

				Uri imgUri = Uri.fromFile(myDir);

				try {
					Bitmap thumbAsBitmap = ThumbnailUtils.createVideoThumbnail(path,
							Thumbnails.MINI_KIND);
					BitmapDrawable thumbAsDrawable = new BitmapDrawable(thumbAsBitmap);
					android.util.Log.e("chatactivity", thumbAsBitmap + "");
					if (thumbAsBitmap != null) {
						tvideo.setVisibility(View.VISIBLE);
						btnPlay.setVisibility(View.VISIBLE);
						tvideo.setVideoURI(imgUri);
						tvideo.pause();
					} else {
						Toast.makeText(ChatActivity.this,
								"Video is not downloaded properly !!",
								Toast.LENGTH_SHORT).show();
					}

					tvideo.setBackgroundDrawable(thumbAsDrawable);

				} catch (Exception e) {
					android.util.Log
							.e("TAG",
									"Exception when setting video uri.............");

					e.printStackTrace();
				}

			} else {
				btnPlay.setVisibility(View.GONE);
				tvideo.setVisibility(View.GONE);

				android.util.Log
						.e("Chat activityyyy", "video not downloaded.....");
			}

		}

		@Override
		protected String doInBackground(String... params) {
			android.util.Log.i("doInBackground--Object_punches",
					"doInBackground--Object");
			InputStream input = null;
			OutputStream output = null;
			File part = null;
			try {

				URL url = new URL(Global_Application.URL + "images/"
						+ reactionVideoName);
				URLConnection connection = url.openConnection();
				connection.connect();

				// download the file into a file of this task's own, which takes the name once whole
				input = new BufferedInputStream(url.openStream());
				part = File.createTempFile("download", null, file.getParentFile());
				output = new FileOutputStream(part);

				byte data[] = new byte[1024];

				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);

				}

				output.flush();
				output.close();
				input.close();
				// If renameTo returns false, the finally block deletes the temporary file and the
				// target stays absent, so onPostExecute hides the video.
				part.renameTo(file);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			} finally {
				try {
					if (input != null)
						input.close();
					if (output != null)
						output.close();
				} catch (IOException e) {
				}
				// After a successful rename the temporary path no longer exists, so this only
				// removes what a failed or interrupted download left behind.
				if (part != null)
					part.delete();
			}
			return null;
		}

	}
}
