/*
 * Downloads the file named by the source extra to the path extra through a DownloadAsyncTask
 * subclass, and shows progress as a percentage. It then opens the file by the num extra: 0 PDF, 1
 * Excel, 2 Word and 3 PowerPoint through FileUtil intents, 4 in ImageShowActivity and 5 in
 * ViewFile. The cancel button stops the task, deletes the partial file and closes the screen.
 * handler only turns a missing reader app into a toast.
 */
package veldalor.f.cn;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltatra.qimxsrcf.download.DownloadAsyncTask;
import cn.meltatra.qimxsrcf.utils.FileUtil;

import java.io.File;

public class DownloadActivity extends Activity {

	private SharedPreferences sp;

	/**
	 * Set by the cancel button so that onPostExecute neither opens the file nor shows an error
	 * after the user has left.
	 */
	private boolean cancelClicked = false;
	private Intent intent;
	private FileUtil fileUtil;

	private TextView marketTV;
	private ProgressBar downloadmarket_bar;

	private Button download_cancle;

	private File fileDir;

	/**
	 * One task per activity instance, since an AsyncTask can be executed only once.
	 */
	private DownloadTask downloadTask = new DownloadTask();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_article);

		sp = getSharedPreferences("UserData", MODE_PRIVATE);

		fileUtil = new FileUtil(this);

		marketTV = (TextView) findViewById(R.id.downloadmark);
		marketTV.setText("正在处理请稍后...");
		downloadmarket_bar = (ProgressBar) findViewById(R.id.downloadmarket_bar);

		download_cancle = (Button) findViewById(R.id.download_cancle);
		download_cancle.setOnClickListener(new CancleClickListener());

		intent = getIntent();

		// fileDir starts null, so this always builds the per-nickname download folder under
		// external storage when the screen is created.
		if (fileDir == null) {
			fileDir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/SRC_FP/" + sp.getString("nickName", "")+"/Center/download/");
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
		}

		downloadTask.execute(intent.getStringExtra("source"),
				intent.getStringExtra("path"));

	}

	class CancleClickListener implements OnClickListener {
		public void onClick(View v) {
			cancelClicked = true;
			// cancel(true) interrupts the worker thread; the file is deleted now and again in
			// onCancelled.
			downloadTask.cancel(true);
			FileUtil.deleteFile(intent.getStringExtra("path"));
			finish();
		}
	}

	private class DownloadTask extends DownloadAsyncTask {

		// A cancelled task ends here instead of in onPostExecute; what it wrote is removed.
		protected void onCancelled() {
			FileUtil.deleteFile(intent.getStringExtra("path"));
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int progress = values[0];
			downloadmarket_bar.setMax(size);
			downloadmarket_bar.setProgress(progress);
			// size comes from DownloadAsyncTask and serves as both the bar maximum and the
			// divisor. Multiplying first keeps integer precision: 512 of 2048 gives 25 rather than
			// 0.
			int percentage = (progress * 100) / size;
			marketTV.setText("已完成" + percentage + "%");
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!cancelClicked) {				
				if (result) {					
					// The file is opened only if it exists, but any successful result closes the
					// screen, even when num is outside 0 to 5.
					if (FileUtil.fileIsExists(intent.getStringExtra("path"))) {						
						switch (intent.getIntExtra("num", 0)) {
						case 0:
							try {
								Intent pdf_intent = fileUtil.getPdfFileIntent(intent.getStringExtra("path"));
								startActivity(pdf_intent);
							} catch (ActivityNotFoundException e) {
								// The PDF case sends 1 for its own toast, while the Office cases
								// send 0.
								handler.sendEmptyMessage(1);
							}
							break;
						case 1:
							try {
								Intent excel_intent = fileUtil.getExcelFileIntent(intent.getStringExtra("path"));
								startActivity(excel_intent);
							} catch (ActivityNotFoundException e) {
								handler.sendEmptyMessage(0);
							}
							break;

						case 2:
							try {
								Intent word_intent = fileUtil.getWordFileIntent(intent.getStringExtra("path"));
								startActivity(word_intent);
							} catch (ActivityNotFoundException e) {
								handler.sendEmptyMessage(0);
							}
							break;

						case 3:
							try {
								Intent ppt_intent = fileUtil.getPptFileIntent(intent.getStringExtra("path"));
								startActivity(ppt_intent);
							} catch (ActivityNotFoundException e) {
								handler.sendEmptyMessage(0);
							}
							
							break;
						case 4:
							Intent img_intent = new Intent(DownloadActivity.this, ImageShowActivity.class);
							img_intent.putExtra("path", intent.getStringExtra("path"));
							startActivity(img_intent);
							break;
						case 5:
							Intent txt_intent = new Intent(DownloadActivity.this, ViewFile.class);
							txt_intent.putExtra("path", intent.getStringExtra("path"));
							startActivity(txt_intent);
							break;
						}

					}
					finish();
				} else {
					// On failure the screen stays open and shows the task's errorMessage.
					Toast.makeText(DownloadActivity.this,
							"Error: " + errorMessage, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(DownloadActivity.this, "您尚未安装阅读office文档工具",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(DownloadActivity.this, "您尚未安装阅读pdf文档工具",
						Toast.LENGTH_SHORT).show();
				break;
			}

		};
	};

}
