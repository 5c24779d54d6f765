/*
 * A worker thread that keeps asking DownloadManager.getWaitTask for a task and streams each one
 * into its file. It resumes from endPostion through an HTTP Range request. Progress, pause,
 * completion and failure are reported back to DownloadManager. stop ends both loops; next ends
 * only the current download, so the outer loop moves on to the next task.
 */
package com.evrovan.singlegame.sdk.download;

import android.text.TextUtils;

import com.evrovan.singlegame.sdk.util.FileUtils;
import com.evrovan.singlegame.sdk.util.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {

	private static final String TAG = "DownloadThread";
	private DownloadTask task;
	/**
	 * volatile because other threads set these flags while the read loop polls them.
	 */
	public volatile boolean stop = false;
	public volatile boolean next = false;

	public DownloadThread() {
		super();
		setName(TAG);
	}

	@Override
	public void run() {
		while (!stop) {
			task = DownloadManager.getInstance().getWaitTask();
			// Cleared after each fetch, so a pause meant for the previous task cannot cut off the
			// new one.
			next = false;
			if (task != null) {
				downloading();
			} else {
				stopThread();
			}
		}
		Logger.e(TAG, "run stop");
	}

	private void downloading() {
		getFileFromServer(task);
	}

	public void stopThread() {
		stop = true;
		interrupt();
	}

	public void next() {
		next = true;
	}

	public void getFileFromServer(DownloadTask downloadTask) {
		String path = downloadTask.url; // 下载路径
		String fileName = downloadTask.path;// apk文件路径
		int len = 0;
		InputStream is = null;
		long endPosition = task.endPostion;
		long historyPosition = task.endPostion;
		RandomAccessFile fos = null;
		BufferedInputStream bis = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setInstanceFollowRedirects(true);
			// Example: an offset of 5000 sends "bytes=5000-".
			conn.setRequestProperty("Range", "bytes=" + endPosition + "-");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				// 服务器未按Range续传，发来的是整个文件，从头写起
				endPosition = historyPosition = task.endPostion = 0;
			}
			// The expected end becomes offset plus remaining length. Example: resuming at 5000
			// with Content-Length 15000 gives 20000.
			endPosition += conn.getContentLength();

			String etag = conn.getHeaderField("ETag");
			if (!TextUtils.isEmpty(etag)) {
				Logger.d(TAG, "download connection etag:" + etag);
				if (!TextUtils.isEmpty(task.etag) && !TextUtils.equals(etag, task.etag)) {
					// 说明文件已经变化
					Logger.d(TAG, "etag differs , delete old file and download again");
					FileUtils.deleteFile(fileName);
					// Removing and re-adding makes a fresh task with offset 0 and the same Wi-Fi
					// rule; nothing is written from this response.
					DownloadManager.getInstance().remove(downloadTask);
					DownloadManager.getInstance().addTask(downloadTask.mGameBean,
							downloadTask.downloadConfig == DownloadTask.CONFIG_WIFI_DOWNLOAD);
					if (conn != null) {
						conn.disconnect();
					}
					return;
				} else if (TextUtils.isEmpty(task.etag)) {
					// 初次保存etag
					task.etag = etag;
				}
			}

			is = conn.getInputStream();
			// "rws" writes content and metadata synchronously. The seek places new bytes after the
			// part already kept.
			fos = new RandomAccessFile(fileName, "rws");
			bis = new BufferedInputStream(is);

			fos.seek(historyPosition);
			byte[] buffer = new byte[2048];
			int total = 0;
			Logger.e("progress start", task.endPostion + " / " + endPosition);
			while ((!stop) && ((len = bis.read(buffer)) != -1)) {
				fos.write(buffer, 0, len);
				task.endPostion += len;
				total++;
				// Reports progress every 100 reads of up to 2048 bytes, and again when the
				// expected end is reached.
				if (total % 100 == 0 || task.endPostion == endPosition) {
					// 计算一次进度
					setProgress(task.endPostion, endPosition);
				}
				if (next) {
					break;
				}
			}

			if (fos != null)
				fos.close();
			if (bis != null)
				bis.close();
			if (is != null)
				is.close();
			if (conn != null) {
				conn.disconnect();
			}
			// len is -1 only when the stream was fully read. Otherwise stop or next ended the
			// loop, and the task is saved as paused with its offset.
			if (len == -1) {
				DownloadManager.getInstance().completed(task);
			} else {
				DownloadManager.getInstance().paused(task);
			}
		} catch (IOException e) {
			// First I/O error: the file is deleted and the task requeued from 0. addTask only
			// restarts the worker because the task is still marked downloading, and getWaitTask
			// accepts that status. Second error: retryCount reaches 2 and the task fails.
			task.endPostion = 0;
			task.retryCount++;
			if (task.retryCount > 1) {
				DownloadManager.getInstance().failed(task);
			} else {
				FileUtils.deleteFile(fileName);
				DownloadManager.getInstance().addTask(downloadTask.mGameBean,
						downloadTask.downloadConfig == DownloadTask.CONFIG_WIFI_DOWNLOAD);
			}
			return;
		} catch (Exception e) {
			task.endPostion = 0;
			DownloadManager.getInstance().failed(task);
			return;
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (bis != null)
					bis.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

	}

	/**
	 * Example: 5000 of 20000 gives 25.0. The division is float, so a length of 0 gives NaN or
	 * Infinity, not an exception.
	 */
	public void setProgress(long endPostion, long entityLength) {
		task.progress = (endPostion * 1.0f * 100) / entityLength;
		DownloadManager.getInstance().progress(task);
	}

	/**
	 * Also true for a thread that was created but not started, since stop is still false.
	 */
	public boolean isWork() {
		return isAlive() || !stop;
	}
}
