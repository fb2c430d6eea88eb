/*
 * Drives the inbox tab end to end against the backend that `call` reaches. Each test seeds tickles
 * through the server's endpoints, opens HomeActivity on its second tab, and waits until
 * FragmentTab2's list reaches the expected adapter count. The row helpers turn adapter positions
 * into child views, taps and context-menu picks. `open` returns the viewer intent so a test can
 * build ViewTickle or ViewVideoTickle from it, and `backInInbox` restarts home to watch the
 * reaction upload. The fields `me`, `bob`, `home` and `list` are set per test and shared by the
 * helpers, so `openInbox` must run before `row`, `tap`, `open` or `menu`.
 */
package com.brivalin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import adapters.TicklesAdapter;
import globaldata.Global_Application;

/** The inbox tab (FragmentTab2) and viewing a tickle while the reaction records. */
@Config(shadows = { CameraDevice.Recorder.class, ReactionsChatTest.FileImageDecoder.class })
public class InboxTest extends AppTestBase {
	// Ids of the logged-in receiver and of the sender of every tickle that `send` uploads.
	String me, bob;
	// Only `openInbox` and the empty-inbox test set these; every row helper reads them.
	ActivityController<HomeActivity> home;
	ListView list;

	@Before
	public void users() throws Exception {
		// The app's statics outlive a test here, but not a process start on a device.
		HomeActivity.adapter1 = null;
		FragmentTab2.count_call = 1;
		ViewTickle.frmViewTickle = ViewVideoTickle.frmViewTickle = false;
		// Two fresh accounts per test; the stored login makes HomeActivity open as the receiver.
		me = user("Ann Lee");
		bob = user("Bob Stone");
		storeLogin(me, "Ann Lee");
		// Each test gets a small file at the path held in `stub.camera.video`. The image-viewing
		// test overwrites it with 1,500,000 bytes and then checks that exact size on the server.
		File video = File.createTempFile("reaction", ".mp4");
		Files.write(video.toPath(), "reaction video".getBytes());
		System.setProperty("stub.camera.video", video.getPath());
		// A front-facing camera at index 0 is registered for the viewers; the GIF test clears it
		// to see the viewer refuse to start.
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
	}


	// The email comes from `System.nanoTime`, so registrations within one run use different
	// addresses; returns the `userID` of the server's answer.
	static String user(String name) throws Exception {
		return call("registerEmail.php", "email", System.nanoTime() + "@x.org", "uname", name, "password", "pw").getString("userID");
	}

	/** Bob sends this user a tickle (a small picture file) through the server's upload endpoint. */
	void send(String name, String mediaType, String fname) throws Exception {
		// The payload is a real 8 by 8 PNG sent base64-encoded as `vdata`. The local copy is later
		// named from the sender id, the tickle name and fname's extension: "Sunset" with
		// sunset.jpg becomes root + bob + "_Sunset.jpg".
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		call("UploadTickle.php", "vdata", Base64.getEncoder().encodeToString(png.toByteArray()), "fname", fname,
				"tickleName", name, "mediaType", mediaType, "tickleSender", bob, "tickleSenderName", "Bob Stone",
				"receivers", me, "receiverNames", "Ann", "private", "false");
	}

	/** HomeActivity, second tab, once the inbox shows rows (position 0 is the pull-to-refresh header). */
	ListView openInbox(final int rows) throws Exception {
		// `setup` runs create through resume, and navigation item 1 brings up FragmentTab2, whose
		// list is a static of that class.
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		home.get().getSupportActionBar().setSelectedNavigationItem(1);
		list = FragmentTab2.actualListView;
		// The count is rows plus two, with the pull-to-refresh header at position 0, so
		// `openInbox(3)` waits for 5. Requiring more than one child means rows are laid out, not
		// only the header. Each poll advances the main looper by 20 ms so posted work and timers
		// run.
		waitFor(() -> {
			idle(20);
			return list.getAdapter() != null && list.getAdapter().getCount() == rows + 2 && list.getChildCount() > 1;
		});
		return list;
	}

	View row(int position) throws Exception {
		// A row is ready once the adapter enables it and it is on screen. Child indices count from
		// the first visible position: with position 3 and first visible 2, the view is child 1.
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
		// Passes the row's own view, its position and an id equal to the position, which is what a
		// finger tap delivers.
		list.performItemClick(row(position), position, position);
	}

