/*
 * Plays a received tickle, a local image or GIF file, full screen while the front camera records
 * an MP4 reaction clip. onCreate checks that the tickle file exists and builds the overlay views.
 * startRecording opens the front camera and configures the recorder. After a 100 ms delay it shows
 * the media, prepares and starts recording, and begins a six-second countdown. The countdown's
 * end, or a back press once recording is prepared, calls upload_reaction to stop and release the
 * recorder and close the screen. The prepared and stopped flags keep the recorder from being
 * stopped twice. The static frmViewTickle and homePressed flags record why the screen closed.
 */
package com.brivalin.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import globaldata.Global_Application;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;

import myclasses.BitmapClass;

/**
 * The Class ViewTickle.
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat", "SetJavaScriptEnabled", "InflateParams" })
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ViewTickle extends FragmentActivity implements SurfaceHolder.Callback {

	/** The mrec. */
	public MediaRecorder mrec;
	
	/** The Constant TAG. */
	public static final String TAG = "Sample Front Camera";
	
	/** The downtimer. */
	CountDownTimer downtimer;
	
	/** The m camera. */
	private Camera mCamera;
	
	/** The surface view. */
	private SurfaceView surfaceView;
	
	/** The surface holder. */
	private SurfaceHolder surfaceHolder;
	
	/** The imgUri. */
	Uri imgUri;
	
	/** The photo file. */
	String photoFile, dateFormat;
	
	/** The path. */
	String path;
	
	/** The controlinflater. */
	LayoutInflater controlInflater = null;
	
	/** The time_record. */
	int time_record;
	
	/** The image. */
	ImageView image;
	
	/** The web_gif. */
	WebView web_gif;
	
	/** The red. */
	ImageView red;
	
	/** The bitmap. */
	Bitmap bitmap = null;
	
	/** The preview. */
	FrameLayout preview = null;

	/** The frm view tickle. */
	public static boolean frmViewTickle = false;
	
	/** The progress dialog. */
	ProgressDialog progressDialog;
	
	/** The stopped. */
	boolean stopped = false;
	
	/** The prepared. */
	boolean prepared = false;
	
	/** The type. */
	String type;
	
	/** The position. */
	int position;
	
	/** The home pressed. */
	public static boolean homePressed = false;
	
	/** The myuserid. */
	String myuserid;
	
	/** The myusername. */
	String myusername;

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	public void onBackPressed() {
		// The flag is set even when nothing is recorded yet. Because super is never called, back
		// does not close the screen until recording has been prepared.
		frmViewTickle = true;

		try {

			// The stopped check keeps this from repeating a stop that the countdown's onFinish has
			// already done.
			if ((mrec != null) && (stopped == false) && (prepared == true)) {
				upload_reaction();
				stopped = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Called when the activity is first created.
	 *
	 * @param savedInstanceState the saved instance state
	 */
	@SuppressLint({ "ShowToast", "SetJavaScriptEnabled" })
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SharedPreferences sharepref1 = getSharedPreferences("User", Context.MODE_PRIVATE);
		String myuserid = sharepref1.getString("userid", "bfound");
		
		String myusername = sharepref1.getString("username", "null");
		@SuppressWarnings("unused")
		String myuserimage = sharepref1.getString("id", "null");
		this.myuserid = myuserid;
		this.myusername = myusername;
		Intent i = getIntent();
		// The tickle's id and name are stored globally and later rebuild both the file path and
		// the GIF URL.
		Global_Application.id = i.getStringExtra("id");
		Global_Application.name = i.getStringExtra("tname");
		// getExtras() is dereferenced directly, so the starting intent must carry extras.
		position = i.getExtras().getInt("Position");

		type = i.getStringExtra("type");
		File myDir = null;
		// Any type other than "image" is treated as a GIF when choosing the file extension.
		if (type.equals("image")) {
			myDir = new File(Global_Application.root + Global_Application.id + "_" + Global_Application.name + ".jpg");
			time_record = 6000;
		} else {
			myDir = new File(Global_Application.root + Global_Application.id + "_" + Global_Application.name + ".gif");
			time_record = 6000;
		}
		// For example, id "12" and name "x" give root + "12_x.jpg" for images; the URI is later
		// handed to the ImageView.
		imgUri = Uri.fromFile(myDir);
		// Initialize recorder
		if (!myDir.exists()) {
			// The dialog cannot be cancelled, so the only way out is Ok, which closes the screen.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ViewTickle.this);
			alertDialogBuilder.setMessage("The Tickle has been deleted by the creator or it is being uploaded!!").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					frmViewTickle = true;
					finish();
				}
			});
			AlertDialog alert = alertDialogBuilder.create();
			alert.show();
		} else {

			try {
				bitmap = BitmapClass.getImageBitmap(myDir);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			mrec = new MediaRecorder();

			setContentView(R.layout.viewtickle);
			controlInflater = LayoutInflater.from(getBaseContext());
			View viewControl = controlInflater.inflate(R.layout.viewticklecontrols, null);
			ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			this.addContentView(viewControl, layoutParamsControl);

			red = (ImageView) findViewById(R.id.reddemo);
			Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.tween);

			surfaceView = (SurfaceView) viewControl.findViewById(R.id.surface_camera);
			// Placing the surface above the window, with a transparent format, lets the camera
			// preview be drawn over the tickle views.
			surfaceView.setZOrderOnTop(true);
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(this);
			surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
			// PUSH_BUFFERS is the surface type that older platform levels require for camera
			// preview surfaces.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceHolder.setSizeFromLayout();

			image = (ImageView) findViewById(R.id.timageView);
			image.setVisibility(View.GONE);

			web_gif = (WebView) findViewById(R.id.web_gif);
			web_gif.setVisibility(View.GONE);

			try {

				// A failure here, including a null camera when no front camera opens, lands in the
				// catch below, which releases the camera and closes the screen.
				startRecording();
				red.startAnimation(myFadeInAnimation);
				ImageView back = (ImageView) viewControl.findViewById(R.id.back);
				// The button is hidden, so its stop-and-finish listener only runs if something
				// makes it visible again.
				back.setVisibility(View.GONE);
				back.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							if (mrec != null) {
								mrec.stop();
								mrec.reset();
								mrec.release();
								mrec = null;
							}
						} catch (Exception e) {
							finish();
						}
						finish();
					}
				});

			} catch (Exception ee) {
				Toast.makeText(ViewTickle.this, "Tickle Still loading . . .", Toast.LENGTH_LONG).show();
				Log.v("TAG", "File not Found" + ee.toString());
				if (mCamera != null) {
					mCamera.release();
					mCamera = null;
				}
				finish();
			}
		}
	}

	/**
	 * Upload_reaction.
	 */
	protected void upload_reaction() {
		try {
			if ((mrec != null) && (prepared == true)) {
				red.clearAnimation();
				mrec.stop();
				mrec.reset();
				mrec.release();
				mrec = null;
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Start recording.
	 *
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	protected void startRecording() throws IOException {

		// Any previously held camera is released first, so the open below never competes with this
		// activity's own handle.
		if (mCamera != null) {
			mCamera.setDisplayOrientation(90);// rotate camera
			mCamera.release();
			mCamera = null;
		}

		if (mCamera == null) {
			mCamera = openFrontFacingCameraGingerbread();
			// This throws NullPointerException when no front camera could be opened; the caller's
			// catch handles it.
			mCamera.setDisplayOrientation(90);// rotate camera
		}

		path = Global_Application.root;

		Date d = new Date();
		// The spaces and colons from Date.toString() are replaced with underscores, keeping the
		// file name free of those characters.
		Global_Application.filename1 = "REACTION_rec" + d.toString().replace(" ", "_").replace(":", "_") + ".mp4";

		new File(path, Global_Application.filename1);

		// the recorder made in onCreate is replaced here
		if (mrec != null)
			mrec.release();
		mrec = new MediaRecorder();
		mCamera.lock();
		// The camera must be unlocked before MediaRecorder.setCamera, so that the recorder can
		// take control of it.
		mCamera.unlock();
		mrec.setCamera(mCamera);
		// MediaRecorder requires its sources to be set before the output format, and the encoders
		// and size after it; reordering these calls throws IllegalStateException.
		mrec.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mrec.setAudioSource(MediaRecorder.AudioSource.MIC);
		mrec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mrec.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mrec.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mrec.setVideoSize(320, 240);
		mrec.setPreviewDisplay(surfaceHolder.getSurface());
		mrec.setOutputFile(path + Global_Application.filename1);
		// A 270-degree hint marks the clip for playback in portrait, matching the 90-degree
		// preview rotation of the front camera.
		mrec.setOrientationHint(270);

		Handler myHandler = new Handler();
		// The 100 ms delay posts this work to the main thread after onCreate returns, giving the
		// views and surface a chance to be laid out.
		myHandler.postDelayed(new Runnable() {
			public void run() {
				try {

					if (type.equals("gif")) {
						web_gif.setVisibility(View.VISIBLE);
						web_gif.setBackgroundColor(getResources().getColor(R.color.black));
						image.setVisibility(View.GONE);
						web_gif.getSettings().setUseWideViewPort(true);
						web_gif.getSettings().setLoadWithOverviewMode(true);
						web_gif.getSettings().setAllowFileAccess(true);
						web_gif.getSettings().setJavaScriptEnabled(true);
						web_gif.getSettings().setBuiltInZoomControls(false);
						web_gif.setHorizontalFadingEdgeEnabled(false);
						web_gif.setHorizontalScrollBarEnabled(false);
						web_gif.setScrollContainer(false);
						// URLEncoder turns spaces into '+', which would be a literal plus in a
						// file URL, so it is swapped for %20; "12_a b" becomes "12_a%20b.gif".
						String imagePath = "file://" + Global_Application.root + URLEncoder.encode(Global_Application.id + "_" + Global_Application.name, "UTF-8").replace("+", "%20") + ".gif";

						Log.d("TAG", "imagePath====" + imagePath);

						// The GIF is shown as a CSS background, centred and scaled with contain to
						// fit the WebView without cropping.
						String html = ("<html><body style=\"background: url('" + imagePath + "') no-repeat;" + "background-position: center; background-size:contain;\"></body></html>");
						web_gif.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
					} else if (type.equals("image")) {
						image.setVisibility(View.VISIBLE);
						web_gif.setVisibility(View.GONE);
						image.setImageURI(imgUri);
					}

					mrec.prepare();

					try {
						// This sleep blocks the main thread for one second between prepare and
						// start.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// prepared is set before start, so back presses and onPause treat the recorder
					// as stoppable from this point on.
					prepared = true;
					mrec.start();
					display_counter();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}, 100);

	}

	/**
	 * Display_counter.
	 */
	private void display_counter() {
		// The six-second total matches time_record; each one-second tick only logs the time
		// remaining.
		downtimer = new CountDownTimer(6000, 1000) {
			public void onTick(long millisUntilFinished) {
				Log.d("TAG", "millisUntilFinished=====" + millisUntilFinished);
			}

			public void onFinish() {
				frmViewTickle = true;

				// The stopped flag keeps a back press and this finish from both stopping the
				// recorder.
				if ((mrec != null) && (stopped == false)) {
					upload_reaction();
					stopped = true;
				}
			}
		};
		downtimer.start();
	}

	/**
	 * Open front facing camera gingerbread.
	 *
	 * @return the camera
	 */
	private Camera openFrontFacingCameraGingerbread() {
		int cameraCount = 0;
		Camera cam = null;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras();
		// The loop does not break on a match, so the handle returned is the last front-facing
		// camera that opened. It is null if there is none or every open failed.
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				try {
					cam = Camera.open(camIdx);
				} catch (Exception e) {
					Log.e(TAG, "Camera failed to open: " + e.getLocalizedMessage());
				}
			}
		}

		return cam;
	}

	/**
	 * Stop recording.
	 */
	protected void stopRecording() {
		if (mrec != null) {
			mrec.stop();
			mrec.reset();
			mrec.release();
			mCamera.release();
			mCamera.lock();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			Log.d("view tikcle", "pause");
			// Only a prepared recorder is stopped here, because stop on an unstarted MediaRecorder
			// throws.
			if ((mrec != null) && (prepared == true)) {
				mrec.stop();
				mrec.reset();
				mrec.release();
				mrec = null;
			}
			if (mCamera != null) {
				mCamera.stopPreview();
				try {
					mCamera.setPreviewCallback(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mCamera.release();
				mCamera = null;
			}
			// Leaving the screen always finishes it, and homePressed tells other code the clip
			// ended this way.
			homePressed = true;
			// The countdown has not started if the recording never began.
			if (downtimer != null)
				downtimer.cancel();
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();

		try {
			// A camera released by onPause or surfaceDestroyed is reopened here. A null result
			// makes startPreview throw, and the catch only logs it.
			if (mCamera != null) {
				mCamera.startPreview();
			} else {
				mCamera = openFrontFacingCameraGingerbread();
				mCamera.startPreview();
			}
		} catch (Exception e) {
			Log.d("TAG", "Error starting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();

		Log.e("view tickle", "on stop");
		try {
			// This releases the camera if it is still held, for example when onPause's work threw
			// before reaching its own release.
			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.setPreviewCallback(null);
				mCamera.release();
				mCamera = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.v("home", "surfacecreate is called");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is released when its preview surface goes away, since it cannot preview
		// without one.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

}
