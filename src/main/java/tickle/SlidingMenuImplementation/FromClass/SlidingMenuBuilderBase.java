/*
 * Owns one ActivityBase's SlidingMenu and the list fragment shown in it. The fragment is handed
 * this builder, so item taps come back to onListItemClick. slidingMenu stays null until
 * createSlidingMenu runs.
 */
package tickle.SlidingMenuImplementation.FromClass;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import tickle.SlidingMenuImplementation.SlidingMenuListItem;

/**
 * Builds the sliding menu of an ActivityBase and holds it. Subclasses need a public no-arg
 * constructor, because ActivityBase creates them by reflection.
 */
public class SlidingMenuBuilderBase {
	protected ActivityBase activity;
	protected SlidingMenu slidingMenu;

	/**
	 * Called by ActivityBase once its content is set: attaches the menu over the content and puts
	 * a new SlidingMenuListFragment into it.
	 */
	public void createSlidingMenu(ActivityBase activity) {
		this.activity = activity;
		slidingMenu = new SlidingMenu(activity);
		// The menu must be attached first, because the fragment below goes into the menu's
		// container, found by its id in the activity's views.
		slidingMenu.attachToActivity(activity);

		SlidingMenuListFragment fragment = new SlidingMenuListFragment();
		fragment.setMenuBuilder(this);
		// The commit runs asynchronously, so the fragment appears once the transaction executes.
		activity.getSupportFragmentManager().beginTransaction()
				.replace(slidingMenu.getMenu().getId(), fragment).commit();
	}

	/**
	 * A chosen item closes the menu.
	 */
	public void onListItemClick(SlidingMenuListItem selectedSlidingMenuListItem) {
		// showContent slides the menu closed over the content.
		slidingMenu.showContent();
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}
}
