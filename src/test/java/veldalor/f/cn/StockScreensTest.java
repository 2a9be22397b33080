/*
 * Runs the screens the stock tab opens, one user flow at a time: search, block edit, alerts, a
 * stock opened from a notification, and the screens closing when their list fails to load. Each
 * secondary activity is built by hand from the intent that the tab's click recorded, because
 * Robolectric only records started activities and does not launch them. Changes are checked on the
 * screens and, through server.stocks, in the server's stored data. Most steps wait with waitFor,
 * because the screens load over the network asynchronously.
 */
package veldalor.f.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.meltatra.qimxsrcf.domain.Cache;

/** The screens the stock tab opens (search, edit, alerts) and a stock opened from a notification. */
public class StockScreensTest extends StockTestBase {

	@Test
	public void searchRefusesAnEmptyCodeShowsTheReasonForAnUnknownOneAndOpensAKnownStocksNews() throws Exception {
		StockActivity s = stockTab();
		click(s, R.id.stock_search);
		// started() asserts that the tab's click asked for StockSearchActivity and returns that
		// intent.
		final StockSearchActivity search = Robolectric.buildActivity(StockSearchActivity.class, started(s, StockSearchActivity.class)).setup().get();
		assertTrue(shown(search.findViewById(R.id.num_keyboard)));
		assertEquals("查看资讯", text(search, R.id.num_key_search));

		// The info button with an empty field is refused with a toast before any request is sent.
		click(search, R.id.stock_search_info_btn);
		assertEquals("股票代码不能为空", ShadowToast.getTextOfLatestToast());
		keys(search, R.id.num_key_1, R.id.num_key_2, R.id.num_key_3, R.id.num_key_search);
		waitFor(() -> "没有找到该股票".equals(ShadowToast.getTextOfLatestToast()));
		// An unknown code leaves the search screen open.
		assertFalse(search.isFinishing());

		// The 600 key enters three digits at once, so with three zeros the field reads "600000".
		keys(search, R.id.num_key_clear, R.id.num_key_600, R.id.num_key_0, R.id.num_key_0, R.id.num_key_0, R.id.num_key_search);
		waitFor(() -> search.isFinishing());
		// A found code is left in Cache.searcheCode, where the tab reads it when shown again.
		assertEquals("600000", Cache.searcheCode);
		backToTabs();
		// Flipper child 1 is a single stock's news page.
		assertEquals(1, flipped(s));
		final ListView news = list(s, R.id.stock_second_Listview);
		// newsRows subtracts the three non-article items, so 10 means 13 adapter items.
		waitFor(() -> newsRows(news) == 10);
		assertEquals("浦发银行", text(s, R.id.single_stockinfo_head_title));
	}

