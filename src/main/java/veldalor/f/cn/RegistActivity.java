/*
 * Shows the registration web page inside the app. onCreate sets up a progress dialog and a WebView
 * that keeps every followed link in itself, then initThread posts the device type, page code and
 * stored session id to GetRegisterPage.aspx on a worker thread. The "url" field of the JSON reply
 * reaches the main thread through handler, which loads it, and onPageFinished closes the dialog.
 * If the request or parsing throws, the exception is only printed, so the dialog stays up until
 * the user leaves.
 */
package veldalor.f.cn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.meltatra.qimxsrcf.domain.Cache;
import cn.meltatra.qimxsrcf.utils.NetService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//注册新账号页面:向服务器取注册网页的地址,在WebView中打开
public class RegistActivity extends Activity {
	/** The page code GetRegisterPage.aspx answers with the registration page. */
	private static final String REGIST_PAGE = "1";
	private WebView webView;
	private ImageView back;
	private ProgressDialog pd;
	private SharedPreferences se;

	/**
	 * Runs on the main thread, where the WebView must be driven; msg.obj is the url string that
	 * initThread read.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			webView.loadUrl((String) msg.obj);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		se = getSharedPreferences("UserData", Context.MODE_PRIVATE);
		pd = new ProgressDialog(RegistActivity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在加载数据,请稍候...");
		back = (ImageView) findViewById(R.id.regist_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.RegistWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the url here and returning true keeps links and redirects in this
				// WebView rather than handing them to another app.
				view.loadUrl(url);// 在当前webview中打开跳转的网页
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}
		});
		initThread();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; only with none left does the default handling
		// close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//请求注册网页地址
	private void initThread() {
		pd.show();
		new Thread() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("deviceType", "2");
				params.put("page", REGIST_PAGE);
				params.put("sessionid", se.getString("sessionid", ""));
				try {
					byte[] buff = NetService.sendPostRequest(Cache.mainPath
							+ "Mobil/GetRegisterPage.aspx", params, "utf-8");
					Message msg = handler.obtainMessage();
					// A reply without a "url" key throws JSONException, which the catch below only
					// prints.
					msg.obj = new JSONObject(new String(buff)).getString("url");
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
}
