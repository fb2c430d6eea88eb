package connectiondata;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import com.brivalin.app.FragmentTab1;
import com.brivalin.app.FragmentTab3;

import globaldata.Global_Application;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Sends a new tickle: the file fileName goes to UploadTickle.php as photoFile, for the receivers
 * in ids. The request is made synchronously in doInBackground, because a pool thread has no
 * Looper for HttpConnection's Handler. Fields left null are sent empty.
 */
public class UploadImageTask extends AsyncTask<Void, Void, String> {

	Activity activity;
	public String ids1, mediatype, myuserid, myusername, photoFile, ticklename11, fileName;
	// comma-joined receiver ids and first names
	public StringBuffer ids, names1;
	public boolean Private, sw2;
	public int selfdetime;
	public ArrayList<String> friends_ids, group_ids;

	public UploadImageTask(Activity a) {
		activity = a;
	}

	// Returns null when the tickle was sent, otherwise the message to show.
	@Override
	protected String doInBackground(Void... params) {
		try {
			File file = new File(fileName);
			byte[] bytes = new byte[(int) file.length()];
			DataInputStream is = new DataInputStream(new FileInputStream(file));
			is.readFully(bytes);
			is.close();
			// Readers of server data only know video_back and video_front.
			String type = "video".equals(mediatype) ? "video_" + FragmentTab1.cam : mediatype;
			String[] key = { "vdata", "fname", "tickleName", "mediaType", "tickleSender", "tickleSenderName", "receivers", "receiverNames",
					"private", "selfdetime", "sw2", "createdAt", "timezone" };
			Object[] value = { Base64.encodeToString(bytes, Base64.DEFAULT), photoFile, ticklename11, type, myuserid, myusername, ids, names1,
					Private, selfdetime, sw2, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()), TimeZone.getDefault().getID() };
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < key.length; i++)
				body.append(i == 0 ? "" : "&").append(key[i]).append('=').append(URLEncoder.encode(value[i] == null ? "" : value[i].toString(), "UTF-8"));
			byte[] data = body.toString().getBytes("UTF-8");

			HttpURLConnection conn = (HttpURLConnection) new URL(Global_Application.URL + "UploadTickle.php").openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(120000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				response.write(buffer, 0, n);
			in.close();
			conn.disconnect();

			JSONObject jobj = new JSONObject(response.toString("UTF-8"));
			if (jobj.getInt("ResponseCode") == 1)
				return null;
			return jobj.optString("ResponseMessage", "Tickle not sent");
		} catch (Exception e) {
			e.printStackTrace();
			return "Tickle not sent: " + e.getMessage();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		Toast.makeText(activity, result == null ? "Tickle sent" : result, Toast.LENGTH_LONG).show();
		// Sent tickles show in the reactions tab.
		if (result == null)
			FragmentTab3.loadPunches(activity);
	}
}
