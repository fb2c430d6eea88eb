/*
 * Builds the sliding side menu: a list of five fixed entries, a footer of tappable text links that
 * open web pages, and handlers that launch the friend, group, tutorial and settings screens. Taps
 * on list rows go through onItemClick, which first checks connectivity and then either opens the
 * add-friends context menu (first row) or starts an activity by implicit action string. The
 * context menu picks how the Fbfriends screen is opened, through boolean extras. A phone-number
 * dialog built in code sends an SMS request, and later an attach request, through HttpConnection;
 * both Handler callbacks share the dialog field, and the SMS reply fills ver_code. uid and
 * username are read in onCreateView and reused by later intents and requests, so that method must
 * run first.
 */
package tickle.SlidingMenuImplementation.FromClass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.brivalin.app.Fbfriends;
import com.brivalin.app.R;

import connectiondata.HttpConnection;

import globaldata.Global_Application;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tickle.SlidingMenuImplementation.SlidingMenuListItem;

/**
 * The suppressed lint checks match what the code below does: it inflates the root with a null
 * parent, inflates rows without a view holder, and creates anonymous Handler subclasses.
 */
@SuppressLint({ "InflateParams", "ViewHolder", "HandlerLeak" })
public class SlidingMenuListFragment extends SherlockListFragment implements
		AdapterView.OnItemClickListener {
	// Filled in onActivityCreated from SlidingMenuList; the rows on screen come from the text
	// array, not from this list.
	protected List<SlidingMenuListItem> slidingMenuList;
	private SlidingMenuBuilderBase slidingMenuBuilderBase;
	View v;
	ImageView imgProfile;
	// uid and username come from the "User" preferences, with defaults "bfound" and "null";
	// ver_code is set only when the SMS request returns ResponseCode 1.
	String uid, username,ver_code;
	ListView list;

	// Overwritten on every row tap with the tapped row's view.
	View lastSelectedView;

	// Row labels in display order; onItemClick switches on the row position, so reordering this
	// array also requires reordering the cases there.
	String[] text = { "Add Friends", "Friend Requests", "Add Group",
			"Tutorial", "Settings" };
	// Shared by both request handlers: message 0 assigns a new progress dialog and messages 1 and
	// 2 dismiss whatever this field holds at that moment.
	ProgressDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		final SharedPreferences gameSettings = getActivity()
				.getSharedPreferences("User", Context.MODE_PRIVATE);
		uid = gameSettings.getString("userid", "bfound");
		username = gameSettings.getString("username", "null");
		// Inflated without a parent and returned as the fragment's root view.
		v = inflater.inflate(R.layout.sliding_menu_holo_light_list, null);

		TextView txtall = (TextView) v.findViewById(R.id.txtall);

		// set the typeface
		Typeface type1 = Typeface.createFromAsset(getActivity().getAssets(),
				"Roboto-Thin.ttf");
		txtall.setTypeface(type1);

		// set text style
		SpannableString ss1 = new SpannableString("Tickle.ly - Privacy - Terms");

		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://app.example"));
				startActivity(browserIntent);
			}
		};

		ClickableSpan clickableSpan1 = new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://app.example/privacy-policy/"));
				startActivity(browserIntent);
			}
		};

		ClickableSpan clickableSpan2 = new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://app.example/terms-of-use/"));
				startActivity(browserIntent);
			}
		};

		// Span ranges include the start index and exclude the end: 0-9 covers "Tickle.ly", 12-19
		// "Privacy" and 22-27 "Terms", leaving the " - " separators plain text.
		ss1.setSpan(clickableSpan, 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss1.setSpan(clickableSpan1, 12, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss1.setSpan(clickableSpan2, 22, 27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		txtall.setText(ss1);

		txtall.setTextColor(getResources().getColor(R.color.white));
		// Without LinkMovementMethod the ClickableSpans are drawn but never receive taps.
		txtall.setMovementMethod(LinkMovementMethod.getInstance());

		TextView txtmadein = (TextView) v.findViewById(R.id.txtMadein);

		// set the typeface
		type1 = Typeface.createFromAsset(getActivity().getAssets(),
				"Roboto-Thin.ttf");
		txtmadein.setTypeface(type1);

		// set text style
		SpannableString ss = new SpannableString(
				"Made in Ameristralia for the One");

		ClickableSpan clickableSpan3 = new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.reddit.com/r/ameristralia"));
				startActivity(browserIntent);
			}
		};

		ClickableSpan clickableSpan4 = new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.reddit.com/r/onetruegod"));
				startActivity(browserIntent);
			}
		};

		// 8-20 covers the twelve-letter third word and 29-32 covers "One", the last three
		// characters of the 32-character string.
		ss.setSpan(clickableSpan3, 8, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(clickableSpan4, 29, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		txtmadein.setText(ss);

		txtmadein.setMovementMethod(LinkMovementMethod.getInstance());
		list = (ListView) v.findViewById(R.id.listView1);

		// The adapter is given the inflater's context, which its getView casts to Activity.
		list.setAdapter(new MyCustomAdapter(text, inflater.getContext()));
		list.setOnItemClickListener(this);
		// Registering the list here is what lets openContextMenu(list) in onItemClick show the
		// add_friends menu.
		registerForContextMenu(list);
		return v;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		slidingMenuList = SlidingMenuList.getSlidingMenu(getActivity());

		if (slidingMenuList == null) {
		}

	}

	// Stores the builder passed in by the caller in slidingMenuBuilderBase.
	public void setMenuBuilder(SlidingMenuBuilderBase slidingMenuBuilderBase) {
		this.slidingMenuBuilderBase = slidingMenuBuilderBase;
	}

	public void clearSelection() {
	}
	
	// Returns true only when there is an active network and it reports connected; a null active
	// network gives false.
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		
	}
	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The inflated add_friends items are handled in onContextItemSelected.
		getActivity().getMenuInflater().inflate(R.menu.add_friends, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Handle presses on the context menu
		switch (item.getItemId()) {
		// The first two options both open Fbfriends and differ only in the login_email extra,
		// false here and true below.
		case R.id.action_facebook:
			Intent intent = new Intent(getActivity(), Fbfriends.class);
			intent.putExtra("login_email", false);
			startActivity(intent);

			break;
		case R.id.action_username:
			Intent intent1 = new Intent(getActivity(), Fbfriends.class);
			intent1.putExtra("login_email", true);
			startActivity(intent1);

			break;
		// The consent dialog appears only while no last_synced value is stored in the User
		// preferences; once one exists, Fbfriends opens directly with login_phone set.
		case R.id.action_phone:
			
			SharedPreferences sharedpreferences = getActivity()
					.getSharedPreferences("User", Context.MODE_PRIVATE);
			String last_synced = sharedpreferences.getString("last_synced",
					"");
			if (last_synced.equals("")) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						getActivity());
				alertDialogBuilder.setTitle("Add Friends");

				alertDialogBuilder
						.setMessage(
								"Tickle would like to access your phonebook to match up more friends for you to Tickle with. Your contacts will be transmitted to our servers to check. Would you like to proceed?")
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										Intent intent2 = new Intent(
												getActivity(), Fbfriends.class);
										intent2.putExtra("login_phone", true);
										startActivity(intent2);
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// if this button is clicked, just
										// close
										// the dialog box and do nothing
										dialog.cancel();
									}

								});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				// show it
				alertDialog.show();
			} else {
				Intent intent2 = new Intent(getActivity(), Fbfriends.class);
				intent2.putExtra("login_phone", true);
				startActivity(intent2);
			}

			break;
		case R.id.action_cancel:
			getActivity().closeContextMenu();
			break;
		}
		// Every branch still falls through to the superclass, and its result is what this method
		// returns.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		clearSelection();
		lastSelectedView = view;
		
		// Without a connection every row, Tutorial and Settings included, shows only the toast and
		// starts nothing.
		if (isNetworkAvailable()) {

		switch (position) {

		case 0:
			// Row 0 starts no activity; it shows the add-friends context menu registered on the
			// list.
			getActivity().openContextMenu(list);
			break;

		case 1:
			// Rows 1 to 4 start activities by action string, so each action must be declared by
			// some component or startActivity fails to resolve it.
			Intent fb_intent = new Intent(
					"android.intent.action.FriendRequestActivity");
			// Passes the user id and name read from preferences in onCreateView.
			fb_intent.putExtra("userid", uid);
			fb_intent.putExtra("username", username);
			startActivity(fb_intent);
			break;

		case 2:
			Intent add_intent = new Intent(
					"android.intent.action.AddGroupFragmentActivity");
			startActivity(add_intent);
			break;

		case 3:
			Intent tutorial = new Intent(
					"android.intent.action.Tutorial_swipe");
			startActivity(tutorial);
			break;

		case 4:
			Intent settings = new Intent(
					"android.intent.action.SettingsPreference");
			startActivity(settings);
			break;

		default:
			break;
		}
		
		}else {
			Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
		}
	}

	// Builds a cancel-only dialog with a phone row (field plus Send Code), a hidden code row, and
	// hidden name and password fields. Send Code validates the typed number through VerifyNumber,
	// and a successful SMS reply swaps the phone row for the code row. When both uname and
	// password are non-empty, the phone and code rows are hidden and only name and password are
	// shown.
	protected void registerPopUpForPhoneNumber(String uname, String password,
			String phone) {
		// create pop up

		final EditText txtVercode = new EditText(getActivity());
		txtVercode.setHint("Verification Code");
		txtVercode.setInputType(InputType.TYPE_CLASS_NUMBER);
		txtVercode.setGravity(Gravity.CENTER);

		final LinearLayout llVerCode = new LinearLayout(getActivity());
		llVerCode.setOrientation(LinearLayout.HORIZONTAL);
		llVerCode.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		llVerCode.setGravity(Gravity.CENTER_HORIZONTAL);
		// Weight 1 lets the text field take the width left over beside its fixed-size button; the
		// phone row below uses the same layout.
		LayoutParams param = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		txtVercode.setLayoutParams(param);
		llVerCode.addView(txtVercode);

		Button btnVerifyForCode = new Button(getActivity());
		btnVerifyForCode.setText("Verify Code");
		LayoutParams param1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnVerifyForCode.setLayoutParams(param1);
		llVerCode.addView(btnVerifyForCode);

		final EditText txtName = new EditText(getActivity());
		txtName.setHint("User Name");
		txtName.setGravity(Gravity.CENTER);
		txtName.setText(uname);

		final EditText txtPass = new EditText(getActivity());
		txtPass.setHint("Password");
		txtPass.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		txtPass.setGravity(Gravity.CENTER);
		txtPass.setText(password);

		final EditText txtPhone = new EditText(getActivity());
		txtPhone.setHint("Phone Number");

		txtPhone.setGravity(Gravity.CENTER);
		txtPhone.setText(phone);

		final LinearLayout llPhoneNumber = new LinearLayout(getActivity());
		llPhoneNumber.setOrientation(LinearLayout.HORIZONTAL);
		llPhoneNumber.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		llPhoneNumber.setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutParams param2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		txtPhone.setLayoutParams(param2);
		llPhoneNumber.addView(txtPhone);

		Button btnVerify = new Button(getActivity());
		btnVerify.setText("Send Code");
		LayoutParams param3 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnVerify.setLayoutParams(param3);
		// Hides the keyboard from each field's window, then passes the typed phone text to
		// VerifyNumber along with both rows so the reply handler can toggle them.
		btnVerify.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtName.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(txtPass.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(txtPhone.getWindowToken(), 0);

				String phone = txtPhone.getText().toString();
				VerifyNumber(phone, llVerCode, llPhoneNumber);
			}
		});

		// At first only the phone row is visible.
		llVerCode.setVisibility(View.GONE);
		txtPass.setVisibility(View.GONE);
		txtName.setVisibility(View.GONE);
		llPhoneNumber.addView(btnVerify);

		final LinearLayout ll = new LinearLayout(getActivity());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(llPhoneNumber);
		ll.addView(llVerCode);
		ll.addView(txtName);
		ll.addView(txtPass);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());

		// set title
		alertDialogBuilder.setTitle("Attach phone number");

		// set dialog message
		alertDialogBuilder
				.setCancelable(false)
				.setView(ll)
				.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

		// Runs after show(), so the visibility switch applies to the dialog already on screen.
		if (!uname.equals("")  && !password.equals("") ) {
			llPhoneNumber.setVisibility(View.GONE);
			llVerCode.setVisibility(View.GONE);
			txtName.setVisibility(View.VISIBLE);
			txtPass.setVisibility(View.VISIBLE);
		}
	}

	// Posts the phone number with the stored uid. Every parsed reply shows its ResponseMessage as
	// a toast, and ResponseCode 1 also opens Fbfriends in phone mode. The two row parameters are
	// accepted but not touched here.
	protected void AttachPhoneNumberWithCurrentAccount(final String phone,
			final LinearLayout llVercode, final LinearLayout llphonenumber) {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// Handle your message here...
				// 0: request started, 1: request failed, 2: response received
				switch (message.what) {
				case 0:
					dialog = ProgressDialog.show(getActivity(), "Tickle",
							"Verifying...");
					break;

				case 2:
					try {
						JSONObject JSONobj = new JSONObject(
								message.obj.toString());
						// getInt and getString throw JSONException when a key is missing or the
						// body is not JSON; the catch then dismisses the dialog and shows no
						// toast.
						int rcd = JSONobj.getInt("ResponseCode");
						dialog.dismiss();
						Toast.makeText(getActivity(),
								JSONobj.getString("ResponseMessage"),
								Toast.LENGTH_LONG).show();

						if (rcd == 1) {
							Intent intent = new Intent(getActivity(),
									Fbfriends.class);
							intent.putExtra("login_phone", true);
							startActivity(intent);
						}

					} catch (JSONException e) {
						dialog.dismiss();
						e.printStackTrace();
					}

					break;

				case 1:
					dialog.dismiss();
					Toast.makeText(getActivity(), "Can't connect to internet !!",
							Toast.LENGTH_SHORT).show();
					// On message 1 the handler casts obj to Exception and logs it; a non-Exception
					// obj would throw ClassCastException here.
					Exception e = (Exception) (message.obj);
					e.printStackTrace();
					Log.v("TAG", "con Failed" + e.toString());
					break;
				}
			}

		};

		// call Your connection Class
		HttpConnection obj = new HttpConnection(handler);
		String imagename = "0";
		// Keys and values are handed over as two arrays in matching order: phone then myuserid.
		String key[] = { "phone", "myuserid" };
		String value[] = { phone, uid };
		obj.setkey(key);
		obj.setvalue(value);
		obj.post(Global_Application.URL + "AttachPhoneNumberWithCurrentAccount.php",
				imagename);

	}

	// Only rejects an empty string: "" shows the toast, while any non-empty text such as "5" goes
	// straight to the SMS request with no format check.
	protected void VerifyNumber(String phoneNo, LinearLayout llVercode,
			LinearLayout llphonenumber) {
		if (phoneNo.length() > 0) {
			sendMsgUsingTwilio(phoneNo, llVercode, llphonenumber);
		} else {
			Toast.makeText(getActivity(),
					"Please enter both phone number and message.",
					Toast.LENGTH_SHORT).show();
		}

	}

	// Same message handling as the attach request, except that on ResponseCode 1 it stores the
	// returned code in ver_code and shows the code row in place of the phone row.
	private void sendMsgUsingTwilio(String phone, final LinearLayout llVercode,
			final LinearLayout llphonenumber) {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// Handle your message here...
				// 0: request started, 1: request failed, 2: response received
				switch (message.what) {
				case 0:
					dialog = ProgressDialog.show(getActivity(), "Tickle",
							"Verifying...");
					break;

				case 2:
					try {
						JSONObject JSONobj = new JSONObject(
								message.obj.toString());
						// The code is read only after ResponseCode is 1, so a failed reply leaves
						// ver_code and the row visibility unchanged.
						int rcd = JSONobj.getInt("ResponseCode");
						dialog.dismiss();
						Toast.makeText(getActivity(),
								JSONobj.getString("ResponseMessage"),
								Toast.LENGTH_LONG).show();

						if (rcd == 1) {
							ver_code = JSONobj.getString("code");
							llVercode.setVisibility(View.VISIBLE);
							llphonenumber.setVisibility(View.GONE);
						}

					} catch (JSONException e) {
						dialog.dismiss();
						e.printStackTrace();

					}

					break;

				case 1:
					dialog.dismiss();
					Toast.makeText(getActivity(), "Can't connect to internet !!",
							Toast.LENGTH_SHORT).show();
					Exception e = (Exception) (message.obj);
					e.printStackTrace();
					Log.v("TAG", "con Failed" + e.toString());
					break;
				}
			}

		};

		// call Your connection Class
		HttpConnection obj = new HttpConnection(handler);
		String imagename = "0";
		// Only the phone number is sent; uid is not part of this request.
		String key[] = { "phone" };
		String value[] = { phone };
		obj.setkey(key);
		obj.setvalue(value);
		obj.post(Global_Application.URL + "sendSMS.php", imagename);

	}

	// Supplies one row per label; getItemId returns the row position, which is also what
	// onItemClick switches on.
	class MyCustomAdapter extends BaseAdapter {

		String[] data_text;
		int[] data_image;
		Context context;

		MyCustomAdapter() {
		}

		MyCustomAdapter(String[] text, Context context) {

			data_text = text;
			this.context = context;

		}

		/**
		 * Copies each list element into data_text, casting it to String; the image list is ignored
		 * and context stays null.
		 */
		MyCustomAdapter(ArrayList text, ArrayList image) {
			data_text = new String[text.size()];
			for (int i = 0; i < text.size(); i++) {
				data_text[i] = (String) text.get(i);
			}
		}

		@Override
		public int getCount() {

			// Row count is the label count, five for the array passed in onCreateView.
			return data_text.length;
		}

		@Override
		public String getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a new row on every call, ignoring convertView, and needs context to be an
			// Activity for this cast to succeed.
			View row = ((Activity) context).getLayoutInflater().inflate(
					R.layout.sliding_menu_items, parent, false);
			TextView textview = (TextView) row.findViewById(R.id.textView);
			textview.setText(data_text[position]);

			return row;

		}
	}

}
