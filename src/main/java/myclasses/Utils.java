package myclasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.brivalin.app.Fbfriends;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/**
	 * Copies in 1024-byte chunks. Any exception ends the copy silently, leaving partial output,
	 * and neither stream is closed here.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes, 0, buffer_size);
				// Only -1 marks end of stream. A count of 0 just reads again.
				if(count ==-1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * All three buttons open Fbfriends. The extras set tell it which friend source to show.
	 */
	public static void AlertForFriends(final Activity activity){
		
		/*
		 *	code for alert dialog containing all the 
		 *  options of running the tickle....
		 * 	The options are use the tickle using from facebook.
		 *  Using the phone number.
		 *  Using using the Tickle username.
		 */

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle("Tickle");
		alertDialogBuilder.setMessage("Which Friends would you like to add?")

		.setCancelable(true)
        .setNegativeButton("Facebook Friends",new DialogInterface.OnClickListener() {
        	
            @Override
            public void onClick(DialogInterface dialog,int id) {
               
            	Intent tick=new Intent(activity,Fbfriends.class);
				// False marks the Facebook path. Usernames sets login_email true, and Phonebook
				// sets login_phone instead.
				tick.putExtra("login_email", false);
				activity.startActivity(tick);
            }
        })
		
		.setNeutralButton("Usernames",new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
                
				// if this button is clicked, call tickle screen
				// through username....
				Intent tick=new Intent(activity,Fbfriends.class);
				tick.putExtra("login_email", true);
				activity.startActivity(tick);
			}
		})
        
        .setPositiveButton("Phonebook Users ",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
              
				 //show the screen with the user's phonebook friends
				 
				   Intent tick=new Intent(activity,Fbfriends.class);
				   tick.putExtra("login_phone", true);
				   activity.startActivity(tick);
				 
            }
	   });
	
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
}
