package adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivalin.app.FragmentTab2;
import com.brivalin.app.HomeActivity;
import com.brivalin.app.R;

import connectiondata.HttpConnection;

import globaldata.Global_Application;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.TimeZone;

import myclasses.BitmapClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FriendsArrayAdapter extends ArrayAdapter<String> 
{
	private final Context context;
	private final String[] values;
	private final String[] ids;
	String myuserid,myusername;
	Toast toast;
	ImageView image;
	public static boolean accepted = false;
	ProgressDialog pDlg;
	int pos;
	private Activity activity;

	public FriendsArrayAdapter(Context context,Activity a, String[] values, String[] ids, String uID, String myUname) {
		super(context, R.layout.fb_friends, values);
		this.context = context;
		this.values = values;
		this.ids = ids;
		myuserid= uID;
		myusername= myUname;
		activity=a;
		}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call and convertView is ignored, so each row gets its
		// own listeners bound to its own id and name.
		View rowView = inflater.inflate(R.layout.friendrequests, parent, false);
		TextView textView = (TextView) rowView.findViewById(R.id.label);
		Button accept = (Button) rowView.findViewById(R.id.accept);
		Typeface fonttype = Typeface.createFromAsset(activity.getAssets(), "Roboto-Thin.ttf");
		accept.setTypeface(fonttype, Typeface.BOLD);
		
		Button decline = (Button) rowView.findViewById(R.id.decline);
		decline.setTypeface(fonttype, Typeface.BOLD);

		textView.setText(values[position]);
		final String id = ids[position];
		final String friendName = values[position];
		// pos is overwritten on every call, so it holds the last row drawn, not the row that was
		// clicked.
		pos = position;
		accept.setOnClickListener(new View.OnClickListener() { //function to handle the event of clicking on accept in the request 
				
			@Override
			public void onClick(View v) {
				AcceptRequest(id,friendName); //helper function to accept request
			}
		});
		
		decline.setOnClickListener(new View.OnClickListener() {//function to handle the event of clicking on decline in the request 
			
			@Override
			public void onClick(View v) {
				DeclineRequest(id); //helper function decline request
			}
		});
	
		return rowView; //return view to show individual friend request 
	}

	protected void DeclineRequest(String id) {
		
		// msg.what 1 carries an Exception in obj and msg.what 2 carries the response text. Other
		// values are ignored.
		final Handler handler = new Handler() { //message handler

			@Override
			public void handleMessage(Message msg) 
			{
				switch (msg.what) 
				{
					case 1: {  //case when error occurs
						Exception e = (Exception) msg.obj;
						e.printStackTrace();
						Log.v("TAG", "con Failed" + e.toString());

						break;
					}

					case 2: {  //case when request successfully done
						
						String response = msg.obj.toString();
						
						try {

							JSONObject json = new JSONObject(response);//get json data in response

							int rcd = json.getInt("ResponseCode");
							
							// Any non-zero ResponseCode counts as declined.
							if (rcd == 0)  //some error occured in executing request
							{
								
								Toast	toast = Toast.makeText(getContext(), "Some Problem Occured !", Toast.LENGTH_SHORT);
								toast.show();
							}
							else{// request declined successfully
								Toast toast = Toast.makeText(getContext(), "Request declined !", Toast.LENGTH_SHORT);
								toast.show();

								// The loadAdapter reply restarts the friend-request screen and
								// finishes this activity.
								loadAdapter();  //reloading tickles and reopening the friend requests screen
								getTickleFriends();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						break;
					}
				}
			}
		};
                //Http connection object to make connection b/w App and server
		HttpConnection conn1 = new HttpConnection(handler);//handle connection with handler

		// There are no body fields, because all parameters travel in the query string.
		String[] key1 = new String[0];
		String[] value1 = new String[0];
		conn1.setkey(key1);
		conn1.setvalue(value1);
                //calling the decline script on the server
		conn1.post(Global_Application.URL+"DeclineFriend.php"+"?id="+id+"&myuserid="+myuserid, "0");
                
	}

	protected void AcceptRequest(final String id, final String friendName) 
	{
		final Handler handler = new Handler()
		{  
			@Override
			public void handleMessage(Message msg) 
			{
				switch (msg.what) 
				{
					case 1: 
					{   // case when error occurs

						Exception e = (Exception) msg.obj;
						e.printStackTrace();
						Log.v("TAG", "con Failed" + e.toString());
						// The progress dialog opened in AcceptRequest must be closed here, or it
						// stays on screen.
						if (pDlg != null && pDlg.isShowing()) pDlg.dismiss();

						break;
					}

					case 2:  //case when connection successfully done
					{   
											
						String response = msg.obj.toString();
						
						try {
							Log.d("Response when accepting requset", "" + response);
							JSONObject json = new JSONObject(response);//getting json in the response
                             //retrieve response code in the message object
							int rcd = json.getInt("ResponseCode");
							
				        /*
				         * Response code '0' means that there is some error on the server execution
				         * Response code '1' means that the friend request has been accepted successfully.
				         * Response code '2' means that you are already friends with the user.
				         */	
							
							if(rcd == 0)
							{   //when error occured in server
								if (pDlg != null && pDlg.isShowing()) pDlg.dismiss();
								
								Toast	toast = Toast.makeText(getContext(), "Some Problem Occured !", Toast.LENGTH_SHORT);
								toast.show();
							}
							else if (rcd == 1) //if response code is 1 so it means request accepted successfully
							{
				 					// The progress dialog stays up until loadAdapter's reply or
				 					// failure dismisses it.
				 					loadAdapter();   //reload tickles and reopen the friend requests screen
				 					getTickleFriends();
									Toast	toast = Toast.makeText(getContext(), "Request Accepted !", Toast.LENGTH_SHORT);
									toast.show();
							}
							else if(rcd == 2)
							{
								Toast.makeText(context, "You are already friend with this user !!", Toast.LENGTH_SHORT).show();//display to user
								loadAdapter();//load adapter again
								getTickleFriends();
							}
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
							if (pDlg != null && pDlg.isShowing()) pDlg.dismiss();
							Toast.makeText(getContext(), "Some Problem Occured !", Toast.LENGTH_SHORT).show();
						}
						break;
					}
				}
			}
		};
                 // sets up http connection on the basis of above handler
		HttpConnection conn = new HttpConnection(handler);

		String[] key = new String[0];
		String[] value = new String[0];
		conn.setkey(key);
		conn.setvalue(value);

		// If myusername is the text "null", nothing is posted and no dialog is shown. myusername
		// itself must not be a null reference.
		if (!myusername.equals("null")) 
		{
			pDlg = ProgressDialog.show(activity, "Tickle",  "Please wait...");
			
			// Names are URL-encoded because they may hold spaces, so "Ann Lee" is sent as
			// "Ann+Lee". The single-argument encode uses the platform default charset.
			conn.post(Global_Application.URL+"AccptInsertFriend.php"+"?id="+id+"&myuserid="+myuserid+"&friendname1="
			+ URLEncoder.encode(myusername)
			+"&friendname2="+ URLEncoder.encode(friendName), "0");//sending id of other user and friend name of other user, with your ( logged in ) user's username and userid to the server through API 
		}
		else//error occured
		{
			Toast.makeText(context, "Sorry some error ocurred while accepting request !!", Toast.LENGTH_SHORT).show();//display error to user
		}
	}
	
	
	/**
	 * This replaces HomeActivity.friends_ab only when ResponseCode is 1. Otherwise the previous
	 * list stays in place.
	 */
	private void getTickleFriends() {
		final Handler handler = new Handler() {//message handler

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: { // case when error occurs in the
													// connection
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					Log.v("TAG", "con Failed" + e.toString());

					break;
				}

				case 2: { // case when the connection
														// is successful

					String response = msg.obj.toString();
					try {// getting the Json object from the response got on
							// message object

						JSONObject JSONobj = new JSONObject(response);

						int rcd = JSONobj.getInt("ResponseCode");
						if (rcd == 1) // case when response code 1 and data is found
						{
							HomeActivity.friends_ab = JSONobj.getJSONArray("Data");
						} else {
							Log.d("TAG", "No entry");
						}

					} catch (JSONException e) {
            
						e.printStackTrace();
					}

					break;
				}
				}
			}
		};
                //http connection to handle request to and from server
		HttpConnection conn = new HttpConnection(handler);

		// This local shadows the myuserid field. It falls back to "bfound" when preferences hold
		// no userid.
		String myuserid = activity.getSharedPreferences("User",Context.MODE_PRIVATE).getString("userid", "bfound");
		String[] key = new String[1];
		String[] value = new String[1];
		key[0]="myuserid";
		value[0]=myuserid;
		

		conn.setkey(key);
		conn.setvalue(value);
                //posting the above values to the server to get our tickle friends list
                //server will return Json object
		conn.post(Global_Application.URL+"MyTickleFriends.php", "0");
		
	}

	/**
	 * This fetches the tickles and replaces the shared arrays and adapter. If the reply parses, it
	 * then always sets accepted, closes the dialog, and restarts the request screen, even when no
	 * tickles come back.
	 */
	private void loadAdapter() {
		final Handler handler = new Handler() //message handler
		{ 
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) 
			{
				switch (msg.what) 
				{
					case 1: 
					{ // case when error occurs in the connection

						Exception e = (Exception) msg.obj;
						e.printStackTrace();
						Log.v("TAG", "con Failed" + e.toString());
						if (pDlg != null && pDlg.isShowing()) pDlg.dismiss();

						break;
					}

					case 2: 
					{ //when connection succesfully done
						
						String response = msg.obj.toString();
						try {
							
							JSONObject JSONobj = new JSONObject(response); //JSONobject got on the message
							Log.d("Response when accepting requset for load adapter", "" + response);
							int rcd =JSONobj.getInt("ResponseCode");
							if(rcd == 1)
							{ 
								HomeActivity.ab_Tickles = JSONobj.getJSONArray("Data");	
								Global_Application.tickles = HomeActivity.ab_Tickles;
								HomeActivity.adapter1 = new TicklesAdapter(activity, HomeActivity.ab_Tickles);
								// The list view is null before its tab exists. The new adapter is
								// then only stored in HomeActivity.
								if (FragmentTab2.actualListView != null) FragmentTab2.actualListView.setAdapter(HomeActivity.adapter1);		
							}
							else
							{  //when no tickles found
								
								HomeActivity.ab_Tickles = null;
								// With no tickles, ab_Tickles and adapter1 become null while
								// Global_Application.tickles becomes an empty array. Readers of
								// each must handle their own case.
								Global_Application.tickles = new JSONArray();
								HomeActivity.adapter1 = null;
								Log.v("TAG", "No Tickles");
							}

							accepted = true;

							if (pDlg != null) // when progress dailog is being shown
						    {
								if (pDlg.isShowing())
								{
									pDlg.dismiss();  //dismiss it
								}
							}

							// The screen is relaunched with the current user's id and name, and
							// this activity is finished so only the new copy remains.
							Intent freq = new Intent("android.intent.action.FriendRequestActivity");
							freq.putExtra("userid", myuserid);
							freq.putExtra("username", myusername);
							activity.startActivity(freq);
							activity.finish();
							
						} catch (JSONException e) 
						{
							e.printStackTrace();
							if (pDlg != null && pDlg.isShowing()) pDlg.dismiss();
						}

						break;
					}

				}
			}
		};

		// The zone ID, for example "Asia/Kolkata", is sent as is.
		TimeZone tz = TimeZone.getDefault();  //taking the default time zone set on mobile
		String uid = activity.getSharedPreferences("User",Context.MODE_PRIVATE).getString("userid", "bfound"); //getting the userid from the shared preferences

		HttpConnection conn = new HttpConnection(handler);
		
		int count = 1;
		int getUptO = 1;
                //setting up our values to send over with a request to the server for getting our tickles api to be called
		String[] key = { "myuserid", "count", "getUpTO", "timezone" };
		String[] value = { uid, String.valueOf(count), String.valueOf(getUptO), tz.getID() };

		conn.setkey(key);
		conn.setvalue(value);

		conn.post(Global_Application.URL+"MyTickles.php", "0");  //posting data to server for the execution of api. 
	}

        
	/**
	 * The ImageView's tag must hold the image URL as a String. The downloaded bitmap is recycled
	 * after cropping, so getCroppedBitmap must return a separate bitmap.
	 */
	public class DownloadImagesTask extends AsyncTask<ImageView, Void, Bitmap> {

		ImageView imageView = null;

		@Override
		protected Bitmap doInBackground(ImageView... imageViews) 
		{
			this.imageView = imageViews[0];
			return download_Image((String) imageView.getTag());
		}

		@Override
		protected void onPostExecute(Bitmap result) 
		{
			// A null result leaves the ImageView unchanged.
			if (result != null) 
			{
				imageView.setImageBitmap(BitmapClass.getCroppedBitmap(result, 350));

				if (result != null)
					result.recycle();
				cancel(true);
			}
		}

		private Bitmap download_Image(String url) 
		{
			// This returns null on a malformed URL, an I/O failure, or data BitmapFactory cannot
			// decode.
			Bitmap bm = null;
			try 
			{
				URL aURL = new URL(url);
				URLConnection conn = aURL.openConnection();
				InputStream is = conn.getInputStream();
				bm = BitmapFactory.decodeStream(is);
				is.close();

			}
			catch (MalformedURLException e1)
			{
				e1.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			return bm;
		}

	}  //download data task

}
