/*
 * Holds an account's coin balance and whether a password has been set.
 */
package com.evrovan.singlegame.sdk.bean;

public class ScoinInfo {
	/**
	 * 余额
	 */
	public long count;
	/**
	 * 是否设置过密码
	 */
	public boolean pwd;
}
