/*
 * Plays a stored video tickle while the front camera records the viewer into a new MP4 under
 * Global_Application.root, whose name is left in Global_Application.filename1. onCreate resolves
 * the video from the intent's id and name. startRecording configures the MediaRecorder and, 100 ms
 * later, prepares and starts it together with the video. Recording ends in upload_reaction, on
 * completion or back, or in onPause; every path finishes the screen. The stopped and prepared
 * flags keep the recorder from being stopped twice or before it was prepared.
 */
package com.brivalin.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.analytics.tracking.android.EasyTracker;

import globaldata.Global_Application;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;

/**
 * The video counterpart of ViewTickle: plays a video tickle while the front camera records the
 * reaction. The recording ends when the video completes, and FragmentTab2 then uploads it.
 */
@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ViewVideoTickle extends FragmentActivity implements SurfaceHolder.Callback {

	/**
	 * Null before startRecording and after release; every stop is guarded by this and by prepared.
	 */
	public MediaRecorder mrec;
	public static final String TAG = "Video Front Camera";
	private Camera mCamera;
	private SurfaceHolder surfaceHolder;
	VideoView videoView;
	ImageView red;
	String path;
	int position;
	/**
	 * Set once upload_reaction ran from back or completion, so the second trigger does nothing.
	 */
	boolean stopped = false;
	/**
	 * Becomes true only after prepare succeeded. MediaRecorder.stop is not allowed before start,
	 * so every stop waits for this.
	 */
	boolean prepared = false;

	/** Read by FragmentTab2.onResume: the viewing ended, so the reaction is uploaded. */
	public static boolean frmViewTickle = false;

	/** Set on every pause, as in ViewTickle. */
	public static boolean homePressed = false;

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	public void onBackPressed() {
		// As in ViewTickle, back does not call super. The screen closes through upload_reaction.
		frmViewTickle = true;
		try {
			// Before the recorder is prepared, or after it stopped, back does nothing at all.
			if ((mrec != null) && (stopped == false) && (prepared == true)) {
				upload_reaction();
				stopped = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent i = getIntent();
		// The file path is built from these global copies. For example, id "42" and name "my clip"
		// give root + "42_my+clip.mp4", because URLEncoder turns a space into "+".
		Global_Application.id = i.getStringExtra("id");
		Global_Application.name = i.getStringExtra("tname");
		position = i.getExtras().getInt("Position");

		// Video tickles are stored under the URL-encoded name (FragmentTab2, TicklesAdapter).
		File myDir = null;
		try {
			myDir = new File(Global_Application.root + Global_Application.id + "_" + URLEncoder.encode(Global_Application.name, "UTF-8") + ".mp4");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing file shows a dialog that cannot be cancelled. The return skips the layout and
		// startRecording, so no camera is opened, and OK finishes the screen.
		if (!myDir.exists()) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ViewVideoTickle.this);
			alertDialogBuilder.setMessage("The Tickle has been deleted by the creator or it is being uploaded!!").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					frmViewTickle = true;
					finish();
				}
			});
			alertDialogBuilder.create().show();
			return;
		}

		setContentView(R.layout.viewvideotickle);
		red = (ImageView) findViewById(R.id.reddemo);
		videoView = (VideoView) findViewById(R.id.videoView1);
		videoView.setVideoPath(myDir.getAbsolutePath());
		// The end of the video ends the recording, in place of ViewTickle's 6 s timer.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				frmViewTickle = true;
				// Back may already have stopped the recording; this check keeps the completion
				// from doing it again.
				if (stopped == false) {
					upload_reaction();
					stopped = true;
				}
			}
		});

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface_camera);
		// The camera preview is drawn over the video surface.
		surfaceView.setZOrderMediaOverlay(true);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Push-buffer surfaces are what camera preview needs on older platform levels.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// With no front camera, openFrontFacingCameraGingerbread returns null and
		// setDisplayOrientation throws. That lands here: the camera is released if it was opened,
		// and the screen closes.
		try {
			startRecording();
			// The red indicator animates for as long as recording runs and is cleared in
			// upload_reaction.
			red.startAnimation(AnimationUtils.loadAnimation(this, R.anim.tween));
		} catch (Exception ee) {
			Toast.makeText(ViewVideoTickle.this, "Tickle Still loading . . .", Toast.LENGTH_LONG).show();
			Log.v("TAG", "File not Found" + ee.toString());
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
			finish();
		}
	}

	/** Stops the recording and closes the screen; FragmentTab2 then uploads the file. */
	protected void upload_reaction() {
		try {
			// stop throws a RuntimeException when almost no data was recorded. The catch below
			// absorbs that, and finish still runs.
			if ((mrec != null) && (prepared == true)) {
				red.clearAnimation();
				mrec.stop();
				mrec.reset();
				mrec.release();
				mrec = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	protected void startRecording() throws IOException {
		mCamera = openFrontFacingCameraGingerbread();
		// Turns the preview 90 degrees for a portrait screen.
		mCamera.setDisplayOrientation(90);

		path = Global_Application.root;
		// Spaces and colons from Date.toString become underscores so the text can be used as a
		// file name.
		Global_Application.filename1 = "REACTION_rec" + new Date().toString().replace(" ", "_").replace(":", "_") + ".mp4";

		mrec = new MediaRecorder();
		// The camera must be unlocked before setCamera so the recorder can take it over.
		mCamera.unlock();
		mrec.setCamera(mCamera);
		// MediaRecorder requires this order: sources first, then the output format, then the
		// encoders, size and output file.
		mrec.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mrec.setAudioSource(MediaRecorder.AudioSource.MIC);
		mrec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mrec.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mrec.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		// FragmentTab2 uploads at most 1 MiB, so the size stays as small as ViewTickle's.
		mrec.setVideoSize(320, 240);
		mrec.setPreviewDisplay(surfaceHolder.getSurface());
		mrec.setOutputFile(path + Global_Application.filename1);
		// Stored as rotation metadata in the MP4, so players turn the front-camera frames by 270
		// degrees.
		mrec.setOrientationHint(270);

		// As in ViewTickle, the recorder is started just after the layout is up; the video starts
		// with it.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					mrec.prepare();
					prepared = true;
					mrec.start();
					videoView.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, 100);
	}

	/**
	 * Returns null when no camera faces front or every open attempt failed. The caller then throws
	 * on setDisplayOrientation.
	 */
	private Camera openFrontFacingCameraGingerbread() {
		Camera cam = null;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); camIdx++) {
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

	@Override
	public void onPause() {
		super.onPause();
		try {
			// As in ViewTickle: pausing stops the recording, releases the camera and closes the
			// screen, so a viewing is never resumed.
			if ((mrec != null) && (prepared == true)) {
				mrec.stop();
				mrec.reset();
				mrec.release();
				mrec = null;
			}
			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
			homePressed = true;
			if (videoView != null)
				videoView.stopPlayback();
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			// onPause normally released the camera already. This runs only if that step was
			// skipped by an exception.
			if (mCamera != null) {
				mCamera.stopPreview();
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
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The null checks here, in onPause and in onStop mean whichever runs first releases the
		// camera and the others do nothing.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
