package cn.meltatra.qimxsrcf.domain;

/**
 * Values shared between screens for the life of the process.
 */
public class Cache {

	// 服务器地址, ends with "/"; every request is mainPath + "Mobil/X.aspx"
	public static String mainPath = "http://127.0.0.1:8080/";
	// set at login; while true the update dialog is not shown
	public static boolean update = false;
	// a newer version is available
	public static boolean updates = false;
	public static boolean CC = false;
	// true: DetailActivity sends "hybyid" instead of "modeid"
	public static boolean detail = false;
	// detail text size: 0 small, 1 big
	public static int bigsmall = 0;
	public static boolean home_notice = false;
	// StockActivity shows the searched stock
	public static boolean Search_restart = false;
	/**
	 * There is no default, so this stays null until a search assigns it.
	 */
	public static String searcheCode;
	public static String searcheName;
	public static int mystock_code = 0;
	// notification ids
	public static int myOrderCode = 0;
	public static int myStockCode = 0;
	/**
	 * Starts at -1, while the other ids start at 0.
	 */
	public static int myDetailCode = -1;
}
