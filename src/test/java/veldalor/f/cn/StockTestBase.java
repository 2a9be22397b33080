package veldalor.f.cn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.After;

/** Opens the stock tab as a user does and reads its lists; stops the tab's poll timer after each test. */
public abstract class StockTestBase extends AppTestBase {
	protected StockActivity stock;

	@After
	public void stopStockTab() {
		// Only set when a test opened the tab. Stopping it ends the tab's poll timer so it cannot
		// outlive the test.
		if (stock != null) {
			homeScreen.pause().stop();
		}
	}

	/** Logs in, taps the 股票 tab and waits for the default block's stocks. */
	protected StockActivity stockTab() throws Exception {
		HomeActivity home = loginToHome();
		click(home, R.id.radio_button1);
		stock = (StockActivity) home.getCurrentActivity();
		final ListView list = list(stock, R.id.stock_frist_Listview);
		// The default block holds three stocks, and they load after the tab shows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		return stock;
	}

	protected static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** A freshly bound row of the list (adapter positions, headers included). */
	protected static View row(ListView list, int position) {
		// This is a new view, not the one on screen, so its text reflects the adapter's data at
		// this moment.
		return list.getAdapter().getView(position, null, list);
	}

	/** Rows of a news list: its adapter also counts the pull header, the list header and the load-more footer. */
	protected static int newsRows(ListView list) {
		// A list with no adapter yet counts as zero rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 3;
	}

	protected static int flipped(StockActivity s) {
		return ((ViewFlipper) s.findViewById(R.id.stock_viewFlipper)).getDisplayedChild();
	}

	protected static void tap(ListView list, int position) {
		// The id passed equals the position. idle() then runs the work the click posted.
		list.performItemClick(row(list, position), position, position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	protected static void keys(Activity a, int... ids) {
		for (int id : ids) {
			click(a, id);
		}
	}

	protected static Intent started(Activity a, Class<?> type) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// The started screen must be of the given class. No started screen gives a null next and a
		// NullPointerException.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}
}
