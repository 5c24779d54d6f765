/*
 * Holds a page list of GameBean entries for silent downloading.
 */
package com.evrovan.singlegame.sdk.bean;

import java.util.List;

public class SilentDownloadListBean {
	public List<GameBean> pageList;
}
