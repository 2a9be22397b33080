/*
 * Covers article attachments. Tapping the file image starts DownloadActivity, which copies the
 * file from the stub server into the user's download folder. It then starts a viewer chosen by
 * file type, or shows a toast when no installed activity can open the file. The download() helper
 * runs that activity until it finishes and returns the intent it started, so each test checks both
 * the saved bytes and the viewer. Other tests fail or cancel a download, and the last one calls
 * HtmlUtil.ToHtml to see which icon each document type and url type puts on the page.
 */
package veldalor.f.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import cn.meltatra.qimxsrcf.download.utils.DownloadAble;
import cn.meltatra.qimxsrcf.download.utils.DownloadJob;
import cn.meltatra.qimxsrcf.download.utils.DownloadTask;
import cn.meltatra.qimxsrcf.utils.HtmlUtil;

public class ArticleFilesTest extends ArticleTestBase {

	private static byte[] served(String name) throws Exception {
		// Reads the bytes the stub server serves from its files folder, so a downloaded copy can
		// be compared byte for byte.
		return Files.readAllBytes(new File("stubs/data/files/attach/" + name).toPath());
	}

	/** Taps the attachment image, runs the DownloadActivity it opens to its end, returns what that starts. */
	private Intent download(DetailActivity d, String asset, String path) throws Exception {
		tap(d, asset);
		Intent intent = next(d);
		assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());
		// The path extra is the target file: the Center download folder, then the title, a hyphen,
		// the id and the extension.
		assertEquals(path, intent.getStringExtra("path"));
		final DownloadActivity down = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
		waitFor(() -> down.isFinishing());
		ProgressBar bar = (ProgressBar) down.findViewById(R.id.downloadmarket_bar);
		// A full progress bar and the 100% label show that the copy ran to its end before the
		// activity finished.
		assertEquals(bar.getMax(), bar.getProgress());
		assertEquals("已完成100%", ((TextView) down.findViewById(R.id.downloadmark)).getText().toString());
		return next(down);
	}

	@Test
	public void pdfDownloadsThenOpensInAViewerAndASecondTapOpensTheFile() throws Exception {
		login("zhangsan", "123456");
		DetailActivity d = open("1001");
		String path = CENTER + "download/PDF研报-1001.pdf";
		Intent view = download(d, "check_article", path);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals(path, view.getData().getPath());
		// The saved file must match the served bytes exactly, not just exist.
		assertTrue(java.util.Arrays.equals(served("report.pdf"), Files.readAllBytes(new File(path).toPath())));
		// With the file already on disk, a second tap opens the viewer directly and starts no
		// DownloadActivity.
		tap(d, "check_article");
		assertEquals(path, next(d).getData().getPath());
		// checkActivities(true) makes startActivity fail when no activity resolves the intent, so
		// the third tap takes the no-reader path.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(d, "check_article");
		assertEquals("您尚未安装阅读pdf文档工具", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void officeFilesDownloadAndToastWhenNoViewerIsInstalled() throws Exception {
		login("zhangsan", "123456");
		// Viewers are made unresolvable before any download, so each download() returns a null
		// intent and a toast is shown instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		String[][] files = { { "1002", "excel", "数据表-1002.xlsx" }, { "1003", "word", "会议纪要-1003.docx" },
				{ "1004", "ppt", "路演材料-1004.pptx" } };
		for (String[] f : files) {
			// The toasts are cleared for each file, so each check sees only that file's toast.
			ShadowToast.reset();
			assertNull(download(open(f[0]), f[1], CENTER + "download/" + f[2]));
			assertEquals("您尚未安装阅读office文档工具", ShadowToast.getTextOfLatestToast());
			// The file is kept even though nothing can open it.
			assertTrue(new File(CENTER + "download/" + f[2]).length() > 0);
		}
	}

	@Test
	public void anAttachmentMissingOnTheServerToastsTheErrorAndKeepsNoFile() throws Exception {
		login("zhangsan", "123456");
		// Pointing 1006's FileUrl at a file the server lacks makes the download fail.
		server.articles.byId.get("1006").put("FileUrl", "files/attach/none.txt");
		DetailActivity d = open("1006");
		tap(d, "txt");
		DownloadActivity down = Robolectric.buildActivity(DownloadActivity.class, next(d)).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The failure toast starts with "Error: ". The activity stays open, no viewer starts, and
		// no partial file is left behind.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
		assertFalse(down.isFinishing());
		assertNull(next(down));
		assertFalse(new File(CENTER + "download/调研笔记-1006.txt").exists());
	}

	@Test
	public void cancelClosesTheDownloadAndOpensNothing() throws Exception {
		login("zhangsan", "123456");
		DetailActivity d = open("1003");
		tap(d, "word");
		List<Runnable> held = new ArrayList<Runnable>();
		// The overridden executor collects the download task instead of running it, so the cancel
		// lands before any byte is fetched.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		DownloadActivity down = Robolectric.buildActivity(DownloadActivity.class, next(d)).setup().get();
		click(down, R.id.download_cancle);
		assertTrue(down.isFinishing());
		// Running the held task after the cancel, then idling the main looper, lets the task's
		// callbacks run; they still start nothing, show no toast and leave no file.
		held.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(next(down));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(new File(CENTER + "download/会议纪要-1003.docx").exists());
	}

	@Test
	public void aCancelledJobRemovesTheFileItStarted() throws Exception {
		DownloadAble able = new DownloadAble();
		able.setUrl(server.baseUrl() + "files/attach/notes.txt");
		able.setDir(CENTER + "download");
		// The job is cancelled before downloadFile runs, so the download must stop without leaving
		// a file.
		DownloadJob job = new DownloadJob(able, null);
		job.cancel();
		DownloadTask.downloadFile(job);
		assertFalse(new File(CENTER + "download/notes.txt").exists());
	}

	/** Native graphics, as LaunchApp draws: decoding the file needs java.io opened to Robolectric (pom.xml's argLine). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pictureOpensTheImageViewerOnTheDownloadedFile() throws Exception {
		login("zhangsan", "123456");
		DetailActivity d = open("1005");
		// Article 1005's picture opens ImageShowActivity. The width of 64 comes from the decoded
		// downloaded file.
		Intent show = download(d, "pic", CENTER + "download/走势图-1005.png");
		assertEquals(ImageShowActivity.class.getName(), show.getComponent().getClassName());
		ImageShowActivity image = Robolectric.buildActivity(ImageShowActivity.class, show).setup().get();
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) image.findViewById(R.id.div_main)).getDrawable();
		assertEquals(64, shown.getBitmap().getWidth());
		// A second tap sends the same path on to the viewer without downloading again.
		tap(d, "pic");
		assertEquals(show.getStringExtra("path"), next(d).getStringExtra("path"));
	}

	@Test
	public void textOpensViewFileWithTheDownloadedText() throws Exception {
		login("zhangsan", "123456");
		DetailActivity d = open("1006");
		Intent text = download(d, "txt", CENTER + "download/调研笔记-1006.txt");
		assertEquals(ViewFile.class.getName(), text.getComponent().getClassName());
		ViewFile view = Robolectric.buildActivity(ViewFile.class, text).setup().get();
		// ViewFile shows the whole file, decoded as UTF-8.
		assertEquals(new String(served("notes.txt"), "UTF-8"),
				((TextView) view.findViewById(R.id.view_contents)).getText().toString());
		tap(d, "txt");
		assertEquals(ViewFile.class.getName(), next(d).getComponent().getClassName());
	}

	@Test
	public void webArticleOpensItsUrlAndNoOriginalSaysSo() throws Exception {
		login("zhangsan", "123456");
		DetailActivity d = open("1007");
		// Article 1007 carries a url, so its page shows the web_article image; tapping it opens
		// DetailLinkActivity on that page's url.
		assertTrue(page("sqmxsrc.html").contains("web_article.png"));
		tap(d, "web_article");
		DetailLinkActivity link = Robolectric.buildActivity(DetailLinkActivity.class, next(d)).setup().get();
		assertEquals(server.baseUrl() + "files/pages/article.html",
				shadowOf((WebView) link.findViewById(R.id.webdetail_webView)).getLastLoadedUrl());
		// Article 1008 has no original, so its page shows no_yuanwen, and tapping it raises an
		// alert with the wuquanxian string.
		d = open("1008");
		assertTrue(page("sqmxsrc.html").contains("no_yuanwen.png"));
		tap(d, "no_yuanwen");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(d.getString(R.string.wuquanxian), shadowOf(alert).getMessage().toString());
	}

	@Test
	public void htmlPicksTheIconForEachDocAndUrlType() {
		// The first item holds the %AttentionIcon placeholder for the follow image, and the second
		// holds %FileDownIcon for the file image.
		String[] items = { "宏观研究所<span class=\"sep\"/>王宏观%AttentionIcon", "2026-12-01%FileDownIcon" };
		// Indexed by document type. A null entry means no file image and no lastline div. The loop
		// starts at 1, so type 4 is the only null case it checks.
		String[] icons = { null, "check_article", "excel", "ppt", null, "other_article", "word", "pic", "txt" };
		for (int doc = 1; doc < icons.length; doc++) {
			// The arguments used here are title, body, onload script, font image, read count,
			// items, a flag for the not-followed image, url type, url and document type.
			String html = HtmlUtil.ToHtml("T", "B", "", "tobig", 3, items, true, 1, "http://x/f", doc);
			assertEquals(icons[doc] != null, html.contains("<div class=\"lastline\">"));
			if (icons[doc] != null) {
				assertTrue(html.contains("downLoad(\"file:///android_asset/" + icons[doc] + ".png\")'><img src=\"file:///android_asset/"
						+ icons[doc] + ".png\" class=\"filedown\"/></a> 2026-12-01</div>"));
			}
		}
		// Url type 1 with an empty url gives the no_yuanwen image.
		assertTrue(HtmlUtil.ToHtml("T", "B", "", "tobig", 3, items, true, 1, "", 1).contains("no_yuanwen.png"));
		// Url type 2 with a url and document type 0 gives web_article.
		assertTrue(HtmlUtil.ToHtml("T", "B", "", "tobig", 3, items, true, 2, "http://x/p", 0).contains("web_article.png"));
		// With url type 0 and document type 0 the lastline holds only the date. The false flag
		// gives has_guanzhu, bigfont() runs on load, and the read count 3 follows the tosmall
		// image.
		String plain = HtmlUtil.ToHtml("T", "B", "bigfont();", "tosmall", 3, items, false, 0, "", 0);
		assertTrue(plain.contains("<div class=\"lastline\">2026-12-01</div>"));
		assertTrue(plain.contains("王宏观<span class=\"sep\"/><a class='borderImage' onClick='guanZhu(\"file:///android_asset/has_guanzhu.png\")'"));
		assertFalse(plain.contains("guanzhu_bg"));
		assertTrue(plain.contains("window.onload = function() {bigfont();}"));
		assertTrue(plain.contains("src=\"file:///android_asset/tosmall.png\"/></a><span class=\"sepd\"/>阅读<span class=\"sepd\"/>3</div>"));
		assertTrue(plain.contains("<div id=\"content\" class=\"content\">B</div>"));
	}
}
