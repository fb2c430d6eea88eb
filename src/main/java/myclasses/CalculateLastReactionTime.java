/*
 * Turns a timestamp string in yyyy-MM-dd HH:mm:ss form into a relative English label such as "3
 * hours ago" by comparing it with the current time. The current time is formatted and reparsed
 * with the same pattern, so both sides lose sub-second precision before subtraction.
 */
package myclasses;

import android.annotation.SuppressLint;
import android.net.ParseException;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalculateLastReactionTime {

	@SuppressLint("SimpleDateFormat")
	public static String getTime(String tt){
		Date currentTime = new Date();
		String datetime=null;
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			datetime=dateformat.format(currentTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat dfDate2  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 Date date1 = null;
		 Date date2 = null; 

		try {
			date1 = dfDate2.parse(datetime);
			date2 = dfDate2.parse(tt);
			 } catch (java.text.ParseException e) {
				e.printStackTrace();
				Log.v("TAG", "errrroeeeeeee: "+e.toString());
		 }
		
		long diff = date1.getTime() - date2.getTime();
		String ans=null;
		
		// Integer division truncates at each step: a 90000 ms gap gives 90 seconds, 1 minute, 0
		// hours and 0 days, so the minutes <= 1 branch reports "90 seconds ago". Only a full two
		// minutes switches to the minutes label.
		long seconds = diff / 1000;
		long minutes = seconds / 60;
		long hours = minutes / 60;
		long days = hours / 24;
		
		if(days<=0)
		{
			if(hours<=0){
				if(minutes <= 1L)
				{
					if(seconds == 1)
						ans=seconds + " second ago";
					else
						ans=seconds + " seconds ago";
				}
				else
					ans=minutes + " minutes ago";
				
			}
			else if(hours >= 1L)
			{
				if(hours == 1)
					ans=hours + " hour ago";
				else
					ans=hours + " hours ago";
			}
			
		}
		else if(days >= 1L)
		{
			if(days == 1)
				ans=days + " day ago";
			else
				ans= days + " days ago";
		}

		
		return ans;

	}
	
}
