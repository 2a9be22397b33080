/*
 * Tests of the more tab, reached through HomeActivity's second radio button: account texts, the
 * cache-size label and its polling thread, clearing the cache, logout online, offline and on
 * failure, and the web pages its buttons open. openMore stores the tab in the more field so the
 * @After hook can end the size loop after every test with a clear-cache click. Sizes are produced
 * by writing files of repeated characters through FileUtil and waiting for the label to change.
 */
package veldalor.f.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.meltatra.qimxsrcf.domain.Cache;
import cn.meltatra.qimxsrcf.utils.FileUtil;
import cn.meltatra.qimxsrcf.utils.Notifications;

/** The more tab: account, cache size and clearing, logout and the account web pages. */
public class MoreTest extends AppTestBase {
	/**
	 * The per-user folder the cache label measures and clear cache deletes.
	 */
	static final String CENTER = "/sdcard/SRC_FP/zhangsan/Center";
	MoreActivity more;

	/** Logs in and opens the more tab as a user does. */
	MoreActivity openMore() throws Exception {
		HomeActivity home = loginToHome();
		click(home, R.id.radio_button2);
		// The tab switch makes MoreActivity the host's current activity, read back with a cast.
		more = (MoreActivity) home.getCurrentActivity();
		return more;
	}

	/** While the tab stays resumed, the size loop ends only on a clear-cache click; end it so it does not outlive the test. */
	@After
	public void stopSizeLoop() throws Exception {
		stopSizeLoop(more);
	}

	/** Clicks clear cache and waits for the clearing to end (its progress bar hides). */
	static void stopSizeLoop(final MoreActivity more) throws Exception {
		if (more != null) {
			// The click deletes CENTER too; waiting for the progress bar to hide keeps the
			// clearing from running into the next test.
			more.findViewById(R.id.more_clear_cache).performClick();
			waitFor(() -> !shown(more.findViewById(R.id.clear_cache_progressBar)));
		}
	}

	static String text(MoreActivity m, int id) {
		return ((TextView) m.findViewById(id)).getText().toString();
	}

