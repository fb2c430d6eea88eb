/*
 * Lets the user name a piece of media prepared earlier, pick recipients on a two-page pager
 * (friends on page 0, groups on page 1), and either leave that choice in Global_Application and
 * finish, or build recipient lists and start an UploadImageTask. onCreate sets up several things:
 * an action-bar name field and done button, and option toggles that flip flags in
 * Global_Application. It then loads friends, first from the HomeActivity.friends_ab cache and then
 * from the server, and loads groups. All server calls go through HttpConnection, whose replies
 * reach a main-thread Handler as what 1 carrying an Exception or what 2 carrying the response
 * text. Friend ticks live in Country objects shared by countryList and
 * Global_Application.countryList1, and group ticks live in tgroupList. SendTickle collects ids
 * into the shared responseText and name buffers; for groups it sends one request per group and
 * starts the upload only when the reply count reaches the group count.
 */
package com.brivalin.app;

import adapters.CustomPagerAdapter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import connectiondata.HttpConnection;
import connectiondata.UploadImageTask;

import globaldata.Global_Application;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import myclasses.CircleCroptransformation;
import myclasses.Country;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat", "InflateParams", "ClickableViewAccessibility" })
public class NewSharingPage extends Activity {
    // Friend rows, one Country per friend, with the friend id as code and the display name as
    // name. The adapter copies references into Global_Application.countryList1, so a checkbox tick
    // made in the list is seen here when the done button scans isSelected().
    ArrayList<Country> countryList = new ArrayList<Country>();
    // Names of the groups currently ticked on the groups page, kept without duplicates by the
    // checkbox listener in MyCustomAdapter1. The done button publishes this same list object as
    // Global_Application.tgroupList, so later ticks change what that global sees too.
    ArrayList<String> tgroupList = new ArrayList<String>();
    String uid, myuserid, myusername, filename, vfilename,mediatype, videonamedb;
    String[] a = null, b = null, c = null, f = null, ti = null,
            d = null, type = null;
    JSONArray ab;
    EditText edit;
    String ids1, names1, tgroup;
    LinearLayout ll1, ll2, ll3;
    Button back,addfriend,addgroup;
    ImageView btnAdd;
    ImageView myButton;
    View v, v1;
    Switch onOffSwitch, onOffSwitch2;
    Button btnClosePopup, btndelete;
    // The option buttons of this page.
    Button btnDownload, btnNSFW, btnPrivate, btnSelf;
    static int frmchat = 0;
    // Index of the pager page in view, set by onPageSelected: 0 is the friends list and 1 the
    // groups list. It starts at 0 to match the pager's first page, and it decides which selection
    // the done button checks.
    public int mycount = 0;
    // Count of SendToGroup replies with what 2; SendTickle starts the group upload when this
    // equals tgroupList.size().
    int called = 0;
    String ticklename11 = null;
    int tname11 = 0;
    // Loop index for the per-group requests in SendTickle. Each iteration reads it while building
    // its own URL, before the loop moves on.
    int ii = 0;
    int selfdetime;
    // Comma-separated recipient ids, for example "12,40,". The done button and SendTickle append
    // to it. The same buffer object is handed to the upload task as ids, so the task and the
    // activity share it.
    StringBuffer responseText = new StringBuffer();
    // Comma-separated recipient names matching responseText: first names on the friend path, the
    // server's userNames strings on the group path. It is handed to the upload task as names1 by
    // reference.
    StringBuffer name = new StringBuffer();
    // Ids of ticked friends in scan order; the gif and video friend uploads receive this list.
    ArrayList<String> friends_ids = new ArrayList<String>();
    // Member ids of the group whose SendToGroup reply arrived last; each reply clears and refills
    // it.
    ArrayList<String> group_ids = new ArrayList<String>();
    CircleCroptransformation circleCroptransformation;
    ViewPager mViewPager;
    ViewPager pager;

    LinearLayout llFrame;
    FrameLayout llViewpager;

    private MyCustomAdapter dataAdapter = null;
    private MyCustomAdapter1 dataAdapter1 = null;
    private ListView listView, glistView;
    public Country country;
    int mCurrentPage;
    // Group rows built by getgroups, with groupName as code and userIds as name. The list is
    // cleared before each reload so repeated loads don't stack.
    ArrayList<Country> gcountryList = new ArrayList<Country>();


    LayoutInflater controlInflater = null;
    // Most recently started upload task, kept so onBackPressed can cancel it.
    UploadImageTask imageTask;


