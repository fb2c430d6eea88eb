/*
 * Exercises the reactions tab and the chat screen it opens, setting up data through the same
 * server endpoints. `register`, `befriend`, `sendTickle` and `react` build the data a test needs;
 * then `home` logs the creator in and `tab` switches to the reactions list. `open` taps a tickle's
 * row, builds ChatActivity from the started intent and waits for its layout, and `card` finds
 * reaction and reply cards by heading as downloads fill them. The app's statics are reset before
 * each test, and `seq` keeps emails, file names and new ids distinct within a run. Some tests set
 * stub.* system properties and clear them in finally blocks.
 */
package com.brivalin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.ImageDecoder;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.aviary.android.feather.FeatherActivity;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import globaldata.Global_Application;

/** The reactions tab (FragmentTab3) and the chat screen (ChatActivity). */
@Config(shadows = { ReactionsChatTest.FileImageDecoder.class, CameraDevice.Picture.class })
public class ReactionsChatTest extends AppTestBase {
	/**
	 * Robolectric's legacy ImageDecoder shadow lacks SDK 35's file-descriptor source, which
	 * ImageView.setImageURI(file uri) uses; this reads the file as a stream instead.
	 */
	@Implements(ImageDecoder.class)
	public static class FileImageDecoder extends ShadowImageDecoder {
		@Implementation
		protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) {
			// Wraps the descriptor in a stream with an 8 KB buffer; the length argument is not
			// used.
			return nCreate(new FileInputStream(fd), new byte[8192], animated, src);
		}
	}

	// Static, so it keeps counting across tests; every use pre-increments it, so the first value
	// is 1.
	static int seq;
	// The content of every uploaded reaction video; the chat test reads the played file back and
	// compares it to this text.
	static final String REACTION = "reaction video bytes";

	@Before
	public void freshProcess() {
		// The app's statics outlive a test here, but not a process start on a device.
		FragmentTab3.actualListView = null;
		HomeActivity.adapter2 = null;
		HomeActivity.ab_punches = null;
		Global_Application.update = Global_Application.redirect_chat_room = Global_Application.setTab3 = Global_Application.ShareFromTab3 = false;
	}

	// ---- server setup through its endpoints ----


	static String register(String name) throws Exception {
		// Each call builds a new email from `seq` and returns the server's `userID`.
		return call("registerEmail.php", "email", "u" + (++seq) + "@mail.test", "uname", name, "password", "pw")
				.getString("userID");
	}

	static void befriend(String a, String b) throws Exception {
		// Two steps in order: `a` sends the request, then `b` accepts it, which makes them
		// friends.
		call("InsertFriends.php", "senderfriendid", a, "receiverfriendid", b);
		call("AccptInsertFriend.php", "myuserid", b, "id", a);
	}

	static void sendTickle(String from, String name, String type, boolean priv, String to) throws Exception {
		// An 8 by 6 PNG, whose width the chat test finds again in the tickle's drawable. The file
		// name is Picture_ + from + _ + seq, with .jpg for images and .mp4 for every other type.
		// The receivers argument may list several ids separated by commas.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", out);
		call("UploadTickle.php", "vdata", Base64.getEncoder().encodeToString(out.toByteArray()), "fname",
				"Picture_" + from + "_" + (++seq) + (type.equals("image") ? ".jpg" : ".mp4"), "tickleName", name,
				"mediaType", type, "tickleSender", from, "receivers", to, "receiverNames", "Bob", "private", "" + priv);
	}

	/** A reaction video recorded while viewing the tickle (UploadAll.php, as ViewTickle sends it). */
	static void react(String who, String sender, String tickle) throws Exception {
		// `who` is the reacting user and `sender` the tickle's creator; the body is always
		// REACTION's bytes.
		call("UploadAll.php", "vdata", Base64.getEncoder().encodeToString(REACTION.getBytes()), "fname",
				"Reaction_" + who + "_" + (++seq) + ".mp4", "tickleReceiver", who, "tickleSender", sender, "tickleName", tickle);
	}

	// ---- the app ----

	/** The logged-in user's HomeActivity once its launch load of MyPunches.php has answered. */
	static HomeActivity home(String me, String name) throws Exception {
		storeLogin(me, name);
		// The wait ends when `punches` is null or non-empty; an empty array keeps it polling.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> Global_Application.punches == null || Global_Application.punches.length() > 0);
		return home;
	}

	static void tab(HomeActivity home, int i) throws Exception {
		// Tab 1 is the inbox and tab 2 the reactions tab. The wait needs FragmentTab3 to have set
		// its list again, since `freshProcess` clears it.
		home.getSupportActionBar().getTabAt(i).select();
		waitFor(() -> FragmentTab3.actualListView != null);
	}

	static int row(String tickle) throws Exception {
		// The adapter position is the index in `Global_Application.punches` plus one, so a tickle
		// at index 0 is row 1.
		for (int i = 0; i < Global_Application.punches.length(); i++)
			if (Global_Application.punches.getJSONObject(i).getString("tickleName").equals(tickle))
				return i + 1; // the pull-to-refresh header is position 0
		throw new AssertionError("no row " + tickle);
	}

	/** Taps the tickle's row once it is enabled (its media is local) and opens the chat it starts. */
	static ChatActivity open(HomeActivity home, String tickle) throws Exception {
		final ListView list = FragmentTab3.actualListView;
		final int p = row(tickle);
		// Taps only after the row is enabled, passing the child view found from the first visible
		// position.
		waitFor(() -> list.getAdapter().isEnabled(p));
		list.performItemClick(list.getChildAt(p - list.getFirstVisiblePosition()), p, p);
		return chat(shadowOf(home).getNextStartedActivity());
	}

	static ChatActivity chat(Intent intent) throws Exception {
		// The intent must name ChatActivity explicitly, and the wait ends once the reactions grid
		// is in the view tree.
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		waitFor(() -> chat.findViewById(R.id.llGridLayout) != null);
		return chat;
	}

	/** The reaction or reply card whose heading is the given text, e.g. "Bob's Reaction". */
	static View card(final ChatActivity chat, final String heading) throws Exception {
		// Polls both the reactions grid and the replies list. Each card's `recordingof` text is
		// its heading, and the last card with that heading wins.
		final View[] found = new View[1];
		waitFor(() -> {
			for (int id : new int[] { R.id.llGridLayout, R.id.scroll_linear }) {
				ViewGroup g = (ViewGroup) chat.findViewById(id);
				for (int i = 0; i < g.getChildCount(); i++)
					if (((TextView) g.getChildAt(i).findViewById(R.id.recordingof)).getText().toString().equals(heading))
						found[0] = g.getChildAt(i);
			}
			return found[0] != null;
		});
		return found[0];
	}

	static void click(AlertDialog dialog, int button) throws Exception {
		// Idling the main looper runs whatever the button's listener posted before the caller
		// checks.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A finger dragging the list down from its top and letting go. */
	static void pullDown(View v) {
		// All events share one timestamp; moves run from y 30 to 390 in steps of 30 (13 moves)
		// before lifting at 400.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 400; y += 30)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	static void comment(View box, int button, int edit, int send, String text) {
		// Opens the comment box, types the text and presses send; an empty text exercises the
		// blank check.
		box.findViewById(button).performClick();
		((EditText) box.findViewById(edit)).setText(text);
		box.findViewById(send).performClick();
	}

	static void waitListed(final ListView list, final String text) throws Exception {
		waitFor(() -> {
			// Builds each row's view fresh through `getView` to read its `Ticomment` text; a list
			// with no adapter yet counts as not listed.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.Ticomment)).getText().toString().equals(text))
					return true;
			return false;
		});
	}

	// ---- 1. reactions list ----

	@Test
	public void reactionsTabListsMyTicklesWithTheirLastReaction() throws Exception {
		String me = register("Ann Lee"), bob = register("Bob Stone");
		befriend(me, bob);
		sendTickle(me, "Sunset", "image", false, bob);
		// The reaction gives the row a time line that begins "Last Reaction".
		react(bob, me, "Sunset");
		HomeActivity home = home(me, "Ann Lee");
		tab(home, 2);
		ListView list = FragmentTab3.actualListView;
		// First launch: the tab shows the list HomeActivity already loaded.
		assertSame(HomeActivity.adapter2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter());
		// The adapter sits inside a HeaderViewListAdapter because of the header row, and the data
		// is the same array HomeActivity keeps.
		assertSame(HomeActivity.ab_punches, Global_Application.punches);
		View sunset = list.getAdapter().getView(row("Sunset"), null, list);
		assertEquals("Sunset", ((TextView) sunset.findViewById(R.id.tickle_name)).getText().toString());
		// `friends` shows the `receiverNames` value that `sendTickle` always sends.
		assertEquals("Bob", ((TextView) sunset.findViewById(R.id.friends)).getText().toString());
		assertTrue(((TextView) sunset.findViewById(R.id.time)).getText().toString().startsWith("Last Reaction "));
	}

	@Test
	public void emptyViewReactionPushReloadAndPullToRefresh() throws Exception {
		String me = "77" + (++seq); // a Facebook login the server does not know yet: no list
		HomeActivity home = home(me, "Cy Dean");
		tab(home, 2);
		// With no list for an unknown login, the help panel shows and the pull-to-refresh list is
		// hidden.
		waitFor(() -> FragmentTab3.llRequest.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, FragmentTab3.mPullRefreshListView.getVisibility());

		// A reaction push while the app is in front sets the flag (GCMIntentService); the list
		// reloads once the user is back on the tab, and the flag is cleared.
		call("insertUser.php", "userid", me, "name", "Cy Dean");
		String bob = register("Bob Stone");
		befriend(me, bob);
		sendTickle(me, "Lake", "image", false, bob);
		react(bob, me, "Lake");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
		prefs.edit().putBoolean("isForeground_reaction", true).commit();
		tab(home, 1);
		tab(home, 2);
		waitFor(() -> FragmentTab3.actualListView.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, FragmentTab3.llRequest.getVisibility());
		assertTrue(Global_Application.punches.toString().contains("Lake"));
		assertFalse(prefs.getBoolean("isForeground_reaction", true));

		// A pull-to-refresh reload must update the same statics HomeActivity holds, checked by
		// identity below.
		sendTickle(me, "Hill", "image", false, bob);
		pullDown(FragmentTab3.mPullRefreshListView);
		waitFor(() -> Global_Application.punches.toString().contains("Hill"));
		assertSame(HomeActivity.ab_punches, Global_Application.punches);
		assertSame(HomeActivity.adapter2, ((HeaderViewListAdapter) FragmentTab3.actualListView.getAdapter()).getWrappedAdapter());
	}

	@Test
	public void aDroppedDownloadLeavesNoFileAndIsFetchedAgain() throws Exception {
		String me = register("Ann Lee"), bob = register("Bob Stone");
		befriend(me, bob);
		sendTickle(me, "Sunset", "image", false, bob);
		// The server names the media file, and images/ plus that name is the path the app
		// downloads.
		String media = "images/" + call("MyPunches.php", "myuserid", me).getJSONArray("Data").getJSONObject(0).getString("mediaUrl");
		// `server.cut` names the path whose download the test server drops; setting it to null
		// restores normal answers.
		server.cut = media;
		HomeActivity home = home(me, "Ann Lee");
		tab(home, 2);
		final ListView list = FragmentTab3.actualListView;
		final int p = row("Sunset");
		// The row becomes enabled even though its download was cut, and no partial file is left.
		waitFor(() -> list.getAdapter().isEnabled(p));
		final File local = new File(Global_Application.root + me + "_Sunset.jpg");
		assertFalse(local.exists());
		server.cut = null;
		list.getAdapter().getView(p, null, list); // the row is shown again
		waitFor(() -> local.exists());
		// The local file must match the full server file in length.
		byte[] whole = new URL(Global_Application.URL + media).openStream().readAllBytes();
		assertEquals(whole.length, Files.readAllBytes(local.toPath()).length);
	}

	// ---- 2. open a tickle's chat ----

	@Test
	public void tappingARowOpensTheChatWithTheTickleAndItsReactions() throws Exception {
		String me = register("Ann Lee"), bob = register("Bob Stone");
		befriend(me, bob);
		sendTickle(me, "Sunset", "image", false, bob);
		react(bob, me, "Sunset");
		HomeActivity home = home(me, "Ann Lee");
		tab(home, 2);
		ChatActivity chat = open(home, "Sunset");

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
		// Tapping stores the tickle's details in default preferences for ChatActivity: creator id,
		// tickle name, media type and creator name.
		assertEquals(me + "|Sunset|image|Ann Lee", prefs.getString("id", null) + "|" + prefs.getString("ticklename", null)
				+ "|" + prefs.getString("mediaType", null) + "|" + prefs.getString("creatorname", null));
		assertTrue(prefs.getString("mediaUrl", "").startsWith("Picture_" + me));
		// `createdat` has the form yyyy-MM-dd HH:mm:ss.
		assertTrue(prefs.getString("createdat", "").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("Sunset", ((TextView) chat.getActionBar().getCustomView().findViewById(R.id.chat_title)).getText());
		assertEquals("Ann Lee's Tickle", ((TextView) chat.findViewById(R.id.creatername)).getText().toString());
		// Width 8 matches the PNG that `sendTickle` uploaded, so the chat shows the tickle's own
		// picture.
		assertEquals(8, ((ImageView) chat.findViewById(R.id.timageview)).getDrawable().getIntrinsicWidth());

		// The play button appears once the reaction video is local. Playing it opens a dialog
		// whose VideoView path holds REACTION's bytes.
		final View bobs = card(chat, "Bob's Reaction");
		waitFor(() -> bobs.findViewById(R.id.btnPlay).getVisibility() == View.VISIBLE);
		bobs.findViewById(R.id.btnPlay).performClick();
		VideoView video = (VideoView) ShadowDialog.getLatestDialog().findViewById(R.id.videoView1);
		assertEquals(REACTION, new String(Files.readAllBytes(new File(shadowOf(video).getVideoPath()).toPath())));

		// The stacked bar is tab_select's colour, not its resource id.
		View bar = chat.getWindow().getDecorView().findViewById(Resources.getSystem().getIdentifier("action_bar_container", "id", "android"));
		// The stacked background is a private field of the action bar container, read by
		// reflection.
		ColorDrawable stacked = ReflectionHelpers.getField(bar, "mStackedBackground");
		assertEquals(chat.getResources().getColor(R.color.tab_select), stacked.getColor());
	}

	@Test
	public void welcomeTickleWithoutReactionsSaysSo() throws Exception {
		// The two welcome tickles are fetched through FetchReactionVideos_iPhone.php.
		HomeActivity home = home(register("Ann Lee"), "Ann Lee");
		tab(home, 2);
		open(home, "Welcome to Tickle");
		waitToast("There are no reactions/replies to this tickle");
	}

	@Test
	public void aGifWhoseNameHasAnApostropheShowsInTheChat() throws Exception {
		String me = register("Ann Lee"), bob = register("Bob Stone");
		befriend(me, bob);
		// The apostrophe must not end the CSS url string the WebView receives, or the file check
		// below fails.
		sendTickle(me, "Ann's Party", "gif", false, bob);
		HomeActivity home = home(me, "Ann Lee");
		tab(home, 2);
		ChatActivity chat = open(home, "Ann's Party");
		String html = shadowOf((WebView) chat.findViewById(R.id.web_gif)).getLastLoadDataWithBaseURL().data;
		int at = html.indexOf("url('") + 5;
		// the CSS string ends at the next quote
		assertTrue(new File(URI.create(html.substring(at, html.indexOf('\'', at)))).exists());
	}

	@Test
	public void playAllWaitsForEveryReactionAndStartsOverAfterATap() throws Exception {
		String me = register("Ann Lee"), bob = register("Bob Stone"), cy = register("Cy Dean");
		befriend(me, bob);
		befriend(me, cy);
		// Comma-separated receivers send one tickle to both friends, and both react.
		sendTickle(me, "Sunset", "image", false, bob + "," + cy);
		react(bob, me, "Sunset");
		react(cy, me, "Sunset");
		HomeActivity home = home(me, "Ann Lee");
		tab(home, 2);
		final ListView list = FragmentTab3.actualListView;
		final int p = row("Sunset");
		waitFor(() -> list.getAdapter().isEnabled(p));
		List<Runnable> downloads = new ArrayList<Runnable>();
		// Queued AsyncTasks collect in `downloads` instead of running, so the test controls when
		// each one finishes and in what order.
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
		ChatActivity chat;
		try {
			chat = open(home, "Sunset");
			card(chat, "Bob's Reaction");
			card(chat, "Cy's Reaction");
			// the reaction downloads end last one first
			for (int i = downloads.size() - 1; i >= 0; i--) {
				downloads.get(i).run();
				// Idling after each task lets its completion run on the main thread before the
				// next task runs.
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			// The default executor comes back even if a wait fails, so later tests run tasks
			// normally.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		Button all = (Button) chat.findViewById(R.id.btnPlayAll);
		// Play All is enabled once both downloads have ended.
		assertTrue(all.isEnabled());
		all.performClick();
		Dialog playing = ShadowDialog.getLatestDialog();
		String first = shadowOf((VideoView) playing.findViewById(R.id.videoView1)).getVideoPath();
		long t = SystemClock.uptimeMillis();
		playing.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)); // a tap closes it
		shadowOf(Looper.getMainLooper()).idle();
		// After a tap closed the dialog, Play All starts over with the same first video.
		all.performClick();
		assertEquals(first, shadowOf((VideoView) ShadowDialog.getLatestDialog().findViewById(R.id.videoView1)).getVideoPath());
	}

	// ---- 3. comments ----

	@Test
	public void commentsOnAReactionAndOnTheTickleShowInTheirLists() throws Exception {
		String me = register("Ann Lee"), bob = register("Bob Stone");
		befriend(me, bob);
		sendTickle(me, "Sunset", "image", false, bob);
		react(bob, me, "Sunset");
		HomeActivity home = home(me, "Ann Lee");
		tab(home, 2);
		ChatActivity chat = open(home, "Sunset");

		View bobs = card(chat, "Bob's Reaction");
		// The reaction card has its own comment box and comment list.
		comment(bobs, R.id.commentButton, R.id.EnterComment, R.id.btnsend, "Ha, look at you");
		waitListed((ListView) bobs.findViewById(R.id.reaction_comments), "Ha, look at you");

		// The tickle's comment controls sit in the chat's content view, and its send button also
		// has the id `btnsend`.
		comment(chat.findViewById(android.R.id.content), R.id.TicommentButton, R.id.TiEnterComment, R.id.btnsend, "Nice sky");
		ListView tickleComments = (ListView) chat.findViewById(R.id.image_comments);
		waitListed(tickleComments, "Nice sky");
		// The first comment row names its writer by first name only.
		assertEquals("Ann", ((TextView) tickleComments.getAdapter().getView(0, null, tickleComments).findViewById(R.id.TicommentOf)).getText().toString());
	}

	@Test
	public void blankCommentsAreRefused() throws Exception {
		String me = register("Ann Lee"), bob = register("Bob Stone");
		befriend(me, bob);
		sendTickle(me, "Sunset", "image", false, bob);
		react(bob, me, "Sunset");
		HomeActivity home = home(me, "Ann Lee");
		tab(home, 2);
		ChatActivity chat = open(home, "Sunset");
		comment(chat.findViewById(android.R.id.content), R.id.TicommentButton, R.id.TiEnterComment, R.id.btnsend, "");
		assertEquals("Comment was Blank !", ShadowToast.getTextOfLatestToast());
		// Clears the first toast, so the second assertion sees only the reaction card's toast.
		ShadowToast.reset();
		comment(card(chat, "Bob's Reaction"), R.id.commentButton, R.id.EnterComment, R.id.btnsend, "");
		assertEquals("Comment was Blank !", ShadowToast.getTextOfLatestToast());
		// Neither blank comment reached the server.
		assertEquals(0, call("getTickleComments.php", "tickleSenderId", me, "tickleName", "Sunset").getJSONArray("data").length());
	}

	// ---- 4. picture reply ----

	@Test
	public void takeNewPhotoRepliesWithAPicture() throws Exception {
		String me = register("Ann Lee"), bob = register("Bob Stone");
		befriend(me, bob);
		sendTickle(me, "Sunset", "image", false, bob);
		HomeActivity home = home(me, "Ann Lee");
		tab(home, 2);
		ChatActivity chat = open(home, "Sunset");
		chat.findViewById(R.id.btnAddPicture).performClick();
		// Add Picture asks first, and Take New Photo starts a fresh HomeActivity whose camera tab
		// takes the picture.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Reply to this Tickle", shadowOf(ask).getTitle().toString());
		click(ask, AlertDialog.BUTTON_POSITIVE); // Take New Photo

		// The camera tab of a new HomeActivity takes the picture the camera delivers.
		final HomeActivity camera = Robolectric.buildActivity(HomeActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		File picture = File.createTempFile("picture", ".jpg");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		// `stub.camera.picture` points the camera stub at a 64 by 48 JPEG.
		System.setProperty("stub.camera.picture", picture.getPath());
		FragmentTab1.viewControl.findViewById(R.id.capture).performClick();
		waitFor(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
		// The editor start is recorded both as a for-result start and as a plain start. Popping
		// the plain one keeps it out of the later wait for the chat start.
		ShadowActivity.IntentForResult edit = shadowOf(camera).getNextStartedActivityForResult();
		shadowOf(camera).getNextStartedActivity(); // the same start
		FeatherActivity editor = Robolectric.buildActivity(FeatherActivity.class, edit.intent).setup().get();
		// The editor's result goes back to the camera activity, which then starts the chat again.
		shadowOf(camera).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);

		ChatActivity again = chat(shadowOf(camera).getNextStartedActivity());
		final ImageView reply = (ImageView) card(again, "Ann's Reply").findViewById(R.id.picture_rpl);
		waitFor(() -> {
			// Picasso hands its results over after a 200 ms delay on its own looper.
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			return reply.getDrawable() != null;
		});
		assertEquals(View.VISIBLE, reply.getVisibility());
	}

	@Test
	public void pictureRepliesOnlyOnPictureTickles() throws Exception {
		String me = register("Ann Lee"), bob = register("Bob Stone");
		befriend(me, bob);
		sendTickle(me, "Jump", "video_back", false, bob);
		HomeActivity home = home(me, "Ann Lee");
		tab(home, 2);
		ChatActivity chat = open(home, "Jump");
		chat.findViewById(R.id.btnAddPicture).performClick();
		// A `video_back` tickle gets a toast and starts nothing.
		assertEquals("Picture replies only work on picture Tickles", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(chat).getNextStartedActivity());
	}

	@Test
	public void cancellingThePhotoEditorKeepsTheLogin() throws Exception {
		String me = register("Ann Lee"), bob = register("Bob Stone");
		befriend(me, bob);
		sendTickle(me, "Sunset", "image", false, bob);
		HomeActivity home = home(me, "Ann Lee");
		tab(home, 2);
		ChatActivity chat = open(home, "Sunset");
		// The id gives the Facebook login stub a user to log in, so a Parse user exists.
		System.setProperty("stub.facebook.id", "fb" + me);
		try {
			ParseFacebookUtils.logIn(chat, new LogInCallback() {
				public void done(ParseUser user, ParseException e) {
				}
			});
			chat.findViewById(R.id.btnAddPicture).performClick();
			// Cancelling the editor's result must not log the user out.
			click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE); // Use Existing Photo
			ShadowActivity.IntentForResult edit = shadowOf(chat).getNextStartedActivityForResult();
			assertEquals(FeatherActivity.class.getName(), edit.intent.getComponent().getClassName());
			shadowOf(chat).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
			assertNotNull(ParseUser.getCurrentUser());
			waitFor(() -> !chat.progressDialog.isShowing()); // the reload after the picture ends within this test
		} finally {
			// Clearing the property and logging out keeps the next test from starting with a user.
			System.clearProperty("stub.facebook.id");
			ParseUser.logOut();
		}
	}

	// ---- 5. add a friend from the chat ----

	/** Bob sent "Party" to Ann and Cy; Ann and Cy (not friends) both reacted; Ann opens it. */
	static ChatActivity partyChat(String me, String cy) throws Exception {
		// The creator befriends both receivers, who stay strangers to each other; `cy` reacts
		// first, then `me`.
		String bob = register("Bob Stone");
		befriend(bob, me);
		befriend(bob, cy);
		sendTickle(bob, "Party", "image", false, me + "," + cy);
		react(cy, bob, "Party");
		react(me, bob, "Party");
		HomeActivity home = home(me, "Ann Lee");
		tab(home, 2);
		return open(home, "Party");
	}

	@Test
	public void addFriendFromTheChatSendsARequest() throws Exception {
		final String me = register("Ann Lee"), cy = register("Cy Dean");
		ChatActivity chat = partyChat(me, cy);
		// The user's own reaction card has no Add Friend button, while the other receiver's card
		// shows one once its request state is known.
		assertEquals(View.GONE, card(chat, "Ann's Reaction").findViewById(R.id.btnAddFriend).getVisibility());
		final Button add = (Button) card(chat, "Cy's Reaction").findViewById(R.id.btnAddFriend);
		waitFor(() -> add.getVisibility() == View.VISIBLE);
		assertEquals("Add Friend", add.getText().toString());
		add.performClick();
		waitToast("Friend request sent");
		assertEquals("Request sent", add.getText().toString());
		// The request lands in `cy`'s inbox as a request row from `me`; it is polled because it
		// may arrive after the toast.
		waitFor(() -> {
			JSONArray inbox = call("MyTickles.php", "myuserid", cy).optJSONArray("Data");
			for (int i = 0; inbox != null && i < inbox.length(); i++)
				if (inbox.getJSONObject(i).getString("tickleSender").equals(me)
						&& inbox.getJSONObject(i).getString("mediaType").equals("request"))
					return true;
			return false;
		});
	}

	@Test
	public void addFriendButtonShowsTheRequestStateTheServerReports() throws Exception {
		String me = register("Ann Lee"), cy = register("Cy Dean");
		// A request sent before the chat opens makes the button read "Request sent", and tapping
		// it only reports that and hides the button.
		call("InsertFriends.php", "senderfriendid", me, "receiverfriendid", cy, "senderfriendname", "Ann Lee");
		ChatActivity chat = partyChat(me, cy);
		final Button add = (Button) card(chat, "Cy's Reaction").findViewById(R.id.btnAddFriend);
		waitFor(() -> add.getText().toString().equals("Request sent"));
		add.performClick();
		waitToast("Request already sent");
		assertEquals(View.GONE, add.getVisibility());
	}

	// ---- 6. share and delete ----

	@Test
	public void shareOpensTheFacebookFeedDialog() throws Exception {
		String me = register("Ann Lee"), bob = register("Bob Stone");
		befriend(me, bob);
		sendTickle(me, "Sunset", "image", false, bob);
		HomeActivity home = home(me, "Ann Lee");
		tab(home, 2);
		ChatActivity chat = open(home, "Sunset");
		// Both properties feed the Facebook stub and are cleared afterwards, so other tests see no
		// Facebook user.
		System.setProperty("stub.facebook.id", "fb" + me);
		System.setProperty("stub.facebook.name", "Ann Lee");
		try {
			chat.findViewById(R.id.llShare).performClick();
			waitFor(() -> {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && "Sharing is caring".equals(shadowOf(d).getTitle().toString());
			});
			// The neutral button of the "Sharing is caring" dialog posts the share.
			click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
			waitToast("Stream shared");
		} finally {
			System.clearProperty("stub.facebook.id");
			System.clearProperty("stub.facebook.name");
		}
	}

	@Test
	public void privateTicklesAreNotShared() throws Exception {
		String me = register("Ann Lee"), bob = register("Bob Stone");
		befriend(me, bob);
		// Passing `true` for `priv` marks the tickle private.
		sendTickle(me, "Secret", "image", true, bob);
		HomeActivity home = home(me, "Ann Lee");
		tab(home, 2);
		open(home, "Secret").findViewById(R.id.llShare).performClick();
		waitToast("Stream marked as private and cannot be shared");
	}

	static void overflowDelete(ChatActivity chat) throws Exception {
		// Overflow opens Settings; its positive button asks to Delete, and the second positive
		// button confirms.
		chat.getActionBar().getCustomView().findViewById(R.id.overflow).performClick();
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Settings", shadowOf(settings).getTitle().toString());
		click(settings, AlertDialog.BUTTON_POSITIVE);
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete", shadowOf(sure).getTitle().toString());
		click(sure, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void deleteRemovesMyTickleFromTheServer() throws Exception {
		String me = register("Ann Lee"), bob = register("Bob Stone");
		befriend(me, bob);
		sendTickle(me, "Sunset", "image", false, bob);
		HomeActivity home = home(me, "Ann Lee");
		tab(home, 2);
		ChatActivity chat = open(home, "Sunset");
		overflowDelete(chat);
		waitToast("Deleted");
		// The creator's delete clears the picture in the open chat. The server still lists the
		// tickle in MyPunches, with `available` set to "no".
		assertNull(((ImageView) chat.findViewById(R.id.timageview)).getDrawable());
		JSONArray punches = call("MyPunches.php", "myuserid", me).getJSONArray("Data");
		assertEquals("Sunset", punches.getJSONObject(0).getString("tickleName"));
		assertEquals("no", punches.getJSONObject(0).getString("available"));
	}

	@Test
	public void deleteRemovesMyReactionOnlyOnce() throws Exception {
		String me = register("Ann Lee"), cy = register("Cy Dean");
		final ChatActivity chat = partyChat(me, cy);
		// Waits for the user's own reaction card before deleting, so the delete has something to
		// remove.
		card(chat, "Ann's Reaction");
		overflowDelete(chat);
		waitToast("Deleted");
		waitFor(() -> ((ViewGroup) chat.findViewById(R.id.llGridLayout)).getChildCount() == 1); // the chat is fetched again
		card(chat, "Cy's Reaction");

		// A second delete finds no reaction of this user and answers with a Tickle alert instead
		// of the Deleted toast.
		overflowDelete(chat);
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return "Tickle".equals(shadowOf(d).getTitle().toString()) && d.isShowing();
		});
		assertEquals("Reaction is already deleted or No reaction of yours!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
