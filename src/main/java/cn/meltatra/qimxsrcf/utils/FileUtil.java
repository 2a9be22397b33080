/*
 * Reads and writes the app's cache files under a folder named from the "nickName" preference, and
 * builds view intents for document files. All three JSON writers go through writeFile, which
 * creates missing parent folders and replaces the target with UTF-8 bytes. ReadFile reads files
 * back in the same encoding. delete and deleteFile remove a whole folder tree or a single file
 * respectively.
 */
package cn.meltatra.qimxsrcf.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 缓存文件读写. The files live under "/sdcard/SRC_FP/<nickName>/", so an instance must be created
 * before the static methods that build those paths are called.
 */
public class FileUtil {

	private Context myContext;
	private static SharedPreferences prefs;

	public FileUtil(Context context) {
		myContext = context;
		// The field is static and set on each construction, so the last FileUtil made decides
		// which preferences userPath reads for every static caller.
		prefs = myContext.getSharedPreferences("UserData", Context.MODE_PRIVATE);
	}

	/**
	 * 判断存储卡是否可用
	 */
	public static boolean SdCard() {
		// Returns true only for MEDIA_MOUNTED. A read-only mount reports a different state and
		// gives false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	/**
	 * 读取整个文件
	 */
	public static String ReadFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoding waits until every byte is collected. A multi-byte UTF-8 character split
			// across two 4096-byte reads is therefore still decoded whole.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * 订阅列表和详情缓存: Center/Order/<name>.json
	 */
	public static void CreatJsonFile(String name, String json) {
		try {
			// Example: with nickName "u1" and name "12", this writes
			// /sdcard/SRC_FP/u1/Center/Order/12.json.
			writeFile(userPath() + "/Center/Order/" + name + ".json", json);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 股票列表缓存: Center/Stock/<name>.json
	 */
	public static void CreatJsonFile2(String name, String json) {
		try {
			writeFile(userPath() + "/Center/Stock/" + name + ".json", json);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 离线下载: 0 = Cache/OfflineDownload.json (ticked items), 1 = Cache/OfflineList.json (items
	 * offered for download)
	 */
	public static void CreatJsonFile3(String json, int which) throws IOException {
		// Any value other than 0, not only 1, selects OfflineList.json. Unlike the other two
		// writers, this one passes IOException on to the caller.
		String name = which == 0 ? "OfflineDownload" : "OfflineList";
		writeFile(userPath() + "/Cache/" + name + ".json", json);
	}

	/**
	 * 删除文件夹及其内容
	 */
	public static void delete(String path) {
		// Recurses depth first, so each folder is already empty when its own delete runs, since
		// File.delete will not remove a non-empty folder. For a plain file, listFiles returns null
		// and only the final delete runs.
		File file = new File(path);
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f.getAbsolutePath());
			}
		}
		file.delete();
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		// Folders and missing paths are left alone. Only an existing plain file is removed.
		if (file.isFile()) {
			file.delete();
		}
	}

	public Intent getPdfFileIntent(String path) {
		return viewIntent(path, "application/pdf");
	}

	public Intent getExcelFileIntent(String path) {
		return viewIntent(path, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
	}

	public Intent getWordFileIntent(String path) {
		return viewIntent(path, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
	}

	public Intent getPptFileIntent(String path) {
		return viewIntent(path, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
	}

	private Intent viewIntent(String path, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Uri.fromFile gives a file: URI. The intent sets no flags, and the caller has to start
		// it.
		intent.setDataAndType(Uri.fromFile(new File(path)), type);
		return intent;
	}

	private static String userPath() {
		// The preference is read on every call, so a changed nickName sends later writes to the
		// new folder.
		return "/sdcard/SRC_FP/" + prefs.getString("nickName", "");
	}

	private static void writeFile(String path, String text) throws IOException {
		File file = new File(path);
		// mkdirs creates every missing folder on the way, and its result is not checked. A folder
		// that still cannot be made shows up as the FileOutputStream below throwing.
		file.getParentFile().mkdirs();
		// With append set to false, an existing file is truncated and fully replaced.
		OutputStream out = new FileOutputStream(file, false);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
