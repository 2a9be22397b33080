/*
 * Tests the update check against the stub server. offer() sets the version the server reports, and
 * openMore() logs in and switches to the more tab. Each test then starts a check from the more
 * tab's button or by building MainActivity, the login screen. showingDialog() and downloadDialog()
 * pick the offer and the download dialog out of every dialog Robolectric has recorded. press()
 * clicks a button and drains the main looper so its handlers run before the assertions.
 * Cache.update, Cache.updates and the more tab's size loop outlive a single test, so
 * resetUpdateState clears them before and after each one.
 */
package veldalor.f.cn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ProgressBar;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.meltatra.qimxsrcf.domain.Cache;
import cn.meltatra.qimxsrcf.utils.TimeUtil;
import cn.meltatra.qimxsrcf.utils.UpdateManager;

/** Checking for a newer version from the more tab and at login, and the package download. */
public class MoreUpdateTest extends AppTestBase {
	/**
	 * Set by openMore() so resetUpdateState can stop the size loop of the more tab this test
	 * opened; it stays null in tests that never open that tab.
	 */
	MoreActivity more;

	/**
	 * radio_button2 is the button that shows the more tab; the cast relies on getCurrentActivity
	 * returning that tab's activity once the click is handled.
	 */
	MoreActivity openMore() throws Exception {
		HomeActivity home = loginToHome();
		click(home, R.id.radio_button2);
		more = (MoreActivity) home.getCurrentActivity();
		return more;
	}

	static SharedPreferences prefs(String name) {
		return MoreTest.prefs(name);
	}

	/**
	 * Runs both before and after each test because the Cache flags are static and JUnit does not
	 * reset static state between tests.
	 */
	@Before
	@After
	public void resetUpdateState() throws Exception {
		Cache.update = false;
		Cache.updates = false;
		MoreTest.stopSizeLoop(more);
	}

	/**
	 * The server's latest-version record; info becomes the offer's message, so offer(2, "1.0.2")
	 * yields the message 新版本 1.0.2 that the tests compare against.
	 */
	void offer(int code, String name) {
		server.accounts.latest.put("versioncode", code);
		server.accounts.latest.put("versionname", name);
		server.accounts.latest.put("info", "新版本 " + name);
	}

