/*
 * request pairs keys[i] with values[i], URL-encoded as UTF-8, writes the body with a fixed length
 * and reads the whole reply as UTF-8 text. post runs that same request on a new thread and relays
 * the outcome to the Handler. setkey and setvalue must be called first, with values at least as
 * long as keys, because only keys.length is looped over.
 */
package connectiondata;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * POSTs the key/value pairs form-encoded to a URL on a background thread and reports through the
 * given Handler: what=0 request started, 1 request failed (obj = Exception), 2 response received
 * (obj = body String). Each instance is used once.
 */
public class HttpConnection {

	private Handler handler;
	/**
	 * Empty by default, so a request without keys posts an empty body.
	 */
	private String[] keys = new String[0];
	private String[] values = new String[0];

	public HttpConnection(Handler handler) {
		this.handler = handler;
	}

	public void setkey(String[] keys) {
		this.keys = keys;
	}

	public void setvalue(String[] values) {
		this.values = values;
	}

	/** The URL is used as given, query string included. imagename is always "0" and unused. */
	public void post(final String url, String imagename) {
		// post needs a non-null Handler. Instances built with null are only for request.
		handler.sendMessage(handler.obtainMessage(0));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					handler.sendMessage(handler.obtainMessage(2, request(url)));
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(1, e));
				}
			}
		}).start();
	}

	/** The same request, made on the calling thread (for callers without a Looper). */
	public String request(String url) throws IOException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keys.length; i++) {
			if (i > 0)
				body.append('&');
			// A null value is sent as an empty string. For example, key "regID" with value "a b"
			// becomes "regID=a+b".
			body.append(URLEncoder.encode(keys[i], "UTF-8")).append('=').append(URLEncoder.encode(values[i] == null ? "" : values[i], "UTF-8"));
		}
		byte[] data = body.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new java.net.URL(url).openConnection();
		try {
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(120000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// A fixed length sends Content-Length up front, so HttpURLConnection does not buffer
			// the body again.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();
			int code = conn.getResponseCode();
			// Any status outside 200–299, such as 404, becomes an IOException ("HTTP 404 from …"),
			// so callers never parse an error page as a reply.
			if (code < 200 || code > 299)
				throw new IOException("HTTP " + code + " from " + url);
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1)
				bytes.write(buffer, 0, n);
			is.close();
			return bytes.toString("UTF-8");
		} finally {
			// Runs even when writing, the status check or reading threw.
			conn.disconnect();
		}
	}
}
