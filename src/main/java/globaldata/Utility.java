/*
 * One static helper that fixes a ListView's height so it can sit inside a scrolling parent.
 */
package globaldata;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Utility {

	/**
	 * Sets the list's height to the sum of its rows and dividers, so that a ListView inside a
	 * ScrollView shows every row.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
			return;
		// Before the first layout the list has no width yet, so rows are measured unbounded then.
		int widthSpec = listView.getWidth() > 0 ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST) : View.MeasureSpec.UNSPECIFIED;
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View view = listAdapter.getView(i, null, listView);
			// Rows inflated without a parent may have no layout params, which measuring needs.
			if (view.getLayoutParams() == null)
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			view.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows. For example, 3 rows of 48 px with a 1 px divider give
		// 146, and an empty adapter gives 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
