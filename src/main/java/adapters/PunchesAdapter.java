/*
 * Renders one list row per JSON entry, showing the tickle name, the comma-joined recipients, the
 * last reaction time and a cropped thumbnail of the entry's media. Media files are kept under
 * Global_Application.root as sender_tickleName plus .jpg, .gif or .mp4. When a matching file
 * exists, a background thread decodes it and a Handler on the UI thread sets the image; otherwise
 * a DownloadReactionVideo task fetches it to that path and shows it when done. The downloaded and
 * bitmap arrays are indexed by row position and shared by getView, the threads and the task;
 * downloaded decides whether a row is enabled.
 */
package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivalin.app.R;

import globaldata.Global_Application;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import myclasses.BitmapClass;
import myclasses.CalculateLastReactionTime;

import org.json.JSONArray;

@SuppressLint("HandlerLeak")
public class PunchesAdapter extends BaseAdapter {

	SQLiteDatabase db;
	static int cou;

	private Context activity;
	Typeface type;
	private JSONArray jsonArray;
	/**
	 * Per-position flag, false while a row's media is still pending; isEnabled returns it
	 * directly.
	 */
	boolean[] downloaded;
	/**
	 * Latest cropped thumbnail per position, written by worker threads and read by the Handlers on
	 * the UI thread.
	 */
	Bitmap[] bitmap;
	static int status = 0;
	static int numberofr;

	/**
	 * Both arrays are sized from the JSON length given here, so positions must stay below that
	 * length.
	 */
	public PunchesAdapter(Context a, JSONArray jsonArray) {

		activity = a;
		this.jsonArray = jsonArray;
		int len = jsonArray.length();

		downloaded = new boolean[len];
		bitmap = new Bitmap[len];

		File direct = new File(Global_Application.root);

		File direct1 = new File(Global_Application.root1);
		// mkdir creates only the last path segment; a failure is only logged, and later file
		// writes would then fail inside the download task.
		if (!direct.exists()) {
			if (direct.mkdir()) {
			} else { 
				Log.d("TAG", "Failed to create directory");
			}
		}
		if (!direct1.exists()) {
			if (direct1.mkdir()) {
			} else { 
				Log.d("TAG", "Failed to create directory");
			}
		}
	}
	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A row is enabled only after its media file was found, a download task finished, or the entry
	 * is marked unavailable.
	 */
	public boolean isEnabled(int position) {
		return downloaded[position];
	}

