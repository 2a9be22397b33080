package cn.meltatra.qimxsrcf.download.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载管理
 * 
 * Starts at most MAX_RUNNING downloads at a time; further requests wait in the prepare list and
 * start as running ones end. All list changes, task starts and observer calls happen on the UI
 * thread.
 */
public class DownloadManager {

	/**
	 * AsyncTask.execute runs tasks one after another anyway, so one at a time keeps the rest in the
	 * prepare list, where a stop can drop them, and keeps the shared executor free for other tasks.
	 */
	private static final int MAX_RUNNING = 1;

	private Context mContext;
	private DownloadProvider mProvider;
	/**
	 * Requests waiting for a free slot, one map of request number to request each, oldest first.
	 */
	private ArrayList<Map<Integer, DownloadAble>> mPrepareList = new ArrayList<Map<Integer, DownloadAble>>();
	/**
	 * Do not register or unregister during onDownloadChanged. The for-each in notifyObservers
	 * would throw ConcurrentModificationException.
	 */
	private ArrayList<DownloadObserver> mObservers = new ArrayList<DownloadObserver>();
	private int mRequestCount = 0;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public DownloadManager(Context context) {
		mContext = context;
		mProvider = new DownloadProvider();
	}

	public DownloadProvider getProvider() {
		return mProvider;
	}

	public ArrayList<DownloadJob> getAllDownloads() {
		return mProvider.getAllDownloads();
	}

	public ArrayList<DownloadJob> getQueuedDownloads() {
		return mProvider.getQueuedDownloads();
	}

	public ArrayList<DownloadJob> getCompletedDownloads() {
		return mProvider.getCompletedDownloads();
	}

	public ArrayList<Map<Integer, DownloadAble>> getPrepareList() {
		return mPrepareList;
	}

	public void registerDownloadObserver(DownloadObserver observer) {
		mObservers.add(observer);
	}

	public void unregisterDownloadObserver(DownloadObserver observer) {
		mObservers.remove(observer);
	}

	/**
	 * May be called from any thread. The request is handed to the UI thread, where it starts at
	 * once if a slot is free and otherwise waits in the prepare list.
	 */
	public void download(final DownloadAble downloadAble) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Map<Integer, DownloadAble> map = new HashMap<Integer, DownloadAble>();
				// The counter only grows, so every waiting request has a distinct key. It is never
				// reset and wraps after Integer.MAX_VALUE requests.
				map.put(mRequestCount++, downloadAble);
				mPrepareList.add(map);
				startPrepared();
			}
		});
	}

	/**
	 * Starts waiting requests, oldest first, while slots are free.
	 */
	private void startPrepared() {
		// Running jobs are counted from the queue. A job taken out by removeDownload frees its
		// slot at once, so the next request can start while the cancelled task is still finishing.
		while (mPrepareList.size() > 0 && mProvider.getQueuedDownloads().size() < MAX_RUNNING) {
			// Each map added by download() holds exactly one entry. A map with no entry added
			// through getPrepareList would make next() throw NoSuchElementException.
			DownloadAble downloadAble = mPrepareList.remove(0).values().iterator().next();
			DownloadJob job = new DownloadJob(downloadAble, this);
			// The job is listed before execute, so it is already in the queue when its task first
			// reports.
			mProvider.getAllDownloads().add(job);
			mProvider.getQueuedDownloads().add(job);
			new DownloadTask(job).execute();
		}
	}

	void downloadStarted(DownloadJob job) {
		notifyObservers();
	}

	/**
	 * The job leaves the queue and the next waiting request starts before observers are told, so
	 * after the last job they see an empty prepare list and queue.
	 */
	void downloadEnded(DownloadJob job, boolean success) {
		mProvider.getQueuedDownloads().remove(job);
		if (success && !job.isCancelled()) {
			mProvider.getCompletedDownloads().add(job);
		}
		startPrepared();
		// removeDownload already took a cancelled job out. Its late end is not reported, or a
		// batch queued after the stop could look finished before its requests arrive.
		if (!job.isCancelled()) {
			notifyObservers();
		}
	}

	private void notifyObservers() {
		for (DownloadObserver observer : mObservers) {
			observer.onDownloadChanged(this);
		}
	}

}
