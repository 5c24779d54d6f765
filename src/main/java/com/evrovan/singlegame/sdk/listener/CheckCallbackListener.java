package com.evrovan.singlegame.sdk.listener;

/**
 * 第三方回调检测返回状态
 */
public interface CheckCallbackListener {

	/**
	 * 通知SDK，回调检测成功
	 */
	public void checkSuccess();
	
	
	/**
	 * 通知SDK，回调检测失败
	 */
	public void checkFail(int code, String msg);
	
}