	/**
	 * Builds an n-character string of one letter; the tests pick n to hit exact megabyte figures.
	 */
	static String repeat(int n) {
		char[] c = new char[n];
		Arrays.fill(c, 'x');
		return new String(c);
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void accountShowsNicknameEmailAndVersion() throws Exception {
		MoreActivity m = openMore();
		assertEquals("zhangsan", text(m, R.id.more_nickName));
		assertEquals("zhangsan@example.com", text(m, R.id.more_account));
		assertEquals("当前版本 V1.0.1", text(m, R.id.more_version_tv));
	}

	@Test
	public void cacheSizeFollowsWhatTheTabsCache() throws Exception {
		final MoreActivity m = openMore();
		assertEquals("清除缓存", text(m, R.id.more_cache_count));
		// 1572864 is 1.5 × 1048576, so the label reads 1.5M.
		FileUtil.CreatJsonFile("HomePage_3", repeat(1572864));
		waitFor(() -> text(m, R.id.more_cache_count).equals("清除缓存(1.5M)"));
		// 1572864 + 534774 = 2107638, and 2107638 / 1048576 is about 2.0100, shown as 2.01M.
		FileUtil.CreatJsonFile2("mystock", repeat(534774));
		waitFor(() -> text(m, R.id.more_cache_count).equals("清除缓存(2.01M)"));
	}

	/** This more tab's size-polling threads that are still running. */
	int sizeLoops() throws Exception {
		int n = 0;
		// Counts live threads whose class is nested in MoreActivity and whose enclosing instance,
		// read reflectively from this$0, is this test's tab, so loops of other tab instances are
		// ignored.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getEnclosingClass() == MoreActivity.class) {
				java.lang.reflect.Field outer = t.getClass().getDeclaredField("this$0");
				outer.setAccessible(true);
				n += t.isAlive() && outer.get(t) == more ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void sizeLoopStopsOnPauseAndRunsOnceAfterResumes() throws Exception {
		final MoreActivity m = openMore();
		// One loop runs while the tab is resumed; pausing and stopping the host ends it, and
		// restarting starts exactly one new one.
		assertEquals(1, sizeLoops());
		homeScreen.pause().stop();
		waitFor(() -> sizeLoops() == 0);
		homeScreen.restart().resume();
		backToTabs();
		waitFor(() -> sizeLoops() == 1);
		// The new loop still updates the label.
		FileUtil.CreatJsonFile("HomePage_3", repeat(1572864));
		waitFor(() -> text(m, R.id.more_cache_count).equals("清除缓存(1.5M)"));
	}

	@Test
	public void clearCacheDeletesCenter() throws Exception {
		final MoreActivity m = openMore();
		FileUtil.CreatJsonFile("HomePage_3", repeat(1572864));
		FileUtil.CreatJsonFile3(repeat(1048576), 0); // outside Center: not counted
		waitFor(() -> text(m, R.id.more_cache_count).equals("清除缓存(1.5M)"));
		m.findViewById(R.id.more_clear_cache).performClick();
		// Measured before deleting: only the Center folder, the one being cleared.
		assertEquals("清除缓存(1.5M)", text(m, R.id.more_cache_count));
		// Once cleared, the label reads 0.0M and the folder itself is gone.
		waitFor(() -> "清理完毕".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("清除缓存(0.0M)", text(m, R.id.more_cache_count));
		assertFalse(new File(CENTER).exists());
	}

	@Test
	public void logoutClearsTheUserAndOpensLogin() throws Exception {
		final MoreActivity m = openMore();
		Application app = RuntimeEnvironment.getApplication();
		// Posts one notification so the test can see logout cancel it; the Updates flag starts as
		// check.
		Notifications.OrderNotification(app, "info", "title", 7, 1, 3, 1, 11);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		assertEquals("check", prefs("UpdateData").getString("Updates", ""));
		click(m, R.id.more_login_out);
		waitFor(() -> "已退出登录".equals(ShadowToast.getTextOfLatestToast()));
		SharedPreferences se = prefs("UserData");
		// Logout removes the password, turns AutoLogin off, sets Updates to uncheck, cancels
		// notifications, zeroes Cache.myOrderCode, starts MainActivity and finishes the tab host.
		assertFalse(se.contains("password"));
		assertFalse(se.getBoolean("AutoLogin", true));
		assertEquals("uncheck", prefs("UpdateData").getString("Updates", ""));
		assertEquals(0, shadowOf(nm).size());
		assertEquals(0, Cache.myOrderCode);
		assertEquals(MainActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		assertTrue(m.getParent().isFinishing());
		// The server no longer knows the session.
		assertNull(server.accounts.user(java.util.Collections.singletonMap("sessionid", se.getString("sessionid", ""))));
	}

	@Test
	public void logoutOfAnUnknownSessionShowsTimedOut() throws Exception {
		final MoreActivity m = openMore();
		// A session the server doesn't know makes logout show a timeout dialog; the button label
		// and saved password stay until the dialog's positive button sends the user to login.
		prefs("UserData").edit().putString("sessionid", "expired").commit();
		click(m, R.id.more_login_out);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录超时,请重新登录", shadowOf(dialog).getMessage().toString());
		assertEquals("登 出", text(m, R.id.more_login_out));
		assertTrue(prefs("UserData").contains("password"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		assertTrue(m.getParent().isFinishing());
	}

	@Test
	public void refusedOrFailedLogoutPutsTheButtonBack() throws Exception {
		final MoreActivity m = openMore();
		// The server refuses logout with this text, which the tab shows as a toast.
		server.accounts.logoutRefusal = "请稍后再试";
		click(m, R.id.more_login_out);
		waitFor(() -> "请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("登 出", text(m, R.id.more_login_out));
		assertFalse(shown(m.findViewById(R.id.loginout_progress)));
		Cache.mainPath = "http://127.0.0.1:1/"; // nothing listens there
		click(m, R.id.more_login_out);
		// A failed connection gets the no-network toast; in both cases the button gets its label
		// back, the progress bar hides and the password stays.
		waitFor(() -> "无可用的网络连接".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("登 出", text(m, R.id.more_login_out));
		assertFalse(shown(m.findViewById(R.id.loginout_progress)));
		assertTrue(prefs("UserData").contains("password"));
	}

	@Test
	public void logoutOfflineRunsLocally() throws Exception {
		final MoreActivity m = openMore();
		String session = prefs("UserData").getString("sessionid", "");
		// With no active network, logout skips the server and does the local clearing with a
		// different toast.
		shadowOf((ConnectivityManager) m.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(m, R.id.more_login_out);
		waitFor(() -> "谢谢使用，欢迎下次继续使用".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(prefs("UserData").contains("password"));
		assertFalse(prefs("UserData").getBoolean("AutoLogin", true));
		assertEquals("uncheck", prefs("UpdateData").getString("Updates", ""));
		assertEquals(MainActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		// The server was never told.
		assertEquals("zhangsan", server.accounts.user(java.util.Collections.singletonMap("sessionid", session)));
	}

	/** Opens the page a more-tab button leads to and returns the URL its WebView loads. */
	String pageOf(MoreActivity m, int button, String info, String title) throws Exception {
		// The button starts UserInfoActivity with an info code and a title; the activity is then
		// built from that intent so its WebView load can be read.
		click(m, button);
		Intent next = shadowOf(m).getNextStartedActivity();
		assertEquals(info, next.getStringExtra("info"));
		assertEquals(title, next.getStringExtra("title"));
		final UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class, next).setup().get();
		// Right after setup the WebView may be absent or not yet loaded, so the test waits for
		// both.
		waitFor(() -> page.findViewById(R.id.userinfo_WebView) != null
				&& shadowOf((WebView) page.findViewById(R.id.userinfo_WebView)).getLastLoadedUrl() != null);
		return shadowOf((WebView) page.findViewById(R.id.userinfo_WebView)).getLastLoadedUrl();
	}

	@Test
	public void passwordAndRealNamePagesLoad() throws Exception {
		MoreActivity m = openMore();
		// Info codes 5 and 6 lead to the password and real-name pages.
		assertEquals(server.baseUrl() + "files/pages/password.html", pageOf(m, R.id.more_users, "5", "修改密码"));
		assertEquals(server.baseUrl() + "files/pages/realname.html", pageOf(m, R.id.more_abouts, "6", "实名认证"));
	}

	@Test
	public void pageRequestFailureClosesTheDialog() throws Exception {
		MoreActivity m = openMore();
		click(m, R.id.more_users);
		// The intent is taken before mainPath is changed, so only the page's own request fails:
		// the error toast appears and the loading dialog closes.
		Cache.mainPath = "http://127.0.0.1:1/";
		Robolectric.buildActivity(UserInfoActivity.class, shadowOf(m).getNextStartedActivity()).setup();
		waitFor(() -> "网页加载出错！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pagesNeedTheNetwork() throws Exception {
		MoreActivity m = openMore();
		shadowOf((ConnectivityManager) m.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(m, R.id.more_users);
		assertEquals("无可用的网络连接", ShadowToast.getTextOfLatestToast());
		// Offline, the button only toasts and starts nothing, so no next activity is queued.
		assertNull(shadowOf(m).getNextStartedActivity());
	}
}
