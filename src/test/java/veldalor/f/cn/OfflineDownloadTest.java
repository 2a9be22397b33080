/*
 * Tests the offline download screen reached from the home tab's homepage_mark_lixian button.
 * open() logs in, clicks that button and builds the started OfflineDownloadActivity from the
 * captured intent, then waits for its five-row list. tick() clicks a row and advances the clock so
 * the adapter records the tick. Downloads start through the all_stop button, which acts as start,
 * stop or restart depending on state. The tests then check row status texts, the title and the
 * JSON files written under ORDER_DIR and the Cache folder. Cache.mainPath is pointed at a closed
 * port to force failures and set back to server.baseUrl() afterwards.
 */
package veldalor.f.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.meltatra.qimxsrcf.domain.Cache;

import cn.meltatra.qimxsrcf.domain.Detail;
import cn.meltatra.qimxsrcf.utils.FileUtil;
import cn.meltatra.qimxsrcf.utils.JsonUtil;

public class OfflineDownloadTest extends AppTestBase {
	/**
	 * Folder under the logged-in account's directory where the tests look for the downloaded
	 * detail and list JSON files.
	 */
	static final String ORDER_DIR = "/sdcard/SRC_FP/zhangsan/Center/Order/";

	/** Opens the offline download screen from the home tab, as homepage_mark_lixian does. */
	private OfflineDownloadActivity open() throws Exception {
		HomePageActivity h = HomePageTest.page(loginToHome());
		click(h, R.id.homepage_mark_lixian);
		// Robolectric records the started intent without launching it, so the intent is read back
		// and used to build the screen by hand.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OfflineDownloadActivity.class.getName(), next.getComponent().getClassName());
		final OfflineDownloadActivity o = Robolectric.buildActivity(OfflineDownloadActivity.class, next).setup().get();
		waitFor(() -> list(o).getAdapter() != null);
		// Every test that uses open() indexes into these five subscription rows.
		assertEquals(5, list(o).getAdapter().getCount());
		return o;
	}

	private static ListView list(OfflineDownloadActivity o) {
		return (ListView) o.findViewById(R.id.homepage_offlineListview);
	}

	private static void tick(OfflineDownloadActivity o, int position) {
		// performItemClick needs a row view, so a fresh one from getView serves as the clicked
		// row, with the position passed as both position and id.
		list(o).performItemClick(list(o).getAdapter().getView(position, null, list(o)), position, position);
		// The next frame redraws the rows, which is when the adapter records the tick.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
	}

	private static String status(OfflineDownloadActivity o, int position) {
		// Builds a fresh row view so the text reflects the adapter's current state for that
		// position rather than an earlier drawn row.
		return ((TextView) list(o).getAdapter().getView(position, null, list(o)).findViewById(R.id.offline_download_finishs)).getText().toString();
	}

	private static String text(OfflineDownloadActivity o, int id) {
		return ((TextView) o.findViewById(id)).getText().toString();
	}

	@Test
	public void tickedSubscriptionsDownloadTheirDetailsForOfflineReading() throws Exception {
		final OfflineDownloadActivity o = open();
		assertEquals("开始下载", ((Button) o.findViewById(R.id.all_stop)).getText().toString());
		tick(o, 1);
		tick(o, 2);
		click(o, R.id.all_stop);
		assertEquals("全部停止", text(o, R.id.all_stop));
		// One row starts, the other waits for it.
		assertTrue("等待中".equals(status(o, 1)) || "等待中".equals(status(o, 2)));
		waitFor(() -> "离线下载-已完成".equals(text(o, R.id.offlinedown_toptitle)));
		assertEquals("√", status(o, 1));
		assertEquals("√", status(o, 2));
		assertEquals("重新下载", text(o, R.id.all_stop));

		// Each article's detail is where DetailActivity reads it when offline.
		for (String id : new String[] { "1015", "1016", "1017", "1018" }) {
			assertTrue(FileUtil.fileIsExists(ORDER_DIR + "detail_2_" + id + ".json"));
		}
		List<Detail> detail = JsonUtil.parseDetailData(FileUtil.ReadFile(ORDER_DIR + "detail_3_1021.json"));
		assertEquals("策略晨报（第3期）", detail.get(0).getTitle());
		// The saved subscription list file must parse back into three orders.
		assertEquals(3, JsonUtil.parseOrdersData2(new org.json.JSONArray(FileUtil.ReadFile(ORDER_DIR + "HomePage_5_3_13.json"))).size());

		// Back keeps the ticks for the next visit.
		click(o, R.id.offline_back);
		// Leaving through offline_back writes the two ticked rows to OfflineDownload.json.
		assertEquals(2, JsonUtil.parseOfflineDownload(FileUtil.ReadFile("/sdcard/SRC_FP/zhangsan/Cache/OfflineDownload.json")).size());
		// Built without the launch intent, so the restored tick on row 2 can only come from that
		// file.
		final OfflineDownloadActivity again = Robolectric.buildActivity(OfflineDownloadActivity.class).setup().get();
		waitFor(() -> list(again).getAdapter() != null);
		assertTrue(((android.widget.CheckBox) list(again).getAdapter().getView(2, null, list(again)).findViewById(R.id.offline_download_button)).isChecked());
	}

