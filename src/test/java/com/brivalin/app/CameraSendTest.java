/*
 * Exercises Home's camera tab and the sharing page end to end. Before each test two registered
 * users are made friends and share a group, Home is built with a stored login, the camera output
 * comes from temp files, and Media answers media-store queries with the picked file. A capture,
 * gallery pick or imgur link ends in the sharing page being started with mediatype stored in the
 * User preferences, which assertSharingPage checks; pictures pass through the editor first, run by
 * edit. Sending is checked on the backend by reading the receiver's newest tickle.
 */
package com.brivalin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import com.aviary.android.feather.FeatherActivity;

import globaldata.Global_Application;
import myclasses.RayMenu;

/** The camera tab (photo, video, gallery, imgur link, flash and camera switch) and sending. */
@Config(shadows = { CameraDevice.Picture.class, CameraDevice.Recorder.class })
public class CameraSendTest extends AppTestBase {
	// me and bob are the backend user ids of the two friends; ctrl drives Home's lifecycle for the
	// tests that pause and resume it.
	String me, bob;
	ActivityController<HomeActivity> ctrl;
	HomeActivity home;
	File picture, video;

	/** The device's media store: every item is the file last picked (no item when that is null). */
	public static class Media extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance; pick sets it just before
		 * answering the picker.
		 */
		static String picked;

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] projection, String s, String[] a, String o) {
			// addRow needs one value per column, so the app's query must ask for a single column.
			MatrixCursor c = new MatrixCursor(projection);
			if (picked != null)
				c.addRow(new Object[] { picked });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}


	static String register(String name) throws Exception {
		// nanoTime keeps every email unique, since the backend keeps its data across the tests of
		// the class.
		return call("registerEmail.php", "email", System.nanoTime() + "@mail.test", "uname", name, "password", "pw").getString("userID");
	}

	@Before
	public void start() throws Exception {
		picture = File.createTempFile("picture", ".jpg");
		// A real 64x48 JPEG, so that decoding can show the 90-degree turn in takePhoto; the video
		// file needs only bytes to copy.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		video = File.createTempFile("video", ".mp4");
		Files.write(video.toPath(), "recorded video".getBytes());
		// The camera shadows listed in @Config are handed these paths through system properties.
		System.setProperty("stub.camera.picture", picture.getPath());
		System.setProperty("stub.camera.video", video.getPath());
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Camera id 0 faces back and 1 faces front, the ids flashAndCameraSwitch expects after
		// each switch.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		Robolectric.setupContentProvider(Media.class, "media");
		me = register("Ann Lee");
		bob = register("Bob Ray");
		// Request plus acceptance makes the two users friends, and the group gives the sharing
		// page one group row.
		call("InsertFriends.php", "senderfriendid", me, "receiverfriendid", bob);
		call("AccptInsertFriend.php", "myuserid", bob, "id", me);
		call("InsertGroup.php", "groupcreatedid", me, "groupname", "Pals", "userids", bob, "usernames", "Bob");
		storeLogin(me, "Ann Lee");
		// cam is static, so an earlier test that switched to the front camera would otherwise
		// leave camera 1 selected.
		FragmentTab1.cam = "back"; // as in a new process
		ctrl = Robolectric.buildActivity(HomeActivity.class, new Intent("android.intent.action.HomeActivity")).setup();
		home = ctrl.get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(int id) {
		// viewControl is FragmentTab1's static root view; idling runs the work the click posted.
		FragmentTab1.viewControl.findViewById(id).performClick();
		idle();
	}

	static AlertDialog dialog() {
		// The latest alert dialog, whether or not it is still showing.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	SharedPreferences user() {
		return home.getSharedPreferences("User", 0);
	}

	Intent next() {
		// Removes the intent it returns, so each start is seen only once.
		return shadowOf(home).getNextStartedActivity();
	}

	/** Runs the editor the app started for a result and hands its result back. */
	void edit() throws Exception {
		waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
		// Builds the editor from the exact intent, then passes its result code and data back to
		// Home as the system would.
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(FeatherActivity.class.getName(), started.intent.getComponent().getClassName());
		FeatherActivity editor = Robolectric.buildActivity(FeatherActivity.class, started.intent).setup().get();
		shadowOf(home).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	Intent assertSharingPage(String mediatype) throws Exception {
		// Other activities may be started first, so the wait is for the sharing page's action;
		// peek is used because polling must not consume intents.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null
				&& "android.intent.action.NewSharingPage".equals(shadowOf(home).peekNextStartedActivity().getAction()));
		assertEquals(mediatype, user().getString("mediatype", null));
		Intent sharing = next();
		// Clearing the rest means the next wait sees only activities started after this point.
		shadowOf(home).clearNextStartedActivities();
		return sharing;
	}

	/** Answers the picker the app opened with the given file. */
	void pick(String path, Uri uri) {
		Media.picked = path;
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		// -1 is Activity.RESULT_OK; the app resolves the Uri, and Media answers any query with
		// path.
		shadowOf(home).receiveResult(started.intent, -1, new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
	}

	@Test
	public void takePhoto() throws Exception {
		click(R.id.btnPicture);
		click(R.id.capture);
		String saved = user().getString("mediafilename", "");
		// The picture is saved under root as Picture_, the user id, an underscore and a suffix.
		assertTrue(saved.startsWith(Global_Application.root + "Picture_" + me + "_"));
		Bitmap bmp = BitmapFactory.decodeFile(saved);
		assertEquals(48, bmp.getWidth()); // turned by 90 degrees
		assertEquals(64, bmp.getHeight());
		edit();
		// The file still holds data after the editor's result is handled.
		assertTrue(new File(saved).length() > 0);
		assertSharingPage("image");
	}

	@Test
	public void recordVideoUntilStopOrTheCounterEnds() throws Exception {
		// Child 0 opens the menu; children 1 and 2 toggle the flash and switch camera.
		ViewGroup menu = (RayMenu) FragmentTab1.viewControl.findViewById(R.id.ray_menu);
		// The same sequence runs on the back camera and, after the switch at the end of the loop,
		// on the front one.
		for (String cam : new String[] { "back", "front" }) {
			assertEquals(cam, FragmentTab1.cam);
			// Each recording gets different content, so the copy that is compared must come from
			// that recording.
			Files.write(video.toPath(), "recorded video".getBytes());
			click(R.id.btnVideo);
			click(R.id.capture);
			assertEquals(View.VISIBLE, FragmentTab1.viewControl.findViewById(R.id.txtCount).getVisibility());
			click(R.id.capture); // STOP
			assertSharingPage("video");
			assertEquals("recorded video", new String(Files.readAllBytes(new File(user().getString("vmediafilename", "")).toPath())));
			ctrl.pause().resume(); // Back from the sharing page
			// Removing mediatype makes the next assertSharingPage prove that the second recording
			// sets it again.
			user().edit().remove("mediatype").commit();
			Files.write(video.toPath(), ("second video " + cam).getBytes());
			click(R.id.btnVideo);
			click(R.id.capture); // START again; the counter stops it
			// Advancing the looper clock by 11 seconds lets the counter run out and stop the
			// recording itself.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
			assertSharingPage("video");
			assertEquals("second video " + cam, new String(Files.readAllBytes(new File(user().getString("vmediafilename", "")).toPath())));
			menu.getChildAt(0).performClick();
			menu.getChildAt(2).performClick(); // switch camera
		}
	}

	@Test
	public void pickImageOrGifFromGallery() throws Exception {
		click(R.id.llGallery);
		press(AlertDialog.BUTTON_POSITIVE); // Image/Gif
		// A media-documents Uri makes the app look the image up in the media store, which Media
		// answers with the test picture.
		pick(picture.getPath(), DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:5"));
		assertTrue(user().getString("mediafilename", "").startsWith(Global_Application.root + "Picture_"));
		edit();
		assertSharingPage("image");

		// A .gif file skips the editor and goes to sharing as gif, with its own path stored
		// unchanged.
		File gif = new File(picture.getParent(), "funny.gif");
		Files.write(gif.toPath(), "GIF89a".getBytes());
		click(R.id.llGallery);
		press(AlertDialog.BUTTON_POSITIVE);
		pick(gif.getPath(), DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:6"));
		assertSharingPage("gif");
		assertEquals(gif.getPath(), user().getString("mediafilename", ""));

		click(R.id.llGallery);
		press(AlertDialog.BUTTON_POSITIVE);
		pick(null, DocumentsContract.buildDocumentUri("com.example.cloud.documents", "photo7")); // not in the media store
		assertEquals("Invalid Image !!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickVideoFromGalleryChecksItsLength() throws Exception {
		// A duration of 12000 ms is over the limit in the message, so the pick is refused.
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
		click(R.id.llGallery);
		press(AlertDialog.BUTTON_NEGATIVE); // Video
		pick(video.getPath(), Uri.parse("content://media/external/video/media/7"));
		assertEquals("Video too long. Video cannot be over 10 seconds or 10mb.", message());
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(home).peekNextStartedActivity().getAction());

		File shorter = File.createTempFile("short", ".mp4");
		// 4000 ms is within the limit, so this pick is accepted.
		ShadowMediaMetadataRetriever.addMetadata(shorter.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
		press(AlertDialog.BUTTON_POSITIVE); // OK opens the picker again
		pick(shorter.getPath(), Uri.parse("content://media/external/video/media/8"));
		assertSharingPage("video");
		// A picked video keeps its own path; it is not copied.
		assertEquals(shorter.getPath(), user().getString("vmediafilename", ""));
	}

	void link(String url) {
		// The imgur dialog's custom view is the EditText the URL is typed into.
		click(R.id.llImgur);
		((EditText) shadowOf(dialog()).getView()).setText(url);
		press(AlertDialog.BUTTON_POSITIVE); // Link
	}

	@Test
	public void imgurLink() throws Exception {
		// The uploaded files are served under images/, so the app gets a JPEG, a .gif and a .png
		// under gifs/ to download.
		call("UploadCommentImage.php", "fname", "cat.jpg", "vdata", Base64.getEncoder().encodeToString(Files.readAllBytes(picture.toPath())));
		call("UploadCommentImage.php", "fname", "dance.gif", "vdata", Base64.getEncoder().encodeToString("GIF89a".getBytes()));
		call("UploadCommentImage.php", "fname", "gifs/jump.png", "vdata", Base64.getEncoder().encodeToString("GIF89a jump".getBytes()));
		link(Global_Application.URL + "images/cat.jpg");
		waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
		// The editor is started on the file the image was downloaded to.
		assertEquals(user().getString("mediafilename", ""), shadowOf(home).peekNextStartedActivityForResult().intent.getData().getPath());
		edit();
		assertSharingPage("image");
		// The downloaded copy has exactly the size of the uploaded picture.
		assertEquals(picture.length(), new File(user().getString("mediafilename", "")).length());

		link(Global_Application.URL + "images/dance.gif");
		assertSharingPage("gif");
		// Each gif link is saved to the same temp_gif.gif under root, overwriting the previous
		// one.
		assertEquals("GIF89a", new String(Files.readAllBytes(new File(Global_Application.root + "temp_gif.gif").toPath())));
		link(Global_Application.URL + "images/gifs/jump.png"); // a gifs link is a gif
		assertSharingPage("gif");
		assertEquals("GIF89a jump", new String(Files.readAllBytes(new File(Global_Application.root + "temp_gif.gif").toPath())));

		// Tab 0 is FragmentTab1, whose progress dialog and url_gif are inspected.
		FragmentTab1 tab = (FragmentTab1) home.tabadapter.getItem(0);
		link(Global_Application.URL + "images/missing.jpg");
		waitFor(() -> !tab.progressDialog.isShowing());
		assertEquals("Download failed !!", ShadowToast.getTextOfLatestToast());
		// A failed download toasts and never starts the editor.
		assertNull(shadowOf(home).peekNextStartedActivityForResult());
		System.setProperty("http.proxyHost", "127.0.0.1"); // i.imgur.com is not asked from here: a closed port
		System.setProperty("http.proxyPort", "1");
		try {
			link("http://imgur.com/kitten"); // an image page: its direct link is downloaded
			// The page link has been rewritten to the direct .jpg link; waiting for the dialog
			// lets the refused download end inside the try, before the proxy settings are cleared.
			assertEquals("http://i.imgur.com/kitten.jpg", tab.url_gif);
			waitFor(() -> !tab.progressDialog.isShowing());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}

		link("");
		// A blank URL is refused with an alert instead of a download.
		assertEquals("Url can't be blank !!", message());

		click(R.id.llImgur);
		press(AlertDialog.BUTTON_NEGATIVE); // Browse imgur
		assertEquals(Webview_imgur.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void flashAndCameraSwitch() {
		ViewGroup menu = (RayMenu) FragmentTab1.viewControl.findViewById(R.id.ray_menu);
		menu.getChildAt(0).performClick();
		menu.getChildAt(1).performClick(); // flash
		// The menu closes after each item, so it is opened again before every toggle: torch, then
		// off.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, FragmentTab1.mCamera.getParameters().getFlashMode());
		menu.getChildAt(0).performClick();
		menu.getChildAt(1).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, FragmentTab1.mCamera.getParameters().getFlashMode());

		menu.getChildAt(0).performClick();
		menu.getChildAt(2).performClick(); // switch
		assertEquals("front", FragmentTab1.cam);
		// Each switch reopens the camera with the other id.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		menu.getChildAt(0).performClick();
		menu.getChildAt(2).performClick();
		assertEquals("back", FragmentTab1.cam);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	ActivityController<NewSharingPage> page;

	ListView list(int i) {
		// The pager's children are the lists: 0 friends and 1 groups.
		return (ListView) ((ViewGroup) page.get().findViewById(R.id.pager)).getChildAt(i);
	}

	/** Opens the sharing page and waits for its friends (refreshed from the server) and groups. */
	NewSharingPage sharing(Intent intent) throws Exception {
		// Home's own friends load must finish first, so that the page's fresh fetch can be seen as
		// a different array reference.
		waitFor(() -> HomeActivity.friends_ab != null && HomeActivity.friends_ab.toString().contains(bob)); // Home's list
		Object cached = HomeActivity.friends_ab;
		page = Robolectric.buildActivity(NewSharingPage.class, intent).setup();
		waitFor(() -> HomeActivity.friends_ab != cached && list(1).getAdapter() != null);
		return page.get();
	}

	View bar(int id) {
		return page.get().getActionBar().getCustomView().findViewById(id);
	}

	void done(String name) {
		((EditText) bar(R.id.editText1)).setText(name);
		bar(R.id.done).performClick();
		idle();
	}

	void check(int list, int box) {
		// Clicking a freshly built row 0 works because the adapter keeps the tick by position, not
		// in the view, as the last test shows.
		list(list).getAdapter().getView(0, null, list(list)).findViewById(box).performClick();
	}

	static void touch(View v) {
		// The NSFW and private buttons react to touch events, and a single down event toggles
		// them.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** Back on Home the third tab sends what the sharing page stored; returns the receiver's newest tickle. */
	JSONObject sent(String name) throws Exception {
		assertTrue(page.get().isFinishing());
		// Resuming Home makes the third tab send what the sharing page stored.
		ctrl.pause().resume();
		waitFor(() -> "Tickle sent".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Global_Application.ShareFromTab3);
		// After sending, Home stays on the third tab, index 2.
		assertEquals(2, home.getSupportActionBar().getSelectedNavigationIndex());
		// The first entry of Data is taken as the receiver's newest tickle.
		JSONObject t = call("MyTickles.php", "myuserid", bob).getJSONArray("Data").getJSONObject(0);
		assertEquals(name, t.getString("tickleName"));
		return t;
	}

	@Test
	public void sendPhotoToAFriend() throws Exception {
		click(R.id.capture);
		edit();
		sharing(assertSharingPage("image"));
		touch(page.get().findViewById(R.id.privateButton));
		// Row 0 of the friends list is bob, the only friend.
		check(0, R.id.checkBox1);
		done("Sunset");
		JSONObject t = sent("Sunset");
		assertEquals("image", t.getString("mediaType"));
		byte[] served = new URL(Global_Application.URL + "images/" + t.getString("mediaUrl")).openStream().readAllBytes();
		// The served file has the same size as the picture that was sent.
		assertEquals(new File(user().getString("mediafilename", "")).length(), served.length);
		assertEquals("true", call("CheckPrivate.php", "tickleSenderId", me, "tickleName", "Sunset").getString("private"));
	}

	@Test
	public void sendFrontCameraVideoToAGroup() throws Exception {
		ViewGroup menu = (RayMenu) FragmentTab1.viewControl.findViewById(R.id.ray_menu);
		menu.getChildAt(0).performClick();
		menu.getChildAt(2).performClick(); // front camera
		click(R.id.btnVideo);
		click(R.id.capture);
		click(R.id.capture);
		sharing(assertSharingPage("video"));
		((ViewPager) page.get().findViewById(R.id.pager)).setCurrentItem(1);
		check(1, R.id.chkGrp);
		done("Wave");
		// Video from the front camera is sent with mediaType video_front.
		assertEquals("video_front", sent("Wave").getString("mediaType"));
		assertEquals("false", call("CheckPrivate.php", "tickleSenderId", me, "tickleName", "Wave").getString("private"));
	}

	@Test
	public void sharingPageChecksOptionsAndAddButton() throws Exception {
		click(R.id.capture);
		edit();
		NewSharingPage p = sharing(assertSharingPage("image"));
		// Checks run in order: empty name, a slash in the name, then no friend ticked; on pager
		// page 1 the missing group is reported instead.
		done("");
		assertEquals("Please enter a name for this tickle.", message());
		done("a/b");
		assertEquals("Tickle name could not contain /  ", message());
		done("Hi");
		assertEquals("Select Atleast one Friend to send Tickle!", message());
		ViewPager pager = (ViewPager) p.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		done("Hi");
		assertEquals("Select atleast one group to send tickle", message());
		// A refused send neither sets ShareFromTab3 nor finishes the page.
		assertFalse(Global_Application.ShareFromTab3 || p.isFinishing());

		EditText name = (EditText) bar(R.id.editText1);
		touch(p.findViewById(R.id.btnNSFW));
		assertEquals("NSFW - Hi", name.getText().toString());
		touch(p.findViewById(R.id.btnNSFW));
		assertEquals("", name.getText().toString());
		touch(p.findViewById(R.id.privateButton));
		// Each touch on the private button flips the global Private flag.
		assertTrue(Global_Application.Private);
		touch(p.findViewById(R.id.privateButton));
		assertFalse(Global_Application.Private);

		pager.setCurrentItem(0);
		String[] opened = new String[3];
		// Each Add press shows a chooser; the positive button opens AddGroup, and the negative and
		// neutral open Fbfriends, the neutral one with login_email true.
		int[] buttons = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL };
		for (int i = 0; i < 3; i++) {
			p.findViewById(R.id.btnAdd).performClick();
			press(buttons[i]);
			Intent next = shadowOf(p).getNextStartedActivity();
			opened[i] = next.getComponent().getShortClassName() + " " + next.getBooleanExtra("login_email", false);
			Object groups = list(1).getAdapter();
			page.pause().resume(); // back from the opened screen: the groups are listed again, once
			// A new adapter shows that the groups were reloaded on resume, and a count of 1 that
			// they were not added twice.
			waitFor(() -> list(1).getAdapter() != groups);
			assertEquals(1, list(1).getAdapter().getCount());
		}
		assertEquals("[.AddGroup false, .Fbfriends false, .Fbfriends true]", java.util.Arrays.toString(opened));
	}

	@Test
	public void sharingPageFetchesFriendsOverAnEmptyCacheAndKeepsGroupTicksOnRecycledRows() throws Exception {
		call("InsertGroup.php", "groupcreatedid", me, "groupname", "Crew", "userids", bob, "usernames", "Bob");
		click(R.id.capture);
		edit();
		Intent intent = assertSharingPage("image");
		waitFor(() -> HomeActivity.friends_ab != null && HomeActivity.friends_ab.toString().contains(bob));
		HomeActivity.friends_ab = new JSONArray(); // cached while Ann had no friends yet
		page = Robolectric.buildActivity(NewSharingPage.class, intent).setup();
		waitFor(() -> list(0).getAdapter() != null && list(1).getAdapter() != null);
		// With an empty cache the page fetches friends itself and finds bob.
		assertEquals(1, list(0).getAdapter().getCount());

		ListView groups = list(1);
		View row = groups.getAdapter().getView(0, null, groups);
		CheckBox box = (CheckBox) row.findViewById(R.id.chkGrp);
		box.performClick();
		// Reusing the row for position 1 must show that group unticked, and position 0 must get
		// its tick back.
		groups.getAdapter().getView(1, row, groups); // scrolled: the row shows the other group
		assertFalse(box.isChecked());
		groups.getAdapter().getView(0, row, groups);
		assertTrue(box.isChecked());
		box.performClick(); // unchecked
		((ViewPager) page.get().findViewById(R.id.pager)).setCurrentItem(1);
		done("Hi");
		// Unticking the only ticked group leaves none, so the send is refused.
		assertEquals("Select atleast one group to send tickle", message());
	}
}
