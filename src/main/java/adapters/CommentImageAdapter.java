/*
 * Fills a list from a JSON array of comment objects, one row per element. A fresh row is inflated
 * only when no recycled view is given: its two labels get their asset fonts once and are cached in
 * a ViewHolder kept as the view's tag. Recycled rows reuse that holder, and only their text is
 * rewritten.
 */
package adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivalin.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class CommentImageAdapter extends BaseAdapter {
	JSONArray jsonArray;
	private Activity activity;

	public CommentImageAdapter(Activity a, JSONArray ms) {
		activity = a;
		jsonArray = ms;
	}

	@Override
	public int getCount() {

		// The count follows the array's current length, so elements added to the same array appear
		// once the list is refreshed.
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the JSON object, so callers must index the array themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.comment, null);
			holder = new ViewHolder();

			holder.TiComment = (TextView) vi.findViewById(R.id.Ticomment);
			Typeface tf = Typeface.createFromAsset(activity.getAssets(),
					"RobotoCondensed-Light.ttf");
			holder.TiComment.setTypeface(tf);

			holder.TiCommentOf = (TextView) vi.findViewById(R.id.TicommentOf);
			tf = Typeface.createFromAsset(activity.getAssets(),
					"Roboto-Thin.ttf");
			holder.TiCommentOf.setTypeface(tf);
			vi.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		try {
			JSONObject jobj = jsonArray.getJSONObject(position);
			ViewHolder holder2 = (ViewHolder) vi.getTag();

			holder2.TiComment.setText(jobj.optString("comment"));
			// only the first word of the commenter's name is shown
			holder2.onlyname = jobj.optString("commentOf").split(" ");
			// If commentOf is missing, optString gives an empty string, and splitting it yields
			// one empty element, so index 0 still exists and the label is left blank.
			holder2.TiCommentOf.setText(holder2.onlyname[0]);

		} catch (JSONException e) {
			// getJSONObject throws when the element is not an object; the row is then returned
			// showing its previous or layout-default text.
			e.printStackTrace();
		}

		return vi;
	}

	static class ViewHolder {
		TextView TiComment;
		TextView TiCommentOf;
		String[] onlyname;
	}
}
