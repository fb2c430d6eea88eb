/*
 * Shows a list of tickles held in a JSON array. Each row shows the sender, a name or a
 * friend-request prompt, and the time since createdAt. getView decides each row's state and writes
 * into static Global_Application arrays indexed by position. It also sets the downloaded flag that
 * isEnabled returns. For unseen media with no local file, getView starts a DownloadReactionVideo
 * task that saves into Global_Application.root. On the main thread, that task updates the
 * downloaded and downloads arrays, and uses the progress bar's tag to check whether its views
 * still show its row. Profile pictures go by a separate path: a POST to DownloadProfilePic.php,
 * then a DownloadProfilePic task that saves under root1.
 */
package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivalin.app.R;

import connectiondata.HttpConnection;

import globaldata.Global_Application;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import myclasses.BitmapClass;
import myclasses.CalculateLastReactionTime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class TicklesAdapter extends BaseAdapter {

	/**
	 * Each index is the position used by every per-row array. All of those arrays are sized from
	 * this length in the constructor, so its length has to stay fixed while the adapter is in use.
	 */
	private JSONArray jsonArray;
	/**
	 * Static, so the inner tasks and the handler can reach it. Each new adapter replaces it for
	 * every instance.
	 */
	public static Context activity;
	// a row is only clickable once its media is available locally
	boolean[] downloaded;
	// the download still running for a row, so binding the row again neither starts a second one
	// nor takes its partly written file as complete
	DownloadReactionVideo[] downloads;
	/**
	 * Reassigned on every bind, once per font loaded from assets, so it only holds the last one
	 * loaded.
	 */
	Typeface type;
	int cc = 0;

	/**
	 * Sizes the shared Global_Application arrays and the per-row arrays to the row count,
	 * replacing any arrays an earlier adapter made, and makes sure both storage folders exist.
	 * mkdir creates only the last path level, so a missing parent leaves the folder absent, and
	 * this is only logged.
	 */
	public TicklesAdapter(Context context, JSONArray jArray) {

		activity = context;
		jsonArray = jArray;

		Global_Application.typeArray = new String[jsonArray.length()];
		Global_Application.nameArray = new String[jsonArray.length()];
		Global_Application.idArray = new String[jsonArray.length()];
		Global_Application.id2Array = new String[jsonArray.length()];
		Global_Application.ssArray = new String[jsonArray.length()];
		downloaded = new boolean[jsonArray.length()];
		downloads = new DownloadReactionVideo[jsonArray.length()];
		for (int i = 0; i < downloaded.length; i++) {
			downloaded[i] = false;
		}

		File root = new File(Global_Application.root);
		File root1 = new File(Global_Application.root1);

		if (!root.exists()) {
			if (root.mkdir()) { // directory is created;
			} else {
				Log.d("TAG", "Failed to create directory");
			}
		}

		if (!root1.exists()) {
			if (root1.mkdir()) { // directory is created;
			} else {
				Log.d("TAG", "Failed to create directory");
			}
		}
	}

	/**
	 * Returns the flag getView sets. A row becomes clickable only after it has been bound at least
	 * once and is seen, a request, marked unavailable, or has its media on disk.
	 */
	@Override
	public boolean isEnabled(int position) {
		return downloaded[position];
	}

	@Override
	public int getCount() {

		return jsonArray.length();
	}

	/**
	 * Returns the boxed position rather than the JSON object. Callers use it to index jsonArray or
	 * the Global_Application arrays.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Fills one row from its JSON object. Seen rows and requests are enabled at once. Unseen media
	 * rows are enabled when a local file is found, the item is marked unavailable, or a download
	 * finishes. Any exception, such as a missing JSON key, is printed and the partly bound view is
	 * returned.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A recycled view keeps the previous row's visibility and images, so the branches
			// below set both explicitly.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tickles1, null);
			}

			// Cleared first so a rebound row starts disabled. Each branch that finds the row ready
			// sets it back to true. A row whose download is still running stays disabled until
			// that task's onPostExecute.
			downloaded[position] = false;
			final TextView name = (TextView) convertView
					.findViewById(R.id.tickle_name);

			// The font is loaded from assets again on every bind.
			type = Typeface.createFromAsset(activity.getAssets(),
					"Roboto-Thin.ttf");
			name.setTypeface(type);

			final TextView pernum = (TextView) convertView
					.findViewById(R.id.time);

			type = Typeface.createFromAsset(activity.getAssets(),
					"RobotoCondensed-Light.ttf");
			pernum.setTypeface(type);

			ImageView img = (ImageView) convertView
					.findViewById(R.id.sender_image);

			ImageView tickle_image = (ImageView) convertView
					.findViewById(R.id.tickle_img);

			tickle_image.setImageResource(R.drawable.monster_tickles);
			tickle_image.setVisibility(View.GONE);

			final ProgressBar progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressBar1);
			progressBar.setVisibility(View.VISIBLE);
			// the row these views show now, so a download of the row they showed before leaves them
			progressBar.setTag(position);

			String id = jsonArray.getJSONObject(position).getString(
					"tickleSender");

			String senderName = jsonArray.getJSONObject(position).getString(
					"tickleSenderName");

			String mediaType = jsonArray.getJSONObject(position).getString(
					"mediaType");
			String mediaFileName = jsonArray.getJSONObject(position).getString(
					"tickleName");

			// mediaUrl stays null without its key. available defaults to "yes", so a row without
			// that key is downloaded.
			String mediaUrl = null;
			String available = "yes";

			String seenStatus = jsonArray.getJSONObject(position).getString(
					"seenStatus");

			if (jsonArray.getJSONObject(position).has("mediaUrl")) {
				mediaUrl = jsonArray.getJSONObject(position)
						.getString("mediaUrl");
			}
			if (jsonArray.getJSONObject(position).has("available")) {
				available = jsonArray.getJSONObject(position).getString(
						"available");
			}

			// A seen row is enabled with no check for local media.
			if (seenStatus.equals("true")) {
				downloaded[position] = true;
				Global_Application.ssArray[position] = "true";
				if (mediaType.equals("request")) {

					img.setVisibility(View.VISIBLE);
					tickle_image.setVisibility(View.GONE);
				}
				progressBar.setVisibility(View.GONE);
				tickle_image.setVisibility(View.GONE);

			} else if (seenStatus.equals("false")
					&& !mediaType.equals("request")) {
				// The three candidate names share the prefix id_name. The substring covers the
				// whole name. Only the video name is URL-encoded, so a name "my clip" gives
				// id_my+clip.mp4 but id_my clip.jpg.
				Global_Application.ssArray[position] = "false";
				final File file = new File(
						Global_Application.root
								+ id
								+ "_"
								+ mediaFileName.substring(0,
										mediaFileName.length())
								+ ".jpg");

				final File file1 = new File(
						Global_Application.root
								+ id
								+ "_"
								+ URLEncoder.encode(mediaFileName, "UTF-8")
								+ ".mp4");

				final File file2 = new File(
						Global_Application.root
								+ id
								+ "_"
								+ mediaFileName.substring(0,
										mediaFileName.length())
								+ ".gif");

				// Any one of the three files counts as present, whatever the mediaType says, once no
				// download of this row is running.
				if (downloads[position] != null) {
					// The running task gets this bind's views, so its onPostExecute updates what
					// is on screen now.
					downloads[position].tickleImage = tickle_image;
					downloads[position].progressBar = progressBar;
				} else if (!file.exists() && !file1.exists() && !file2.exists()) {

					// When the server marks the media unavailable, the row is enabled with the
					// placeholder and nothing is downloaded.
					if (available.equals("no")) {
						downloaded[position] = true;
						progressBar.setVisibility(View.GONE);

						tickle_image
								.setImageResource(R.drawable.monster_tickles);
						tickle_image.setVisibility(View.VISIBLE);

					} else {
						DownloadReactionVideo vdwn = new DownloadReactionVideo();
						vdwn.applicationContext = activity;
						vdwn.reactionVideoName = mediaUrl;
						vdwn.tickleImage = tickle_image;
						vdwn.position = position;
						// The target file follows mediaType. For example, "video_front" selects
						// the .mp4 name. Any other type leaves file null, so the check below skips
						// the download.
						if (mediaType.equals("gif"))
							vdwn.file = file2;
						else if (mediaType.equals("image"))
							vdwn.file = file;
						else if (mediaType.equals("video_back")
								|| mediaType.equals("video_front"))
							vdwn.file = file1;

						vdwn.progressBar = progressBar;
						// A target that is null (a media type with no file) or whose canonical
						// path falls outside root (for example a name containing "../") is never
						// downloaded. Its spinner is hidden and the row stays disabled.
						if (vdwn.file != null
								&& isInsideFolder(new File(
										Global_Application.root), vdwn.file)) {
							// Recorded before the task starts, so a rebind during the transfer
							// finds it and does not start a second one.
							downloads[position] = vdwn;
							// The thread pool lets several rows download at once instead of
							// queuing on AsyncTask's default serial executor.
							vdwn.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[0]);
						} else {
							progressBar.setVisibility(View.GONE);
						}
					}
				} else {
					// A local file already exists, so the row is ready without a download.
					progressBar.setVisibility(View.GONE);
					tickle_image.setImageResource(R.drawable.monster_tickles);
					tickle_image.setVisibility(View.VISIBLE);
					downloaded[position] = true;
				}
			}
			// Both camera kinds are stored as "video". id2Array is filled only for requests, so it
			// holds null at other positions.
			if (mediaType.equals("image")) {

				Global_Application.typeArray[position] = "image";
				Global_Application.idArray[position] = id;
				Global_Application.nameArray[position] = mediaFileName;
			} else if (mediaType.equals("video_back")
					|| mediaType.equals("video_front")) {

				Global_Application.typeArray[position] = "video";
				Global_Application.idArray[position] = id;
				Global_Application.nameArray[position] = mediaFileName;

			} else if (mediaType.equals("gif")) {
				Global_Application.typeArray[position] = "gif";
				Global_Application.idArray[position] = id;
				Global_Application.nameArray[position] = mediaFileName;

			} else if (mediaType.equals("request")) {

				img.setVisibility(View.VISIBLE);
				tickle_image.setVisibility(View.GONE);

				Global_Application.typeArray[position] = "request";
				Global_Application.idArray[position] = id;
				Global_Application.id2Array[position] = senderName;
				Global_Application.nameArray[position] = mediaFileName;
				// Requests have no media to fetch, so they are enabled at once.
				downloaded[position] = true;
				progressBar.setVisibility(View.GONE);
			}

			name.setText(jsonArray.getJSONObject(position).getString(
					"tickleName"));

			if (mediaType.equals("request"))
				name.setText("Friend request from "
						+ jsonArray.getJSONObject(position).getString(
								"tickleSenderName"));

			String finalname = jsonArray.getJSONObject(position).getString(
					"tickleSenderName");
			// Splitting on a single space keeps the whole name when there is no space. An empty
			// name gives one empty element, so split[0] exists.
			String[] split = finalname.split(" ");

			String createdAt = jsonArray.getJSONObject(position).getString(
					"createdAt");

			// sender's first name followed by the elapsed time
			String ansfinal = split[0];

			// CalculateLastReactionTime.getTime turns createdAt into the elapsed-time text
			// appended after the first name.
			String last = CalculateLastReactionTime.getTime(createdAt);

			ansfinal = ansfinal + " " + last;

			pernum.setText(ansfinal);

			if (mediaType.equals("request"))
				pernum.setText("Do you want to be friends ?");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Asks the server, through HttpConnection, about a profile picture for id. The handler gets
	 * what 1 with an Exception or what 2 with the response text. On ResponseCode 1 it starts a
	 * DownloadProfilePic task that saves ProfilePictures/id.jpg into root1 and shows it in
	 * tickleImage. Handler() binds to the calling thread's Looper, so this must run on a thread
	 * that has one.
	 */
	private void DownloadProfilePic(final String id,
			final ImageView tickleImage) {

		Handler myHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Exception exc = (Exception) msg.obj;
					exc.printStackTrace();

					Log.v("TAG", "con Failed" + exc.toString());

					break;
				case 2:
					String result = msg.obj.toString();
					try {
						JSONObject jobject = new JSONObject(result);
						// Only ResponseCode 1 starts the download. Other codes and unparsable
						// responses do nothing more than print the JSON error.
						int responseCode = jobject.getInt("ResponseCode");
						if (responseCode == 1) {
							DownloadProfilePic vdwn1 = new DownloadProfilePic();

							vdwn1.applicationContext = activity;
							vdwn1.reactionVideoName = Global_Application.URL
									+ "ProfilePictures/" + id + ".jpg";
							vdwn1.tickleImage = tickleImage;
							final File file1 = new File(Global_Application.root1
									+ id + ".jpg");
							vdwn1.file = file1;

							// The bitmap is read back from the same path under root1 that the
							// task writes.
							final String path = Global_Application.root1 + id
									+ ".jpg";
							vdwn1.path = path;
							vdwn1.id = id;
							vdwn1.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}

			}
		};

		HttpConnection httpConnection = new HttpConnection(myHandler);

		final String[] keys = { "id" };
		final String[] value = { id };
		httpConnection.setkey(keys);
		httpConnection.setvalue(value);
		httpConnection.post(Global_Application.URL + "DownloadProfilePic.php", "0");

	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. For root /sdcard/app, the
	 * target /sdcard/app/../x.jpg becomes /sdcard/x.jpg and does not match. The separator is
	 * appended so a sibling such as /sdcard/appx/y does not pass by prefix. An IOException counts
	 * as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Opens the connection and decodes on the calling thread, so it must not run on the main
	 * thread. Returns null on IOException, and decodeStream returns null for data it cannot
	 * decode.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(src);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			return myBitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// this also closes the input stream
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * The caller sets every field before executing. file and path name the same location under
	 * root1.
	 */
	public class DownloadProfilePic extends AsyncTask<String, Void, String> {
		protected Context applicationContext;
		String id;
		ImageView tickleImage;
		String reactionVideoName;
		File file;
		String path;

		@Override
		protected void onPreExecute() {
			Log.i("onPreExecute tickles adapter", "onPreExecute");
		}

		@Override
		protected void onPostExecute(String result) {
			// System.gc is only a request to the collector before a bitmap is decoded.
			System.gc();

			tickleImage.setVisibility(View.VISIBLE);
			Bitmap scaled = null;
			try {
				// Decoding is tried only when the file exists. Any exception is printed and leaves
				// scaled null.
				if (file.exists())
					scaled = BitmapClass.decodeScaledBitmapFromSdCard(path,
							300, 300);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The scaled bitmap is recycled once BitmapClass.getCroppedBitmap has returned.
			if (file.exists() && (scaled != null)) {
				tickleImage.setImageBitmap(BitmapClass
						.getCroppedBitmap(scaled, 350));
				scaled.recycle();
			} else {
				// With no file or no decoded bitmap, the image is cleared rather than left showing
				// a recycled row's picture.
				tickleImage.setImageBitmap(null);
			}

		}

		@Override
		protected String doInBackground(String... params) {
			Log.i("doInBackground--Object_tickles_adapter",
					"doInBackground--Object");

			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(reactionVideoName);
				URLConnection conection = url.openConnection();
				conection.connect();

				// download the file
				input = new BufferedInputStream(conection.getInputStream());
				output = new FileOutputStream(file);

				byte data[] = new byte[1024];
				int count;

				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				// flushing output
				output.flush();
				// closing streams
				output.close();
				input.close();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				Log.d("TAG", "File not found");
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException e1) {
				}
				new Thread(new Runnable() {
					public void run() {
						DownloadProfilePic(id, tickleImage);
					}
				});
			}
			return null;
		}
	}

	/**
	 * getView sets the fields before starting the task. tickleImage and progressBar may be
	 * replaced by a later bind of the same row while the transfer runs.
	 */
	public class DownloadReactionVideo extends AsyncTask<String, Void, String> {

		protected Context applicationContext;
		File file;
		String reactionVideoName;
		ImageView tickleImage;
		ProgressBar progressBar;
		int position;

		@Override
		protected void onPreExecute() {
			Log.i("onPreExecute tickles adapter", "onPreExecute");
			// Runs on the main thread before the transfer starts.
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(String result) {
			// The row is enabled only if the file exists after the transfer. On failure, the
			// spinner stays visible and the row stays disabled. Views that now show another row
			// are left alone.
			downloads[position] = null;
			if (file.exists()) {
				// Integer.valueOf(position).equals gives false for a null or different tag. In
				// that case only the flag is set, and the views now showing another row keep that
				// row's state.
				if (Integer.valueOf(position).equals(progressBar.getTag())) {
					tickleImage.setImageResource(R.drawable.monster_tickles);
					tickleImage.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				}
				downloaded[position] = true;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i("doInBackground--Object_tickles_adapter",
					"doInBackground--Object");

			InputStream input = null;
			OutputStream output = null;
			try {
				// reactionVideoName is appended unencoded after the images/ path on
				// Global_Application.URL.
				URL url = new URL(Global_Application.URL + "images/"
						+ reactionVideoName);
				URLConnection conection = url.openConnection();
				conection.connect();

				// download the file
				input = new BufferedInputStream(conection.getInputStream());
				output = new FileOutputStream(file);

				byte data[] = new byte[1024];
				int count;

				// read returns -1 only at the end of the stream. Each pass writes exactly the
				// count of bytes read, which can be fewer than 1024.
				while ((count = input.read(data)) != -1) {
					// writing data to file
					output.write(data, 0, count);
				}
				// flushing output
				output.flush();
				// closing streams
				output.close();
				input.close();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException e1) {
				}
				// a cut download leaves no file, so the row is not taken as downloaded
				file.delete();
			}

			return null;
		}

	}
}
