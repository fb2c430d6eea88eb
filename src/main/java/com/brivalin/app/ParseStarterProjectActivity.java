/*
 * Entry screen that either skips straight to the home screen when a login row is already cached in
 * the local SQLite table tbl1, or offers email, phone-number and Facebook sign-in. Each path
 * builds its dialog in code and posts form fields through connectiondata.HttpConnection to a PHP
 * endpoint under Global_Application.URL. The reply comes back to a Handler, where message 2
 * carries the JSON text and message 1 carries the connection exception. A successful reply is
 * written to the "User" SharedPreferences and, if the table is still empty, as the single row of
 * tbl1; then the home activity is launched and this one finishes. The static Login_type, the
 * verification code ver_code and the shared progress dialog link each dialog to its handler, and
 * GCMstuff supplies the push registration ID sent with the requests.
 */
package com.brivalin.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import globaldata.Global_Application;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HandlerLeak covers the anonymous Handler subclasses created in several methods; SimpleDateFormat
 * covers the pattern-only formatter used for the createdAt field.
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ParseStarterProjectActivity extends Activity {
	// Assigned inside GCMstuff and again before the Facebook lookup, so callWebserviceForLogin
	// relies on GCMstuff having run before it reads this.
	ConnectionDetector cd;
	// Static handle to the "login" database, shared by every instance and reopened by each handler
	// that caches a login; db1 is set to the same handle in onCreate and not reassigned here.
	public static SQLiteDatabase db, db1;
	// cou is never changed in this class, so every inserted row stores 0 in the count column.
	static int cou = 0, h5;
	ImageView login;
	// Filled from the login reply, the registration form or the Facebook Graph user, then written
	// to preferences and tbl1.
	String myusername = null;
	String myuserid = null;
	Uri pathvar;
	String imageuri;
	ProgressBar pCircle;
	LinearLayout m_llFirst;
	byte[] byteArray;
	Display displaymertic;
	String ver_code;
	// Static so the login and register handlers know which dialog to reopen after a rejection: "E"
	// for email, "P" for phone; the Facebook path never sets it.
	static String Login_type;
	// One progress dialog shared by every request; each request stores its own here and its
	// handler dismisses whichever is current.
	ProgressDialog dialog;
	ImageView tutorial;
	// Set only when a country is picked in the phone registration dialog and sent as country_code
	// at registration; an email registration sends whatever value it last held, or null if none
	// was ever picked.
	String Country_code;
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics tracking for this screen, paired with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	

	// Used only to report a missing connection during Facebook login.
	AlertDialogManager alert;
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs first so cd is assigned and the push receiver is registered before anything else
		// uses them; the ID may still be empty while registration is pending.
		global_reg_id = GCMstuff();
		Log.e("GLOBAL reg id",""+global_reg_id);
		
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert = new AlertDialogManager();
		setContentView(R.layout.firstscreen);
		// The caller passes 1 after signing out; a missing or other value shows no message.
		int logout = getIntent().getIntExtra("logout", 0);
		if(logout==1){
			Toast.makeText(ParseStarterProjectActivity.this, "Thank you for Using Tickle !",Toast.LENGTH_SHORT).show();
		}
		
		// These country codes are only logged; neither is stored in the Country_code field.
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String country_code = manager.getNetworkCountryIso(); 
			Log.e("country_code",manager.getSimCountryIso());
			Log.e("TAG", new Locale(country_code).getCountry());
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Because db is static, a handle left open by an earlier instance is closed before
		// reopening.
		if (db != null)	//close first, if db is already opened
			db.close();
		db = openOrCreateDatabase("login", Context.MODE_PRIVATE, null);
		db1 = db;

		// "if not exists" leaves an older table unchanged, so its columns may lack last_synced or
		// phone_access; the column checks below handle that.
		db.execSQL("create table if not exists tbl1 (id varchar,name varchar,status varchar,count int,last_synced varchar,phone_access varchar)");
		Cursor c = db.rawQuery("select * from tbl1", null);
		// Any row means an earlier login; only the first row is read, copied into preferences, and
		// the home screen is opened without asking again.
		if (c.moveToNext()) {
			int col_name = c.getColumnIndex("name");
			String name = c.getString(col_name).toString();
			int col_id = c.getColumnIndex("id");
			String id = c.getString(col_id).toString();
			
			String last_synced = "";
			// Defaults used when the cached table has no such column: an empty sync time and phone
			// access "F".
			String phone_access = "F";
			if(c.getColumnIndex("last_synced") != -1){
				last_synced = c.getString(c.getColumnIndex("last_synced"));
			}
			
			if(c.getColumnIndex("phone_access") != -1){
				phone_access = c.getString(c.getColumnIndex("phone_access"));
			}
			
			// Preferences are the copy the rest of the program reads; the table is the copy that
			// survives to the next launch of this screen.
			SharedPreferences gameSettings = getSharedPreferences("User", MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = gameSettings.edit();
			prefEditor.putString("userid", id);
			prefEditor.putString("username", name);
			prefEditor.putString("last_synced", last_synced);
			prefEditor.putString("phone_access", phone_access);
			prefEditor.commit();
			Intent video = new Intent("android.intent.action.HomeActivity");
			video.putExtra("userid", id);
			video.putExtra("username", name);
			startActivity(video);
			// finish does not return, so onCreate continues, closes the database and wires the
			// buttons even on this finishing activity.
			finish();
		} else {
			Log.v("TAG", "user Not already Logged in, So Login First!");
		}
		db.close();
		c.close();
		login = (ImageView) findViewById(R.id.fblogin);
		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Both storage directories are created on the first tap; a failure is only logged
				// and the login choice still opens.
				File direct = new File(Global_Application.root);
				File direct1 = new File(Global_Application.root1);
				if (!direct.exists()) {
					if (direct.mkdirs()) {
					} else {
						Log.e("TAG", "Failed to create directory");
					}
				}
				if (!direct1.exists()) {
					if (direct1.mkdirs()) {
					} else {
						Log.e("TAG", "Failed to create directory");
					}
				}

				// Email maps to the positive button, Phone number to neutral and Facebook to
				// negative; the first two set Login_type before their dialog opens.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ParseStarterProjectActivity.this);
				alertDialogBuilder.setTitle("Login");
				alertDialogBuilder
						.setMessage("Tickle takes privacy seriously. We will never post to or contact your friends on facebook without your permission. We won't use your information for anything other than logging in and finding friends to Tickle with.")
						.setCancelable(true)
						.setPositiveButton("Email",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int id) {
												
												Login_type = "E";
												doLoginThroughEmail("","");
											}
										})
						.setNeutralButton("Phone number", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								
								Login_type = "P";
								doLoginThroughPhoneNumber("","");
							}
						})
						.setNegativeButton("Facebook", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								
								// Facebook login leaves Login_type at whatever value it already
								// had.
								allloginstufs();
							}
						});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});
		
		tutorial = (ImageView) findViewById(R.id.btnTutorial);
		tutorial.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Opens the tutorial screen by its action and closes this one.
				Intent tutorial = new Intent("android.intent.action.Tutorial_swipe");
				startActivity(tutorial);
				finish();
			}
		});
	}
	/*----------------------Do Login through phone number ---------------*/
	private void doLoginThroughPhoneNumber(String num,String password) {
	
		// Builds the phone login dialog anew on each call; num and password refill the fields, so
		// a blank field or a server rejection can reopen it with what the user typed. A country
		// spinner and the number field sit in llFirst, with the password field below.
		LinearLayout llFirst = new LinearLayout(this);
		llFirst.setOrientation(LinearLayout.VERTICAL);
		
        // Spinner element
        final Spinner spinner = new Spinner(this);
        
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, Global_Application.country_names);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter lists Global_Application.country_names while the selection listener reads
        // Global_Application.country_code at the same index, so the two arrays must stay parallel
        // and equal in length.
        spinner.setAdapter(dataAdapter);
        // attaching data adapter to spinner
        
        
     // Pre select by user country...
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The SIM ISO code becomes a country name in the device language and is compared
		// case-insensitively with the list; for example SIM code "fr" on an English device
		// searches for "France", and index 0 is kept when nothing matches.
		String countryCode = tm.getSimCountryIso();
		Locale loc = new Locale("", countryCode);
		String country_name = loc.getDisplayCountry();
		int pos = 0;
		for (int i = 0; i < Global_Application.country_names.length; i++) {
			if(Global_Application.country_names[i].equalsIgnoreCase(country_name)){
				pos = i;
				break;
			}
		}
		spinner.setSelection(pos);
		
		
		// The number field is created with the application context rather than this activity.
		final EditText txtName = new EditText(getApplicationContext());
		txtName.setHint("Phone Number");
		txtName.setGravity(Gravity.CENTER);
		txtName.setInputType(InputType.TYPE_CLASS_NUMBER);
		// num is the previously typed number, passed back in when the dialog is reopened.
		txtName.setText(num);
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		txtName.setLayoutParams(param);
		llFirst.addView(spinner);
		llFirst.addView(txtName);
		
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// Picking a country replaces the whole field, e.g. a code of "44" gives "+44", and
				// the cursor moves to the end so typed digits follow the prefix.
				txtName.setText("+"+Global_Application.country_code[position]);
				txtName.setSelection(txtName.getText().length());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
				
			}
		});
		
		final EditText txtPass = new EditText(getApplicationContext());
		txtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		txtPass.setHint("Password");
		txtPass.setGravity(Gravity.CENTER);
		txtPass.setText(password);
		
		final LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(llFirst);
		ll.addView(txtPass);
		// The outer layout stacks the country and number block above the password field.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle("Login Through Phone Number");
		alertDialogBuilder
				.setCancelable(false)
				.setView(ll)
				.setPositiveButton("Login",	new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								
								// The phone number is passed as the email argument of
								// callWebserviceForLogin and posted under the email key.
								String email = txtName.getText().toString();
								String password = txtPass.getText().toString();
									
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								// Keyboard hidden for both fields because the dialog is closing.
								imm.hideSoftInputFromWindow(txtName.getWindowToken(),0);
								imm.hideSoftInputFromWindow(txtPass.getWindowToken(),0);

								// Dialog buttons always close the dialog, so a blank field shows a
								// toast and opens a fresh dialog with the current values; the
								// number is checked before the password.
								if (email.equals("")) {
									Toast.makeText(ParseStarterProjectActivity.this, "Phone Number can't be blank !",Toast.LENGTH_SHORT).show();
									doLoginThroughPhoneNumber(email,password);
								}
								else if(password.equals("")) {
									Toast.makeText(ParseStarterProjectActivity.this, "Password can't be blank !",Toast.LENGTH_SHORT).show();
									doLoginThroughPhoneNumber(email,password);
								}
								else {
									callWebserviceForLogin(email, password);
								}
							}
						})
				.setNegativeButton("Register",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
								// Registration always starts with empty fields, whatever was typed
								// here.
								registerPopUpForPhoneNumber("","","");
							}
						})
				.setNeutralButton("Cancel",new DialogInterface.OnClickListener() {
					// Cancel only closes the dialog.
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialogBuilder.show();
	}
	
	
	/*--------------------Register through phone nunber----------------------*/
	@SuppressLint("NewApi")
	protected void registerPopUpForPhoneNumber(String uname,String password,String phone) {
		

		// ---------- Verification code ----------

		final EditText txtVercode = new EditText(getApplicationContext());
		// Phone registration runs in three stages inside one dialog: phone entry with Send Code,
		// then the code row with Verify Code, then user name and password. Only the phone row
		// shows at first; the SMS reply handler and the Verify Code button change visibility to
		// move forward. uname, password and phone refill the fields when the dialog is reopened.
		txtVercode.setHint("Verification Code");
		txtVercode.setInputType(InputType.TYPE_CLASS_NUMBER);
		txtVercode.setGravity(Gravity.CENTER);
		
		final LinearLayout llVerCode= new LinearLayout(this);
		llVerCode.setOrientation(LinearLayout.HORIZONTAL);
		llVerCode.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		llVerCode.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// Weight 1 lets the code field take the spare width of the row beside the Verify Code
		// button.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 1.0);
		txtVercode.setLayoutParams(param);
		llVerCode.addView(txtVercode);
		
		// -----------------------------------
		
		final Button btnVerifyForCode = new Button(this);
		btnVerifyForCode.setText("Verify Code");
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnVerifyForCode.setLayoutParams(param1);
		llVerCode.addView(btnVerifyForCode);

		// *********** For register *****************
		final EditText txtName = new EditText(getApplicationContext());
		txtName.setHint("User Name");
		txtName.setGravity(Gravity.CENTER);
		txtName.setText(uname);

		final EditText txtPass = new EditText(getApplicationContext());
		txtPass.setHint("Password");
		txtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		txtPass.setGravity(Gravity.CENTER);
		txtPass.setText(password);
		
		// -------------------------
		
		
		final Spinner spinner = new Spinner(this);
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, Global_Application.country_names);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		
		// ------ Pre select by user country...  ---------------------------------------------
		
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Same SIM-based preselection as the login dialog, defaulting to index 0 when no name
		// matches.
		String countryCode = tm.getSimCountryIso();
		Locale loc = new Locale("", countryCode);
		String country_name = loc.getDisplayCountry();
		int pos = 0;
		for(int i=0;i<Global_Application.country_names.length;i++)
		{
			if(Global_Application.country_names[i].equalsIgnoreCase(country_name))
			{
				pos = i;
				break;
			}
		}
		spinner.setSelection(pos);
		// setTextAlignment needs API 17, which is why the method carries the NewApi suppression.
		spinner.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
		
		// ----------------------------------------------------------------------------
		final EditText txtPhone = new EditText(getApplicationContext());
		txtPhone.setHint("Phone Number");
		txtPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
		txtPhone.setGravity(Gravity.CENTER);
		txtPhone.setText(phone);
		
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// Besides replacing the field text with "+" and the code, the code is kept in
				// Country_code for the register request.
				txtPhone.setText("+"+Global_Application.country_code[position]); 
				Country_code = Global_Application.country_code[position];
				txtPhone.setSelection(txtPhone.getText().length());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
				
			}
		});
		
		final LinearLayout llPhoneNumber= new LinearLayout(this);
		llPhoneNumber.setOrientation(LinearLayout.VERTICAL);
		llPhoneNumber.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		llPhoneNumber.setGravity(Gravity.CENTER_HORIZONTAL);
		
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		txtPhone.setLayoutParams(param2);

		LinearLayout spinnerLayout = new LinearLayout(this);
		spinnerLayout.setOrientation(LinearLayout.VERTICAL);
		spinnerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		spinnerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		spinnerLayout.addView(spinner);
		spinnerLayout.addView(txtPhone);
		
		llPhoneNumber.addView(spinnerLayout);
		// -----------------------------------

		final Button btnVerify = new Button(this);

		btnVerify.setText("Send Code");

		LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnVerify.setLayoutParams(param3);
		
		LinearLayout buttonLayout = new LinearLayout(this);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		buttonLayout.addView(btnVerify);
		
		// Initial stage: only the phone row and its Send Code button are visible.
		llVerCode.setVisibility(View.GONE);
		txtPass.setVisibility(View.GONE);
		txtName.setVisibility(View.GONE);
		
		llPhoneNumber.addView(buttonLayout);
		
		final LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		ll.addView(llPhoneNumber);
		ll.addView(llVerCode);
		ll.addView(txtName);
		ll.addView(txtPass);
		
		// Final so the Send Code listener can hand it to the SMS request.
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle("Type in phone number then press Send Code");
		alertDialogBuilder.setCancelable(false)
				.setView(ll)
				.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
								// Returns to the phone login dialog, prefilled from this dialog's
								// name and password fields.
								doLoginThroughPhoneNumber(txtName.getText().toString(),txtPass.getText().toString());
							}
						})
				.setNegativeButton("Register",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						String uname = txtName.getText().toString();
						String password = txtPass.getText().toString();
						String phone = txtPhone.getText().toString();
						
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(txtName.getWindowToken(),0);
						imm.hideSoftInputFromWindow(txtPass.getWindowToken(),0);
						imm.hideSoftInputFromWindow(txtPhone.getWindowToken(),0);
						
						// Register is accepted only when the typed code equals the code from the
						// SMS reply and that code is non-empty; ver_code is then cleared, so one
						// code serves one Register press.
						if(txtVercode.getText().toString().equals(ver_code) && !ver_code.equals("")){
							
							ver_code = "";
							// Checks run phone, password, then user name; each failure shows a
							// toast and reopens this dialog with the typed values.
							if (phone.equals("")) {
								Toast.makeText(ParseStarterProjectActivity.this, "Phone Number can't be blank !",Toast.LENGTH_SHORT).show();
								registerPopUpForPhoneNumber(uname,password,phone);
							} 
							else if (password.equals("")) {
								Toast.makeText(ParseStarterProjectActivity.this, "Password can't be blank !",Toast.LENGTH_SHORT).show();
								registerPopUpForPhoneNumber(uname,password,phone);
							} 
							else if (uname.equals("")) {
								Toast.makeText(ParseStarterProjectActivity.this, "Username can't be blank !",Toast.LENGTH_SHORT).show();
								registerPopUpForPhoneNumber(uname,password,phone);
							} 
							else {
								// The phone number goes into the email parameter and is posted
								// under the email key of the register request.
								callWebserviceForRegister(uname,password,phone);
							}
						}
						else{
							Toast.makeText(ParseStarterProjectActivity.this, "Complete the verification process first !!",Toast.LENGTH_SHORT).show();
							registerPopUpForPhoneNumber(uname,password,phone);
						}
					}
				});
		// Created before the button listeners so Verify Code can retitle this same dialog.
		AlertDialog alertDialog1 = alertDialogBuilder.create();
		alertDialog1.show();
		
		btnVerifyForCode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtName.getWindowToken(),0);
				imm.hideSoftInputFromWindow(txtPass.getWindowToken(),0);
				imm.hideSoftInputFromWindow(txtPhone.getWindowToken(),0);
				// On a match the code row hides, the name and password fields appear and the title
				// becomes Register; otherwise only a toast shows and the dialog stays open.
				if(txtVercode.getText().toString().equals(ver_code)){
					llVerCode.setVisibility(View.GONE);
					txtName.setVisibility(View.VISIBLE);
					txtPass.setVisibility(View.VISIBLE);
					alertDialog1.setTitle("Register");
				}
				else{
					Toast.makeText(ParseStarterProjectActivity.this, "Verification code doesn't match !!",Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		btnVerify.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// These buttons live inside the view, so pressing them does not close the dialog
				// and the keyboard is hidden explicitly.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtName.getWindowToken(),0);
				imm.hideSoftInputFromWindow(txtPass.getWindowToken(),0);
				imm.hideSoftInputFromWindow(txtPhone.getWindowToken(),0);
				
				String phone = txtPhone.getText().toString();
				// Starts the SMS request; its handler reveals the code row when the reply has
				// ResponseCode 1.
				VerifyNumber(phone,llVerCode,llPhoneNumber,alertDialogBuilder);
			}
		});
		
		// When reopened with both name and password present, the dialog skips to the name and
		// password stage and hides the phone and code rows.
		if(!uname.equals("") && !password.equals("")){
			
			llPhoneNumber.setVisibility(View.GONE);
			llVerCode.setVisibility(View.GONE);
			txtName.setVisibility(View.VISIBLE);
			txtPass.setVisibility(View.VISIBLE);
		}
	}

	// =========================== Do Login through mail =======================
	private void doLoginThroughEmail(String email, String password) {
	
		// Email login dialog; email and password refill the fields when it is reopened after a
		// blank field or a rejected login, and checks run email first, then password, like the
		// phone dialog.
		final EditText txtName = new EditText(getApplicationContext());
		txtName.setHint("Email Address");
		txtName.setGravity(Gravity.CENTER);
		txtName.setText(email);

		final EditText txtPass = new EditText(getApplicationContext());
		txtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		txtPass.setHint("Password");
		txtPass.setGravity(Gravity.CENTER);
		txtPass.setText(password);

		final LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);

		ll.addView(txtName);
		ll.addView(txtPass);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle("Login Through E-mail");
		alertDialogBuilder
				.setCancelable(false)
				.setView(ll)
				.setPositiveButton("Login",	new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int id) {
								
								String email = txtName.getText().toString();
								String password = txtPass.getText().toString();
									
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(txtName.getWindowToken(),0);
								imm.hideSoftInputFromWindow(txtPass.getWindowToken(),0);

								if (email.equals("")) {
									Toast.makeText(ParseStarterProjectActivity.this, "Email Address can't be blank !",Toast.LENGTH_SHORT).show();
									doLoginThroughEmail(email,password);
								}
								else if(password.equals("")) {
									Toast.makeText(ParseStarterProjectActivity.this, "Password can't be blank !",Toast.LENGTH_SHORT).show();
									doLoginThroughEmail(email,password);
								}
								else {
									callWebserviceForLogin(email, password);
								}

							}
						})
				.setNegativeButton("Register",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Register opens an empty email registration dialog.
								registerPopUp("","","");
							}
						})
				.setNeutralButton("Cancel",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();

	}

	// ------ Call webservice for login here -------------
	protected void callWebserviceForLogin(final String email, final String password) {
	
		
		// Reply handler run on the main thread: message 2 holds the response text as JSON, message
		// 1 holds the exception from a failed connection.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 2: {
					try {
						final JSONObject JSONobj = new JSONObject(
								msg.obj.toString());
						// ResponseCode 1 means success and 2 a rejection carrying ResponseMessage;
						// other codes are not handled here.
						int rcd = JSONobj.getInt("ResponseCode");

						if (rcd == 1) {
							myuserid = JSONobj.getString("userID");
							myusername = JSONobj.getString("userName");
							
							// getString throws JSONException if any of these fields is missing,
							// which lands in the catch below.
							SharedPreferences gameSettings = getSharedPreferences("User", Context.MODE_PRIVATE);
							SharedPreferences.Editor prefEditor = gameSettings.edit();
							prefEditor.putString("userid", myuserid);
							prefEditor.putString("username", myusername);
							prefEditor.putString("last_synced", JSONobj.getString("last_synced"));
							prefEditor.putString("phone_access", JSONobj.getString("phone_access"));
							prefEditor.commit();

							// A row is inserted only when the table is empty, so an older cached
							// row is kept and this login's values live only in the preferences.
							db = openOrCreateDatabase("login", Context.MODE_PRIVATE, null);
							db.execSQL("create table if not exists tbl1 (id varchar,name varchar,status varchar,count int,last_synced varchar,phone_access varchar)");
							String st = "true";

							Cursor c = db.rawQuery("select * from tbl1",null);
							if (c.moveToNext()) {
								// exists
							} else {
								// Bound values in column order: id, name, status "true", count
								// from cou, then last_synced and phone_access from the reply.
								db.execSQL("insert into tbl1 values(?,?,?,?,?,?)", new Object[] { myuserid, myusername, st, cou, JSONobj.getString("last_synced"), JSONobj.getString("phone_access") });
							}
							c.close();
							db.close();
							dialog.dismiss();
							Toast.makeText(getApplicationContext(),"Welcome back!", Toast.LENGTH_LONG).show();
							Intent video = new Intent("android.intent.action.HomeActivity");
							
							startActivity(video);
							finish();
						}
						else if(rcd==2){
							dialog.dismiss();
							Toast.makeText(ParseStarterProjectActivity.this, JSONobj.getString("ResponseMessage"),Toast.LENGTH_LONG).show();
							// Reopens the dialog of the method chosen in the login chooser,
							// refilled with the values that were sent.
							if(Login_type.equalsIgnoreCase("P")){
								doLoginThroughPhoneNumber(email, password);
							}
							else if(Login_type.equalsIgnoreCase("E")){
								doLoginThroughEmail(email, password);
							}
						}
					} 
					catch (JSONException e) {
						dialog.dismiss();
						e.printStackTrace();
					}
					break;
				}
				// Connection failure: msg.obj is cast to Exception, and its text is logged after a
				// toast.
				case 1: {
					dialog.dismiss();
					Toast.makeText(ParseStarterProjectActivity.this, "Can't connect to internet !!",Toast.LENGTH_SHORT).show();
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					Log.v("TAG", "con Failed" + e.toString());
					break;
				}
				}
			}
		};

		// Called before the connectivity check because it assigns cd, which that check reads.
		String gcm_id =  GCMstuff();
		if (!cd.isConnectingToInternet()) {
			AlertDialog alertDialog = new AlertDialog.Builder(ParseStarterProjectActivity.this).create();

			// Setting Dialog Title
			alertDialog.setTitle("Internet Connection Error");
			// Setting Dialog Message
			alertDialog.setMessage("Please connect to working Internet connection");

			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			alertDialog.show();
		} 
		else {
			// Stored in the shared field so the handler can dismiss it.
			dialog = ProgressDialog.show(ParseStarterProjectActivity.this, "Tickle", "Logging in...");
			connectiondata.HttpConnection obj = new connectiondata.HttpConnection(handler);
			// Keys pair with values by index; email and phone logins both post to loginEmail.php
			// and differ only in the login_type value.
			String[] key = { "email", "password", "reg_id", "login_type" };
			String[] value = { email, password, gcm_id, Login_type };
			obj.setkey(key);
			obj.setvalue(value);
			obj.post(Global_Application.URL+ "loginEmail.php", "0");

		}
	}
	
		
	// Email registration dialog; uname, password and email refill the fields after a failed check
	// or a rejection. Fields are checked email, password, then user name, and the positive button
	// labelled Cancel returns to an empty email login dialog.
	protected void registerPopUp(String uname, String password, String email) {

		// *********** For register *****************
		final EditText txtName = new EditText(getApplicationContext());
		txtName.setHint("User Name");
		txtName.setGravity(Gravity.CENTER);
		txtName.setText(uname);


		final EditText txtPass = new EditText(getApplicationContext());
		txtPass.setHint("Password");
		txtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		txtPass.setGravity(Gravity.CENTER);
		txtPass.setText(password);

		final EditText txtEmail = new EditText(getApplicationContext());
		txtEmail.setHint("Email Address");
		txtEmail.setGravity(Gravity.CENTER);
		txtEmail.setText(email);

		final LinearLayout llMain= new LinearLayout(this);
		llMain.setOrientation(LinearLayout.VERTICAL);
		llMain.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		final LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		// Email is placed above name and password, matching the order of the checks.
		ll.addView(txtEmail);
		ll.addView(txtName);
		ll.addView(txtPass);
		
		llMain.addView(ll);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle("Register");
		alertDialogBuilder
				.setCancelable(false)
				.setView(llMain)
				.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								doLoginThroughEmail("","");
							}
						})
				.setNegativeButton("Register",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
								String uname = txtName.getText().toString();
								String password = txtPass.getText().toString();
								String email = txtEmail.getText().toString();
									
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(txtName.getWindowToken(),0);
								imm.hideSoftInputFromWindow(txtPass.getWindowToken(),0);
								imm.hideSoftInputFromWindow(txtEmail.getWindowToken(),0);

								if (email.equals("")) {
									Toast.makeText(ParseStarterProjectActivity.this, "Email Address can't be blank !",Toast.LENGTH_SHORT).show();
									registerPopUp(uname,password,email);
								} else if (password.equals("")) {
									Toast.makeText(ParseStarterProjectActivity.this, "Password can't be blank !",Toast.LENGTH_SHORT).show();
									registerPopUp(uname,password,email);
								} else if (uname.equals("")) {
									Toast.makeText(ParseStarterProjectActivity.this, "Username can't be blank !",Toast.LENGTH_SHORT).show();
									registerPopUp(uname,password,email);
								} else {
									// Login_type is still "E" from the chooser, so a rejection
									// from the server reopens this dialog.
									callWebserviceForRegister(uname, password, email);
								}
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}
	
	/*--------------- Verify Number --------------*/
	protected void VerifyNumber(String phoneNo, LinearLayout llVercode,LinearLayout llphonenumber,AlertDialog.Builder alertDialogBuilder) {
		
		// Only emptiness is checked; whatever text is present, including a prefix filled in by the
		// spinner, is sent as typed.
		if (phoneNo.length()>0)
			sendMsgUsingTwilio(phoneNo,llVercode,llphonenumber,alertDialogBuilder);
		else
			Toast.makeText(getBaseContext(),"Please enter phone number.", Toast.LENGTH_SHORT).show();
	}
	
	/*----------------- Send msg using twilio -----------------*/
	
	
	private void sendMsgUsingTwilio(String phone, final LinearLayout llVercode, final LinearLayout llphonenumber,final AlertDialog.Builder alertDialogBuilder) {
		
		// Message 0 shows a Verifying progress dialog in the shared field; messages 2 and 1
		// dismiss that field's dialog.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				
				switch (msg.what) {
				case 0: {
					
					dialog = ProgressDialog.show(ParseStarterProjectActivity.this, "Tickle", "Verifying...");
					break;
				}
				case 2: {
					try {
						final JSONObject JSONobj = new JSONObject(msg.obj.toString());
						Log.e("REsponse when sending code", "" + JSONobj);
						// ResponseMessage is shown for any code; only code 1 stores the returned
						// code and moves the dialog to the code entry stage.
						int rcd = JSONobj.getInt("ResponseCode");
						dialog.dismiss();
						Toast.makeText(ParseStarterProjectActivity.this, JSONobj.getString("ResponseMessage"),Toast.LENGTH_LONG).show();
						
						if (rcd == 1) {
						
							// ver_code is what Verify Code and Register compare the typed code
							// against.
							ver_code = JSONobj.getString("code");
							llVercode.setVisibility(View.VISIBLE);
							llphonenumber.setVisibility(View.GONE);
							alertDialogBuilder.setTitle("Enter verification code you received and press Verity Code button");
							
						} 
						
					} 
					catch (JSONException e) {
						dialog.dismiss();
						e.printStackTrace();
					}
					break;
				}
				case 1: {
					dialog.dismiss();
					Toast.makeText(ParseStarterProjectActivity.this, "Can't connect to internet !!",Toast.LENGTH_SHORT).show();
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					Log.v("TAG", "con Failed" + e.toString());
					break;
				}
				}
			}
			
		};
		
		// Posts the phone number as the only field to sendSMS.php.
		connectiondata.HttpConnection obj = new connectiondata.HttpConnection(handler);
		String[] key = { "phone" };
		String[] value = { phone };
		obj.setkey(key);
		obj.setvalue(value);
		obj.post(Global_Application.URL + "sendSMS.php", "0");
	}

	
	
	// Posts a registration for either sign-up method; in the phone case the email parameter holds
	// the phone number. On ResponseCode 1 it caches the login like callWebserviceForLogin but with
	// phone_access 'T' in the table, and on 2 it reopens the registration dialog matching
	// Login_type with the same three values.
	protected void callWebserviceForRegister(final String uname,final String password, final String email) {

		
		
		// Shown before the request is built; every handler branch below dismisses it.
		dialog = ProgressDialog.show(ParseStarterProjectActivity.this, "Tickle", "Registering...");
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 2: {
					
					try {
						final JSONObject JSONobj = new JSONObject(msg.obj.toString());
						
						int rcd = JSONobj.getInt("ResponseCode");
						if (rcd == 1) {
							myuserid = JSONobj.getString("userID");
							// The stored name comes from the form, not from the reply.
							myusername = uname;

							SharedPreferences gameSettings = getSharedPreferences("User", Context.MODE_PRIVATE);
							SharedPreferences.Editor prefEditor = gameSettings.edit();
							prefEditor.putString("userid", myuserid);
							prefEditor.putString("username", uname);
							// phone_access is not written to the preferences here; only the table
							// row holds 'T'.
							prefEditor.putString("last_synced", "");
							prefEditor.commit();

							db = openOrCreateDatabase("login",Context.MODE_PRIVATE, null);
							db.execSQL("create table if not exists tbl1 (id varchar,name varchar,status varchar,count int,last_synced varchar,phone_access varchar)");
							String st = "true";

							Cursor c = db.rawQuery("select * from tbl1",null);
							if (c.moveToNext()) {
								// exists
							} else {
								// The last two columns are fixed in the SQL text: an empty
								// last_synced and phone_access 'T'.
								db.execSQL("insert into tbl1 values(?,?,?,?,'','T')", new Object[] { myuserid, myusername, st, cou });
							}
							c.close();
							db.close();
							dialog.dismiss();
							Toast.makeText(getApplicationContext(),"Welcome to Tickle - If you need help, take our Tickle Tutorial.", Toast.LENGTH_LONG).show();
							Intent video = new Intent("android.intent.action.HomeActivity");
							// Registration dialogs are only opened after Login_type is set to E or
							// P, so this extra is added on every successful registration.
							if(Login_type.equals("E") || Login_type.equals("P")){
								video.putExtra("first_fb_login", true);
							}

							startActivity(video);
							finish();
						} 
						else if(rcd==2){
							dialog.dismiss();
							Toast.makeText(ParseStarterProjectActivity.this, JSONobj.getString("ResponseMessage"),Toast.LENGTH_LONG).show();
							if(Login_type.equals("E")){
								registerPopUp(uname, password, email);
							}
							else if(Login_type.equals("P")){
								// The third value is the phone number in this case, so it refills
								// the phone field.
								registerPopUpForPhoneNumber(uname, password, email);
							}
							
						}
					} catch (JSONException e) {
						dialog.dismiss();
						e.printStackTrace();
					}
					break;
				}
				case 1: {
					dialog.dismiss();
					Toast.makeText(ParseStarterProjectActivity.this, "Can't connect to internet !!",Toast.LENGTH_SHORT).show();
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					Log.v("TAG", "con Failed" + e.toString());
					break;
				}
				}
			}
		};
		Date currentTime = new Date();
		// createdAt is device-local time to the millisecond, sent with the default time zone ID in
		// the timezone field.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		TimeZone tz = TimeZone.getDefault();
		connectiondata.HttpConnection obj = new connectiondata.HttpConnection(handler);
		String[] key = { "password", "email", "reg_id", "uname","login_type","country_code", "createdAt", "timezone" };
		// GCMstuff runs again and returns the current registration ID, empty while none exists.
		String[] value = { password, email, GCMstuff(), uname, Login_type,Country_code,sdf.format(currentTime), tz.getID() };
		obj.setkey(key);
		obj.setvalue(value);
		obj.post(Global_Application.URL + "registerEmail.php", "0");
	}
	
	// ================= End =============================
	
	// Login Facebook details //

	void allloginstufs() {

		// Logs a Base64 SHA digest of each signing certificate of this package; failing to find
		// the package or the algorithm is ignored and login goes on.
		PackageInfo info;
		try {
			info = getPackageManager().getPackageInfo("com.brivalin.app",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md;
				md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHAsh",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (NameNotFoundException e) {
			if (e != null)
				e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
		}
		// Any existing Facebook session is closed and the Parse user logged out so the login
		// starts fresh.
		if (ParseFacebookUtils.getSession() != null) {
			ParseFacebookUtils.getSession().closeAndClearTokenInformation();
			ParseUser.logOut();
		}
		// The login result comes back through onActivityResult, which passes it to
		// finishAuthentication and so to this callback.
		ParseFacebookUtils.logIn(ParseStarterProjectActivity.this,
				new LogInCallback() {
					@Override
					public void done(final ParseUser user, ParseException err) {
						if (err == null) {
							// A null user without an error stores the current myuserid and
							// myusername, possibly still null, and relaunches this screen by its
							// action.
							if (user == null) {
								Toast.makeText(getApplicationContext(),
										"Logged in with error", Toast.LENGTH_LONG).show();
								SharedPreferences gameSettings = getSharedPreferences("User", Context.MODE_PRIVATE);
								SharedPreferences.Editor prefEditor = gameSettings.edit();
								prefEditor.putString("userid", myuserid);
								prefEditor.putString("username", myusername);
								prefEditor.putString("last_synced", "");
								prefEditor.putString("phone_access", "F");
								prefEditor.commit();
								Intent again = new Intent("android.intent.action.ParseStarterProjectActivity");
								again.putExtra("userid", myuserid);
								again.putExtra("username", myusername);
								startActivity(again);
								finish();

							} else if (user.isNew()) {
								// A new Parse user gets default preferences before the Graph
								// lookup fills in the real ID and name.
								SharedPreferences gameSettings = getSharedPreferences("User", Context.MODE_PRIVATE);
								SharedPreferences.Editor prefEditor = gameSettings.edit();
								prefEditor.putString("userid", myuserid);
								prefEditor.putString("username", myusername);
								prefEditor.putString("last_synced", "");
								prefEditor.putString("phone_access", "F");
								prefEditor.commit();
								getFacebookIdInBackground();
							} else if (user != null) {
								// getting Facebook ID
								getFacebookIdInBackground();
							}
						} else {
							Log.d("TAG", "exception" + err.toString());
							Toast.makeText(
									ParseStarterProjectActivity.this,
									"Error with Facebook login please try again",
									Toast.LENGTH_SHORT).show();
							// Restores the first screen layout, replacing the orange screen shown
							// when the auth result arrived.
							setContentView(R.layout.firstscreen);
						}
					}

					// Fetches the signed-in Facebook user, then asks FindUserNew.php whether that
					// ID is known; an unknown ID is first added through insertUser.php, and either
					// way the home screen opens.
					private void getFacebookIdInBackground() {
						Request.executeMeRequestAsync(ParseFacebookUtils
								.getSession(),
								new Request.GraphUserCallback() {
									@SuppressLint("HandlerLeak")
									@Override
									public void onCompleted(GraphUser user,
											Response response) {
										if (user != null) {

											// fbId and fbName are held on the current Parse user
											// until saveInBackground runs after the lookup is
											// posted.
											ParseUser.getCurrentUser().put(
													"fbId", user.getId());
											ParseUser.getCurrentUser().put(
													"fbName", user.getName());
											// From here the Facebook ID serves as this app's user
											// ID.
											myuserid = user.getId();
											myusername = user.getName();
											SharedPreferences gameSettings = getSharedPreferences("User", Context.MODE_PRIVATE);
											SharedPreferences.Editor prefEditor = gameSettings.edit();
											prefEditor.putString("userid", myuserid);
											prefEditor.putString("username", myusername);
											prefEditor.putString("last_synced", "");
											prefEditor.putString("phone_access", "F");
											prefEditor.commit();

											// Handler for FindUserNew.php: message 1 is a failure
											// that is only logged, message 2 a JSON reply whose
											// count string is "0" when the server has no such
											// user.
											final Handler handler = new Handler() {
												@Override
												public void handleMessage(
														android.os.Message msg) {
													switch (msg.what) {
													case 1: {
														Exception e = (Exception) msg.obj;
														e.printStackTrace();
														Log.v("TAG", "con Failed" + e.toString());
														break;
													}
													case 2: {

														try {
															final JSONObject JSONobj = new JSONObject(
																	msg.obj
																			.toString());
															Log.d("RESPONSE FIND USER",""+msg.obj.toString());
															String cc = JSONobj
																	.getString("count");
															
															// If none of this user is present then -------------------------------
															if (cc.equals("0")) {
																// The picture URL is built from the Facebook ID; a
																// MalformedURLException is only printed.
																URL img_value = null;
																try {
																	img_value = new URL(
																			"http://graph.facebook.com/"
																					+ myuserid
																					+ "/picture?type=large");
																} catch (MalformedURLException e1) {
																	e1.printStackTrace();
																}
																String ppic = img_value.toString();
																// Handler for insertUser.php: ResponseCode 1 caches
																// the login and opens the home screen with
																// first_fb_login set, 0 does nothing, and any other
																// code or a parse error is only logged.
																final Handler handler = new Handler() {
																	@Override
																	public void handleMessage(android.os.Message msg) {
																		switch (msg.what) {
																		case 1: {
																			Exception e = (Exception) msg.obj;
																			e.printStackTrace();
																			Log.v("TAG", "con Failed" + e.toString());
																			break;
																		}
																		case 2:
									
																			try {
																				String response = msg.obj.toString();
																				final JSONObject JSONobj = new JSONObject(msg.obj.toString());
																				int rcd = JSONobj.getInt("ResponseCode");
																			
																				if (rcd == 1) {
																					SharedPreferences gameSettings = getSharedPreferences("User", Context.MODE_PRIVATE);
																					SharedPreferences.Editor prefEditor = gameSettings.edit();
																					prefEditor.putString("userid", myuserid);
																					prefEditor.putString("username", myusername);
																					prefEditor.putString("last_synced", "");
																					prefEditor.putString("phone_access", "F");
																					prefEditor.commit();
																					db = openOrCreateDatabase("login",Context.MODE_PRIVATE, null);
																					db.execSQL("create table if not exists tbl1 (id varchar,name varchar,status varchar,count int,last_synced varchar,phone_access varchar)");
																					String st = "true";
																					Cursor c = db.rawQuery("select * from tbl1",null);
																					if (c.moveToNext()) {
																						// exists
																					}
																					else {
																						// Facebook users are cached with an empty
																						// last_synced and phone_access 'F'.
																						db.execSQL("insert into tbl1 values(?,?,?,?,'','F')", new Object[] { myuserid, myusername, st, cou });
																					}
																					c.close();
																					db.close();
																					
																					Toast.makeText(getApplicationContext(),"Welcome to Tickle - If you need help, take our Tickle Tutorial.", Toast.LENGTH_LONG).show();
																					Intent video = new Intent("android.intent.action.HomeActivity");
																					video.putExtra("userid", myuserid);
																					video.putExtra("username", myusername);
																					video.putExtra("first_fb_login", true);
																					startActivity(video);
																					finish();
																			
																				} else if (rcd == 0) {
																				} else {
																					Log.v("TAG","error" + response);

																				}
																			} catch (Exception e) {
																				Log.v("TAG","Sorry some ERROR occured During Network Call:"+ e.toString());

																			}
																			break;
																		}
																	}
																};
																Date currentTime = new Date();
																SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

																TimeZone tz = TimeZone.getDefault();
																// A fresh registration ID for the insert request.
																final String regId = GCMstuff();
																connectiondata.HttpConnection obj = new connectiondata.HttpConnection(handler);
																// Keys pair with values by index: Facebook ID, name,
																// picture URL, push ID, zone ID and local creation
																// time.
																String[] key = { "userid","name", "profilepic","regID", "timezone","createdAt" };
																String[] value = {myuserid,
																myusername, ppic,
																regId,
																tz.getID(),sdf.format(currentTime) };

																obj.setkey(key);
																obj.setvalue(value);
																obj.post(Global_Application.URL + "insertUser.php", "0");
															} 
															else {
																// user detail is already stored on server

																SharedPreferences gameSettings = getSharedPreferences("User", Context.MODE_PRIVATE);
																SharedPreferences.Editor prefEditor = gameSettings.edit();
																prefEditor.putString("userid", myuserid);
																prefEditor.putString("username", myusername);
																prefEditor.putString("last_synced", JSONobj.getString("last_synced"));
																prefEditor.putString("phone_access", "F");
																prefEditor.commit();
																
																db = openOrCreateDatabase("login", Context.MODE_PRIVATE, null);
																db.execSQL("create table if not exists tbl1 (id varchar,name varchar,status varchar,count int,last_synced varchar,phone_access varchar)");
																String st = "true";
																Cursor c = db.rawQuery("select * from tbl1", null);
																if (!c.moveToNext()) {
																	db.execSQL("insert into tbl1 values(?,?,?,?,?,?)", new Object[] { myuserid, myusername, st, cou, JSONobj.getString("last_synced"), JSONobj.getString("phone_access") });
																} 	
																c.close();
																db.close();
																
																// Writes the ID and name again through a new editor;
																// the values equal those committed above.
																prefEditor = getSharedPreferences("User", Context.MODE_PRIVATE).edit();
																prefEditor.putString("userid", myuserid);
																prefEditor.putString("username", myusername);
																prefEditor.commit();
																
																Toast.makeText(getApplicationContext(),"Welcome back!", Toast.LENGTH_LONG).show();
																
																Intent video = new Intent("android.intent.action.HomeActivity");
																video.putExtra("userid", myuserid);
																video.putExtra("username", myusername);
																
																startActivity(video);
																finish();
																
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
														break;
													}
													}
												}
											};

											// Connectivity is checked before the lookup; without
											// it only an alert shows and the Parse user is not
											// saved.
											cd = new ConnectionDetector(
													getApplicationContext());
											boolean isInternetPresent = cd
													.isConnectingToInternet();
											if (!isInternetPresent) {

												alert.showAlertDialog(ParseStarterProjectActivity.this,"Internet Connection Error",
																"Please connect to working Internet connection",false);
											} else {
												// Repeats GCMstuff's registration steps inline; this
												// regId is also sent with the lookup request.
												String regId = "";
												GCMRegistrar.checkDevice(getApplicationContext());

												GCMRegistrar.checkManifest(getApplicationContext());
												registerReceiver(
														mHandleMessageReceiver,
														new IntentFilter(
																"com.androidhive.pushnotifications.DISPLAY_MESSAGE"));
												regId = GCMRegistrar
														.getRegistrationId(getApplicationContext());
												Log.e("GCM_ID 2", regId);
												if (regId.equals("")) {
													// Registration runs asynchronously, so regId stays
													// empty for the rest of this call.
													GCMRegistrar.register(
															getApplicationContext(),
															"YOUR_GCM_SENDER_ID");
												} 
												else {

													// Device is already registered on GCM, check server.
													if (GCMRegistrar
															.isRegisteredOnServer(getApplicationContext())) {
														Log.e("GCM",
																"Already registered with GCM");
													} else {
														// Try to register again, but not on the UI thread.
														// It's also necessary to cancel the task in onDestroy().
														final String reg_id = regId;
														final Context context = ParseStarterProjectActivity.this;
														mRegisterTask = new AsyncTask<Void, Void, Void>() {
															@Override
															protected Void doInBackground(
																	Void... params) {
																// Register on our server
																ServerUtilities
																		.register(
																				context,
																				reg_id);
																return null;
															}

															@Override
															protected void onPostExecute(
																	Void result) {
																mRegisterTask = null;
															}

														};
														mRegisterTask
																.execute(null,
																		null,
																		null);
													}
												}
												// The lookup is posted only when the ID text does
												// not contain "server"; an empty ID still passes
												// this check.
												if (regId.contains("server") == false) {
													connectiondata.HttpConnection obj = new connectiondata.HttpConnection(handler);
													String[] key = { "myuserid","regID" };
													String[] value = {	myuserid, regId };

													obj.setkey(key);
													obj.setvalue(value);
													Log.e("parse 1","findusernew calling");
													obj.post(Global_Application.URL + "FindUserNew.php","0");
												}
												// Saves fbId and fbName set on the current Parse
												// user earlier in this callback.
												ParseUser.getCurrentUser().saveInBackground();
											}

										}
									}
								});

					}

				});

	}
	
	@Override
	protected void onDestroy() {
		// Cancel AsyncTask
		if (mRegisterTask != null) {
			// Cancels a server registration still running, allowing its thread to be interrupted.
			mRegisterTask.cancel(true);
		}
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		// so it and the GCM cleanup sit in a try and a failure is only logged.
		try {
			// Unregister Broadcast Receiver
			unregisterReceiver(mHandleMessageReceiver);

			// Clear internal resources.
			GCMRegistrar.onDestroy(this);

		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();
	}

	// Receiver for the display-message broadcast; it takes and releases the wake lock at once and
	// reads nothing from the intent.
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Waking up mobile if it is sleeping
			WakeLocker.acquire(getApplicationContext());
			
			// Releasing wake lock
			WakeLocker.release();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled and other result codes are ignored; only RESULT_OK shows the orange screen and
		// passes the result to Parse, which completes the Facebook login callback.
		if (resultCode == RESULT_CANCELED) {
		} 
		else if (resultCode == RESULT_OK) {
			setContentView(R.layout.orange_screen);
			ParseFacebookUtils.finishAuthentication(requestCode, resultCode,data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the portrait lock after any configuration change.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	// GCM Registration

	AsyncTask<Void, Void, Void> mRegisterTask;
	// Holds the registration ID read in onCreate; this class only logs it.
	String global_reg_id;
	public ProgressDialog mSpinner;

	// Returns the stored push registration ID, or an empty string when none exists, in which case
	// registration is started and its ID is not available to this call. Each call also assigns cd,
	// registers the display-message receiver and may start mRegisterTask, which is why onCreate
	// calls it first.
	private String GCMstuff() {
		cd = new ConnectionDetector(getApplicationContext());
		boolean isInternetPresent = cd.isConnectingToInternet();

		GCMRegistrar.checkDevice(getApplicationContext());

		GCMRegistrar.checkManifest(getApplicationContext());
		registerReceiver(
				mHandleMessageReceiver,
				new IntentFilter("com.androidhive.pushnotifications.DISPLAY_MESSAGE"));
		final String regId = GCMRegistrar
				.getRegistrationId(getApplicationContext());
		Log.e("GCM_ID", regId);
		if (regId.equals("")) {
			GCMRegistrar.register(getApplicationContext(),
					"YOUR_GCM_SENDER_ID");
		} else {

			// Device is already registered on GCM, check server.
			if (GCMRegistrar.isRegisteredOnServer(getApplicationContext())) {
				Log.e("GCM", "Already registered with GCM");
			} else {
				// Try to register again, but not on the UI thread.
				// It's also necessary to cancel the task in onDestroy().
				final Context context = ParseStarterProjectActivity.this;
				// Server registration runs off the main thread; the task clears its own field when
				// done so onDestroy only cancels one still running.
				mRegisterTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// Register on our server
						ServerUtilities.register(context, regId);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mRegisterTask = null;
					}

				};
				mRegisterTask.execute(null, null, null);
			}

		}
		// The same value is sent as reg_id, regID or regID by the login, register and Facebook
		// requests.
		return regId;
	}
}
