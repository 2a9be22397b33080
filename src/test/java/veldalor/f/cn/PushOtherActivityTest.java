/*
 * Tests OtherActivity, the subscription list that a tap on the push service's notification opens.
 * openSubscription() logs in, delivers that tap for PushMessageTest.SUB, builds the started
 * activity from its intent and waits for the first page of ten rows. rows() and firstTitle() read
 * the adapter that the list view wraps in a HeaderViewListAdapter. The tests cover paging, refresh
 * through OnRefresh, the header tab buttons, the view flipper with the back key, failures against
 * a closed port and row recycling in OrderAdapter.
 */
package veldalor.f.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.meltatra.qimxsrcf.adapter.OrderAdapter;
import cn.meltatra.qimxsrcf.domain.Cache;
import cn.meltatra.qimxsrcf.domain.Order;
import stubserver.PushService;

/** OtherActivity, the list a subscription notification of the push service opens. */
public class PushOtherActivityTest extends AppTestBase {

	/** Opens the push service's own notification for a subscription message and returns the list it opens. */
	private OtherActivity openSubscription() throws Exception {
		login("zhangsan", "123456");
		PushService.open(RuntimeEnvironment.getApplication(), PushMessageTest.SUB);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final OtherActivity other = Robolectric.buildActivity(OtherActivity.class, next).setup().get();
		// A first page holds ten rows, the count the paging tests build on.
		waitFor(() -> rows(other) == 10);
		return other;
	}

	private static ListView list(OtherActivity other) {
		return (ListView) other.findViewById(R.id.other_activity_Listview);
	}

	private static int rows(OtherActivity other) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list(other).getAdapter();
		// The list's adapter is a HeaderViewListAdapter, so rows() counts only the data rows of
		// the wrapped adapter; it returns 0 until an adapter is set.
		return adapter == null ? 0 : adapter.getWrappedAdapter().getCount();
	}

	private static String firstTitle(OtherActivity other) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list(other).getAdapter();
		// Builds row 0 fresh from the wrapped adapter, so the title reflects the adapter's current
		// list.
		View row = adapter.getWrappedAdapter().getView(0, null, list(other));
		return ((TextView) row.findViewById(R.id.order_item_title)).getText().toString();
	}

	@Test
	public void subscriptionListLoadsRefreshesAndLoadsMore() throws Exception {
		final OtherActivity other = openSubscription();
		assertEquals("宏观周报", ((TextView) other.findViewById(R.id.order_head_title)).getText().toString());
		assertFalse(shown(other.findViewById(R.id.other_activity_progressBar)));

		// The subscription has 14 articles, so the second page adds four and the next request
		// reports that all data has been loaded.
		click(other, R.id.load_more_view);
		waitFor(() -> rows(other) == 14);
		click(other, R.id.load_more_view);
		waitFor(() -> "数据已加载完毕".equals(ShadowToast.getTextOfLatestToast()));

		other.OnRefresh(); // what RefreshListView calls when it is pulled down and let go
		// With nothing new on the server, the refresh ends with the no-update toast.
		waitFor(() -> "无更新的数据".equals(ShadowToast.getTextOfLatestToast()));

		Map<String, Object> article = new HashMap<String, Object>();
		article.put("ID", 1999);
		article.put("lists", Arrays.asList("3|1|11"));
		article.put("typeid", 3);
		article.put("modeid", 1);
		article.put("Title", "宏观周报第15期");
		article.put("AbstractTxt", "摘要");
		article.put("InstituteName", "宏观研究所");
		article.put("AuthorName", "王宏观");
		article.put("Date", "2026-12-15");
		// Publishing one new article tagged "3|1|11", matching the message's t, m and i, makes the
		// next refresh bring it in.
		server.articles.publish(article);
		other.OnRefresh();
		// The refresh reloads one page of ten rows with the new article first.
		waitFor(() -> rows(other) == 10 && "宏观周报第15期".equals(firstTitle(other)));
	}

	@Test
	public void backReturnsHomeAndTheTabButtonsRespond() throws Exception {
		OtherActivity other = openSubscription();
		click(other, R.id.other_activity_button1);
		assertTrue(other.findViewById(R.id.other_activity_button1).isSelected());
		assertFalse(other.findViewById(R.id.other_activity_button0).isSelected());
		click(other, R.id.other_activity_button2);
		assertTrue(other.findViewById(R.id.other_activity_button2).isSelected());
		// The selected tab's label takes the itemclick colour.
		assertEquals(other.getResources().getColor(R.color.itemclick), ((TextView) other.findViewById(R.id.other_activity_tv3)).getCurrentTextColor());
		click(other, R.id.other_activity_button0);
		assertTrue(other.findViewById(R.id.other_activity_button0).isSelected());

		// An item shows the flipper's second page; back closes it first, then goes home.
		list(other).performItemClick(null, 2, 0);
		ViewFlipper flipper = (ViewFlipper) other.findViewById(R.id.other_activity_viewFlipper);
		assertEquals(1, flipper.getDisplayedChild());
		other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, flipper.getDisplayedChild());
		// The back button leaves for HomeActivity.
		click(other, R.id.other_activity_back);
		assertEquals(HomeActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedFetchesEndTheirLoadingAndNoChangeBeforeAnyFetchEndsTheRefresh() throws Exception {
		OtherActivity first = openSubscription();
		// Against a closed port the load-more request must fail, show one toast and leave the
		// load-more label showing.
		Cache.mainPath = "http://127.0.0.1:1/";
		click(first, R.id.load_more_view);
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertTrue(shown(first.findViewById(R.id.load_more_tv)));
		// A new screen shows the cached list, but its own fetch fails.
		OtherActivity other = Robolectric.buildActivity(OtherActivity.class, first.getIntent()).setup().get();
		// The new screen still fills ten rows from the list the first one cached, while its own
		// fetch shows a second failure toast.
		waitFor(() -> ShadowToast.shownToastCount() == 2 && rows(other) == 10);
		Cache.mainPath = server.baseUrl();
		// With the server back, a refresh that finds no change ends with the no-update toast, even
		// though no earlier fetch on this screen succeeded.
		other.OnRefresh();
		waitFor(() -> "无更新的数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aRecycledRowKeepsNoEarlierTitleOrTags() {
		Order a = new Order();
		a.setTitle("宏观周报");
		a.setPropert(new String[] { "宏观研究所" });
		Order b = new Order();
		b.setPropert(new String[] { null });
		OrderAdapter adapter = new OrderAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(a, b));
		// Row 0's view is passed back as the recycled view for row 1, so b's missing title and
		// null tag must blank what row 0 set.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals("", ((TextView) row.findViewById(R.id.order_item_title)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.order_item_propert)).getText().toString());
	}
}
