/*
 * Drives the stock screens through Robolectric and checks the rules below their flows: dragging
 * and sliding rows in the block editor, the on-screen keyboards of the search screen, the JsonUtil
 * parsers for quotes, blocks and alerts, and two list adapters. Touch gestures go to the ListView
 * itself as synthetic MotionEvents. A row's position decides where each touch lands, and its x
 * decides whether the list treats it as a drag. Login, activity building and the waitFor, click
 * and keys helpers come from StockTestBase and its parent.
 */
package veldalor.f.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.meltatra.qimxsrcf.adapter.SingleStockInfoAdapter;
import cn.meltatra.qimxsrcf.adapter.StockInfoAdapter;
import cn.meltatra.qimxsrcf.adapter.StockNoticeAdapter;
import cn.meltatra.qimxsrcf.domain.Notice;
import cn.meltatra.qimxsrcf.domain.Order;
import cn.meltatra.qimxsrcf.domain.Stock;
import cn.meltatra.qimxsrcf.utils.JsonUtil;

/** The rules the stock screens rest on: dragging rows, the custom keyboard, the stock parsers. */
public class StockRulesTest extends StockTestBase {

	/**
	 * Sends one event aimed at the vertical centre of the row, so a row with top 120 and height 60
	 * is touched at y 150. Down time and event time are the same instant and meta state is 0. The
	 * event goes to the list rather than the row, so the list's own touch handling decides between
	 * a drag, a slide and nothing.
	 */
	private static void touch(ListView list, int action, int x, View row) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, row.getTop() + row.getHeight() / 2, 0));
	}

	/**
	 * Reads the adapter's items rather than the child views, so the string follows the data order
	 * after any move or removal. It assumes every item is a Stock.
	 */
	private static String codes(ListView list) {
		String all = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			all += (i > 0 ? "," : "") + ((Stock) list.getAdapter().getItem(i)).getStockCode();
		}
		return all;
	}

	@Test
	public void editRowsMoveWhereTheyAreDroppedAndGoWhenSlidRight() throws Exception {
		login("zhangsan", "123456");
		Intent intent = new Intent().putExtra("blockid", 1).putExtra("blockName", "我的自选");
		// setup() runs create, start and resume, which starts loading the block's stocks.
		StockEditActivity edit = Robolectric.buildActivity(StockEditActivity.class, intent).setup().get();
		final ListView list = edit.getListView();
		// Waits for laid-out child views, because the touches need real row tops and heights.
		waitFor(() -> list.getChildCount() == 3);
		// a and c are used only for their geometry, as the first and last row slots.
		View a = list.getChildAt(0), c = list.getChildAt(2);

		// Dropped where it was picked up: nothing moves. Dragged up from the last row to the first.
		touch(list, MotionEvent.ACTION_DOWN, 10, c);
		// A down and an up with no move between them.
		touch(list, MotionEvent.ACTION_UP, 10, c);
		assertEquals("600000,000001,600036", codes(list));
		touch(list, MotionEvent.ACTION_DOWN, 10, c);
		touch(list, MotionEvent.ACTION_MOVE, 10, a);
		touch(list, MotionEvent.ACTION_UP, 10, a);
		// Traced: the last row, 600036, is dropped on the first slot, and the other two shift down
		// one place.
		assertEquals("600036,600000,000001", codes(list));
		// Only the grabber picks a row up; a touch on the name does not drag.
		touch(list, MotionEvent.ACTION_DOWN, list.getWidth() / 2, a);
		touch(list, MotionEvent.ACTION_MOVE, list.getWidth() / 2, c);
		touch(list, MotionEvent.ACTION_UP, list.getWidth() / 2, c);
		assertEquals("600036,600000,000001", codes(list));

		// Slid right over half the width: the row is removed, and the save sends the rest.
		touch(list, MotionEvent.ACTION_DOWN, 10, a);
		// width - 5 is past half the width, which counts as a slide to remove.
		touch(list, MotionEvent.ACTION_MOVE, list.getWidth() - 5, a);
		touch(list, MotionEvent.ACTION_UP, list.getWidth() - 5, a);
		assertEquals("600000,000001", codes(list));
		// initCode gives the codes in row order, joined by commas.
		assertEquals("600000,000001", edit.initCode());
	}

	@Test
	public void keyboardKeysEditTheFieldAtTheCursorAndSwitchPanels() throws Exception {
		StockSearchActivity search = Robolectric.buildActivity(StockSearchActivity.class).setup().get();
		EditText field = (EditText) search.findViewById(R.id.stock_search_input);
		// The field holds "601" after these keys.
		keys(search, R.id.num_key_6, R.id.num_key_0, R.id.num_key_1);
		field.setSelection(1);
		// Traced: the cursor sits between 6 and 0, so 9 is inserted there, giving "6901".
		click(search, R.id.num_key_9);
		assertEquals("6901", field.getText().toString());
		// Delete removes the character before the cursor, which is the 9 just typed.
		click(search, R.id.num_key_del);
		assertEquals("601", field.getText().toString());
		field.setSelection(0);
		// With the cursor at 0 there is nothing before it, so delete leaves the text unchanged.
		click(search, R.id.num_key_del);
		assertEquals("601", field.getText().toString());

		click(search, R.id.num_key_abc);
		assertTrue(shown(search.findViewById(R.id.eng_keyboard)));
		assertFalse(shown(search.findViewById(R.id.num_keyboard)));
		assertEquals("查看资讯", text(search, R.id.eng_key_Search));
		// The cursor is still at 0: A inserts "a", Shift makes the next letter upper case ("B"),
		// and Space adds " ", so the text becomes "aB 601".
		keys(search, R.id.eng_key_A, R.id.eng_key_Shift, R.id.eng_key_B, R.id.eng_key_Space);
		assertEquals("aB 601", field.getText().toString());
		// Removes the space just before the cursor.
		click(search, R.id.eng_key_Del);
		assertEquals("aB601", field.getText().toString());

		click(search, R.id.eng_key_123);
		assertTrue(shown(search.findViewById(R.id.num_keyboard)));
		assertFalse(shown(search.findViewById(R.id.eng_keyboard)));
		click(search, R.id.num_key_hide);
		assertFalse(shown(search.findViewById(R.id.num_keyboard)));
		// Clear still empties the field after the number panel is hidden.
		click(search, R.id.num_key_clear);
		assertEquals("", field.getText().toString());
	}

	@Test
	public void stockQuotesAreNormalisedForDisplay() throws Exception {
		// Five quotes cover a one-decimal price with a status, a whole number, a dash placeholder,
		// a three-decimal price and an empty object.
		List<Stock> stocks = JsonUtil.parseStockData(new JSONArray("[{\"StockCode\":\"600000\",\"LastestIndex\":\"12.3\",\"Status\":-2},"
				+ "{\"LastestIndex\":\"12\"},{\"LastestIndex\":\"--\"},{\"LastestIndex\":\"12.345\"},{}]"));
		// A price with one decimal is padded to two.
		assertEquals("12.30", stocks.get(0).getLastestIndex());
		assertEquals(-2, stocks.get(0).getStatus());
		assertEquals("12.00", stocks.get(1).getLastestIndex());
		// The placeholder is passed through unchanged.
		assertEquals("--", stocks.get(2).getLastestIndex());
		// Three decimals are kept as they are, not rounded to two.
		assertEquals("12.345", stocks.get(3).getLastestIndex());
		assertEquals(null, stocks.get(4).getStockCode());
		// A missing Status gives 0 and a missing StockCode gives null.
		assertEquals(0, stocks.get(4).getStatus());
	}

	@Test
	public void blocksMarkTheFirstAsCurrentAndAlertFlagsSplitInReportNoticeIrOrder() throws Exception {
		List<Stock> blocks = JsonUtil.parseStockModedata("{\"data\":[{\"BlockId\":4,\"BlockName\":\"甲\",\"nStockCode\":2},{\"BlockId\":-1,\"BlockName\":\"乙\"}]}");
		// The first block gets item colour 0 and every later one gets 1.
		assertEquals(0, blocks.get(0).getItemcolor());
		assertEquals(2, blocks.get(0).getnStockCode());
		assertEquals(1, blocks.get(1).getItemcolor());
		// The parser turns a BlockId of -1 into 0.
		assertEquals(0, blocks.get(1).getBlockId());

		List<Notice> alerts = JsonUtil.parseNotice2(new JSONArray("[{\"StkCode\":\"600000\",\"AlertFlag\":\"100\"},{\"StkCode\":\" \"}]"));
		// Traced for "100": the first digit goes to alertc, the second to alertb and the third to
		// alerta.
		assertEquals("1", alerts.get(0).getAlertc());
		assertEquals("0", alerts.get(0).getAlertb());
		assertEquals("0", alerts.get(0).getAlerta());
		// A blank StkCode becomes null, and a missing AlertFlag leaves every flag at "0".
		assertEquals(null, alerts.get(1).getStkCode());
		assertEquals("0", alerts.get(1).getAlertc());
	}

	@Test
	public void anAlertToggleWithAFlagOtherThan0Or1SendsNothing() throws Exception {
		Notice odd = new Notice();
		odd.setAlerta("2");
		odd.setAlertb("2");
		odd.setAlertc("2");
		Handler handler = new Handler(Looper.getMainLooper());
		// The adapter gets the main-looper handler, so any request a toggle sends would show up in
		// that handler's queue.
		View row = new StockNoticeAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(odd), handler).getView(0, null, null);
		row.findViewById(R.id._stock_notice_im1).performClick();
		row.findViewById(R.id._stock_notice_im2).performClick();
		row.findViewById(R.id._stock_notice_im3).performClick();
		// Message codes 3, 4 and 5 are the ones checked for the three toggles; none may be queued.
		assertFalse(handler.hasMessages(3) || handler.hasMessages(4) || handler.hasMessages(5));
	}

	@Test
	public void aRecycledNewsRowShowsOnlyItsOwnItemsTags() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Order tagged = new Order(), bare = new Order();
		tagged.setPropert(new String[] {"研报"});
		// The null element stands for an item with no tag.
		bare.setPropert(new String[] {null});
		SingleStockInfoAdapter single = new SingleStockInfoAdapter(app, Arrays.asList(tagged, bare));
		// Binds position 1 into the view first bound for position 0. The recycled row must drop
		// the "研报" tag.
		assertEquals("", text(single.getView(1, single.getView(0, null, null), null), R.id.single_stockinfo_item_propert));
		StockInfoAdapter block = new StockInfoAdapter(app, Arrays.asList(tagged, bare));
		assertEquals("", text(block.getView(1, block.getView(0, null, null), null), R.id.stockinfo_item_propert));
	}
}
