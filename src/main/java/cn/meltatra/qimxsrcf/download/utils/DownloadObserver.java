package cn.meltatra.qimxsrcf.download.utils;

/**
 * 下载状态监听
 * 
 * Called on the UI thread when a download starts and when one that was not cancelled ends.
 */
public interface DownloadObserver {

	/**
	 * Receives the manager, so the observer can read whichever lists it needs from it.
	 */
	void onDownloadChanged(DownloadManager manager);

}
