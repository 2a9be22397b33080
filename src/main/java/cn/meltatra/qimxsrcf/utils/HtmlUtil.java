/*
 * Builds detail-page HTML for a WebView, saves it to files and loads URLs into a view. ToHtml
 * assembles one page from a title, metadata lines, a font-size button and the body text.
 * CreatDetailSHtml and CreatDetailBHtml write a page string to fixed small-font and large-font
 * files under a folder named by the saved nickName. The static prefs is assigned only by the
 * constructor, so an HtmlUtil must be created before either write method runs, and the most recent
 * instance's context is the one used.
 */
package cn.meltatra.qimxsrcf.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.io.FileWriter;

/**
 * 详情页拼html
 * 
 */

public class HtmlUtil {

	private Context myContext;
	/**
	 * Static and shared by every instance; each constructor call replaces it.
	 */
	private static SharedPreferences prefs;

	public HtmlUtil(Context context) {
		myContext = context;
		prefs = myContext.getSharedPreferences("UserData", Context.MODE_PRIVATE);
	}

	/**
	 * 加载html
	 */
	public static void loadurl(final WebView view,final String url) {
		// loadUrl is posted to the UI thread, whatever thread calls loadurl.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				view.loadUrl(url);
			}
		});
	}
	/**
	 * 生成详情页小字页面
	 */
	public static void CreatDetailSHtml(String detail){
		// The file sits under a per-nickName Center folder, with the name read from the UserData
		// preferences.
		String SMALL_HTML = "/sdcard/SRC_FP/" + prefs.getString("nickName", "") + "/Center/sqmxsrc.html";
		try {
			File file = new File(SMALL_HTML);
			// Missing parent folders are created first, and an existing file is reused.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			// Append is false, so each call replaces the whole previous page.
			FileWriter filewriter = new FileWriter(file, false);
			try {
				filewriter.write(detail);
			} finally {
				// Closed even if write throws; the exception is then only printed.
				filewriter.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * 生成详情页大字页面
	 */
	public static void CreatDetailBHtml(String detail){
		// Same steps as CreatDetailSHtml, but for the large-font file bqmxsrc.html.
		String BIG_HTML = "/sdcard/SRC_FP/" + prefs.getString("nickName", "") + "/Center/bqmxsrc.html";
		try {
			File file = new File(BIG_HTML);
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			FileWriter filewriter = new FileWriter(file, false);
			try {
				filewriter.write(detail);
			} finally {
				filewriter.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Returns the page as one string, with title and content inserted as given. font is pasted
	 * into window.onload, so it must be JavaScript, for example "bigfont();" to open in the large
	 * size.
	 */
	public static String ToHtml(String title, String content, String font, String fontPic,
			int readCount,String[] items, boolean marguanzhu, int urltype,
			String fileurl, int doctype) {
		StringBuilder sb = new StringBuilder();
		// ChangeFont, downLoad and guanZhu each pass only an image path to
		// window.JsUseJava.clickOnAndroid, so that path is the only data a tap sends.
		sb.append(
				"<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"zh-CN\" dir=\"ltr\">").append(
				"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">").append(
				"<head>").append("<title>").append(title).append("</title>").append(
				"<style type=\"text/css\">").append(
				"body{background-color:white; color:#202020; overflow:hidden; width:"
						+ "100dip"
						+ "; font-size:15px; line-height:25px;}.title{font-size: 20px; font-weight: bold;}.sprtr{border-top: solid 1px #999999; padding-top: 8px; margin-top: 8px;}.prop{overflow: auto; line-height:22px;}.prop *{vertical-align: bottom;}.sepd{margin-left: 5px;}.line{}.lastline{width: 190px; float: left;}.read{width: 120px; float: right; text-align:right; margin-right:6px;}.attention{border: 0px; width: 65px; height: 25px;}.filedown{border: 0px; width: 85px; height: 25px;}.fontadj{border: 0px; width: 30px; height: 30px;}.content{}.borderImage {-webkit-tap-highlight-color:rgba(0,0,0,0);}.sep{margin-left:10px}").append(
				"</style>").append(
				"<script language=\"javascript\" type=\"text/javascript\">").append(
				"function bigfont() { var ct = document.getElementById(\"content\"); ct.style.fontSize = \"19px\"; ct.style.lineHeight = \"28px\"; }").append("function ChangeFont(src){window.JsUseJava.clickOnAndroid(src);}").append(

				"function smallfont() { var ct = document.getElementById(\"content\"); ct.style.fontSize = \"17px\"; ct.style.lineHeight = \"25px\"; }").append(
				"function downLoad(src){window.JsUseJava.clickOnAndroid(src);}").append(
				"function guanZhu(src){window.JsUseJava.clickOnAndroid(src);}")
				.append("window.onload = function() {").append(font).append("}").append("</script>").append(
						"</head>").append("<body>").append("<div class=\"title\">").append(
						title).append("</div>").append("<div class=\"sprtr\"/>").append(
						"<div class=\"prop\">");
		// Each item becomes one line. Only the last item gets the lastline box with a file or link
		// icon, and earlier items may get a follow button.
		for (int i = 0; i < items.length; i++) {
			// A single item is treated as the last one, so no ordinary line is written; an empty
			// array writes no lines at all.
			if (i == items.length - 1) {
				if (urltype == 1) {
					if (fileurl.length() > 0) {
						// The icon depends on doctype. A doctype of 4, or any value not listed,
						// appends nothing, so the last item is left out of the page.
						switch (doctype) {
						case 1:
							sb.append(
									"<div class=\"lastline\"><a class='borderImage' onClick='downLoad(\"file:///android_asset/check_article.png\")'><img src=\"file:///android_asset/check_article.png\" class=\"filedown\"/></a> ")
									.append(items[items.length - 1].replace(
											"%FileDownIcon", "")).append("</div>");
							break;
						case 2:
							sb.append(
									"<div class=\"lastline\"><a class='borderImage' onClick='downLoad(\"file:///android_asset/excel.png\")'><img src=\"file:///android_asset/excel.png\" class=\"filedown\"/></a> ")
									.append(items[items.length - 1].replace(
											"%FileDownIcon", "")).append("</div>");
							break;
						case 3:
							sb.append(
									"<div class=\"lastline\"><a class='borderImage' onClick='downLoad(\"file:///android_asset/ppt.png\")'><img src=\"file:///android_asset/ppt.png\" class=\"filedown\"/></a> ")
									.append(items[items.length - 1].replace(
											"%FileDownIcon", "")).append("</div>");
							break;
						case 5:
							sb.append(
									"<div class=\"lastline\"><a class='borderImage' onClick='downLoad(\"file:///android_asset/other_article.png\")'><img src=\"file:///android_asset/other_article.png\" class=\"filedown\"/></a> ")
									.append(items[items.length - 1].replace(
											"%FileDownIcon", "")).append("</div>");
							break;
						case 6:
							sb.append(
									"<div class=\"lastline\"><a class='borderImage' onClick='downLoad(\"file:///android_asset/word.png\")'><img src=\"file:///android_asset/word.png\" class=\"filedown\"/></a> ")
									.append(items[items.length - 1].replace(
											"%FileDownIcon", "")).append("</div>");
							break;
						case 7:
							sb.append(
									"<div class=\"lastline\"><a class='borderImage' onClick='downLoad(\"file:///android_asset/pic.png\")'><img src=\"file:///android_asset/pic.png\" class=\"filedown\"/></a> ")
									.append(items[items.length - 1].replace(
											"%FileDownIcon", "")).append("</div>");
							break;
						case 8:
							sb.append(
									"<div class=\"lastline\"><a class='borderImage' onClick='downLoad(\"file:///android_asset/txt.png\")'><img src=\"file:///android_asset/txt.png\" class=\"filedown\"/></a> ")
									.append(items[items.length - 1].replace(
											"%FileDownIcon", "")).append("</div>");
							break;
						default:
							break;
						}
					} else {
						// An article of urltype 1 with an empty fileurl shows the no_yuanwen icon
						// instead of a file-type icon.
						sb.append(
								"<div class=\"lastline\"><a class='borderImage' onClick='downLoad(\"file:///android_asset/no_yuanwen.png\")'><img src=\"file:///android_asset/no_yuanwen.png\" class=\"filedown\"/></a> ")
								.append(items[items.length - 1].replace(
										"%FileDownIcon", "")).append("</div>");
					}
				} else if (urltype == 2) {
					// urltype 2 always shows the web-article icon and ignores fileurl and doctype.
					sb.append(
							"<div class=\"lastline\"><a class='borderImage' onClick='downLoad(\"file:///android_asset/web_article.png\")'><img src=\"file:///android_asset/web_article.png\" class=\"filedown\"/></a> ")
							.append(items[items.length - 1]
									.replace("%FileDownIcon", "")).append("</div>");
				} else {
					// Any other urltype shows the last item with no icon; the %FileDownIcon marker
					// is removed in every branch.
					sb.append("<div class=\"lastline\">").append(
							items[items.length - 1].replace("%FileDownIcon", ""))
							.append("</div>");
				}
			} else {
				// Only items ending in the %AttentionIcon marker get the follow button, and the
				// marker is removed from the shown text.
				if (items[i].endsWith("%AttentionIcon")) {
					// When marguanzhu is true the button shows guanzhu_bg.png, otherwise
					// has_guanzhu.png; each calls guanZhu with its own path.
					if (marguanzhu) {
						sb.append("<div class=\"line\">").append(items[i]
								.replace("%AttentionIcon", ""))
								.append(
										"<span class=\"sep\"/><a class='borderImage' onClick='guanZhu(\"file:///android_asset/guanzhu_bg.png\")'><img src=\"file:///android_asset/guanzhu_bg.png\" class=\"attention\"/></a></div>");
					} else {
						sb.append("<div class=\"line\">").append(items[i]
								.replace("%AttentionIcon", ""))
								.append(
										"<span class=\"sep\"/><a class='borderImage' onClick='guanZhu(\"file:///android_asset/has_guanzhu.png\")'><img src=\"file:///android_asset/has_guanzhu.png\" class=\"attention\"/></a></div>");
					}
				} else {
					sb.append("<div class=\"line\">").append(items[i]).append(
							"<span class=\"sep\"/></div>");
				}
			}
		}
		sb.append("<div class=\"read\">").append(
				"<a class='borderImage' onClick='ChangeFont(\"file:///android_asset/")
				.append(fontPic).append(
						".png\")'><img class=\"fontadj\" src=\"file:///android_asset/").append(
						fontPic).append(".png\"/></a>").append("<span class=\"sepd\"/>").append(
						"阅读").append("<span class=\"sepd\"/>").append(readCount).append("</div>")
				.append("</div>").append("<div class=\"sprtr\"/>").append(
						"<div id=\"content\" class=\"content\">").append(content).append("</div>")
				.append("</body>").append("</html>");
		return sb.toString();
	}
}
