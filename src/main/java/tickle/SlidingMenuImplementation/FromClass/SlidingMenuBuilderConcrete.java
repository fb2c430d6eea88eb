/*
 * Extends the base builder's item-click handling: it first shows a long toast with the clicked
 * item's Id, then delegates to the base behaviour.
 */
package tickle.SlidingMenuImplementation.FromClass;

import android.widget.Toast;

import tickle.SlidingMenuImplementation.SlidingMenuListItem;

public class SlidingMenuBuilderConcrete extends SlidingMenuBuilderBase {
	@Override
	public void onListItemClick(SlidingMenuListItem selectedSlidingMenuListItem) {
		Toast.makeText(activity, selectedSlidingMenuListItem.Id+"", Toast.LENGTH_LONG).show();
		
		super.onListItemClick(selectedSlidingMenuListItem);
	}
	
}
