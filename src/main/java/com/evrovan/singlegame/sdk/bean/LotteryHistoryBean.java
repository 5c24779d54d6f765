/*
 * One past draw, with its event, item and product ids, prize name and type, phone, device, code
 * and value.
 */
package com.evrovan.singlegame.sdk.bean;

//抽奖记录数据结构
public class LotteryHistoryBean {
	public int historyId;
	public int eventId;
	public int itemid;
	public int productId;
	public String productName;
	public String phone;
	public int productType;//类型
	public String deviceId;
	public long createTime;
	public String code;
	public String itemValue;
}
