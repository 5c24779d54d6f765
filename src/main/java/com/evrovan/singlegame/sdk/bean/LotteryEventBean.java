/*
 * Describes one lottery event: its name, start and end times, admin text, author and timestamps.
 */
package com.evrovan.singlegame.sdk.bean;

public class LotteryEventBean {
	public int eventId;
	public String eventName;
	public long eventStartTime;
	public long eventEndTime;
	public String eventAdminContent;
	public String byWho;
	public long createTime;
	public long updateTime;
}
