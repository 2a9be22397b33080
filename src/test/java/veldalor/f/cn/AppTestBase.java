package veldalor.f.cn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import cn.meltatra.qimxsrcf.domain.Cache;
import cn.meltatra.qimxsrcf.utils.FileUtil;
import stubserver.StubServer;

/** Starts the server stand-in on a free port for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowTabChildren.class, ShadowTabChildren.PlatformChildActivity.class, ShadowTabChildren.PlatformActivityGroup.class,
		ShadowTabChildren.PlatformTabActivity.class,
		ShadowTabChildren.PlatformTabHost.class, ShadowTabChildren.PlatformTabSpec.class})
public abstract class AppTestBase {
	protected StubServer server;
	/** The tabs screen (HomeActivity) that loginToHome opened. */
	protected ActivityController<HomeActivity> homeScreen;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server pick a free port, and baseUrl then reports the real address. It
		// is set before any activity is built, so every request goes to the stub.
		server = new StubServer(0, new File("stubs/data"));
		server.start();
		Cache.mainPath = server.baseUrl();
		// As on a device, the storage is mounted and is the /sdcard that the code also names literally.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		// Files written under /sdcard/SRC_FP by an earlier test are removed so they cannot affect
		// this one.
		FileUtil.delete("/sdcard/SRC_FP");
	}

	@After
	public void stopServer() {
		// The server is stopped after every test, so each test starts with a fresh one.
		server.stop();
	}

	/** Runs the main looper until the condition holds (worker threads answer through Handlers). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 15 seconds, polled every 20 ms. Idling the main looper delivers the
		// Handler messages that worker threads post.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling runs whatever the click posted before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Logs in through the login screen as a user does and returns the HomeActivity intent it starts. */
	protected Intent login(String name, String password) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		type(main, R.id.main_input_yourAcount, name);
		type(main, R.id.main_input_yourScrect, password);
		click(main, R.id.main_login_in);
		// MainActivity finishes only after the server answers the login. Only then has it started
		// the intent that getNextStartedActivity returns.
		waitFor(() -> main.isFinishing());
		return shadowOf(main).getNextStartedActivity();
	}

	/** Logs in and opens the tabs screen as the login does; its tab activities run as they do on a device. */
	protected HomeActivity loginToHome() throws Exception {
		// HomeActivity is built from the intent the login started, so it gets the same extras as
		// on a device.
		homeScreen = Robolectric.buildActivity(HomeActivity.class, login("zhangsan", "123456")).setup();
		return homeScreen.get();
	}

	/** A screen opened from a tab closes: the tabs screen was paused and stopped under it, and comes back. */
	protected void backToTabs() {
		// This is the lifecycle order a device goes through when a screen on top closes. Idling
		// then runs the work that resume posts.
		homeScreen.pause().stop().restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}
}
