/*
 * Both outcomes carry the same code, message and result string arguments.
 */
package com.evrovan.singlegame.sdk.listener;

/**
 * 通知SDK后台处理结果
 */
public interface NotfiyCallbackListener {

	public void Success(int code, String msg, String result);

	public void Fail(int code, String msg, String result);

}
