package veldalor.f.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.meltatra.qimxsrcf.domain.Cache;
import cn.meltatra.qimxsrcf.utils.FileUtil;

/** Opens an article's DetailActivity as an item list does, and reads what it shows. */
public abstract class ArticleTestBase extends AppTestBase {
	/**
	 * This is zhangsan's folder; only tests logged in as zhangsan read files from it.
	 */
	protected static final String CENTER = "/sdcard/SRC_FP/zhangsan/Center/";
	/**
	 * The controller is kept so a test can cycle the detail's lifecycle.
	 */
	protected ActivityController<DetailActivity> detail;

	/** Logged in already: opens the article as a list row does (extras modeId and ID). */
	protected DetailActivity open(String id) throws Exception {
		// The reset makes every open start on the small-font page, whatever an earlier test left.
		Cache.bigsmall = 0;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
				.putExtra("modeId", 1).putExtra("ID", id);
		detail = Robolectric.buildActivity(DetailActivity.class, intent).setup();
		final DetailActivity d = detail.get();
		// Returns only once the WebView has loaded a page.
		waitFor(() -> url(d) != null);
		return d;
	}

	protected static String url(DetailActivity d) {
		return shadowOf((WebView) d.findViewById(R.id.detail_webView)).getLastLoadedUrl();
	}

	/** Taps an image of the page: its JavaScript calls JsUseJava.clickOnAndroid with the image's url. */
	protected static void tap(DetailActivity d, String asset) {
		Object js = shadowOf((WebView) d.findViewById(R.id.detail_webView)).getJavascriptInterface("JsUseJava");
		((DetailActivity.DetailJavaScriptInterface) js).clickOnAndroid("file:///android_asset/" + asset + ".png");
		// Idling runs the main-thread work the click posted before the test checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String page(String name) throws Exception {
		return FileUtil.ReadFile(CENTER + name);
	}

	protected static boolean icon(Activity a, int view, int drawable) {
		// Constant states are compared because each getDrawable call may return a different
		// instance.
		return ((ImageView) a.findViewById(view)).getDrawable().getConstantState()
				== a.getResources().getDrawable(drawable).getConstantState();
	}

	protected static Intent next(Activity a) {
		// Each call consumes one started intent and returns null when none is left.
		return shadowOf(a).getNextStartedActivity();
	}
}
