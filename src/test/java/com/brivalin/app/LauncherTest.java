/*
 * Checks the launch activity. With no stored login it stays open and shows the login and tutorial
 * buttons. With a stored login it starts HomeActivity by its action string and finishes, and that
 * home screen builds three action-bar tabs.
 */
package com.brivalin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends AppTestBase {

	@Test
	public void launcherShowsLoginAndTutorialButtons() {
		ParseStarterProjectActivity a = Robolectric.buildActivity(ParseStarterProjectActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.fblogin).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnTutorial).getVisibility());
		assertTrue(!a.isFinishing());
	}

	@Test
	public void storedLoginOpensHome() {
		storeLogin("42", "Ann Lee");
		ParseStarterProjectActivity a = Robolectric.buildActivity(ParseStarterProjectActivity.class).setup().get();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("android.intent.action.HomeActivity", next.getAction());
		assertTrue(a.isFinishing());
		// Building HomeActivity from the captured intent checks that the intent alone is enough to
		// launch home.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		assertEquals(3, home.getSupportActionBar().getTabCount());
	}
}
