/*
 * Runs the home camera screen. It opens the device camera into a preview frame and lays a control
 * overlay over the activity with capture, photo/video toggles, gallery and Imgur buttons, and a
 * ray menu for flash and camera switching. A taken photo, a recorded clip, a gallery pick or a
 * downloaded link becomes a local file. Its path and a media type are written to the "User"
 * preferences, then FeatherActivity opens for still images or the NewSharingPage action fires for
 * GIFs and videos. The camera, preview and facing flag are static and shared, so lifecycle
 * callbacks must release and reopen the camera in order. Server calls go through HttpConnection
 * handlers where message 0 means started, 1 an exception and 2 the response body.
 */
package com.brivalin.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.CursorLoader;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.aviary.android.feather.FeatherActivity;
import com.google.analytics.tracking.android.EasyTracker;

import connectiondata.HttpConnection;

import globaldata.Global_Application;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import myclasses.BitmapClass;
import myclasses.RayMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SdCardPath", "SimpleDateFormat", "HandlerLeak", "InflateParams" })
public class FragmentTab1 extends SherlockFragment implements FragmentLifeCycle {
	// Request code for the FeatherActivity editor. onActivityResult runs its first block only for
	// this code, and every still-image path (camera, gallery, Imgur) launches the editor with it.
	protected static final int ACTION_REQUEST_FEATHER = 0;
	// Static, so the inflated layout outlives this instance; callCameraPreview looks up the
	// preview frame inside it, so it must be inflated before any preview is added.
	static View rootView;
	static FrameLayout preview = null;
	// **************camera preview***************//
	public static String cam = "back";
	public static boolean dnd = false;
	Button capture;
	String url_gif;
	// Gate for the gallery block of onActivityResult. Every picker launch and the Imgur download
	// set it to 1, and this class never sets it back to 0, so after the first pick that block also
	// runs for later results.
	int actresult = 0;
	private ImageView btnPicture;
	private ImageView btnVideo;
	ProgressDialog dialog;
	public static View viewControl;
	ProgressDialog progressDialog;
	LayoutInflater controlInflater = null;
	ImageView btnGallery, btnImgur;
	static Camera mCamera;
	private final long maxFileSizeInBytes = 5000000;
	static Display display;
	private static final String CAMERA_PARAM_ORIENTATION = "orientation";
	private static final String CAMERA_PARAM_LANDSCAPE = "landscape";
	private static final String CAMERA_PARAM_PORTRAIT = "portrait";
	// Tracks whether the torch is on; ray menu item 0 flips it and sets the flash mode to match.
	boolean flag_flash = false;
	// True while the front camera is in use. mPicture picks 270 instead of 90 degrees from it, and
	// callCameraPreview reuses the open camera when it is true instead of reopening the default
	// one.
	boolean flag_camera = false;
	String myuserid;
	String cc;
	// 1 when the device reports FEATURE_CAMERA_FLASH, else 0; the torch toggle does nothing unless
	// it is 1.
	int flashhh;
	// The recorder is replaced often: ray menu taps, onCreateView and each START release the old
	// one and build a new one. startRecording configures it and stopRecording1 releases it and
	// sets it to null.
	public MediaRecorder mrec = new MediaRecorder();
	// Pairs with finish so stopRecording1 runs once per clip: a STOP tap sets stop and calls it
	// only if the countdown has not finished, and the countdown's onFinish sets finish and calls
	// it only if stop is false.
	boolean stop = false;
	// Path of the clip being recorded; startRecording sets it and stopRecording1 reads and stores
	// it, so the two must run in that order.
	String filename;
	public File pictureFile;
	public File videoFile;
	LinearLayout llGallery, llImgur;
	static CameraPreview mPreview;
	Activity mActivity;
	SurfaceView mSurface;
	Intent newIntent;
	// ***********check internet connection*******//
	ConnectionDetector connectionDetector;
	// ****************text view********************//
	TextView txtCount;
	// ******************Database**********************//
	SQLiteDatabase db;
	// ****************json_array*********************//
	JSONArray jsonArray;
	// Points at the same path as pictureFile; the raw JPEG from the camera is written through it
	// first and then overwritten through pictureFile with the rotated image.
	public File tmpfile;
	int serverResponseCode = 0;
	final String uploadFilePath = "/mnt/sdcard/";
	final String uploadFileName = "image.jpg";
	String upLoadServerUri = null;
	// Request code for the ACTION_OPEN_DOCUMENT image picker, matched in onActivityResult
	// alongside the 1234 code of the older ACTION_PICK picker.
	int GALLERY_KITKAT_INTENT_CALLED = 789;
	// Order is meaningful: the ray menu listener treats position 0 as the flash toggle and
	// position 1 as the camera switch.
	private static final int[] ITEM_DRAWABLES = { R.drawable.flash_button, R.drawable.rotate_camera };
	public static final int VIDEO_PICK = 12;

