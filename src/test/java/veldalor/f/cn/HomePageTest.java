/*
 * Robolectric tests of the home tab's first page, driven through the view tree of the page that
 * HomeActivity's local activity manager holds under its tab label. Each test starts from
 * page(...), which waits until the subscription list has an adapter. The helpers rows, row, inner
 * and text then read that list, freshly built row views and the header-wrapped inner lists. The
 * ViewFlipper's displayed child shows which level is on screen: 0 for subscriptions, 1 for a
 * subscription's articles, 2 for collections and 3 for the guide. Server state is read from the
 * test base's server object, and offline runs clear the active network in the shadow
 * ConnectivityManager.
 */
package veldalor.f.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.meltatra.qimxsrcf.adapter.HomePageAdapter;
import cn.meltatra.qimxsrcf.domain.Order;
import cn.meltatra.qimxsrcf.utils.FileUtil;
import cn.meltatra.qimxsrcf.utils.JsonUtil;

public class HomePageTest extends AppTestBase {
	/**
	 * Per-user cache file that the tests parse with JsonUtil.parseOrderData2 to check what the
	 * page wrote after loading or deleting subscriptions.
	 */
	static final String OFFLINE_LIST = "/sdcard/SRC_FP/zhangsan/Cache/OfflineList.json";

	static HomePageActivity page(HomeActivity home) throws Exception {
		// The page is looked up by its tab label, so this string must match the label HomeActivity
		// registers; the cast throws if a different activity sits under it.
		final HomePageActivity h = (HomePageActivity) home.getLocalActivityManager().getActivity("首页");
		// The activity exists before its list is filled, so callers wait for the second-level list
		// to get an adapter before reading rows.
		waitFor(() -> rows(h) != null);
		return h;
	}

	static HomePageAdapter rows(HomePageActivity h) {
		// The cast assumes this list's adapter is set directly, not wrapped with headers like the
		// lists read through inner.
		return (HomePageAdapter) ((ListView) h.findViewById(R.id.homepage_second_Listview)).getAdapter();
	}

	/** The rows of a list with headers, without its headers and footers. */
	static ListAdapter inner(HomePageActivity h, int id) {
		ListAdapter a = ((ListView) h.findViewById(id)).getAdapter();
		// Returns null while no adapter is set, so waitFor conditions can test for it before
		// counting; otherwise the cast expects a list that has headers or footers.
		return a == null ? null : ((HeaderViewListAdapter) a).getWrappedAdapter();
	}

