/*
 * Holds one game's APK download state: source URL, target file, resume offset, ETag, retry count,
 * progress percent and network rule. DownloadManager and DownloadThread update it, and ApkDao
 * saves it. Two tasks are equal when their appIds match.
 */
package com.evrovan.singlegame.sdk.download;

import android.text.TextUtils;

import com.evrovan.singlegame.sdk.Constant.Constants;
import com.evrovan.singlegame.sdk.bean.GameBean;

import java.io.File;

public class DownloadTask {
	public GameBean mGameBean;
	public String url;
	public String path;
	public int status;
	public long endPostion;
	public String etag = "";
	public int retryCount = 0;
	public float progress;
	public int downloadConfig;
	
	public DownloadTask(){}

	/**
	 * Creates the save directory if it is missing and names the file after appId. A new task
	 * starts waiting, allowed on any network.
	 */
	public DownloadTask(GameBean mGameBean) {
		this.mGameBean = mGameBean;
		this.url = mGameBean.downloadUrl;
		this.path = Constants.SAVE_APK;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		path = path + new File(mGameBean.appId + ".apk").getName();
		status = STATUS_DOWNLOAD_WAITING;
		downloadConfig = CONFIG_ALL_DOWNLOAD;
	}
	

	public static final int STATUS_DOWNLOADING = 257;
	public static final int STATUS_DOWNLOAD_WAITING = 258;
	public static final int STATUS_DOWNLOAD_PAUSED = 259;
	public static final int STATUS_DOWNLOAD_FAILED = 260;
	public static final int STATUS_DOWNLOADED = 261;

	public static final int CONFIG_WIFI_DOWNLOAD = 1;
	public static final int CONFIG_ALL_DOWNLOAD = 0;

	/**
	 * This returns false when either task has no GameBean, except for the same object; hashCode
	 * also uses appId, so the two stay consistent.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		DownloadTask that = (DownloadTask) o;

		if (mGameBean == null || that.mGameBean == null) {
			return false;
		}
		return TextUtils.equals(mGameBean.appId, that.mGameBean.appId);
	}

	@Override
	public int hashCode() {
		return mGameBean != null ? mGameBean.appId.hashCode() : 0;
	}
}
