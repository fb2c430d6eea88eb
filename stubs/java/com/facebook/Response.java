// Stand-in for the Facebook Android SDK 3.x class com.facebook.Response (not the real library).
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
	private final GraphObject graphObject;

	Response(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	// null when the request failed (no open session or an unknown id).
	public GraphObject getGraphObject() {
		return graphObject;
	}
}
