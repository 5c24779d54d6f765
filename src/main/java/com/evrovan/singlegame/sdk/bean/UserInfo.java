/*
 * Read-only holder of one user id; this class has no way to set it.
 */
package com.evrovan.singlegame.sdk.bean;

/**
 * 登录用户信息
 */
public class UserInfo {

	private String userId;

	public String getUserId() {
		return userId;
	}
}
