/*
 * Shows the web page whose address comes in the fileUrl extra, with wide-viewport fitting and
 * zoom, and keeps followed links inside the same WebView. The progress bar is hidden once a page
 * finishes or fails, and a failure also shows a long toast.
 */
package veldalor.f.cn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

public class DetailLinkActivity extends Activity{
	String f = ""; 
    String url ="";
	private ImageView back;
	private WebView webdetail_webView;
	private ProgressBar detail_link_progressbar;
	
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_link);		
		
		intent = getIntent();

		
		webdetail_webView = (WebView) findViewById(R.id.webdetail_webView);
		Log.i("YUNCUNCHU", "urls==" +intent.getStringExtra("fileUrl"));
		// Loading starts before the client and the progress bar field are set. WebView callbacks
		// arrive later on the main thread, after onCreate returns, so both are in place by then.
		webdetail_webView.loadUrl(intent.getStringExtra("fileUrl"));		
		webdetail_webView.setWebViewClient(new MyWebViewClient());		
		webdetail_webView.getSettings().setUseWideViewPort(true);
		webdetail_webView.getSettings().setLoadWithOverviewMode(true);
		webdetail_webView.getSettings().setSupportZoom(true);
		webdetail_webView.getSettings().setBuiltInZoomControls(true); 
		detail_link_progressbar = (ProgressBar) findViewById(R.id.detail_link_progressbar);
		
		back = (ImageView) findViewById(R.id.detail_link_back);
		back.setOnClickListener(new BackClickListener());
	}

	class BackClickListener implements OnClickListener {
		public void onClick(View v) {
			finish();
		}
	}
	
	class MyWebViewClient extends WebViewClient {

		/**
		 * Loading the link here and returning true keeps navigation in this WebView instead of
		 * handing it to another app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		public void onPageFinished(WebView view, String url) {

			// isShown avoids hiding the bar again when this fires for several pages or redirects.
			if (detail_link_progressbar.isShown()) {
				detail_link_progressbar.setVisibility(View.GONE);
			}

		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			
			Toast.makeText(DetailLinkActivity.this, "网页加载出错,请稍后再试!", Toast.LENGTH_LONG).show();

			if (detail_link_progressbar.isShown()) {
				detail_link_progressbar.setVisibility(View.GONE);
			}
		}
	}

}
