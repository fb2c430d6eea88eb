/*
 * Supplies the home ViewPager with three fragment tabs, each created once per adapter.
 */
package adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brivalin.app.FragmentTab1;
import com.brivalin.app.FragmentTab2;
import com.brivalin.app.FragmentTab3;

/**
 * The three home tabs: 0 camera, 1 tickles, 2 reactions. The instances are kept, so that the
 * getItem calls HomeActivity makes itself return the fragments the pager shows.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Built when the adapter is constructed, and getItem returns these same instances. An index
	 * outside 0 to 2 throws ArrayIndexOutOfBoundsException.
	 */
	private Fragment[] tabs = { new FragmentTab1(), new FragmentTab2(), new FragmentTab3() };

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		return tabs[index];
	}

	@Override
	public int getCount() {
		return tabs.length;
	}
}
