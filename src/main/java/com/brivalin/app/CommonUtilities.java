/*
 * Holds constants and a helper that broadcasts a text message inside the app. displayMessage puts
 * the message into an Intent with action DISPLAY_MESSAGE_ACTION under the extra key EXTRA_MESSAGE
 * and sends it, so any receiver registered for that action gets it.
 */
package com.brivalin.app;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {
     
    // Google project id
    public static final String SENDER_ID = "YOUR_SENDER_ID"; 
 
    /**
     * Tag used on log messages.
     */
    static final String TAG = "AndroidHive GCM";
 
    public static final String DISPLAY_MESSAGE_ACTION =
            "com.androidhive.pushnotifications.DISPLAY_MESSAGE";
 
    public static final String EXTRA_MESSAGE = "message";
 
    /**
     * Notifies UI to display a message.
     * 
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
