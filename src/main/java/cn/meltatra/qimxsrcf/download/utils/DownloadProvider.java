package cn.meltatra.qimxsrcf.download.utils;

import java.util.ArrayList;

/**
 * 下载列表
 * 
 * Holds the started jobs. The getters return the live lists, which callers may clear.
 */
public class DownloadProvider {

	/** Every job started since the list was last cleared. */
	private ArrayList<DownloadJob> mAllDownloads = new ArrayList<DownloadJob>();
	/** Jobs started and not yet ended or removed. */
	private ArrayList<DownloadJob> mQueuedDownloads = new ArrayList<DownloadJob>();
	/** Jobs that ended with success and were not cancelled. */
	private ArrayList<DownloadJob> mCompletedDownloads = new ArrayList<DownloadJob>();

	public ArrayList<DownloadJob> getAllDownloads() {
		// These are the live lists. Clearing the queue while jobs run frees their slots, because
		// DownloadManager counts this list.
		return mAllDownloads;
	}

	public ArrayList<DownloadJob> getQueuedDownloads() {
		return mQueuedDownloads;
	}

	public ArrayList<DownloadJob> getCompletedDownloads() {
		return mCompletedDownloads;
	}

	/**
	 * Cancels the job and takes it out of the queue at once. Its task still ends on its own.
	 */
	public void removeDownload(DownloadJob job) {
		job.cancel();
		// The job stays in the list of all downloads, and waiting requests in the prepare list are
		// left untouched.
		mQueuedDownloads.remove(job);
	}

}
