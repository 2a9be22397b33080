/*
 * Shows a server-supplied web page inside the app. onCreate sets the header from the title extra
 * and starts a background POST carrying the info extra and the session id. The reply's url field
 * reaches the handler, which loads it in the WebView; a failed request closes the progress dialog
 * and shows a toast. One progress dialog stays up from the request until a page finishes loading.
 * The back key steps back through WebView history before it leaves the screen.
 */
package veldalor.f.cn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltatra.qimxsrcf.domain.Cache;
import cn.meltatra.qimxsrcf.utils.NetService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfoActivity extends Activity{
	private WebView webView;
	private SharedPreferences se;
	private ProgressDialog pd;
	private AlertDialog alertDialog;
	private TextView toptv;
	private ImageView back;
	/**
	 * Every message with a URL string is loaded, whatever its what value; one without a URL means
	 * the request failed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String urls = (String) msg.obj;
			if (urls == null) {
				pd.dismiss();
				Toast.makeText(UserInfoActivity.this, "网页加载出错！", Toast.LENGTH_LONG).show();
				return;
			}
			initWebView(urls);
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
		Intent intent = this.getIntent();
		if (pd == null) {
			pd = new ProgressDialog(UserInfoActivity.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("正在加载数据,请稍候...");
		}
		se = getSharedPreferences("UserData", Context.MODE_PRIVATE);
		back = (ImageView) findViewById(R.id.userinfo_back);
		toptv = (TextView) findViewById(R.id.userinfo_toptv);
		toptv.setText(intent.getStringExtra("title"));
		back.setOnClickListener(new BackBtnClickListener());
		initThread(intent.getStringExtra("info"));
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("YUNCUNCHU", "keyCode==" + keyCode);
		// webView stays null until the first URL arrives. Before that, and once the history is
		// empty, back closes the activity in the normal way.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {

			webView.goBack();

			// 表示按返回键时。不进行默认操作

			return true;

		}

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * page is sent as the "page" parameter, taken from the "info" intent extra. If the request
	 * fails, an empty message closes the progress dialog.
	 */
	public void initThread(final String page) {
		pd.show();
		new Thread() {
			public void run() {
				super.run();

				Map<String, String> params = new HashMap<String, String>();
				// deviceType is always sent as 2, next to the page name and the session id read
				// from UserData, defaulting to an empty string.
				params.put("deviceType", "2");
				params.put("page", page);
				params.put("sessionid", se.getString("sessionid", ""));
				try {
					byte[] buff = NetService.sendPostRequest(Cache.mainPath
							+ "Mobil/GetRegisterPage.aspx", params, "utf-8");
					JSONObject jsonobj = new JSONObject(new String(buff));
					Message msg = handler.obtainMessage();
					msg.obj = jsonobj.getString("url");
					handler.sendMessage(msg);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	protected void initWebView(String url) {
		// The dialog opened in initThread stays on screen with this new text until onPageFinished
		// dismisses it.
		pd.setMessage("正在进入网页,请稍候...");
		webView = (WebView) findViewById(R.id.userinfo_WebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		// A new dialog is created on each load; onReceivedError fills in its title and message and
		// shows it.
		alertDialog = new AlertDialog.Builder(this).create();
		webView.setWebViewClient(new MyWebViewClient());
	}
	
	
	class BackBtnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			finish();
		}
		
	}
	
	
	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;// 在当前webview中打开跳转的网页
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs for every finished page, including later navigation inside the view, so the
			// dialog is only dismissed while it is still showing.
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Toast.makeText(UserInfoActivity.this, "网页加载出错！",
					Toast.LENGTH_LONG).show();
			alertDialog.setTitle("ERROR");
			alertDialog.setMessage(description);
			// The OK button does nothing beyond the dialog's own dismissal on click.
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			});
			alertDialog.show();
		}
	}
}
