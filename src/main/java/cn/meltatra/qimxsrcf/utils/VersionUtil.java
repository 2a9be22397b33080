/*
 * Reads the app's own version name from the package manager, printing the error and returning null
 * if the package lookup fails.
 */
package cn.meltatra.qimxsrcf.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionUtil {

	/**
	 * 获取软件版本名称
	 */
	public static String getVersionName(Context context) {
		String versionName = null;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
