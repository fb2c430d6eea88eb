package com.brivalin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import javax.imageio.ImageIO;

import globaldata.Global_Application;

/** Issue 6: the inbox tab (FragmentTab2) and viewing a tickle while the reaction records. */
@Config(shadows = { CameraDevice.Recorder.class, ReactionsChatTest.FileImageDecoder.class })
public class InboxTest extends AppTestBase {
	String me, bob;
	ActivityController<HomeActivity> home;
	ListView list;

	@Before
	public void users() throws Exception {
		// The app's statics outlive a test here, but not a process start on a device.
		HomeActivity.adapter1 = null;
		FragmentTab2.count_call = 1;
		ViewTickle.frmViewTickle = ViewVideoTickle.frmViewTickle = false;
		me = user("Ann Lee");
		bob = user("Bob Stone");
		storeLogin(me, "Ann Lee");
		File video = File.createTempFile("reaction", ".mp4");
		Files.write(video.toPath(), "reaction video".getBytes());
		System.setProperty("stub.camera.video", video.getPath());
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
	}


	static String user(String name) throws Exception {
		return call("registerEmail.php", "email", System.nanoTime() + "@x.org", "uname", name, "password", "pw").getString("userID");
	}

	/** Bob sends this user a tickle (a small picture file) through the server's upload endpoint. */
	void send(String name, String mediaType, String fname) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		call("UploadTickle.php", "vdata", Base64.getEncoder().encodeToString(png.toByteArray()), "fname", fname,
				"tickleName", name, "mediaType", mediaType, "tickleSender", bob, "tickleSenderName", "Bob Stone",
				"receivers", me, "receiverNames", "Ann", "private", "false");
	}

	/** HomeActivity, second tab, once the inbox shows rows (position 0 is the pull-to-refresh header). */
	ListView openInbox(final int rows) throws Exception {
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		home.get().getSupportActionBar().setSelectedNavigationItem(1);
		list = FragmentTab2.actualListView;
		waitFor(() -> {
			idle(20);
			return list.getAdapter() != null && list.getAdapter().getCount() == rows + 2 && list.getChildCount() > 1;
		});
		return list;
	}

	View row(int position) throws Exception {
		waitFor(() -> {
			idle(20);
			return list.getAdapter().isEnabled(position) && list.getChildAt(position - list.getFirstVisiblePosition()) != null;
		});
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	void tap(int position) throws Exception {
		list.performItemClick(row(position), position, position);
	}

	/** The activity the manifest gives the intent to. */
	static String target(Intent intent) {
		return context().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Taps the row, lets the loading slide run, and returns the viewer the inbox starts. */
	Intent open(int position) throws Exception {
		tap(position);
		idle(4000);
		home.pause().stop();
		return shadowOf(home.get()).getNextStartedActivity();
	}

	/** Back in the inbox after the viewer closed: the reaction is uploaded. */
	void backInInbox() throws Exception {
		home.restart().resume();
		waitFor(() -> "Reaction sent".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A finger drags the list from y1 to y2, rests, and lifts (so the list comes to rest without a fling). */
	void drag(float y1, float y2) throws Exception {
		View ptr = (View) list.getParent().getParent();
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y1, 0));
		for (int i = 1; i <= 10; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, y1 + (y2 - y1) * i / 10, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, y2, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, y2, 0));
		for (int i = 0; i < 30; i++) {
			Thread.sleep(20);
			idle(20);
		}
	}

	/** Long-presses the row and picks the item of its context menu. */
	void menu(int position, String item) throws Exception {
		row(position).showContextMenu();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getCount(); i++)
			if (item.equals(menu.getListView().getAdapter().getItem(i).toString()))
				shadowOf(menu).clickOnItem(i);
		idle(0);
	}

	@Test
	public void inboxShowsSenderTimeAndDownloadedMedia() throws Exception {
		send("Sunset", "image", "sunset.jpg");
		openInbox(3);
		View r = row(1);
		assertEquals("Sunset", text(r, R.id.tickle_name));
		assertTrue(text(r, R.id.time), text(r, R.id.time).matches("Bob \\d+ seconds? ago"));
		assertTrue(new File(Global_Application.root + bob + "_Sunset.jpg").exists());
		assertEquals("Welcome to Tickle", text(row(2), R.id.tickle_name));
	}

	@Test
	public void friendRequestRowOpensFriendRequests() throws Exception {
		String carl = user("Carl Diaz");
		call("InsertFriends.php", "senderfriendid", carl, "receiverfriendid", me, "senderfriendname", "Carl Diaz");
		call("InsertTickleUser.php", "ticklesender", carl, "ticklereciever", me, "ticklesendername", "Carl", "ticklename", "Ann Lee",
				"mediatype", "request", "seenstatus", "false");
		openInbox(3);
		assertEquals("Friend request from Carl", text(row(1), R.id.tickle_name));
		assertEquals("Do you want to be friends ?", text(row(1), R.id.time));
		tap(1);
		Intent next = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(FriendRequestActivity.class.getName(), target(next));
		assertEquals(me, next.getStringExtra("userid"));
	}

	@Test
	public void lastRowLoadsNextPageAndPullReloadsFirst() throws Exception {
		for (int i = 1; i <= 10; i++)
			send("T" + i, "image", "t" + i + ".jpg");
		openInbox(10);
		drag(400, -400);
		waitFor(() -> list.getAdapter().getCount() == 14);
		drag(400, -400);
		waitFor(() -> "No more Tickles !".equals(ShadowToast.getTextOfLatestToast()));
		send("Late", "image", "late.jpg");
		drag(10, 1600);
		drag(10, 400);
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("Late", text(row(1), R.id.tickle_name));
	}

	@Test
	public void emptyInboxShowsHelpAndItsLinkOffersFriends() throws Exception {
		call("DeleteTickle.php", "myuserid", me, "tname", "All", "type", "tickles");
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		home.get().getSupportActionBar().setSelectedNavigationItem(1);
		final View help = home.get().findViewById(R.id.llRequest);
		waitFor(() -> help.getVisibility() == View.VISIBLE);
		TextView txt = (TextView) help.findViewById(R.id.txt_tickle);
		ClickableSpan[] link = ((Spanned) txt.getText()).getSpans(191, 207, ClickableSpan.class);
		link[0].onClick(txt);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Which Friends would you like to add?", shadowOf(choice).getMessage());
		choice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle(0);
		Intent next = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(Fbfriends.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("login_email", false));
	}

	@Test
	public void viewingAnImageRecordsAndSendsTheReaction() throws Exception {
		send("Sunset", "image", "sunset.jpg");
		openInbox(3);
		Intent view = open(1);
		assertEquals(ViewTickle.class.getName(), target(view));
		ActivityController<ViewTickle> vt = Robolectric.buildActivity(ViewTickle.class, view).setup();
		idle(200);
		assertEquals(View.VISIBLE, vt.get().findViewById(R.id.timageView).getVisibility());
		assertEquals(View.GONE, vt.get().findViewById(R.id.web_gif).getVisibility());
		idle(6000);
		assertTrue(vt.get().isFinishing());
		vt.pause().stop().destroy();
		backInInbox();
		tap(1);
		assertEquals("You have already viewed this tickle. Go check out the reactions!", ShadowToast.getTextOfLatestToast());
		JSONObject reactions = call("FetchReactionVideos_iPhone.php", "userId", bob, "tickleCreatedId", bob, "tickleName", "Sunset");
		assertEquals("Ann Lee", reactions.getJSONArray("Data").getJSONObject(0).getString("reaction_of_name"));
	}

	@Test
	public void gifPlaysInTheWebViewAndTheViewerClosesWithoutCameraOrFile() throws Exception {
		send("Dance", "gif", "dance.gif");
		openInbox(3);
		Intent view = open(1);
		ActivityController<ViewTickle> vt = Robolectric.buildActivity(ViewTickle.class, view).setup();
		idle(200);
		assertEquals(View.VISIBLE, vt.get().findViewById(R.id.web_gif).getVisibility());
		vt.pause().stop().destroy();
		ShadowCamera.clearCameraInfo();
		assertTrue(Robolectric.buildActivity(ViewTickle.class, view).setup().get().isFinishing());
		assertEquals("Tickle Still loading . . .", ShadowToast.getTextOfLatestToast());
		new File(Global_Application.root + bob + "_Dance.gif").delete();
		ViewTickle gone = Robolectric.buildActivity(ViewTickle.class, view).setup().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The Tickle has been deleted by the creator or it is being uploaded!!", shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(gone.isFinishing());
	}

	@Test
	public void viewingAVideoRecordsAndSendsTheReaction() throws Exception {
		send("Beach day", "video_back", "beach.mp4");
		openInbox(3);
		Intent view = open(1);
		assertEquals(ViewVideoTickle.class.getName(), target(view));
		ActivityController<ViewVideoTickle> vv = Robolectric.buildActivity(ViewVideoTickle.class, view).setup();
		idle(200);
		VideoView video = (VideoView) vv.get().findViewById(R.id.videoView1);
		assertEquals(Global_Application.root + bob + "_Beach+day.mp4", shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(vv.get().isFinishing());
		vv.pause().stop().destroy();
		backInInbox();
	}

	@Test
	public void longPressDeletesOneOrAll() throws Exception {
		send("Sunset", "image", "sunset.jpg");
		openInbox(3);
		menu(1, "Delete");
		waitFor(() -> "Tickle deleted.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Welcome to Tickle", text(row(1), R.id.tickle_name));
		menu(1, "Cancel");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		menu(2, "Delete All");
		waitFor(() -> "All tickles deleted.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.llRequest).getVisibility());
		assertEquals("3", call("MyTickles.php", "myuserid", me).getString("ResponseCode"));
	}
}
