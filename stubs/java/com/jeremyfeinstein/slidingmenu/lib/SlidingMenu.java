/*
 * Stand-in for jfeinstein's SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu),
 * which Maven Central does not serve. It does not slide: it is a view laid over the activity's
 * content that holds the menu container and is shown or hidden.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	private FrameLayout menu;

	public SlidingMenu(Context context) {
		super(context);
		menu = new FrameLayout(context);
		menu.setId(View.generateViewId());
		addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Touches on the open menu do not fall through to the content below.
		setClickable(true);
		setVisibility(View.GONE);
	}

	/**
	 * The container the menu fragment goes into (its id is the fragment's container id).
	 */
	public View getMenu() {
		return menu;
	}

	/**
	 * Adds the menu on top of the activity's content; call it after setContentView, which would
	 * otherwise remove it.
	 */
	public void attachToActivity(Activity activity) {
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		setVisibility(View.VISIBLE);
		bringToFront();
	}

	public void showContent() {
		setVisibility(View.GONE);
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}
}
