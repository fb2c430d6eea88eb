/*
 * Callers fill the public fields and then execute the task. doInBackground reads the whole file
 * into memory and Base64-encodes it into vdata. It sends that with the sender, receivers, flags, a
 * local timestamp and the time zone, then parses the JSON reply. onPostExecute, on the UI thread,
 * shows the outcome and on success reloads the reactions tab through FragmentTab3.loadPunches.
 */
package connectiondata;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import com.brivalin.app.FragmentTab1;
import com.brivalin.app.FragmentTab3;

import globaldata.Global_Application;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Sends a new tickle: the file fileName goes to UploadTickle.php as photoFile, for the receivers
 * in ids. The request is made synchronously in doInBackground (HttpConnection.request), because a
 * pool thread has no Looper for a Handler. Fields left null are sent empty.
 */
public class UploadImageTask extends AsyncTask<Void, Void, String> {

	Activity activity;
	public String ids1, mediatype, myuserid, myusername, photoFile, ticklename11, fileName;
	// comma-joined receiver ids and first names
	public StringBuffer ids, names1;
	/**
	 * Sent as "true" or "false"; selfdetime is sent as a decimal string.
	 */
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
			// A missing file makes FileInputStream throw. The catch turns that into a "Tickle not
			// sent: …" message.
			byte[] bytes = new byte[(int) file.length()];
			DataInputStream is = new DataInputStream(new FileInputStream(file));
			is.readFully(bytes);
			is.close();
			// Readers of server data only know video_back and video_front.
			String type = "video".equals(mediatype) ? "video_" + FragmentTab1.cam : mediatype;
			// Keys and values are parallel arrays: a new field needs an entry at the same index in
			// both.
			String[] key = { "vdata", "fname", "tickleName", "mediaType", "tickleSender", "tickleSenderName", "receivers", "receiverNames",
					"private", "selfdetime", "sw2", "createdAt", "timezone" };
			String[] value = { Base64.encodeToString(bytes, Base64.DEFAULT), photoFile, ticklename11, type, myuserid, myusername,
					ids == null ? null : ids.toString(), names1 == null ? null : names1.toString(), String.valueOf(Private),
					String.valueOf(selfdetime), String.valueOf(sw2), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()),
					TimeZone.getDefault().getID() };
			HttpConnection conn = new HttpConnection(null);
			conn.setkey(key);
			conn.setvalue(value);
			JSONObject jobj = new JSONObject(conn.request(Global_Application.URL + "UploadTickle.php"));
			// A reply without ResponseCode makes getInt throw, which the catch reports as not
			// sent.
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
