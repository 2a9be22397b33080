package cn.meltatra.qimxsrcf.download;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 单个文件下载
 * 
 * execute(url, path) saves the body of url to the absolute path. Progress values are the bytes
 * written so far, in the same unit as size.
 */
public class DownloadAsyncTask extends AsyncTask<String, Integer, Boolean> {
	/**
	 * Total bytes from the response's content length, set before the first progress update.
	 */
	protected int size;
	/**
	 * Set when doInBackground returns false.
	 */
	protected String errorMessage;

	@Override
	protected Boolean doInBackground(String... params) {
		File file = new File(params[1]);
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setRequestMethod("GET");
			conn.connect();
			inputStream = conn.getInputStream();
			// getContentLength is -1 when the length is unknown or above Integer.MAX_VALUE. In
			// that case size gives no total to measure progress against.
			size = conn.getContentLength();

			// 目录不存在则新建
			file.getParentFile().mkdirs();
			outputStream = new FileOutputStream(file);
			byte buffer[] = new byte[4096];
			int length = 0;
			int downloaded = 0;
			// A cancel stops the loop between chunks and the method still returns true. AsyncTask
			// then calls onCancelled instead of onPostExecute.
			while (!isCancelled() && (length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
				downloaded += length;
				// One update per chunk of up to 4096 bytes, so a 1 MB file gives about 256
				// updates.
				publishProgress(downloaded);
			}
			outputStream.flush();
			return true;
		} catch (Exception e) {
			Log.e("GAE", "Download file faild reason-> " + e.getMessage());
			errorMessage = e.getMessage();
			// A partial file would later be taken for a finished download.
			file.delete();
			return false;
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
				if (outputStream != null)
					outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null)
				conn.disconnect();
		}
	}

}
