/*
 * Shows the user's inbox of received tickles in a pull-to-refresh list, loads further pages from
 * the server when the list end comes into view, and lets the user open an unseen tickle while the
 * front camera preview runs behind a sliding overlay. Tapping an unseen item whose media file
 * exists locally starts the overlay animation; when it ends the camera surface is shown, and a
 * viewer activity is launched 2 s later. When the viewer returns, onResume uploads the recorded
 * reaction as Base64 and reloads the tickle and punch lists. Server calls go through
 * HttpConnection, whose Handler gets what 1 with an Exception or what 2 with a JSON reply carrying
 * ResponseCode. List data is static shared state (Global_Application.tickles and its parallel
 * arrays, HomeActivity.ab_Tickles and adapter1) that this fragment replaces or appends to, and
 * list positions run one above array indexes.
 */
package com.brivalin.app;

import adapters.FriendsArrayAdapter;
import adapters.PunchesAdapter;
import adapters.TicklesAdapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnDismissWrapper;
import com.google.analytics.tracking.android.EasyTracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import connectiondata.HttpConnection;

import globaldata.Global_Application;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import myclasses.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class FragmentTab2 extends SherlockFragment implements FragmentLifeCycle{
	String[] ids;
	String[] names;
	Button btnClosePopup;
	SQLiteDatabase db = null;
	String uid=null;
	String username=null;
	// Array index (list position minus one) of the tickle last opened, set in ViewTickle; after
	// the viewer returns, upload_reaction marks this index as seen and loadAdapter scrolls to it.
	public static int click_pos ;
	View v1=null;
	String type[];
	String path;
	Button btndelete;
	String values[];
	AnimationSet sets;
	PullToRefreshListView mPullRefreshListView;
	public static ListView actualListView;
	TicklesAdapter adapter2;
	// First visible row, saved before a reload so the new adapter can scroll back there with
	// setSelectionFromTop.
	int list_pos=0;
	RelativeLayout llRequest;
	// List position of the row whose context menu was opened last; the delete handlers read and
	// remove array index pos-1.
	int pos;
	ImageView loading;
	FrameLayout frame_loading;
	Animation animTranslate;
	LayoutInflater layoutInflater;
	public static int frmchat=0;
	Camera mCamera;
	// Sent as getUpTO by tickleadapter and set back to 0 after each request; nothing in this class
	// sets it to any other value.
	int getUpTo=0;
	// 1-based page number for MyTickles.php. It is reset to 1 together with an emptied tickles
	// array for a fresh load, and incremented when the list end becomes visible so the next page
	// is appended.
	public static int count_call=1;
	SurfaceView surface_camera;
	private SurfaceHolder surfaceHolder;
	// The two surface flags toggle on each surfaceCreated or surfaceChanged call, so only every
	// other call acts; startAnimationNow sets both to true before the surface is shown, so the
	// next calls open the camera and start the preview.
	boolean onpause = false,first_time=true,first_time_caete=true;
	String[] data;
	String times[],files[];
	// Progress toast of the running reaction upload. It is dismissed on a connection failure, on
	// an unparseable reply, or when the punches reload succeeds; otherwise it ends after its 4.5 s
	// duration.
	SuperCardToast superCardToast;
	View listColor;
	
	// Reports the host activity to Google Analytics EasyTracker; onStop sends the matching stop,
	// so the two calls stay paired.
	@Override
	public void onStart() 
	{
		Log.d("TAG", "strat");
		super.onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}
	@Override
	public void onStop() 
	{
		
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
	
	@Override
	public void onResume()	
  	{
 		super.onResume();
		Log.d("2 ","onResume");
	
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// A home press in either viewer leaves the overlay up, so it and the camera surface are
		// hidden to show the plain list again.
		if(ViewTickle.homePressed || ViewVideoTickle.homePressed){
			if(frame_loading.getVisibility()==View.VISIBLE){
				frame_loading.setVisibility(View.GONE);
				surface_camera.setVisibility(View.GONE);
			}
		}
		// A notification sets this flag. Clearing it and resetting to page 1 with an empty array
		// makes tickleadapter load the inbox afresh instead of appending.
		boolean frmNotification=prefs.getBoolean("frmNotification", false);
		if(frmNotification)
		{
			// remove control view
			if(FragmentTab1.viewControl != null)
				FragmentTab1.viewControl.setVisibility(View.GONE);
			SharedPreferences.Editor edit=prefs.edit();
			edit.putBoolean("frmNotification", false);
			edit.commit();
			Global_Application.tickles = new JSONArray();
			count_call=1;
			if(getActivity()!=null)
				tickleadapter();
		}
		// The viewers set these flags when they finish. Clearing them first means the reaction is
		// uploaded once per viewing, and a later resume only restores the shared adapter and the
		// saved scroll row.
		if(ViewTickle.frmViewTickle || ViewVideoTickle.frmViewTickle){
			ViewTickle.frmViewTickle=false;
			ViewVideoTickle.frmViewTickle=false;
			FragmentTab1.viewControl.setVisibility(View.GONE);
			upload_reaction();
			actualListView.setAdapter(HomeActivity.adapter1);
			actualListView.setSelectionFromTop(list_pos, 0);
			if(loading.getVisibility()==View.VISIBLE)
				frame_loading.setVisibility(View.GONE);
		}
		
		// After a friend request is accepted, the empty-state panel is shown if no shared adapter
		// exists yet; otherwise the shared adapter is reattached at the saved row.
		if(FriendsArrayAdapter.accepted)
		{
			if(HomeActivity.adapter1 == null)
			{
				llRequest.setVisibility(View.VISIBLE);
				actualListView.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.GONE);	
			}
			else
			{
			actualListView.setAdapter(HomeActivity.adapter1);
			actualListView.setSelectionFromTop(list_pos, 0);
			}
		}
  	}
	
	// Reads the reaction video at Global_Application.root + filename1 into memory, Base64-encodes
	// it and posts it to UploadAll.php with sender, tickle name, receiver, local creation time and
	// zone ID. A reply with ResponseCode 1 deletes the local file, marks ssArray[click_pos] as
	// "true" and reloads tickles and punches. Code 2 does nothing.
	private void upload_reaction() {
		path = Global_Application.root;
		
		superCardToast = new SuperCardToast(getActivity(), SuperToast.Type.PROGRESS);
		superCardToast.setAnimations(SuperToast.Animations.FADE);
		superCardToast.setBackground(R.color.toast_orange);
		superCardToast.setTouchToDismiss(true);
		superCardToast.setDuration(4500);
		superCardToast.setText("Sending Reaction");
		superCardToast
				.setOnDismissWrapper(new OnDismissWrapper("ondismisswrapper_one",
						new SuperToast.OnDismissListener() {

							@Override
							public void onDismiss(View view) {
							}
						}));
		superCardToast.setProgressIndeterminate(true);
		superCardToast.show();
		
		System.gc();
		// creating the byte array from the reaction video file
		FileInputStream is = null;
		try {
			is = new FileInputStream(path + Global_Application.filename1);

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		int bytesAvailable;
		// The whole file is read, as much as available() reports, however many reads it takes.
		int bufferSize;
		byte[] bytes = null;
		// If the file could not be opened, is is null, so is.available() throws here, the catch
		// prints it, bytes stays null and the null check below ends the method with a toast.
		try {
			bytesAvailable = is.available();

			bufferSize = bytesAvailable;

			bytes = new byte[bufferSize];
			new DataInputStream(is).readFully(bytes);

			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A no-argument Handler binds to the looper of the thread that creates it, here the main
		// thread, so the replies below may touch views and show toasts.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {

				case 1:
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					Log.v("TAG", "con Failed" + e.toString());

					Toast.makeText(getActivity(), "Connection to Internet Failed !", Toast.LENGTH_SHORT).show();
					if (superCardToast != null)
						superCardToast.dismiss();
					break;

				case 2:
					Log.d("TAG", "response when uploading all======" + msg.obj.toString());

					try {
						JSONObject jobj = new JSONObject(msg.obj.toString());
						int rcd = jobj.getInt("ResponseCode");
						if (rcd == 1) {
							

							File f1 = new File(path + Global_Application.filename1);
							f1.delete();
							// ssArray holds the strings "true" and "false"; once an entry is
							// "true", onItemClick shows the already-viewed toast instead of
							// opening the tickle.
							Global_Application.ssArray[click_pos] = "true";
							Toast.makeText(getActivity(), "Reaction sent", Toast.LENGTH_SHORT).show();
							loadAdapter();
							loadAdapter1();

						} else if (rcd == 2) {
						} else {
							Log.v("TAG", "Some Problem occured");
						}
					} catch (Exception e4) {
						if (superCardToast != null)
							superCardToast.dismiss();
						
						// A response that is not valid JSON is a failed upload, as in case 1: the
						// local file is kept, the tickle stays unseen, and both lists are reloaded.
						Toast.makeText(getActivity(), "Connection to Internet Failed !", Toast.LENGTH_SHORT).show();
						loadAdapter();
						loadAdapter1();

						Log.v("TAG", "eror con failed" + e4.toString());
					}
					break;
				}
			}
		};
		// Only a null array stops the upload. A file for which available() reported 0 gives an
		// empty array, which is encoded and sent.
		if (bytes == null) {
			if (superCardToast != null)
				superCardToast.dismiss();
			Toast.makeText(getActivity(), "Reaction Video not captured !!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Base64.DEFAULT grows the data by 4/3 and adds line breaks. A 1,048,576-byte file becomes
		// 1,398,104 characters before the breaks.
		String img_string = Base64.encodeToString(bytes, Base64.DEFAULT);
		// The file name uses dashes and an underscore for the time, so it holds no spaces or
		// colons; it has the form Reaction_<uid>_yyyy-MM-dd_HH-mm-ss.mp4.
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		String strDate = simpleDate.format(new Date());
		String photoFileName = "Reaction_" + uid + "_" + strDate + ".mp4";

		Date date = new Date();
		// The creation time is sent in device local time with milliseconds, and the zone ID from
		// TimeZone.getDefault() goes with it so the server can place it in time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		TimeZone tz = TimeZone.getDefault();

		HttpConnection obj = new HttpConnection(handler);
		String[] key = { "vdata", "fname", "tickleSender", "tickleName", "tickleReceiver", "reactionCreatedAt", "timezone" };
		String[] value = { img_string, photoFileName, Global_Application.id, Global_Application.name, uid, formatter.format(date), tz.getID() };
		obj.setkey(key);
		obj.setvalue(value);
		obj.post(Global_Application.URL + "UploadAll.php", "0");

	}

	// If the isForeground_tickle flag is set, it is cleared and the inbox is reloaded from page 1.
	// The first visible row is always saved so onResume can scroll back to it.
	@Override
	public void onPause()
  	{
 		super.onPause();
		Log.d("2 ","onPause");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean frmNotification=prefs.getBoolean("isForeground_tickle", false);
		if(frmNotification)
		{
			Global_Application.tickles = new JSONArray();
			SharedPreferences.Editor edit=prefs.edit();
			edit.putBoolean("isForeground_tickle", false);
			edit.commit();
			count_call=1;
			tickleadapter();
		}
		list_pos = actualListView.getFirstVisiblePosition();
		
  	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("TAG", "crate 2");
		// Lays out the inbox view, prepares the camera surface and its callbacks, reads the stored
		// user, chooses the first adapter, and wires the tap, refresh and list-end listeners.
		View v = inflater.inflate(R.layout.tickles, container, false);
		 super.onCreate(savedInstanceState);
		 frame_loading=(FrameLayout)v.findViewById(R.id.frame_loading);
		 
		 surface_camera=(SurfaceView)v.findViewById(R.id.surface_camera);
		 surfaceHolder=surface_camera.getHolder();
			// SURFACE_TYPE_PUSH_BUFFERS is what camera preview needs on old Android versions;
			// newer versions ignore the setting.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceHolder.setSizeFromLayout();
			surfaceHolder.addCallback(new SurfaceHolder.Callback() {	
			
				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					Log.e("frag 2", "destroyed");
				
				}
			
				@Override
				public void surfaceCreated(SurfaceHolder surfaceHolder) {
					Log.e("--------------", "suraface create calling"+first_time_caete);
					if(first_time_caete){
						Log.e("frag 2", "created");
						first_time_caete=false;
						try {
							// Every later call here goes through FragmentTab1.mCamera, the one
							// camera object shared with the first tab; checkFrontCamera may
							// replace it with a newly opened front camera.
							mCamera=FragmentTab1.mCamera;
							if (checkFrontCamera()) {
								if(FragmentTab1.mCamera==null)
									FragmentTab1.mCamera = getCameraInstance();
								// Rotates the preview by 90 degrees so it shows upright in
								// portrait.
								FragmentTab1.mCamera.setDisplayOrientation(90);
							} else
								Log.v("TAG", "failed to open front camera");
							
							Log.e("mcamera", ""+FragmentTab1.mCamera);
							// If no camera could be opened, this throws, and the empty catch
							// leaves the surface without a preview.
							FragmentTab1.mCamera.setPreviewDisplay(surfaceHolder);
							
						

						} catch (Exception e) {
						}
					}
					else{
						first_time_caete=true;
					}

				}
			
				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width,
						int height) {
					Log.e("--------------", "suraface change calling");
					// Starts the preview only on the acting call of the toggle, which is the first
					// change after startAnimationNow reset the flag.
					if (first_time) {
						first_time=false;
							Log.e("frag 2", "chaned");
							if(FragmentTab1.mCamera != null)
								FragmentTab1.mCamera.startPreview();				
					}
					else{
						first_time=true;
					}
				}
			});

		
		Global_Application.Context_open_from = "tickles";
		setHasOptionsMenu(true);

		SharedPreferences preferences = getActivity().getSharedPreferences(
				"User", Context.MODE_PRIVATE);
		// Returns "bfound" when no userid is stored, and that value is then sent as myuserid in
		// every request.
		uid=preferences.getString("userid", "bfound");
		username = preferences.getString("username", "null");

		layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);

		llRequest = (RelativeLayout) v.findViewById(R.id.llRequest);
		loading = (ImageView) v.findViewById(R.id.loading);

		TextView txt_tickle = (TextView) v.findViewById(R.id.txt_tickle);
		// The span offsets below index into this exact literal, so any edit to the text must move
		// them too.
		SpannableString ss = new SpannableString("This is your inbox where you receive Tickles. When a friend sends you a Tickle (pic, vid or gif) it will appear here. Clicking on it will let you view it while having your reaction recorded.\nAdd some friends to get started ;).");
		ClickableSpan clickableSpan1 = new ClickableSpan() {
			@Override
			public void onClick(View textView) {

				Intent dialog = new Intent(
						getActivity(),
						HomeActivity.class);
				startActivity(dialog);

			}

		};
		ClickableSpan clickableSpan3 = new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				Log.d("FRagmenttab2", "alert for friends");
				Utils.AlertForFriends(getActivity());
			}

		};

		// character ranges of the clickable parts of the text above
		ss.setSpan(clickableSpan1, 72, 78,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(clickableSpan3, 191, 207,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_tickle.setText(ss);
		txt_tickle.setMovementMethod(LinkMovementMethod.getInstance());

		mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_list);
		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setScrollingCacheEnabled(false);
		
		// A long press on a row opens onCreateContextMenu, which records the row in pos.
		registerForContextMenu(actualListView);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// On the first show after launch the flag is cleared. With no shared adapter, a fetch
		// starts; its reply arrives later through the handler, so emptying tickles right after the
		// call still happens before any results are appended.
		boolean launch = prefs.getBoolean("isAppLaunch", false);
		if(launch)
		{
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("isAppLaunch", false);
			edit.commit();
			if(HomeActivity.adapter1 == null)
			{
				tickleadapter();
				Global_Application.tickles = new JSONArray();
			}
			else
			{
				Log.d("setting tickle adpater====", "2");
				actualListView.setAdapter(HomeActivity.adapter1);
				Global_Application.tickles = HomeActivity.ab_Tickles;
			}
		}
		else
		{
			Log.d("setting tickle adpater====", "3");
			if(getActivity()!=null){
				// On later creations the list shows whatever tickles array is already held in
				// global state, without a request.
				adapter2 = new TicklesAdapter(getActivity(), Global_Application.tickles);
				actualListView.setAdapter(adapter2);	
			}
		}

		int height = getResources().getDisplayMetrics().heightPixels;
		// Starting offset for the slide, scaled from the screen height: 1920 px gives 2000 and
		// 1280 gives 1280*2000/1920 = 1333, so the overlay enters from beyond the right edge over
		// 1 s.
		int fromX=height*2000/1920;
		animTranslate = new TranslateAnimation(fromX, 0, 0, 0);
		animTranslate.setDuration(1000);
		frame_loading.setAnimation(animTranslate);
		 
		sets=new AnimationSet(false);
		sets.addAnimation(animTranslate);
		
		
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@SuppressLint("ResourceAsColor")
			public void onItemClick(AdapterView<?> lv, View item,
					final int position, long id) {
				 
				String type[] = Global_Application.typeArray;

				// Row positions are one above array indexes, so the row at position 1 reads index
				// 0 of typeArray, idArray, nameArray and ssArray.
				final String tp = type[(position-1)];

				String id1[] = Global_Application.idArray;
				final String name1[] = Global_Application.nameArray;
					
				// A friend request row opens the request screen for this user, whatever its seen
				// state.
				if (tp.equals("request")) {
					Intent freq = new Intent(
							"android.intent.action.FriendRequestActivity");
					freq.putExtra("userid", uid);
					freq.putExtra("username", username);
					getActivity().startActivity(freq);
				}
				
				else if (Global_Application.ssArray[(position-1)].equals("false")) {
					
					
					
					// Media is only opened when its file is already at root + id + "_" + name +
					// extension; otherwise the sender is taken to have deleted it.
					if (tp.equals("image")) {
						Log.d("TAG", "rediercting 11");
						
						File myDir = new File(Global_Application.root +  id1[position-1] + "_" + name1[position-1] + ".jpg");
							
						if (myDir.exists())
			            {
			                
							startAnimationNow(position,name1,id1,tp);
			            }
			            else
			            {
			                Toast.makeText(getActivity(), "Tickle deleted by sender", Toast.LENGTH_SHORT).show();
			            }
					}
					else if(tp.equals("video")){
						
						File myDir = null;
						try {
							// Only the video name is URL-encoded in the path: id "12" and name "my
							// clip" give "12_my+clip.mp4", because URLEncoder turns a space into
							// "+".
							myDir = new File(Global_Application.root +  id1[position-1] + "_" + URLEncoder.encode(name1[position-1],"UTF-8") + ".mp4");
						} catch (Exception e) {
							e.printStackTrace();
						}
							
						if (myDir.exists())
			            {
							startAnimationNow(position,name1,id1,tp);                
			            }
			            else
			            {
			                Toast.makeText(getActivity(), "Tickle deleted by sender", Toast.LENGTH_SHORT).show();
			            }
					}
					
					else if (tp.equals("gif")) {
						
						File myDir = new File(Global_Application.root + id1[position-1] + "_" + name1[position-1] +".gif");

			            if (myDir.exists())
			            {
							
			            	
			            	startAnimationNow(position,name1,id1,tp);       
			            	
			            }
			            else
			            {
			                Toast.makeText(getActivity(), "Tickle deleted by sender", Toast.LENGTH_SHORT).show();
			            }
					  
					}     
				}
				
				else if (Global_Application.ssArray[position - 1].equals("true")) {

					Toast.makeText(getActivity(), "You have already viewed this tickle. Go check out the reactions!", Toast.LENGTH_SHORT).show();

				}
				
			
			}					
		});
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
   
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {      
				// The pull header shows the refresh time; GetDataTask then waits 4 s off the main
				// thread before reloading page 1.
				String label = DateUtils.formatDateTime(getActivity(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new GetDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		// Add an end-of-list listener
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

				@Override
				public void onLastItemVisible() {
					// Saves the scroll row and asks for the next page, which tickleadapter appends
					// to the current array.
					list_pos=actualListView.getFirstVisiblePosition();
					count_call++;
					tickleadapter();
				
				}
			

		});

		
				
		
		return v;
	}

	// Opens the first front-facing camera into FragmentTab1.mCamera and returns true. Any camera
	// already held is released first, because Camera.open throws while another open instance holds
	// the device. Returns false if there is no front camera or every front camera fails to open.
	private boolean checkFrontCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

				try {
					if(FragmentTab1.mCamera!=null){
						FragmentTab1.mCamera.release();
						FragmentTab1.mCamera=null;
					}
					FragmentTab1.mCamera=Camera.open(i);
					return true;
				} catch (RuntimeException ex) {
					ex.printStackTrace();
					Log.e("home",
							"Camera failed to open: " + ex.getLocalizedMessage());
				}
			}
		}
		return false;
		
	}

	// Opens the default camera through Camera.open(); any exception is printed and null is
	// returned.
	private Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c; // returns null if camera is unavailable
	}

	// Resets both surface flags, shows the overlay and slides it in. When the slide ends, the
	// camera surface becomes visible, which fires the surface callbacks that open the camera and
	// start its preview, and ViewTickle runs 2000 ms later, about 3 s after the tap in total.
	protected void startAnimationNow(final int position, final String[] name1,
			final String[] id1, final String tp) {
		first_time=true;
		first_time_caete=true;
		frame_loading.setVisibility(View.VISIBLE);
		animTranslate.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				Log.d("TAG", "start animation");
				frame_loading.setVisibility(View.VISIBLE);
				loading.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				Log.d("TAG", "ending animation");
				
				surface_camera.setVisibility(View.VISIBLE);
				Handler handler1 = new Handler();
		        handler1.postDelayed(new Runnable() {
		                   @Override
		                   public void run() {
		                	   ViewTickle(position,tp,id1[position-1],name1[position-1]);

		                   }
		               }, 2000);
			}
		});
		Log.d("TAG", "starting animation");
		frame_loading.startAnimation(animTranslate);
	}

	// Records click_pos and the scroll row, then starts the image or gif viewer, or the video
	// viewer for video, passing id, name and the array index. The file check is repeated because
	// this runs about 3 s after the tap. Any exception is printed and nothing opens.
	void ViewTickle(final int position,final String tp,final String id1,final String name1){
		FragmentTab1.viewControl.setVisibility(View.GONE);
		Log.d("TAG", "nulllllllll-----------------"+Global_Application.ssArray[position-1]);
		click_pos=position-1;
		// One is added to the first visible row here, while onPause and the list-end listener save
		// the row as it is.
		list_pos=actualListView.getFirstVisiblePosition()+1;
		if(HomeActivity.adapter1 != null)
			HomeActivity.adapter1.notifyDataSetChanged();
		try{
			if (Global_Application.ssArray[position-1].equals("false")) {
				if (tp.equals("image")) {
						Log.d("TAG", "rediercting 11");
						File myDir = new File(Global_Application.root
								+  id1 + "_" + name1 + ".jpg");
						if (myDir.exists()){
			               Intent vtick = new Intent("android.intent.action.ViewTickle");
							vtick.putExtra("id", id1);
							vtick.putExtra("tname", name1);
							vtick.putExtra("Position", position-1);
							vtick.putExtra("type", tp);
							startActivity(vtick);  
						}
			            else{
			                Toast.makeText(getActivity(), "Tickle deleted by sender", Toast.LENGTH_SHORT).show();
			            }
					}
				else if(tp.equals("video")){
						try {
						File myDir = new File(Global_Application.root
								+  id1 + "_" + URLEncoder.encode(name1,"UTF-8") + ".mp4");
						if (myDir.exists()){
							// The video viewer gets no type extra; the action alone sets it apart
							// from the image and gif viewer.
							Intent vtick = new Intent("android.intent.action.ViewVideoTickle");
							vtick.putExtra("id", id1);
							vtick.putExtra("tname", name1);
							vtick.putExtra("Position", position-1);
							startActivity(vtick);
						}
			            else{
			                Toast.makeText(getActivity(), "Tickle deleted by sender", Toast.LENGTH_SHORT).show();
			            }
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
				else if (tp.equals("gif")) {
						
						File myDir = new File(Global_Application.root
								+  id1 + "_" + name1 + ".gif");

						if (myDir.exists()){
			               Intent vtick = new Intent("android.intent.action.ViewTickle");
							vtick.putExtra("id", id1);
							vtick.putExtra("tname", name1);
							vtick.putExtra("Position", position-1);
							vtick.putExtra("type", tp);
							startActivity(vtick);
			            }
			            else{
			                Toast.makeText(getActivity(), "Tickle deleted by sender", Toast.LENGTH_SHORT).show();
			            }
					} 
			}
			else if (Global_Application.ssArray[position-1].equals("true")) {
				
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}

	}
	
	// Asks for confirmation. On Yes it makes two posts, with all parameters in the query string
	// and empty key and value arrays: one accepts the friend, the other marks the request tickle
	// seen. A reply to the first with a ResponseCode other than 0 removes tickles[pos], rebuilds
	// the list at the saved row and shows the empty panel if nothing is left.
	protected void AcceptRequset(final String id1, final String name1, final String id2) {
		  
		   AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		  
			alertDialogBuilder.setTitle("Friend Request");
			
			alertDialogBuilder
				.setMessage("Do you want to accept ?")
				.setCancelable(true)
				.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
					
						
						 Handler handler = new Handler() {
							 @TargetApi(Build.VERSION_CODES.KITKAT)
								public void handleMessage(Message msg) {

									switch (msg.what) {

									case 1:
										Exception e = (Exception) msg.obj;

										e.printStackTrace();

										break;

									case 2:

										String stb1 = msg.obj.toString();
										JSONObject jobj;
										try {
											jobj = new JSONObject(stb1);

											int rcd = jobj.getInt("ResponseCode");

											if (rcd == 0) {
												Toast toast = Toast
														.makeText(
																getActivity(),
																"Some Problem Occured !!",
																Toast.LENGTH_SHORT);
												toast.show();
											} else {

												Toast toast = Toast
														.makeText(
																getActivity(),
																"Request Accepted !",
																Toast.LENGTH_SHORT);
												toast.show();
												Global_Application.tickles = RemoveJSONArray(Global_Application.tickles,pos);
												
												list_pos=actualListView.
														getFirstVisiblePosition()+1;
												Log.d("setting tickle adpater====", "4");
												actualListView.setAdapter(new TicklesAdapter(getActivity(), Global_Application.tickles));
												actualListView.setSelectionFromTop(list_pos, 0);
												
												if(Global_Application.tickles.length() == 0)
												{
													actualListView.setVisibility(View.GONE);
													llRequest.setVisibility(View.VISIBLE);
												}
											
											}

										} catch (JSONException e1) {
											
											e1.printStackTrace();
										}
										break;

									}

								}
							};
						   
							HttpConnection obj = new HttpConnection(handler);
							
							String[] key = {};
							String[] value = {};
							
							obj.setkey(key);
							obj.setvalue(value);
							// Only the names go through the one-argument URLEncoder.encode, which
							// uses the platform default charset; the ids are added as they are.
							obj.post(Global_Application.URL	+ "AccptInsertFriend.php?id=" + id1 + "&myuserid=" + uid + "&friendname1=" + URLEncoder.encode(username) + "&friendname2=" + URLEncoder.encode(id2), "0");
							
							Handler handler1 = new Handler() {

								public void handleMessage(Message msg) {

									switch (msg.what) {

									case 1:
										Exception e = (Exception) msg.obj;

										e.printStackTrace();

										break;

									case 2:

										String stb1 = msg.obj.toString();
										JSONObject jobj;
										try {
											jobj = new JSONObject(stb1);

											int rcd = jobj.getInt("ResponseCode");

											if (rcd == 0) {
												Toast toast = Toast
														.makeText(
																getActivity(),
																"Some Problem Occured !!!!!!!",
																Toast.LENGTH_SHORT);
												toast.show();
												
											}

										} catch (JSONException e1) {
											
											e1.printStackTrace();
										}
										break;

									}

								}
							};
							
							HttpConnection obj1 = new HttpConnection(handler1);
							
							String[] key1 = {};
							String[] value1 = {};
							obj1.setkey(key1);
							obj1.setvalue(value1);
							obj1.post(Global_Application.URL + "UpdateSeenStatus.php?tickleSender=" + id1 + "&tickleName=" + URLEncoder.encode(name1) + "&tickleReceiver=" + uid , "0");
							
							
	
							}
				  }).setNegativeButton("No",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							
							dialog.cancel();
						
						}
					});
					
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
			
					// show it
					alertDialog.show();

					return;

		   }

	
	// Returns a new array with every element except index pos. For example, [a, b, c] with pos 1
	// gives [a, c]; a pos outside the range gives a copy of all elements. The input array is not
	// changed.
	public static JSONArray RemoveJSONArray(JSONArray jarray, int pos)
	{
	    JSONArray Njarray=new JSONArray();
	    try
	    {
	        for(int i=0;i<jarray.length();i++)
	        {
	            if(i!=pos)
	                Njarray.put(jarray.get(i));
	        }
	    }catch (Exception e){e.printStackTrace();}
	    return Njarray;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
	  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	  // Stores the pressed row so the delete handlers, which run later, know which tickle to act
	  // on.
	  pos = info.position;

	  // Items are shown in the order added, so Delete All sits between Delete and Cancel;
	  // onContextItemSelected matches them by the ids 1, 3 and 2.
	  menu.add(Menu.NONE, 1, Menu.NONE, "Delete");	  
	  menu.add(Menu.NONE, 3, Menu.NONE, "Delete All");
	  menu.add(Menu.NONE, 2, Menu.NONE, "Cancel");
	  
	  super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
	
		switch (item.getItemId()) {
	    case 1:
			// Position 0 is not an inbox row, so neither delete sends anything for it.
			if(pos!=0)
			{
					Handler handler1 = new Handler() {
						
						@SuppressLint("NewApi")
						public void handleMessage(Message msg) {
							switch (msg.what) {

							case 1:
								Exception e = (Exception) msg.obj;
								e.printStackTrace();
								break;

							case 2:
								String stb1 = msg.obj.toString();
								
								Log.d("TAG", "response when deleting tickle========="+stb1);
											
								//converting string to jSONObject 
								JSONObject jobj;
								try {
									jobj = new JSONObject(stb1);
									int rcd = jobj.getInt("ResponseCode");
										if(rcd==1){
											// RemoveJSONArray returns a new array, so
											// HomeActivity.ab_Tickles is pointed at it as well to
											// keep the two shared references on the same data.
											Global_Application.tickles = RemoveJSONArray(Global_Application.tickles,pos-1);
											
											HomeActivity.ab_Tickles = Global_Application.tickles;
											
											list_pos=actualListView.
													getFirstVisiblePosition()+1;
											Log.d("setting tickle adpater====", "5");
											actualListView.setAdapter(new TicklesAdapter(getActivity(), Global_Application.tickles));
											actualListView.setSelectionFromTop(list_pos, 0);
											
											Toast.makeText(getActivity(), "Tickle deleted.", Toast.LENGTH_LONG).show();
											
											if(Global_Application.tickles.length() == 0)
											{
												llRequest.setVisibility(View.VISIBLE);
												actualListView.setVisibility(View.GONE);
												mPullRefreshListView.setVisibility(View.GONE);
											}
										}
										else{
											Toast.makeText(getActivity(), "Cant Delete Tickle!", Toast.LENGTH_LONG).show();
										}
								} catch (JSONException e1) {
								
								e1.printStackTrace();
								}
							break;
							}
						}
					};
					
					String name = null;
					try {
						// The tickle name sent to the server is read from the same index pos-1
						// that the reply handler removes.
						name = Global_Application.tickles.getJSONObject(pos-1).getString("tickleName");
						
						HttpConnection obj1 = new HttpConnection(handler1);
						String [] key1={"myuserid","tname","type"};
						String [] value1={uid,name,"tickles"};
						
						obj1.setkey(key1);
						obj1.setvalue(value1);
						obj1.post(Global_Application.URL + "DeleteTickle.php", "0");	
						
					} catch (JSONException e2) {
						e2.printStackTrace();
						Toast.makeText(getActivity(), "Cant Delete Tickle!", Toast.LENGTH_LONG).show();
					}
					
			}
	      break;
	    case 2:
	      getActivity().closeContextMenu();
	      break;
	    case 3:
			if(pos!=0)
			{
					Handler handler1 = new Handler() {
						
						public void handleMessage(Message msg) {
							switch (msg.what) {

							case 1:
								Exception e = (Exception) msg.obj;
								e.printStackTrace();
								break;

							case 2:
								String stb1 = msg.obj.toString();
								//converting string to jSONObject 
								JSONObject jobj;
								try {
									jobj = new JSONObject(stb1);
									int rcd = jobj.getInt("ResponseCode");
										if(rcd==1)
										{
											// Both shared references now point to one new empty
											// array, and the shared adapter is dropped, so
											// onResume and the next launch treat the inbox as
											// empty.
											Global_Application.tickles = HomeActivity.ab_Tickles = new JSONArray();
											HomeActivity.adapter1 = null;
											
											actualListView.setAdapter(null);
											actualListView.setVisibility(View.GONE);
											mPullRefreshListView.setVisibility(View.GONE);
											llRequest.setVisibility(View.VISIBLE);
											
											Toast.makeText(getActivity(), "All tickles deleted.", Toast.LENGTH_LONG).show();
										}
										else
										{
											Toast.makeText(getActivity(), "Cant Delete Tickle!", Toast.LENGTH_LONG).show();
										}
								} catch (JSONException e1) {
								
								e1.printStackTrace();
								}
							break;
							}
						}
						
					};
					// This item calls the same endpoint as a single delete, but with tname "All";
					// a reply with code 1 clears every tickle locally.
					String name = "All";
					
					HttpConnection obj1 = new HttpConnection(handler1);
						
					String [] key1={"myuserid","tname","type"};
					String [] value1={uid,name,"tickles"};
							
					obj1.setkey(key1);
					obj1.setvalue(value1);
					obj1.post(Global_Application.URL + "DeleteTickle.php", "0");	
						
			}
	      break;
	    }
	    
	  return super.onContextItemSelected(item);
	}	
		

	// Posts the user id, page number count_call, getUpTo and zone ID to MyTickles.php. A reply
	// with code 1 appends its Data entries to Global_Application.tickles, builds a new adapter
	// that also becomes HomeActivity.adapter1, and scrolls to list_pos. Callers that want a fresh
	// list reset tickles and count_call first.
	private void tickleadapter() {
		
		Handler handler1 = new Handler() {
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case 1:
	
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					Log.v("TAG", "con Failed" + e.toString());
												
					break;
	
				case 2:
					String stb1= msg.obj.toString();
					try {
						JSONObject JSONobj = new JSONObject(stb1);
						int rcd=JSONobj.getInt("ResponseCode");							
						if(rcd==1)
						{
			
							llRequest.setVisibility(View.GONE);
							actualListView.setVisibility(View.VISIBLE);
							mPullRefreshListView.setVisibility(View.VISIBLE);
							
							JSONArray myLearningMessages = JSONobj
									.getJSONArray("Data");
				
							if (myLearningMessages != null) { 
							   for (int i=0;i<myLearningMessages.length();i++){
							    Global_Application.tickles.put(myLearningMessages.get(i));
							   } 
							}
							Log.d("TAG", "TicklesAdapter 2");
							// If the fragment is detached, adapter2 keeps its previous adapter,
							// and that one is set on the list again.
							if(getActivity()!=null){
								adapter2 = new TicklesAdapter(getActivity(), Global_Application.tickles);
								HomeActivity.adapter1 = adapter2;
							}
							Log.d("setting tickle adpater====", "6");
							actualListView.setAdapter(adapter2);
							actualListView.setSelectionFromTop(list_pos, 0);							 								
						
				}
				else
				{
					// Code 3 on page 1 shows the empty-inbox panel; any other code besides 1, or
					// code 3 on a later page, only shows the no-more toast.
					if(rcd==3 && count_call==1)
					{ 
						 actualListView.setVisibility(View.GONE);
						 mPullRefreshListView.setVisibility(View.GONE);
						 llRequest.setVisibility(View.VISIBLE);
						 
					 }
					 else
					 {
						 Toast.makeText(getActivity(), "No more Tickles !", Toast.LENGTH_SHORT).show();
					 }
				}
				
					
					} 
					
					catch (JSONException e2) {
						
						e2.printStackTrace();
					}
					
					
				break;
				}
	
			}
		};
	
		TimeZone tz = TimeZone.getDefault();
		
		HttpConnection obj1 = new HttpConnection(handler1);
		String [] key1={"myuserid","count","getUpTO","timezone"};
		String [] value1={uid,String.valueOf(count_call),String.valueOf(getUpTo),tz.getID()};  
		
		obj1.setkey(key1);
		obj1.setvalue(value1);
		obj1.post(Global_Application.URL	+ "MyTickles.php", "0");
		// Set back to 0 right after posting, since the value has already been copied into the
		// request.
		getUpTo=0;
	}


	
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent e) {
		
		return true;
	}
 	
	@Override
	public void onPauseFragment() {
		Log.d("Frag 2","on pause");
	}
	@Override
	public void onResumeFragment() {
		Log.d("Frag 2","on resume");
	}
	// Fetches page 1 of punches from MyPunches.php and, on code 1, stores them in
	// HomeActivity.ab_punches and Global_Application.punches and sets a new adapter on
	// FragmentTab3's static list. Those static views must exist by then, and their list and header
	// become visible if hidden. This success path also ends the upload progress toast.
	private void loadAdapter1() {
    	Handler handler1 = new Handler() {
    		@SuppressLint("HandlerLeak")
    		public void handleMessage(Message msg) {
    		switch (msg.what) {
 
 			case 1:
 
 					Exception e = (Exception) msg.obj;
 					e.printStackTrace();
 					Log.v("TAG", "con Failed" + "---------------" + e.toString());
 											
 					break;
					case 2:
 					String stb1= msg.obj.toString();
 					try {
 						JSONObject JSONobj = new JSONObject(stb1);
 						int rcd=JSONobj.getInt("ResponseCode");							
 						if(rcd==1)
 						{
 							
 							HomeActivity.ab_punches = JSONobj.getJSONArray("Data");
 							
 							Global_Application.punches = HomeActivity.ab_punches;
 							
							HomeActivity.adapter2 = new PunchesAdapter(getActivity(), HomeActivity.ab_punches);
							
							if(FragmentTab3.actualListView.getVisibility()==View.GONE)
							{
								FragmentTab3.mPullRefreshListView.setVisibility(View.VISIBLE);
	 							FragmentTab3.actualListView.setVisibility(View.VISIBLE);
	 							FragmentTab3.llRequest.setVisibility(View.GONE);
							}
							
							
							FragmentTab3.actualListView.setAdapter(HomeActivity.adapter2);	
							
							if(superCardToast != null)
								superCardToast.dismiss();
 							}
 						else
 						{
 							Log.v("Friend TAG", "No Punches");  
 						}
 							
 							} catch (JSONException e2) {

 							e2.printStackTrace();
 							}
 					break;
 				}


    		}
 		};
 		
 		TimeZone tz = TimeZone.getDefault();
 		
 		SharedPreferences pref = getActivity().getSharedPreferences("User",Context.MODE_PRIVATE);
		String uid = pref.getString("userid", "bfound");

 		HttpConnection obj1 = new HttpConnection(handler1);
 		          
 		String [] key1={"myuserid","count", "timezone"};
 		String [] value1={uid,String.valueOf(1), tz.getID()}; 
 		
 		obj1.setkey(key1);
 		obj1.setvalue(value1);
 		obj1.post(Global_Application.URL	+ "MyPunches.php", "0");
        
    }
    
	// Reloads tickles from MyTickles.php with the current count_call and getUpTO 1. On code 1 it
	// replaces, rather than appends to, the shared array and adapter, and scrolls to click_pos,
	// the tickle just viewed.
	private void loadAdapter() {
    	Handler handler1 = new Handler() {
    		@SuppressLint("HandlerLeak")
    		public void handleMessage(Message msg) {
    		switch (msg.what) {
 
 			case 1:
 
 					Exception e = (Exception) msg.obj;
 					e.printStackTrace();
 					Log.v("TAG", "con Failed" + e.toString());
 											
 					break;
 				case 2:
	 					String stb1= msg.obj.toString();
 					try {
 						JSONObject JSONobj = new JSONObject(stb1);
 						int rcd=JSONobj.getInt("ResponseCode");							
 						if(rcd==1)
 						{
 						
 							HomeActivity.ab_Tickles = JSONobj.getJSONArray("Data");
 							
 							Global_Application.tickles = HomeActivity.ab_Tickles;
 							
 							HomeActivity.adapter1 = new TicklesAdapter(getActivity(), HomeActivity.ab_Tickles);
 							actualListView.setAdapter(HomeActivity.adapter1);	
 							actualListView.setSelectionFromTop(click_pos, 0);
 						}
 						else
 						{
 							Log.v("tab2", "No Tickles");
 						}
 							
 					} catch (JSONException e2) {

 						e2.printStackTrace();
 					}
					break;


 				}
 			}
 		};
 		
 		TimeZone tz = TimeZone.getDefault();
 		
 		SharedPreferences pref = getActivity().getSharedPreferences("User",Context.MODE_PRIVATE);
		String uid = pref.getString("userid", "bfound");

 		HttpConnection obj1 = new HttpConnection(handler1);
 		String [] key1={"myuserid","count","getUpTO","timezone"};
 		String [] value1={uid,String.valueOf(count_call),String.valueOf(1),tz.getID()};  
 		
 		obj1.setkey(key1);
 		obj1.setvalue(value1);
 		obj1.post(Global_Application.URL	+ "MyTickles.php", "0");
    }

    // Pull-to-refresh work: waits 4000 ms on a pool thread and returns null; running on
    // THREAD_POOL_EXECUTOR keeps the wait from holding up tasks on the default serial executor.
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the main thread: ends the refresh animation, then empties the array, saves
			// the scroll row and reloads from page 1.
			mPullRefreshListView.onRefreshComplete();
			Global_Application.tickles = new JSONArray();
			list_pos=actualListView.getFirstVisiblePosition();
			count_call=1;
			tickleadapter();
			super.onPostExecute(result);
		}
	}

	
	
}
