/*
 * One submitted prize claim, linked to a history row and a product, with its workflow status and
 * code.
 */
package com.evrovan.singlegame.sdk.bean;

public class LotteryItemBean {
	public int historyId; // history表对应ID
	public int itemid; // 抽奖提交表对应id
	public int eventId;
	public int productId;
	public String phone; // 中奖话费手机号码
	public int itemStatus; // 流程状态
	public String itemValue; // 中奖值
	public long createTime;
	public long updateTime;
	public String code;
}