    // The default back handling finishes the activity. The view in FragmentTab1 is then shown
    // again, and any running upload is cancelled with cancel(true), which lets AsyncTask interrupt
    // its worker thread. The null check covers a page closed before any upload started.
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	FragmentTab1.viewControl.setVisibility(View.VISIBLE);
    	Log.d("Newsharingpage", "cancelling task");
    	if(imageTask != null)
    		imageTask.cancel(true);
    }
    
    int pos;
    // File name built for group image and gif uploads; the friend path uses a local variable of
    // the same name instead.
    String photoFile = null;

    // Marks the start of this screen's visible span for the analytics tracker; onStop marks its
    // end.
    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    // The add dialog sets frm_share to true before opening AddGroup or the friends picker. Coming
    // back here therefore re-fetches the group list once and clears the flag. The friends list is
    // not re-fetched on this path.
    @Override
    public void onResume() {
        super.onResume();

        if (globaldata.Global_Application.frm_share == true) {
            getgroups();
            Global_Application.frm_share = false;
        }
    }

    // The home arrow, enabled in onCreate through setDisplayHomeAsUpEnabled, closes the page
    // without sending anything.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int item_id = item.getItemId();
        if (item_id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // The back key closes the page before the default key handling runs.
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    // Order matters here. The custom action-bar view holding the name field and done button is
    // installed before setContentView. The option buttons, layouts and pager are looked up after
    // it. The friends and groups loads come last because their handlers fill listView and
    // glistView, which must already exist.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Keeps the display on while this page is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        circleCroptransformation = new CircleCroptransformation();
       
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.action_bar));

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setLogo(R.drawable.transperent_xml);

        LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.FILL_PARENT,
                ActionBar.LayoutParams.FILL_PARENT);
        // Inflates the action-bar layout that holds the name field (editText1) and the done image
        // (done); the FILL_PARENT params stretch it across the bar.
        View v = inflator.inflate(R.layout.edit_text_share, null);
        actionBar.setCustomView(v, layout);
        LinearLayout relativeLayout = (LinearLayout) actionBar.getCustomView();
        this.edit = (EditText) relativeLayout.findViewById(R.id.editText1);
        this.edit.setHint("Enter Tickle name");
        this.edit.setHintTextColor(Color.WHITE);
        // One thin typeface is loaded once and reused: plain for the name field, bold for all four
        // option buttons below.
        Typeface type = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");
        this.edit.setTypeface(type);
        this.edit.setSelected(true);
        this.edit.requestFocus();

        InputMethodManager imgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInputFromInputMethod(this.edit.getWindowToken(),0);

        this.myButton = (ImageView) relativeLayout.findViewById(R.id.done);

        setContentView(R.layout.sharingpage);

        // Every new page starts with the private option off; the NSFW and Download globals are not
        // reset here and keep their earlier values.
        Global_Application.Private = false;
        System.gc();
        btnNSFW = (Button) findViewById(R.id.btnNSFW);
        btnNSFW.setTypeface(type, Typeface.BOLD);

        btnPrivate = (Button) findViewById(R.id.privateButton);
        btnPrivate.setTypeface(type, Typeface.BOLD);

        btnSelf = (Button) findViewById(R.id.selfButton);
        btnSelf.setTypeface(type, Typeface.BOLD);

        btnDownload = (Button) findViewById(R.id.downloadButton);
        btnDownload.setTypeface(type, Typeface.BOLD);

        this.ll1 = (LinearLayout) findViewById(R.id.llshare1);
        this.ll2 = (LinearLayout) findViewById(R.id.llshare2);
        this.ll3 = (LinearLayout) findViewById(R.id.llshare3);
        this.llFrame = (LinearLayout) findViewById(R.id.bglayout);
        this.llViewpager = (FrameLayout) findViewById(R.id.llViewPager);

        // Touching or clicking outside the name field hides the keyboard
        llViewpager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imgr= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                return false;
            }
        });

        this.llFrame.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imgr= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.hideSoftInputFromWindow(edit.getWindowToken(), 0);
            }
        });
        this.ll1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imgr= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.hideSoftInputFromWindow(edit.getWindowToken(), 0);
            }
        });
        this.ll2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imgr= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.hideSoftInputFromWindow(edit.getWindowToken(), 0);
            }
        });
        this.ll3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imgr= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.hideSoftInputFromWindow(edit.getWindowToken(), 0);
            }
        });


        // On ACTION_DOWN the NSFW global flips. Turning it on prefixes the field, so an empty
        // field becomes "NSFW - " and "Beach" becomes "NSFW - Beach". Turning it off clears the
        // whole field, not only the prefix. Returning true consumes every event, so the button's
        // own press handling never runs and the setPressed look set here stays.
        btnNSFW.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d("TAG", "touched======private---" + Global_Application.Private);
                    if (Global_Application.NSFW == false) {
                        btnNSFW.setPressed(true);
                        if (edit.getText().toString().equals("")) {
                            edit.setText("NSFW - ");
                        } else {
                            String typedName = edit.getText().toString();
                            edit.setText("");
                            edit.setText("NSFW - " + typedName);
                        }
                        Global_Application.NSFW = true;
                    } else if (Global_Application.NSFW == true) {
                        btnNSFW.setPressed(false);
                        Global_Application.NSFW = false;
                        edit.setText("");
                    }
                }
                return true;
            }
        });
        // This option only shows a short toast and changes no state.
        btnSelf.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "This feature is coming soon...", Toast.LENGTH_SHORT).show();
            }
        });

        // Same toggle scheme as the NSFW button, but only for Global_Application.Private. The
        // pressed look stands in for a checked state, and the field text is left untouched.
        btnPrivate.setOnTouchListener(new OnTouchListener() {

            @SuppressLint("ResourceAsColor")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d("TAG", "touched======private---" + Global_Application.Private);
                    if (Global_Application.Private == false) {
                        btnPrivate.setPressed(true);
                        Global_Application.Private = true;
                    } else if (Global_Application.Private == true) {
                        btnPrivate.setPressed(false);
                        Global_Application.Private = false;
                    }
                }
                return true;
            }
        });

        // Flips Global_Application.Download on each click, with no visual change on the button.
        btnDownload.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Global_Application.Download == false) {
                    Global_Application.Download = true;
                } else if (Global_Application.Download == true) {
                    Global_Application.Download = false;
                }
            }
        });

        this.edit.setSelected(true);

        InputMethodManager imgr1= (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr1.showSoftInputFromInputMethod(this.edit.getWindowToken(),0);
        // Reads the user and the media prepared before this page from the "User" preferences, and
        // each key falls back to its own default string when missing. mediatype picks the upload
        // branch in SendTickle. filename is the source for images and gifs, while vfilename and
        // videonamedb serve video.
        SharedPreferences gameSettings = getSharedPreferences("User", MODE_PRIVATE);
        this.myuserid   = gameSettings.getString("userid", "bfound");
        this. filename = gameSettings.getString("mediafilename", "mfnull");
        this.vfilename = gameSettings.getString("vmediafilename", "vnull");
        this.mediatype = gameSettings.getString("mediatype", "tnull");
        this.videonamedb = gameSettings.getString("videonamedb", "namenull");
        // Validates the name and checks the selection on the current page. On success it sets
        // ShareFromTab3 and finishes, without starting an upload itself. tickleName, page_number
        // and tgroupList are written to Global_Application before validation runs, so a rejected
        // name is still stored there.
        myButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imgr1= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr1.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                myButton.setBackgroundResource(R.drawable.top_bar_done_pressed);
                myButton.setEnabled(false);
                Global_Application.page_number = mycount;
                Global_Application.tickleName = edit.getText().toString();
                Global_Application.tgroupList = tgroupList;

                ticklename11 = Global_Application.tickleName;

                myButton.setEnabled(true);
                myButton.setBackgroundResource(R.drawable.top_bar_done_pressed);
                // An empty name and a name containing "/" each get an OK dialog, the normal button
                // image is restored, and nothing else happens.
                if (ticklename11.length() == 0) {
                    AlertDialog ad = new AlertDialog.Builder(NewSharingPage.this).create();
                    ad.setCancelable(false); // This blocks the 'BACK' button
                    ad.setTitle("Send Tickle");
                    ad.setMessage("Please enter a name for this tickle.");
                    ad.setButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });

                    ad.show();

                    myButton.setEnabled(true);
                    myButton.setBackgroundResource(R.drawable.top_bar_done);

                } else if (ticklename11.contains("/")) {
                    AlertDialog ad = new AlertDialog.Builder(NewSharingPage.this).create();
                    ad.setCancelable(false); // This blocks the 'BACK' button
                    ad.setTitle("Tickle");
                    ad.setMessage("Tickle name could not contain /  ");
                    ad.setButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });

                    ad.show();

                    myButton.setEnabled(true);
                    myButton.setBackgroundResource(R.drawable.top_bar_done);

                } else {

                    // responseText is emptied before each scan, but name and friends_ids are
                    // appended to without clearing, so repeated presses keep growing them.
                    // Example: ticking "Ann Lee" (id 12) and "Bo" (id 40) gives responseText
                    // "12,40," and adds "Ann,Bo,", because only the first space-separated word of
                    // each name is kept.
                    responseText.setLength(0);
                    for (int i = 0; i < countryList.size(); i++) {

                        Country country = countryList.get(i);

                        if (country.isSelected()) {
                            String rid = (country.getCode());
                            friends_ids.add(rid);
                            responseText.append(rid + ",");
                            String[] firstname = country.getName().split(" ");
                            name.append(firstname[0] + ",");

                        }

                    }

                    // The friends check applies only on page 0 and the groups check only on page
                    // 1, so a selection on the other page is ignored. Example: on page 1 with
                    // groups ticked and no friends ticked, both tests fail and the page finishes.
                    if (responseText.length() == 0 && mycount == 0) {
                        AlertDialog ad = new AlertDialog.Builder(NewSharingPage.this)
                                .create();
                        ad.setCancelable(false); // This blocks the 'BACK' button
                        ad.setTitle("Warning");
                        ad.setMessage("Select Atleast one Friend to send Tickle!");
                        ad.setButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        myButton.setEnabled(true);
                                        myButton.setBackgroundResource(R.drawable.top_bar_done);
                                        dialog.dismiss();
                                    }
                                });

                        ad.show();


                    } else if (tgroupList.size() == 0 && mycount == 1) {
                        AlertDialog ad = new AlertDialog.Builder(NewSharingPage.this)
                                .create();
                        ad.setCancelable(false); // This blocks the 'BACK' button
                        ad.setTitle("Warning");
                        ad.setMessage("Select atleast one group to send tickle");
                        ad.setButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        myButton.setEnabled(true);
                                        myButton.setBackgroundResource(R.drawable.top_bar_done);
                                        dialog.dismiss();
                                    }
                                });

                        ad.show();


                    } else {

                        // Success path: marks the share in Global_Application and closes the page;
                        // the name, page number and group list were already stored above.
                        Global_Application.ShareFromTab3 = true;

                        finish();

                    }
                }
            }
        });

        // The add image opens a dialog offering three ways to add recipients.
        this.btnAdd = (ImageView) findViewById(R.id.btnAdd);
        this.btnAdd.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_frnd_grp));

        // Each choice sets frm_share before starting its activity, which makes onResume re-fetch
        // groups on return. The last two choices open the same friends picker and differ only in
        // the login_email extra, false or true.
        this.btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        NewSharingPage.this);
                // set title
                alertDialogBuilder.setTitle("Send Tickle");
                // set dialog message
                alertDialogBuilder
                        .setMessage("What would you like to add?")
                        .setCancelable(true)
                        .setPositiveButton("Add Groups",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        Global_Application.frm_share = true;

                                        Intent freq = new Intent(getApplicationContext(), AddGroup.class);
                                        startActivity(freq);
                                    }
                                })

                        .setNegativeButton("Facebook Friends",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        Global_Application.frm_share = true;
                                        Intent tick = new Intent(getApplicationContext(), Fbfriends.class);
                                        tick.putExtra("login_email", false);
                                        startActivity(tick);
                                    }
                                })
                        .setNeutralButton("Email Users",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                        Global_Application.frm_share = true;
                                        Intent tick = new Intent(
                                                getApplicationContext(),
                                                Fbfriends.class);
                                        tick.putExtra("login_email",
                                                true);
                                        startActivity(tick);

                                    }
                                });

                AlertDialog alertDialog = alertDialogBuilder
                        .create();
                alertDialog.show();

            }
        });

        // Both lists are created in code and become the pager's two pages, so their order in pages
        // fixes the page indexes mycount relies on: 0 for friends, 1 for groups.
        this.listView = new ListView(this.getApplicationContext());
        this.glistView = new ListView(this.getApplicationContext());


        // Pages of the pager: friends list and groups list
        Vector<View> pages = new Vector<View>();

        pages.add(this.listView);
        pages.add(this.glistView);


        // Getting instance of ViewPager
        ViewPager vp = (ViewPager) findViewById(R.id.pager);

        // Keeps mycount in step with the visible page and shows the add image only on the friends
        // page.
        vp.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mycount = position;

                if (mycount == 1) {
                    btnAdd.setVisibility(View.GONE);
                } else if (mycount == 0) {
                    btnAdd.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Creating an instance of CustomPagerAdapter
        CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(getApplicationContext(), pages);

        // Attaching the adapter to the viewpager
        vp.setAdapter(customPagerAdapter);



        // HomeActivity.friends_ab serves as a shared cache. When it is present, the list shows at
        // once and is then refreshed from the server. When it is null, the list appears only after
        // the fetch. A cached array with zero entries is fetched the same way.
        JSONArray ab = HomeActivity.friends_ab;
        if (ab == null || ab.length() == 0) {
        	getTickleFriends();
        } else {
            int len = ab.length();
            if (len != 0) {
                String[] a = new String[len];
                String[] b = new String[len];

                // Each cached entry must carry friend, used as the Country code, and friendName.
                // Rows built from the cache start unticked.
                for (int i = 0; i < len; i++) {
                    JSONObject jobj = null;
                    try {
                        jobj = ab.getJSONObject(i);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        a[i] = jobj.getString("friend");
                        b[i] = jobj.getString("friendName");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                for (int i = 0; i < len; i++) {

                    this.country = new Country(a[i], b[i], false);
                    this.countryList.add(country);

                }
                this.dataAdapter = new MyCustomAdapter(getApplicationContext(),
                        R.layout.friend_list_item, this.countryList);
                listView.setAdapter(this.dataAdapter);
                // The server refresh runs even after cached rows are shown; its handler rebuilds
                // countryList and keeps any ticks made in the meantime.
                getTickleFriends();
            }
        }

        // Groups are always fetched from the server; nothing caches them between openings.
        getgroups();

    }

    // Posts to MyGroups.php with the user id in the query string and empty key and value arrays.
    // The Handler is created on the main thread (from onCreate or onResume), so handleMessage runs
    // there and can set glistView's adapter directly. what 1 carries the Exception and what 2 the
    // response text.
    private void getgroups() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                        Exception e = (Exception) message.obj;

                        e.printStackTrace();
                        Log.v("TAG", "con Failed" + e.toString());

                        break;
                    case 2:
                        String response = message.obj.toString();
                        try {
                            // Only ResponseCode 1 updates the list; any other code, or a JSON
                            // error, leaves the groups already shown in place.
                            JSONObject JSONobj = new JSONObject(response);
                            int rcd = JSONobj.getInt("ResponseCode");
                            if (rcd == 1) {
                                JSONArray ab = null;
                                ab = JSONobj.getJSONArray("Data");
                                int len = ab.length();
                                String[] a = new String[len];
                                String[] b = new String[len];

                                for (int i = 0; i < len; i++) {
                                    JSONObject jobj = ab.getJSONObject(i);

                                    a[i] = jobj.getString("groupName");
                                    b[i] = jobj.getString("userIds");
                                }
                                // Clearing happens only after every entry has parsed, so a
                                // JSONException partway through the loop leaves the old rows
                                // intact.
                                gcountryList.clear();
                                for (int i = 0; i < len; i++) {

                                    country = new Country(a[i], b[i], false);
                                    gcountryList.add(country);

                                }
                                // A new adapter is needed because MyCustomAdapter1 copies the list
                                // in its constructor; changing gcountryList alone would not reach
                                // the view.
                                dataAdapter1 = new MyCustomAdapter1(
                                        getApplicationContext(), R.layout.groups,
                                        gcountryList);
                                glistView.setAdapter(dataAdapter1);


                            } else {
                                Log.d("TAG", "No entry");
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
        obj.post(Global_Application.URL + "MyGroups.php?myuserid=" + myuserid,
                "0");
    }

    // Passes the key myuserid with the user id read again from preferences, not from the field, to
    // MyTickleFriends.php. A successful reply replaces the shared HomeActivity.friends_ab cache
    // before the rows are rebuilt, so the next opening of this page shows this list straight away.
    private void getTickleFriends() {
        Handler handler1 = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                        Exception e = (Exception) message.obj;
                        e.printStackTrace();
                        Log.v("TAG", "con Failed" + e.toString());
                        break;
                    case 2:
                        String response = message.obj.toString();
                        try {
                            JSONObject JSONobj = new JSONObject(response);
                            int rcd = JSONobj.getInt("ResponseCode");
                            if (rcd == 1) {

                                HomeActivity.friends_ab = JSONobj.getJSONArray("Data");

                                if (HomeActivity.friends_ab != null) {

                                    int len = HomeActivity.friends_ab.length();

                                    // An empty Data array only logs; the rows already shown, from
                                    // the cache or an earlier load, stay on screen.
                                    if (len == 0) {
                                        Log.d("TAG", "No friends");
                                    } else {

                                        String[] a = new String[len];
                                        String[] b = new String[len];

                                        for (int i = 0; i < len; i++) {
                                            JSONObject jobj = null;
                                            try {
                                                jobj = HomeActivity.friends_ab.getJSONObject(i);

                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }

                                            try {
                                                a[i] = jobj.getString("friend");
                                                b[i] = jobj.getString("friendName");
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                        // Clearing first means a refresh replaces the cached rows
                                        // instead of adding to them; friends already ticked stay ticked.
                                        ArrayList<String> ticked = new ArrayList<String>();
                                        for (Country old : countryList)
                                            if (old.isSelected())
                                                ticked.add(old.getCode());
                                        countryList.clear();
                                        for (int i = 0; i < len; i++) {

                                            country = new Country(a[i], b[i],
                                                    ticked.contains(a[i]));
                                            countryList.add(country);

                                        }
                                        // The adapter constructor copies countryList into
                                        // Global_Application.countryList1, which getView and
                                        // SendTickle read, so a fresh adapter is made after each
                                        // rebuild.
                                        dataAdapter = new MyCustomAdapter(
                                                getApplicationContext(),
                                                R.layout.friend_list_item,
                                                countryList);
                                        listView.setAdapter(dataAdapter);
                                    }
                                }
                            } else {
                                Log.d("TAG", "No entry");
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        break;
                }
            }
        };

        HttpConnection obj1 = new HttpConnection(handler1);
        SharedPreferences gameSettings = this.getSharedPreferences("User", MODE_PRIVATE);
        String uid = gameSettings.getString("userid", "bfound");

        String[] key1 = {"myuserid"};
        String[] value1 = {uid};
        obj1.setkey(key1);
        obj1.setvalue(value1);
        obj1.post(Global_Application.URL + "MyTickleFriends.php", "0");
    }


    // Reloads user id, user name and media type from preferences and overwrites myuserid and
    // myusername. It then applies the same two name checks as the done button and calls SendTickle
    // with the page index st. The media type read here is a local variable; SendTickle uses the
    // field loaded in onCreate.
    private void checkButtonClick(final int st) {

        SharedPreferences gameSettings = this.getSharedPreferences("User", MODE_PRIVATE);
        String uid = gameSettings.getString("userid", "bfound");
        String uname = gameSettings.getString("username", "null");
        String mediatype = gameSettings.getString("mediatype", "null");


        myuserid = uid;
        myusername = uname;


        ticklename11 = edit.getText().toString();

        if (ticklename11.length() == 0) {
            AlertDialog ad = new AlertDialog.Builder(NewSharingPage.this)
                    .create();
            ad.setCancelable(false); // This blocks the 'BACK' button
            ad.setTitle("Send Tickle");
            ad.setMessage("Please enter a name for this tickle.");
            ad.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    dialog.dismiss();
                }
            });

            ad.show();

            myButton.setEnabled(true);
            myButton.setBackgroundResource(R.drawable.top_bar_done);

        } else if (ticklename11.contains("/")) {
            AlertDialog ad = new AlertDialog.Builder(NewSharingPage.this)
                    .create();
            ad.setCancelable(false); // This blocks the 'BACK' button
            ad.setTitle("Tickle");
            ad.setMessage("Tickle name could not contain /  ");
            ad.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    dialog.dismiss();
                }
            });

            ad.show();

            myButton.setEnabled(true);
            myButton.setBackgroundResource(R.drawable.top_bar_done);

        } else {

            SendTickle(st);

            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    switch (message.what) {
                        case 1:
                            Exception e =
                                    (Exception) message.obj;
                            e.printStackTrace();
                            Log.v("TAG", "con Failed" + e.toString());
                            break;
                        case 2: {
                            String response = message.obj.toString();
                            try {
                                JSONObject JSONobj = new JSONObject(response);
                                int rcd = JSONobj.getInt("ResponseCode");
                                if (rcd == 0) {
                                    Toast toast = Toast.makeText(
                                            getApplicationContext(),
                                            "Some Problem Occured !",
                                            Toast.LENGTH_SHORT);
                                    toast.show();
                                } else {
                                    ticklename11 = JSONobj.getString("tickleName");
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        break;
                    }
                }
            };

            if (mediatype.equals("video")) {
                if (FragmentTab1.cam.equals("back")) {
                } else if (FragmentTab1.cam.equals("front")) {
                }
            } else if (mediatype.equals("gif")) {
            }

            Date oriDate = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        }

    }


    // st 0 sends to friends ticked in Global_Application.countryList1, and any other value sends
    // to the groups in tgroupList. On success it fills an UploadImageTask with ids, names, flags
    // and file names and runs it on AsyncTask.THREAD_POOL_EXECUTOR, so it can run alongside other
    // tasks instead of waiting in the serial queue.
    private void SendTickle(int st) {

        if (st == 0) {
            ArrayList<Country> countryList1 = globaldata.Global_Application.countryList1;
            for (int i = 0; i < countryList1.size(); i++) {
                Country country = countryList1.get(i);

                if (country.isSelected()) {
                    String rid = (country.getCode());
                    friends_ids.add(rid);
                    responseText.append(rid + ",");
                    String[] firstname = country.getName().split(" ");
                    name.append(firstname[0] + ",");
                }
            }
            // Removes the trailing comma from both buffers, so "12,40," becomes "12,40". ids1 and
            // names1 keep String snapshots, while the task also receives the live buffers.
            if (responseText.length() != 0) {
                responseText.deleteCharAt(responseText.length() - 1);
                name.deleteCharAt(name.length() - 1);
                ids1 = new String(responseText);
                names1 = new String(name);

                // Images are named Picture_<userid>_<yyyy-MM-dd_HH-mm-ss>.jpg and gifs
                // Gif_<userid>_<same stamp>.gif, and both read filename as the source. Of the two,
                // only the gif branch passes friends_ids.
                if (mediatype.equals("image") || mediatype.equals("gif")) {
                    String photoFile;
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                    try {
                        if (mediatype.equals("image")) {
                            photoFile = "Picture_" + myuserid + "_" + dateFormat.format(new Date()).toString() + ".jpg";

                            imageTask = new UploadImageTask(NewSharingPage.this);
                            imageTask.ids1 = ids1;
                            imageTask.mediatype = mediatype;
                            imageTask.myuserid = myuserid;
                            imageTask.myusername = myusername;
                            imageTask.names1 = name;

                            imageTask.ids = responseText;
                            imageTask.photoFile = photoFile;
                            imageTask.Private = globaldata.Global_Application.Private;
                            imageTask.selfdetime = selfdetime;
                            imageTask.sw2 = globaldata.Global_Application.sw2;
                            imageTask.ticklename11 = ticklename11;
                            imageTask.fileName = filename;

                            imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } else {
                            photoFile = "Gif_" + myuserid + "_" + dateFormat.format(new Date()).toString() + ".gif";

                            imageTask = new UploadImageTask(NewSharingPage.this);
                            imageTask.ids1 = ids1;
                            imageTask.mediatype = mediatype;
                            imageTask.myuserid = myuserid;
                            imageTask.myusername = myusername;
                            imageTask.names1 = name;

                            imageTask.ids = responseText;
                            imageTask.photoFile = photoFile;
                            imageTask.Private = globaldata.Global_Application.Private;
                            imageTask.selfdetime = selfdetime;
                            imageTask.sw2 = globaldata.Global_Application.sw2;
                            imageTask.friends_ids = friends_ids;
                            imageTask.ticklename11 = ticklename11;
                            imageTask.fileName = filename;

                            imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                    } catch (Exception e) {
                        Log.i("TAG", "EX:" + e.toString());
                    }

                } else if (mediatype.equals("video")) {

                    // Video uses the stored videonamedb as the upload name and vfilename as the
                    // source, and passes friends_ids.
                    imageTask = new UploadImageTask(NewSharingPage.this);
                    imageTask.ids1 = ids1;
                    imageTask.mediatype = mediatype;
                    imageTask.myuserid = myuserid;
                    imageTask.myusername = myusername;
                    imageTask.names1 = name;

                    imageTask.ids = responseText;
                    imageTask.photoFile = videonamedb;
                    imageTask.Private = globaldata.Global_Application.Private;
                    imageTask.friends_ids = friends_ids;
                    imageTask.selfdetime = selfdetime;
                    imageTask.sw2 = globaldata.Global_Application.sw2;


                    imageTask.ticklename11 = ticklename11;

                    imageTask.fileName = vfilename;
                    imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else
                    Toast.makeText(getApplicationContext(), "Sorry, Some Error Occured..", Toast.LENGTH_LONG).show();
            } else {
                // No friend ticked: a warning dialog is shown, and the done button is enabled
                // again both now and when OK is tapped.
                AlertDialog ad = new AlertDialog.Builder(this).create();
                ad.setCancelable(false); // This blocks the 'BACK' button
                ad.setTitle("Warning");
                ad.setMessage("Select Atleast one Friend to send Tickle!");
                ad.setButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                myButton.setEnabled(true);
                                myButton.setBackgroundResource(R.drawable.top_bar_done);
                            }
                        });

                ad.show();

                myButton.setEnabled(true);
            }
        } else {

            // Groups path with nothing ticked: a warning only, and no request is sent.
            if (tgroupList.size() == 0) {
                AlertDialog ad = new AlertDialog.Builder(this).create();
                ad.setCancelable(false); // This blocks the 'BACK' button
                ad.setTitle("Warning");
                ad.setMessage("Select atleast one group to send tickle");
                ad.setButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                myButton.setEnabled(true);
                                myButton.setBackgroundResource(R.drawable.top_bar_done);
                                dialog.dismiss();
                            }
                        });
                ad.show();
            } else {
                // Sends one SendToGroup request per ticked group. The group name is URL-encoded
                // with the one-argument URLEncoder.encode (platform default charset), so "My Team"
                // is sent as "My+Team". Each request gets its own Handler, and replies may arrive
                // in any order; all of them are merged on the main thread.
                for (ii = 0; ii < tgroupList.size(); ii++) {

                    Handler handler = new Handler() {
                        @Override
                        @SuppressLint("HandlerLeak")
                        public void handleMessage(Message message
                        ) {
                            switch (message.what) {
                                case 1:
                                    Exception e =
                                            (Exception) message.obj;
                                    e.printStackTrace();
                                    Log.v("TAG", "con Failed" + e.toString());
                                    break;
                                case 2:
                                    // Every what 2 reply is counted here, even when its
                                    // ResponseCode is not 1, but what 1 replies are not counted.
                                    // The completion check below runs only inside the ResponseCode
                                    // 1 branch. So the upload starts only when the reply that
                                    // brings called up to tgroupList.size() is itself a success.
                                    called++;
                                    String response = message.obj.toString();
                                    try {
                                        JSONObject JSONobj = new JSONObject(response);
                                        int rcd = JSONobj.getInt("ResponseCode");
                                        if (rcd == 1) {
                                            JSONArray ab = null;
                                            ab = JSONobj.getJSONArray("Data");
                                            int len = ab.length();
                                            // Only the first Data entry is used, and its userIds
                                            // and userNames strings are appended whole. Example:
                                            // groups with userIds "3,5" and "8" give responseText
                                            // "3,5,8," after both replies.
                                            JSONObject jobj = ab.getJSONObject(0);

                                            String ids = jobj.getString("userIds");
                                            String names = jobj.getString("userNames");

                                            String[] ss = new String[len];


                                            responseText.append(ids + ",");
                                            String[] indv = ids.split(",");

                                            name.append(names + ",");

                                            // group_ids is rebuilt from this reply alone, so when
                                            // the upload starts it holds the members of the group
                                            // that replied last, e.g. ["8"] if that group replied
                                            // second.
                                            group_ids.clear();
                                            for (int i = 0; i < indv.length; i++) {
                                                group_ids.add(indv[i]);
                                            }

                                            // Upload once the last group's members have arrived
                                            if (called == tgroupList.size()) {
                                                // Trims the final comma from both buffers, so
                                                // "3,5,8," becomes "3,5,8".
                                                if (responseText.length() != 0) {

                                                    responseText.deleteCharAt(responseText.length() - 1);
                                                    name.deleteCharAt(name.length() - 1);

                                                } else {
                                                    AlertDialog ad = new AlertDialog.Builder(NewSharingPage.this).create();
                                                    ad.setCancelable(false); // This blocks the 'BACK' button
                                                    ad.setTitle("Warning");
                                                    ad.setMessage("Select Atleast one Group to send Tickle!");
                                                    ad.setButton("OK",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog,
                                                                                    int which) {
                                                                    myButton.setEnabled(true);
                                                                    myButton.setBackgroundResource(R.drawable.top_bar_done);
                                                                    dialog.dismiss();
                                                                }
                                                            });

                                                    ad.show();
                                                }

                                                // Same media branches as the friend path, with three
                                                // differences: the task receives group_ids instead
                                                // of friends_ids, ids1 is not set, and gifs are
                                                // named Gif<userid>_<stamp>.gif. The generated name
                                                // is kept in the photoFile field.
                                                if (mediatype.equals("image") || mediatype.equals("gif")) {
                                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                                                    if (mediatype.equals("image")) {
                                                        photoFile = "Picture_" + myuserid + "_" + dateFormat.format(new Date()).toString() + ".jpg";

                                                        imageTask = new UploadImageTask(NewSharingPage.this);
                                                        imageTask.group_ids = group_ids;
                                                        imageTask.mediatype = mediatype;
                                                        imageTask.myuserid = myuserid;
                                                        imageTask.myusername = myusername;
                                                        imageTask.names1 = name;

                                                        imageTask.ids = responseText;
                                                        imageTask.photoFile = photoFile;
                                                        imageTask.Private = globaldata.Global_Application.Private;
                                                        imageTask.selfdetime = selfdetime;
                                                        imageTask.sw2 = globaldata.Global_Application.sw2;
                                                        imageTask.ticklename11 = ticklename11;
                                                        imageTask.fileName = filename;

                                                        imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                    } else {
                                                        photoFile = "Gif" + myuserid + "_" + dateFormat.format(new Date()).toString() + ".gif";

                                                        imageTask = new UploadImageTask(NewSharingPage.this);
                                                        imageTask.group_ids = group_ids;
                                                        imageTask.mediatype = mediatype;
                                                        imageTask.myuserid = myuserid;
                                                        imageTask.myusername = myusername;
                                                        imageTask.names1 = name;

                                                        imageTask.ids = responseText;
                                                        imageTask.photoFile = photoFile;
                                                        imageTask.Private = globaldata.Global_Application.Private;
                                                        imageTask.selfdetime = selfdetime;
                                                        imageTask.sw2 = globaldata.Global_Application.sw2;
                                                        imageTask.ticklename11 = ticklename11;
                                                        imageTask.fileName = filename;

                                                        imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                    }

                                                } else if (mediatype.equals("video")) {


                                                    imageTask = new UploadImageTask(NewSharingPage.this);
                                                    imageTask.group_ids = group_ids;
                                                    imageTask.mediatype = mediatype;
                                                    imageTask.myuserid = myuserid;
                                                    imageTask.myusername = myusername;
                                                    imageTask.names1 = name;

                                                    imageTask.ids = responseText;
                                                    imageTask.photoFile = videonamedb;
                                                    imageTask.Private = globaldata.Global_Application.Private;
                                                    imageTask.selfdetime = selfdetime;
                                                    imageTask.sw2 = globaldata.Global_Application.sw2;


                                                    imageTask.ticklename11 = ticklename11;
                                                    imageTask.fileName = vfilename;
                                                    imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                } else {
                                                    Toast.makeText(getApplicationContext(), "Sorry, Some Error Occured..", Toast.LENGTH_LONG).show();
                                                }


                                            }
                                        } else {
                                            Log.d("TAG", "No entry");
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

                    obj.post(Global_Application.URL + "SendToGroup.php?myuserid="
                            + myuserid + "&tgroup=" + URLEncoder.encode(tgroupList.get(ii)), "0");

                }

            }
        }
    }

    void video() {
        Handler handler1 = new Handler() {
            @Override
            @SuppressLint("HandlerLeak")
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                        Exception e =
                                (Exception) message.obj;
                        e.printStackTrace();
                        Log.v("TAG", "con Failed" + e.toString());
                        break;
                    case 2: {
                        String response = message.obj.toString();
                        try {
                            JSONObject JSONobj = new JSONObject(response);
                            int rcd1 = JSONobj.getInt("ResponseCode");
                            if (rcd1 == 0) {
                                Toast toast = Toast.makeText(
                                        getApplicationContext(),
                                        "Not Inserted !",
                                        Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                    break;
                }
            }
        };


    }

    // Friend list adapter. Its constructor replaces Global_Application.countryList1 with a fresh
    // copy of the given list. The copy holds the same Country objects, so a tick is seen both
    // there by SendTickle and in countryList by the done button.
    private class MyCustomAdapter extends ArrayAdapter<Country> {

        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<Country> countryList) {
            super(context, textViewResourceId, countryList);
            globaldata.Global_Application.countryList1 = new ArrayList<Country>();
            globaldata.Global_Application.countryList1.addAll(countryList);
        }

        /**
         * Keeps the row's checkbox so recycled rows skip findViewById.
         */
        private class ViewHolder {
            CheckBox name;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.v("ConvertView", String.valueOf(position));
            ViewHolder holder = null;

            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                System.gc();
                convertView = vi.inflate(R.layout.friend_list_item, null);

                // Taps on the row or its inner layout only hide the keyboard; the checkbox is what
                // selects a friend.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        InputMethodManager imgr= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imgr.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                    }
                });

                LinearLayout lllist = (LinearLayout) convertView
                        .findViewById(R.id.lllist);

                lllist.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        InputMethodManager imgr= (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imgr.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                    }
                });

                holder = new ViewHolder();

                holder.name = (CheckBox) convertView
                        .findViewById(R.id.checkBox1);

                convertView.setTag(holder);

                // The listener takes its Country from the checkbox tag, which is set again on
                // every bind. A recycled row therefore updates the friend it currently shows, not
                // the one it was inflated for.
                holder.name.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        Country country = (Country) cb.getTag();

                        InputMethodManager imgr1= (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imgr1.hideSoftInputFromWindow(edit.getWindowToken(), 0);

                        country.setSelected(cb.isChecked());
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Country country = globaldata.Global_Application.countryList1.get(position);
            holder.name.setText(country.getName());
            // The tick is restored from the Country on every bind, because a recycled view still
            // carries the previous row's checked state.
            holder.name.setChecked(country.isSelected());
            holder.name.setTag(country);
            return convertView;
        }
    }

    // Group list adapter that keeps its own copy of the rows; a group's ticked state lives in
    // tgroupList, not in its Country object.
    private class MyCustomAdapter1 extends ArrayAdapter<Country> {
        private ArrayList<Country> countryList1;

        public MyCustomAdapter1(Context context, int textViewResourceId,
                                ArrayList<Country> countryList) {
            super(context, textViewResourceId, countryList);
            this.countryList1 = new ArrayList<Country>();
            this.countryList1.addAll(countryList);
        }

        private class ViewHolder {
            Button gname;
            CheckBox chkGrp;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.v("ConvertView", String.valueOf(position));
            ViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.groups, null);

                holder = new ViewHolder();
                holder.gname = (Button) convertView.findViewById(R.id.grps);
                holder.chkGrp = (CheckBox) convertView.findViewById(R.id.chkGrp);
                holder.chkGrp.setVisibility(View.VISIBLE);


                convertView.setTag(holder);
                // Tapping a group label stores its text in tgroup and hides the keyboard; it does
                // not tick the group.
                holder.gname.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Button cb = (Button) v;
                        tgroup = cb.getText().toString();

                        InputMethodManager imgr1= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imgr1.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                    }
                });

                // The checkbox text, which is the group's getCode() value, is what goes into
                // tgroupList. Checking a group appends its name once.
                holder.chkGrp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking adds the label only if it is absent. Unchecking removes the
                        // first equal entry and returns. The setChecked call with the same state
                        // changes nothing.
                        if (isChecked) {
                            tgroup = buttonView.getText().toString();
                            if (!tgroupList.contains(tgroup))
                                tgroupList.add(tgroup);
                            buttonView.setChecked(isChecked);
                            return;
                        } else if (!isChecked) {
                            tgroup = buttonView.getText().toString();

                            for (int i = 0; i < tgroupList.size(); i++) {
                                if (tgroupList.get(i).toString().equals(tgroup)) {
                                    tgroupList.remove(i);
                                    return;
                                }
                            }
                            return;
                        }
                    }

                });
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            // Rows come from the copy made in the constructor, so a reloaded gcountryList shows
            // only through a new adapter, as getgroups creates.
            Country country = countryList1.get(position);
            // Group rows are built with groupName first and userIds second, and the label and
            // checkbox both show getCode(). The tick is restored from tgroupList on every bind.
            holder.gname.setText(country.getCode());
            // Setting the checkbox text before setChecked matters. setChecked on a recycled row
            // fires the checked-change listener, which reads this text. With the new label already
            // in place, the listener's add or remove agrees with tgroupList: adding a name already
            // present is skipped, and removing one that is absent finds nothing.
            holder.chkGrp.setText(country.getCode());
            holder.chkGrp.setChecked(tgroupList.contains(country.getCode()));
            return convertView;

        }
    }
}
