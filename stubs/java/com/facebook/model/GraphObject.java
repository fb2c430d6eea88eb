// Stand-in for the Facebook Android SDK 3.x interface com.facebook.model.GraphObject (not the real library).
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
	JSONObject getInnerJSONObject();
}
