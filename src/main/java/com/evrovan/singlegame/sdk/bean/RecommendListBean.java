/*
 * A titled recommendation list with a link and its GameBean entries.
 */
package com.evrovan.singlegame.sdk.bean;

import java.util.List;

public class RecommendListBean {
	public String title;
	public String url_link;
	public List<GameBean> contents;

}
