/*
 * Adds nothing to ViewPager. The two-argument constructor is the one layout inflation calls.
 */
package myclasses;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home tabs' ViewPager, inflated from home_tab. Swiping stays on.
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
