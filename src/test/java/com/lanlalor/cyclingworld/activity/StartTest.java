/*
 * Checks the first start: the guide pager is moved to its last page and its button leads to
 * MainActivity with the first tab selected and tab tag "0". A second Host.start must then open
 * MainActivity directly, relying on the guide flag kept from the first run.
 */
package com.lanlalor.cyclingworld.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsTheGuideThenTheMainScreenAndASecondStartGoesStraightThere() throws Exception {
		Host host = Host.start();
		NavigationActivity guide = host.current(NavigationActivity.class);
		((ViewPager) guide.findViewById(R.id.navigation_viewpager)).setCurrentItem(4); // swiped to the last page
		host.idle();
		guide.findViewById(R.id.experience_btn).performClick();
		host.idle();
		MainActivity main = host.current(MainActivity.class);
		assertTrue(main.findViewById(R.id.tab1_btn).isSelected());
		assertEquals("0", ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		host.stop();

		Host again = Host.start();
		again.current(MainActivity.class);
		again.stop();
	}
}
