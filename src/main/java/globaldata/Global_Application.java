/*
 * Holds app-wide state in static fields: the server URL and storage folders set in onCreate,
 * country tables built once in the static initializer, and data and flags that screens share.
 * Application.onCreate runs before any activity, so URL and root are set before screens read them.
 * Static fields live as long as the process.
 */
package globaldata;

import android.app.Application;
import android.os.Environment;

import com.brivalin.app.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import myclasses.Country;

import org.json.JSONArray;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class Global_Application extends Application {

	// Server base URL, ends with "/" (read from R.string.server_url in onCreate).
	public static String URL;
	// Media cache and profile-picture folders, both ending with "/".
	public static String root, root1;
	// Country display names and their dialling codes (no "+"), parallel and sorted by name.
	public static String[] country_names, country_code;

	public static ArrayList<Country> countryList1 = new ArrayList<Country>();
	public static JSONArray tickles = new JSONArray();
	public static JSONArray punches = new JSONArray();
	public static String[] typeArray, nameArray, idArray, id2Array, ssArray;
	public static String id, name, filename1, Context_open_from;
	public static boolean setTab3, ShareFromTab3, redirect_chat_room, update, reactions, picture_tickles;
	public static boolean frm_share, Private, NSFW, Download, sw2;
	public static int page_number;
	public static String tickleName;
	public static ArrayList<String> tgroupList;

	static {
		// Every ISO region that has a dialling code, keyed by its display name.
		TreeMap<String, String> countries = new TreeMap<String, String>(Collator.getInstance());
		PhoneNumberUtil util = PhoneNumberUtil.getInstance();
		// Regions libphonenumber does not support are skipped. For example, "ES" gives "Spain" in
		// an English locale and the code "34". Names follow the default locale at class load.
		for (String iso : Locale.getISOCountries())
			if (util.getSupportedRegions().contains(iso))
				countries.put(new Locale("", iso).getDisplayCountry(), String.valueOf(util.getCountryCodeForRegion(iso)));
		country_names = new String[countries.size()];
		country_code = new String[countries.size()];
		int i = 0;
		// TreeMap iterates in sorted order, so index i in both arrays belongs to the same country.
		for (Map.Entry<String, String> e : countries.entrySet()) {
			country_names[i] = e.getKey();
			country_code[i++] = e.getValue();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		URL = getString(R.string.server_url);
		String sd = Environment.getExternalStorageDirectory().getPath();
		root = sd + "/brivalin/";
		root1 = sd + "/brivalin/ProfilePictures/";
	}
}
