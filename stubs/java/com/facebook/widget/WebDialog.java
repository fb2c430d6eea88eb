// Stand-in for the Facebook Android SDK 3.x class com.facebook.widget.WebDialog and its
// FeedDialogBuilder (not the real library). No dialog and no network: show() reports the feed
// story as posted at once, with a generated "post_id".
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final OnCompleteListener listener;

	private WebDialog(OnCompleteListener listener) {
		this.listener = listener;
	}

	public void show() {
		Bundle values = new Bundle();
		values.putString("post_id", "post_" + System.currentTimeMillis());
		if (listener != null)
			listener.onComplete(values, null);
	}

	public static class FeedDialogBuilder {
		private OnCompleteListener listener;

		/**
		 * The context, session and parameters are ignored, unlike the SDK's builder, which uses
		 * them to open a real feed dialog.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(listener);
		}
	}
}