	@Test
	public void stopCancelsAndRestartDownloadsAgain() throws Exception {
		final OfflineDownloadActivity o = open();
		tick(o, 0);
		// Two direct clicks with no idle between them: the first starts the download and the
		// second cancels it before any reply is handled.
		o.findViewById(R.id.all_stop).performClick();
		o.findViewById(R.id.all_stop).performClick();
		assertEquals("离线下载-已取消", text(o, R.id.offlinedown_toptitle));
		assertEquals("已取消", status(o, 0));
		assertEquals("重新下载", text(o, R.id.all_stop));

		// After a cancel the same button restarts the download, which must now run to completion.
		click(o, R.id.all_stop);
		assertEquals("离线下载-正在进行", text(o, R.id.offlinedown_toptitle));
		waitFor(() -> "离线下载-已完成".equals(text(o, R.id.offlinedown_toptitle)));
		assertEquals("√", status(o, 0));
		// All 14 articles of the list, over two InfoList pages.
		for (int id = 1001; id <= 1014; id++) {
			assertTrue(FileUtil.fileIsExists(ORDER_DIR + "detail_1_" + id + ".json"));
		}
	}

	@Test
	public void withNoCachedListTheButtonsAndBackDoNotCrash() throws Exception {
		// Built directly rather than through open(), so the screen has no list from an earlier
		// visit. The test only requires that start, the back key and the back button cope with the
		// empty list and that back finishes the screen.
		final OfflineDownloadActivity o = Robolectric.buildActivity(OfflineDownloadActivity.class).setup().get();
		// The progress bar hiding is the sign that the screen has finished trying to load its
		// list.
		waitFor(() -> !shown(o.findViewById(R.id.homepage_offline_ftprogressbar)));
		click(o, R.id.all_stop);
		o.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(o, R.id.offline_back);
		assertTrue(o.isFinishing());
	}

	@Test
	public void aFailedFetchFreesTheGateAndUntickingAnIdleRowLeavesTheActiveOne() throws Exception {
		final OfflineDownloadActivity o = open();
		tick(o, 1);
		// Row 1's fetch against a closed port must fail and free the gate, so later rows can still
		// start.
		Cache.mainPath = "http://127.0.0.1:1/";
		click(o, R.id.all_stop);
		waitFor(() -> "已失败".equals(status(o, 1)));
		Cache.mainPath = server.baseUrl();
		// Row 2 starts, row 3 waits, row 1 (failed) is unticked before any reply is handled.
		for (int p : new int[] { 2, 3, 1 }) {
			// Clicked with no idle between them, so all three clicks happen before any server
			// reply is processed.
			list(o).performItemClick(list(o).getAdapter().getView(p, null, list(o)), p, p);
		}
		// Row 2 is the active download, so it shows no status text yet.
		assertEquals("", status(o, 2));
		waitFor(() -> "离线下载-已完成".equals(text(o, R.id.offlinedown_toptitle)));
		assertEquals("√", status(o, 2));
		// Row 3 completing shows it did not stay waiting behind the unticked row 1.
		assertEquals("√", status(o, 3));
	}

	@Test
	public void undrawnPreTicksCountAndAClosedScreenStopsListening() throws Exception {
		OfflineDownloadActivity o = open();
		tick(o, 1);
		click(o, R.id.offline_back);
		// Never drawn, as rows below the visible area.
		ActivityController<OfflineDownloadActivity> c = Robolectric.buildActivity(OfflineDownloadActivity.class).create().start().resume();
		waitFor(() -> list(c.get()).getAdapter() != null);
		// The back key on a screen whose rows were never drawn must still save the restored tick,
		// so the file holds exactly one entry.
		c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, JsonUtil.parseOfflineDownload(FileUtil.ReadFile("/sdcard/SRC_FP/zhangsan/Cache/OfflineDownload.json")).size());
		// The first screen is destroyed before the new one downloads; its title check at the end
		// shows it did not react to that download.
		c.pause().stop().destroy();
		final OfflineDownloadActivity again = Robolectric.buildActivity(OfflineDownloadActivity.class).setup().get();
		waitFor(() -> list(again).getAdapter() != null);
		click(again, R.id.all_stop);
		waitFor(() -> "离线下载-已完成".equals(text(again, R.id.offlinedown_toptitle)));
		assertEquals("离线下载", text(c.get(), R.id.offlinedown_toptitle));
	}
}