	/**
	 * Canonical paths resolve ".." and symlinks that a sender or tickle name may put into the
	 * path. The separator is appended so that root "/a/b" does not accept "/a/bc/x" as a child.
	 */
	private static boolean isInsideRoot(File target) throws IOException {
		String base = new File(Global_Application.root).getCanonicalPath();
		String child = target.getCanonicalPath();
		return child.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	@SuppressLint({ "SimpleDateFormat", "HandlerLeak", "ViewHolder" })
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		

		try {
			final LayoutInflater inflater = (LayoutInflater) activity
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			// Each call resets the flag, so the row stays disabled until one of the branches below
			// sets it true.
			downloaded[position] = false;
			
			// The row is inflated fresh on every call, so convertView is replaced rather than
			// reused.
			vi = inflater.inflate(R.layout.punches1, null);
		
			final TextView sender_name = (TextView) vi.findViewById(R.id.tickle_name);
			final TextView friends = (TextView) vi.findViewById(R.id.friends);
			final ProgressBar progressBar = (ProgressBar) vi.findViewById(R.id.progressBar1);
			final TextView time = (TextView) vi.findViewById(R.id.time);

			final ImageView tickle_image = (ImageView) vi.findViewById(R.id.tickle_img);
	        final ImageView tickle_img = (ImageView) vi.findViewById(R.id.monster);
	        tickle_img.setImageResource(R.drawable.monster_tickles);
			tickle_img.setVisibility(View.GONE);
			
			tickle_image.setVisibility(View.INVISIBLE);

			// The field is reassigned on every row; the later local String named type shadows it
			// inside this method.
			type =Typeface.createFromAsset(activity.getAssets(), "RobotoCondensed-Light.ttf");
			friends.setTypeface(type);
			time.setTypeface(type);
			
			type =Typeface.createFromAsset(activity.getAssets(), "Roboto-Thin.ttf");
			sender_name.setTypeface(type);

			final String tname = jsonArray.getJSONObject(position).getString("tickleName");
			sender_name.setText(tname.toString());
			String mediaUrl = null;
			String available="yes";

			if (jsonArray.getJSONObject(position).has("mediaUrl")) {
				mediaUrl = jsonArray.getJSONObject(position)
						.getString("mediaUrl").toString();
			}
			
			
			if (jsonArray.getJSONObject(position).has("available")) {
				available = jsonArray.getJSONObject(position)
						.getString("available").toString();

			}

			String tofriendsname = jsonArray.getJSONObject(position)
					.getString("tofriendsname");

			// Joins names with ", " and then trims the trailing separator, e.g. "Ann,Bob" becomes
			// "Ann, Bob, " and then "Ann, Bob".
			String[] buffer = tofriendsname.split(",");
			StringBuffer friens = new StringBuffer();

			for (int i = 0; i < buffer.length; i++) {
				friens.append(buffer[i] + ", ");

			}
			friens.deleteCharAt(friens.length()-1);
			friens.deleteCharAt(friens.length()-1);
			// These two built-in tickles show "Everyone" instead of a recipient list.
			if (tname.equalsIgnoreCase("Welcome to Tickle")
					|| tname.equalsIgnoreCase("Enjoy the Tickle app. Click me.")) {
				friends.setText("Everyone");
			} else {
				friends.setText(friens);
			}
			final String ppicname = jsonArray.getJSONObject(position).getString("tickleSender");
		
			
            String tt=jsonArray.getJSONObject(position).getString("time");
			// "no time" marks an entry with no reactions, so the monster icon stays hidden.
			if(tt.equals("no time")){
				time.setText("No reactions");
				tickle_img.setVisibility(View.GONE);
			}else{
				tickle_img.setVisibility(View.VISIBLE);
			
			String ans=CalculateLastReactionTime.getTime(tt);
			time.setText("Last Reaction "+ans);
			}
			
			final String type=jsonArray.getJSONObject(position).getString("mediaType");
			// Only the .mp4 name URL-encodes the tickle name, so "My tickle" gives "My tickle.jpg"
			// but "My+tickle.mp4"; the download branch builds the same three names.
			final File file = new File(Global_Application.root+ppicname+"_"+tname+".jpg"); 
			final File file1 = new File(Global_Application.root+ppicname+"_"+URLEncoder.encode(tname, "UTF-8")+".mp4"); 
			final File file4 = new File(Global_Application.root+ppicname+"_"+tname+".gif"); 
			
			
			
			

			
			// Any one of the three files counts as present, yet each branch below decodes only the
			// file that matches mediaType.
			if (file.exists() || file1.exists() || file4.exists()) {
				
				progressBar.setVisibility(View.GONE);
				tickle_image.setVisibility(View.VISIBLE);
				downloaded[position] = true;
			if(type.equals("image")) {
				final File myDir = new File(Global_Application.root+ppicname+"_"+tname+".jpg"); 
				

				System.gc();
				if (myDir.exists()) {

					// Created here on the UI thread, so handleMessage runs there; the message
					// payload is ignored and bitmap[position] is read instead.
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							tickle_image.setImageBitmap(bitmap[position]);
						};
					};
					
					new Thread() {
						@Override
						public void run() {

							// Decoding runs off the UI thread. The source bitmap is recycled after
							// cropping, and only the cropped copy in bitmap[position] is shown.
							final Bitmap bmp = BitmapClass
									.decodeScaledBitmapFromSdCard(Global_Application.root+ppicname+"_"+tname+".jpg" , 300, 300);
							

							if (bmp != null) {
								
								bitmap[position] = BitmapClass.getCroppedBitmap(bmp,350);
								
								Message message = handler.obtainMessage(0,bitmap);

								bmp.recycle(); 
								
								handler.sendMessage(message);
							}
						}
					}.start();

				}	
			}else if(type.equals("video_back")  ||type.equals("video_front")) { 
				final String path =Global_Application.root+ppicname+"_"+URLEncoder.encode(tname, "UTF-8")+".mp4";
				File myDir = new File(path); 
				
				if (myDir.exists()) {

					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// The stored thumbnail is already cropped, and it is cropped again
							// here before display.
							tickle_image.setImageBitmap(BitmapClass.getCroppedBitmap(bitmap[position],350));
							
						};
					};
					new Thread() {
						@Override
						public void run() {

							// MINI_KIND asks the platform for a small frame from the local video
							// file.
							final Bitmap bmp = ThumbnailUtils.createVideoThumbnail(path,  Thumbnails.MINI_KIND);

							if (bmp != null) {
								
								bitmap[position]=BitmapClass.getCroppedBitmap(bmp,350);
								Message message = handler.obtainMessage(0,bitmap);

								bmp.recycle();
								handler.sendMessage(message);
							}
						}
					}.start();

				}	
			}else if(type.equals("gif")) {
				final File myDir = new File(Global_Application.root+ppicname+"_"+tname+".gif"); 
				System.gc();
				if (myDir.exists()) {

					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							
							tickle_image.setImageBitmap(BitmapClass.getCroppedBitmap(bitmap[position],350));
						};
					};

					new Thread() {
						@Override
						public void run() {

							final Bitmap bmp = BitmapClass
									.decodeScaledBitmapFromSdCard(Global_Application.root +ppicname+"_"+ tname+".gif", 300, 300);
							if (bmp != null) {
								
								bitmap[position] = BitmapClass.getCroppedBitmap(bmp,350);
								Message message = handler.obtainMessage(0,bitmap);

								bmp.recycle();

								handler.sendMessage(message);
							}
						}
					}.start();

				}	
				
				}
			} else {
				// An entry marked unavailable gets no download: the progress bar is hidden, the
				// image stays invisible and the row is enabled.
				if(available.equals("no")){
					progressBar.setVisibility(View.GONE);
				downloaded[position] = true;
				
			}else{
				
				// The task's fields are filled before it is executed, because it reads them in
				// onPreExecute and later callbacks.
				DownloadReactionVideo downloadReactionVideo = new DownloadReactionVideo();
				downloadReactionVideo.applicationContext = activity;
				downloadReactionVideo.reactionVideoName = mediaUrl;
				downloadReactionVideo.photo1 = tickle_image;
				downloadReactionVideo.position = position;
				String path=null;
				if(type.equals("gif")){
					
					downloadReactionVideo.file=file4;
					path=Global_Application.root+ppicname+"_"+ tname+".gif";
				}else if(type.equals("image")){
					downloadReactionVideo.file=file;
					path=Global_Application.root+ppicname+"_"+ tname+".jpg";
				}else if(type.equals("video_back") ||type.equals("video_front")){
					
					downloadReactionVideo.file=file1;
					path=Global_Application.root +ppicname+"_"+ URLEncoder.encode(tname, "UTF-8") +".mp4" ;
				}
				downloadReactionVideo.progressBar = progressBar;
				downloadReactionVideo.path=path;
				// The thread pool lets several rows download in parallel instead of queueing on
				// AsyncTask's serial executor.
				downloadReactionVideo.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			}
			}
		} catch (Exception e) {
			// Any failure, such as a missing JSON key, is printed and the partly filled row is
			// still returned.
			e.printStackTrace();
		}
		return vi;
	}

	/**
	 * Downloads one media file to file, then shows its thumbnail in photo1 and enables the row at
	 * position.
	 */
	public class DownloadReactionVideo extends AsyncTask<String, Void, String> {
		protected Context applicationContext;
		String reactionVideoName;
		ImageView photo1;
		ProgressBar progressBar;
		int position;
		File file;
		String path ;

		@Override
		protected void onPreExecute() {
			Log.i("onPreExecute punches", "onPreExecute");
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(String result) {
			progressBar.setVisibility(View.GONE);
			
			final File myDir = new File(path);
			
			// Video thumbnails are made on a worker thread; other files are decoded directly on
			// the UI thread in the else branch.
			if(myDir.exists() && path.contains(".mp4")) {
				final String path1 =path;
				final Handler handler = new Handler() {
		    		@Override
		            public void handleMessage(Message msg) {
		    			photo1.setVisibility(View.VISIBLE);
		    			photo1.setImageBitmap(BitmapClass.getCroppedBitmap(bitmap[position],350));

		            };
		        };

				new Thread() {
					@Override
					public void run() { 
						
						final Bitmap bmp = ThumbnailUtils.createVideoThumbnail(path1,  Thumbnails.MINI_KIND);
						if (bmp != null) {
							
							bitmap[position]=BitmapClass.getCroppedBitmap(bmp,350);
							Message message = handler.obtainMessage(0,bitmap);

							bmp.recycle();
							handler.sendMessage(message); 
						}
					}
				}.start();

				
			}else{
			Bitmap bmp = null;
			try{
				if (myDir.exists()) 
					bmp = BitmapClass.decodeScaledBitmapFromSdCard(
									path, 300,300);
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			if (myDir.exists() && bmp!=null) {
				
				photo1.setVisibility(View.VISIBLE);
				photo1.setImageBitmap(BitmapClass.getCroppedBitmap(bmp,350));
				bmp.recycle();
			}
		else {		
					// Clears the image when the file is missing or decoding failed.
					photo1.setImageBitmap(null);
				}
			
			}
			
			System.gc();
			// The row is enabled even if the download failed, so it never stays disabled.
			downloaded[position] = true;
			
			
		}

		protected String doInBackground(String... urls) {
			Log.i("doInBackground--Object_punches", "doInBackground--Object");
			int count;
			InputStream input = null;
			OutputStream output = null;
			File part = null;
			try {
				// Files whose canonical path would fall outside root are not written.
				if (!isInsideRoot(file)) {
					Log.d("TAG", "Skipping download outside media directory");
					return null;
				}
				// The entry's mediaUrl is appended to the server base plus "images/".
				URL url = new URL(Global_Application.URL + "images/" + reactionVideoName);
				URLConnection connection = url.openConnection();
				connection.connect();
				// download the file into a file of this task's own, which takes the name once whole
				input = new BufferedInputStream(url.openStream());
				// The temp file sits in the target's own directory, so the rename stays on one
				// filesystem. A half-written download never appears under the final name, which
				// getView would treat as complete.
				part = File.createTempFile("download", null, file.getParentFile());
				output = new FileOutputStream(part);

				byte data[] = new byte[1024];

				while ((count = input.read(data)) != -1) {
					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();
				// closing streams
				output.close();
				input.close();
				// If the rename fails, the temp file is removed in finally and file stays absent.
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
				// Runs on every path; after a successful rename nothing exists under the temp name
				// any more, so this deletes only leftovers.
				if (part != null)
					part.delete();
			}
			// The result is not used; onPostExecute checks the file on disk instead.
			return null;
		}
	}
	

}
