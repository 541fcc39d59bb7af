/*
 * Checks the lot home page reached through a lot account login: the lot's name and space counts,
 * the ad pager that turns by itself with its row of dots, and where each button leads. The pager
 * is turned by idling the main looper over simulated time.
 */
package com.torravia.wotingcheshangjia;

import static com.torravia.wotingcheshangjia.Screens.next;
import static com.torravia.wotingcheshangjia.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

	/**
	 * The dot at focused is enabled and every other dot is disabled.
	 */
	void assertFocusedDot(LinearLayout dots, int focused) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			assertEquals(i == focused, dots.getChildAt(i).isEnabled());
		}
	}

	@Test
	public void showsTheLotTurnsTheAdsAndOpensItsRecords() throws Exception {
		HomePageActivity home = Screens.lotHomePage();
		View screen = home.getWindow().getDecorView();
		assertEquals("东门停车场", text(screen, R.id.home_title));
		assertEquals("120", text(screen, R.id.zonggong_textView));
		assertEquals("37", text(screen, R.id.shengyu_textView));
		// an answer with no description leaves the counts
		assertFalse(home.cheweiParseJson("{\"parkDesc\":[]}"));
		assertEquals("120", text(screen, R.id.zonggong_textView));

		ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.point_group);
		int start = pager.getCurrentItem();
		// Dots follow the page position modulo 3, so a start on a multiple of 3 shows dot 0.
		assertEquals(0, start % 3);
		assertFocusedDot(dots, 0);
		// Three simulated seconds turn the pager one page, and ten more seconds turn it two pages,
		// bringing the dots back to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(start + 1, pager.getCurrentItem());
		assertFocusedDot(dots, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(start + 3, pager.getCurrentItem());
		assertFocusedDot(dots, 0);

		home.findViewById(R.id.pay_Btn).performClick();
		next(home, IssuingActivity.class);
		home.findViewById(R.id.shake_Btn).performClick();
		next(home, ChargeActivity.class);
		home.findViewById(R.id.search_parking_Btn).performClick();
		// The parking search button answers with a toast.
		assertEquals("开发中，敬请期待！", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.activity_homepage_back_btn).performClick();
		assertTrue(home.isFinishing());
	}
}
