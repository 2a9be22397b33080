package cn.meltatra.qimxsrcf.download.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 离线下载路径
 */
public class Constants {

	/**
	 * Folder the offline detail files go to, without a trailing slash. The same folder
	 * FileUtil.CreatJsonFile writes and DetailActivity reads offline. Static but assigned only in
	 * the constructor, so an instance must be created before it is read.
	 */
	public static String path;

	public Constants(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
		// Rebuilt on every construction from the nickName saved at that moment. FileUtil builds
		// its paths from the same prefix.
		path = "/sdcard/SRC_FP/" + prefs.getString("nickName", "") + "/Center/Order";
	}

}