	/** Drags a row by its grabber onto another row, as a finger does. */
	static void drag(ListView list, int from, int to) {
		// Unlike the touch helper in StockRulesTest, the move and up events are 50 ms and 100 ms
		// later than the down. x = 10 falls on the grabber.
		View a = list.getChildAt(from), b = list.getChildAt(to);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, a.getTop() + a.getHeight() / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, b.getTop() + b.getHeight() / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, b.getTop() + b.getHeight() / 2, 0));
	}

	@Test
	public void editAddsDeletesAndReordersStocksAndTheTabShowsTheSavedBlock() throws Exception {
		final StockActivity s = stockTab();
		click(s, R.id.stock_mark_setting);
		Intent intent = started(s, StockEditActivity.class);
		// The settings button opens the default block, id 1.
		assertEquals(1, intent.getIntExtra("blockid", 0));
		final StockEditActivity edit = Robolectric.buildActivity(StockEditActivity.class, intent).setup().get();
		assertEquals("我的自选", text(edit, R.id.stock_edit_modename_input));
		final ListView list = edit.getListView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

		// 601 is one key and then 3, 9 and 8 follow, giving "601398" before Add.
		keys(edit, R.id.num_key_601, R.id.num_key_3, R.id.num_key_9, R.id.num_key_8, R.id.stock_edit_add_btn);
		waitFor(() -> list.getAdapter().getCount() == 4);
		// A newly added stock goes to the top of the list.
		assertEquals("工商银行", text(row(list, 0), R.id.label));
		// Traced: after the add the order is 601398, 600000, 000001, 600036, so position 2 removes
		// 000001.
		row(list, 2).findViewById(R.id.gpshanchu).performClick();
		assertEquals(3, list.getAdapter().getCount());
		// The drag needs laid-out child views; the adapter count alone is not enough.
		waitFor(() -> list.getChildCount() == 3);
		// Moves 601398 from the top slot to the last, giving 600000, 600036, 601398.
		drag(list, 0, 2);
		assertEquals("601398", text(row(list, 2), R.id.gupiaoshanchudaima));

		((EditText) edit.findViewById(R.id.stock_edit_modename_input)).setText("自选股");
		click(edit, R.id.stock_edit_wancheng);
		waitFor(() -> edit.isFinishing());
		assertEquals("板块已保存", ShadowToast.getTextOfLatestToast());
		// The server stores the block's name first and then the codes in the order left by the
		// drag.
		assertEquals(Arrays.asList("自选股", "600000", "600036", "601398"), server.stocks.block("zhangsan", 1));

		backToTabs();
		final ListView mine = list(s, R.id.stock_frist_Listview);
		// The tab reloads the block asynchronously, so this waits for the last row to show the
		// moved code.
		waitFor(() -> "601398".equals(text(row(mine, mine.getAdapter().getCount() - 1), R.id.stock_item_code)));
		assertEquals(3, mine.getAdapter().getCount());
		assertEquals("600036", text(row(mine, 1), R.id.stock_item_code));
		assertEquals("自选股", text(s, R.id.stock_check_text));
	}

	@Test
	public void stockAlertsAreToggledAddedDeletedAndKeptByTheServer() throws Exception {
		StockActivity s = stockTab();
		click(s, R.id.stock_mark_notice);
		final StockNoticeActivity notice = Robolectric.buildActivity(StockNoticeActivity.class, started(s, StockNoticeActivity.class)).setup().get();
		final ListView list = list(notice, R.id._notice_listview);
		// The alert list loads asynchronously with two entries for this user.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("浦发银行", text(row(list, 0), R.id._stock_notice_title));

		// Toggles the first flag of the first alert before the list changes.
		row(list, 0).findViewById(R.id._stock_notice_im1).performClick();
		keys(notice, R.id.num_key_600, R.id.num_key_0, R.id.num_key_3, R.id.num_key_6, R.id.stock_notice_add_btn);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// A newly added alert goes to the top of the list.
		assertEquals("600036", text(row(list, 0), R.id._stock_notice_code));
		row(list, 2).findViewById(R.id._stock_notice_del).performClick();
		// Runs whatever the delete posted to the main looper before the count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		click(notice, R.id._notice_over);
		waitFor(() -> notice.isFinishing());
		// The server keeps "code|name|flags" entries, with the newly added alert first.
		assertEquals(Arrays.asList("600036|招商银行|010", "600000|浦发银行|011"), server.stocks.alerts("zhangsan"));
	}

	@Test
	public void aStockNotificationOpensThatStocksNewsOnTheStockTab() throws Exception {
		// fCode, cCode and mTitle are the extras that open a stock's news from a notification.
		Intent open = login("zhangsan", "123456").putExtra("fCode", 2).putExtra("cCode", "600036").putExtra("mTitle", "招商银行");
		homeScreen = Robolectric.buildActivity(HomeActivity.class, open).setup();
		// The tab comes from HomeActivity's current activity, not from a tab click.
		stock = (StockActivity) homeScreen.get().getCurrentActivity();
		final StockActivity s = stock;
		assertEquals(1, flipped(s));
		final ListView news = list(s, R.id.stock_second_Listview);
		// The server has two articles for 600036.
		waitFor(() -> newsRows(news) == 2);
		assertEquals("招商银行", text(s, R.id.single_stockinfo_head_title));

		// A later one reaches the running tab through the "myStockActivity" broadcast.
		homeScreen.newIntent(new Intent(open).putExtra("cCode", "000001").putExtra("mTitle", "平安银行"));
		waitFor(() -> newsRows(news) == 3);
		assertEquals("平安银行", text(s, R.id.single_stockinfo_head_title));
		// Row 2 is the first article, after the pull header and the list header.
		assertEquals("平安银行研报（第3期）", text(row(news, 2), R.id.single_stockinfo_item_title));
	}

	@Test
	public void alertsAndBlockEditCloseWhenTheirListFailsToLoad() throws Exception {
		// Not logged in: the server refuses the alert list.
		final StockNoticeActivity refused = Robolectric.buildActivity(StockNoticeActivity.class).setup().get();
		waitFor(() -> refused.isFinishing());
		// Nothing listens on port 1, so every later request fails to connect.
		Cache.mainPath = "http://127.0.0.1:1/";
		final StockNoticeActivity notice = Robolectric.buildActivity(StockNoticeActivity.class).setup().get();
		waitFor(() -> notice.isFinishing());
		assertEquals("无可用网络连接", ShadowToast.getTextOfLatestToast());
		// The block editor also closes when its stock list cannot be fetched.
		final StockEditActivity edit = Robolectric.buildActivity(StockEditActivity.class, new Intent().putExtra("blockid", 1)).setup().get();
		waitFor(() -> edit.isFinishing());
		// The progress bar is hidden again before the screen closes.
		assertFalse(shown(edit.findViewById(R.id.stock_edit_progressBar)));
	}
}
