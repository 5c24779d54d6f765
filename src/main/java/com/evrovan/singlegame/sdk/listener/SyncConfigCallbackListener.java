package com.evrovan.singlegame.sdk.listener;

/**
 * 同步游戏后台开关设置监听
 */
public interface SyncConfigCallbackListener {
	
	
	/**
	 * Takes no arguments, so only completion is signalled, not success or failure.
	 */
	public void SynCompleted();
	
}
