/*
 * Downloads a job's URL to a file in the background and reports progress through the shared
 * DownloadJob. onPreExecute and onPostExecute report start and end to the job on the UI thread,
 * and doInBackground runs downloadFile. downloadFile opens a GET connection, picks a file name and
 * streams the body to disk. While it runs it writes the job's path, total size and downloaded
 * size, and it polls isCancelled between chunks.
 */
package cn.meltatra.qimxsrcf.download.utils;

import android.os.AsyncTask;
import android.util.Log;

import cn.meltatra.qimxsrcf.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 下载任务
 * 
 */
public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
	DownloadJob mJob;

	public DownloadTask(DownloadJob job) {
		mJob = job;
	}

	@Override
	public void onPreExecute() {
		mJob.notifyDownloadStarted();
		super.onPreExecute();
	}

	@Override
	public Boolean doInBackground(Void... params) {
		// Exceptions thrown before the inner try are caught here and become a false result, for
		// example from a malformed URL or a failing createNewFile.
		try {
			// 执行下载操作,返回结果判断是否下载成功
			return downloadFile(mJob);
		} catch (Exception e) {
			Log.e("GAE", "Download file faild reason-> "+e.getMessage());
			return false;
		}
	}

	@Override
	public void onPostExecute(Boolean result) {
		mJob.notifyDownloadEnded(result);
		super.onPostExecute(result);
	}

	/** 文件下载 */
	public static Boolean downloadFile(DownloadJob job) throws Exception {
		URL fileUrl = new URL(job.getUrl());
		InputStream inputStream = null;
		FileOutputStream outputStream = null;

		System.out.println("begin file download:" + job.getUrl());

		// 打开连接对象
		HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
		conn.setRequestMethod("GET");
		conn.setDoOutput(false);
		conn.setDoInput(true);

		// 检查目录是否存在,不存在则新建
		String dir = job.getDir();
		File dirPath = new File(dir);

		if (!dirPath.exists()) {
			dirPath.mkdirs();
		}

		// 根据URL获取文件名
		Log.i("GAE", "creating file");
		String fileName ;
		// An explicit job name is used as given; a null or empty name falls back to the URL or the
		// response headers.
		if( job.getName() == null || "".equals(job.getName()) ){
			//用户没有指定名称,则设置成url中取到的名称
			fileName = getFileName(job.getUrl(), conn);
		}else{
			fileName = job.getName();
		}
		File file = new File(dir, fileName);
		// 不存在就新建该文件
		if (!file.exists())
			file.createNewFile();
		// 设置下载完成后保存的路径
		job.setPath(file.getAbsolutePath());
		// 本地文件输出流
		try {
			// 打开连接
			outputStream = new FileOutputStream(file);
			conn.connect();

			// 返回输入流
			inputStream = conn.getInputStream();
			if (inputStream == null) {
				return false;
			} else {
				// 从连接获取下载数据的大小
				job.setTotalSize(conn.getContentLength());

				// 下载文件
				byte buffer[] = new byte[1024];
				int length = 0;

				// 循环读取流
				while ((length = inputStream.read(buffer)) > 0) {
					// 如果下载被取消，直接退出循环
					if (job.isCancelled())
						break;

					outputStream.write(buffer, 0, length);
					job.setDownloadedSize(job.getDownloadedSize() + length);
					// 刷新缓冲区
					outputStream.flush();
				}

				// A cancelled download resets the progress to 0 and deletes the partial file, and
				// the method still returns true.
				if (job.isCancelled()) {
					// 如果下载被取消，删除文件
					job.setDownloadedSize(0);
					Log.i("Teshu", "FileName==" + job.getName());
					FileUtil.deleteFile(file.getAbsolutePath());
					inputStream.close();
					outputStream.close();
				}

				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (inputStream != null)
				inputStream.close();
			if (outputStream != null)
				outputStream.close();

			if (conn != null)
				conn.disconnect();
		}
	}

	private static String getFileName(String strUrl, HttpURLConnection conn) {
		// This takes the text after the last '/', so a URL ending in '/' gives an empty name and
		// the response headers are tried instead.
		String filename = strUrl.substring(strUrl.lastIndexOf('/') + 1);
		if (filename == null || "".equals(filename.trim())) {// 如果获取不到文件名称
			// Header index 0 is the status line, which has a value but no key; the scan ends at
			// the first index with no value.
			for (int i = 0;; i++) {
				String headerValue = conn.getHeaderField(i);
				if (headerValue == null)
					break;
				// 状态行没有键名
				String key = conn.getHeaderFieldKey(i);
				if (key != null && "content-disposition".equals(key
						.toLowerCase())) {
					// The header value is lowercased before matching, so "attachment;
					// filename=Report.PDF" yields "report.pdf", and any folder part before the
					// last slash or backslash is then stripped.
					Matcher m = Pattern.compile(".*filename=(.*)").matcher(
							headerValue.toLowerCase());
					if (m.find()) {
						String name = m.group(1);
						name = name.substring(Math.max(name.lastIndexOf('/'),
								name.lastIndexOf('\\')) + 1);
						if (!"".equals(name.trim()) && !".".equals(name.trim())
								&& !"..".equals(name.trim()))
							return name;
					}
				}
			}
			filename = UUID.randomUUID() + ".tmp";// 默认取一个文件名
		}
		return filename;
	}

}
