/*
 * Holds only the address of the lottery page.
 */
package com.evrovan.singlegame.sdk.bean;

public class LotteryUrlBean {
	public String lotteryUrl;
}