	/** The activity the manifest gives the intent to. */
	static String target(Intent intent) {
		// Resolving through the package manager works whether the intent names a class or only an
		// action the manifest filters on.
		return context().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
	}

	static void idle(long millis) {
		// Advances the paused main looper's clock, running everything due within that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Taps the row, lets the loading slide run, and returns the viewer the inbox starts. */
	Intent open(int position) throws Exception {
		// After the tap the inbox shows a loading slide before it starts the viewer, and 4000 ms
		// of looper time covers it. Pausing and stopping home puts it in the stopped state it has
		// behind a viewer, so the restart in `backInInbox` follows a real stop.
		tap(position);
		idle(4000);
		home.pause().stop();
		return shadowOf(home.get()).getNextStartedActivity();
	}

	/** Back in the inbox after the viewer closed: the reaction is uploaded. */
	void backInInbox() throws Exception {
		// Restart and resume run the inbox's return path. The toast confirms that the recorded
		// reaction reached the server; it is polled because it arrives asynchronously.
		home.restart().resume();
		waitFor(() -> "Reaction sent".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A finger drags the list from y1 to y2, rests, and lifts (so the list comes to rest without a fling). */
	void drag(float y1, float y2) throws Exception {
		// The events go to the list's grandparent, so whatever wraps the list sees the gesture
		// before the list does.
		View ptr = (View) list.getParent().getParent();
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y1, 0));
		// Ten moves, 20 ms apart, step evenly: `drag(400, -400)` passes 320, 240 and so on down to
		// -400.
		for (int i = 1; i <= 10; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, y1 + (y2 - y1) * i / 10, 0));
		// A last move at the same spot 1000 ms later leaves no velocity at lift, so the list stops
		// where it was dragged.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, y2, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, y2, 0));
		// About 600 ms of real and looper time lets the scroll settle and any load it triggers
		// begin.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(20);
			idle(20);
		}
	}

	/** A server of this test in the backend's place: the handler answers every request. */
	static HttpServer serve(HttpHandler handler) throws IOException {
		// Port 0 lets the OS pick a free loopback port, and the cached pool lets one handler block
		// without stalling other requests. Setting `Global_Application.URL` sends every later app
		// request here for the rest of the test.
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.setExecutor(Executors.newCachedThreadPool());
		s.createContext("/", handler);
		s.start();
		Global_Application.URL = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
		return s;
	}

	// Builds a row in the shape the inbox adapter reads. `mediaUrl` is the name plus .jpg, so the
	// stub server sees the tickle name in each request path.
	JSONObject item(String name, String mediaType, String seen) throws Exception {
		return new JSONObject().put("tickleSender", bob).put("tickleSenderName", "Bob Stone").put("tickleName", name)
				.put("mediaType", mediaType).put("seenStatus", seen).put("mediaUrl", name + ".jpg").put("createdAt", "2020-01-01 10:00:00");
	}

	/** A recorder whose start fails, as with a video size the camera does not take. */
	@Implements(MediaRecorder.class)
	public static class FailingRecorder extends CameraDevice.Recorder {
		/**
		 * Only `start` is replaced; the rest of MediaRecorder behaves as `CameraDevice.Recorder`
		 * shadows it.
		 */
		@Implementation
		protected void start() {
			throw new RuntimeException("start failed");
		}
	}

	/** Long-presses the row and picks the item of its context menu. */
	void menu(int position, String item) throws Exception {
		// Opens the row's context menu as a dialog and clicks every entry whose label matches;
		// `idle(0)` then runs the work the click posted.
		row(position).showContextMenu();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getCount(); i++)
			if (item.equals(menu.getListView().getAdapter().getItem(i).toString()))
				shadowOf(menu).clickOnItem(i);
		idle(0);
	}

	@Test
	public void inboxShowsSenderTimeAndDownloadedMedia() throws Exception {
		// One sent tickle and the two welcome tickles give three rows, the newest at row 1.
		send("Sunset", "image", "sunset.jpg");
		openInbox(3);
		View r = row(1);
		assertEquals("Sunset", text(r, R.id.tickle_name));
		// The time line joins the sender's first name with an age in seconds, e.g. "Bob 4 seconds
		// ago".
		assertTrue(text(r, R.id.time), text(r, R.id.time).matches("Bob \\d+ seconds? ago"));
		// Showing the row downloads its media to root + sender id + "_" + tickle name + extension.
		assertTrue(new File(Global_Application.root + bob + "_Sunset.jpg").exists());
		assertEquals("Welcome to Tickle", text(row(2), R.id.tickle_name));
	}

	@Test
	public void friendRequestRowOpensFriendRequests() throws Exception {
		// The friend request reaches the inbox as a row of media type request, inserted directly
		// through the endpoint.
		String carl = user("Carl Diaz");
		call("InsertFriends.php", "senderfriendid", carl, "receiverfriendid", me, "senderfriendname", "Carl Diaz");
		call("InsertTickleUser.php", "ticklesender", carl, "ticklereciever", me, "ticklesendername", "Carl", "ticklename", "Ann Lee",
				"mediatype", "request", "seenstatus", "false");
		openInbox(3);
		assertEquals("Friend request from Carl", text(row(1), R.id.tickle_name));
		assertEquals("Do you want to be friends ?", text(row(1), R.id.time));
		// Unlike a tickle row, this row starts its screen right away, with no loading slide or
		// looper time.
		tap(1);
		Intent next = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(FriendRequestActivity.class.getName(), target(next));
		assertEquals(me, next.getStringExtra("userid"));
	}

	@Test
	public void lastRowLoadsNextPageAndPullReloadsFirst() throws Exception {
		// Ten tickles plus the welcome ones fill more than a page, and the first load shows ten
		// rows (count 12).
		for (int i = 1; i <= 10; i++)
			send("T" + i, "image", "t" + i + ".jpg");
		openInbox(10);
		// Dragging up to the end asks for the next page, which adds the two remaining rows (count
		// 14). A second drag finds nothing more.
		drag(400, -400);
		waitFor(() -> list.getAdapter().getCount() == 14);
		drag(400, -400);
		waitFor(() -> "No more Tickles !".equals(ShadowToast.getTextOfLatestToast()));
		// The long downward drag returns the list to its top, and the next one pulls to refresh.
		// The reload shows the first page only, so the count falls back to 12 with the new tickle
		// first.
		send("Late", "image", "late.jpg");
		drag(10, 1600);
		drag(10, 400);
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("Late", text(row(1), R.id.tickle_name));
	}

	@Test
	public void emptyInboxShowsHelpAndItsLinkOffersFriends() throws Exception {
		// Deleting every tickle leaves the inbox empty, so its help panel shows instead of the
		// list.
		call("DeleteTickle.php", "myuserid", me, "tname", "All", "type", "tickles");
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		home.get().getSupportActionBar().setSelectedNavigationItem(1);
		final View help = home.get().findViewById(R.id.llRequest);
		waitFor(() -> help.getVisibility() == View.VISIBLE);
		TextView txt = (TextView) help.findViewById(R.id.txt_tickle);
		// The link is the clickable span over characters 191 to 207 of the help text, and calling
		// its `onClick` is what a tap on it does.
		ClickableSpan[] link = ((Spanned) txt.getText()).getSpans(191, 207, ClickableSpan.class);
		link[0].onClick(txt);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Which Friends would you like to add?", shadowOf(choice).getMessage());
		// The neutral button is the choice that starts Fbfriends with `login_email` set.
		choice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle(0);
		Intent next = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(Fbfriends.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("login_email", false));
	}

	@Test
	public void viewingAnImageRecordsAndSendsTheReaction() throws Exception {
		// Fills the recorder stub's video with 1,500,000 zero bytes, so the size check at the end
		// proves the whole file was uploaded.
		Files.write(Paths.get(System.getProperty("stub.camera.video")), new byte[1500000]);
		send("Sunset", "image", "sunset.jpg");
		openInbox(3);
		Intent view = open(1);
		assertEquals(ViewTickle.class.getName(), target(view));
		// The viewer is built from the intent the inbox started; 200 ms lets it lay out the image.
		ActivityController<ViewTickle> vt = Robolectric.buildActivity(ViewTickle.class, view).setup();
		idle(200);
		assertEquals(View.VISIBLE, vt.get().findViewById(R.id.timageView).getVisibility());
		assertEquals(View.GONE, vt.get().findViewById(R.id.web_gif).getVisibility());
		// Six more seconds of looper time let the viewer close itself after its viewing time.
		idle(6000);
		assertTrue(vt.get().isFinishing());
		vt.pause().stop().destroy();
		backInInbox();
		// A second tap on the same row gives a toast instead of a viewer.
		tap(1);
		assertEquals("You have already viewed this tickle. Go check out the reactions!", ShadowToast.getTextOfLatestToast());
		// The sender's reaction list on the server holds the receiver's reaction, and its stored
		// video has the byte count written above.
		JSONObject reactions = call("FetchReactionVideos_iPhone.php", "userId", bob, "tickleCreatedId", bob, "tickleName", "Sunset");
		assertEquals("Ann Lee", reactions.getJSONArray("Data").getJSONObject(0).getString("reaction_of_name"));
		String video = reactions.getJSONArray("Data").getJSONObject(0).getString("reactionVideo");
		assertEquals(1500000, new URL(Global_Application.URL + "images/" + video).openStream().readAllBytes().length);
	}

	@Test
	public void gifPlaysInTheWebViewAndTheViewerClosesWithoutCameraOrFile() throws Exception {
		// The name holds an apostrophe. Written as is, it would end the CSS url('…') string early,
		// and the file check below would then fail.
		send("Bo's Dance", "gif", "dance.gif");
		openInbox(3);
		Intent view = open(1);
		ActivityController<ViewTickle> vt = Robolectric.buildActivity(ViewTickle.class, view).setup();
		idle(200);
		assertEquals(View.VISIBLE, vt.get().findViewById(R.id.web_gif).getVisibility());
		String html = shadowOf((WebView) vt.get().findViewById(R.id.web_gif)).getLastLoadDataWithBaseURL().data;
		int at = html.indexOf("url('") + 5; // the CSS string ends at the next quote
		assertTrue(new File(URI.create(html.substring(at, html.indexOf('\'', at)))).exists());
		vt.pause().stop().destroy();
		// Without a camera the viewer finishes at once with the still-loading toast.
		ShadowCamera.clearCameraInfo();
		assertTrue(Robolectric.buildActivity(ViewTickle.class, view).setup().get().isFinishing());
		assertEquals("Tickle Still loading . . .", ShadowToast.getTextOfLatestToast());
		// With the local file gone, the viewer shows the deleted alert, and its positive button
		// closes the viewer.
		new File(Global_Application.root + bob + "_Bo's Dance.gif").delete();
		ViewTickle gone = Robolectric.buildActivity(ViewTickle.class, view).setup().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The Tickle has been deleted by the creator or it is being uploaded!!", shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(gone.isFinishing());
	}

	@Test
	public void viewingAVideoRecordsAndSendsTheReaction() throws Exception {
		// Media type `video_back` sends the inbox to ViewVideoTickle instead of ViewTickle.
		send("Beach day", "video_back", "beach.mp4");
		openInbox(3);
		Intent view = open(1);
		assertEquals(ViewVideoTickle.class.getName(), target(view));
		ActivityController<ViewVideoTickle> vv = Robolectric.buildActivity(ViewVideoTickle.class, view).setup();
		idle(200);
		VideoView video = (VideoView) vv.get().findViewById(R.id.videoView1);
		// The local name carries the tickle name with its space as +, so "Beach day" becomes
		// "_Beach+day.mp4".
		assertEquals(Global_Application.root + bob + "_Beach+day.mp4", shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());
		// Firing the completion listener ends playback, which closes the viewer.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(vv.get().isFinishing());
		vv.pause().stop().destroy();
		backInInbox();
	}

	@Test
	public void longPressDeletesOneOrAll() throws Exception {
		send("Sunset", "image", "sunset.jpg");
		openInbox(3);
		// Deleting row 1 moves the welcome tickle up to row 1; Cancel then only closes the menu.
		menu(1, "Delete");
		waitFor(() -> "Tickle deleted.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Welcome to Tickle", text(row(1), R.id.tickle_name));
		menu(1, "Cancel");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		menu(2, "Delete All");
		waitFor(() -> "All tickles deleted.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.llRequest).getVisibility());
		// After Delete All the server answers MyTickles for this user with ResponseCode 3.
		assertEquals("3", call("MyTickles.php", "myuserid", me).getString("ResponseCode"));
	}

	@Test
	public void rowsDownloadOnceKeepNoCutFileAndSkipUnknownMedia() throws Exception {
		// The gate holds every media download until all `getView` calls are made. That makes the
		// two views of row 4 overlap, so the request count shows whether the second one fetched
		// again.
		final CountDownLatch gate = new CountDownLatch(1);
		final AtomicInteger asked = new AtomicInteger();
		HttpServer media = serve(ex -> {
			asked.incrementAndGet();
			try {
				gate.await();
			} catch (InterruptedException e) {
			}
			// Length 0 means a chunked body. For a path with Cut the handler throws after 5000
			// bytes, so the client sees the connection drop before the body ends.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(new byte[5000]);
			ex.getResponseBody().flush();
			if (ex.getRequestURI().getPath().contains("Cut"))
				throw new IOException("connection dropped");
			ex.close();
		});
		// Rows 0 (Slow) and 4 (Again) are unseen images, 1 is cut mid-download, 2 is audio, and 3
		// is an image already seen.
		TicklesAdapter a = new TicklesAdapter(context(), new JSONArray().put(item("Slow", "image", "false"))
				.put(item("Cut", "image", "false")).put(item("Tune", "audio", "false")).put(item("Seen", "image", "true"))
				.put(item("Again", "image", "false")));
		FrameLayout parent = new FrameLayout(context());
		// Row 0's view is reused for row 3, so row 0's later download must not show in it.
		View recycled = a.getView(0, null, parent);
		a.getView(3, recycled, parent);
		a.getView(4, null, parent);
		View back = a.getView(4, null, parent);
		a.getView(1, null, parent);
		a.getView(2, null, parent);
		gate.countDown();
		// Waits until rows 0 and 4 are enabled and no AsyncTask is still running, then runs what
		// they posted.
		waitFor(() -> a.isEnabled(0) && a.isEnabled(4) && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		idle(0);
		media.stop(0);
		// Three requests: Slow, Again once despite two views, and Cut; the audio row and the seen
		// row fetch nothing.
		assertEquals(3, asked.get());
		assertEquals(View.GONE, recycled.findViewById(R.id.tickle_img).getVisibility());
		assertEquals(View.VISIBLE, back.findViewById(R.id.tickle_img).getVisibility());
		assertEquals(View.GONE, back.findViewById(R.id.progressBar1).getVisibility());
		// The cut row stays disabled and leaves no partial file under its name.
		assertFalse(a.isEnabled(1));
		assertFalse(new File(Global_Application.root + bob + "_Cut.jpg").exists());
	}

	@Test
	public void notificationReloadsTheInboxOnce() throws Exception {
		send("Sunset", "image", "sunset.jpg");
		openInbox(3);
		// With `frmNotification` set, the next resume reloads the inbox and shows the new tickle
		// (count 6: four rows plus two).
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("frmNotification", true).commit();
		send("Late", "image", "late.jpg");
		home.pause().resume();
		waitFor(() -> list.getAdapter().getCount() == 6);
		send("Later", "image", "later.jpg");
		home.pause().resume();
		// The second resume must not reload: about a second of looper time later the count is
		// still 6, although another tickle waits on the server.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			idle(20);
		}
		assertEquals(6, list.getAdapter().getCount());
	}

	// The method-level config adds FailingRecorder for this test, so MediaRecorder's `start`
	// throws.
	@Test
	@Config(shadows = FailingRecorder.class)
	public void aRecorderThatFailsToStartLeavesTheViewerToBack() throws Exception {
		send("Sunset", "image", "sunset.jpg");
		openInbox(3);
		ActivityController<ViewTickle> vt = Robolectric.buildActivity(ViewTickle.class, open(1)).setup();
		// After 1.2 s of viewing, a back press must still close the viewer.
		idle(1200);
		vt.get().onBackPressed();
		assertTrue(vt.get().isFinishing());
	}

	@Test
	public void aReactionTheServerAnswersWithAnErrorPageIsKept() throws Exception {
		send("Sunset", "image", "sunset.jpg");
		openInbox(3);
		ActivityController<ViewTickle> vt = Robolectric.buildActivity(ViewTickle.class, open(1)).setup();
		// 7.2 s of looper time lets the viewer finish recording before it is destroyed.
		idle(7200);
		vt.pause().stop().destroy();
		// The replacement server answers every request, the reaction upload included, with an HTML
		// page and status 200.
		HttpServer broken = serve(ex -> {
			byte[] page = "<html>Server error</html>".getBytes();
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		home.restart().resume();
		waitFor(() -> "Connection to Internet Failed !".equals(ShadowToast.getTextOfLatestToast()));
		broken.stop(0);
		// The reaction file stays on disk, and the first entry of `ssArray` reads "false".
		assertTrue(new File(Global_Application.root + Global_Application.filename1).exists());
		assertEquals("false", Global_Application.ssArray[0]);
	}
}