	static View row(HomePageActivity h, int position) {
		// Builds a new row view with no convert view, so it reflects the adapter's current data
		// even for rows that are off the screen.
		return rows(h).getView(position, null, (ListView) h.findViewById(R.id.homepage_second_Listview));
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void clickRow(HomePageActivity h, int id, int position) {
		ListView list = (ListView) h.findViewById(id);
		// The item click is sent with a null view, so the page's listener runs without a laid-out
		// child; idling the main looper then runs whatever the listener posted before the caller
		// asserts.
		list.performItemClick(null, position, position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static int shownChild(HomePageActivity h) {
		return ((ViewFlipper) h.findViewById(R.id.homepage_viewFlipper)).getDisplayedChild();
	}

	static void back(HomePageActivity h) {
		// Calls onKeyDown directly, so only the page's own back handling runs: it steps the
		// flipper back one level, or on the first level shows the press-again toast.
		h.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static void offline() {
		// With no active network info, the app's connectivity checks report offline for the rest
		// of the test.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	static int drawn(View view) {
		// Returns the resource id the drawable was created from, so tests compare against
		// R.drawable values; an ImageView is read by its image, any other view by its background.
		return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void subscriptionsShowHeaderRowsCountsMarksAndRefreshAndCacheForOffline() throws Exception {
		final HomePageActivity h = page(loginToHome());
		List<Order> list = rows(h).getList();
		// Three leading rows, then the five subscriptions the server holds for the user, in the
		// order the cache file lists them.
		assertEquals(8, list.size());
		assertEquals(Arrays.asList("我的收藏", "今日导读", "全部订阅", "宏观研究", "银行行业", "中信证券", "张分析师", "我的自选"),
				Arrays.asList(list.stream().map(Order::getItemName).toArray()));
		// The all row carries its own unread count, 36 here, separate from row 3's 14.
		assertEquals("36", list.get(2).getNoReadNum());
		View macro = row(h, 3), bank = row(h, 4);
		assertEquals("14", text(macro, R.id.count_orderread_tv));
		// These pin the tag and mark drawables expected for rows 3, 4 and 7, so a change in how
		// rows pick them shows up here.
		assertEquals(R.drawable.hong, drawn(macro.findViewById(R.id.order_read_biaoqian)));
		assertEquals(R.drawable.homepage_marks_notice, drawn(macro.findViewById(R.id.order_read_item_all)));
		assertEquals(R.drawable.lan, drawn(bank.findViewById(R.id.order_read_biaoqian)));
		assertEquals(R.drawable.notice_touming, drawn(bank.findViewById(R.id.order_read_item_all)));
		assertEquals(R.drawable.hui, drawn(row(h, 7).findViewById(R.id.order_read_biaoqian)));
		// The all row's mark view holds text rather than a drawable.
		assertEquals("all", text(row(h, 2), R.id.order_read_item_all));

		// The offline download screen's list: the five subscription rows, read back as it reads them.
		List<Order> cached = JsonUtil.parseOrderData2(FileUtil.ReadFile(OFFLINE_LIST));
		assertEquals(5, cached.size());
		assertEquals("中信证券", cached.get(2).getItemName());
		// The third cached entry carries item 13, type 5 and mode 3, the same codes the intent
		// test passes as iCode, tCode and mCode to open this subscription.
		assertEquals(13, cached.get(2).getItemId());
		assertEquals(5, cached.get(2).getTypeId());
		assertEquals(3, cached.get(2).getModeId());
		assertEquals(1, cached.get(0).getAlert());

		// New articles and the refresh button: 99 and more unread show as "99+".
		for (int i = 0; i < 85; i++) {
			Map<String, Object> a = new HashMap<String, Object>();
			a.put("ID", 5000 + i);
			// The list code matches the one in the row-3 subscription's cache file name, so the 85
			// articles add to row 3's 14 unread: 14 + 85 = 99, which must show as 99+.
			a.put("lists", Arrays.asList("3|1|11"));
			server.articles.publish(a);
		}
		// Refresh replaces the adapter, so the wait compares identity with the adapter held before
		// the click.
		final HomePageAdapter before = rows(h);
		click(h, R.id.homepage_mark_refresh);
		waitFor(() -> rows(h) != before);
		assertEquals("99+", text(row(h, 3), R.id.count_orderread_tv));

		// "已读" marks everything read on the server.
		final HomePageAdapter unread = rows(h);
		click(h, R.id.homepage_mark_read);
		waitFor(() -> rows(h) != unread);
		// Mark read zeroes both the subscription row and the all row.
		assertEquals("0", rows(h).getList().get(3).getNoReadNum());
		assertEquals("0", rows(h).getList().get(2).getNoReadNum());

		// Offline, refresh shows the cached list.
		offline();
		final HomePageAdapter online = rows(h);
		click(h, R.id.homepage_mark_refresh);
		// Offline refresh also swaps the adapter and shows the no-network toast; waiting for both
		// avoids asserting on the old adapter.
		waitFor(() -> rows(h) != online && "无可用网络连接".equals(ShadowToast.getTextOfLatestToast()));
		// The list rebuilt from the cache still has all eight rows, fixed rows included.
		assertEquals(8, rows(h).getCount());
		assertEquals("我的自选", rows(h).getList().get(7).getItemName());
	}

	@Test
	public void deleteLabelCancelsOnTheServerAndSplitsTheItemIdAtTheLastDash() throws Exception {
		final HomePageActivity h = page(loginToHome());
		// A name with a dash in it: the item id is what follows the last '-'.
		rows(h).getList().get(4).setItemName("银行-行业");
		// A left fling over the row shows its delete label.
		ListView list = (ListView) h.findViewById(R.id.homepage_second_Listview);
		// Aims at the vertical middle of the fifth visible child; getChildAt counts visible
		// children, so this is position 4 only while the list is scrolled to its top.
		int y = list.getChildAt(4).getTop() + list.getChildAt(4).getHeight() / 2;
		long t = android.os.SystemClock.uptimeMillis();
		// Down at x 300, then moves to 200 and up at 50 within 20 ms: 250 pixels of leftward
		// travel, which the list takes as the fling.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, y, 0));
		View bank = row(h, 4);
		// After the fling the row shows its delete label and hides its swipe area.
		assertTrue(shown(bank.findViewById(R.id.order_read_delete_tv)));
		assertFalse(shown(bank.findViewById(R.id.order_read_swipe_rel)));
		assertEquals("取消订阅", text(bank, R.id.order_read_delete_tv));
		bank.findViewById(R.id.order_read_delete_tv).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The toast quotes the full name, dash included.
		assertEquals("\"银行-行业\"订阅已取消", ShadowToast.getTextOfLatestToast());
		waitFor(() -> server.home.subscriptions.get("zhangsan").size() == 4);
		// The server loses item 12, the bank subscription's id; the local list drops to seven, so
		// row 4 becomes the next subscription.
		assertTrue(server.home.subscriptions.get("zhangsan").stream().noneMatch(r -> r.get("itemid").equals(12)));
		assertEquals(7, rows(h).getCount());
		assertEquals("中信证券", rows(h).getList().get(4).getItemName());
		// The offline cache file is rewritten as well, from five entries to four.
		waitFor(() -> JsonUtil.parseOrderData2(FileUtil.ReadFile(OFFLINE_LIST)).size() == 4);

		// A follow says so.
		swipe(h, 5);
		// A follow gets its own label and toast wording, distinct from a subscription's.
		assertEquals("取消关注", text(row(h, 5), R.id.order_read_delete_tv));
		row(h, 5).findViewById(R.id.order_read_delete_tv).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("\"张分析师\"关注已取消", ShadowToast.getTextOfLatestToast());
		waitFor(() -> server.home.subscriptions.get("zhangsan").size() == 3);
	}

	@Test
	public void deleteLabelOfflineShowsNoNetworkAndResetsTheRow() throws Exception {
		final HomePageActivity h = page(loginToHome());
		// Row 7 is the last entry, beyond the screen, so its delete label is opened with swipe
		// rather than a touch fling.
		swipe(h, 7);
		assertEquals("删除板块", text(row(h, 7), R.id.order_read_delete_tv));
		offline();
		row(h, 7).findViewById(R.id.order_read_delete_tv).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("无可用网络连接", ShadowToast.getTextOfLatestToast());
		// Offline, the click only toasts: the row stays, its delete flag is back to 0, the label
		// hides and the server still holds all five subscriptions.
		assertEquals(8, rows(h).getCount());
		assertEquals(0, rows(h).getList().get(7).getDeleteBtn());
		assertFalse(shown(row(h, 7).findViewById(R.id.order_read_delete_tv)));
		assertEquals(5, server.home.subscriptions.get("zhangsan").size());
	}

	/** What the screen's left fling over a subscription row leaves behind (for rows below the screen's end). */
	static void swipe(HomePageActivity h, int position) {
		Order order = rows(h).getList().get(position);
		order.setDeleteBtn(1);
		order.setSwipeBtn(1);
		order.setAcount_read(1);
		// The adapter's own list is passed back after the three flags change, so the row redraws
		// with its delete label shown.
		rows(h).SwipeList(rows(h).getList());
	}

	@Test
	public void subscriptionOpensItsListWithRefreshLoadMoreDetailAndBack() throws Exception {
		final HomePageActivity h = page(loginToHome());
		clickRow(h, R.id.homepage_second_Listview, 3);
		// Opening a subscription fills the third-level list with a first page of ten articles.
		waitFor(() -> inner(h, R.id.homepage_third_Listview) != null && inner(h, R.id.homepage_third_Listview).getCount() == 10);
		assertEquals(1, shownChild(h));
		assertEquals("宏观研究", text(h.findViewById(R.id.homepage_third_Listview), R.id.order_head_title));
		// Loading stores a timestamp in the timeStampData preferences and caches the response in a
		// file named after the subscription's codes.
		assertFalse(h.getSharedPreferences("timeStampData", 0).getString("timeStamp", "").isEmpty());
		assertTrue(FileUtil.fileIsExists("/sdcard/SRC_FP/zhangsan/Center/Order/HomePage_3_1_11.json"));

		// The second page takes the count from 10 to 14; a further load-more finds nothing and
		// only toasts, and a refresh with nothing new toasts too.
		h.OnLoadMore();
		waitFor(() -> inner(h, R.id.homepage_third_Listview).getCount() == 14);
		h.OnLoadMore();
		waitFor(() -> "数据已加载完毕".equals(ShadowToast.getTextOfLatestToast()));
		h.OnRefresh();
		waitFor(() -> "无更新的数据".equals(ShadowToast.getTextOfLatestToast()));

		clickRow(h, R.id.homepage_third_Listview, 2);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// List position 2 opens article 1014, whose ID travels as a string beside mode 1.
		assertEquals(1, detail.getIntExtra("modeId", 0));
		assertEquals("1014", detail.getStringExtra("ID"));

		// The first back returns the flipper to the subscription list; the second, already there,
		// shows the press-again toast instead of leaving.
		back(h);
		assertEquals(0, shownChild(h));
		back(h);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

		// The "all" row lists the articles of every subscription.
		clickRow(h, R.id.homepage_second_Listview, 2);
		waitFor(() -> inner(h, R.id.homepage_third_Listview).getCount() == 10
				&& "全部订阅".equals(text(h.findViewById(R.id.homepage_third_Listview), R.id.order_head_title)));
		clickRow(h, R.id.homepage_third_Listview, 2);
		// The same position in the all list opens a different article, 1036.
		assertEquals("1036", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("ID"));
	}

	@Test
	public void collectionsShowFoldersAndTheirItems() throws Exception {
		final HomePageActivity h = page(loginToHome());
		// Row 0 opens collections on flipper child 2, with the total in the list header.
		clickRow(h, R.id.homepage_second_Listview, 0);
		waitFor(() -> inner(h, R.id.homepage_fourth_Listview) != null);
		ListView list = (ListView) h.findViewById(R.id.homepage_fourth_Listview);
		assertEquals(2, shownChild(h));
		// The header shows 3 and the inner list holds three folders; the first folder counts 2
		// items.
		assertEquals("3", text(list, R.id.collect_head_rel_all));
		assertEquals(3, inner(h, R.id.homepage_fourth_Listview).getCount());
		View folder = inner(h, R.id.homepage_fourth_Listview).getView(0, null, list);
		assertEquals("研报收藏", text(folder, R.id.collect_folder_itemtitle));
		assertEquals("2", text(folder, R.id.count_collect_folder_tv));

		// The same ListView is reused for a folder's items with a new header title; position 1 is
		// inner index 0 because the header takes position 0.
		clickRow(h, R.id.homepage_fourth_Listview, 1);
		assertEquals("研报收藏", text(list, R.id.collect_item_head_title));
		View item = inner(h, R.id.homepage_fourth_Listview).getView(1, null, list);
		assertEquals("银行业点评（第1期）", text(item, R.id.collect_item_title));
		assertEquals("宏观研究所", text(inner(h, R.id.homepage_fourth_Listview).getView(0, null, list), R.id.collect_item_modeName));
		// Position 2 is inner index 1, which opens article 1015 with mode 2.
		clickRow(h, R.id.homepage_fourth_Listview, 2);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(2, detail.getIntExtra("modeId", 0));
		assertEquals("1015", detail.getStringExtra("ID"));

		// Back from a folder's items stays on child 2, back on the folder list; clicking the
		// header at position 0 then lists all collections, and two backs reach the subscriptions.
		back(h);
		assertEquals(2, shownChild(h));
		clickRow(h, R.id.homepage_fourth_Listview, 0);
		assertEquals("所有收藏", text(list, R.id.collect_item_head_title));
		assertEquals(3, inner(h, R.id.homepage_fourth_Listview).getCount());
		back(h);
		back(h);
		assertEquals(0, shownChild(h));
	}

	@Test
	public void guideRowShowsTheGuidePages() throws Exception {
		final HomePageActivity h = page(loginToHome());
		// Row 1 opens the guide on flipper child 3, whose tab strip titles the three pages.
		clickRow(h, R.id.homepage_second_Listview, 1);
		waitFor(() -> "宏观导读".equals(text(h.findViewById(R.id.cur_linear), R.id.f_page_title)));
		assertEquals(3, shownChild(h));
		assertEquals("公司导读", text(h.findViewById(R.id.cur_linear), R.id.th_page_title));
		// Clicking the second title moves the pager to page 1, whose WebView loads the second
		// guide page from the server's base URL.
		click(h, R.id.sec_page_title);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) h.findViewById(R.id.viewpager);
		assertEquals(1, pager.getCurrentItem());
		View page = pager.findViewById(R.id.second_page_webview);
		assertEquals(server.baseUrl() + "files/guide/2.html", shadowOf((android.webkit.WebView) page).getLastLoadedUrl());
	}

	@Test
	public void fCodeOneIntentAndMyhomepageBroadcastOpenTheItemList() throws Exception {
		Intent intent = login("zhangsan", "123456");
		// These extras on the intent the login screen starts make HomeActivity open the bank
		// subscription's article list straight away.
		intent.putExtra("fCode", 1).putExtra("tCode", 4).putExtra("mCode", 2).putExtra("iCode", 12).putExtra("mTitle", "银行行业");
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		final HomePageActivity h = page(controller.get());
		// The bank subscription has four articles.
		waitFor(() -> inner(h, R.id.homepage_third_Listview) != null && inner(h, R.id.homepage_third_Listview).getCount() == 4);
		assertEquals(1, shownChild(h));
		assertEquals("银行行业", text(h.findViewById(R.id.homepage_third_Listview), R.id.order_head_title));

		// A new intent to the running HomeActivity switches the open list to another subscription;
		// h is still the same page object, now showing three articles.
		controller.newIntent(new Intent().putExtra("fCode", 1).putExtra("tCode", 5).putExtra("mCode", 3).putExtra("iCode", 13)
				.putExtra("mTitle", "中信证券"));
		waitFor(() -> "中信证券".equals(text(h.findViewById(R.id.homepage_third_Listview), R.id.order_head_title))
				&& inner(h, R.id.homepage_third_Listview).getCount() == 3);
	}
}
