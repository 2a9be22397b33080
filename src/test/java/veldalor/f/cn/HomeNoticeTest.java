/*
 * Tests the alert settings screen opened from the home page: the subscriptions it lists, the code
 * string it builds from their alert flags, and posting that code to the stub server. After a post,
 * Cache.home_notice marks that the home list must load again. Returning to the tabs clears the
 * flag and redraws the rows with the new markers. A second test points Cache.mainPath at a closed
 * port and checks that both the load and the post end with a toast.
 */
package veldalor.f.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.meltatra.qimxsrcf.adapter.HomePageAdapter;
import cn.meltatra.qimxsrcf.domain.Cache;

public class HomeNoticeTest extends AppTestBase {

	@Test
	public void roamingAlertsRoundTripAndTheHomeListShowsTheNewMarkers() throws Exception {
		HomeActivity home = loginToHome();
		final HomePageActivity h = HomePageTest.page(home);
		// Home row 4 starts with its alert off; the test expects it to be on once the post is
		// done.
		assertEquals(0, HomePageTest.rows(h).getList().get(4).getAlert());
		click(h, R.id.homepage_mark_notice);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomeNoticeActivity.class.getName(), next.getComponent().getClassName());

		final HomeNoticeActivity n = Robolectric.buildActivity(HomeNoticeActivity.class, next).setup().get();
		final ListView list = (ListView) n.findViewById(R.id.notice_listview);
		waitFor(() -> list.getAdapter() != null);
		// The adapter holds the 5 subscriptions, in the order initCode lists them.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("11|1,12|0,13|0,14|0,1|0", n.initCode());
		// Each click toggles one row's flag: position 1 turns on and position 0 turns off.
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 0, 0);
		// initCode sends each alert as "RoamId|Alert".
		assertEquals("11|0,12|1,13|0,14|0,1|0", n.initCode());

		click(n, R.id.notice_over);
		waitFor(() -> n.isFinishing());
		assertTrue(Cache.home_notice);
		// The server stores the flags in the same order, so its index 1 is now 1 and its index 0
		// is now 0.
		assertEquals(1, server.home.subscriptions.get("zhangsan").get(1).get("Alert"));
		assertEquals(0, server.home.subscriptions.get("zhangsan").get(0).get("Alert"));

		// Back on the home tab the list is loaded again with the new markers.
		final HomePageAdapter before = HomePageTest.rows(h);
		backToTabs();
		waitFor(() -> HomePageTest.rows(h) != before);
		assertFalse(Cache.home_notice);
		assertEquals(1, HomePageTest.rows(h).getList().get(4).getAlert());
		// Row 4, now with its alert on, draws the notice marker, while row 3 keeps the transparent
		// one.
		assertEquals(R.drawable.homepage_marks_notice, HomePageTest.drawn(HomePageTest.row(h, 4).findViewById(R.id.order_read_item_all)));
		assertEquals(R.drawable.notice_touming, HomePageTest.drawn(HomePageTest.row(h, 3).findViewById(R.id.order_read_item_all)));
	}

	@Test
	public void unreachableServerEndsTheLoadAndThePost() throws Exception {
		Cache.mainPath = "http://127.0.0.1:1/";
		final HomeNoticeActivity n = Robolectric.buildActivity(HomeNoticeActivity.class).setup().get();
		// The failed list load shows the first toast and hides the spinner.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertFalse(shown(n.findViewById(R.id.notice_progressbar)));
		// Done before any list has loaded.
		click(n, R.id.notice_over);
		// The failed post shows a second toast and shows the done button again, so the user can
		// retry.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertTrue(shown(n.findViewById(R.id.notice_over)));
	}
}