	/** The update offer: the showing alert that is not a progress dialog (the home tab shows those too). */
	static AlertDialog showingDialog() throws Exception {
		// A one-element array because the lambda can only capture effectively final locals; the
		// loop keeps the last matching dialog in the shown list, so a newer offer wins over an
		// older one still showing.
		final AlertDialog[] offer = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
					offer[0] = (AlertDialog) d;
				}
			}
			return offer[0] != null;
		});
		return offer[0];
	}

	/** The newest package download dialog: the one with the progress bar. */
	static AlertDialog downloadDialog() {
		// Keeps the last shown dialog that holds an update_progress view, so after a second
		// download the newest dialog is returned; returns null if none was shown.
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			found = d.findViewById(R.id.update_progress) != null ? (AlertDialog) d : found;
		}
		return found;
	}

	static void press(AlertDialog dialog, int which) {
		// idle() runs the work the click queued on the main looper, such as dismissing the dialog
		// or starting the download, before the caller asserts.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		// The offer must mark both the more-tab icon and the home marker, and accepting it must
		// clear both. The download must then end by starting the package installer on a file URI
		// to the APK, whose bytes must match the stub's source file.
		offer(2, "1.0.2");
		final MoreActivity m = openMore();
		final HomeActivity home = (HomeActivity) m.getParent();
		assertFalse(shown(home.findViewById(R.id.more_has_new)));
		click(m, R.id.more_check_your_update);
		AlertDialog offer = showingDialog();
		assertEquals("新版本 1.0.2", shadowOf(offer).getMessage().toString());
		assertTrue(shown(m.findViewById(R.id.more_check_newUpdate_icon)));
		assertTrue(shown(home.findViewById(R.id.more_has_new)));

		press(offer, DialogInterface.BUTTON_POSITIVE);
		assertFalse(shown(m.findViewById(R.id.more_check_newUpdate_icon)));
		assertFalse(shown(home.findViewById(R.id.more_has_new)));
		final ProgressBar progress = (ProgressBar) downloadDialog().findViewById(R.id.update_progress);
		final Intent[] install = new Intent[1];
		// The assignment inside the condition keeps the started intent; getNextStartedActivity
		// removes it from the queue, so it must be stored the first time it appears.
		waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// Checked only after the installer has started, so by then the bar must be nearly full.
		assertTrue(progress.getProgress() > 90);
		File apk = new File("/sdcard/SRC_FP/download/SRCF.apk");
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("file://" + apk, install[0].getDataString());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// Waits until the written file reaches the source file's length before its bytes are read
		// and compared.
		waitFor(() -> apk.length() == new File("stubs/data/files/SRCF.apk").length());
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/SRCF.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aDownloadAfterACancelledOneInstallsTheWholePackage() throws Exception {
		offer(2, "1.0.2");
		MoreActivity m = openMore();
		click(m, R.id.more_check_your_update);
		press(showingDialog(), DialogInterface.BUTTON_POSITIVE);
		// Cancels the first download through the negative button of its dialog.
		press(downloadDialog(), DialogInterface.BUTTON_NEGATIVE);
		// The sleep lets any work the cancelled download is still doing reach the main looper, and
		// idle() then runs it.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// Drains every intent the cancelled download may have started, so the wait below can only
		// see the second download's install.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// whatever the cancelled download got to start
		}
		// Removing the partial file means the comparison below checks only what the second
		// download wrote.
		new File("/sdcard/SRC_FP/download/SRCF.apk").delete();

		click(m, R.id.more_check_your_update);
		press(showingDialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/SRCF.apk").toPath()),
				Files.readAllBytes(new File("/sdcard/SRC_FP/download/SRCF.apk").toPath()));
	}

	@Test
	public void sameVersionToastsNoUpdate() throws Exception {
		// Without offer() the server keeps the latest version it starts with; the test expects
		// that to count as up to date, giving a toast, no marker and Cache.updates left false.
		MoreActivity m = openMore();
		click(m, R.id.more_check_your_update);
		waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shown(m.findViewById(R.id.more_check_newUpdate_icon)));
		assertFalse(Cache.updates);
	}

	@Test
	public void unreachableServerEndsTheCheck() throws Exception {
		MoreActivity m = openMore();
		Cache.mainPath = "http://127.0.0.1:1/"; // nothing listens there
		click(m, R.id.more_check_your_update);
		waitFor(() -> "无可用网络连接".equals(ShadowToast.getTextOfLatestToast()));
		// A failed check must both show the no-network toast and dismiss the latest dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void declineIsRememberedForTheDayByTheLoginCheck() throws Exception {
		offer(2, "1.0.2");
		MoreActivity m = openMore();
		click(m, R.id.more_check_your_update);
		press(showingDialog(), DialogInterface.BUTTON_NEGATIVE);
		// The negative button stores today's date under UpdatesTime in the UpdateData preferences
		// and starts no download.
		assertEquals(TimeUtil.CurrentTime(), prefs("UpdateData").getString("UpdatesTime", ""));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Back at the login screen (UpdateData says "check" since the login) the check runs quietly:
		// the marker is set but the declined offer is not shown again today.
		Cache.update = false;
		Cache.updates = false;
		// Keeps the declined dialog so the assertion below can show that the quiet login check
		// created no new alert.
		AlertDialog declined = ShadowAlertDialog.getLatestAlertDialog();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Cache.updates turning true shows that the login check found the newer version, even
		// though it shows nothing.
		waitFor(() -> Cache.updates);
		assertEquals(declined, ShadowAlertDialog.getLatestAlertDialog());

		// Another day the login check offers it again.
		prefs("UpdateData").edit().putString("UpdatesTime", "2000-01-01").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("新版本 1.0.2", shadowOf(showingDialog()).getMessage().toString());
	}

	@Test
	public void loginCheckSaysNothingWhenUpToDate() throws Exception {
		// "check" under Updates makes MainActivity run the check at start. With no offer, the
		// check should end after exactly one server request and show neither a toast nor a dialog.
		prefs("UpdateData").edit().putString("Updates", "check").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> server.accounts.versionChecks == 1);
		// Waiting on the request count alone could assert before the reply is handled, so the
		// sleep and idle() give any toast or dialog time to appear.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** An update needs both a different versionName and a higher versionCode than the manifest's (1, "1.0.1"). */
	@Test
	public void versionComparison() throws Exception {
		// A bare Activity serves as UpdateManager's context; initThread(0, "", "") runs a check
		// without either screen.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Each row is {versionCode, versionName, expected}. {2, "1.0.1"} fails on the equal name,
		// and {1, "1.0.2"} and {0, "1.0.0"} fail because the code is not higher than 1. Only {3,
		// "1.1.0"} passes both rules.
		Object[][] cases = {{2, "1.0.1", false}, {1, "1.0.2", false}, {0, "1.0.0", false}, {3, "1.1.0", true}};
		for (Object[] c : cases) {
			offer((Integer) c[0], (String) c[1]);
			// The toast count taken before the check lets the wait end on a new no-update toast as
			// well as on Cache.updates.
			final int toasts = ShadowToast.shownToastCount();
			new UpdateManager(a).initThread(0, "", "");
			waitFor(() -> Cache.updates || ShadowToast.shownToastCount() > toasts);
			// Cache.updates is never reset inside the loop, so the true row must come last; any
			// row after it would read true.
			assertEquals((String) c[1], c[2], Cache.updates);
		}
		// The only offer shown comes from the last row.
		assertEquals("新版本 1.1.0", shadowOf(showingDialog()).getMessage().toString());
	}
}
