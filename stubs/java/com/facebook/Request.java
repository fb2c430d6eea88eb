// Stand-in for the Facebook Android SDK 3.x class com.facebook.Request (not the real library).
// No network: "me" is the identity of the open session (see Session), "me/friends" and "<id>" are
// answered from the system property stub.facebook.friends ("id:Name,id:Name"). Without an open
// session, or for an unknown id, the response has no graph object. Callbacks run later on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Callback callback;

	/**
	 * The parameters and httpMethod arguments are ignored in this stub, while the SDK sends them
	 * with the request.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		this.callback = callback;
	}

	public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
		new Request(session, "me", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				callback.onCompleted((GraphUser) response.getGraphObject(), response);
			}
		}).executeAsync();
	}

	public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
		return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				List<GraphUser> users = null;
				if (response.getGraphObject() != null) {
					users = new ArrayList<GraphUser>();
					JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
					for (int i = 0; i < data.length(); i++)
						users.add(new User(data.optJSONObject(i)));
				}
				callback.onCompleted(users, response);
			}
		});
	}

	public void executeAsync() {
		// The answer is built at once on the calling thread and nothing is returned, whereas the
		// SDK runs the request on a background task and returns that task.
		final Response response = new Response(answer());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (callback != null)
					callback.onCompleted(response);
			}
		});
	}

	private GraphObject answer() {
		if (session == null || !session.isOpened())
			return null;
		try {
			if (graphPath.equals("me") || graphPath.equals(session.userId))
				return new User(person(session.userId, session.userName));
			JSONArray friends = new JSONArray();
			for (String f : System.getProperty("stub.facebook.friends", "").split(",")) {
				int colon = f.indexOf(':');
				if (colon <= 0)
					continue;
				JSONObject p = person(f.substring(0, colon).trim(), f.substring(colon + 1).trim());
				if (graphPath.equals(p.getString("id")))
					return new User(p);
				friends.put(p);
			}
			if (graphPath.equals("me/friends"))
				return new User(new JSONObject().put("data", friends));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return null;
	}

	private static JSONObject person(String id, String name) throws JSONException {
		return new JSONObject().put("id", id).put("name", name);
	}

	private static class User implements GraphUser {
		private final JSONObject json;

		User(JSONObject json) {
			this.json = json;
		}

		public JSONObject getInnerJSONObject() {
			return json;
		}

		public String getId() {
			return json.optString("id");
		}

		public String getName() {
			return json.optString("name");
		}
	}
}
