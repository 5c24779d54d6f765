/*
 * One prize on the lottery wheel, with its win rate, wheel text, weekly and daily caps, picture
 * and admin text. itemBean can attach a related claim record to the product.
 */
package com.evrovan.singlegame.sdk.bean;

public class LotteryProductBean {
	public int id;
	public int productId; // 产品id
	public String productName; // 产品名
	public int productType; // 产品类型
	public int productRate; // 产品中奖率
	public int finalChooseProduct; // 最后决定抽中哪一个
	public int secondChooseProduct; // 最后决定抽中哪一个第二选择
	public String frontContent; // 该产品在抽奖转盘上的文案描述
	public int weekLimit; // 每周可中奖的上限
	public int desc1; // 预留字段
	public int dayLimit; // 每天限制可获得的总量
	public long createTime;
	public long updateTime;
	public String productPic;
	public String productAdminContent;
	public LotteryItemBean itemBean;
}
