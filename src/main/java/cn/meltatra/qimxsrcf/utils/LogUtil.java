/*
 * Writes strings to the Android info log: showLog in 1000-character pieces under one tag, showLogs
 * as one three-line labelled message.
 */
package cn.meltatra.qimxsrcf.utils;

import android.util.Log;

public class LogUtil {	
	
	public static void showLog(String str) {
		// Runs length/1000 + 1 times; 2500 characters log as pieces 0–1000, 1000–2000 and
		// 2000–2500.
		for (int i = 0; i <= str.length() / 1000; i++) {
			int start = i * 1000;
			int end = (i + 1) * 1000;
			if (end > str.length()) {
				end = str.length();
			}
			Log.i("LOG", str.substring(start, end));
		}
	}

	public static void showLogs(String className, String lineNum, String content) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("className==").append(className).append("\n");
		sBuffer.append("lineNum==").append(lineNum).append("\n");
		sBuffer.append("content==").append("\n").append(content);
		Log.i("myAppLog", sBuffer.toString());
	}
}
