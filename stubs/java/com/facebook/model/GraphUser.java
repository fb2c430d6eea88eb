// Stand-in for the Facebook Android SDK 3.x interface com.facebook.model.GraphUser (not the real library).
package com.facebook.model;

public interface GraphUser extends GraphObject {
	String getId();

	String getName();
}
