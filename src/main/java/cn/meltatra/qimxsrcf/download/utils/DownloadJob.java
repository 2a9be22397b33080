package cn.meltatra.qimxsrcf.download.utils;

/**
 * 下载任务信息
 * 
 * One started download. DownloadTask fills in the path and sizes and reports start and end, which
 * are passed on to the manager.
 */
public class DownloadJob {

	private DownloadAble mDownloadAble;
	private DownloadManager mManager;
	private String mPath;
	private int mTotalSize;
	private int mDownloadedSize;
	/**
	 * Read by the copy loop on the background thread, set on the UI thread.
	 */
	private volatile boolean mCancelled;

	/**
	 * Keeps the request itself, so later changes to its url, dir or name show through the getters.
	 */
	public DownloadJob(DownloadAble downloadAble, DownloadManager manager) {
		mDownloadAble = downloadAble;
		mManager = manager;
	}

	public String getUrl() {
		return mDownloadAble.getUrl();
	}

	public String getDir() {
		return mDownloadAble.getDir();
	}

	public String getName() {
		return mDownloadAble.getName();
	}

	public void setPath(String path) {
		mPath = path;
	}

	public void setTotalSize(int totalSize) {
		mTotalSize = totalSize;
	}

	public int getDownloadedSize() {
		return mDownloadedSize;
	}

	public void setDownloadedSize(int downloadedSize) {
		mDownloadedSize = downloadedSize;
	}

	public boolean isCancelled() {
		return mCancelled;
	}

	/**
	 * The copy loop stops at its next chunk and deletes the file.
	 */
	public void cancel() {
		// Only sets the flag and leaves every list alone. DownloadProvider.removeDownload also
		// takes the job out of the queue.
		mCancelled = true;
	}

	public void notifyDownloadStarted() {
		mManager.downloadStarted(this);
	}

	/**
	 * success is also true for a cancelled job, so the manager checks isCancelled itself.
	 */
	public void notifyDownloadEnded(boolean success) {
		mManager.downloadEnded(this, success);
	}

}
