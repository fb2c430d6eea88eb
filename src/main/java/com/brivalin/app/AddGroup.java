/*
 * Lets the user tick friends, name a group and create it on the server, and lists existing groups
 * with a long-press menu to delete one. onCreate reads the stored user id and calls GetGroups,
 * which chains two HTTP posts (groups, then friends); only when both replies parse does
 * displayListView build the action bar, a two-page ViewPager and both adapters. Every Handler gets
 * what 2 with the response text or what 1 with an Exception. Creating or deleting a group calls
 * AgainFetchGroups, which reloads both lists with the same chain. Checked state lives on the
 * Country objects that Global_Application.countryList1 shares with the adapter and the done
 * button.
 */
package com.brivalin.app;

import adapters.CustomPagerAdapter;
import adapters.GroupAdapter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import connectiondata.HttpConnection;

import facebook.android.Util;

import globaldata.Global_Application;
import globaldata.Utility;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import myclasses.Country;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each anonymous Handler subclass keeps a reference to this activity; the annotation silences the
 * lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class AddGroup extends Activity{
/**
 * JSONobj holds the groups reply and JSONobj_friends the friends reply; GetGroups sets both before
 * it calls displayListView, which reads them.
 */
static JSONObject JSONobj,JSONobj_friends;
/**
 * rcd_for_grp is the ResponseCode of the latest groups reply; pos is the row recorded by
 * onCreateContextMenu and read later by DeleteGroup.
 */
int rcd_for_grp,pos;
/**
 * ids, names and gname are filled by the done button just before they go into the InsertGroup
 * query.
 */
String  myuserid,ids,names,gname;
ListView listView,allgroups;
MyCustomAdapter dataAdapter = null;
public Country country;
/**
 * Static group-name field from the custom action bar view; every click listener hides the keyboard
 * through its window token, so it must be set before any listener runs.
 */
static EditText gn; 
/**
 * The activity's own friend list, rebuilt from each friends reply; MyCustomAdapter copies its
 * references into Global_Application.countryList1.
 */
ArrayList<Country> countryList = new ArrayList<Country>();
ImageView myButton;
GroupAdapter g_adapter;
/**
 * Data array of the latest groups reply; DeleteGroup indexes it with pos, so it has to match the
 * rows shown in allgroups.
 */
JSONArray json_groups;
LinearLayout llMain,llExtra;
@Override
protected void onStart() {
	super.onStart();
	// EasyTracker start and stop are paired with onStart and onStop so the analytics session
	// covers the visible lifetime.
	EasyTracker.getInstance(this).activityStart(this);
}

@Override
protected void onStop() {
	super.onStop();
	EasyTracker.getInstance(this).activityStop(this);
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	Boolean result = true;
	switch (item.getItemId()) {

	// The up arrow closes the activity; all other items fall through to the default handling.
	case android.R.id.home:
		finish();

		break;
	default:
		result = super.onOptionsItemSelected(item);
	}
	return result;
}

public void onCreateContextMenu(ContextMenu menu,
View v,ContextMenuInfo menuInfo) {
	
	// The cast holds because only the allgroups ListView is registered for a context menu. The row
	// is saved now, because the chosen item arrives later in a separate callback.
	AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
	  pos = info.position;
// Item ids 1 and 2 are the ones onContextItemSelected switches on.
menu.add(0, 1, 0, "Delete");
menu.add(0, 2, 0, "Cancel");
super.onCreateContextMenu(menu, v, menuInfo);

}

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch(item.getItemId()){
        case 1://delete    
       // Deletes the group at the row saved when the menu opened.
       DeleteGroup();
        break;
        
        case 2://cancel
        	  closeContextMenu();
        break;
        default:
        	
        }
        return super.onContextItemSelected(item);
    }
	
	
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Reads the user id saved under "userid"; if none is stored, the given default is used
		// unchanged in every request URL.
		SharedPreferences MyPref=getSharedPreferences("User",Context.MODE_PRIVATE);
		myuserid=MyPref.getString("userid","bfound");
		// The action bar stays hidden behind a placeholder layout until both replies arrive;
		// displayListView shows it and swaps the layout.
		getActionBar().hide();
		setContentView(R.layout.green_screen);
		GetGroups();
	}
	
	private void GetGroups(){
		// Created on the main thread, so handleMessage runs on the UI thread and may touch views
		// and show toasts.
		Handler handler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
               switch(msg.what) {
                case 2:
                	String verificationString = msg.obj.toString();
                	try {
		        		// Stored before the friends request starts, so displayListView can read
		        		// both replies.
		        		JSONobj = new JSONObject(verificationString);
		        		// The friends request starts only after the groups reply parses. A failure
		        		// at either stage shows a toast and finishes the activity.
		        		Handler handler=new Handler() {
		                    @Override
		                    public void handleMessage(Message msg) {
		                       switch(msg.what) {
		                        case 2:
		                        	String verificationString = msg.obj.toString();
		                        	try {
			        					JSONobj_friends = new JSONObject(verificationString);
			        					displayListView();
			        				} catch (JSONException e) {
			        					e.printStackTrace();
			        					Toast.makeText(getApplicationContext(), "Some Problem Occured !", Toast.LENGTH_SHORT).show();
			        					finish();
			        				}
		                      
		                           break;
		                        case 1:
		                           Exception e = (Exception)msg.obj;
		                           e.printStackTrace();
		                           Log.v("TAG", "con Failed"+e.toString());
		                           Toast.makeText(getApplicationContext(), "Connection to Internet Failed !", Toast.LENGTH_SHORT).show();
		                           finish();
		                           break;
		                        }
		                    }
		                 };
		                     // Empty key and value arrays send no form fields; the only parameter
		                     // goes in the query string.
		                     String[] key = {};
		                     String[] value = {};
		                HttpConnection obj=new HttpConnection(handler);
		                obj.setkey(key);
		                obj.setvalue(value);
		                obj.post(Global_Application.URL+"MyTickleFriends.php?myuserid="+myuserid, "0");
	        		  
	        	 
		        		
		        	} catch (JSONException e) {
		        		e.printStackTrace();
		        		Toast.makeText(getApplicationContext(), "Some Problem Occured !", Toast.LENGTH_SHORT).show();
		        		finish();
		        	}
                	break;
                case 1:
                   Exception e = (Exception)msg.obj;
                   e.printStackTrace();
                   Log.v("TAG", "con Failed"+e.toString());
                   Toast.makeText(getApplicationContext(), "Connection to Internet Failed !", Toast.LENGTH_SHORT).show();
                   finish();
                   break;
                }
            }
         };
             String[] key = {};
             String[] value = {};
        HttpConnection obj=new HttpConnection(handler);
        obj.setkey(key);
        obj.setvalue(value);
        obj.post(Global_Application.URL+"MyGroups.php?myuserid="+myuserid, "0");
        
	}
	
	@SuppressLint("InflateParams")
	protected void displayListView() {
		try {
		
		// The custom action bar view holding the name field and the done button replaces the
		// title; it is built before setContentView swaps the layout.
		ActionBar actionBar  = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled (false);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setLogo(R.drawable.transperent_xml);
        LayoutInflater inflator = (LayoutInflater) this .getSystemService( Context.LAYOUT_INFLATER_SERVICE);
         ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);
                 View v = inflator.inflate(R.layout.edit_text_share, null);
                 actionBar.setCustomView(v, layout);
         // Casting is valid only while the root of edit_text_share is a LinearLayout.
         LinearLayout relativeLayout = (LinearLayout) actionBar.getCustomView();
           
            gn = (EditText) relativeLayout.findViewById(R.id.editText1);
            gn.setHint("Enter group name");
            gn.setHintTextColor(Color.WHITE);
            Typeface type1 = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");
    	     gn.setTypeface(type1);
            myButton = (ImageView) relativeLayout.findViewById(R.id.done);
            
            // From here findViewById searches the addgrp layout, which replaces the placeholder.
            getActionBar().show();
            setContentView(R.layout.addgrp);
            
            TextView desplayName=(TextView)findViewById(R.id.textView1);
            TextView desplayPhone=(TextView)findViewById(R.id.textView2);
             
            Typeface type = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Light.ttf");
            
            desplayName.setTypeface(type);
            desplayPhone.setTypeface(type);
            
            llMain = (LinearLayout) findViewById(R.id.llMain);
		    // Tapping the background areas hides the soft keyboard.
		    llMain.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(gn.getWindowToken(), 0);
				}
			});
		    llExtra = (LinearLayout) findViewById(R.id.llExtra);
		    llExtra.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(gn.getWindowToken(), 0);
				}
			});
		    
		    
		    
            // Builds comma-separated ids and first names from every checked Country in
            // Global_Application.countryList1, checks the inputs, then posts InsertGroup.
            myButton.setOnClickListener(new OnClickListener(){
 		
           	 public void onClick(View v) {
           		 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	    	  imm.hideSoftInputFromWindow(gn.getWindowToken(), 0);
    	    	  
           		 //Btn Should be in press mode
           		 
           		 myButton.setBackgroundResource(R.drawable.top_bar_done_pressed);
		       	 StringBuffer responseText = new StringBuffer();
		       	 StringBuffer name = new StringBuffer();
		    	// This is the adapter's copy, whose Country objects the checkboxes update, not the
		    	// activity's countryList.
		    	ArrayList<Country> countryList = Global_Application.countryList1;
		    	Log.d("TAG", "data adapter==========" + Global_Application.countryList1.size());
		    	
		      	for(int i=0;i<countryList.size();i++){
		       		 Country country = countryList.get(i);
		       		 if(country.isSelected()){
		       			 String rid = country.getCode();
		       			 responseText.append(rid+",");
		       			// Only the first word of each name is sent, so "Ann Lee" becomes "Ann".
		       			String[] onlyname = country.getName().split(" ");
		       	    	 name.append(onlyname[0]+",");
		       		 }
		       	}
		     	
		      	// Removes the trailing comma: codes 12 and 15 give "12,15," and then "12,15". An
		      	// empty buffer means no friend is checked, so the warning branch runs.
		      	if(responseText.length()!=0){
		      		 responseText.deleteCharAt(responseText.length()-1);
			       	 name.deleteCharAt(name.length()-1);
			       	 
			       	 ids = new String (responseText);
			       	 names = new String (name);
			       	 
			         gname=gn.getText().toString();
			      	 
			         // The name is checked only after a selection exists, so an empty name with no
			         // friends checked shows the selection warning instead.
			         if(gname.length()==0){
		         		       Util.showAlert(AddGroup.this, "Add Groups", "Please enter a name for this group.");
		         		       myButton.setBackgroundResource(R.drawable.top_bar_done);
		         	 }
		      	 else {
		      		 
      	    	 /////////****************create group*************////////////////////////////
		      		Handler handler=new Handler() {
			              @Override
			              public void handleMessage(Message msg) {
			                 switch(msg.what) {
			                 case 2:
			                	 String verificationString = msg.obj.toString();
			                	 try {
			                		 JSONObject json = new JSONObject(verificationString);
			                		 try {
			                			 int rcd=json.getInt("ResponseCode");
			                			 // Code 1 clears the name and reloads both lists; any code
			                			 // other than 1 or 4 shows a generic error. Every code
			                			 // resets the button image.
			                			 if(rcd==4){// group already exist, so cant insert again
			                				 myButton.setBackgroundResource(R.drawable.top_bar_done);
			                				 Toast toast =Toast.makeText(getApplicationContext(), "You have a Group With Same Name Please Change it !", Toast.LENGTH_SHORT);
				                			 toast.show();
			                				
			                			 }
			                			 else if(rcd==1){ 
			                				myButton.setBackgroundResource(R.drawable.top_bar_done);
			                				Toast toast =Toast.makeText(getApplicationContext(), "Group Created !", Toast.LENGTH_SHORT);
			                				toast.show();
										    gn.setText("");
										    AgainFetchGroups();
			                			 }
			                			 else{
			                				 Log.v("TAG", "There is Some Problem ..");
			                				 myButton.setBackgroundResource(R.drawable.top_bar_done);
			                				 Toast toast =Toast.makeText(getApplicationContext(), "Some Problem Occured !", Toast.LENGTH_SHORT);
			                				 toast.show();
			                			 }	
			                		 } catch (JSONException e) {
			                			 e.printStackTrace();
			                		 }
			                	 } catch (JSONException e1) {
			                		 e1.printStackTrace();
			                	 }
			                	 break;
			                 // A connection failure is only logged; the button keeps its pressed
			                 // image.
			                 case 1:
			                	 Exception e = (Exception)msg.obj;
			                	 e.printStackTrace();
			                	 Log.v("TAG", "con Failed"+e.toString());
			                	 break;
			                 }
			              }
			           };

		      		 String[] key = {};
		                String[] value = {};
		                HttpConnection obj=new HttpConnection(handler);
		                obj.setkey(key);
		                obj.setvalue(value);
		           		         		
		           	  // Ids, names and group name are URL-encoded, so the commas travel as %2C and
		           	  // spaces in the group name are escaped.
		           	  obj.post(Global_Application.URL+"InsertGroup.php?groupcreatedid="+myuserid+"&userids="+ URLEncoder.encode(ids)+"&usernames="+
			                    		 URLEncoder.encode(names)+"&groupname="+URLEncoder.encode(gname), "0");	
		      		 
		      	 }
		      	 
				}
		      	 else{
		      		 
		      		 Util.showAlert(AddGroup.this, "Warning", "Select at least two friends to create a group.");
		      		 myButton.setBackgroundResource(R.drawable.top_bar_done);
		      		 myButton.setEnabled(true);
		      	 }
		     		
		      	 }
            	 
                	 
            	 
            
            });
            // Both lists are made in code and become the pager's pages: friends first, groups
            // second.
            listView = new ListView(getApplicationContext());
            listView.setDrawSelectorOnTop(false);
            listView.setCacheColorHint(getResources().getColor(R.color.white));
            listView.setScrollingCacheEnabled(false);
            
            allgroups = new ListView(getApplicationContext());
            allgroups.setCacheColorHint(getResources().getColor(R.color.white));
		    allgroups.setDrawSelectorOnTop(false);
		    
            Vector<View> pages = new Vector<View>();
            pages.add(listView);
            pages.add(allgroups);
            ViewPager vp = (ViewPager) findViewById(R.id.pager1);
            CustomPagerAdapter adapter = new CustomPagerAdapter(getApplicationContext(), pages);
            vp.setAdapter(adapter);
            
            // The friends page gets an adapter only when ResponseCode is 1. A JSONException
            // anywhere from here skips the rest of this method, including the click listeners and
            // the context menu registration.
            int rcd=JSONobj_friends.getInt("ResponseCode");
        	if(rcd==1){
        		
                JSONArray json=JSONobj_friends.getJSONArray("Data");
        		
        		int len_obj=json.length();
        		String firends[]=new String[len_obj];
        		String firendsNames[]=new String[len_obj];
        		
        		// A row missing a field is logged and leaves a null in that slot, yet it still
        		// becomes a list entry below.
        		for(int i=0;i<len_obj;i++)
        		{
        		JSONObject json_obj=json.getJSONObject(i); 
        		try {
        		firends[i]=json_obj.getString("friend");
        		firendsNames[i]=json_obj.getString("friendName");
        		} catch (JSONException e) {
        		e.printStackTrace();
        		}
        		 
        		}
        		for(int i=0;i<len_obj;i++){
        			// Each friend becomes a Country built from id, name and false as its third
        			// argument.
        			country = new Country(firends[i], firendsNames[i], false);
	            	countryList.add(country);
	            	
        		}   

        	//display items in listview
        	dataAdapter = new MyCustomAdapter(this,  
                    R.layout.friend_list_item, countryList);
        	
            // The adapter's constructor has just replaced Global_Application.countryList1 with
            // these same Country objects.
            listView.setAdapter(dataAdapter);
            }

            listView.setFastScrollEnabled(true);
            listView.setOnItemClickListener(new OnItemClickListener() {
    			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
    				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    	    imm.hideSoftInputFromWindow(gn.getWindowToken(), 0);
    			}
		      });
         
            // The groups page gets an adapter only when ResponseCode is 1; otherwise it stays
            // empty.
            rcd_for_grp=JSONobj.getInt("ResponseCode");
        	if(rcd_for_grp==1){
        		json_groups=JSONobj.getJSONArray("Data");
        		g_adapter=new GroupAdapter(AddGroup.this, json_groups);
            allgroups.setAdapter(g_adapter);
            }
        	
        	allgroups.setOnItemClickListener(new OnItemClickListener() {
    			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
    				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    	    imm.hideSoftInputFromWindow(gn.getWindowToken(), 0);
    			}
		      });
        	// Long-pressing a group row opens the Delete and Cancel menu built in
        	// onCreateContextMenu.
        	registerForContextMenu(allgroups);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	///----------Adapter Class------------////////////
	private class MyCustomAdapter extends ArrayAdapter<Country> {

		/**
		 * Replaces Global_Application.countryList1 with a new list holding the same Country
		 * references. Ticks made through the checkboxes therefore reach the objects the done
		 * button reads.
		 */
		public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<Country> countryList)
		{
			super(context, textViewResourceId, countryList);	
			Global_Application.countryList1 = new ArrayList<Country>();
			Global_Application.countryList1.addAll(countryList);
		}
		
		private class ViewHolder {
			CheckBox name;
		}
		 
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			// A new row is inflated once, gets a holder as its tag and a click listener; recycled
			// rows only look up the holder.
			if (convertView == null) {
				  LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				  convertView = vi.inflate(R.layout.friend_list_item, null);
				  
				  holder = new ViewHolder();
				  holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);
				  convertView.setTag(holder);
				  
				holder.name.setOnClickListener( new View.OnClickListener() {  
					@Override
					public void onClick(View v){  
						// The listener reads the Country from the checkbox tag, which getView
						// resets on every bind. A recycled checkbox therefore updates the friend
						// it currently shows.
						CheckBox cb = (CheckBox) v ;  
		                Country country = (Country) cb.getTag(); 
		 
		                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    	        imm.hideSoftInputFromWindow(gn.getWindowToken(), 0);
		                country.setSelected(cb.isChecked());
					}  
				});
				myButton.setEnabled(true);
				  
			} 
			else {
				holder = (ViewHolder) convertView.getTag();
			}
	 
			
			// The row reads Global_Application.countryList1 by position; it holds the same items
			// in the same order as the adapter's list.
			Country country = Global_Application.countryList1.get(position);
			holder.name.setText(country.getName());
			holder.name.setChecked(country.isSelected());
			// The tag is refreshed on every bind so a later click updates this row's Country.
			holder.name.setTag(country);
	 


			return convertView;
	 
		}
		
	}
	///-------------------------------End  Adapter Class---------------------//////

	public static JSONArray sortJsonArray(JSONArray array)
    {
      // Elements that are not JSON objects are logged and left out of the result.
      List<JSONObject> jsons = new ArrayList<JSONObject>();
      for (int i = 0; i < array.length(); i++) {
    	try {
			jsons.add(array.getJSONObject(i));
		} catch (JSONException e) {
			e.printStackTrace();
		}
      }
      // Sorts by friendName with String.compareTo, which is case-sensitive: "Zoe" sorts before
      // "adam".
      Collections.sort(jsons, new Comparator<JSONObject>() {
         @Override
        public int compare(JSONObject lhs, JSONObject rhs){
          String lid = null;
          String rid = null;
  		try {
  			lid = lhs.getString("friendName");
  			rid = rhs.getString("friendName");
  		} catch (JSONException e) {
  			e.printStackTrace();
  		}
          return lid.compareTo(rid);
        }
      });
      // Returns a new array in sorted order; the input array is not reordered.
      return new JSONArray(jsons);
    }

	/**
	 * Repeats the groups-then-friends chain of GetGroups but updates the existing views in place,
	 * and on errors only logs instead of finishing.
	 */
	protected void AgainFetchGroups() {
		
		Handler handler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
               switch(msg.what) {
                case 2:
                
                
                	String verificationString = msg.obj.toString();
                	try {
		        		// This local shadows the static field, so the stored groups reply from
		        		// startup is left unchanged.
		        		JSONObject JSONobj = new JSONObject(verificationString);
		        		rcd_for_grp=JSONobj.getInt("ResponseCode");
		        		// On code 1 the groups list is shown, rebuilt and resized, and then
		        		// friends are fetched. Any other code hides and empties the groups list,
		        		// and the friends request is not sent.
		        		if(rcd_for_grp==1){
		        		 json_groups=JSONobj.getJSONArray("Data");
		        		 allgroups.setVisibility(View.VISIBLE);
		        		 // The old adapter is detached before the new one is set.
		        		 allgroups.setAdapter(null);
		        		 g_adapter=new GroupAdapter(AddGroup.this, json_groups);
		        		 allgroups.setAdapter(g_adapter);
		        		 // Resizes the list so its height fits all of its rows.
		        		 Utility.setListViewHeightBasedOnChildren(allgroups);
		        		 // then reload the friends list
		        		 
		        		 Handler handler=new Handler() {
		                        @Override
		                        public void handleMessage(Message msg) {
		                           switch(msg.what) {
		                            case 2:
		                            
		                            
		                            	String verificationString = msg.obj.toString();
		                            	try {
		                            		JSONObject JSONobj = new JSONObject(verificationString);
		                            		int rcd=JSONobj.getInt("ResponseCode");
		                            		if(rcd==1){
		                                    JSONArray json=JSONobj.getJSONArray("Data");
		                            		
		                            		int len_obj=json.length();
		                            		String firends[]=new String[len_obj];
		                            		String firendsNames[]=new String[len_obj];
		                            		
		                            		for(int i=0;i<len_obj;i++)
		                            		{
		                            		JSONObject json_obj=json.getJSONObject(i); 
		                            		try {
		                            		firends[i]=json_obj.getString("friend");
		                            		firendsNames[i]=json_obj.getString("friendName");
		                            		} catch (JSONException e) {
		                            		e.printStackTrace();
		                            		}
		                            		 
		                            		}
		                            		
		                            		////////////refresh listview with new data//////////////
		                    	        	countryList.clear();
		                    	        	// The list was cleared first, so every friend is
		                    	        	// rebuilt with false as its third argument and earlier
		                    	        	// ticks are dropped.
		                    	        	for(int i=0;i<len_obj;i++){
		                	        			country = new Country(firends[i], firendsNames[i], false);
		                	        			countryList.add(country);
		                        			}
		                    	        	
		                    	        	listView.setAdapter(null);
		                                // A new adapter again replaces
		                                // Global_Application.countryList1 with the refreshed
		                                // Country objects, so the done button reads the new list.
		                                dataAdapter = new MyCustomAdapter(getApplicationContext(),  
		                                        R.layout.friend_list_item, countryList);
		                                listView.setAdapter(dataAdapter);
		                    	        	
		                      }else{
		                    	  Log.d("TAG", "No entry");
		                      }
		                	            		
		                      
		                        } catch (JSONException e) {
		                        	e.printStackTrace();
		                        	}
		                            break;
		                            case 1:
		                           Exception e = (Exception)msg.obj;
		                           e.printStackTrace();
		                           Log.v("TAG", "con Failed"+e.toString());
		                           break;
		                        }
		                    }
		                 };
		                     String[] key = {};
		                     String[] value = {};
		                HttpConnection obj=new HttpConnection(handler);
		                obj.setkey(key);
		                obj.setvalue(value);
		                obj.post(Global_Application.URL+"MyTickleFriends.php?myuserid="+myuserid, "0");	 
		        		
		      }else{
		    	     allgroups.setVisibility(View.GONE);
		    	     allgroups.setAdapter(null);
		    	     Log.d("TAG", "No entry");
		      }
		        
		        	} catch (JSONException e) {
		        		e.printStackTrace();
		        	}
                
                	break;
                case 1:
                   Exception e = (Exception)msg.obj;
                   e.printStackTrace();
                   Log.v("TAG", "con Failed"+e.toString());
                   break;
                }
            }
         };
             String[] key = {};
             String[] value = {};
        HttpConnection obj=new HttpConnection(handler);
        obj.setkey(key);
        obj.setvalue(value);
        obj.post(Global_Application.URL+"MyGroups.php?myuserid="+myuserid, "0");
		
	}

	/**
	 * Finds the group name at the saved row and posts DeleteGroup. On ResponseCode 1 it reloads
	 * both lists; any other code shows a failure toast.
	 */
	private void DeleteGroup(){
		
		Handler handler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
               switch(msg.what) {
                case 2:
                	String verificationString = msg.obj.toString();
                	try {
		        		JSONObject JSONobj = new JSONObject(verificationString);
		        		int rcd=JSONobj.getInt("ResponseCode");
		        		if(rcd==1){
		        			Toast.makeText(getApplicationContext(), "Group deleted.", Toast.LENGTH_LONG).show();
		        			AgainFetchGroups();
		        		}else{
		        			Toast.makeText(getApplicationContext(), "Cant Delete Group!", Toast.LENGTH_LONG).show();
		        		}
				   } catch (JSONException e) {
				       e.printStackTrace();
		      }
			   break;
			   case 1:
                   Exception e = (Exception)msg.obj;
                   e.printStackTrace();
                   Log.v("TAG", "con Failed"+e.toString());
                   break;
        }
      }
    };
    
        String groupname = null;
		try {
			// pos comes from onCreateContextMenu; the lookup is right only while json_groups
			// matches the rows shown.
			groupname = json_groups.getJSONObject(pos).getString("groupName");
		} catch (JSONException e) {
			e.printStackTrace();
		} 
    
    HttpConnection obj=new HttpConnection(handler);
    String[] key = {};
    String[] value = {};

    obj.setkey(key);
    obj.setvalue(value);
    obj.post(Global_Application.URL+"DeleteGroup.php?myuserid="+myuserid+"&groupName="+URLEncoder.encode(groupname), "0");
		
	}

}
