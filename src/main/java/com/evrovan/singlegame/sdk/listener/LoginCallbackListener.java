/*
 * A cancelled login also arrives through loginSuccess, marked by the LOGIN_CANCEL state, so
 * implementations must check loginstate before using the user info.
 */
package com.evrovan.singlegame.sdk.listener;

import com.evrovan.singlegame.sdk.bean.UserInfo;

/**
 * 登录返回
 */
public interface LoginCallbackListener {
	public final static int LOGIN_SUCCESS = 0;
	public final static int LOGIN_CANCEL = 1;

	
	/**
	 * 登录成功
	 * @param loginstate LOGIN_SUCCESS登录成功，LOGIN_CANCEL登录取消
	 * @param us 用户信息
	 */
	public void loginSuccess(int loginstate, UserInfo us);
	
	
	/**
	 * 登录失败
	 */
	public void loginFail(int code, String msg);

}