	// Receives the JPEG from takePicture. It writes the bytes to a timestamped file under
	// Global_Application.root and decodes them again. It rotates 90 degrees for the back camera or
	// 270 for the front, limits each side to 800 pixels and writes PNG bytes over the same file.
	// It then records the path and opens the editor. Any exception along the way is only printed,
	// so the editor is not launched.
	private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			File pictureFileDir = new File(Global_Application.root);
			if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {
				Log.d("PhotoHandler", "Can't create directory to save image.");
			}
			// Names have one-second resolution, so two captures within the same second share a
			// name and the second overwrites the first.
			String dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
			String photoFile = "Picture_" + myuserid + "_" + dateFormat + ".jpg";
			String filename = pictureFileDir.getPath() + File.separator + photoFile;
			pictureFile = new File(filename);
			tmpfile = new File(filename);
			try {
				FileOutputStream fos = new FileOutputStream(tmpfile);
				fos.write(data);
				fos.close();
				if (flag_camera == false) {
					Bitmap bmp = null;
					long size = tmpfile.length();
					// Files over 5000 bytes are decoded with 600x600 bounds through BitmapClass;
					// smaller ones are read whole.
					if (size > 5000) {
						bmp = BitmapClass.decodeScaledBitmapFromSdCard(filename, 600, 600);
					}

					else {
						bmp = BitmapClass.getImageBitmap(tmpfile);
					}
					Matrix matrix = new Matrix();
					// setRotate about the origin maps (x, y) to (-y, x), which puts the image at
					// negative x; postTranslate by the height moves it back to start at x = 0. For
					// a 600x450 bitmap the shift is 450 and the result is 450 wide and 600 tall.
					matrix.setRotate(90.0f, 0, 0);
					int bm_height = bmp.getHeight();
					int bm_width = bmp.getWidth();
					// Caps are applied to the source rectangle given to createBitmap, so a side
					// over 800 is cut, keeping only the top-left 800 pixels, not scaled.
					if (bm_height > 800)
						bm_height = 800;
					if (bm_width > 800)
						bm_width = 800;
					matrix.postTranslate(bm_height, 0);
					Bitmap rotateImage = Bitmap.createBitmap(bmp, 0, 0, bm_width, bm_height, matrix, true);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value 50 has no effect; the stored bytes are
					// PNG even though the file name ends in .jpg.
					rotateImage.compress(Bitmap.CompressFormat.PNG, 50, stream);
					rotateImage.recycle();
					byte[] imageData = stream.toByteArray();
					FileOutputStream out = new FileOutputStream(pictureFile);
					out.write(imageData);
					out.close();
				}

				// **********if front camera used*************************//
				else {
					Bitmap bmp = null;
					long size = tmpfile.length();
					if (size > 5000) {
						bmp = BitmapClass.decodeScaledBitmapFromSdCard(filename, 600, 600);
					}

					else {
						bmp = BitmapClass.getImageBitmap(tmpfile);
					}
					int bm_height = bmp.getHeight();
					int bm_width = bmp.getWidth();
					if (bm_height > 800)
						bm_height = 800;
					if (bm_width > 800)
						bm_width = 800;
					Matrix matrix = new Matrix();
					// Front camera frames need the opposite quarter turn, 270 degrees, before the
					// same shift and crop as the back camera.
					matrix.setRotate(270.0f, 0, 0);
					matrix.postTranslate(bm_height, 0);
					Bitmap rotateImage = Bitmap.createBitmap(bmp, 0, 0, bm_width, bm_height, matrix, true);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					rotateImage.compress(Bitmap.CompressFormat.PNG, 50, stream);
					rotateImage.recycle();
					byte[] imageData = stream.toByteArray();
					FileOutputStream out = new FileOutputStream(pictureFile);
					out.write(imageData);
					out.close();

				}
				// ******************navigate to feather*****************************//
				SharedPreferences gameSettings = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefEditor = gameSettings.edit();
				prefEditor.putString("mediafilename", filename);
				prefEditor.putString("mediatype", "image");
				prefEditor.commit();
				newIntent = new Intent(getActivity(), FeatherActivity.class);
				Uri uri = Uri.parse(filename);
				newIntent.setData(uri);
				newIntent.putExtra("extra-billing-public-key", "YOUR_AVIARY_BILLING_PUBLIC_KEY");
				newIntent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");
				// The editor's output is the same file, so the edited image replaces the captured
				// one in place.
				newIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + pictureFile.getAbsolutePath()));
				newIntent.putExtra("output-format", CompressFormat.JPEG.name());
				newIntent.putExtra("output-quality", 88);
				newIntent.putExtra("effect-enable-fast-preview", true);
				newIntent.putExtra("max-image-size", 1500);
				newIntent.putExtra("tools-vibration-disabled", true);
				try {
					// Closes the "Capturing Photo..." dialog that the capture click opened right
					// after takePicture.
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.cancel();
					startActivityForResult(newIntent, ACTION_REQUEST_FEATHER);
				} catch (Exception e) {
					e.printStackTrace();
					Log.v("Errroorr", "" + e);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	// Restarts the preview on an existing camera; with no camera it removes the old preview view,
	// rebuilds it through callCameraPreview and starts that new camera.
	protected void onRestart() {
		if (mCamera != null) {
			mCamera.startPreview();
		}
		else {
			preview.removeView(mPreview);
			callCameraPreview();
			mCamera.startPreview();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	// Deletes a directory tree depth first and returns the result of deleting the given path
	// itself. A missing path returns false. A path that listFiles cannot list, which includes a
	// plain file, returns true without deleting anything.
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files == null) {
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (path.delete());
	}

	// Removes the preview from the static frame so the frame does not keep holding the view after
	// this fragment is destroyed.
	@Override
	public void onDestroy() {
		if (preview != null && mPreview != null)
			preview.removeView(mPreview);
		super.onDestroy();
	}

	// True only when there is an active network that reports itself connected. Click handlers show
	// "No internet connection" only when this and ConnectionDetector both report no connection.
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	// Builds the screen. It inflates the layout, reads the user id, starts the friend fetch, wires
	// all buttons, and adds the control overlay to the activity window rather than to rootView.
	// Then it opens the camera preview and may ask for phonebook access.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps this instance and its fields across configuration changes instead of recreating
		// the fragment.
		setRetainInstance(true);
		Global_Application.Context_open_from = "home";
		rootView = inflater.inflate(R.layout.home, container, false);
		connectionDetector = new ConnectionDetector(getActivity());
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // prevent the screen from going to sleep while app is on foreground
		getActivity().getWindow().setFormat(PixelFormat.UNKNOWN); // imp for camera preview

		final int itemCount = ITEM_DRAWABLES.length;
		mSurface = (SurfaceView) rootView.findViewById(R.id.surfaceView1);
		SharedPreferences userdata = getActivity().getSharedPreferences("User", getActivity().MODE_PRIVATE);
		// "bfound" is used when no user id is stored; the id goes into file names and server
		// requests.
		myuserid = userdata.getString("userid", "bfound");
		getTickleFriends();
		getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);
		controlInflater = LayoutInflater.from(getActivity());
		viewControl = controlInflater.inflate(R.layout.home_page_controls, null);
		SharedPreferences sharedPreferences1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Opening from a notification hides the overlay once; the flag is cleared at once so the
		// next creation shows it again.
		if (sharedPreferences1.getBoolean("frmNotification", false)) {
			viewControl.setVisibility(View.GONE);
			SharedPreferences.Editor preferencesEditor = sharedPreferences1.edit();
			preferencesEditor.putBoolean("frmNotification", false);
			preferencesEditor.commit();
		}
		btnGallery = (ImageView) viewControl.findViewById(R.id.btnGallery);
		btnPicture = (ImageView) viewControl.findViewById(R.id.btnPicture);
		btnVideo = (ImageView) viewControl.findViewById(R.id.btnVideo);
		llGallery = (LinearLayout) viewControl.findViewById(R.id.llGallery);
		llImgur = (LinearLayout) viewControl.findViewById(R.id.llImgur);
		llGallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnGallery.setImageResource(R.drawable.gallery_button_pressed);
				if (!isNetworkAvailable() && !connectionDetector.isConnectingToInternet()) {
					Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
					btnImgur.setImageResource(R.drawable.imgur_button);
				} else {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					// set title
					alertDialogBuilder.setTitle("Gallery");
					alertDialogBuilder.setOnCancelListener(new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							btnGallery.setImageResource(R.drawable.gallery_button);
						}
					});
					// set dialog message
					alertDialogBuilder.setMessage("What would you like to choose from your gallery?").setCancelable(true)
							.setPositiveButton("Image/Gif", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dnd = true;
									btnGallery.setImageResource(R.drawable.gallery_button_pressed);
									actresult = 1;
									// On API 19 both tests are true and the first wins, so KITKAT
									// itself uses ACTION_PICK with code 1234; ACTION_OPEN_DOCUMENT
									// is used only above API 19.
									if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
										Intent i = new Intent(Intent.ACTION_PICK,
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
										startActivityForResult(i, 1234);
									}

									else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

										Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
										intent.addCategory(Intent.CATEGORY_OPENABLE);
										// Only JPEG documents can be picked here; GIFs reach
										// onActivityResult only through the 1234 picker.
										intent.setType("image/jpeg");
										startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);
									}
									btnGallery.setImageResource(R.drawable.gallery_button);
								}
							}).setNegativeButton("Video", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dnd = true;
									actresult = 1;
									// setType clears the data URI set here, and setAction swaps
									// ACTION_PICK for ACTION_GET_CONTENT, so the request sent is a
									// GET_CONTENT for any video type.
									Intent galleryvideoInt = new Intent(Intent.ACTION_PICK,
											MediaStore.Images.Media.INTERNAL_CONTENT_URI);
									galleryvideoInt.setType("video/*");
									galleryvideoInt.setAction(Intent.ACTION_GET_CONTENT);
									startActivityForResult(galleryvideoInt, VIDEO_PICK);
									btnGallery.setImageResource(R.drawable.gallery_button);
								}
							});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			}
		});
		ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// The overlay goes into the activity's content view, so it sits above every tab;
		// onResumeFragment and the editor-back path show it again after it is hidden.
		getActivity().addContentView(viewControl, layoutParamsControl);
		txtCount = (TextView) viewControl.findViewById(R.id.txtCount);
		btnImgur = (ImageView) viewControl.findViewById(R.id.btnImgur);
		llImgur.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isNetworkAvailable() && !connectionDetector.isConnectingToInternet()) {
					Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
					btnImgur.setBackgroundResource(R.drawable.imgur_button);
				} else {
					btnImgur.setBackgroundResource(R.drawable.imgur_button_pressed);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					// set title
					alertDialogBuilder.setTitle("Imgur");
					final EditText url = new EditText(getActivity());
					url.setHint("paste imgur link here");
					// set dialog message
					alertDialogBuilder.setMessage("Browse Imgur or enter image or gif link").setCancelable(true)
							.setView(url).setOnCancelListener(new OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									btnImgur.setBackgroundResource(R.drawable.imgur_button);
								}
							}).setPositiveButton("Link", new DialogInterface.OnClickListener() {
								@SuppressLint("SimpleDateFormat")
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// An empty entry shows a "Url can't be blank" alert and the
									// picker stays closed.
									final String urlString = url.getText().toString();
									if (urlString.equals("")) {
										AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
										// set title
										alertDialogBuilder.setTitle("Tickle");
										// set dialog message
										alertDialogBuilder.setMessage("Url can't be blank !!").setCancelable(false)
												.setPositiveButton("OK", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														btnImgur.setBackgroundResource(R.drawable.imgur_button);
													}
												});
										AlertDialog alertDialog = alertDialogBuilder.create();
										alertDialog.show();
									} else {
										StringBuffer sb = new StringBuffer();
										// Links with no .jpg, .png or .gif are rebuilt from their
										// last path segment and the i.imgur.com prefix. A segment
										// abc becomes abc.jpg, and when the link contains "gifs"
										// the segment xyz becomes xyz.gif. Links that already
										// carry an extension leave sb empty and are used
										// unchanged.
										if (!urlString.contains(".jpg") && !urlString.contains(".png")
												&& !urlString.contains(".gif")) {
											sb.append("http://i.imgur.com/");
											int lastindex = urlString.lastIndexOf("/");
											int len = urlString.length();
											if (!urlString.contains("gifs")) {
												String attachmentName = urlString.substring(lastindex + 1, len);
												sb.append(attachmentName + ".jpg");
											} else if (urlString.contains(".png")) {
												String attachmentName = urlString.substring(lastindex + 1, len);
												sb.append(attachmentName + ".png");
											} else if (urlString.contains(".gif") || urlString.contains("gifs")) {
												String attachmentName = urlString.substring(lastindex + 1, len);
												sb.append(attachmentName + ".gif");
											}
										}
										// Both outcomes start the same download; DownloadImgur
										// tests url_gif again to choose the file name and the next
										// screen.
										if (urlString.contains(".gif") || urlString.contains("gifs")) {

											progressDialog = ProgressDialog.show(getActivity(), "Tickle", "Downloading...");
											// The background task reads url_gif when it runs, so
											// this field must be set before the task starts.
											url_gif = sb.length() == 0 ? urlString : sb.toString();
											DownloadImgur task = new DownloadImgur();
											task.applicationContext = getActivity();
											// THREAD_POOL_EXECUTOR runs the download in parallel
											// instead of queueing it behind other AsyncTasks on
											// the serial default executor.
											task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
										} else {
											progressDialog = ProgressDialog.show(getActivity(), "Tickle", "Downloading...");
											url_gif = sb.length() == 0 ? urlString : sb.toString();
											DownloadImgur task = new DownloadImgur();
											task.applicationContext = getActivity();
											task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
										}

										dialog.dismiss();
										btnImgur.setBackgroundResource(R.drawable.imgur_button);
									}
								}
							}).setNegativeButton("Browse imgur", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									Intent share = new Intent(getActivity(), Webview_imgur.class);
									startActivity(share);
									btnImgur.setBackgroundResource(R.drawable.imgur_button);
								}
							});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			}
		});
		btnPicture.setImageResource(R.drawable.camera_button_pressed);
		btnPicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The capture button's text holds the mode: a single space means photo, and
				// "START" or "STOP" mean video. The capture click and onResume both rely on these
				// exact strings.
				capture.setText(" ");
				txtCount.setVisibility(View.GONE);
				btnPicture.setImageResource(R.drawable.camera_button_pressed);
				btnVideo.setImageResource(R.drawable.video_button);
			}
		});
		btnPicture.setImageResource(R.drawable.camera_button_pressed);
		btnPicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				capture.setText(" ");
				txtCount.setVisibility(View.GONE);
				btnPicture.setImageResource(R.drawable.camera_button_pressed);
				btnVideo.setImageResource(R.drawable.video_button);
			}
		});
		btnVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches to video mode; the next capture tap starts recording and relabels the
				// button STOP.
				capture.setText("START");
				btnVideo.setImageResource(R.drawable.video_button_pressed);
				btnPicture.setImageResource(R.drawable.camera_button);
			}
		});
		// *******************check flash*******************//.
		if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

			flashhh = 1;
		} else {
			flashhh = 0;
		}

		// **********************video orientation*********************//
		if (mrec != null)
			mrec.release();
		// A fresh recorder with a 90-degree orientation hint, which matches the back camera in
		// portrait.
		mrec = new MediaRecorder();
		mrec.setOrientationHint(90);

		RayMenu rayMenu = (RayMenu) viewControl.findViewById(R.id.ray_menu);
		for (int i = 0; i < itemCount; i++) {
			ImageView item = new ImageView(getActivity());
			item.setImageResource(ITEM_DRAWABLES[i]);
			// Raw pixel sizes, not density-scaled, for each ray menu icon.
			item.setLayoutParams(new ViewGroup.LayoutParams(60, 60));
			final int position = i;
			rayMenu.addItem(item, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every ray menu tap replaces the recorder, which drops its orientation hint;
					// the camera switch branch sets the hint again for the new facing.
					if (mrec != null)
						mrec.release();
					mrec = new MediaRecorder();
					mrec.setOrientationHint(90);
					if (position == 0) {
						if (flashhh == 1) {
							if (flag_camera == false) {
								if (flag_flash == false) {
									flag_flash = true;
									try {
										Camera.Parameters params;
										params = mCamera.getParameters();
										// Sets the "orientation" camera parameter to "landscape"
										// before the flash mode changes.
										params.set(CAMERA_PARAM_ORIENTATION, CAMERA_PARAM_LANDSCAPE);
										// A null flash mode means the camera reports no flash
										// support, so the torch is not requested.
										if (params.getFlashMode() != null) {
											params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
											mCamera.setParameters(params);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								else if (flag_flash == true) {
									flag_flash = false;
									try {
										Camera.Parameters params;
										params = mCamera.getParameters();
										params.set(CAMERA_PARAM_ORIENTATION, CAMERA_PARAM_LANDSCAPE);

										if (params.getFlashMode() != null) {
											params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
										}
										mCamera.setParameters(params);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}

					}

					else if (position == 1) {
						if (flag_camera == false) {
							flag_camera = true;
							// checkFrontCamera already releases the current camera and opens the
							// front one into mCamera, so callCameraPreview, seeing flag_camera
							// true, only wraps that camera in a new preview.
							if (checkFrontCamera()) {
								Log.e("front1", "setting");
								cam = "front";
								if (mCamera == null) {
									mCamera = getCameraInstance();
								}
								mCamera.setDisplayOrientation(90);
								mrec.setOrientationHint(270);
								preview.removeView(mPreview);
								callCameraPreview();
							} else
								Log.v("TAG", "failed to open front camera");
						} else if (flag_camera == true) {
							// Switching back with flag_camera false makes callCameraPreview
							// release the front camera and open the default one, which
							// Camera.open() gives as the first back-facing camera.
							cam = "back";
							flag_camera = false;
							mrec.setOrientationHint(90);
							preview.removeView(mPreview);
							callCameraPreview();
						}

					}
				}
			});
		}

		capture = (Button) viewControl.findViewById(R.id.capture);
		capture.setText(" ");
		capture.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			public void onClick(View v) {
				try {
					// Capturing and recording both require ConnectionDetector to report a
					// connection; otherwise only a toast is shown.
					if (connectionDetector.isConnectingToInternet()) {
						// Both flags reset on each tap. A STOP tap then sets stop and runs
						// stopRecording1 itself, and the countdown's later onFinish sees stop and
						// skips its own call.
						finish = false;
						stop = false;
						// ***********************capture photo***************//
						if (capture.getText().toString().equals(" ")) {

							// If the camera was released, for example by surfaceDestroyed, a new
							// one is opened and wrapped in a preview here; that preview is not
							// added to the frame.
							if (mCamera == null) {
								mCamera = getCameraInstance();
								mCamera.setDisplayOrientation(90);
								mPreview = new CameraPreview(getActivity(), mCamera);
							}
							mCamera.setPreviewCallback(null);
							try {
								// takePicture returns at once and mPicture runs later, so the
								// progress dialog opened next is closed by mPicture just before
								// the editor starts.
								mCamera.takePicture(null, null, mPicture);
								progressDialog = ProgressDialog.show(getActivity(), "Tickle", "Capturing Photo...");
							} catch (Exception e) {
								e.printStackTrace();
								if (progressDialog != null && progressDialog.isShowing())
									progressDialog.dismiss();
							}

						}

						// ******************capture video***************************//
						else if (!capture.getText().toString().equals("")) {
							// The label changes to STOP before recording starts; an exception from
							// startRecording is printed and the label stays STOP.
							if (capture.getText().toString().equals("START")) {
								capture.setText("STOP");
								try {
									if (mrec != null)
										mrec.release();
									mrec = new MediaRecorder();
									if (cam.equals("back"))
										mrec.setOrientationHint(90);
									else if (cam.equals("front")) {
										mrec.setOrientationHint(270);
									}
									mCamera.setDisplayOrientation(90);
									startRecording();
								} catch (Exception e) {
									e.printStackTrace();
								}

							} else if (capture.getText().toString().equals("STOP")) {
								stop = true;

								if (!finish)
									stopRecording1();
							}
						}
					}

					else {
						Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Runs last, after rootView is inflated, because callCameraPreview looks up the preview
		// frame inside it.
		callCameraPreview();
		// *********************came from fb login for
		// phonebook*********************//
		if (getActivity().getIntent().hasExtra("first_fb_login")) {
			// The phonebook prompt shows once. The extra is set to false on the activity's intent
			// so a recreated fragment does not prompt again.
			boolean first_fb_login = getActivity().getIntent().getBooleanExtra("first_fb_login", false);
			if (first_fb_login) {
				OpenAlertForPhoneAccess();
				getActivity().getIntent().putExtra("first_fb_login", false);
			}
		}
		return rootView;
	}

	// *******************Alert for phonebook****************//
	private void OpenAlertForPhoneAccess() {
		// "Yes" opens the phone dialog with empty name, password and phone, so it starts at the
		// phone-number step; "No" only closes it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		// set title
		alertDialogBuilder.setTitle("Add Friends");
		// set dialog message
		alertDialogBuilder
				.setMessage(
						"Tickle would like to access your phonebook to match up more friends for you to Tickle with. Your contacts will be transmitted to our servers to check. Would you like to proceed?")
				.setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						registerPopUpForPhoneNumber("", "", "");
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	// ********get my tickle friends************//
	String[] ppicids;

	// Fetches the user's friends with myuserid in the query string. On ResponseCode 1 the handler
	// fills ppicids with friend ids followed by the user's own id; failures and other codes are
	// only logged.
	private void getTickleFriends() {
		Handler handler1 = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				// ************Exception handled here********//
				case 1: {
					Exception e = (Exception) message.obj;
					e.printStackTrace();
					Log.v("TAG", "con Failed" + e.toString());
					break;
				}
				// ************response on success of url**********//
				case 2: {
					String response = message.obj.toString();
					Log.e("frag 1111", "Response get friends   " + response);
					try {
						JSONObject JSONobj = new JSONObject(response);
						int responsecode = JSONobj.getInt("ResponseCode");
						if (responsecode == 1) {
							JSONArray ab = JSONobj.getJSONArray("Data");
							int len = ab.length();
							String[] ids_array = new String[len];
							String[] names_array = new String[len];
							// ppicids has one more slot than the friend list for the user's own
							// id. With no friends lastIndex stays -1 and the own id lands in slot
							// 0. With three friends where the third lacks a field, lastIndex is 1,
							// the own id goes in slot 2 and slot 3 stays null.
							ppicids = new String[len + 1];
							int lastIndex = len - 1;
							for (int i = 0; i < len; i++) {
								JSONObject jobj = ab.getJSONObject(i);
								try {
									ids_array[i] = jobj.getString("friend");
									names_array[i] = jobj.getString("friendName");
									ppicids[i] = ids_array[i];
									lastIndex = i;
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
							// own id goes after the last friend read
							ppicids[lastIndex + 1] = myuserid;
						} else
							Log.d("tab1", "No entry");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				}
				}
			}
		};
		// **************object of Httpconnection************//
		HttpConnection obj1 = new HttpConnection(handler1);
		// ***********put key value****************//
		String key1[] = {};
		// Empty key and value arrays: the only parameter travels in the URL.
		String[] value1 = {};
		obj1.setkey(key1);
		obj1.setvalue(value1);
		// **************obtain url***********************//
		obj1.post(Global_Application.URL + "MyTickleFriends.php?" + "myuserid=" + myuserid, 0 + "");
	}

	public boolean isPortrait() {
		Configuration config = getActivity().getResources().getConfiguration();
		return (config.orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	// Below FROYO the orientation is set as a string parameter, which the caller must then pass to
	// setParameters. Otherwise the display rotation maps to (90 - rotation + 360) % 360: 0 gives
	// 90, 90 gives 0, 180 gives 270 and 270 gives 180. That value goes straight to mCamera.
	protected void configureCameraParameters(Camera.Parameters cameraParams, boolean portrait) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) { // for
																	// android-7
			if (portrait) {
				cameraParams.set(CAMERA_PARAM_ORIENTATION, CAMERA_PARAM_PORTRAIT);
			} else {
				cameraParams.set(CAMERA_PARAM_ORIENTATION, CAMERA_PARAM_LANDSCAPE);
			}
		} else { // for android-8
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			int rotation = display.getRotation();
			int degree = 90;

			switch (rotation) {
			case Surface.ROTATION_0:
				degree = 90;
				break;
			case Surface.ROTATION_90:
				degree = 0;
				break;
			case Surface.ROTATION_180:
				degree = 270;
				break;
			case Surface.ROTATION_270:
				degree = 180;
				break;
			}
			mCamera.setDisplayOrientation(degree);
		}
	}

	// Set by the countdown's onFinish; see stop for how the two keep stopRecording1 to one call
	// per clip.
	boolean finish = false;

	// Ends a recording and hands it to the sharing screen. If the recorder fails to stop it shows
	// a toast and finishes the activity. Otherwise it opens the clip, stores the file path, a
	// user-tagged name and the "video" type, and starts NewSharingPage. The button always returns
	// to START unless the activity was finished.
	protected void stopRecording1() {
		try {
			if (mrec != null) {
				// MediaRecorder.stop throws a RuntimeException when no valid data was recorded,
				// such as a stop right after start; that leads to the toast and finish below.
				mrec.stop();
				mrec.reset();
				mrec.release();
				mrec = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(getActivity(), "Video is not captured !!", Toast.LENGTH_SHORT).show();
			getActivity().finish();
			return;
		}
		InputStream input = null;
		boolean inputOpened = false;
		try {
			System.gc();
			FileInputStream fileInputStream = new FileInputStream(filename);
			// The buffer is the smaller of available() and 1 MiB: a 3 MB clip gets a 1 MiB buffer
			// and a 200 KB clip gets 200 KB. A missing file throws here and skips the sharing
			// screen.
			int maxBufferSize = 1024 * 1024;
			int bytesAvailable = fileInputStream.available();
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];
			try {
				fileInputStream.read(buffer);
				fileInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			String dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
			// This name includes the user id, while the file on disk from startRecording does not;
			// both are stored, under videonamedb and vmediafilename.
			String photoFile = "Video_" + myuserid + "_" + dateFormat + ".mp4";
			SharedPreferences gameSettings = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = gameSettings.edit();
			prefEditor.putString("vmediafilename", filename);
			prefEditor.putString("videonamedb", photoFile);
			prefEditor.putString("mediatype", "video");
			prefEditor.commit();
			Intent share = new Intent("android.intent.action.NewSharingPage");
			startActivity(share);
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("TAG", "errorrrrrre" + e.toString());
		} finally {
			try {
				if (inputOpened)
					input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		capture.setText("START");
	}

	// Picks a size from the preview sizes, not the video sizes. For widths 1920, 1280, 640 the
	// first scan finds nothing wider than 1920, leaves index 0, and the second scan starting at
	// entry 1 returns the 1280 entry. It reads sizes.get(1), so the list needs at least two
	// entries.
	public Size getMaxSupportedVideoSize() {
		Camera.Parameters params = mCamera.getParameters();
		List<Size> sizes = params.getSupportedPreviewSizes();
		int width = 0;
		int index = 0;
		int width2 = sizes.get(0).width;
		for (int i = 0; i < sizes.size() - 1; i++) {
			Size size = sizes.get(i);
			width = size.width;
			if (width > width2) {
				width2 = width;
				index = i - 1;
			}
		}
		if (index == 0) {
			width2 = sizes.get(1).width;
			index = 1;
			for (int i = 1; i < sizes.size() - 1; i++) {
				Size size = sizes.get(i);
				width = size.width;
				if (width > width2) {
					width2 = width;
					index = i;
				}
			}
		}
		return sizes.get(index);
	}

	// Starts recording to a timestamped MP4 under Global_Application.root, configures the recorder
	// and starts the on-screen countdown. MediaRecorder needs its sources set before the output
	// format, and the format before size, encoders and output file, with prepare last before
	// start.
	protected void startRecording() throws IOException {
		if (mCamera == null) {
			mCamera = Camera.open();
		}
		File pictureFileDir = new File(Global_Application.root);
		if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {
			Log.d("PhotoHandler", "Can't create directory to save image.");
		}
		String dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
		// No user id in this name; stopRecording1 builds a separate user-tagged name for the
		// server.
		String videoFileName = "Video_" + dateFormat + ".mp4";
		filename = pictureFileDir.getPath() + File.separator + videoFileName;
		videoFile = new File(filename);
		// unlock hands the camera to the recorder, which setCamera requires; the lock call before
		// it only makes sure this process holds the camera first.
		mCamera.lock();
		mCamera.unlock();
		if (mrec == null)
			mrec = new MediaRecorder();
		mrec.setCamera(mCamera);
		mrec.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mrec.setAudioSource(MediaRecorder.AudioSource.MIC);
		mrec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		// Only the front camera gets an explicit 640x480 size; the back camera uses the recorder's
		// default size.
		if (cam.equals("front"))
			mrec.setVideoSize(640, 480);
		// A 3,000,000 bit per second target; with the 5,000,000-byte cap the recorder can stop at
		// roughly 13 seconds of video, before the 20-second limit.
		mrec.setVideoEncodingBitRate(3000000);
		mrec.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mrec.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mrec.setOutputFile(filename);
		mrec.setMaxDuration(20000); // Set max duration 20 sec.
		mrec.setMaxFileSize(5000000); // Set max file size 5M
		mrec.prepare();
		mrec.start();
		txtCount.setVisibility(View.VISIBLE);
		display_counter();
	}

	// Counts down on the label and ends the clip. i starts at 10 and drops by one per tick, and
	// the second setText replaces the first each tick. After 11 seconds onFinish shows 0 and calls
	// stopRecording1 unless STOP already did.
	private void display_counter() {
		new CountDownTimer(11000, 1000) {
			int i = 10;

			public void onTick(long millisUntilFinished) {
				txtCount.setText("" + millisUntilFinished / 1000);
				txtCount.setText(i-- + "");
			}

			public void onFinish() {
				txtCount.setText("0");
				finish = true;
				if (!stop)
					stopRecording1();
			}
		}.start();
	}

	protected void stopRecording() {
		if (mrec != null) {
			mrec.stop();
			mrec.release();
			mCamera.release();
			mCamera.lock();
		}
	}

	// Adds a camera preview to the frame. With no camera it opens the default one and builds the
	// preview from the attached activity. In back mode it releases the open camera, detaches the
	// old preview's callback and reopens the default camera. In front mode it keeps the camera
	// checkFrontCamera opened. Callers remove the old preview from the frame first.
	private void callCameraPreview() {
		try {
			// If getCameraInstance returns null the next call throws; the catch below logs it and
			// no preview is added.
			if (mCamera == null) {
				mCamera = getCameraInstance();
				mCamera.setDisplayOrientation(90);
				mPreview = new CameraPreview(mActivity, mCamera);
			} else {
				if (flag_camera == false) {

					mCamera.release();
					mPreview.getHolder().removeCallback(mPreview);
					mCamera = null;
					mCamera = getCameraInstance();
					mCamera.setDisplayOrientation(90);
					mPreview = new CameraPreview(getActivity(), mCamera);
				} else {
					mPreview = new CameraPreview(getActivity(), mCamera);
				}
			}
			preview = (FrameLayout) rootView.findViewById(R.id.fragment_container);
			preview.addView(mPreview);
		} catch (Exception e) {
			Log.d("TAG", "call camera preview exception=" + e.getMessage());
			e.printStackTrace();
		}
	}

	// Keeps the activity for callCameraPreview, which builds the preview with it when no camera is
	// open.
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e("frag 1", "on attach");
		mActivity = activity;
	}

	// Walks camera ids and, at the first front-facing one, releases any open camera and opens that
	// id. If the open fails it tries the next front-facing id and returns false when none opens.
	// Because the old camera is already released, a false result can leave mCamera null.
	private boolean checkFrontCamera() {
		CameraInfo cameraInfo = new CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				try {
					if (mCamera != null) {
						mCamera.release();
						mPreview.getHolder().removeCallback(mPreview);
						mCamera = null;
					}
					mCamera = Camera.open(camIdx);
					return true;
				} catch (RuntimeException e) {
					e.printStackTrace();
					Log.e("home", "Camera failed to open: " + e.getLocalizedMessage());
				}
			}
		}
		return false;
	}

	// Opens the default camera, giving null when Camera.open throws because the camera is in use
	// or absent.
	private Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
			// attempt to get a Camera instance
		} catch (Exception e) {
			e.printStackTrace();
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}

	// Points the camera's preview at the given holder and starts it, opening the default camera
	// first if none is held; failures show "Device is not supported!".
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (mCamera == null) {
				mCamera = getCameraInstance();
			}
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d("tag", "Error setting camera preview: " + ex.getMessage());
			Toast.makeText(getActivity(), "Device is not supported!", Toast.LENGTH_LONG).show();
		}

	}

	// Releases the camera when the fragment pauses so other apps can open it. The preview's
	// surface callback is detached before release so the preview stops using the camera it held.
	// mCamera is set to null, which tells onResume to reopen.
	@Override
	public void onPause() {
		super.onPause();
		Log.e("frag 1", "on pause");
		try {
			if (mCamera != null) {
				mCamera.stopPreview();
				mPreview.getHolder().removeCallback(mPreview);
				mCamera.release();
				mCamera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Resets the controls to photo mode and reopens the camera for the remembered facing. If no
	// front camera can be opened, nothing is reopened and cam stays "front".
	@Override
	public void onResume() {
		super.onResume();
		Log.e("frag 1", "on resume" + cam);
		try {
			txtCount.setVisibility(View.GONE);
			capture.setText(" ");
			btnPicture.setSelected(true);
			btnPicture.setImageResource(R.drawable.camera_button_pressed);
			btnVideo.setImageResource(R.drawable.video_button);
			btnVideo.setSelected(false);
			if (mrec == null)
				mrec = new MediaRecorder();

			if (cam.equalsIgnoreCase("front")) {
				if (checkFrontCamera()) {
					Log.e("front2", "setting");
					cam = "front";
					if (mCamera == null) {
						mCamera = getCameraInstance();
					}
					mCamera.setDisplayOrientation(90);
					mrec.setOrientationHint(270);
					preview.removeView(mPreview);
					// flag_camera must be true before callCameraPreview, otherwise it would
					// release the front camera just opened and reopen the back one.
					flag_camera = true;
					callCameraPreview();
				} else
					Log.v("TAG", "failed to open front camera");
			} else if (cam.equalsIgnoreCase("back")) {
				// With flag_camera false, callCameraPreview releases any held camera and opens the
				// default back camera.
				cam = "back";
				flag_camera = false;
				mrec.setOrientationHint(90);
				preview.removeView(mPreview);
				callCameraPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("TAG", "Error starting camera preview: " + e.getMessage());

		}
	}

	// Releases the camera again in case onPause did not, and ends the analytics session that
	// onStart began.
	@Override
	public void onStop() {
		super.onStop();
		try {
			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());

	}

	// Fits the preview to the surface: the largest supported preview size within the surface
	// becomes both the view size and the camera's preview size.
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Camera.Parameters parameters = mCamera.getParameters();
		Size size = getBestPreviewSize(width, height);
		mSurface.setLayoutParams(new ViewGroup.LayoutParams(size.width, size.height));
		parameters.setPreviewSize(size.width, size.height);
		mCamera.setParameters(parameters);
	}

	// Copies a file, or a directory tree recursively, in 1 KB chunks. mkdir creates only the last
	// directory level, so the target's parent must exist. The gallery paths use it to copy one
	// picked image into the app folder.
	public void copyDirectory(File sourceLocation, File targetLocation) throws IOException {

		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists()) {
				targetLocation.mkdir();
			}

			String[] children = sourceLocation.list();
			for (int i = 0; i < children.length; i++) {
				copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
			}
		} else {
			InputStream in = new FileInputStream(sourceLocation);
			OutputStream out = new FileOutputStream(targetLocation);

			// Copy the bits from instream to outstream
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		}
	}

	// Returns the EXIF orientation tag, ORIENTATION_NORMAL when the tag is missing, or 0 when the
	// file cannot be read.
	private int getExifOrientation(String mImagePath) {
		int orientation = 0;
		try {
			ExifInterface mExif;
			mExif = new ExifInterface(mImagePath);
			orientation = mExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.d("TAG", "got orientation " + orientation);
		return orientation;
	}

	// Returns the DATA column of the first row for the URI; loadInBackground runs the query on the
	// calling thread.
	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(getActivity(), contentUri, proj, null, null, null);
		Cursor cursor = loader.loadInBackground();
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	// *******************on activity result***********************//
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Editor result: the first row of the aviary table in the "login" database supplies the
		// back flag, created if missing. With redirect_chat_room set and back not "true", the
		// image is uploaded as a chat comment; with back "true" the flag is reset and the overlay
		// shown; otherwise the sharing screen opens.
		if (requestCode == ACTION_REQUEST_FEATHER) {
			if (db != null)
				db.close();
			String back = "false";
			db = getActivity().openOrCreateDatabase("login", Context.MODE_PRIVATE, null);
			db.execSQL("create table if not exists aviary (id number,back varchar)");
			Cursor c = db.rawQuery("select * from aviary", null);
			if (c.moveToNext()) {
				back = c.getString(1);
			}
			c.close();
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences("aviary", Context.MODE_PRIVATE);
			Log.d("TAG", "on activity result   " + back);
			super.onActivityResult(requestCode, resultCode, data);
			if (Global_Application.redirect_chat_room == true && !back.equals("true")) {
				Global_Application.redirect_chat_room = false;
				progressDialog = ProgressDialog.show(getActivity(), "Tickle", "Please Wait..");
				insertCommentImage();
			} else if (back.equals("true")) {
				// Only the row with id 1 is reset, while the value was read from whatever row came
				// first.
				db.execSQL("update aviary set back='false' where id=1");
				SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
				preferencesEditor.remove("back_frm_avi");
				preferencesEditor.commit();
				viewControl.setVisibility(View.VISIBLE);
			} else {
				Intent share = new Intent("android.intent.action.NewSharingPage");
				startActivity(share);
			}
		}
		// Gallery results are handled only after a picker was launched; the inner tests on
		// requestCode keep editor results from matching here.
		if (actresult == 1) {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == GALLERY_KITKAT_INTENT_CALLED && resultCode == getActivity().RESULT_OK) {
				Uri originalUri = data.getData();
				// Keeps only the read and write grant bits of the result intent, so the persisted
				// permission covers no more than the picker gave.
				final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				getActivity().getContentResolver().takePersistableUriPermission(originalUri, takeFlags);
				Log.e("frag1 ", "originalUri==========" + originalUri);
				// For a document id such as image:42, the part after the colon, 42, is matched
				// against the image _ID column.
				String wholeID = DocumentsContract.getDocumentId(originalUri);
				// Take the part after the colon (the whole id when it has none)
				String id = wholeID.substring(wholeID.indexOf(":") + 1);
				String[] column = { MediaStore.Images.Media.DATA };
				// where id is equal to
				String sel = MediaStore.Images.Media._ID + "=?";
				Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel,
						new String[] { id }, null);
				int columnIndex = cursor.getColumnIndex(column[0]);
				String filePath = null;
				if (cursor.moveToFirst()) {
					filePath = cursor.getString(columnIndex);
				}
				cursor.close();
				System.gc();
				SharedPreferences gameSettings = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefEditor = gameSettings.edit();
				// A null path gives a toast. A non-GIF image is copied into the app folder,
				// shrunk, rotated by its EXIF angle and re-saved before the editor opens. A GIF
				// path is shared directly without copying.
				if (filePath == null)
					Toast.makeText(getActivity(), "Invalid Image !!", Toast.LENGTH_SHORT).show();
				else if (!filePath.contains(".gif")) {
					prefEditor.commit();
					String dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
					String photoFile = "Picture_" + myuserid + "_" + dateFormat + ".jpg";
					// The root and file name are joined with no separator, so
					// Global_Application.root must end with one here; mPicture joins with
					// File.separator instead.
					String filePath1 = Global_Application.root + photoFile;
					pictureFile = new File(filePath1);
					int orientation = 0;
					try {
						orientation = getExifOrientation(filePath);
						int rotateAngle = 0;
						switch (orientation) {
						case ExifInterface.ORIENTATION_ROTATE_90:
							rotateAngle = 90;
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							rotateAngle = 180;
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							rotateAngle = 270;
							break;
						}
						Log.v("TAG", "Exif orientation: " + rotateAngle);
						copyDirectory(new File(filePath), new File(filePath1));
						Bitmap bmp = null;
						// The size of the copied file decides between ShrinkBitmap with 600x600
						// bounds and a full decode.
						long size = pictureFile.length();
						if (size > 5000) {
							bmp = BitmapClass.ShrinkBitmap(filePath1, 600, 600);
						}

						else {
							bmp = BitmapClass.getImageBitmap(pictureFile);
						}
						int bm_height = bmp.getHeight();
						int bm_width = bmp.getWidth();
						if (bm_height > 800)
							bm_height = 800;
						if (bm_width > 800)
							bm_width = 800;
						Matrix matrix = new Matrix();
						matrix.setRotate(rotateAngle);
						// Applies the EXIF angle, 0 when the tag is normal or unknown, and keeps
						// at most 800 pixels per side from the top-left.
						Bitmap rotateImage = Bitmap.createBitmap(bmp, 0, 0, bm_width, bm_height, matrix, true);
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						rotateImage.compress(Bitmap.CompressFormat.PNG, 50, stream);
						rotateImage.recycle();
						byte[] imageData = stream.toByteArray();
						FileOutputStream out = new FileOutputStream(pictureFile);
						out.write(imageData);
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					prefEditor.putString("mediafilename", filePath1);
					prefEditor.putString("mediatype", "image");
					prefEditor.commit();
					newIntent = new Intent(getActivity(), FeatherActivity.class);
					Uri uri = Uri.parse(filePath1);
					newIntent.setData(uri);
					newIntent.putExtra("extra-billing-public-key", "YOUR_AVIARY_BILLING_PUBLIC_KEY");
					newIntent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");
					newIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + pictureFile.getAbsolutePath()));
					newIntent.putExtra("output-format", CompressFormat.JPEG.name());
					newIntent.putExtra("output-quality", 88);
					newIntent.putExtra("max-image-size", 1500);
					newIntent.putExtra("tools-vibration-disabled", true);
					try {
						startActivityForResult(newIntent, ACTION_REQUEST_FEATHER);
					} catch (Exception e) {
						e.printStackTrace();
						Log.v("TAG", "Errroorr" + e);
					}
				} else {
					prefEditor.putString("mediafilename", filePath);
					prefEditor.putString("mediatype", "gif");
					prefEditor.commit();
					Intent share = new Intent("android.intent.action.NewSharingPage");
					startActivity(share);
				}

			}

			// Results of the video picker and the pre-document image picker; other request codes
			// fall through.
			switch (requestCode) {
			case VIDEO_PICK:
				Uri selectedImageUri = null;
				String dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
				String selectedImagePath = null;
				String photoFile = "Video_" + myuserid + "_" + dateFormat + ".mp4";
				try {
					if (resultCode == getActivity().RESULT_OK) {
						selectedImageUri = data.getData();
						// For URIs whose text contains this literal, the first eight characters
						// are dropped and the rest is used as a file path; others resolve through
						// getPath.
						if (selectedImageUri.toString().contains("dropbox")) {
							String temp = selectedImageUri.toString();
							int length = temp.length();
							selectedImagePath = temp.substring(8, length);
						} else {
							selectedImagePath = getPath(selectedImageUri);
						}
						// The string "null" is rejected like a real null.
						if (selectedImagePath != null && !selectedImagePath.equals("null")) {
							// A path containing jpg, png or jpeg counts as an image and only shows
							// a toast; any other path goes to the length and size check.
							if (selectedImagePath.contains("jpg") || selectedImagePath.contains("png")
									|| selectedImagePath.contains("jpeg")) {
								Toast.makeText(getActivity(), "You selected image !!", Toast.LENGTH_SHORT).show();
							} else
								selectVideo(selectedImagePath, photoFile);
						} else {
							// Without a path, KITKAT and later resolve the document through the
							// video store; older versions do nothing.
							try {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
									selectFromKitkat(selectedImageUri, selectedImagePath, photoFile);
							} catch (Exception e) {
								Toast.makeText(getActivity(), "Invalid Video !!", Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (java.lang.IllegalArgumentException ex) {
					// IllegalArgumentException can come from getPath when the DATA column is
					// absent or from selectVideo's setDataSource; KITKAT and later retry through
					// the document id, older versions offer the picker again.
					ex.printStackTrace();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
						selectFromKitkat(selectedImageUri, selectedImagePath, photoFile);
					else {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
						// set title
						alertDialogBuilder.setTitle("Tickle");
						// set dialog message
						alertDialogBuilder.setMessage("Invalid Video !!").setCancelable(false)
								.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										actresult = 1;
										Intent galleryvideoInt = new Intent(Intent.ACTION_PICK,
												MediaStore.Images.Media.INTERNAL_CONTENT_URI);
										galleryvideoInt.setType("video/*");
										galleryvideoInt.setAction(Intent.ACTION_GET_CONTENT);
										startActivityForResult(galleryvideoInt, VIDEO_PICK);
									}
								}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
				}
				break;

			case 1234:
				if (resultCode == getActivity().RESULT_OK) {
					Uri originalUri = data.getData();
					Log.e("frag1 ", "originalUri==========" + originalUri);
					Uri selectedImage = originalUri;
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					// The DATA column of the picked content URI gives the file path; a null cursor
					// would throw.
					Cursor cursor1 = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					cursor1.moveToFirst();
					int columnIndex = cursor1.getColumnIndex(filePathColumn[0]);
					String filePath = cursor1.getString(columnIndex);
					cursor1.close();
					System.gc();
					SharedPreferences gameSettings = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
					SharedPreferences.Editor prefEditor = gameSettings.edit();
					if (filePath == null)
						Toast.makeText(getActivity(), "Invalid Image !!", Toast.LENGTH_SHORT).show();
					else if (!filePath.contains(".gif")) {
						prefEditor.commit();
						dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
						photoFile = "Picture_" + myuserid + "_" + dateFormat + ".jpg";
						String filePath1 = Global_Application.root + photoFile;
						pictureFile = new File(filePath1);
						try {
							String realPath;
							// EXIF is read from the path found by a CursorLoader on the same URI,
							// not from the copy.
							realPath = getRealPathFromURI(selectedImage);
							int orientation = getExifOrientation(realPath);
							int rotateAngle = 0;
							switch (orientation) {
							case ExifInterface.ORIENTATION_ROTATE_90:
								rotateAngle = 90;
								break;
							case ExifInterface.ORIENTATION_ROTATE_180:
								rotateAngle = 180;
								break;
							case ExifInterface.ORIENTATION_ROTATE_270:
								rotateAngle = 270;
								break;
							}
							Log.v("TAG", "Exif orientation: " + rotateAngle);
							copyDirectory(new File(filePath), new File(filePath1));
							Bitmap bmp = null;
							long size = pictureFile.length();
							if (size > 5000)
								bmp = BitmapClass.ShrinkBitmap(filePath1, 600, 600);
							else
								bmp = BitmapClass.getImageBitmap(pictureFile);
							int bm_height = bmp.getHeight();
							int bm_width = bmp.getWidth();
							if (bm_height > 800)
								bm_height = 800;
							if (bm_width > 800)
								bm_width = 800;
							Matrix matrix = new Matrix();
							matrix.setRotate(rotateAngle);
							Bitmap rotateImage = Bitmap.createBitmap(bmp, 0, 0, bm_width, bm_height, matrix, true);
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							rotateImage.compress(Bitmap.CompressFormat.PNG, 50, stream);
							rotateImage.recycle();
							byte[] imageData = stream.toByteArray();
							FileOutputStream out = new FileOutputStream(pictureFile);
							out.write(imageData);
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						prefEditor.putString("mediafilename", filePath1);
						prefEditor.putString("mediatype", "image");
						prefEditor.commit();
						newIntent = new Intent(getActivity(), FeatherActivity.class);
						Uri uri = Uri.parse(filePath1);
						newIntent.setData(uri);
						newIntent.putExtra("extra-billing-public-key", "YOUR_AVIARY_BILLING_PUBLIC_KEY");
						newIntent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");
						newIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + pictureFile.getAbsolutePath()));
						newIntent.putExtra("output-format", CompressFormat.JPEG.name());
						newIntent.putExtra("output-quality", 88);
						newIntent.putExtra("max-image-size", 1500);
						newIntent.putExtra("tools-vibration-disabled", true);
						try {
							startActivityForResult(newIntent, ACTION_REQUEST_FEATHER);
						} catch (Exception e) {
							e.printStackTrace();
							Log.v("TAG", "Errroorr" + e);
						}
					} else {
						prefEditor.putString("mediafilename", filePath);
						prefEditor.putString("mediatype", "gif");
						prefEditor.commit();
						Intent share = new Intent("android.intent.action.NewSharingPage");
						startActivity(share);
					}
				}
				break;
			}
		}

	}

	// Returns the DATA column for the URI, falls back to uri.getPath() when the query returns no
	// cursor, and returns null for a null URI.
	public String getPath1(Uri uri) {
		String path = null;
		if (uri != null) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
			} else
				path = uri.getPath();
		}
		return path;
	}

	// Resolves a document URI to a video file path through the video store and passes it to
	// selectVideo. If no row matches, nothing is shown.
	@SuppressLint("NewApi")
	public void selectFromKitkat(Uri selectedImageUri, String selectedImagePath, String photoFile) {
		// split(":")[1] requires a colon in the document id; without one it throws
		// ArrayIndexOutOfBoundsException.
		String wholeID = DocumentsContract.getDocumentId(selectedImageUri);
		// Split at colon, use second item in the array
		String id = wholeID.split(":")[1];
		String[] column = { MediaStore.Video.Media.DATA };
		// where id is equal to
		String sel = MediaStore.Video.Media._ID + "=?";
		Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, column, sel,
				new String[] { id }, null);
		String filePath = "";
		int columnIndex = cursor.getColumnIndex(column[0]);
		if (cursor.moveToFirst()) {
			filePath = cursor.getString(columnIndex);
			// Only IllegalArgumentException from selectVideo turns into the retry dialog; other
			// exceptions reach the caller.
			try {
				selectVideo(filePath, photoFile);
			} catch (java.lang.IllegalArgumentException ex) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
				// set title
				alertDialogBuilder.setTitle("Tickle");
				// set dialog message
				alertDialogBuilder.setMessage("Invalid Video !!").setCancelable(false)
						.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								actresult = 1;
								Intent galleryvideoInt = new Intent(Intent.ACTION_PICK,
										MediaStore.Images.Media.INTERNAL_CONTENT_URI);
								galleryvideoInt.setType("video/*");
								galleryvideoInt.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(galleryvideoInt, VIDEO_PICK);
							}
						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		}
		cursor.close();

	}

	// ****video has selected*******//
	private void selectVideo(String selectedImagePath, String photoFile) {
		// Accepts a video only if it lasts at most 10,000 ms and is at most 10,240 KB. A 9.5 s, 12
		// MB clip gives 12,288 KB and is rejected with a dialog whose OK reopens the picker. An
		// accepted clip's path, server name and "video" type are stored and the sharing screen
		// starts.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(selectedImagePath);
		String time1 = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A missing duration makes parseLong throw NumberFormatException, which this method does
		// not catch.
		long timeInmillisec = Long.parseLong(time1);
		File videofilFile = new File(selectedImagePath);
		long fileSizeInKB = videofilFile.length() / 1024;
		Log.d("video sizze", fileSizeInKB + "");
		if (timeInmillisec > 10000 || fileSizeInKB > (10 * 1024)) {
			// ***********show message video too long*************//
			viewControl.setVisibility(View.VISIBLE);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			// set title
			alertDialogBuilder.setTitle("Tickle");
			// set dialog message
			alertDialogBuilder.setMessage("Video too long. Video cannot be over 10 seconds or 10mb.").setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							actresult = 1;
							Intent galleryvideoInt = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.INTERNAL_CONTENT_URI);
							galleryvideoInt.setType("video/*");
							galleryvideoInt.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(galleryvideoInt, VIDEO_PICK);
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} else {
			SharedPreferences gameSettings = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = gameSettings.edit();
			prefEditor.putString("vmediafilename", selectedImagePath);
			prefEditor.putString("videonamedb", photoFile);
			prefEditor.putString("mediatype", "video");
			prefEditor.commit();
			Intent share = new Intent("android.intent.action.NewSharingPage");
			startActivity(share);
		}
	}

	// Returns the DATA column of the first row. getColumnIndexOrThrow raises
	// IllegalArgumentException when the column is absent, which the VIDEO_PICK branch catches; the
	// cursor is managed by the activity and not closed here.
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	// Stops and releases the camera when its surface goes away, setting mCamera to null so the
	// next capture or resume opens a new one.
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	// Returns the supported preview size with the largest area that fits within width by height,
	// or null when none fits.
	private Size getBestPreviewSize(int width, int height) {
		Size result = null;
		Camera.Parameters p = mCamera.getParameters();
		for (Size size : p.getSupportedPreviewSizes()) {
			// For a 720x1280 surface with sizes 1280x720, 640x480 and 320x240, the first is too
			// wide and 640x480 wins over 320x240 by area.
			if (size.width <= width && size.height <= height) {
				if (result == null) {
					result = size;
				} else {
					int resultArea = result.width * result.height;
					int newArea = size.width * size.height;
					if (newArea > resultArea) {
						result = size;
					}
				}
			}
		}
		return (result);
	}

	// *************************** add comment
	// image***********************************//
	protected void insertCommentImage() {
		// Uploads the edited image as a chat comment in two steps. The image is base64-encoded and
		// posted with a generated name. When the response code is not 0, the local file is deleted
		// and a reaction record is posted. When that call succeeds the progress dialog closes and
		// ChatActivity opens.
		SharedPreferences gameSettings = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
		// "mfnull" is the fallback when no media path was stored.
		final String filename = gameSettings.getString("mediafilename", "mfnull");
		File f = new File(filename);
		Bitmap bmpp = null;
		try {
			bmpp = BitmapClass.getImageBitmap(f);
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		// Re-encodes the decoded bitmap as PNG; the quality value is ignored for this lossless
		// format.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmpp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		bmpp.recycle();
		byte[] imageData = stream.toByteArray();
		String dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
		String photoFile = "Comment_" + myuserid + "_" + dateFormat + ".jpg";
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String ids = sharedPreferences.getString("id", "id");
		String names = sharedPreferences.getString("ticklename", "name");
		String type = sharedPreferences.getString("mediaType", "type");
		String creatorname = sharedPreferences.getString("creatorname", "craetor");
		String creatd = sharedPreferences.getString("createdat", "created");
		Handler handler = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				// ************Exception handled here********//
				case 1: {
					Exception e = (Exception) message.obj;
					e.printStackTrace();
					Log.v("TAG", "con Failed" + e.toString());
					break;
				}
				// ************response on success of url**********//
				case 2: {
					String response = message.obj.toString();
					try {
						JSONObject JSONobj = new JSONObject(response);
						int rcd = JSONobj.getInt("ResponseCode");
						// ResponseCode 0 means the upload was not saved and only a toast follows;
						// any other code continues.
						if (rcd == 0) {
							Log.d("TAG", "file Not saved in SQL" + response);
							Toast.makeText(getActivity(), " Sorry, Some Error Occured !", Toast.LENGTH_SHORT).show();
						} else {
							File file = new File(filename);
							if (file.delete())
								Log.d("TAG", "file deleted");
							Handler handler1 = new Handler() {
								@Override
								public void handleMessage(Message message) {
									switch (message.what) {
									// ************Exception handled
									// here********//
									case 1: {
										Exception e = (Exception) message.obj;
										e.printStackTrace();
										break;
									}
									// ************response on success of
									// url**********//
									case 2: {
										if (progressDialog != null && progressDialog.isShowing())
											progressDialog.cancel();
										Intent share = new Intent(getActivity(), ChatActivity.class);
										startActivity(share);
										break;
									}
									}
								}
							};
							Date currentTime = new Date();
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
							HttpConnection obj1 = new HttpConnection(handler1);
							String key1[] = { "tickleName", "tickleCreatedId", "reactionVideo", "reactionOf", "reactionCreatedAt" };
							// Keys and values pair by index, so both arrays must keep the same
							// order and length; the uploaded comment's file name goes in as
							// reactionVideo.
							String[] value1 = { names, ids, photoFile, myuserid, sdf.format(currentTime) };
							obj1.setkey(key1);
							obj1.setvalue(value1);
							obj1.post(Global_Application.URL + "InsertReaction.php", 0 + "");
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					break;
				}
				}
			}
		};
		HttpConnection obj = new HttpConnection(handler);
		// DEFAULT Base64 flags insert line breaks every 76 characters in the encoded string.
		String imgString = Base64.encodeToString(imageData, Base64.DEFAULT);
		Log.d("TAG", "fname" + photoFile);
		String key[] = { "vdata", "fname" };
		String[] value = { imgString, photoFile };
		obj.setkey(key);
		obj.setvalue(value);
		obj.post(Global_Application.URL + "UploadCommentImage.php", 0 + "");
	}

	// download imgur and gif image...............................//

	public class DownloadImgur extends AsyncTask<String, Void, String> {
		protected Context applicationContext;
		/**
		 * Field initializers call getActivity and take the timestamp when the task is constructed
		 * on the UI thread, so it must be created while attached, and the JPEG name is fixed
		 * before the download starts.
		 */
		SharedPreferences gameSettings = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = gameSettings.edit();
		File pictureFileDir = new File(Global_Application.root);
		String dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
		String photoFile = "Picture_" + myuserid + "_" + dateFormat + ".jpg";
		String filename = pictureFileDir.getPath() + File.separator + photoFile;

		@Override
		protected void onPreExecute()
	    {
			
	    }
		
		/**
		 * A non-null result is the error text from doInBackground and only gives a toast. A GIF
		 * goes to the sharing screen from the fixed temp file. Anything else opens the editor on
		 * the downloaded file, with actresult set to 1 first.
		 */
		protected void onPostExecute(String result) 
		{
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();
			if (result != null) {
				Toast.makeText(getActivity(), "Download failed !!", Toast.LENGTH_SHORT).show();
				return;
			}
			// Same test as doInBackground, so the path stored here matches the file that was
			// written.
			if (url_gif.contains(".gif") || url_gif.contains("gifs")) {
				String filePath = Global_Application.root + "temp_gif.gif";
				prefEditor.putString("mediafilename", filePath);
				prefEditor.putString("mediatype", "gif");
				prefEditor.commit();
				Intent share = new Intent("android.intent.action.NewSharingPage");
				startActivity(share);
			}

			else {
				actresult = 1;
				Intent newIntent1 = new Intent(getActivity(), FeatherActivity.class);
				Uri uri = Uri.parse(filename);
				newIntent1.setData(uri);
				newIntent1.putExtra("extra-billing-public-key", "YOUR_AVIARY_BILLING_PUBLIC_KEY");
				newIntent1.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");
				try {
					// pictureFile was set by doInBackground for non-GIF downloads.
					newIntent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + pictureFile.getAbsolutePath()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				newIntent1.putExtra("output-format", CompressFormat.JPEG.name());
				newIntent1.putExtra("output-quality", 88);
				newIntent1.putExtra("max-image-size", 1500);
				newIntent1.putExtra("tools-vibration-disabled", true);
				try {
					startActivityForResult(newIntent1, ACTION_REQUEST_FEATHER);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * Downloads url_gif into Global_Application.root and returns null on success or the
		 * exception text on failure. For still images it stores the path and "image" type and sets
		 * pictureFile before writing.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				URL url = new URL(url_gif);
				URLConnection connection = url.openConnection();
				connection.connect();
				InputStream input = new BufferedInputStream(url.openStream());
				File myDir = new File(Global_Application.root);
				String fname = "";
				// GIFs always use the same temp name, so each GIF download replaces the previous
				// one.
				if (url_gif.contains(".gif") || url_gif.contains("gifs"))
					fname = "temp_gif.gif";
				else {
					prefEditor.putString("mediafilename", filename);
					prefEditor.putString("mediatype", "image");
					prefEditor.commit();
					pictureFile = new File(filename);
					fname = photoFile;
				}
				File file = new File(myDir, fname);
				// replace any earlier download with the same name
				if (file.exists())
					file.delete();
				OutputStream output = new FileOutputStream(file);
				byte data[] = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1)
					output.write(data, 0, count);
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
				return e.toString();
			}
			return null;
		}

		
	}

	// On this tab's pause, puts HomeActivity.adapter1 back on FragmentTab2's list when that list
	// exists.
	@Override
	public void onPauseFragment() {
		Log.d("Frag 1", "on pause frag");
		if (FragmentTab2.actualListView != null) {
			FragmentTab2.actualListView.setAdapter(HomeActivity.adapter1);
		}

	}

	// Shows the control overlay again when this tab returns, undoing the hide done for
	// notification launches.
	@Override
	public void onResumeFragment() {
		Log.d("Frag 1", "on resume frag");
		if (viewControl != null)
			viewControl.setVisibility(View.VISIBLE);
	}

	// Builds the phone-linking dialog in code with a country spinner, phone field, Send Code row,
	// code entry row, and name and password fields. The send, verify and attach steps are chained
	// through VerifyNumber, ver_code and AttachPhoneNumberWithCurrentAccount.
	@SuppressLint("NewApi")
	protected void registerPopUpForPhoneNumber(String uname, String password, String phone) {
		final Spinner spinner = new Spinner(getActivity());
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, Global_Application.country_names);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		// ************get country name from sim*************//
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(getActivity().TELEPHONY_SERVICE);
		// The SIM's ISO country becomes a display name through Locale; in an English locale "us"
		// gives "United States", matched case-insensitively against country_names. No match leaves
		// index 0 selected.
		String countryCode = tm.getSimCountryIso();
		Locale locale = new Locale("", countryCode);
		String country_name = locale.getDisplayCountry();
		int pos = 0;
		for (int p = 0; p < Global_Application.country_names.length; p++) {
			if (Global_Application.country_names[p].equalsIgnoreCase(country_name)) {
				pos = p;
				break;
			}
		}
		spinner.setSelection(pos);
		spinner.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
		final EditText txtPhone = new EditText(getActivity());
		txtPhone.setHint("Phone Number");
		txtPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
		txtPhone.setGravity(Gravity.CENTER);
		txtPhone.setText(phone);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Android also delivers the initial selection once the spinner is laid out, so the
				// phone field starts with "+" and the preselected country's code.
				txtPhone.setText("+" + Global_Application.country_code[position]);
				txtPhone.setSelection(txtPhone.getText().length());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		final EditText txtVercode = new EditText(getActivity());
		txtVercode.setHint("Verification Code");
		txtVercode.setInputType(InputType.TYPE_CLASS_NUMBER);
		txtVercode.setGravity(Gravity.CENTER);
		final LinearLayout llVerCode = new LinearLayout(getActivity());
		llVerCode.setOrientation(LinearLayout.HORIZONTAL);
		llVerCode.setLayoutParams(new ViewGroup.LayoutParams(android.widget.ScrollView.LayoutParams.MATCH_PARENT,
				android.widget.ScrollView.LayoutParams.MATCH_PARENT));
		llVerCode.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(android.widget.ScrollView.LayoutParams.WRAP_CONTENT,
				android.widget.ScrollView.LayoutParams.WRAP_CONTENT, 1);
		txtVercode.setLayoutParams(param);
		llVerCode.addView(txtVercode);
		final Button btnVerifyForCode = new Button(getActivity());
		btnVerifyForCode.setText("Verify Code");
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(android.widget.ScrollView.LayoutParams.WRAP_CONTENT,
				android.widget.ScrollView.LayoutParams.WRAP_CONTENT);
		btnVerifyForCode.setLayoutParams(param1);
		llVerCode.addView(btnVerifyForCode);
		final EditText txtName = new EditText(getActivity());
		txtName.setHint("User Name");
		txtName.setGravity(Gravity.CENTER);
		txtName.setText(uname);
		final EditText txtPass = new EditText(getActivity());
		txtPass.setHint("Password");
		txtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		txtPass.setGravity(Gravity.CENTER);
		txtPass.setText(password);
		final LinearLayout llPhoneNumber = new LinearLayout(getActivity());
		llPhoneNumber.setOrientation(LinearLayout.HORIZONTAL);
		llPhoneNumber.setLayoutParams(new ViewGroup.LayoutParams(android.widget.ScrollView.LayoutParams.MATCH_PARENT,
				android.widget.ScrollView.LayoutParams.MATCH_PARENT));
		llPhoneNumber.setGravity(Gravity.CENTER_HORIZONTAL);
		final Button btnVerify = new Button(getActivity());
		btnVerify.setText("Send Code");
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(android.widget.ScrollView.LayoutParams.WRAP_CONTENT,
				android.widget.ScrollView.LayoutParams.WRAP_CONTENT);
		btnVerify.setLayoutParams(param2);
		btnVerify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtName.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(txtPass.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(txtPhone.getWindowToken(), 0);
				String phone = txtPhone.getText().toString();
				VerifyNumber(phone, llVerCode, llPhoneNumber);
			}
		});
		// Only the spinner, phone field and Send Code row show at first; the code row appears
		// after the server confirms sending.
		llVerCode.setVisibility(View.GONE);
		txtPass.setVisibility(View.GONE);
		txtName.setVisibility(View.GONE);
		llPhoneNumber.addView(btnVerify);
		LinearLayout ll = new LinearLayout(getActivity());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(spinner);
		ll.addView(txtPhone);
		ll.addView(llPhoneNumber);
		ll.addView(llVerCode);
		ll.addView(txtName);
		ll.addView(txtPass);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		// set title
		alertDialogBuilder.setTitle("Attach phone number");
		// set dialog message
		alertDialogBuilder.setCancelable(false).setView(ll).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
			// Despite its label, this button opens Fbfriends with login_phone set to true.
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getActivity(), Fbfriends.class);
				intent.putExtra("login_phone", true);
				startActivity(intent);
			}
		});
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		btnVerifyForCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtName.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(txtPass.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(txtPhone.getWindowToken(), 0);
				// The typed code is compared locally with ver_code; while no code has arrived,
				// ver_code is null, equals returns false and a toast follows.
				if (txtVercode.getText().toString().equals(ver_code)) {
					alertDialog.cancel();
					AttachPhoneNumberWithCurrentAccount(txtPhone.getText().toString(), llVerCode, llPhoneNumber);
					ver_code = "";
				}

				else
					Toast.makeText(getActivity(), "Verification code doesn't make !!", Toast.LENGTH_SHORT).show();

			}
		});
		// When both a name and a password are given, the phone steps are hidden and the name and
		// password fields shown instead.
		if (!uname.equals("") && !password.equals("")) {
			llPhoneNumber.setVisibility(View.GONE);
			llVerCode.setVisibility(View.GONE);
			txtName.setVisibility(View.VISIBLE);
			txtPass.setVisibility(View.VISIBLE);
		}
	}

	// Posts the verified phone and myuserid to attach the number and shows the server's
	// ResponseMessage.
	protected void AttachPhoneNumberWithCurrentAccount(String phone, final LinearLayout llVercode, LinearLayout llphonenumber) {
		Handler handler1 = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				// ************request started********//
				case 0:
					dialog = ProgressDialog.show(getActivity(), "Tickle", "Verifying...");
					break;
				// ************Exception handled here********//
				case 1: {
					// dialog is set when message 0 arrives, so dismissing here relies on that
					// message having come first.
					dialog.dismiss();
					Toast.makeText(getActivity(), "Can't connect to internet !!", Toast.LENGTH_SHORT).show();
					Exception e = (Exception) message.obj;
					e.printStackTrace();
					Log.v("TAG", "con Failed" + e.toString());
					break;
				}
				// ************response on success of url**********//
				case 2: {
					try {
						JSONObject JSONobj = new JSONObject(message.obj.toString());
						// The code is read only so that a missing field throws and lands in the
						// catch; the message is shown whatever its value.
						JSONobj.getInt("ResponseCode");
						dialog.dismiss();
						Toast.makeText(getActivity(), JSONobj.getString("ResponseMessage"), Toast.LENGTH_LONG).show();
					} catch (JSONException e1) {
						dialog.dismiss();
						e1.printStackTrace();
					}

					break;
				}
				}
			}
		};
		HttpConnection obj1 = new HttpConnection(handler1);
		String key1[] = { "phone", "myuserid" };
		String[] value1 = { phone, myuserid };
		obj1.setkey(key1);
		obj1.setvalue(value1);
		obj1.post(Global_Application.URL + "AttachPhoneNumberWithCurrentAccount.php", 0 + "");
	}

	// ****************verification function*********//
	protected void VerifyNumber(String phoneNo, LinearLayout llVercode, LinearLayout llphonenumber) {
		// Only emptiness is checked, so a field holding just the country prefix is still sent.
		if (phoneNo.length() > 0)
			sendMsgUsingTwilio(phoneNo, llVercode, llphonenumber);
		else
			Toast.makeText(getActivity(), "Please enter both phone number and message.", Toast.LENGTH_SHORT).show();

	}

	// Verification code from the last successful send; it is held only in memory and cleared after
	// a match.
	String ver_code;

	// ****************send verification sms*********//
	private void sendMsgUsingTwilio(String phone, final LinearLayout llVercode, final LinearLayout llphonenumber) {
		// Asks the server to send a code to the phone. On ResponseCode 1 it stores the returned
		// code and swaps the Send Code row for the code entry row; other codes only show the
		// message.
		Handler handler1 = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				// ************request started********//
				case 0:
					dialog = ProgressDialog.show(getActivity(), "Tickle", "Verifying...");
					break;

				// ************Exception handled here********//
				case 1: {
					dialog.dismiss();
					Toast.makeText(getActivity(), "Can't connect to internet !!", Toast.LENGTH_SHORT).show();
					Exception e = (Exception) message.obj;
					e.printStackTrace();
					Log.v("TAG", "con Failed" + e.toString());
					break;
				}
				// ************response on success of url**********//
				case 2: {
					try {
						JSONObject JSONobj = new JSONObject(message.obj.toString());
						int rcd = JSONobj.getInt("ResponseCode");
						dialog.dismiss();
						Toast.makeText(getActivity(), JSONobj.getString("ResponseMessage"), Toast.LENGTH_LONG).show();
						if (rcd == 1) {
							ver_code = JSONobj.getString("code");
							llVercode.setVisibility(View.VISIBLE);
							llphonenumber.setVisibility(View.GONE);
						}
					} catch (JSONException e1) {
						dialog.dismiss();
						e1.printStackTrace();
					}

					break;
				}
				}
			}
		};
		HttpConnection obj1 = new HttpConnection(handler1);
		String key1[] = { "phone" };
		String[] value1 = { phone };
		obj1.setkey(key1);
		obj1.setvalue(value1);
		obj1.post(Global_Application.URL + "sendSMS.php", 0 + "");
	}
}
