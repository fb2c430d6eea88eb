/*
 * A subclass returns a builder class from setSlidingMenu and may let the home icon toggle the
 * menu. onPostCreate instantiates that class by reflection and calls createSlidingMenu. Until then
 * slidingMenuBuilderBase stays null, which onOptionsItemSelected checks before toggling.
 */
package tickle.SlidingMenuImplementation.FromClass;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Base of the action bar screens. A subclass that returns a SlidingMenuBuilderBase subclass from
 * setSlidingMenu() gets a sliding menu, built after its onCreate (so after its setContentView).
 */
public abstract class ActivityBase extends SherlockFragmentActivity {
	protected SlidingMenuBuilderBase slidingMenuBuilderBase;

	/**
	 * The builder class of this screen's sliding menu, or null for no menu.
	 */
	public Class<?> setSlidingMenu() {
		return null;
	}

	/**
	 * Whether the action bar's home icon opens and closes the sliding menu.
	 */
	public boolean enableHomeIconActionSlidingMenu() {
		return false;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Class<?> builder = setSlidingMenu();
		if (builder != null) {
			try {
				// newInstance needs a public no-arg constructor. Any failure, or a class that is
				// not a builder, crashes the screen at creation.
				slidingMenuBuilderBase = (SlidingMenuBuilderBase) builder.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			slidingMenuBuilderBase.createSlidingMenu(this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && enableHomeIconActionSlidingMenu()
				&& slidingMenuBuilderBase != null) {
			slidingMenuBuilderBase.getSlidingMenu().toggle();
			return true;
		}
		// Every other item, or the home icon with no menu, goes to the normal handling.
		return super.onOptionsItemSelected(item);
	}
}
