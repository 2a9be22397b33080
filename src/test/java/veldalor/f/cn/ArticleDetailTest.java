/*
 * Checks what DetailActivity shows for an article fetched from the stub server: the two HTML pages
 * it writes into the user's Center folder, the counters, and the toolbar icons. It also checks how
 * each toolbar button and page image responds. Tests open an article through ArticleTestBase.open,
 * which waits until the WebView has loaded a url, and tap page images by calling the page's
 * JavaScript interface directly. Several tests read the stub server's article store to confirm
 * that a follow, support, favourite or forward reached it. Others turn the network off, unmount
 * storage, or point Cache.mainPath at a closed port.
 */
package veldalor.f.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.meltatra.qimxsrcf.domain.Cache;
import cn.meltatra.qimxsrcf.utils.HtmlUtil;

public class ArticleDetailTest extends ArticleTestBase {

	private static String text(DetailActivity d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void detailWritesBothPagesAndShowsTheCountsAndIcons() throws Exception {
		login("zhangsan", "123456");
		DetailActivity d = open("1001");
		// The small-font page is loaded first because open() resets Cache.bigsmall to 0.
		assertEquals("file://" + CENTER + "sqmxsrc.html", url(d));
		String small = page("sqmxsrc.html");
		assertTrue(small.contains("<title>PDF研报</title>"));
		assertTrue(small.contains("<p>宏观周报第1期正文。</p>"));
		// The read count is 1 after this first open.
		assertTrue(small.contains("阅读<span class=\"sepd\"/>1</div>"));
		// The author line ends with the guanzhu_bg image, the form used while the author is not
		// followed; the follow test expects it to be replaced by has_guanzhu.
		assertTrue(small.contains("宏观研究所<span class=\"sep\"/>王宏观<span class=\"sep\"/><a class='borderImage' onClick='guanZhu(\"file:///android_asset/guanzhu_bg.png\")'"));
		assertTrue(small.contains("downLoad(\"file:///android_asset/check_article.png\")'><img src=\"file:///android_asset/check_article.png\" class=\"filedown\"/></a> 2026-12-01<span class=\"sep\"/>宏观研究</div>"));
		assertTrue(small.contains("ChangeFont(\"file:///android_asset/tobig.png\")"));
		String big = page("bqmxsrc.html");
		// The big-font page calls bigfont() on load and offers the tosmall image where the small
		// page offers tobig.
		assertTrue(big.contains("window.onload = function() {bigfont();}"));
		assertTrue(big.contains("ChangeFont(\"file:///android_asset/tosmall.png\")"));
		// The comment counter shows 2, matching the comments screen's header. The support counter
		// stays empty until someone supports the article.
		assertEquals("2", text(d, R.id.detail_make_comments_tv));
		assertEquals("", text(d, R.id.detail_make_commend_tv));
		assertTrue(icon(d, R.id.detail_qqq, R.drawable.mark_comment_s));
		// Checking that the _n drawable does not match shows that the icon comparison can tell the
		// two states apart.
		assertFalse(icon(d, R.id.detail_qqq, R.drawable.mark_comment_n));
		assertTrue(icon(d, R.id.detail_eee, R.drawable.mark_commend_s));
		assertTrue(icon(d, R.id.detail_aaa, R.drawable.mark_collect_s));
		assertTrue(icon(d, R.id.detail_ccc, R.drawable.mark_transmit_s));
	}

	@Test
	public void anArticleWithoutCommentsOrForwardingShowsBothOff() throws Exception {
		login("zhangsan", "123456");
		// Article 1009 has comments and forwarding turned off, so both icons use their _n
		// drawables and both buttons stop taking clicks.
		DetailActivity d = open("1009");
		assertTrue(icon(d, R.id.detail_qqq, R.drawable.mark_comment_n));
		assertFalse(d.findViewById(R.id.detail_make_comments).isClickable());
		assertTrue(icon(d, R.id.detail_ccc, R.drawable.mark_transmit_n));
		assertFalse(d.findViewById(R.id.detail_make_transpond).isClickable());
	}

	@Test
	public void offlineAFetchedDetailShowsFromItsCache() throws Exception {
		login("zhangsan", "123456");
		open("1002");
		// The first online open stores the detail JSON under Order/ with modeId and id in the file
		// name.
		assertTrue(new File(CENTER + "Order/detail_1_1002.json").exists());
		// Deleting the page means the offline open must write it again from the cached JSON; a
		// leftover file could not pass the check.
		new File(CENTER + "sqmxsrc.html").delete();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the app sees that it is offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		DetailActivity d = open("1002");
		assertTrue(page("sqmxsrc.html").contains("<title>数据表</title>"));
		assertEquals("file://" + CENTER + "sqmxsrc.html", url(d));
		// The read count is still 1, so the second open never reached the server.
		assertEquals(1, (int) server.articles.readCount.get("1002"));
	}

	@Test
	public void fontImagesSwitchBetweenTheTwoPages() throws Exception {
		login("zhangsan", "123456");
		DetailActivity d = open("1001");
		// tobig loads the big page and sets Cache.bigsmall to 1; tosmall goes back to the small
		// page and sets it to 0.
		tap(d, "tobig");
		assertEquals("file://" + CENTER + "bqmxsrc.html", url(d));
		assertEquals(1, Cache.bigsmall);
		tap(d, "tosmall");
		assertEquals("file://" + CENTER + "sqmxsrc.html", url(d));
		assertEquals(0, Cache.bigsmall);
	}

	@Test
	public void followTheAuthorRebuildsThePageAndTheServerKeepsIt() throws Exception {
		login("zhangsan", "123456");
		DetailActivity d = open("1001");
		// The follow image posts a follow request. After that, the server lists author A11 for the
		// user, and both pages are written again with has_guanzhu in place of guanzhu_bg.
		tap(d, "guanzhu_bg");
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.articles.follows.get("zhangsan").contains("A11"));
		assertTrue(page("sqmxsrc.html").contains("has_guanzhu.png"));
		assertFalse(page("bqmxsrc.html").contains("guanzhu_bg.png"));
		// A later article page also shows the followed image, so the follow state outlives the
		// activity that set it.
		open("1002");
		assertTrue(page("sqmxsrc.html").contains("has_guanzhu.png"));
	}

