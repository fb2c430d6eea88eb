/*
 * Supplies the sliding menu's items by returning a new, empty ArrayList on each call; the activity
 * argument is not used.
 */
package tickle.SlidingMenuImplementation.FromClass;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import tickle.SlidingMenuImplementation.SlidingMenuListItem;

public final class SlidingMenuList {
	
	public static final List<SlidingMenuListItem> getSlidingMenu(Activity activity) {
				
		List<SlidingMenuListItem> items=new ArrayList<SlidingMenuListItem>();
		return items;

	}
	
}
