/*
 * Describes a lottery entitlement along with its activity's type, status and time window.
 */
package com.evrovan.singlegame.sdk.bean;

public class LotteryBean {
	/**
	 * id：若id不为0，则代表有抽奖资格，可进行抽奖。
	 */
	public int id; // int id：获取抽奖资格流水号
	public long createdAt; // 当前抽奖code创建时间

	public int type; // 抽奖活动类型
	public int status; // 状态
	public int lotteryId;
	public long beginTime;
	public long endTime;
	public int relationType;
	public String timeScope;

	/**
	 * Ignores status and times: an id of 5 with an expired window still returns true.
	 */
	public boolean hasLotteryToday() {
		return id != 0;
	}
}