	@Test
	public void supportCountsAndTurnsTheIconOff() throws Exception {
		login("zhangsan", "123456");
		final DetailActivity d = open("1001");
		// Supporting raises the counter from empty to 1, switches the icon to _n, and disables the
		// button, so one user supports an article once.
		click(d, R.id.detail_make_commend);
		waitFor(() -> "1".equals(text(d, R.id.detail_make_commend_tv)));
		assertTrue(icon(d, R.id.detail_eee, R.drawable.mark_commend_n));
		assertFalse(d.findViewById(R.id.detail_make_commend).isClickable());
		assertTrue(server.articles.supports.get("1001").contains("zhangsan"));
	}

	@Test
	public void favouriteStoresTheArticleInThePickedFolder() throws Exception {
		login("zhangsan", "123456");
		final DetailActivity d = open("1001");
		click(d, R.id.detail_make_collect);
		// The folder dialog fills its list asynchronously, so the wait covers both the dialog and
		// its list view.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.floader_ListView) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		final ListView folders = (ListView) dialog.findViewById(R.id.floader_ListView);
		// The list has 3 items, and position 1 holds a folder name.
		assertEquals(3, folders.getAdapter().getCount());
		TextView row = (TextView) folders.getAdapter().getView(1, null, folders);
		assertEquals("宏观研究", row.getText().toString());
		folders.performItemClick(row, 1, 1);
		waitFor(() -> icon(d, R.id.detail_aaa, R.drawable.mark_collect_n));
		assertFalse(dialog.isShowing());
		// Picking position 1 stores 1001 as the first article in the user's favourites entry keyed
		// 2.
		assertEquals("1001", server.articles.favourites.get("zhangsan").get(2).get(0));
	}

	@Test
	public void forwardMailsTheTitleAndComingBackRefreshesTheForwardState() throws Exception {
		login("zhangsan", "123456");
		DetailActivity d = open("1001");
		click(d, R.id.detail_make_transpond);
		// Forwarding starts an ACTION_SEND mail whose subject carries the article title and the
		// user name.
		Intent mail = next(d);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("主题:  PDF研报——转发自用户zhangsan", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Resuming the detail after the mail app returns is what sends the forward; the wait ends
		// once the server has counted it and Cache.CC is cleared.
		detail.pause().stop().restart().resume();
		waitFor(() -> server.articles.forwards.containsKey("1001") && !Cache.CC);
		assertEquals(1, (int) server.articles.forwards.get("1001"));
		assertTrue(icon(d, R.id.detail_ccc, R.drawable.mark_transmit_s));
	}

	@Test
	public void withoutMountedStorageTheDetailStillShowsAndSaysSo() throws Exception {
		login("zhangsan", "123456");
		// With storage unmounted, open() still gets a loaded url, so the detail still shows, and
		// the toast asks the user to check the card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		open("1001");
		assertEquals("请检查您的存储卡是否安装正确", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buttonsTappedBeforeTheDetailArrivesDoNothing() throws Exception {
		// With a closed port the detail never arrives. Clicking all four buttons then starts no
		// activity and opens no dialog.
		Cache.mainPath = "http://127.0.0.1:1/";
		DetailActivity d = Robolectric.buildActivity(DetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				DetailActivity.class).putExtra("modeId", 1).putExtra("ID", "1001")).setup().get();
		for (int id : new int[] { R.id.detail_make_comments, R.id.detail_make_transpond, R.id.detail_make_collect, R.id.detail_make_commend }) {
			click(d, id);
		}
		assertNull(next(d));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void loadurlLoadsOnTheUiThread() throws Exception {
		// The array slot lets the anonymous WebView record which thread called loadUrl.
		final Thread[] loader = new Thread[1];
		HtmlUtil.loadurl(new WebView(RuntimeEnvironment.getApplication()) {
			@Override
			public void loadUrl(String url) {
				// The override records the calling thread and loads nothing.
				loader[0] = Thread.currentThread();
			}
		}, "file://" + CENTER + "sqmxsrc.html");
		// The wait allows loadurl to post the call instead of making it at once; either way, it
		// must end up on the main looper's thread.
		waitFor(() -> loader[0] != null);
		assertSame(Looper.getMainLooper().getThread(), loader[0]);
	}
}
