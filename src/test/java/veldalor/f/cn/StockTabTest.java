/*
 * Tests the stock tab inside HomeActivity: the figures for the current block, the refresh button,
 * the poll timer's life with the tab, the block menu, a stock's news and a block's news, the
 * cached news shown offline, and the broadcast receiver leaving when the tab is destroyed. Each
 * test starts from stockTab(), which logs in and waits for the default block's three stocks.
 * Server data is changed through server.stocks and server.articles to trigger refreshes. The
 * ViewFlipper index tells which page is showing: 0 for my stocks, 1 for one stock's news and 2 for
 * the block's news.
 */
package veldalor.f.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.meltatra.qimxsrcf.domain.Stock;

/** The stock tab: my stocks, the block menu, a stock's news and the block's news. */
public class StockTabTest extends StockTestBase {

	@Test
	public void myStocksShowTheirFiguresAndTheRefreshButtonReloadsThem() throws Exception {
		StockActivity s = stockTab();
		final ListView list = list(s, R.id.stock_frist_Listview);
		assertEquals("我的自选", text(s, R.id.stock_check_text));
		// The update time starts with a space and "今天" and contains an hh:mm time.
		assertTrue(text(s, R.id.stock_me_update_time).matches(" 今天.*\\d\\d:\\d\\d.*"));
		View first = row(list, 0);
		assertEquals("浦发银行", text(first, R.id.stock_item_me_mingcheng));
		assertEquals("600000", text(first, R.id.stock_item_code));
		assertEquals("10.50", text(first, R.id.stock_item_zuixin));
		assertEquals("+1.20%", text(first, R.id.stock_item_mzhangdiefu));
		// The latest price and the change of one row take their colours from the sign of the
		// change; rows 0 and 1 get the two colours checked here.
		assertEquals(0xFFB50707, ((TextView) first.findViewById(R.id.stock_item_zuixin)).getCurrentTextColor());
		assertEquals("12.00", text(row(list, 1), R.id.stock_item_zuixin));
		assertEquals(0xFF137F20, ((TextView) row(list, 1).findViewById(R.id.stock_item_mzhangdiefu)).getCurrentTextColor());
		assertEquals("招商银行", text(row(list, 2), R.id.stock_item_me_mingcheng));

		// Changes the server's quote for 600000 so that only a reload can show 10.80.
		server.stocks.quote("600000", "10.8", "+4.05%", 1);
		assertTrue(shown(s.findViewById(R.id.stock_mark_refresh)));
		click(s, R.id.stock_mark_refresh);
		// The price "10.8" is shown padded to two decimals.
		waitFor(() -> "10.80".equals(text(row(list, 0), R.id.stock_item_zuixin)));
		assertEquals("+4.05%", text(row(list, 0), R.id.stock_item_mzhangdiefu));
	}

