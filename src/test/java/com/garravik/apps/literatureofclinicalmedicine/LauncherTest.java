/*
 * Starts the launcher and takes its guest entry into MainActivity. It then clicks the five bottom
 * tabs in order, so the title left at the end belongs to the last tab.
 */
package com.garravik.apps.literatureofclinicalmedicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Start: the launcher, and browsing as a guest through "随便看看". */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Before
	public void setUp() {
		Backend.start();
	}

	@Test
	public void justLookOpensMainWithFiveTabs() throws Exception {
		HomePageActivyty home = Robolectric.setupActivity(HomePageActivyty.class);
		home.findViewById(R.id.activity_homepage_just_look).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The launcher finishes itself as it starts the main screen.
		assertTrue(home.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		int[] tabs = { R.id.activity_main_menu_item_1, R.id.activity_main_menu_item_2,
				R.id.activity_main_menu_item_3, R.id.activity_main_menu_item_4,
				R.id.activity_main_menu_item_5 };
		for (int tab : tabs) {
			main.findViewById(tab).performClick();
			// Gives each tab's loads a pass before the next click.
			Backend.waitFor(() -> true);
		}
		// 设置 is the title of tab 5, the last one clicked.
		assertEquals("设置", ((TextView) main.findViewById(R.id.activity_all_title)).getText().toString());
	}
}
