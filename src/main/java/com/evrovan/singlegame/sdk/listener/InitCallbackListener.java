/*
 * initSuccess carries no data; initFail carries a code and message describing the failure.
 */
package com.evrovan.singlegame.sdk.listener;

/**
 * 初始化返回
 */
public interface InitCallbackListener {
	public final static int INIT_SUCCESS = 0;
	public final static int INIT_ERROR = 1;
	
	
	/**
	 * 初始化成功
	 */
	public void initSuccess();
	
	
	/**
	 * 初始化失败
	 */
	public void initFail(int code, String msg);
	
}
