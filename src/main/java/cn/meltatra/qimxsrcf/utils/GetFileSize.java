/*
 * Adds up the byte lengths of all files under a directory, recursing into subdirectories; a plain
 * file yields its own length.
 */
package cn.meltatra.qimxsrcf.utils;

import java.io.File;

public class GetFileSize {

	/**
	 * 取得文件夹大小(字节), 含子文件夹
	 */
	public long getFileSize(File f) throws Exception {
		long size = 0;
		File[] files = f.listFiles();
		if (files == null) {
			return f.length();
		}
		for (File file : files) {
			if (file.isDirectory()) {
				size += getFileSize(file);
			} else {
				size += file.length();
			}
		}
		return size;
	}
}