	/**
	 * Snapshots the live threads and keeps those whose class is the thread each java.util.Timer
	 * runs on. Comparing snapshots taken before and after an action isolates the timers that
	 * action started.
	 */
	private static Set<Thread> timerThreads() {
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getClass().getName().equals("java.util.TimerThread")) {
				timers.add(t);
			}
		}
		return timers;
	}

	@Test
	public void thePollTimerRunsWhileTheTabIsShownAndStopsWithIt() throws Exception {
		Set<Thread> before = timerThreads();
		stockTab();
		final Set<Thread> poll = timerThreads();
		// Removing the threads that existed before leaves only the tab's own timer.
		poll.removeAll(before);
		assertEquals(1, poll.size());
		homeScreen.pause().stop();
		// Stopping the home screen must end that timer's thread.
		waitFor(() -> !poll.iterator().next().isAlive());
		homeScreen.restart().resume();
		Set<Thread> again = timerThreads();
		again.removeAll(before);
		// The resumed tab must start a new timer thread rather than reuse the stopped one.
		again.removeAll(poll);
		assertEquals(1, again.size());
	}

	@Test
	public void theBlockMenuSwitchesToAnotherBlockAndMarksItCurrent() throws Exception {
		StockActivity s = stockTab();
		click(s, R.id.stock_check_layout);
		// The block menu is a PopupWindow, found through the shadow application's most recent
		// popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		final ListView menu = (ListView) popup.getContentView().findViewById(R.id.stock_menu_pop_list);
		waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 2);
		assertEquals("金融板块", text(row(menu, 1), R.id.stockModeName));
		// The second column shows how many stocks the block holds.
		assertEquals("2", text(row(menu, 1), R.id.stocknumm));

		tap(menu, 1);
		// Choosing a block closes the menu.
		assertFalse(popup.isShowing());
		assertEquals("金融板块", text(s, R.id.stock_check_text));
		final ListView list = list(s, R.id.stock_frist_Listview);
		waitFor(() -> list.getAdapter().getCount() == 2 && "601398".equals(text(row(list, 0), R.id.stock_item_code)));
		assertEquals("招商银行", text(row(list, 1), R.id.stock_item_me_mingcheng));

		click(s, R.id.stock_check_layout);
		// Reopening the menu reloads it, so this waits until item 1 carries item colour 0, the
		// value the parser gives the current block.
		waitFor(() -> menu.getAdapter().getCount() == 2 && ((Stock) menu.getAdapter().getItem(1)).getItemcolor() == 0);
		int current = s.getResources().getColor(R.color.currentstockmode);
		assertEquals(current, ((TextView) row(menu, 1).findViewById(R.id.stockModeName)).getCurrentTextColor());
		// Only the current block's name is drawn in the current-block colour.
		assertFalse(current == ((TextView) row(menu, 0).findViewById(R.id.stockModeName)).getCurrentTextColor());
	}

	/**
	 * Builds an article in the shape server.articles.publish takes: an ID, one "lists" entry,
	 * type, mode, title, abstract and date.
	 */
	private Map<String, Object> article(int id, String list, String title) {
		Map<String, Object> a = new HashMap<String, Object>();
		a.put("ID", id);
		a.put("lists", Arrays.asList(list));
		a.put("typeid", 3);
		a.put("modeid", 1);
		a.put("Title", title);
		a.put("AbstractTxt", "摘要");
		a.put("Date", "2026-12-13");
		return a;
	}

	@Test
	public void aStocksNewsRefreshesLoadsMoreToTheEndOpensAnArticleAndGoesBack() throws Exception {
		final StockActivity s = stockTab();
		// Tapping a stock flips the tab to that stock's news.
		tap(list(s, R.id.stock_frist_Listview), 0);
		assertEquals(1, flipped(s));
		final ListView news = list(s, R.id.stock_second_Listview);
		waitFor(() -> newsRows(news) == 10);
		assertEquals("浦发银行", text(s, R.id.single_stockinfo_head_title));
		assertTrue(text(s, R.id.single_stockinfo_head_update).matches("上次更新:今天 \\d\\d:\\d\\d"));
		// 第12期 is the newest of the twelve articles, shown first at row 2.
		assertEquals("浦发银行公告（第12期）", text(row(news, 2), R.id.single_stockinfo_item_title));

		// Pulled down: the server has a new article, then nothing newer.
		server.articles.publish(article(2001, "100|0|600000", "浦发银行快讯"));
		// OnRefresh is the pull-to-refresh callback, called directly.
		s.OnRefresh();
		// The published article is newer, so it takes row 2.
		waitFor(() -> "浦发银行快讯".equals(text(row(news, 2), R.id.single_stockinfo_item_title)));
		s.OnRefresh();
		waitFor(() -> "无更新的数据".equals(ShadowToast.getTextOfLatestToast()));

		news.findViewById(R.id.load_more_view).performClick();
		// Traced: 12 seeded articles plus 1 published makes 13 rows once every page is loaded.
		waitFor(() -> newsRows(news) == 13);
		// Row 14 is the last article: 13 articles after two headers.
		assertEquals("浦发银行公告（第1期）", text(row(news, 14), R.id.single_stockinfo_item_title));
		news.findViewById(R.id.load_more_view).performClick();
		waitFor(() -> "数据已加载完毕".equals(ShadowToast.getTextOfLatestToast()));

		// Row 3 is now the article that was first before the publish, with ID 1050.
		tap(news, 3);
		Intent detail = started(s, DetailActivity.class);
		assertEquals("1050", detail.getStringExtra("ID"));
		assertEquals(1, detail.getIntExtra("modeId", 0));

		click(s, R.id.stock_news_back);
		// Going back returns the flipper to my stocks and restores the block selector in the title
		// bar.
		assertEquals(0, flipped(s));
		assertTrue(shown(s.findViewById(R.id.stock_check_layout)));
		assertFalse(shown(s.findViewById(R.id.stock_news_back)));
	}

	@Test
	public void offlineAStocksCachedNewsShows() throws Exception {
		final StockActivity s = stockTab();
		final ListView news = list(s, R.id.stock_second_Listview);
		tap(list(s, R.id.stock_frist_Listview), 0);
		waitFor(() -> newsRows(news) == 10);
		// Keeps the online adapter so the offline load can be seen to install a new one.
		final ListAdapter online = news.getAdapter();
		click(s, R.id.stock_news_back);

		// A null active network makes the tab treat the device as offline.
		shadowOf((ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(list(s, R.id.stock_frist_Listview), 0);
		// The offline adapter shows the same ten articles, from what the earlier online load left.
		waitFor(() -> news.getAdapter() != online && newsRows(news) == 10);
		assertTrue(shown(news));
		assertEquals("浦发银行", text(s, R.id.single_stockinfo_head_title));
		assertEquals("浦发银行公告（第12期）", text(row(news, 2), R.id.single_stockinfo_item_title));
	}

	@Test
	public void theBlocksNewsListsLoadsMoreAndOpensAnArticle() throws Exception {
		final StockActivity s = stockTab();
		click(s, R.id.stock_zixun_news);
		// Flipper child 2 is the current block's news.
		assertEquals(2, flipped(s));
		final ListView news = list(s, R.id.stock_third_Listview);
		waitFor(() -> newsRows(news) == 10);
		assertEquals("我的自选", text(s, R.id.stockinfo_head_title));
		assertTrue(text(s, R.id.stockinfo_head_update).startsWith("上次更新:今天 "));
		assertEquals("板块要闻（第12期）", text(row(news, 2), R.id.stockinfo_item_title));

		s.OnRefresh();
		waitFor(() -> "无更新的数据".equals(ShadowToast.getTextOfLatestToast()));
		news.findViewById(R.id.load_more_view).performClick();
		// The block has 12 articles, so one more page adds 2.
		waitFor(() -> newsRows(news) == 12);
		news.findViewById(R.id.load_more_view).performClick();
		waitFor(() -> "数据已加载完毕".equals(ShadowToast.getTextOfLatestToast()));

		// Row 13 is the last of the 12 articles after the two headers.
		tap(news, 13);
		Intent detail = started(s, DetailActivity.class);
		assertEquals("1025", detail.getStringExtra("ID"));
	}

	@Test
	public void aDestroyedTabNoLongerTakesStockNotifications() throws Exception {
		stockTab();
		homeScreen.pause().stop().destroy();
		// Clearing stock keeps the @After step in StockTestBase from pausing a home screen that is
		// already destroyed.
		stock = null;
		// No receiver for the "myStockActivity" action may remain after the tab is destroyed.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("myStockActivity")).isEmpty());
	}
}
