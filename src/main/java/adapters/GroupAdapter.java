/*
 * Lists each element of a JSON array of groups as a row showing only its group name, with the
 * row's checkbox hidden and its members label made visible. Every call inflates a new view and
 * ignores any recycled one.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivalin.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupAdapter extends BaseAdapter {
	JSONArray jsonArray;

	Activity activity;
	/**
	 * The inflater is static, so all instances share it, and it is reassigned on every getView
	 * call.
	 */
	private static LayoutInflater inflater = null;

	public GroupAdapter(Activity addGropActivity,
			JSONArray groups) {
		jsonArray = groups;
		activity = addGropActivity;

	}

	@Override
	public int getCount() {

		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.groups, null);

		TextView tv = (TextView) view.findViewById(R.id.members);
		tv.setVisibility(View.VISIBLE);

		CheckBox chk = (CheckBox) view.findViewById(R.id.chkGrp);
		chk.setVisibility(View.GONE);
		try {
			JSONObject jObj = jsonArray.getJSONObject(position);
			
			tv.setText(jObj.getString("groupName"));
		} catch (JSONException e) {
			// A missing groupName or a non-object element leaves the label with its layout text.
			e.printStackTrace();
		}

		return view;
	}

}
